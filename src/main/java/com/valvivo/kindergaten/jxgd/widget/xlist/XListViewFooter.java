/*
 * Footer row for XListView that holds one hint text, whose wording follows three states; show
 * hides or shows that text.
 */
package com.valvivo.kindergaten.jxgd.widget.xlist;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * XListView 的加载更多底部：点击或上拉时加载下一页
 */
public class XListViewFooter extends LinearLayout {

	public final static int STATE_NORMAL = 0;
	public final static int STATE_LOADING = 1;
	public final static int STATE_END = 2;

	private TextView mHintView;

	public XListViewFooter(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		mHintView = new TextView(context);
		mHintView.setTextColor(Color.DKGRAY);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		mHintView.setPadding(0, pad, 0, pad);
		addView(mHintView);
		setState(STATE_NORMAL);
	}

	/**
	 * Any value other than loading or end shows the normal hint, so unknown states fall back to
	 * it.
	 */
	public void setState(int state) {
		if (state == STATE_LOADING) {
			mHintView.setText("正在加载...");
		} else if (state == STATE_END) {
			mHintView.setText("没有更多数据了");
		} else {
			mHintView.setText("查看更多");
		}
	}

	/** 隐藏时不占高度 */
	public void show(boolean show) {
		// Only the hint text is hidden; the footer row itself stays in the list and still takes
		// the last position.
		mHintView.setVisibility(show ? VISIBLE : GONE);
	}
}
