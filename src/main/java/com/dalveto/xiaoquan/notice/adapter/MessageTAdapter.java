/*
 * ListView adapter that shows each notification message as a join request: avatar, nickname, a
 * sentence with the request time followed by the space name in red, and then either a clickable
 * status view or a settled status label. getView reuses rows through the Holder stored as the
 * view's tag. Every bind resets the image, the texts and which of the two status views is visible,
 * so a reused row shows nothing left over from its earlier item. The list is held by reference, so
 * a caller that changes it must then call notifyDataSetChanged, as updateData does after writing a
 * message to the database.
 */
package com.dalveto.xiaoquan.notice.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXNotifyMessage;
import com.dalveto.xiaoquan.space.activity.ShowJoinApplyActivity;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.StringUtil;
import com.dalveto.xiaoquan.utils.db.MyMsgDao;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.sql.SQLException;
import java.util.List;

public class MessageTAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private DialogUtil loadingDialog;

    private List<QXNotifyMessage> infoList;

    public MessageTAdapter(Context context, List<QXNotifyMessage> infoList){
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
        // The position doubles as the id, so an id follows the row's place in the list and changes
        // when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A null convertView means there is no row to reuse, so one is inflated and its views are
        // cached in a Holder set as the tag; otherwise the cached Holder is read back from the
        // tag.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.recyclerview_item_join_space, null);
            holder= new Holder();
            holder.headImageView = (CircleImageView) convertView.findViewById(R.id.headImageView);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            holder.messageTextView = (TextView) convertView.findViewById(R.id.messageTextView);
            holder.statusTextView = (TextView) convertView.findViewById(R.id.statusTextView);
            holder.mstatusTextView = (TextView) convertView.findViewById(R.id.mstatusTextView);

            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }
        final QXNotifyMessage info = getItem(position);

        if (info.getIcon() != null) {
            // Requests the "_m" file variant, so ".../a.jpg" becomes ".../a_m.jpg"; String.replace
            // rewrites every ".jpg" in the URL, not only the last.
            ImageLoader.getInstance().displayImage(info.getIcon().replace(".jpg","_m.jpg"), holder.headImageView, ImageUtil.options);
        } else {
            // Cancelling first stops a load still pending for this reused view's previous item
            // from replacing the default image later.
            ImageLoader.getInstance().cancelDisplayTask(holder.headImageView);
            holder.headImageView.setImageResource(R.drawable.default_img);
        }

        holder.nameTextView.setText(info.getNickName());

        // The prefix holds the formatted creation time, and getSpanString appends the space name
        // in red after it.
        holder.messageTextView.setText(getSpanString("在 " + StringUtil.getBaseFormat(info.getCreateTime()) + " 申请加入", info.getSpaceName()));

        // A non-zero flag shows the read-only label, with the first text for 1 and the second for
        // any other non-zero value. A null or 0 flag shows the clickable status view instead.
        if (info.getFlag() != null && info.getFlag() != 0) {
            holder.statusTextView.setVisibility(View.GONE);
            holder.mstatusTextView.setVisibility(View.VISIBLE);
            holder.mstatusTextView.setText(info.getFlag() == 1 ? "已同意" : "已拒绝");
        } else {
            holder.statusTextView.setVisibility(View.VISIBLE);
            holder.mstatusTextView.setVisibility(View.GONE);

            // A new listener is set on each bind of an undecided row and captures that row's info,
            // so a reused view opens the current message. The message travels as the "POST_DATA"
            // extra.
            holder.statusTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,ShowJoinApplyActivity.class);
                    intent.putExtra("POST_DATA",info);
                    mContext.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    class Holder{

        CircleImageView headImageView;
        TextView nameTextView;
        TextView messageTextView;
        TextView statusTextView;
        TextView mstatusTextView;
    }

    /**
     *  由前缀和红色显示的字符串生成SpannableStringBuilder
     *
     * @param prefix
     * @param source
     * @return
     */
    private SpannableStringBuilder getSpanString(String prefix, String source) {
        // source's length is read, so it must be non-null. Example: prefix "ab" and source "xyz"
        // give "abxyz" with characters 2 to 4 in red, because the span covers exactly the appended
        // source.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(prefix);
        CharacterStyle span = new ForegroundColorSpan(Color.RED);
        SpannableString spanString = new SpannableString(source);
        spanString.setSpan(span, 0, source.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(spanString);
        return builder;
    }

    /**
     * Writes the changed message through the DAO, then calls notifyDataSetChanged so visible rows
     * rebind with the new flag, and dismisses the loading dialog if it is showing. On SQLException
     * the trace is printed, and neither the refresh nor the dismissal happens.
     */
    private void updateData(QXNotifyMessage info) {
        try {
            MyMsgDao.getInstance(mContext).getDao().update(info);
            notifyDataSetChanged();
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
