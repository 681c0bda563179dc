/*
 * Plain bean for how a join request was handled: who reviewed it, the reviewer's type and the
 * status code.
 */
package com.dalveto.xiaoquan.model;

/**
 * 一次加圈申请的处理情况。joinStatus："0" 未处理，"1" 同意，"2" 拒绝。
 */
public class QXMemberJoinInfo extends QXModel {

    private String operaterName;//审核人姓名
    /**
     * The reviewer type code is stored as given; this class defines none of its values.
     */
    private String operaterType;//审核人类型
    /**
     * A String that is null until set, so compare with equals, e.g. "2".equals(getJoinStatus())
     * for a refused request.
     */
    private String joinStatus;//处理状态

    public String getOperaterName() {
        return operaterName;
    }

    public void setOperaterName(String operaterName) {
        this.operaterName = operaterName;
    }

    public String getOperaterType() {
        return operaterType;
    }

    public void setOperaterType(String operaterType) {
        this.operaterType = operaterType;
    }

    public String getJoinStatus() {
        return joinStatus;
    }

    public void setJoinStatus(String joinStatus) {
        this.joinStatus = joinStatus;
    }
}
