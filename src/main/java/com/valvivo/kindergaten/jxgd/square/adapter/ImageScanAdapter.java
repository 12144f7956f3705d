/*
 * Pages through a list of image URLs in a pager, one zoomable PhotoView per page, each covered by
 * a progress overlay while it loads. A flag on AppContext picks the loader. The Glide path shows a
 * simulated percentage that animates up to 50%. The Universal Image Loader path shows the real
 * download percentage. On failure, both paths load an error drawable into the PhotoView, and both
 * hide the overlay once loading ends. Each instantiated PhotoView is stored by position so callers
 * can fetch it with getPhotoView. The array is sized from the list at construction, so positions
 * must stay below that original size.
 */
package com.valvivo.kindergaten.jxgd.square.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.core.photo.imagescan.photoview.PhotoView;
import com.valvivo.kindergaten.jxgd.util.ImageLoadOptions;

import java.util.List;

/*
 * 图片浏览界面加载器
 * */
public class ImageScanAdapter extends PagerAdapter {

    private List<String> sDrawables;
    private Context context;
    /**
     * Slots stay null until their page has been instantiated, and destroyItem does not clear them.
     */
    private PhotoView[] photoViews;
    private View.OnLongClickListener onLongClickListener;

    public ImageScanAdapter(List<String> sDrawables, Context context) {
        this.sDrawables = sDrawables;
        this.context = context;
        photoViews = new PhotoView[sDrawables.size()];
    }

    @Override
    public int getCount() {
        return sDrawables.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        final View view = View.inflate(context, R.layout.block_image_scan_with_progressbar, null);
        final View pbLayout = view.findViewById(R.id.layout_progress_loading);

        final PhotoView photoView = (PhotoView) view.findViewById(R.id.photoview);
        photoView.setOnLongClickListener(onLongClickListener);
        // When a page is recreated, its slot is overwritten with the new PhotoView.
        photoViews[position] = photoView;
        final String imgUrl = sDrawables.get(position);

        if (AppContext.getInstance().isGlide) {
            //有个假的加载动画
            showLoadingDialog(pbLayout, 50, 1);

            Glide.with(AppContext.getInstance())
                    .load(imgUrl)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            cancelLoadingDialog(pbLayout);
                            Glide.with(AppContext.getInstance())
                                    .load(R.drawable.ic_error)
                                    .skipMemoryCache(true)
                                    .into(photoView);
                            // Returning false lets Glide carry on with its own failure handling
                            // for the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            cancelLoadingDialog(pbLayout);
                            // Returning false leaves Glide to set the loaded drawable on the
                            // PhotoView itself.
                            return false;
                        }
                    }).into(photoView);
        } else {
            ImageLoader.getInstance().displayImage(imgUrl, photoView, ImageLoadOptions.getBasicOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    // Type 2 with 0 shows "0%" straight away; later values come from the progress
                    // listener below.
                    showLoadingDialog(pbLayout, 0, 2);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    //加载失败时显示错误图片
                    Glide.with(AppContext.getInstance())
                            .load(R.drawable.ic_error)
                            .skipMemoryCache(true)
                            .into(photoView);
                    cancelLoadingDialog(pbLayout);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    cancelLoadingDialog(pbLayout);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    cancelLoadingDialog(pbLayout);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String s, View view, int current, int total) {
                    // Worked example: current 300 of total 1200 gives 300 * 100.0 / 1200 = 25,
                    // shown as "25%".
                    showLoadingDialog(pbLayout, (int) (current * 100.0 / total), 2);
                }
            });
        }

        // MATCH_PARENT for width and height, so the page fills the pager.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The returned root view is the page key that isViewFromObject compares by identity and
        // destroyItem removes.
        return view;
    }

    /** The page's PhotoView at position, once that page has been instantiated. */
    public PhotoView getPhotoView(int position) {
        return photoViews[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the root view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 显示加载动画
     *
     * @param layout
     * @param percent
     */
    public void showLoadingDialog(View layout, int percent, int progressType) {
        // The text view is looked up inside the overlay passed in, so each page updates only its
        // own percentage.
        final TextView tvProgress = (TextView) layout.findViewById(R.id.tv_progress_loading);
        layout.setVisibility(View.VISIBLE);
        // A percent of -1 keeps the overlay visible but hides the percentage text; no caller in
        // this adapter passes -1.
        if (percent == -1) {
            tvProgress.setVisibility(View.GONE);
        } else {
            switch (progressType) {
                case 1:
                    //模拟进度
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(0, percent);
                    // A new animator starts on each call, and cancelLoadingDialog does not stop
                    // it, so it may keep updating text on an overlay that is already hidden.
                    valueAnimator.setDuration(5000);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            tvProgress.setText(animation.getAnimatedValue().toString() + "%");
                        }
                    });
                    valueAnimator.start();
                    break;
                case 2:
                    //真实进度
                    tvProgress.setText(percent + "%");
                    break;
                // Any other type only makes the overlay visible and leaves the text unchanged.
                default:
                    break;
            }
        }
    }

    /**
     * 取消加载动画
     *
     * @param layout
     */
    public void cancelLoadingDialog(final View layout) {
        // Hiding the whole overlay hides the percentage text along with it.
        layout.setVisibility(View.GONE);
    }

}
