/*
 * Shows the posts of one theme in a pull-to-refresh list, topped by a header holding the theme's
 * two images. getNewData resets the paging cursor to -1 and getData asks SquareViewModel for a
 * page. The weak-referenced listener then fills the shared posts list, builds or refreshes the
 * image header, switches between the tip layout and the list, and stores the next cursor. EventBus
 * events refresh, update or delete posts and drive an upload-progress header. headCount tracks how
 * many headers sit above the posts, so item clicks map to the right post.
 */
package com.valvivo.kindergaten.jxgd.square.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.db.DbHelper;
import com.valvivo.kindergaten.jxgd.fragment.BaseFragment;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListenerFriend;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.square.activity.PostDetailActivity;
import com.valvivo.kindergaten.jxgd.square.adapter.PostListAdapter;
import com.valvivo.kindergaten.jxgd.square.entity.Posts;
import com.valvivo.kindergaten.jxgd.square.entity.Theme;
import com.valvivo.kindergaten.jxgd.square.service.UploadPostService;
import com.valvivo.kindergaten.jxgd.square.viewmodel.SquareViewModel;
import com.valvivo.kindergaten.jxgd.util.AudioPlayUtil;
import com.valvivo.kindergaten.jxgd.util.ScreenSizeHolder;
import com.valvivo.kindergaten.jxgd.widget.xlist.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * desc：话题详情
 */
public class ThemeDetailFragment extends BaseFragment implements XListView.IXListViewListener {
	/**
	 * Filled by ViewUtils.inject in onCreateView, so it is null until then.
	 */
	@ViewInject(R.id.xListView)
	XListView mListView;
	@ViewInject(R.id.layout_tip)
	RelativeLayout layout_tip;
	private TextView tv_tip;
	private ImageView iv_tip;
	private PostListAdapter postListAdapter;
	private ArrayList<Posts> posts;
	private View layout_theme;
	private ImageView iv_theme1, iv_theme2;
	private View postProgress;
	private ProgressBar pb_upload;
	private TextView tv_progress;
	/**
	 * Paging cursor: -1 asks for a first page and makes the response clear the list, 0 makes
	 * onLoadMore stop with a toast, and any other value is passed on as the next page to fetch.
	 */
	private int nextId;
	/**
	 * initThemes raises this once for the image header and initProgress raises it for the upload
	 * header; event 44 lowers it again. With the theme header only it is 2, so clicking list
	 * position 2 opens posts.get(0).
	 */
	private int headCount = 1;// Number of list headers before the first post
	private int themeid;
	/**
	 * Set to 1 by event 45 and to 3 by event 46; the continue label only reacts when it is 3.
	 */
	private int postStatus;
	/**
	 * Post kind from event 45; it decides which event the continue label posts.
	 */
	private int postType;
	private TextView tv_continue;

	/**
	 * Holds the fragment only weakly, so a pending request does not keep a destroyed fragment
	 * alive; if it has been collected, the callback does nothing.
	 */
	static class MThemeDetailRequestListener implements OnAppRequestListenerFriend {
		private WeakReference<Object> reference;

		public MThemeDetailRequestListener(Object object) {
			reference = new WeakReference<Object>(object);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onAppRequestFriend(int code, String message, Object obj, int nextid) {
			ThemeDetailFragment fragment = (ThemeDetailFragment) reference.get();
			if (fragment != null) {
				if (code == 0) {
					List<Object> list = (List<Object>) obj;
					// Theme header
					List<Theme> themes = (List<Theme>) list.get(0);
					fragment.initThemes(themes);

					// A first page (nextId -1) replaces the list.
					if (fragment.nextId == -1) {
						fragment.posts.clear();
					}
					// The page's posts
					fragment.posts.addAll((List<Posts>) list.get(1));
					// Show the loaded posts
					fragment.initPosts();

					// An empty list shows the empty tip, otherwise the list.
					if (fragment.posts.isEmpty()) {
						fragment.showNullTip();
					} else {
						fragment.showContent();
					}

					// Record next request id
					fragment.nextId = nextid;
				} else {
					fragment.ShowToast("网络异常");
					// If no data list
					if (fragment.posts.isEmpty()) {
						fragment.showFailedTip();
					}
				}

				// Runs for success and failure alike, so the loading dialog and the refresh or
				// load-more animations always end.
				fragment.cancelLoadingDialog();
				fragment.onLoad();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_theme_detail, container, false);
		ViewUtils.inject(this, view);

		// onCreateView can run again for the same fragment instance, and EventBus rejects
		// registering a subscriber twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		// init must come first: getData reads themeid, and the response callback writes into posts
		// and the adapter created there.
		init();
		getNewData();

		return view;
	}

	private void init() {
		// onLoad turns load-more off again after every response.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions below headCount belong to header views and are ignored; subtracting
				// headCount turns a list position into a posts index.
				if (position - headCount >= 0) {
					Intent intent = new Intent(getActivity(), PostDetailActivity.class);
					intent.putExtra("postid", posts.get(position - headCount).getPostid());
					startActivity(intent);
				}
			}
		});

