/*
 * After the soft keyboard opens, scrolls a ScrollView so a target view sits above the keyboard
 * with an extra headHeight margin. The target is either a view found by id or the visible row of a
 * list. Both entry points share pull, which waits briefly and then measures the visible window
 * against the target's position on screen.
 */
package com.valvivo.kindergaten.jxgd.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

/**
 * 软键盘弹出后把被挡住的控件滚到键盘上方
 */
public class KeyboardUtil {

	/** 让 targetId 控件的底边滚到可见区域底部 */
	public static void pullKeywordTop(Activity activity, int rootId, int targetId, int scrollId, int headHeight) {
		View target = activity.findViewById(targetId);
		if (target != null) {
			pull(activity, rootId, target, scrollId, headHeight);
		}
	}

	/** 同上，目标是列表 listId 的第 position 项 */
	public static void pullKeywordTop1(Activity activity, int rootId, int listId, int scrollId, int headHeight, int position) {
		View list = activity.findViewById(listId);
		if (list instanceof AdapterView) {
			AdapterView<?> adapterView = (AdapterView<?>) list;
			// getChildAt counts only visible children, so the adapter position is offset by the
			// first visible position. A row that is off screen gives null.
			View item = adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
			// Falls back to the whole list when the row is not on screen.
			pull(activity, rootId, item != null ? item : list, scrollId, headHeight);
		}
	}

	private static void pull(Activity activity, int rootId, final View target, int scrollId, final int headHeight) {
		final View root = activity.findViewById(rootId);
		final View scroll = activity.findViewById(scrollId);
		// Does nothing unless the root exists and the scroll id refers to a ScrollView.
		if (root == null || !(scroll instanceof ScrollView)) {
			return;
		}
		// The 300 ms delay lets the window resize for the keyboard before the visible frame is
		// measured.
		root.postDelayed(new Runnable() {
			@Override
			public void run() {
				Rect visible = new Rect();
				root.getWindowVisibleDisplayFrame(visible);
				int[] location = new int[2];
				target.getLocationOnScreen(location);
				// How far the target's bottom, plus headHeight, reaches below the visible frame. A
				// bottom at 1500 with the visible bottom at 1200 and headHeight 50 scrolls 350. A
				// value of zero or less means the target already shows, so nothing scrolls.
				int dy = location[1] + target.getHeight() - visible.bottom + headHeight;
				if (dy > 0) {
					((ScrollView) scroll).smoothScrollBy(0, dy);
				}
			}
		}, 300);
	}
}
