/*
 * Shows one picture-book course passed in as a serialized BookCourse extra, choosing between a
 * video layout and a parsed-text layout. For a course with a video URL it loads a cover image,
 * opens the guide page in a web view with a loading and failure tip overlay, and shows two tabs
 * that swap between the guide scroll view and the text list. Tapping the cover or the play button
 * starts one of two player activities, picked by the URL. The course contents string is split on a
 * background thread by getGroup and getResultJson into typed CourseText items, which mHandler then
 * hands to CourseDetailAdapter on the main thread. The isFirst flag is shared by the web client
 * callbacks and the retry tap, so only the first outcome of each load changes the tip.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.kindergaten.jxgd.AppManager;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.activity.classvideo.VideoPlayActivity;
import com.valvivo.kindergaten.jxgd.adapter.base.ViewHolder;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.bean.BookCourse;
import com.valvivo.kindergaten.jxgd.bean.CourseText;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.player.PLVideoTextureActivity;
import com.valvivo.kindergaten.jxgd.util.AppUtils;
import com.valvivo.kindergaten.jxgd.util.ImageUtil;
import com.valvivo.kindergaten.jxgd.util.ScreenSizeHolder;
import com.valvivo.kindergaten.jxgd.util.StringUtils;
import com.valvivo.kindergaten.jxgd.util.Utils;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.kindergaten.jxgd.widget.SysWebView;
import com.valvivo.kindergaten.jxgd.widget.percent.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailActivity extends BaseActivity {

	@ViewInject(R.id.navigation_title)
	TextView tv_title;
	@ViewInject(R.id.webview_detail)
	SysWebView webview_detail;
	/**
	 * Despite its prefix, this is an ImageView: it shows the video cover, and tapping it starts
	 * playback just like the play button.
	 */
	@ViewInject(R.id.tv_cover)
	ImageView tv_cover;
	@ViewInject(R.id.navigation_left_btn)
	ImageView iv_left;
	@ViewInject(R.id.tv_course_title)
	TextView tv_course_title;
	@ViewInject(R.id.rbtn_coursedetail_show)
	RadioButton rbtn_coursedetail_show;
	@ViewInject(R.id.rbtn_coursedetail_message)
	RadioButton rbtn_coursedetail_message;
	@ViewInject(R.id.layout_detail_taber) // top tab
	PercentRelativeLayout layout_detail_taber;
	@ViewInject(R.id.scv_detail_show)
	ScrollView scv_detail_show;
	/**
	 * Underline under the two tabs; setTablineMargin moves it by changing its left margin so it
	 * sits under the checked tab.
	 */
	@ViewInject(R.id.line_course_toptab)
	View tabline;
	@ViewInject(R.id.lv_bookcourse_detal)
	ListView lv_bookcourse_detal;
	@ViewInject(R.id.progress_rl)
	RelativeLayout progress_rl;
	@ViewInject(R.id.layout_tip)
	RelativeLayout layout_tip;
	@ViewInject(R.id.iv_tip)
	ImageView iv_tip;
	@ViewInject(R.id.tv_tip)
	TextView tv_tip;
	
	/**
	 * Set from the "bookcourse" extra in initView and stays null when the intent has no extras;
	 * the uses shown all test for null first.
	 */
	private BookCourse bookCourse;
	private CourseDetailAdapter courseDetailAdapter;
	private AccountInfo accountInfo;
	private List<BookCourse> bookCourses = new ArrayList<BookCourse>();
	/**
	 * True while a web view load has not yet reported finish or error; the first of those
	 * callbacks clears it and decides the tip, and a retry tap sets it again.
	 */
	private boolean isFirst = true;
	/**
	 * Filled by the getGroup worker thread and read on the main thread by mHandler and the
	 * adapter; the worker posts its message only after it has finished filling the list.
	 */
	private List<CourseText> courseTexts = new ArrayList<CourseText>();
	/**
	 * Unparsed remainder of the contents string; each getResultJson pass cuts the consumed segment
	 * and its marker off the front.
	 */
	private String courseJson = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_course_detail);
		ViewUtils.inject(this);
		accountInfo = AppServer.getInstance().getAccountInfo();
		// initView must run before initData, because it reads bookCourse from the intent and
		// initData needs that to choose the layout.
		initView();
		initData();
	}

	private void initData() {
		// A non-empty video URL selects the video layout with tabs; otherwise only the parsed text
		// list is shown.
		if (bookCourse != null && !StringUtils.isEmptyString(bookCourse.getVideo_url())) {
			// 视频课程
			String coverurl;
			if(bookCourse != null && !StringUtils.isEmptyString(bookCourse.getCover())){
				coverurl = bookCourse.getCover();
			}else{
				// Without a cover, a fixed query string is appended to the video URL and the
				// result is used as the cover address.
				coverurl = bookCourse.getVideo_url()+ "?vframe/jpg/offset/1";
			}
			ImageUtil.asyncLoadFitImageByWidth(coverurl, tv_cover, 1.0, progress_rl);
			// The custom client drives the tip overlay and isFirst, so it has to be set before
			// loadUrl for the first load's callbacks to reach it.
			webview_detail.setWebViewClient(new MyWebViewClient());
			webview_detail.setDrawingCacheEnabled(true);
			initTips();
			// A null course turns into an empty string before it is passed to
			// AppUtils.replaceUnifiedUrl.
			webview_detail.loadUrl(AppUtils
					.replaceUnifiedUrl(bookCourse == null ? "" : bookCourse.getGuide_url()));
			
			// The guide tab starts out visible, which is the same state clickCourseShow sets.
			layout_detail_taber.setVisibility(View.VISIBLE);
			scv_detail_show.setVisibility(View.VISIBLE);
			lv_bookcourse_detal.setVisibility(View.GONE);
		}else{
			// 非视频课程
			layout_detail_taber.setVisibility(View.GONE);
			scv_detail_show.setVisibility(View.GONE);
			lv_bookcourse_detal.setVisibility(View.VISIBLE);
		}
	}
	
	private void initTips() {
		layout_tip.setVisibility(View.VISIBLE);
		tv_tip = (TextView) layout_tip.findViewById(R.id.tv_tip);
		iv_tip = (ImageView) layout_tip.findViewById(R.id.iv_tip);
		layout_tip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry: marks the reload as a fresh first load so that its finish or error
				// updates the tip again.
				isFirst = true;
				showLoadingTip();
				webview_detail.reload();
			}

		});
		// Set after the listener, which makes the tip clickable, so a tap while loading is ignored.
		showLoadingTip();
	}


	private void showLoadingTip() {
		layout_tip.setVisibility(View.VISIBLE);
		// The overlay is not clickable while loading, so taps cannot start another reload until
		// showFailedTip makes it clickable again.
		layout_tip.setClickable(false);
		iv_tip.setImageResource(R.drawable.anim_small_loading);
		((AnimationDrawable) iv_tip.getDrawable()).start();
		tv_tip.setText("努力加载中...");
	}

	private void showContent() {
		layout_tip.setVisibility(View.GONE);
		if (iv_tip.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) iv_tip.getDrawable()).stop();
		}
	}

	private void showFailedTip() {
		layout_tip.setVisibility(View.VISIBLE);
		// The overlay is clickable only in the failed state, where it acts as the retry button.
		layout_tip.setClickable(true);
		if (iv_tip.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) iv_tip.getDrawable()).stop();
		}
		iv_tip.setImageResource(R.drawable.common_tip_network_error);
		tv_tip.setText("网络不给力哦");
	}

	private void initView() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			bookCourse = (BookCourse) bundle.getSerializable("bookcourse");
		}
		tv_title.setText("绘本课教程");
		iv_left.setVisibility(View.VISIBLE);
		// A null course gives an empty heading; otherwise the Wi-Fi viewing hint is appended to
		// the title.
		tv_course_title.setText(bookCourse == null ? "" : bookCourse
				.getTitle() + "(温馨提示:视频教案建议在wifi环境下观看)");
		// Starts parsing off the main thread; the list is filled only later, when mHandler
		// receives message 1.
		getGroup(bookCourse == null ? null : bookCourse.getContents());
	}

	@OnClick({ R.id.rbtn_coursedetail_show, R.id.rbtn_coursedetail_message,
			R.id.navigation_left_btn,R.id.iv_btn_play,R.id.tv_cover })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.navigation_left_btn:
			finish();
			break;
		// The cover image and the play button share this branch, and playback starts only when the
		// course has a video URL.
		case R.id.tv_cover:
		case R.id.iv_btn_play:
			if (bookCourse != null
					&& !StringUtils.isEmptyString(bookCourse.getVideo_url())) {
				startPlayVideo(bookCourse.getVideo_url());
			}
			break;
		case R.id.rbtn_coursedetail_show:
			clickCourseShow();
			break;
		case R.id.rbtn_coursedetail_message:
			clickBookCourse();
			break;
		default:
			break;
		}
	}

	private void startPlayVideo(String videoId) {
		
		// URLs that contain this fixed host prefix go to PLVideoTextureActivity as a path with
		// mediaCodec and liveStreaming both 0; anything else goes to VideoPlayActivity as a video
		// id tagged with the timetree type.
		if(videoId != null && videoId.contains("http://qn.video.example/")){
			Intent intent = new Intent(this, PLVideoTextureActivity.class);
			intent.putExtra("videoPath",videoId);
			intent.putExtra("mediaCodec", 0);
			intent.putExtra("liveStreaming", 0);
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, VideoPlayActivity.class);
			intent.putExtra("videoId", videoId);
			intent.putExtra("intent_ccvideo_type", "ccvideo_type_timetree");
			startActivity(intent);
		}
	}

	private void clickCourseShow() {
		rbtn_coursedetail_show.setChecked(true);
		// Tab 0 puts the underline at the left edge.
		setTablineMargin(tabline, 0);
		lv_bookcourse_detal.setVisibility(View.GONE);
		scv_detail_show.setVisibility(View.VISIBLE);
	}

	private void clickBookCourse() {
		rbtn_coursedetail_message.setChecked(true);
		// Tab 1 moves the underline half a screen to the right.
		setTablineMargin(tabline, 1);
		lv_bookcourse_detal.setVisibility(View.VISIBLE);
		scv_detail_show.setVisibility(View.GONE);
	}

	/**
	 * @param lineText
	 * @param position
	 *            0 第一个TAB , 1 第二个TAB ...
	 */
	private void setTablineMargin(View lineText, int position) {

		// Each tab is half the screen wide: on a 1080-pixel screen, position 1 gives a left margin
		// of 540 and position 0 gives 0.
		int margin = (int) (ScreenSizeHolder.screenWidth * position / 2.0);
		ViewGroup.MarginLayoutParams margin_mlp = (ViewGroup.MarginLayoutParams) lineText
				.getLayoutParams();
		margin_mlp.setMargins(margin, 0, 0, 0);
	}
	

	/**
	 * Created as a field while the activity is built on the main thread, so messages posted by the
	 * parser thread are handled there and the adapter is attached on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 获取成功
				// If the result is empty, no adapter is set and the list shows nothing.
				if (courseTexts != null && courseTexts.size() != 0) {
					for (int i = 0; i < courseTexts.size(); i++) {
						UtilsLog.i("CourseDetailActivity",
								"第" + i + "条数据: ( type;" + courseTexts.get(i).getType() + ", content:" +
								courseTexts.get(i).getContent() + ")");						
					}
					courseDetailAdapter = new CourseDetailAdapter(
							CourseDetailActivity.this, courseTexts);
					lv_bookcourse_detal.setAdapter(courseDetailAdapter);
				} else {
					UtilsLog.i("CourseDetailActivity", "courseTexts is empty");
				}
				break;
			default:
				break;
			}
		}

	};


	/**
	 * Draws each CourseText according to its type: title, text and index each have their own
	 * layout, and any other or missing type is drawn as an image row.
	 */
	class CourseDetailAdapter extends BaseAdapter {

		private List<CourseText> list = new ArrayList<CourseText>();
		Context context;

		public CourseDetailAdapter(Context context, List<CourseText> list) {
			UtilsLog.i("CourseDetailActivity", "new CourseAdapter " + list.size());
			this.context = context;
			// Keeps the caller's list itself, so the adapter reads the same courseTexts instance
			// that the parser filled.
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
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
			UtilsLog.i("CourseDetailActivity", "getView");
			// A new row is inflated on every call, and convertView is never reused.
			View view =null;
			CourseText viewCourseText = list.get(position);
			if (viewCourseText != null && viewCourseText.getType() != null 
					&& viewCourseText.getType().equals("title")) {
				view = LayoutInflater.from(context).inflate(
						R.layout.item_activity_coursedetail_title, null);
			} else if (viewCourseText != null && viewCourseText.getType() != null 
					&& viewCourseText.getType().equals("text")) {
				view = LayoutInflater.from(context).inflate(
						R.layout.item_activity_coursedetail_text, null);
			} else if (viewCourseText != null && viewCourseText.getType() != null 
					&& viewCourseText.getType().equals("index")) {
				view = LayoutInflater.from(context).inflate(
						R.layout.item_activity_coursedetail_index, null);
			} else {
				view = LayoutInflater.from(context).inflate(
						R.layout.item_activity_coursedetail_image, null);
			}

			TextView tv_text;
			View view_line;
			TextView tv_index;
			ImageView iv_image;
			tv_text = ViewHolder.get(view, R.id.tv_text);
			view_line = ViewHolder.get(view, R.id.view_line);
			tv_index = ViewHolder.get(view, R.id.tv_index);
			iv_image = ViewHolder.get(view, R.id.iv_image);
			
			if (list == null || list.size() == 0) {
				UtilsLog.i("CourseDetailActivity", "set className fail,list is null or null value");
			} else {
				if (viewCourseText != null && viewCourseText.getType() != null
						&& viewCourseText.getType().equals("title")) {
					tv_text.setText(list.get(position).getContent());
				} else if (viewCourseText != null &&  viewCourseText.getType() != null
						&& viewCourseText.getType().equals("text")) {
					tv_text.setText(list.get(position).getContent());
				} else if (viewCourseText != null &&  viewCourseText.getType() != null
						&& viewCourseText.getType().equals("index")) {
					TextView tv_index1 = (TextView)view.findViewById(R.id.tv_index);
					String indexString = list.get(position).getContent();
					tv_text.setText(indexString);
					// Index content is split at the first '=': "3 = Wash hands" shows "3" as the
					// number and " Wash hands" as the text. Content without '=' shows the number 1
					// and the whole string as the text.
					if(indexString != null && indexString.contains("=")){
						String num = indexString.substring(0, indexString.indexOf("="));
						if(num != null){
							num = num.trim();
						}
						String content = indexString.substring(indexString.indexOf("=") +1, indexString.length());
						tv_index1.setText(num);
						tv_text.setText(content);
					}else{
						tv_index1.setText("1");
						tv_text.setText(indexString);
					}
				} else {
					ImageView iv_image1 = (ImageView)view.findViewById(R.id.iv_image);
					String imageurl = list.get(position).getContent();
					if(iv_image1 != null){
						if(imageurl != null){
							imageurl = imageurl.trim();
						}
						// The image is sized to 92.4% of the screen width at a 4:3 ratio: a
						// 1080-pixel screen gives 997 pixels wide and 747 high.
						int width = (int) (ScreenSizeHolder.screenWidth * 0.924);
						iv_image1.getLayoutParams().width= width;
						iv_image1.getLayoutParams().height=  (int)(width * 3 / 4.0);
						if(list.get(position) != null && !StringUtils.isEmptyString(imageurl)){
							ImageUtil.asyncLoadFitImageByWidth(imageurl, iv_image1, 1.0, null);							
						}
					}else{
						UtilsLog.i("CourseDetailActivity","图片布局为空，type:"+list.get(position).getType());
					}
				}
			} 
			
			return view;
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true keeps the web view from following any link or redirect on its own, so
			// the guide page cannot navigate away.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Once any page finishes, isFirst is false, so later load errors no longer replace the
			// content with the failure tip. A page that failed has shown the failure tip already and
			// keeps it.
			if (isFirst) {
				isFirst = false;
				showContent();
			}
			// For the blank page, cancelLoadingDialog is not called.
			if (!url.contains("http://about:blank")) {
				cancelLoadingDialog();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Only the first error of a load, before its page finishes, shows the failure tip.
			if (isFirst) {
				isFirst = false;
				showFailedTip();
			}
			// Errors for the blank page are not logged.
			if (!failingUrl.contains("http://about:blank")) {
				UtilsLog.e("CourseDetailActivity",
						"errorcode = " + errorCode + ",description = "
								+ description + ",failingUrl=" + failingUrl);
			}
		}

	}
	
	
	
	/**
	 * 显示字符串中的图/标/文/索标
	 * 
	 * 跳过\r \n， 快读显示
	 * 		
	 * 分行显示
	 * 
	 * @param source
	 */
	private void getGroup(final String source) {
		UtilsLog.i("CourseDetailActivity", "getGroup");
		// Empty contents are not parsed, so mHandler receives no message and the list never gets
		// an adapter.
		if (!StringUtils
				.isEmptyString(source)) {
			UtilsLog.i("CourseDetailActivity", "source is empty");
			new Thread(new Runnable() {
				@Override
				public void run() {
					UtilsLog.i("CourseDetailActivity", "start run");
					// Cleared first so that the list holds only the segments of this source.
					courseTexts.clear();
					// Line breaks are removed before parsing, so markers and content are matched
					// as a single line.
					courseJson = source.replace("\r\n", "").replace("\n", "");

					// Each pass consumes one segment; the loop ends when a pass finds no marker or
					// when a marker ends the string.
					while ( getResultJson()) {
						UtilsLog.i("CourseDetailActivity",courseJson);
					}
					UtilsLog.i("CourseDetailActivity", "sendEmptyMessage");
					// Posted only after parsing has finished, so the main thread reads a complete
					// courseTexts.
					mHandler.sendEmptyMessage(1);
				}

			}).start();

		}

	}

	/**
	 * 从 courseJson 中取出下一段内容
	 * 
	 * @return 是否还有剩余内容需要继续解析
	 */
	private boolean getResultJson() {
		// Markers end a segment rather than start it: the text before the chosen marker becomes
		// one CourseText of that marker's type.
		boolean boo = false;
		UtilsLog.i("CourseDetailActivity", "getResultJson");
		if (!StringUtils.isEmptyString(courseJson)) {
			// The title, text and image markers are six characters long and the index marker is
			// seven, which are the lengths skipped below.
			int isExstTitle = courseJson.indexOf("<标><@>");
			int isExstText = courseJson.indexOf("<文><@>");
			int isExstIndex = courseJson.indexOf("<索标><@>");
			int isExstImage = courseJson.indexOf("<图><@>");
			// When no marker is left, false is returned, so any text after the last marker is
			// never added.
			if (isExstTitle == -1 && isExstText == -1 && isExstIndex== -1 && 
									isExstImage == -1) {
				UtilsLog.i("CourseDetailActivity", "all is -1");
			}else if(isExstTitle == Utils.getIndex(isExstTitle, isExstText, isExstIndex,
										isExstImage)){
				// 添加title
				UtilsLog.i("CourseDetailActivity", "add title");
				// The branch taken is the marker whose position equals the value Utils.getIndex
				// returns for all four positions.
				courseTexts.add(new CourseText("title", courseJson.substring(0,
						isExstTitle)));
				// Example: in "Intro<标><@>Hello" the title marker is at 5, so the title "Intro" is
				// added; 5 + 6 = 11 is less than the length of 16, so "Hello" is kept for the next
				// pass.
				if (isExstTitle + 6 < courseJson.length()) {
					courseJson = courseJson.substring(isExstTitle + 6,
							courseJson.length());
					boo = true;
				}
			} else if (isExstText == Utils.getIndex(isExstTitle, isExstText, isExstIndex,
												 isExstImage)) {  
				// 添加text
				UtilsLog.i("CourseDetailActivity", "add text");
				courseTexts.add(new CourseText("text", courseJson.substring(0,
						isExstText)));
				if (isExstText + 6 < courseJson.length()) {
					courseJson = courseJson.substring(isExstText + 6,
							courseJson.length());
					boo = true;
				}
			} else if (isExstIndex == Utils.getIndex(isExstTitle, isExstText,
												isExstIndex, isExstImage)) {  
				// 添加index
				UtilsLog.i("CourseDetailActivity", "add index");
				courseTexts.add(new CourseText("index", courseJson.substring(0,
						isExstIndex)));
				// The index marker is one character longer, so seven characters are skipped here.
				if (isExstIndex + 7 < courseJson.length()) {
					courseJson = courseJson.substring(isExstIndex + 7,
							courseJson.length());
					boo = true;
				}
			} else {
				// 添加image
				UtilsLog.i("CourseDetailActivity", "add image");
				// Reached when none of the other three positions matched the chosen one.
				courseTexts.add(new CourseText("image", courseJson.substring(0,
						isExstImage)));
				if (isExstImage + 6 < courseJson.length()) {
					courseJson = courseJson.substring(isExstImage + 6,
							courseJson.length());
					boo = true;
				}
			}
		}else{
			UtilsLog.i("CourseDetailActivity", "courseJson is empty");
		}
		// boo stays false when a marker ends the string, so the loop stops and the last segment
		// and its marker are left in courseJson unread.
		return boo;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hands this activity to AppManager after the framework teardown in super.onDestroy.
		AppManager.getAppManager().finishActivity(this);
	}
}
