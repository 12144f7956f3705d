/*
 * One withdrawal record, parsed by Gson in AppServer.getExtractRecord; price stays as the server's
 * text.
 */
package com.valvivo.kindergaten.jxgd.bean;

/**
 * 提现记录：金额、状态（0审核中，1完成，2失败）、日期
 */
public class WithdrawRecord {

	private int id;
	private String price;
	private int state;
	private String date;

	public int getId() {
		return id;
	}

	public String getPrice() {
		return price;
	}

	public int getState() {
		return state;
	}

	public String getDate() {
		return date;
	}
}
