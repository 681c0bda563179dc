/*
 * Binds the view with id members_listview to the activity's mConversationListView as a
 * SwipeMenuListView, with findRequiredView failing if the layout lacks it, and sets the field back
 * to null on unbind.
 */
package com.dalveto.xiaoquan.im_activity;

import android.view.View;

import butterknife.ButterKnife;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.utils.view.swipe.SwipeMenuListView;

public class SelectConversationActivity$$ViewBinder<T extends SelectConversationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.members_listview, "field 'mConversationListView'");
    target.mConversationListView = (SwipeMenuListView) finder.castView(view, R.id.members_listview, "field 'mConversationListView'");
  }

  @Override public void unbind(T target) {
    target.mConversationListView = null;
  }
}
