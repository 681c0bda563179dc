/*
 * Shows gifts in a grid, each with its image, name, a colored price followed by the coin label,
 * and a selection mark. The selection is kept in two places: each gift's isSelect flag, which the
 * activity sets, and the qxGift field, which the activity sets directly and getView overwrites
 * whenever it draws a flagged gift. Rows are recycled through a holder stored in the view tag.
 */
package com.dalveto.xiaoquan.me.activity;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXGift;
import com.dalveto.xiaoquan.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

class SendGiftAdapter extends BaseAdapter {
    private List<QXGift> qxGiftList;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Gift the activity treats as selected; null until a gift is picked or a flagged gift is
     * drawn.
     */
    private QXGift qxGift;

    public SendGiftAdapter(Context context, List<QXGift> qxGiftList) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.qxGiftList = qxGiftList;
    }

    @Override
    public int getCount() {
        return qxGiftList.size();
    }

    @Override
    public QXGift getItem(int position) {
        return qxGiftList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.item_send_gift, null);
            holder = new Holder();
            holder.giftImage = (ImageView) convertView.findViewById(R.id.giftImage);
            holder.giftselect = convertView.findViewById(R.id.giftselect);
            holder.giftselectframe = convertView.findViewById(R.id.giftselectframe);
            holder.giftName = (TextView) convertView.findViewById(R.id.giftName);
            holder.gold = (TextView) convertView.findViewById(R.id.gold);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        QXGift gift = getItem(position);
        // Both branches set visibility and selected state, because a recycled row may still carry
        // the previous gift's state.
        if (gift.getIsSelect() == 1) {
            // Drawing a flagged gift replaces the stored selection with that gift.
            qxGift = gift;
            holder.giftselect.setVisibility(View.VISIBLE);
            holder.giftselectframe.setSelected(true);
        } else {
            holder.giftselectframe.setSelected(false);
            holder.giftselect.setVisibility(View.GONE);
        }
        holder.giftName.setText(gift.getName());
        SpannableStringBuilder b = spannleText(StringUtil.decimalFormat(gift.getPrice())).append(" 金币");
        holder.gold.setText(b);
        // The image is set through the shared ImageLoader on every bind, including recycled rows.
        ImageLoader.getInstance().displayImage(gift.getImage(), holder.giftImage);
        return convertView;
    }

    private SpannableStringBuilder spannleText(String text) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.main_top_bg));
        // The span covers only the price digits; with SPAN_EXCLUSIVE_EXCLUSIVE the coin label
        // appended afterwards keeps the default color.
        stringBuilder.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return stringBuilder;
    }

    public QXGift getSelectGift() {
        return qxGift;
    }

    public void setSelectGift(QXGift qxGift) {
        this.qxGift = qxGift;
    }


    class Holder {
        ImageView giftImage;
        View giftselect;
        View giftselectframe;
        TextView giftName;
        TextView gold;
    }
}
