/*
 * Runs a Runnable on the view's next animation frame; marked as needing API level 16.
 */
package com.valvivo.kindergaten.jxgd.widget;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }
}
