/*
 * Runs the story radio screen: a story list, a collected-story list and a bedtime tab, all driving
 * the playback of MP3PlayerService through startService intents that carry an "MSG" code and a
 * playlist index. The shared playlist is AppContext's mp3Infos, and currentPosition indexes into
 * it. The service reports back through broadcasts, which StoryRadioReceiver turns into bottom-bar,
 * bedtime-progress and collection-list updates. The static currentMode gates every control: while
 * it is 4, a bedtime run is active and most actions only show a toast. A sleep timestamp saved in
 * shared preferences and compared with the last six o'clock locks the screen behind a good-night
 * dialog until the next morning.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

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
import com.valvivo.kindergaten.jxgd.util.AppUtils;
import com.valvivo.kindergaten.jxgd.util.BitmapUtil;
import com.valvivo.kindergaten.jxgd.util.GlideUtils;
import com.valvivo.kindergaten.jxgd.util.SharedPreferencesHelper;
import com.valvivo.kindergaten.jxgd.util.TimeUtil;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.kindergaten.jxgd.widget.RecyclerViewOnItemClickLitener;
import com.valvivo.kindergaten.jxgd.widget.SwitchView;
import com.valvivo.kindergaten.jxgd.widget.percent.PercentLinearLayout;
import com.valvivo.kindergaten.jxgd.widget.percent.PercentRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener so every view click, from the tabs to the player controls and the
 * bedtime count buttons, is dispatched through the single switch in onClick.
 */
