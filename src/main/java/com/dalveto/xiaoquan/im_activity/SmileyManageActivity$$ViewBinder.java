/*
 * Binds the view with id id_listview to SmileyManageActivity's mListView as a ListView, failing
 * through findRequiredView if it is missing, and nulls the field on unbind.
 */
package com.dalveto.xiaoquan.im_activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.dalveto.xiaoquan.R;

public class SmileyManageActivity$$ViewBinder<T extends SmileyManageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.id_listview, "field 'mListView'");
    target.mListView = (ListView) finder.castView(view, R.id.id_listview, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
