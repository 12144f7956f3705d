/*
 * ListView that measures its height as AT_MOST Integer.MAX_VALUE >> 2, so it grows to the height
 * of all its rows and leaves scrolling to the container around it.
 */
package com.valvivo.kindergaten.jxgd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 里的列表：按全部行的高度展开，不自己滚动
 */
public class MyListViewWithScrollView extends ListView {

	public MyListViewWithScrollView(Context context) {
		super(context);
	}

	public MyListViewWithScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift keeps the size within the bits a MeasureSpec has for size.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
