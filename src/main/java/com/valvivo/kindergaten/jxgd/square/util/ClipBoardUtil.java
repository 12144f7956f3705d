/*
 * Reads the text of the first item in the primary clip, returning null when the clipboard is empty
 * or that item has no text.
 */
package com.valvivo.kindergaten.jxgd.square.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.valvivo.kindergaten.jxgd.AppContext;

/**
 * 剪贴板
 */
public class ClipBoardUtil {

	/** 剪贴板的文字，没有时为 null */
	public static String getContent() {
		ClipboardManager cm = (ClipboardManager) AppContext.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = cm.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
			return null;
		}
		// toString flattens styled text into plain characters.
		return clip.getItemAt(0).getText().toString();
	}
}
