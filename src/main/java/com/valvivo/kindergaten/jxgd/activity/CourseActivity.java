/*
 * Shows a paged list of picture-book courses split into three grade tabs (small, middle, big),
 * each backed by its own PostsLoadingParam holding its loaded items, its next-id cursor and a
 * need-refresh flag. Pull to refresh, and picking a tab that is new or flagged for refresh, go
 * through onRefresh and getNewData, which reset the cursor to -1. Pull-up goes through getData
 * with the stored cursor, and both ask AppServer for a page of 10 items of the selected grade. The
 * reply is merged into the tab that sent the request, and only if that tab is still selected are
 * its items copied into adapterList, the list CourseAdapter draws from. A tip overlay covers the
 * list until the first successful reply and offers tap-to-retry if requests fail before then.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.kindergaten.jxgd.AppManager;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.bean.BookCourse;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListenerFriend;
import com.valvivo.kindergaten.jxgd.square.entity.PostsLoadingParam;
import com.valvivo.kindergaten.jxgd.util.ImageUtil;
import com.valvivo.kindergaten.jxgd.util.ScreenSizeHolder;
import com.valvivo.kindergaten.jxgd.util.StringUtils;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.kindergaten.jxgd.widget.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class CourseActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {


    /**
     * 标题
     */
    @ViewInject(R.id.navigation_title)
    TextView tv_title;
    /**
     * 返回按钮
     */
    @ViewInject(R.id.navigation_left_btn)
    ImageView iv_left;
    /**
     * 绘本课程列表
     */
    @ViewInject(R.id.lv_book_course)
    XListView listview_course;

    /**
     * 绘本课程列表适配器
     */
    private CourseAdapter courseAdapter;
    private List<BookCourse> bookCourses = new ArrayList<BookCourse>();

    /**
     * 当前帐号实体类
     */
    private AccountInfo accountInfo;
    /**
     * 是否为加载更多
     */
    private boolean isLoadMore;
    /**
     * 加载中提示的组建
     */
    @ViewInject(R.id.layout_tip)
    RelativeLayout layout_tip;
    @ViewInject(R.id.tv_tip)
    TextView tv_tip;
    @ViewInject(R.id.iv_tip)
    ImageView iv_tip;
    /**
     * Shared by reference with courseAdapter; updateList refills it from currentList, so the
     * adapter shows a copy of the selected tab's items rather than the tab's own list object.
     */
    private ArrayList<BookCourse> adapterList;
    @ViewInject(R.id.line_course_toptab)
    View tabline;
    @ViewInject(R.id.rbtn_course_big)
    RadioButton rbtn_course_big;
    @ViewInject(R.id.rbtn_course_middle)
    RadioButton rbtn_course_middle;
    @ViewInject(R.id.rbtn_course_small)
    RadioButton rbtn_course_small;
    /**
     * 1 means small, 2 middle, 3 big; the click methods set it before any request, and getData
     * sends the same number as the grade.
     */
    private int currentType;
    /**
     * Per-tab state: smallList is made in initParam, while middleList and bigList stay null until
     * their tab is first picked.
     */
    private PostsLoadingParam smallList;
    private PostsLoadingParam middleList;
    private PostsLoadingParam bigList;
    /**
     * Points at one of the three tab states; getData reads its cursor, and each reply compares
     * against it to decide whether to redraw.
     */
    private PostsLoadingParam currentList;
    /**
     * True until the first successful reply; while it is true, a failed request shows the full
     * failed tip, not only a toast.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_course);
        ViewUtils.inject(this);
        accountInfo = AppServer.getInstance().getAccountInfo();
        initView();
        // Must run after injection and initView, since it sets the adapter on the injected list
        // and starts the first request.
        initParam();
    }

    private void initTips() {
        layout_tip.setVisibility(View.VISIBLE);
        // Re-reads both views from inside layout_tip, replacing the injected references, so the
        // tip methods change the views of this overlay.
        tv_tip = (TextView) layout_tip.findViewById(R.id.tv_tip);
        iv_tip = (ImageView) layout_tip.findViewById(R.id.iv_tip);
        layout_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reachable only after showFailedTip made the tip clickable; it switches back to
                // the loading look and reloads the selected tab from page one.
                showLoadingTip();
                onRefresh();
            }
        });
        // Set after the listener, which makes the tip clickable, so a tap during the first load is ignored.
        showLoadingTip();
    }

    private void showLoadingTip() {
        layout_tip.setVisibility(View.VISIBLE);
        // Not clickable while loading, so extra taps on the tip can't start more requests until
        // showFailedTip enables it again.
        layout_tip.setClickable(false);
        // The cast on the next line requires this resource to load as an AnimationDrawable, or it
        // throws ClassCastException.
        iv_tip.setImageResource(R.drawable.anim_common_loading);
        ((AnimationDrawable) (iv_tip.getDrawable())).start();
        tv_tip.setText("努力加载中...");
    }

    private void showContent() {
        layout_tip.setVisibility(View.GONE);
        // The instanceof check is needed because the failed tip may already have swapped in a
        // plain image.
        if (iv_tip.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) (iv_tip.getDrawable())).stop();
        }
    }

    private void showFailedTip() {
        layout_tip.setVisibility(View.VISIBLE);
        layout_tip.setClickable(true);
        if (iv_tip.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) (iv_tip.getDrawable())).stop();
        }
        iv_tip.setImageResource(R.drawable.common_tip_network_error);
        tv_tip.setText("网络不给力哦");
    }

    private void initView() {
        tv_title.setText("绘本教案");
        iv_left.setVisibility(View.VISIBLE);
        listview_course.setPullLoadEnable(true);
        listview_course.setPullRefreshEnable(true);
        listview_course.setXListViewListener(this);
        listview_course.pullRefreshing();
        listview_course.setOnItemClickListener(this);
    }

    private void initParam() {
        // Starts on the small tab (type 1); only its state is created here, the other two on first
        // click.
        currentType = 1;
        smallList = new PostsLoadingParam();
        smallList.setDatas(new ArrayList());
        smallList.setNextId(-1);
        currentList = smallList;
        adapterList = new ArrayList<>();
        // The adapter keeps this same list object, so the clear and addAll calls in updateList
        // change what it shows.
        courseAdapter = new CourseAdapter(CourseActivity.this, adapterList);
        listview_course.setAdapter(courseAdapter);
        initTips();
        // First load: the cursor is -1, so a non-empty reply replaces the small tab's empty list.
        onRefresh();
    }

    /**
     * 点击小班课程
     */
    private void clickSmallClass() {
        // Tapping the tab already selected does nothing, so its items and cursor are kept as they
        // are.
        if (currentType == 1) {
            return;
        }
        currentType = 1;
        rbtn_course_small.setChecked(true);
        // Slot 0 of 3 puts the underline under the left third.
        setTablineMargin(tabline, 0);

        // A tab seen for the first time gets empty data and cursor -1, then loads behind a loading
        // dialog.
        if (smallList == null) {
            smallList = new PostsLoadingParam();
            smallList.setDatas(new ArrayList());
            smallList.setNextId(-1);
            currentList = smallList;
            showLoadingDialog("加载中");
            onRefresh();
            return;
        }

        // getData clears needRefresh once a request is sent, so a tab loaded before is normally
        // shown from its cached items through updateList, with no request.
        if (smallList.isNeedRefresh()) {
            currentList = smallList;
            showLoadingDialog("加载中");
            onRefresh();
        } else {
            currentList = smallList;
            updateList();
        }
    }

    /**
     * 点击中班课程
     */
    private void clickMiddleClass() {
        // Same flow as clickSmallClass, for type 2 and underline slot 1.
        if (currentType == 2) {
            return;
        }
        currentType = 2;
        rbtn_course_middle.setChecked(true);
        setTablineMargin(tabline, 1);

        if (middleList == null) {
            middleList = new PostsLoadingParam();
            middleList.setDatas(new ArrayList());
            middleList.setNextId(-1);
            currentList = middleList;
            showLoadingDialog("加载中");
            onRefresh();
            return;
        }

        // A flagged tab reloads from page one; otherwise its cached items are shown.
        if (middleList.isNeedRefresh()) {
            currentList = middleList;
            showLoadingDialog("加载中");
            onRefresh();
        } else {
            currentList = middleList;
            updateList();
        }
    }

    /**
     * 点击大班课程
     */
    private void clickBigClass() {
        // Same flow as clickSmallClass, for type 3 and underline slot 2.
        if (currentType == 3) {
            return;
        }
        currentType = 3;
        rbtn_course_big.setChecked(true);
        setTablineMargin(tabline, 2);

        if (bigList == null) {
            bigList = new PostsLoadingParam();
            bigList.setDatas(new ArrayList());
            bigList.setNextId(-1);
            currentList = bigList;
            showLoadingDialog("加载中");
            onRefresh();
            return;
        }

        if (bigList.isNeedRefresh()) {
            currentList = bigList;
            showLoadingDialog("加载中");
            onRefresh();
        } else {
            currentList = bigList;
            updateList();
        }
    }

    private void updateList() {
        // After a page append the adapter is only notified; every other load re-attaches the
        // adapter so the list is rebuilt from its start.
        if (isLoadMore) {
            adapterList.clear();
            adapterList.addAll((ArrayList<BookCourse>) currentList.getDatas());
            courseAdapter.notifyDataSetChanged();
            // Cleared so the next refresh or tab switch takes the re-attach branch.
            isLoadMore = false;
        } else {
            adapterList.clear();
            adapterList.addAll((ArrayList<BookCourse>) currentList.getDatas());
            listview_course.setAdapter(courseAdapter);
        }
    }

    /**
     * 设置滑动线位置，共3个位置，0，1，2
     */
    private void setTablineMargin(View tabline, int location) {
        int width = ScreenSizeHolder.screenWidth;
        // Example: on a 1080-pixel-wide screen, location 2 gives 1080*2/3.0 = 720, the start of
        // the right third.
        int leftMargin = (int) (width * location / 3.0);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tabline.getLayoutParams();
        layoutParams.setMargins(leftMargin, 0, 0, 0);
    }

    @Override
    public void onRefresh() {
        // Scrolls to the top before reloading page one, so the new first items are in view.
        listview_course.smoothScrollToPosition(0);
        getNewData();
    }

    @Override
    public void onLoadMore() {
        // A cursor of 0 from the last reply marks the end of this tab's data, so no request is
        // made and both list indicators are stopped.
        if (currentList.getNextId() == 0) {
            listview_course.stopRefresh();
            listview_course.stopLoadMore();
            showToast("没有更多数据了");
            return;
        }
        // Tells updateList to notify rather than re-attach when this page arrives.
        isLoadMore = true;
        getData();
    }

    @OnClick({R.id.navigation_left_btn, R.id.rbtn_course_small, R.id.rbtn_course_middle, R.id.rbtn_course_big})
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.navigation_left_btn:
                finish();
                break;
            case R.id.rbtn_course_small:
                clickSmallClass();
                break;
            case R.id.rbtn_course_middle:
                clickMiddleClass();
                break;
            case R.id.rbtn_course_big:
                clickBigClass();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (courseAdapter != null) {
            // The list's positions run one ahead of the adapter's indexes, so tapped position 1
            // maps to item 0.
            BookCourse bookCourse = (BookCourse) courseAdapter.getItem(position - 1);
            if (bookCourse != null) {
                Intent intent = new Intent(this, CourseDetailActivity.class);
                Bundle bundler = new Bundle();
                // The detail screen receives the whole course under the key "bookcourse".
                bundler.putSerializable("bookcourse", bookCourse);
                intent.putExtras(bundler);
                startActivity(intent);
            }
        }
    }

    private void getNewData() {
        // -1 marks a first-page request; a non-empty reply then clears the tab's old items before
        // adding the new ones.
        currentList.setNextId(-1);
        getData();
    }

    private void getData() {
        // Any type other than 2 or 3 falls back to grade 1.
        int grade = 1;
        if (currentType == 1) {
            grade = 1;
        } else if (currentType == 2) {
            grade = 2;
        } else if (currentType == 3) {
            grade = 3;
        }
        int next_id = currentList.getNextId();
        // The reply belongs to the tab that sent the request, even if another tab is selected by then.
        final PostsLoadingParam requestList = currentList;

        // Page size is 10; the callback's next_id is the cursor to send for the following page.
        AppServer.getInstance().getBookCourse(grade, next_id, 10, new OnAppRequestListenerFriend() {
            @Override
            public void onAppRequestFriend(int ret, String errmsg, Object data,
                                           int next_id) {
                // Both list indicators and the dialog are stopped whatever the result.
                cancelLoadingDialog();
                listview_course.stopRefresh();
                listview_course.stopLoadMore();
                if (ret == 0) {
                    isFirst = false;
                    showContent();
                    ArrayList<BookCourse> currentDate = (ArrayList<BookCourse>) requestList.getDatas();
                    List<BookCourse> newBookCourses = (List<BookCourse>) data;
                    // A null or empty reply keeps the tab's current items, even on a first-page
                    // request, and only shows a toast.
                    if (newBookCourses == null || newBookCourses.size() == 0) {
                        showToast("数据为空");
                    } else {
                        // The tab still holds the cursor sent with this request here, since the
                        // line below is what replaces it.
                        if (requestList.getNextId() == -1) {
                            currentDate.clear();
                        }
                    }
                    if (newBookCourses != null) {
                        currentDate.addAll(newBookCourses);
                    }
                    // Stores the server's cursor; a value of 0 later makes onLoadMore stop without
                    // a request.
                    requestList.setNextId(next_id);
                    // Only the selected tab's items are shown; another tab shows its own when selected.
                    if (requestList == currentList) {
                        updateList();
                    }
                } else {
                    // Once any load has succeeded, a failure only shows a toast and leaves the
                    // list as it was.
                    if (isFirst) {
                        showFailedTip();
                    }
                    showToast("获取失败");
                }
            }
        });
        // Runs right after the request is sent, before its reply, so a later switch back to this
        // tab shows its cache even if this request fails.
        currentList.setNeedRefresh(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * 绘本课程列表的适配器
     */
    class CourseAdapter extends BaseAdapter {
        /**
         * The constructor replaces this with the passed list, so the adapter reads the activity's
         * adapterList directly.
         */
        private List<BookCourse> list = new ArrayList<BookCourse>();
        Context context;

        public CourseAdapter(Context context, List<BookCourse> list) {
            super();
            UtilsLog.i("CourseActivity", "new CourseAdapter " + list.size());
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UtilsLog.i("CourseActivity", "getView");
            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is given; the holder in its tag saves
            // later findViewById calls.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_course, null);
                viewHolder.tv_course_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tv_course_cover = (ImageView) convertView.findViewById(R.id.tv_cover);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (list == null || list.size() == 0) {
                UtilsLog.i("CourseActivity", "set className fail,list is null or null value");
            } else {
                UtilsLog.i("CourseActivity", "设置标题：" + list.get(position).getTitle() + ", 设置图片:" + list.get(position).getCover());
                String imageUrl;
                if (list == null || StringUtils.isEmptyString(list.get(position).getCover())) {
                    // 没有封面时取视频首帧作为封面
                    imageUrl = list.get(position).getVideo_url() + "?vframe/jpg/offset/1";
                } else {
                    imageUrl = list.get(position).getCover();
                }
                viewHolder.tv_course_title.setText(list.get(position).getTitle());
                int width = ScreenSizeHolder.screenWidth;
                // The cover is 92.4% of the screen width at 4:3; for example, width 1080 gives 997
                // by 747 pixels.
                int itemWidth = (int) (width * 0.924);
                viewHolder.tv_course_cover.getLayoutParams().width = itemWidth;
                viewHolder.tv_course_cover.getLayoutParams().height = (int) (itemWidth * 3.0 / 4.0);
                if (list.get(position) != null && !StringUtils.isEmptyString(imageUrl)) {
                    ImageUtil.asyncLoadFitImageByWidth(imageUrl.trim(), viewHolder.tv_course_cover, 0.924, null);
                }
            }
            return convertView;
        }

        /**
         * Holds a row's title and cover views and is stored as that row view's tag.
         */
        private class ViewHolder {
            TextView tv_course_title;
            ImageView tv_course_cover;
        }
    }

}
