/*
 * Drives the label picker through Robolectric with twelve tags, clicking its tag views, batch
 * switch, selected-panel and complete buttons, then reading back the shown text, selected states
 * and toasts. open() hands the tags and a web view key to the activity through its intent. tap()
 * clicks views in the given order, so a repeated id toggles a tag twice. The first test registers
 * a real page so completing can call back into it, while the others pass -1 so no page is found.
 */
package com.valvivo.kindergaten.jxgd.activity;

import static com.valvivo.kindergaten.jxgd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.bean.BookTag;
import com.valvivo.kindergaten.jxgd.square.util.WebViewUtil;
import com.valvivo.kindergaten.jxgd.widget.X5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LabelSelectActivityTest {

	/**
	 * Tags get ids 1 to 12 named 标签1 to 标签12, so an id in the page call equals the number in the
	 * shown name; setup() takes the activity through create, start and resume.
	 */
	private static LabelSelectActivity open(long webViewId) {
		ArrayList<BookTag> tags = new ArrayList<>();
		for (int i = 1; i <= 12; i++) {
			tags.add(new BookTag(i, "标签" + i));
		}
		Intent intent = new Intent(AppContext.getInstance(), LabelSelectActivity.class);
		intent.putExtra("com.valvivo.read.tag", tags);
		intent.putExtra("webViewId", webViewId);
		return Robolectric.buildActivity(LabelSelectActivity.class, intent).setup().get();
	}

	private static String text(LabelSelectActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void tap(LabelSelectActivity a, int... ids) {
		for (int id : ids) {
			a.findViewById(id).performClick();
		}
	}

	@Test
	public void picksAtMostFourAcrossBatchesAndHandsThemToThePage() throws Exception {
		AccountInfo account = new AccountInfo();
		account.setUid(501);
		// The uid set here is what the page call carries as its second argument.
		AppContext.getInstance().setAccountInfo(account);
		// the page that opened the selection is on screen
		Activity browser = Robolectric.buildActivity(Activity.class).setup().get();
		X5WebView page = new X5WebView(browser);
		browser.setContentView(page);
		// The returned key is what the activity uses to find this page again when the pick is
		// completed.
		long key = WebViewUtil.getInstance().registWebview(page);
		LabelSelectActivity a = open(key);
		assertEquals("标签1", text(a, R.id.tv_first));
		// Picks 1, picks 2, unpicks 2 on its second tap, then picks 3, leaving two picks.
		tap(a, R.id.tv_first, R.id.tv_second, R.id.tv_second, R.id.tv_third);
		assertEquals("已选 2 / 4", text(a, R.id.bt_selected));

		// A batch holds five tags, so the next batch starts at 标签6 and shows none of the earlier
		// picks as selected.
		tap(a, R.id.bt_change);
		assertEquals("标签6", text(a, R.id.tv_first));
		assertFalse(a.findViewById(R.id.tv_first).isSelected());
		// 标签6 and 标签10 fill the last two of four slots, so the tap on 标签7 is refused with the
		// limit toast and stays unselected.
		tap(a, R.id.tv_first, R.id.tv_fifth, R.id.tv_second);
		assertEquals("一次最多选择4个标签", ShadowToast.getTextOfLatestToast());
		assertEquals("已选 4 / 4", text(a, R.id.bt_selected));
		assertFalse(a.findViewById(R.id.tv_second).isSelected());

		// the panel lists the picks in order; deleting one frees its tag in the shown batch
		tap(a, R.id.bt_selected);
		// Picks are kept in tap order 1, 3, 6, 10, so the fourth slot holds 标签10.
		assertEquals("标签10", text(a, R.id.tv_selected_four));
		// Removing the third slot (标签6) shifts 标签10 up into it and clears the selected state of
		// 标签6, which is still shown as the first tag of this batch.
		tap(a, R.id.bt_delete_three);
		assertEquals("已选 3 / 4", text(a, R.id.bt_selected));
		assertEquals("标签10", text(a, R.id.tv_selected_three));
		assertFalse(a.findViewById(R.id.tv_first).isSelected());

		// With these twelve tags, two batch changes lead back to the batch that starts at 标签1.
		tap(a, R.id.bt_change);
		assertEquals("标签1", text(a, R.id.tv_first));
		tap(a, R.id.bt_complete);
		assertTrue(a.isFinishing());
		android.webkit.WebView shown = (android.webkit.WebView) page.getView();
		// The page call reaches the WebView asynchronously, so the test waits for a loaded URL
		// before reading it.
		waitFor(() -> shadowOf(shown).getLastLoadedUrl() != null);
		// The picked ids in tap order are joined by $, with -1 after the three picks, and the uid
		// set above follows as the second argument.
		assertEquals("javascript:handleAddExtBooks('1$3$10$-1','501')", shadowOf(shown).getLastLoadedUrl());
	}

	@Test
	public void aPickShownAgainInALaterBatchStaysPicked() {
		LabelSelectActivity a = open(-1);
		// Picking 标签1 and switching twice brings its batch back, and the pick must still show as
		// selected there.
		tap(a, R.id.tv_first, R.id.bt_change, R.id.bt_change);
		assertEquals("标签1", text(a, R.id.tv_first));
		assertTrue(a.findViewById(R.id.tv_first).isSelected());
		// Tapping a pick shown again in a later batch unpicks it.
		tap(a, R.id.tv_first);
		assertEquals("已选 0 / 4", text(a, R.id.bt_selected));
		// picked, shown again, deleted from the panel: the next tap picks it again
		tap(a, R.id.tv_first, R.id.bt_change, R.id.bt_change, R.id.bt_selected, R.id.bt_delete_one, R.id.tv_first);
		assertEquals("已选 1 / 4", text(a, R.id.bt_selected));
		assertTrue(a.findViewById(R.id.tv_first).isSelected());
	}

	@Test
	public void refusesAnEmptyPickAndAPageThatIsGone() {
		LabelSelectActivity a = open(-1);
		// With -1 no page is registered. Completing with no pick is refused with its own toast
		// rather than the missing-page one.
		tap(a, R.id.bt_complete);
		assertEquals("请至少选择一个标签", ShadowToast.getTextOfLatestToast());
		tap(a, R.id.tv_fourth, R.id.bt_complete);
		// Once a tag is picked, the missing page is reported and the activity stays open.
		assertEquals("网页已失效，请重新进入", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}
}
