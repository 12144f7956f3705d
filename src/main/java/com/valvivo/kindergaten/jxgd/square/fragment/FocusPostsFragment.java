/*
 * Lists the posts of the user whose id arrives as the activity's "uid" extra, in a pull-to-refresh
 * XListView. getNewData resets the page cursor and asks SquareViewModel for the first page.
 * MFocusPostsRequestListener receives each page: it clears the list for a first page, appends the
 * posts, stores the next cursor and swaps the loading tip for the content. onRefresh and
 * onLoadMore drive this paging, and EventBus events of type 52 replace an updated post in place.
 */
package com.valvivo.kindergaten.jxgd.square.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.fragment.BaseFragment;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListenerFriend;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.square.adapter.PostListAdapter;
import com.valvivo.kindergaten.jxgd.square.entity.Posts;
import com.valvivo.kindergaten.jxgd.square.viewmodel.SquareViewModel;
import com.valvivo.kindergaten.jxgd.util.AudioPlayUtil;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.kindergaten.jxgd.widget.xlist.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FocusPostsFragment extends BaseFragment implements XListView.IXListViewListener {

    public static final String TAG = "FocusPostsFragment";

    @ViewInject(R.id.xListView)
    XListView mListView;
    @ViewInject(R.id.layout_tip)
    RelativeLayout layout_tip;

    /**
     * Page cursor: -1 asks for the first page, 0 means the last response reported no further page,
     * and any other value is sent as the next request's cursor.
     */
    private int nextId;
    private int focusId;
    private PostListAdapter postListAdapter;
    /**
     * The adapter's backing list; the response listener and updateItem change it in place.
     */
    private ArrayList<Posts> adapterPosts;
    private ImageView iv_tip;
    private TextView tv_tip;

    public FocusPostsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_focus_posts, container, false);
        ViewUtils.inject(this, view);
        // EventBus throws if the same subscriber registers twice, so the check lets the view be
        // created again without failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        init();
        return view;
    }

    private void init() {
        focusId = getActivity().getIntent().getIntExtra("uid", -1);
        // A missing uid closes the screen before the list and adapter are set up. It finishes the
        // activity as a back press would: a back press here, while the fragment is being added,
        // would run the fragment manager again from inside its own transaction.
        if (focusId == -1) {
            ShowToast("该用户不存在");
            getActivity().finish();
            return;
        }
        // Load-more stays off until a response names a next page; onLoad turns it off after every
        // response, and a successful one turns it on again while the next id is not 0.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        adapterPosts = new ArrayList<Posts>();
        postListAdapter = new PostListAdapter(adapterPosts, this);
        mListView.setAdapter(postListAdapter);
        initTips();
        getNewData();
    }

    private void getNewData() {
        nextId = -1;
        getData();
    }

    private void getData() {
        // The listener holds this fragment only weakly, so a response that arrives after the
        // fragment is collected is dropped.
        SquareViewModel.getInstance().postGetlistByuser(focusId, nextId, new MFocusPostsRequestListener(this));
    }

    @Override
    public void onRefresh() {
        mListView.smoothScrollToPosition(0);
        getNewData();
        AudioPlayUtil.getInstance().relese();
    }

    @Override
    public void onLoadMore() {
        // A cursor of 0 ends paging: the spinner is stopped and a toast is shown, with no request
        // sent.
        if (nextId == 0) {
            onLoad();
            ShowToast("没有更多数据了");
        } else {
            getData();
        }
    }

    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
        mListView.setPullLoadEnable(false);
    }

    //帖子有更新时，刷新列表中对应的项
    @Override
    public void onEventMainThread(AppEvent event) {
        int type = event.getType();
        switch (type) {
            case 52:
                // Type 52 events carry the changed post under "square_post"; other types are
                // ignored.
                Posts post = (Posts) event.getParams().get("square_post");
                updateItem(post);
                break;
        }
    }

    private void updateItem(Posts post) {
        UtilsLog.e(TAG, "action:refresh");
        // Without a uid the list and adapter were never set up, so there is nothing to update.
        if (postListAdapter == null) {
            return;
        }
        updatePostFromList(adapterPosts, post);
        postListAdapter.notifyDataSetChanged();
    }

    private void updatePostFromList(List<Posts> posts, Posts post) {
        // Matched by postid: if post 7 sits at index 2 it is replaced there, and a post not in the
        // list is ignored.
        int index = findPostInList(posts, post.getPostid());
        if (index != -1) {
            posts.set(index, post);
        }
    }

    /**
     * Linear scan returning the first index with that postid, or -1 when none matches, including
     * on an empty list.
     */
    private int findPostInList(List<Posts> posts, int postid) {
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).getPostid() == postid) {
                return i;
            }
        }
        return -1;
    }


    static class MFocusPostsRequestListener implements OnAppRequestListenerFriend {
        private WeakReference<Object> reference;

        public MFocusPostsRequestListener(Object object) {
            reference = new WeakReference<Object>(object);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onAppRequestFriend(int code, String message, Object obj, int nextid) {
            FocusPostsFragment fragment = (FocusPostsFragment) reference.get();
            if (fragment != null) {
                // Runs before the code check, so a failed response also stops both spinners.
                fragment.onLoad();
                fragment.cancelLoadingDialog();
                if (code == 0) {
                    // nextId still holds the cursor this request was sent with, since it is
                    // overwritten only below, so -1 here identifies a first-page response that
                    // replaces the list.
                    if (fragment.nextId == -1) {
                        fragment.adapterPosts.clear();
                    }
                    List<Posts> posts = (List<Posts>) obj;
                    fragment.adapterPosts.addAll(posts);
                    // An empty list after appending calls showTipDialog(3) and a failed response
                    // calls showTipDialog(2); a non-empty list hides the tip layout.
                    if (fragment.adapterPosts.isEmpty())
                        fragment.showTipDialog(3);
                    else
                        fragment.showContent();
                    fragment.nextId = nextid;
                    // With nextid 57, load-more is enabled and the next onLoadMore sends 57; with
                    // 0 it stays off.
                    fragment.mListView.setPullLoadEnable(nextid != 0);
                } else {
                    fragment.showTipDialog(2);
                }
            }
        }
    }

    private void initTips() {
        layout_tip.setVisibility(View.VISIBLE);
        tv_tip = (TextView) layout_tip.findViewById(R.id.tv_tip);
        iv_tip = (ImageView) layout_tip.findViewById(R.id.iv_tip);
        showLoadingTip();
    }

    private void showLoadingTip() {
        layout_tip.setVisibility(View.VISIBLE);
        iv_tip.setImageResource(R.drawable.anim_common_loading);
        ((AnimationDrawable) iv_tip.getDrawable()).start();
        tv_tip.setText("努力加载中...");
    }

    private void showContent() {
        layout_tip.setVisibility(View.GONE);
        // Stops the animation only if it is still the image's drawable.
        if (iv_tip.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) iv_tip.getDrawable()).stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets the adapter deal with any audio player in the list before the fragment leaves the
        // screen. Without a uid there is no adapter.
        if (postListAdapter != null) {
            postListAdapter.holdAudioPlayer();
        }
    }
}
