/*
 * Binds album photos into grid cells. Each photo loads through the given Glide RequestManager, or
 * through GlideUtils when none is passed. When operationAble is set, an entry with photo id 0 and
 * the title add is drawn as the add tile: it never shows a check mark and cannot be selected. The
 * selection lives in the static AppConstants.photocheckList. It is shown only while action is on,
 * and turning action off clears it.
 */
package com.valvivo.kindergaten.jxgd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.bean.WebPhoto;
import com.valvivo.kindergaten.jxgd.util.AppConstants;
import com.valvivo.kindergaten.jxgd.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册照片九宫格；有添加权限时第 0 项是“添加”格（标题 add、照片 id 0）。
 * 编辑状态下点选的照片记在 AppConstants.photocheckList。
 */
public class WebPhotoAdapter extends BaseAdapter {

	private Context context;
	private List<WebPhoto> list;
	/**
	 * May be null; getView then falls back to GlideUtils.loadATSImage.
	 */
	private RequestManager glideRequest;
	private boolean operationAble;
	/**
	 * Edit-mode flag; check marks are visible only while it is true.
	 */
	private boolean action;

	public WebPhotoAdapter(Context context, List<WebPhoto> list, RequestManager glideRequest, boolean operationAble) {
		this.context = context;
		this.list = list;
		this.glideRequest = glideRequest;
		this.operationAble = operationAble;
	}

	/** 编辑状态下选中的照片 */
	public static ArrayList<WebPhoto> getCheckList() {
		return AppConstants.photocheckList;
	}

	public List<WebPhoto> getList() {
		return list;
	}

	public void setList(List<WebPhoto> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/** 进入或退出编辑（选择）状态；退出时清空选择 */
	public void setAction(boolean action) {
		this.action = action;
		// Switching edit mode off empties the shared selection before the redraw, so no check
		// marks carry over to the next session.
		if (!action) {
			AppConstants.photocheckList.clear();
		}
		notifyDataSetChanged();
	}

	/** 切换某张照片的选中状态，“添加”格不能选 */
	public void setCheck(int position, View view) {
		WebPhoto photo = list.get(position);
		if (isAddTile(photo)) {
			return;
		}
		// remove succeeds only when the photo is already selected, so one call flips its state.
		if (!AppConstants.photocheckList.remove(photo)) {
			AppConstants.photocheckList.add(photo);
		}
		ImageView check = (ImageView) view.findViewById(R.id.web_photo_check);
		// A view without the check image still has its selection toggled, but nothing is redrawn.
		if (check != null) {
			check.setImageResource(AppConstants.photocheckList.contains(photo) ? R.drawable.album_photo_checked : R.drawable.album_photo_unchecked);
		}
	}

	private boolean isAddTile(WebPhoto photo) {
		// All three conditions must hold. Without operationAble, even an entry with id 0 titled
		// add is shown and selected like a normal photo.
		return operationAble && photo.getPhotoid() == 0 && "add".equals(photo.getTitle());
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_web_photo, parent, false);
		}
		ImageView photoIv = (ImageView) convertView.findViewById(R.id.web_photo_iv);
		ImageView checkIv = (ImageView) convertView.findViewById(R.id.web_photo_check);
		WebPhoto photo = list.get(position);
		if (isAddTile(photo)) {
			photoIv.setImageResource(R.drawable.album_add_photo);
			checkIv.setVisibility(View.GONE);
		} else {
			if (glideRequest != null) {
				glideRequest.load(photo.getFilepath()).placeholder(R.drawable.album_photo_default).into(photoIv);
			} else {
				GlideUtils.loadATSImage(context, photo.getFilepath(), photoIv);
			}
			// Visibility and image are set on every bind because grid cells are recycled.
			checkIv.setVisibility(action ? View.VISIBLE : View.GONE);
			checkIv.setImageResource(AppConstants.photocheckList.contains(photo) ? R.drawable.album_photo_checked : R.drawable.album_photo_unchecked);
		}
		return convertView;
	}
}
