/*
 * Feeds a list widget with one row per LuckyMoney record, inflating item_luckymoney_record and
 * binding title, amount, date and a colored review state. The caller owns the list, passing it to
 * the constructor or swapping it with setList, and positions index straight into it. getView
 * reuses rows through a ViewHolder kept as the view tag, so each row looks up its views by id only
 * once, when it is inflated.
 */
package com.valvivo.kindergaten.jxgd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.bean.LuckyMoney;

import java.util.List;

/**
 * @ClassName: RedbagsAdapter
 * @Description: 红包
 */
public class RedbagsAdapter extends BaseAdapter {

    /**
     * Backing data read on every adapter call; it must not be null, since getCount calls size on
     * it.
     */
    private List<LuckyMoney> luckyMoneys;
    private Context context;

    public RedbagsAdapter(Context context, List<LuckyMoney> luckyMoneys) {
        this.luckyMoneys = luckyMoneys;
        this.context = context;
    }

    /**
     * Keeps the given list itself rather than a copy, then asks attached views to redraw from it.
     */
    public void setList(List<LuckyMoney> list) {
        this.luckyMoneys = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return luckyMoneys.size();
    }

    @Override
    public Object getItem(int position) {
        return luckyMoneys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to reuse, so one is inflated and its holder
        // stored as the tag; otherwise that same tag is read back.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_luckymoney_record, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Binding runs on every call because a reused row still shows the item it was last bound
        // to.
        viewHolder.setData(luckyMoneys.get(position));
        return convertView;
    }

    static class ViewHolder {
        TextView tvProject;
        TextView tvMoney;
        TextView tvState;
        TextView tvDate;

        protected ViewHolder(View view) {
            tvProject = (TextView) view.findViewById(R.id.tv_luckymoney_item_project);
            tvMoney = (TextView) view.findViewById(R.id.tv_luckymoney_item_money);
            tvState = (TextView) view.findViewById(R.id.tv_luckymoney_item_state);
            tvDate = (TextView) view.findViewById(R.id.tv_luckymoney_item_date);
        }

        protected void setData(LuckyMoney luckyMoney) {
            tvProject.setText(luckyMoney.getTitle());
            // The price is joined between the two symbols, so a price of 20 shows as ¥20元.
            tvMoney.setText("¥" + luckyMoney.getPrice() + "元");
            tvDate.setText(luckyMoney.getDate());
            // State 0 is under review (blue), 1 is claimed (red) and 2 is not approved (grey); any
            // other value changes neither text nor color.
            switch (luckyMoney.getState()) {
                case 0:
                    tvState.setText("审核中");
                    tvState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.blue_009cff));
                    break;
                case 1:
                    tvState.setText("已领取");
                    tvState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.red_f91e1e));
                    break;
                case 2:
                    tvState.setText("未通过");
                    tvState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.light_grey_v2));
                    break;
            }
        }
    }
}
