/*
 * Binds gold coin records to list rows, reusing inflated rows through a holder kept in the view
 * tag. Each row shows the amount colored by its sign, the content text, a formatted time and a
 * title chosen from the record's type code. The list is held by reference, so the owner changes it
 * and then calls notifyDataSetChanged.
 */
package com.dalveto.xiaoquan.me.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXGoldChargeRecord;
import com.dalveto.xiaoquan.utils.StringUtil;

import java.util.List;

class RechargeRecordAdapter extends BaseAdapter {
    private List<QXGoldChargeRecord> qxGoldChargeRecords;
    private LayoutInflater mInflater;
    private Context mContext;

    public RechargeRecordAdapter(Context context, List<QXGoldChargeRecord> qxGoldChargeRecords) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.qxGoldChargeRecords = qxGoldChargeRecords;
    }

    @Override
    public int getCount() {
        return qxGoldChargeRecords.size();
    }

    @Override
    public QXGoldChargeRecord getItem(int position) {
        return qxGoldChargeRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row is inflated and its four text views are looked up once; a recycled row reuses
        // the holder from its tag.
        if (null == convertView) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.item_recharge_record, null);
            holder.goldTitleText = (TextView) convertView.findViewById(R.id.goldTitleText);
            holder.goldNumText = (TextView) convertView.findViewById(R.id.goldNumText);
            holder.goldContentText = (TextView) convertView.findViewById(R.id.goldContentText);
            holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        QXGoldChargeRecord qxGoldChargeRecord = getItem(position);
        // The coin value is a string, and a leading minus, as in "-200", picks the shen_text
        // color; any other value gets main_top_bg.
        if (qxGoldChargeRecord.getCoin().startsWith("-")) {
            holder.goldNumText.setTextColor(mContext.getResources().getColor(R.color.shen_text));
        } else {
            holder.goldNumText.setTextColor(mContext.getResources().getColor(R.color.main_top_bg));
        }
        // Long.valueOf needs a whole-number string, so "-200" becomes -200 before formatting,
        // while "12.5" would throw NumberFormatException.
        holder.goldNumText.setText(StringUtil.decimalFormat(Long.valueOf(qxGoldChargeRecord.getCoin())));
        holder.goldContentText.setText(qxGoldChargeRecord.getContent());
        holder.timeText.setText(StringUtil.dataWrapFormat(qxGoldChargeRecord.getTime()));

        holder.goldTitleText.setText(getTitle(qxGoldChargeRecord.getType()));

        return convertView;
    }

    /**
     * Maps a type code to a fixed title, e.g. "3" gives the open-treasure-box label. Codes without
     * a case, such as "6" or "8", return an empty string, and a null type throws
     * NullPointerException because a Java switch on a String dereferences it.
     */
    public String getTitle(String type) {
        String name = "";
        switch (type) {
            case "1":
                name = "金币充值";
                break;
            case "2":
                name = "发宝箱";
                break;
            case "3":
                name = "开宝箱";
                break;
            case "4":
                name = "赠送礼物";
                break;
            case "5":
                name = "发宝箱后未领取金币退回";
                break;
            case "7":
                name = "用金币报名活动";
                break;
            case "9":
                name = "收到活动报名费";
                break;
        }
        return name;
    }

    /**
     * Cached text views for one row, stored as the row view's tag.
     */
    class Holder {
        TextView goldTitleText;
        TextView goldNumText;
        TextView goldContentText;
        TextView timeText;
    }
}
