/*
 * Counts each incoming broadcast in a shared static counter and posts event 20 on the default
 * EventBus.
 */
package com.valvivo.kindergaten.jxgd.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

/**
 * 推送的接收：记下收到的新消息数，并让首页去拉取新消息（事件 20）
 */
public class PushReceiver extends BroadcastReceiver {

	/** 收到而首页还没有重新读取的推送数 */
	public static int mNewNum = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Incremented before posting, so a handler of event 20 that reads mNewNum already sees
		// this push.
		mNewNum++;
		EventBus.getDefault().post(new AppEvent(20));
	}
}
