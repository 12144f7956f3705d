/*
 * Callback taking a function code, result code, result object and extra nextid integer.
 */
package com.valvivo.kindergaten.jxgd.net;

public interface OnAppRequestListenerFriend {
	/**
	 * 从服务器获取数据后，会返回方法
	 */
	public void onAppRequestFriend(int function, String resultCode, Object object, int nextid);
}
