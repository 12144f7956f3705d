/*
 * Shows a paged list of a class's videos fetched from AppServer, and lets the user play, retitle,
 * delete, record or pick videos and follow an upload's progress. getVideos calls the server with
 * the stored nextID cursor and appends the results to videoList in its callback. It then posts
 * handler messages that toggle the reload panel and feed the list to the adapter. Adapter
 * callbacks and activity results lead to the delete and title-update requests, which change
 * videoList in place and notify the adapter. EventBus events drive the upload: one binds
 * UploadClassVideosService, others update the progress bar, offer a retry or trigger a fresh
 * reload, while a broadcast receiver shows a network banner when no network is available.
 */
package com.valvivo.kindergaten.jxgd.activity.classvideo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duanqu.qupai.android.app.QupaiDraftManager;
import com.google.common.io.Files;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.AppManager;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.activity.EditActivity;
import com.valvivo.kindergaten.jxgd.activity.PublicReleaseShowActivity;
import com.valvivo.kindergaten.jxgd.activity.VideoSelectedActivity;
import com.valvivo.kindergaten.jxgd.adapter.ClassVideoMainAdapter;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.bean.RecordResult;
import com.valvivo.kindergaten.jxgd.bean.VideoBean;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListenerFriend;
import com.valvivo.kindergaten.jxgd.player.PLVideoTextureActivity;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.service.UploadClassVideosService;
import com.valvivo.kindergaten.jxgd.util.AppUtils;
import com.valvivo.kindergaten.jxgd.util.FileUtils;
import com.valvivo.kindergaten.jxgd.util.MediaUtil;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.kindergaten.jxgd.util.ViewUtil;
import com.valvivo.kindergaten.jxgd.widget.xlist.XListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the list's item-click listener, the adapter's click callback (deleteVideo, which opens
 * the edit/delete choice) and the XListView's load-more listener.
 */
