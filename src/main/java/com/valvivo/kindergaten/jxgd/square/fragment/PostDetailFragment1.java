/*
 * Shows one post's detail screen inside a pull-to-refresh scroll view. It reads the post id from
 * the host activity's intent, fetches the post through SquareViewModel, and then fills in the
 * author, the text, the names of users who liked it, the comments, and either a picture list, a
 * video thumbnail or an audio player depending on the file type. Follow, like, comment and delete
 * actions each send a request through a static listener that holds the fragment weakly. On success
 * the listener updates the shared post object and the widgets; like, comment and delete changes
 * also post an EventBus AppEvent. A child reply box collects comment input and hands it back
 * through its send listener, while a tip layout covers the scroll view during loading, after a
 * failure (tap to retry) or when the post no longer exists.
 */
package com.valvivo.kindergaten.jxgd.square.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.umeng.analytics.MobclickAgent;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.AppManager;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.activity.classvideo.VideoPlayActivity;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.fragment.BaseFragment;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.square.activity.GoodScanActivity;
import com.valvivo.kindergaten.jxgd.square.activity.ImageScanActivity;
import com.valvivo.kindergaten.jxgd.square.adapter.CommentDetailAdapter;
import com.valvivo.kindergaten.jxgd.square.adapter.PostPicturesAdapter;
import com.valvivo.kindergaten.jxgd.square.entity.Comment;
import com.valvivo.kindergaten.jxgd.square.entity.FitImage;
import com.valvivo.kindergaten.jxgd.square.entity.Like;
import com.valvivo.kindergaten.jxgd.square.entity.Posts;
import com.valvivo.kindergaten.jxgd.square.util.VideoUtil;
import com.valvivo.kindergaten.jxgd.square.util.WebViewUtil;
import com.valvivo.kindergaten.jxgd.square.viewmodel.SquareViewModel;
import com.valvivo.kindergaten.jxgd.util.BitmapUtil;
import com.valvivo.kindergaten.jxgd.util.ImageLoadOptions;
import com.valvivo.kindergaten.jxgd.util.ImageUtil;
import com.valvivo.kindergaten.jxgd.util.KeyboardUtil;
import com.valvivo.kindergaten.jxgd.util.ScreenSizeHolder;
import com.valvivo.kindergaten.jxgd.util.TimeUtil;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.kindergaten.jxgd.widget.xlist.XScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the scroll view's listener so that pulling down calls onRefresh, which reloads the
 * whole post.
 */
public class PostDetailFragment1 extends BaseFragment implements XScrollView.MyScrollViewListener{
    /**
     * Fifteen percent of the screen width, used as the header offset when the keyboard pulls a
     * view up. On a 1080-pixel-wide screen this is (int)(1080 * 0.15) = 162.
     */
    private static final int HEADHEIGHT = (int)(ScreenSizeHolder.screenWidth * 0.15);

    private XScrollView xscrollview;
    private LinearLayout layout;

    /**
     * The most recent picture loader. It is kept so that onRefresh can interrupt it before
     * starting another.
     */
    private Thread picLoadThread;

    @ViewInject(R.id.layout_tip) RelativeLayout layout_tip;
    private ImageView iv_tip;
    private TextView tv_tip;

    private View layout_postdetail;
    @ViewInject(R.id.iv_postdetail_user_avatar) ImageView iv_postavatar;
    @ViewInject(R.id.tv_postdetail_username) TextView tv_postuser;
    @ViewInject(R.id.tv_postdetail_title) TextView tv_posttitle;
    @ViewInject(R.id.tv_postdetail_content) TextView tv_content;
    @ViewInject(R.id.btn_postdetail_focus) Button btn_focus;
    @ViewInject(R.id.tv_postdetail_date) TextView tv_date;
    @ViewInject(R.id.tv_postdetail_comment) TextView tv_comment;
    @ViewInject(R.id.tv_postdetail_good) TextView tv_likecnt;
    /**
     * Bound to the same view id as tv_likecnt. tv_likecnt is used for the count text and this
     * field for the selected (liked) state.
     */
    @ViewInject(R.id.tv_postdetail_good) TextView tv_good;
    @ViewInject(R.id.iv_postdetail_good) ImageView ivGood;
    @ViewInject(R.id.rlayout_postdetail_goods) RelativeLayout layoutGoods;
    @ViewInject(R.id.iv_postdetail_share) ImageView ivShare;
    @ViewInject(R.id.tv_postdetail_goods) TextView tvGoods;
    @ViewInject(R.id.layout_postdetail_bottom) RelativeLayout layout_bottom;

