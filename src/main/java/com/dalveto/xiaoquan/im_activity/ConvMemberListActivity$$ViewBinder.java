/*
 * Finds the members_listview view in the source, casts it to SwipeMenuListView and stores it in
 * the target activity's membersListview field; unbind sets that field back to null so the activity
 * no longer holds the view.
 */
package com.dalveto.xiaoquan.im_activity;

import android.view.View;

import butterknife.ButterKnife;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.utils.view.swipe.SwipeMenuListView;

public class ConvMemberListActivity$$ViewBinder<T extends com.dalveto.xiaoquan.im_activity.ConvMemberListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.members_listview, "field 'membersListview'");
    target.membersListview = (SwipeMenuListView) finder.castView(view, R.id.members_listview, "field 'membersListview'");
  }

  @Override
  public void unbind(T target) {
    target.membersListview = null;
  }
}
