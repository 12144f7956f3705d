/*
 * Checks that the like-detail screen shows one row for each liker passed in the "likers" intent
 * extra, with that liker's realname as the row text. A liker with a null name gets an empty row,
 * and the screen title is 点赞详情.
 */
package com.valvivo.kindergaten.jxgd.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.bean.GroupTwritte;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ClassCircleLikeDetailTest {

	@Test
	public void showsEachLikersRealName() throws Exception {
		Backend.start();
		GroupTwritte.likers[] likers = new GroupTwritte.likers[3];
		// The null middle entry is a liker with no real name, and the loop below expects an empty
		// row text for it rather than "null".
		String[] names = { "王老师", null, "李妈妈" };
		for (int i = 0; i < 3; i++) {
			likers[i] = new GroupTwritte.likers();
			likers[i].realname = names[i];
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassCircleLikeDetail.class).putExtra("likers", likers);
		ClassCircleLikeDetail a = Robolectric.buildActivity(ClassCircleLikeDetail.class, intent).setup().get();
		assertEquals("点赞详情", ((TextView) a.findViewById(R.id.header_title)).getText().toString());
		ListView list = a.findViewById(R.id.list_classes);
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Calling getView with a null convertView builds each row fresh, so the check does not
			// depend on the list having been laid out.
			assertEquals(names[i] == null ? "" : names[i], ((TextView) row.findViewById(R.id.tv_activity_me_item)).getText().toString());
		}
	}
}
