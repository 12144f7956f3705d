/*
 * Runs a post feed screen with four tabs (newest, hot, followed users and the user's own posts).
 * Each tab keeps its own PostsLoadingParam, which caches a list, a next-page id and a need-refresh
 * flag. A tab click sets currentType and currentParam, then either shows the cached list through
 * updateList or calls onRefresh, which resets the page id to -1 and sends the SquareViewModel
 * request that matches currentType. Each request gets a static listener that holds the fragment
 * through a WeakReference; when the response arrives, the listener merges it into currentParam
 * only if that tab is still current, saves newest-item time markers in per-user shared preferences
 * and refreshes the list. EventBus events, registered in onCreateView, like, update or delete
 * posts in every cached list, mark lists stale, and bind or unbind the video upload service.
 */
package com.valvivo.kindergaten.jxgd.square.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.activity.VideoSelectedActivity;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.fragment.BaseFragment;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListenerFriend;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.square.activity.AudioRecordActivity;
import com.valvivo.kindergaten.jxgd.square.activity.CreatePostActivity;
import com.valvivo.kindergaten.jxgd.square.activity.CreateWebLinkPostActivity;
import com.valvivo.kindergaten.jxgd.square.adapter.PostListAdapter;
import com.valvivo.kindergaten.jxgd.square.adapter.PostUsersAdapter;
import com.valvivo.kindergaten.jxgd.square.entity.PostUser;
import com.valvivo.kindergaten.jxgd.square.entity.Posts;
import com.valvivo.kindergaten.jxgd.square.entity.PostsLoadingParam;
import com.valvivo.kindergaten.jxgd.square.entity.Theme;
import com.valvivo.kindergaten.jxgd.square.service.UploadPostService;
import com.valvivo.kindergaten.jxgd.square.service.UploadVideoService;
import com.valvivo.kindergaten.jxgd.square.viewmodel.SquareViewModel;
import com.valvivo.kindergaten.jxgd.util.AudioPlayUtil;
import com.valvivo.kindergaten.jxgd.util.ScreenSizeHolder;
import com.valvivo.kindergaten.jxgd.util.SharedPreferencesHelper;
import com.valvivo.kindergaten.jxgd.util.StringUtils;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.kindergaten.jxgd.util.ViewUtil;
import com.valvivo.kindergaten.jxgd.widget.xlist.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 广场页
 *
 */
public class SquareFragment extends BaseFragment implements XListView.IXListViewListener {

    /**
     * These views are filled by ViewUtils.inject in onCreateView, so they are null until that call
     * and must not be touched earlier.
     */
    @ViewInject(R.id.navigation_title)
    TextView tv_title;
    @ViewInject(R.id.rbtn_square_focus)
    RadioButton btnFocus;
    @ViewInject(R.id.rbtn_square_new)
    RadioButton btnNew;
    @ViewInject(R.id.rbtn_square_hot)
    RadioButton btnHot;
    @ViewInject(R.id.rbtn_square_mypublish)
    RadioButton btn_release;
    @ViewInject(R.id.xListView)
    XListView mListView;
    @ViewInject(R.id.iv_square_hot_redornot)
    ImageView ivHotRed;
    @ViewInject(R.id.iv_square_new_redornot)
    ImageView ivNewRed;
    @ViewInject(R.id.line_square_toptab)
    View tabline;

    /**
     * Only newPostsParam is built up front, in initParam; the other three stay null until their
     * tab is first opened (releaseParam can also be created by event 51), so code that reaches
     * them checks for null first.
     */
    private PostsLoadingParam newPostsParam;//最新
    private PostsLoadingParam hotPostsParam;//最热
    private PostsLoadingParam focusParam;//关注
    private PostsLoadingParam releaseParam;//我的投稿

    /**
     * getData and every response listener branch on this value, and the listeners compare it again
     * on return so that a response for a tab the user has left is not written into the current
     * tab's cache.
     */
    private int currentType;//当前类型  -1为最新，1为最热，2为关注，0为我的投稿

    /**
     * onLoadMore sets this before requesting the next page; updateList reads it and clears it, so
     * an appended page refreshes the existing adapter in place instead of swapping adapters.
     */
    private boolean isLoadMore;//是否是更多
    private boolean hideTab;

    private PopupWindow popupWindow;
    /**
     * Time of the last title tap. A second tap within 2000 ms scrolls the list to the top.
     */
    private long mLastTime;
    /**
     * Counts header views. initHeads raises it to 2, a progress header from initProgress raises it
     * to 3, and event 44 lowers it again when it removes that header.
     */
    private int headCount = 1;

