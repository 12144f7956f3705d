/*
 * Read-only record of one red packet: id, title, price kept as text, a state code, date kept as
 * text and a detail url. Only getters are declared.
 */
package com.valvivo.kindergaten.jxgd.bean;

/**
 * 收到的红包：项目、金额、状态（0审核中，1已领取，2未通过）、日期、详情链接
 */
public class LuckyMoney {

	private int id;
	private String title;
	private String price;
	private int state;
	private String date;
	private String url;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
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

	public String getUrl() {
		return url;
	}
}
