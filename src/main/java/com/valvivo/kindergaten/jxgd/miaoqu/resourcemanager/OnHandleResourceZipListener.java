/*
 * Callback for one zip-handling run: the target directory is ready, or an unzip or copy step
 * failed, with a message.
 */
package com.valvivo.kindergaten.jxgd.miaoqu.resourcemanager;

public interface OnHandleResourceZipListener {
    /**
     * 指定目录准备完毕
     */
    void onReady(String cn, Object obj);
    /**
     * 解压失败
     **/
    void onUnZipFailed(String cn,Object obj);
    /**
     * 复制文件失败
     **/
    void onCopyFailed(String cn,Object obj);
}
