/*
 * Fills the four view fields of a member row holder (avatar, name text, selection icon and the
 * frame that takes taps) from the row view by resource id, failing if any id is absent. The
 * holder's constructor calls bind right after it stores the item view, and unbind clears the same
 * four fields.
 */
package com.dalveto.xiaoquan.im_activity;

import android.view.View;

import butterknife.ButterKnife;

import com.dalveto.xiaoquan.R;

public class SpaceMemberConvActivity$MyViewHolder$$ViewBinder<T extends SpaceMemberConvActivity.MyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.id_selectitem_list_face, "field 'idSelectitemListFace'");
    target.idSelectitemListFace = finder.castView(view, R.id.id_selectitem_list_face, "field 'idSelectitemListFace'");
    view = finder.findRequiredView(source, R.id.id_selectitem_list_text, "field 'idSelectitemListText'");
    target.idSelectitemListText = finder.castView(view, R.id.id_selectitem_list_text, "field 'idSelectitemListText'");
    view = finder.findRequiredView(source, R.id.id_selectitem_list_select_image, "field 'idImageView'");
    target.idImageView = finder.castView(view, R.id.id_selectitem_list_select_image, "field 'idImageView'");
    // The frame is the clickable area of a row; an adapter binding rows attaches its selection
    // toggle here.
    view = finder.findRequiredView(source, R.id.id_fl, "field 'fl'");
    target.fl = finder.castView(view, R.id.id_fl, "field 'fl'");
  }

  @Override public void unbind(T target) {
    target.idSelectitemListFace = null;
    target.idSelectitemListText = null;
    target.idImageView = null;
    target.fl = null;
  }
}
