/*
 * Tests the red-bag wallet and the withdrawal screen against the reward data the backend holds for
 * the account set in setUp. openWallet waits for the wallet's list to become visible, which the
 * tests take as the sign that its first data has loaded. rows() counts data rows by subtracting
 * the list's header and footer views from the adapter count. The tests read the activities' fields
 * directly, call onLoadMore and handleMessage by hand, and build WithdrawActivity from the intent
 * the wallet starts, so a withdrawal made in one screen can be checked in a newly opened wallet.
 */
package com.valvivo.kindergaten.jxgd.activity;

import static com.valvivo.kindergaten.jxgd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.net.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Wallet and withdrawal against the stand-in's rewards for uid 502 (parent_li) (stubs/data/backend.json). */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	@Before
	public void setUp() throws Exception {
		// The account set on AppServer decides whose rewards the wallet loads; a test may change
		// its uid before opening the wallet.
		Backend.start();
		AccountInfo account = new AccountInfo();
		account.setUid(502);
		account.setRole(1);
		AppServer.getInstance().setmAccountInfo(account);
	}

	private MyRedbagActivity openWallet() throws Exception {
		final MyRedbagActivity wallet = Robolectric.buildActivity(MyRedbagActivity.class).setup().get();
		waitFor(() -> wallet.listView.getVisibility() == View.VISIBLE);
		return wallet;
	}

	private static int rows(MyRedbagActivity wallet) {
		ListAdapter a = wallet.listView.getAdapter();
		// The list holds header views (two on the red-bag tab, three when an empty tip is shown),
		// so they are taken out of the count.
		return a.getCount() - wallet.listView.getHeaderViewsCount() - wallet.listView.getFooterViewsCount();
	}

	@Test
	public void walletPagesRedBagsAndOpensOne() throws Exception {
		MyRedbagActivity wallet = openWallet();
		// 23.50 is the balance and 6 the total number of red bags, while the first page brings
		// only 5 rows.
		assertEquals("¥ 23.50", wallet.tv_luckmoney.getText().toString());
		assertEquals("共收到6个红包", wallet.tv_luckmoney_detail.getText().toString());
		assertEquals(5, rows(wallet));
		wallet.onLoadMore();
		// Loading more appends the sixth and last red bag asynchronously.
		waitFor(() -> rows(wallet) == 6);
		wallet.onLoadMore();
		// A further load finds nothing left and shows a toast instead of adding rows.
		assertEquals("没有更多数据了...", ShadowToast.getTextOfLatestToast());

		// the oldest red bag has no url, the second oldest opens its page
		wallet.listView.performItemClick(null, 2 + 4, 0);
		Intent browser = org.robolectric.Shadows.shadowOf(wallet).getNextStartedActivity();
		assertEquals(CommonBrowser.class.getName(), browser.getComponent().getClassName());
		assertEquals("晒宝宝画作领红包", browser.getStringExtra("name"));
		// 2 + 5 is the sixth and oldest row, which has no URL and starts nothing.
		wallet.listView.performItemClick(null, 2 + 5, 0);
		assertEquals(null, org.robolectric.Shadows.shadowOf(wallet).getNextStartedActivity());

		// no withdrawal yet: the withdrawal tab shows its empty tip, the red-bag tab drops it again
		wallet.findViewById(R.id.rbtn_redbag_withdraw_record).performClick();
		// With no withdrawals, the empty tip is added as a third header, leaving zero data rows.
		waitFor(() -> rows(wallet) == 0 && wallet.listView.getHeaderViewsCount() == 3);
		wallet.findViewById(R.id.rbtn_redbag_detail).performClick();
		// Back on the red-bag tab the tip header is gone and the six loaded rows are still there.
		assertEquals(2, wallet.listView.getHeaderViewsCount());
		assertEquals(6, rows(wallet));
	}

	@Test
	public void anEmptyWalletShowsTheWithdrawalTabsOwnTip() throws Exception {
		// Uid 501 has no rewards in the backend's data.
		AppServer.getInstance().getAccountInfo().setUid(501);
		MyRedbagActivity wallet = openWallet();
		// both replies came in before the first MSG_SHOW_VIEW was handled: the second one finds the content built
		wallet.handleMessage(Message.obtain(null, 1));
		wallet.findViewById(R.id.rbtn_redbag_withdraw_record).performClick();
		// Position 2 is the third header, the tip view, and its second child holds the tip text.
		waitFor(() -> "还没有提现记录哦".equals(((TextView) ((ViewGroup) wallet.listView.getAdapter().getView(2, null, null)).getChildAt(1)).getText().toString()));
	}

	@Test
	public void aHistoryWithNoListShowsTheRedBagTip() throws Exception {
		// The route replaces the history reply with a success that has no list and a zero nextid.
		Backend.get().route("/reward/history", r -> "{\"code\":0,\"msg\":\"\",\"nextid\":0}");
		MyRedbagActivity wallet = openWallet();
		wallet.findViewById(R.id.rbtn_redbag_detail).performClick();
		assertEquals(0, rows(wallet));
		// The red-bag tab then shows its empty tip as the third header.
		assertEquals(3, wallet.listView.getHeaderViewsCount());
	}

	@Test
	public void withdrawIsCheckedAppliedAndShownInTheWallet() throws Exception {
		MyRedbagActivity wallet = openWallet();
		wallet.tvWithdraw.performClick();
		Intent intent = org.robolectric.Shadows.shadowOf(wallet).getNextStartedActivity();
		WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
		// The amount that can be withdrawn comes from the wallet through the intent and is shown
		// with two decimals.
		assertEquals("可提现金额: 23.50元", withdraw.tv_maxMoney.getText().toString());

		withdraw.et_account.setText("kid@alipay.example");
		withdraw.et_phone.setText("13800001111");
		withdraw.btnWithdraw.performClick();
		// Checks run in order: a missing amount first, then the balance of 23.50, then the minimum
		// of 10.0 per withdrawal.
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		withdraw.et_money.setText("30");
		withdraw.btnWithdraw.performClick();
		// 30 is above the 23.50 balance.
		assertEquals("你的提现金额已经超出额度", ShadowToast.getTextOfLatestToast());
		withdraw.et_money.setText("5");
		withdraw.btnWithdraw.performClick();
		// 5 is within the balance but below the minimum.
		assertEquals("每笔提现至少为10.0元", ShadowToast.getTextOfLatestToast());

		withdraw.et_money.setText("20");
		withdraw.btnWithdraw.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// 20 passes every check, and the confirm dialog repeats the amount.
		assertEquals("20", ((TextView) confirm.findViewById(R.id.tv_money)).getText().toString());
		confirm.findViewById(R.id.btn_confirm).performClick();
		// The reply dialog replaces the confirm dialog once the request returns, so the test waits
		// for a newer dialog that has a message view.
		waitFor(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null);
		Dialog done = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) done.findViewById(R.id.tv_message)).getText().toString().startsWith("提现申请已提交"));
		done.findViewById(R.id.btn_cancel).performClick();
		// Closing the reply dialog finishes the withdraw screen.
		assertTrue(withdraw.isFinishing());

		// the application shows in a new wallet's withdrawal tab, and the balance follows
		MyRedbagActivity again = openWallet();
		// 23.50 less the 20 applied for leaves 3.50.
		assertEquals("¥ 3.50", again.tv_luckmoney.getText().toString());
		again.findViewById(R.id.rbtn_redbag_withdraw_record).performClick();
		waitFor(() -> rows(again) == 1);
		// The first data row sits right after the headers.
		View row = again.listView.getAdapter().getView(again.listView.getHeaderViewsCount(), null, again.listView);
		assertEquals("提现20元", ((TextView) row.findViewById(R.id.tv_luckymoney_item_money)).getText().toString());
		// A new application is listed as 20 yuan and is still under review.
		assertEquals("审核中", ((TextView) row.findViewById(R.id.tv_luckymoney_item_state)).getText().toString());

		// the account used last is filled in; an application past the balance the server holds is refused there
		again.tvWithdraw.performClick();
		Intent next = org.robolectric.Shadows.shadowOf(again).getNextStartedActivity();
		// The extra is overwritten with the old 23.50, so the screen's own checks pass an amount
		// of 10 that the server's 3.50 cannot cover.
		next.putExtra("rewardSummary", "23.50");
		WithdrawActivity stale = Robolectric.buildActivity(WithdrawActivity.class, next).setup().get();
		// The account entered in the previous withdrawal is filled in.
		assertEquals("kid@alipay.example", stale.et_account.getText().toString());
		stale.et_money.setText("10");
		stale.btnWithdraw.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		// The server refuses with a low-balance toast, and the screen stays open.
		waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(stale.isFinishing());
	}
}
