/*
 * Turns gift-history records into list rows, in a display mode fixed when the adapter is built.
 * getView inflates a row only when no recycled view is offered, and caches that row's views in a
 * Holder stored as its tag. It then fills the fields every mode shares, and a switch on the mode
 * sets the title and amount: mode 1 shows yuanbao credited to the user, mode 2 gold the user
 * spent. The adapter reads the caller's list object itself, so callers change that list and then
 * call notifyDataSetChanged.
 */
package com.dalveto.xiaoquan.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXGiftHistoryRecord;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GiftDetailAdapter extends BaseAdapter {
    /**
     * Display mode, set once in the constructor; getView has branches for 1 and 2.
     */
    private int type;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The caller's own list, stored without copying, so getCount and getItem see every change the
     * caller makes to it.
     */
    private List<QXGiftHistoryRecord> tempList;

    public GiftDetailAdapter(Context mContext, List<QXGiftHistoryRecord> tempList, int type) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.tempList = tempList;
        this.type = type;
    }

    @Override
    public int getCount() {
        return tempList.size();
    }

    @Override
    public QXGiftHistoryRecord getItem(int position) {
        return tempList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when records are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (null == convertView) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.item_gift_detail, null);
            holder.sendGiftTitleText = (TextView) convertView.findViewById(R.id.sendGiftTitleText);
            holder.goldNumberText = (TextView) convertView.findViewById(R.id.goldNumberText);
            holder.giftNameText = (TextView) convertView.findViewById(R.id.giftNameText);
            holder.spaceNameText = (TextView) convertView.findViewById(R.id.spaceNameText);
            holder.giftTimeText = (TextView) convertView.findViewById(R.id.giftTimeText);
            holder.giftImage = (ImageView) convertView.findViewById(R.id.giftImage);
            // Storing the holder as the tag lets the else branch reuse the looked-up views for a
            // recycled row.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        QXGiftHistoryRecord qxGiftHistoryRecord = getItem(position);

        holder.giftTimeText.setText("时间: " + StringUtil.dataWrapFormat(qxGiftHistoryRecord.getTime()));
        holder.spaceNameText.setText("圈子: " + qxGiftHistoryRecord.getSpaceName());
        // For a gift named Rose with amount 3 this reads "礼物: Rose x 3".
        holder.giftNameText.setText("礼物: " + qxGiftHistoryRecord.getGiftName() + " x " + qxGiftHistoryRecord.getGiftAmount());
        ImageLoader.getInstance().displayImage(qxGiftHistoryRecord.getImage(), holder.giftImage, ImageUtil.options);

        switch (type) {
            case 1:
                // getType is a string code: "1" and "3" title the row as a gift from the sender to
                // the user, "2" as a gift between sender and receiver, and each code takes its
                // amount from a different source.
                switch (qxGiftHistoryRecord.getGetType()) {
                    case "1":
                        holder.sendGiftTitleText.setText(qxGiftHistoryRecord.getSenderName() + " 送给我的礼物");
                        holder.goldNumberText.setText("金元宝 +" + StringUtil.decimalFormat(Long.valueOf(qxGiftHistoryRecord.getYuanbao())));
                        break;
                    case "2":
                        holder.sendGiftTitleText.setText(qxGiftHistoryRecord.getSenderName() + " 送给 " + qxGiftHistoryRecord.getReceiverName() + " 的礼物");
                        holder.goldNumberText.setText("抽成金元宝 +" + StringUtil.decimalFormat(Long.valueOf(qxGiftHistoryRecord.getOwnerYuanBao())));
                        break;
                    case "3":
                        holder.sendGiftTitleText.setText(qxGiftHistoryRecord.getSenderName() + " 送给我的礼物");
                        // Both shares are parsed as longs and added before formatting, e.g.
                        // yuanbao "120" and owner share "30" give decimalFormat(150).
                        holder.goldNumberText.setText("金元宝 +" + StringUtil.decimalFormat(Long.valueOf(qxGiftHistoryRecord.getYuanbao()) + Long.valueOf(qxGiftHistoryRecord.getOwnerYuanBao())));
                        break;
                }

                holder.goldNumberText.setTextColor(mContext.getResources().getColor(R.color.main_top_bg));

                break;

            case 2:
                holder.sendGiftTitleText.setText("送给 " + qxGiftHistoryRecord.getReceiverName() + " 的礼物");
                holder.goldNumberText.setTextColor(mContext.getResources().getColor(R.color.shen_text));
                // Gold is parsed with Long.valueOf, so it must be integer text; "500" is shown
                // after "金币 -" as decimalFormat(500).
                holder.goldNumberText.setText("金币 -" + StringUtil.decimalFormat(Long.valueOf(qxGiftHistoryRecord.getGold())));
                break;
        }

        return convertView;
    }

    class Holder {
        TextView sendGiftTitleText;
        TextView giftNameText;
        TextView giftTimeText;
        TextView goldNumberText;
        TextView spaceNameText;
        ImageView giftImage;
    }
}
