/*
 * Application subclass holding process-wide state: a static instance, plus an account and contacts
 * loaded lazily from the local database. It also holds image-path and upload-result lists shared
 * between screens, the story playlist, and the current square theme. onCreate records the screen
 * size and initialises the image loader. getInstance returns null until onCreate has run.
 */
package com.valvivo.kindergaten.jxgd;

import android.app.Application;

import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.bean.Contacts;
import com.valvivo.kindergaten.jxgd.bean.PublicAccount;
import com.valvivo.kindergaten.jxgd.bean.Story;
import com.valvivo.kindergaten.jxgd.db.DbHelper;
import com.valvivo.kindergaten.jxgd.square.entity.Theme;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.kindergaten.jxgd.util.ScreenSizeHolder;
import com.valvivo.kindergaten.jxgd.bean.UpYunBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用上下文：全局单例与各模块共享的状态
 */
public class AppContext extends Application {

	/**
	 * Assigned in onCreate and static, so any class can reach the Application without a Context.
	 */
	private static AppContext instance;

	/** 帖子、评论选中的本地图片路径 */
	public static ArrayList<String> imgPathList = new ArrayList<String>();
	public static int uploadWebsize;
	public static int uploadparentlifeworksize;
	public static int uploadclasscirclesize;

	/** 上传来源：post、comment、video ... */
	public String uploadFrom;
	public String imgSelectFrom;
	public String QN_TOKEN;
	public boolean isGlide;
	public boolean isQupaiOk;
	public boolean isFromTheme;

	private AccountInfo mAccountInfo;

	/** 当前账号：第一次取时读出数据库中保存的账号，没有则为 null */
	public AccountInfo getAccountInfo() {
		if (mAccountInfo == null) {
			try {
				// findFirst gives the first stored account row, or null when there is none. A null
				// result leaves the cache empty, so the next call queries the database again.
				mAccountInfo = DbHelper.getDB(this).findFirst(AccountInfo.class);
			} catch (DbException e) {
				// A database error is only logged. The caller gets null, the same as when no
				// account is saved.
				UtilsLog.e("AppContext", "getAccountInfo: " + e.getMessage());
			}
		}
		return mAccountInfo;
	}

	public void setAccountInfo(AccountInfo accountInfo) {
		// Replaces the cached account only; nothing is written to the database.
		mAccountInfo = accountInfo;
	}

	private Contacts mContacts;

	/** 通讯录：还没同步过时为只有保存的公众号的通讯录 */
	public Contacts getContacts() {
		if (mContacts == null) {
			// The Contacts object is cached before the query runs. If the query fails, later calls
			// return this same object and the query is not retried.
			mContacts = new Contacts();
			try {
				mContacts.setPublics(DbHelper.getDB(this).findAll(PublicAccount.class));
			} catch (DbException e) {
				UtilsLog.e("AppContext", "getContacts: " + e.getMessage());
			}
		}
		return mContacts;
	}

	public void setContacts(Contacts contacts) {
		// Later getContacts calls return this object and no longer read the database.
		mContacts = contacts;
	}

	/** 图库中选中的本地图片路径 */
	public static ArrayList<String> checkList = new ArrayList<String>();
	/** 上传到又拍云的结果：班级相册、班级圈、亲子生活 */
	private List<UpYunBean> uploadWebList = new ArrayList<UpYunBean>();
	private List<UpYunBean> uploadClassCircleList = new ArrayList<UpYunBean>();
	private List<UpYunBean> uploadParentLifeList = new ArrayList<UpYunBean>();

	public List<UpYunBean> getUploadWebList() {
		// Returns the field itself, so callers change the shared list directly; the same holds for
		// the two getters below.
		return uploadWebList;
	}

	public List<UpYunBean> getUploadClassCircleList() {
		return uploadClassCircleList;
	}

	public List<UpYunBean> getUploadParentLifeList() {
		return uploadParentLifeList;
	}

	/** 播放列表：故事电台点播或睡前模式选出的故事，MP3PlayerService 按 listPosition 播放 */
	public List<Story> mp3Infos = new ArrayList<Story>();

	/** 当前进入的广场主题 */
	public static Theme theme;

	public static AppContext getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Pixel width and height as the display reports them when the process starts.
		ScreenSizeHolder.setScreenSize(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
		// The loader is a process-wide singleton; it is initialised only when it has not been
		// already, so it is never configured twice.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	/** 主网关 */
	public String getMainGateWay() {
		// Fixed base address for main requests. It ends with a slash, unlike getATSMainGateWay.
		return "http://gateway.example/";
	}

	/** 广场等接口的网关 */
	public String getATSMainGateWay() {
		// Returned without a trailing slash, so joining paths works differently than with
		// getMainGateWay.
		return "http://gateway.example";
	}
}
