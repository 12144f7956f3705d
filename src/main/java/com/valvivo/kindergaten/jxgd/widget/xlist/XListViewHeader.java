/*
 * Refresh header for XListView: an inner container of hint and time texts whose layout height is
 * the visible height. It starts at zero, so the header stays hidden until it is pulled.
 */
package com.valvivo.kindergaten.jxgd.widget.xlist;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * XListView 的下拉刷新头部：可见高度随手指变化，显示提示与上次刷新时间
 */
public class XListViewHeader extends LinearLayout {

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private LinearLayout mContainer;
	private TextView mHintTextView;
	private TextView mTimeTextView;

	public XListViewHeader(Context context) {
		super(context);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(VERTICAL);
		mContainer.setGravity(Gravity.CENTER);
		mHintTextView = new TextView(context);
		mHintTextView.setTextColor(Color.DKGRAY);
		mTimeTextView = new TextView(context);
		mTimeTextView.setTextColor(Color.GRAY);
		mTimeTextView.setTextSize(12);
		mContainer.addView(mHintTextView);
		mContainer.addView(mTimeTextView);
		// The outer row wraps this container, so setVisibleHeight changes only this inner height
		// to open or close the header.
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setState(STATE_NORMAL);
	}

	public void setState(int state) {
		if (state == STATE_READY) {
			mHintTextView.setText("松开刷新数据");
		} else if (state == STATE_REFRESHING) {
			mHintTextView.setText("正在加载...");
		} else {
			mHintTextView.setText("下拉刷新");
		}
	}

	public void setTime(String time) {
		// The text is joined to the label, so a null time shows as "null" after it.
		mTimeTextView.setText("上次刷新：" + time);
	}

	public void setVisibleHeight(int height) {
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		// Negative heights are clamped to 0, so an upward drag in XListView cannot shrink the
		// header past closed.
		lp.height = Math.max(height, 0);
		mContainer.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		// Reads the stored layout height rather than the measured height, so it is up to date even
		// before the next layout pass.
		return mContainer.getLayoutParams().height;
	}
}
