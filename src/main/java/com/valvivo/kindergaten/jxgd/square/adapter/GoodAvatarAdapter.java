/*
 * Builds a row of square cells for a post's likes. The first cell is a like-count icon, followed
 * by up to three liker avatars; when more than three users liked the post, a final cell shows the
 * total as text. Cell sides are a fixed share of the screen width. getCount stores currentCount
 * and getView reads it, so getView depends on getCount having run first.
 */
package com.valvivo.kindergaten.jxgd.square.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.square.entity.Like;
import com.valvivo.kindergaten.jxgd.util.ImageUtil;
import com.valvivo.kindergaten.jxgd.util.ScreenSizeHolder;
import com.valvivo.core.log.UtilsLog;

import java.util.List;

/**
 * Description:用来显示点赞按钮后面的头像组的适配器
 */
public class GoodAvatarAdapter extends BaseAdapter {

    private List<Like> goodList;
    private Context context;

    /**
     * The screen width is read once at construction, so later changes to ScreenSizeHolder have no
     * effect here.
     */
    private int screenWidth;

    /**
     * The maximum number of avatars shown before the total-count cell is used.
     */
    private static final int showCount = 3;
    /**
     * Written by getCount and read by getView to decide whether the last position holds the count
     * text.
     */
    private int currentCount;

    private static final String TAG = "GoodAvatarAdapter";

    public GoodAvatarAdapter(Context context, List<Like> goodList) {
        this.context = context;
        this.goodList = goodList;
        this.screenWidth = ScreenSizeHolder.screenWidth;
    }

    @Override
    public int getCount() {
        // Examples: 5 likes give 5 cells (icon, 3 avatars, count); 2 likes give 3 cells (icon plus
        // 2 avatars); 0 likes give only the icon.
        if (goodList.size() > showCount) {
            currentCount = showCount + 2;
        } else {
            currentCount = goodList.size() + 1;
        }

        return currentCount;
    }

    @Override
    public Object getItem(int position) {
        return goodList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UtilsLog.i(TAG, "执行了没");
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(0, 0);
        // Each side is 9.44% of the screen width, truncated; a 1080 px screen gives 1080 * 9.44 /
        // 100 = 101.95, so 101 px.
        layoutParams.height = (int) (screenWidth * 9.44 / 100);
        layoutParams.width = layoutParams.height;

        // convertView is never reused, and the inflated layout's root must be an ImageView because
        // of the cast that follows.
        convertView = View.inflate(context, R.layout.item_postdetail_goodavatar, null);
        convertView.setLayoutParams(layoutParams);
        ImageView imageView = (ImageView) convertView;

        UtilsLog.i(TAG, "到这了没" + goodList.size());

        // With at most three likes (currentCount <= 4), every position after 0 is an avatar taken
        // from goodList[position - 1]. Otherwise positions 1 to 3 are avatars and position 4
        // becomes the total-count text.
        if (position == 0) {
            //显示点赞数量图标
            imageView.setImageResource(R.drawable.square_icon_postdetail_goodnum);
        } else {
            //第一个位置放赞数量的按钮
            if (currentCount <= showCount + 1 || position < showCount + 1) {
                //当点赞人超过3个显示3个
                String url = goodList.get(position - 1).getHeadpic();
                ImageUtil.asyncLoadImage(url, imageView, 0);
            } else {
                //加,显示总的点赞人数
                convertView = new TextView(context);
                // The new TextView replaces the inflated ImageView, so the cell returned for this
                // position is the text view.
                TextView textView = (TextView) convertView;
                textView.setLayoutParams(layoutParams);
                textView.setBackgroundResource(R.drawable.square_background_postdetail_goodnum);
                // The total is the full list size, for example 7, not the number of avatars shown.
                textView.setText(goodList.size() + "");
                textView.setTextColor(context.getResources().getColor(R.color.yellow_topbar));
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(20f);
            }
        }

        return convertView;
    }
}
