/*
 * Shows the user's wallet: a header with the balance, the number of red packets received and two
 * tabs, above a paged XListView that lists either received red packets or withdrawal records. On
 * create it shows a loading tip and sends two requests, one for the summary and one for the first
 * page of history. Both callbacks post messages to a Handler, and the content is built once both
 * have succeeded; any failure shows a toast and finishes the activity. FLAG_LISTVIEW_TYPE chooses
 * which list load-more pages and whether item clicks open a browser. Each list pages five items at
 * a time through its own next-id cursor.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.kindergaten.jxgd.AppManager;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.adapter.RedbagsAdapter;
import com.valvivo.kindergaten.jxgd.adapter.WithdrawRecordAdapter;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.bean.LuckyMoney;
import com.valvivo.kindergaten.jxgd.bean.RewardSummary;
import com.valvivo.kindergaten.jxgd.bean.WithdrawRecord;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListenerFriend;
import com.valvivo.kindergaten.jxgd.util.AppUtils;
import com.valvivo.kindergaten.jxgd.util.ScreenSizeHolder;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.kindergaten.jxgd.widget.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own Handler callback for the two first-load replies, as the paging listener of the
 * list, and as the item-click listener for every adapter it sets.
 */
public class MyRedbagActivity extends BaseActivity implements Handler.Callback, AdapterView.OnItemClickListener,XListView.IXListViewListener{

	// navigation component
	@ViewInject(R.id.navigation_title)	    private TextView tv_title;
	@ViewInject(R.id.navigation_left_btn)	private ImageView btn_left;
	
	// layout
	@ViewInject(R.id.layout_tip) 		RelativeLayout layout_tip;
	/**
	 * Starts hidden behind the loading tip and is shown by showContent; the adapter is swapped
	 * between red packets and withdrawals when the tabs change.
	 */
	@ViewInject(R.id.lv_luckymoney)		XListView listView;
	@ViewInject(R.id.tv_luckymoney_withdraw)  TextView tvWithdraw;

	/*
	 * header
	 */
	View head;
	/**
	 * These two views live in the inflated head, not in the activity layout, so they are looked up
	 * by hand in initTips.
	 */
	TextView tv_luckmoney;
	TextView tv_luckmoney_detail;
	
	private TextView tv_tip;
	private ImageView iv_tip;
	
	/**
	 * Both tabs are looked up in the head only when the content is first built, so they stay null
	 * until then.
	 */
	private RadioButton btnRedbag;
	private RadioButton btnWithdraw;
	private RedbagsAdapter redbagsAdapter;
	private WithdrawRecordAdapter withdrawsAdapter;
	
	/**
	 * Stays null until the content is built, and handleMessage uses that null as its build-once
	 * guard.
	 */
	private View tipRedbag;
	private View tipWithdraw;
	
	// flag
	private boolean isOKgetRewardSummary = false;
	/**
	 * Set to true only by the first-load callbacks; handleMessage needs both to be true before it
	 * builds the content.
	 */
	private boolean isOKgetRewardHistory = false;
	
 	/**
 	 * The summary from the first load, which fills the header text and the extras passed to
 	 * WithdrawActivity.
 	 */
 	RewardSummary rewardSummary = null;
	/**
	 * A single list serves the adapter and paging: each extra page is appended to it with addAll,
	 * and the adapter is handed it again.
	 */
	private List<LuckyMoney> luckyMoneys;
	private List<WithdrawRecord> withdraws;
	
	List<LuckyMoney> luckyMoneyList = new ArrayList<LuckyMoney>();
	
	// 加载更多的下标
	private int nextIdRewardHistory = -1;
	/**
	 * Paging cursors for the two lists: -1 asks for the first page, each reply's nextid replaces
	 * the value, and 0 makes load-more stop with a "no more data" toast.
	 */
	private int nextIdExtractRecord = -1;
	
	/**
	 * Built in a field initializer, so it posts to the looper of the thread that creates the
	 * activity; MSG_SHOW_VIEW and MSG_LOAD_FAIL are the only messages it receives.
	 */
	private Handler mhandler = new Handler(this);
	
