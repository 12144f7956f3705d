/*
 * Shows the likes passed in the intent's "goodlist" parcelable list extra through a
 * GoodScanAdapter, under a title with their count and a back button that calls onBackPressed.
 */
package com.valvivo.kindergaten.jxgd.square.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.square.adapter.GoodScanAdapter;
import com.valvivo.kindergaten.jxgd.square.entity.Like;

import java.util.List;

public class GoodScanActivity extends BaseActivity {

    @ViewInject(R.id.navigation_title)
    TextView tv_title;

    @ViewInject(R.id.navigation_left_btn)
    ImageView btn_left;

    @ViewInject(R.id.lv_goodscan)
    ListView lv_goodscan;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_scan);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        btn_left.setVisibility(View.VISIBLE);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        initListView();
    }

    private void initListView() {
        // The caller must supply this extra, because a missing list comes back null and the size
        // call below would throw.
        List<Like> goodlist = getIntent().getParcelableArrayListExtra("goodlist");
        // For three likes the title reads "已有3人点赞"; an empty list shows 0.
        tv_title.setText("已有" + goodlist.size() + "人点赞");
        GoodScanAdapter adapter = new GoodScanAdapter(this, goodlist);
        lv_goodscan.setAdapter(adapter);
    }
}
