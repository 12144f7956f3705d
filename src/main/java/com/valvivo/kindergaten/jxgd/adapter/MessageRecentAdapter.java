/*
 * Binds recent conversations into list rows showing avatar, name, latest title, a short time and
 * an unread badge. addData replaces the whole list and triggers a redraw through setList.
 */
package com.valvivo.kindergaten.jxgd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.adapter.base.BaseListAdapter;
import com.valvivo.kindergaten.jxgd.adapter.base.ViewHolder;
import com.valvivo.kindergaten.jxgd.bean.MessageRecent;
import com.valvivo.kindergaten.jxgd.util.HuanxinController;
import com.valvivo.kindergaten.jxgd.util.ImageLoadOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 首页会话列表：头像、名字、最新一条、时间与未读数
 */
public class MessageRecentAdapter extends BaseListAdapter<MessageRecent> {

	public MessageRecentAdapter(Context context, List<MessageRecent> list) {
		super(context, list);
	}

	/** 换成重新读取的会话列表 */
	public void addData(List<MessageRecent> list) {
		setList(list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_message_recent, null);
		}
		MessageRecent recent = getList().get(position);
		ImageView avatar = ViewHolder.get(convertView, R.id.iv_recent_avatar);
		TextView name = ViewHolder.get(convertView, R.id.tv_recent_name);
		TextView msg = ViewHolder.get(convertView, R.id.tv_recent_msg);
		TextView time = ViewHolder.get(convertView, R.id.tv_recent_time);
		TextView num = ViewHolder.get(convertView, R.id.tv_message_num);
		// Entries with action 0 get their name from HuanxinController; any other action uses the
		// name stored on the entry.
		name.setText(recent.getAction() == 0 ? HuanxinController.getRelationNameByRecent(recent) : recent.getName());
		msg.setText(recent.getTitle());
		time.setText(formatDate(recent.getDate()));
		if (recent.getNewcount() > 0) {
			// Counts above 99 are capped: 150 shows as 99+, and 7 shows as 7.
			num.setText(recent.getNewcount() > 99 ? "99+" : "" + recent.getNewcount());
			num.setVisibility(View.VISIBLE);
		} else {
			// The badge is hidden for a count of zero or less. It is hidden explicitly because a
			// recycled row may still show an earlier badge.
			num.setVisibility(View.GONE);
		}
		// The placeholder goes in first, so a recycled row without an avatar does not keep the old
		// image.
		avatar.setImageResource(R.drawable.common_circle_bg);
		if (recent.getAvatar() != null && recent.getAvatar().length() > 0) {
			ImageLoader.getInstance().displayImage(recent.getAvatar(), avatar, ImageLoadOptions.getHomeListOptions());
		}
		return convertView;
	}

	/** 今天的显示时分，更早的显示月日 */
	private static String formatDate(long date) {
		// A zero or negative timestamp, such as an unset date, shows no time at all.
		if (date <= 0) {
			return "";
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		// Compares calendar days as yyyyMMdd strings in the device time zone. A message from late
		// yesterday therefore uses the MM-dd form even a minute later, while one from earlier
		// today uses HH:mm.
		boolean today = day.format(new Date(date)).equals(day.format(new Date()));
		return new SimpleDateFormat(today ? "HH:mm" : "MM-dd", Locale.CHINA).format(new Date(date));
	}
}
