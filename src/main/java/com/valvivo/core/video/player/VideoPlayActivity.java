/*
 * Hosts the video screen: it sets a layout holding a container and, on a fresh start only, adds a
 * VideoPlayFragment there, which does all of the playback.
 */
package com.valvivo.core.video.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.core.R;

public class VideoPlayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity_video_play);
        // On recreation (a screen turn) the fragment manager restores the player fragment itself.
        if (savedInstanceState == null) {
            init();
        }
    }

    private void init(){
        Fragment fragment = new VideoPlayFragment();
        // commitAllowingStateLoss lets the add go through even after state was saved, but such an
        // add is then not kept in the saved state.
        getSupportFragmentManager().beginTransaction().add(R.id.layout_videoplayer,fragment).show(fragment).commitAllowingStateLoss();
    }

}
