/*
 * Binds the voice-message views of ChatMessageBinder.ViewHolderOtherSound on top of the
 * incoming-row views. bind calls the incoming parent binder, then resolves the content layout,
 * play button, duration label and read indicator. unbind clears the parent's fields and then these
 * four.
 */
package com.dalveto.xiaoquan.im_fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.dalveto.xiaoquan.R;

public class ChatMessageBinder$ViewHolderOtherSound$$ViewBinder<T extends ChatMessageBinder.ViewHolderOtherSound> extends ChatMessageBinder$ViewHolderOther$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.msg_content_layout, "field 'msgContentLayout'");
    target.msgContentLayout = finder.castView(view, R.id.msg_content_layout, "field 'msgContentLayout'");
    view = finder.findRequiredView(source, R.id.sound_playbutton, "field 'soundPlaybutton'");
    target.soundPlaybutton = finder.castView(view, R.id.sound_playbutton, "field 'soundPlaybutton'");
    view = finder.findRequiredView(source, R.id.sound_time_textview, "field 'soundTimeTextview'");
    target.soundTimeTextview = finder.castView(view, R.id.sound_time_textview, "field 'soundTimeTextview'");
    // The read indicator is looked up only for incoming voice rows; the outgoing sound binder has
    // no matching lookup.
    view = finder.findRequiredView(source, R.id.read_imageview, "field 'readImageview'");
    target.readImageview = finder.castView(view, R.id.read_imageview, "field 'readImageview'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);
    target.msgContentLayout = null;
    target.soundPlaybutton = null;
    target.soundTimeTextview = null;
    target.readImageview = null;
  }
}
