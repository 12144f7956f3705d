package com.valvivo.kindergaten.jxgd.square;

import com.valvivo.kindergaten.jxgd.TestSupport;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.square.entity.Posts;
import com.valvivo.kindergaten.jxgd.square.viewmodel.SquareViewModel;

import android.view.View;
import android.widget.ListView;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

/** Square test helpers: sign in as a user, publish a post through the app's own request. */
public class SquareTests {

	/**
	 * Replaces the signed-in account, setting only the uid and the nickname "用户" + uid.
	 */
	public static void login(int uid) {
		AccountInfo info = new AccountInfo();
		info.setUid(uid);
		info.setNickname("用户" + uid);
		AppServer.getInstance().setmAccountInfo(info);
	}

	/** Publishes a text post as uid and returns to the previous account. */
	public static void publish(int uid, String title) throws Exception {
		publish(uid, title, "内容" + title, 1, "", "0");
	}

	/** Publishes a post of the given file type (its files already uploaded) as uid. */
	public static void publish(int uid, String title, String contents, int type, String url, String length) throws Exception {
		// Reads the current uid first so the account can be switched back, so an account has to be
		// set before this is called.
		int me = AppServer.getInstance().getAccountInfo().getUid();
		login(uid);
		// -99 marks "no reply yet". The server code must then be 0.
		AtomicInteger code = new AtomicInteger(-99);
		SquareViewModel.getInstance().createPost(new Posts(uid, title, contents, type, url, 0, length, 2), (c, m, o) -> code.set(c));
		TestSupport.waitFor(() -> code.get() != -99);
		assertEquals(0, code.get());
		login(me);
	}

	/** The newest post of the feed, as the signed-in user sees it. */
	public static Posts newest() throws Exception {
		AtomicReference<List<Posts>> feed = new AtomicReference<>();
		// The list arrives through the callback. get(0) throws when the feed is empty.
		SquareViewModel.getInstance().postGetlistBytime(-1, (c, m, o, n) -> feed.set((List<Posts>) o));
		TestSupport.waitFor(() -> feed.get() != null);
		return feed.get().get(0);
	}

	/** The row view of a list item (headers skipped), as the list would show it. */
	public static View row(ListView list, int position) {
		// Adapter positions count the header views first, so the header count is added to the row
		// position.
		return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
	}
}
