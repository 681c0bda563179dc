/*
 * Binds the nine view fields of a conversation-row ViewHolder to the views with the same IDs
 * inside a row layout, and clears them again. bind looks up each view through the ButterKnife
 * Finder as a required view, casts it to the field's declared type and assigns it. unbind sets
 * every one of those fields back to null. MessageListAdapter.ViewHolder reaches this class through
 * ButterKnife.bind in its constructor, so bind runs once for each inflated row.
 */
package com.dalveto.xiaoquan.im_messagelist;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalveto.xiaoquan.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 首页会话列表
 */
public class MessageListAdapter$ViewHolder$$ViewBinder<T extends MessageListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required: if the row lacks one of the IDs, findRequiredView throws and names
   * the field from the description string, so no field is left null. castView then checks the view
   * against the field's type, so changing a widget's class in the layout fails here.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.conv_item_layout, "field 'convItemLayout'");
    target.convItemLayout = finder.castView(view, R.id.conv_item_layout, "field 'convItemLayout'");
    view = finder.findRequiredView(source, R.id.conv_icon_imageview, "field 'convIconImageview'");
    target.convIconImageview = finder.castView(view, R.id.conv_icon_imageview, "field 'convIconImageview'");
    view = finder.findRequiredView(source, R.id.unread_count_textview, "field 'unreadCountTextview'");
    target.unreadCountTextview = finder.castView(view, R.id.unread_count_textview, "field 'unreadCountTextview'");
    view = finder.findRequiredView(source, R.id.unread_tip_imageview, "field 'unreadTipImageview'");
    target.unreadTipImageview = finder.castView(view, R.id.unread_tip_imageview, "field 'unreadTipImageview'");
    view = finder.findRequiredView(source, R.id.conv_name_textview, "field 'convNameTextview'");
    target.convNameTextview = finder.castView(view, R.id.conv_name_textview, "field 'convNameTextview'");
    view = finder.findRequiredView(source, R.id.member_count_textview, "field 'memberCountTextview'");
    target.memberCountTextview = finder.castView(view, R.id.member_count_textview, "field 'memberCountTextview'");
    view = finder.findRequiredView(source, R.id.conv_mute_imageview, "field 'convMuteImageview'");
    target.convMuteImageview = finder.castView(view, R.id.conv_mute_imageview, "field 'convMuteImageview'");
    view = finder.findRequiredView(source, R.id.message_time_textview, "field 'messageTimeTextview'");
    target.messageTimeTextview = finder.castView(view, R.id.message_time_textview, "field 'messageTimeTextview'");
    view = finder.findRequiredView(source, R.id.last_message_textview, "field 'lastMessageTextview'");
    target.lastMessageTextview = finder.castView(view, R.id.last_message_textview, "field 'lastMessageTextview'");
  }

  /**
   * Drops the references so the holder no longer keeps the row's views alive; after this every
   * bound field reads null.
   */
  @Override public void unbind(T target) {
    target.convItemLayout = null;
    target.convIconImageview = null;
    target.unreadCountTextview = null;
    target.unreadTipImageview = null;
    target.convNameTextview = null;
    target.memberCountTextview = null;
    target.convMuteImageview = null;
    target.messageTimeTextview = null;
    target.lastMessageTextview = null;
  }
}
