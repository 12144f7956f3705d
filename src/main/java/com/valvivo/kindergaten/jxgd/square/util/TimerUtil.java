/*
 * Static elapsed-time store for recording: timerPlus adds milliseconds, while start and stop only
 * toggle the running flag without changing the total.
 */
package com.valvivo.kindergaten.jxgd.square.util;

/**
 * 录音计时：以 10 毫秒为单位累计
 */
public class TimerUtil {

	private static long millis;
	private static boolean running;

	public static void start() {
		running = true;
	}

	public static void stop() {
		running = false;
	}

	public static void reset() {
		millis = 0;
	}

	public static boolean isRunning() {
		return running;
	}

	public static void timerPlus(long ms) {
		millis += ms;
	}

	/** 计时，单位 10 毫秒 */
	public static int getTimer() {
		// For example, 3250 ms gives 325.
		return (int) (millis / 10);
	}

	/** 满 3 秒才可结束录制 */
	public static boolean isSafe() {
		return millis >= 3000;
	}

	/** 显示用的时长，如 01:05 */
	public static String getDuration() {
		long s = millis / 1000;
		// For example, 125000 ms gives 125 s, shown as 02:05.
		return String.format("%02d:%02d", s / 60, s % 60);
	}
}
