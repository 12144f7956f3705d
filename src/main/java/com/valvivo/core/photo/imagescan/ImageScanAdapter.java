/*
 * A pager adapter that builds one page per image string, taken from a list shared with the
 * activity, and loads each image into a PhotoView with Glide while a progress overlay is shown.
 * The overlay counts from 0 to 50% over five seconds and is hidden as soon as Glide reports
 * success or failure. On failure, an error drawable is loaded in place of the image. Each page's
 * PhotoView is also stored in photoViews by position.
 */
package com.valvivo.core.photo.imagescan;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valvivo.core.R;
import com.valvivo.core.photo.imagescan.photoview.PhotoView;

import java.util.List;

public class ImageScanAdapter extends PagerAdapter
{
	private Context context;
	private List<String> sDrawables;
	/**
	 * Sized to the list length once, when the adapter is constructed.
	 */
	private PhotoView[] photoViews;
	private OnLongClickListener onLongClickListener;

	public ImageScanAdapter(List<String> sDrawables, Context context)
	{
		super();
		this.sDrawables = sDrawables;
		this.context = context;
		photoViews = new PhotoView[sDrawables.size()];
	}

	@Override
	public int getCount()
	{
		return sDrawables.size();
	}

	@Override
	public View instantiateItem(ViewGroup container, int position)
	{
		View view = View.inflate(context, R.layout.photo_block_image_scan_with_progressbar, null);
		final View pbLayout = view.findViewById(R.id.layout_progress_loading);
		final PhotoView photoView = (PhotoView) view.findViewById(R.id.photoview);
		photoView.setOnLongClickListener(onLongClickListener);
		photoViews[position] = photoView;
		String imgUrl = sDrawables.get(position);
		// This cast throws ClassCastException unless the adapter was built with an
		// ImageScanActivity as its context.
		ImageScanActivity imageScanActivity = (ImageScanActivity) this.context;
		showLoadingDialog(pbLayout, 50, 1);
		// Loading through the application context means the request is not tied to the activity's
		// lifecycle.
		Glide.with(context.getApplicationContext()).load(imgUrl).listener(new RequestListener<String, GlideDrawable>()
		{

			@Override
			public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource)
			{
				cancelLoadingDialog(pbLayout);
				Glide.with(context.getApplicationContext()).load(R.drawable.core_icon_imageview_error).skipMemoryCache(true).into(photoView);
				// Returning false lets Glide continue its default handling after this callback.
				return false;
			}

			@Override
			public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
			{
				cancelLoadingDialog(pbLayout);
				return false;
			}
		}).into(photoView);
		// The inflated view is also the key object, which isViewFromObject matches by identity.
		container.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;// 此处为固定写法
	}

	/**
	 * 显示下载进度动画，progress为-1时不显示百分之：60%
	 * 
	 * @param progress
	 * @param type
	 *            1为数字动画，2为显示固定值
	 */
	@SuppressLint("NewApi")
	public void showLoadingDialog(View pbLayout, final int progress, int type)
	{
		final TextView tvProgress = (TextView) pbLayout.findViewById(R.id.tv_progress_loading);
		pbLayout.setVisibility(View.VISIBLE);
		// A progress of -1 still shows the overlay but hides the percentage text.
		if(progress == -1)
		{
			tvProgress.setVisibility(View.GONE);
			return;
		}
		// Type 1 animates the text from 0 up to progress over 5000 ms, type 2 sets it once, and
		// any other type leaves the text unchanged.
		switch(type)
		{
		case 1:
			ValueAnimator animation = ValueAnimator.ofInt(0, progress);
			animation.setDuration(5000);
			animation.addUpdateListener(new AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					tvProgress.setText(animation.getAnimatedValue().toString() + "%");
				}
			});
			animation.start();
			break;
		case 2:
			tvProgress.setText(progress + "%");
			break;
		}

	}

	public void cancelLoadingDialog(View pbLayout)
	{
		pbLayout.setVisibility(View.GONE);
	}

}
