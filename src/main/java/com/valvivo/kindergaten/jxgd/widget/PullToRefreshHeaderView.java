/*
 * Vertical container whose first child is a text header it adds itself at zero height, and whose
 * second child is the content. A downward drag past the touch slop while the content is at its top
 * is intercepted, and onTouchEvent then grows the header by half of the finger movement. Releasing
 * with the header taller than 60 dp locks it at that height and calls the listener. The caller
 * must call onHeaderRefreshComplete to collapse the header and accept drags again.
 */
package com.valvivo.kindergaten.jxgd.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 只有下拉刷新的容器：内容（通常是 ScrollView）滚到顶部后继续下拉，拉过头部高度松手即刷新
 */
public class PullToRefreshHeaderView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshHeaderView view);
	}

	private TextView mHeaderView;
	private int mHeaderHeight;
	private int mTouchSlop;
	private float mDownY;
	private float mLastY;
	private boolean mRefreshing;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;

	public PullToRefreshHeaderView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		// The release threshold is 60 dp in pixels, for example 180 px at density 3.
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setTextColor(Color.DKGRAY);
		mHeaderView.setText("下拉刷新");
		addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	/** 刷新结束，收起头部 */
	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		mHeaderView.setText("下拉刷新");
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}

	/** 内容是否已在顶部 */
	private boolean isContentAtTop() {
		// With no content child there is nothing to scroll, so the content counts as being at its
		// top.
		if (getChildCount() < 2) {
			return true;
		}
		View content = getChildAt(1);
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			// An adapter view is at its top when it is empty, or when its first item is visible
			// and that item's top edge is not above the list.
			return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0);
		}
		// Other views are judged by their own scroll offset, which is what a ScrollView reports.
		return content.getScrollY() <= 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = mLastY = e.getRawY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			// Takes over the gesture only while not refreshing, only after the finger has moved
			// down more than the touch slop since ACTION_DOWN, and only when the content is at its
			// top.
			return !mRefreshing && e.getRawY() - mDownY > mTouchSlop && isContentAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mRefreshing) {
			// While refreshing, every touch is consumed and ignored, so the header stays at its
			// locked height.
			return true;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = e.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Halving the movement makes the header grow at half the finger's speed; for example a
			// 40 px move adds 20 px.
			int height = mHeaderView.getLayoutParams().height + (int) ((e.getRawY() - mLastY) / 2);
			mLastY = e.getRawY();
			setHeaderHeight(height);
			mHeaderView.setText(height > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
			break;
		default:
			// Any action other than down and move, including up and cancel, ends the drag.
			if (mHeaderView.getLayoutParams().height > mHeaderHeight) {
				mRefreshing = true;
				mHeaderView.setText("正在加载...");
				setHeaderHeight(mHeaderHeight);
				if (mOnHeaderRefreshListener != null) {
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				}
			} else {
				setHeaderHeight(0);
			}
			break;
		}
		return true;
	}
}
