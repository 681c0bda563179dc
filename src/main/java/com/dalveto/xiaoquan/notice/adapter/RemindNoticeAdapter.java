/*
 * ListView adapter for reminder notifications. Each row shows the sender's avatar, nickname, an
 * optional space name, the message text passed through AtLinkText and a formatted creation time.
 * Rows are reused through the Holder stored as the view's tag, and each bind sets every view
 * again. Whether the space name appears depends only on the message type.
 */
package com.dalveto.xiaoquan.notice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXNotifyMessage;
import com.dalveto.xiaoquan.utils.AtLinkText;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.StringUtil;
import com.dalveto.xiaoquan.utils.view.FixTouchConsumeTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.List;

public class RemindNoticeAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    private List<QXNotifyMessage> infoList;

    // message types that are shown without a space name
    private static Integer[] typesWithoutSpaceName = {2,4,11,12,18,21};

    public RemindNoticeAdapter(Context context, List<QXNotifyMessage> infoList){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.infoList = infoList;
    }

    @Override
    public int getCount() {
        return infoList.size();
    }

    @Override
    public QXNotifyMessage getItem(int position) {
        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place in the list, not the
        // message.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(convertView == null){
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.listview_item_remind_notice, null);
            holder.headImageView = (CircleImageView) convertView.findViewById(R.id.headImageView);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            holder.messageTextView = (FixTouchConsumeTextView) convertView.findViewById(R.id.messageTextView);
            holder.spaceNameTextView = (TextView) convertView.findViewById(R.id.spaceNameTextView);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }

        QXNotifyMessage info = getItem(position);
        // Both null and empty icons fall back to the default image. Cancelling first keeps a load
        // still pending for the reused view's previous item from replacing that default.
        if (info.getIcon() == null || "".equals(info.getIcon())) {
            ImageLoader.getInstance().cancelDisplayTask(holder.headImageView);
            holder.headImageView.setImageResource(R.drawable.default_img);
        } else {
            // Requests the "_m" file variant, for example ".../a.jpg" becomes ".../a_m.jpg"; every
            // ".jpg" in the URL is replaced.
            ImageLoader.getInstance().displayImage(info.getIcon().replace(".jpg","_m.jpg"), holder.headImageView, ImageUtil.options);
        }
        holder.nameTextView.setText(info.getNickName());

        // The type is checked with equals against the boxed list: type 4 hides the space name,
        // while type 3 shows it. The GONE branch is needed because a reused row may still show a
        // previous item's name.
        if (!Arrays.asList(typesWithoutSpaceName).contains(info.getMsgType())) {
            holder.spaceNameTextView.setVisibility(View.VISIBLE);
            holder.spaceNameTextView.setText(info.getSpaceName());
        } else {
            holder.spaceNameTextView.setVisibility(View.GONE);
        }

        // No other line writes messageTextView, so this construction is what fills the message
        // text on each bind; the instance itself is not kept.
        new AtLinkText(mContext, holder.messageTextView, info.getMessage(), null);

        // Formatted by StringUtil.msgDataFormat, unlike MessageTAdapter, which uses getBaseFormat
        // for its request time.
        holder.timeTextView.setText(StringUtil.msgDataFormat(info.getCreateTime()));

        return convertView;
    }

    class Holder{

        CircleImageView headImageView;
        TextView nameTextView;
        TextView messageTextView;
        TextView spaceNameTextView;
        TextView timeTextView;
    }

}
