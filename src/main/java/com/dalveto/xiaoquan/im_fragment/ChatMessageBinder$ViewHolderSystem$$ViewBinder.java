/*
 * Binds the single text view of ChatMessageBinder.ViewHolderSystem and clears it on unbind; it
 * extends no other binder, since system rows have no avatar, time header or checkbox.
 */
package com.dalveto.xiaoquan.im_fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.dalveto.xiaoquan.R;

public class ChatMessageBinder$ViewHolderSystem$$ViewBinder<T extends ChatMessageBinder.ViewHolderSystem> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content_textview, "field 'contentTextview'");
    target.contentTextview = finder.castView(view, R.id.content_textview, "field 'contentTextview'");
  }

  @Override
  public void unbind(T target) {
    target.contentTextview = null;
  }
}