    @ViewInject(R.id.lv_postdetail_pictures) ListView lv_pictures;
    @ViewInject(R.id.iv_postdetail_video) ImageView iv_video;
    @ViewInject(R.id.layout_postdetail_video) RelativeLayout layout_video;
    @ViewInject(R.id.layout_postdetail_audio) RelativeLayout layout_audio;

    @ViewInject(R.id.lv_postdetail_comments) ListView lv_comments;

    /**
     * An overlay holding the reply and delete buttons for a tapped comment. It is shown by a
     * comment click and hidden by any touch on it or by either button.
     */
    @ViewInject(R.id.layout_postdetail_reply) RelativeLayout layout_reply;// 回复 删除
    @ViewInject(R.id.btn_postdetail_comment_reply) Button btn_reply;
    @ViewInject(R.id.btn_postdetail_comment_delete) Button btn_delete;


    /**
     * Set by MDetailRequestListener on each successful load. Like, comment and follow updates
     * change it in place, and it is the object sent in AppEvent 52.
     */
    private Posts post;
    private ArrayList<Comment> commentList;
    private ArrayList<Like> likeList;// 点赞的人列表
    private ArrayList<FitImage> imageList; // 帖子正文图片
    private PostPicturesAdapter postPicturesAdapter;
    private CommentDetailAdapter commentAdapter;
    private AccountInfo accountInfo;
    private int postId;
    /**
     * The post's follow flag as of the last load. onDestroy compares it with the current flag to
     * decide whether to post AppEvent 50.
     */
    private int focusState;
    /**
     * The comment whose row was tapped last. The reply and delete buttons act on it.
     */
    private Comment comment_reply;

    private ReplyFragment replyFragment;

