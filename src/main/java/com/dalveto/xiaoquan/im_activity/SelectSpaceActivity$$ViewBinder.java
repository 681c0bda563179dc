/*
 * Binds the view with id id_recyclerview_message to the activity's idRecyclerviewMessage field as
 * a RecyclerView, failing through findRequiredView if the layout lacks it, and sets the field to
 * null on unbind.
 */
package com.dalveto.xiaoquan.im_activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.dalveto.xiaoquan.R;

public class SelectSpaceActivity$$ViewBinder<T extends SelectSpaceActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.id_recyclerview_message, "field 'idRecyclerviewMessage'");
    target.idRecyclerviewMessage = (RecyclerView) finder.castView(view, R.id.id_recyclerview_message, "field 'idRecyclerviewMessage'");
  }

  @Override public void unbind(T target) {
    target.idRecyclerviewMessage = null;
  }
}