	/*
	 * message what
	 */
	private final int MSG_SHOW_VIEW = 1;
	private final int MSG_LOAD_FAIL = 2;
	
	/**
	 * 0 until initData runs, 1 for the red packet list and 2 for the withdrawal list; onLoadMore
	 * and onItemClick branch on it.
	 */
	private int FLAG_LISTVIEW_TYPE = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_redbag);
		// Must come after setContentView so that the annotated fields resolve; init dereferences
		// them at once.
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		tv_title.setText("我的钱包");
		
		// Load-more is on and pull-to-refresh is off, so onRefresh only has to stop the refresh
		// header.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		
		// Must run before initData because the failure and success paths both expect the tip views
		// and the head to exist.
		initTips();
		initData();
	}
	
	private void initTips() {
		layout_tip.setVisibility(View.VISIBLE);
		
		tv_tip = (TextView) layout_tip.findViewById(R.id.tv_tip);
		iv_tip = (ImageView) layout_tip.findViewById(R.id.iv_tip);
		
		showLoadingTip();
		
		// The head is added as a list header, so list positions for data rows are offset, as
		// onItemClick accounts for.
		head = View.inflate(this,R.layout.block_luckymoney_head,null);
		tv_luckmoney = (TextView) head.findViewById(R.id.tv_luckmoney);
		tv_luckmoney_detail = (TextView) head.findViewById(R.id.tv_luckmoney_detail);
		
		listView.addHeaderView(head);
	}
	
	/**
	 * 显示加载提示
	 */
	private void showLoadingTip() {
		layout_tip.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		// The cast relies on the resource set on the line above being an animation; showContent
		// stops it again.
		iv_tip.setImageResource(R.drawable.anim_common_loading);
		((AnimationDrawable) iv_tip.getDrawable()).start();
		tv_tip.setText("努力加载中...");
		layout_tip.setClickable(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears both success flags each time the activity comes to the foreground; the content
		// guard in handleMessage also requires tipRedbag to be null, so a page already built is
		// not rebuilt.
		this.isOKgetRewardSummary = false;
		this.isOKgetRewardHistory = false;
	}
	
	private void initData() {
		// Set before the requests so that a load-more during the first load pages red packets.
		FLAG_LISTVIEW_TYPE = 1;
		AccountInfo account = AppServer.getInstance().getAccountInfo();
		int uid = account.getUid();
		int role = account.getRole();
		
		// With a uid of 0 no request is sent, and the loading tip stays on screen.
		if (uid != 0) {
			UtilsLog.i("MyRedbagActivity", "begin to getRewardSummary");
			// get current balance
			AppServer.getInstance().getRewardSummary(uid, role,
					new OnAppRequestListener() {

						@Override
						public void onAppRequest(int retcode, String retmsg,
								Object object) {
							UtilsLog.i("MyRedbagActivity", "getRewardSummary comeback");
							if (retcode == 0) {
								UtilsLog.i("MyRedbagActivity", "getRewardSummary OK");
								isOKgetRewardSummary = true;
								rewardSummary = (RewardSummary) object;
								mhandler.sendEmptyMessage(MSG_SHOW_VIEW);
							} else {
								UtilsLog.i("MyRedbagActivity", "getRewardSummary fail");
								mhandler.sendEmptyMessage(MSG_LOAD_FAIL);
							}
						}
					});

			UtilsLog.i("MyRedbagActivity", "begin to getRewardHistory");
			// get lucky monies
			AppServer.getInstance().getRewardHistory(uid, role, 5, -1, new OnAppRequestListenerFriend() {
						@Override
						public void onAppRequestFriend(int retcode,
								String retmsg, Object object,int nextid) {
							UtilsLog.i("MyRedbagActivity", "getRewardHistory comeback");
							if (retcode == 0) {
								UtilsLog.i("MyRedbagActivity", "getRewardHistory OK");
								isOKgetRewardHistory = true;
								// Stores the cursor for showMoreRewardHistory; a value of 0 means
								// it will not request again.
								nextIdRewardHistory= nextid;
								// An answer with no list is an empty one (the adapter and the tab need a list).
								luckyMoneys = object == null ? new ArrayList<LuckyMoney>() : (List<LuckyMoney>) object;
								mhandler.sendEmptyMessage(MSG_SHOW_VIEW);
							} else {
								UtilsLog.i("MyRedbagActivity", "getRewardHistory fail");
								mhandler.sendEmptyMessage(MSG_LOAD_FAIL);
							}
						}
					});
		}
	}
	

	/*
	 * 显示提现记录列表
	 */
	private void showWithdrawsView() {
		AccountInfo account = AppServer.getInstance().getAccountInfo();
		int uid = account.getUid();
		int role = account.getRole();
		
		if (uid != 0) {
		    // Each visit to the withdrawal tab reloads its first page and replaces the list and
		    // adapter, which resets that list's paging state.
		    showLoadingDialog("正在加载");
		    AppServer.getInstance().getExtractRecord(uid, role, 5, -1, new OnAppRequestListenerFriend() {
				
				@Override
				public void onAppRequestFriend(int retcode,
						String retmsg, Object object,int nextid) {
					cancelLoadingDialog();
					if (retcode == 0) {
						nextIdExtractRecord = nextid;
						withdraws = (List<WithdrawRecord>) object;
						if (withdraws != null) {
							withdrawsAdapter = new WithdrawRecordAdapter(MyRedbagActivity.this, withdraws);
							listView.setAdapter(withdrawsAdapter);
							listView.setOnItemClickListener(MyRedbagActivity.this);
							// The red packet empty tip is removed whether or not it was present,
							// so switching tabs never leaves it showing above withdrawals.
							listView.removeHeaderView(tipRedbag);
							// With no records and at most two headers, the withdrawal empty tip is
							// added, and only one copy of it.
							if (withdraws.size() == 0 && listView.getHeaderViewsCount() <= 2) {
								listView.addHeaderView(tipWithdraw);
							}
						}
					} else {
						mhandler.sendEmptyMessage(MSG_LOAD_FAIL);
					}
				}
			});
		} 
	}

	//显示更多的提现记录
	private void showMoreExtractRecord() {
		AccountInfo account = AppServer.getInstance().getAccountInfo();
		int uid = account.getUid();
		int role = account.getRole();
		
		// A cursor of 0 ends paging: the footer is stopped and no request is sent.
		if(nextIdExtractRecord == 0 ){
			showToast("没有更多数据了...");
			listView.stopLoadMore();
		}else  if (uid != 0) {
			showLoadingDialog("正在加载");
			AppServer.getInstance().getExtractRecord(uid, role,5, nextIdExtractRecord, new OnAppRequestListenerFriend() {
				
				@Override
				public void onAppRequestFriend(int retcode,
						String retmsg, Object object,int nextid) {
					// The footer is stopped first so it is also cleared on an empty page or a
					// failed reply.
					listView.stopLoadMore();
					listView.setRefreshTime("刚刚");
					cancelLoadingDialog();
					if (retcode == 0) {
						nextIdExtractRecord = nextid;
						List<WithdrawRecord> newWithdraws = (List<WithdrawRecord>) object;
						// An empty page still moves the cursor forward, so a nextid of 0 here ends
						// further paging.
						if (newWithdraws == null || newWithdraws.size() == 0) {
							return;
						}
						
						if (withdraws == null) {
							withdraws = new ArrayList<WithdrawRecord>();
						}
						withdraws.addAll(newWithdraws);
						// Once at least one record exists, the empty tip no longer applies.
						listView.removeHeaderView(tipWithdraw);
						
						// The adapter can be missing if paging ran before the tab's first page
						// arrived; in that case it is created here with the merged list.
						if (withdrawsAdapter != null) {
							withdrawsAdapter.setList(withdraws);
						} else {
							withdrawsAdapter = new WithdrawRecordAdapter(MyRedbagActivity.this, withdraws);
							listView.setAdapter(withdrawsAdapter);
							listView.setOnItemClickListener(MyRedbagActivity.this);
						}
						
					} 
				}
			});
		}
	}
	
	private void showMoreRewardHistory() {
		AccountInfo account = AppServer.getInstance().getAccountInfo();
		int uid = account.getUid();
		int role = account.getRole();
		
		// Same end-of-data rule as for withdrawals, applied to the red packet cursor.
		if(nextIdRewardHistory == 0 ){
			showToast("没有更多数据了...");
			listView.stopLoadMore();
		}else  if (uid != 0) {
			showLoadingDialog("正在加载");
			AppServer.getInstance().getRewardHistory(uid, role,5, nextIdRewardHistory,new OnAppRequestListenerFriend() {

				@Override
				public void onAppRequestFriend(int retcode, String retmsg,
						Object object,int nextid) {
					cancelLoadingDialog();
					
					UtilsLog.i("MyRedbagActivity", "getRewardHistory comeback");
					listView.stopLoadMore();
					listView.setRefreshTime("刚刚");
					if (retcode == 0) {
						nextIdRewardHistory = nextid;
						List<LuckyMoney> newLuckyMoneys = (List<LuckyMoney>) object;
						if (newLuckyMoneys == null || newLuckyMoneys.size() == 0) {
							return;
						}
						
						if (luckyMoneys == null) {
							luckyMoneys = new ArrayList<LuckyMoney>();
						}
						luckyMoneys.addAll(newLuckyMoneys);
						listView.removeHeaderView(tipRedbag);
						
						if (redbagsAdapter != null) {
							redbagsAdapter.setList(luckyMoneys);
						} else {
							redbagsAdapter = new RedbagsAdapter(MyRedbagActivity.this, luckyMoneys);
							listView.setAdapter(redbagsAdapter);
							listView.setOnItemClickListener(MyRedbagActivity.this);
						}
					} else {
						// Unlike the withdrawal pager, a failed page here goes through
						// MSG_LOAD_FAIL, which closes the activity.
						mhandler.sendEmptyMessage(MSG_LOAD_FAIL);
					}
				}
			});
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SHOW_VIEW:
			// Both requests post MSG_SHOW_VIEW; the content is built once (the tips not made yet),
			// by the first message handled after both replies came in.
			if (isOKgetRewardSummary && isOKgetRewardHistory && tipRedbag == null) {
				UtilsLog.i("MyRedbagActivity", "into MSG_SHOW_VIEW");
				showContent();
				// Inflating the tips here also sets the guard checked above, so later
				// MSG_SHOW_VIEW messages are ignored.
				tipRedbag = View.inflate(this,R.layout.block_no_redbag_tip,null);
				tipWithdraw = View.inflate(this,R.layout.block_no_withdraw_tip,null);
				// With no summary both lines are left blank, and the withdraw button falls back to
				// a balance of "0".
				tv_luckmoney.setText(rewardSummary == null ? "" :  "¥ " + rewardSummary.getBalance());
				tv_luckmoney_detail.setText(rewardSummary == null ? "" : "共收到" + rewardSummary.getCount() + "个红包");
				
				redbagsAdapter = new RedbagsAdapter(this, luckyMoneys);
				
				listView.setAdapter(redbagsAdapter);
				listView.setOnItemClickListener(this);
				
				// Checking that the list has at most two headers keeps a third view from being
				// stacked on when it is already there.
				if ((luckyMoneys == null || luckyMoneys.size() == 0) && listView.getHeaderViewsCount() <= 2) {
					listView.addHeaderView(tipRedbag);
				}
				// The underline under the tabs; setTablineMargin slides it between the two halves
				// of the screen.
				final View tabline = head.findViewById(R.id.line_redbag_toptab);
				btnRedbag = (RadioButton) head.findViewById(R.id.rbtn_redbag_detail);
				btnRedbag.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FLAG_LISTVIEW_TYPE = 1;
						setTablineMargin(tabline,0);
						listView.setAdapter(redbagsAdapter);
						listView.setOnItemClickListener(MyRedbagActivity.this);
						listView.removeHeaderView(tipWithdraw);
						// luckyMoneys is never null here: the first reply gives an empty list for none.
						if (luckyMoneys.size() == 0 && listView.getHeaderViewsCount() <= 2) {
							listView.addHeaderView(tipRedbag);
						}
					}
				});
				
				btnWithdraw = (RadioButton) head.findViewById(R.id.rbtn_redbag_withdraw_record);
				btnWithdraw.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Set before the request, so a load-more during the tab's first load
						// already pages withdrawals.
						FLAG_LISTVIEW_TYPE = 2;
						showWithdrawsView();
						setTablineMargin(tabline,1);
				}});
				
				
				tvWithdraw.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent withdrawIntent = new Intent(MyRedbagActivity.this, WithdrawActivity.class);
						// Each extra falls back to a literal when the summary is missing: "0" for
						// the balance and an empty string for the rest.
						withdrawIntent.putExtra("rewardSummary", rewardSummary == null ? "0" : rewardSummary.getBalance());
						withdrawIntent.putExtra("rewardTips", rewardSummary == null ? "" : rewardSummary.getTip());
						withdrawIntent.putExtra("intent_payaccount", rewardSummary == null ? "" : rewardSummary.getPayaccount());
						withdrawIntent.putExtra("intent_contract", rewardSummary == null ? "" : rewardSummary.getContract());
						withdrawIntent.putExtra("intent_withdraw", rewardSummary == null ? "" : rewardSummary.getWithdraw());
						startActivity(withdrawIntent);	
					}
				});
			}
			break;
		case MSG_LOAD_FAIL:
			// Any failure ends the activity right after the toast, whichever request failed.
			if (isOKgetRewardSummary && isOKgetRewardHistory) {
				layout_tip.setClickable(true);
			}
			showCenterToast("数据加载失败");
			finish();
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * 显示主页面
	 */
	private void showContent() {
		layout_tip.setClickable(false);
		layout_tip.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		if ( iv_tip.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable)iv_tip.getDrawable()).stop();
		}
	}
	
	private void setTablineMargin(View tabline, int nType) {
		int width = ScreenSizeHolder.screenWidth;
		// The left margin is half the screen width times the tab index, e.g. a width of 1080 gives
		// 0 for tab 0 and 540 for tab 1.
		int blank = (int) (width * nType / 2.0);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tabline.getLayoutParams();
		params.setMargins(blank, 0, 0, 0);
		tabline.setLayoutParams(params);
	}
	
	@Override
	public void onRefresh() {
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Only stops the refresh header; the load-more footer is stopped in the pagers, or
		// straight away once the cursor is 0.
		onLoad();
		
		if (FLAG_LISTVIEW_TYPE == 1) {
			showMoreRewardHistory();
		} else if (FLAG_LISTVIEW_TYPE == 2){
			showMoreExtractRecord();
		}
	}
	
	private void onLoad() {
		listView.stopRefresh();
	}
	
	@Override
	protected void onDestroy() {
		 layout_tip.setClickable(true);					
		 // Dropping queued messages keeps handleMessage from touching views after the activity is
		 // destroyed.
		 if( mhandler!=null) {
			mhandler.removeMessages(MSG_SHOW_VIEW);
			mhandler.removeMessages(MSG_LOAD_FAIL);
		 }
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the red packet tab reacts to taps; withdrawal rows do nothing.
		if (FLAG_LISTVIEW_TYPE == 1) {
		    if (luckyMoneys == null) {
			    return;
		    }
			// the first two positions belong to header views
			if (position - 2 >= 0 && luckyMoneys.size() > (position - 2) && luckyMoneys.get(position - 2).getUrl() != null) {
				Intent rewardIntent = new Intent(this,CommonBrowser.class);
				rewardIntent.putExtra("url",AppUtils.replaceUnifiedUrl(luckyMoneys.get(position - 2).getUrl()));
				rewardIntent.putExtra("name",luckyMoneys.get(position - 2).getTitle());
				startActivity(rewardIntent);
			}
		}
	}
}
