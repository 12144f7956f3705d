package com.valvivo.kindergaten.jxgd.square.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片预览用的 ImageView，可按角度旋转
 */
public class PhotoView extends ImageView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRotationBy(float degrees) {
		setRotation((getRotation() + degrees) % 360);
	}
}
