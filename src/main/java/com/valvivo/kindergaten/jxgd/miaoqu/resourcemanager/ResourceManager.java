/*
 * Prepares the HTML5 resource bundle on disk. A zip, taken either from app assets or from a
 * downloaded file, is extracted into a backup directory on a worker thread and then copied into
 * the live resource directory. The outcome is reported through an OnHandleResourceZipListener.
 * getInstance also creates the resource, backup and zip directories each time it is called. The
 * stored resource version and processing state live in shared preferences under the keys resver
 * and res_state, so they survive restarts and let a caller resume where a previous run stopped.
 */
package com.valvivo.kindergaten.jxgd.miaoqu.resourcemanager;

import android.util.Log;

import com.valvivo.core.log.UtilsLog;
import com.valvivo.core.util.FileUtil;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.util.AppConfig;
import com.valvivo.kindergaten.jxgd.util.SharedPreferencesHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * h5资源管理
 */
public class ResourceManager {
    /**
     * Live resource root, with a trailing slash; the copy step fills it, and DIR_RESOURCE_INDEX
     * points inside it.
     */
    public static  final String DIR_RESOURCE=AppConfig.DIR_ROOT_CZPG+"/";
    //资源zip包存放地址
    public static final String DIR_RESOURCEZIP=AppConfig.DIR_ROOT_CZPG+"/zip/";
    //资源最新版本存放地址
    public static final String DIR_RESOURCE_BACKUP = AppConfig.DIR_ROOT_CZPG+"/backup/";
    //资源入口地址
    public static final String DIR_RESOURCE_INDEX=AppConfig.DIR_ROOT_CZPG + "/index.html";

    private ResourceManager() {

    }

    /**
     * Lazily created single instance; the constructor is private, so getInstance is the only way
     * to get it.
     */
    private static ResourceManager instance=null;

    public static ResourceManager getInstance() {
        if(instance==null){
            instance=new ResourceManager();
        }
        // Directory creation runs on every call, not only the first, so directories deleted later
        // (the backup folder is removed after a successful run) are recreated before the next
        // extraction.
        File dir;
        dir=new File(DIR_RESOURCE);
        if(!dir.exists()){
            dir.mkdirs();
        }
        dir=new File(DIR_RESOURCE_BACKUP);
        if(!dir.exists()){
            dir.mkdirs();
        }
        dir=new File(DIR_RESOURCEZIP);
        if(!dir.exists()){
            dir.mkdirs();
        }
        return ResourceManager.instance;
    }
    /**
     * 获取当前资源版本
     */
    public  static float getCurrentVersion() {
        // Returns 0 when no version has been stored yet, e.g. on a fresh install before any
        // download.
        return SharedPreferencesHelper.getInstance(AppContext.getInstance()).getFloat("resver",0) ;
    }
    /**
     * 设置当前版本
     */
    public  static void setCurrentVersion(float ver) {
        SharedPreferencesHelper.getInstance(AppContext.getInstance()).setFloat("resver",ver) ;
    }

    /**
     * 获取当前h5资源处理状态，主要是判断资源文件存在的具体位置
     * 0 首次安装，且未处理 1zip包已下载未解压 2已解压
     */
    public static int getResState(){
        // Defaults to 0, so a fresh install starts by extracting the bundled asset zip.
        return SharedPreferencesHelper.getInstance(AppContext.getInstance()).getInt("res_state",0);
    }
    /**
     * 更新h5资源处理状态
     */
    public static void setResState(int state){
         SharedPreferencesHelper.getInstance(AppContext.getInstance()).setInt("res_state",state ) ;
    }

