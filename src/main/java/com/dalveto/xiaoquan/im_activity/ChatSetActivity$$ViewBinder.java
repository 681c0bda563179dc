/*
 * Connects a ChatSetActivity to the views of its inflated layout through ButterKnife. bind looks
 * up each required view by id, stores it in the matching activity field, and attaches click
 * handlers that call the activity's action methods. unbind clears those same eleven fields. bind
 * must run after the layout is set, because every lookup is required, and before the activity
 * reads any of these fields.
 */
package com.dalveto.xiaoquan.im_activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_view.AAGridView;
import com.kyleduo.switchbutton.SwitchButton;

public class ChatSetActivity$$ViewBinder<T extends ChatSetActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent from
    // source, so binding stops at the first missing id. castView then converts the view to the
    // declared field type.
    view = finder.findRequiredView(source, R.id.id_recyclerview_main, "field 'idRecyclerviewMain'");
    target.idRecyclerviewMain = finder.castView(view, R.id.id_recyclerview_main, "field 'idRecyclerviewMain'");
    // One lookup serves both the field and the click handler, which is why the description names
    // both.
    view = finder.findRequiredView(source, R.id.id_chat_btn_exit_chat, "field 'idChatBtnExitChat' and method 'exitChat'");
    target.idChatBtnExitChat = finder.castView(view, R.id.id_chat_btn_exit_chat, "field 'idChatBtnExitChat'");
    // DebouncingOnClickListener passes a click on to doClick but ignores repeat clicks that arrive
    // before it re-enables, so a quick double tap runs exitChat once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.exitChat();
        }
      });
    view = finder.findRequiredView(source, R.id.id_layout_member_list, "field 'idLayoutMemberList'");
    // Fields declared as plain View need no cast, so the found view is stored directly.
    target.idLayoutMemberList = view;
    view = finder.findRequiredView(source, R.id.id_layout_add_member, "field 'idLayoutAddMember' and method 'onLayoutAddMember'");
    target.idLayoutAddMember = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onLayoutAddMember();
        }
      });
    view = finder.findRequiredView(source, R.id.id_layout_rename, "field 'idLayoutRename' and method 'onLayoutGroupRename'");
    target.idLayoutRename = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onLayoutGroupRename();
        }
      });
    view = finder.findRequiredView(source, R.id.switch_btn_to_top, "field 'switchButtonTop'");
    target.switchButtonTop = finder.castView(view, R.id.switch_btn_to_top, "field 'switchButtonTop'");
    view = finder.findRequiredView(source, R.id.switch_btn_close_msg, "field 'switchButtonCloseMsg'");
    target.switchButtonCloseMsg = finder.castView(view, R.id.switch_btn_close_msg, "field 'switchButtonCloseMsg'");
    view = finder.findRequiredView(source, R.id.id_layout_clear_record, "field 'idLayoutClearRecord' and method 'onLayoutClearRecord'");
    target.idLayoutClearRecord = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onLayoutClearRecord();
        }
      });
    view = finder.findRequiredView(source, R.id.id_layout_member_list_item, "field 'idLayoutMemberListItem' and method 'onLayoutMemberListItem'");
    target.idLayoutMemberListItem = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onLayoutMemberListItem();
        }
      });
    view = finder.findRequiredView(source, R.id.id_tv_member_num, "field 'textViewMemberNum'");
    target.textViewMemberNum = finder.castView(view, R.id.id_tv_member_num, "field 'textViewMemberNum'");
    view = finder.findRequiredView(source, R.id.id_chat_set_goup_name, "field 'textViewGroupName'");
    target.textViewGroupName = finder.castView(view, R.id.id_chat_set_goup_name, "field 'textViewGroupName'");
  }

  @Override public void unbind(T target) {
    // Only the fields are cleared here. The click listeners attached in bind stay on the views and
    // still reference the target.
    target.idRecyclerviewMain = null;
    target.idChatBtnExitChat = null;
    target.idLayoutMemberList = null;
    target.idLayoutAddMember = null;
    target.idLayoutRename = null;
    target.switchButtonTop = null;
    target.switchButtonCloseMsg = null;
    target.idLayoutClearRecord = null;
    target.idLayoutMemberListItem = null;
    target.textViewMemberNum = null;
    target.textViewGroupName = null;
  }
}
