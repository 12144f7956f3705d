/*
 * Callback taking a request's function code, result code and result object.
 */
package com.valvivo.kindergaten.jxgd.net;

public interface OnAppRequestListener {
	/**
	 * 从服务器获取数据后，会返回方法
	 */
	public void onAppRequest(int function, String resultCode, Object object);
}
