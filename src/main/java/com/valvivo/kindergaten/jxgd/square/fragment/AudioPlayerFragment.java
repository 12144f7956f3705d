/*
 * Plays one audio file through AudioPlayUtil behind a play/pause button, a progress bar and a
 * duration label. getInstance keeps one instance in a static field and rewrites its path and
 * duration arguments on each call. The button's selected state stands for playing: clicks toggle
 * it, and the Handler moves the bar and resets the button from player messages. onPause pauses
 * playback started here, and onDestroy releases the player.
 */
package com.valvivo.kindergaten.jxgd.square.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.fragment.BaseFragment;
import com.valvivo.kindergaten.jxgd.util.AudioPlayUtil;

public class AudioPlayerFragment extends BaseFragment {

    private static AudioPlayerFragment fragment;
    private ImageView iv_state;
    private TextView tv_duration;
    private ProgressBar pb_progress;

    public static AudioPlayerFragment getInstance(String audioPath,String duration) {
        if(fragment == null){
            fragment = new AudioPlayerFragment();
            Bundle bundle = new Bundle();
            bundle.putString("audioPath",audioPath);
            bundle.putString("duration",duration);
            fragment.setArguments(bundle);
        } else {
            // On reuse the new values are written into the existing arguments Bundle instead of
            // calling setArguments again; the path is read on every play click, but the duration
            // only when the view is next created.
            Bundle bundle = fragment.getArguments();
            bundle.putString("audioPath",audioPath);
            bundle.putString("duration",duration);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_player,container,false);
        init(view);
        return view;
    }

    private void init(View view) {
        iv_state = (ImageView) view.findViewById(R.id.iv_audio_play);
        iv_state.setSelected(false);
        pb_progress = (ProgressBar) view.findViewById(R.id.pb_progress);
        iv_state.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Selected means playback was started here, so a click pauses it; otherwise
                // playback starts through initMediaPlayer with the current path.
                if(iv_state.isSelected()) {
                    iv_state.setSelected(false);
                    AudioPlayUtil.getInstance().pausePlay();
                } else {
                    iv_state.setSelected(true);
                    initMediaPlayer();
                }
            }
        });

        tv_duration = (TextView) view.findViewById(R.id.tv_duration);
        String duration = getArguments().getString("duration");
        // A duration of "25" shows "音频：25秒"; an empty string or "0" shows the fixed label instead.
        if(!"".equals(duration) && !"0".equals(duration)) {
            assert duration != null;
            tv_duration.setText("音频：" + duration + "秒");
        } else{
            tv_duration.setText("音频：13 ' 00");
        }
    }
    private void initMediaPlayer() {
        String audioPath = getArguments().getString("audioPath");
        try {
            AudioPlayUtil.getInstance().initPlay(audioPath, handler);
        } catch (Exception e) {
            e.printStackTrace();
            ShowToast("文件不存在");
            iv_state.setSelected(false);
        }
    }
    
    /**
     * Passed to AudioPlayUtil in initPlay; built without a Looper argument, it runs on the looper
     * of the thread that creates the fragment.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 播放进度更新
            case 1110:
                // Each progress message carries the maximum in arg1 and the position in arg2, so
                // the bar's scale is reset on every update.
                int max = msg.arg1;
                int progress = msg.arg2;
                pb_progress.setMax(max);
                pb_progress.setProgress(progress);
                break;
            // 播放结束
            case 1929:
               pb_progress.setProgress(0);
               iv_state.setSelected(false);
                break;
            // 网络异常
            case 273:
                ShowToast("网络异常，请稍后再试");
                AudioPlayUtil.getInstance().relese();
                break;
            default:
                break;
            }
        };
    };

    @Override
    public void onPause() {
        if(iv_state.isSelected()){
            iv_state.setSelected(false);
            AudioPlayUtil.getInstance().pausePlay();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AudioPlayUtil.getInstance().relese();
    }

}
