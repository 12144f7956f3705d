/*
 * Shows one square post with its pictures, video, audio or web page, its like names and its
 * comments, and lets the user follow the author, like, comment, reply, delete comments and share.
 * The post id comes from the activity intent. SquareViewModel fetches the detail, and
 * MDetailRequestListener passes it to setDatas, which fills the list header and builds the comment
 * adapter. Server replies arrive through static listener classes. These update the shared post,
 * likeList and commentList fields and then broadcast the changed post over EventBus. The header
 * views must be injected and the tip views found before a detail reply arrives, so init runs those
 * steps before the first request.
 */
package com.valvivo.kindergaten.jxgd.square.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.AppManager;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.activity.classvideo.VideoPlayActivity;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.fragment.BaseFragment;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;
import com.valvivo.kindergaten.jxgd.player.PLVideoTextureActivity;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.square.activity.GoodScanActivity;
import com.valvivo.kindergaten.jxgd.square.activity.ImageScanActivity;
import com.valvivo.kindergaten.jxgd.square.adapter.CommentDetailAdapter;
import com.valvivo.kindergaten.jxgd.square.adapter.PostPicturesAdapter;
import com.valvivo.kindergaten.jxgd.square.entity.Comment;
import com.valvivo.kindergaten.jxgd.square.entity.FitImage;
import com.valvivo.kindergaten.jxgd.square.entity.Like;
import com.valvivo.kindergaten.jxgd.square.entity.Posts;
import com.valvivo.kindergaten.jxgd.square.util.TextAndImgUtil;
import com.valvivo.kindergaten.jxgd.square.util.VideoUtil;
import com.valvivo.kindergaten.jxgd.square.util.WebViewUtil;
import com.valvivo.kindergaten.jxgd.square.viewmodel.SquareViewModel;
import com.valvivo.kindergaten.jxgd.util.BitmapUtil;
import com.valvivo.kindergaten.jxgd.util.EmojiParseUtil;
import com.valvivo.kindergaten.jxgd.util.GlideUtils;
import com.valvivo.kindergaten.jxgd.util.ImageLoadOptions;
import com.valvivo.kindergaten.jxgd.util.ImageUtil;
import com.valvivo.kindergaten.jxgd.util.ScreenSizeHolder;
import com.valvivo.kindergaten.jxgd.util.TimeUtil;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.kindergaten.jxgd.widget.X5WebView;
import com.valvivo.kindergaten.jxgd.widget.xlist.XListView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * The fragment is the XListView refresh listener: a pull-down calls onRefresh, which reloads the
 * whole post. Loading more is turned off in init, so onLoadMore stays empty.
 */
public class PostDetailFragment extends BaseFragment implements XListView.IXListViewListener {

    private static final String TAG = "PostDetailFragment";

    @ViewInject(R.id.xListView_postdetail_comments)
    XListView lvComments;
    /**
     * Post block inflated in initHeads and added as a list header; setDatas makes it visible once
     * a detail reply arrives.
     */
    private View layout_postdetail;

    /**
     * Thread of the latest picture load; onRefresh and onDestroy interrupt it so a stale load
     * stops adding rows.
     */
    private Thread picLoadThread;

    @ViewInject(R.id.iv_postdetail_user_avatar)
    ImageView iv_postavatar;  // 头像

    @ViewInject(R.id.tv_postdetail_username)
    TextView tv_postuser;     // 用户

    @ViewInject(R.id.tv_postdetail_date)
    TextView tv_date;         // 时间

    @ViewInject(R.id.tv_postdetail_title)
    TextView tv_posttitle;    // 帖子标题

    @ViewInject(R.id.tv_postdetail_content)
    TextView tv_content;      // 帖子内容

    @ViewInject(R.id.lv_postdetail_pictures)
    ListView lv_pictures;     // 帖子图集

    @ViewInject(R.id.tv_postdetail_comment)
    TextView tv_comment;

    @ViewInject(R.id.tv_postdetail_good)
    TextView tv_good;

    @ViewInject(R.id.tv_postdetail_good)
    TextView tv_likecnt;

    @ViewInject(R.id.iv_postdetail_good)
    ImageView ivGood;

    @ViewInject(R.id.iv_postdetail_share)
    ImageView ivShare;

    @ViewInject(R.id.iv_postdetail_video)
    ImageView iv_video; // 视频缩略图

    @ViewInject(R.id.layout_postdetail_bottom)
    RelativeLayout layout_bottom; // 底部bar

    @ViewInject(R.id.layout_postdetail_audio)
    RelativeLayout layout_audio;

    @ViewInject(R.id.layout_postdetail_video)
    RelativeLayout layout_video;

    @ViewInject(R.id.layout_tip)
    RelativeLayout layout_tip;

    /**
     * Looked up by id inside layout_tip in initTips rather than injected; the show*Tip methods
     * swap its text and image.
     */
    private TextView tv_tip;
    private ImageView iv_tip;

    @ViewInject(R.id.layout_postdetail_reply)
    RelativeLayout layout_reply; // 回复/删除小窗
    @ViewInject(R.id.btn_postdetail_comment_reply)
    Button btn_reply; // 回复
    @ViewInject(R.id.btn_postdetail_comment_delete)
    Button btn_delete; // 删除
    @ViewInject(R.id.btn_postdetail_focus)
    Button btn_focus; // 关注

    @ViewInject(R.id.rlayout_postdetail_head)
    RelativeLayout layoutAbove; // 头部布局

    @ViewInject(R.id.rlayout_postdetail_below)
    RelativeLayout layoutBelow; // 线下部分（显示即认为头部布局已经滑出）

    @ViewInject(R.id.rlayout_postdetail_goods)
    RelativeLayout layoutGoods; // 点赞

