/*
 * Lists the titles from SquareFragment.themeList as a single-choice list and keeps the Theme of
 * the tapped row in a field. The confirm button puts that theme, or null if no row was tapped,
 * into a local map. Both confirm and back then finish the activity without setting a result.
 */
package com.valvivo.kindergaten.jxgd.square.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.square.entity.Theme;
import com.valvivo.kindergaten.jxgd.square.fragment.SquareFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择主题
 * 
 */
public class ThemeSelectActivity extends BaseActivity {

	@ViewInject(R.id.navigation_left_btn)
	ImageView btn_left;

	@ViewInject(R.id.navigation_title)
	TextView tv_title;

	@ViewInject(R.id.lv_themeselect)
	ListView lv_themes;

	/**
	 * Stays null until a row is tapped; the last row tapped wins.
	 */
	private Theme theme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_select);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		btn_left.setVisibility(View.VISIBLE);
		tv_title.setText("选择主题");
		initThemeList();
	}

	private void initThemeList() {
		List<String> themeList = new ArrayList<String>();
		// Titles are copied in list order, so a row's position finds the same Theme in
		// SquareFragment.themeList, provided that list does not change while the screen is open.
		for (Theme theme : SquareFragment.themeList) {
			themeList.add(theme.getTitle());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, themeList);
		lv_themes.setAdapter(adapter);
		lv_themes.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv_themes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				theme = SquareFragment.themeList.get(position);
			}
		});
	}

	@OnClick({ R.id.navigation_left_btn, R.id.tv_sure })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure:
			Map<Object, Object> params = new HashMap<Object, Object>();
			params.put("theme", theme);

			break;
		}
		// This runs after the switch for both ids in the annotation.
		finish();
	}
}