public class ClassVideoMainActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, ClassVideoMainAdapter.onClickListener,
		XListView.IXListViewListener {

	/* 班级视频列表 */
	@ViewInject(R.id.class_video_listview)
	XListView class_video_lv;
	/* 空数据 */
	private TextView empty_tv;

	/**
	 * Tapping it while no request is running starts a non-first, non-fresh load; its panel is
	 * shown by refreshReloadView only while isLoadSuccess is false.
	 */
	@ViewInject(R.id.reload_data)
	Button reload_data;
	@ViewInject(R.id.reload_data_ll)
	LinearLayout reload_data_ll;
	/* 当前用户 */
	private AccountInfo accountInfo;
	/* 标识 当前数据是否加载成功 */
	private boolean isLoadSuccess = false;
	/* 标识 当前数据是否正在加载 */
	private boolean isLoading = false;
	/* 调用接口参数 上次最后一条数据的ID */
	private int nextID = -1;

	@ViewInject(R.id.header_title)
	TextView header_tv;
	@ViewInject(R.id.right_tv)
	TextView right_tv;
	@ViewInject(R.id.left_btn)
	ImageView left_iv;

	/**
	 * The one list handed to ClassVideoMainAdapter when it is first built; loads append to it,
	 * deletes and title edits change it by index, and a fresh load clears it first.
	 */
	private List<VideoBean> videoList = new ArrayList<VideoBean>();
	/**
	 * Static, so every instance shares it; initView overwrites it only when the launching intent
	 * has extras (a missing key gives 0), and a zero cid makes loading, deleting and retitling
	 * return without a request.
	 */
	public static int cid;

	/**
	 * 上传进度指示器
	 */
	@ViewInject(R.id.upload_video_progress_rl)
	RelativeLayout upload_progress_rl;
	@ViewInject(R.id.pb_square_upload)
	ProgressBar pb_upload;
	@ViewInject(R.id.tv_square_upload)
	TextView tv_progress;
	@ViewInject(R.id.tv_square_upload_continue)
	TextView tv_continue;
	/**
	 * 状态值，1处于上传过程，3上传失败
	 */
	private int postStatus;
	/**
	 * 网络状态提示
	 */
	@ViewInject(R.id.network_listener_ll)
	RelativeLayout netCheckRL;
	@ViewInject(R.id.network_listener_tv)
	TextView netCheckTv;
	/**
	 * Registered in initReceiver during onCreate and unregistered in onDestroy.
	 */
	NetWorkStateReceive mReceiver;
	private ClassVideoMainAdapter videoAdapter;
	private int tipIndex = 0;
	private long currentTime = 0;
	/**
	 * Built in a field initializer, so it runs on the Looper of the thread that constructs the
	 * activity; the getVideos callback posts here so the reload panel and adapter are updated
	 * through this Handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				showView(false);
				break;
			case 2:
				refreshReloadView();
				break;
			case 3:
				showView(true);
				break;
			default:
				break;
			}
		}
	};
	private UploadClassVideosService.UploadBinder uploadVideoBinder;
	/**
	 * Bound when the upload-start event arrives; the binder starts the upload at once, and keeping
	 * it is what lets unbindCCUploaderService know a binding exists.
	 */
	private ServiceConnection uploadVideoConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName arg0, IBinder service) {
			uploadVideoBinder = (UploadClassVideosService.UploadBinder) service;
			if (uploadVideoBinder != null) {
				uploadVideoBinder.upload();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Clearing the binder makes a later unbindCCUploaderService skip unbindService.
			uploadVideoBinder = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_video);
		// 通过注解绑定控件
		ViewUtils.inject(this);
		// This copy of the account decides the header button and empty text in initView and the
		// first guard in getVideos.
		accountInfo = AppServer.getInstance().getAccountInfo();
		// The isRegistered check stops a second registration; onEventMainThread then receives the
		// upload events.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		initReceiver();
		initView();
	}

	private void initReceiver() {
		mReceiver = new NetWorkStateReceive();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mFilter);

	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		if (getIntent().getExtras() != null) {
			cid = getIntent().getIntExtra("intent_cid", 0);
		}
		header_tv.setText("班级视频");
		header_tv.setVisibility(View.VISIBLE);
		left_iv.setVisibility(View.VISIBLE);
		// Role 2 gets no upload action; any other role, or no account at all, sees it.
		if (accountInfo != null && accountInfo.getRole() == 2) {
			right_tv.setVisibility(View.GONE);
		} else {
			right_tv.setText("传视频");
			right_tv.setVisibility(View.VISIBLE);
		}
		class_video_lv.setOnItemClickListener(this);
		// 添加listview的空界面
		View emptyView = LayoutInflater.from(this).inflate(
				R.layout.common_emptyview, null);
		empty_tv = (TextView) emptyView.findViewById(R.id.empty_tv);
		// Role 1 gets a prompt to publish a video; every other role, or no account, gets a plain
		// empty message.
		if (accountInfo != null && accountInfo.getRole() == 1) {
			empty_tv.setText("您还没有发布班级视频\n给小朋友传点有趣的视频吧...");
		} else {
			empty_tv.setText("暂无班级视频...");
		}
		ViewGroup parentView = (ViewGroup) class_video_lv.getParent();
		// The empty view is inserted as child 2 of the list's parent so it lives in the same
		// layout, and setEmptyView makes the list show it while the adapter has no rows.
		parentView.addView(emptyView, 2);
		class_video_lv.setEmptyView(emptyView);
		netCheckRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent wifiSettingIntent = new Intent(
						Settings.ACTION_WIFI_SETTINGS);
				startActivity(wifiSettingIntent);
				UtilsLog.i("ClassVideoMainActivity",
						"wifiSettingIntent to settings.WIFI_SETTINGS");

			}
		});
		reload_data.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// isLoading blocks a second request while one is pending; getVideos sets it just
				// before the server call and its callback clears it.
				if (!isLoading) {
					reload_data.setText("正在加载，请稍等...");
					getVideos(false, false, false);
				} else {
					showToast("正在加载数据，请稍后再操作");
				}
			}
		});
		initXListView();
		// Only this first load passes isFirst true, which shows the loading dialog.
		getVideos(true, false, false);
	}

	/**
	 * 初始化XListView
	 */
	private void initXListView() {
		// Only pull-up loading is enabled; pull-to-refresh is off, so onRefresh stays empty and a
		// full reload comes only from the upload-finished event.
		class_video_lv.setPullLoadEnable(true);
		class_video_lv.setPullRefreshEnable(false);
		class_video_lv.setXListViewListener(this);
		class_video_lv.pullRefreshing();
		class_video_lv.setDividerHeight(0);
	}

	/**
	 * 调用接口获取班级视频的数据，从服务器获取数据
	 * 
	 * @param isFirst
	 *            是否是第一次
	 * @param isFresh
	 *            是否需要清空现有集合
	 */
	private void getVideos(boolean isFirst, boolean isFresh,
			final boolean isLoadMore) {
		if (isFirst) {
			UtilsLog.i("ClassVideoMainActivity", "isFirst is: " + true);
			showLoadingDialog("正在加载数据...");
		}
		// With nothing to load the loading dialog closes and isLoading stays false, so the reload
		// button keeps working.
		if (accountInfo == null || accountInfo.getUid() == 0) {
			cancelLoadingDialog();
			return;
		}
		AccountInfo accountInfo = AppServer.getInstance().getAccountInfo();
		if (accountInfo == null || accountInfo.getUid() == 0 || cid == 0) {
			cancelLoadingDialog();
			return;
		}
		isLoading = true;
		// nextID is the paging cursor: -1 asks for the first page, and each successful reply
		// stores the server's nextid for the next call. For example, a first reply with nextid 17
		// makes the next load-more send 17, and a reply with 0 makes onLoadMore stop asking.
		AppServer.getInstance().getVideos(accountInfo.getUid(), cid, nextID,
				new OnAppRequestListenerFriend() {
					@Override
					public void onAppRequestFriend(int code, String message,
							Object obj, int nextid) {
						// Both list indicators stop and isLoading is cleared whatever the result,
						// so the reload button and load-more can fire again.
						if (class_video_lv != null) {
							class_video_lv.stopLoadMore();
							class_video_lv.stopRefresh();
						}
						isLoading = false;
						cancelLoadingDialog();
						// Code 0 is success: the cursor advances and rows are added. Any other
						// code leaves nextID and isLoadSuccess unchanged, so a failure after an
						// earlier success keeps the reload panel hidden.
						if (code == 0) {
							nextID = nextid;
							isLoadSuccess = true;
							if (obj != null) {
								List<VideoBean> videos = (List<VideoBean>) obj;
								// With isFresh the list is emptied before adding, so a reload
								// after an upload replaces the rows instead of appending
								// duplicates.
								if (isFresh && videoList != null) {
									videoList.clear();
								}
								if (videoList != null) {
									videoList.addAll(videos);
								}
							}
						} else if (!isLoadSuccess) {
							isLoadSuccess = false;
						}
						if (!isFirst) {
							runOnUiThread(new Runnable() {
								public void run() {
									class_video_lv.stopLoadMore();
								}
							});
						}
						// Message 2 runs refreshReloadView first; then load-more sends 3 and every
						// other load sends 1, and both of those end in showView.
						mHandler.sendEmptyMessage(2);
						if (isLoadMore) {
							mHandler.sendEmptyMessage(3);
						} else {
							mHandler.sendEmptyMessage(1);
						}
					}
				});
	}

	private boolean isloadData = false;

	/**
	 * 对界面进行展示
	 */
	private void showView(boolean isNeedPositon) {

		// The first call builds the adapter over videoList and attaches it with this activity as
		// click listener; later calls pass the list to setList only when it holds rows.
		if (videoAdapter == null) {
			videoAdapter = new ClassVideoMainAdapter(this, videoList);
			if (class_video_lv != null) {
				videoAdapter.setOnClickListener(this);
				class_video_lv.setAdapter(videoAdapter);
			}
		} else {
			if (videoList != null && videoList.size() != 0) {
				videoAdapter.setList(videoList);
			}
			isloadData = true;
		}

	}

	/**
	 * 刷新重新加载界面 当数据加载失败的时候，显示重新加载界面
	 */
	private void refreshReloadView() {
		// The loading dialog is closed here as well, since this runs after every load.
		cancelLoadingDialog();
		if (!isLoadSuccess) {
			reload_data_ll.setVisibility(View.VISIBLE);
			reload_data.setText("重新加载");
		} else {
			reload_data_ll.setVisibility(View.GONE);
		}
	}

	/*** 实现 下拉刷新 上拉加载更多 ****/

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// nextID 0 means the server reported no further page. The no-more toast appears only when
		// fewer than 5 rows are loaded, and stopLoadMoreEnd ends the footer either way.
		if (nextID == 0) {
			if (videoList != null && videoList.size() < 5) {
				showToast("没有更多数据了");
			}
			if (class_video_lv != null) {
				class_video_lv.stopLoadMoreEnd();
			}
		} else {
			getVideos(false, false, true);
		}
	}

	/**
	 * 点击事件
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Positions are offset by one: position 1 maps to videoList index 0, and position 0 is
		// skipped by the check below.
		if(videoList==null || videoList.size()<=position-1){
			showToast("数据错误");
			return;
		}
		if (position - 1 > -1) {
			if (videoList == null || videoList.get(position - 1).getFilename() == null
					|| videoList.get(position - 1).getFilename().equals("")) {
				showCenterToast("该视频已损坏");
			}else{
				
				// On Wi-Fi playback starts at once; on any other connected network a dialog asks
				// first, and its confirm button re-reads the same entry from videoList when
				// pressed.
				if (AppUtils.isNetworkAvailable(this)) {
					if (AppUtils.isWifiNetWork(this)) {
						String videoId = videoList.get(position - 1).getFilename();
						startPlayVideo(videoId);
					} else {
						showDialog(
								"网络连接提醒",
								"您现在使用的是运营商网络，继续观看可能会被运营商收取流量费用",
								"我是土豪", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										String videoId = videoList.get(position - 1).getFilename();
										startPlayVideo(videoId);

									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

					}
				} else {
					showCenterToast("网络不可用，请检查网络设置");
				}
			}
		}
	    }
	/**
	 * video播放
	 * 
	 * @param filename
	 */
	private void startPlayVideo(String filename) {
		UtilsLog.e("ClassVideoMainActivity", "准备播放：" + "videoid : " + filename);
		// Filenames containing the fixed prefix checked here open in PLVideoTextureActivity as a
		// path, with mediaCodec and liveStreaming set to 0; any other value, null included, goes
		// to VideoPlayActivity as a video id.
		if (filename != null && filename.contains("http://media.cdn.example/")) {
			UtilsLog.e("ClassVideoMainActivity", "开始播放：" + filename);
			Intent intent = new Intent(ClassVideoMainActivity.this,
					PLVideoTextureActivity.class);
			intent.putExtra("videoPath", filename);
			intent.putExtra("mediaCodec", 0);
			intent.putExtra("liveStreaming", 0);
			startActivity(intent);
		} else {
			Intent intent = new Intent(ClassVideoMainActivity.this,
					VideoPlayActivity.class);
			intent.putExtra("videoId", filename);
			intent.putExtra("intent_ccvideo_type", "ccvideo_type_timetree");
			startActivity(intent);
		}

	}

	@Override
	public void deleteVideo(final int Objposition, final VideoBean video) {
		// Item 0 opens the title editor and item 1 asks to delete; both use the adapter's position
		// directly as a videoList index, without onItemClick's one-step offset.
		CharSequence[] items = new String[] { "修改标题", "删除视频" };
		showDialogItems(items, "提示", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					modifyTitle(Objposition, video);
					break;
				case 1:
					doDeleteVideo(Objposition, video);
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * 修改视频标题的界面
	 * 
	 * @param Objposition
	 * @param video
	 */
	private void modifyTitle(int Objposition, VideoBean video) {
		// Uses request code 6; onActivityResult matches the reply by resultCode RESULT_EDIT and
		// reads clickposition and edittext back to call UpdateTitle.
		Intent intent = new Intent(this, EditActivity.class);
		if (videoList != null && videoList.get(Objposition).getTitle() != null) {
			intent.putExtra("text", videoList.get(Objposition).getTitle());
		} else {
			intent.putExtra("text", "");
		}
		intent.putExtra("clickposition", Objposition);
		intent.putExtra("title", "修改视频标题");
		intent.putExtra("intputtype", "intputtype_string");
		startActivityForResult(intent, 6);
	}

	/**
	 * 删除视频
	 * 
	 * @param position
	 *            第几个item
	 * @param video
	 */
	public boolean doDeleteVideo(final int position, final VideoBean video) {
		// The checks run inside the confirm handler, so they see videoList as it is when the user
		// confirms; the method itself returns false at once, before the dialog is answered.
		showDialog("确定", "您确定要删除该视频吗？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (videoList == null || videoList.get(position).getVideoid() == null
						|| videoList.get(position).getVideoid().equals("")) {
					showToast("该视频源有问题，请刷新界面试试");
					return;
				}

				AccountInfo accountInfo = AppServer.getInstance().getAccountInfo();
				if (accountInfo == null || accountInfo.getUid() == 0 || cid == 0) {
					UtilsLog.i("ClassVideoMainActivity",
							"accountInfo == null || accountInfo.getUid() == 0 || cid == 0");
					return;
				}
				AppServer.getInstance().deleteVideo(accountInfo.getUid(), cid,
						videoList.get(position).getVideoid(), new OnAppRequestListener() {
							@Override
							public void onAppRequest(int code, String message, Object obj) {
								if (code == 0) {
									showToast("删除成功");
									// The index is checked again against the current size because
									// the list may have changed while the request was pending; a
									// failure is only logged.
									if (videoList.size() > position && videoAdapter != null) {
										videoList.remove(position);
										videoAdapter.notifyDataSetChanged();
									}
								} else {
									UtilsLog.i("ClassVideoMainActivity", "deletevideo fail: " + message);
								}
							}
						});
			}
		});
		return false;
	}

	/**
	 * 修改标题
	 * 
	 * @param position
	 * @param edittext
	 */
	private void UpdateTitle(final int position, final String edittext) {
		// An out-of-range position, or a missing account or cid, returns without sending any
		// request.
		if (videoList == null || videoList.size() <= position) {
			return;
		}
		AccountInfo accountInfo = AppServer.getInstance().getAccountInfo();
		if (accountInfo == null || accountInfo.getUid() == 0 || cid == 0) {
			return;
		}
		AppServer.getInstance().updateVideoTitle(accountInfo.getUid(), cid,
				videoList.get(position).getVideoid(), edittext,
				new OnAppRequestListener() {
					@Override
					public void onAppRequest(int code, String message,
							Object obj) {
						if (code == 0) {
							if (videoList.size() > position
									&& videoAdapter != null) {
								VideoBean mvideo = videoList.get(position);
								mvideo.setTitle(edittext);
								updateVideoFromList(videoList, mvideo);
								videoAdapter.notifyDataSetChanged();
							}
						} else {
							UtilsLog.i("ClassVideoMainActivity",
									"deletevideo fail: " + message);
						}
					}
				});
	}

	/**
	 * 更新videolist视频
	 * 
	 * @param videoBeans
	 * @param videoBean
	 */
	private void updateVideoFromList(List<VideoBean> videoBeans,
			VideoBean videoBean) {
		// Stores the bean in the first entry whose video id equals its own; equals is called on
		// each entry's id up to the match, so those ids must be non-null. With no match the list
		// stays unchanged.
		for (int i = 0; i < videoBeans.size(); i++) {
			if (videoBeans.get(i).getVideoid().equals(videoBean.getVideoid())) {
				videoBeans.set(i, videoBean);
				break;
			}
		}
	}

	/**
	 * 点击事件
	 * 
	 * @param view
	 */
	@OnClick({ R.id.left_btn, R.id.right_tv })
	public void viewClick(View view) {
		switch (view.getId()) {
		case R.id.left_btn:
			finish();
			break;

		case R.id.right_tv:
			CharSequence[] items = { "录制视频", "本地视频" };
			showDialogItems(items, null, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					if (item == 0) {
						// Recording runs through ViewUtil with request code 10001 only when
						// AppContext reports isQupaiOk, otherwise a dialog says the phone is
						// unsupported; the other item opens VideoSelectedActivity with intent_from
						// set to this activity's name.
						if (AppContext.getInstance().isQupaiOk) {
							ViewUtil.getInstance().startRecordActivity(
									ClassVideoMainActivity.this, 10001);
						} else {
							new AlertDialog.Builder(ClassVideoMainActivity.this)
									.setTitle("提 示")
									.setMessage("抱歉！您手机版本太低，暂不支持视频功能。")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,int which) {
													dialog.dismiss();
												}
											}).create().show();
						}
					} else {
						Intent videoSelecteIntent = new Intent(ClassVideoMainActivity.this,VideoSelectedActivity.class);
						videoSelecteIntent.putExtra("intent_from", "ClassVideoMainActivity");
						startActivity(videoSelecteIntent);
					}
				}
			});

			break;
		}
	}

	/**
	 * 录制视频后回调接口
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 10001) {

				// Reads the recorder's output path and thumbnails; only thum[0] is used, so at
				// least one thumbnail is expected.
				RecordResult result = new RecordResult(data);

				String videoPath = result.getPath();
				UtilsLog.e("ClassVideoMainActivity", "videoPath" + videoPath);
				String[] thum = result.getThumbnail();
				UtilsLog.e("ClassVideoMainActivity", "videoThum" + thum[0]);
				String newVideoPath = FileUtils.newOutgoingFilePath();
				// The video goes to a fresh outgoing path from FileUtils, while the thumbnail
				// target is the recorded path plus .jpg, e.g. a recording at /d/v.mp4 gives
				// /d/v.mp4.jpg.
				String newThumbPath = videoPath + ".jpg";
				// If the video moved but the thumbnail move failed, the new video file exists, so
				// the check in the catch lets publishing continue.
				try {
					Files.move(new File(videoPath), new File(newVideoPath));
					Files.move(new File(thum[0]), new File(newThumbPath));
				} catch (IOException e) {
					UtilsLog.i("ClassVideoMainActivity", "视频、图片拷贝失败");
					showToast("拷贝失败");
					e.printStackTrace();
					// Without the video at the new path the draft is kept and nothing is published.
					if (!new File(newVideoPath).isFile()) {
						return;
					}
				}
				// The recorder draft is deleted once the video is at its new path.
				QupaiDraftManager draftManager = new QupaiDraftManager();
				draftManager.deleteDraft(data);

				Intent intent = new Intent(ClassVideoMainActivity.this,
						PublicReleaseShowActivity.class);
				// PublicReleaseShowActivity receives the moved video path, and
				// MediaUtil.checkMedia is then called on that same path.
				intent.putExtra("intent_type", "video");
				intent.putExtra("media_url", newVideoPath);
				startActivity(intent);
				MediaUtil.checkMedia(newVideoPath);
			}
		} else if (resultCode == EditActivity.RESULT_EDIT) {

			// Dispatch here is by resultCode, not requestCode; clickposition reads as 0 when
			// absent, and a null or empty text sends no update.
			if (data.getExtras() != null) {
				String edittext = data.getExtras().getString("edittext");
				int clickpotion = data.getExtras().getInt("clickposition");
				if (edittext != null && !edittext.equals("")) {
					UpdateTitle(clickpotion, edittext);
				}
			}

		} else if (resultCode == RESULT_CANCELED) {
			// Any cancelled result, whatever its request code, shows this toast.
			showToast("视频已取消");
		}
	}

	/**
	 * 接收事件
	 */
	@Override
	public void onEventMainThread(AppEvent event) {
		// Upload events by type: 39 binds the upload service, 35 reports progress, 36 reports
		// failure, 40 unbinds after success, and 43 reloads the list from the first page.
		int type = event.getType();
		switch (type) {
		case 40:
			UtilsLog.i("ClassVideoMainActivity", "上传成功，解绑视频上传服务");
			unbindCCUploaderService();
			break;

		case 35:
			// The progress value is unboxed from the event params, so it must be present as an
			// Integer or the cast throws.
			postStatus = 1;
			String fileType = (String) event.getParams().get("entent_param_type");
			if (fileType != null && fileType.equals("video")) {
				int percentProgress = (int) event.getParams().get("event_param_progress");
				UtilsLog.i("ClassVideoMainActivity", "上传进度: " + percentProgress);
				initProgress(percentProgress);
			} else {
				UtilsLog.i("ClassVideoMainActivity", "postType is null or not video： " + fileType);
			}

			break;

		case 36:
			UtilsLog.i("ClassVideoMainActivity", "视频上传失败");
			// Setting 3 is what lets the continue button's listener post event 38 for a retry.
			postStatus = 3;
			tv_continue.setVisibility(View.VISIBLE);
			showToast("网络异常，请稍后再试");
			break;

		case 39:
			UtilsLog.i("ClassVideoMainActivity", "绑定服务");
			String file_url = (String) event.getParams().get("event_param_video_localurl");
			// The service gets the local file from the event's param and a description naming the
			// uploader by the account's real name.
			Intent uploadService = new Intent(this, UploadClassVideosService.class);
			uploadService.putExtra("title", "安卓时光树班级视频");
			uploadService.putExtra("tag", "安卓");
			String desc = AppServer.getInstance().getAccountInfo().getRealname();
			uploadService.putExtra("desc", "视频上传人:" + desc);
			uploadService.putExtra("filePath", file_url);
			uploadService.putExtra("categoryid", "");
			// BIND_AUTO_CREATE starts the service if needed, and onServiceConnected then calls
			// upload().
			bindService(uploadService, uploadVideoConnection, BIND_AUTO_CREATE);
			
			break;

		case 43:
			UtilsLog.i("ClassVideoMainActivity", "上传服务器ok，刷新界面");
			// 刷新界面
			nextID = -1;
			// With nextID reset to -1 and isFresh true, the list reloads from the first page and
			// its rows are replaced; the progress bar is then hidden.
			getVideos(false, true, false);
			if (upload_progress_rl != null) {
				upload_progress_rl.setVisibility(View.GONE);
			}
			break;

		default:

			break;
		}
	}

	private void initProgress(int percentProgress) {
		// Every progress update shows the bar, hides the continue button and sets its listener
		// again; that listener acts only when postStatus is 3, posting event 38 and hiding the
		// button.
		upload_progress_rl.setVisibility(View.VISIBLE);
		tv_continue.setVisibility(View.GONE);
		tv_progress.setVisibility(View.VISIBLE);
		tv_progress.setText(percentProgress + " %");
		pb_upload.setProgress(percentProgress);
		
		tv_continue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (postStatus == 3) {
					EventBus.getDefault().post(new AppEvent(38));
					tv_continue.setVisibility(View.GONE);
				}

			}
		});
	}

	/**
	 * 解绑视频上传服务
	 */
	private void unbindCCUploaderService() {
		UtilsLog.e("ClassVideoMainActivity", "unbindCCUploaderService");
		// Unbinds only after the service connected; if the connection never arrived or was lost,
		// the binder is null and nothing happens.
		if (uploadVideoBinder != null) {
			unbindService(uploadVideoConnection);
			uploadVideoBinder = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closing the dialog on stop keeps it from staying up while the activity is hidden.
		cancelLoadingDialog();
	}

	@Override
	public void onDestroy() {
		// Teardown releases what onCreate set up: EventBus and the receiver are unregistered,
		// event 42 is posted, the upload service is unbound and AppManager drops this activity.
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		unregisterReceiver(mReceiver);
		EventBus.getDefault().post(
				new AppEvent(42));
		// 解绑视频上传服务
		unbindCCUploaderService();
		// 应用管理关闭当前Activity
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * 物理按键实现监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue;
		switch (keyCode) {
		// Back finishes the activity and returns true so the key is consumed; other keys get the
		// default handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			returnValue = true;
			break;
		default:
			returnValue = super.onKeyDown(keyCode, event);
			break;
		}
		return returnValue;
	}

	/*********** 网络状态改变的时候的处理 ************/
	public class NetWorkStateReceive extends BroadcastReceiver {

		/**
		 * Refreshed on every broadcast rather than cached between them.
		 */
		private ConnectivityManager connectivityManager;
		private NetworkInfo info;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				// The banner hides only when there is an active network that reports itself
				// available; tapping it opens Wi-Fi settings, as set in initView.
				if (info != null && info.isAvailable()) {
					netCheckRL.setVisibility(View.GONE);
				} else {
					netCheckRL.setVisibility(View.VISIBLE);
					netCheckTv.setText("网络不可用，请检查您的网络设置。");
				}
			}
		}

	}
}
