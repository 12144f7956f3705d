package com.valvivo.kindergaten.jxgd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图库九宫格：本地图片路径，点选的路径记在 AppContext.checkList
 */
public class ImagesAdapter extends BaseAdapter {

	private Context context;
	private List<String> paths;

	public ImagesAdapter(Context context, List<String> paths) {
		this.context = context;
		this.paths = paths;
	}

	/** 选中的图片路径 */
	public static ArrayList<String> getCheckList() {
		return AppContext.checkList;
	}

	/** 切换一张图片的选中状态 */
	public void setCheck(int position, View view) {
		String path = paths.get(position);
		// remove returns true only if the path was present, so one call toggles it: a selected
		// path is removed, otherwise it is appended. Two equal paths in the grid share one
		// selection entry.
		if (!AppContext.checkList.remove(path)) {
			AppContext.checkList.add(path);
		}
		((ImageView) view.findViewById(R.id.web_photo_check)).setImageResource(
				AppContext.checkList.contains(path) ? R.drawable.album_photo_checked : R.drawable.album_photo_unchecked);
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_web_photo, parent, false);
		}
		String path = paths.get(position);
		// Paths are plain file paths and the scheme is added here, so each entry must be a bare
		// path.
		GlideUtils.loadGeneralImage(context, "file://" + path, (ImageView) convertView.findViewById(R.id.web_photo_iv));
		ImageView check = (ImageView) convertView.findViewById(R.id.web_photo_check);
		check.setVisibility(View.VISIBLE);
		// The mark is set on every bind because a recycled cell still carries the previous cell's
		// state.
		check.setImageResource(AppContext.checkList.contains(path) ? R.drawable.album_photo_checked : R.drawable.album_photo_unchecked);
		return convertView;
	}
}
