/*
 * Shows and edits the current user's notification switches for one space, with the space id taken
 * from the launching intent. On create, a background task fetches the user's member info and then
 * the space's notification status. Only after both succeed does refreshView set the six switches
 * and attach this activity as their listener. Each later toggle sends its type code and the new
 * on/off value to the server. If the request fails, the switch is flipped back while a do-nothing
 * listener is in place, so the revert sends no second request.
 */
package com.dalveto.xiaoquan.space.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXSpaceStatus;
import com.dalveto.xiaoquan.model.QXUser;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.kyleduo.switchbutton.SwitchButton;

public class SpaceNotifyActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Rows whose visibility depends on member type and on the main switch.
     */
    private View spaceNotifyView, space_new_content, notifiction_detial;
    private SwitchButton notify, newContent, prise, reply, at, system;
    private QXSpaceStatus qxSpaceStatus;
    private QXUser qxUserInfo;
    private String uid, mSpaceId;
    private DialogUtil loadingDialog;

    //notice types sent to the server: main switch, new content, like, reply, @, system
    private final int[] TYPE = {1, 2, 3, 4, 5, 6};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_notify);
        initView();
        initData();
    }

    private void initView() {

        createActionBar().createLeftBtn().createMainTitle("圈子通知");
        spaceNotifyView = findViewById(R.id.spaceNotifyView);
        space_new_content = findViewById(R.id.space_new_content);
        notifiction_detial = findViewById(R.id.notifiction_detial);
        notify = (SwitchButton) findViewById(R.id.toggle_notifi);
        newContent = (SwitchButton) findViewById(R.id.toggle_incircle);

        prise = (SwitchButton) findViewById(R.id.toggle_setting_zan);
        reply = (SwitchButton) findViewById(R.id.toggle_setting_ping);
        at = (SwitchButton) findViewById(R.id.toggle_setting_aite);
        system = (SwitchButton) findViewById(R.id.space_system_notify);
        loadingDialog = getBusyDialog();

    }

    private void initData() {
        // The uid is sent as a string, so the numeric id goes through String.valueOf.
        uid = String.valueOf(CurrentUser.getUser().getId());

        if (mSpaceId == null) {
            mSpaceId = getIntent().getStringExtra("SPACE_ID");
        }
        loadingDialog.show();
        // The result is 0 when both responses were parsed and -1 otherwise; onPostExecute branches
        // on that value.
        new AsyncTask<String, Integer, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                // The order matches execute(mSpaceId, uid), so params[0] is the space id and
                // params[1] the uid.
                String spaceId = params[0];
                String uid = params[1];
                try {
                    JSONObject result = HubRequestHelper.SyncGetSpaceUserInfo(SpaceNotifyActivity.this, uid, spaceId);
                    // A missing "code" unboxes to null and throws; the catch below turns that into
                    // -1, as it does any other failure. The status request runs only if this first
                    // one returned 200.
                    if (result.getInteger("code") != 200) {
                        return -1;
                    }
                    // Both fields are written on the background thread and read on the UI thread
                    // only in onPostExecute, after doInBackground has returned.
                    qxUserInfo = JSON.toJavaObject(result.getJSONObject("data"), QXUser.class);
                    result = HubRequestHelper.syncGetSpaceNotiStatus(SpaceNotifyActivity.this, Long.valueOf(spaceId));
                    if (result.getInteger("code") != 200) {
                        return -1;
                    }
                    qxSpaceStatus = JSON.toJavaObject(result.getJSONObject("data"), QXSpaceStatus.class);
                } catch (Exception e) {
                    return -1;
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // On failure the switches never get a listener, so toggling them sends nothing;
                // the dialog is dismissed in either case.
                if (result == 0) refreshView();
                else Toast.makeText(SpaceNotifyActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                DialogUtil.dismissDialog(loadingDialog);
            }

        }.execute(mSpaceId, uid);

    }

    private void setSpaceNotify() {
        spaceNotifyView.setVisibility(View.VISIBLE);
        // The new-content row is hidden only when the member type is "1"; any other value, null
        // included, shows it.
        space_new_content.setVisibility(!("1".equals(qxUserInfo.getMemberType())) ? View.VISIBLE : View.GONE);
        notify.setChecked("1".equals(qxSpaceStatus.getMainOnOff()));
        // The detail section follows the main switch: checked shows it, unchecked hides it.
        notifiction_detial.setVisibility(notify.isChecked() ? View.VISIBLE : View.GONE);
        newContent.setChecked("1".equals(qxSpaceStatus.getSpaceNewContent()));
        prise.setChecked("1".equals(qxSpaceStatus.getFavorite()));
        reply.setChecked("1".equals(qxSpaceStatus.getReply()));
        at.setChecked("1".equals(qxSpaceStatus.getAt()));
        system.setChecked("1".equals(qxSpaceStatus.getSystem()));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Maps the switch id to its type code; for example toggle_setting_zan picks TYPE[2], which
        // is 3.
        switch (buttonView.getId()) {
            case R.id.toggle_notifi:
                changNoticeStatus(buttonView, TYPE[0]);
                break;
            case R.id.toggle_incircle:
                changNoticeStatus(buttonView, TYPE[1]);
                break;
            case R.id.toggle_setting_zan:
                changNoticeStatus(buttonView, TYPE[2]);
                break;
            case R.id.toggle_setting_ping:
                changNoticeStatus(buttonView, TYPE[3]);
                break;
            case R.id.toggle_setting_aite:
                changNoticeStatus(buttonView, TYPE[4]);
                break;
            case R.id.space_system_notify:
                changNoticeStatus(buttonView, TYPE[5]);
                break;
        }
    }


    /**
     * Listeners are attached after the programmatic setChecked calls, so loading the saved state
     * does not trigger update requests.
     */
    private void refreshView() {
        setSpaceNotify();
        notify.setOnCheckedChangeListener(this);
        newContent.setOnCheckedChangeListener(this);
        prise.setOnCheckedChangeListener(this);
        reply.setOnCheckedChangeListener(this);
        at.setOnCheckedChangeListener(this);
        system.setOnCheckedChangeListener(this);

    }

    private void changNoticeStatus(final CompoundButton view, int type) {

        loadingDialog.show();
        // By the time the listener runs, isChecked already holds the new state, so turning a
        // switch on sends 1 and off sends 0.
        HubRequestHelper.setSpaceNotice(this, Long.valueOf(mSpaceId), type, view.isChecked() ? 1 : 0, new HubRequestHelper.OnDataBack<JSON>() {
            @Override
            public void onData(@NonNull JSON pData) {
                // For the main switch, the detail section changes only after the server accepts
                // the change.
                if (view.getId() == R.id.toggle_notifi) {
                    notifiction_detial.setVisibility(view.isChecked() ? View.VISIBLE : View.GONE);
                }
                DialogUtil.dismissDialog(loadingDialog);
            }

            @Override
            public void onFail(String code) {

                // A do-nothing listener stops the revert below from re-entering onCheckedChanged
                // and sending another request.
                view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    }
                });
                // Restores the state the switch had before the user tapped it.
                view.setChecked(!view.isChecked());
                view.setOnCheckedChangeListener(SpaceNotifyActivity.this);
                ToastHelper.show(SpaceNotifyActivity.this, code);
                DialogUtil.dismissDialog(loadingDialog);
            }
        });
    }

}