    /**
     * The user being replied to. A value of 0 means a comment on the post itself rather than on
     * another comment.
     */
    private int touid;
    private String toNickname;
    /**
     * Used by pullKeywordTop1 to bring the tapped comment's row above the keyboard.
     */
    private int itemPosition;// 评论点击回复所在的位置

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xscroll_view, container, false);
        // Binds the annotated fields and click handlers found in the fragment's own layout. Fields
        // that live in the detail layout are bound later in initLayout.
        ViewUtils.inject(this,view);
        init(view);
        return view;
    }

    private void init(View view){
        // Read once per view creation. Its uid decides ownership of the post and comments, the
        // like state and whether a comment may be sent.
        accountInfo = AppServer.getInstance().getAccountInfo();

        initLayout(view);
        // Any touch on the overlay hides it and consumes the event, so the touch does not reach
        // the views underneath.
        layout_reply.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                layout_reply.setVisibility(View.GONE);
                return true;
            }
        });

        // initLayout must run first, because showLoadingTip hides xscrollview. The request starts
        // only after the tip is showing, and the reply box is attached last.
        initTips();
        updatePostDetail();
        initCommentFragment();

        // Paired with stopSDK in onDestroy.
        ShareSDK.initSDK(getActivity());
    }

    private void initTips() {
        layout_tip.setVisibility(View.VISIBLE);
        tv_tip = (TextView) layout_tip.findViewById(R.id.tv_tip);
        iv_tip = (ImageView) layout_tip.findViewById(R.id.iv_tip);
        showLoadingTip();
        // Only showFailedTip makes the tip clickable, so tapping it retries the load only after a
        // failure.
        layout_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingTip();
                updatePostDetail();
            }
        });
    }

    private void initCommentFragment() {
        // A new reply box is created on each view creation, and its listeners are set right after
        // the transaction is queued.
        replyFragment = new ReplyFragment();
        // Replace takes out the reply box restored after a recreation, which has no listeners,
        // instead of stacking a second one.
        this.getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_sendcomment_container, replyFragment)
                .show(replyFragment)
                .commitAllowingStateLoss();
        replyFragment.setOnSendListener(new ReplyFragment.OnSendListener() {
            @Override
            public void onSend() {
                UtilsLog.e("PostDetailFragment", "reply callback");
                // The map must hold the keys read by createAndSendComment: filetype, contents,
                // file_url and file_length.
                Map<Object,Object> params = replyFragment.getParams();
                createAndSendComment(params);
            }
        });

        replyFragment.setOnHideListener(new ReplyFragment.OnHideListener() {
            @Override
            public void onHide() {

                // Brings back the comment and like bar that onClick hid when the reply box opened.
                showBottomLayout();
            }
        });
    }

    private void updatePostDetail() {
        Intent intent = getActivity().getIntent();
        // The id comes from the host activity's intent, not from fragment arguments. It is -1 when
        // the extra is missing.
        postId = intent.getIntExtra("postid",-1);
        UtilsLog.e("PostDetailFragment","postId=" + postId);

        // With no id no request is sent, so the loading tip stays on screen.
        if(postId != -1){
            SquareViewModel.getInstance().getPostDetail(new MDetailRequestListener(this),postId);
        }
    }

    private void initView() {
        // Called again on each successful reload, so every widget is refilled from the new post
        // object.
        layout_postdetail.setVisibility(View.VISIBLE);

        // 显示评论, 点赞
        showBottomLayout();


        ivShare.setVisibility(View.GONE);// 隐藏分享按钮


        // 显示用户信息  头像，用户名，标题，内容，关注信息

        ImageUtil.asyncLoadImage(post.getHeadpic(),iv_postavatar,0);

        tv_postuser.setText(post.getNickname());
        // Only an exactly empty title hides the title view.
        if ("".equals(post.getTitle())) {
            tv_posttitle.setVisibility(View.GONE);

        } else {
            tv_posttitle.setText(post.getTitle());

        }
        tv_content.setText(post.getContents());

        // A follow flag of 0 shows the unselected follow label, and any other value shows the
        // selected unfollow label.
        if (post.getIscollect() == 0) {
            btn_focus.setSelected(false);
            btn_focus.setText("关注");
        } else {
            btn_focus.setSelected(true);
            btn_focus.setText("取消关注");
        }

        // Records the baseline for onDestroy's follow-change check.
        focusState = post.getIscollect();
        // Authors cannot follow themselves, so the follow button is removed on their own post.
        if (post.getUserid() == accountInfo.getUid()) {// 如果是自己发的帖子，不显示关注
            btn_focus.setVisibility(View.GONE);
        }

        String formatTime = TimeUtil.getFormatTime3(post.getAddtime());
        tv_date.setText(formatTime);// 日期
        tv_comment.setText(post.getCommentcnt() + "");// 评论数
        tv_likecnt.setText(post.getLikecnt() + "");// 点赞数

        List<Integer> uidList = post.getLikeUidList(); // 点赞uid列表
        // The uid is boxed to Integer, so contains matches by value against the list of liking
        // uids.
        if (uidList.contains(accountInfo.getUid())) {// 如果点赞列表有当前用户，显示为已赞
            tv_good.setSelected(true);
            ivGood.setSelected(true);
        }

        // This same list is changed by updateGood and passed to GoodScanActivity, so that screen
        // gets the current names.
        likeList = post.getLikeArrayList();
        updateGoodsText();
        layoutGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GoodScanActivity.class);
                intent.putParcelableArrayListExtra("goodlist",likeList);
                getActivity().startActivity(intent);
            }
        });


        // 显示评论内容
        commentList = post.getCommentArrayList();
        // The post author's id is passed so the adapter can tell the author's comments apart.
        commentAdapter = new CommentDetailAdapter(getActivity(), commentList,post.getUserid());
        lv_comments.setAdapter(commentAdapter);
        // Opens the reply and delete overlay for the tapped comment and remembers its position for
        // keyboard placement.
        lv_comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                layout_reply.setVisibility(View.VISIBLE);
                comment_reply = (Comment) commentAdapter.getItem(position);
                initReplyView();
                itemPosition = position;// 记录点击回复所在的位置
            }
        });

        // Only types 2, 3 and 4 add media. Any other type shows text, likes and comments only.
        switch (post.getFile_type()) {
            case 2: // 图片
                final String pic = post.getFile_url();
                if(!"".equals(pic)){
                    // file_url is a comma-separated list. For example, "a.jpg,b.jpg" gives two
                    // entries that are loaded in that order.
                    final String pictureList[] = pic.split(",");

                    // The adapter, the list wiring and the click listener are set up only once,
                    // when imageList is still null.
                    if (imageList == null) {
                        imageList = new ArrayList<FitImage>();
                        imageList.add(new FitImage("",null));
                        postPicturesAdapter = new PostPicturesAdapter(getActivity(), imageList);
                        lv_pictures.setAdapter(postPicturesAdapter);
                        lv_pictures.setVisibility(View.VISIBLE);

                        lv_pictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Positions line up with pictureList because the loader appends
                                // images in URL order. The viewer receives every URL plus the
                                // tapped index.
                                if (!"".equals(pictureList[position])) {

                                    Intent intent = new Intent(getActivity(), ImageScanActivity.class);
                                    intent.putExtra("type","type_postlist_image");
                                    intent.putExtra("position", position);
                                    ArrayList<String> temp = new ArrayList<>();
                                    Collections.addAll(temp,pictureList);
                                    intent.putStringArrayListExtra("imglist",temp);
                                    getActivity().startActivity(intent);
                                    AppContext.getInstance().isGlide = false;
                                }
                            }
                        });
                    }
                    // Emptied before each load so that a reload does not add images twice.
                    imageList.clear();

                    // Images are loaded one by one, synchronously, on a worker thread. A failed
                    // load falls back to the default background image, read through the
                    // application since the fragment may have left its activity by now. Each
                    // result is posted to the UI thread in URL order. The loop stops at the next
                    // check once onRefresh interrupts it.
                    picLoadThread = new Thread(){
                        @Override
                        public void run() {
                            // The check on isInterrupted runs only between downloads, so an image
                            // already being loaded still finishes first.
                            for(int i = 0; i < pictureList.length && !isInterrupted(); i++){
                                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(pictureList[i],ImageLoadOptions.getBasicOptions());
                                if(bitmap == null){
                                    bitmap = BitmapUtil.readBitMap(AppContext.getInstance(), R.drawable.common_background_image_default);
                                }
                                final FitImage image = new FitImage(pictureList[i],bitmap);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // onDestroy sets imageList to null. This check drops
                                        // results that arrive after the fragment is destroyed,
                                        // and those of a thread that onRefresh interrupted.
                                        if(imageList != null && postPicturesAdapter != null && !isInterrupted()){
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
            case 3: // 视频
                layout_video.setVisibility(View.VISIBLE);
                String videoId = post.getFile_url();
                // When the id contains the fixed URL prefix, that URL with a query appended is
                // loaded as the thumbnail. Otherwise the thumbnail URL is fetched asynchronously
                // and applied by MThumbnailRequestListener.
                if(videoId != null && videoId.contains("http://video.cdn.example/")){
                    ImageUtil.asyncLoadImage(videoId + "?vframe/jpg/offset/1",iv_video,3);
                }else{
                    VideoUtil.getInstance().getCCVideoThumbnail(new MThumbnailRequestListener(this),videoId);
                }
                break;
            case 4: // 音频
                layout_audio.setVisibility(View.VISIBLE);
                // The audio player is a child fragment that replaces whatever sits in the audio
                // container, so a reload does not stack players. The detail may arrive after the
                // screen has saved its state, e.g. in the background, so state loss is allowed.
                AudioPlayerFragment fragment = AudioPlayerFragment.getInstance(post.getFile_url(),post.getFile_length());
                getChildFragmentManager().beginTransaction().replace(R.id.layout_postdetail_audio,fragment).commitAllowingStateLoss();
                break;
        }

        // Hides the tip and shows the scroll view once the post is filled in, even while pictures
        // are still loading.
        showContent();
    }

    /**
     * Hides the like row when no one has liked the post. Otherwise it shows up to 12 names
     * followed by a grey suffix.
     */
    private void updateGoodsText(){
        if(likeList == null || likeList.size() == 0){
            layoutGoods.setVisibility(View.GONE);
        }else{
            layoutGoods.setVisibility(View.VISIBLE);
            tvGoods.setText(getPickNameString(likeList));

            String end = "觉得很赞";
            // With 15 likes the suffix becomes "...等15人赞过". With 12 or fewer the fixed short
            // suffix is used.
            if(likeList.size() > 12){
                end = "..." + "等" + likeList.size() + "人赞过";
            }

            SpannableStringBuilder builder = new SpannableStringBuilder(end);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#999999"));
            // The grey span covers the whole suffix, which is appended after the names keep the
            // default color.
            builder.setSpan(span,0,end.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvGoods.append(builder);
        }
    }

    /**
     * Starts with seven spaces and joins at most the first 12 nicknames with "、", with no
     * separator after the last one. For example, likes A, B and C give "       A、B、C".
     */
    private String getPickNameString(ArrayList<Like> likeList){
        StringBuilder builder = new StringBuilder("       ");
        int size = 0;
        if(likeList.size() > 12){
            size = 12;
        }else{
            size = likeList.size();
        }
        for(int i = 0; i < size; i++){
            Like like = likeList.get(i);
            builder.append(like.getNickname());
            //最后一个人不加、
            if(i < (size - 1)){
                builder.append("、");
            }
        }
        return builder.toString();
    }


    @OnClick({R.id.tv_postdetail_comment,R.id.btn_postdetail_focus,R.id.iv_postdetail_videoplay,
            R.id.tv_postdetail_good,R.id.iv_postdetail_good,R.id.iv_postdetail_share,R.id.tv_postdetail_comment1})
    public void onClick(View view){
        switch (view.getId()){
            // Sends the opposite of the current follow flag: tag 1 when iscollect is 0, and tag 0
            // otherwise. The widgets change only when the request succeeds.
            case R.id.btn_postdetail_focus:
                showLoadingDialog("");
                int tag = 0;
                if (post.getIscollect() == 0) {
                    tag = 1;
                } else {
                    tag = 0;
                }
                SquareViewModel.getInstance().postCreatecollectByuser(post.getUserid(), tag, new MFocusRequestListener(this));
                break;
            case R.id.iv_postdetail_videoplay:
                Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                intent.putExtra("videoId",post.getFile_url());
                intent.putExtra("intent_ccvideo_type","ccvideo_type_read");
                startActivity(intent);
                break;
            case R.id.tv_postdetail_comment:
            case R.id.tv_postdetail_comment1:
                // Targets the post itself, and the post author's nickname is later stored on the
                // new comment.
                touid = 0;
                toNickname = post.getNickname();
                layout_bottom.setVisibility(View.GONE);
                replyFragment.callReply("说点什么呢");
                // Hides the bottom bar, opens the reply box, and asks KeyboardUtil to keep the
                // comment view visible above the keyboard, offset by HEADHEIGHT.
                KeyboardUtil.pullKeywordTop(getActivity(),R.id.layout_postdetail,
                        R.id.tv_postdetail_comment,R.id.mscrollview,HEADHEIGHT);
                break;
            case R.id.tv_postdetail_good:
            case R.id.iv_postdetail_good:
                showLoadingDialog("");
                // The request carries only the post id. updateGood then flips the local state
                // based on whether the like icon is currently selected.
                SquareViewModel.getInstance().isLike(postId,new MGoodRequestListener(this));
                break;
            case R.id.iv_postdetail_share:
                String title = post.getTitle();
                String text = post.getContents();
                String img = "http://static.example/common_icon_logo.png";
                // The shared link is built from a template holding a {role} placeholder and the
                // post id, and is then passed through WebViewUtil.handleUrl.
                String url = "http://m.square.example/Square/Info_Detail_View_sgs?role={role}&postid="
                        + post.getPostid();
                url = WebViewUtil.getInstance().handleUrl(url,null);
                share(title,text,img,url);
                break;
        }
    }

    /**
     * Only shows a toast for now.
     */
    @OnClick(R.id.btn_tp_more_choice)
    public void onMoreChoice(View view){
        ShowToast("more choice");
    }

    /**
     * Builds a comment from the reply box's values, addressed to touid, and sends it for postId.
     */
    private void createAndSendComment(Map<Object,Object> params){
        UtilsLog.e("PostDetailFragment","create and send");
        // The cast needs filetype to be present as an Integer. A missing key would throw during
        // unboxing.
        int type = (Integer) params.get("filetype");
        String contents = (String) params.get("contents");
        String file_url = (String) params.get("file_url");
        String file_length = (String) params.get("file_length");

        int uid = accountInfo.getUid();
        Comment c = new Comment(uid,touid,contents);
        c.setFile_type(type + "");
        c.setFile_url(file_url);
        c.setFile_length(file_length);
        // A uid of 0 is treated as not signed in, so no request is sent and a toast asks the user
        // to sign in again.
        if (uid != 0) {
            showLoadingDialog("");
            SquareViewModel.getInstance().createComment(new MCreateCommentRequestListener(this),c,postId);
        } else {
            ShowToast("评论失败，请重新登录");
        }
    }

    /**
     * Runs after the server accepts a comment and receives the returned comment object.
     */
    private void updateComments(Comment comment) {
        commentList.add(comment);
        // The count is set from the list size rather than incremented, so it always matches the
        // displayed rows.
        post.setCommentcnt(commentList.size()); // 评论 加 1
        commentAdapter.notifyDataSetChanged();

        Map<Object,Object> params = new HashMap<>();
        params.put("square_post",post); // 通知帖子已更新
        EventBus.getDefault().post(new AppEvent(52,params));

        // Scrolls to the bottom so that the new comment, which is appended at the end, comes into
        // view.
        xscrollview.fullScroll(View.FOCUS_DOWN);// 滚动到最底部
    }

    /**
     * The button's selected state, not the post field, decides the direction. The field and label
     * are then set to the opposite state.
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

    private void updateGood(){
        // 如果是赞  ，  取消点赞；   如果取消点赞， 在此赞
        if(ivGood.isSelected()){
            post.setLikecnt(post.getLikecnt() - 1);
            post.setIslike(0);

            // 从点赞的人列表中移除本人
            for(Like like : likeList){
                if(like.getUserid() == accountInfo.getUid()){
                    likeList.remove(like);
                    break;
                }
            }

            tv_likecnt.setText(post.getLikecnt() + "");// 点赞数
            tv_good.setSelected(false);
            ivGood.setSelected(false);
        }else{
            post.setLikecnt(post.getLikecnt() + 1);
            post.setIslike(1);

            // Inserted at index 0, so the user's own name comes first in the shown list.
            likeList.add(0,new Like(accountInfo.getUid(),accountInfo.getNickname(),accountInfo.getAvatar()));

            tv_likecnt.setText(post.getLikecnt() + "");// 点赞数
            tv_good.setSelected(true);
            ivGood.setSelected(true);
        }

        updateGoodsText();

        Map<Object,Object> params = new HashMap<>();
        params.put("square_post",post); // 通知帖子已更新
        EventBus.getDefault().post(new AppEvent(52,params));
    }

    /**
     * On someone else's comment only Reply is shown, and on the user's own comment only Delete.
     */
    private void initReplyView() {
        if(comment_reply.getUserid() == accountInfo.getUid()){// 自己的评论显示“删除” ，不显示“回复”
            btn_reply.setVisibility(View.GONE);
            btn_delete.setVisibility(View.VISIBLE);
        }else{
            btn_reply.setVisibility(View.VISIBLE);
            btn_delete.setVisibility(View.GONE);
        }

        // The post author may delete any comment, so Delete is forced visible. Reply remains for
        // other users' comments.
        if(post.getUserid() == accountInfo.getUid()){// 自己的帖子 所有评论都能删除
            btn_delete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示评论点赞
     */
    private void showBottomLayout(){
        // Guards against being called before the view fields are bound.
        if(layout_bottom != null){
            layout_bottom.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.btn_postdetail_comment_reply,R.id.btn_postdetail_comment_delete})
    public void commentReply(View v){
        switch (v.getId()){
            case R.id.btn_postdetail_comment_reply: // 回复
                touid = comment_reply.getUserid();
                toNickname = comment_reply.getNickname();
                replyFragment.callReply("@" + toNickname);

                // Scrolls so the tapped comment row at itemPosition stays above the keyboard.
                KeyboardUtil.pullKeywordTop1(getActivity(),R.id.layout_postdetail,
                        R.id.lv_postdetail_comments,R.id.mscrollview,HEADHEIGHT,itemPosition);
                break;
            case R.id.btn_postdetail_comment_delete: // 删除
                showLoadingDialog("");
                SquareViewModel.getInstance().deleteComment(new MDeleteCommentRequestListener(this), comment_reply.getCommentid());
                break;
        }
        layout_reply.setVisibility(View.GONE);
    }

    /**
     * Removes the first comment whose id matches comment_reply. The count is then reset from the
     * list size.
     */
    private void deleteComment(){
        for (Comment c : commentList) {
            if (c.getCommentid() == comment_reply.getCommentid()) {
                commentList.remove(c);
                break;
            }
        }
        post.setCommentcnt(commentList.size());
        commentAdapter.notifyDataSetChanged();

        Map<Object,Object> params = new HashMap<>();
        params.put("square_post",post); // 通知帖子已更新
        EventBus.getDefault().post(new AppEvent(52,params));
    }

    /**
     * Opens the share panel as a dialog, using img as both the image URL and the image path.
     */
    private void share(String title, String text, final String img, String url) {
        OnekeyShare oks = new OnekeyShare();

        oks.setDialogMode();// 设置分享面板为dialog形式
        oks.setTitle(title);// 分享标题
        oks.setTitleUrl(url);// 标题的超链接
        oks.setText(text);// 分享文本
        oks.setUrl(url); // 分享url
        oks.setImageUrl(img);
        oks.setImagePath(img);
        oks.setComment("");// 分享内容的评论
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(url);

        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // Each platform branch sets the same image URL, so every target receives img.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if(QZone.NAME.equals(platform.getName())){// QQ空间修改分享内容
                    paramsToShare.setImageUrl(img);
                }else if(Wechat.NAME.equals(platform.getName())){
                    paramsToShare.setImageUrl(img);
                }else if(QQ.NAME.equals(platform.getName())){
                    paramsToShare.setImageUrl(img);
                }else{
                    paramsToShare.setImageUrl(img);
                }
            }
        });
        // Shown with the application context rather than the activity.
        oks.show(AppContext.getInstance());
    }

    /**
     * Adds the inflated detail layout as the scroll view's content and binds its views to the
     * annotated fields. It also registers this fragment for refresh callbacks.
     */
    private void initLayout(View view) {
        xscrollview = (XScrollView) view.findViewById(R.id.mscrollview);
        layout = (LinearLayout) xscrollview.findViewById(R.id.layout_mscrollview);
        // The scroll view sets up its pull header above the content layout before the detail
        // layout is added.
        xscrollview.initHeadLayout(getActivity(), layout);

        layout_postdetail = View.inflate(getActivity(), R.layout.item_post_detail, null);
        layout.addView(layout_postdetail);
        ViewUtils.inject(this,layout_postdetail);

        xscrollview.setOnMyScrollViewListener(this);
    }

    /**
     * Ends the pull-refresh state and sets the last-refresh label.
     */
    private void onLoad() {
        xscrollview.stopRefresh();
        xscrollview.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // Stops an earlier picture thread before reloading, so two threads do not add images into
        // the same list.
        if(picLoadThread!=null&&picLoadThread.isAlive()){
            picLoadThread.interrupt();
        }
        updatePostDetail();
        // Called right after the request is sent, so the refresh indicator stops before the
        // response arrives.
        onLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause to report the page session for analytics.
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    private void showLoadingTip() {
        layout_tip.setVisibility(View.VISIBLE);
        // Not clickable while loading, so taps cannot start duplicate requests.
        layout_tip.setClickable(false);
        xscrollview.setVisibility(View.GONE);
        iv_tip.setImageResource(R.drawable.anim_common_loading);
        ((AnimationDrawable) iv_tip.getDrawable()).start();
        tv_tip.setText("努力加载中...");
    }

    private void showFailedTip() {
        layout_tip.setVisibility(View.VISIBLE);
        // The only tip state that accepts taps, and a tap retries the load.
        layout_tip.setClickable(true);
        xscrollview.setVisibility(View.GONE);
        // Checked because the current image may already be a static tip image.
        if (iv_tip.getDrawable() instanceof AnimationDrawable)
            ((AnimationDrawable) iv_tip.getDrawable()).stop();
        iv_tip.setImageResource(R.drawable.common_tip_network_error);
        tv_tip.setText("网络不给力哦");
    }

    private void showNullTip() {
        layout_tip.setVisibility(View.VISIBLE);
        // A deleted post offers no retry.
        layout_tip.setClickable(false);
        xscrollview.setVisibility(View.GONE);
        if (iv_tip.getDrawable() instanceof AnimationDrawable)
            ((AnimationDrawable) iv_tip.getDrawable()).stop();
        iv_tip.setImageResource(R.drawable.square_tip_post_not_exist);
        tv_tip.setText("帖子已被删除");
    }

    private void showContent() {
        layout_tip.setVisibility(View.GONE);
        xscrollview.setVisibility(View.VISIBLE);
        if (iv_tip.getDrawable() instanceof AnimationDrawable)
            ((AnimationDrawable) iv_tip.getDrawable()).stop();
    }

    @Override
    public void onDestroy() {
        // After this point, any picture results still posted to the UI thread see a null imageList
        // and are dropped.
        super.onDestroy();
        ShareSDK.stopSDK(getActivity());

        if (imageList != null) {
            imageList.clear();
            imageList = null;
        }
        // The event is posted only if the follow state now differs from the state at the last
        // load, and only when a post was ever loaded.
        if(post != null && focusState != post.getIscollect()){
            EventBus.getDefault().post(new AppEvent(50));// 关注变化
        }

    }

    /**
     * Like the other listeners, it is static and holds the fragment through a WeakReference, so a
     * pending request does not keep a destroyed fragment alive. If the fragment has been
     * collected, the callback does nothing.
     */
    static class MDeleteCommentRequestListener implements OnAppRequestListener {
        private WeakReference<Object> reference;
        public MDeleteCommentRequestListener(Object object){
            reference = new WeakReference<>(object);
        }
        @Override
        public void onAppRequest(int code, String message, Object obj) {
            PostDetailFragment1 fragment = (PostDetailFragment1) reference.get();
            if(fragment != null){
                if (code == 0) {
                    fragment.deleteComment();
                } else {
                    fragment.ShowToast("删除失败");
                }
                // The loading dialog opened by commentReply is closed on both success and failure.
                fragment.cancelLoadingDialog();
            }
        }
    }

    static class MCreateCommentRequestListener implements OnAppRequestListener {
        private WeakReference<Object> reference;
        public MCreateCommentRequestListener(Object object){
            reference = new WeakReference<>(object);
        }
        @Override
        public void onAppRequest(int code, String message, Object obj) {
            PostDetailFragment1 fragment = (PostDetailFragment1) reference.get();
            if(fragment != null){
                if (code == 0) {
                    Comment comment = (Comment) obj;
                    // Tags the new comment with the nickname it replied to, which is either the
                    // post author or the tapped comment's author.
                    comment.setTonickname(fragment.toNickname);
                    fragment.updateComments(comment);
                    // Clears the reply box's stored values only after a successful send, so failed
                    // input stays for a retry.
                    fragment.replyFragment.resetParams();

                    UtilsLog.e("PostDetailFragment", "comment success");
                } else {
                    fragment.ShowToast("网络异常");
                    UtilsLog.e("PostDetailFragment", "comment failed");
                }
                fragment.cancelLoadingDialog();
            }
        }
    }

    static class MFocusRequestListener implements OnAppRequestListener {
        private WeakReference<Object> reference;
        public MFocusRequestListener(Object object){
            reference = new WeakReference<>(object);
        }
        @Override
        public void onAppRequest(int code, String message, Object obj) {
            PostDetailFragment1 fragment = (PostDetailFragment1) reference.get();
            if(fragment != null){
                if (code == 0) {
                    fragment.updateCollect();
                } else {
                    fragment.ShowToast("网络异常");
                }
                fragment.cancelLoadingDialog();
            }
        }
    }

    static class MGoodRequestListener implements OnAppRequestListener{
        private WeakReference<Object> reference;
        public MGoodRequestListener(Object object) {
            reference = new WeakReference<>(object);
        }
        @Override
        public void onAppRequest(int code, String message, Object obj) {
            PostDetailFragment1 fragment = (PostDetailFragment1) reference.get();
            if(fragment != null) {
                if (code == 0) {
                    fragment.updateGood();
                } else {
                    fragment.ShowToast("网络异常");
                }
                fragment.cancelLoadingDialog();
            }
        }
    }

    static class MDetailRequestListener implements OnAppRequestListener{
        private WeakReference<Object> reference;
        public MDetailRequestListener(Object object) {
            reference = new WeakReference<>(object);
        }
        @Override
        public void onAppRequest(int code, String message, Object obj) {
            PostDetailFragment1 fragment = (PostDetailFragment1) reference.get();
            if(fragment != null) {
                if (code == 0) {
                    // Replaces the whole post object and refills every view from it.
                    fragment.post = (Posts) obj;
                    fragment.initView();
                } else if (code == -1) {
                    if (!fragment.xscrollview.isShown()) {
                        fragment.showNullTip();
                    } else {
                        fragment.ShowToast("帖子已被删除");
                    }
                    // AppEvent 65 is posted before the screen closes.
                    EventBus.getDefault().post(new AppEvent(65));// 通知帖子已被删除

                    // 2秒后自动关闭当前页面
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After 2000 ms the activity is closed only if it is still the top
                            // one, so a page the user has already left is not affected.
                            if (AppManager.getAppManager().currentActivity() == fragment.getActivity()) {
                                AppManager.getAppManager().finishActivity();
                            }
                        }
                    }, 2000);
                } else {
                    // Any other code is a failure. The failed tip replaces the screen only when no
                    // content is visible, so a failed refresh keeps the loaded post.
                    fragment.ShowToast("网络异常");
                    if (!fragment.xscrollview.isShown()) {
                        fragment.showFailedTip();
                    }
                }
            }
        }
    }

    /**
     * Applies a fetched video thumbnail URL to the video image. On failure the image is left
     * unset.
     */
    static class MThumbnailRequestListener implements OnAppRequestListener{

        private WeakReference<Object> reference;
        public MThumbnailRequestListener(Object object) {
            reference = new WeakReference<>(object);
        }

        @Override
        public void onAppRequest(int code, String message, Object obj) {
            PostDetailFragment1 fragment = (PostDetailFragment1) reference.get();
            if(fragment != null){
                if (code == 0) {
                    // The result object is expected to be the thumbnail URL string.
                    ImageUtil.asyncLoadImage((String) obj, fragment.iv_video, 3);
                }
            }
        }
    }
}