    /**
     * 处理资源，解压到资源到备份目录
     * @param resZipPath
     */
    public void handleResourceZip(final String resZipPath,final OnHandleResourceZipListener listener){
        // Extraction and copy run on a new thread, so this method returns at once and every
        // listener callback arrives off the calling thread.
        new Thread(){
            @Override
            public void run() {
                try {
                    // The exact name czpg.zip selects the zip packaged in assets; any other value
                    // is treated as a file-system path.
                    if("czpg.zip".equals(resZipPath)) {
                        unZipFromAsset(resZipPath,DIR_RESOURCE_BACKUP,true);
                    }else {
                        File file=new File(resZipPath);
                        if(!file.exists()){
                            Log.e("ResourceManager","handleResourceZip check fail");
                            if(listener!=null){
                                listener.onUnZipFailed("zip文件不存在",null);
                            }
                            return;
                        }else {
                            UtilsLog.e("ResourceManager", "handleResourceZip check ok");
                        }
                        unZipFromLocal(resZipPath, DIR_RESOURCE_BACKUP,true);
                    }
                    // The copy runs only after extraction finished without an IOException. A copy
                    // failure is reported as onCopyFailed, while any IOException from extraction
                    // falls to the outer catch and is reported as onUnZipFailed.
                    try {
                        FileUtil.copyFolder(DIR_RESOURCE_BACKUP, DIR_RESOURCE);
                        if(listener!=null){
                            listener.onReady("资源准备ok",DIR_RESOURCE);
                        }
                    } catch (IOException e) {
                        Log.e("ResourceManager", "handleResourceZip copy fail," + e.getMessage());
                        if(listener!=null){
                            listener.onCopyFailed("资源备份失败，请清理空间后再尝试",null);
                        }
                    }
                } catch (IOException e) {
                    Log.e("ResourceManager","handleResourceZip unzip fail,"+e.getMessage());
                    if(listener!=null){
                        listener.onUnZipFailed("解压失败,请清理空间后再尝试",null);
                    }
                }
            }
        }.start();
    }

    /**
     * 从assets文件夹下解压zip包
     * @param sZipPathFile
     * @param dir 要解压到的文件夹
     * @param isReWrite 是否强制覆盖已有文件
     */
    public void unZipFromAsset(String sZipPathFile,String dir,boolean isReWrite)throws IOException {
        // AssetManager.open throws IOException if the asset is absent, which the caller's outer
        // catch turns into an unzip failure.
        InputStream inputStream=AppContext.getInstance().getAssets().open(sZipPathFile);
        unZipFromInstream(dir, isReWrite, inputStream);
    }

    /**
     * 从本地解压压缩包，配合异步使用
     * @param sZipPathFile 压缩文件
     * @param dir 要解压到的文件夹
     * @param isReWrite 是否强制覆盖已有文件
     * @throws IOException
     */
    public void unZipFromLocal(String sZipPathFile,String dir,boolean isReWrite)throws IOException{
        File rawFile=new File(sZipPathFile);
        // A missing file returns without extracting or throwing.
        if(!rawFile.exists()){
            Log.e("ResourceManager","unZipFromLocal file don't exist");
            return;
        }else {
            InputStream inputStream=new FileInputStream(rawFile);
            unZipFromInstream(dir,isReWrite,inputStream);
        }
    }

    /**
     * Streams every entry into dir; with isReWrite false, entries already on disk are skipped and
     * left as they are.
     */
    private void unZipFromInstream(String dir,boolean isReWrite,InputStream inputStream)throws IOException{
        ZipInputStream inZip = new ZipInputStream(inputStream);
        ZipEntry zipEntry;
        zipEntry = inZip.getNextEntry();
        // One 1 MiB buffer is reused for all entries.
        byte[] buffer = new byte[1048576];
        // The trailing separator keeps a sibling such as /data/backup2 from passing the prefix
        // test for /data/backup. For example, an entry named ../x resolves to /data/x, which lacks
        // the prefix /data/backup/.
        String canonicalDir = new File(dir).getCanonicalPath() + File.separator;
        while (zipEntry != null) {
            File entryFile = new File(dir + File.separator + zipEntry.getName());
            // 跳过解压路径超出目标目录的条目
            if (!entryFile.getCanonicalPath().startsWith(canonicalDir)) {
                zipEntry = inZip.getNextEntry();
                continue;
            }
            if (zipEntry.isDirectory()) {
                File file = new File(dir + File.separator + zipEntry.getName());
                if (isReWrite || !file.exists()) {
                    file.mkdir();
                    UtilsLog.e("ResourceManager", "create dir " + zipEntry.getName());
                }
            } else {
                File file = new File(dir + File.separator + zipEntry.getName());
                // Parent folders are created for files whose directory entries are absent from the
                // archive or come later in it.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                // When a file is skipped its data is not read; getNextEntry then discards the
                // unread bytes before moving on.
                if (isReWrite || !file.exists()) {
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        int len;
                        // ZipInputStream.read returns -1 at the end of the current entry, so this
                        // loop copies exactly one entry's bytes.
                        while ((len = inZip.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    } finally {
                        fos.close();
                    }
                    UtilsLog.e("ResourceManager", "create file " + zipEntry.getName());
                }
            }
            zipEntry = inZip.getNextEntry();
        }
        // Closing the zip stream also closes the asset or file stream it wraps.
        inZip.close();
    }
}
