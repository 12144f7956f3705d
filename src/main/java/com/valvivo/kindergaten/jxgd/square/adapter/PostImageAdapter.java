/*
 * Grid of local image paths chosen for a new post, with a trailing add cell shown while fewer than
 * nine are chosen.
 */
package com.valvivo.kindergaten.jxgd.square.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.util.ImageLoadOptions;

import java.util.List;

/**
 * 待发布的本地图片，不满 9 张时最后一格是添加按钮
 */
public class PostImageAdapter extends BaseAdapter {

	private Context context;
	private List<String> imgPathList;

	public PostImageAdapter(Context context, List<String> imgPathList) {
		this.context = context;
		this.imgPathList = imgPathList;
	}

	@Override
	public int getCount() {
		// For example, 3 paths give 4 cells, the last being the add cell; 9 or more give exactly
		// the path count, so the add cell disappears.
		return imgPathList.size() < 9 ? imgPathList.size() + 1 : imgPathList.size();
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no backing item, so it returns null.
		return position < imgPathList.size() ? imgPathList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_postlist_image, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_createpost_image);
		if (position < imgPathList.size()) {
			ImageLoader.getInstance().displayImage("file://" + imgPathList.get(position), iv, ImageLoadOptions.getBasicOptions());
		} else {
			// Setting the drawable here resets a recycled view that may still show a photo.
			iv.setImageResource(R.drawable.square_icon_createpost_addimage);
		}
		return convertView;
	}
}
