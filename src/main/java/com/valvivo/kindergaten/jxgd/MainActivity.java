/*
 * Entry screen with two tabs sharing one container. The home fragment is added on first creation.
 * The square fragment is added the first time its tab is picked, and after that the tabs switch by
 * hiding and showing. Without a stored account it opens SetPasswordActivity and finishes. The
 * first square visit fetches red-dot tags, stores them under per-user preference keys and posts
 * event 44. The back key first lets the square close its pull menu.
 */
package com.valvivo.kindergaten.jxgd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.valvivo.kindergaten.jxgd.activity.SetPasswordActivity;
import com.valvivo.kindergaten.jxgd.fragment.HomeFragement;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.square.fragment.SquareFragment;
import com.valvivo.kindergaten.jxgd.square.viewmodel.SquareViewModel;
import com.valvivo.kindergaten.jxgd.util.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 主界面：底部两个页签，首页与广场。没有保存的账号时转到注册（输入手机号）
 */
public class MainActivity extends BaseActivity {

	private SquareFragment squareFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// With no account in the cache or database, this screen is replaced rather than built, and
		// return skips the tab setup.
		if (AppContext.getInstance().getAccountInfo() == null) {
			startActivity(new Intent(this, SetPasswordActivity.class));
			finish();
			return;
		}
		// On recreation the fragment manager restores the home fragment itself; adding it again
		// would create a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.main_container, new HomeFragement(), HomeFragement.TAG).commit();
		}
		RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
		// check runs before the listener is set, so it does not call showSquare.
		tabs.check(R.id.main_tab_home);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Fragment home = getSupportFragmentManager().findFragmentByTag(HomeFragement.TAG);
				if (checkedId == R.id.main_tab_square) {
					if (home != null) {
						// commitNow hides home right away, before the square is added or shown.
						getSupportFragmentManager().beginTransaction().hide(home).commitNow();
					}
					showSquare();
				} else if (checkedId == R.id.main_tab_home && home != null && squareFragment != null) {
					// Switching back needs both fragments. squareFragment stays null until the
					// square tab has been picked once.
					getSupportFragmentManager().beginTransaction().hide(squareFragment).show(home).commit();
				}
			}
		});
	}

	/** 广场页签：第一次点开时加入，取最热、最新的红点后整页刷新（事件 44） */
	private void showSquare() {
		if (squareFragment == null) {
			squareFragment = new SquareFragment();
			// commitNow attaches the fragment before the red-dot request is sent.
			getSupportFragmentManager().beginTransaction().add(R.id.main_container, squareFragment).commitNow();
			// The preferences file is per user: PREF_SQUARE_FILE followed by the account uid.
			final SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(AppContext.getInstance(),
					SharedPreferencesHelper.PREF_SQUARE_FILE + AppServer.getInstance().getAccountInfo().getUid());
			// Sends the stored hotdate and timedate, or empty strings when none were saved.
			SquareViewModel.getInstance().postReddot(helper.getString("hotdate", ""), helper.getString("timedate", ""),
					new OnAppRequestListener() {
						@Override
						public void onAppRequest(int code, String msg, Object obj) {
							// On success obj is an Integer array whose first two entries become
							// hottag and timetag. Event 44 with a full-refresh flag is posted
							// whatever the outcome.
							if (code == 0 && obj != null) {
								helper.setInt("hottag", ((Integer[]) obj)[0]);
								helper.setInt("timetag", ((Integer[]) obj)[1]);
							}
							Map<Object, Object> params = new HashMap<Object, Object>();
							params.put("square_refresh_page", "square_refresh_entire");
							EventBus.getDefault().post(new AppEvent(44, params));
						}
					});
		} else {
			getSupportFragmentManager().beginTransaction().show(squareFragment).commit();
		}
	}

	@Override
	public void onBackPressed() {
		// hidePullMenu returning true means it handled the back press, so the activity stays.
		if (squareFragment != null && squareFragment.hidePullMenu()) {
			return;
		}
		super.onBackPressed();
	}
}
