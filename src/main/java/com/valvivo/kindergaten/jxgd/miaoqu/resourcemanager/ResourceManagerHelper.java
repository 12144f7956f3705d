/*
 * Drives the resource lifecycle from the state stored by ResourceManager. State 0 extracts the
 * bundled asset zip, state 1 extracts the downloaded zip named after the stored version, and state
 * 2 reports the resources as ready at once. updateNewVersion asks the server for the latest
 * version and, when it differs from the stored one, downloads the zip, records the new version and
 * state 1, then reruns handleResource to extract it. Zip results come back through an inner
 * listener, which sets state 2 and deletes the backup folder on success, then forwards the outcome
 * to the listener given by setOnHandleResourceListener.
 */
package com.valvivo.kindergaten.jxgd.miaoqu.resourcemanager;

import android.content.Context;
import android.util.Log;

import com.valvivo.core.net.AppServer;
import com.valvivo.core.net.OnAppRequestListener;
import com.valvivo.core.net.OnDownloadListener;
import com.valvivo.core.util.FileUtil;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.miaoqu.resourcemanager.entity.VersionInfoEntity;
import com.valvivo.kindergaten.jxgd.miaoqu.resourcemanager.loading.LoadingViewModel;
import com.valvivo.core.log.UtilsLog;

import java.io.File;

public class ResourceManagerHelper {
    private OnHandleResourceListener listener;
    private Context context;

    /**
     * Must be called before handleResource or a download. Every callback is skipped while the
     * listener is null, and the download error path casts context to BaseActivity.
     */
    public void setOnHandleResourceListener(Context context,OnHandleResourceListener listener) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * State read by the last handleResource call; the failure callback uses it to pick which outer
     * callback to fire.
     */
    private int resState = 0;

    /**
     * 处理资源，包括初始化、资源解压
     */
    public void handleResource() {
        resState = ResourceManager.getResState();
        UtilsLog.e("ResourceManagerHelper", "check res state = " + resState);
        // Any stored value other than 0, 1 or 2 does nothing and fires no callback.
        switch (resState) {
            case 0:
                handleFirstZipRes();
                break;
            case 1:
                handleLastZipRes();
                break;
            case 2:
                UtilsLog.e("ResourceManagerHelper", "handle last zip success");
                if (listener != null) {
                    listener.onResourceReady();
                }
                break;
        }
    }

    private void handleFirstZipRes() {
        UtilsLog.e("ResourceManagerHelper", "handle first zip res");
        // The name czpg.zip makes ResourceManager read from assets instead of the file system.
        ResourceManager.getInstance().handleResourceZip("czpg.zip", new MyHandleResourceZipListener());
    }

    private void handleLastZipRes() {
        UtilsLog.e("ResourceManagerHelper", "handle last zip res");
        // Must build the same name that downloadResource wrote. Both use Java float-to-string
        // conversion, e.g. version 1.5 gives CZPG1.5.zip in the zip folder.
        String zipPath = ResourceManager.DIR_RESOURCEZIP + "CZPG" + ResourceManager.getCurrentVersion() + ".zip";
        ResourceManager.getInstance().handleResourceZip(zipPath, new MyHandleResourceZipListener());
    }

    /**
     * 检查h5新版本 并下载到指定目录
     */
    public void updateNewVersion() {
        // The result arrives in the callback: type 0 is success with a VersionInfoEntity in obj,
        // and any other type only logs.
        LoadingViewModel.geth5update("czpg", new OnAppRequestListener() {
            @Override
            public void onAppRequest(int type, String cn, Object obj) {
                if (type == 0) {
                    VersionInfoEntity versionInfoEntity = (VersionInfoEntity) obj;
                    if (versionInfoEntity != null) {
                        UtilsLog.e("ResourceManagerHelper", "VersionInfo read ok");
                        final float newVer = versionInfoEntity.getVersion();
                        final String url = versionInfoEntity.getUrl();
                        float locVer = ResourceManager.getCurrentVersion();
                        // Any difference, older or newer, triggers a download; the floats are
                        // compared exactly.
                        if (newVer != locVer) {
                            UtilsLog.e("ResourceManagerHelper", "need update");
                            if (url == null || "".equals(url)) {
                                Log.e("ResourceManagerHelper", "null download url");
                            } else {
                                downloadResource(newVer + "", url,newVer);
                            }
                        }
                    }
                } else {
                    UtilsLog.e("ResourceManagerHelper", "VersionInfo read fail");
                }
            }
        });
    }

    class MyHandleResourceZipListener implements OnHandleResourceZipListener {
        @Override
        public void onReady(String cn, Object obj) {
            UtilsLog.e("ResourceManagerHelper", cn);
            // State 2 makes later handleResource calls skip extraction. The backup copy is no
            // longer needed once it has been copied into the live folder.
            ResourceManager.setResState(2);
            FileUtil.deleSDFolder(new File(ResourceManager.DIR_RESOURCE_BACKUP));
            if (listener != null) {
                listener.onResourceReady();
            }
        }

        @Override
        public void onUnZipFailed(String cn, Object obj) {
            UtilsLog.e("ResourceManagerHelper", cn);
            // Only states 0 and 1 forward the failure. In state 0, an unzip failure of the bundled
            // asset is reported to the outer listener as a copy failure.
            if (resState == 1) {
                if (listener != null) {
                    listener.onUnZipFailed(cn, obj);
                }
            } else if (resState == 0) {
                if (listener != null) {
                    listener.onCopyFailed(cn, obj);
                }
            }
        }

        @Override
        public void onCopyFailed(String cn, Object obj) {
            UtilsLog.e("ResourceManagerHelper", cn);
            if (listener != null) {
                listener.onCopyFailed(cn, obj);
            }
        }
    }

    /**
     * Saves the zip into the zip folder as CZPG plus version. version is newVer converted to text,
     * so it matches the name handleLastZipRes rebuilds.
     */
    private void downloadResource(String version, String url,final float newVer) {
        UtilsLog.e("ResourceManagerHelper", "download res url = " + url);
        String zipPath = ResourceManager.DIR_RESOURCEZIP + "CZPG" + version + ".zip";
        AppServer.getInstance(AppContext.getInstance()).downloadFile(url, zipPath, new OnDownloadListener() {
            @Override
            public void onDownloadStart(int type, String cn) {
                UtilsLog.e("ResourceManagerHelper", cn);
            }

            @Override
            public void onDownloading(int type, String cn, int progress) {
                UtilsLog.e("ResourceManagerHelper", cn + " process = " + progress);
            }

            @Override
            public void onDownloadEnd(int type, String cn, String path) {
                UtilsLog.e("ResourceManagerHelper", cn + ",开始解压");
                // The version and state 1 are saved before extraction, so if the app stops
                // mid-unzip, the next handleResource retries the downloaded zip.
                ResourceManager.setCurrentVersion(newVer);
                ResourceManager.setResState(1);
                handleResource();
            }

            @Override
            public void onDownloadError(int type, String cn) {
                // Closes the loading dialog on context, which must be a BaseActivity for the cast
                // to succeed.
                Log.e("ResourceManagerHelper", cn);
                ((BaseActivity) context).cancelLoadingDialog();
                showRetryDialog(newVer);
            }
        });
    }

    private void showRetryDialog(float newVer) {
    }
}
