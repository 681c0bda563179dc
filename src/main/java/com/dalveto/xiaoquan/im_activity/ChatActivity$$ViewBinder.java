/*
 * Wires ChatActivity's views from its layout. The cancel and confirm views are stored in fields
 * and get debounced listeners calling OnCancelAction and OnConfirmAction. The title and
 * people-count text views are only stored. unbind nulls all four fields.
 */
package com.dalveto.xiaoquan.im_activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalveto.xiaoquan.R;

public class ChatActivity$$ViewBinder<T extends com.dalveto.xiaoquan.im_activity.ChatActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The id cancel_cancel maps to the field cancelAction; the names differ, so renaming either
    // needs the other kept in sync.
    view = finder.findRequiredView(source, R.id.cancel_cancel, "field 'cancelAction' and method 'OnCancelAction'");
    target.cancelAction = finder.castView(view, R.id.cancel_cancel, "field 'cancelAction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnCancelAction();
      }
    });
    view = finder.findRequiredView(source, R.id.confirm_action, "field 'confirmAction' and method 'OnConfirmAction'");
    target.confirmAction = finder.castView(view, R.id.confirm_action, "field 'confirmAction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnConfirmAction();
      }
    });
    // The text views get no listener; they are only bound for the activity to fill in.
    view = finder.findRequiredView(source, R.id.main_title_textview, "field 'mainTitleTextview'");
    target.mainTitleTextview = finder.castView(view, R.id.main_title_textview, "field 'mainTitleTextview'");
    view = finder.findRequiredView(source, R.id.people_count_textview, "field 'peopleCountTextview'");
    target.peopleCountTextview = finder.castView(view, R.id.people_count_textview, "field 'peopleCountTextview'");
  }

  /**
   * Only the fields are nulled; the listeners set in bind remain on the views.
   */
  @Override public void unbind(T target) {
    target.cancelAction = null;
    target.confirmAction = null;
    target.mainTitleTextview = null;
    target.peopleCountTextview = null;
  }
}
