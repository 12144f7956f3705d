package com.valvivo.core.net;

/**
 * Callbacks for four download stages: start, progress percent, completion with the file path, and
 * error.
 */
public interface OnDownloadListener {
	void onDownloadStart(int code, String message);
	void onDownloading(int code, String message, int process);
	void onDownloadEnd(int code, String message, String filePath);
	void onDownloadError(int code, String message);
}
