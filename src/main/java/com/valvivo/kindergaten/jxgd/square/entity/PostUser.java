/*
 * Mutable bean for a posting user's profile, with a plain getter and setter per field and no
 * checks, so the numbers start at 0 and the strings at null until they are set.
 */
package com.valvivo.kindergaten.jxgd.square.entity;

public class PostUser {

	/**
	 * cuserid	Integer	用户Id
	 * nickname	String	用户昵称
	 * headpic	String	用户头像
	 * postcnt	Integer	用户发布的帖子数
	 * collectcnt	Integer	用户收藏的帖子数
	 * adddate	String	注册时间
	 */
	private int cuserid;
	private String nickname;
	private String headpic;
	private int postcnt;
	private int collectcnt;
	/**
	 * The registration time stays a raw String; nothing here parses or validates it.
	 */
	private String adddate;
	
	public int getCuserid() {
		return cuserid;
	}
	public void setCuserid(int cuserid) {
		this.cuserid = cuserid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getHeadpic() {
		return headpic;
	}
	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}
	public int getPostcnt() {
		return postcnt;
	}
	public void setPostcnt(int postcnt) {
		this.postcnt = postcnt;
	}
	public int getCollectcnt() {
		return collectcnt;
	}
	public void setCollectcnt(int collectcnt) {
		this.collectcnt = collectcnt;
	}
	public String getAdddate() {
		return adddate;
	}
	public void setAdddate(String adddate) {
		this.adddate = adddate;
	}
	
	
}
