/*
 * Lists the names of users who liked a class-circle post. The likers arrive as a serializable
 * array in the intent, null entries are dropped, and the rest back a BaseAdapter. The adapter
 * reuses an existing row layout, hides its image and separator views, and fills in only the name
 * text.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.kindergaten.jxgd.AppManager;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.bean.GroupTwritte;
import com.valvivo.kindergaten.jxgd.net.AppServer;

import java.util.ArrayList;
import java.util.List;

//点赞详情列表
public class ClassCircleLikeDetail extends BaseActivity {
    /**
     * 头部
     */
    @ViewInject(R.id.header_title)
    TextView titletv;
    @ViewInject(R.id.left_btn)
    ImageView iv_left;


    @ViewInject(R.id.list_classes)
    ListView list_classes;

    AccountInfo accountInfo;
    /**
     * Non-null entries copied from the likers extra; the adapter is given this same list object.
     */
    private List<GroupTwritte.likers> dataSourse;
    private GroupTwritte.likers[] likers;
    private ClassCircleLikeDetailAdapter likeDetailAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_classes_card);
        ViewUtils.inject(this);
        accountInfo = AppServer.getInstance().getAccountInfo();
        initView();

    }

    private void initView() {
        iv_left.setVisibility(View.VISIBLE);
        titletv.setText("点赞详情");
        // The extra is cast to a likers array; if it is missing, likers is null and the list stays
        // empty.
        likers = (GroupTwritte.likers[]) getIntent().getSerializableExtra("likers");
        // Clearing a list that already exists keeps entries from an earlier call from showing
        // twice.
        if (dataSourse == null) {
            dataSourse = new ArrayList<GroupTwritte.likers>();
        } else {
            dataSourse.clear();
        }
        if (likers != null) {
            for (int i = 0; i < likers.length; i++) {
                GroupTwritte.likers newLiker = likers[i];
                // Null array slots are skipped, so every list element can be dereferenced in
                // getView.
                if (newLiker != null)
                    dataSourse.add(newLiker);
            }
        }
        // With no likers, no adapter is set and the ListView stays empty.
        if (dataSourse == null || dataSourse.size() == 0)
            return;

        likeDetailAdapter = new ClassCircleLikeDetailAdapter(ClassCircleLikeDetail.this, dataSourse);
        list_classes.setAdapter(likeDetailAdapter);


    }

    @OnClick({R.id.left_btn})
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * Wraps a list that holds no nulls; positions match list indexes, and each index is also used
     * as the item id.
     */
    class ClassCircleLikeDetailAdapter extends BaseAdapter {
        Context context;
        List<GroupTwritte.likers> list;

        public ClassCircleLikeDetailAdapter(Context context,
                                            List<GroupTwritte.likers> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are inflated once and then reused; the ViewHolder stored in the tag saves repeated
         * findViewById lookups.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.activity_me_main1_item, null);
                viewHolder.head_iv = (ImageView) convertView
                        .findViewById(R.id.iv_activity_me_item);
                viewHolder.item_name = (TextView) convertView
                        .findViewById(R.id.tv_activity_me_item);
                viewHolder.item_detail = (TextView) convertView
                        .findViewById(R.id.tv_activity_me_item_second);
                viewHolder.row_img = (ImageView) convertView
                        .findViewById(R.id.row_img_02);
                viewHolder.row_img1 = (ImageView) convertView
                        .findViewById(R.id.row_img_01);
                viewHolder.item_view = convertView
                        .findViewById(R.id.item_view);
                viewHolder.item_longline = convertView
                        .findViewById(R.id.item_longline);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // These views are hidden on every bind, not only on inflation, so every row, new or
            // recycled, shows just the name.
            viewHolder.head_iv.setVisibility(View.GONE);
            viewHolder.row_img.setVisibility(View.GONE);
            viewHolder.row_img1.setVisibility(View.GONE);
            viewHolder.item_view.setVisibility(View.GONE);
            viewHolder.item_longline.setVisibility(View.GONE);

            // A null realname is written as an empty string so that a recycled row does not keep
            // the previous liker's name.
            if (list != null && list.get(position).getRealname() != null)
                viewHolder.item_name.setText(list.get(position).getRealname());
            else
                viewHolder.item_name.setText("");

            return convertView;
        }

        /**
         * Holds the views looked up once per inflated row; item_detail is looked up but never set
         * in getView.
         */
        private class ViewHolder {
            ImageView head_iv;
            TextView item_name;
            TextView item_detail;
            ImageView row_img;
            ImageView row_img1;
            View item_view;
            View item_longline;
        }

    }
}
