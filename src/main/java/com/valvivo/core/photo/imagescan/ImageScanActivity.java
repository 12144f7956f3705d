/*
 * Shows a swipeable preview of the image strings passed in the launching Intent and lets the user
 * either save the current image or remove it from the set, depending on the "type" extra. Changing
 * pages updates the counter and leaves edit mode. Saving runs on a background thread and reports
 * back to the main-thread handler with message code 1 or 2. Removed paths build up in deleteList,
 * and pressing back returns them with the remaining list as the activity result.
 */
package com.valvivo.core.photo.imagescan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.core.R;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.core.photo.imagescan.photoview.PhotoView;
import com.valvivo.core.util.BitmapUtil;
import com.valvivo.core.util.MediaUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImageScanActivity extends BaseActivity
{
	ImageView btn_left;
	ViewPager vp_imgscanner;
	TextView tv_title, tv_page, tv_button, tvEdit, tvRotate;
	RelativeLayout layoutClip;

	private ArrayList<String> list;
	private ArrayList<String> deleteList;
	private ImageScanAdapter adapter;

	/**
	 * Only 2 wires tv_button to delete and only 1 wires it to save; any other value leaves the
	 * button with no listener.
	 */
	private int type;//1保存、2删除，-1为其它未知状态
	private String dir;//图片存储地址
	private int currentPosition;//当前图片位置
	/**
	 * Set to true only in delete mode (type 2) and to false in save mode (type 1).
	 */
	private boolean editable;//是否可编辑
	private boolean editMode;//是否编辑模式

	private PhotoView photoView;//当前图片对象
	private String imgSaveName;//图片保存名称

	public ImageScanActivity()
	{
		editable = false;
		editMode = false;
		// Created here so onBackPressed can check its size even when nothing was removed.
		deleteList = new ArrayList<String>();
		imgSaveName = "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.photo_activity_image_scan);
		ViewUtils.inject(this);
		init();
	}

	private void init()
	{
		btn_left = (ImageView) findViewById(R.id.navigation_left_btn);
		tv_title = (TextView) findViewById(R.id.navigation_title);
		vp_imgscanner = (ViewPager) findViewById(R.id.vp_createpost_imgscanner);
		tv_page = (TextView) findViewById(R.id.tv_imgscan_page);
		tv_button = (TextView) findViewById(R.id.tv_imgscan_button);
		tvEdit = (TextView) findViewById(R.id.tv_imgscan_edit);
		tvRotate = (TextView) findViewById(R.id.tv_imgscan_rotate);
		layoutClip = (RelativeLayout) findViewById(R.id.rlayout_imgscan_clip);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		tv_title.setText("预览图片");

		// currentPosition defaults to 0 and dir may be null, in which case save only logs.
		type = getIntent().getIntExtra("type", -1);
		list = getIntent().getStringArrayListExtra("imagelist");
		currentPosition = getIntent().getIntExtra("position", 0);
		dir = getIntent().getStringExtra("savedir");

		// A missing or empty list shows a toast and finishes, but the rotate listener below is
		// still attached.
		if(list != null && list.size() != 0)
		{
			// The counter is 1-based, so index 0 of 3 images shows "1/3".
			tv_page.setText((currentPosition + 1) + "/" + list.size());
			adapter = new ImageScanAdapter(list, this);
			vp_imgscanner.setAdapter(adapter);
			vp_imgscanner.setCurrentItem(currentPosition);
			// Swiping keeps currentPosition, which both button listeners read, in step with the
			// visible page.
			vp_imgscanner.setOnPageChangeListener(new OnPageChangeListener()
			{
				@Override
				public void onPageSelected(int position)
				{
					currentPosition = position;
					tv_page.setText((position + 1) + "/" + list.size());
					exitEditMode();
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{
				}

				@Override
				public void onPageScrollStateChanged(int state)
				{
				}
			});

			if(type == 2)
			{
				tv_button.setText("删除");
				tv_button.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						onDeleteListener(currentPosition);
					}
				});
				editable = true;
			}
			else if(type == 1)
			{
				tv_button.setText("保存");
				tv_button.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onSaveListener(dir, currentPosition);
					}
				});
				editable = false;
			}
		}
		else
		{
			showToast("未选择任何图片");
			finish();
		}

		// Each tap turns the view held in photoView by another 90 degrees.
		tvRotate.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				photoView.setRotationBy(90);
			}
		});
	}

	/**
	 * 退出图片编辑模式
	 */
	private void exitEditMode()
	{
		UtilsLog.e("ImageScanActivity", "退出图片编辑模式");
		tv_title.setText("预览图片");
		tvEdit.setVisibility(View.GONE);
		tvRotate.setVisibility(View.GONE);
		layoutClip.setVisibility(View.GONE);
		editMode = false;
	}

	/**
	 * 保存图片操作
	 * 
	 * @param dir
	 *            图片保存路径
	 * @param position
	 *            图片位置
	 */
	private void onSaveListener(String dir, final int position)
	{
		// A null directory sends no handler message, so the user sees no toast.
		if(dir == null)
		{
			Log.e("ImageScanActivity", "没有选择保存目录");
		}
		else
		{
			// The file name comes from the current milliseconds, so each save makes a new file,
			// and missing parent directories are created first.
			final File file = new File(dir, System.currentTimeMillis() + ".jpg");
			if(!file.getParentFile().exists())
				file.getParentFile().mkdirs();
			final String url = list.get(position);
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						String path;
						if(url.contains("file://"))
							path = url.replace("file://", "");
						else
						{
							BitmapUtil.getNetBitmap(ImageScanActivity.this, url, file);
							path = file.getAbsolutePath();
						}
						MediaUtil.checkMedia(ImageScanActivity.this, path);
						// 1 means success and 2 means an IOException was caught. The handler posts
						// the toasts on the main thread because it was created there.
						handler.sendEmptyMessage(1);
					}
					catch(IOException e)
					{
						e.printStackTrace();
						Log.e("ImageScanActivity", "图片保存失败：" + e.getMessage());
						handler.sendEmptyMessage(2);
					}

				}
			}.start();
		}
	}

	/**
	 * 删除图片操作
	 * 
	 * @param position
	 *            图片位置
	 */
	private void onDeleteListener(int position)
	{
		// With one image left, the index is forced to 0 so the only entry is the one removed.
		if(list.size() == 1)
			position = 0;
		deleteList.add(list.get(position));
		list.remove(position);

		// Removing the last image goes through onBackPressed, so the deletions are still returned
		// as the result.
		if(list.size() == 0)
		{
			onBackPressed();
		}
		else
		{
			// Setting the adapter again makes the pager rebuild its pages, because the adapter
			// holds this same list object, which has just shrunk.
			vp_imgscanner.setAdapter(adapter);
			// The counter shows position, or "1" when position is 0. For example, removing index 2
			// of 4 shows "2/3".
			if(position == 0)
				tv_page.setText("1" + "/" + list.size());
			else
				tv_page.setText(position + "/" + list.size());
			// With one image left the pager goes to index 0; otherwise it stays at the removed
			// index, which now holds the next image.
			if(list.size() == 1)
				vp_imgscanner.setCurrentItem(0);
			else if(position <= list.size())
				vp_imgscanner.setCurrentItem(position);
			else
				vp_imgscanner.setCurrentItem(position - 1);
		}

	}

	@Override
	public void onBackPressed()
	{
		// The first back press in edit mode only leaves edit mode; the next one closes the screen.
		if(editMode)
			exitEditMode();
		else
		{
			// 关闭的时候，要把剩下的图片数组和删除了的数组传回去
			if(deleteList.size() != 0 && type == 2)
			{
				Intent intent = new Intent();
				intent.putExtra("imagelist_left", list);
				intent.putExtra("imagelist_delete", deleteList);
				setResult(Activity.RESULT_OK, intent);
			}
			super.onBackPressed();
		}
	}

	/**
	 * Message 1 shows two success toasts and message 2 shows a failure toast; other codes are
	 * ignored.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 1:
				showToast("保存成功");
				showToast("您可以在手机相册中查看");
				break;
			case 2:
				showToast("保存失败");
				break;
			}
		};
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops any save-result messages still queued when the activity is destroyed.
		handler.removeMessages(1);
		handler.removeMessages(2);
	}

}
