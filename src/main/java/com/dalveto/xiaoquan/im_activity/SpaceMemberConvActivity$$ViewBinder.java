/*
 * Binds the seven view fields of SpaceMemberConvActivity by looking up each required view by
 * resource id in the source and casting it to the field's type. It also routes clicks on the
 * confirm button to onConfirm. unbind nulls the same seven fields, so the activity may only touch
 * them between bind and unbind.
 */
package com.dalveto.xiaoquan.im_activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalveto.xiaoquan.R;

public class SpaceMemberConvActivity$$ViewBinder<T extends SpaceMemberConvActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field if the layout lacks this id, so
    // a missing view surfaces at bind time rather than as a later null.
    view = finder.findRequiredView(source, R.id.filter_edit, "field 'filterEdit'");
    target.filterEdit = finder.castView(view, R.id.filter_edit, "field 'filterEdit'");
    view = finder.findRequiredView(source, R.id.id_select_text, "field 'selectTextView'");
    target.selectTextView = finder.castView(view, R.id.id_select_text, "field 'selectTextView'");
    view = finder.findRequiredView(source, R.id.sidrbar, "field 'sidrbar'");
    target.sidrbar = finder.castView(view, R.id.sidrbar, "field 'sidrbar'");
    // The confirm view is looked up once and serves both as the confirmAction field and as the
    // click target below.
    view = finder.findRequiredView(source, R.id.confirm_action, "field 'confirmAction' and method 'onConfirm'");
    target.confirmAction = finder.castView(view, R.id.confirm_action, "field 'confirmAction'");
    // The debouncing listener collapses rapid repeated taps, so a double tap does not submit the
    // selection twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onConfirm(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.id_tv_no_member, "field 'idTvNoMember'");
    target.idTvNoMember = finder.castView(view, R.id.id_tv_no_member, "field 'idTvNoMember'");
    view = finder.findRequiredView(source, R.id.id_layout_members, "field 'idLayoutMembers'");
    target.idLayoutMembers = finder.castView(view, R.id.id_layout_members, "field 'idLayoutMembers'");
    view = finder.findRequiredView(source, R.id.id_recyclerview_message, "field 'idRecyclerviewMessage'");
    target.idRecyclerviewMessage = finder.castView(view, R.id.id_recyclerview_message, "field 'idRecyclerviewMessage'");
  }

  /**
   * Clears exactly the fields set in bind; the click listener stays on the view itself.
   */
  @Override public void unbind(T target) {
    target.filterEdit = null;
    target.selectTextView = null;
    target.sidrbar = null;
    target.confirmAction = null;
    target.idTvNoMember = null;
    target.idLayoutMembers = null;
    target.idRecyclerviewMessage = null;
  }
}
