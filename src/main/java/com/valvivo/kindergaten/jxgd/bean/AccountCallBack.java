/*
 * Stores one account binding record in the accountCallBack table through xUtils annotations. Each
 * private field here is mapped by @Column to the column of the same name, and the class adds only
 * plain getters and setters on top of EntityBase.
 */
package com.valvivo.kindergaten.jxgd.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 账号绑定关系实体
 */

@Table(name = "accountCallBack")
public class AccountCallBack extends EntityBase implements Serializable {

    /**
     * uid, kid, cid and role are ints, so an unset value stays 0 rather than null.
     */
    @Column(column = "uid")
    private int uid;

    @Column(column = "kid")
    private int kid;

    @Column(column = "cid")
    private int cid;

    @Column(column = "role")
    private int role;

    /**
     * pw and bindingphone are the only String columns here and are null until set.
     */
    @Column(column = "pw")
    private String pw;

    @Column(column = "bindingphone")
    private String bindingphone;

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setKid(int kid) {
        this.kid = kid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setPw(String pw) {
        this.pw = pw;
    }

    public void setBindingphone(String bindingphone) {
        this.bindingphone = bindingphone;
    }

    public int getUid() {
        return uid;
    }

    public int getKid() {
        return kid;
    }

    public int getCid() {
        return cid;
    }

    public int getRole() {
        return role;
    }

    public String getPw() {
        return pw;
    }

    public String getBindingphone() {
        return bindingphone;
    }
}
