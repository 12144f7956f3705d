/*
 * Local database record for the signed-in account, mapped to the accountInfo table through the
 * xUtils annotations. Each annotated field is a column of the same name, and the row id comes from
 * EntityBase. It holds the user, kindergarten and class ids, role, relationship, and the login,
 * phone and profile strings. Being Serializable, it can be passed whole in intents or bundles.
 */
package com.valvivo.kindergaten.jxgd.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 登录账号信息（本地保存一条：当前账号）
 */
@Table(name = "accountInfo")
public class AccountInfo extends EntityBase implements Serializable {

	/** 用户 id */
	@Column(column = "uid")
	private int uid;

	/** 幼儿园 id */
	@Column(column = "kid")
	private int kid;

	/** 班级 id */
	@Column(column = "cid")
	private int cid;

	/** 角色：0 家长，1 老师 */
	@Column(column = "role")
	private int role;

	/** 与孩子的关系 */
	@Column(column = "relationship")
	private int relationship;

	/** 登录账号 */
	@Column(column = "account")
	private String account;

	/** 密码 */
	@Column(column = "password")
	private String password;

	/** 手机号 */
	@Column(column = "phone")
	private String phone;

	/** 绑定的手机号 */
	@Column(column = "bindingphone")
	private String bindingphone;

	/** 姓名 */
	@Column(column = "realname")
	private String realname;

	/** 昵称 */
	@Column(column = "nickname")
	private String nickname;

	/** 头像地址 */
	@Column(column = "avatar")
	private String avatar;

	/**
	 * Fields that are never set keep their Java defaults: 0 for the numeric ids, role and
	 * relationship, and null for the strings.
	 */
	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getKid() {
		return kid;
	}

	public void setKid(int kid) {
		this.kid = kid;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	/**
	 * relationship has a getter but no setter, so it is filled only from outside this class.
	 */
	public int getRelationship() {
		return relationship;
	}

	/**
	 * account has a setter but no getter.
	 */
	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * The password is kept as given, in the password column.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBindingphone() {
		return bindingphone;
	}

	public void setBindingphone(String bindingphone) {
		this.bindingphone = bindingphone;
	}

	public String getRealname() {
		return realname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
