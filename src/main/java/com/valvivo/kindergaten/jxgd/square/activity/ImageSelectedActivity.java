/*
 * Shows a grid built from ImageUtil.getImgPathList. The first cell takes a photo with the camera;
 * taps on the other cells go to the adapter's setCheck. init runs from onStart, so the adapter and
 * grid are rebuilt each time the screen becomes visible again, including on return from the
 * camera. The shared AppContext.imgPathList caps camera use at nine images. A successful shot is
 * appended to that list, and the screen then closes.
 */
package com.valvivo.kindergaten.jxgd.square.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.AppManager;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.square.adapter.ImageSelectAdapter;
import com.valvivo.kindergaten.jxgd.util.AppConfig;
import com.valvivo.kindergaten.jxgd.util.ImageUtil;
import com.valvivo.kindergaten.jxgd.util.MediaUtil;

import java.io.File;
import java.util.List;

/**
 * 选择图片
 * 
 */
public class ImageSelectedActivity extends BaseActivity {

	@ViewInject(R.id.navigation_left_btn)
	ImageView btn_left;

	@ViewInject(R.id.navigation_title)
	TextView tv_title;
	
	@ViewInject(R.id.gv_imageselect)
	GridView gv_imageselect;

	private ImageSelectAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_selected);
		ViewUtils.inject(this);
		// The camera's file path outlives a recreation while the camera is open.
		if (savedInstanceState != null) {
			imgPath = savedInstanceState.getString("imgPath");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imgPath", imgPath);
	}

	@Override
	protected void onStart() {
		super.onStart();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	private void init() {
		btn_left.setVisibility(View.VISIBLE);
		tv_title.setText("相册");
		List<String> listImgPath = ImageUtil.getImgPathList();
		adapter = new ImageSelectAdapter(listImgPath, this);
		gv_imageselect.setAdapter(adapter);
		
		gv_imageselect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the camera cell; it opens the camera only while fewer than nine
				// images are chosen.
				if(position == 0){
					if(AppContext.imgPathList.size()>=9){
						ImageSelectedActivity.this.showToast("最多上传9张图片！");
					}else{
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File dir = new File(AppConfig.SQUARE_IMAGE);
						if(!dir.exists()){
							dir.mkdirs();
						}
						// The camera is asked to write the photo to this timestamp-named file in
						// AppConfig.SQUARE_IMAGE.
						File file = new File(AppConfig.SQUARE_IMAGE + System.currentTimeMillis() + ".jpg");
						Uri uri = Uri.fromFile(file);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						// The path is kept in a field (and in the saved state) because the camera
						// result carries no path back when EXTRA_OUTPUT is set.
						imgPath = file.getAbsolutePath();
						// onActivityResult matches request code 1.
						startActivityForResult(intent, 1);
					}
				}else{
					adapter.setCheck(position, view);
				}
			}
		});
	}

	private String imgPath;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture leaves the list unchanged and keeps the screen open.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// imgPath is the field set before the camera was launched, or the value restored from
			// saved state if the activity was recreated.
			AppContext.imgPathList.add(imgPath);
			MediaUtil.checkMedia(imgPath);
			finish();
		}
	}

	/**
	 * Both back and the confirm button just finish the activity, with no result set.
	 */
	@OnClick({ R.id.navigation_left_btn, R.id.tv_imgselect_sure })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_left_btn:
		case R.id.tv_imgselect_sure:
			finish();
			break;
		}
	}
}
