/*
 * Callback a child uses to pass typed requests and payloads to its parent.
 */
package com.valvivo.kindergaten.jxgd.inter;

/**
 * 与父界面通信接口
 */
public interface OnAooRequestParentListener {
    void onAppRequest(int type, String cn, Object obj,Object reqBody);
}
