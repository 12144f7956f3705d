/*
 * Holds three lists of new messages: friend chats, public account messages and system messages.
 * Each is read through a getter and may be null.
 */
package com.valvivo.kindergaten.jxgd.bean;

import java.util.List;

/**
 * 新消息：好友、公众号、系统三类
 */
public class MessageNews {

	private List<Chat> friends;
	private List<MessagePublicAccount> publics;
	private List<MessageSystems> systems;

	public List<Chat> getFriends() {
		return friends;
	}

	public List<MessagePublicAccount> getPublics() {
		return publics;
	}

	public List<MessageSystems> getSystems() {
		return systems;
	}
}
