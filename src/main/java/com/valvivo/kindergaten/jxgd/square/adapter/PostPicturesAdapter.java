/*
 * Shows one full-width ImageView per FitImage, sized so each bitmap keeps its aspect ratio at a
 * fixed fraction of the screen width. Rows without a bitmap keep the default placeholder at a
 * height equal to the screen width.
 */
package com.valvivo.kindergaten.jxgd.square.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.square.entity.FitImage;
import com.valvivo.kindergaten.jxgd.util.ScreenSizeHolder;

import java.util.List;

public class PostPicturesAdapter extends BaseAdapter {
	
	private Context context;
	private List<FitImage> pictureList;
	
	public PostPicturesAdapter(Context context, List<FitImage> pictureList) {
		super();
		this.context = context;
		this.pictureList = pictureList;
	}

	@Override
	public int getCount() {
		return pictureList.size();
	}

	@Override
	public Object getItem(int position) {
		return pictureList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call builds a new view.
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setImageResource(R.drawable.common_background_image_default);
		iv.setBackgroundColor(context.getResources().getColor(R.color.light));
		FitImage fitImage = pictureList.get(position);
		Bitmap bm = fitImage.getBm();
		int height = ScreenSizeHolder.screenWidth;
		// Height scales the bitmap to the target width: with screenWidth 1080, realWidth is 993,
		// and a 1986x1000 bitmap gives shrink 2.0 and height 500.
		if(bm!=null){
			//理论宽度
			int theoryWidth = bm.getWidth();
			//理论高度
			int theoryHeight = bm.getHeight();
			//实际宽度
			int realWidth = (int)(ScreenSizeHolder.screenWidth*0.9197);
			//压缩比例
			float shrink = ((theoryWidth*1f)/realWidth);
			//实际高度
			height = (int)(theoryHeight/shrink);
			iv.setImageBitmap(bm);
		}
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
		// AbsListView.LayoutParams is the type the list parent expects for its children.
		iv.setLayoutParams(params);
		return iv;
	}

}
