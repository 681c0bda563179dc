package com.dalveto.xiaoquan.utils.areacode;

/**
 * One entry of the area code list as /assist/countryCodeList sends it (cn: the region's Chinese
 * name, code: its telephone area code), plus the index letter it is sorted under.
 */
public class SortModel {

    private String cn;
    private String code;
    /** 索引字母：A-Z 或 # */
    private String sortLetters;

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
