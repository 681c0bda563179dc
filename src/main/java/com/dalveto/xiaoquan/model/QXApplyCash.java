/*
 * Plain data holder for a cash-out request: six bank and identity strings plus the goldingot
 * amount. Each has a matching getter and setter that store and return the value unchanged, with no
 * parsing, trimming or validation.
 */
package com.dalveto.xiaoquan.model;

public class QXApplyCash extends QXModel {
    private String userBankName;
    private String userBank;
    private String userBankBranchName;
    /**
     * The account number is a String, so leading zeros survive; nothing here checks its length or
     * its digits.
     */
    private String userBankAccountNumber;
    private String userBankMobileNumber;
    private String userIDNumber;
    /**
     * goldingot is kept as a String, so any caller doing arithmetic on it must parse it and handle
     * null or non-numeric text itself.
     */
    private String goldingot;
    public String getUserBankName() {
        return userBankName;
    }

    public void setUserBankName(String userBankName) {
        this.userBankName = userBankName;
    }

    public String getUserBank() {
        return userBank;
    }

    public void setUserBank(String userBank) {
        this.userBank = userBank;
    }

    public String getUserBankBranchName() {
        return userBankBranchName;
    }

    public void setUserBankBranchName(String userBankBranchName) {
        this.userBankBranchName = userBankBranchName;
    }

    public String getUserBankAccountNumber() {
        return userBankAccountNumber;
    }

    public void setUserBankAccountNumber(String userBankAccountNumber) {
        this.userBankAccountNumber = userBankAccountNumber;
    }

    public String getUserBankMobileNumber() {
        return userBankMobileNumber;
    }

    public void setUserBankMobileNumber(String userBankMobileNumber) {
        this.userBankMobileNumber = userBankMobileNumber;
    }

    public String getUserIDNumber() {
        return userIDNumber;
    }

    public void setUserIDNumber(String userIDNumber) {
        this.userIDNumber = userIDNumber;
    }
    public String getGoldingot() {
        return goldingot;
    }

    public void setGoldingot(String goldingot) {
        this.goldingot = goldingot;
    }
}
