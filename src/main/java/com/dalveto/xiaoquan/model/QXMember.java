/*
 * Holds one circle member's profile and is mapped by ORMLite to the table "xq_member", keyed by
 * msid. Only fields marked @DatabaseField are stored; the coin and ingot balances, send/receive
 * counts, selection state, media list and sort letters live only in memory. Many setters are
 * aliases that write the same field under another property name (setGold, setUid, setImage,
 * setSex_perm and others). The IAutoConvertLetter methods turn the name into a spelling:
 * getFullLetter computes and caches it, and getFirstLetter takes its first character, falling back
 * to "#".
 */
package com.dalveto.xiaoquan.model;

import com.dalveto.xiaoquan.utils.ChineseToSpell;
import com.dalveto.xiaoquan.utils.IAutoConvertLetter;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * 小泉成员的信息
 */
@DatabaseTable(tableName = "xq_member")
public class QXMember extends QXModel implements IAutoConvertLetter
{
    /**
     * Primary key column. Because generatedId is false, ORMLite does not create the value, so msid
     * must be set before the row is created or looked up.
     */
    @DatabaseField(generatedId = false, id = true)
    private String msid;
    
    /**
     * Stored in the column "uid" rather than "id". It holds -1 until setId or setUid replaces it.
     */
    @DatabaseField(columnName = "uid")
    private Long id = -1L;// ID
    
    @DatabaseField(columnName = "tel")
    private String tel;// 手机号
    
    @DatabaseField(columnName = "name")
    private String name;// 姓名
    
    @DatabaseField(columnName = "photo")
    private String photo;// 头像地址
    
    @DatabaseField(columnName = "birth")
    private String birth;// 生日
    
    @DatabaseField(columnName = "sex")
    private String sex;// 性别
    
    @DatabaseField(columnName = "canShowTel")
    private String canShowTel;// 手机号公开方式
    
    @DatabaseField(columnName = "canShowBirth")
    private String canShowBirth;// 生日公开方式
    
    @DatabaseField(columnName = "canShowSex")
    private String canShowSex;// 性别公开方式
    
    @DatabaseField(columnName = "passTime")
    private String passTime;// 入圈时间
    
    @DatabaseField(columnName = "role")
    private String role;// 角色
    
    @DatabaseField(columnName = "memberType")
    private String memberType;// 成员类型

    private Long goldCoin = 0L;// 金币
    
    private Long goldIngot = 0L;// 元宝
    
    @DatabaseField(columnName = "memberDes")
    private String memberDes;

    @DatabaseField(columnName = "memberTitle")
    private String memberTitle;

    @DatabaseField(columnName = "lastTime")
    private String lastTime;

    @DatabaseField(columnName = "spaceId")
    private String spaceId;//圈ID
    @DatabaseField(columnName = "sysOpenTel")
    private String sysOpenTel;

    public Long getGoldCoin()
    {
        return goldCoin;
    }
    
    public void setGoldCoin(Long goldCoin)
    {
        this.goldCoin = goldCoin;
    }
    
    /**
     * Alias of setGoldCoin; both write goldCoin, so a value under either property name lands in
     * the same field.
     */
    public void setGold(Long goldCoin)
    {
        this.goldCoin = goldCoin;
    }

    public Long getGoldIngot()
    {
        return goldIngot;
    }
    
    public void setGoldIngot(Long goldIngot)
    {
        this.goldIngot = goldIngot;
    }
    /**
     * 姓名的完整拼音
     */
    private String fullLetter;

    /**
     * Alias of setGoldIngot; both write goldIngot.
     */
    public void setYuanbao(Long goldIngot)
    {
        this.goldIngot = goldIngot;
    }
    
    @DatabaseField(columnName = "country")
    private String country;
    @DatabaseField(columnName = "province")
    private String province;
    @DatabaseField(columnName = "city")
    private String city;

    /**
     * sortLetters is only a stored string. Nothing here derives it from the name, unlike
     * firstLetter.
     */
    public String getSortLetters()
    {
        return sortLetters;
    }
    
