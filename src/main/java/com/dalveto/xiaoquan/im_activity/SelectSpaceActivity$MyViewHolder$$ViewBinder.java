/*
 * Binds the three views of one space row onto a SelectSpaceActivity.MyViewHolder: the avatar image
 * id_selectitem_list_face, the name text id_selectitem_list_text and the frame id_fl. Each is
 * looked up with findRequiredView and cast to its field's type. MyViewHolder's constructor runs
 * this against the row's root view, and unbind nulls all three fields.
 */
package com.dalveto.xiaoquan.im_activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalveto.xiaoquan.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class SelectSpaceActivity$MyViewHolder$$ViewBinder<T extends SelectSpaceActivity.MyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.id_selectitem_list_face, "field 'idSelectitemListFace'");
    target.idSelectitemListFace = (CircleImageView) finder.castView(view, R.id.id_selectitem_list_face, "field 'idSelectitemListFace'");
    view = finder.findRequiredView(source, R.id.id_selectitem_list_text, "field 'idSelectitemListText'");
    target.idSelectitemListText = (TextView) finder.castView(view, R.id.id_selectitem_list_text, "field 'idSelectitemListText'");
    view = finder.findRequiredView(source, R.id.id_fl, "field 'fl'");
    target.fl = (FrameLayout) finder.castView(view, R.id.id_fl, "field 'fl'");
  }

  @Override public void unbind(T target) {
    target.idSelectitemListFace = null;
    target.idSelectitemListText = null;
    target.fl = null;
  }
}
