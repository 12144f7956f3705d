/*
 * Groups the address book lists: teachers, classes, friends, public accounts and message types.
 * Only publics has a setter, so it is the one list that can be swapped after the object is built.
 * Any list stays null if it is never filled.
 */
package com.valvivo.kindergaten.jxgd.bean;

import java.util.List;

/**
 * 通讯录：老师、班级、好友、公众号与消息类型
 */
public class Contacts {

	private List<Teacher> teachers;
	private List<Classe> classes;
	private List<Friend> friends;
	private List<PublicAccount> publics;
	private List<Msgtypes> msgtypes;

	public List<Teacher> getTeachers() {
		return teachers;
	}

	public List<Classe> getClasses() {
		return classes;
	}

	public List<Friend> getFriends() {
		return friends;
	}

	public List<PublicAccount> getPublics() {
		return publics;
	}

	public void setPublics(List<PublicAccount> publics) {
		this.publics = publics;
	}

	public List<Msgtypes> getMsgtypes() {
		return msgtypes;
	}
}
