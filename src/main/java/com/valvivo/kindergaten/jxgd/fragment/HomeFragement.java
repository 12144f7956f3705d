/*
 * Runs the home tab: a pull-to-refresh list of recent conversations read from the local database,
 * topped by optional header views for four configurable menu tiles, a pinned top-news item, a
 * reward banner and a spacer. When the activity is created it fetches new messages and version
 * info, and two seconds later, through the handler, the contact book; every resume fetches top
 * news again. New messages flow from getNewMessage through handleMessage into MessageDb, and the
 * list is then rebuilt by initMsgData from the MessageRecent table. The static getNewFlag allows
 * only one fetch at a time, and headviewCount turns list positions into mdata indexes for the
 * click handlers.
 */
package com.valvivo.kindergaten.jxgd.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.AppManager;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.activity.ClassCircleActivity;
import com.valvivo.kindergaten.jxgd.activity.CommonBrowser;
import com.valvivo.kindergaten.jxgd.activity.ContactsFriendRequestActivity;
import com.valvivo.kindergaten.jxgd.activity.GrowthDiaryActivity;
import com.valvivo.kindergaten.jxgd.activity.Invite_select_Activity;
import com.valvivo.kindergaten.jxgd.activity.MeInfoActivity;
import com.valvivo.kindergaten.jxgd.activity.PhotoShowGeneralActivity;
import com.valvivo.kindergaten.jxgd.activity.PublicAccountMessageList;
import com.valvivo.kindergaten.jxgd.activity.WizardActivity;
import com.valvivo.kindergaten.jxgd.adapter.MessageRecentAdapter;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.bean.Chat;
import com.valvivo.kindergaten.jxgd.bean.Children;
import com.valvivo.kindergaten.jxgd.bean.Classe;
import com.valvivo.kindergaten.jxgd.bean.Contacts;
import com.valvivo.kindergaten.jxgd.bean.CustomBean;
import com.valvivo.kindergaten.jxgd.bean.Friend;
import com.valvivo.kindergaten.jxgd.bean.MainUrlBean;
import com.valvivo.kindergaten.jxgd.bean.MessageNews;
import com.valvivo.kindergaten.jxgd.bean.MessagePublicAccount;
import com.valvivo.kindergaten.jxgd.bean.MessageRecent;
import com.valvivo.kindergaten.jxgd.bean.MessageSystems;
import com.valvivo.kindergaten.jxgd.bean.Msgtypes;
import com.valvivo.kindergaten.jxgd.bean.PublicAccount;
import com.valvivo.kindergaten.jxgd.bean.Teacher;
import com.valvivo.kindergaten.jxgd.bean.TopNew;
import com.valvivo.kindergaten.jxgd.bean.VersionInfo;
import com.valvivo.kindergaten.jxgd.db.DbHelper;
import com.valvivo.kindergaten.jxgd.db.MessageDb;
import com.valvivo.kindergaten.jxgd.easechat.ui.ChatActivity;
import com.valvivo.kindergaten.jxgd.miaoqu.resourcemanager.ResourceManager;
import com.valvivo.kindergaten.jxgd.miaoqu.resourcemanager.ResourceManagerHelper;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.receive.PushReceiver;
import com.valvivo.kindergaten.jxgd.task.SimpleTask;
import com.valvivo.kindergaten.jxgd.util.ActionUtil;
import com.valvivo.kindergaten.jxgd.util.AppConfig;
import com.valvivo.kindergaten.jxgd.util.AppUtils;
import com.valvivo.kindergaten.jxgd.util.BitmapUtil;
import com.valvivo.kindergaten.jxgd.util.GlideUtils;
import com.valvivo.kindergaten.jxgd.util.HuanxinController;
import com.valvivo.kindergaten.jxgd.util.ImageLoadOptions;
import com.valvivo.kindergaten.jxgd.util.Session;
import com.valvivo.kindergaten.jxgd.util.StringUtils;
import com.valvivo.kindergaten.jxgd.util.TimeUtil;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.kindergaten.jxgd.widget.GlideRoundTransform;
import com.valvivo.kindergaten.jxgd.widget.percent.PercentLinearLayout;
import com.valvivo.kindergaten.jxgd.widget.xlist.XListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The fragment is itself the handler callback, both list click listeners and the refresh listener,
 * so all of these callbacks run against this instance's fields.
 */
public class HomeFragement extends BaseFragment implements android.os.Handler.Callback,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,XListView.IXListViewListener{

	public static final String TAG = "HomeFragement";
	//最新消息正在拉取中标志
	public static int getNewFlag = 0;
	@ViewInject(R.id.network_listener_ll)
	RelativeLayout netCheckRL;
	@ViewInject(R.id.network_listener_tv)
	TextView netCheckTv;

	@ViewInject(R.id.right_tv)
	TextView right_tv;

	XListView messageLv = null;
	NetWorkStateReceive mReceiver;
	/**
	 * Rows shown by the list. initMsgData and initRecentData replace this reference, and the click
	 * handlers index it as list position minus headviewCount minus one.
	 */
	List<MessageRecent> mdata = new ArrayList<MessageRecent>();
	@ViewInject(R.id.reload_data_ll)
	LinearLayout reload_data_ll;
	@ViewInject(R.id.reload_data)
	Button reload_data;

	/**
	 * The four header views are inflated in initMenuList and added to the list only under the
	 * conditions checked there; headviewCount counts those that are added.
	 */
	private View topView_Custom_Reward;
	private View topView_Custom_Message;
	private View topView_Custom_Menus;
	private View topView_Custom_TopNews;


	private MessageRecentAdapter messageRecentAdapter;
	ImageView reward_icon;
	TextView reward_title;
	TextView topnew_title;
	TextView topnew_content;
	ImageView topnew_icon;
	ImageView topnew_tip;
	ImageView topnew_sencond_icon;
	TextView topnew_sencond_title;
	@ViewInject(R.id.header_title)
	TextView tv_headerTitle;

	/**
	 * The four tile icons and their clickable containers; tile n always opens stored menu bean
	 * n-1.
	 */
	ImageView table_icon_1,table_icon_2,table_icon_3,table_icon_4;

	PercentLinearLayout listtable_1,listtable_2,listtable_3,listtable_4;
	private PercentLinearLayout top_main_view;
	private AccountInfo accountinfo;
	/**
	 * count and firClick make up the double-click guard in onItemClick; handler message 3 resets
	 * count one second after a first click.
	 */
	private int count = 0;
	private long firClick = 0;

	private String version = "";
	private String newVersion = "";

	/**
	 * Added to by each addHeaderView call in initMenuList. It counts only the headers added there,
	 * so the click handlers subtract one further position on top of it.
	 */
	private int headviewCount = 0; //头部view数量

	/**
	 * Built with this fragment as its Callback, so posted messages arrive in
	 * handleMessage(Message) on the thread that created the fragment.
	 */
	private Handler mhandler = new Handler(this);

	/**
	 * Written by the contact callback inside getContacts and returned as that task's result.
	 */
	int scode = 0;

	/**
	 * Dispatches delayed messages: 1 relabels the retry button, 3 closes the double-click window
	 * that onItemClick opened, and 4 starts the contact download scheduled by onActivityCreated.
	 * Unknown codes are ignored.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what)
		{
			case 1:
				reload_data.setText("加载失败，重试");
				break;
			case 3:
				count = 0;
				break;
			case 4:
				getContacts();
				break;
		}
		return false;
	}

	/**
	 * Opens the menu tile at index. A null list, an out-of-range index or a null bean does
	 * nothing. Type 1 opens the bean's URL in CommonBrowser, types 2 and 3 open fixed activities,
	 * and any other type is ignored. Each branch records a usage action before starting the
	 * screen.
	 */
	private void openHomeListMenu(List<CustomBean> customMemus, int index) {
		if (customMemus != null) {
			if (index >=0 && index < customMemus.size()) {
				if(customMemus.get(index) != null)
				{
					if(customMemus.get(index).getType() == 1)
					{
						// A null URL skips the bundle branch below and reaches the browser as
						// null.
						String menuUrl = AppUtils.replaceUnifiedUrl(customMemus.get(index).getUrl());
						// A URL with no scheme is a path inside the H5 resource bundle. The bundle
						// is unpacked if it is not yet and asked to update, and the path is
						// resolved in the bundle's folder.
						if (menuUrl != null && !menuUrl.contains("http://") && !menuUrl.contains("https://") && !menuUrl.contains("file://")) {
							ResourceManagerHelper helper = new ResourceManagerHelper();
							helper.setOnHandleResourceListener(getActivity(), null);
							helper.handleResource();
							helper.updateNewVersion();
							menuUrl = AppUtils.replaceUnifiedUrl("file://" + ResourceManager.DIR_RESOURCE + menuUrl);
						}
						// Type 1 taps are logged with the tile's icon value, not its URL.
						ActionUtil.saveAction("sy.cd", customMemus.get(index).getIco());
						Bundle bundle = new Bundle();
						bundle.putString("url", menuUrl);
						bundle.putString("name", customMemus.get(index).getTitle());
						startAnimActivity(CommonBrowser.class, bundle);
					}
					else if(customMemus.get(index).getType() == 2)
					{
						ActionUtil.saveAction("sy.cd.bjq", "");
						Intent intent = new Intent(getActivity(),ClassCircleActivity.class);
						startActivity(intent);
					}
					else if(customMemus.get(index).getType() == 3)
					{
						ActionUtil.saveAction("sy.cd.czda", "");
						Intent intent = new Intent(getActivity(), GrowthDiaryActivity.class);
						startActivity(intent);
					}
				}
			}
		}
	}

