/*
 * Connects ChatFragment's layout to its fields and click handlers for ButterKnife. bind looks up
 * each view by id in source, casts it and stores it in the matching field of the target. For
 * clickable views it also attaches a DebouncingOnClickListener that calls the fragment's handler.
 * unbind sets the same fields back to null. The target's bound fields and handler methods are
 * accessed directly here, so they must stay visible to this package.
 */
package com.dalveto.xiaoquan.im_fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalveto.xiaoquan.R;

public class ChatFragment$$ViewBinder<T extends ChatFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when the id is absent from source, and its message names the field or
   * method given in the description string, so every id used here must exist in the inflated
   * layout. The local view is reused for each lookup in turn.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.id_btn_history, "field 'idBtnHistory' and method 'onBtnHistory'");
    target.idBtnHistory = finder.castView(view, R.id.id_btn_history, "field 'idBtnHistory'");
    // The debouncing listener drops further clicks until it re-enables itself on the main thread,
    // so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      // Only onBtnHistory receives the clicked view, because it reads the scroll target from that
      // view's tag.
      @Override public void doClick(View p0) {
        target.onBtnHistory(p0);
      }
    });
    // Views without a click handler only get their field assigned.
    view = finder.findRequiredView(source, R.id.id_recyclerview_main, "field 'recyclerviewMain'");
    target.recyclerviewMain = finder.castView(view, R.id.id_recyclerview_main, "field 'recyclerviewMain'");
    view = finder.findRequiredView(source, R.id.id_showAddBtn, "field 'idShowAddBtn' and method 'onBottomAddLayout'");
    target.idShowAddBtn = finder.castView(view, R.id.id_showAddBtn, "field 'idShowAddBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBottomAddLayout();
      }
    });
    view = finder.findRequiredView(source, R.id.id_sendBtn, "field 'idSendBtn' and method 'onSendBtn'");
    target.idSendBtn = finder.castView(view, R.id.id_sendBtn, "field 'idSendBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSendBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.id_showEmotionBtn, "field 'idShowEmotionBtn' and method 'onShowEmotionLayout'");
    target.idShowEmotionBtn = finder.castView(view, R.id.id_showEmotionBtn, "field 'idShowEmotionBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShowEmotionLayout();
      }
    });
    view = finder.findRequiredView(source, R.id.id_keyboardInputBtn, "field 'idKeyboardInputBtn' and method 'OnKeyboardInput'");
    target.idKeyboardInputBtn = finder.castView(view, R.id.id_keyboardInputBtn, "field 'idKeyboardInputBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnKeyboardInput();
      }
    });
    // The text field also gets a click handler here; ChatFragment adds its own editor, focus, key
    // and text listeners to the same view in initView.
    view = finder.findRequiredView(source, R.id.id_chat_textedit, "field 'idChatTextedit' and method 'onChatTextEdit'");
    target.idChatTextedit = finder.castView(view, R.id.id_chat_textedit, "field 'idChatTextedit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onChatTextEdit();
      }
    });
    view = finder.findRequiredView(source, R.id.id_chatTextLayout, "field 'idChatTextLayout'");
    target.idChatTextLayout = finder.castView(view, R.id.id_chatTextLayout, "field 'idChatTextLayout'");
    view = finder.findRequiredView(source, R.id.id_recordBtn, "field 'idRecordBtn'");
    target.idRecordBtn = finder.castView(view, R.id.id_recordBtn, "field 'idRecordBtn'");
    view = finder.findRequiredView(source, R.id.id_chatRecordLayout, "field 'idChatRecordLayout'");
    target.idChatRecordLayout = finder.castView(view, R.id.id_chatRecordLayout, "field 'idChatRecordLayout'");
    view = finder.findRequiredView(source, R.id.id_chatSmileyPanel, "field 'idChatSmileyPanel'");
    target.idChatSmileyPanel = finder.castView(view, R.id.id_chatSmileyPanel, "field 'idChatSmileyPanel'");
    view = finder.findRequiredView(source, R.id.id_chatAddLayout, "field 'idChatAddLayout'");
    target.idChatAddLayout = finder.castView(view, R.id.id_chatAddLayout, "field 'idChatAddLayout'");
    view = finder.findRequiredView(source, R.id.id_chatMoreLayout, "field 'idChatMoreLayout'");
    target.idChatMoreLayout = finder.castView(view, R.id.id_chatMoreLayout, "field 'idChatMoreLayout'");
    view = finder.findRequiredView(source, R.id.id_selectGift, "field 'idSelectGift' and method 'onAddGiftBtn'");
    target.idSelectGift = finder.castView(view, R.id.id_selectGift, "field 'idSelectGift'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddGiftBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.id_selectGoldBox, "field 'idSelectGoldBox' and method 'onAddGoldBoxBtn'");
    target.idSelectGoldBox = finder.castView(view, R.id.id_selectGoldBox, "field 'idSelectGoldBox'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddGoldBoxBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.id_selectWordsBox, "field 'idSelectWordsBox' and method 'onAddWordsBoxBtn'");
    target.idSelectWordsBox = finder.castView(view, R.id.id_selectWordsBox, "field 'idSelectWordsBox'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddWordsBoxBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.id_gift_anim_layout, "field 'idGiftAnimLayout'");
    target.idGiftAnimLayout = finder.castView(view, R.id.id_gift_anim_layout, "field 'idGiftAnimLayout'");
    // These three views get a click listener but no field, so unbind has nothing to clear for
    // them.
    view = finder.findRequiredView(source, R.id.id_showVoiceBtn, "method 'onShowAudioLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShowAudioLayout();
      }
    });
    view = finder.findRequiredView(source, R.id.id_turnToTextBtn, "method 'onShowTextLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShowTextLayout();
      }
    });
    view = finder.findRequiredView(source, R.id.id_selectImages, "method 'onAddImageBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddImageBtn();
      }
    });
  }

  /**
   * Listeners attached in bind stay on the views; only the fragment's references to the views are
   * dropped.
   */
  @Override public void unbind(T target) {
    target.idBtnHistory = null;
    target.recyclerviewMain = null;
    target.idShowAddBtn = null;
    target.idSendBtn = null;
    target.idShowEmotionBtn = null;
    target.idKeyboardInputBtn = null;
    target.idChatTextedit = null;
    target.idChatTextLayout = null;
    target.idRecordBtn = null;
    target.idChatRecordLayout = null;
    target.idChatSmileyPanel = null;
    target.idChatAddLayout = null;
    target.idChatMoreLayout = null;
    target.idSelectGift = null;
    target.idSelectGoldBox = null;
    target.idSelectWordsBox = null;
    target.idGiftAnimLayout = null;
  }
}
