/*
 * Callback taking a function code, state code, raw JSON text and extra integer.
 */
package com.valvivo.kindergaten.jxgd.net;

public interface OnGetStateCodeListener {

	public void onGetStateCodeRequest(int function, String stateCode, String jsonData, int paramInt);
}
