/*
 * Plays one video, taken from the hosting activity's "url" intent extra as an http(s) URL or a
 * local file path, on a SurfaceView with a play button, seek bar and duration label. onCreateView
 * binds the views, builds a MediaPlayer that prepares asynchronously, and starts a Timer task.
 * Every 600 ms that task checks the network and posts numeric codes to alertHandler, which does
 * the view and player work on the main thread. Flags such as isPrepared, isPlaying, needRecover,
 * isFreeze, firstPlay and noWifiPlay carry state between the player callbacks, the surface
 * callbacks, the timer and the handler. onDestroy stops the timer, clears queued messages and
 * releases the player.
 */
package com.valvivo.core.video.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.core.R;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.kindergaten.jxgd.AppManager;
import com.valvivo.core.util.AppUtil;
import com.valvivo.core.util.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayFragment extends Fragment implements MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnCompletionListener,
MediaPlayer.OnErrorListener,MediaPlayer.OnInfoListener,MediaPlayer.OnPreparedListener,MediaPlayer.OnVideoSizeChangedListener,SurfaceHolder.Callback{

    private MediaPlayer player;
    private SurfaceHolder surfaceHolder;
    private SurfaceHolder holder;
    private SurfaceView surfaceView;
    private TextView tv_warning,tvDuration;
    private LinearLayout layoutBufferring;
    /**
     * currentPosition is the resume point in milliseconds. It is set by seek bar drags, by surface
     * loss and by the mobile-data pause, and it is applied by seekTo when a drag ends or in
     * onPrepared.
     */
    private int vWidth, vHeight,currentPosition;
    private RelativeLayout rlayoutController;
    /**
     * Becomes true only in onPrepared. Start, pause and position reads are guarded by it because
     * the player rejects them before preparation.
     */
    private boolean isPrepared;
    /**
     * Set on a network loss after the first prepare. networkRecover sends the resume code only
     * while this is set and then clears it, so resume fires once per outage.
     */
    private boolean needRecover;
    private ImageView iv_state;
    private boolean isFreeze;//是否在后台挂起了
    private boolean isSurfaceDestroy;
    private boolean networkConnected = true;
    /**
     * Boxed so that null means no play or pause has happened yet. onPrepared starts playback
     * automatically when this is null or true, and leaves the video paused when it is false.
     */
    private Boolean isPlaying;
    private SeekBar seekbar;
    private TimerTask networkInfoTimerTask;
    private Timer timer = new Timer();
    /**
     * Player position at the previous buffering update. If playback has not moved past it, the
     * video counts as stalled.
     */
    private int lastPosition;
    private AudioManager audioManager;
    private int maxVolume,currentVolume;
    /**
     * True until onPrepared runs. It decides whether a network loss shows the error text (291) or
     * the resumable buffering state (293).
     */
    private boolean firstPlay = true;
    private boolean noWifiPlay = false;//无wifi情况下选择播放
    private AlertDialog noWifiDialog;//无wifi下提醒
    /**
     * Time of the last tap on the video. A second tap within 2000 ms closes the screen.
     */
    private long mExitTime;
    private Handler alertHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // A timer tick already running when onDestroy cancels the timer can still post after
            // the queue is cleared; the released player (null) drops it.
            if (player == null) {
                return;
            }
            // MEDIA_ERROR_UNKNOWN (1) comes from onError, which forwards the player's error code as msg.what.
            if (MediaPlayer.MEDIA_ERROR_UNKNOWN == msg.what)
            {// 视频读取异常
                ((BaseActivity) getActivity()).showToast("视频读取异常");
                getActivity().finish();
            }
            else if (294 == msg.what){
                UtilsLog.e("VideoPlayFragment","get msg network recover");
                showVideo();
                startMediaPlayer();
            }
            else if (293 == msg.what){
                UtilsLog.e("VideoPlayFragment","get msg buffer");
                //缓冲中
                needRecover = true;
                showBufferring();
                if(player.isPlaying()){
                    player.pause();
                    UtilsLog.e("VideoPlayFragment", "player pause");
                }

            }
            else if (291 == msg.what)
            {// 无网络
                UtilsLog.e("VideoPlayFragment","get msg no network");
                showOtherTips("网络异常，请稍后再试");
            }
            else if (292 == msg.what){
                UtilsLog.e("VideoPlayFragment","get msg no wifi");
                if(isPrepared){
                    currentPosition = player.getCurrentPosition();
                    player.pause();
                    UtilsLog.e("VideoPlayFragment", "player pause");
                }
                showDialog();
            }else if(295 == msg.what){
                if(isPlaying !=null && isPlaying && player!=null){
                    seekbar.setProgress(player.getCurrentPosition());
                }
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_fragment_video_play, container, false);
        // Views must be bound before initPlayInfo, because it calls showBufferring on them.
        init(view);
        initPlayInfo();
        initNetworkTimerTask();
        return view;
    }

    private void init(View view){
        iv_state = (ImageView) view.findViewById(R.id.iv_media_status);
        iv_state.setSelected(false);
        seekbar = (SeekBar) view.findViewById(R.id.seekbar_mediaplayer);
        layoutBufferring = (LinearLayout) view.findViewById(R.id.llayout_bufferring);
        surfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);
        tvDuration = (TextView) view.findViewById(R.id.tv_mediaplayer_time);
        rlayoutController = (RelativeLayout) view.findViewById(R.id.rlayout_mediaplayer_controller);

        iv_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state means playing: a tap while selected pauses, and
                // otherwise it starts. Taps before preparation are ignored.
                if(player!=null && isPrepared){
                    if(iv_state.isSelected()){
                        iv_state.setSelected(false);
                        player.pause();
                        isPlaying = false;
                    }else{
                        iv_state.setSelected(true);
                        startMediaPlayer();
                    }
                }
            }
        });

        //获取相关service
        audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//最大音量
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//当前音量

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // This fragment receives the surface callbacks, which attach the player to the surface and
        // pause it when the surface goes away.
        surfaceHolder.addCallback(this);

        tv_warning = (TextView) view.findViewById(R.id.tv_mediaplayer_warning);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update currentPosition. The timer's setProgress calls arrive
                // with fromUser false and are skipped.
                if(fromUser){
                    UtilsLog.e("seekbar", "progress:" + progress + ",fromUser:" + fromUser);
                    currentPosition = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                UtilsLog.e("seekbar","开始拖动");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek happens once, when the finger is released, not on every drag step.
                player.seekTo(currentPosition);
                UtilsLog.e("seekbar","停止拖动,定位到"+currentPosition);
            }
        });

        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mExitTime starts at 0, so the first tap only shows the hint. For example, taps
                // at 0 ms and 1500 ms close the screen, while taps at 0 ms and 2500 ms show the
                // hint twice.
                if((System.currentTimeMillis()-mExitTime) > 2000){
                    ((BaseActivity) getActivity()).showToast("再按一次退出播放");
                    mExitTime = System.currentTimeMillis();
                }else{
                    AppManager.getAppManager().finishActivity();
                }
            }
        });
    }

    private void initPlayInfo(){
        showBufferring();
        UtilsLog.e("VideoPlayFragment", "onCreateView initplayinfo");
        isPrepared=false;
        player = new MediaPlayer();
        player.reset();
        player.setOnErrorListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setOnInfoListener(this);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(this);//停止回调
        player.setOnBufferingUpdateListener(this);//本地不需要
        player.setOnPreparedListener(this);//准备回调

        try {
            // The path comes from the activity's intent under "url". With none, a toast is shown
            // and the activity is finished.
            String url = getActivity().getIntent().getStringExtra("url");
            UtilsLog.e("VideoPlayFragment","current video path = "+url);
            if(url == null){
                ((BaseActivity) getActivity()).showToast("没有视频路径");
                getActivity().finish();
            }else {
                // Remote URLs go straight to the player. Any other string is treated as a local
                // path that must exist; if it does not, the method returns before setDataSource
                // and prepareAsync, and the buffering panel stays up.
                if (url.contains("http://") || url.contains("https://")) {
                } else {
                    File mediaFile = new File(url);
                    if (!mediaFile.exists()) {
                        ((BaseActivity) getActivity()).showToast("文件不存在");
                        return;
                    }
                }
                player.setDataSource(url);
            }
            player.prepareAsync();//异步  player.prepare()同步--引起主线程堵塞，多个媒体频繁切换时ANR严重
        } catch (IllegalArgumentException e) {
            Log.e("player error", e.getMessage());
        } catch (SecurityException e) {
            Log.e("player error", e.getMessage());
        }
        catch (IllegalStateException e) {
            Log.e("player error", "" + e);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initNetworkTimerTask(){
        networkInfoTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // Runs on the Timer's own thread, so it only posts codes; all view and player
                // changes happen in alertHandler on the main thread.
                switch (AppUtil.checkNetwork(getActivity()))
                {
                    case 0:// 无网络
                    {
                        if(firstPlay) {
                            alertHandler.sendEmptyMessage(291);
                        }else{
                            alertHandler.sendEmptyMessage(293);
                        }
                        networkConnected = false;
                        break;
                    }
                    case 1:// 网络恢复
                    {
                        networkRecover();
                        break;
                    }
                    case 2:// 移动网络
                    {
                        // Until the user taps continue, each mobile-data tick posts 292 again.
                        // After that, mobile data is handled like a connected network.
                        if(!noWifiPlay) {
                            alertHandler.sendEmptyMessage(292);
                        }else{
                            networkRecover();
                        }
                        break;
                    }
                    default:
                        break;
                }
                //自定义更新进度条
                if(isPlaying != null && isPlaying){
                    alertHandler.sendEmptyMessage(295);
                }
                UtilsLog.e("VideoPlayFragment", "networkInfoTimerTask end");
            }
        };
        // Runs first at once and then every 600 ms until onDestroy cancels the timer.
        timer.schedule(networkInfoTimerTask, 0, 600);
    }

    private void networkRecover(){
        if(needRecover){
            alertHandler.sendEmptyMessage(294);
            UtilsLog.e("VideoPlayFragment", "send msg network recover");
            needRecover = false;
        }
    }

    private void startMediaPlayer(){
        // isPlaying turns true only when start really runs, that is after preparation.
        if(isPrepared){
            player.start();
            isPlaying = true;
        }
    }

    public void showDialog()
    {
        // The dialog is built once and kept. Later 292 messages only show it again when it is not
        // already on screen.
        if(noWifiDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("温馨提示：").setMessage("您当前正使用移动网络,继续播放可能产生较高费用");
            builder.setPositiveButton("继续播放", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UtilsLog.e("VideoPlayFragment","continue play");
                    noWifiPlay = true;
                    // noWifiPlay makes later mobile-data ticks go through networkRecover instead
                    // of raising the dialog again.
                    if(isPrepared) player.start();
                }
            });

            builder.setNegativeButton("退出播放", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Exit goes through the activity's back handling rather than finishing the
                    // activity directly.
                    getActivity().onBackPressed();
                }
            });
            noWifiDialog = builder.create();
        }
        if(!noWifiDialog.isShowing()){
            noWifiDialog.show();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        UtilsLog.e("VideoPlayFragment", "videoplay:onCompletion");
        ((BaseActivity) getActivity()).showToast("播放结束");
        // Resets the button and seek bar. Setting isPlaying to false stops the timer's 295
        // refresh.
        iv_state.setSelected(false);
        seekbar.setProgress(0);
        isPlaying = false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Forwards the error code as msg.what to the main thread. Returning true tells MediaPlayer
        // the error was handled, so OnCompletionListener is not called for it.
        Message msg = new Message();
        msg.what = what;
        UtilsLog.e("VideoPlayFragment", "videoplay:onError,what ="+what);
        if(alertHandler != null) {
            alertHandler.sendMessage(msg);
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning false leaves info events unhandled. The buffering display is driven by
        // onBufferingUpdate and the timer instead.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
        // Clearing firstPlay makes later network losses resumable (293) instead of showing the
        // error text (291).
        firstPlay = false;
        showVideo();
        rlayoutController.setVisibility(View.VISIBLE);
        int duration = player.getDuration();
        seekbar.setMax(duration);
        tvDuration.setText(TimeUtil.getMS(duration));
        setSurfaceView();
        // isFreeze is set when the surface was lost before preparation. While it is set, playback
        // does not start here, though a saved position is still applied below.
        if(!isFreeze) {
            if (isPlaying==null || isPlaying) {
                player.start();
                isPlaying = true;
                iv_state.setSelected(true);
            }
        }
        // Restores a position saved by a drag, by surface loss or by the mobile-data pause; 0
        // plays from the start.
        if(currentPosition>0){
            player.seekTo(currentPosition);
        }
    }

    private void setSurfaceView(){
        // Fits the video inside the display while keeping its aspect ratio. For example, a
        // 1280x720 video on a 1080x1920 screen gives wRatio of about 1.185 and hRatio 0.375, so
        // the ratio is 1.185 and the view becomes about 1080x608, centered in the parent.
        vWidth = player.getVideoWidth();
        vHeight = player.getVideoHeight();

        Display currDisplay = getActivity().getWindowManager().getDefaultDisplay();

        float wRatio = (float) vWidth / (float) currDisplay.getWidth();
        float hRatio = (float) vHeight / (float) currDisplay.getHeight();

        // Use largest of two ratios
        // to ensure reasonable scaling
        // Ratio scale factor for the video size
        float ratio = Math.max(wRatio, hRatio);

        // Calculate actual size should be displayed
        vWidth = (int) Math.ceil((float)vWidth/ratio);
        vHeight = (int)Math.ceil((float)vHeight/ratio);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(vWidth, vHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(params);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    /**
     * Compares positions between updates. If the position stays at 5000 ms and then reads 5000 ms
     * again, the buffering panel shows; if it advances from 5000 to 5400 ms, the panel hides.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        //用于本地时不会播放
        if(lastPosition>=player.getCurrentPosition()){
            showBufferring();
        }else{
            showVideo();
        }
        lastPosition = player.getCurrentPosition();
    }

    /**
     * The three show methods switch between the buffering panel, the warning text and neither;
     * each one hides the other overlay.
     */
    private void showBufferring(){
        layoutBufferring.setVisibility(View.VISIBLE);
        tv_warning.setVisibility(View.GONE);
    }

    private void showOtherTips(String tip){
        layoutBufferring.setVisibility(View.GONE);
        tv_warning.setVisibility(View.VISIBLE);
        tv_warning.setText(tip);
    }

    private void showVideo(){
        layoutBufferring.setVisibility(View.GONE);
        tv_warning.setVisibility(View.GONE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface is created again when the view returns. The player is reattached to it, and
        // a freeze set by a destroyed surface is lifted so that a later onPrepared may start
        // playback.
        this.holder = holder;
        UtilsLog.e("VideoPlayFragment", "surfaceCreated");
        try {
            player.setDisplay(holder);
            if(isSurfaceDestroy && isFreeze){
                isFreeze = false;
            }
        } catch (Exception e) {
            Log.e("videoPlayer", "error", e);
        }
        Log.i("videoPlayer", "surface created");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        holder.setFixedSize(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            if(isPrepared) {
                currentPosition = player.getCurrentPosition();//保存到哪个位置
                if (player.isPlaying()) {
                    player.pause();
                }
            }else{
                // Before preparation there is no position to save. isFreeze instead keeps
                // onPrepared from starting playback while no surface exists.
                isFreeze = true;
            }
            // Playback does not resume by itself when the surface returns; the button shows paused
            // until the user taps it.
            iv_state.setSelected(false);
            isSurfaceDestroy = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-fits the surface to the display's new width and height, for example after a rotation.
        setSurfaceView();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is stopped before the player is released and queued messages are cleared; a
        // tick that was already running may still post, and the handler drops it once player is null.
        timer.cancel();
        networkInfoTimerTask.cancel();
        alertHandler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }
}
