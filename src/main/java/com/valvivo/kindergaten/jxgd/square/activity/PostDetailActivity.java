/*
 * Hosts a PostDetailFragment in layout_postdetail_container, below a navigation bar that has a
 * back arrow and a fixed title. The activity only wires the bar; the fragment supplies all the
 * post content.
 */
package com.valvivo.kindergaten.jxgd.square.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.square.fragment.PostDetailFragment;

/**
 * 帖子详情
 */
public class PostDetailActivity extends BaseActivity {

	@ViewInject(R.id.navigation_left_btn)
	ImageView btn_left;

	@ViewInject(R.id.navigation_title)
	TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_detail);
		ViewUtils.inject(this);
		init(savedInstanceState);
	}

	/**
	 * The back arrow takes the same path as the system back key, through onBackPressed.
	 */
	@OnClick({ R.id.navigation_left_btn})
	public void leftButton(View v) {
		switch (v.getId()) {
		case R.id.navigation_left_btn:
			onBackPressed();
			break;
		}
	}
	
	/**
	 * The fragment is added only on a fresh create; a recreated activity gets the restored one
	 * back from the fragment manager.
	 */
	private void init(Bundle savedInstanceState){
		btn_left.setVisibility(View.VISIBLE);
		tv_title.setText("帖子详情");
		if (savedInstanceState == null) {
			PostDetailFragment fragment = new PostDetailFragment();
			// Plain commit throws if state has already been saved; it is safe to call here only
			// because this runs from onCreate.
			getSupportFragmentManager().beginTransaction().add(R.id.layout_postdetail_container, fragment).commit();
		}
	}

}
