/*
 * Finds the pager and text views in the source and stores them, cast to HackyViewPager and
 * TextView, in the target activity's pagerViewpager and pagerTextview fields; each lookup passes
 * the field description for its error if the view is missing. unbind sets both fields back to
 * null.
 */
package com.dalveto.xiaoquan.im_activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.utils.view.HackyViewPager;

public class PhotoViewActivity$$ViewBinder<T extends PhotoViewActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.pager, "field 'pagerViewpager'");
    target.pagerViewpager = (HackyViewPager) finder.castView(view, R.id.pager, "field 'pagerViewpager'");
    view = (View) finder.findRequiredView(source, R.id.text, "field 'pagerTextview'");
    target.pagerTextview = (TextView) finder.castView(view, R.id.text, "field 'pagerTextview'");
  }

  @Override
  public void unbind(T target) {
    target.pagerViewpager = null;
    target.pagerTextview = null;
  }
}