    @ViewInject(R.id.tv_postdetail_goods)
    TextView tvGoods; // 点赞内容

    @ViewInject(R.id.webview_postdetail)
    X5WebView webView;

    @ViewInject(R.id.flayout_webview)
    View layoutWebview;

    /**
     * Rebuilt in setDatas on every detail load, around commentList and the post author's id.
     */
    private CommentDetailAdapter commentAdapter;

    /**
     * Same list object the adapter displays; updateComments and deleteComment edit it in place and
     * then notify the adapter.
     */
    private ArrayList<Comment> commentList;
    /**
     * Taken from the post in setDatas; updateGood edits it in place, and the like-section click
     * passes it to GoodScanActivity as a parcelable extra.
     */
    private ArrayList<Like> likeList; // 赞列表

    private ReplyFragment replyFragment; // 键盘回复框

    //头部布局显示判断标志位
    private boolean isAboveShown = true;
    /**
     * Count of list headers before the first comment row. initHeads raises it from 1 to 2, and the
     * comment click handler subtracts it, so adapter position 2 maps to comment 0.
     */
    private int headCount = 1; // ListView Header 个数

    private int postId; // 帖子id
    /**
     * Target user of the next comment: 0 when commenting on the post itself, or the comment
     * author's uid when replying to a comment.
     */
    private int touid; // 回复对象id
    /**
     * Saved together with touid and later set on the comment the server returns, in
     * MCreateCommentRequestListener.
     */
    private String toNickname; // 回复对象昵称
    private AccountInfo accountInfo; // 用户个人信息
    private Posts post; // 帖子
    private ArrayList<FitImage> imageList;
    private PostPicturesAdapter postPicturesAdapter; // 帖子图片适配器
    private int itemPosition; // 评论项位置
    /**
     * Comment last tapped in the list; the reply and delete buttons act on it.
     */
    private Comment comment_reply; // 回复评论

    /**
     * Y of the previous touch event on the web view; comparing it with the current Y separates an
     * upward drag from a downward one.
     */
    private float mLastY; // 上一次触摸的位置

    private static final int HEADHEIGHT = (int) (ScreenSizeHolder.screenWidth * 0.15); // 头部高度

