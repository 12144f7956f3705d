/*
 * Full-screen image browser. It reads a list of image addresses and an optional list of captions
 * in the same order from the launch extras, then pages through the images with a ViewPager that
 * starts at the given index. An index label and a caption text follow the selected page. The
 * inline adapter builds one ImageView per page and loads it through GlideUtils. onPageSelected is
 * the only listener callback that does any work.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.util.GlideUtils;

import java.util.ArrayList;

/**
 * 大图浏览：imglist 中的图片左右翻页，从 position 开始；decslist 是每张的描述
 */
public class PhotoManager_ViewPager extends Activity implements ViewPager.OnPageChangeListener {

	private ArrayList<String> imgList;
	private ArrayList<String> descList;
	private TextView indexTv;
	private TextView descTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_viewpager);
		Bundle extras = getIntent().getExtras();
		// If the extras or the list are missing, imgList stays null only until the next check
		// replaces it with an empty list, so getCount and onPageSelected never see null.
		imgList = extras == null ? null : extras.getStringArrayList("imglist");
		descList = extras == null ? null : extras.getStringArrayList("decslist");
		if (imgList == null) {
			imgList = new ArrayList<String>();
		}
		indexTv = (TextView) findViewById(R.id.photo_index);
		descTv = (TextView) findViewById(R.id.photo_desc);
		ViewPager pager = (ViewPager) findViewById(R.id.photo_viewpager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imgList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(container.getContext());
				// Each page's view is created for its position and removed again in destroyItem,
				// so only the pages the pager keeps alive hold an ImageView.
				GlideUtils.loadGeneralImage(PhotoManager_ViewPager.this, imgList.get(position), iv);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(this);
		// getInt returns 0 when the key is absent, so the browser then opens on the first image.
		int position = extras == null ? 0 : extras.getInt("position");
		pager.setCurrentItem(position);
		// For index 0 the current item does not change, so the pager fires no selection callback;
		// calling onPageSelected directly fills the labels for the first page shown.
		onPageSelected(pager.getCurrentItem());
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onPageSelected(int position) {
		// With no images the counter and caption are left untouched.
		if (imgList.isEmpty()) {
			return;
		}
		// The counter is one-based: position 2 of 5 images shows "3/5".
		indexTv.setText((position + 1) + "/" + imgList.size());
		// Captions are optional and may be shorter than the image list. A missing list, a short
		// list or a null entry each give an empty caption instead of an exception.
		String desc = descList != null && position < descList.size() ? descList.get(position) : null;
		descTv.setText(desc == null ? "" : desc);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
