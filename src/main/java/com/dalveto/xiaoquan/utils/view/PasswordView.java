/*
 * A six-character password entry. One EditText holds the typed text, and after each change its
 * characters are copied one each into six TextView boxes. When the length reaches exactly six, the
 * listener gets the whole string. The EditText's text-selection action menu is blocked, and the
 * keyboard is told not to use a full-screen extracted editor.
 */
package com.dalveto.xiaoquan.utils.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;

public class PasswordView extends FrameLayout implements TextWatcher {
    private TextView passTv1;
    private TextView passTv2;
    private TextView passTv3;
    private TextView passTv4;
    private TextView passTv5;
    private TextView passTv6;
    private EditText passEdit;

    private InputPasswordListener listener;

    public PasswordView(Context context) {
        super(context);
    }

    /**
     * Inflates view_input_password into this layout, binds the six boxes and the edit field, and
     * connects this view as the field's TextWatcher.
     */
    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=inflater.inflate(R.layout.view_input_password,this);

        passTv1=(TextView)view.findViewById(R.id.passTv1);
        passTv2=(TextView)view.findViewById(R.id.passTv2);
        passTv3=(TextView)view.findViewById(R.id.passTv3);
        passTv4=(TextView)view.findViewById(R.id.passTv4);
        passTv5=(TextView)view.findViewById(R.id.passTv5);
        passTv6=(TextView)view.findViewById(R.id.passTv6);

        passEdit=(EditText)view.findViewById(R.id.passEdit);
        // Disable the copy/paste selection menu
        passEdit.setCustomSelectionActionModeCallback(new ActionMode.Callback(){

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false here stops the selection action mode from starting, so
                // long-pressing the field shows no cut, copy or paste actions.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from replacing the screen with a full-screen
        // extracted text field in landscape, so the six boxes stay visible while typing.
        passEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        passEdit.addTextChangedListener(this);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Box n shows character n-1 when the text is long enough, otherwise it is blank. For
        // "123", boxes one to three show 1, 2 and 3, and boxes four to six are empty. Characters
        // after the sixth are not shown.
        passTv1.setText(s.length()>0?String.valueOf(s.charAt(0)):"");
        passTv2.setText(s.length()>1?String.valueOf(s.charAt(1)):"");
        passTv3.setText(s.length()>2?String.valueOf(s.charAt(2)):"");
        passTv4.setText(s.length()>3?String.valueOf(s.charAt(3)):"");
        passTv5.setText(s.length()>4?String.valueOf(s.charAt(4)):"");
        passTv6.setText(s.length()>5?String.valueOf(s.charAt(5)):"");
        // Fires only when the length is exactly six. Deleting one character and typing it again
        // reaches six once more and fires again with the new string.
        if (s.length()==6 && listener!=null){
            listener.afterInputPassword(s.toString());
        }
    }
    public void setInputPasswordListener(InputPasswordListener listener){
        this.listener=listener;
    }
    /**
     * The empty text goes through afterTextChanged, which blanks all six boxes; the length is 0,
     * so the listener is not called.
     */
    public void clearEdit(){
        passEdit.setText("");
    }
    public interface InputPasswordListener{
        void afterInputPassword(String password);
    }
}
