/*
 * Base for list adapters that keep their items in a List and hold an inflater made from the
 * context. getView hands each row to the subclass's bindView. A null list passed to the
 * constructor becomes an empty list.
 */
package com.valvivo.kindergaten.jxgd.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items; subclasses build each row in bindView.
 */
public abstract class BaseListAdapter<E> extends BaseAdapter {

	protected Context mContext;
	protected List<E> list;
	protected LayoutInflater mInflater;

	public BaseListAdapter(Context context, List<E> list) {
		this.mContext = context;
		this.list = list == null ? new ArrayList<E>() : list;
		mInflater = LayoutInflater.from(context);
	}

	public List<E> getList() {
		return list;
	}

	public void setList(List<E> list) {
		// Stores the given list by reference, null included, and redraws; later changes to that
		// list by the caller need another notify.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Reports zero rows when setList was given null.
		return list == null ? 0 : list.size();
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
		return bindView(position, convertView, parent);
	}

	public abstract View bindView(int position, View convertView, ViewGroup parent);
}
