/*
 * Callback taking function and result codes, a result object, an events object and nextid.
 */
package com.valvivo.kindergaten.jxgd.net;

public interface OnWebPhotoListenerPage {

	/**
	 * 从服务器获取数据后，会返回方法
	 */
	public void onAppRequestFriend(int function, String resultCode, Object object, Object events, int nextid);

}