    public void setSortLetters(String sortLetters)
    {
        this.sortLetters = sortLetters;
    }
    
    private String sortLetters;// 名称首字母
    
    /**
     * 是否已选
     */
    private int isSelect = 0;
    
    /**
     * Not persisted. It starts at -1 and changes only through setIsUseBasicInfo or its alias
     * setIsUseBaseInfo.
     */
    private int isUseBasicInfo = -1;
    
    
    
    public Long getId()
    {
        return id;
    }
    
    public int getIsSelect()
    {
        return isSelect;
    }

    public void setIsSelect(int is)
    {
        this.isSelect = is;
    }

    /**
     * Boolean form of the int setter: true stores 1 and false stores 0, so getIsSelect always
     * reads the int form.
     */
    public void setIsSelect(boolean is)
    {
        isSelect = is?1:0;
    }

    public void setId(Long id)
    {
        this.id = id;
    }
    
    /**
     * Primitive alias of setId; the long is boxed into id, so this setter can never store null.
     */
    public void setUid(long id)
    {
        this.id = id;
    }
    
    public String getTel()
    {
        return tel;
    }

    public void setTel(String tel)
    {
        this.tel = tel;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setMemberName(String name)
    {
        this.name = name;
    }
    
    public String getPhoto()
    {
        return photo;
    }
    /**
     * Gives back the photo with a fixed URL prefix removed, undoing setPhotoName. Example:
     * setPhotoName("a.jpg") followed by this call returns "a.jpg". replace removes every
     * occurrence of the prefix, not only a leading one. A photo without the prefix comes back
     * unchanged, and a null photo gives null.
     */
    public String getPhotoName()
    {
        return photo==null?null:photo.replace("http://s3-01.kssws.ks-cdn.com/" ,"");
    }
    /**
     * Builds the full photo address by prepending the fixed prefix. A null argument gives the
     * prefix followed by "null", not a null photo.
     */
    public void setPhotoName(String photoName)
    {
        this.photo = "http://s3-01.kssws.ks-cdn.com/"+photoName;
    }
    public void setPhoto(String photo)
    {
        this.photo = photo;
    }
    
    /**
     * Alias of setPhoto; setMemberImage below also writes the same photo field.
     */
    public void setImage(String photo)
    {
        this.photo = photo;
    }
    
    public void setMemberImage(String photo)
    {
        this.photo = photo;
    }
    
    public String getBirth()
    {
        return birth;
    }
    
    public void setBirth(String birth)
    {
        this.birth = birth;
    }
    
    public String getSex()
    {
        return sex;
    }
    
    public void setSex(String sex)
    {
        this.sex = sex;
    }
    
    public String getCanShowTel()
    {
        return canShowTel;
    }
    
    public void setCanShowTel(String canShowTel)
    {
        this.canShowTel = canShowTel;
    }
    
    public String getCanShowBirth()
    {
        return canShowBirth;
    }
    
    public void setCanShowBirth(String canShowBirth)
    {
        this.canShowBirth = canShowBirth;
    }
    
    public String getCanShowSex()
    {
        return canShowSex;
    }
    
    public void setCanShowSex(String canShowSex)
    {
        this.canShowSex = canShowSex;
    }
    
    public String getPassTime()
    {
        return passTime;
    }
    
    public void setPassTime(String passTime)
    {
        this.passTime = passTime;
    }
    
    public String getRole()
    {
        return role;
    }
    
    public void setRole(String role)
    {
        this.role = role;
    }
    
    public int getIsUseBasicInfo()
    {
        return isUseBasicInfo;
    }
    
    public void setIsUseBasicInfo(int isUseBasicInfo)
    {
        this.isUseBasicInfo = isUseBasicInfo;
    }

    public void setIsUseBaseInfo(int isUseBasicInfo)
    {
        this.isUseBasicInfo = isUseBasicInfo;
    }
    
    public String getMemberType()
    {
        return memberType;
    }
    
    public void setMemberType(String memberType)
    {
        this.memberType = memberType;
    }
    
    /**
     * The _perm setters are aliases for setCanShowSex, setCanShowTel and setCanShowBirth.
     */
    public void setSex_perm(String canShowSexw)
    {
        this.canShowSex = canShowSexw;
    }
    
    public void setTel_perm(String canShowTel)
    {
        this.canShowTel = canShowTel;
    }
    
    public void setBirth_perm(String canShowBirth)
    {
        this.canShowBirth = canShowBirth;
    }
    
    /**
     * Alias of setMemberType.
     */
    public void setType(String memberType)
    {
        this.memberType = memberType;
    }

    /**
     * Message counters kept only in memory, both starting at 0.
     */
    private Long sendCount=0L;
    private Long receiveCount=0L;
    public Long getSendCount()
    {
        return sendCount;
    }
    
    public void setSendCount(Long sendCount)
    {
        this.sendCount = sendCount;
    }
    
    public Long getReceiveCount()
    {
        return receiveCount;
    }
    
    public void setReceiveCount(Long receiveCount)
    {
        this.receiveCount = receiveCount;
    }

    public String getSysOpenTel() {
        return sysOpenTel;
    }

    public void setSysOpenTel(String sysOpenTel) {
        this.sysOpenTel = sysOpenTel;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public String getMsid() {
        return msid;
    }

    public void setMsid(String msid) {
        this.msid = msid;
    }

    /**
     * Cached initial, not persisted. getFirstLetter fills it when it is null or blank;
     * setFirstLetter can override it.
     */
    private String firstLetter;
    private boolean titleItem;//该成员是否是标题类型
    @Override
    public void setFirstLetter(String letter){
        this.firstLetter = letter;
    }
    @Override
    public void setTitleType(boolean isAlphaType){
        titleItem = isAlphaType;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public String getMemberTitle() {
        return memberTitle;
    }

    public void setMemberTitle(String memberTitle) {
        this.memberTitle = memberTitle;
    }

    public String getMemberDes() {
        return memberDes;
    }

    public void setMemberDes(String memberDes) {
        this.memberDes = memberDes;
    }

    /**
     * Not persisted. setMemberImages below is an alias that stores the same list reference.
     */
    private List<QXMediaClip> media;
    public List<QXMediaClip> getMedia() {
        return media;
    }

    public void setMedia(List<QXMediaClip> media) {
        this.media = media;
    }
    public void setMemberImages(List<QXMediaClip> media){
        this.media = media;
    }

    /**
     * Returns the cached initial, deriving it first when it is null or blank. If getFullLetter is
     * also blank, the result is "#". Otherwise the result is the first character of the full
     * spelling: a spelling "abc" gives "a". A null name makes getFullLetter return "#", so the
     * initial becomes "#" through the second branch. Once set, the initial stays until
     * setFirstLetter replaces it.
     */
    @Override
    public String getFirstLetter() {
        if(isEmpty(firstLetter)){
            if(isEmpty(getFullLetter())){
                firstLetter = "#";
            }else {
                fullLetter = getFullLetter();
                firstLetter = fullLetter.charAt(0)+"";
            }
        }
        return firstLetter;
    }

    @Override
    public boolean isTitleType() {
        return titleItem;
    }

    /**
     * A null name returns "#" and caches nothing. Otherwise the spelling from
     * ChineseToSpell.getFullSpell is stored in fullLetter on the first call and reused afterwards.
     * setName does not clear that cache, so a later name change keeps the earlier spelling.
     */
    @Override
    public String getFullLetter() {
        if (getName() == null) {
            return "#";
        } else {
            if(fullLetter == null){
                fullLetter = ChineseToSpell.getFullSpell(getName());
            }
            return fullLetter;
        }
    }
    /**
     * Treats null, "" and whitespace-only strings such as "  " as empty, because trim runs before
     * the length check.
     */
    public static boolean isEmpty(String string){
        return string == null || string.trim().length() == 0;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
