/*
 * ListView with its own refresh header at position 0, plus a load-more footer added when the first
 * adapter is set. onTouchEvent follows raw finger movement: at the top, a downward drag grows the
 * header at 1/1.8 of the finger's speed, and releasing past 60 dp starts a refresh. At the last
 * position, upward moves add up, and releasing past 50 px starts a load, as a footer click also
 * does. Callbacks go through IXListViewListener, and the caller ends them with stopRefresh,
 * stopLoadMore or stopLoadMoreEnd.
 */
package com.valvivo.kindergaten.jxgd.widget.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉（或点底部）加载更多的列表。位置 0 是列表自带的刷新头部，
 * 其后才是调用方 addHeaderView 的头部与数据行。
 */
public class XListView extends ListView {

	/** 下拉刷新与加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger movement is divided by this before it grows the header; for example a 90 px drag adds
	 * 50 px.
	 */
	private final static float OFFSET_RADIO = 1.8f;
	/**
	 * Raw pixels of upward drag, summed over one gesture while the last position is visible,
	 * needed to start a load.
	 */
	private final static int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * -1 means no finger position is being tracked; it is set again each time a gesture ends.
	 */
	private float mLastY = -1;
	private float mPullUp;
	private IXListViewListener mListViewListener;
	private XListViewHeader mHeaderView;
	private XListViewFooter mFooterView;
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeaderView = new XListViewHeader(context);
		addHeaderView(mHeaderView);
		mFooterView = new XListViewFooter(context);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Pull-loading stays off until the caller turns it on, and while it is off the footer hint
		// is hidden.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，且在头部之后，保证位置 0 总是刷新头部
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			mHeaderView.setVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Calling this also clears any load in progress and resets the footer hint, so it can end
		// a load as well.
		mPullLoading = false;
		mFooterView.setState(XListViewFooter.STATE_NORMAL);
		mFooterView.show(enable);
	}

	/** 进入刷新状态（只显示头部，不回调 onRefresh） */
	public void pullRefreshing() {
		// Sets the same flag as a pulled refresh, so more pulls and any load-more stay blocked
		// until stopRefresh.
		mPullRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		mHeaderView.setVisibleHeight(mHeaderHeight);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
		}
		// The header is reset and collapsed even when no refresh was running.
		mHeaderView.setState(XListViewHeader.STATE_NORMAL);
		mHeaderView.setVisibleHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setState(XListViewFooter.STATE_NORMAL);
	}

	/** 没有更多数据：停止加载并在底部提示 */
	public void stopLoadMoreEnd() {
		mPullLoading = false;
		// The loading flag is cleared here too, so a later pull or click can still start a load;
		// only the footer text differs from stopLoadMore.
		mFooterView.setState(XListViewFooter.STATE_END);
	}

	public void setRefreshTime(String time) {
		mHeaderView.setTime(time);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		mHeaderView.setVisibleHeight(mHeaderHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Returns early when loading is off, a load is already running, or a refresh is running,
		// so at most one load runs at a time and never during a refresh.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no recorded down, for example after the list took over the gesture
			// partway through, starts tracking from this point.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header follows the finger only when refresh is enabled and idle, the first row
			// is visible, and the header is already open or the finger moves down; an upward drag
			// on an open header shrinks it.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				mHeaderView.setVisibleHeight(mHeaderView.getVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderHeight ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
				// Returning true skips ListView's own handling, so the list does not scroll while
				// the header is moving.
				return true;
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				mPullUp -= deltaY;
			}
			break;
		default:
			// Every other action, including up and cancel, ends the gesture.
			mLastY = -1;
			// A header release is checked first, so one gesture cannot both refresh and load; a
			// header opened partway is collapsed, and one past 60 dp starts the refresh.
			if (mEnablePullRefresh && !mPullRefreshing && mHeaderView.getVisibleHeight() > 0) {
				if (mHeaderView.getVisibleHeight() > mHeaderHeight) {
					startRefresh();
				} else {
					mHeaderView.setVisibleHeight(0);
				}
			} else if (mPullUp > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
