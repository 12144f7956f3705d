/*
 * Lets the user compose a reply to a post, with optional images or an audio clip, and report when
 * it is ready to send. Picking a type in the type grid records currentType and opens the picker or
 * recorder. The matching panel is shown again in onResume. Sending a text-only reply calls the
 * send listener at once. With an attachment, UploadPostService is started and the listener waits
 * for event 60. getParams gives the current values to whoever handles onSend. The shared
 * AppContext.imgPathList and AppContext uploadFrom link this bar to the picker and upload screens.
 */
package com.valvivo.kindergaten.jxgd.square.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.fragment.BaseFragment;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.square.activity.AudioRecordActivity;
import com.valvivo.kindergaten.jxgd.square.activity.ImageScanActivity;
import com.valvivo.kindergaten.jxgd.square.activity.ImageSelectedActivity;
import com.valvivo.kindergaten.jxgd.square.adapter.PostImageAdapter;
import com.valvivo.kindergaten.jxgd.square.adapter.TextAndPicAdapter;
import com.valvivo.kindergaten.jxgd.square.service.UploadPostService;
import com.valvivo.kindergaten.jxgd.util.StringUtils;
import com.valvivo.core.log.UtilsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ReplyFragment extends BaseFragment {
	private View view;
	@ViewInject(R.id.layout_postdetail_sendcomment)
	RelativeLayout layout_reply;
	@ViewInject(R.id.layout_comment_more_choice)
	FrameLayout layout_more_choice;
	@ViewInject(R.id.gv_comment_type)
	GridView gv_types;
	@ViewInject(R.id.gv_comment_images)
	GridView gv_images;
	@ViewInject(R.id.layout_comment_audio)
	RelativeLayout layout_audio;
	@ViewInject(R.id.iv_comment_audioplay)
	ImageView iv_audioplay;
	@ViewInject(R.id.iv_comment_audiodelete)
	ImageView iv_audiodelete;
	@ViewInject(R.id.et_postdetail_sendcomment_comment)
	EditText et_comment;
	@ViewInject(R.id.tv_comment_duration)
	TextView tv_duration;
	
	private OnSendListener mOnSendListener;
	private OnHideListener mOnHideListener;

	/**
	 * Set only in publishComment, so getParams returns null for contents until the first send.
	 */
	private String contents;
	/**
	 * Empty means no attachment. It otherwise holds the joined image paths from showImages, the
	 * media url from event 58, or the uploaded url from event 60.
	 */
	private String file_url="";
	private String file_length="";
	private PostImageAdapter imageAdapter;
	/**
	 * 1 is text, 2 images, 3 video, 4 audio; it starts at 0, which initChoices ignores.
	 */
	private int currentType;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_reply, container, false);
		ViewUtils.inject(this, view);
		// Upload, progress and recording events reach the reply bar only while it is registered.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		init();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs again on return from the picker or recorder, so the panel for the type picked
		// before leaving is shown.
		initChoices();
	}
	
	private void initChoices(){
		switch (currentType) {
		case 2:
			showImages();
			break;
		case 4:
			showAudio();
			break;
		default:
			break;
		}
	}

	private void init() {
		List<Integer> picList = new ArrayList<Integer>();
		// The three icons pair by index with the three labels below; grid positions 0, 1 and 2 map
		// to types 2, 4 and 3.
		picList.add(R.drawable.ic_launcher);
		picList.add(R.drawable.ic_launcher);
		picList.add(R.drawable.ic_launcher);
		List<String> textList = new ArrayList<String>();
		textList.add("发图片");
		textList.add("发音频");
		textList.add("发视频");
		TextAndPicAdapter adapter = new TextAndPicAdapter(getActivity(),
				picList, textList);
		gv_types.setAdapter(adapter);
		gv_types.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					currentType = 2;
					startAnimActivity(ImageSelectedActivity.class);
					break;
				case 1:
					currentType = 4;
					startAnimActivity(AudioRecordActivity.class);
					break;
				case 2:
					currentType = 3;
					break;
				default:
					break;
				}
			}
		});

		// The adapter shows the shared AppContext.imgPathList; showImages refreshes it after the
		// picker changes that list.
		imageAdapter = new PostImageAdapter(getActivity(), AppContext.imgPathList);
		gv_images.setAdapter(imageAdapter);
		gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// the last cell is the "add" button while fewer than 9 images are picked
				if (position == gv_images.getCount() - 1
						&& AppContext.imgPathList.size() < 9) {
					startAnimActivity(ImageSelectedActivity.class);
				} else {
					Intent intent = new Intent(getActivity(),
							ImageScanActivity.class);
					intent.putExtra("type", "type_public_image");
					intent.putExtra("position", position);
					intent.putStringArrayListExtra("imglist",
							AppContext.imgPathList);
					startActivity(intent);
				}
			}
		});

		iv_audioplay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only flips the selected state of the icon; no playback is started here.
				if (iv_audioplay.isSelected()) {
					iv_audioplay.setSelected(false);
				}else{
					iv_audioplay.setSelected(true);
				}
			}
		});
		iv_audiodelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing file_url makes the next send go out as plain text; file_length is left
				// as it was.
				file_url="";
				showTypes();
			}
		});
	}

	@OnClick({ R.id.layout_postdetail_sendcomment,
		R.id.btn_postdetail_sendcomment_send,
		R.id.iv_postdetail_sendcomment_more,
		R.id.et_postdetail_sendcomment_comment })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_postdetail_sendcomment_more:
			AppContext.getInstance().uploadFrom="comment";
			ShowToast("功能尚未开放");
			break;
		// Tapping the bar's own layout closes it and tells the hide listener.
		case R.id.layout_postdetail_sendcomment:
			hideReply();
			break;
		case R.id.et_postdetail_sendcomment_comment:
			showReply();
			break;
		case R.id.btn_postdetail_sendcomment_send:
			publishComment();
			break;
		}
	}

	private void publishComment() {
		UtilsLog.e("ReplyFragment", "publish click");
		contents = et_comment.getText().toString().trim();
		// An empty file_url means there is no attachment, so the comment is sent as plain text
		// (type 1) and must not be empty. Otherwise an upload service starts, and the send
		// finishes when event 60 arrives. The upload is marked as started from here, so its
		// progress and completion events are handled below whatever screen set the flag before.
		if ("".equals(file_url)) {
			currentType=1;
			if("".equals(contents)){
				ShowToast("还没有内容呢");
			}else{
				hideReply();
				// The send listener must already be set through setOnSendListener, or this call
				// fails.
				mOnSendListener.onSend();
			}
		}else{
			AppContext.getInstance().uploadFrom="comment";
			Intent service=new Intent(getActivity(),UploadPostService.class);
			// Passes the current type, for example 2 for images or 4 for audio, so the service
			// knows how to treat file_url.
			service.putExtra("filetype", this.currentType);
			service.putExtra("file_url", file_url);
			getActivity().startService(service);
		}
	}
	
	/**
	 * Opens the bar with a custom hint. file_url is untouched, so an attachment picked earlier
	 * still goes through the upload branch on send.
	 */
	public void callReply(String hint){
		showReply();
		et_comment.setHint(hint);
		currentType=1;
	}
	
	/**
	 * Builds a new map on each call from the values at that moment. After event 60 this includes
	 * the uploaded url.
	 */
	public Map<Object, Object> getParams() {
		Map<Object, Object> params = new HashMap<Object, Object>();
		params.put("filetype", this.currentType);
		params.put("contents", contents);
		params.put("file_url", file_url);
		params.put("file_length", file_length);
		return params;
	}
	
	/**
	 * Clears the text and attachment fields, but leaves currentType, contents and
	 * AppContext.imgPathList as they are.
	 */
	public void resetParams() {
		et_comment.setText("");
		this.file_url = "";
		this.file_length = "";
	}

	private void showReply() {
		layout_reply.setVisibility(View.VISIBLE);
		// Hides the attachment panel so the keyboard and text field have the space.
		layout_more_choice.setVisibility(View.GONE);
		showSoftInput(et_comment);
	}

	private void hideReply() {
		hideSoftInput(et_comment);
		layout_reply.setVisibility(View.GONE);
		// The hide listener must be set through setOnHideListener before the bar is closed.
		mOnHideListener.onHide();
	}

	/**
	 * showTypes, showImages and showAudio each show the bar and panel, then show exactly one of
	 * the type grid, the image grid or the audio row.
	 */
	private void showTypes() {
		hideSoftInput(et_comment);
		layout_reply.setVisibility(View.VISIBLE);
		layout_more_choice.setVisibility(View.VISIBLE);
		gv_images.setVisibility(View.GONE);
		layout_audio.setVisibility(View.GONE);
		gv_types.setVisibility(View.VISIBLE);
	}
	
	private void showImages(){
		hideSoftInput(et_comment);
		layout_reply.setVisibility(View.VISIBLE);
		layout_more_choice.setVisibility(View.VISIBLE);
		gv_types.setVisibility(View.GONE);
		layout_audio.setVisibility(View.GONE);
		gv_images.setVisibility(View.VISIBLE);
		// Rebuilds file_url from the current image list each time the image panel is shown, so
		// images removed in the viewer are dropped.
		file_url=StringUtils.getListString(AppContext.imgPathList);
		imageAdapter.notifyDataSetChanged();
	}
	
	private void showAudio(){
		hideSoftInput(et_comment);
		layout_reply.setVisibility(View.VISIBLE);
		layout_more_choice.setVisibility(View.VISIBLE);
		gv_types.setVisibility(View.GONE);
		gv_images.setVisibility(View.GONE);
		layout_audio.setVisibility(View.VISIBLE);
		// file_url is the recorded media url that event 58 set.
	};

	public void setOnSendListener(OnSendListener mOnSendListener) {
		this.mOnSendListener = mOnSendListener;
	}

	public void setOnHideListener(OnHideListener mOnHideListener) {
		this.mOnHideListener = mOnHideListener;
	}

	public interface OnSendListener {
		public void onSend();
	}
	
	public interface OnHideListener {
		public void onHide();
	}
	
	@Override
	public void onEventMainThread(AppEvent event) {
		int type=event.getType();
		switch (type) {
		case 45:
			if ("comment".equals(AppContext.getInstance().uploadFrom)) {
				// The progress value is cast and unboxed to int, so a missing key here throws.
				int progress=(Integer) event.getParams().get("square_post_progress");
				this.setLoadingProgress(progress);
			}
			break;
		case 60:
			if ("comment".equals(AppContext.getInstance().uploadFrom)) {
				// Replaces the local paths with the uploaded url before onSend fires, so getParams
				// reports the uploaded location.
				file_url=(String) event.getParams().get("file_url");
				this.cancelProgressLoadingDialog();
				hideReply();
				mOnSendListener.onSend();
			}
			break;
		case 58:
			// Unlike events 45 and 60, this does not check uploadFrom. file_length is not set
			// here.
			file_url = (String) event.getParams().get("media_url");
			int duration=(Integer) event.getParams().get("media_duration");
			// Duration arrives in milliseconds and integer division truncates it, for example 2500
			// becomes 2 seconds.
			tv_duration.setText((duration/1000)+"秒");
			break;
		case 59:
			// Shows the progress dialog without checking uploadFrom; event 60 cancels it only for
			// comment uploads.
			this.showProgressLoadingDialog();
			break;
		default:
			break;
		}
	}
	
	
}
