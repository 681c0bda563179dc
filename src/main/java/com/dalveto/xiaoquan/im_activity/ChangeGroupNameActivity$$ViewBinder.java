/*
 * Wires ChangeGroupNameActivity's views from its inflated layout. Each required view is looked up
 * by id and cast into the matching field, and the close and commit views get debounced click
 * listeners that forward taps to onCloseBtn and onCommitBtn. unbind clears the same three fields.
 * bind has to run after the layout is set, because the lookups search it.
 */
package com.dalveto.xiaoquan.im_activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalveto.xiaoquan.R;

public class ChangeGroupNameActivity$$ViewBinder<T extends com.dalveto.xiaoquan.im_activity.ChangeGroupNameActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One looked-up view serves both the field and the listener; the description string names
    // both, so a missing id reports which field and method depend on it.
    view = finder.findRequiredView(source, R.id.close_btn, "field 'close_btn' and method 'onCloseBtn'");
    target.close_btn = finder.castView(view, R.id.close_btn, "field 'close_btn'");
    // The debouncing listener drops a second tap that arrives right after the first, so a double
    // tap calls onCloseBtn once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCloseBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.commit_btn, "field 'commit_btn' and method 'onCommitBtn'");
    target.commit_btn = finder.castView(view, R.id.commit_btn, "field 'commit_btn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCommitBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_change_name, "field 'edit_change_name'");
    target.edit_change_name = finder.castView(view, R.id.edit_change_name, "field 'edit_change_name'");
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.close_btn = null;
    target.commit_btn = null;
    target.edit_change_name = null;
  }
}
