/*
 * RelativeLayout subclass that adds only the two standard constructors, so it lays out exactly
 * like a plain RelativeLayout; no code here reads percentages.
 */
package com.valvivo.kindergaten.jxgd.widget.percent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 按百分比排布的 RelativeLayout（布局里按普通 RelativeLayout 使用）
 */
public class PercentRelativeLayout extends RelativeLayout {

	public PercentRelativeLayout(Context context) {
		super(context);
	}

	public PercentRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