    /**
     * Follow state recorded when the detail loads; onDestroy compares it with the post's current
     * state to decide whether to broadcast a change.
     */
    private int focusState; // 关注状态

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_post_detail, container, false);
        // Binds annotated fields and @OnClick methods found in the fragment layout; views inside
        // the header block are bound later by initHeads.
        ViewUtils.inject(this, layout);
        init();
        return layout;
    }

    /**
     * Order matters here. The header block must be injected and the tip views found before
     * updatePostDetail sends a request whose reply uses them, and the reply box must be attached
     * before a comment button can call it.
     */
    private void init() {
        // Account read once; later checks treat a uid of 0 as not logged in.
        accountInfo = AppServer.getInstance().getAccountInfo();

        lvComments.setPullLoadEnable(false);
        lvComments.setXListViewListener(this);

        initHeads();
        initTips();
        updatePostDetail();
        initCommentFragment();

        // Paired with ShareSDK.stopSDK in onDestroy.
        ShareSDK.initSDK(getActivity());

        // Any touch on the reply/delete panel, including outside its buttons, hides it again.
        layout_reply.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                layout_reply.setVisibility(View.GONE);
                return true; // 消耗事件，防止获取上一个Touch
            }
        });

    }

    private void initHeads() {
        layout_postdetail = View.inflate(getActivity(), R.layout.block_post_detail, null);
        lvComments.addHeaderView(layout_postdetail);
        // Counted because the comment click positions include this header.
        headCount++;
        // A second injection binds the annotated fields whose views sit inside the post block,
        // which is not part of the fragment layout.
        ViewUtils.inject(this, layout_postdetail);
    }

    private void initTips() {
        layout_tip.setVisibility(View.VISIBLE);
        tv_tip = (TextView) layout_tip.findViewById(R.id.tv_tip);
        iv_tip = (ImageView) layout_tip.findViewById(R.id.iv_tip);
        showLoadingTip();
        // The listener stays attached, but the tip is clickable only in the failed state, so only
        // the network failure tip starts a retry.
        layout_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoadingTip();
                updatePostDetail();
            }
        });
    }

    private void initCommentFragment() {
        replyFragment = new ReplyFragment();
        // Uses commitAllowingStateLoss because this runs from onCreateView. The reply box is then
        // usable without waiting for the transaction to be saved. Replace takes out the reply box
        // restored after a recreation, which has no listeners, instead of stacking a second one.
        getChildFragmentManager().beginTransaction().replace(R.id.layout_sendcomment_container, replyFragment)
                .show(replyFragment).commitAllowingStateLoss();
        //设置回复监听回调
        replyFragment.setOnSendListener(new ReplyFragment.OnSendListener() {
            @Override
            public void onSend() {
                UtilsLog.e(TAG, "reply callback");
                // Params come from the reply box; createAndSendComment reads the filetype,
                // contents, file_url and file_length keys.
                Map<Object, Object> params = replyFragment.getParams();
                createAndSendComment(params);
            }
        });
        //设置键盘收起监听回调
        replyFragment.setOnHideListener(new ReplyFragment.OnHideListener() {
            @Override
            public void onHide() {
                showBottomLayout();
            }
        });
    }

    /**
     * Ends the pull-to-refresh animation; MDetailRequestListener calls it after every detail
     * reply, success or failure.
     */
    private void onLoad() {
        lvComments.stopRefresh();
        lvComments.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // The old picture thread is interrupted first, so its loop ends at the next check and
        // pictures from the old load are not mixed with the new ones.
        if(picLoadThread!=null&&picLoadThread.isAlive()){
            UtilsLog.e(TAG,"thread interrupt:"+picLoadThread.getName());
            picLoadThread.interrupt();
        }
        updatePostDetail();
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Reads the post id from the launching intent on every call, so a refresh or retry requests
     * the same post again; the reply arrives in MDetailRequestListener.
     */
    private void updatePostDetail() {
        // -1 is the default when the extra is missing, which leads to the else branch.
        postId = getActivity().getIntent().getIntExtra("postid", -1);
        UtilsLog.e(TAG, "postId=" + postId);
        if (postId != -1) {
            SquareViewModel.getInstance().getPostDetail(new MDetailRequestListener(this), postId);
        } else {
            ShowToast("帖子不存在");
            // Finishes as a back press would; a back press here, while the fragment is being
            // added, would run the fragment manager again from inside its own transaction.
            getActivity().finish();
        }
    }

    /**
     * Fills the whole detail from the post field set by MDetailRequestListener. It runs again on
     * every refresh, so its steps overwrite earlier state, and the picture adapter is created only
     * on the first run.
     */
    private void setDatas() {
        final int userid = accountInfo.getUid();
        layout_postdetail.setVisibility(View.VISIBLE);

        showBottomLayout();
        ivShare.setVisibility(View.GONE);

        ImageUtil.asyncLoadImage(post.getHeadpic(), iv_postavatar, 0);
        tv_postuser.setText(post.getNickname());
        // Title and content pass through EmojiParseUtil and are written back into post, so later
        // reads, the share dialog and the broadcast post get the processed text.
        post.setTitle(EmojiParseUtil.getExpressionString(post.getTitle()));
        post.setContents(EmojiParseUtil.getExpressionString(post.getContents()));

        // An empty title hides the title view.
        if ("".equals(post.getTitle())) {
            tv_posttitle.setVisibility(View.GONE);
        } else {
            tv_posttitle.setText(post.getTitle());
        }
        tv_content.setText(post.getContents());

        // iscollect 0 means not followed; any other value shows the selected, unfollow state.
        if (post.getIscollect() == 0) {
            btn_focus.setSelected(false);
            btn_focus.setText("关注");
        } else {
            btn_focus.setSelected(true);
            btn_focus.setText("取消关注");
        }
        // Kept so onDestroy can tell whether updateCollect changed the state during this visit.
        focusState = post.getIscollect();
        // The follow button is hidden on the user's own post.
        if (post.getUserid() == userid) {
            btn_focus.setVisibility(View.GONE);
        }

        String formatTime = TimeUtil.getFormatTime3(post.getAddtime());
        tv_date.setText(formatTime);

        // Counts are set as text; concatenating with an empty string keeps setText(int) from
        // treating the number as a string resource id.
        tv_comment.setText("" + post.getCommentcnt());

        tv_likecnt.setText(post.getLikecnt() + "");

        //点过赞则选中
        List<Integer> uidList = post.getLikeUidList();
        // This selection drives updateGood: a selected like icon means the next confirmed tap
        // removes the like.
        if (uidList.contains(userid)) {
            tv_good.setSelected(true);
            ivGood.setSelected(true);
        }

        //赞列表控制
        likeList = post.getLikeArrayList();
        updateGoodsText();
        layoutGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GoodScanActivity.class);
                intent.putParcelableArrayListExtra("goodlist", likeList);
                getActivity().startActivity(intent);
            }
        });


        // The file type picks the media section: 2 pictures, 3 video, 4 audio, 5 web page. Any
        // other value shows only the title and content.
        switch (post.getFile_type()) {
            case 2: // image

                // Picture URLs arrive as one comma-separated string.
                String url = post.getFile_url();
                if (!"".equals(url)) {
                    // For example "a.jpg,b.jpg," splits into two URLs, because split drops
                    // trailing empty strings, so two rows load in that order.
                    final String pictureList[] = url.split(",");
                    // The adapter and click listener are set up only on the first load; on later
                    // loads only the list contents change.
                    if (imageList == null) {
                        imageList = new ArrayList<FitImage>();
                        imageList.add(new FitImage("", null));
                        postPicturesAdapter = new PostPicturesAdapter(getActivity(), imageList);
                        lv_pictures.setAdapter(postPicturesAdapter);
                        lv_pictures.setVisibility(View.VISIBLE);
                        lv_pictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The click position indexes the URL array directly because the
                                // picture list has no header rows.
                                if (!"".equals(pictureList[position]) && position < pictureList.length) {
                                    /* 到图片查看 */
                                    Intent intent = new Intent(getActivity(), ImageScanActivity.class);
                                    intent.putExtra("type", "type_postlist_image");
                                    intent.putExtra("position", position);
                                    ArrayList<String> temp = new ArrayList<String>();
                                    Collections.addAll(temp, pictureList);
                                    intent.putStringArrayListExtra("imglist", temp);
                                    getActivity().startActivity(intent);

                                    AppContext.getInstance().isGlide = false;
                                }
                            }
                        });
                    }
                    // Emptied before the thread starts, so rows from the previous load disappear
                    // and the new pictures are appended in URL order.
                    imageList.clear();
                    picLoadThread = new Thread() {
                        @Override
                        public void run() {
                            // loadImageSync blocks, so pictures are fetched one after another on
                            // this thread, and the loop stops early once onRefresh or onDestroy
                            // interrupts it.
                            for (int i = 0; i < pictureList.length && !isInterrupted(); i++) {
                                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(pictureList[i], ImageLoadOptions.getBasicOptions());
                                // A picture that fails to load is replaced by the default
                                // background image, so the list still has one row per URL. It is
                                // read through the application, since the fragment may have left
                                // its activity by now.
                                if (bitmap == null) {
                                    bitmap = BitmapUtil.readBitMap(AppContext.getInstance(), R.drawable.common_background_image_default);
                                }
                                final FitImage image = new FitImage(pictureList[i], bitmap);
                                // Adapter changes must happen on the main thread. The Runnable has
                                // no isInterrupted of its own, so the check below reads the
                                // loading thread's flag.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // onDestroy sets imageList to null. Images that arrive
                                        // after the fragment is gone are therefore dropped, and
                                        // so are those of a thread that onRefresh interrupted.
                                        if (imageList != null && postPicturesAdapter != null && !isInterrupted()) {
                                            imageList.add(image);
                                            postPicturesAdapter.notifyDataSetChanged();
                                        }

                                    }
                                });
                            }
                        }
                    };

                    picLoadThread.start();
                }

                break;
            case 3: // video
                // The section is shown at once; its thumbnail loads asynchronously.
                layout_video.setVisibility(View.VISIBLE);
                String videoId = post.getFile_url();
                // URLs with the media CDN prefix get their thumbnail through Glide, from the video
                // URL plus a query suffix. Anything else is treated as a video id and resolved by
                // VideoUtil, and the cover is set in MThumbnailRequestListener. startPlayVideo
                // uses the same test.
                if (videoId != null && videoId.contains("http://media-cdn.example/")) {
                    GlideUtils.loadATSImage(getActivity(), videoId + "?vframe/jpg/offset/1", iv_video);
                } else {
                    VideoUtil.getInstance().getCCVideoThumbnail(new MThumbnailRequestListener(this), videoId);
                }

                break;
            case 4: // audio
                layout_audio.setVisibility(View.VISIBLE);
                // Each load builds a new player from the post's file URL and length.
                AudioPlayerFragment fragment = AudioPlayerFragment.getInstance(post.getFile_url(), post.getFile_length());
                // Puts the audio player into the container with replace. A reload then swaps in a
                // new player instead of stacking another one. The detail may arrive after the
                // screen has saved its state, e.g. in the background, so state loss is allowed.
                getChildFragmentManager().beginTransaction().replace(R.id.layout_postdetail_audio, fragment).commitAllowingStateLoss();

                break;
            // For web page posts the content field holds the page URL, so the title and content
            // text are hidden and the page loads into the web view in the header. A scroll
            // listener and a touch listener together decide whether the list or the web view gets
            // vertical drags.
            case 5: // html

