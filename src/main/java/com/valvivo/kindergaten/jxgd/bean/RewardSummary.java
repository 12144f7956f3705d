/*
 * Holds a reward balance summary. The only constructor takes balance and count, while the other
 * five String fields are filled through setters and stay null until then. It extends EntityBase
 * but carries no table annotations and has no no-argument constructor.
 */
package com.valvivo.kindergaten.jxgd.bean;

/**
 * 红包余额统计功能
 */
public class RewardSummary extends EntityBase {

    /**
     * balance is kept as a String, so any arithmetic needs parsing by the caller.
     */
    private String balance;  //红包总金额
    private int count;       //总记录数
    private String tip;      //提示信息
    /**
     * accounttype and withdraw are Strings, so comparisons must use text such as "1", not the int
     * 1.
     */
    private String accounttype; //账户类别，1，支付宝，2，微信
    private String payaccount; //如果是支付宝，这里是支付宝帐号，否则空
    private String contract; //联系电话
    private String withdraw; //是否允许提现


    public RewardSummary(String balance, int count) {
        this.balance = balance;
        this.count = count;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setAccounttype(String accounttype) {
        this.accounttype = accounttype;
    }

    public void setPayaccount(String payaccount) {
        this.payaccount = payaccount;
    }

    public void setContract(String contract) {
        this.contract = contract;
    }

    public void setWithdraw(String withdraw) {
        this.withdraw = withdraw;
    }

    public String getBalance() {
        return balance;
    }

    public int getCount() {
        return count;
    }

    public String getTip() {
        return tip;
    }

    public String getAccounttype() {
        return accounttype;
    }

    public String getPayaccount() {
        return payaccount;
    }

    public String getContract() {
        return contract;
    }

    public String getWithdraw() {
        return withdraw;
    }
}
