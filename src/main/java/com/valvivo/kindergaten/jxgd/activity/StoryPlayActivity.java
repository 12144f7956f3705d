/*
 * Shows a story audio player screen that controls MP3PlayerService through start-service intents
 * and broadcasts, and mirrors the state the service reports back. onCreate reads the current
 * track, list index, play mode, duration and play state from the launching intent's extras,
 * registers PlayerReceiver, and then has initView paint the screen and attach every listener.
 * Button clicks send the service an intent carrying an MSG code, or broadcast CTL_ACTION and
 * REPEAT_ACTION with the play-mode number. PlayerReceiver updates the progress, duration and track
 * details as the service announces them. The story list is the same object AppContext holds, so
 * the collection listener's change to a story's collect flag is seen by both.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.bean.Story;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;
import com.valvivo.kindergaten.jxgd.service.MP3PlayerService;
import com.valvivo.kindergaten.jxgd.util.MediaUtil;
import com.valvivo.kindergaten.jxgd.util.BitmapUtil;
import com.valvivo.kindergaten.jxgd.util.ScreenSizeHolder;
import com.valvivo.kindergaten.jxgd.util.Utils;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.kindergaten.jxgd.widget.percent.PercentRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoryPlayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Unregistered and set to null in onDestroy; the null check there keeps a second unregister
     * from running.
     */
    private PlayerReceiver playerReceiver;
    @ViewInject(R.id.iv_play_loop)
    ImageView iv_play_loop;
    @ViewInject(R.id.iv_play_before)
    ImageView iv_play_before;
    @ViewInject(R.id.iv_play_start)
    ImageView iv_play_start;
    @ViewInject(R.id.iv_play_next)
    ImageView iv_play_next;
    @ViewInject(R.id.iv_play_collection)
    ImageView iv_play_collection;
    @ViewInject(R.id.layout_radio_story)
    PercentRelativeLayout layout_radio_story;
    @ViewInject(R.id.pb_play_progress)
    SeekBar pb_progress;
    @ViewInject(R.id.tv_play_title)
    TextView tv_play_title;
    @ViewInject(R.id.iv_play_icon)
    ImageView iv_play_icon;
    @ViewInject(R.id.tv_play_begin_time)
    TextView tv_begin_time;
    @ViewInject(R.id.tv_play_end_time)
    TextView tv_end_time;

    @ViewInject(R.id.navigation_left_btn)
    ImageView navigation_left_btn;
    @ViewInject(R.id.navigation_title)
    TextView navigation_title;

    /**
     * Filled from the extras; url and listPosition then follow track changes and are resent in
     * every previous, next and seek intent.
     */
    private String title;
    private String url;
    private String cover;
    /**
     * Index of the current track in mp3Infos; it becomes -1 when UPDATE_ACTION lacks "current",
     * and previous_music and next_music clamp or wrap it before indexing.
     */
    private int listPosition;

    /**
     * Playback position from the extras and later from MUSIC_CURRENT broadcasts, shown as text and
     * on the seek bar.
     */
    private int currentTime;

    /**
     * Seek bar maximum; starts from the extras and is replaced by each MUSIC_DURATION broadcast.
     */
    private int duration;

    /**
     * Blurred background; it and bitmapback, its downscaled source, are kept in fields only so
     * onDestroy can recycle them.
     */
    private Bitmap bitmap;
    private Bitmap bitmapback;

    /**
     * Comma-separated story ids from the extras; initView splits it into listCollections, which
     * the collection listener checks before broadcasting an add.
     */
    private String collections = "";

    private List<String> listCollections =  new ArrayList<String>();
    /**
     * Holds the AppContext list reference itself, so an entry changed through either reference is
     * seen through the other.
     */
    private List<Story> mp3Infos;

    private String TAG = "StoryPlayActivity";

    /**
     * 1 is single loop, 2 random and 3 in order, matching the drawables and toasts; a missing
     * "repeatState" extra gives 0, which initView leaves unpainted and the next loop tap turns
     * into 3.
     */
    private int MODE_PLAY = 3;//默认为顺序播放

    /**
     * STATUS_PLAY holds the current state and is compared with STATUS_PLAYING and STATUS_PAUSE by
     * the play button.
     */
    private int STATUS_PLAY = 1;
    private int STATUS_PLAYING = 1;
    private int STATUS_PAUSE = 2;

    private int flag;

    /**
     * From the extras; picks the first play icon and the starting STATUS_PLAY.
     */
    private boolean isPlaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_play);
        // Must run before any ViewInject field is used, since those fields stay null until
        // injection.
        ViewUtils.inject(this);

        mp3Infos = AppContext.getInstance().mp3Infos;

        // The receiver is registered whether or not extras arrived.
        registerReceiver();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        UtilsLog.i(TAG, "oncreate");
        // Without extras initView is skipped, so no click or seek listener is attached and the
        // screen is not painted.
        if(bundle != null) {
            title = bundle.getString("title");
            cover = bundle.getString("cover");
            url = bundle.getString("url");
            listPosition = bundle.getInt("listPosition");
            MODE_PLAY = bundle.getInt("repeatState");
            flag = bundle.getInt("MSG");
            duration = bundle.getInt("duration");
            collections = bundle.getString("collections");
            isPlaying = bundle.getBoolean("isPlaying");
            // Example: isPlaying true gives STATUS_PLAY 1, so the first tap on the play button
            // sends a pause.
            STATUS_PLAY = isPlaying ? STATUS_PLAYING : STATUS_PAUSE;
            currentTime = bundle.getInt("currentTime");

            // Called last because it paints from every field read above.
            initView();
        }
    }

    private void registerReceiver() {
        playerReceiver = new PlayerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valvivo.kindergaten.action.UPDATE_ACTION");
        filter.addAction("com.valvivo.kindergaten.action.MUSIC_CURRENT");
        filter.addAction("com.valvivo.kindergaten.action.MUSIC_DURATION");
        registerReceiver(playerReceiver, filter);
    }

    /**
     * Handles three actions: progress ticks, a new duration, and a change of track by the service.
     */
    public class PlayerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.valvivo.kindergaten.action.MUSIC_CURRENT")) {
                // A missing extra gives -1; a value of 0 updates the time text but leaves the bar
                // where it is.
                currentTime = intent.getIntExtra("currentTime", -1);
                tv_begin_time.setText(MediaUtil.formatTime(currentTime));
                UtilsLog.i(TAG, "传过来进度 : " + currentTime);
                // The max is reset from duration on every tick, so progress is always measured
                // against the latest duration.
                pb_progress.setMax(duration);
                if(currentTime != 0){
                    pb_progress.setProgress(currentTime);
                }
            }else if(action.equals("com.valvivo.kindergaten.action.MUSIC_DURATION")) {
                duration = intent.getIntExtra("duration", -1);
                pb_progress.setMax(duration);
                tv_end_time.setText(MediaUtil.formatTime(duration));
            }else if(action.equals("com.valvivo.kindergaten.action.UPDATE_ACTION")) {
                // The field takes the reported index even when it is -1 or out of range; the
                // bounds check only skips the UI refresh in that case.
                listPosition = intent.getIntExtra("current", -1);
                if(mp3Infos != null && mp3Infos.size() > listPosition && listPosition >= 0) {
                    url = mp3Infos.get(listPosition).getUrl();
                    String cover = mp3Infos.get(listPosition).getCover();
                    // A new track is treated as playing: the state and icon both switch, so the
                    // next tap on play sends a pause.
                    STATUS_PLAY = STATUS_PLAYING;
                    loadSyncPlayUI(true, mp3Infos.get(listPosition).getTitle(), cover);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Paints the title, play icon and collect icon, then loads picPath with Glide into the
     * foreground image and, once it arrives, sizes that image and builds a blurred background from
     * it; the isPlaying parameter hides the field.
     */
    private void loadSyncPlayUI(final boolean isPlaying, String title, String picPath){
        tv_play_title.setText(title);
        if(isPlaying) {
            iv_play_start.setImageResource(R.drawable.story_play_pause);
        }else {
            iv_play_start.setImageResource(R.drawable.story_play_start);
        }

        // The collect icon follows the current story's iscollect flag; a null or empty list or an
        // out-of-range index shows the plain icon.
        if(mp3Infos != null && mp3Infos.size() != 0 && mp3Infos.size() > listPosition && listPosition > -1) {
            if(mp3Infos.get(listPosition).getIscollect() == 1) {
                iv_play_collection.setImageResource(R.drawable.story_play_collection_press);
            }else {
                iv_play_collection.setImageResource(R.drawable.story_play_collection);
            }
        }else {
            iv_play_collection.setImageResource(R.drawable.story_play_collection);
        }

        //加载前景图
        UtilsLog.i(TAG, "准备加载图片");
        // Loads through the application context, so the request follows the application's
        // lifecycle rather than this activity's.
        Glide.with(AppContext.getInstance()).load(picPath)
                .placeholder(R.drawable.common_background_image_default)
                .crossFade()
                .error(R.drawable.common_background_image_default)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> glideDrawableTarget, boolean b) {
                        // Returning false lets Glide go on to show the error drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> glideDrawableTarget, boolean b, boolean b1) {
                        UtilsLog.i(TAG,"onResourceReady");
                        UtilsLog.i(TAG, "设置完高斯背景图");
                        //获取glideDrawable的宽高
                        int h = glideDrawable.getIntrinsicHeight();
                        int w = glideDrawable.getIntrinsicWidth();
                        // Height is 0.6184 of the screen width: a 1080-pixel-wide screen gives
                        // (int) 667.87 = 667.
                        int forepicHeight = (int) (
                                ScreenSizeHolder.screenWidth * 0.6184
                                );
                        //设置控件的高度
                        iv_play_icon.getLayoutParams().height = forepicHeight;
                        //按图片比例设置控件的宽度
                        iv_play_icon.getLayoutParams().width = (int) ((w * 1.0 / h) * forepicHeight);

                        // Set by hand because returning true below tells Glide the listener has
                        // handled the resource, so the target is not given it.
                        iv_play_icon.setImageDrawable(glideDrawable);

                        //将图片转换bitmap 用来设置高斯模糊背景
                        bitmapback = BitmapUtil.getBitmapByDrawable(glideDrawable);
                        UtilsLog.i(TAG, "转换bitmap");
                        if (bitmapback != null) {
                            //缩小bitmap为原来的2/5
                            int dstHeight = bitmapback.getHeight() * 2 / 5;
                            int dstWidh = bitmapback.getWidth() * 2 / 5;
                            bitmapback = BitmapUtil.resizeBitmap(bitmapback, dstWidh, dstHeight, 0);
                            bitmap = BitmapUtil.fastblur(AppContext.getInstance(), bitmapback, 75);
                            UtilsLog.i(TAG,"拿到高斯图");
                            Drawable bd = new BitmapDrawable(getResources(), bitmap);
                            layout_radio_story.setBackground(bd);
                            UtilsLog.i(TAG, "设置完高斯背景图");

                        }
                        return true;
                    }
                })
                .into(iv_play_icon);
        UtilsLog.i(TAG, "loadSyncPlayUI 结束");
    }

    /**
     * Turns the collection string into a list, paints the screen from the fields, and attaches all
     * click and seek listeners; it must run only after onCreate has read the extras.
     */
    private void initView() {
        if (collections != null && collections.length() != 0) {
            String[] collectionArray = collections.split(",");
            // Arrays.asList gives a fixed-size list, which is enough here because only contains is
            // called on it; "12,15" becomes ["12", "15"].
            listCollections = Arrays.asList(collectionArray);
        }

        UtilsLog.i(TAG, "准备loadSyncPlayUI");
        loadSyncPlayUI(isPlaying, title, cover);

        // Max is set before progress, so a currentTime above the bar's default max is not clamped.
        pb_progress.setMax(duration);
        pb_progress.setProgress(currentTime);
        tv_end_time.setText(MediaUtil.formatTime(duration));

        UtilsLog.i(TAG, "开始判断模式");
        // Paints the mode button; any value other than 1, 2 or 3 leaves the layout's default
        // background.
        switch (MODE_PLAY) {
            case 1:
                iv_play_loop.setBackgroundResource(R.drawable.story_play_singleloop);
                break;
            case 2:
                iv_play_loop.setBackgroundResource(R.drawable.story_play_randomplay);
                break;
            case 3:
                iv_play_loop.setBackgroundResource(R.drawable.story_play_orderloop);
                break;
            default:
                break;
        }
        navigation_title.setVisibility(View.VISIBLE);
        navigation_left_btn.setVisibility(View.VISIBLE);

        navigation_left_btn.setOnClickListener(this);
        iv_play_loop.setOnClickListener(this);
        iv_play_before.setOnClickListener(this);
        iv_play_start.setOnClickListener(this);
        iv_play_next.setOnClickListener(this);
        iv_play_collection.setOnClickListener(this);

        // A seek is sent only when the thumb is released, so one drag sends one request.
        pb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                UtilsLog.i(TAG, "滑动滑块，onStopTrackingTouch " + progress);
                pb_progress.setProgress(progress);
                audioTrackChange(progress);
            }
        });
    }

    //顺序播放
    public void repeat_none(){
        UtilsLog.i(TAG,"发送顺序播放给service");
        // Each of the three CTL_ACTION broadcasts carries a "control" code using MODE_PLAY's
        // numbering: 3 in order, 1 single loop, 2 random.
        Intent intent = new Intent("com.valvivo.kindergaten.action.CTL_ACTION");
        intent.putExtra("control", 3);
        sendBroadcast(intent);
    }

    //单曲播放
    public void repeat_one(){
        UtilsLog.i(TAG, "发送单曲播放给service");
        Intent intent = new Intent("com.valvivo.kindergaten.action.CTL_ACTION");
        intent.putExtra("control", 1);
        sendBroadcast(intent);
    }

    //随机播放
    public void shuffleMusic() {
        UtilsLog.i(TAG, "发送随机播放给service");
        Intent intent = new Intent("com.valvivo.kindergaten.action.CTL_ACTION");
        intent.putExtra("control", 2);
        sendBroadcast(intent);
    }

    /**
     * Picks the previous index by mode, resends the chosen track to the service with MSG 5, and
     * does nothing further when the list is null or empty.
     */
    public void previous_music(){
        // The start image stays until an UPDATE_ACTION broadcast repaints through
        // loadSyncPlayUI(true, ...); STATUS_PLAY is not changed here.
        iv_play_start.setImageResource(R.drawable.story_play_start);
        switch (MODE_PLAY){
            // Single loop keeps the same track and only clamps the index into range, for example 7
            // in a list of 5 becomes 4.
            case 1:
                if(listPosition < 0) {
                    listPosition = 0;
                }
                if(mp3Infos != null && mp3Infos.size() > 0 && mp3Infos.size() <= listPosition) {
                    listPosition = mp3Infos.size() - 1;
                }
                break;
            case 2:
                if(mp3Infos == null || mp3Infos.size()==0){
                    break;
                }
                // Random mode takes whatever index Utils.getRandomIndex returns for the list size.
                listPosition = Utils.getRandomIndex(mp3Infos.size());
                break;
            // In-order mode steps back one: with 5 stories, index 0 becomes -1 and the check below
            // wraps it to 4, while a starting -1 first becomes 4 and then 3.
            case 3:
                if(mp3Infos != null && mp3Infos.size() > 0){
                    if(listPosition < 0){
                        listPosition = mp3Infos.size() - 1;
                    }
                }
                --listPosition;
                break;
        }
        if(mp3Infos == null || mp3Infos.size()==0){
            return;
        }
        // Final wrap: any index still out of range goes to the last track.
        if(mp3Infos.size() <= listPosition || listPosition < 0) {
            listPosition = mp3Infos.size() - 1;
        }
        Story mp3Info = mp3Infos.get(listPosition);
        tv_play_title.setText(mp3Info.getTitle());
        url = mp3Info.getUrl();
        Intent intent = new Intent(this, MP3PlayerService.class);
        intent.setAction("com.valvivo.kindergaten.media.MUSIC_SERVICE");
        intent.putExtra("url", mp3Info.getUrl());
        intent.putExtra("listPosition", listPosition);
        intent.putExtra("status", MODE_PLAY);
        intent.putExtra("MSG", 5);
        startService(intent);
    }

    /**
     * Picks the next index by mode and resends the chosen track to the service with MSG 6; unlike
     * previous_music it toasts when no track can be chosen.
     */
    public void next_music(){
        iv_play_start.setImageResource(R.drawable.story_play_start);
        switch (MODE_PLAY){
            case 1:
                if(listPosition < 0) {
                    listPosition = 0;
                }
                if(mp3Infos != null && mp3Infos.size() > 0 && mp3Infos.size() <= listPosition) {
                    listPosition = mp3Infos.size() - 1;
                }
                break;
            case 2:
                if(mp3Infos == null || mp3Infos.size()==0){
                    break;
                }
                listPosition = Utils.getRandomIndex(mp3Infos.size());
                break;
            case 3:
                // With 5 stories, index 4 becomes 5 and wraps to 0.
                ++listPosition;
                if(mp3Infos != null && mp3Infos.size() > 0 && mp3Infos.size() <= listPosition){
                    listPosition = 0;
                }
                break;
        }
        // Reached for a null or empty list or an index past the end; the index is reset to 0 and
        // nothing is sent.
        if(mp3Infos == null || mp3Infos.size()==0 || listPosition > mp3Infos.size() - 1){
            showToast("没有下一首了");
            listPosition = 0;
            return;
        }
        Story mp3Info = mp3Infos.get(listPosition);
        url = mp3Info.getUrl();
        tv_play_title.setText(mp3Info.getTitle());
        Intent intent = new Intent(this, MP3PlayerService.class);
        intent.setAction("com.valvivo.kindergaten.media.MUSIC_SERVICE");
        intent.putExtra("url", mp3Info.getUrl());
        intent.putExtra("status", MODE_PLAY);
        intent.putExtra("listPosition", listPosition);
        intent.putExtra("MSG", 6);
        startService(intent);
    }

    /**
     * Resends the current url, mode and index together with the seek target, so the service gets
     * the full track context along with the position.
     */
    public void audioTrackChange(int progress) {
        Intent intent = new Intent(this, MP3PlayerService.class);
        intent.setAction("com.valvivo.kindergaten.media.MUSIC_SERVICE");
        intent.putExtra("url", url);
        intent.putExtra("status", MODE_PLAY);
        intent.putExtra("listPosition", listPosition);
        // MSG 7 seeks; while paused the service seeks in place and playback stays paused.
        intent.putExtra("MSG", 7);
        intent.putExtra("progress", progress);
        startService(intent);
    }

    @Override
    public void onClick(View v) {
        // Built up front but used only by the play/pause branch.
        Intent intent = new Intent(this, MP3PlayerService.class);
        switch (v.getId()) {
            case R.id.navigation_left_btn:
                finish();
                break;
            case R.id.iv_play_start:
                // While playing, the tap sends MSG 3 and shows the start image; while paused it
                // sends MSG 4 and shows the pause image; the state flips only after the intent is
                // sent.
                if(STATUS_PLAY == STATUS_PLAYING) {
                    iv_play_start.setImageResource(R.drawable.story_play_start);
                    intent.setAction("com.valvivo.kindergaten.media.MUSIC_SERVICE");
                    intent.putExtra("MSG", 3);
                    startService(intent);
                    STATUS_PLAY = STATUS_PAUSE;
                }else if(STATUS_PLAY == STATUS_PAUSE) {
                    iv_play_start.setImageResource(R.drawable.story_play_pause);
                    intent.setAction("com.valvivo.kindergaten.media.MUSIC_SERVICE");
                    intent.putExtra("MSG", 4);
                    startService(intent);
                    STATUS_PLAY = STATUS_PLAYING;
                }
                break;
            case R.id.iv_play_before:
                previous_music();
                break;
            case R.id.iv_play_next:
                next_music();
                break;
            case R.id.iv_play_loop:
                // Cycles 3 to 1 to 2 and back to 3; an unknown value resets to 3 without a
                // CTL_ACTION broadcast, though REPEAT_ACTION below is still sent.
                if(MODE_PLAY == 3) {
                    repeat_one();
                    iv_play_loop.setBackgroundResource(R.drawable.story_play_singleloop);
                    MODE_PLAY = 1;
                }else if(MODE_PLAY == 1) {
                    shuffleMusic();
                    iv_play_loop.setBackgroundResource(R.drawable.story_play_randomplay);
                    MODE_PLAY = 2;
                }else if(MODE_PLAY == 2) {
                    repeat_none();
                    iv_play_loop.setBackgroundResource(R.drawable.story_play_orderloop);
                    MODE_PLAY = 3;
                }else {
                    iv_play_loop.setBackgroundResource(R.drawable.story_play_orderloop);
                    MODE_PLAY = 3;
                }

                // REPEAT_ACTION carries the new mode under "repeatState", the same key onCreate
                // reads from its extras.
                Intent modeIntent = new Intent("com.valvivo.kindergaten.action.REPEAT_ACTION");

                switch (MODE_PLAY){
                    case 1:
                        showToast("单曲循环");
                        modeIntent.putExtra("repeatState", 1);
                        sendBroadcast(modeIntent);
                        break;
                    case 3:
                        showToast("顺序播放");
                        modeIntent.putExtra("repeatState", 3);
                        sendBroadcast(modeIntent);
                        break;
                    case 2:
                        showToast("随机播放");
                        modeIntent.putExtra("repeatState", 2);
                        sendBroadcast(modeIntent);
                        break;
                }
                break;
            case R.id.iv_play_collection:
                collectionStory();
                break;
        }
    }

    /**
     * Decides between collecting and uncollecting the current story and sends that request to the
     * server; the result arrives in CreateCollectRequestListener.
     */
    private void collectionStory() {
        //判断是否已经收藏
        int uidParam = AppServer.getInstance().getAccountInfo().getUid();
        int storyid = 0;
        List<Story> mp3List = AppContext.getInstance().mp3Infos;
        // storyid stays 0 when the index is out of range, and then no request is sent.
        if (mp3List != null && listPosition <= mp3List.size() - 1 && listPosition >= 0) {
            storyid = mp3List.get(listPosition).getStoryid();
        }
        UtilsLog.i(TAG,"准备收藏，storyid is : " + storyid);
        int tag = 1;//tag 1 : 收藏歌曲， 0 ：取消收藏歌曲
        if (mp3List != null && mp3List.size() != 0) {
            // Scans the whole list; any entry with this storyid whose iscollect is 1 turns the
            // request into an uncollect, with tag 0.
            for (int i = 0; i < mp3List.size(); i ++) {
                if (mp3List.get(i) != null && mp3List.get(i).getStoryid() == storyid) {
                    //此首歌曲已被收藏过，则发请求将其取消收藏，反之同理
                    if (mp3List.get(i).getIscollect() == 1) {
                        tag = 0;
                    }
                }
            }
        }
        // A uid or storyid of 0 skips the request without showing the loading dialog.
        if (uidParam != 0 && storyid != 0) {
            showLoadingDialog("");
            // The tag, story id and index are captured now, so the reply is applied to this story
            // even if the track changes before it arrives.
            AppServer.getInstance().collectionStory(uidParam, storyid, tag, new CreateCollectRequestListener(this, tag, mp3Infos.get(listPosition).getStoryid(), listPosition));
        }
    }

    /**
     * Static and holding only a weak reference, so a pending request does not keep the activity
     * alive; once it is gone the reply is dropped, dialog cancel included.
     */
    static class CreateCollectRequestListener implements OnAppRequestListener {

        private WeakReference<Object> reference;
        private int tag;
        private int storyid;
        private int collectionIndex;

        public CreateCollectRequestListener(Object object, int tag, int storyid, int collectionIndex) {
            reference = new WeakReference<Object>(object);
            this.tag = tag;
            this.storyid = storyid;
            this.collectionIndex = collectionIndex;
        }

        @Override
        public void onAppRequest(int code, String message, Object o) {
            // The cast relies on the constructor having been given a StoryPlayActivity.
            StoryPlayActivity storyPlayActivity = (StoryPlayActivity) reference.get();
            if (storyPlayActivity != null) {
                storyPlayActivity.cancelLoadingDialog();
                if (code == 0) {
                    UtilsLog.i("StoryPlayActivity", "收藏成功");
                    // The index is checked against the shared list as it is when the reply
                    // arrives, not as it was when the request was sent.
                    if (collectionIndex >= 0 && collectionIndex < AppContext.getInstance().mp3Infos.size()) {
                        Story story = AppContext.getInstance().mp3Infos.get(collectionIndex);
                        if (tag == 1) {
                            story.setIscollect(1);
                        }else if (tag == 0) {
                            story.setIscollect(0);
                        }
                        // Stores the same object it just changed, and then points the activity's
                        // field at the shared list.
                        AppContext.getInstance().mp3Infos.set(collectionIndex, story);
                        storyPlayActivity.mp3Infos = AppContext.getInstance().mp3Infos;
                    }
                    if (tag == 1) {
                        storyPlayActivity.iv_play_collection.setImageResource(R.drawable.story_play_collection_press);
                        // An add is broadcast only for ids that were not in the collection string
                        // this screen was opened with.
                        if (storyPlayActivity.listCollections != null && !storyPlayActivity.listCollections.contains(""+storyid)) {
                            Intent intent = new Intent("com.valvivo.kindergaten.action.NOTIFY_COLLECTION");
                            intent.putExtra("operation", "add");
                            intent.putExtra("storyid", storyid);
                            storyPlayActivity.sendBroadcast(intent);
                        }
                    }else if (tag == 0) {
                        storyPlayActivity.iv_play_collection.setImageResource(R.drawable.story_play_collection);
                        Intent intent = new Intent("com.valvivo.kindergaten.action.NOTIFY_COLLECTION");
                        intent.putExtra("operation", "delete");
                        intent.putExtra("storyid", storyid);
                        storyPlayActivity.sendBroadcast(intent);
                    }
                }else {
                    // On failure the server's message is shown as a centered toast and the icon is
                    // left unchanged.
                    UtilsLog.i("StoryPlayActivity","收藏失败, message : " + message);
                    storyPlayActivity.showCenterToast(message);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and recycles both bitmaps; the fields are set to null after
        // each step, so a repeated call does nothing more.
        super.onDestroy();
        if (playerReceiver != null) {
            unregisterReceiver(playerReceiver);
            playerReceiver = null;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        if (bitmapback != null && !bitmapback.isRecycled()) {
            bitmapback.recycle();
            bitmapback = null;
        }
    }
}