	/**
	 * Inflates the layout and injects the annotated fields, takes the account once, registers the
	 * connectivity receiver on the host activity, and wires the network banner, the retry button
	 * and the send-notice button.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UtilsLog.i("系统变慢","拖慢时间点16："+TimeUtil.getYMDHMS());
		UtilsLog.i("HomeFragement","HomeFragement into onCreateView");
		View view = inflater.inflate(R.layout.activity_home_main, container, false);
		ViewUtils.inject(this, view);

		// Captured once here; initMsgData reads the account again on each reload, but getTopNews
		// and getNewMessage use this copy.
		accountinfo = AppServer.getInstance().getAccountInfo();

		mReceiver = new NetWorkStateReceive();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver is registered on the activity, not the fragment, so onDestroy must
		// unregister it there to avoid keeping this fragment reachable after it is gone.
		getActivity().registerReceiver(mReceiver, mFilter);
		netCheckRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(wifiSettingsIntent);
				UtilsLog.i("HomeFragement","wifiSettingIntent to settings.WIFI_SETTINGS");
			}
		});

		reload_data.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry runs the same fetch as a pull-to-refresh; while another fetch is running
				// it is dropped by the getNewFlag check.
				getNewMessage(false);
			}
		});
		right_tv.setText("发通知");
		// Only an account whose role is 2 hides the notice button; a null account leaves it
		// visible.
		if(accountinfo!=null && accountinfo.getRole()==2){
			right_tv.setVisibility(View.GONE);
		}else{
			right_tv.setVisibility(View.VISIBLE);
		}
		right_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MainUrlBean mainUrlBean = AppUtils.getAppUrl();
				String noticeUrl = "";
				if(mainUrlBean == null)
				{
					noticeUrl = "";
				}
				else
				{
					noticeUrl = mainUrlBean.getSend_notice_url();
				}
				// With no URL bean, or an empty or null send_notice_url, the tap does nothing.
				if(noticeUrl != null && !noticeUrl.equals(""))
				{
					Bundle noticebundle = new Bundle();
					noticebundle.putString("url", AppUtils.replaceUnifiedUrl(noticeUrl));
					noticebundle.putString("name", "发通知");
					ActionUtil.saveAction("sy.ftz", noticeUrl);
					startAnimActivity(CommonBrowser.class, noticebundle);
				}
			}
		});
		return view;
	}
	/**
	 * The order matters: EventBus is registered first so refresh events posted during loading
	 * reach this fragment, and initView must build messageLv and the headers before getNewMessage,
	 * whose callback stops the list's refresh and toggles reload_data_ll.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		UtilsLog.i(TAG, "HomeFragement into onActivityCreated");

		// EventBus rejects a second registration of the same subscriber, so the check keeps a
		// repeated onActivityCreated on a surviving instance from failing.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		initView();
		// The retry panel stays hidden until a fetch fails; the failure branch of getNewMessage
		// shows it.
		reload_data_ll.setVisibility(View.GONE);
		getNewMessage(true);

		// 获取版本更新信息
		getVersionInfo();

		// Message 4 reaches handleMessage after 2000 ms and calls getContacts; onDestroy removes
		// it if the fragment goes first.
		mhandler.sendEmptyMessageDelayed(4, 2000);
	}


	/**
	 * The listener keeps only a weak reference to this fragment, so a slow version request does
	 * not hold a destroyed fragment in memory.
	 */
	private void getVersionInfo(){
		VersionInfoRequestListener versionInfoListener = new VersionInfoRequestListener(this);
		AppServer.getInstance().getVersionInfo(versionInfoListener);
	}

	/**
	 * Top news is fetched on every resume, so the pinned header follows server changes whenever
	 * the tab comes back.
	 */
	@Override
	public void onResume() {
		super.onResume();
		UtilsLog.i("系统变慢","拖慢时间点21："+TimeUtil.getYMDHMS());
		getTopNews();
		UtilsLog.i("系统变慢","拖慢时间点22："+TimeUtil.getYMDHMS());
	}


	/**
	 * Skips the request when there is no account, when the uid is 0 or when the fragment is
	 * detached. The four ids are sent as decimal strings, for example uid 12 becomes "12".
	 */
	private void getTopNews() {

		if(accountinfo!=null && accountinfo.getUid()!=0){
			if(getActivity() == null){
				return;
			}
			int uid = accountinfo.getUid();
			int kid = accountinfo.getKid();
			int cid = accountinfo.getCid();
			int role = accountinfo.getRole();
			TopNewsOnAppRequestListener topNewsListener = new TopNewsOnAppRequestListener(this);
			AppServer.getInstance().getTopNews(""+uid,""+kid,""+cid,""+role, topNewsListener);
		}
	}

