/*
 * Shows four switches for message notification settings and keeps each one in step with its stored
 * value in User. The initial states are read from User after the listeners are attached, and every
 * later toggle writes the new state back through the matching User setter.
 */
package com.dalveto.xiaoquan.me.activity;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_model.User;
import com.kyleduo.switchbutton.SwitchButton;

public class NoticeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private SwitchButton switch_message_notice, switch_message_content, switch_message_sound, switch_message_shock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_layout);
        createActionBar().createLeftBtn().createMainTitle("新消息通知");
        initView();
    }

    private void initView() {
        switch_message_notice = (SwitchButton) findViewById(R.id.switch_message_notice);
        switch_message_content = (SwitchButton) findViewById(R.id.switch_message_content);
        switch_message_sound = (SwitchButton) findViewById(R.id.switch_message_sound);
        switch_message_shock = (SwitchButton) findViewById(R.id.switch_message_shock);
        switch_message_notice.setOnCheckedChangeListener(this);
        switch_message_content.setOnCheckedChangeListener(this);
        switch_message_sound.setOnCheckedChangeListener(this);
        switch_message_shock.setOnCheckedChangeListener(this);

        // The listeners are already attached, so a switch whose stored value differs from its
        // default fires onCheckedChanged here, which writes that same value back.
        switch_message_notice.setChecked(User.isNotifyMsg());
        switch_message_content.setChecked(User.isNotifyDetail());
        switch_message_sound.setChecked(User.isNotifyRingtone());
        switch_message_shock.setChecked(User.isNotifyVibrate());

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_message_notice:
                // The switch already holds isChecked, so this call leaves its state unchanged and
                // does not fire the listener again.
                switch_message_notice.setChecked(isChecked);
                User.setNotifyMsg(isChecked);
                break;
            case R.id.switch_message_content:
                switch_message_content.setChecked(isChecked);
                User.setNotifyDetail(isChecked);
                break;
            case R.id.switch_message_sound:
                switch_message_sound.setChecked(isChecked);
                User.setNotifyRingtone(isChecked);
                break;
            case R.id.switch_message_shock:
                switch_message_shock.setChecked(isChecked);
                User.setNotifyVibrate(isChecked);
                break;

        }
    }
}
