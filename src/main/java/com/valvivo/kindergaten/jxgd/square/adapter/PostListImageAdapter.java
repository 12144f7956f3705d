/*
 * Supplies up to three image paths to the small grid in a feed row; each cell inflates once, keeps
 * its SquareImageView in a holder tag, and loads its path asynchronously as a rounded image.
 */
package com.valvivo.kindergaten.jxgd.square.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.util.ImageUtil;
import com.valvivo.kindergaten.jxgd.widget.SquareImageView;

import java.util.List;

public class PostListImageAdapter extends BaseAdapter{
	private Context context;
	private List<String> imgPathList;
	
	public PostListImageAdapter(Context context, List<String> imgPathList) {
		super();
		this.context = context;
		this.imgPathList = imgPathList;
	}

	@Override
	public int getCount() {
		// Capped at three cells: 5 paths give 3, 2 give 2, none gives an empty grid.
		return imgPathList.size()<3 ? imgPathList.size():3;
	}

	@Override
	public Object getItem(int position) {
		return imgPathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_postlist_image, null);
			holder.iv = (SquareImageView)convertView.findViewById(R.id.iv_createpost_image);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// A fixed suffix is appended to each stored path before loading.
		ImageUtil.asyncLoadRoundImage(imgPathList.get(position)+ "!android.1080x540", holder.iv, 8);
		return convertView;
	}
	
	class ViewHolder{
		SquareImageView iv;
	}

}
