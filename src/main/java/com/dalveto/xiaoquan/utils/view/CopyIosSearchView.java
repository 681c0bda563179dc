/*
 * A search bar with two states. When idle, only editUnFouceView shows. Tapping it switches to
 * editing: editFouceView and the cancel button appear, the EditText takes focus and the soft
 * keyboard is requested. Cancel or clearText empties the field, hides those views again and hides
 * the keyboard. Each text change is passed to the optional CopyIosSearchViewListener. Keyboard
 * action keys go to whatever OnEditorActionListener is set through setOnSearchClickListener.
 */
package com.dalveto.xiaoquan.utils.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;

public class CopyIosSearchView extends RelativeLayout implements TextWatcher ,View.OnClickListener{
    private View editUnFouceView;
    private View editFouceView;
    private EditText editView;
    private View cancelBtn;
    private CopyIosSearchViewListener listener;
    public CopyIosSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public CopyIosSearchView(Context context) {
        super(context);
        initView(context);
    }


    private void initView(Context context) {
        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children to this layout, so the
        // findViewById lookups below search this view's own subtree.
        View view=inflater.inflate(R.layout.item_search_view,this);
        editUnFouceView=view.findViewById(R.id.editUnFouceView);
        editFouceView=view.findViewById(R.id.editFouceView);
        cancelBtn=view.findViewById(R.id.cancelBtn);
        editView= (EditText)view.findViewById(R.id.editView);
        editUnFouceView.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        editView.addTextChangedListener(this);
    }
    /**
     * The value is an EditorInfo IME option such as IME_ACTION_SEARCH; it sets the action key the
     * keyboard shows, and that key's action code reaches the listener set in
     * setOnSearchClickListener.
     */
    public void setEditViewOptions(int type){
        editView.setImeOptions(type);
    }

    public Editable getText(){
        return editView.getText();
    }
    public void setText(String str){
        editView.setText(str);
    }
    /**
     * The EditText holds one editor action listener, so a later call replaces the earlier one.
     */
    public void setOnSearchClickListener(TextView.OnEditorActionListener listener){
        editView.setOnEditorActionListener(listener);
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * This also runs for programmatic setText calls, so the listener gets an empty Editable when
     * clearText or the cancel path empties the field.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (listener!=null){
            listener.textChanged(s);
        }
    }
    /**
     * setViewStateChange(false) empties the text again, so the listener sees the empty text twice.
     */
    public void clearText(){
        editView.setText("");
        setViewStateChange(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.editUnFouceView:
                setViewStateChange(true);
                break;
            case R.id.cancelBtn:
                setViewStateChange(false);
                break;
        }
    }
    /**
     * true switches to the editing state and false switches back to the idle state. Each branch
     * sets all three views' visibility, so calling the same state twice is harmless.
     */
    public void setViewStateChange(boolean stateChange){
        if (stateChange){
            editUnFouceView.setVisibility(GONE);
            editFouceView.setVisibility(VISIBLE);
            cancelBtn.setVisibility(VISIBLE);
            // Focus has to be on the EditText before showSoftInput, because the keyboard request
            // is made for that view.
            editView.requestFocus();
            InputMethodManager imm = (InputMethodManager)editView.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // The keyboard is only requested when the InputMethodManager reports an active view;
            // otherwise nothing is shown.
            if(imm.isActive()){
                imm.showSoftInput(editView, InputMethodManager.SHOW_IMPLICIT);
            }
        }else{
            // Clearing the text fires afterTextChanged, so the listener gets an empty query
            // whenever editing is cancelled.
            editView.setText("");
            editView.clearFocus();
            editUnFouceView.setVisibility(VISIBLE);
            editFouceView.setVisibility(GONE);
            cancelBtn.setVisibility(GONE);
            InputMethodManager imm = (InputMethodManager)editView.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if(imm.isActive() ){
                // The keyboard is hidden through the window token, which works even though the
                // EditText has just lost focus.
                imm.hideSoftInputFromWindow(editView.getApplicationWindowToken() , 0);
            }
        }

    }
    public void setCopyIosSearchViewListener(CopyIosSearchViewListener listener){
        this.listener=listener;
    }
    /**
     * Receives the full current text after every change, including programmatic ones.
     */
    public interface CopyIosSearchViewListener{
        public void textChanged(Editable edit);
    }
}
