/*
 * Shows rows pairing an image resource id from picList with the string at the same index of
 * textList. getView inflates item_common_text_and_pic on each call and fills its image and text,
 * getItem returns the text, and getItemId returns the position itself.
 */
package com.valvivo.kindergaten.jxgd.square.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.R;

import java.util.List;

public class TextAndPicAdapter extends BaseAdapter{
	
	private Context context;
	private List<Integer> picList;
	private List<String> textList;
	public TextAndPicAdapter(Context context,List<Integer> picList,List<String> textList){
		this.context=context;
		this.picList=picList;
		this.textList=textList;
	}
	@Override
	public int getCount() {
		// The row count comes from picList alone, so textList needs at least as many entries, or
		// getView throws IndexOutOfBoundsException for the extra rows.
		return picList.size();
	}

	@Override
	public Object getItem(int position) {
		return textList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=View.inflate(context, R.layout.item_common_text_and_pic, null);
		ImageView iv_pic=(ImageView) view.findViewById(R.id.iv_textandpic);
		TextView tv_text=(TextView) view.findViewById(R.id.tv_textandpic);
		iv_pic.setImageResource(picList.get(position));
		tv_text.setText(textList.get(position));
		return view;
	}

}
