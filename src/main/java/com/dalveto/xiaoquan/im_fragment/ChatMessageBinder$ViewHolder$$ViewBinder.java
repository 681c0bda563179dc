/*
 * Connects the six views shared by every outgoing chat row to a ChatMessageBinder.ViewHolder, and
 * clears them again. bind looks up each id in source through the finder and casts it to the
 * field's type. unbind nulls the same six fields. The image, sound and text binders extend this
 * class and call super first, so these fields are filled before their own.
 */
package com.dalveto.xiaoquan.im_fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.dalveto.xiaoquan.R;

public class ChatMessageBinder$ViewHolder$$ViewBinder<T extends ChatMessageBinder.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception naming the quoted field when the id is missing, so the
    // outgoing layout must contain all six ids.
    view = finder.findRequiredView(source, R.id.msg_time_textview, "field 'msgTimeTextview'");
    target.msgTimeTextview = finder.castView(view, R.id.msg_time_textview, "field 'msgTimeTextview'");
    view = finder.findRequiredView(source, R.id.msg_time_layout, "field 'msgTimeLayout'");
    target.msgTimeLayout = finder.castView(view, R.id.msg_time_layout, "field 'msgTimeLayout'");
    view = finder.findRequiredView(source, R.id.msg_checkbox, "field 'msgCheckbox'");
    target.msgCheckbox = finder.castView(view, R.id.msg_checkbox, "field 'msgCheckbox'");
    view = finder.findRequiredView(source, R.id.avater_imageview, "field 'avaterImageview'");
    target.avaterImageview = finder.castView(view, R.id.avater_imageview, "field 'avaterImageview'");
    view = finder.findRequiredView(source, R.id.failed_imageview, "field 'failedImageview'");
    target.failedImageview = finder.castView(view, R.id.failed_imageview, "field 'failedImageview'");
    view = finder.findRequiredView(source, R.id.sending_progressbar, "field 'sendingProgressbar'");
    target.sendingProgressbar = finder.castView(view, R.id.sending_progressbar, "field 'sendingProgressbar'");
  }

  @Override
  public void unbind(T target) {
    target.msgTimeTextview = null;
    target.msgTimeLayout = null;
    target.msgCheckbox = null;
    target.avaterImageview = null;
    target.failedImageview = null;
    target.sendingProgressbar = null;
  }
}
