package com.valvivo.kindergaten.jxgd.net;

/**
 * Receives only the response text, with no function or result code.
 */
public interface OnRequestFinishedListener {
	/**
	 * 返回方法
	 * 
	 * @param jsonData
	 *            返回的数据
	 */
	public void onRequestFinished(String jsonData);
}
