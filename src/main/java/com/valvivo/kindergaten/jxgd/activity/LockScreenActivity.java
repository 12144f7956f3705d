/*
 * Shows stored lock-screen message notices over the keyguard, turns the screen on, and holds a dim
 * wake lock that a delayed handler message releases after five seconds. onCreate and onNewIntent
 * both add the window flags, acquire the lock, queue that release and reload every
 * MessageLockScreen row from the database into a list adapter. A double tap on a row, timed
 * through the click counter and a one-second reset message, routes by the row's action code to a
 * public-account list, an invite screen, a photo viewer, a browser, MeInfoActivity or a chat, then
 * finishes and empties the lock-screen table. The ignore button also finishes and empties that
 * table.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.AppManager;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.adapter.base.BaseListAdapter;
import com.valvivo.kindergaten.jxgd.adapter.base.ViewHolder;
import com.valvivo.kindergaten.jxgd.bean.MessageLockScreen;
import com.valvivo.kindergaten.jxgd.bean.MessageRecent;
import com.valvivo.kindergaten.jxgd.db.DbHelper;
import com.valvivo.kindergaten.jxgd.easechat.ui.ChatActivity;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.util.AppUtils;
import com.valvivo.kindergaten.jxgd.util.Session;
import com.valvivo.kindergaten.jxgd.util.StringUtils;
import com.valvivo.core.log.UtilsLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LockScreenActivity extends BaseActivity implements Handler.Callback,AdapterView.OnItemClickListener{

	private ListView listview_message;
	/**
	 * Reference-counted by the platform default, so every acquireWakeLock call needs its own
	 * release; onCreate and each onNewIntent add one.
	 */
	private PowerManager.WakeLock wakeLock;
	private Window win;
	private TextView iv_button;
	/**
	 * Bound to this activity's handleMessage: what 1 clears the click counter, and what 2 releases
	 * one hold on the wake lock.
	 */
	private Handler mhandler=new Handler(this);

	private String TAG = LockScreenActivity.class.getSimpleName();
	/**
	 * Same list object passed to the adapter, so onItemClick can index it with the clicked
	 * position.
	 */
	private List<MessageLockScreen> listSource;

	private int count = 0;           //计数器
	private long  firClick =0;       //第一次点击 的时间
	private long secClick =0;        //第二次点击 的时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilsLog.i(TAG, "onCreate");
		win = this.getWindow();
		final int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		win.addFlags(flags);
		setContentView(R.layout.activity_lock_screen);
		acquireWakeLock(LockScreenActivity.this);
		// Lets the screen dim and sleep again after five seconds; each call queues one release for
		// the acquire just made.
		mhandler.sendEmptyMessageDelayed(2, 5*1000);

		initView();
		initAdapter();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		UtilsLog.i(TAG, "onNewIntent");
		// Guard in case onNewIntent arrives with win unset; normally onCreate has already set it.
		if (win == null) {
			win = this.getWindow();
		}
		final int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		win.addFlags(flags);
		acquireWakeLock(LockScreenActivity.this);
		mhandler.sendEmptyMessageDelayed(2, 5*1000);
		// Re-reading the table builds a fresh adapter, so messages stored since the activity was
		// shown appear.
		initAdapter();
	}

	/**
	 * Reuses one WakeLock object, and a later call only raises its hold count. After onCreate plus
	 * two new intents, three releases are needed before isHeld turns false.
	 */
	public void acquireWakeLock(Context context) {  
		if (wakeLock == null) {  
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);   
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");   
			wakeLock.acquire();  
		} else {  
			wakeLock.acquire();  
		}  
	}
	/**
	 * Drops one hold; when nothing is held it only logs the state, so an extra queued release does
	 * no harm.
	 */
	public void releaseWakeLock() {
		if ( wakeLock != null && wakeLock.isHeld() ) {  
			wakeLock.release();  
		} else {
			UtilsLog.i(TAG,"没有熄平：wakeLock:"+wakeLock+",isHeld:"+(wakeLock==null ? "" : wakeLock.isHeld()));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The lock is counted: each acquire (onCreate, every new intent) is released here, as the
		// pending releases are dropped below.
		while (wakeLock != null && wakeLock.isHeld()) {
			releaseWakeLock();
		}
		if(mhandler !=null){
			// Dropping message 1 stops a late counter reset from running after destroy.
			mhandler.removeMessages(1);
			mhandler.removeMessages(2);
		}
		// Removes this activity from the app-wide activity manager.
		AppManager.getAppManager().finishActivity(this);
	}

	private void initView(){
		listview_message =  (ListView) findViewById(R.id.listview_message);
		iv_button = (TextView) findViewById(R.id.ignore_message_btn);
		iv_button.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				// Dismissing deletes every stored lock-screen message, so the next display starts
				// empty; a failed delete is only printed.
				LockScreenActivity.this.finish();
				try {
					DbHelper.getDB(AppContext.getInstance()).deleteAll(MessageLockScreen.class);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initAdapter(){
		try {
			// A null result leaves the list without an adapter or click listener, so taps do
			// nothing.
			listSource = DbHelper.getDB(AppContext.getInstance()).findAll(MessageLockScreen.class);
			if (listSource != null) {
				LockScreenAdapter adapter = new LockScreenAdapter(this, listSource);
				listview_message.setAdapter(adapter);
				listview_message.setOnItemClickListener(this);
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
	}

	public class LockScreenAdapter extends BaseListAdapter<MessageLockScreen>{

		public LockScreenAdapter(Context context,
								 List<MessageLockScreen> objects) {
			super(context, objects);
		}

		/**
		 * Swaps in a new list and redraws the rows.
		 */
		public void addData(List<MessageLockScreen> listSource) {
			getList().clear();
			setList(listSource);
			notifyDataSetChanged();
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			final MessageLockScreen itemData = getList().get(position);
			if(convertView == null)
				convertView = mInflater.inflate(R.layout.item_lock_screen, null);
			//处理锁屏消息的标题问题
			TextView tv_title = (TextView)ViewHolder.get(convertView, R.id.tv_message_title);
			TextView tv_count = (TextView)ViewHolder.get(convertView, R.id.tv_message_count); //用于显示消息的条数，至少1条才显示
			// The title goes through EaseSmileUtils.getSmiledText and is set as spannable text; a
			// null title becomes an empty string.
			Spannable span = EaseSmileUtils.getSmiledText(LockScreenActivity.this, itemData.getTitle() ==null ? "": itemData.getTitle());  
			tv_title.setText(span, TextView.BufferType.SPANNABLE);/** 设置标题内容 */
			UtilsLog.i(TAG, "锁屏消息的替换："+span);
			// Counts below 1 hide the badge.
			if (itemData.getNewcount()  < 1) { /*新消息小于1条不显示*/
				tv_count.setVisibility(View.GONE);
			}else {   /*新消息至少1条才显示*/
				tv_count.setText(""+itemData.getNewcount());
				tv_count.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
							final int position, long id) {
		// Example: a tap at t=0 sets count to 1 and posts a reset for 1000 ms later. A tap at
		// t=600 makes count 2, the gap 600 is under 1000, and the row opens. A tap at t=1200 finds
		// the reset already run, so count is 1 again and the toast repeats.
		count++;
		if (count == 1) { /*计数count==1的时候，是用户第一次点击的时候，那么我们记录下这个时间值*/
			UtilsLog.i(TAG, "第一次时间："+firClick);
			showToast("双击可以查看消息");
			firClick = System.currentTimeMillis();
			//发送一个延时1秒的信息，目的是：1秒后如果用户点击计数器还是count==1那么就认为count  0 
			mhandler.sendEmptyMessageDelayed(1, 1000);	
		}else if (count == 2) {
			count = 0;
			secClick = System.currentTimeMillis();
			UtilsLog.i(TAG, "第二次时间："+secClick);
			UtilsLog.i(TAG, "相差时间 : "+(secClick -firClick));
			// Covers a second tap that arrives before the reset message runs but more than 1000 ms
			// after the first; then both times are cleared and nothing opens.
			if((secClick -firClick) < 1000){
				UtilsLog.i(TAG, "小于1500，直接返回");
				firClick = 0;
				secClick = 0;
				// listSource holds the rows in adapter order, so position picks the tapped
				// message.
				if (listSource!=null&&position>=0) {
					MessageLockScreen itemData =listSource.get(position);
					Session session = Session.getSession();
					Bundle bundle = new Bundle();
					// Action 1 stores the source id, typeid and state in the shared Session before
					// opening the list, and also passes the id and title in the bundle.
					if (itemData.getAction() == 1) {  //公众号消息
						session.put("fromId", ""+itemData.getFromId());
						session.put("typeid",  itemData.getTypeid()==-1?-1: itemData.getTypeid());
						session.put("state", "puacfragment_lookpuac");
						bundle.putString("fromId", ""+itemData.getFromId());
						bundle.putString("intent_title", itemData.getTitle());
						openActivity(PublicAccountMessageList.class, bundle);
						//更新recent表中的值
						if (itemData.getFromId()!=null) {
							try {
								MessageRecent recent = DbHelper.getDB(AppContext.getInstance()).findFirst(
										Selector.from(MessageRecent.class)
										.where("fromId", "=", itemData.getFromId())
										.and(WhereBuilder.b("typeid", "=",itemData.getTypeid())));
								if (recent != null) {
									recent.setNewcount(0);
									UtilsLog.i(TAG,"set 0");
									DbHelper.getDB(AppContext.getInstance()).update(recent, 
											WhereBuilder.b("fromId", "=",itemData.getFromId()).and("typeid", "=", itemData.getTypeid()));

									EventBus.getDefault().post(new AppEvent(17));
								}
							} catch (DbException e) {
								UtilsLog.i(TAG,"DbException: "+e.getMessage()+e.getCause());
								e.printStackTrace();
							}

						}
					}else if (itemData.getAction() == 10 || itemData.getAction()== 11) {
						Bundle bundle2 = new Bundle();
						bundle2.putInt("intent_action", itemData.getAction());
						openActivity(Invite_select_Activity.class, bundle2);
					}else if (itemData.getAction() >=50 ) {
						if (itemData.getAction()==77) {
							Intent intent2 = new Intent(this,MeInfoActivity.class);
							startActivity(intent2);
							// Returning here skips the finish and table clearing below, so this
							// activity stays open and the stored rows remain.
							return;
						}
						
						// URLs containing api=1 go to the photo viewer. The mode= value is passed
						// only when it is 0 or 1, otherwise openType is 0, and {result} in the URL
						// becomes 1. For example, a URL with mode=1 and api=1 gives openType 1.
						if (itemData.getUrl() !=null && itemData.getUrl().contains("api=1")) {
							String mOpenType = "0";
							String datafrom ="";
							if (!StringUtils.getValue(itemData.getUrl(), "mode=").equals("") && (StringUtils.getValue(itemData.getUrl(), "mode=").equals("0") 
									|| StringUtils.getValue(itemData.getUrl(), "mode=").equals("1"))) {
								mOpenType = StringUtils.getValue(itemData.getUrl(), "mode=");
							}
							if (!StringUtils.getValue(itemData.getUrl(), "replace=").equals("")) {
								datafrom = StringUtils.getValue(itemData.getUrl(), "replace=");
							}
							
							Intent intentPhotoImg = new Intent(this, PhotoShowGeneralActivity.class);
							intentPhotoImg.putExtra("openType", mOpenType+"");
							intentPhotoImg.putExtra("api", itemData.getUrl().replace("{result}", "1"));
							intentPhotoImg.putExtra("replace", datafrom);
							startActivity(intentPhotoImg);
						}else {
							Bundle systembundle = new Bundle();
							// Other URLs pass through AppUtils.replaceUnifiedUrl and open in the
							// browser, titled with the message title.
							systembundle.putString("url", AppUtils.replaceUnifiedUrl(itemData.getUrl()));
							systembundle.putString("name", itemData.getTitle());
							openActivity(CommonBrowser.class, systembundle);
						}
					}
					else if(itemData.getAction() >=0){
						Intent intent =new Intent(this, ChatActivity.class);
						intent.putExtra("userId", itemData.getHxfrom());  
						intent.putExtra("nick", itemData.getNick());      
						intent.putExtra("toChatAvatar", itemData.getAvatar());
						startActivity(intent);
					}
				}
				// After a timely double tap the screen closes and every stored lock-screen row is
				// deleted.
				finish();
				try {
					DbHelper.getDB(AppContext.getInstance()).deleteAll(MessageLockScreen.class);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			// Also reached when the gap was too long, so a failed double tap starts fresh.
			firClick = 0;
			secClick = 0;
		}else {
			count = 0;
			UtilsLog.i(TAG, "count is 0 !!!!!!!!!!!!!!!!!!!!!1");
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			count = 0;
			break;
		case 2:
			releaseWakeLock();
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run too, which does nothing for a
		// plain Handler.
		return false;
	}

}
