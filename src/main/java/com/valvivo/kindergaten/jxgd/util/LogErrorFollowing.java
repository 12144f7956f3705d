/*
 * Appends timestamped error lines to one file named "errorlog" in a directory on external storage,
 * then later uploads or deletes that file by size. Both e() and w() go through log() to
 * writeLogtoFile(), which first makes sure the directory exists via checkFilePath(), then opens,
 * writes one line and closes a writer on each call. update() reads the file size and either hands
 * the file to uploadLogFile(), which deletes it once the server reports code 0, or deletes it
 * outright when it is very large. The static writer, file and message fields are reassigned on
 * every write.
 */
package com.valvivo.kindergaten.jxgd.util;

import com.valvivo.core.log.UtilsLog;
import android.os.Environment;
import android.util.Log;

import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogErrorFollowing {
    /**
     * e() and w() write only when both isDebug and isSaveFile are true; both flags are public and
     * mutable, so any caller can turn file logging off at runtime.
     */
    public static boolean isDebug = true;
    public static boolean isSaveFile = true;
    public static final String DEFAULT_LOG_FILE_DIR =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "yey/log/";
    private static final SimpleDateFormat TIME_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * These are overwritten by each write, so they only ever hold the most recent call's writer,
     * file and line, and carry nothing from one call to the next.
     */
    private static BufferedWriter mBufferWriter = null;
    private static File mFileDirectory = null;
    private static File mLogFile = null;
    private static FileWriter mFileWriter = null;
    private static String mLogMessage = null;
    /**
     * Set per write: true only when the log file did not exist before this write, so permissions
     * are set once, right after the file is created.
     */
    private static boolean needChmod = false;

    public static void e(String tag, String text) {
        if (isDebug) {
            log(tag, text, 'e');
        }
    }

    public static void w(String tag, String text) {
        if (isDebug) {
            // Writes the same 'e' level marker as e(), so warnings and errors look the same in the
            // file.
            log(tag, text, 'e');
        }
    }

    /**
     * Uploads only when the size is strictly between 2048 and 102400 bytes and deletes only above
     * 1048576; for example, 500000 bytes matches neither branch, and the file stays and keeps
     * growing.
     */
    public static void update() {
        long fileSize = FileUtils.getFileSize(DEFAULT_LOG_FILE_DIR + "/errorlog");
        UtilsLog.i("LogErrorFollowing", "fileSize" + fileSize);
        if (fileSize > 2048 && fileSize < 102400) {//日志文件大小在此范围内就上传
            UtilsLog.i("LogErrorFollowing", "开始上传日志:  " + fileSize);
            uploadLogFile(new File(DEFAULT_LOG_FILE_DIR + "/errorlog"));
        } else if (fileSize > 1048576) {//日志文件过大就删除
            UtilsLog.i("LogErrorFollowing", "开始删除日志:  " + fileSize);
            FileUtils.deleteFileByPath(DEFAULT_LOG_FILE_DIR + "/errorlog");
        }
    }

    private static void log(String tag, String msg, char level) {
        if (isSaveFile) {
            writeLogtoFile(String.valueOf(level), tag, msg);
        }
    }

    /**
     * SimpleDateFormat keeps mutable internal state, so the class-level lock serialises format
     * calls from different threads.
     */
    private static synchronized String getLogTime() {
        String result = null;
        if (TIME_FORMAT == null) {
            Log.e("LogErrorFollowing", "TIME_FORMAT is null");
        } else {
            result = TIME_FORMAT.format(new Date());
        }
        return result;
    }

    private static void writeLogtoFile(String mylogtype, String tag, String text) {
        if (!checkFilePath()) {
            Log.e("LogErrorFollowing", "Failed to make direction");
            return;
        }
        // With tag "Net" and text "timeout", this builds "<time>: e: Net: timeout".
        mLogMessage = getLogTime() + ": " + mylogtype + ": " + tag + ": " + text;
        mLogFile = new File(mFileDirectory, "errorlog");
        // This must be checked before the FileWriter below opens the file, because opening in
        // append mode creates a missing file.
        if (mLogFile.exists()) {
            needChmod = false;
        } else {
            needChmod = true;
        }

        try {
            // Opening in append mode adds to the end of the existing content, and the writer is
            // closed in finally, so each line reaches the file before the method returns.
            mFileWriter = new FileWriter(mLogFile, true);
            mBufferWriter = new BufferedWriter(mFileWriter);
            mBufferWriter.write(mLogMessage);
            mBufferWriter.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (mBufferWriter != null) {
                    // Closing the BufferedWriter flushes it and also closes the FileWriter beneath
                    // it, so the second close has no further effect.
                    mBufferWriter.close();
                }
                if (mFileWriter != null) {
                    mFileWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (needChmod) {
            String logFilePath = DEFAULT_LOG_FILE_DIR + "/errorlog";
            Log.d("LogErrorFollowing", "logFilePath:" + logFilePath);
            chmod("644", logFilePath);
        }
    }

    /**
     * Reads the current account's uid, the app version name and the stored "clientid" (empty
     * string if none) and sends them with the file.
     */
    private static void uploadLogFile(File file) {
        AccountInfo accountInfo = AppServer.getInstance().getAccountInfo();
        UtilsLog.i("LogErrorFollowing", "调接口上传。。。。。。");
        final int uid = accountInfo.getUid();
        final String appver = AppUtils.getVersionName(AppContext.getInstance()); //版本号
        final String clientid = SharedPreferencesHelper.getInstance(AppContext.getInstance()).getString("clientid", "");//设备ID
        // A code of 0 deletes the log; any other code keeps it, so a later update() call tries
        // again if the size is still in range.
        AppServer.getInstance().uploadLogFile(uid, "1", appver, clientid, file, new OnAppRequestListener() {
            @Override
            public void onAppRequest(int code, String message, Object obj) {
                if (code == 0) {
                    UtilsLog.i("LogErrorFollowing", "日志上传成功。。。。。。");
                    FileUtils.deleteFileByPath(DEFAULT_LOG_FILE_DIR + "/errorlog");
                } else {
                    UtilsLog.i("LogErrorFollowing", "日志上传失败。。。。。。" + message + "code: " + code);
                }
            }
        });
    }


    /**
     * Runtime.exec splits the command string on whitespace, so a path with spaces becomes several
     * arguments; the process is neither waited for nor checked, and only IOException is logged.
     */
    public static void chmod(String permission, String excuteFilePath) {
        try {
            String command = "chmod " + permission + " " + excuteFilePath;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            Log.e("LogErrorFollowing", "chmod permission error");
        }
    }

    /**
     * Returns true when the directory already exists or mkdirs() creates it; returns false when
     * creation fails or an exception is caught.
     */
    private static boolean checkFilePath() {
        boolean result = false;
        mFileDirectory = new File(DEFAULT_LOG_FILE_DIR);
        if (mFileDirectory == null) {
            Log.e("LogErrorFollowing", "file direction is null");
        } else {
            try {
                if (!mFileDirectory.exists() || !mFileDirectory.isDirectory()) {
                    boolean success = mFileDirectory.mkdirs();
                    if (success) {
                        // Only a newly created directory gets mode 755; an existing directory
                        // keeps its current mode.
                        chmod("755", DEFAULT_LOG_FILE_DIR);
                    } else {
                        Log.e("LogErrorFollowing", "Failed to make direction");
                        return result;
                    }
                }
                result = true;
            } catch (SecurityException e) {
                Log.e("LogErrorFollowing", "SecurityException");
                e.printStackTrace();
            } catch (Exception e) {
                Log.e("LogErrorFollowing", "Exception");
                e.printStackTrace();
            }
        }
        return result;
    }
}
