/*
 * Hosts a FocusPostsFragment in a container under a navigation bar whose back button calls
 * onBackPressed. The title is the intent's "name" extra, or the default "个人空间" when that extra is
 * missing or empty.
 */
package com.valvivo.kindergaten.jxgd.square.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.square.fragment.FocusPostsFragment;

public class FocusPostsActivity extends BaseActivity {

    @ViewInject(R.id.navigation_left_btn)
    ImageView btn_left;

    @ViewInject(R.id.navigation_title)
    TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_focus_posts);
        ViewUtils.inject(this);
        init(savedInstanceState);
    }

    private void init(Bundle savedInstanceState) {
        btn_left.setVisibility(View.VISIBLE);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // An empty string is treated like a missing extra, so the title is never left blank.
        String name = getIntent().getStringExtra("name");
        if(name!=null && !"".equals(name)) {
            tv_title.setText(name);
        }else{
            tv_title.setText("个人空间");
        }

        // After a configuration change the fragment manager restores the fragment itself, so it is
        // added only on a fresh create.
        if (savedInstanceState == null) {
            FocusPostsFragment fragment = new FocusPostsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.layout_focusposts_container, fragment).commit();
        }

    }
}