public class StoryRadioActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.navigation_left_btn)
    ImageView navigation_left_btn;

    @ViewInject(R.id.navigation_title)
    TextView navigation_title;

    @ViewInject(R.id.iv_radio_instructions)
    ImageView navigation_instructions;

    @ViewInject(R.id.iv_play_start)
    ImageView iv_play_start;

    @ViewInject(R.id.iv_play_next)
    ImageView iv_play_next;

    @ViewInject(R.id.iv_play_collection)
    ImageView iv_play_collection;

    @ViewInject(R.id.iv_play_icon)
    ImageView iv_play_icon;

    @ViewInject(R.id.tv_paly_title)
    TextView tv_paly_title;

    @ViewInject(R.id.rcv_radio_list)
    RecyclerView module_radio_list;

    @ViewInject(R.id.v_radio_displaybar)
    View v_display_bar;

    @ViewInject(R.id.rcv_radio_collectionlist)
    RecyclerView module_collectionlist;

    @ViewInject(R.id.pll_radio_hedtime)
    PercentLinearLayout module_hedtime;

    @ViewInject(R.id.rbtn_radio_story)
    RadioButton rbtn_radio_story;

    @ViewInject(R.id.rbtn_radio_collection)
    RadioButton rbtn_radio_collection;

    @ViewInject(R.id.rbtn_radio_bedtime)
    RadioButton rbtn_radio_bedtime;

    @ViewInject(R.id.prl_botton_layout)
    PercentRelativeLayout prl_botton_layout;

    @ViewInject(R.id.swv_only_collection)
    SwitchView swv_only_collection;

    @ViewInject(R.id.tv_play_count3)
    TextView tv_play_count3;

    @ViewInject(R.id.tv_play_count4)
    TextView tv_play_count4;

    @ViewInject(R.id.tv_play_count5)
    TextView tv_play_count5;

    @ViewInject(R.id.tv_play_count6)
    TextView tv_play_count6;

    @ViewInject(R.id.btn_into_hedtime)
    Button btn_into_hedtime;

    /**
     * Created lazily by refreshUI on the first successful response for its tab. Later responses
     * only swap the adapter's list.
     */
    private StoryRadioAdapter mStoryAdapter;
    private StoryRadioAdapter mCollectionAdapter;

    /**
     * Both lists start empty and are replaced wholesale by network responses or by the
     * NOTIFY_COLLECTION rebuild in the receiver, never cleared.
     */
    private List<Story> mStoryDatas = new ArrayList<Story>();
    private List<Story> mCollectionDatas = new ArrayList<Story>();
    /**
     * Set by the switch listener in initView. When true, intoHedTimeMode builds the bedtime
     * playlist from collected stories first.
     */
    private boolean isOnlyCollection = true;
    /**
     * Number of stories for a bedtime run. The four count buttons set it to 3, 4, 5 or 6.
     */
    private int count_hedtime = 3;

    /**
     * Index into AppContext's mp3Infos, not into either adapter list, although item clicks first
     * make the adapter list the playlist. A value of -1 means nothing is selected. Every reader
     * bounds-checks it against the playlist size.
     */
    private int currentPosition = -1;
    private boolean isPlaying;
    /**
     * Static, so it outlives this instance and survives until onCreate resets it to 3 when the
     * service is not running. A value of 4 marks a bedtime run. REPEAT_ACTION broadcasts overwrite
     * it with whatever the service reports.
     */
    static  private int currentMode;
    /**
     * Filled from MUSIC_DURATION broadcasts and only forwarded to StoryPlayActivity.
     */
    private int duration = 0;
    /**
     * Selected tab: -1 for stories, 1 for collections, 0 for bedtime. It also tells getData which
     * list to fetch, and the list listeners drop responses that arrive for a tab no longer shown.
     */
    private int currentType;
    /**
     * Once true, clicking the bedtime tab no longer opens the instructions dialog, for the rest of
     * this instance's life.
     */
    private boolean isFirstcheck;

    /**
     * Dialog kinds for showInstructionDialog. No other values are passed.
     */
    private static int DIALOG_BEDTIME = 1;
    private static int DIALOG_COPYRIGGHT = 2;

    /**
     * Points at the most recent instructions dialog only. Each call replaces it.
     */
    private Dialog pullDialog = null;

    StoryRadioReceiver storyRadioReceiver;

    /**
     * Both timestamps are in epoch milliseconds. When sleepTime is later than morningTime, the
     * screen is locked.
     */
    long morningTime = 0;

    long sleepTime = 0;

    /**
     * bitmapback holds the cover that Glide decoded, and bitmap holds its blurred copy used as the
     * bottom-bar background. Both are recycled in onDestroy.
     */
    private Bitmap bitmap;
    private Bitmap bitmapback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_radio);
        // Must run before any injected view field is touched, because initView and onResume
        // dereference them.
        ViewUtils.inject(this);
        // the last 6 o'clock: this morning's, or yesterday's before 6:00, so a finished bedtime
        // run locks the radio until the next 6 o'clock
        morningTime = TimeUtil.getYesterdayMaxTimeMillis() + 1000 * 60 * 60 * 6;
        // If the computed six o'clock is still ahead of the current time, it is stepped back by
        // 86,400,000 ms, one day.
        if (morningTime > System.currentTimeMillis()) {
            morningTime -= 1000 * 60 * 60 * 24;
        }
        // A default of 0 means no bedtime run has ever finished, so the lock test below is false.
        sleepTime = SharedPreferencesHelper.getInstance(AppContext.getInstance()).getLong("time_sleepmode", 0);
        // Runs on both branches, so the receiver is always registered and the unconditional
        // unregister in onDestroy has a match.
        initParam();
        // Locked path: views are not wired and no data is loaded. The good-night dialog is the
        // only interaction, and its back arrow, cancel or the back key finish the activity.
        if (sleepTime > morningTime) {
            showBedDialog(2);
        }else {
            // A mode left at 4 by an earlier instance would block every control, so it is reset to
            // 3 when no player service is running.
            if(!AppUtils.isServiceWork(AppContext.getInstance(), "com.valvivo.kindergaten.jxgd.service.MP3PlayerService")){
                currentMode = 3;
                UtilsLog.i("StoryRadioActivity", "服务没有运行");
            }else {
                UtilsLog.i("StoryRadioActivity", "服务正在运行");
            }
            UtilsLog.i("StoryRadioActivity", "currentMode is : " + currentMode);
            // currentType is -1 here (set in initParam), so the story list of type 1 is fetched
            // first.
            getData();
            initView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed from the shared playlist on every resume instead of being cached, so the icon
        // follows flag changes made while another screen was in front.
        if(isCollectioned()){
            iv_play_collection.setImageResource(R.drawable.story_main_collection_press);
        }else {
            iv_play_collection.setImageResource(R.drawable.story_main_collection);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled check keeps a second recycle from reaching an already freed bitmap.
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
            bitmap = null;
        }
        if(bitmapback != null && !bitmapback.isRecycled()){
            bitmapback.recycle();
            bitmapback = null;
        }
        unregisterReceiver(storyRadioReceiver);
    }

    private void initParam(){
        storyRadioReceiver = new StoryRadioReceiver();
        IntentFilter filter = new IntentFilter();
        // The service's progress broadcasts and this class's own NOTIFY_COLLECTION all arrive
        // through this one filter. Actions without a branch in onReceive have no effect.
        filter.addAction("com.valvivo.kindergaten.action.UPDATE_ACTION");
        filter.addAction("com.valvivo.kindergaten.action.MUSIC_CURRENT");
        filter.addAction("com.valvivo.kindergaten.action.MUSIC_DURATION");
        filter.addAction("com.valvivo.kindergaten.action.REPEAT_ACTION");
        filter.addAction("com.valvivo.kindergaten.action.SHUFFLE_ACTION");
        filter.addAction("com.valvivo.kindergaten.action.MUSIC_LOADING_COMPLETE");
        filter.addAction("com.valvivo.kindergaten.action.SLEEP_MODE");
        filter.addAction("com.valvivo.kindergaten.action.NOTIFY_COLLECTION");
        registerReceiver(storyRadioReceiver, filter);
        // Starts on the story tab, matching the list visibility that initView sets.
        currentType = -1;
    }

    private void initView(){
        navigation_title.setVisibility(View.VISIBLE);
        navigation_title.setText("故事电台");
        navigation_left_btn.setVisibility(View.VISIBLE);
        navigation_left_btn.setOnClickListener(this);
        navigation_instructions.setOnClickListener(this);
        // Initial visibility matches currentType -1: the story list is shown and the collection
        // list and bedtime panel are hidden.
        module_radio_list.setVisibility(View.VISIBLE);
        module_collectionlist.setVisibility(View.GONE);
        module_hedtime.setVisibility(View.GONE);
        rbtn_radio_story.setOnClickListener(this);
        rbtn_radio_collection.setOnClickListener(this);
        rbtn_radio_bedtime.setOnClickListener(this);
        prl_botton_layout.setOnClickListener(this);
        btn_into_hedtime.setOnClickListener(this);
        tv_play_count3.setOnClickListener(this);
        tv_play_count4.setOnClickListener(this);
        tv_play_count5.setOnClickListener(this);
        tv_play_count6.setOnClickListener(this);
        iv_play_start.setOnClickListener(this);
        iv_play_next.setOnClickListener(this);
        iv_play_collection.setOnClickListener(this);
        module_radio_list.setLayoutManager(new LinearLayoutManager(this));
        module_collectionlist.setLayoutManager(new LinearLayoutManager(this));
        // The switch is the only writer of isOnlyCollection after construction.
        swv_only_collection.setSlideListener(new SwitchView.SlideListener() {
            @Override
            public void open() {
                isOnlyCollection = true;
            }

            @Override
            public void close() {
                isOnlyCollection = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.navigation_left_btn:
                // Leaving ends playback, except during a bedtime run, whose service keeps playing
                // after the activity finishes.
                if(currentMode != 4){
                    Intent stopServiceIntent = new Intent(StoryRadioActivity.this, MP3PlayerService.class);
                    stopService(stopServiceIntent);
                }
                finish();
                break;
            case R.id.prl_botton_layout:
                if(currentMode == 4){
                    showCenterToast("睡前模式不支持");
                }else {
                    UtilsLog.i("StoryRadioActivity", "底部点击了跳转");
                    // Opens the full player only when currentPosition points into the playlist, so
                    // nothing happens before a story has been picked.
                    if (
                            AppContext.getInstance().mp3Infos != null
                                    && AppContext.getInstance().mp3Infos.size() > currentPosition
                                    && currentPosition >= 0
                            ) {
                        Story mp3Info = AppContext.getInstance().mp3Infos.get(currentPosition);
                        String collections = "";
                        // Collected ids are joined with a trailing comma, e.g. ids 5 and 9 give
                        // "5,9,". An empty collection list gives "".
                        if(mCollectionDatas != null && mCollectionDatas.size() != 0){
                            for (int i = 0; i < mCollectionDatas.size(); i++) {
                                collections += mCollectionDatas.get(i).getStoryid() + ",";
                            }
                        }

                        Intent intent = new Intent(this, StoryPlayActivity.class);
                        intent.putExtra("title", mp3Info.getTitle());
                        intent.putExtra("url", mp3Info.getUrl());
                        intent.putExtra("cover", mp3Info.getCover());
                        intent.putExtra("listPosition", currentPosition);
                        intent.putExtra("duration", duration);
                        // The playback position passed is always 0. Only the duration comes from
                        // the service broadcast.
                        intent.putExtra("currentTime", 0);
                        intent.putExtra("repeatState", currentMode);
                        intent.putExtra("collections", collections);
                        UtilsLog.i("StoryRadioActivity", "传递收藏集 : " + collections);
                        intent.putExtra("isPlaying", isPlaying);
                        intent.putExtra("MSG", 8);
                        startActivity(intent);
                        UtilsLog.i("StoryRadioActivity", "开始跳转");
                    }
                }

                break;
            case R.id.iv_play_start:
                if(currentMode == 4){
                    showCenterToast("睡前模式不支持");
                }else {
                    Intent startIntent = new Intent(StoryRadioActivity.this, MP3PlayerService.class);
                    // Toggles on the local isPlaying flag rather than on service state: MSG 3 is
                    // sent when pausing and MSG 4 when resuming. The icon always shows the action
                    // the next tap will take.
                    if (isPlaying) {
                        UtilsLog.i("StoryRadioActivity", "暂停播放，播放图标");
                        this.iv_play_start.setImageResource(R.drawable.story_main_start);
                        startIntent.setAction("com.valvivo.kindergaten.media.MUSIC_SERVICE");
                        startIntent.putExtra("MSG", 3);
                        startService(startIntent);
                        isPlaying = false;
                    } else {
                        if (isCollectioned()) {
                            iv_play_collection.setImageResource(R.drawable.story_main_collection_press);
                        } else {
                            iv_play_collection.setImageResource(R.drawable.story_main_collection);
                        }
                        UtilsLog.i("StoryRadioActivity", "开始播放，暂停图标");
                        this.iv_play_start.setImageResource(R.drawable.story_main_pause);
                        startIntent.setAction("com.valvivo.kindergaten.media.MUSIC_SERVICE");
                        startIntent.putExtra("MSG", 4);
                        startService(startIntent);
                        isPlaying = true;
                    }
                }
                break;
            case R.id.iv_play_next:
                if(currentMode == 4){
                    showCenterToast("睡前模式不支持");
                }else {
                    // The loading dialog is closed by the MUSIC_LOADING_COMPLETE broadcast, or
                    // directly by next() when the list is exhausted.
                    showLoadingDialog("下一首...");
                    this.iv_play_start.setImageResource(R.drawable.story_main_pause);
                    isPlaying = true;
                    next();
                }
                break;
            case R.id.iv_play_collection:
                if (currentMode == 4) {
                    showCenterToast("睡前模式不支持");
                } else {
                    collectionStory();
                }
                break;
            case R.id.iv_radio_instructions:
                showInstructionDialog(DIALOG_COPYRIGGHT);
                break;
            // Exactly one count button carries the pressed background at a time, and count_hedtime
            // mirrors it.
            case R.id.tv_play_count3:
                count_hedtime = 3;
                tv_play_count3.setBackgroundResource(R.drawable.circle_bg_btn_radio_press);
                tv_play_count4.setBackgroundResource(R.drawable.circle_bg_btn_radio);
                tv_play_count5.setBackgroundResource(R.drawable.circle_bg_btn_radio);
                tv_play_count6.setBackgroundResource(R.drawable.circle_bg_btn_radio);
                break;
            case R.id.tv_play_count4:
                count_hedtime = 4;
                tv_play_count3.setBackgroundResource(R.drawable.circle_bg_btn_radio);
                tv_play_count4.setBackgroundResource(R.drawable.circle_bg_btn_radio_press);
                tv_play_count5.setBackgroundResource(R.drawable.circle_bg_btn_radio);
                tv_play_count6.setBackgroundResource(R.drawable.circle_bg_btn_radio);
                break;
            case R.id.tv_play_count5:
                count_hedtime = 5;
                tv_play_count3.setBackgroundResource(R.drawable.circle_bg_btn_radio);
                tv_play_count4.setBackgroundResource(R.drawable.circle_bg_btn_radio);
                tv_play_count5.setBackgroundResource(R.drawable.circle_bg_btn_radio_press);
                tv_play_count6.setBackgroundResource(R.drawable.circle_bg_btn_radio);
                break;
            case R.id.tv_play_count6:
                count_hedtime = 6;
                tv_play_count3.setBackgroundResource(R.drawable.circle_bg_btn_radio);
                tv_play_count4.setBackgroundResource(R.drawable.circle_bg_btn_radio);
                tv_play_count5.setBackgroundResource(R.drawable.circle_bg_btn_radio);
                tv_play_count6.setBackgroundResource(R.drawable.circle_bg_btn_radio_press);
                break;
            case R.id.btn_into_hedtime:
                intoHedTimeMode();
                break;
            case R.id.rbtn_radio_story:
                // The bottom player bar is shown on both list tabs and hidden on the bedtime tab.
                prl_botton_layout.setVisibility(View.VISIBLE);
                clickStory();
                break;
            case R.id.rbtn_radio_collection:
                prl_botton_layout.setVisibility(View.VISIBLE);
                clickCollection();
                break;
            case R.id.rbtn_radio_bedtime:
                clickBedtime();
                prl_botton_layout.setVisibility(View.GONE);
                // The bedtime instructions appear once per activity instance, and not at all while
                // a bedtime run is already active.
                if(!isFirstcheck && currentMode != 4){
                    showInstructionDialog(DIALOG_BEDTIME);
                }
                isFirstcheck = true;
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the collected flag of the story at currentPosition through the server. The result
     * and the list updates are handled in CreateCollectRequestListener.
     */
    private void collectionStory(){
        int uidParam = AppServer.getInstance().getAccountInfo().getUid();
        List<Story> mp3Infos = AppContext.getInstance().mp3Infos;
        int storyid = 0;
        // Out-of-range or unset positions leave storyid at 0, which blocks the request below.
        if (mp3Infos != null && currentPosition <= mp3Infos.size() - 1 && currentPosition >= 0) {
            storyid = mp3Infos.get(currentPosition).getStoryid();
        }
        // 1 = collect, 0 = cancel collection
        int tag = -1;
        if(storyid != 0){
            if(isCollectioned()){
                tag = 0;
            }else {
                tag = 1;
            }
        }
        // The request is sent only for a logged-in uid, a real story id and a decided tag. The
        // Story object is captured now, so the later broadcast uses this story's id even if
        // currentPosition changes meanwhile.
        if (uidParam != 0 && storyid != 0 && tag != -1) {
            showLoadingDialog("");
            AppServer.getInstance().collectionStory(uidParam, storyid, tag, new CreateCollectRequestListener(this, tag, mp3Infos.get(currentPosition)));
        }
    }

    /**
     * Returns false when there is no playlist or no valid position, so icons fall back to the
     * unpressed image.
     */
    private boolean isCollectioned(){
        List<Story> mp3Infos = AppContext.getInstance().mp3Infos;
        if(mp3Infos != null && mp3Infos.size() > currentPosition && currentPosition >= 0 && mp3Infos.get(currentPosition).getIscollect() == 1){
            return  true;
        }else {
            return false;
        }
    }

    public void next() {
        // The index is advanced before the bounds check, so at the end it stays one past the last
        // item. For example, size 5 and position 4 becomes 5, which shows the toast, and
        // isCollectioned then returns false.
        currentPosition = currentPosition + 1;
        List<Story> mp3Infos = AppContext.getInstance().mp3Infos;
        if (currentPosition <= mp3Infos.size() - 1) {
            Story mp3Info = mp3Infos.get(currentPosition);
            loadSyncPlayUI(true, mp3Info.getTitle(), mp3Info.getCover());
            Intent intent = new Intent(StoryRadioActivity.this, MP3PlayerService.class);
            intent.setAction("com.valvivo.kindergaten.media.MUSIC_SERVICE");
            intent.putExtra("listPosition", currentPosition);
            intent.putExtra("url", mp3Info.getUrl());
            // MSG 6 carries the new index and url, so the service switches stories without the
            // activity resending a whole playlist.
            intent.putExtra("MSG", 6);
            startService(intent);
            if(isCollectioned()){
                iv_play_collection.setImageResource(R.drawable.story_main_collection_press);
            }else {
                iv_play_collection.setImageResource(R.drawable.story_main_collection);
            }
        } else {
            cancelLoadingDialog();
            Toast.makeText(StoryRadioActivity.this, "没有下一首了", Toast.LENGTH_SHORT).show();
        }
    }

    private void showInstructionDialog(int dialogType){
        // A fresh dialog is built on every call. The confirm view dismisses whichever dialog
        // pullDialog points at.
        pullDialog = new Dialog(this, R.style.Dialog_Fullscreen);
        pullDialog.setContentView(R.layout.dialog_storyradio_rules);
        ImageView iv_radio_icon = (ImageView) pullDialog.findViewById(R.id.iv_radio_icon);
        TextView iv_radio_title = (TextView) pullDialog.findViewById(R.id.iv_radio_title);
        TextView iv_radio_comfig = (TextView) pullDialog.findViewById(R.id.iv_radio_comfig);
        // Any other dialogType keeps the layout's default icon and text.
        if(dialogType == DIALOG_BEDTIME){
            iv_radio_icon.setImageResource(R.drawable.dialog_radio_bedtime);
            iv_radio_title.setText("选择睡前模式，设定好今晚播放的数量，孩子再闹也不怕");
        }else if(dialogType == DIALOG_COPYRIGGHT){
            iv_radio_icon.setImageResource(R.drawable.dialog_radio_copyright);
            iv_radio_title.setText("这是一群格外喜欢给孩子讲故事的爸爸妈妈，她们用业余时间录制了这些节目，我们筛选了其中最精良的作品陈列在这里。");
        }

        iv_radio_comfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pullDialog != null && pullDialog.isShowing()){
                    pullDialog.dismiss();
                }
            }
        });
        pullDialog.show();
    }

    private void clickStory(){
        // Clicking the tab that is already selected does nothing, so repeat taps never refetch.
        if(currentType != -1){
            currentType = -1;
            this.rbtn_radio_story.setChecked(true);
            setTablineMargin(this.v_display_bar, 0);
            this.module_radio_list.setVisibility(View.VISIBLE);
            this.module_collectionlist.setVisibility(View.GONE);
            this.module_hedtime.setVisibility(View.GONE);
            // Fetches only while the list is still empty. An empty server answer therefore leads
            // to a new request on the next tab switch.
            if(mStoryDatas == null || mStoryDatas.size() == 0){
                getData();
            }
        }
    }

    private void clickCollection(){
        // Same guard as clickStory, with the tab line moved to the second third of the screen.
        if(currentType != 1){
            currentType = 1;
            this.rbtn_radio_collection.setChecked(true);
            setTablineMargin(this.v_display_bar, 1);
            module_radio_list.setVisibility(View.GONE);
            module_collectionlist.setVisibility(View.VISIBLE);
            module_hedtime.setVisibility(View.GONE);
            if(mCollectionDatas == null || mCollectionDatas.size() == 0){
                getData();
            }
        }

    }

    private void clickBedtime(){
        // The bedtime tab loads no data. While a run is active, it reopens the progress dialog.
        if(currentType != 0){
            currentType = 0;
            this.rbtn_radio_bedtime.setChecked(true);
            setTablineMargin(this.v_display_bar, 2);
            module_radio_list.setVisibility(View.GONE);
            module_collectionlist.setVisibility(View.GONE);
            module_hedtime.setVisibility(View.VISIBLE);
            if(currentMode == 4){
                showBedDialog(1);
            }
        }

    }

    /**
     * The isPlaying parameter shadows the field and only picks the play or pause icon. The field
     * itself is left unchanged.
     */
    private void loadSyncPlayUI(boolean isPlaying, String title, String picPath){
        this.tv_paly_title.setText(title);
        if(isPlaying){
            this.iv_play_start.setImageResource(R.drawable.story_main_pause);
        }else {
            this.iv_play_start.setImageResource(R.drawable.story_main_start);
        }
        // Loads through the application context, so the request is not bound to this activity's
        // lifecycle.
        Glide.with(AppContext.getInstance())
                .load(picPath)
                .centerCrop()
                .placeholder(R.drawable.common_background_image_default)
                .crossFade()
                .listener(new RequestListener<String, GlideDrawable>() {
                    // Returning false lets Glide show the error drawable itself.
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> glideDrawableTarget, boolean b) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> glideDrawableTarget, boolean b, boolean b1) {
                        // The listener returns false after blurring, so Glide still places the
                        // drawable into iv_play_icon as well.
                        bitmapback = BitmapUtil.getBitmapByDrawable(glideDrawable);
                        if(bitmapback != null){
                            // blurred cover as the bottom bar background
                            bitmap = BitmapUtil.fastblur(AppContext.getInstance(), bitmapback, 80);
                            Drawable bd = new BitmapDrawable(getResources(), bitmap);
                            prl_botton_layout.setBackground(bd);
                        }
                        return false;
                    }
                })
                .error(R.drawable.common_background_image_default)
                .into(iv_play_icon);
    }

    private void setTablineMargin(View tabline, int index) {
        // Left margin is an index-th third of the screen width, e.g. width 1080 and index 2 give
        // 720 px, which puts the underline under the third tab.
        int curWidth = (int) (this.getWindowManager().getDefaultDisplay().getWidth() * index / 3.0);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tabline
                .getLayoutParams();
        params.setMargins(curWidth, 0, 0, 0);
        tabline.setLayoutParams(params);

    }

    private void refreshUI(){
        // Picks the list by currentType. The list listeners return before calling this when the
        // tab has changed, so the type matches the data just stored.
        if(currentType == -1){
            if(mStoryAdapter == null){
                mStoryAdapter = new StoryRadioAdapter(mStoryDatas);
                module_radio_list.setAdapter(mStoryAdapter);
                mStoryAdapter.setOnItemClickLitener(new RecyclerViewOnItemClickLitener() {
                    @Override
                    public void onItemClick(View view, final int position) {
                        if (currentMode == 4) {
                            showCenterToast("睡前模式不支持");
                        } else {
                            UtilsLog.i("StoryRadioActivity", "点击item播放");
                            showLoadingDialog("准备播放...");
                            currentPosition = position;
                            isPlaying = true;
                            // The adapter's list object itself becomes the shared playlist, so
                            // flag changes made through mp3Infos also show in mStoryDatas.
                            AppContext.getInstance().mp3Infos = mStoryAdapter.getList();
                            loadSyncPlayUI(true, AppContext.getInstance().mp3Infos.get(currentPosition).getTitle(), AppContext.getInstance().mp3Infos.get(currentPosition).getCover());
                            Story mp3Info = mStoryAdapter.getList().get(position);
                            // MSG 1 with mode 3 starts this story through play(), which first
                            // broadcasts the mode.
                            play(mp3Info.getUrl(), 1, 3);
                            if (isCollectioned()) {
                                iv_play_collection.setImageResource(R.drawable.story_main_collection_press);
                            } else {
                                iv_play_collection.setImageResource(R.drawable.story_main_collection);
                            }
                            // Records the play on the server when both ids are non-zero. The reply
                            // only reaches the log.
                            int uid = AppServer.getInstance().getAccountInfo().getUid();
                            int storyId = mp3Info.getStoryid();
                            if (uid != 0 && storyId != 0) {
                                AppServer.getInstance().createPlay(uid, storyId, new CreatePlayRequestListener(StoryRadioActivity.this));
                            }
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                });

            }else {
                // An empty list never replaces the adapter's data.
                if(mStoryDatas != null && mStoryDatas.size() != 0){
                    mStoryAdapter.setList(mStoryDatas);
                }
            }
        }else if(currentType == 1){
            if(mCollectionAdapter == null){
                mCollectionAdapter = new StoryRadioAdapter(mCollectionDatas);
                module_collectionlist.setAdapter(mCollectionAdapter);
                mCollectionAdapter.setOnItemClickLitener(new RecyclerViewOnItemClickLitener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (currentMode == 4) {
                            showCenterToast("睡前模式不支持");
                        } else {
                            // Same flow as a story click, but without the loading dialog, so the
                            // collection list becomes the playlist.
                            currentPosition = position;
                            isPlaying = true;
                            AppContext.getInstance().mp3Infos = mCollectionAdapter.getList();
                            loadSyncPlayUI(true, AppContext.getInstance().mp3Infos.get(currentPosition).getTitle(), AppContext.getInstance().mp3Infos.get(currentPosition).getCover());
                            Story mp3Info = mCollectionAdapter.getList().get(position);
                            play(mp3Info.getUrl(), 1, 3);
                            if (isCollectioned()) {
                                iv_play_collection.setImageResource(R.drawable.story_main_collection_press);
                            } else {
                                iv_play_collection.setImageResource(R.drawable.story_main_collection);
                            }
                            int uid = AppServer.getInstance().getAccountInfo().getUid();
                            int storyId = mp3Info.getStoryid();
                            if (uid != 0 && storyId != 0) {
                                AppServer.getInstance().createPlay(uid, storyId, new CreatePlayRequestListener(StoryRadioActivity.this));
                            }
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                });
            }else {
                // Only non-empty collection data reaches the adapter.
                if(mCollectionDatas != null && mCollectionDatas.size() != 0){
                    mCollectionAdapter.setList(mCollectionDatas);
                }
            }
        }
    }



    /**
     * The mode is broadcast on CTL_ACTION first, then the service is started with url, index, MSG
     * code and the same mode as "status".
     */
    public void play(String url, int playerMsg, int modePlay) {
        UtilsLog.i("StoryRadioActivity", "顺序播放");
        repeat_none(modePlay);
        Intent intent = new Intent(StoryRadioActivity.this, MP3PlayerService.class);
        intent.setAction("com.valvivo.kindergaten.media.MUSIC_SERVICE");
        intent.putExtra("url", url);
        intent.putExtra("listPosition", currentPosition);
        intent.putExtra("MSG", playerMsg);
        intent.putExtra("status", modePlay);
        startService(intent);
    }

    /**
     * Carries only the mode value as "control". Whatever receives CTL_ACTION decides its meaning.
     */
    public void repeat_none(int modePlay) {
        Intent intent = new Intent("com.valvivo.kindergaten.action.CTL_ACTION");
        intent.putExtra("control", modePlay);
        sendBroadcast(intent);
    }

    private void getData(){
        // The uid is read on every call. The server type is 1 for stories and 2 for collections,
        // and the bedtime tab (0) fetches nothing.
        int uid = AppServer.getInstance().getAccountInfo().getUid();
        if(currentType == -1){
            showLoadingDialog("");
            AppServer.getInstance().getStorysByType(uid, 1, new StoryRequestListener(this));
        }else if(currentType == 1){
            showLoadingDialog("");
            AppServer.getInstance().getStorysByType(uid, 2, new CollectionRequestListener(this));
        }
    }

    /**
     * Builds the bedtime playlist of up to count_hedtime stories, starts it at index 0 and
     * switches into mode 4.
     */
    private void intoHedTimeMode(){
        currentPosition = 0;
        List<Story> sleepStorys = new ArrayList<Story>();
        if(isOnlyCollection && mCollectionDatas != null && mCollectionDatas.size() != 0){
            // When there are enough collected stories, the first count_hedtime of them are taken
            // in list order.
            if(mCollectionDatas.size() >= count_hedtime){
                for(int i = 0; i < count_hedtime; i++){
                    sleepStorys.add(mCollectionDatas.get(i));
                }
            }else {
                UtilsLog.i("StoryRadioActivity", "开启睡眠模式, 收藏列表不够 : count_hedtime ："  + count_hedtime + ", size : " + mCollectionDatas.size());
                List<String> collectStoryids = new ArrayList<String>();
                for(int i = 0; i < mCollectionDatas.size(); i++){
                    sleepStorys.add(mCollectionDatas.get(i));
                    collectStoryids.add(mCollectionDatas.get(i).getStoryid() + "");
                }
                // fill up with stories that are not already collected
                if(mStoryDatas != null && mStoryDatas.size() != 0){
                    int count = 0;
                    // Worked case: count 5, collections with ids 2 and 8, stories with ids 8, 3,
                    // 4, 9, 1. The limit is 5 - 2 = 3, id 8 is skipped, and 3, 4 and 9 are added,
                    // giving 2, 8, 3, 4, 9.
                    for(int i = 0; i < mStoryDatas.size() && count < count_hedtime - mCollectionDatas.size(); i++){
                        UtilsLog.i("StoryRadioActivity", "count = " + count + ", count_hedtime " + count_hedtime + ", mCollectionDatas size is " + mCollectionDatas.size());
                        // Ids are compared as strings, matching how collectStoryids was filled
                        // above.
                        if(collectStoryids.contains(mStoryDatas.get(i).getStoryid() + "")){
                            UtilsLog.i("StoryRadioActivity", "contains id : " + mStoryDatas.get(i).getStoryid());
                        }else {
                            count++;
                            sleepStorys.add(mStoryDatas.get(i));
                            UtilsLog.i("StoryRadioActivity", "not contains id : " + mStoryDatas.get(i).getStoryid());
                        }
                    }
                }
            }
        }else {
            // Reached when only-collection is off or no collections are loaded. An empty story
            // list ends here without changing mode or playlist.
            if(mStoryDatas == null || mStoryDatas.size() == 0){
                showCenterToast("不好意思，没有可播放的故事");
                return;
            }
            // The strict greater-than sends a list of exactly count_hedtime items to the copy-all
            // branch, which yields the same count_hedtime stories.
            if(mStoryDatas != null && mStoryDatas.size() != 0 && mStoryDatas.size() > count_hedtime){
                for(int i = 0; i < count_hedtime; i++){
                    sleepStorys.add(mStoryDatas.get(i));
                }
            }else {
                for(int i = 0; i < mStoryDatas.size(); i++){
                    sleepStorys.add(mStoryDatas.get(i));
                }
            }
        }

        // With only-collection on and too few stories to fill the gap, the playlist can end
        // shorter than count_hedtime.
        if(sleepStorys != null && sleepStorys.size() != 0){
            UtilsLog.i("StoryRadioActivity", "开启睡眠模式 : " + sleepStorys.size());
            // mp3Infos must be replaced before showBedDialog, which reads its size for the "1/n"
            // progress text.
            currentMode = 4;
            AppContext.getInstance().mp3Infos = sleepStorys;
            showBedDialog(1);
            loadSyncPlayUI(true, AppContext.getInstance().mp3Infos.get(currentPosition).getTitle(), AppContext.getInstance().mp3Infos.get(currentPosition).getCover());
            Story mp3Info = AppContext.getInstance().mp3Infos.get(currentPosition);
            // Plays index 0 with mode 4, then sends one more CTL_ACTION with control 4 after the
            // service has been started.
            play(mp3Info.getUrl(), 1, 4);
            Intent intent = new Intent("com.valvivo.kindergaten.action.CTL_ACTION");
            intent.putExtra("control", 4);
            sendBroadcast(intent);
        }else {
            showCenterToast("不好意思，当前没有可播放的故事");
        }
    }

    private Dialog bedtimeDialog = null;

    /**
     * dialogType 2 is the good-night lock with no exit button. Any other value shows the
     * running-bedtime progress with an exit button.
     */
    private void showBedDialog(int dialogType){
        bedtimeDialog = new Dialog(this, R.style.Dialog_Fullscreen);
        bedtimeDialog.setContentView(R.layout.dialog_storyradio_bedtime);
        ImageView iv_left = (ImageView) bedtimeDialog.findViewById(R.id.iv_left);
        ImageView iv_icon_hedtime_mode = (ImageView) bedtimeDialog.findViewById(R.id.iv_icon_hedtime_mode);
        TextView tv_hedtime_mode_tip = (TextView) bedtimeDialog.findViewById(R.id.tv_hedtime_mode_tip);
        TextView tv_hedtime_mode_progress = (TextView) bedtimeDialog.findViewById(R.id.tv_hedtime_mode_progress);
        TextView btn_exit_bedtime_mode = (TextView) bedtimeDialog.findViewById(R.id.btn_exit_bedtime_mode);
        if(dialogType == 2){
            iv_icon_hedtime_mode.setImageResource(R.drawable.story_dialog_sleeping);
            tv_hedtime_mode_tip.setText("宝宝晚安了，明天再来吧~");
            btn_exit_bedtime_mode.setVisibility(View.GONE);
        }else {
            iv_icon_hedtime_mode.setImageResource(R.drawable.story_dialog_bedtime_mode);
            tv_hedtime_mode_tip.setText("宝宝正在收听睡前故事...");
            btn_exit_bedtime_mode.setVisibility(View.VISIBLE);
        }
        // Progress always starts at 1. A null playlist gives "1/".
        tv_hedtime_mode_progress.setText("1/" + (AppContext.getInstance().mp3Infos == null ? "" : AppContext.getInstance().mp3Infos.size()));
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only hides the progress dialog while bedtime keeps playing. In
                // the locked state it also closes the screen.
                if (bedtimeDialog != null && bedtimeDialog.isShowing()) {
                    bedtimeDialog.dismiss();
                    if(sleepTime > morningTime){
                        finish();
                    }
                }
            }
        });

        btn_exit_bedtime_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving bedtime resets the mode to 3 and stops the service. The playlist and
                // currentPosition are kept as they were.
                currentMode = 3;
                if (bedtimeDialog != null && bedtimeDialog.isShowing()) {
                    bedtimeDialog.dismiss();
                }
                Intent stopServiceIntent = new Intent(StoryRadioActivity.this, MP3PlayerService.class);
                stopService(stopServiceIntent);
            }
        });

        // The cancel listener is attached only in the locked state, so a system back on the dialog
        // also closes the screen.
        if(sleepTime > morningTime){
            bedtimeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }
        // The field always refers to the latest dialog, which is what the receiver updates or
        // dismisses.
        bedtimeDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here, and held-key repeats fall through. Playback
        // stops unless a bedtime run is active.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(currentMode != 4){
                Intent stopServiceIntent = new Intent(StoryRadioActivity.this, MP3PlayerService.class);
                stopService(stopServiceIntent);
            }
            // The locked screen consumes the key after finishing. Otherwise the superclass handles
            // back as usual.
            if(sleepTime > morningTime) {
                if (bedtimeDialog != null && bedtimeDialog.isShowing()) {
                    bedtimeDialog.dismiss();
                }
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by both lists. It keeps a reference to the list it is given, so edits to that list
     * show after a notify.
     */
    class StoryRadioAdapter extends RecyclerView.Adapter<StoryRadioAdapter.MyViewHolder> {
        private List<Story> mDatas;
        private RecyclerViewOnItemClickLitener mOnItemClickLitener;

        public StoryRadioAdapter(List<Story> mDatas) {
            this.mDatas = mDatas;
        }

        public void setOnItemClickLitener(RecyclerViewOnItemClickLitener mOnItemClickLitener) {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }

        public void setList(List<Story> mDatas) {
            this.mDatas = mDatas;
            notifyDataSetChanged();
        }

        public List<Story> getList() {
            return mDatas;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the RecyclerView as parent but not attached, so the row's layout
            // params come from it.
            return new MyViewHolder(LayoutInflater.from(StoryRadioActivity.this).inflate(R.layout.item_activity_story_radio, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            holder.tv_title.setText(mDatas.get(position).getTitle());
            holder.tv_click.setText(mDatas.get(position).getPlaycnt() + "");
            holder.tv_collection.setText(mDatas.get(position).getCollectcnt() + "");
            // The length value is shown as-is with a seconds suffix.
            holder.tv_time.setText(mDatas.get(position).getLength() + "秒");
            GlideUtils.loadATSImage(AppContext.getInstance(), mDatas.get(position).getCover(), holder.iv_icon);
            // Click handlers exist only if the listener was set before binding. refreshUI sets it
            // right after setAdapter.
            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not captured at bind time, so it
                        // follows the current layout after data changes.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView, pos);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView iv_icon;
            private TextView tv_title;
            private TextView tv_click;
            private TextView tv_collection;
            private TextView tv_time;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_title = (TextView) itemView.findViewById(R.id.tv_item_story_title);
                tv_click = (TextView) itemView.findViewById(R.id.tv_item_story_click);
                tv_collection = (TextView) itemView.findViewById(R.id.tv_item_story_collection);
                tv_time = (TextView) itemView.findViewById(R.id.tv_item_story_time);
                iv_icon = (ImageView) itemView.findViewById(R.id.iv_item_story_icon);
            }
        }
    }

    /**
     * Static and weakly referenced, so a pending request neither keeps a finished activity alive
     * nor touches it after collection.
     */
    static class StoryRequestListener implements OnAppRequestListener {
        private WeakReference<Object> reference;

        public StoryRequestListener(Object object) {
            this.reference = new WeakReference<Object>(object);
        }

        @Override
        public void onAppRequest(int code, String message, Object obj) {
            StoryRadioActivity storyRadioActivity = (StoryRadioActivity) reference.get();
            // The response is dropped when the user has left the story tab. The loading dialog
            // shown by getData is not closed on that path.
            if (storyRadioActivity == null || storyRadioActivity.currentType != -1) {
                return;
            }
            storyRadioActivity.cancelLoadingDialog();
            if (code == 0) {
                List<Story> storyList = (List<Story>) obj;
                // An empty or null list keeps whatever was loaded before and does not refresh.
                if (storyList != null && storyList.size() != 0) {
                    storyRadioActivity.mStoryDatas = storyList;
                    storyRadioActivity.refreshUI();
                }
            } else {
                storyRadioActivity.showCenterToast("访问失败!");
            }
        }
    }

    static class CollectionRequestListener implements OnAppRequestListener {
        private WeakReference<Object> reference;

        public CollectionRequestListener(Object object) {
            this.reference = new WeakReference<Object>(object);
        }

        @Override
        public void onAppRequest(int code, String message, Object obj) {
            StoryRadioActivity storyRadioActivity = (StoryRadioActivity) reference.get();
            // Same contract as StoryRequestListener, but for the collection tab (currentType 1).
            if (storyRadioActivity == null || storyRadioActivity.currentType != 1) {
                return;
            }
            storyRadioActivity.cancelLoadingDialog();
            if (code == 0) {
                List<Story> storyList = (List<Story>) obj;
                if (storyList != null && storyList.size() != 0) {
                    storyRadioActivity.mCollectionDatas = storyList;
                    storyRadioActivity.refreshUI();
                }
            } else {
                storyRadioActivity.showCenterToast("访问失败!");
            }
        }
    }

    /**
     * Carries the tag and the Story captured when the request was made, so the broadcast below
     * names the story that was actually toggled.
     */
    static class CreateCollectRequestListener implements OnAppRequestListener {
        private WeakReference<Object> reference;
        private int tag;
        private Story addStory;

        public CreateCollectRequestListener(Object object, int tag, Story addStory) {
            this.reference = new WeakReference<Object>(object);
            this.tag = tag;
            this.addStory = addStory;
        }

        @Override
        public void onAppRequest(int code, String message, Object obj) {
            // Unlike the list listeners, this one applies its result regardless of the selected
            // tab.
            StoryRadioActivity storyRadioActivity = (StoryRadioActivity) reference.get();
            if (storyRadioActivity == null) {
                return;
            }
            storyRadioActivity.cancelLoadingDialog();
            if (code == 0) {
                if (tag == 1) {
                    storyRadioActivity.showCenterToast("收藏成功");
                } else {
                    storyRadioActivity.showCenterToast("取消收藏成功");
                }
                // The flag is written on the playlist entry at the current position, which may be
                // a different story if the position moved during the request.
                if (storyRadioActivity.currentPosition >= 0 && storyRadioActivity.currentPosition < AppContext.getInstance().mp3Infos.size()) {
                    Story story = AppContext.getInstance().mp3Infos.get(storyRadioActivity.currentPosition);
                    if (tag == 1) {
                        story.setIscollect(1);
                    } else if (tag == 0) {
                        story.setIscollect(0);
                    }
                    AppContext.getInstance().mp3Infos.set(storyRadioActivity.currentPosition, story);
                }
                // NOTIFY_COLLECTION reaches this activity's own receiver, which rebuilds both
                // lists.
                if (tag == 1) {
                    storyRadioActivity.iv_play_collection.setImageResource(R.drawable.story_main_collection_press);
                    Intent intent = new Intent("com.valvivo.kindergaten.action.NOTIFY_COLLECTION");
                    intent.putExtra("operation", "add");
                    intent.putExtra("storyid", addStory.getStoryid());
                    storyRadioActivity.sendBroadcast(intent);
                } else if (tag == 0) {
                    storyRadioActivity.iv_play_collection.setImageResource(R.drawable.story_main_collection);
                    Intent intent = new Intent("com.valvivo.kindergaten.action.NOTIFY_COLLECTION");
                    intent.putExtra("operation", "delete");
                    intent.putExtra("storyid", addStory.getStoryid());
                    storyRadioActivity.sendBroadcast(intent);
                }
            } else {
                // On failure, the server's message text is shown as-is.
                storyRadioActivity.showCenterToast(message);
            }
        }
    }

    /**
     * Only logs the outcome, and only while the collection tab is selected.
     */
    static class CreatePlayRequestListener implements OnAppRequestListener {
        private WeakReference<Object> reference;

        public CreatePlayRequestListener(Object object) {
            this.reference = new WeakReference<Object>(object);
        }

        @Override
        public void onAppRequest(int code, String message, Object obj) {
            StoryRadioActivity storyRadioActivity = (StoryRadioActivity) reference.get();
            if (storyRadioActivity == null || storyRadioActivity.currentType != 1) {
                return;
            }
            if (code == 0) {
                UtilsLog.i("StoryRadioActivity", "create play success");
            } else {
                UtilsLog.i("StoryRadioActivity", "create play fail : " + message);
            }
        }
    }

    /**
     * An inner class, so it reads and writes the activity fields directly. Registered receivers
     * run onReceive on the main thread, which makes these view updates possible.
     */
    public class StoryRadioReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.valvivo.kindergaten.action.UPDATE_ACTION")) {
                // The service's index replaces currentPosition, with -1 when the extra is missing.
                // The bottom bar is redrawn only for a valid index.
                currentPosition = intent.getIntExtra("current", -1);
                List<Story> currentPlayList = AppContext.getInstance().mp3Infos;
                if (currentPosition >= 0 && currentPlayList != null && currentPlayList.size() != 0 && currentPlayList.size() > currentPosition) {
                    String imagePath = currentPlayList.get(currentPosition).getCover();
                    loadSyncPlayUI(true, currentPlayList.get(currentPosition).getTitle(), imagePath);
                }
                // Progress is shown one-based, e.g. index 2 of a 4-story playlist reads "3/4".
                if (currentMode == 4 && bedtimeDialog != null && bedtimeDialog.isShowing()) {
                    TextView tv_hedtime_mode_progress = (TextView) bedtimeDialog.findViewById(R.id.tv_hedtime_mode_progress);
                    tv_hedtime_mode_progress.setText((currentPosition + 1) + "/" + AppContext.getInstance().mp3Infos.size());
                }
            } else if (action.equals("com.valvivo.kindergaten.action.MUSIC_LOADING_COMPLETE")) {
                UtilsLog.i("StoryRadioActivity", "接收广播，加载结束");
                cancelLoadingDialog();
            } else if (action.equals("com.valvivo.kindergaten.action.REPEAT_ACTION")) {
                // The service's repeat state overwrites the static mode, and becomes -1 when the
                // extra is absent.
                currentMode = intent.getIntExtra("repeatState", -1);
            } else if (action.equals("com.valvivo.kindergaten.action.MUSIC_DURATION")) {
                duration = intent.getIntExtra("duration", -1);
            } else if (action.equals("com.valvivo.kindergaten.action.SLEEP_MODE")) {
                UtilsLog.i("StoryRadioActivity", "收到睡眠模式通知");
                // Reported when the service signals that the bedtime run is over.
                currentPosition = intent.getIntExtra("current", -1);
                // sleepTime takes the end too, so the good-night dialog below is the locked one
                sleepTime = System.currentTimeMillis();
                // Persisted so the next onCreate compares it with morningTime and opens locked.
                SharedPreferencesHelper.getInstance(AppContext.getInstance()).setLong("time_sleepmode", sleepTime);

                // The progress dialog is closed first, so only the good-night dialog remains.
                if (bedtimeDialog != null && bedtimeDialog.isShowing()) {
                    bedtimeDialog.dismiss();
                }
                UtilsLog.i("StoryRadioActivity", "准备显示小孩睡觉了");
                showBedDialog(2);
            } else if (action.equals("com.valvivo.kindergaten.action.NOTIFY_COLLECTION")) {
                // The story id defaults to 0 when the extra is absent.
                String operation = intent.getStringExtra("operation");
                int storyid = intent.getIntExtra("storyid", 0);
                List<Story> mp3Infos = AppContext.getInstance().mp3Infos;
                Story addStory = null;
                // Rebuilds the story list with the flag changed on the matching entry and keeps
                // that entry as addStory for the collection update below.
                if (mStoryDatas != null && mStoryDatas.size() != 0) {
                    List<Story> newStorys = new ArrayList<Story>();
                    for (int i = 0; i < mStoryDatas.size(); i++) {
                        Story newStory = mStoryDatas.get(i);
                        if (newStory.getStoryid() == storyid) {
                            addStory = newStory;
                            if (operation != null && operation.equals("add")) {
                                newStory.setIscollect(1);
                            } else if (operation != null && operation.equals("delete")) {
                                newStory.setIscollect(0);
                            }
                            newStorys.add(newStory);
                        } else {
                            newStorys.add(newStory);
                        }
                    }
                    mStoryDatas = newStorys;
                    mStoryAdapter.setList(mStoryDatas);
                }
                // Handled only when collections are already loaded. An add needs the story to be
                // found in mStoryDatas and not already collected, and is appended in place. For
                // example, ids 3 and 7 with "add" 9 become 3, 7, 9, and "delete" 7 becomes 3.
                if (mCollectionDatas != null && mCollectionDatas.size() != 0) {
                    List<Story> newCollectionStorys = new ArrayList<Story>();
                    boolean isExist = false;
                    for (int i = 0; i < mCollectionDatas.size(); i++) {
                        Story story = mCollectionDatas.get(i);
                        if (story.getStoryid() != storyid) {
                            newCollectionStorys.add(story);
                        } else {
                            isExist = true;
                        }
                    }
                    if (operation != null && operation.equals("add")) {
                        if (addStory != null && !isExist) {
                            addStory.setIscollect(1);
                            mCollectionDatas.add(addStory);
                        }
                    } else if (operation != null && operation.equals("delete")) {
                        mCollectionDatas = newCollectionStorys;
                    }
                    mCollectionAdapter.setList(mCollectionDatas);
                }
            }
        }
    }
}
