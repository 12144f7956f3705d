/*
 * Shows an array of Ads as list rows. Each row has a title, a cover image loaded through
 * GlideUtils, and a background colour chosen by the item's bgcolor code. getView reuses recycled
 * rows through a ViewHolder kept as the row's tag, so inflating and looking up views only happen
 * when no recycled row is given. setList swaps in a whole new array and asks the list to redraw.
 */
package com.valvivo.kindergaten.jxgd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.bean.Ads;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.util.GlideUtils;
import com.valvivo.kindergaten.jxgd.widget.percent.PercentRelativeLayout;

public class AdsAdapter extends BaseAdapter {

    private static final String TAG = "AdsAdapter";
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Must not be null, because getCount and getItem index it directly.
     */
    private Ads[] list;
    private AccountInfo accountInfo = AppServer.getInstance().getAccountInfo();

    public AdsAdapter(Context context, Ads[] list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    public void setList(Ads[] list){
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return list.length;
    }

    public Object getItem(int position) {
        return list[position];
    }

    public long getItemId(int position) {
        // The row id is the position, so ids move with the items when setList changes their order.
        return position;
    }

    public View getView(final int position, View convertview, ViewGroup parent) {
        final ViewHolder holder;
        final Ads ads = list[position];
        // Only a fresh row is inflated and searched; a recycled row gets its views back from the
        // tag set below.
        if (convertview == null) {
            convertview = mInflater.inflate(R.layout.item_public_ads, null);
            holder = new ViewHolder();
            holder.rl_bg_ads = (PercentRelativeLayout)convertview.findViewById(R.id.rl_bg_ads);
            holder.tv_ads_title = (TextView)convertview.findViewById(R.id.tv_ads_title);
            holder.iv_ads_icon = (ImageView)convertview.findViewById(R.id.iv_ads_icon);
            convertview.setTag(holder);
        } else {
            holder = (ViewHolder) convertview.getTag();
        }

        // A null slot skips all binding, so a recycled row keeps the title, image and colour of
        // the item it showed before.
        if (ads != null) {
            // Codes 1 to 6 pick one of six colour resources. Any other code leaves the background
            // unchanged, so a row that last showed code 3 still shows ads_bg_color3 for an item
            // with code 0.
            switch (ads.getBgcolor()) {
                case 1:
                    holder.rl_bg_ads.setBackgroundResource(R.color.ads_bg_color1);
                    break;
                case 2:
                    holder.rl_bg_ads.setBackgroundResource(R.color.ads_bg_color2);
                    break;
                case 3:
                    holder.rl_bg_ads.setBackgroundResource(R.color.ads_bg_color3);
                    break;
                case 4:
                    holder.rl_bg_ads.setBackgroundResource(R.color.ads_bg_color4);
                    break;
                case 5:
                    holder.rl_bg_ads.setBackgroundResource(R.color.ads_bg_color5);
                    break;
                case 6:
                    holder.rl_bg_ads.setBackgroundResource(R.color.ads_bg_color6);
                    break;
            }
            holder.tv_ads_title.setText(ads.getTitle());
            GlideUtils.loadATSImage(context, ads.getCover(), holder.iv_ads_icon);
        }
        return convertview;
    }

    /**
     * Holds the three views found once for each inflated row.
     */
    class ViewHolder {
        PercentRelativeLayout rl_bg_ads;
        TextView tv_ads_title;
        ImageView iv_ads_icon;
    }

}
