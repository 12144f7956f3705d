/*
 * Read-only system message as received. MessageDb.addNewSystemMessage groups these into one
 * conversation row per action, and uses title as the row's name when name is null.
 */
package com.valvivo.kindergaten.jxgd.bean;

/**
 * 系统消息：action 表示类型（2 好友请求、7 通知、10/11 邀请、49 强制更新、50 以上系统页面）
 */
public class MessageSystems {

	private int pmid;
	private int action;
	private int fromId;
	private String name;
	private String avatar;
	private String title;
	private String url;
	private long date;

	public int getPmid() {
		return pmid;
	}

	public int getAction() {
		return action;
	}

	public int getFromId() {
		return fromId;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public long getDate() {
		return date;
	}
}
