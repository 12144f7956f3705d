/*
 * Pairs an image URL with its Bitmap; both are set only in the constructor and read through
 * getters.
 */
package com.valvivo.kindergaten.jxgd.square.entity;

import android.graphics.Bitmap;

public class FitImage {

	private String url;
	private Bitmap bm;
	public FitImage(String url,Bitmap bm){
		this.url=url;
		this.bm=bm;
	}
	public Bitmap getBm() {
		return bm;
	}

	public String getUrl() {
		return url;
	}
}
