/*
 * Binds a list of Posts into feed rows and wires each row's taps. getView gives every row view one
 * ViewHolder, whose initData reads the post at the position through a weak reference to the
 * adapter, fills text and badges, and shows at most one media area picked by file_type: image
 * grid, video thumbnail, audio player or forwarded image. Delete and like taps only post AppEvents
 * on the default EventBus. Audio state shared across rows sits in lastAudioHolder and
 * lastAudioPost, set by the audio tap, reset by MyHandler and paused by holdAudioPlayer.
 */
package com.valvivo.kindergaten.jxgd.square.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.activity.classvideo.VideoPlayActivity;
import com.valvivo.kindergaten.jxgd.fragment.BaseFragment;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.square.activity.ImageScanActivity;
import com.valvivo.kindergaten.jxgd.square.activity.PostDetailActivity;
import com.valvivo.kindergaten.jxgd.square.entity.Posts;
import com.valvivo.kindergaten.jxgd.square.util.VideoUtil;
import com.valvivo.kindergaten.jxgd.square.util.WebViewUtil;
import com.valvivo.kindergaten.jxgd.util.AudioPlayUtil;
import com.valvivo.kindergaten.jxgd.util.EmojiParseUtil;
import com.valvivo.kindergaten.jxgd.util.ImageUtil;
import com.valvivo.kindergaten.jxgd.util.TimeUtil;
import com.valvivo.core.log.UtilsLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PostListAdapter extends BaseAdapter {
	private static final String TAG = "PostListAdapter";

	/**
	 * Kept as the caller's list, not a copy, so the owner's edits show after notifyDataSetChanged.
	 */
	private List<Posts> postList;
	private Context context;
	/**
	 * Row and post of the clip tapped last; both are null until the first audio tap and are always
	 * assigned together, which holdAudioPlayer and MyHandler rely on.
	 */
	private ViewHolder lastAudioHolder;
	private Posts lastAudioPost;
	/**
	 * Maps a video file_url to its thumbnail URL, filled by MThumbnailRequestListener on success
	 * so a later bind of the same video loads the image without a new request.
	 */
	private Map<String, String> ccMap;
	/**
	 * Given to AudioPlayUtil.initPlay so player messages reach MyHandler, which holds the adapter
	 * only weakly.
	 */
	private Handler handler=new MyHandler(this);

	public PostListAdapter(List<Posts> postList, BaseFragment fragment) {
		this.postList = postList;
		// The host activity starts screens and is cast to BaseActivity for toasts, so the fragment
		// must be attached when the adapter is built.
		this.context = fragment.getActivity();
		ccMap = new HashMap<String, String>();
	}

	@Override
	public int getCount() {
		return postList.size();
	}

	@Override
	public Object getItem(int position) {
		return postList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row view gets its holder built and stored as the tag; a recycled one reuses the
		// tag, so findView runs once per inflated view.
		if (convertView == null) {
			convertView = View.inflate(AppContext.getInstance(), R.layout.item_square_postlist, null);
			holder = new ViewHolder(this);
			holder.findView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.initData(position);
		return convertView;
	}

	/**
	 * Caches one row's child views and binds a post into them, reaching the adapter's list,
	 * context, cache and audio fields only through a weak reference.
	 */
	public static class ViewHolder {
		private TextView tv_username;
		private TextView tv_title;
		private TextView tv_content;
		private TextView tv_date;
		private TextView tvDelete;
		private ImageView ivTag;
		private TextView tv_goodnum;
		private TextView tv_commentnum;
		private RelativeLayout layout_audio;
		private RelativeLayout layout_video;
		private ImageView iv_video;
		private TextView tv_audioDuration;
		private ImageView iv_play;
		private ImageView iv_audiohide;
		private ImageView iv_audiolevel;
		private GridView gv_images;
		private ImageView ivImage;
		private View view_click;
		private View view_divider;
		private ImageView ivTop;
		private ImageView ivTransmit;
		private ImageView ivEssence;
		private WeakReference<PostListAdapter> reference;

		public ViewHolder(PostListAdapter adapter) {
			reference = new WeakReference<PostListAdapter>(adapter);
		}

		public void findView(View view) {
			view_divider = view.findViewById(R.id.view_postlist_divider);
			tv_username = (TextView) view.findViewById(R.id.tv_square_postlist_username);
			tv_title = (TextView) view.findViewById(R.id.tv_square_postlist_title);
			tv_content = (TextView) view.findViewById(R.id.tv_square_postlist_content);
			tv_date = (TextView) view.findViewById(R.id.tv_square_postlist_date);

			tvDelete = (TextView) view.findViewById(R.id.tv_square_postlist_itemdelete);

			ivTag = (ImageView) view.findViewById(R.id.iv_square_avatartag);

			tv_goodnum = (TextView) view.findViewById(R.id.tv_square_postlist_good);
			tv_commentnum = (TextView) view.findViewById(R.id.tv_square_postlist_comment);
			layout_audio = (RelativeLayout) view.findViewById(R.id.layout_square_postlist_audio);
			layout_video = (RelativeLayout) view.findViewById(R.id.layout_square_postlist_video);
			iv_video = (ImageView) view.findViewById(R.id.iv_square_postlist_video);
			tv_audioDuration = (TextView) layout_audio.findViewById(R.id.tv_square_postlist_audioduration);
			iv_play = (ImageView) layout_video.findViewById(R.id.iv_square_postlist_videoplay);
			iv_audiohide = (ImageView) layout_audio.findViewById(R.id.iv_square_postlist_soundhide);
			iv_audiolevel = (ImageView) layout_audio.findViewById(R.id.iv_square_postlist_soundlevel);
			gv_images = (GridView) view.findViewById(R.id.gv_square_postlist_images);

			ivImage = (ImageView) view.findViewById(R.id.iv_postdetail_image);

			view_click = view.findViewById(R.id.layout_item_for_click);
			
			ivTop = (ImageView) view.findViewById(R.id.iv_square_top);
			
			ivTransmit = (ImageView) view.findViewById(R.id.iv_square_transmit);
			
			ivEssence = (ImageView) view.findViewById(R.id.iv_square_essence);

		}

		public void initData(int position) {
			PostListAdapter adapter = reference.get();
			if (adapter != null) {
				// Captured by every listener set below; a later bind replaces those listeners with
				// ones for the new post.
				final Posts post = adapter.postList.get(position);

				// 点击列表项的时候，如果有网页地址就直接打开，否则进入话题详情界面
				view_click.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A null or empty url falls through to PostDetailActivity with the post
						// id.
						if (post.getUrl() != null && !"".equals(post.getUrl())) {
							WebViewUtil.getInstance().openWebBrowser(adapter.context, post.getUrl(), null);
						} else {
							Intent intent = new Intent(adapter.context, PostDetailActivity.class);
							intent.putExtra("postid", post.getPostid());
							adapter.context.startActivity(intent);
						}
					}
				});
				// Only the last row drops its divider; with 4 posts, position 3 hides it.
				if (position == adapter.postList.size() - 1) {
					view_divider.setVisibility(View.GONE);
				} else {
					view_divider.setVisibility(View.VISIBLE);
				}
				tv_username.setText(post.getNickname());
				
				//是否置顶
				if(post.getIstop()==1){
					ivTop.setVisibility(View.VISIBLE);
				}else{
					ivTop.setVisibility(View.GONE);
				}
				
				//是否精华
				if(post.getIstop()==0 && post.getIselite()==1) {
					// The elite badge shows only on posts that are not pinned, so a post with
					// istop 1 and iselite 1 shows just the top badge.
					ivEssence.setVisibility(View.VISIBLE);
				}else {
					ivEssence.setVisibility(View.GONE);
				}
				
				
				// 标题内容进行文字表情处理
				post.setTitle(EmojiParseUtil.getExpressionString(post.getTitle()));
				// The parsed title and content are written back into the Posts object, so later
				// reads of this post, including the empty checks below, see the parsed text.
				post.setContents(EmojiParseUtil.getExpressionString(post.getContents()));
				
				
				
				if ("".equals(post.getTitle())) {
					tv_title.setVisibility(View.GONE);
				} else {
					tv_title.setText(post.getTitle());
					tv_title.setVisibility(View.VISIBLE);
				}
				if ("".equals(post.getContents())) {
					tv_content.setVisibility(View.GONE);
				} else {
					tv_content.setText(post.getContents());
					tv_content.setVisibility(View.VISIBLE);
				}

				// 时间转换处理
				String formatTime = TimeUtil.getFormatTime3(post.getAddtime());
				tv_date.setText(formatTime);
				tvDelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 删除圈子对应的字段
						Map<Object, Object> params = new HashMap<Object, Object>();
						// Only the post id is sent; this adapter removes nothing, so the row stays
						// until a subscriber changes postList and refreshes.
						params.put("square_postid", post.getPostid());
						// 删除圈子对应的事件类型
						EventBus.getDefault().post(new AppEvent(49, params));
					}
				});
				// Delete and the avatar tag show only when the post's userid equals the signed-in
				// account's uid.
				if (post.getUserid() != AppServer.getInstance().getAccountInfo().getUid()) {
					tvDelete.setVisibility(View.GONE);
					ivTag.setVisibility(View.GONE);
				} else {
					tvDelete.setVisibility(View.VISIBLE);
					ivTag.setVisibility(View.VISIBLE);
				}
				// Counts are turned into strings before setText, which would otherwise treat an
				// int as a resource id.
				tv_goodnum.setText(post.getLikecnt() + "");
				tv_goodnum.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						UtilsLog.e(TAG, "action:somebody click button,send message");
						Map<Object, Object> params = new HashMap<>();
						// The whole Posts object is sent rather than its id, so a subscriber
						// receives this same instance.
						params.put("square_post", post);
						EventBus.getDefault().post(new AppEvent(47, params));
					}
				});
				if (post.getIslike() == 0) {
					tv_goodnum.setSelected(false);
				} else {
					tv_goodnum.setSelected(true);
				}
				tv_commentnum.setText(post.getCommentcnt() + "");
				// Every media view is hidden first so a recycled row keeps nothing from its
				// previous post; the case below then shows only its own view.
				ivImage.setVisibility(View.GONE);
				gv_images.setVisibility(View.GONE);
				layout_audio.setVisibility(View.GONE);
				layout_video.setVisibility(View.GONE);
				int type=post.getFile_type();

				//是否是转发 (转发：type==5，否则都隐藏上面这个图标)
				if(type ==5){
					ivTransmit.setVisibility(View.VISIBLE);
				}else{
					ivTransmit.setVisibility(View.GONE);
				}
				
				// file_type values other than 2 to 5 leave all media hidden.
				switch (type) {
				// 多图
				case 2:
					String url = post.getFile_url();
					if(!"".equals(url)){
						// file_url holds comma-separated URLs and at most the first three are
						// kept; "a,b,c,d" gives [a, b, c].
						String[] urls = url.split(",");
						final ArrayList<String> urllist = new ArrayList<>();
						for(int i=0;i<urls.length && i<3;i++){
							urllist.add(urls[i]);
						}
						gv_images.setVisibility(View.VISIBLE);
						PostListImageAdapter imgAdapter = new PostListImageAdapter(adapter.context, urllist);
						gv_images.setAdapter(imgAdapter);
						gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
								// Opens the image viewer at the tapped index with the whole kept
								// list; starting from the application context requires
								// FLAG_ACTIVITY_NEW_TASK.
								if(!"".equals(urllist.get(position))){
									Intent intent = new Intent(AppContext.getInstance(), ImageScanActivity.class);
									intent.putExtra("type", "type_postlist_image");
									intent.putExtra("position", position);
									intent.putStringArrayListExtra("imglist", urllist);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									AppContext.getInstance().startActivity(intent);
								}
							}
						});
					}
					break;
				// 视频
				case 3:
					layout_video.setVisibility(View.VISIBLE);
					iv_play.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(adapter.context, VideoPlayActivity.class);
							intent.putExtra("videoId", post.getFile_url());
							intent.putExtra("intent_ccvideo_type", "ccvideo_type_read");
							adapter.context.startActivity(intent);
						}
					});
					String videoUrl = post.getFile_url();
					// Videos on these hosts get a frame served by the CDN itself; others need a
					// thumbnail request unless ccMap already holds one.
					if (videoUrl != null && (videoUrl.contains("http://video.cdn.example/") || videoUrl.contains("http://media-cdn.example/"))) {
						ImageUtil.asyncLoadImage(videoUrl + "?vframe/jpg/offset/1", iv_video, 3);
					} else {
						// A cache miss starts an async thumbnail request; the listener keeps the
						// URL it was built with, so its result is cached under that key.
						String imgurl = adapter.ccMap.get(videoUrl);
						if (imgurl == null) {
							VideoUtil.getInstance().getCCVideoThumbnail(new MThumbnailRequestListener(this, videoUrl),
									videoUrl);
						} else {
							ImageUtil.asyncLoadImage(imgurl, iv_video, 3);
						}
					}
					break;
				// 音频
				case 4:
					layout_audio.setVisibility(View.VISIBLE);
					tv_audioDuration.setText(post.getFile_length() + "'");
					// iv_audiohide is visible while the post is not playing and hidden while it
					// plays.
					if (post.isPlay()) {
						iv_audiohide.setVisibility(View.GONE);
					} else {
						iv_audiohide.setVisibility(View.VISIBLE);
					}
					layout_audio.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The tapped row becomes the current audio row first: a first-ever tap
							// just records it, a tap on another post resets the previous row to
							// stopped, and a repeat tap keeps it. With A playing, tapping B marks
							// A stopped, then B's own flag decides play or pause.
							if (adapter.lastAudioPost == null) {
								adapter.lastAudioHolder = ViewHolder.this;
								adapter.lastAudioPost = post;
								iv_audiohide.setVisibility(View.GONE);
							} else if (adapter.lastAudioPost != post) {
								adapter.lastAudioHolder.iv_audiohide.setVisibility(View.VISIBLE);
								adapter.lastAudioPost.setPlay(false);
								adapter.lastAudioHolder = ViewHolder.this;
								adapter.lastAudioPost = post;
							}
							adapter.lastAudioHolder.iv_audiohide.setVisibility(View.GONE);
							// The post's play flag picks the action: playing pauses the shared
							// player and stops the level animation; stopped starts this post's
							// file through initPlay with the adapter's handler.
							if (post.isPlay()) {
								post.setPlay(false);
								AudioPlayUtil.getInstance().pausePlay();
								((AnimationDrawable) iv_audiolevel.getDrawable()).stop();
							} else {
								post.setPlay(true);
								try {
									AudioPlayUtil.getInstance().initPlay(post.getFile_url(), adapter.handler);
									((AnimationDrawable) iv_audiolevel.getDrawable()).start();
								} catch (Exception e) {
									e.printStackTrace();
									// Playback never started, so the next tap tries again.
									post.setPlay(false);
									iv_audiohide.setVisibility(View.VISIBLE);
								}
							}
						}
					});
					break;
				// 转发
				case 5:
					tv_content.setVisibility(View.GONE);
					// Only the first of the comma-separated URLs is shown, and the content text
					// stays hidden for this type.
					String imgurl = post.getFile_url();
					if(!"".equals(imgurl)){
						String[] imgsurl = imgurl.split(",");
						ivImage.setVisibility(View.VISIBLE);
						Glide.with(AppContext.getInstance()).load(imgsurl[0]).into(ivImage);
					}
					break;
				}
			}
		}

		/**
		 * Delivers a thumbnail to the row that asked, holding that row only weakly; errorCode 0
		 * caches the URL under videoId and loads it rounded, and any other code leaves the view as
		 * it was.
		 */
		static class MThumbnailRequestListener implements OnAppRequestListener {
			private WeakReference<ViewHolder> reference;
			private String videoId;

			public MThumbnailRequestListener(ViewHolder holder, String videoId) {
				reference = new WeakReference<>(holder);
				this.videoId = videoId;
			}

			@Override
			public void onAppRequest(int errorCode, String errorMsg, Object resultObj) {
				ViewHolder holder = reference.get();
				if (holder != null) {
					PostListAdapter adapter = holder.reference.get();
					if (errorCode == 0) {
						adapter.ccMap.put(videoId, (String) resultObj);
						ImageUtil.asyncLoadRoundImage((String) resultObj, holder.iv_video, 8);
					}
				}
			}

		}

	}

	/**
	 * Handles messages sent to the handler given to AudioPlayUtil: what 1929 puts the last-played
	 * row back to stopped and needs an earlier audio tap to have set both audio fields; what 273
	 * shows a toast and releases the player.
	 */
	static class MyHandler extends Handler {

		private WeakReference<PostListAdapter> reference;
		public MyHandler(PostListAdapter adapter) {
			reference = new WeakReference<PostListAdapter>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			PostListAdapter adapter = reference.get();
			if (adapter != null) {
				switch (msg.what) {
				case 1929:
					((AnimationDrawable) adapter.lastAudioHolder.iv_audiolevel.getDrawable()).stop();
					adapter.lastAudioPost.setPlay(false);
					adapter.lastAudioHolder.iv_audiohide.setVisibility(View.VISIBLE);
					break;
				case 273:
					((BaseActivity) adapter.context).showToast("网络异常，请稍后再试");
					AudioPlayUtil.getInstance().relese();
					break;
				}
			}
		}
	}

	/**
	 * Pauses any clip started from this list, e.g. when the hosting screen leaves the foreground,
	 * and shows its row as stopped, so a tap plays it on.
	 */
	public void holdAudioPlayer() {
		if (lastAudioHolder != null) {
			// Checking the holder alone covers lastAudioPost, since the tap listener sets both
			// together; before the first audio tap nothing happens.
			lastAudioPost.setPlay(false);
			AudioPlayUtil.getInstance().pausePlay();
			((AnimationDrawable) lastAudioHolder.iv_audiolevel.getDrawable()).stop();
			lastAudioHolder.iv_audiohide.setVisibility(View.VISIBLE);
		}
	}

}
