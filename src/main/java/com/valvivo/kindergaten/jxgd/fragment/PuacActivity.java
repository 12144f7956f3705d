/*
 * Shows the public accounts from the cached contacts in two lists. The first holds the message
 * types, read from the database, of the account with id 16, 17 or 18. The second holds every other
 * account, with subscribed ones first. getItemPublic builds both lists and refreshFrament binds
 * them to adapters; this happens on create, on resume, on an AppEvent of type 24 and after a
 * pull-to-refresh server call. Taps store fromId, state and typeid in the shared Session before
 * opening the message list or the data card. Subscribe and unsubscribe buttons call the server,
 * then upSubscription2 updates the database and the cached contacts before the second list is
 * rebuilt.
 */
package com.valvivo.kindergaten.jxgd.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.AppManager;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.activity.ContactsPuacDatacardActivity;
import com.valvivo.kindergaten.jxgd.activity.PublicAccountMessageList;
import com.valvivo.kindergaten.jxgd.adapter.ContactPuacAdapter;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.bean.Contacts;
import com.valvivo.kindergaten.jxgd.bean.Msgtypes;
import com.valvivo.kindergaten.jxgd.bean.PublicAccount;
import com.valvivo.kindergaten.jxgd.db.DbHelper;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.util.ActionUtil;
import com.valvivo.kindergaten.jxgd.util.AppConstants;
import com.valvivo.kindergaten.jxgd.util.Session;
import com.valvivo.kindergaten.jxgd.util.SharedPreferencesHelper;
import com.valvivo.kindergaten.jxgd.widget.MyListViewWithScrollView;
import com.valvivo.kindergaten.jxgd.widget.PullToRefreshHeaderView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PuacActivity extends BaseActivity implements View.OnClickListener,ContactPuacAdapter.PuacOnclickback, PullToRefreshHeaderView.OnHeaderRefreshListener{

	
	/**
	 * The two lists are looked up with findViewById in onCreate rather than injected, so they are
	 * null until onCreate has run; refreshFrament checks for that.
	 */
	MyListViewWithScrollView listview1;
	MyListViewWithScrollView listview2;
	
	ContactPuacAdapter contactPuacAdapetr1;
	ContactPuacAdapter contactPuacAdapetr2;
	
	/**
	 * Element 0 of each non-empty list is a header placeholder, which is why both click handlers
	 * ignore position 0. The lists are replaced on each rebuild; only upSubscription2 changes an
	 * entry of datalist2 in place.
	 */
	List<PublicAccount> datalist1 = new ArrayList<PublicAccount>();
	List<PublicAccount> datalist2 = new ArrayList<PublicAccount>();
	
	Contacts contacts;
	AccountInfo accountInfo;
	
	/**
	 * These arrays are passed to the adapters. getItemPublic(2) fills state2 to line up with
	 * datalist2, with 1 for each subscribed entry and 0 otherwise. state1 is not assigned in this
	 * class, so the first adapter receives null.
	 */
	int state1[];
	int state2[];
	
	/**
	 * The three annotated fields are filled by ViewUtils.inject in onCreate and must not be used
	 * before it runs.
	 */
	@ViewInject(R.id.header_title)
	TextView tv_title;
	
	@ViewInject(R.id.left_btn)
	ImageView left_btn;
	
	@ViewInject(R.id.pull_torefresh_contact)
	PullToRefreshHeaderView mPullToRefreshView;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from the AppManager's activity stack after the framework teardown.
		AppManager.getAppManager().finishActivity(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_account_fragment);
		// Injection has to follow setContentView, because the annotated ids are looked up in the
		// layout that was just set.
		ViewUtils.inject(this);
		tv_title.setText("公众号");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listview1 = (MyListViewWithScrollView) findViewById(R.id.publicaccount_listview1);
		listview2 = (MyListViewWithScrollView) findViewById(R.id.publicaccount_listview2);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// The guard avoids registering twice, which EventBus rejects with an exception.
		// Registering is what routes AppEvents to onEventMainThread.
		if(!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		// accountInfo supplies the uid used by check, puacClick and onHeaderRefresh.
		accountInfo = AppServer.getInstance().getAccountInfo();
		contacts = AppContext.getInstance().getContacts();
		
		datalist1 = getItemPublic(1);
		datalist2 = getItemPublic(2);
		
		// Adapters are created here only for non-empty lists. onResume follows onCreate and
		// rebuilds both lists unconditionally anyway.
		if(datalist1 !=null && datalist1.size() > 0){
			contactPuacAdapetr1 = new ContactPuacAdapter<>(this, datalist1, "puacmain1", state1);
			listview1.setAdapter(contactPuacAdapetr1);		
		}
		
		if(datalist2 !=null && datalist2.size() > 0){
			contactPuacAdapetr2 = new ContactPuacAdapter<>(this, datalist2, "puacmain2", state2);
			listview2.setAdapter(contactPuacAdapetr2);
			// Only the second adapter gets this callback, so only its item buttons reach
			// puacClick.
			contactPuacAdapetr2.setPuacOnclickback(this);
		}
		
		//点击listview1事件
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position!=0){
					
					PublicAccount publicAccount = datalist1.get(position);
					
					if (publicAccount !=null) {

					    PublicAccount account = null;
					    
					    try {
					    	// The stored row is read only for its isfirstlook flag. If it is not
					    	// found, or a DbException is caught, account stays null and the else
					    	// branch below runs.
					    	account=DbHelper.getDB(AppContext.getInstance()).findFirst(PublicAccount.class,
					    			  WhereBuilder.b("publicid", "=", publicAccount.getPublicid()));
						} catch (DbException e) {
							e.printStackTrace();
						}
					    
						String intent_title = publicAccount.getNickname();
						
						Bundle bundle = new Bundle();
						
						Session session = Session.getSession();
						
					    // Both isfirstlook branches put the same values. Only the not-found branch
					    // leaves intent_title and intent_isshowlookdata out of the bundle.
					    if(account!=null){
					    	if(account.getIsfirstlook()==0){
					    		session.put("fromId", ""+account.getPublicid());
					    		// The conditional yields pmtype in both cases, so typeid always
					    		// holds the entry's pmtype.
					    		session.put("typeid", publicAccount.getPmtype()==-1?-1:publicAccount.getPmtype());
					    		session.put("state","puacfragment_lookpuac");
			    				bundle.putString("fromId", ""+account.getPublicid());
			    				bundle.putString("intent_title",intent_title);
			    				bundle.putString("intent_isshowlookdata", "false");
			    				ActionUtil.saveAction("txl.gzh", ""+account.getPublicid()); //存储行为动作，以便用户分析
			    				Intent intent = new Intent(PuacActivity.this,PublicAccountMessageList.class);
			    				intent.putExtras(bundle);
								startActivity(intent);
				        	}else{
				        		session.put("fromId", ""+account.getPublicid());
						    	session.put("typeid", publicAccount.getPmtype()==-1?-1:publicAccount.getPmtype());
						    	session.put("state","puacfragment_lookpuac");
				    			bundle.putString("fromId", ""+account.getPublicid());
				    			bundle.putString("intent_title",intent_title);
				    			bundle.putString("intent_isshowlookdata", "false");//不显示看数据按钮
								ActionUtil.saveAction("txl.gzh", ""+account.getPublicid()); //存储行为动作，以便用户分析 
								Intent intent = new Intent(PuacActivity.this,PublicAccountMessageList.class);
								intent.putExtras(bundle);
								startActivity(intent);
				        	}
					    }else{
					    	session.put("fromId", ""+publicAccount.getPublicid());
					    	session.put("typeid", publicAccount.getPmtype()==-1?-1:publicAccount.getPmtype());
					    	session.put("state","puacfragment_lookpuac");
		    				bundle.putString("fromId", ""+publicAccount.getPublicid());
							ActionUtil.saveAction("txl.gzh", ""+publicAccount.getPublicid()); //存储行为动作，以便用户分析 
							Intent intent = new Intent(PuacActivity.this,PublicAccountMessageList.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
	 				}
				}
			}

		});
		
		//点击listview2事件
		listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position!=0){ 				
					
					// Routing depends on the subscription value. A value of 1 opens the message
					// list with typeid -1. A value of -1 opens it with state
					// puacfragment_specialpuac and leaves any earlier typeid in the session. Any
					// other value opens the data card.
					PublicAccount publicAccount = datalist2.get(position);
					
					Session session = Session.getSession();
					
					if(publicAccount.getSubscription()==1){//订阅的公众号跳到公众号消息列表
						// check may open the message list itself and return false; this branch
						// then does nothing more, so the screen is not opened twice.
						if(check(publicAccount,session,position)){	
							session.put("fromId", ""+publicAccount.getPublicid());
							session.put("state","puacfragment_lookpuac");//从订阅号列表进入
							session.put("typeid", -1);
							ActionUtil.saveAction("txl.gzh", ""+publicAccount.getPublicid()); //存储行为动作，以便用户分析 
							Intent intent = new Intent(PuacActivity.this,PublicAccountMessageList.class);
							startActivity(intent);
						}
					}else if(publicAccount.getSubscription() == -1){
						if(check(publicAccount,session,position)){
							session.put("fromId", ""+publicAccount.getPublicid());
							session.put("state","puacfragment_specialpuac");
							ActionUtil.saveAction("txl.gzh", ""+publicAccount.getPublicid()); //存储行为动作，以便用户分析 
							Intent intent = new Intent(PuacActivity.this,PublicAccountMessageList.class);
							startActivity(intent);
						}
					}else {//不订阅的公众号跳到公众号资料卡
						
						if(check(publicAccount,session,position)){
						
							// The data card reads its inputs from the bundle, not from the
							// Session.
							Intent intent = new Intent(PuacActivity.this,ContactsPuacDatacardActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("state","puacfragment_bookpuac");
							bundle.putInt("role", 2);
							bundle.putInt("typeid", -1);
							bundle.putInt("publicid", publicAccount.getPublicid());
							ActionUtil.saveAction("txl.gzh", ""+publicAccount.getPublicid()); //存储行为动作，以便用户分析 
							intent.putExtras(bundle);
							startActivity(intent);
						}
						
					}
					
				}
			}
		});		

	}

	 //验证：已直接打开消息列表时返回false，否则返回true
	 public boolean check(PublicAccount publicAccount,Session session,int position){
		 
		 // Stays false when check opens the message list itself. It becomes true when the caller
		 // should continue.
		 boolean ischeck = false;
		 
		 String isFirstLook = SharedPreferencesHelper.getInstance(AppContext.getInstance()).getString("first_login", "0");
		 
		 PublicAccount account = null;
			
			try {
				// A missing row, or a caught DbException, makes check return true so that the
				// caller handles the tap. For example, a stored row with isfirstlook 1 and an id
				// outside TIMEREE_GUIDE_IDS also returns true.
				account = DbHelper.getDB(AppContext.getInstance()).findFirst(PublicAccount.class, WhereBuilder.b("publicid", "=", publicAccount.getPublicid()));
			} catch (DbException e) {
				e.printStackTrace();
			}
		
			if(account!=null){
	    				
				// Both guide-id branches do the same thing, so the first_login test does not
				// change the outcome. Any id in TIMEREE_GUIDE_IDS opens the message list and
				// returns false.
				if(Arrays.asList(AppConstants.TIMEREE_GUIDE_IDS).contains(publicAccount.getPublicid())&&(!isFirstLook.contains(""+accountInfo.getUid()))){
	    					
	    					// position must still index the same entry the user tapped in
	    					// datalist2, because the id is read again here.
	    					PublicAccount puac = datalist2.get(position);
	    					
	    					session.put("fromId", ""+puac.getPublicid());
					    	session.put("state", "puacfragment_lookpuac");//从订阅号列表进入
					    	session.put("typeid", -1);
							Intent intent = new Intent(this,PublicAccountMessageList.class);
							startActivity(intent);
							ischeck = false;
						}else if(Arrays.asList(AppConstants.TIMEREE_GUIDE_IDS).contains(publicAccount.getPublicid())&&(isFirstLook.contains(""+accountInfo.getUid()))){
							
							PublicAccount puac = datalist2.get(position);
	    					
	    					session.put("fromId", ""+puac.getPublicid());
					    	session.put("state", "puacfragment_lookpuac");//从订阅号列表进入
					    	session.put("typeid", -1);
							Intent intent = new Intent(this,PublicAccountMessageList.class);
							startActivity(intent);
							ischeck = false;
							
						 }else if(account.getIsfirstlook()==0){
				        		
								PublicAccount puac = datalist2.get(position);
			    				
				        		session.put("fromId", ""+puac.getPublicid());
						    	session.put("state", "puacfragment_lookpuac");//从订阅号列表进入
						    	session.put("typeid", -1);
								Intent intent = new Intent(this,PublicAccountMessageList.class);
								startActivity(intent);
				        }else{
				        	ischeck = true;
				        }
			}else{
				ischeck = true;
			}
			return ischeck;
	 }
	
	/**
	 * 返回对应分组的公众号列表
	 * @param tab =1，幼儿园公众号的消息类型  =2，其他公众号（已订阅的在前）
	 * @return 公众号列表，第一个元素为占位的标题
	 */
	
	private List<PublicAccount> getItemPublic(int tab){
		// The contacts are reread on every call, so changes made by upSubscription2 or a server
		// reload show up in the rebuilt list.
		contacts = AppContext.getInstance().getContacts();
		List<PublicAccount> publicAccounts = contacts.getPublics();//公众号集合
		List<PublicAccount> datalist = new ArrayList<PublicAccount>();
		if(tab==1){
			datalist = new ArrayList<PublicAccount>();
			if(publicAccounts!=null){
				// Zero means no matching id was found. If several of 16, 17 and 18 are present,
				// the last one in list order wins.
				int kindergartenpucid = 0; 
				for(int i = 0;i<publicAccounts.size();i++){
					
					if(publicAccounts.get(i).getPublicid()==16||publicAccounts.get(i).getPublicid()==17||publicAccounts.get(i).getPublicid()==18){//取出幼儿园公众号
						kindergartenpucid = publicAccounts.get(i).getPublicid();
					}
				}
				if(kindergartenpucid!=0){//幼儿园公众号不为空
					List<Msgtypes> msgtypes = new ArrayList<Msgtypes>();
					try {
						msgtypes = DbHelper.getDB(AppContext.getInstance()).findAll(Msgtypes.class, WhereBuilder.b("publicid", "=", kindergartenpucid));
					} catch (DbException e) {
						e.printStackTrace();
					}
					// With no stored message types, or no matching account, tab 1 returns an empty
					// list and listview1 shows nothing.
					if(msgtypes!=null&&msgtypes.size()>0){
						datalist.add(new PublicAccount(0,0,"","幼儿园","",1));
						for(int m = 0;m<msgtypes.size();m++){
							datalist.add(new PublicAccount(msgtypes.get(m).getPublicid(),msgtypes.get(m).getTypeid(),msgtypes.get(m).getDesc(),msgtypes.get(m).getTypename(),msgtypes.get(m).getAvatar(),1));
						}
					}
				}
			}	

		}else if(tab==2){
			List<PublicAccount> newPublicAccounts = new ArrayList<PublicAccount>();
			List<PublicAccount> newPublicAccounts2 = new ArrayList<PublicAccount>();
			if(publicAccounts!=null){
				for(int i = 0;i<publicAccounts.size();i++){
					
					// The stable partition below keeps the original order inside each group. For
					// example, publics [16, A(sub 0), B(sub 1)] become [header, B, A].
					if(publicAccounts.get(i).getPublicid()!=16&&publicAccounts.get(i).getPublicid()!=17&&publicAccounts.get(i).getPublicid()!=18){//去除幼儿园公众号
						newPublicAccounts.add(publicAccounts.get(i));
					}
				}
				List<PublicAccount> subscription1 = new ArrayList<PublicAccount>();
				List<PublicAccount> subscription2 = new ArrayList<PublicAccount>();
				for(int j = 0;j<newPublicAccounts.size();j++){
					
					PublicAccount publicAccount = newPublicAccounts.get(j);
					
					if(publicAccount.getSubscription()==1){
						subscription1.add(publicAccount);
					}else{
						subscription2.add(publicAccount);
					}	
				}
				newPublicAccounts.clear();
				newPublicAccounts.add(new PublicAccount(0,0,"","公众号","",1));
				newPublicAccounts.addAll(subscription1);
				newPublicAccounts.addAll(subscription2);
				newPublicAccounts2 = newPublicAccounts;
				// state2 is rebuilt from the final ordered list so that its indices match
				// datalist2. If publics is null, the list stays empty and state2 keeps its
				// previous value.
				state2 = null;
				 state2 = new int[newPublicAccounts2.size()];
				for(int j = 0; j<newPublicAccounts2.size();j++){
					PublicAccount pu = newPublicAccounts2.get(j);
					if(pu.getSubscription()==1){
						state2[j]=1;
					}else{
						state2[j]=0;
					}
				}
			}	
			datalist = newPublicAccounts2;
			
		}
		// A tab other than 1 or 2 returns an empty list.
		return datalist;
	}

	
	@Override
	public void onResume() {
		// Rebuilding on every resume picks up subscription changes made on screens opened from
		// here, such as the data card.
		refreshFrament();
		super.onResume();
	}
	/**
	 * 刷新列表
	 */
	public void refreshFrament(){
		datalist1 = getItemPublic(1);
		datalist2 = getItemPublic(2);
		
		
		// Unlike onCreate, this always creates both adapters, even for empty lists. It passes the
		// application context instead of the activity.
		contactPuacAdapetr1 = new ContactPuacAdapter<PublicAccount>(AppContext.getInstance(),datalist1,"puacmain1",state1);

		contactPuacAdapetr2 = new ContactPuacAdapter<PublicAccount>(AppContext.getInstance(),datalist2,"puacmain2",state2);

		if(listview1!=null){
			listview1.setAdapter(contactPuacAdapetr1);
		}
 
		if(listview2!=null){
			listview2.setAdapter(contactPuacAdapetr2);
		}
		// The callback is set again because the adapter is new; without it the subscribe buttons
		// of the rebuilt list would do nothing.
		contactPuacAdapetr2.setPuacOnclickback(this);
		
	}

	/**
	 * 接收event事件，刷新列表
	 */
	@Override
	public void onEventMainThread(AppEvent event) {
		// Only events of type 24 trigger a rebuild; all other event types are ignored.
		if(event.getType()==24) {
			
			refreshFrament();
		}

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void puacClick(int id,final int position,final int type) {
		
		// type 1 unsubscribes after a confirmation dialog; any other type subscribes at once.
		// Entries whose fixed flag is 1 cannot be unsubscribed, and tapping them does nothing.
		if(type==1){//取消订阅
			if(datalist2.get(position).getFixed()!=1){
				new AlertDialog.Builder(this).setTitle("是否取消订阅").setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The request sends 0 to unsubscribe. The callback indexes the current
						// datalist2 with the captured position, so it relies on the list not being
						// rebuilt between the tap and the response.
						AppServer.getInstance().bookPublicAccount(accountInfo.getUid(), datalist2.get(position).getPublicid(), 0,new OnAppRequestListener() {		
						
							@Override
							public void onAppRequest(int code, String message, Object obj) {
								try {
									if(code==0){			

											showToast("已经成功取消订阅");
											
											// The update must come before getItemPublic(2),
											// because the rebuild reads the cached contacts that
											// upSubscription2 has just changed. The entry then
											// moves into the other group.
											upSubscription2(position,0);
										
											datalist2 = getItemPublic(2);

											contactPuacAdapetr2 = new ContactPuacAdapter<PublicAccount>(PuacActivity.this,datalist2,"puacmain2",state2);
											listview2.setAdapter(contactPuacAdapetr2);
											contactPuacAdapetr2.setPuacOnclickback(PuacActivity.this);
	
									}else{
										showToast("操作失败");
									}
								} catch (DbException e) {
									e.printStackTrace();
								}

							}
						});
					}}).setNegativeButton("否", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
			}}else {//订阅
				// The request sends 1 to subscribe; a non-zero response code only shows the
				// failure toast and leaves the local state as it was.
				AppServer.getInstance().bookPublicAccount(accountInfo.getUid(), datalist2.get(position).getPublicid(), 1,new OnAppRequestListener() {		
							
					@Override
					public void onAppRequest(int code, String message, Object obj) {
						
						if(code==0){
							
								try {
									showToast("订阅成功");
									upSubscription2(position,1);
									datalist2 = getItemPublic(2);
									contactPuacAdapetr2 = new ContactPuacAdapter<PublicAccount>(PuacActivity.this,datalist2,"puacmain2",state2);
									listview2.setAdapter(contactPuacAdapetr2);
									contactPuacAdapetr2.setPuacOnclickback(PuacActivity.this);
								} catch (DbException e) {
									e.printStackTrace();
								}
	
						}else{
							showToast("操作失败");
						}
					}});			
			}
	}

	
	/**
	 * 更新数据库中的订阅状态，并更新缓存的联系人
	 * @param position
	 * @param subscription
	 * @throws DbException
	 */
	private void upSubscription2(int position,int subscription) throws DbException{
		Contacts newContacts = AppContext.getInstance().getContacts();
		// An empty datalist2 leaves both the database and the cache unchanged.
		if(datalist2!=null&&datalist2.size()!=0){
			PublicAccount puac = datalist2.get(position);

			puac.setSubscription(subscription);
			// Only the subscription column is written, for the rows with this publicid.
			DbHelper.getDB(PuacActivity.this).update(puac, WhereBuilder.b("publicid", "=", datalist2.get(position).getPublicid()), "subscription");
			
			// puac is the same object already stored at this position, so this set changes
			// nothing; the flag was changed on it directly.
			datalist2.set(position, puac);
			
			List<PublicAccount> newDatalist = new ArrayList<PublicAccount>();
			
			if(newContacts.getPublics()!=null){
				for(PublicAccount publicAccount : newContacts.getPublics()){
					if(publicAccount.getPublicid()==16||publicAccount.getPublicid()==17||publicAccount.getPublicid()==18){
						// Accounts 16, 17 and 18 have to be kept from the current cache, because
						// datalist2 excludes them and they would otherwise be lost from the
						// contacts.
						newDatalist.add(publicAccount);//添加幼儿园的公众号（第一个列表只有它的消息类型）
					}
				}
			}
			
			// Skipping index 0 drops the header. The cache now stores the second list in its
			// subscribed-first order. For example, unsubscribing B in [header, B(1), A(0)] caches
			// [16-account, B(0), A(0)], and the next rebuild gives [header, B, A].
			newDatalist.addAll(datalist2.subList(1, datalist2.size()));//添加所有的公众号（包括未关注的，不要第一个用来占位的元素）
			
			newContacts.setPublics(newDatalist);
			
			AppContext.getInstance().setContacts(newContacts);
		
		}
	}
	
	@Override
	public void onHeaderRefresh(final PullToRefreshHeaderView view) {
		// The refresh indicator is closed, and the lists are rebuilt from the cached contacts,
		// whatever code the server returns.
		AppServer.getInstance().getPublics(accountInfo.getUid(), new OnAppRequestListener(){
			
			@Override
			public void onAppRequest(int code, String message, Object obj) {
				
				view.onHeaderRefreshComplete();
				refreshFrament();

			}
			
		});
		
	}

}
