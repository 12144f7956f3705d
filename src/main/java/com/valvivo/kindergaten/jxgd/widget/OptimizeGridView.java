/*
 * GridView that measures with a practically unbounded AT_MOST height, so all its rows are laid out
 * and an outer scroll container handles the scrolling.
 */
package com.valvivo.kindergaten.jxgd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 展开全部行的 GridView，可放在滚动容器中
 */
public class OptimizeGridView extends GridView {

	public OptimizeGridView(Context context) {
		super(context);
	}

	public OptimizeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OptimizeGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest value that fits the MeasureSpec size bits without
		// reaching the two mode bits; the width spec is passed through unchanged.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
