/*
 * Logs each start request and stops itself for that start id. START_NOT_STICKY keeps the system
 * from recreating it after it is killed, and returning null refuses binding.
 */
package com.valvivo.kindergaten.jxgd.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valvivo.core.log.UtilsLog;

/**
 * 环信聊天服务（登录后启动）：启动后即结束
 */
public class HuanxinService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		UtilsLog.i("HuanxinService", "onStartCommand");
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
