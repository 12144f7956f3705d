/*
 * Shows a swipeable preview of the image paths from the intent extras "imglist" and "position",
 * and the pager listener keeps the page counter in step. The "type" extra picks the action button.
 * Delete removes the shown path from both the local list and the shared AppContext.imgPathList, so
 * the two lists must keep the same indexes. Save loads the image on a worker thread, writes it
 * under AppConfig.SQUARE_IMAGE and reports back through a Handler. Crop and rotate act on the
 * PhotoView that the adapter holds for the current page. exitEditMode hides those controls on
 * every page change, and on a back press while editMode is set.
 */
package com.valvivo.kindergaten.jxgd.square.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.square.adapter.ImageScanAdapter;
import com.valvivo.core.photo.imagescan.photoview.PhotoView;
import com.valvivo.kindergaten.jxgd.util.AppConfig;
import com.valvivo.kindergaten.jxgd.util.BitmapUtil;
import com.valvivo.kindergaten.jxgd.util.MediaUtil;
import com.valvivo.core.log.UtilsLog;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片预览
 * 
 */
public class ImageScanActivity extends BaseActivity {

	@ViewInject(R.id.navigation_left_btn)
	ImageView btn_left;

	@ViewInject(R.id.navigation_title)
	TextView tv_title;

	@ViewInject(R.id.vp_createpost_imgscanner)
	ViewPager vp_imgscanner;

	@ViewInject(R.id.tv_imgscan_page)
	TextView tv_page;

	@ViewInject(R.id.tv_imgscan_button)
	TextView tv_button;
	@ViewInject(R.id.tv_imgscan_edit)
	TextView tvEdit;
	@ViewInject(R.id.tv_imgscan_rotate)
	TextView tvRotate;
	@ViewInject(R.id.rlayout_imgscan_clip)
	RelativeLayout layoutClip;
	
	/**
	 * Adapter over list; it also supplies each page's PhotoView for crop and rotate, and it is set
	 * on the pager again after the list changes so the pages are rebuilt.
	 */
	private ImageScanAdapter adapter;

	/**
	 * Index of the page on screen, valid in both list and AppContext.imgPathList; it starts from
	 * the "position" extra (0 if absent) and follows onPageSelected.
	 */
	private int currentPosition;

	/**
	 * Paths from the "imglist" extra; init reads its size at once, so the extra must be present.
	 */
	private ArrayList<String> list;
	private PhotoView photoView;

