/*
 * AlertDialog that shows one of three tip states, chosen with setType: a loading animation, a
 * network error, or empty content. onCreate inflates the layout and finds the image and text
 * views. setType must therefore run only after the dialog has been created, for example after
 * show(); before that the views are still null. The chosen type is stored so that onStop can stop
 * the animation that setType started.
 */
package com.valvivo.kindergaten.jxgd.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.R;

public class TipDialog extends AlertDialog {

    /**
     * Last value passed to setType; it stays 0 until setType is called, and 1 means the loading
     * animation was started.
     */
    private int type;
    private ImageView iv_tip;
    private TextView tv_tip;

    public TipDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.item_loading_fail_reloading);
        iv_tip = (ImageView) this.findViewById(R.id.iv_tip);
        tv_tip = (TextView) this.findViewById(R.id.tv_tip);

    }

    /**
     * Values other than 1, 2 or 3 are stored, but the image and text are left as they were.
     */
    public void setType(int type) {
        this.type = type;
        switch (type) {

            case 1:
                // The drawable is cast to AnimationDrawable and started, so this resource has to
                // be an animation drawable or the cast fails.
                iv_tip.setImageResource(R.drawable.anim_common_loading);
                ((AnimationDrawable) iv_tip.getDrawable()).start();
                tv_tip.setText("努力加载中...");
                break;

            case 2:
                iv_tip.setImageResource(R.drawable.common_tip_network_error);
                tv_tip.setText("网络不给力哦");
                break;

            case 3:
                iv_tip.setImageResource(R.drawable.common_tip_null_content);
                tv_tip.setText("还没有内容哦");
                break;

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only type 1 starts an animation, so only then is there one to stop; for example, after
        // setType(2) this block is skipped.
        if (type == 1) {
            ((AnimationDrawable) iv_tip.getDrawable()).stop();
            Log.e("Tips", "loading stop");
        }
    }
}
