/*
 * Grid of local videos in which each cell shows a Glide thumbnail decoded from the video file and
 * its duration formatted by TimeUtil.getMS.
 */
package com.valvivo.kindergaten.jxgd.square.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvivo.core.util.TimeUtil;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.square.entity.Video;

import java.io.File;
import java.util.List;

/**
 * 选择本地视频的九宫格：缩略图与时长
 */
public class VideoSelectAdapter extends BaseAdapter {

	private List<Video> list;
	private Context context;

	public VideoSelectAdapter(List<Video> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The ViewHolder caches both child views in the row's tag, so findViewById runs only when
		// a row is first inflated.
		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with false gives the row layout params from the parent without
			// attaching it; the AdapterView attaches it itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_video_select, parent, false);
			holder = new ViewHolder();
			holder.iv_thumb = (ImageView) convertView.findViewById(R.id.iv_video_thumb);
			holder.tv_duration = (TextView) convertView.findViewById(R.id.tv_video_duration);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Video video = list.get(position);
		// The duration is in milliseconds, as the Video fields hold it.
		holder.tv_duration.setText(TimeUtil.getMS(video.getDuration()));
		// Glide is given the file itself; the placeholder shows while it decodes, replacing the
		// old thumbnail of a recycled cell.
		Glide.with(context).load(new File(video.getPath())).placeholder(R.drawable.icon_image_galley_default).into(holder.iv_thumb);
		return convertView;
	}

	class ViewHolder {
		ImageView iv_thumb;
		TextView tv_duration;
	}
}
