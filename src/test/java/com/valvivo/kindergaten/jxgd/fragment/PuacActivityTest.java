/*
 * Exercises PuacActivity's two lists of public accounts against the local Backend: message types
 * in the first list, and accounts with their subscription state in the second. The test first
 * fetches contacts the way the home screen's sync leaves them, caches them in AppContext and saves
 * the publics and message types. It then subscribes, unsubscribes, pulls to refresh and opens
 * rows. rows renders each item's nickname, adding ":subscription" for rows after the first in the
 * second list; book returns a row's subscribe button.
 */
package com.valvivo.kindergaten.jxgd.fragment;

import static com.valvivo.kindergaten.jxgd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.activity.ContactsPuacDatacardActivity;
import com.valvivo.kindergaten.jxgd.activity.PublicAccountMessageList;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.bean.Contacts;
import com.valvivo.kindergaten.jxgd.bean.Msgtypes;
import com.valvivo.kindergaten.jxgd.bean.PublicAccount;
import com.valvivo.kindergaten.jxgd.db.DbHelper;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.widget.PullToRefreshHeaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PuacActivityTest {

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			PublicAccount p = (PublicAccount) adapter.getItem(i);
			// Row 0 of either list gets no suffix; in the second list that row holds a title entry
			// rather than an account.
			rows.add(p.getNickname() + (i > 0 && list.getId() == R.id.publicaccount_listview2 ? ":" + p.getSubscription() : ""));
		}
		return rows;
	}

	private static Button book(ListView list, int position) {
		// A fresh view is built for the position, so a click on its button acts on that row's
		// account.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.puac_book);
	}

	@Test
	public void listsSubscribeAndOpen() throws Exception {
		Backend.start();
		AccountInfo info = new AccountInfo();
		info.setUid(1);
		AppServer.getInstance().setmAccountInfo(info);
		// the contacts as the home screen's sync leaves them
		List<Object> got = new ArrayList<Object>();
		AppServer.getInstance().getContacts(1, (code, msg, obj) -> got.add(obj));
		waitFor(() -> got.size() == 1);
		Contacts contacts = (Contacts) got.get(0);
		AppContext.getInstance().setContacts(contacts);
		for (PublicAccount p : contacts.getPublics()) {
			p.setIsfirstlook(1);
		}
		// These are saved to the database the screen reads, while the same objects stay in the
		// AppContext cache.
		DbHelper.getDB(AppContext.getInstance()).saveAll(contacts.getPublics());
		DbHelper.getDB(AppContext.getInstance()).saveAll(contacts.getMsgtypes());

		PuacActivity activity = Robolectric.buildActivity(PuacActivity.class).setup().get();
		ListView list1 = activity.findViewById(R.id.publicaccount_listview1);
		ListView list2 = activity.findViewById(R.id.publicaccount_listview2);
		assertEquals(List.of("幼儿园", "园所通知", "每周食谱"), rows(list1));
		assertEquals(List.of("公众号", "育儿百科:1", "亲子游戏:0"), rows(list2));

		// subscribe to 亲子游戏, unsubscribe 育儿百科 (after confirming)
		book(list2, 2).performClick();
		waitFor(() -> rows(list2).contains("亲子游戏:1"));
		assertEquals(List.of("幼儿园", "园所通知", "每周食谱"), rows(list1));
		List<String> cached = new ArrayList<String>();
		for (PublicAccount p : AppContext.getInstance().getContacts().getPublics()) {
			cached.add(p.getNickname());
		}
		// The cached list now includes the newly subscribed account after the existing ones.
		assertEquals(List.of("阳光幼儿园", "育儿百科", "亲子游戏"), cached);
		// Unsubscribing needs the confirmation dialog. The account then moves below the subscribed
		// one, and publicid 3 is stored with subscription 0.
		book(list2, 1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		waitFor(() -> rows(list2).equals(List.of("公众号", "亲子游戏:1", "育儿百科:0")));
		assertEquals(0, DbHelper.getDB(activity).findFirst(PublicAccount.class, WhereBuilder.b("publicid", "=", 3)).getSubscription());

		// pulling down asks the server again: the server kept both changes
		contacts.setPublics(new ArrayList<PublicAccount>());
		ListAdapter before = list2.getAdapter();
		PullToRefreshHeaderView pull = activity.findViewById(R.id.pull_torefresh_contact);
		long t = SystemClock.uptimeMillis();
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
		// A new adapter instance marks the end of the refresh.
		waitFor(() -> list2.getAdapter() != before);
		assertEquals(List.of("公众号", "亲子游戏:1", "育儿百科:0"), rows(list2));

		// a message type opens its messages, an unsubscribed account its data card
		list1.performItemClick(null, 1, 0);
		Intent messages = shadowOf(activity).getNextStartedActivity();
		assertEquals(PublicAccountMessageList.class.getName(), messages.getComponent().getClassName());
		assertEquals("16", messages.getStringExtra("fromId"));
		list2.performItemClick(null, 2, 0);
		Intent card = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactsPuacDatacardActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(3, card.getIntExtra("publicid", 0));
	}
}
