/*
 * Supplies the two fixed rows of the gold screen, a gold coin row and a gift count row, from one
 * recycled layout. Rows have no backing items: getView reads the counts straight from CurrentUser,
 * so the owning activity must update CurrentUser and call notifyDataSetChanged to show new values.
 * Row 0 also wires the add-gold button to the gold purchase screen, and spannleText styles the
 * unit character after each gift count.
 */
package com.dalveto.xiaoquan.me.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.StringUtil;

class GoldAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * The context is also used to start activities. GoldActivity passes itself, an Activity, so no
     * new-task flag is needed.
     */
    public GoldAdapter(Context mContext) {
        mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
    }


    @Override
    public int getCount() {
        // Always two rows, whatever the user data: position 0 is gold and position 1 is gifts.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        // No row objects exist, so an empty string is returned for any position.
        return "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holder caches each row's views in the view tag, so recycled rows skip findViewById.
        class Holder {
            TextView goldTitle;
            TextView goldName;
            TextView goldCount;
            TextView goldMessage;
            TextView addGold;
            TextView giftcount;
            ImageView goldImage;
            View goldBottomView;
            TextView exchangeGold;

        }
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.item_gold_item, null);
            holder.goldTitle = (TextView) convertView.findViewById(R.id.goldTitle);
            holder.goldName = (TextView) convertView.findViewById(R.id.goldName);
            holder.goldCount = (TextView) convertView.findViewById(R.id.goldCount);
            holder.goldMessage = (TextView) convertView.findViewById(R.id.goldMessage);
            holder.addGold = (TextView) convertView.findViewById(R.id.addGold);
            holder.giftcount = (TextView) convertView.findViewById(R.id.giftcount);
            holder.goldImage = (ImageView) convertView.findViewById(R.id.goldImage);
            holder.goldImage = (ImageView) convertView.findViewById(R.id.goldImage);
            holder.goldBottomView = convertView.findViewById(R.id.goldBottomView);
            holder.exchangeGold = (TextView) convertView.findViewById(R.id.exchangeGold);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Because rows are recycled between positions, each branch sets the visibility of every
        // view the other branch changes: the bottom view, the message and the gift count.
        if (position == 0) {
            holder.goldImage.setImageResource(R.mipmap.gold);
            holder.goldTitle.setText("我的金币");
            holder.goldName.setText("金币");
            holder.goldCount.setText(StringUtil.decimalFormat(CurrentUser.getUser().getGoldCoin()));
            holder.goldBottomView.setVisibility(View.VISIBLE);
            // The click listener is reassigned on each bind of row 0, replacing any earlier one.
            holder.addGold.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, GoldCoinChargeActivity.class));
                }
            });
            holder.goldMessage.setVisibility(View.GONE);
            holder.giftcount.setVisibility(View.GONE);
        } else if (position == 1) {
            holder.goldImage.setImageResource(R.mipmap.gift);
            holder.goldTitle.setText("我的礼物");
            holder.goldName.setText("收到的礼物");
            // Each count is followed by a space and the unit character, which spannleText
            // restyles.
            holder.goldCount.setText(spannleText(CurrentUser.getUser().getReceiveCount() + " 个"));
            holder.goldMessage.setText("送出的礼物");
            holder.giftcount.setText(spannleText(CurrentUser.getUser().getSendCount() + " 个"));
            holder.giftcount.setVisibility(View.VISIBLE);
            holder.goldBottomView.setVisibility(View.GONE);
            holder.goldMessage.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private SpannableStringBuilder spannleText(String text) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        // All three spans cover only the last character. For example, for 12 个 (length 4) the
        // range is 3 to 4, which is the unit. The text must be non-empty, which the callers ensure
        // by appending the unit.
        stringBuilder.setSpan(new RelativeSizeSpan(0.7f), text.length() - 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new StyleSpan(Typeface.NORMAL), text.length() - 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.qian_text));
        stringBuilder.setSpan(span, text.length() - 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return stringBuilder;
    }

}
