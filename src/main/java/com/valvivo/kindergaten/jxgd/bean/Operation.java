/*
 * Records one client action as six public fields and turns it into a JSON-style object string
 * through toString. It has no ORM annotations and is Serializable.
 */
package com.valvivo.kindergaten.jxgd.bean;

import java.io.Serializable;

/**
 * 客户端操作记录
 */
public class Operation implements Serializable {

	public String operation;
	public String uid;
	public int client;
	public String objectid;
	public String optime;
	public String version;


	public Operation() {

	}

	public Operation( String operation,  String uid,  int client,
			 String objectid,  String optime, String version) {

		this.operation = operation;
		this.uid = uid;
		this.client = client;
		this.objectid = objectid;
		this.optime = optime;
		this.version = version;
	}
	
	/**
	 * Builds the object by string concatenation and quotes every value, including the int client.
	 * For example, operation login, uid 5 and client 1 give text starting
	 * {"operation":"login","uid":"5","client":"1", and a null field appears as the text null
	 * inside quotes.
	 */
	@Override
	public String toString() {
		return "{\"operation\":\"" + operation + "\",\"uid\":\"" + uid
				+ "\",\"client\":\"" + client + "\",\"objectid\":\"" + objectid
				+ "\",\"optime\":\"" + optime + "\",\"version\":\"" + version + "\"}";
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public void setObjectid(String objectid) {
		this.objectid = objectid;
	}

	public void setOptime(String optime) {
		this.optime = optime;
	}

	public String getOperation() {
		return operation;
	}

	public String getUid() {
		return uid;
	}

	public int getClient() {
		return client;
	}

	public String getObjectid() {
		return objectid;
	}

	public String getOptime() {
		return optime;
	}

	public String getVersion() {
		return version;
	}
}
