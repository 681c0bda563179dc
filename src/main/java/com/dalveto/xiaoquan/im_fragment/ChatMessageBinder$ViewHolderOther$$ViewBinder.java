/*
 * Fills and clears the views that every incoming chat row shares in
 * ChatMessageBinder.ViewHolderOther. bind resolves each id in source, casts it to the field type
 * and stores it; unbind nulls the same eight fields. It stands apart from the outgoing binder:
 * incoming rows add a name row, spacer and title badge, and they lack the failure icon and sending
 * spinner. The incoming image, sound and text binders extend it and call super before binding
 * their own views.
 */
package com.dalveto.xiaoquan.im_fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.dalveto.xiaoquan.R;

public class ChatMessageBinder$ViewHolderOther$$ViewBinder<T extends ChatMessageBinder.ViewHolderOther> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.msg_time_textview, "field 'msgTimeTextview'");
    target.msgTimeTextview = finder.castView(view, R.id.msg_time_textview, "field 'msgTimeTextview'");
    view = finder.findRequiredView(source, R.id.msg_time_layout, "field 'msgTimeLayout'");
    target.msgTimeLayout = finder.castView(view, R.id.msg_time_layout, "field 'msgTimeLayout'");
    view = finder.findRequiredView(source, R.id.msg_checkbox, "field 'msgCheckbox'");
    target.msgCheckbox = finder.castView(view, R.id.msg_checkbox, "field 'msgCheckbox'");
    view = finder.findRequiredView(source, R.id.avater_imageview, "field 'avaterImageview'");
    target.avaterImageview = finder.castView(view, R.id.avater_imageview, "field 'avaterImageview'");
    // The spacer is stored as a plain View, so no cast is applied; the view only has to be present
    // in the layout.
    view = finder.findRequiredView(source, R.id.name_spaceview, "field 'nameSpaceview'");
    target.nameSpaceview = view;
    view = finder.findRequiredView(source, R.id.name_layout, "field 'nameLayout'");
    target.nameLayout = finder.castView(view, R.id.name_layout, "field 'nameLayout'");
    view = finder.findRequiredView(source, R.id.name_textview, "field 'nameTextview'");
    target.nameTextview = finder.castView(view, R.id.name_textview, "field 'nameTextview'");
    view = finder.findRequiredView(source, R.id.title_textview, "field 'titleTextview'");
    target.titleTextview = finder.castView(view, R.id.title_textview, "field 'titleTextview'");
  }

  @Override
  public void unbind(T target) {
    target.msgTimeTextview = null;
    target.msgTimeLayout = null;
    target.msgCheckbox = null;
    target.avaterImageview = null;
    target.nameSpaceview = null;
    target.nameLayout = null;
    target.nameTextview = null;
    target.titleTextview = null;
  }
}
