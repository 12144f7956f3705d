/*
 * Declares a logging contract of two methods that take a tag and a message and return an int.
 */
package com.valvivo.core.photo.imagescan.photoview.log;

public interface Logger {
	public int d(String tag, String msg);
	public int i(String tag, String msg);
}
