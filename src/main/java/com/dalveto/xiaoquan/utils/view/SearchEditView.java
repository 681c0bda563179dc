/*
 * Sends both the soft keyboard's search action and a hardware Enter key to one listener. init
 * makes the field single-line and labels the keyboard action as search. onEditorAction and onKeyUp
 * then call the listener in place of the default handling whenever one is set.
 */
package com.dalveto.xiaoquan.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * One-line search field: the keyboard's search key (or Enter) reports a search to the listener,
 * which reads the text itself.
 */
public class SearchEditView extends EditText {

    private OnSearchClickListener mOnSearchClickListener;

    public SearchEditView(Context context) {
        super(context);
        init();
    }

    public SearchEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        mOnSearchClickListener = listener;
    }

    @Override
    public void onEditorAction(int actionCode) {
        // Other actions, or no listener, fall back to EditText's own handling.
        if (actionCode == EditorInfo.IME_ACTION_SEARCH && mOnSearchClickListener != null) {
            mOnSearchClickListener.onSearchClick(this);
            return;
        }
        super.onEditorAction(actionCode);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true keeps EditText from handling this Enter itself.
        if (keyCode == KeyEvent.KEYCODE_ENTER && mOnSearchClickListener != null) {
            mOnSearchClickListener.onSearchClick(this);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 搜索的监听
     */
    public interface OnSearchClickListener {
        void onSearchClick(View view);
    }
}
