/*
 * Binds the image-row views of ChatMessageBinder.ViewHolderImage on top of the shared outgoing
 * views. bind runs the parent binder first and then looks up the content frame, bubble image and
 * GIF view. unbind clears the parent's fields first and then these three.
 */
package com.dalveto.xiaoquan.im_fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.dalveto.xiaoquan.R;

public class ChatMessageBinder$ViewHolderImage$$ViewBinder<T extends ChatMessageBinder.ViewHolderImage> extends ChatMessageBinder$ViewHolder$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    // These ids come from the inflated image stub, so the stub must be inflated before binding
    // runs.
    view = finder.findRequiredView(source, R.id.msg_content_layout, "field 'msgContentLayout'");
    target.msgContentLayout = finder.castView(view, R.id.msg_content_layout, "field 'msgContentLayout'");
    view = finder.findRequiredView(source, R.id.bubble_imageview, "field 'bubbleImageView'");
    target.bubbleImageView = finder.castView(view, R.id.bubble_imageview, "field 'bubbleImageView'");
    view = finder.findRequiredView(source, R.id.gif_imageview, "field 'gifImageView'");
    target.gifImageView = finder.castView(view, R.id.gif_imageview, "field 'gifImageView'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);
    target.msgContentLayout = null;
    target.bubbleImageView = null;
    target.gifImageView = null;
  }
}
