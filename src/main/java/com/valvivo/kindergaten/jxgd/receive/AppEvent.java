/*
 * Event carrying an integer type code plus an optional payload, posted on EventBus by the receiver
 * and upload code here. Each constructor fills only its own fields, so the other fields stay null
 * or 0.
 */
package com.valvivo.kindergaten.jxgd.receive;

import android.os.Message;

import java.util.Map;

/**
 * EventBus 事件：类型加参数
 */
public class AppEvent {

	private int type;
	private Map<Object, Object> params;
	private Message msg;
	private int position;

	public AppEvent(int type) {
		this.type = type;
	}

	public AppEvent(int type, Map<Object, Object> params) {
		this.type = type;
		this.params = params;
	}

	public AppEvent(int type, Message msg, int position) {
		this.type = type;
		this.msg = msg;
		this.position = position;
	}

	public int getType() {
		return type;
	}

	public Map<Object, Object> getParams() {
		return params;
	}

	public Message getMsg() {
		return msg;
	}

	public int getPosition() {
		return position;
	}
}
