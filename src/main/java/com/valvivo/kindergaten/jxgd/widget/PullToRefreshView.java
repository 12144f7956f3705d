/*
 * Vertical container that wraps one scrollable content child between a header tip and a footer
 * tip, both hidden at first. A vertical drag of more than 50 px that the content can no longer
 * scroll along is intercepted. On release, a pull down shows the header and calls the header
 * listener, and a pull up shows the footer and calls the footer listener. The owner hides each tip
 * again with the matching complete method.
 */
package com.valvivo.kindergaten.jxgd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 包住一个可滚动内容的容器：在顶部下拉触发头部刷新，在底部上拉触发底部加载
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * Measured in raw pixels rather than dp, so on denser screens less physical movement is
	 * needed; the tip padding is in pixels too.
	 */
	private static final int PULL_DISTANCE = 50;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private OnHeaderRefreshListener mHeaderListener;
	private OnFooterRefreshListener mFooterListener;
	private TextView mHeaderView;
	private TextView mFooterView;
	private float mDownY;

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mHeaderView = makeTip(context, "正在刷新...");
		mFooterView = makeTip(context, "正在加载...");
	}

	private TextView makeTip(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 24, 0, 24);
		tv.setText(text);
		tv.setVisibility(GONE);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The tips are added after inflation, so the header goes before the inflated content and
		// the footer after it.
		addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		mHeaderListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		mFooterListener = l;
	}

	public void onHeaderRefreshComplete() {
		mHeaderView.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		mFooterView.setVisibility(GONE);
	}

	/** 内容（头尾之间的那个子视图）在该方向上还能否滚动 */
	private boolean contentCanScroll(int direction) {
		// Returns the answer for the first child that is neither tip, so only one content child is
		// ever checked.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mHeaderView && child != mFooterView) {
				return child.canScrollVertically(direction);
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getRawY() - mDownY;
			// Direction -1 asks whether the content can still scroll toward its top and 1 toward
			// its bottom; for example a 60 px pull down on a list already at its top is taken
			// over.
			return (dy > PULL_DISTANCE && !contentCanScroll(-1)) || (-dy > PULL_DISTANCE && !contentCanScroll(1));
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only ACTION_UP starts anything, so a cancelled gesture does nothing; returning true
		// keeps the rest of the gesture here once it has been intercepted.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dy = ev.getRawY() - mDownY;
			// The distance runs from the last ACTION_DOWN recorded in onInterceptTouchEvent; if
			// the listener for that direction is null, nothing happens.
			if (dy > PULL_DISTANCE && mHeaderListener != null) {
				mHeaderView.setVisibility(VISIBLE);
				mHeaderListener.onHeaderRefresh(this);
			} else if (-dy > PULL_DISTANCE && mFooterListener != null) {
				mFooterView.setVisibility(VISIBLE);
				mFooterListener.onFooterRefresh(this);
			}
		}
		return true;
	}
}
