/*
 * Binds public accounts into list rows. Row 0 is drawn as a group header with the first item's
 * nickname. Every later row shows avatar, name and description, plus a subscribe button in
 * puacmain2 mode. The state array is indexed by list position, in step with the list. The click
 * callback reports the account's publicid, the row position and whether that row was subscribed.
 */
package com.valvivo.kindergaten.jxgd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.adapter.base.BaseListAdapter;
import com.valvivo.kindergaten.jxgd.adapter.base.ViewHolder;
import com.valvivo.kindergaten.jxgd.bean.PublicAccount;
import com.valvivo.kindergaten.jxgd.util.ImageLoadOptions;

import java.util.List;

/**
 * 通讯录的公众号列表：第 0 行是分组标题（nickname），其余是公众号；
 * type 为 puacmain2 时每行有订阅按钮，state[position] 为 1 表示已订阅。
 */
public class ContactPuacAdapter<T> extends BaseListAdapter<T> {

	/** 订阅按钮的回调：type 1 取消订阅，0 订阅 */
	public interface PuacOnclickback {
		/**
		 * position is the row index, the same index used in the state array.
		 */
		void puacClick(int id, int position, int type);
	}

	private String type;
	/**
	 * Per-row subscription flags indexed by list position. The array may be null or shorter than
	 * the list; rows beyond its end show no button.
	 */
	private int[] state;
	private PuacOnclickback puacOnclickback;

	public ContactPuacAdapter(Context context, List<T> list, String type, int[] state) {
		super(context, list);
		this.type = type;
		this.state = state;
	}

	public void setPuacOnclickback(PuacOnclickback puacOnclickback) {
		this.puacOnclickback = puacOnclickback;
	}

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_contact_puac, null);
		}
		final PublicAccount account = (PublicAccount) getList().get(position);
		TextView group = ViewHolder.get(convertView, R.id.puac_group);
		View row = ViewHolder.get(convertView, R.id.puac_row);
		// Row 0 uses the same layout with the account row hidden. Recycled rows may come from
		// either case, so both branches set both visibilities.
		if (position == 0) {
			group.setText(account.getNickname());
			group.setVisibility(View.VISIBLE);
			row.setVisibility(View.GONE);
			return convertView;
		}
		group.setVisibility(View.GONE);
		row.setVisibility(View.VISIBLE);
		ImageView avatar = ViewHolder.get(convertView, R.id.puac_avatar);
		TextView name = ViewHolder.get(convertView, R.id.puac_name);
		TextView desc = ViewHolder.get(convertView, R.id.puac_desc);
		Button book = ViewHolder.get(convertView, R.id.puac_book);
		name.setText(account.getNickname());
		desc.setText(account.getDesc());
		// The placeholder is set first, so a recycled row never keeps the previous account's
		// avatar while the new one loads or when this account has none.
		avatar.setImageResource(R.drawable.common_circle_bg);
		if (account.getAvatar() != null && account.getAvatar().length() > 0) {
			ImageLoader.getInstance().displayImage(account.getAvatar(), avatar, ImageLoadOptions.getHomeListOptions());
		}
		if ("puacmain2".equals(type) && state != null && position < state.length) {
			// booked is captured when the row is bound. The button text and the type reported on
			// click keep this value until the row is bound again.
			final boolean booked = state[position] == 1;
			book.setVisibility(View.VISIBLE);
			book.setText(booked ? "取消订阅" : "订阅");
			book.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click before a callback has been set does nothing.
					if (puacOnclickback != null) {
						puacOnclickback.puacClick(account.getPublicid(), position, booked ? 1 : 0);
					}
				}
			});
		} else {
			book.setVisibility(View.GONE);
		}
		return convertView;
	}
}
