/*
 * Edits one text value for the caller and hands it back as a result. The "inputType" extra picks
 * the mode: people limit, venue name or sign-up fee. The "context" extra pre-fills the box.
 * intview sets the title, the length cap and the fee labels for that mode. barRightClick checks
 * the number ranges, sets a result code for the mode and finishes. The type field links the two
 * methods, so the confirm button knows which rules and code apply.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;

/**
 * 人数限制、活动场所、报名费的输入页
 */
public class PeopleLimitActivity extends BaseActivity {
    private EditText edit_txt;//编辑框
	/**
	 * Empty by default and replaced in intview by the intent extra, which can be null, so every
	 * comparison checks for null first.
	 */
	private String type = "";
	private TextView monery_txt,monery_show;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.peoplelimit_layout);
        intview();
    }

    private void intview() {
    	monery_txt = (TextView) findViewById(R.id.monery_txt);
		monery_show = (TextView) findViewById(R.id.monery_show);
		edit_txt = (EditText) findViewById(R.id.edit_txt);
		
		// With any value other than the three handled ones, including none, no action bar is built
		// and no length filter is set.
		type = getIntent().getStringExtra("inputType");
		String con = getIntent().getStringExtra("context");
		
		if(type != null && type.equals("number")) {
			createActionBar().createLeftBtn().createMainTitle("人数限制").createRightMainBtn("确定");
			// Four digits match the 9999 upper bound that barRightClick enforces.
			edit_txt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
			if(con != null) {
				edit_txt.setInputType(InputType.TYPE_CLASS_NUMBER);
				edit_txt.setText(con);
			}
		}else if(type != null && type.equals("location_name")) {
			createActionBar().createLeftBtn().createMainTitle("活动场所").createRightMainBtn("确定");
			edit_txt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
			if(con != null) {
				edit_txt.setText(con);
			}
		}else if(type != null && type.equals("event_monery")) {
			createActionBar().createLeftBtn().createMainTitle("报名费").createRightMainBtn("确定");
			// Six characters allow up to 999999, so barRightClick separately rejects anything
			// above 99999.
			edit_txt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
			monery_txt.setVisibility(View.VISIBLE);
			monery_show.setVisibility(View.VISIBLE);
			if(con != null) {
				edit_txt.setInputType(InputType.TYPE_CLASS_NUMBER);
				edit_txt.setText(con);
			}
		}
    }
    
    @Override
    protected void barRightClick() {
    	String str = edit_txt.getText().toString();
    	
    	// Empty input skips all checks and comes back as an empty string. For example, "1" is
    	// rejected with a toast, while "2" and "9999" pass.
    	if(type != null && type.equals("number") && str.length()>0) {
    		int num = Integer.parseInt(str);
    		if(num<2 || num>9999) {
    			Toast.makeText(this, "活动人数只能输入2-9999", Toast.LENGTH_LONG).show();
    			return;
    		}
		}else if(type != null && type.equals("event_monery") && str.length()>0) {
			// Only the upper bound is checked here. For example, "100000" gets past the
			// six-character filter but stops at this check.
			if(Integer.parseInt(str)>99999) {
    			Toast.makeText(this, "报名费有效值为0-99999", Toast.LENGTH_LONG).show();
    			return;
    		}
		}
    	
    	Intent intent = new Intent();
    	intent.putExtra("edit_content", str);
    	// The result code tells the caller which field was edited: 10086 for people limit, 10087
    	// for venue and 10090 for fee. No result is set for any other type.
    	if(type != null && type.equals("number")) {
    		setResult(10086, intent);
		}else if(type != null && type.equals("location_name")) {
			setResult(10087,intent);
		}else if(type != null && type.equals("event_monery")) {
			setResult(10090,intent);
		}
    	hideKeyboard();
    	finish();
    }
}
