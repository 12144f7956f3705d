/*
 * Custom-drawn toggle that flips its state on each click, asks for a redraw, and then tells the
 * listener whether it is now open or closed; it starts in the open state.
 */
package com.valvivo.kindergaten.jxgd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关控件：点击在打开和关闭之间切换，并通知 SlideListener。初始为打开。
 */
public class SwitchView extends View implements View.OnClickListener {

	public interface SlideListener {
		void open();

		void close();
	}

	private boolean isOpen = true;
	private SlideListener slideListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchView(Context context) {
		this(context, null);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setSlideListener(SlideListener slideListener) {
		this.slideListener = slideListener;
	}

	@Override
	public void onClick(View v) {
		isOpen = !isOpen;
		invalidate();
		if (slideListener != null) {
			if (isOpen) {
				slideListener.open();
			} else {
				slideListener.close();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		rect.set(0, 0, w, h);
		// The track is green when open and grey when closed, and a corner radius of half the
		// height makes its ends semicircular.
		paint.setColor(isOpen ? 0xFF4CAF50 : 0xFFBDBDBD);
		canvas.drawRoundRect(rect, h / 2f, h / 2f, paint);
		paint.setColor(0xFFFFFFFF);
		// The white knob sits at the right end when open and at the left end when closed, inset by
		// 3 px; for example at 100 x 40 px the open knob is centred at x 80 with a radius of 17.
		canvas.drawCircle(isOpen ? w - h / 2f : h / 2f, h / 2f, h / 2f - 3, paint);
	}
}
