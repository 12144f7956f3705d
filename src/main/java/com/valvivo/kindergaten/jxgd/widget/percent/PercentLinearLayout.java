/*
 * LinearLayout subclass that adds only the two standard constructors, so it lays out exactly like
 * a plain LinearLayout; no code here reads percentages.
 */
package com.valvivo.kindergaten.jxgd.widget.percent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 按百分比排布的 LinearLayout（布局里按普通 LinearLayout 使用）
 */
public class PercentLinearLayout extends LinearLayout {

	public PercentLinearLayout(Context context) {
		super(context);
	}

	public PercentLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
