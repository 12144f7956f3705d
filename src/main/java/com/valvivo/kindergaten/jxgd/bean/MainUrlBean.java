/*
 * Keeps ten URL strings for the main screen in the mainurl table. Each private field is mapped by
 * xUtils @Column to a column of the same name and has one setter and one getter, with no other
 * logic. No constructor is declared, so the implicit one leaves every address null until set.
 */
package com.valvivo.kindergaten.jxgd.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 主界面地址数据
 */
@Table(name = "mainurl")
public class MainUrlBean extends EntityBase {
    /**
     * The column names in the annotations, not the field names, define the table layout. Renaming
     * a field alone leaves the stored columns unchanged, while editing a column string changes
     * what is read and written.
     */
    @Column(column = "ats_api_url")
    private String ats_api_url;

    @Column(column = "pay_api_url")
    private String pay_api_url;

    @Column(column = "contract_url")
    private String contract_url;

    @Column(column = "birthday_url")
    private String birthday_url;

    @Column(column = "class_post_url")
    private String class_post_url;

    @Column(column = "class_teaching_url")
    private String class_teaching_url;

    @Column(column = "send_notice_url")
    private String send_notice_url;

    @Column(column = "upload_url")
    private String upload_url;

    @Column(column = "pmv_url")
    private String pmv_url;

    @Column(column = "log_url")
    private String log_url;


    /**
     * Setters store the value as given, with no trimming or format check, so an empty or malformed
     * address is kept as is.
     */
    public void setAts_api_url(String ats_api_url) {
        this.ats_api_url = ats_api_url;
    }

    public void setPay_api_url(String pay_api_url) {
        this.pay_api_url = pay_api_url;
    }

    public void setContract_url(String contract_url) {
        this.contract_url = contract_url;
    }

    public void setBirthday_url(String birthday_url) {
        this.birthday_url = birthday_url;
    }

    public void setClass_post_url(String class_post_url) {
        this.class_post_url = class_post_url;
    }

    public void setClass_teaching_url(String class_teaching_url) {
        this.class_teaching_url = class_teaching_url;
    }

    public void setSend_notice_url(String send_notice_url) {
        this.send_notice_url = send_notice_url;
    }

    public void setUpload_url(String upload_url) {
        this.upload_url = upload_url;
    }

    public void setPmv_url(String pmv_url) {
        this.pmv_url = pmv_url;
    }

    public void setLog_url(String log_url) {
        this.log_url = log_url;
    }

    /**
     * Getters return null for any address that was never set or loaded.
     */
    public String getAts_api_url() {
        return ats_api_url;
    }

    public String getPay_api_url() {
        return pay_api_url;
    }

    public String getContract_url() {
        return contract_url;
    }

    public String getBirthday_url() {
        return birthday_url;
    }

    public String getClass_post_url() {
        return class_post_url;
    }

    public String getClass_teaching_url() {
        return class_teaching_url;
    }

    public String getSend_notice_url() {
        return send_notice_url;
    }

    public String getUpload_url() {
        return upload_url;
    }

    public String getPmv_url() {
        return pmv_url;
    }

    public String getLog_url() {
        return log_url;
    }
}
