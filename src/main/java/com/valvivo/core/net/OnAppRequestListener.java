/*
 * Callback interface for request results, passing a code, a message and untyped data.
 */
package com.valvivo.core.net;

public interface OnAppRequestListener {
		// 网络请求返回函数
		void onAppRequest(int code,String message, Object data);
}
