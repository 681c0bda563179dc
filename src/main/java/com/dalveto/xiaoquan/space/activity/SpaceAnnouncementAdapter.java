/*
 * Turns each announcement post into one list row with a summary line, a sender and time line, and
 * an unread marker. The summary starts with a tag when the post has an event or a vote, then uses
 * the first available of content, event name, vote name or a media count. Rows are recycled
 * through a holder stored in the view tag.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMediaClip;
import com.dalveto.xiaoquan.model.QXPost;
import com.dalveto.xiaoquan.utils.AtLinkText;

import java.util.List;

final class SpaceAnnouncementAdapter extends BaseAdapter {
    private List<QXPost> qxPostList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The given list is kept by reference, so the activity's changes show after
     * notifyDataSetChanged.
     */
    public SpaceAnnouncementAdapter(Context context, List<QXPost> postList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        qxPostList = postList;
    }
    @Override
    public int getCount() {
        return qxPostList.size();
    }

    @Override
    public QXPost getItem(int position) {
        return qxPostList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;

        // A fresh row is inflated only when no recycled view is offered; otherwise its cached
        // holder is reused.
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.item_space_announcement, null);
            holder.contentText = (TextView) convertView
                    .findViewById(R.id.contentText);
            holder.senderText = (TextView) convertView
                    .findViewById(R.id.senderText);
            holder.draggableFlagView = convertView
                    .findViewById(R.id.draggableFlagView);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        QXPost qxPost = getItem(position);
        StringBuilder builder = new StringBuilder();
        // An event takes precedence over a vote, so a post with both is tagged only as an event.
        if(qxPost.getEventInfo() != null){
            builder.append("【活动】");
        }else if (qxPost.getVote() != null){
            builder.append("【投票】");
        }

        // Non-empty content wins and has its @ mentions rewritten by AtLinkText; the other
        // summaries are used only when content is null or empty.
        if(qxPost.getContent() != null && !"".equals(qxPost.getContent())){
            builder.append(AtLinkText.replaceAt(qxPost.getContent()));
        }else if(qxPost.getEventInfo() != null){
            builder.append(qxPost.getEventInfo().getEventName());
        }else if (qxPost.getVote() != null){
            builder.append(qxPost.getVote().getName());
        }else if (qxPost.getMedia() != null && qxPost.getMedia().size() >0){
            builder.append(qxPost.getOwnerName());
            builder.append(" 上传了");
            // Each clip counts as a picture unless it reports itself as video. For example, 3
            // pictures and 1 video give "<owner> 上传了3张照片1份视频", and a zero count is left out.
            int picCount = 0;
            int videoCount = 0;
            for (QXMediaClip mediaClip : qxPost.getMedia()) {
                if (mediaClip.isVideo()) {
                    videoCount++;
                } else {
                    picCount++;
                }
            }
            if (picCount > 0)builder.append(picCount + "张照片");
            if (videoCount > 0)builder.append(videoCount + "份视频");
        }else{
            builder.append(qxPost.getOwnerName() + " 转发的帖子");
        }
        holder.contentText.setText(builder);
        holder.senderText.setText(qxPost.getOwnerName() + " | " + qxPost.getCreateTime());

        // The unread marker is hidden only when the read flag is exactly "1"; null or any other
        // value shows it.
        holder.draggableFlagView.setVisibility("1".equals(qxPost.getReadFlag()) ? View.GONE : View.VISIBLE);

        return convertView;
    }

    final class Holder {
        TextView contentText;
        View draggableFlagView;
        TextView senderText;
    }
}
