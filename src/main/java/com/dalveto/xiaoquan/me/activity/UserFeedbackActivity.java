/*
 * Sets up the feedback screen: a title bar with a back button and a send button that starts
 * disabled, plus the input field and a number label.
 */
package com.dalveto.xiaoquan.me.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.umeng.fb.model.Conversation;

/**
 * 反馈界面
 */
public class UserFeedbackActivity extends BaseActivity {
    private TextView feedBackNumber;
    private Conversation conversation;
    private String mReportContent = "";
    private EditText edit_feedback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android refuses window features requested after content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    private void initView() {
    	
    	 createActionBar().createLeftBtn().createMainTitle("意见反馈")
         .createRightMainBtn("发送").setMainRightEnabled(false);
        edit_feedback = (EditText) findViewById(R.id.edit_feedback);
        feedBackNumber = (TextView) findViewById(R.id.feedBackNumber);
    }

    @Override
    protected void barRightClick() {
        // Only delegates to the base class; this screen adds no send behaviour of its own.
        super.barRightClick();
    }
}