//                xListView页面下拉时，父布局抢夺点击事件，需要传递触摸事件，或不让父布局抢夺事件
                lvComments.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        UtilsLog.e(TAG, "on scroll");
                        // AccessibilityNodeInfo.isVisibleToUser needs API 16, so older devices
                        // skip this check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            AccessibilityNodeInfo info = layoutAbove.createAccessibilityNodeInfo();
                            // When the head layout switches between visible and scrolled out, a
                            // synthetic ACTION_CANCEL ends the list's current gesture, so the web
                            // view's touch listener can decide afresh which view scrolls.
                            if (info.isVisibleToUser() != isAboveShown) { // 有变化
                                UtilsLog.e(TAG, "scroll stop,last = " + isAboveShown + ",now = " + info.isVisibleToUser());
                                lvComments.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                        MotionEvent.ACTION_CANCEL, 0, 0, 0));
                                isAboveShown = info.isVisibleToUser();
                            }
                        }


                    }
                });


                tv_posttitle.setVisibility(View.GONE);
                tv_content.setVisibility(View.GONE);
                webView.setWebViewClient(new MyWebViewClient());

                // Returning false lets the web view still handle every event; this listener only
                // sets whether the list may intercept.
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        float y = event.getY();
                        switch (event.getAction()) {

                            // On touch down the web view claims the gesture; each move then
                            // decides whether to hand it back.
                            case MotionEvent.ACTION_DOWN:
                                lvComments.requestDisallowInterceptTouchEvent(true);
                                break;
                            case MotionEvent.ACTION_MOVE:

                                UtilsLog.e(TAG, "contentheight = "+webView.getContentHeight()*(webView.getScale())+",getHeight="+webView.getHeight()+",scrollY="+webView.getWebScrollY());
                                // Finger moving up. The drag goes to the list once the page is at
                                // its bottom: content height 2000 at scale 1.0, view height 1200
                                // and scrollY 800 give 2000 <= 2000, so the list scrolls on.
                                // Before that, the list keeps the drag while the head layout is
                                // still visible, so the head scrolls out first.
                                if (mLastY > y) { //上拉
                                    UtilsLog.e(TAG, "上拉");
                                    if (webView.getContentHeight()*(webView.getScale()) <= webView.getHeight() + webView.getWebScrollY()) {
                                        UtilsLog.e(TAG, "到了底部");
                                        lvComments.requestDisallowInterceptTouchEvent(false);
                                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        AccessibilityNodeInfo info = layoutAbove.createAccessibilityNodeInfo();
                                        if (info.isVisibleToUser()) {
                                            UtilsLog.e(TAG, "没有置顶");
                                            lvComments.requestDisallowInterceptTouchEvent(false);
                                        } else {
                                            lvComments.requestDisallowInterceptTouchEvent(true);
                                        }
                                    } else {
                                        lvComments.requestDisallowInterceptTouchEvent(true);
                                    }

                                } else if (mLastY < y) {// 下拉
                                    UtilsLog.e(TAG, "下拉");
                                    // Finger moving down. At scrollY 0 the page is at its top and
                                    // the list takes over. Otherwise the list takes over while the
                                    // layout below the head is visible, and the page scrolls when
                                    // it is not.
                                    if (webView.getWebScrollY() <= 0) {
                                        UtilsLog.e(TAG, "到了顶部");
                                        lvComments.requestDisallowInterceptTouchEvent(false);
                                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        AccessibilityNodeInfo info = layoutBelow.createAccessibilityNodeInfo();

                                        if (info.isVisibleToUser()) {
                                            UtilsLog.e(TAG, "没有置底");
                                            lvComments.requestDisallowInterceptTouchEvent(false);
                                        } else {
                                            lvComments.requestDisallowInterceptTouchEvent(true);
                                        }
                                    } else {
                                        lvComments.requestDisallowInterceptTouchEvent(true);
                                    }
                                }

                                break;
                            case MotionEvent.ACTION_UP:
                                // Lifting the finger gives interception back to the list.
                                lvComments.requestDisallowInterceptTouchEvent(false);
                                break;
                            default:
                                break;

                        }
                        // Saved after every event, so the next move compares against this one.
                        mLastY = y;
                        return false;
                    }
                });

                // The web view container is shown only for this type; its height is fixed later in
                // MyWebViewClient.onPageFinished.
                layoutWebview.setVisibility(View.VISIBLE);
                UtilsLog.e(TAG,"webview url = "+post.getContents());
                webView.loadUrl(post.getContents());

                break;
        }

        /* 评论列表 */
        commentList = post.getCommentArrayList();
        // A new adapter is built on each load, with the post author's id passed in.
        commentAdapter = new CommentDetailAdapter(getActivity(), commentList, post.getUserid());
        lvComments.setAdapter(commentAdapter);
        lvComments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below headCount are header rows and are ignored; with headCount 2,
                // position 3 selects comment 1.
                if (position - headCount >= 0) {
                    layout_reply.setVisibility(View.VISIBLE); // 显示回复面板
                    comment_reply = (Comment) commentAdapter.getItem(position - headCount); // 传递评论
                    initReplyView();
                    itemPosition = position;
                }

            }
        });

        showContent();
    }

    /**
     * Guarded with a null check; called from setDatas and from the reply box's hide callback.
     */
    private void showBottomLayout() {
        if (layout_bottom != null) {
            layout_bottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the like line from the names given by getPickNameString plus a grey suffix. With 15
     * likes, 12 names are followed by a suffix holding the count 15. With 3 likes, all 3 names are
     * followed by the fixed suffix. A null or empty list hides the section.
     */
    private void updateGoodsText() {
        String end;
        if (likeList == null || likeList.size() == 0) {
            layoutGoods.setVisibility(View.GONE);
        } else {
            layoutGoods.setVisibility(View.VISIBLE);
            tvGoods.setText(getPickNameString(likeList));
            if (likeList.size() > 12) {
                end = "...等" + likeList.size() + "人赞过";
            } else {
                end = "觉得很赞";
            }
            // The span covers only the suffix, so only the suffix is grey and the names keep the
            // view's own color.
            SpannableStringBuilder style = new SpannableStringBuilder(end);
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, end.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE); //字体颜色
            tvGoods.append(style);
        }
    }

    private String getPickNameString(ArrayList<Like> likeList) {
        // Text starts with seven spaces of padding before the first name.
        StringBuilder sb = new StringBuilder("       ");
        //最多显示赞12人姓名
        int listSize = likeList.size() > 12 ? 12 : likeList.size();
        // At most 12 names, with a separator after each name but the last; three likes give three
        // names and two separators after the padding.
        for (int i = 0; i < listSize; i++) {
            Like like = likeList.get(i);
            sb.append(like.getNickname());
            if (i < listSize - 1) {
                sb.append("、");
            }
        }
        return sb.toString();
    }

    /**
     * xUtils routes clicks on these view ids here; the ids come from both the fragment layout and
     * the header block.
     */
    @OnClick({R.id.btn_postdetail_focus, R.id.iv_postdetail_videoplay, R.id.tv_postdetail_comment,
            R.id.tv_postdetail_good, R.id.iv_postdetail_good,
            R.id.tv_postdetail_comment1, R.id.iv_postdetail_share})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_postdetail_focus: // 关注
                // createcollect is the requested new state: 1 to follow when not yet followed, 0
                // to unfollow. The button flips only when MFocusRequestListener reports success.
                int createcollect = 0;
                if (post.getIscollect() == 0) {
                    createcollect = 1;
                }
                // A uid of 0 counts as not logged in. The loading dialog is shown only once the
                // request is sent.
                if (accountInfo.getUid() == 0) {
                    ShowToast("评论失败，请重新登录");
                    return;
                }
                showLoadingDialog("");
                SquareViewModel.getInstance().postCreatecollectByuser(post.getUserid(),
                        createcollect, new MFocusRequestListener(this));
                break;
            // The video opens in one of two players depending on its URL; see startPlayVideo.
            case R.id.iv_postdetail_videoplay:// 播放视频
                startPlayVideo(post.getFile_url());
                break;
            case R.id.tv_postdetail_comment1:            //空白区点击
            case R.id.tv_postdetail_comment:            // 评论
                // Commenting on the post itself: touid 0 means no reply target. The bottom bar is
                // hidden while the reply box is up and comes back through onHide.
                touid = 0;
                toNickname = post.getNickname();
                layout_bottom.setVisibility(View.GONE);
                replyFragment.callReply("说点什么呢");
                break;
            case R.id.iv_postdetail_good:            //点赞
            case R.id.tv_postdetail_good:            // 点赞
                if (accountInfo.getUid() == 0) {
                    ShowToast("评论失败，请重新登录");
                    return;
                }

                // Asks the server to toggle the like; the local count and list change only after
                // success, in updateGood.
                SquareViewModel.getInstance().isLike(postId, new MGoodRequestListener(this));
                break;
            case R.id.iv_postdetail_share:            //分享
                String shareTitle = post.getTitle();
                String shareContent = post.getContents();
                String imagePath = "http://static-assets.example/common_icon_logo.png";
                String url = "http://m.portal.example/Square/Info_Detail_View_sgs?role=" + accountInfo.getRole() + "&postid=" + post.getPostid();
                // The share link goes through WebViewUtil.handleUrl before it is shared.
                url = WebViewUtil.getInstance().handleUrl(url, null);
                share(shareTitle, shareContent, imagePath, url);
                break;
        }
    }

    /**
     * URLs with the media CDN prefix open PLVideoTextureActivity with the video path and two extra
     * flags set to 0. Any other value goes to VideoPlayActivity as a video id.
     */
    private void startPlayVideo(String url) {
        if (url != null && url.contains("http://media-cdn.example/")) {

            Intent intent = new Intent(getActivity(), PLVideoTextureActivity.class);
            intent.putExtra("videoPath", url);
            intent.putExtra("mediaCodec", 0);
            intent.putExtra("liveStreaming", 0);
            this.getActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
            intent.putExtra("videoId", url);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Builds a Comment from the reply box params and the current touid. filetype must be present,
     * because unboxing a null Integer throws NullPointerException. Contents are URL-decoded; if
     * the catch runs, content stays as it was.
     */
    private void createAndSendComment(Map<Object, Object> params) {
        int type = (Integer) params.get("filetype");
        String content = (String) params.get("contents");
        try {
            content = URLDecoder.decode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            UtilsLog.e(TAG, "decode fail:" + e.getMessage());
        }
        String file_url = (String) params.get("file_url");
        String file_length = (String) params.get("file_length");

        UtilsLog.e(TAG, "create and send,content = " + content);

        int uid = accountInfo.getUid();
        Comment c = new Comment(uid, touid, content);
        c.setFile_type("" + type);
        c.setFile_url(file_url);
        c.setFile_length(file_length);

        // The login check comes after building the comment, so nothing is sent for uid 0.
        if (uid == 0) {
            ShowToast("评论失败，请重新登录");
            return;
        }

        showLoadingDialog("");
        // Success arrives in MCreateCommentRequestListener, which appends the returned comment.
        SquareViewModel.getInstance().createComment(new MCreateCommentRequestListener(this), c, postId);

    }

    /**
     * Appends locally instead of reloading, keeps the post's comment count equal to the list size,
     * and broadcasts the post as AppEvent 52 under the square_post key before scrolling to the
     * end.
     */
    private void updateComments(Comment comment) {
        commentList.add(comment);
        post.setCommentcnt(commentList.size());
        commentAdapter.notifyDataSetChanged();
        Map<Object, Object> params = new HashMap<>();
        params.put("square_post", post);
        EventBus.getDefault().post(new AppEvent(52, params));

        // getCount includes the header rows, so count minus 1 is the last row, which is the new
        // comment.
        lvComments.setSelection(lvComments.getCount() - 1);
    }

    /**
     * Flips according to the button's selected state, set by setDatas from iscollect, and keeps
     * post.iscollect in step so onDestroy can compare it with focusState.
     */
    private void updateCollect() {
        if (btn_focus.isSelected()) {
            post.setIscollect(0);
            btn_focus.setSelected(false);
            btn_focus.setText("关注");
        } else {
            post.setIscollect(1);
            btn_focus.setSelected(true);
            btn_focus.setText("取消关注");
        }
    }

    /**
     * Applies a like toggle the server has confirmed. With the icon selected, the count drops by 1
     * and this user's first Like is removed. Otherwise the count rises by 1 and a new Like goes in
     * at index 0, so the user's name shows first. The like line is then rebuilt and the post
     * broadcast.
     */
    private void updateGood() { //  更新点赞

        if (ivGood.isSelected()) {
            post.setLikecnt(post.getLikecnt() - 1);
            post.setIslike(0);
            // The break right after remove ends the loop, so the iterator is not advanced over a
            // list that has just changed.
            for (Like like : likeList) {

                if (like.getUserid() == accountInfo.getUid()) {
                    likeList.remove(like);
                    break;
                }
            }
            tv_likecnt.setText("" + post.getLikecnt());
            tv_good.setSelected(false);
            ivGood.setSelected(false);
        } else {
            post.setLikecnt(post.getLikecnt() + 1);
            post.setIslike(1);
            likeList.add(0, new Like(accountInfo.getUid(), accountInfo.getNickname(), accountInfo.getAvatar()));
            tv_likecnt.setText("" + post.getLikecnt());
            tv_good.setSelected(true);
            ivGood.setSelected(true);
        }
        updateGoodsText();
        //更新列表赞信息
        Map<Object, Object> params = new HashMap<>();
        params.put("square_post", post);
        EventBus.getDefault().post(new AppEvent(52, params));
    }

    /**
     * A comment by the user offers delete only, and another user's comment offers reply only. The
     * post author also gets delete on every comment, so both buttons show on someone else's
     * comment.
     */
    private void initReplyView() { // 显示必要的按钮
        if (comment_reply.getUserid() == accountInfo.getUid()) { // 如果当前评论是自己的，则只能删除
            btn_reply.setVisibility(View.GONE);
            btn_delete.setVisibility(View.VISIBLE);
        } else { // 不是自己的评论，只能回复
            btn_reply.setVisibility(View.VISIBLE);
            btn_delete.setVisibility(View.GONE);
        }

        if (post.getUserid() == accountInfo.getUid()) { // 如果是自己的帖子，能删除任何评论
            btn_delete.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.btn_postdetail_comment_reply, R.id.btn_postdetail_comment_delete})
    public void commentReply(View view) {
        switch (view.getId()) {
            case R.id.btn_postdetail_comment_reply: // reply
                touid = comment_reply.getUserid();
                toNickname = comment_reply.getNickname();
                layout_bottom.setVisibility(View.GONE);
                replyFragment.callReply("@" + toNickname);
                break;
            case R.id.btn_postdetail_comment_delete: // delete
                showLoadingDialog("");
                SquareViewModel.getInstance().deleteComment(new MDeleteCommentRequestListener(this), comment_reply.getCommentid());
                break;
        }
        // Both actions close the panel; the delete result arrives in
        // MDeleteCommentRequestListener.
        layout_reply.setVisibility(View.GONE);
    }

    /**
     * Removes the first comment whose id matches comment_reply, then syncs the count and
     * broadcasts the post as updateComments does.
     */
    private void deleteComment() { // 删除当前帖子的评论
        for (Comment c : commentList) {
            if (c.getCommentid() == comment_reply.getCommentid()) {
                commentList.remove(c);
                break;
            }
        }
        post.setCommentcnt(commentList.size());
        commentAdapter.notifyDataSetChanged();
        Map<Object, Object> params = new HashMap<>();
        params.put("square_post", post);
        EventBus.getDefault().post(new AppEvent(52, params));
    }

    /**
     * Shows ShareSDK's one-key share dialog with the title, text, link and a network image. The
     * dialog is shown with the application context rather than the activity.
     */
    private void share(String title, String content, String imagePath, String targetUrl) {
        final String shareTitle = title;
        final String shareContent = content;
        final String img = imagePath;
        final String shareUrl = targetUrl;


        OnekeyShare oks = new OnekeyShare();
        // 对话框模式
        oks.setDialogMode();

        // title标题，印象笔记、邮箱、信息、微信、人人网、QQ和QQ空间使用
        oks.setTitle(shareTitle);
        // titleUrl是标题的网络链接，仅在Linked-in,QQ和QQ空间使用
        oks.setTitleUrl(shareUrl);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(shareContent);
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl(shareUrl);
        //分享网络图片
        oks.setImageUrl(img);
        // imagePath是图片的本地路径
        oks.setImagePath(img);
        oks.setComment("");
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(shareUrl);

        oks.setTheme(OnekeyShareTheme.CLASSIC);

        // 自定义分享项
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (QZone.NAME.equals(platform.getName())) {
                    paramsToShare.setImageUrl(img);
                } else if (Wechat.NAME.equals(platform.getName())) {
                    paramsToShare.setImageUrl(img);
                } else if (QQ.NAME.equals(platform.getName())) {
                    paramsToShare.setImageUrl(img);
                } else {
                    paramsToShare.setImageUrl(img);
                }
            }
        });

        oks.show(AppContext.getInstance());
    }


    /**
     * Loading state: the tip is not clickable and its animation starts. setImageResource must come
     * before the cast, which expects the loading resource to be an AnimationDrawable.
     */
    private void showLoadingTip() {
        layout_tip.setVisibility(View.VISIBLE);
        layout_tip.setClickable(false);
        iv_tip.setImageResource(R.drawable.anim_common_loading);
        ((AnimationDrawable) iv_tip.getDrawable()).start();
        tv_tip.setText("努力加载中...");
    }

    /**
     * Failure state, the only one in which the tip is clickable, so a tap retries. A running
     * animation is stopped before its image is replaced.
     */
    private void showFailedTip() {
        layout_tip.setVisibility(View.VISIBLE);
        layout_tip.setClickable(true);
        if (iv_tip.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) iv_tip.getDrawable()).stop();
        }
        iv_tip.setImageResource(R.drawable.common_tip_network_error);
        tv_tip.setText("网络不给力哦");
    }

    /**
     * Deleted-post state; the tip is not clickable, so there is no retry.
     */
    private void showNullTip() {
        layout_tip.setVisibility(View.VISIBLE);
        layout_tip.setClickable(false);
        if (iv_tip.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) iv_tip.getDrawable()).stop();
        }
        iv_tip.setImageResource(R.drawable.square_tip_post_not_exist);
        tv_tip.setText("帖子已被删除");
    }

    /**
     * Hides the tip after a successful load and stops its animation.
     */
    private void showContent() {
        layout_tip.setVisibility(View.GONE);
        if (iv_tip.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) iv_tip.getDrawable()).stop();
        }
    }

    /**
     * Umeng page statistics, paired with the call in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    /**
     * Cleanup. It stops the picture thread and ShareSDK, and sets imageList to null so rows queued
     * later are dropped. It clears TextAndImgUtil's static lists, and posts AppEvent 50 if the
     * follow state changed since the detail loaded. post is null when no detail arrived, so no
     * event is sent then.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(picLoadThread!=null&&picLoadThread.isAlive()){
            UtilsLog.e(TAG,"thread interrupt:"+picLoadThread.getName());
            picLoadThread.interrupt();
        }
        ShareSDK.stopSDK(getActivity());
        if (imageList != null) {
            imageList.clear();
            imageList = null;
        }
        TextAndImgUtil.imgUrls.clear();
        TextAndImgUtil.texts.clear();
        //关注状态变化通知列表
        if(post!=null && focusState!=post.getIscollect()){
            EventBus.getDefault().post(new AppEvent(50));
        }

    }

    /**
     * Web view client for web page posts: links stay inside this web view, and every finished page
     * gives the view a fixed height.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the web view the app has handled the URL, and loading it here
            // keeps navigation inside this view.
            if (view != null) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);

            // Height is 1.5 times the screen height, so a 1920 px screen gives 2880 px; the touch
            // listener hands scrolling between this frame and the list.
            webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)(ScreenSizeHolder.screenHeight*1.5)));
        }

    }


    /* ===============================================
     * Listener
     * ===============================================
     */
    static class MDetailRequestListener implements OnAppRequestListener {

        /**
         * Held weakly so a pending request does not keep a closed fragment alive; the callback
         * returns early once the fragment is collected. Each listener below follows the same
         * pattern.
         */
        private WeakReference<Object> reference;

        public MDetailRequestListener(Object object) {
            reference = new WeakReference<Object>(object);
        }

        @Override
        public void onAppRequest(int state_code, String msg, Object result) {
            final PostDetailFragment fragment = (PostDetailFragment) reference.get();
            if (fragment == null) {
                return;
            }

            // state_code 0 is success, -1 means the post is missing, and any other value is a
            // network failure.
            if (state_code == 0) {//----更新数据
                fragment.post = (Posts) result;
                fragment.setDatas();

            } else if(state_code == -1) { //----失败提示
                // Whether the comment list is on screen decides between the full-page deleted tip
                // and a toast.
                if(!fragment.lvComments.isShown()) {
                    fragment.showNullTip();
                } else {
                    fragment.ShowToast("帖子已被删除");
                }
                EventBus.getDefault().post(new AppEvent(65));
                // The screen closes after 2000 ms, but only if the fragment's activity is still
                // AppManager's current activity, so another screen the user has moved to is not
                // closed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(AppManager.getAppManager().currentActivity() == fragment.getActivity()) {
                            AppManager.getAppManager().finishActivity();
                        }
                    }
                }, 2000);
            } else {
                fragment.ShowToast("网络异常");
                fragment.showFailedTip();
            }
            // Runs for every outcome, so the refresh header always stops.
            fragment.onLoad();
        }
    }

    /**
     * 关注
     */
    static class MFocusRequestListener implements OnAppRequestListener {

        private WeakReference<Object> reference;

        public MFocusRequestListener(Object object) {
            reference = new WeakReference<Object>(object);
        }

        @Override
        public void onAppRequest(int state_code, String msg, Object result) {
            final PostDetailFragment fragment = (PostDetailFragment) reference.get();
            if (fragment == null) {
                return;
            }
            if (state_code == 0) { //----更新数据
                // Only success flips the button; the loading dialog opened in onClick is closed
                // either way.
                fragment.updateCollect();
            } else {
                fragment.ShowToast("网络异常");
            }
            fragment.cancelLoadingDialog();
        }
    }

    /**
     * 点赞
     */
    static class MGoodRequestListener implements OnAppRequestListener {
        private WeakReference<Object> reference;

        public MGoodRequestListener(Object object) {
            reference = new WeakReference<Object>(object);
        }

        @Override
        public void onAppRequest(int state_code, String msg, Object result) {
            final PostDetailFragment fragment = (PostDetailFragment) reference.get();
            if (fragment == null) {
                return;
            }
            // Only success changes local state; both failure codes show the same toast. No dialog
            // was opened for a like, so none is closed.
            if (state_code == 0) { //----更新数据
                fragment.updateGood();
            } else if (state_code == -1) { //----失败提示
                fragment.ShowToast("网络异常");
            } else {
                fragment.ShowToast("网络异常");
            }
        }
    }

    /**
     * 评论
     */
    static class MCreateCommentRequestListener implements OnAppRequestListener {

        private WeakReference<Object> reference;

        public MCreateCommentRequestListener(Object object) {
            reference = new WeakReference<Object>(object);
        }

        @Override
        public void onAppRequest(int state_code, String msg, Object result) {
            PostDetailFragment fragment = (PostDetailFragment) reference.get();
            if (fragment == null) {
                return;
            }
            if (state_code == 0) {//----更新数据
                Comment comment = (Comment) result;
                // The toNickname saved when the reply began is set on the returned comment before
                // it is appended, and the reply box params are reset afterwards.
                comment.setTonickname(fragment.toNickname);
                fragment.updateComments(comment);
                //清空
                fragment.replyFragment.resetParams();
                UtilsLog.e(TAG,"comment success");
            } else {
                fragment.ShowToast("网络异常");
                UtilsLog.e(TAG,"comment failed");
            }
            // Closes the dialog opened in createAndSendComment for both outcomes.
            fragment.cancelLoadingDialog();
        }
    }

    /**
     * 删除
     */
    static class MDeleteCommentRequestListener implements OnAppRequestListener {
        private WeakReference<Object> reference;

        public MDeleteCommentRequestListener(Object object) {
            reference = new WeakReference<Object>(object);
        }

        @Override
        public void onAppRequest(int state_code, String msg, Object result) {
            PostDetailFragment fragment = (PostDetailFragment) reference.get();
            if (fragment == null) {
                return;
            }
            if (state_code == 0) { //----更新数据
                // On success the comment is removed locally; on failure the list stays as it was.
                fragment.deleteComment();
            } else {
                fragment.ShowToast("删除失败");
            }
            fragment.cancelLoadingDialog();
        }
    }

    /**
     * 获取缩略图
     */
    static class MThumbnailRequestListener implements OnAppRequestListener {

        private WeakReference<Object> reference;

        public MThumbnailRequestListener(Object object) {
            reference = new WeakReference<Object>(object);
        }

        @Override
        public void onAppRequest(int state_code, String msg, Object result) {
            PostDetailFragment fragment = (PostDetailFragment) reference.get();
            if (fragment == null) {
                return;
            }
            if (state_code == 0) { //----更新数据
                String coverUrl = (String) result;
                // On failure the video thumbnail view keeps whatever it already showed.
                ImageUtil.asyncLoadImage(coverUrl, fragment.iv_video, 3);
            }
        }
    }


}
