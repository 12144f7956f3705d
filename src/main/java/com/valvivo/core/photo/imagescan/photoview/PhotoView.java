/*
 * An ImageView that draws through its own image matrix. The drawable is turned about its centre by
 * an accumulated angle, then scaled and centred to fit the view. updateMatrix rebuilds the matrix
 * whenever the drawable, the frame or the angle changes.
 */
package com.valvivo.core.photo.imagescan.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valvivo.core.photo.imagescan.photoview.log.LogManager;

/**
 * 图片预览控件：图片居中适应控件大小显示，可按角度旋转
 */
public class PhotoView extends ImageView implements IPhotoView {

	/**
	 * Accumulated angle in degrees, kept between -360 and 360 by the remainder in setRotationBy:
	 * 270 plus 180 gives 90.
	 */
	private float mRotation;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The MATRIX scale type is needed; otherwise ImageView ignores the matrix that
		// updateMatrix sets.
		super.setScaleType(ScaleType.MATRIX);
	}

	/** 在当前角度上再旋转 degrees 度 */
	public void setRotationBy(float degrees) {
		mRotation = (mRotation + degrees) % 360;
		LogManager.getLogger().d("PhotoView", "rotation " + mRotation);
		updateMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateMatrix();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		updateMatrix();
		return changed;
	}

	/** 旋转后的图片居中缩放到控件内 */
	private void updateMatrix() {
		Drawable d = getDrawable();
		// With no drawable or no size from layout there is nothing to fit. setFrame calls this
		// again once the size is known.
		if (d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Matrix matrix = new Matrix();
		// Drawables without an intrinsic size report -1. Using at least 1 keeps the source
		// rectangle non-empty for setRectToRect.
		RectF bounds = new RectF(0, 0, Math.max(d.getIntrinsicWidth(), 1), Math.max(d.getIntrinsicHeight(), 1));
		matrix.postRotate(mRotation, bounds.centerX(), bounds.centerY());
		RectF rotated = new RectF();
		// Bounding box of the rotated image: a 200x100 image turned 90 degrees maps to a 100x200
		// box, and that box is what gets fitted.
		matrix.mapRect(rotated, bounds);
		Matrix fit = new Matrix();
		fit.setRectToRect(rotated, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		// postConcat applies the fit after the rotation, so the scaling and centring act on the
		// rotated box.
		matrix.postConcat(fit);
		setImageMatrix(matrix);
	}
}
