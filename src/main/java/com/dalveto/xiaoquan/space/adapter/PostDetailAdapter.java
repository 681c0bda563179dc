/*
 * Binds a list of comments to list-view rows, each showing the sender's name (or sender and reply
 * target), a formatted time, the content and an avatar. getView reuses recycled rows through a
 * Holder stored as the view's tag, then overwrites every field from the comment at that position.
 * Names for replies are built by getSpanString, which colors only the target's name. Taps on an
 * avatar go to the ItemClickListener given at construction, with the sender's id as a string.
 */
package com.dalveto.xiaoquan.space.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXComment;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class PostDetailAdapter extends BaseAdapter {
    private Context mContext;
    private List<QXComment> list;
    private LayoutInflater mInflater;
    /**
     * Receives avatar taps; the click handler calls it without a null check, so it must be
     * supplied.
     */
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void showPerson(String userId);
    }

    public PostDetailAdapter(Context context, List<QXComment> commentList, ItemClickListener itemClickListener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        list = commentList;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public QXComment getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are added to or removed from
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        // Inflation and view lookups happen only for fresh rows; recycled rows take the Holder
        // saved in their tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.listview_item_comment,
                    null);
            holder.name = (TextView) convertView.findViewById(R.id.circle_username);
            holder.content_comment = (TextView) convertView.findViewById(R.id.text_content_comment);
            holder.time_comment = (TextView) convertView.findViewById(R.id.text_time_comment);
            holder.headImageView = (CircleImageView) convertView.findViewById(R.id.headImageView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final QXComment comment = getItem(position);

        // A non-empty target name marks a reply: sender "A" and target "B" produce "A", the reply
        // marker and then "B", with only "B" colored.
        if (!comment.getTargetName().equals("")) {
            holder.name.setText(getSpanString(comment.getFromName() + "  回复  ", comment.getTargetName()));
        } else {
            holder.name.setText(comment.getFromName());
        }

        holder.time_comment.setText(StringUtil.dataFormat(comment.getTime()));
        holder.content_comment.setText(comment.getContent());

        // The avatar is requested with "_m.jpg" in place of ".jpg"; a URL without ".jpg" is used
        // unchanged.
        ImageLoader.getInstance().displayImage(comment.getFromImage().replace(".jpg", "_m.jpg"), holder.headImageView, ImageUtil.options);
        // A new listener is attached on every bind, so a recycled avatar reports the sender of the
        // comment now shown, captured through the final local.
        holder.headImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.showPerson(comment.getFromId().toString());
            }
        });

        return convertView;
    }

    class Holder {
        TextView name, content_comment, time_comment;
        CircleImageView headImageView;
    }

    /**
     * 处理spannable文本
     */
    private SpannableStringBuilder getSpanString(String mainName, String replyName) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(mainName);
        // The color comes from the main_top_bg resource, which is the only use of the stored
        // context.
        ForegroundColorSpan mainSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.main_top_bg));
        SpannableString replySp = new SpannableString(replyName);
        //整个text着色
        replySp.setSpan(mainSpan, 0, replyName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The main name was appended without a span, so only the reply name, spanned from index 0
        // to its full length, carries the color.
        builder.append(replySp);
        return builder;
    }
}
