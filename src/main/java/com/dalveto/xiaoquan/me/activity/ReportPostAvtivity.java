/*
 * Lets the user write and submit a report about a post, reusing the feedback layout and its
 * strings. The post id comes from the POST_ID intent extra and stays a string until submit. The
 * submit button first checks the text against a 1000-character limit; submitContent then trims it,
 * rejects empty input and sends it with the id to the report path. A text watcher passes each edit
 * to a counter method that changes the count's color and size once it passes the limit.
 */
package com.dalveto.xiaoquan.me.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.utils.HubRequestHelper;

/**
 * 功能描述：举报帖子
 */
public class ReportPostAvtivity extends BaseActivity implements View.OnClickListener {

    public static final String POSTID_TYPE = "POST_ID_TYPE";

    private ImageView img_titlebar_left;// 返回
    private TextView txt_titlebar_center;// 反馈标题
    private EditText edit_feedback;// 反馈内容
    private TextView txt_titlebar_right; // 提交反馈
    /**
     * Trimmed text from the latest submit attempt.
     */
    private String mReportContent = "";
    /**
     * Character count of the latest text seen by the watcher.
     */
    private int number = 0;
    /**
     * Length limit shared by the submit check and the counter styling.
     */
    private int total = 1000;
    private TextView txt_num;
    private String mPostId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_feedback);
        this.mPostId = getIntent().getStringExtra("POST_ID");
        initView();
    }

    private void initView() {
        // 反馈内容
        edit_feedback = (EditText) findViewById(R.id.edit_feedback);
        edit_feedback.setHint(getString(R.string.feedback_hint));
        // Tapping the field makes its cursor visible through the edit_feedback case in onClick.
        edit_feedback.setOnClickListener(this);
        // 返回
        img_titlebar_left = (ImageView) findViewById(R.id.img_titlebar_left);
        img_titlebar_left.setImageDrawable(getResources().getDrawable(R.drawable.white_backimage_click));
        img_titlebar_left.setOnClickListener(this);
        // 反馈标题
        txt_titlebar_center = (TextView) findViewById(R.id.txt_titlebar_center);
        txt_titlebar_center.setText(getString(R.string.feedback_title));
        // 提交反馈
        txt_titlebar_right = (TextView) findViewById(R.id.txt_titlebar_right);
        txt_titlebar_right.setText(getString(R.string.submit));
        txt_titlebar_right.setOnClickListener(this);

        //监听输入内容字数
        edit_feedback.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // beforeTextChanged passes the old text, so the count that sticks comes from the
                // two later callbacks.
                seeWordNumber(s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                seeWordNumber(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                seeWordNumber(s);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_feedback:
                edit_feedback.setCursorVisible(true);
                break;

            case R.id.img_titlebar_left:
                finish();
                break;

            case R.id.txt_titlebar_right:
                //字数校验后提交
                if (edit_feedback.length() > total) {
                    Toast.makeText(ReportPostAvtivity.this.getApplication(), "字数不能超过1000字", Toast.LENGTH_SHORT).show();
                } else {
                    submitContent(Long.parseLong(mPostId));
                }
                break;

            default:
                break;
        }
    }

    //实时监听输入内容的字数
    private void seeWordNumber(CharSequence temp) {
        number = temp.length();
        // With no counter view, only number is updated and nothing on screen changes.
        if (txt_num == null) {
            return;
        }
        txt_num.setText(number + "");

        // Above 1000 characters the count turns main_top_bg at 16sp; at or below it, shen_text at
        // 14sp.
        if (number > total) {
            txt_num.setTextColor(getResources().getColor(R.color.main_top_bg));
            txt_num.setTextSize(16);
        } else {
            txt_num.setTextColor(getResources().getColor(R.color.shen_text));
            txt_num.setTextSize(14);
        }
    }

    private void submitContent(long postId) {
        // Because of the trim, input made only of spaces counts as empty and is rejected.
        mReportContent = edit_feedback.getText().toString().trim();
        if (TextUtils.isEmpty(mReportContent)) {
            Toast.makeText(ReportPostAvtivity.this.getApplication(), getString(R.string.feedback_null), Toast.LENGTH_SHORT).show();
        } else {
            HubRequestHelper.reportPost(ReportPostAvtivity.this, postId, mReportContent, "/report/v1/reportPost",
                    new HubRequestHelper.OnDataBack<JSON>() {
                        @Override
                        public void onData(JSON pData) {
                            Toast.makeText(ReportPostAvtivity.this.getApplication(), getString(R.string.submit_feedback_succeed), Toast.LENGTH_SHORT).show();
                            // Clearing the field on success also resets the count through the text
                            // watcher; the screen stays open.
                            edit_feedback.setText("");
                        }

                        @Override
                        public void onFail(String pData) {
                            // The typed text is kept on failure so the user can submit again.
                            Toast.makeText(ReportPostAvtivity.this.getApplication(), "举报提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
}
