/*
 * ImageView that passes its width spec as its height spec as well, so it is measured as a square
 * whose side follows the width.
 */
package com.valvivo.kindergaten.jxgd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 高等于宽的 ImageView
 */
public class SquareImageView extends ImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example an EXACTLY 100 px width spec also makes the height 100 px, whatever
		// layout_height says.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
