/*
 * Binds each XQCashOutRecord in a list to a row with two text views. The row layout is inflated
 * only when no recycled view is offered; otherwise the Holder stored in the view's tag is reused.
 * getCount and getItem read the list on every call, so the row count follows the list's current
 * size.
 */
package com.dalveto.xiaoquan.me.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.utils.StringUtil;

import java.util.List;

/**
 * Cash-out records: the yuanbao taken out and when. It shows the activity's list itself, which the
 * activity changes in place before notifyDataSetChanged.
 */
class XQGoldWithdrawalsHistoryAdapter extends BaseAdapter {

    private final List<XQCashOutRecord> records;
    private final LayoutInflater mInflater;

    public XQGoldWithdrawalsHistoryAdapter(Context context, List<XQCashOutRecord> records) {
        this.records = records;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public XQCashOutRecord getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row has its two TextViews looked up once and cached in the tag. A recycled row is
        // cast back to a Holder, which holds because every row of this adapter is built in this
        // branch.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_gold_withdrawals_history, parent, false);
            holder = new Holder();
            holder.yuanbaoText = (TextView) convertView.findViewById(R.id.yuanbaoText);
            holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        XQCashOutRecord record = getItem(position);
        // This is string concatenation, so an amount of 250 shows as "250元宝".
        holder.yuanbaoText.setText(record.getYuanbao() + "元宝");
        holder.timeText.setText(StringUtil.dataWrapFormat(record.getTime()));
        return convertView;
    }

    class Holder {
        TextView yuanbaoText;
        TextView timeText;
    }
}
