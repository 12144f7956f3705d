/*
 * ScrollView that shows a tip text above its content when a drag starts at the very top and moves
 * down. On release it calls onRefresh once, and stopRefresh must reset it before it can fire
 * again. initHeadLayout has to be called with the content layout first; without a header the
 * gesture does nothing.
 */
package com.valvivo.kindergaten.jxgd.widget.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 可下拉刷新的 ScrollView：内容顶部加一行提示，在顶部下拉松手后回调 onRefresh
 */
public class XScrollView extends ScrollView {

	public interface MyScrollViewListener {
		void onRefresh();
	}

	private MyScrollViewListener listener;
	private TextView header;
	private float downY = -1;
	private boolean refreshing;

	public XScrollView(Context context) {
		super(context);
	}

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 在内容布局 layout 的最上面加下拉提示 */
	public void initHeadLayout(Context context, LinearLayout layout) {
		header = new TextView(context);
		header.setText("下拉刷新");
		header.setVisibility(View.GONE);
		layout.addView(header, 0);
	}

	public void setOnMyScrollViewListener(MyScrollViewListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A gesture counts only if it starts while the view is scrolled to the top; -1 marks a
			// gesture that does not count.
			downY = getScrollY() == 0 ? ev.getRawY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Any downward movement at all shows the tip; there is no minimum distance.
			if (downY >= 0 && header != null && ev.getRawY() - downY > 0) {
				header.setVisibility(View.VISIBLE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The refreshing flag blocks a second callback until stopRefresh clears it and hides
			// the tip.
			if (downY >= 0 && header != null && header.getVisibility() == View.VISIBLE && !refreshing) {
				refreshing = true;
				header.setText("正在刷新...");
				if (listener != null) {
					listener.onRefresh();
				}
			}
			downY = -1;
			break;
		}
		// The event is always passed on to ScrollView, so normal scrolling continues during the
		// pull.
		return super.onTouchEvent(ev);
	}

	public void stopRefresh() {
		refreshing = false;
		if (header != null) {
			header.setVisibility(View.GONE);
			header.setText("下拉刷新");
		}
	}

	public void setRefreshTime(String time) {
		if (header != null) {
			// The time is stored only as the content description, so it does not appear as visible
			// text.
			header.setContentDescription(time);
		}
	}
}
