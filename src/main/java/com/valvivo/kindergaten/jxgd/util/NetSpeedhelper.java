/*
 * Samples the transmit byte counter once a second on a Timer thread and turns the change into a
 * KB/s string posted to a Handler with what 0x111111. The last sample is kept in static fields, so
 * it is shared by every instance and survives stopNetSpeed(). Call stopNetSpeed() before calling
 * catchNetSpeed() again; otherwise the earlier Timer loses its reference and keeps running.
 */
package com.valvivo.kindergaten.jxgd.util;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import com.valvivo.core.log.UtilsLog;

import java.util.Timer;
import java.util.TimerTask;

public class NetSpeedhelper {

    private Timer timer;
    private MyTimerTask timerTask;
    private static long lastTimeStamp = 0;
    private static long lastTotalTxBytes = 0;

    public void catchNetSpeed(Context context, Handler handler) {
        timerTask = new MyTimerTask(context, handler);
        timer = new Timer();
        // The first sample runs after 10 ms, then every 1000 ms.
        timer.schedule(timerTask, 10, 1000);
    }

    /**
     * 获取发送流量总值，不支持时返回0
     */
    private static long getTotalTxBytes(Context context) {
        // Support is tested with the per-uid counter, but the value returned is the device-wide
        // transmit total in KB, truncated by integer division.
        return TrafficStats.getUidTxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalTxBytes() / 1024);//转为KB
    }

    /**
     * Cancels both the task and the timer and clears them, so repeat calls do nothing.
     */
    public void stopNetSpeed() {
        UtilsLog.e("NetSpeedhelper", "stopNetSpeed");
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    class MyTimerTask extends TimerTask {

        private Handler handler;
        private Context context;

        public MyTimerTask(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        @Override
        public void run() {
            long nowTotalTxBytes = getTotalTxBytes(context);
            long nowTimeStamp = System.currentTimeMillis();
            UtilsLog.e("NetSpeedhelper", "lastTimeStamp = " + lastTimeStamp + ",nowTimeStamp = " + nowTimeStamp);
            UtilsLog.e("NetSpeedhelper", "lastTotalTxBytes = " + lastTotalTxBytes + ",nowTotalTxBytes = " + nowTotalTxBytes);
            // For 300 KB sent over 1000 ms this is 300 * 1000 / 1000 = 300. Equal timestamps
            // divide by the timestamp itself to avoid dividing by zero. On the first tick
            // lastTimeStamp is 0, so it divides by the whole epoch time and gives about 0.
            long speed = ((nowTotalTxBytes - lastTotalTxBytes) * 1000 / (nowTimeStamp == lastTimeStamp ? nowTimeStamp : (nowTimeStamp - lastTimeStamp)));//毫秒转换

            Message msg = handler.obtainMessage();
            msg.what = 0x111111;
            msg.obj = speed + "kb/s";
            handler.sendMessage(msg);

            lastTimeStamp = nowTimeStamp;
            lastTotalTxBytes = nowTotalTxBytes;
        }

    }

}
