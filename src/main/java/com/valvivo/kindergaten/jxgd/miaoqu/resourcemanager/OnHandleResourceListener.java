/*
 * Callback for the whole resource preparation: either ready, or failed while unzipping or copying,
 * with a message and payload.
 */
package com.valvivo.kindergaten.jxgd.miaoqu.resourcemanager;

public interface OnHandleResourceListener {
    /**
     * 资源准备完毕
     */
    void onResourceReady();

    /**
     * 解压失败
     **/
    void onUnZipFailed(String cn, Object obj);

    /**
     * 复制文件失败
     **/
    void onCopyFailed(String cn, Object obj);
}