    private UploadVideoService.UploadBinder uploadVideoBinder;
    /**
     * On connect, the binder is cast and upload() is called at once, so binding the service for
     * event 39 is what starts a video upload. The binder is cleared on disconnect, so
     * unbindCCUploaderService skips unbinding when no connection is held.
     */
    private ServiceConnection uploadVideoConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            uploadVideoBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            uploadVideoBinder = (UploadVideoService.UploadBinder) service;
            if (uploadVideoBinder != null) {
                uploadVideoBinder.upload();
            }
        }
    };
    private PostUsersAdapter postUsersAdapter;
    private PostListAdapter postListAdapter;
    /**
     * The list postListAdapter actually shows. It is a copy that updateList refills from
     * currentParam, so any change to a cached list must also be applied here, as deleteItem and
     * updateItem do.
     */
    private ArrayList<Posts> adapterPosts;

    /**
     * Points at one of the four caches. The response listeners read and write it, so each click
     * method assigns it before calling onRefresh or updateList.
     */
    private PostsLoadingParam currentParam;

    private AccountInfo accountInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_square, container, false);
        ViewUtils.inject(this, view);
        // EventBus throws if an object registers twice, so the check keeps a recreated view from
        // failing while this fragment is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        accountInfo = AppServer.getInstance().getAccountInfo();
        init();
        return view;
    }

    private void init() {
        tv_title.setText("广场");
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap only records the time. Taps at 0 s and 1.5 s jump to the top; taps
                // at 0 s and 3 s just restart the timer.
                if (System.currentTimeMillis() - mLastTime > 2000) {
                    mLastTime = System.currentTimeMillis();
                } else {
                    mListView.setSelection(0);
                }
            }
        });
        // themeList is static, so every instance shares it, and creating a view resets it to
        // empty.
        themeList = new ArrayList<>();
        // The adapter is attached to its backing list here. initParam runs last and selects the
        // newest tab without sending any request.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        adapterPosts = new ArrayList<>();
        postListAdapter = new PostListAdapter(adapterPosts, this);
        mListView.setAdapter(postListAdapter);
        initHeads();
        initParam();
    }



    private void initRedhot() {
        // Preferences live in a file named per account uid, so red-dot state is kept separately
        // for each user. A flag equal to 1 shows the dot. The hot and newest listeners write 0
        // after a first-page load.
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(AppContext.getInstance(),
                SharedPreferencesHelper.PREF_SQUARE_FILE + AppServer.getInstance().getAccountInfo().getUid());
        int hottag = helper.getInt("hottag", 0);
        int timetag = helper.getInt("timetag", 0);
        UtilsLog.e("SquareFragment", "read square redhot,hottag = " + hottag + ",timetag=" + timetag);
        if (timetag == 1) {
            ivNewRed.setVisibility(View.VISIBLE);
        } else {
            ivNewRed.setVisibility(View.GONE);
        }
        if (hottag == 1) {
            ivHotRed.setVisibility(View.VISIBLE);
        } else {
            ivHotRed.setVisibility(View.GONE);
        }

    }

    private void initParam() {
        currentType = -1;
        newPostsParam = new PostsLoadingParam();
        newPostsParam.setDatas(new ArrayList<Posts>());
        // A nextId of -1 marks "first page"; the listeners use it to decide whether to clear the
        // list before merging.
        newPostsParam.setNextId(-1);
        currentParam = newPostsParam;
    }

    private void initHeads() {
        View view = new View(getActivity());
        // The spacer height scales screen width by 24/1242. For example, a 1080 px wide screen
        // gives (int)(1080*24/1242) = 20 px.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ((int) (ScreenSizeHolder.screenWidth * 24d / 1242d))));
        view.setBackgroundColor(Color.parseColor("#f0f0f0"));
        mListView.addHeaderView(view);
        headCount++;
    }

    /**
     * xUtils binds this to the four tab buttons. Event 71 also calls it directly with btnNew to
     * switch tabs from code.
     */
    @OnClick({R.id.rbtn_square_new, R.id.rbtn_square_hot, R.id.rbtn_square_focus, R.id.rbtn_square_mypublish})
    public void onClick(View v) {
        // A load-more whose response failed or was dropped must not make the next tab's list count
        // as a load-more.
        isLoadMore = false;
        switch (v.getId()) {
            case R.id.rbtn_square_new:
                clickNew();
                break;
            case R.id.rbtn_square_hot:
                clickHot();
                break;
            case R.id.rbtn_square_focus:
                clickFocus();
                break;
            case R.id.rbtn_square_mypublish:
                clickRelease();
                break;
        }
    }

    private void clickHot() {
        // Does nothing when hot is already showing. On the first visit it creates an empty cache
        // and loads it. On later visits it reloads only if the cache was marked stale; otherwise
        // it shows the cached list with no request.
        if (currentType != 1) {
            currentType = 1;
            btnHot.setChecked(true);
            // Tab-line slots do not match the type codes: newest is slot 0, hot 1, focus 2 and own
            // posts 3.
            setTablineMargin(tabline, 1);
            if (hotPostsParam == null) {
                hotPostsParam = new PostsLoadingParam();
                hotPostsParam.setDatas(new ArrayList<Posts>());
                hotPostsParam.setNextId(-1);
                currentParam = hotPostsParam;
                showLoadingDialog("加载中");
                onRefresh();
            } else {
                if (hotPostsParam.isNeedRefresh()) {
                    currentParam = hotPostsParam;
                    showLoadingDialog("加载中");
                    onRefresh();
                } else {
                    currentParam = hotPostsParam;
                    updateList();
                }
            }
        }

    }

    private void clickFocus() {
        if (currentType != 2) {
            currentType = 2;
            btnFocus.setChecked(true);
            setTablineMargin(tabline, 2);
            if (focusParam == null) {
                focusParam = new PostsLoadingParam();
                // This tab holds PostUser items rather than Posts. Its adapter is built on the
                // same list object, so the listener's later addAll shows up through that adapter.
                focusParam.setDatas(new ArrayList<PostUser>());
                focusParam.setNextId(-1);
                postUsersAdapter = new PostUsersAdapter(getActivity(), focusParam.getDatas());
                currentParam = focusParam;
                showLoadingDialog("加载中");
                onRefresh();
            } else {
                if (focusParam.isNeedRefresh()) {
                    currentParam = focusParam;
                    showLoadingDialog("加载中");
                    onRefresh();
                } else {
                    currentParam = focusParam;
                    updateList();
                }
            }
        }
    }

    private void clickRelease() {
        if (currentType != 0) {
            currentType = 0;
            btn_release.setChecked(true);
            setTablineMargin(tabline, 3);
            if (releaseParam == null) {
                releaseParam = new PostsLoadingParam();
                releaseParam.setDatas(new ArrayList<Posts>());
                releaseParam.setNextId(-1);
                currentParam = releaseParam;
                showLoadingDialog("加载中");
                onRefresh();
            } else {
                if (releaseParam.isNeedRefresh()) {
                    currentParam = releaseParam;
                    showLoadingDialog("加载中");
                    onRefresh();
                } else {
                    currentParam = releaseParam;
                    updateList();
                }
            }
        }
    }

    private void clickNew() {
        if (currentType != -1) {
            currentType = -1;
            btnNew.setChecked(true);
            setTablineMargin(tabline, 0);
            // newPostsParam always exists here because initParam creates it, so unlike the other
            // tabs there is no null branch.
            if (newPostsParam.isNeedRefresh()) {
                currentParam = newPostsParam;
                showLoadingDialog("加载中");
                onRefresh();
            } else {
                currentParam = newPostsParam;
                updateList();
            }
        }
    }

    private void updateList() {
        // After a load-more on a posts tab, adapterPosts is refilled and the adapter is notified,
        // which keeps the scroll position. The focus tab never pages, so it is skipped.
        if (isLoadMore) {
            if (currentType != 2) {
                adapterPosts.clear();
                adapterPosts.addAll(currentParam.getDatas());
                postListAdapter.notifyDataSetChanged();
            }
            isLoadMore = false;
        } else {
            // A first load or a tab switch sets the adapter again instead of notifying it. That
            // rebinds the list view and returns it to the top.
            if (currentType == 2) {
                mListView.setAdapter(postUsersAdapter);
            } else {
                adapterPosts.clear();
                adapterPosts.addAll(currentParam.getDatas());
                mListView.setAdapter(postListAdapter);
            }
        }
    }

    private void setTablineMargin(View tabline, int percent) {
        // percent is a slot index among four equal slots. For example, slot 3 on a 1080 px screen
        // gives a left margin of 810 px.
        int marginLeft = (int) (ScreenSizeHolder.screenWidth * percent / 4d);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tabline.getLayoutParams();
        layoutParams.setMargins(marginLeft, 0, 0, 0);
    }

    @OnClick(R.id.iv_square_createpost)
    public void onCreatePostClick(View v) {
        switch (v.getId()) {
            case R.id.iv_square_createpost:
                // Records "post" as the upload origin in the shared app context before the picker
                // menu opens.
                AppContext.getInstance().uploadFrom = "post";
                showOrClosePopupWindow();
                break;
        }
    }

    private void showOrClosePopupWindow() {
        // The popup and its click handlers are built once and then reused. Each later call only
        // toggles whether it is shown.
        if (popupWindow == null) {
            View popupView = View.inflate(getActivity(), R.layout.popupwindow_square, null);
            // The popup is full-screen and not focusable, so the separate outside view is what
            // closes it when the user taps past the menu.
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
            TextView tv_sendPic = ((TextView) popupView.findViewById(R.id.tv_square_picture));
            TextView tv_sendAudio = ((TextView) popupView.findViewById(R.id.tv_square_audio));
            TextView tv_sendVideo = ((TextView) popupView.findViewById(R.id.tv_square_video));
            TextView tv_sendLink = (TextView) popupView.findViewById(R.id.tv_square_weblink);
            View outside = popupView.findViewById(R.id.view_square_popup_outside);

            tv_sendLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAnimActivity(CreateWebLinkPostActivity.class);
                    popupWindow.dismiss();
                }
            });

            tv_sendPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //图片上传
                    Intent intent = new Intent(getActivity(), CreatePostActivity.class);
                    // file_type 2 tells CreatePostActivity to take the picture path.
                    intent.putExtra("file_type", 2);
                    startActivity(intent);
                    popupWindow.dismiss();
                }
            });
            tv_sendAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //录制音频
                    Intent intent = new Intent(getActivity(), AudioRecordActivity.class);
                    startActivity(intent);
                    popupWindow.dismiss();
                }
            });
            tv_sendVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //视频录制 或 本地视频
                    CharSequence[] items = {"录制视频", "本地视频"};
                    ((BaseActivity) getActivity()).showDialogItems(items, null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            if (item == 0) {
                                //录制视频
                                ViewUtil.getInstance().startRecordActivity(getActivity(), 10001);
                            } else {
                                //本地视频
                                Intent videoSelecteIntent = new Intent(getActivity(), VideoSelectedActivity.class);
                                videoSelecteIntent.putExtra("intent_from", "SquareFragment");
                                startAnimActivity(videoSelecteIntent);
                            }
                        }
                    });
                    // The popup is dismissed as soon as the choice dialog is shown, before the
                    // user picks anything.
                    popupWindow.dismiss();
                }
            });
            outside.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(tv_title, 0, 0);
        }
    }

    private void onLoad() {
        // Both indicators are stopped whichever one was running, so every response listener can
        // call this one method.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        hideTab = true;
        mListView.smoothScrollToPosition(0);
        getNewData();
        // Releasing the shared audio player stops any item audio before the list contents are
        // replaced.
        AudioPlayUtil.getInstance().relese();
    }

    @Override
    public void onLoadMore() {
        hideTab = false;
        // A nextId of 0 means the server has no more pages, while -1 still allows a request. The
        // focus tab has no paging, so it always ends here with the "no more data" toast.
        if (currentParam.getNextId() != 0 && currentType != 2) {
            isLoadMore = true;
            getData();
        } else {
            onLoad();
            ShowToast("没有更多数据了");
        }
    }

    private void getNewData() {
        // The -1 stays in place until the response arrives; each listener checks it first to clear
        // the list, and only then stores the server's nextid.
        currentParam.setNextId(-1);
        getData();
    }

    private void getData() {
        if (currentType == -1) {
            SquareViewModel.getInstance().postGetlistBytime(currentParam.getNextId(), new MNewPostsRequestListener(this));
        } else if (currentType == 1) {
            SquareViewModel.getInstance().postGetlistByhot(currentParam.getNextId(), new MHotPostsRequestListener(this));
        } else if (currentType == 2) {
            SquareViewModel.getInstance().postGetCollect(new MFocusRequestListener(this));
        } else if (currentType == 0) {
            SquareViewModel.getInstance().postGetlistByme(currentParam.getNextId(), new MReleasePostsRequestListener(this));
        }
        // The stale flag is cleared when the request is sent, not when it succeeds, so a failed
        // load is not retried automatically when the user returns to the tab.
        currentParam.setNeedRefresh(false);
    }

    /**
     * 我的投稿请求返回
     */
    static class MReleasePostsRequestListener implements OnAppRequestListenerFriend {

        /**
         * Static, with only a weak reference to the fragment, so a pending request does not keep a
         * destroyed fragment alive. If the fragment is gone, the response is dropped.
         */
        private WeakReference<Object> reference;

        public MReleasePostsRequestListener(Object object) {
            reference = new WeakReference<Object>(object);
        }

        @Override
        public void onAppRequestFriend(int code, String msg, Object obj, int nextid) {
            SquareFragment fragment = (SquareFragment) reference.get();
            if (fragment == null) {
                return;
            }
            // The pull indicators and loading dialog are closed even when the user has already
            // switched tabs. Only the data merge is skipped in that case.
            fragment.onLoad();
            fragment.cancelLoadingDialog();
            if (fragment != null && fragment.currentType == 0) {
                if (code == 0) {
                    ArrayList<Posts> currentList = fragment.currentParam.getDatas();
                    // Clears the list on a first-page response. Otherwise merges without
                    // duplicates. An empty result shows tip 3 and a failure shows tip 2. nextid is
                    // stored only after the list is refreshed.
                    if (fragment.currentParam.getNextId() == -1) {
                        currentList.clear();
                    }
                    fragment.addPost2List(currentList, (List<Posts>) obj);
                    if (currentList.isEmpty()) {
                        fragment.showTipDialog(3);
                    }
                    fragment.updateList();
                    fragment.currentParam.setNextId(nextid);
                } else {
                    fragment.showTipDialog(2);
                }
            }
        }
    }

    /**
     * 关注请求返回
     */
    static class MFocusRequestListener implements OnAppRequestListener {
        /**
         * Same weak-reference pattern as the other listeners, but the response carries no page id.
         */
        private WeakReference<Object> reference;

        public MFocusRequestListener(Object object) {
            reference = new WeakReference<Object>(object);
        }

        @Override
        public void onAppRequest(int code, String msg, Object obj) {
            SquareFragment fragment = (SquareFragment) reference.get();
            if (fragment == null) {
                return;
            }
            fragment.onLoad();
            fragment.cancelLoadingDialog();
            if (fragment != null && fragment.currentType == 2) {
                if (code == 0) {
                    ArrayList<PostUser> currentList = fragment.currentParam.getDatas();
                    // nextId is never updated for this tab, so it stays -1 and every response
                    // clears the list. addAll then appends without checking for duplicates.
                    if (fragment.currentParam.getNextId() == -1) {
                        currentList.clear();
                    }
                    currentList.addAll((List<PostUser>) obj);
                    if (currentList.isEmpty()) {
                        fragment.showTipDialog(3);
                    }
                    fragment.updateList();
                } else {
                    fragment.showTipDialog(2);
                }
            }
        }
    }

    /**
     * 最热请求返回
     */
    static class MHotPostsRequestListener implements OnAppRequestListenerFriend {

        /**
         * Like the own-posts listener, with two additions: pinned flags are cleared, and a "hot"
         * time marker is saved after a first-page load.
         */
        private WeakReference<Object> reference;

        public MHotPostsRequestListener(Object object) {
            reference = new WeakReference<Object>(object);
        }

        @Override
        public void onAppRequestFriend(int code, String msg, Object obj, int nextid) {
            SquareFragment fragment = (SquareFragment) reference.get();
            if (fragment == null) {
                return;
            }
            fragment.onLoad();
            fragment.cancelLoadingDialog();
            if (fragment != null && fragment.currentType == 1) {
                if (code == 0) {
                    ArrayList<Posts> currentList = fragment.currentParam.getDatas();
                    if (fragment.currentParam.getNextId() == -1) {
                        currentList.clear();
                        // A fresh first page hides the hot red dot right away.
                        fragment.ivHotRed.setVisibility(View.GONE);
                    }
                    for (Posts posts : (List<Posts>) obj) {
                        posts.setIstop(0);//最热列表不显示置顶
                    }
                    fragment.addPost2List(currentList, (List<Posts>) obj);
                    if (currentList.isEmpty()) {
                        fragment.showTipDialog(3);
                    } else if (fragment.currentParam.getNextId() == -1) {
                        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(AppContext.getInstance(),
                                SharedPreferencesHelper.PREF_SQUARE_FILE + AppServer.getInstance().getAccountInfo().getUid());
                        int i;
                        // Walks the leading elite items and keeps the largest addtime, using
                        // compareTo on plain strings. It stops at the first non-elite item. For
                        // items [elite t2, elite t5, plain t9], i ends at 2 and timedate is t5.
                        String timedate = "1970-1-1";
                        for (i = 0; i < currentList.size(); i++) {
                            if (currentList.get(i).getIselite() == 0) {
                                //在最上面的是精华
                                UtilsLog.e("SquareFragment", "elite count = " + i);
                                break;
                            } else {
                                if (timedate.compareTo(currentList.get(i).getAddtime()) <= 0) {
                                    timedate = currentList.get(i).getAddtime();
                                }
                            }
                        }
                        // When the first item is not elite, i is 0 and that item's addtime is used
                        // instead. When every item is elite, the loop ends with i equal to the
                        // size and the largest elite time is kept.
                        if (i == 0) {
                            //没有精华时，取最上面的一条
                            timedate = currentList.get(0).getAddtime();
                        }
                        // Setting hottag to 0 makes initRedhot hide the hot dot until the flag is
                        // set to 1 again.
                        helper.setString("hotdate", timedate);
                        helper.setInt("hottag", 0);
                        UtilsLog.e("SquareFragment", "save hotdate = " + timedate);
                    }
                    fragment.updateList();
                    fragment.currentParam.setNextId(nextid);
                } else {
                    fragment.showTipDialog(2);
                }
            }
        }
    }

    /**
     * 最新请求返回
     */
    static class MNewPostsRequestListener implements OnAppRequestListenerFriend {

        /**
         * Newest-tab counterpart of the hot listener. Its time marker uses updatetime and pinned
         * items instead of addtime and elite items.
         */
        private WeakReference<Object> reference;

        public MNewPostsRequestListener(Object object) {
            reference = new WeakReference<Object>(object);
        }


        @Override
        public void onAppRequestFriend(int code, String msg, Object obj, int nextid) {
            SquareFragment fragment = (SquareFragment) reference.get();
            if (fragment == null) {
                return;
            }
            fragment.onLoad();
            fragment.cancelLoadingDialog();
            if (fragment != null && fragment.currentType == -1) {
                if (code == 0) {
                    ArrayList<Posts> currentList = fragment.currentParam.getDatas();
                    if (fragment.currentParam.getNextId() == -1) {
                        currentList.clear();
                        // A fresh first page hides the newest-tab red dot right away.
                        fragment.ivNewRed.setVisibility(View.GONE);
                    }
                    fragment.addPost2List(currentList, (List<Posts>) obj);
                    if (currentList.isEmpty()) {
                        fragment.showTipDialog(3);
                    } else if (fragment.currentParam.getNextId() == -1) {
                        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(AppContext.getInstance(),
                                SharedPreferencesHelper.PREF_SQUARE_FILE + AppServer.getInstance().getAccountInfo().getUid());
                        int i;
                        String timedate = "";
                        // Counts the pinned items at the top of the list. i ends at the index of
                        // the first unpinned item, or at the size if every item is pinned.
                        for (i = 0; i < currentList.size(); i++) {
                            if (currentList.get(i).getIstop() == 0) {
                                //在最上面的是置顶
                                UtilsLog.e("SquareFragment", "top count = " + i);
                                break;
                            }
                        }
                        // With no pinned items, the first item's updatetime is used. With both
                        // pinned and unpinned items, the string-greater of the first pinned and
                        // the first unpinned updatetime is used. When every item is pinned,
                        // neither branch runs and the initial value is saved.
                        if (i == 0) {
                            //没有置顶时，取最上面的一条
                            timedate = currentList.get(0).getUpdatetime();
                            UtilsLog.e("SquareFragment", "on toptime ,timedate = " + timedate);
                        } else if (i < currentList.size()) {
                            //有置顶且还有最新的帖子
                            String toptime = currentList.get(0).getUpdatetime();
                            String othertime = currentList.get(i).getUpdatetime();
                            timedate = (toptime.compareTo(othertime) > 0) ? toptime : othertime;
                            UtilsLog.e("SquareFragment", "toptime = " + toptime + ",othertime = " + othertime + ",timedate = " + timedate);
                        }
                        // timetag 0 makes initRedhot hide the newest-tab dot.
                        helper.setString("timedate", timedate);
                        helper.setInt("timetag", 0);
                    }
                    fragment.updateList();
                    fragment.currentParam.setNextId(nextid);
                } else {
                    fragment.showTipDialog(2);
                }
            }
        }
    }


    @Override
    public void onEventMainThread(AppEvent event) {
        // Dispatches on the event's type code. Each case reads its payload from the event's params
        // map under the key shown.
        int action = event.getType();
        switch (action) {
            case 47:
                UtilsLog.e("SquareFragment", "action:receive message");
                Posts post = (Posts) event.getParams().get("square_post");
                // Sends a like request for the carried post. On success, MGoodRequestListener
                // posts event 52, which comes back here as updateItem.
                doGoodOrCancel(post);
                break;
            case 44:
                String refresh = (String) event.getParams().get("square_refresh_page");
                // A full refresh reloads the current tab, removes the upload progress header (and
                // lowers headCount) if present, and rereads both red-dot flags.
                if (refresh.contains("square_refresh_entire")) {
                    showLoadingDialog("加载中");
                    onRefresh();
                    if (postProgress != null) {
                        mListView.removeHeaderView(postProgress);
                        headCount--;
                        postProgress = null;
                    }
                    initRedhot();
                }
                break;
            case 50:
                // Nothing happens if the focus tab was never opened. Otherwise it reloads now when
                // showing, or is marked stale so clickFocus reloads it on the next visit.
                if (focusParam != null) {
                    if (currentType == 2) {
                        onRefresh();
                    } else {
                        focusParam.setNeedRefresh(true);
                    }
                }
                break;
            case 48:
                // Deletes at once. The next case asks the user to confirm first.
                int postid = (Integer) event.getParams().get("square_postid");
                deletePost(postid);
                break;
            case 49:
                showDialog("友情提示：", "确定删除本帖吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int postid = (Integer) event.getParams().get("square_postid");
                        deletePost(postid);
                    }
                });
                break;
            case 51://将最新、我的投稿标记为需要刷新
                // The caches are created here if missing, so the stale flags survive until the
                // first visit. A later clickNew or clickRelease then finds a stale cache and
                // reloads.
                if (newPostsParam == null) {
                    newPostsParam = new PostsLoadingParam();
                    newPostsParam.setDatas(new ArrayList<Posts>());
                    newPostsParam.setNextId(-1);
                }
                if (releaseParam == null) {
                    releaseParam = new PostsLoadingParam();
                    releaseParam.setDatas(new ArrayList<Posts>());
                    releaseParam.setNextId(-1);
                }
                newPostsParam.setNeedRefresh(true);
                releaseParam.setNeedRefresh(true);
                break;
            case 52:
                Posts post2update = (Posts) event.getParams().get("square_post");
                // Replaces the post, matched by postid, in every cached posts list and in the
                // shown list.
                updateItem(post2update);
                break;
            case 39:
                String file_url = (String) event.getParams().get("square_video_local_url");
                // Binding with BIND_AUTO_CREATE starts the service. The connection callback then
                // calls upload(), so the extras here describe the video to upload.
                if (!StringUtils.isEmptyString(file_url)) {//非空
                    Intent service = new Intent(getActivity(), UploadVideoService.class);
                    service.putExtra("title", "安卓时光树广场视频");
                    service.putExtra("tag", "安卓");
                    service.putExtra("desc", "广场视频");
                    service.putExtra("filePath", file_url);
                    service.putExtra("categoryid", "");
                    getActivity().bindService(service, uploadVideoConnection, Context.BIND_AUTO_CREATE);
                }
                break;
            case 71:
                // Marks the newest list stale, then clicks its tab from code. If newest is already
                // current, clickNew does nothing, so this alone does not reload it.
                newPostsParam.setNeedRefresh(true);
                onClick(btnNew);
                break;
            case 40:
                unbindCCUploaderService();
                break;
        }
    }

    private void unbindCCUploaderService() {
        Log.e("SquareFragment", "unbindCCUploaderService");
        // Unbinds only after a connection has been set up. Clearing the binder makes a second call
        // do nothing, which matters because both event 40 and onDestroy call this.
        if(uploadVideoBinder != null){
            getActivity().unbindService(uploadVideoConnection);
            uploadVideoBinder = null;
        }
    }

    private void deletePost(int postid) {
        showLoadingDialog("");
        // The post id is carried in params so the response listener can find which post to remove.
        HashMap<String, Object> params = new HashMap<>();
        params.put("postid", postid);
        SquareViewModel.getInstance().deletePost(postid, new MDeleteRequestListener(this, params));
    }

    /**
     * Holds the fragment weakly and carries the deleted post's id. On success it removes that post
     * from every list. The loading dialog is closed whether or not the call succeeded.
     */
    static class MDeleteRequestListener implements OnAppRequestListener {
        private WeakReference<Object> reference;
        private HashMap<String, Object> params;

        public MDeleteRequestListener(Object object, HashMap<String, Object> params) {
            reference = new WeakReference<Object>(object);
            this.params = params;
        }

        @Override
        public void onAppRequest(int code, String msg, Object obj) {
            SquareFragment fragment = (SquareFragment) reference.get();
            if (fragment != null) {
                if (code == 0) {
                    int postid = (int) params.get("postid");
                    fragment.deleteItem(postid);
                    fragment.ShowToast("删除成功");
                } else {
                    fragment.ShowToast("网络异常");

                }
                fragment.cancelLoadingDialog();
            }
        }
    }

    private void doGoodOrCancel(Posts post) {
        UtilsLog.e("SquareFragment", "action:access network");
        showLoadingDialog("");
        HashMap<String, Object> params = new HashMap<>();
        params.put("post", post);
        // The post object itself is kept in params so the listener can rebroadcast the same
        // instance after the server replies.
        SquareViewModel.getInstance().isLike(post.getPostid(), new MGoodRequestListener(this, params));
    }

    /**
     * On success, calls post.isLike() and then posts event 52 with that post, so the update
     * reaches every list through onEventMainThread rather than being applied here.
     */
    static class MGoodRequestListener implements OnAppRequestListener {
        private WeakReference<Object> reference;
        private HashMap<String, Object> params;

        public MGoodRequestListener(Object object, HashMap<String, Object> params) {
            reference = new WeakReference<Object>(object);
            this.params = params;
        }

        @Override
        public void onAppRequest(int code, String msg, Object obj) {
            SquareFragment fragment = (SquareFragment) reference.get();
            if (fragment != null) {
                UtilsLog.e("SquareFragment", "action:get response from network");
                Posts post = (Posts) params.get("post");
                if (code == 0) {
                    UtilsLog.e("SquareFragment", "action:op success");
                    post.isLike();
                    Map<Object, Object> params = new HashMap<>();
                    params.put("square_post", post);
                    EventBus.getDefault().post(new AppEvent(52, params));
                } else {
                    UtilsLog.e("SquareFragment", "action:op failed");
                    fragment.ShowToast("网络异常");
                }
                fragment.cancelLoadingDialog();
            }
        }
    }

    /**
     * These hold the upload header's state. The continue button acts only when postStatus is 3,
     * and branches on postType.
     */
    private int postType;
    private int postStatus;
    private TextView tv_continue;
    private TextView tv_progress;
    private ProgressBar pb_upload;
    private View postProgress;

    /**
     * Message 1 carries an upload percentage in arg1 and shows or updates the progress header.
     * onDestroy removes any pending message 1.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    initProgress(msg.arg1);
                    break;

                default:
                    break;
            }
        }
    };

    private void initProgress(int postProgress) {
        // The header is built once, 10% of screen width tall (108 px on a 1080 px screen), and the
        // list jumps to the top so the header is visible. Later calls only make it visible again.
        if (this.postProgress == null) {
            this.postProgress = View.inflate(getActivity(), R.layout.item_video_upload_progress, null);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, (int) (ScreenSizeHolder.screenWidth * 0.1));
            this.postProgress.setLayoutParams(lp);
            mListView.addHeaderView(this.postProgress);
            headCount++;
            mListView.setSelection(0);
            pb_upload = (ProgressBar) this.postProgress.findViewById(R.id.pb_square_upload);
            tv_progress = (TextView) this.postProgress.findViewById(R.id.tv_square_upload);
            tv_continue = (TextView) this.postProgress.findViewById(R.id.tv_square_upload_continue);

        } else {
            this.postProgress.setVisibility(View.VISIBLE);
        }
        // Every progress update hides the continue button and sets both the text and the bar to
        // the same percentage. The click listener is set again on each call.
        tv_continue.setVisibility(View.GONE);
        tv_progress.setText(postProgress + "%");
        pb_upload.setProgress(postProgress);
        tv_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 posts event 56. Type 3 first fetches an upload token, stores it in the
                // app context, starts UploadPostService and posts event 51 so newest and own posts
                // reload. Type 4 posts event 55. The button is hidden after any retry.
                if (postStatus == 3) {
                    switch (postType) {
                        case 2:
                            UtilsLog.i("SquareFragment", "重新发送");
                            EventBus.getDefault().post(new AppEvent(56));
                            break;
                        case 3:
                            showLoadingDialog("正在处理");
                            AppServer.getInstance().getQINIUToken(new OnAppRequestListener() {
                                @Override
                                public void onAppRequest(int code, String msg, Object obj) {
                                    cancelLoadingDialog();
                                    if (code == 0) {
                                        AppContext.getInstance().QN_TOKEN = (String) obj;
                                        Intent service = new Intent(getActivity(), UploadPostService.class);
                                        getActivity().startService(service);
                                        EventBus.getDefault().post(new AppEvent(51));
                                    } else {
                                        ShowToast("上传失败");
                                    }
                                }
                            });
                            break;
                        case 4:
                            EventBus.getDefault().post(new AppEvent(55));
                            break;
                    }
                    tv_continue.setVisibility(View.GONE);
                }

            }
        });
    }


    private void deleteItem(int postid) {
        // newPostsParam always exists, while hot and own-posts caches may still be null. The focus
        // list holds PostUser items, so it is left alone. adapterPosts is a separate copy, so it
        // is updated too.
        removePostFromList(newPostsParam.getDatas(), postid);
        if (hotPostsParam != null) {
            removePostFromList(hotPostsParam.getDatas(), postid);
        }
        if (releaseParam != null) {
            removePostFromList(releaseParam.getDatas(), postid);
        }
        removePostFromList(adapterPosts, postid);
        postListAdapter.notifyDataSetChanged();
    }

    private void updateItem(Posts post) {
        UtilsLog.e("SquareFragment", "action:refresh");
        updatePostFromList(newPostsParam.getDatas(), post);
        if (hotPostsParam != null) {
            updatePostFromList(hotPostsParam.getDatas(), post);
        }
        if (releaseParam != null) {
            updatePostFromList(releaseParam.getDatas(), post);
        }
        updatePostFromList(adapterPosts, post);
        postListAdapter.notifyDataSetChanged();
    }

    private void removePostFromList(List<Posts> posts, int postid) {
        // Removes only the first matching post; a list with no match is left unchanged.
        int index = findPostInList(posts, postid);
        if (index != -1) {
            posts.remove(index);
        }
    }

    private void updatePostFromList(List<Posts> posts, Posts post) {
        // Swaps in the new object at the matching index, so the list then holds the caller's
        // instance.
        int index = findPostInList(posts, post.getPostid());
        if (index != -1) {
            posts.set(index, post);
        }
    }

    private int findPostInList(List<Posts> posts, int postid) {
        // Linear scan that returns the first index with a matching postid, or -1 when there is
        // none.
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).getPostid() == postid) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets the adapter hold its audio player while the screen is paused.
        postListAdapter.holdAudioPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posts event 42, unbinds the upload service, unregisters from EventBus, and drops pending
        // progress messages.
        EventBus.getDefault().post(new AppEvent(42));
        unbindCCUploaderService();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mhandler != null) {
            mhandler.removeMessages(1);
        }

    }

    /**
     * 收起弹出菜单
     */
    public boolean hidePullMenu() {
        // Returns true only when it actually closed a visible popup, so the caller can tell
        // whether the menu was open.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    /**
     * 判断帖子如果在集合中不存在 则添加到集合中
     */
    private void addPost2List(List<Posts> currentList, List<Posts> posts) {
        // An empty target takes the whole page as is, so duplicates within that page are kept.
        // Otherwise each incoming post is added only if its postid is absent: current [1, 2] plus
        // incoming [2, 3] gives [1, 2, 3]. Each check is a linear scan.
        if (currentList.size() == 0) {
            currentList.addAll(posts);
        } else {
            for (int i = 0; i < posts.size(); i++) {
                Posts post = posts.get(i);
                int index = findPostInList(currentList, post.getPostid());
                if (index == -1) {
                    currentList.add(post);
                }
            }
        }
    }

    /**
     * Public and static, so every instance and outside class shares one list, and init replaces it
     * with an empty one.
     */
    public static List<Theme> themeList;
}
