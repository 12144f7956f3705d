/*
 * Shows a paged grid of web photos fetched from the API carried by the "photoevents" intent extra,
 * and lets the user add photos to that album or delete them. intData loads a page into
 * webPhotoList and rebuilds the photos/descs lists that the full-screen viewer uses. When the
 * server returns add/delete events, a leading "add" tile is inserted and editing is enabled.
 * Photos picked elsewhere arrive through onNewIntent and are handed to a bound
 * UploadWebPhotosService. Per-photo results come back as EventBus events to onEventMainThread,
 * which counts them and, once all succeed, registers the uploaded IDs through the "add" API and
 * reloads. State is shared with other screens through AppConstants.photocheckList,
 * AppConstants.IS_WEB_LOAD and AppContext.uploadWebsize.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.adapter.ImagesAdapter;
import com.valvivo.kindergaten.jxgd.adapter.WebPhotoAdapter;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.bean.Photo;
import com.valvivo.kindergaten.jxgd.bean.PhotoEvents;
import com.valvivo.kindergaten.jxgd.bean.WebPhoto;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;
import com.valvivo.kindergaten.jxgd.net.OnWebPhotoListenerPage;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.service.UploadWebPhotosService;
import com.valvivo.kindergaten.jxgd.util.AppConfig;
import com.valvivo.kindergaten.jxgd.util.AppConstants;
import com.valvivo.kindergaten.jxgd.util.FileUtils;
import com.valvivo.kindergaten.jxgd.util.GlideUtils;
import com.valvivo.kindergaten.jxgd.util.StringUtils;
import com.valvivo.kindergaten.jxgd.util.UpLoadManager;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.kindergaten.jxgd.widget.OptimizeGridView;
import com.valvivo.kindergaten.jxgd.widget.PullToRefreshView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives grid item clicks and pull-to-refresh callbacks, and the clicks of the header buttons.
 */