	/**
	 * Set true for the delete type and false for the save type; any other type leaves it at false.
	 */
	private boolean editable = false;
	/**
	 * onBackPressed reads this flag to choose between leaving edit mode and leaving the screen;
	 * exitEditMode clears it.
	 */
	private boolean editMode = false;
	private String imgSaveName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_scan);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		btn_left.setVisibility(View.VISIBLE);
		tv_title.setText("预览图片");
		String type = getIntent().getStringExtra("type");
		list = getIntent().getStringArrayListExtra("imglist");
		currentPosition = getIntent().getIntExtra("position", 0);

		// The counter is one-based: opening at position 2 of 5 images shows "3/5".
		tv_page.setText((currentPosition + 1) + "/" + list.size());
		adapter = new ImageScanAdapter(list, this);
		vp_imgscanner.setAdapter(adapter);
		// The listener is attached only after this call, so the opening selection does not run
		// onPageSelected.
		vp_imgscanner.setCurrentItem(currentPosition);

		vp_imgscanner.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				tv_page.setText((position + 1) + "/" + list.size());
				// Swiping hides any crop frame or edit controls left over from the previous page.
				exitEditMode();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// A type other than these two gets no click handler on tv_button here.
		if ("type_public_image".equals(type)) {// 广场，日志图片显示
			tv_button.setText("删除");
			tv_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onDeleteListener(currentPosition);
				}
			});
			editable = true;
		} else if ("type_postlist_image".equals(type)) {// 帖子图片显示
			tv_button.setText("保存");
			tv_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onSaveListener(currentPosition);
				}
			});
			editable = false;
		}
		
		tvEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Crops the drawing cache of the shown page's photoView to the bounds of the clip
				// frame.
				photoView = adapter.getPhotoView(currentPosition);
				// The drawing cache must be enabled before getDrawingCache is read on the next
				// line.
				photoView.setDrawingCacheEnabled(true);
				Bitmap bitmap = Bitmap.createBitmap(photoView.getDrawingCache(), layoutClip.getLeft(), layoutClip.getTop(), layoutClip.getWidth(), layoutClip.getHeight());
				if (null != bitmap) {
					// A millisecond timestamp names the file, and quality 100 keeps the crop at
					// full JPEG quality.
					String path = AppConfig.SQUARE_IMAGE_COMPRESS + System.currentTimeMillis() + ".jpg";
					BitmapUtil.saveImageByPath(bitmap, path, 100);
					MediaUtil.checkMedia(path);
					exitEditMode();
					// The cropped file replaces the path at the same index in both lists, and
					// setting the adapter again rebuilds the pages so the new file is shown.
					list.set(currentPosition, path);
					vp_imgscanner.setAdapter(adapter);
					vp_imgscanner.setCurrentItem(currentPosition);
					AppContext.imgPathList.set(currentPosition, path);
					UtilsLog.e("ImageScanActivity", "编辑图片保存成功");  
				} else {
					UtilsLog.e("ImageScanActivity", "编辑图片保存失败");
				}
				
				// The crop is already on disk, so its pixels are released at once.
				if(bitmap != null && !bitmap.isRecycled()){  
		            bitmap.recycle();  
		            System.gc();  
		          }
			}
		});
		tvRotate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap turns the current page's view by a further 90 degrees; no file is
				// written here.
				photoView = adapter.getPhotoView(currentPosition);
				photoView.setRotationBy(90);
			}
		});
		
	}
	
	/**
	 * Returns to plain preview: resets the title, hides the edit, rotate and clip controls, and
	 * clears editMode. Calling it outside edit mode just applies the same settings again.
	 */
	private void exitEditMode() {
		UtilsLog.e("ImageScanActivity", "退出图片编辑模式");  
		tv_title.setText("预览图片");
		tvEdit.setVisibility(View.GONE);
		tvRotate.setVisibility(View.GONE);
		layoutClip.setVisibility(View.GONE);
		editMode = false;
	}
	
	/**
	 * Created on the main thread, so the toasts requested by the save thread run there: 1 means
	 * saved, 2 means the image could not be loaded.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ImageScanActivity.this.showToast("保存成功");
				ImageScanActivity.this.showToast("您可以在手机相册中查看");
				break;
			case 2:
				ImageScanActivity.this.showToast("保存失败");
				break;
			}
		};
	};


	/**
	 * Creates the target folder on the calling thread, then loads and writes the image on a new
	 * thread because loadImageSync blocks. position is final, so a later swipe does not change
	 * which image is saved.
	 */
	private void onSaveListener(final int position) {
		File filedir = new File(AppConfig.SQUARE_IMAGE);
		if (!filedir.exists()) {
			filedir.mkdirs();
		}

		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(
						list.get(position));
				if (bitmap != null) {
					String fileStr = AppConfig.SQUARE_IMAGE + System.currentTimeMillis() + ".jpg";
					// Saved at quality 90, while crops use 100.
					BitmapUtil.saveImageByPath(bitmap, fileStr, 90);
					handler.sendEmptyMessage(1);
					MediaUtil.checkMedia(fileStr);
				} else {
					handler.sendEmptyMessage(2);
				}
				
				if(bitmap != null && !bitmap.isRecycled()){  
		            bitmap.recycle();  
		            System.gc();  
		        }
			}
		}.start();

	}

	// 删除图片回调
	private void onDeleteListener(int position) {
		// With one image left the index is forced to 0, so that single path is the one removed.
		if (list.size() == 1) {
			position = 0;
		}
		// Both lists drop the same index to stay aligned; AppContext.imgPathList must hold at
		// least position + 1 entries.
		AppContext.imgPathList.remove(position);
		list.remove(position);
		if (list.size() == 0) {
			// Deleting the last image closes the preview.
			finish();
		} else {
			// Setting the same adapter again makes the pager rebuild its pages from the shorter
			// list.
			vp_imgscanner.setAdapter(adapter);
			if(position == 0){
				tv_page.setText(1 + "/" + list.size());
			}else{
				// After deleting index 3 of five, the counter shows "4/4", the image that came
				// after the deleted one; after deleting the last, the new last one.
				tv_page.setText(Math.min(position + 1, list.size()) + "/" + list.size());
			}
			// Example with five images: deleting index 4 leaves four, index 4 is out of range, and
			// page 3 is shown. Deleting index 1 shows index 1, which is the next image.
			if(list.size() ==1){
				vp_imgscanner.setCurrentItem(0);
			}else if(position < list.size()){
				vp_imgscanner.setCurrentItem(position);
			}else{
				vp_imgscanner.setCurrentItem(position - 1);
			}
		}
	}

	@OnClick({ R.id.navigation_left_btn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_left_btn:
			onBackPressed();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first leaves edit mode; only a press outside edit mode closes the screen.
		if(editMode){
			exitEditMode();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending save results are dropped, so no toast follows the closed activity.
		handler.removeMessages(1);
		handler.removeMessages(2);
		AppContext.getInstance().isGlide = true;
	}

}