		posts = new ArrayList<Posts>();
		postListAdapter = new PostListAdapter(posts, this);
		mListView.setAdapter(postListAdapter);

		initTips();

		// Receive theme object
		themeid = AppContext.theme.getThemeid();

		// Cleared again in onDestroy.
		AppContext.getInstance().isFromTheme = true;
	}

	private void initTips() {
		layout_tip.setVisibility(View.VISIBLE);
		tv_tip = (TextView) layout_tip.findViewById(R.id.tv_tip);
		iv_tip = (ImageView) layout_tip.findViewById(R.id.iv_tip);
		showLoadingTip();

		// Tapping the tip reloads from the first page; showNullTip makes the tip unclickable
		// afterwards.
		layout_tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry loading on tap
				showLoadingTip();
				getNewData();
			}
		});
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
		mListView.setPullLoadEnable(false);
	}

	@Override
	public void onRefresh() {
		getNewData();
		AudioPlayUtil.getInstance().relese();
	}

	@Override
	public void onLoadMore() {
		// A cursor of 0 means the last response reported no further page.
		if (nextId == 0) {
			onLoad();
			ShowToast("没有更多数据了");
		} else {
			getData();
		}
	}

	/**
	 * Get new data
	 */
	private void getNewData() {
		nextId = -1;
		getData();
	}

	private void getData() {
		// -1 means there is no theme id, so no request is sent and the loading tip stays up.
		if (themeid == -1) {
			cancelLoadingDialog();
		} else {
			SquareViewModel.getInstance().getPostList(nextId, themeid, 0, new MThemeDetailRequestListener(this));
		}
	}

	/**
	 * Show loading
	 */
	private void showLoadingTip() {
		layout_tip.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);

		// The cast below assumes this drawable resource is an animation.
		iv_tip.setImageResource(R.drawable.anim_common_loading);
		((AnimationDrawable) iv_tip.getDrawable()).start();
		tv_tip.setText("努力加载中...");
	}

	/**
	 * Show failed image
	 */
	private void showFailedTip() {
		layout_tip.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);

		// The image may already be a static error or empty picture, and only an animation can be
		// stopped.
		if (iv_tip.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) iv_tip.getDrawable()).stop();
		}

		iv_tip.setImageResource(R.drawable.common_tip_network_error);
		tv_tip.setText("网络不给力哦");
	}

	/**
	 * Show list null tip
	 */
	private void showNullTip() {
		layout_tip.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);

		if (iv_tip.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) iv_tip.getDrawable()).stop();
		}

		iv_tip.setImageResource(R.drawable.common_tip_null_content);
		tv_tip.setText("还没有内容哦");
		layout_tip.setClickable(false);
	}

	/**
	 * Show data
	 */
	private void showContent() {
		layout_tip.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);

		if (iv_tip.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) iv_tip.getDrawable()).stop();
		}
	}

	/**
	 * Load posts
	 */
	private void initPosts() {
		postListAdapter.notifyDataSetChanged();
	}

	/**
	 * 加载Theme Info
	 */
	private void initThemes(List<Theme> themes) {
		// initThemes runs on every page response, so this check makes sure the header is inflated
		// and counted in headCount only once.
		if (layout_theme == null) { // Added once, as the list's image header
			layout_theme = View.inflate(getActivity(), R.layout.item_square_theme_detail, null);
			mListView.addHeaderView(layout_theme);
			headCount++;

			iv_theme1 = (ImageView) layout_theme.findViewById(R.id.iv_theme1);
			iv_theme2 = (ImageView) layout_theme.findViewById(R.id.iv_theme2);
		}

		// Only the first theme is used, so an empty theme list throws here; url2 is loaded first
		// and ends up in iv_theme2, url1 in iv_theme1.
		final String[] pictureList = { themes.get(0).getUrl2(), themes.get(0).getUrl1() };

		// Asynchronous loading picture
		new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < pictureList.length; i++) {
					DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
							.imageScaleType(ImageScaleType.EXACTLY).build();
					final Bitmap bm = ImageLoader.getInstance().loadImageSync(pictureList[i], options);
					final int index = i;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ImageView iv = null;
							if (index == 0) {
								iv = iv_theme2;
							} else if (index == 1) {
								iv = iv_theme1;
							}
							// A failed load gives a null bitmap and leaves the view unchanged.
							if (bm != null) {
								int w = bm.getWidth();
								int h = bm.getHeight();
								int screenWidth = ScreenSizeHolder.screenWidth;
								// Fits the image to the screen width while keeping its ratio. For
								// a 1080x540 image on a 720 px screen, scale is 1.5 and height is
								// 360.
								float scale = w * 1f / screenWidth;
								int height = (int) (h / scale);
								iv.setImageBitmap(bm);
								// Scale to the screen width
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
								iv.setLayoutParams(params);
							}
						}
					});
				}
			}
		}.start();

		// Listeners are set again on each response. arrow1 shows the second image and arrow2, and
		// arrow2 hides both.
		final ImageView iv_arrow1 = (ImageView) layout_theme.findViewById(R.id.iv_themedetail_arrow1);
		final ImageView iv_arrow2 = (ImageView) layout_theme.findViewById(R.id.iv_themedetail_arrow2);
		iv_arrow1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_arrow2.setVisibility(View.VISIBLE);
				iv_theme2.setVisibility(View.VISIBLE);
			}
		});
		iv_arrow2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_arrow2.setVisibility(View.GONE);
				iv_theme2.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onEventMainThread(final AppEvent event) {
		int type = event.getType();
		switch (type) {
		// Event 44 reloads the first page and drops the upload header, lowering headCount so
		// clicks still map to the right post.
		case 44:
			onRefresh();
			if (postProgress != null) {
				mListView.removeHeaderView(postProgress);
				headCount--;
				postProgress = null;
			}
			break;
		// Event 45 carries the upload percentage and post kind, and creates or updates the
		// progress header.
		case 45:
			postStatus = 1;
			postType = (Integer) event.getParams().get("square_post_type");
			int percentProgress = (Integer) event.getParams().get("square_post_progress");
			initProgress(percentProgress);
			break;
		// Events 54 and 52 remove or replace the post with that id, if it is loaded.
		case 54:
			int postid = (Integer) event.getParams().get("square_postid");
			deleteItem(postid);
			break;
		case 52:
			Posts post = (Posts) event.getParams().get("square_post");
			updateItem(post);
			break;
		// Only reacts to failures raised from this theme page. The first button restarts
		// UploadPostService; the second deletes every stored Posts row for the current account's
		// uid.
		case 41:
			String pageUser = (String) event.getParams().get("square_create_post_user");
			if ("square_create_post_theme".equals(pageUser)) {
				showDialog("温馨提示：", "网络异常，发布失败，是否重新发布？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent service = new Intent(getActivity(), UploadPostService.class);
						getActivity().startService(service);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						WhereBuilder whereBuilder = WhereBuilder.b("userid", "=", (AppServer.getInstance().getAccountInfo().getUid()));
						try {
							DbHelper.getDB(AppContext.getInstance()).delete(Posts.class, whereBuilder);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				});
			}
			break;
		// Event 46 marks state 3 and shows the continue label.
		case 46:
			postStatus = 3;
			// The continue label exists only once a progress event has built the header.
			if (tv_continue != null) {
				tv_continue.setVisibility(View.VISIBLE);
			}
			break;
		// Event 57 asks for confirmation, then posts event 48 carrying the same post id.
		case 57:
			showDialog("友情提示：", "确定删除本帖吗？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Map<Object, Object> params = new HashMap<Object, Object>();
					params.put("square_postid", (Integer) event.getParams().get("square_postid"));
					EventBus.getDefault().post(new AppEvent(48, params));
				}
			});
			break;
		default:
			break;
		}
	}

	private void initProgress(int percentProgress) {
		if (postProgress == null) {
			postProgress = View.inflate(getActivity(), R.layout.item_video_upload_progress, null);
			// The header is one tenth of the screen width tall, for example 72 px on a 720 px
			// screen.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (ScreenSizeHolder.screenWidth * 0.1));
			postProgress.setLayoutParams(params);
			mListView.addHeaderView(postProgress);
			headCount++;
			// Scrolls to the top so the new header is visible.
			mListView.setSelection(0);

			pb_upload = (ProgressBar) postProgress.findViewById(R.id.pb_square_upload);
			tv_progress = (TextView) postProgress.findViewById(R.id.tv_square_upload);
			tv_continue = (TextView) postProgress.findViewById(R.id.tv_square_upload_continue);
		} else {
			postProgress.setVisibility(View.VISIBLE);
		}

		// Every progress update hides the continue label; only event 46 shows it again.
		tv_continue.setVisibility(View.GONE);

		tv_progress.setText(percentProgress + "%");
		pb_upload.setProgress(percentProgress);

		// The listener is replaced on each update. In state 3, kinds 2 and 3 post event 56 and
		// kind 4 posts event 55; any other kind posts nothing, but the label is still hidden.
		tv_continue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (postStatus == 3) {
					switch (postType) {
					case 2:
						EventBus.getDefault().post(new AppEvent(56));
						break;
					case 3:
						EventBus.getDefault().post(new AppEvent(56));
						break;
					case 4:
						EventBus.getDefault().post(new AppEvent(55));
						break;
					}
					tv_continue.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * An id that is not in the list is ignored.
	 */
	private void updateItem(Posts post) {
		int position = getPositionInList(post.getPostid());
		if (position != -1) {
			posts.set(position, post);
			postListAdapter.notifyDataSetChanged();
		}
	}

	private void deleteItem(int postid) {
		int position = getPositionInList(postid);
		if (position != -1) {
			posts.remove(position);
			postListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Linear scan that returns the index of the first post with this id, or -1 when none matches.
	 */
	private int getPositionInList(int postid) {
		for (int i = 0; i < posts.size(); i++) {
			if (posts.get(i).getPostid() == postid) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pause audio playback when leaving the page
		postListAdapter.holdAudioPlayer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the flag set in init, and unregisters to match the registration made in
		// onCreateView.
		AppContext.getInstance().isFromTheme = false;
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
}
