/*
 * Callback interface for request results, passing a code, a message and a string body.
 */
package com.valvivo.core.net;

public interface OnSendRequestListener {
	// 网络请求返回函数
	void onSendRequest(int code,String message, String data);
}
