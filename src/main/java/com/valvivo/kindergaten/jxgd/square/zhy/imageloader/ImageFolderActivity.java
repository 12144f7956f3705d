/*
 * Shows every gallery image in a grid and lets the user toggle picks into the shared
 * AppContext.imgPathList, up to 9 of them. The back and confirm buttons both just close the
 * screen, and the picks stay in that shared list. Each time a cell is bound, the adapter reads the
 * images list and marks the cell selected when its path is in the shared list. A tap therefore
 * only edits the list and refreshes the adapter.
 */
package com.valvivo.kindergaten.jxgd.square.zhy.imageloader;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.util.ImageLoadOptions;
import com.valvivo.kindergaten.jxgd.util.ImageUtil;

import java.util.List;

/**
 * 从相册选图（最多 9 张）放进 AppContext.imgPathList
 */
public class ImageFolderActivity extends BaseActivity {

	/**
	 * Gallery paths loaded once in onCreate, newest first. A grid position indexes straight into
	 * this list.
	 */
	private List<String> images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_selected);
		ImageView back = (ImageView) findViewById(R.id.navigation_left_btn);
		back.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.navigation_title)).setText("相册");
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		back.setOnClickListener(close);
		// Confirm does no extra work, because picks are already in AppContext.imgPathList as the
		// user taps them.
		findViewById(R.id.tv_imgselect_sure).setOnClickListener(close);
		// Queried synchronously here, before the adapter is set, so getCount never sees a null
		// list.
		images = ImageUtil.getImgPathList();
		GridView grid = (GridView) findViewById(R.id.gv_imageselect);
		final BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public Object getItem(int position) {
				return images.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// A recycled cell is reused as it is. Its image and checkbox state are rebound
					// below every time, so no state from an earlier position carries over.
					convertView = View.inflate(ImageFolderActivity.this, R.layout.item_image_select, null);
				}
				ImageLoader.getInstance().displayImage("file://" + images.get(position),
						(ImageView) convertView.findViewById(R.id.iv_imgselect_image), ImageLoadOptions.getBasicOptions());
				// The selected state drives how the checkbox looks. contains() is a linear search
				// of the shared list for each bound cell.
				convertView.findViewById(R.id.iv_imgselect_checkbox).setSelected(AppContext.imgPathList.contains(images.get(position)));
				return convertView;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position);
				// Tapping a picked image always unpicks it, even at the cap. A new pick is refused
				// once 9 paths are held, so this screen never grows the list past 9.
				if (AppContext.imgPathList.contains(path)) {
					AppContext.imgPathList.remove(path);
				} else if (AppContext.imgPathList.size() >= 9) {
					showToast("最多上传9张图片！");
				} else {
					AppContext.imgPathList.add(path);
				}
				// Redraws the visible cells so their checkboxes show the change.
				adapter.notifyDataSetChanged();
			}
		});
	}
}