public class CommonWebPhotoActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener ,
		PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener{
	
	@ViewInject(R.id.right_tv)
	TextView right_tv;
	@ViewInject(R.id.header_title)
	TextView header_tv;
	@ViewInject(R.id.left_btn)
	ImageView left_iv;
	@ViewInject(R.id.classphoto)
	OptimizeGridView gridView;
	@ViewInject(R.id.pull_torefresh_contact)
	PullToRefreshView mPullToRefreshView;
	
	/**
	 * Backing list of the adapter. When photeEvents is non-empty, index 0 holds a placeholder
	 * titled "add" with photoid 0, so grid positions run one ahead of the photos/descs indices.
	 */
	private List<WebPhoto> webPhotoList = new ArrayList<WebPhoto>();
	private WebPhotoAdapter webPhotoAdapter;
	private AccountInfo accountInfo;
	private PhotoEvents intentEvents;
	/**
	 * Paging cursor from the last successful response: -1 before any load, and 0 means there is no
	 * further page (see onFooterRefresh).
	 */
	private int nextId = -1;
	/**
	 * Set to false while a page request is in flight, so header and footer refreshes cannot start
	 * overlapping requests.
	 */
	private boolean refreshAble = true;
	public boolean editAction = false;
	/**
	 * Event descriptors returned with each page. StringUtils.getPhotoEventByMethodName looks up
	 * their "add" and "del" entries to get the upload and delete APIs, and a non-empty list turns
	 * on the add tile and the edit button.
	 */
	private List<PhotoEvents> photeEvents;
	/**
	 * Cleared in onDestroy so that network callbacks arriving later skip UI work.
	 */
	private boolean isActivityExist = true;
	//上传进度进行
	@ViewInject(R.id.uploadlayout)
	View uploadView;
	@ViewInject(R.id.upload_progress)
	ProgressBar upload_progress;
	@ViewInject(R.id.upload_filename)
	TextView upload_tv;
	@ViewInject(R.id.albumupload_iv)
	ImageView albumupload_iv;
	@ViewInject(R.id.tv_uploadfail)
	TextView tv_uploadfail;
	@ViewInject(R.id.retry_upload)
	ImageView iv_retry_upload;
	@ViewInject(R.id.close_upload)
	ImageView iv_close_upload;
	private UploadWebPhotosService upload_service;
	/**
	 * Paths and titles handed to PhotoManager_ViewPager, index-aligned with each other and without
	 * the add placeholder.
	 */
	ArrayList<String> photos = new ArrayList<String>();
	ArrayList<String> descs = new ArrayList<String>();
	private String uploadDesc;
	/**
	 * Sets upload_service when the service connects. onEventMainThread dereferences
	 * upload_service, so upload events must not arrive before the connection is made.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service){
			upload_service = ((UploadWebPhotosService.MyBinder)service).getService();
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			upload_service = null;
		}
	};
	/**
	 * Holds the last comma-joined ID string passed to sendServiceImage.
	 */
	private String reUploadImages = "";
	/**
	 * Counts photos that have finished, whatever their outcome; upOkcout counts only successes.
	 * Both are reset by bindService and when a batch completes.
	 */
	private int uploadCout = 0;
	private int upOkcout = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_webphoto);
		// The guard avoids a second registration, which EventBus rejects with an exception.
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		accountInfo = AppServer.getInstance().getAccountInfo();
		UtilsLog.i("CommonWebPhotoActivity", "onCreate()");
		// Injection must run before initView, because the @ViewInject fields stay null until then.
		ViewUtils.inject(this);
		initView();
		intData(-1,true);
	}
	private void initView(){
		right_tv.setText("编辑");
		left_iv.setVisibility(View.VISIBLE);
		left_iv.setOnClickListener(this);
		right_tv.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
	}
	/**
	 * index is the paging cursor (-1 for the first page, otherwise nextId). isClearData chooses
	 * whether to replace the list or append to it. The intent is re-read on every call, so
	 * intentEvents reflects the intent the activity currently holds.
	 */
	private void intData(int index,final boolean isClearData){
		//获取当前传过来的实体
		Intent intent = getIntent();
		if(intent!=null && intent.getExtras()!=null){
			intentEvents = intent.getParcelableExtra("photoevents");
		}else{
			UtilsLog.i("CommonWebPhotoActivity", "intent!=null");
		}
		if(intentEvents!=null){
			header_tv.setText(intentEvents.getTitle());
			UtilsLog.i("CommonWebPhotoActivity", "title:"+intentEvents.getTitle()+", api:"+intentEvents.getApi());
			if(!StringUtils.isEmptyString(intentEvents.getApi())){
				// Cleared before the request and set back in the callback whatever code comes
				// back.
				refreshAble = false;
				AppServer.getInstance().getWebPhoto(intentEvents.getApi(), index, new OnWebPhotoListenerPage() {
					@Override
					public void onAppRequestFriend(int code, String f_msg, Object objFriendInfo,Object photoEvents,int nextid) {
						refreshAble = true;
						// Both indicators are completed because the same callback serves header
						// and footer refreshes.
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();
						if (code == 0){
							nextId = nextid;
							@SuppressWarnings("unchecked")
							List<WebPhoto> newWebPhotoList = (List<WebPhoto>) objFriendInfo;
							@SuppressWarnings("unchecked")
							List<PhotoEvents> photoEventses = (List<PhotoEvents>) photoEvents;
							if (newWebPhotoList != null && newWebPhotoList.size() != 0) {
								photeEvents = photoEventses;//添加和删除用的
								// On a fresh load the placeholder is added before the new items.
								// On an appended page it is already at index 0, so it is not added
								// again.
								if(isClearData){
									webPhotoList.clear();
								}
								if(photeEvents!=null && photeEvents.size()!=0){
									right_tv.setVisibility(View.VISIBLE);
									if(isClearData){
										WebPhoto webPhoto = new WebPhoto();
										webPhoto.setTitle("add");
										webPhoto.setPhotoid(0);
										webPhotoList.add(webPhoto);
									}
									webPhotoList.addAll(newWebPhotoList);
								}else{
									right_tv.setVisibility(View.GONE);
									webPhotoList.addAll(newWebPhotoList);
								}
								// Rebuilt over the whole list, not just the new page. For example,
								// [add, A, B] gives photos [A, B] after index 0 is removed, so
								// tapping grid position 2 opens viewer index 1.
								photos.clear();
								descs.clear();
								for(int i=0;i<webPhotoList.size();i++){
									WebPhoto imageitem = webPhotoList.get(i);
									photos.add(imageitem.getFilepath());
									descs.add(imageitem.getTitle()) ;
								}
								//查看大图使用
								boolean operationAble = false;
								if(photeEvents!=null && photeEvents.size()!=0){
									photos.remove(0);
									descs.remove(0);
									operationAble = true;
								}
								// A new adapter is built over the whole list after every page, and
								// operationAble tells it whether the add tile is present.
								webPhotoAdapter = new WebPhotoAdapter(CommonWebPhotoActivity.this, webPhotoList,null, operationAble);
								if(gridView!=null) {
									if(webPhotoAdapter==null){
										showToast("webPhotoAdapter is null");
									}
									gridView.setAdapter(webPhotoAdapter);
								}else{
									showToast("gridView是空");
								}
							}else{
								//如果没有获取到数据，但如果有添加和删除按钮
								UtilsLog.i("CommonWebPhotoActivity", "newWebPhotoList is empty nextid is "+nextId);
								// An empty page resets the grid only on a first or last page
								// (cursor -1 or 0). With events present, the grid is reduced to
								// the lone add tile so the user can still upload into an empty
								// album.
								if(nextId==-1||nextId==0){
									if(photoEventses!=null && photoEventses.size()!=0) {
										photeEvents = photoEventses;
										UtilsLog.i("CommonWebPhotoActivity", "");
										webPhotoList.clear();
										WebPhoto webPhoto = new WebPhoto();
										webPhoto.setTitle("add");
										webPhoto.setPhotoid(0);
										webPhotoList.add(webPhoto);
										webPhotoAdapter = new WebPhotoAdapter(CommonWebPhotoActivity.this, webPhotoList,null,true);
										gridView.setAdapter(webPhotoAdapter);
									}
								}
							}
						}
					}
				});
			}
		}else{
			UtilsLog.i("CommonWebPhotoActivity", "photeEvents == null");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// The left button first leaves edit mode, dropping the selection. Otherwise it clears
			// the upload flag and closes the screen.
			if(editAction){
				editAction = false;
				AppConstants.photocheckList.clear();
				showDelView(editAction);
				right_tv.setText("编辑");
				left_iv.setImageDrawable(getResources().getDrawable(R.drawable.selector_header_top_left));
			}else{
				//上传时按下回退键，全局变量状态变化
				if (AppConstants.IS_WEB_LOAD){
					AppConstants.IS_WEB_LOAD = false;
				}
				finish();
			}
			break;
		case R.id.right_tv:
			// Editing is blocked while UpLoadManager reports an upload in progress.
			if(UpLoadManager.isupload) {
				showToast("图片正在上传！");
				break;
			}
			if(!editAction){
				editAction = true;
				right_tv.setText("删除");
				showDelView(editAction);
				left_iv.setImageResource(R.drawable.icon_close);
			}else{
				//删除
				ArrayList<WebPhoto> checkList = WebPhotoAdapter.getCheckList();
				if (checkList.isEmpty()){
					showToast("请选择相册");
				}else {
					editAction = false;
					sumitDel();
					right_tv.setText("编辑");
					left_iv.setImageDrawable(getResources().getDrawable(R.drawable.selector_header_top_left));
				}
			}
			break;
		default:
			break;
		}
	}
	//切换适配器的删除选择状态
	public void showDelView(boolean action) {
		if (action){
			webPhotoAdapter.setAction(true);
			editAction = true;
			left_iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_close));
		}else{
			webPhotoAdapter.setAction(false);
			editAction = false;
		}
	}
	//删除相册，弹出确认框
	public void sumitDel() {
		if (AppConstants.photocheckList.isEmpty()||AppConstants.photocheckList.size()==0) {
			showToast("请选择相片");
			showDelView(false);
		}else {
			showDialog("删除相册提示", "你选择了删除"+AppConstants.photocheckList.size()+"个相片","删除" ,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					StringBuffer sb = new StringBuffer();
					for (WebPhoto album : AppConstants.photocheckList) {
						sb.append(album.getPhotoid() + ",");
					}
					String array = sb.toString();
					// The string is empty only when no photos are checked, because every entry
					// appends at least a comma.
					if(array.length()==0){
						showToast("删除失败");
						UtilsLog.i("CommonWebPhotoActivity","delete fail because photoid is null value");
					}else {
						array = array.substring(0, array.length() - 1);
						AppServer.getInstance().getAccountInfo();
						//删除web图片
						if(photeEvents != null && photeEvents.size() != 0){
							//得到添加和删除的实体类
							PhotoEvents deleEvents = StringUtils.getPhotoEventByMethodName(photeEvents, "del");
							String deleApi = deleEvents.getApi();
							AppServer.getInstance().deleteWebPhoto(//删除接口
									deleApi, array, new OnAppRequestListener() {
										@Override
										public void onAppRequest(int code,
												String msg, Object obj) {
											if(!isActivityExist)
												return;
											if (code == 0) {
												showToast("删除成功");
												// Removes the checked items from the adapter's own
												// list. List.remove(Object) matches by equals, so
												// the checked entries must equal the ones in the
												// list.
												List<WebPhoto> temp = webPhotoAdapter.getList();
												for (Object album : AppConstants.photocheckList) {
													temp.remove(album);
												}
												webPhotoAdapter.setList(temp);
												showDelView(false);
												AppConstants.photocheckList.clear();
												photos.clear();
												descs.clear();
												for(int i=0;i<temp.size();i++){
													WebPhoto imageitem = temp.get(i);
													// Skips only the placeholder, the entry whose title
													// is "add" and whose photoid is 0. This keeps
													// photos/descs aligned with grid positions minus
													// one.
													if(imageitem.getTitle()==null || !imageitem.getTitle().equals("add") || imageitem.getPhotoid() != 0){
														photos.add(imageitem.getFilepath());
														descs.add(imageitem.getTitle()) ;
													}
												}

											} else {
												showToast("删除失败");
												showDelView(false);
											}
										}
									});
						}
					}
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showDelView(false);
					ImagesAdapter.getCheckList().clear();
					AppConstants.photocheckList.clear();
				}
			});
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActivityExist = false;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rejects positions outside the list before the item is read.
		if(webPhotoList!=null && webPhotoList.size()>position&&position>-1){
			WebPhoto photo = (WebPhoto) parent.getItemAtPosition(position);
			if(photeEvents!=null&&photeEvents.size()!=0){
				if(editAction){
					//删除动作
					if(photo!=null){
						webPhotoAdapter.setCheck(position,view);
					}
				}else{
					// With events present, position 0 is the add tile, and other positions are
					// shifted by one to index the viewer lists, which leave out the placeholder.
					if(position == 0){
						//上传时点击添加失效
						if(AppConstants.IS_WEB_LOAD){
							showToast("图片正在上传！");
						}else{
							//点击添加调出图库
							AppContext.checkList.clear();
							Intent i = new Intent(this, GalleryActivity.class);
							i.putExtra("typefrom", "10");
							startActivity(i);
						}
					}else{
						//查看大图
						Intent intent = new Intent(this, PhotoManager_ViewPager.class);
						Bundle bundler = new Bundle();
						bundler.putStringArrayList("imglist", photos);
						bundler.putInt("position", position-1);
						bundler.putString("type", "param_web_photo");
						bundler.putStringArrayList("decslist", descs);
						intent.putExtras(bundler);
						startActivity(intent);
					}
				}
			}else{
				// Without events there is no add tile, so the grid position indexes photos/descs
				// directly.
				if(editAction){
					//删除动作
					if(photo!=null){
						webPhotoAdapter.setCheck(position,view);
					}else{
						showToast("photo is null");
					}
				}else{
					//查看大图
					Intent intent = new Intent(this, PhotoManager_ViewPager.class);
					Bundle bundler = new Bundle();
					bundler.putStringArrayList("imglist", photos);
					bundler.putInt("position", position);
					bundler.putString("type", "param_web_photo");
					bundler.putStringArrayList("decslist", descs);
					intent.putExtras(bundler);
					startActivity(intent);
				}
			}	
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null){
			UtilsLog.i("CommonWebPhotoActivity", "进入onNewIntent");
			Bundle bundle = intent.getExtras();
			String type = intent.getStringExtra("from_type");
			if (type != null && type.equals("uploadWebPhoto")) {
				UtilsLog.i("CommonWebPhotoActivity", "进入onNewIntent is uploadWebPhoto");
				if (bundle != null) {
					ArrayList<Photo> newPhotoList = bundle
							.getParcelableArrayList("photoList");
					//过滤掉空路径和"local"占位项
					ArrayList<Photo> uploadData = new ArrayList<>();
					if(newPhotoList != null){
						for(int i=0;i<newPhotoList.size();i++){
							Photo photo = newPhotoList.get(i);
							if(photo !=null&& photo.imgPath != null && !photo.imgPath.equals("") && !photo.imgPath.equals("local")){
								uploadData.add(photo);
							}
						}
					}
					if (uploadData != null && uploadData.size() != 0) {
						UtilsLog.i("CommonWebPhotoActivity",
								"get PHOTOLIST:" + uploadData.size());
						uploadDesc = bundle.getString("upload_desc");
						bindService(uploadData,"1");
						uploadView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	//上传图片ID  添加图片到相册
	private void sendServiceImage(String fromdesc,String images){
		AccountInfo accountInfo = AppServer.getInstance().getAccountInfo();
		accountInfo.getUid();
		accountInfo.getKid();
		accountInfo.getCid();
		accountInfo.getRole();
		showLoadingDialog("正在上传");
		if(photeEvents != null && photeEvents.size() != 0){
			//得到添加和删除的实体类
			PhotoEvents addEvents = StringUtils.getPhotoEventByMethodName(photeEvents, "add");
			String addApi = addEvents.getApi();
			AppServer.getInstance().uploadWebPhoto(addApi, images, fromdesc, new OnAppRequestListener() {
						@Override
						public void onAppRequest(int code,
												 String msg, Object obj) {
							// Even after the activity is gone, the shared upload state is cleared
							// so the next batch does not start with stale IDs.
							if(isActivityExist){
								cancelLoadingDialog();
								if (code == 0) {
									//图片上传成功后，清除图片ID集合
									AppContext.uploadWebsize = 0;
									AppContext.getInstance().getUploadWebList().clear();
									//刷新页面
			            intData(-1, true);
									showToast("上传成功");
									UtilsLog.i("CommonWebPhotoActivity", "sendServiceImage success");
								} else {
									UtilsLog.i("CommonWebPhotoActivity", "sendServiceImage fail: "+msg);
								}
							}else{
								AppContext.uploadWebsize = 0;
								AppContext.getInstance().getUploadWebList().clear();
							}
						}
					});
		}
	}
	//上传服务部分
	private void bindService(ArrayList<Photo> newPhotoList,String type){
		UtilsLog.i("CommonWebPhotoActivity", "bindService:"+type);
		uploadCout = 0;
		upOkcout = 0;
		UploadWebPhotosService.loadFailFlag = false;
		Intent intent = new Intent(this, UploadWebPhotosService.class);
		Bundle bundle = new Bundle();
		if(type.equals("1")){
			bundle.putParcelableArrayList("photoList", newPhotoList);
		}
		intent.putExtra("type", type);
		// A compressed copy is uploaded, so the file the service deletes afterwards is not the original.
		intent.putExtra("imagetype", "generalPhoto");
		intent.putExtras(bundle);
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
		UtilsLog.i("CommonWebPhotoActivity", "bindService: conn BIND_AUTO_CREATE");
	}
	@Override
	public void onEventMainThread(AppEvent event) {
		if(event.getType()==13){
			Message msg = event.getMsg();
			int position = event.getPosition();
			// Runs for every type-13 event, progress included, so upload_service must be connected
			// and the position must be inside its photo list.
			String upload = upload_service.getPhotos().get(event.getPosition()).imgPath;
			File file = new File(upload);
			UtilsLog.i("CommonWebPhotoActivity", "接受刷新消息: position "+position+", msg.what : "+msg.what);
			if(msg.what == -1){
				uploadCout++;
				UtilsLog.i("CommonWebPhotoActivity", "上传失败 "+position);
			}else if(msg.what == 1){
				uploadCout++;
				upOkcout++;
				UtilsLog.i("CommonWebPhotoActivity", "上传成功: uploadCout: "+uploadCout+", upOkcout: "+upOkcout+", uploadclasscirclesize: "+ AppContext.uploadWebsize);
				// All photos succeeded. The counters are zeroed first, so the completion check
				// below does not fire a second time for this batch.
				if(upOkcout == AppContext.uploadWebsize){
					uploadCout = 0;
					upOkcout = 0;
					UtilsLog.i("CommonWebPhotoActivity", "OnEventMainThread is UoloadSuceess finish");
					AppConstants.IS_WEB_LOAD = false;
					uploadView.setVisibility(View.GONE);
					tv_uploadfail.setVisibility(View.GONE);
					iv_close_upload.setVisibility(View.GONE);
					iv_retry_upload.setVisibility(View.GONE);
					FileUtils.deleteDirectory(AppConfig.UPLOAD_PATH);
					//解绑
					unbindService(conn);
					// The uploaded IDs come back as a comma-joined string; its trailing comma is
					// cut before sending, and nothing is sent when the string is empty.
					String images = StringUtils.getUploadListString(3);
					if (images != null && images.endsWith(",")) {
						images = images.substring(0, images.length() - 1);
						UtilsLog.i("CommonWebPhotoActivity", "begin to upload images: "+images);
					}
					if(images!=null&&!images.equals("")){
						reUploadImages = images;
						//图片上传
						sendServiceImage(uploadDesc,images);
					}
				}else{
					// The count shown includes failed photos, because uploadCout counts every
					// finished one.
					upload_tv.setText("已上传"+uploadCout+"张，共" + AppContext.uploadWebsize
							+ "张 .");
					// The next photo is shown; the last one has none (an earlier one failed or is still going up).
					if (event.getPosition() + 1 < upload_service.getPhotos().size()) {
						String apath = "file:///"
								+ upload_service.getPhotos().get(event.getPosition()+1).imgPath;
						GlideUtils.loadGeneralImage(AppContext.getInstance(), apath, albumupload_iv);
					}
				}
			}else if (msg.what == 2){
				UtilsLog.i("CommonWebPhotoActivity","正在上传" );
				upload_progress.setVisibility(View.VISIBLE);
				upload_tv.setVisibility(View.VISIBLE);
				tv_uploadfail.setVisibility(View.GONE);
				// The service sends the percentage of the request sent so far, as an Integer.
				int progress = (Integer) msg.obj;
				upload_progress.setProgress(progress);
			}else if(msg.what == 3){
				uploadCout++;
			}else{
				uploadCout++;
				UtilsLog.i("CommonWebPhotoActivity", "其他");
			}
			// Reached once every photo has reported. Any gap between the two counters means at
			// least one photo failed.
			if(uploadCout == AppContext.uploadWebsize){
				if(uploadCout != upOkcout){
					showToast("上传失败");
				}
				uploadCout = 0;
				upOkcout = 0;
				AppConstants.IS_WEB_LOAD = false;
				UtilsLog.i("CommonWebPhotoActivity", "上传完毕图片张数： "+AppContext.uploadWebsize);
				unbindService(conn);
			}else{
				UtilsLog.i("CommonWebPhotoActivity", "上次进度：upOkcout: "+upOkcout+", uploadCout: "+uploadCout+", 总数"+ AppContext.uploadWebsize);
			}
		}
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if(refreshAble){
			intData(-1, true);
		}
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// A cursor of 0 marks the last page. Otherwise the next page is appended. If a request is
		// in flight, its callback completes the footer indicator.
		if(nextId == 0){
			showCenterToast("没有更多数据了...");
			mPullToRefreshView.onFooterRefreshComplete();
		}else{
			if(refreshAble){
				intData(nextId, false);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back mirrors the left header button. In edit mode it only leaves edit mode and returns
		// without calling super, so the screen stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(editAction){
				editAction = false;
				AppConstants.photocheckList.clear();
				showDelView(editAction);
				right_tv.setText("编辑");
				left_iv.setImageDrawable(getResources().getDrawable(R.drawable.selector_header_top_left));
				return false;
			}else{
				//上传时按下回退键，全局变量状态变化
				if (AppConstants.IS_WEB_LOAD){
					AppConstants.IS_WEB_LOAD = false;
				}
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
