/*
 * Binds the text content views of ChatMessageBinder.ViewHolderTextOther after the incoming-row
 * views, and clears them after the parent's fields on unbind. Both ids must come from the text
 * stub, which the factory inflates before the holder binds.
 */
package com.dalveto.xiaoquan.im_fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.dalveto.xiaoquan.R;

public class ChatMessageBinder$ViewHolderTextOther$$ViewBinder<T extends ChatMessageBinder.ViewHolderTextOther> extends ChatMessageBinder$ViewHolderOther$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.msg_content_layout, "field 'msgContentLayout'");
    target.msgContentLayout = finder.castView(view, R.id.msg_content_layout, "field 'msgContentLayout'");
    view = finder.findRequiredView(source, R.id.content_textview, "field 'contentTextview'");
    target.contentTextview = finder.castView(view, R.id.content_textview, "field 'contentTextview'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);
    target.msgContentLayout = null;
    target.contentTextview = null;
  }
}
