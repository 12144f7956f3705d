/*
 * Shows a withdrawal history, one row per WithdrawRecord with amount, date and a colored status,
 * using the item_withdraw_record layout. A ViewHolder is built once for each inflated view and
 * stored as its tag. It is then rebound for every position the row is reused for. The caller's
 * list is used in place and can be swapped with setList.
 */
package com.valvivo.kindergaten.jxgd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.bean.WithdrawRecord;

import java.util.List;

/**
 * @ClassName: WithdrawRecordAdapter
 * @Description: 提现记录列表数据适配器
 */

public class WithdrawRecordAdapter extends BaseAdapter {

    /**
     * Must not be null, since getCount calls size on it; setList replaces the reference without
     * copying.
     */
    private List<WithdrawRecord> withdraws;
    private Context context;

    public WithdrawRecordAdapter(Context context, List<WithdrawRecord> withdraws) {
        this.withdraws = withdraws;
        this.context = context;
    }

    public void setList(List<WithdrawRecord> list) {
        withdraws = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return withdraws.size();
    }

    @Override
    public Object getItem(int position) {
        return withdraws.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow a record when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflate and cache the holder only when there is no row to reuse; a reused row brings its
        // holder back through the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_withdraw_record, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.setData(withdraws.get(position));
        return convertView;
    }

    static class ViewHolder {
        TextView tvMoney;
        TextView tvState;
        TextView tvDate;

        protected ViewHolder(View view) {
            // The withdraw layout has to define these lucky-money ids; a missing id leaves the
            // field null and the later setText call throws.
            tvMoney = (TextView) view.findViewById(R.id.tv_luckymoney_item_money);
            tvState = (TextView) view.findViewById(R.id.tv_luckymoney_item_state);
            tvDate = (TextView) view.findViewById(R.id.tv_luckymoney_item_date);
        }

        protected void setData(WithdrawRecord withdraw) {
            // A price of 50 is shown as 提现50元.
            tvMoney.setText("提现" + withdraw.getPrice() + "元");
            tvDate.setText(withdraw.getDate());
            // State 0 means under review (blue), 1 done (red) and 2 failed (grey); any other value
            // leaves text and color as they were.
            switch (withdraw.getState()) {
                case 0:
                    tvState.setText("审核中");
                    tvState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.blue_009cff));
                    break;
                case 1:
                    tvState.setText("完成");
                    tvState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.red_f91e1e));
                    break;
                case 2:
                    tvState.setText("失败");
                    tvState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.light_grey_v2));
                    break;
            }
        }
    }
}
