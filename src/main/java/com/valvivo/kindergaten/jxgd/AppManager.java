/*
 * Lazy singleton holding a stack of activities. BaseActivity pushes each activity in onCreate.
 * finishActivity removes either the top entry or a given activity and finishes it.
 */
package com.valvivo.kindergaten.jxgd;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用的Activity栈管理
 */
public class AppManager {

	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
			// The stack is created together with the first instance, so it exists before any
			// instance method can run.
			activityStack = new Stack<Activity>();
		}
		return instance;
	}

	/** 添加Activity到栈 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 当前Activity（栈中最后压入的） */
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/** 结束当前Activity */
	public void finishActivity() {
		if (!activityStack.isEmpty()) {
			finishActivity(activityStack.lastElement());
		}
	}

	/** 结束指定的Activity */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			// Removes the first entry equal to the activity. finish is called only when the
			// activity is not already finishing, so calling this from onDestroy just removes it
			// from the stack.
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