	//TopNews
	static class TopNewsOnAppRequestListener implements OnAppRequestListener {
		/**
		 * Weak reference to the fragment; if it has been collected, the callback drops the
		 * response without touching views or the database.
		 */
		private WeakReference<Object> reference;
		public TopNewsOnAppRequestListener(Object object) {
			reference = new WeakReference<Object>(object);
		}
		@Override
		public void onAppRequest(int code, String message, Object obj) {
			// On success only the first TopNew counts. With a title, it replaces the single stored
			// row and the header is shown; with an empty list, a null first item or a blank title,
			// the table is cleared and the header hidden. Error codes only log and leave the
			// current header as it is.
			HomeFragement homeFragement = (HomeFragement) reference.get();
			if (homeFragement != null) {
				if (code == 0) {
					UtilsLog.i(TAG, "updateHxState success");
					List<TopNew> topNews = (List<TopNew>) obj;
					if(topNews!=null && topNews.size()!=0){
						TopNew topNew = topNews.get(0);
						if(topNew==null || StringUtils.isEmptyString(topNew.getTitle())){
							try {
								// If the database call throws, the visibility change after it is
								// skipped too and the header keeps its previous state.
								DbHelper.getDB(AppContext.getInstance()).deleteAll(TopNew.class);
								homeFragement.topView_Custom_TopNews.setVisibility(View.GONE);
								homeFragement.top_main_view.setVisibility(View.GONE);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}else{
							try {
								// Deleting before saving keeps at most one TopNew row, which is
								// the row initMenuList reads with findFirst on the next start.
								DbHelper.getDB(AppContext.getInstance()).deleteAll(TopNew.class);
								DbHelper.getDB(AppContext.getInstance()).save(topNew);
								homeFragement.topView_Custom_TopNews.setVisibility(View.VISIBLE);
								homeFragement.top_main_view.setVisibility(View.VISIBLE);
								homeFragement.showTopNews(topNew);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}else{
						try {
							DbHelper.getDB(AppContext.getInstance()).deleteAll(TopNew.class);
							homeFragement.topView_Custom_TopNews.setVisibility(View.GONE);
							homeFragement.top_main_view.setVisibility(View.GONE);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
				else
				{
					UtilsLog.i(TAG, "updateHxState fail");
				}
			}
		}
	}



	/**
	 * Releases what the fragment set up: the shared placeholder bitmap, the static fetch flag, the
	 * connectivity receiver, the EventBus registration and pending handler messages.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		UtilsLog.i(TAG, "into onDestroy");
		// This one bitmap is shared by all four menu tiles, so it is recycled once and the field
		// cleared so it is not recycled twice.
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = null;

		}
		// Because the flag is static, resetting it here lets the next instance of this fragment
		// start a fetch even if this one's request never answered.
		getNewFlag = 0;
		if (mReceiver != null) {
			try {
				// getActivity may already be null or the receiver already gone here; the exception
				// is logged so onDestroy still goes on to unregister EventBus.
				getActivity().unregisterReceiver(mReceiver);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		EventBus.getDefault().unregister(this);
		// Removing the queued messages keeps a delayed message 4 from starting a contact download
		// after the fragment is destroyed.
		if (mhandler != null) {

			mhandler.removeMessages(1);
			mhandler.removeMessages(3);
			mhandler.removeMessages(4);
			mhandler.removeMessages(2);

		}
	}

	/**
	 * Set only by the placeholder branch of initMenuList and released in onDestroy.
	 */
	Bitmap bitmap = null;



	/**
	 * Sets the header title, wires the list's click listeners, then builds the headers and loads
	 * stored rows before the pull-to-refresh state is started.
	 */
	private void initView() {
		// A custom home title stored under "home_title" wins; null or empty falls back to the
		// built-in title.
		String homeTitle = AppUtils.getCustomString("home_title");
		if(homeTitle != null && !homeTitle.equals(""))
		{
			tv_headerTitle.setText(homeTitle);
		}
		else
		{
			tv_headerTitle.setText("时光树");
		}
		messageLv = (XListView) findViewById(R.id.home_Message_lv);
		messageLv.setOnItemClickListener(this);
		messageLv.setOnItemLongClickListener(this);

		// initMenuList adds all header views and only then calls setAdapter, the order that older
		// platform versions require for ListView headers.
		initMenuList();
		initXListView();

	}



	/**
	 * Builds the header views in a fixed order: menus (only when exactly four menu beans are
	 * stored), top news (always added, possibly hidden), reward (when its title is non-empty) and
	 * a spacer (when menus or reward are shown). headviewCount ends as the number added, for
	 * example 4 with menus and reward and 1 with neither.
	 */
	private void initMenuList() {


		// Inflated without a parent, because ListView headers take their layout params from the
		// list when they are added.
		topView_Custom_Reward = LayoutInflater.from(getActivity()).inflate(R.layout.headerview_home_reward, null);
		topView_Custom_Message = LayoutInflater.from(getActivity()).inflate(R.layout.headerview_space_message, null);
		topView_Custom_Menus = LayoutInflater.from(getActivity()).inflate(R.layout.headerview_home_menus, null);
		topView_Custom_TopNews = LayoutInflater.from(getActivity()).inflate(R.layout.headerview_home_topnews, null);

		listtable_1 = (PercentLinearLayout) topView_Custom_Menus.findViewById(R.id.home_listtable_1);
		listtable_2 = (PercentLinearLayout) topView_Custom_Menus.findViewById(R.id.home_listtable_2);
		listtable_3 = (PercentLinearLayout) topView_Custom_Menus.findViewById(R.id.home_listtable_3);
		listtable_4 = (PercentLinearLayout) topView_Custom_Menus.findViewById(R.id.home_listtable_4);

		table_icon_1 = (ImageView) topView_Custom_Menus.findViewById(R.id.home_listtable_icon_1);
		table_icon_2 = (ImageView) topView_Custom_Menus.findViewById(R.id.home_listtable_icon_2);
		table_icon_3 = (ImageView) topView_Custom_Menus.findViewById(R.id.home_listtable_icon_3);
		table_icon_4 = (ImageView) topView_Custom_Menus.findViewById(R.id.home_listtable_icon_4);

		reward_title = (TextView) topView_Custom_Reward.findViewById(R.id.reward_title);
		reward_icon = (ImageView) topView_Custom_Reward.findViewById(R.id.reward_icon);


		topnew_title = (TextView)topView_Custom_TopNews.findViewById(R.id.topnew_title);
		topnew_content = (TextView)topView_Custom_TopNews.findViewById(R.id.topnew_content);
		topnew_icon = (ImageView)topView_Custom_TopNews.findViewById(R.id.topnew_icon);
		topnew_tip = (ImageView)topView_Custom_TopNews.findViewById(R.id.topnew_tip);
		topnew_sencond_icon = (ImageView)topView_Custom_TopNews.findViewById(R.id.topnew_sencond_icon);
		topnew_sencond_title = (TextView)topView_Custom_TopNews.findViewById(R.id.topnew_sencond_title);

		top_main_view = (PercentLinearLayout)topView_Custom_TopNews.findViewById(R.id.top_main_view);

		List<CustomBean> customMemus = null;
		CustomBean reward = null;

		try {
			// Menus and reward are CustomBean rows told apart by customname. A database error
			// leaves both null, so only the top-news header is added.
			customMemus = DbHelper.getDB(AppContext.getInstance()).findAll(CustomBean.class,WhereBuilder.b("customname", "=", "menus"));

			reward = DbHelper.getDB(AppContext.getInstance()).findFirst(CustomBean.class, WhereBuilder.b("customname", "=", "reward"));

		} catch (DbException e) {

			e.printStackTrace();
		}
		// Exactly four beans are needed because the layout has four fixed tiles; any other count
		// skips the menu header and its click wiring entirely.
		if(customMemus != null && customMemus.size() == 4)
		{
			messageLv.addHeaderView(topView_Custom_Menus);
			headviewCount = 1;
			UtilsLog.i(TAG, "主菜单数据库为OK");
			// Cached or downloaded icons are used only when every bean has an icon URL; otherwise
			// all four tiles show the same bundled placeholder.
			if(customMemus.get(0)!=null && !StringUtils.isEmptyString(customMemus.get(0).getIco())&&
					!StringUtils.isEmptyString(customMemus.get(1).getIco())&&
					!StringUtils.isEmptyString(customMemus.get(2).getIco())&&
					!StringUtils.isEmptyString(customMemus.get(3).getIco()))
			{
				File filedir = new File(AppConfig.MAIN_MENU_IMG);
				if (!filedir.exists()) {
					filedir.mkdirs();
				}
				// The cache file name is the icon URL with every "http" and every slash removed
				// plus ".jpg"; for example "http/img/1.png" gives "img1.png.jpg" under
				// MAIN_MENU_IMG.
				String path1 = AppConfig.MAIN_MENU_IMG + customMemus.get(0).getIco().replace("http","").replace("/","") + ".jpg";
				String path2 = AppConfig.MAIN_MENU_IMG + customMemus.get(1).getIco().replace("http","").replace("/","") + ".jpg";
				String path3 = AppConfig.MAIN_MENU_IMG + customMemus.get(2).getIco().replace("http","").replace("/","") + ".jpg";
				String path4 = AppConfig.MAIN_MENU_IMG + customMemus.get(3).getIco().replace("http","").replace("/","") + ".jpg";
				// A cached file is shown from disk with corner radius 8; a missing one is
				// downloaded by loadMenuImage, which also writes it to this path for next time.
				if(new File(path1).exists())
				{
					GlideUtils.loadcircleImage(table_icon_1,"file:///"+path1,8);
				}
				else
				{
					loadMenuImage(customMemus.get(0).getIco(),table_icon_1,path1);
				}

				if(new File(path2).exists())
				{
					GlideUtils.loadcircleImage(table_icon_2,"file:///"+path2,8);
				}
				else
				{
					loadMenuImage(customMemus.get(1).getIco(),table_icon_2,path2);
				}

				if(new File(path3).exists())
				{
					GlideUtils.loadcircleImage(table_icon_3,"file:///"+path3,8);
				}
				else
				{
					loadMenuImage(customMemus.get(2).getIco(),table_icon_3,path3);
				}

				if(new File(path4).exists())
				{
					GlideUtils.loadcircleImage(table_icon_4,"file:///"+path4,8);
				}else
				{
					loadMenuImage(customMemus.get(3).getIco(),table_icon_4,path4);
				}
			}
			else
			{
				// One decoded bitmap is shared by all four tiles; onDestroy recycles it.
				bitmap = GlideUtils.readBitMap(R.drawable.home_listicon_read);
				table_icon_1.setImageBitmap(bitmap);
				table_icon_2.setImageBitmap(bitmap);
				table_icon_3.setImageBitmap(bitmap);
				table_icon_4.setImageBitmap(bitmap);
			}
			// The listeners capture this list, so later changes to the stored menu rows do not
			// affect taps until the fragment is rebuilt.
			final List<CustomBean> finalCustomMemus = customMemus;
			listtable_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openHomeListMenu(finalCustomMemus,0);
				}
			});
			listtable_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openHomeListMenu(finalCustomMemus,1);
				}
			});
			listtable_3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openHomeListMenu(finalCustomMemus,2);
				}
			});
			listtable_4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openHomeListMenu(finalCustomMemus,3);
				}
			});


		}
		// The top-news header is always added and counted, even when hidden, so headviewCount does
		// not change when later responses toggle its visibility.
		messageLv.addHeaderView(topView_Custom_TopNews);
		headviewCount++;
		//topnew
		try {
			// Shows the row saved by the last top-news response at once, before the request from
			// onResume answers.
			TopNew topNew = DbHelper.getDB(AppContext.getInstance()).findFirst(TopNew.class);
			if(topNew!=null && !StringUtils.isEmptyString(topNew.getTitle())){
				topView_Custom_TopNews.setVisibility(View.VISIBLE);
				top_main_view.setVisibility(View.VISIBLE);
				showTopNews(topNew);
			}else{
				topView_Custom_TopNews.setVisibility(View.GONE);
				top_main_view.setVisibility(View.GONE);
			}
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
		//reward
		if(reward != null)
		{
			// A reward row with a null or empty title adds no header and is not counted.
			if(reward.getTitle() != null && !reward.getTitle().equals(""))
			{

				messageLv.addHeaderView(topView_Custom_Reward);
				reward_title.setText(reward.getTitle()==null?"开心领红包":reward.getTitle());
				ImageLoader.getInstance().displayImage(reward.getImg(),reward_icon, ImageLoadOptions.getHomeListOptions(), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}
				});
				headviewCount ++;
				final CustomBean finalReward = reward;
				topView_Custom_Reward.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						if(finalReward!=null){
							bundle.putString("url", AppUtils.replaceUnifiedUrl(finalReward.getUrl()));
							bundle.putString("name", finalReward.getTitle());
							startAnimActivity(CommonBrowser.class, bundle);
						}
					}
				});
			}
		}
		// The spacer goes last and only when menus or reward are present, keeping it between those
		// headers and the conversation rows.
		if((reward != null && reward.getTitle() != null && !reward.getTitle().equals(""))||(customMemus != null && customMemus.size() == 4))
		{
			messageLv.addHeaderView(topView_Custom_Message);
			headviewCount ++;
		}
		// This adapter is replaced straight away by initRecentData, which loads stored rows;
		// initOrRefresh then gives it the filtered list.
		messageRecentAdapter =  new MessageRecentAdapter(AppContext.getInstance(), mdata);
		if (messageLv != null) {
			messageLv.setAdapter(messageRecentAdapter);
		}

		initRecentData();
	}





	/**
	 * Binds a TopNew to the header: titles, content and both icons are set, and the tip mark shows
	 * only when ischecked is 1. A tap hides the tip and opens the item's URL. Nothing is bound if
	 * the header views are not inflated yet.
	 */
	private void showTopNews(final TopNew topNew) {
		if(topView_Custom_TopNews != null && topnew_title != null){
			topView_Custom_TopNews.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					topnew_tip.setVisibility(View.GONE);
					Bundle topNewsBundle = new Bundle();
					topNewsBundle.putString("url", AppUtils.replaceUnifiedUrl(topNew.getUrl()));
					topNewsBundle.putString("name", topNew.getTitle());
					startAnimActivity(CommonBrowser.class, topNewsBundle);
				}
			});
			topnew_title.setText(topNew.getTitle());
			topnew_content.setText(topNew.getContent());
			topnew_sencond_title.setText(topNew.getSecond_title());
			if(topNew.getIschecked()==1){
				topnew_tip.setVisibility(View.VISIBLE);
			}else{
				topnew_tip.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(topNew.getIco(),topnew_icon, ImageLoadOptions.getHomeListOptions(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}
			});
			ImageLoader.getInstance().displayImage(topNew.getSecond_ico(), topnew_sencond_icon, ImageLoadOptions.getHomeListOptions(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}
			});
		}
	}



	/**
	 * Downloads a menu icon with Glide using corner radius 8 and a placeholder. On success the
	 * drawable is turned into a bitmap and saved at quality 90 to path, which initMenuList looks
	 * for on the next start. On failure it retries through GlideUtils.loadcircleImage with the
	 * same URL. Both listener methods return false, so Glide still sets the image or the error
	 * drawable.
	 */
	public void loadMenuImage(final String ico, final ImageView table_icon, final String path) {
		Glide.with(AppContext.getInstance()).load(ico)
				.transform(new GlideRoundTransform(AppContext.getInstance(),8))
				.placeholder(R.drawable.common_circle_bg)
				.crossFade()
				.listener(new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onException(Exception e, String s, Target<GlideDrawable> glideDrawableTarget, boolean b) {
						// The retry goes to the same view with the same radius; no file is saved
						// on this path.
						GlideUtils.loadcircleImage(table_icon,ico,8);
						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> glideDrawableTarget, boolean b, boolean b2) {
						if(glideDrawable!=null)
						{
							Bitmap bitmap = BitmapUtil.drawableToBitmap(glideDrawable);
							BitmapUtil.saveImageByPath(bitmap, path, 90);
							if(bitmap!=null && !bitmap.isRecycled()){
								bitmap.recycle();
								System.gc();
							}
						}
						return false;
					}
				})
				.error(R.drawable.common_defalut_photo_loading)
				.into(table_icon);

	}



	/**
	 * Downloads the contact book on a SimpleTask and stores it in the app context. It replaces the
	 * Teacher, Classe, Children, Friend, PublicAccount and Msgtypes tables with the response.
	 * Children is cleared but not refilled here. The task's result is scode as it stands when
	 * getContacts returns; when that is 0, onPostExecute posts event 7.
	 */
	public void getContacts() {
		if (accountinfo != null) {
			UtilsLog.i(TAG, "accountinfo is not null, uid is :" + accountinfo.getUid());
			SimpleTask<Integer> task  = new SimpleTask<Integer>() {
				@Override
				protected Integer doInBackground() {
					UtilsLog.i(TAG, "start to getContacts interface doInBackground");
					AppServer.getInstance().getContacts(accountinfo.getUid(), new OnAppRequestListener() {
						@Override
						public void onAppRequest(int code, String message, Object obj) {
							scode = code;
							if (code == 0) {

								UtilsLog.i(TAG, "getContacts interface success");

								Contacts contacts = (Contacts) obj;
								if (contacts != null) {
									appcontext.setContacts(contacts);
									List<Teacher> teachers = contacts.getTeachers();
									List<Classe> classeslist = contacts.getClasses();
									List<PublicAccount> pms = contacts.getPublics();
										try {
											// This check runs before the tables are cleared, so it
											// sees the accounts from the previous download; if any
											// existed, every incoming public account is marked
											// with isfirstlook 1.
											PublicAccount publicAccount = DbHelper.getDB(AppContext.getInstance()).findFirst(PublicAccount.class);
											if(publicAccount != null)
											{
												if(pms != null)
												{
													for (int i = 0;i<pms.size();i++)
													{
														pms.get(i).setIsfirstlook(1);
													}
												}
											}
										} catch (DbException e) {
											e.printStackTrace();
											UtilsLog.i(TAG, "getDB findAll PublicAccount DbException");
										}
									List<Msgtypes> msgtypes = contacts.getMsgtypes();
									List<Friend> friends = contacts.getFriends();


									UtilsLog.i(TAG,"contacts teachers classeslist getPublics msgtypes friends: "+teachers+"/"+classeslist+"/"+pms+"/"+msgtypes+"/"+friends);

									try {
										// tableIsExist guards each delete, so a first run without
										// these tables does not throw and skip the saves.
										if (DbHelper.getDB(AppContext.getInstance()).tableIsExist(Teacher.class)) {
											DbHelper.getDB(AppContext.getInstance()).deleteAll(Teacher.class);
											UtilsLog.i(TAG, "getContacts interface success,tableIsExist deleteAll Teacher ");
										}

										if (DbHelper.getDB(AppContext.getInstance()).tableIsExist(Classe.class)) {
											DbHelper.getDB(AppContext.getInstance()).deleteAll(Classe.class);
											UtilsLog.i(TAG, "getContacts interface success,tableIsExist deleteAll Classe ");
										}

										if (DbHelper.getDB(AppContext.getInstance()).tableIsExist(Children.class)) {
											DbHelper.getDB(AppContext.getInstance()).deleteAll(Children.class);
											UtilsLog.i(TAG, "getContacts interface success,tableIsExist deleteAll Children ");
										}

										if (DbHelper.getDB(AppContext.getInstance()).tableIsExist(Friend.class)) {
											DbHelper.getDB(AppContext.getInstance()).deleteAll(Friend.class);
											UtilsLog.i(TAG, "getContacts interface success,tableIsExist deleteAll Friend ");
										}

										if (DbHelper.getDB(AppContext.getInstance()).tableIsExist(PublicAccount.class)) {
											DbHelper.getDB(AppContext.getInstance()).deleteAll(PublicAccount.class);
											UtilsLog.i(TAG, "getContacts interface success,tableIsExist deleteAll PublicAccount ");
										}
										if (DbHelper.getDB(AppContext.getInstance()).tableIsExist(Msgtypes.class)) {
											DbHelper.getDB(AppContext.getInstance()).deleteAll(Msgtypes.class);
											UtilsLog.i(TAG, "getContacts interface success,tableIsExist deleteAll Msgtypes ");
										}

										UtilsLog.i(TAG, "getContacts interface success deletetable OK ");

										// Saves run only after all deletes have succeeded; a
										// DbException anywhere in the block stops the remaining
										// deletes and saves, and only a log entry records it.
										DbHelper.getDB(AppContext.getInstance()).saveAll(teachers);
										DbHelper.getDB(AppContext.getInstance()).saveAll(classeslist);
										DbHelper.getDB(AppContext.getInstance()).saveAll(friends);
										DbHelper.getDB(AppContext.getInstance()).saveAll(pms);
										DbHelper.getDB(AppContext.getInstance()).saveAll(msgtypes);

										UtilsLog.i(TAG, "getContacts interface success saveAlltable OK ");
									} catch (DbException e) {
										e.printStackTrace();
										UtilsLog.i(TAG, "getContacts success ,but deletetable or saveAlltable DbException:" + e.getMessage()+"/"+e.getCause());
									}
								} else {
									UtilsLog.i(TAG, "getContacts success , but contacts is null");
								}
							}

							// initSql runs after every response, on success and on failure.
							DbHelper.initSql();


						}
					});
					// Returns scode as set by the callback at the time getContacts returns, which
					// decides in onPostExecute whether event 7 is posted.
					return scode;
				}

				@Override
				protected void onPostExecute(Integer result) {
					if(result == 0)
					{
						postEvent(7);
					}
				}
			};
			task.execute();
		}
	}








	/**
	 * Pull-to-refresh only, with no load-more. pullRefreshing shows the spinner, which stays until
	 * the getNewMessage callback calls stopRefresh; initOrRefresh fills the list from the database
	 * in the meantime.
	 */
	private void initXListView() {
		messageLv.setPullLoadEnable(false);
		messageLv.setPullRefreshEnable(true);
		messageLv.setXListViewListener(this);
		messageLv.pullRefreshing();
		messageLv.setDividerHeight(0);
		initOrRefresh();
	}



	/**
	 * Long-pressing a conversation row opens a delete dialog for it; positions on or above the
	 * headers are ignored. Returning true consumes the gesture, so no item click follows.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		if(position >= headviewCount +1)
		{
			// Example: with 2 headers, position 3 is adapter item 0.
			final MessageRecent messageRecent = (MessageRecent) messageRecentAdapter.getItem(position -headviewCount -1);

			showDialog(messageRecent.getName(), "确定", "删除会话", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							deleteRecent(messageRecent);
						}
					}
			);
		}
		return true;
	}

	/**
	 * Removes the row from the adapter's list first, then from the database; if the delete fails,
	 * the row returns on the next reload.
	 */
	private void deleteRecent(MessageRecent recent) {
		messageRecentAdapter.getList().remove(recent);
		messageRecentAdapter.notifyDataSetChanged();
		try {
			DbHelper.getDB(getActivity()).delete(recent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the tapped conversation according to its action code, after a guard that drops a
	 * second tap within one second of the first. Position headviewCount, and any position that
	 * maps to a negative or out-of-range mdata index, opens nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		if(position == headviewCount)
		{

		}
		else
		{
			Session session = Session.getSession();

			// The first tap records its time and schedules a reset one second later. A second tap
			// before the reset returns early. Example: taps at 0 and 600 ms open once; taps at 0
			// and 1200 ms open twice, because message 3 has already set count back to 0.
			count++;

			if (count == 1) {//第一次点击
				firClick = System.currentTimeMillis();
				mhandler.sendEmptyMessageDelayed(3,1000);
			} else if (count == 2) {//第二次点击
				count = 0;
				long secClick = System.currentTimeMillis();
				UtilsLog.i(TAG,"相差时间 : " + (secClick - firClick));
				if (secClick - firClick < 1000) {
					firClick = 0;
					return;
				}
				firClick = 0;
			}
			else
			{
				count = 0;
			}

			// Turns the position into an mdata index and rejects it when it falls before the first
			// row or past the end.
			if(mdata.size() <=0 || mdata.size() <= position-headviewCount-1||position-headviewCount-1<0)
			{
				return;
			}

			// check what type it is
			MessageRecent message =  mdata.get(position-headviewCount-1);

			// The unread count is cleared in memory and in the newcount column, and the row's
			// badge is hidden directly without notifying the adapter.
			message.setNewcount(0);

			try {
				DbHelper.getDB(getActivity()).update(message, "newcount");
			} catch (DbException e) {
				e.printStackTrace();
			}
			TextView unRead = (TextView) view.findViewById(R.id.tv_message_num);
			unRead.setVisibility(View.GONE);

			Bundle bundle = new Bundle();
			// Action 1 opens the public-account message list. The fromId and typeid go into
			// Session, and the title is passed only when the account row is found locally.
			if (message.getAction() == 1) {
				PublicAccount account = null;
				try {
					account = DbHelper.getDB(AppContext.getInstance()).findFirst(PublicAccount.class, WhereBuilder.b("publicid", "=", message.getFromId()));
				} catch (DbException e) {
					e.printStackTrace();
				}
				if(account!=null){
					String intent_title="";
					if (mdata != null && mdata.size() > position-headviewCount-1) {
						MessageRecent msgrecent = mdata.get(position-headviewCount-1);
						if (msgrecent.getAction() == 0&&!msgrecent.getHxfrom().equals("0")) {
							intent_title = HuanxinController.getRelationNameByRecent(msgrecent);
						} else {
							if (msgrecent.getName() != null && msgrecent.getName().length() != 0) {
								intent_title = msgrecent.getName();
							} else {
								intent_title = msgrecent.getTitle();
							}
						}
					}
					session.put("fromId", "" + message.getFromId());
					session.put("typeid", message.getTypeid() == -1 ? -1 : message.getTypeid());
					session.put("state", "puacfragment_lookpuac");
					bundle.putString("fromId", ""+message.getFromId());
					bundle.putString("intent_title", intent_title);
					ActionUtil.saveAction("sy.djgzh", ""+message.getFromId());
					startAnimActivity(PublicAccountMessageList.class, bundle);
				}else{
					session.put("fromId", "" + message.getFromId());
					session.put("typeid", message.getTypeid() == -1 ? -1 : message.getTypeid());
					session.put("state", "puacfragment_lookpuac");
					bundle.putString("fromId", ""+message.getFromId());
					ActionUtil.saveAction("sy.djgzh", ""+message.getFromId());
					startAnimActivity(PublicAccountMessageList.class, bundle);
				}
			}
			else if (message.getAction() == 2) {
				// Action 2 opens friend requests with no extras.
				startAnimActivity(ContactsFriendRequestActivity.class);
			}
			else if (message.getAction() == 0 || message.getAction() == 3)
			{
				// Actions 0 and 3 open a chat with the row's hxfrom id, the name from
				// HuanxinController and the avatar, using chat type 1.
				AccountInfo info = AppServer.getInstance().getAccountInfo();
				Bundle intoChat = new Bundle();
				intoChat.putString("userId", message.getHxfrom());
				intoChat.putString("nick",  HuanxinController.getRelationNameByRecent(message));
				intoChat.putString("toChatAvatar", message.getAvatar());
				intoChat.putInt("chatType", 1);
				startAnimActivity(ChatActivity.class, intoChat);
			}
			else if(message.getAction() == 7){
				// An action 7 notice opens only when its URL contains "http"; otherwise only a log
				// line is written.
				if(message.getUrl() != null && !message.getUrl().equals("") && message.getUrl().contains("http")){
					Bundle taskbundle = new Bundle();
					taskbundle.putString("url", AppUtils.replaceUnifiedUrl(message.getUrl()));
					taskbundle.putString("name", "通知");
					startAnimActivity(CommonBrowser.class, taskbundle);
				}else{
					UtilsLog.i(TAG, "into action notice fail");
				}
			}
			else if(message.getAction() == 10
					||message.getAction() == 11){
				// Actions 10 and 11 open Invite_select_Activity with no extras.
				Bundle guideBundle = new Bundle();
				guideBundle.putInt("intent_action", message.getAction());
				startAnimActivity(Invite_select_Activity.class);
			}
			else  if(message.getAction() >= 50){
				// Actions of 50 and above: 77 opens the profile, URLs containing "api=1" open the
				// photo viewer, and all other URLs open in the browser titled with the row's
				// title.
				if(message.getAction() == 77){
					Intent intent = new Intent(getActivity(),MeInfoActivity.class);
					startActivity(intent);
				}else if(message.getUrl() !=null&&message.getUrl().contains("api=1")){
					// The mode value is kept only when it is "0" or "1", otherwise "0" is used.
					// replace is passed as read from the URL, and every "{result}" in the URL
					// becomes "1" before it is sent as the api extra.
					String mode = "0";
					if(!StringUtils.getValue(message.getUrl(),"mode=").equals("")&&(StringUtils.getValue(message.getUrl(),"mode=").equals("0")||StringUtils.getValue(message.getUrl(),"mode=").equals("1"))){
						mode = StringUtils.getValue(message.getUrl(),"mode=");
					}
					String replace = "";
					if(!StringUtils.getValue(message.getUrl(),"replace=").equals("")){
						replace = StringUtils.getValue(message.getUrl(),"replace=");
					}

					Intent showPhotoIntent = new Intent(getActivity(),PhotoShowGeneralActivity.class);
					showPhotoIntent.putExtra("openType", mode+"");
					showPhotoIntent.putExtra("api", message.getUrl().replace("{result}", "1"));
					showPhotoIntent.putExtra("replace", replace);
					startActivity(showPhotoIntent);
				}else{
					Bundle taskbundle = new Bundle();
					taskbundle.putString("url", AppUtils.replaceUnifiedUrl(message.getUrl()));
					taskbundle.putString("name", message.getTitle());
					ActionUtil.saveAction("sy.xtxx", ""+message.getTitle());
					startAnimActivity(CommonBrowser.class, taskbundle);
				}
			}
		}
	}

	/**
	 * Pull-to-refresh runs the same server fetch as retry; a NullPointerException raised while
	 * starting it is logged so the list callback does not crash.
	 */
	@Override
	public void onRefresh() {
		try {
			UtilsLog.i(TAG, "onRefresh - begin to getNewMessage");
			getNewMessage(false);
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
			UtilsLog.i(TAG,"onRefresh - NullPointerException");
		}
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		UtilsLog.i(TAG, "into onHiddenChanged");
	}

	/**
	 * Loads stored rows for the current uid, newest first, into mdata and sets a new adapter. A
	 * null result becomes an empty list. Unlike initMsgData, it does not filter by role or add
	 * rows with action above 70.
	 */
	private void initRecentData() {
		try {
			// Reads the uid from AppContext's account, not from the accountinfo field.
			mdata = DbHelper.getDB(getActivity()).findAll(
					Selector.from(MessageRecent.class).where(WhereBuilder.b("toId", "=", AppContext.getInstance().getAccountInfo().getUid())).orderBy("date", true));
			if (mdata == null) {
				mdata = new ArrayList<MessageRecent>();
			}
			messageRecentAdapter = new MessageRecentAdapter(AppContext.getInstance(), mdata);

			if (messageLv != null) {
				messageLv.setAdapter(messageRecentAdapter);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the displayed rows from the database and also stores them in mdata. Any stored
	 * action 49 row is deleted first. Rows addressed to the uid, or with action above 70, are read
	 * newest first; for role 2, chat rows whose hxto ends in a character other than the account's
	 * relationship are dropped. Never returns null: any failure yields an empty list.
	 */
	private List<MessageRecent> initMsgData() {
		UtilsLog.i(TAG, "initMsgData - start");
		List<MessageRecent> list = new ArrayList<MessageRecent>();
		//临时list ，所有角色不接收的消息放在这个集合里
		List<MessageRecent> mlist = new ArrayList<MessageRecent>();
		try {
			if(DbHelper.getDB(AppContext.getInstance()).tableIsExist(MessageRecent.class))
			{
				// Removes at most one action 49 row per call; handleMessage never stores new ones,
				// so leftover rows are cleared over repeated reloads.
				MessageRecent messageRecent = DbHelper.getDB(AppContext.getInstance()).findFirst(MessageRecent.class,
						WhereBuilder.b("action", "=", 49));
				if(messageRecent != null)
				{
					DbHelper.getDB(AppContext.getInstance()).delete(messageRecent);
					UtilsLog.i(TAG, "initMsgData - delete force update message");
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
			UtilsLog.i(TAG, "initMsgData - find or delete force update message DbException");
		}
		try {
			accountinfo = AppServer.getInstance().getAccountInfo();
			// Only role 2 gets the relationship filter; every other role sees all matching rows.
			if (accountinfo.getRole() == 2) {
				list =  DbHelper.getDB(getActivity()).findAll(
						Selector.from(MessageRecent.class).where(WhereBuilder.b("toId","=",AppServer.getInstance().getAccountInfo().getUid())).or("action", ">",70)
								.orderBy("date", true));
				if (list != null) {
					for (int i = 0; i <list.size();i++) {
						if (list.get(i).getAction()==0) {
							String hxId = list.get(i).getHxto();
							// Example: relationship 2 keeps a chat with hxto "ab2" and drops one
							// with "ab1". A chat whose hxto is shorter than two characters ends
							// the scan, so rows after it are not checked.
							if (hxId.length() < 2) break;//非法的hxid
								String relation = hxId.substring(hxId.length() - 1, hxId.length());
								if(!relation.equals(""+accountinfo.getRelationship())){
									mlist.add(list.get(i));
									UtilsLog.i(TAG, "initMsgData - this message is mismatch role, message title : "+list.get(i).getTitle());
								}
						}
					}
				}
			}else {
				list =  DbHelper.getDB(getActivity()).findAll(
						Selector.from(MessageRecent.class).where(WhereBuilder.b("toId","=",AppServer.getInstance().getAccountInfo().getUid()))
								.or("action", ">",70)
								.orderBy("date", true));
			}
			if (list != null) {
				list.removeAll(mlist);
			} else {
				list = new ArrayList<MessageRecent>();
			}
			// mdata is replaced here so the click handlers index the same list the new adapter
			// shows.
			mdata = list;
			UtilsLog.i(TAG, "initMsgData is finish");
		} catch (Exception e) {
			e.printStackTrace();
			UtilsLog.e(TAG, "initMsgData - happen Exception. message: " + e.getMessage() + ", cause: " +e.getCause());
			if (list == null) {
				list = new ArrayList<MessageRecent>();
			}
		}
		return list;
	}



	/**
	 * Stores a batch of new messages and reports each group's pmids back to the server: friend
	 * chats with status 0, system messages with status 2 and public-account messages with status
	 * 1. Then it rebuilds the list, clears getNewFlag and stops the refresh spinner. A null batch
	 * only clears the flag.
	 */
	public void handleMessage(MessageNews messageNew, boolean needGetContact){
		UtilsLog.i(TAG, "handleMessage - start");
		AccountInfo info  = AppServer.getInstance().getAccountInfo();
		MessageDb mdb = new MessageDb();
		if (messageNew == null) {
			getNewFlag = 0;
		} else {
			List<Chat> messageFriends = messageNew.getFriends();
			List<MessagePublicAccount> messagePublicAccounts = messageNew.getPublics();
			List<MessageSystems> messageSystemses = messageNew.getSystems();

			if (messageFriends != null && messageFriends.size() > 0){
				mdb.updateNewsFriends(messageFriends);
			}

			if (messageFriends != null) {
				StringBuffer chatPmid = new StringBuffer();
				for (Chat chat : messageFriends) {
					chatPmid.append(chat.getPmid()+",");
				}
				if (messageFriends != null && messageFriends.size() > 0) {
					// pmids are joined as "id," and the trailing comma is cut, so pmids 5 and 9
					// are sent as "5,9"; the size check keeps an empty list from reaching
					// substring.
					String newchatPmid = chatPmid.toString().substring(0, chatPmid.toString().length()-1);
					AppServer.getInstance().updateMessageStatus(newchatPmid, info.getUid(), 0, info.getRelationship(), new OnAppRequestListener() {
						@Override
						public void onAppRequest(int code, String message, Object obj) {

						}
					});
				}
			}

			UtilsLog.i(TAG, "handleMessage - 聊天消息OK");

			if (messageSystemses != null && messageSystemses.size() != 0) {
				StringBuffer systemPmid = new StringBuffer();
				AppServer.getInstance().getAccountInfo();
				for (int i=0;i<messageSystemses.size();i++) {
					MessageSystems systemMessage = messageSystemses.get(i);
					if(systemMessage.getAction()!=49){//强制更新消息不做展示处理
						mdb.addNewSystemMessage(messageSystemses.get(i), messageSystemses.get(i).getAction());
					}
					systemPmid.append(messageSystemses.get(i).getPmid() + ",");
				}
				// Each system message adds at least one comma, so the length check holds whenever
				// the list is non-empty; action 49 messages are still reported even though they
				// are not stored.
				if (!StringUtils.isEmptyString(systemPmid.toString()) && systemPmid.toString().length() > 1) {
					String newpapmid = systemPmid.toString().substring(0, systemPmid.toString().length() - 1);
					AppServer.getInstance().updateMessageStatus(newpapmid, info.getUid(), 2, info.getRelationship(), new OnAppRequestListener() {
						@Override
						public void onAppRequest(int code, String message, Object obj) {

						}
					});
				}
			}
			UtilsLog.i(TAG, "handleMessage - 系统消息OK");
			final List<MessagePublicAccount> messageList = new ArrayList<MessagePublicAccount>();
			final MessageDb finalmdb = mdb;
			if (messagePublicAccounts != null && messagePublicAccounts.size() > 0) {

				final List<MessagePublicAccount> finalmessagePublicAccounts = messagePublicAccounts;
				if(messageList != null)
				{
					UtilsLog.i(TAG, "get finalmdb： "+ messageList.size());
				}
				// Public-account writes run on the task's background step; the reload, the flag
				// reset and the status report happen in onPostExecute, so getNewFlag stays 1 and
				// blocks other fetches until the writes finish.
				SimpleTask<String> task = new SimpleTask<String>() {
					@Override
					protected String doInBackground() {
						finalmdb.updateNewsPublicAccounts(finalmessagePublicAccounts);
						return null;
					}

					@Override
					protected void onPostExecute(String s) {
						super.onPostExecute(s);
						List<MessageRecent> datalist = initMsgData();

						messageRecentAdapter = new MessageRecentAdapter(AppContext.getInstance(), datalist);
						messageLv.setAdapter(messageRecentAdapter);

						getNewFlag = 0;

						if (finalmessagePublicAccounts != null && finalmessagePublicAccounts.size() != 0) {
							StringBuffer publicAccountPmid = new StringBuffer();
							AccountInfo intoinfo = AppServer.getInstance().getAccountInfo();
							for (MessagePublicAccount pa : finalmessagePublicAccounts) {
								publicAccountPmid.append(pa.getPmid()+",");
							}
							String newpapmid = publicAccountPmid.toString().substring(0, publicAccountPmid.toString().length()-1);
							AppServer.getInstance().updateMessageStatus(newpapmid, intoinfo.getUid(), 1, intoinfo.getRelationship(), new OnAppRequestListener() {

								@Override
								public void onAppRequest(int code, String message, Object obj) {
									UtilsLog.i(TAG, "updateMessageStatus ok");
								}
							});
						}
					}
				};
				task.execute();
			} else {
				UtilsLog.i(TAG, "messagePublicAccounts is empty REFRSH_VIEW ");

					// Without public-account messages the list is rebuilt at once on the calling
					// thread.
					List<MessageRecent> datalist = initMsgData();

					messageRecentAdapter = new MessageRecentAdapter(AppContext.getInstance(), datalist);
					messageLv.setAdapter(messageRecentAdapter);


				getNewFlag = 0;
			}
			UtilsLog.i(TAG, "公众号消息OK ");
			UtilsLog.i(TAG, "handleMessage ok begin to refresh ");
			// stopRefresh is posted to the UI thread because this method can be reached from
			// request callbacks.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					messageLv.stopRefresh();
				}
			});

		}
	}


	/**
	 * Asks the server for new messages when the account has a uid. Non-empty results go to
	 * handleMessage, an empty result goes to ParentGetMessage, and a failure shows the retry
	 * panel. The relationship comes from the cached accountinfo, so a null account throws here.
	 */
	public void getNewMessage(final boolean needGetContact){
		UtilsLog.i(TAG, "getNewMessage - start");

		int relationship = accountinfo.getRelationship();
		UtilsLog.i(TAG, "getNewMessage - relationship is: "+relationship);

		if (AppServer.getInstance().getAccountInfo().getUid() != 0) {
			// getNewFlag is set before the request and cleared only by the paths that finish
			// handling, so overlapping refresh, retry and event calls are logged and dropped.
			if (getNewFlag == 0) {
				getNewFlag = 1;
				AppServer.getInstance().getNewMessage(AppServer.getInstance().getAccountInfo().getUid(), relationship, new OnAppRequestListener() {
					@Override
					public void onAppRequest(int code, String message, Object obj) {

						UtilsLog.i(TAG, "getNewMessage - call back");
						if (code == 0) {
							UtilsLog.i(TAG, "getNewMessage - success");
							reload_data_ll.setVisibility(View.GONE);
							MessageNews messageNew = (MessageNews) obj;
							// A null result clears the flag and leaves the retry panel hidden.
							if (obj == null && messageNew == null) {
								getNewFlag = 0;
							} else {
								// Any one non-empty group among friends, publics and systems is
								// enough to go through handleMessage.
								if(messageNew.getFriends() != null && messageNew.getFriends().size() != 0
										|| messageNew.getPublics() != null && messageNew.getPublics().size() != 0
										|| messageNew.getSystems() != null && messageNew.getSystems().size() != 0)
								{
									UtilsLog.i(TAG, "getNewMessage - size:"+(messageNew.getPublics() == null ? "0" : messageNew.getPublics().size()));
									handleMessage(messageNew,needGetContact);
								}
								else
								{
									ParentGetMessage(needGetContact);
									// Nothing new: the pull-refresh spinner stops here, as handleMessage
									// stops it after new messages.
									messageLv.stopRefresh();
								}

							}
						} else {
							// A failed fetch clears the in-flight flag and shows the retry button,
							// so a later refresh or the retry fetches again.
							getNewFlag = 0;
							messageLv.stopRefresh();
							reload_data_ll.setVisibility(View.VISIBLE);
						}
					}
				});

			} else {
				UtilsLog.i(TAG, "getNewMessage - 重复了");
			}
		}
	}


	/**
	 * Runs when the server has nothing new. It keeps existing public-account rows, or rebuilds
	 * them from stored public-account messages, or asks the server for conversations when public
	 * accounts exist. Every branch but the server request clears the in-flight flag.
	 */
	private void ParentGetMessage(boolean needGetContact) throws NullPointerException {
		UtilsLog.i(TAG, "TeacherGetMessage is start");
		try {
			MessageDb db = new MessageDb();
			List<MessageRecent> messagePublicAccountList = DbHelper.getDB(AppContext.getInstance()).findAll(MessageRecent.class,
					WhereBuilder.b("action", "=", 1).and("toId","=",accountinfo.getUid()));
			List<MessagePublicAccount> messagePublicAccountList1 = DbHelper.getDB(AppContext.getInstance()).findAll(MessagePublicAccount.class,
					WhereBuilder.b("action", "=", 1));
			// Stored public-account rows already exist for this user, so nothing is rebuilt.
			if (messagePublicAccountList != null && messagePublicAccountList.size() != 0) {
				getNewFlag = 0;
			} else if (messagePublicAccountList1 != null && messagePublicAccountList1.size() != 0) {
				// Each stored public-account message with a typeid above 0 takes its name and
				// avatar from the matching Msgtypes row. Every message is then addressed to this
				// uid, written through MessageDb, and the list is reloaded.
				for (int i = 0; i < messagePublicAccountList1.size(); i++) {
					MessagePublicAccount pa = messagePublicAccountList1.get(i);
					if(pa.getTypeid() > 0)
					{
						try {
							Msgtypes type = DbHelper.getDB(AppContext.getInstance()).findFirst(Msgtypes.class,WhereBuilder.b("publicid","=",pa.getPublicid()).and("typeid","=",pa.getTypeid()));
							if(type != null)
							{
								pa.setName(""+type.getTypename());
								pa.setAvatar(""+type.getAvatar());
							}
						} catch (DbException e) {
							e.printStackTrace();
						}

					}
					pa.setToId(accountinfo.getUid());
					messagePublicAccountList1.set(i, pa);
				}
				db.updateNewsPublicAccounts(messagePublicAccountList1);
				getNewFlag = 0;
				refresh();
			} else {

				// With no stored messages at all, conversations are requested only when public
				// accounts are known; getRecentMessage's callback then clears the flag.
				List<PublicAccount> publicAccountList = new ArrayList<PublicAccount>();
				publicAccountList = DbHelper.getDB(AppContext.getInstance()).findAll(PublicAccount.class);
				if (publicAccountList != null && publicAccountList.size() != 0) {
					getRecentMessage();
				} else {
					getNewFlag = 0;
				}

			}
		} catch (DbException e) {
			getNewFlag = 0;
			e.printStackTrace();
		}
		UtilsLog.i(TAG, "TeacherGetMessage is finish");
	}


	/**
	 * Asks the server for conversation messages and passes them to handleMessage; a failure or a
	 * null result only clears getNewFlag.
	 */
	private void getRecentMessage() {
		UtilsLog.i(TAG, "getRecentMessage - start");
		AppServer.getInstance().getConversationMessages(accountinfo.getUid(), accountinfo.getRelationship(), new OnAppRequestListener() {
			@Override
			public void onAppRequest(int code, String message, Object obj) {
				if (code == 0) {
					UtilsLog.i(TAG, "getRecentMessage - success");
					MessageNews messageNew = (MessageNews) obj;
					if (obj == null && messageNew == null) {
						getNewFlag = 0;
					} else {
						handleMessage(messageNew,false);
					}
				}
				else
				{
					getNewFlag = 0;
				}
			}
		});
	}

	/**
	 * The adapter gets the reloaded list, after new pushes (mNewNum not 0) or not, so it shows the
	 * mdata that clicks index.
	 */
	private void initOrRefresh(){
		// initMsgData never returns null, so both branches below hand this list to the existing
		// adapter.
		final List<MessageRecent> list = initMsgData();

		if (messageRecentAdapter != null) {
			if(PushReceiver.mNewNum != 0)
			{
				if (list != null) {
					UtilsLog.i(TAG,"initOrRefresh - setList");
					messageRecentAdapter.setList(list);
				}
			}
			else
			{
				UtilsLog.i(TAG,"initOrRefresh - setList");
				messageRecentAdapter.setList(list);
			}


		} else {
			if (list  != null) {
				messageRecentAdapter = new MessageRecentAdapter(AppContext.getInstance(), list);
				messageLv.setAdapter(messageRecentAdapter);
			}
		}

	}



	/**
	 * Reloads rows from the database on the UI thread and passes them to the adapter through
	 * addData, or creates an adapter if none exists. A detached fragment makes getActivity null;
	 * the resulting exception is caught and logged.
	 */
	public void refresh(){
		UtilsLog.i(TAG, "refresh - start");
		try {

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final List<MessageRecent> list = initMsgData();
					if (list != null) {
						UtilsLog.i(TAG, "list is not null, set list");
						if (messageRecentAdapter != null) {
							messageRecentAdapter.addData(list);
						} else {
							UtilsLog.i(TAG, "list is null, new MessageRecentAdapter");
							messageRecentAdapter = new MessageRecentAdapter(AppContext.getInstance(), list);
							messageLv.setAdapter(messageRecentAdapter);
						}
					}
				}
			});
		}catch (Exception e)
		{
			UtilsLog.i(TAG,"Exception, "+e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Shows an update dialog that cannot be dismissed: the first back-key press is swallowed and
	 * outside touches are ignored. Its only button opens the download page in a browser and
	 * finishes the host activity.
	 */
	public void showForceUpdateDialog() {
		Dialog dialog = new Dialog(getActivity(), R.style.Dialog_ForceUpdate);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_force_upload, null);
		dialog.setContentView(view);
		Button force = (Button)view.findViewById(R.id.force_upload_bt);
		force.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri CONTENT_URI_BROWSERS = Uri.parse("http://download.example/app.html");
				intent.setData(CONTENT_URI_BROWSERS);
				startActivity(intent);
				AppManager.getAppManager().finishActivity(getActivity());
			}
		});
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the first back-key event is consumed; repeats and other keys pass through.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					return true;
				}
				return false;
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Shows an optional update dialog titled with the new version and the changelog; the first
	 * button opens the download page and the second only closes the dialog.
	 */
	public void showUpdateDialog(String version, String changlog) {

		showDialog("发现新版本"+version,
				changlog,
				"马上更新",
				"暂不更新",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri CONTENT_URI_BROWSERS = Uri.parse("http://download.example/app.html");
						intent.setData(CONTENT_URI_BROWSERS);
						startActivity(intent);
					}
				},new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {


					}
				});
	}

	/**
	 * Starts WizardActivity with the message serialized in its extras; the "fromdId" extra is set
	 * only for 11, 12, 13, 16, 17 and 18, and any other value starts it without one.
	 */
	public void showWhatPage(int fromId, MessageRecent message) {
		Intent intent = new Intent(getActivity(),WizardActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("message", message);

		switch (fromId)
		{
			case 11:
				intent.putExtra("fromdId", 11);
				break;
			case 12:
				intent.putExtra("fromdId", 12);
				break;
			case 13:
				intent.putExtra("fromdId", 13);
				break;
			case 16:
				intent.putExtra("fromdId", 16);
				break;
			case 17:
				intent.putExtra("fromdId", 17);
				break;
			case 18:
				intent.putExtra("fromdId", 18);
				break;
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * EventBus delivers these on the main thread. Types 1, 2, 4, 6, 16 and 17 reload the list from
	 * the database, and 6 also closes the loading dialog. Type 20 refetches from the server, 33
	 * relabels the retry button, 32 only logs and 73 refetches top news; other types are ignored.
	 */
	@Override
	public void onEventMainThread(AppEvent event) {

		if(event.getType() == 1)
		{
			UtilsLog.i(TAG,"onEventMainThread - PUSH_ADDFRIEND begin to refresh");
			refresh();
		}
		else if(event.getType() == 2)
		{
			UtilsLog.i(TAG,"onEventMainThread - PUSH_AGREEFRIEND begin to refresh");
			refresh();
		}
		else if(event.getType() == 16)
		{
			UtilsLog.i(TAG,"onEventMainThread - HOMEFRAGMENT_REFRESH_SYSTEMMESSAGE begin to refresh");
			refresh();
		}
		else if(event.getType() == 17)
		{
			UtilsLog.i(TAG,"onEventMainThread - HOMEFRAGMENT_REFRESH_GUIDE begin to refresh");
			refresh();
		}
		else if(event.getType() == 6)
		{
			UtilsLog.i(TAG,"onEventMainThread - HOMEFRAGMENT_REFRESH_NOTICE begin to refresh");
			cancelCircleLoadingDialog();
			refresh();
		}
		else if(event.getType() == 4)
		{
			UtilsLog.i(TAG,"onEventMainThread - HOMEFRAGMENT_REFRESH_CHAT begin to refresh");
			refresh();
		}
		else if(event.getType() == 20)
		{
			UtilsLog.i(TAG,"onEventMainThread - REFRESHGETNEWMESSAGE begin to getNewMessage");
			getNewMessage(false);
		}
		else if(event.getType() == 32)
		{
			UtilsLog.i(TAG,"onEventMainThread - REFRESH_MAIN_MSG begin to showReloadView");
		}
		else if(event.getType() == 33)
		{
			UtilsLog.i(TAG,"onEventMainThread - REFRESH_MAIN_MSG_FAIL begin to showReloadView");
			reload_data.setText("加载失败，重新加载");
		}
		else if(event.getType() == 73)
		{
			getTopNews();
		}
	}

	/**
	 * Inner and non-static so it can reach the banner views. It shows the offline banner with a
	 * message when there is no active network or it is unavailable, and hides it otherwise.
	 */
	public class NetWorkStateReceive extends BroadcastReceiver {
		private ConnectivityManager connectivityManager;
		private NetworkInfo info;
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				if(info != null && info.isAvailable()) {
					netCheckRL.setVisibility(View.GONE);
				} else{
					netCheckRL.setVisibility(View.VISIBLE);
					netCheckTv.setText("网络不可用，请检查您的网络设置。");
				}
			}
		}
	}


	//VersionInfo
	static class VersionInfoRequestListener implements OnAppRequestListener {
		/**
		 * Weak reference, so a version response that arrives after the fragment is collected is
		 * dropped.
		 */
		private WeakReference<Object> reference;
		public VersionInfoRequestListener(Object object) {
			reference = new WeakReference<Object>(object);
		}
		@Override
		public void onAppRequest(int code, String message, Object obj) {
			// A newer server build is required before any dialog appears: force 0 shows the
			// optional dialog, 1 the forced one, and any other value shows nothing. A null result
			// or an error code shows nothing.
			HomeFragement homeFragement = (HomeFragement) reference.get();
			if (homeFragement != null) {
				if (code == 0) {
					VersionInfo versionInfo = (VersionInfo)obj;
					if(versionInfo != null) {
						int build = versionInfo.getBuild();
						float version = versionInfo.getVersion();
						String changlog = versionInfo.getChangelog();
						int force = versionInfo.getForce();
						int versionCode = AppUtils.getVersion(AppContext.getInstance());
						if(versionCode < build) {
							if(force == 0) {
								UtilsLog.e("原来字符","detail:"+changlog);
								String newStr = changlog;
								// Literal backslash-n pairs in the changelog become real line
								// breaks with a space on each side, so "a\nb" as four characters
								// becomes "a ", newline, " b".
								if(changlog != null && changlog.contains("\\n")){
									newStr = changlog.replace("\\n"," \n ");
								}
								homeFragement.showUpdateDialog(version + "", newStr);
							}else if(force == 1) {
								homeFragement.showForceUpdateDialog();
							}
						}
					}
				}
				else {
					UtilsLog.i(TAG, "updateHxState fail");
				}
			}
		}
	}





	/**
	 * Posts on the default bus; getContacts posts type 7 through here after a successful download.
	 */
	public void postEvent(int type) {
		EventBus.getDefault().post(new AppEvent(type));
		UtilsLog.i(TAG, "postEvent begin to post " + type);
	}

}
