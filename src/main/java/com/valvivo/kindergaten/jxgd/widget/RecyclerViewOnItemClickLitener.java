/*
 * Callback pair reporting a tapped or long-pressed view and its position.
 */
package com.valvivo.kindergaten.jxgd.widget;

import android.view.View;

public interface RecyclerViewOnItemClickLitener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
