/*
 * Backs a list of users who liked a post, one row per Like showing its avatar, loaded through
 * ImageUtil, and its nickname. The list is held by reference, so changes to it appear after
 * notifyDataSetChanged.
 */
package com.valvivo.kindergaten.jxgd.square.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.square.entity.Like;
import com.valvivo.kindergaten.jxgd.util.ImageUtil;

import java.util.List;

/**
 * 点赞的人：头像与昵称
 */
public class GoodScanAdapter extends BaseAdapter {

	private Context context;
	private List<Like> likeList;

	public GoodScanAdapter(Context context, List<Like> likeList) {
		this.context = context;
		this.likeList = likeList;
	}

	@Override
	public int getCount() {
		return likeList.size();
	}

	@Override
	public Object getItem(int position) {
		return likeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so a reused view is rebound below; both avatar and name are set on
		// every call, or the previous user's data would show.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_goodscan, null);
		}
		Like like = likeList.get(position);
		ImageUtil.asyncLoadImage(like.getHeadpic(), (ImageView) convertView.findViewById(R.id.iv_goodscan_avatar), 0);
		((TextView) convertView.findViewById(R.id.tv_goodscan_name)).setText(like.getNickname());
		return convertView;
	}
}
