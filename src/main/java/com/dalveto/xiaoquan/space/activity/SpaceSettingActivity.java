/*
 * Shows the settings screen for one space. Three blocking server calls on a background task load
 * the space, the current user's info in it and the user's permissions, then refreshView fills the
 * views and picks which rows to show. onResume runs that load only while isRefresh is true: it
 * starts true, is cleared as a load begins, and onSpaceInfoUpdated sets it again so the next
 * resume reloads. Row clicks go through viewClick to child screens that receive SPACE_ID. The exit
 * row confirms, then quits or deletes the space, and the top switch sends its new state to the
 * server and flips back on failure.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_service.SearchFromNet;
import com.dalveto.xiaoquan.me.activity.NewGiftIncomeActivity;
import com.dalveto.xiaoquan.model.QXPermission;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.model.QXUser;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.HubUtil;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.StringUtil;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.kyleduo.switchbutton.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

public class SpaceSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private TextView text_setting_name, txt_state_sex, txt_state_phone,
            txt_state_birthday, exitSpace, spaceNotifySwitch;
    private CircleImageView circlesetting_ImageView;
    /**
     * Filled by the background load and read on the main thread after it; null when the permission
     * answer carried no data.
     */
    private QXPermission qxPermission;
    private QXSpace qxSpaceInfo;
    /**
     * mSpaceId is the SPACE_ID extra as given; uid is the current user's id as a string, sent with
     * the user-info request.
     */
    private String mSpaceId, uid;
    private QXUser qxUserInfo;
    private View spaceDataView, spacePhotoView, spaceBaseView, spaceMemberAndPerView, shareSpaceView,spaceGiftView;
    private TextView spaceGiftText;

    /**
     * Starts true so the first onResume loads. It is cleared when a load starts and set back by
     * onSpaceInfoUpdated.
     */
    private boolean isRefresh = true;
    private AlertDialog exitAlertDialog;
    private DialogUtil loadingDialog;
    private SwitchButton topSpaceSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_q_space_setting);
        initView();
        initData();
    }

    private void initView() {
        createActionBar().createLeftBtn().createMainTitle("圈子设置");
        circlesetting_ImageView = (CircleImageView) findViewById(R.id.circlesetting_ImageView);
        txt_state_sex = (TextView) findViewById(R.id.txt_state_sex);
        txt_state_phone = (TextView) findViewById(R.id.txt_state_phone);
        txt_state_birthday = (TextView) findViewById(R.id.txt_state_birthday);
        spaceDataView = findViewById(R.id.spaceDataView);
        spacePhotoView = findViewById(R.id.spacePhotoView);
        spaceNotifySwitch = (TextView) findViewById(R.id.spaceNotifySwitch);
        exitSpace = (TextView) findViewById(R.id.exitSpace);
        spaceBaseView = findViewById(R.id.spaceBaseView);
        spaceMemberAndPerView = findViewById(R.id.spaceMemberAndPerView);
        topSpaceSwitch = (SwitchButton) findViewById(R.id.topSpaceSwitch);
        text_setting_name = (TextView) findViewById(R.id.text_setting_name);
        spaceGiftView =  findViewById(R.id.spaceGiftView);
        spaceGiftText = (TextView) findViewById(R.id.spaceGiftText);

        // quiteOrDelete also builds a loading dialog if this one is null.
        loadingDialog = getBusyDialog();
    }

    private void initData() {
        uid = String.valueOf(CurrentUser.getUser().getId());
        // initData runs only from onCreate, so this reads the extra once; a value already set is
        // kept.
        if (mSpaceId == null) {
            mSpaceId = getIntent().getStringExtra("SPACE_ID");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRefresh) {
            // Cleared before the task starts, so another onResume during the load starts no second
            // task.
            isRefresh = false;
            loadingDialog.show();
            // The task yields 200 when all three calls return code 200. Otherwise it yields the
            // first code that isn't 200, or -1 if anything throws.
            new AsyncTask<String, Integer, Integer>() {

                @Override
                protected Integer doInBackground(String... params) {
                    String spaceId = params[0];
                    String uid = params[1];
                    try {
                        // The calls block, so they run here off the main thread and in this order;
                        // a non-200 code skips the calls after it.
                        JSONObject result = HubRequestHelper.syncGetSpaceInfo(SpaceSettingActivity.this, spaceId);
                        if (result.getInteger("code") == 200) {
                            qxSpaceInfo = JSON.toJavaObject(result.getJSONObject("data"), QXSpace.class);
                            // The id is taken from the screen's own SPACE_ID. A non-numeric value
                            // throws NumberFormatException here, which the catch turns into -1.
                            qxSpaceInfo.setId(Long.valueOf(mSpaceId));
                        } else return result.getInteger("code");

                        // This helper takes the user id before the space id, unlike the two calls
                        // around it.
                        result = HubRequestHelper.SyncGetSpaceUserInfo(SpaceSettingActivity.this, uid,spaceId);
                        if (result.getInteger("code") == 200) {
                            qxUserInfo = JSON.toJavaObject(result.getJSONObject("data"), QXUser.class);
                        } else return result.getInteger("code");

                        result = HubRequestHelper.syncGetSpacePermOrRelation(SpaceSettingActivity.this, spaceId);
                        if (result.getInteger("code") == 200) {
                            qxPermission = JSON.toJavaObject(result.getJSONObject("data"), QXPermission.class);
                        } else return result.getInteger("code");

                    } catch (Exception e) {
                        // Any exception, including a null result or a missing code being unboxed,
                        // ends the load as -1.
                        return -1;
                    }
                    return 200;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    if (result == 200) {
                        refreshView();
                    } else {
                        // On any failure the screen shows the code and closes, because refreshView
                        // needs the loaded objects.
                        ToastHelper.show(getApplicationContext(), result);
                        finish();
                    }
                    // Runs on both paths, so the dialog is dismissed even after finish.
                    DialogUtil.dismissDialog(loadingDialog);
                }
            }.execute(mSpaceId, uid);
        }
    }

    /**
     * Runs only after a successful load, so qxSpaceInfo and qxUserInfo are set from the
     * responses. qxPermission is null when its answer carried no data.
     */
    private void refreshView() {
        createMainTitle(qxSpaceInfo.getName());
        refreshUserInfo();
        // Data and photo rows need only a permission object. Base settings need member type "2",
        // and the member/permission row needs the kick flag or the title flag to be "1".
        spaceDataView.setVisibility(qxPermission != null ? View.VISIBLE : View.GONE);
        spacePhotoView.setVisibility(qxPermission != null ? View.VISIBLE : View.GONE);
        spaceBaseView.setVisibility(qxPermission != null && "2".equals(qxPermission.getMemberType()) ? View.VISIBLE : View.GONE);
        spaceMemberAndPerView.setVisibility(qxPermission != null && ("1".equals(qxPermission.getKickMember()) || "1".equals(qxPermission.getMemberTitleFlag()))? View.VISIBLE : View.GONE);

        // Member type "2" labels the row as delete and any other value as quit. The label text is
        // reused in the dialog title and the success toast.
        exitSpace.setText(qxPermission != null && "2".equals(qxPermission.getMemberType()) ? "删除圈子" : "退出圈子");
        exitSpace.setVisibility(View.VISIBLE);
        // The gift total is fetched only for member type "2", and the gift row stays as laid out
        // otherwise.
        if (qxPermission != null && "2".equals(qxPermission.getMemberType())){
            getGiftCount();
        }
        // Each refresh sets a new listener. The dialog is built on the first click and then
        // reused, so its title keeps the label it had then.
        exitSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitAlertDialog == null) {
                    initExitAlertDialog();
                }
                exitAlertDialog.show();
            }
        });
        // On the first refresh the listener is attached only after this, so showing the loaded
        // flag sends no request.
        topSpaceSwitch.setChecked("1".equals(qxSpaceInfo.getTopFlag()));
        topSpaceSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Fetches the space's gift total and shows it as "本月 <total> 元". If the answer has no total,
     * the text reads "本月 0 元".
     */
    private void getGiftCount(){
        HubRequestHelper.getSpaceGiftStatisticsTotal(getApplicationContext(),mSpaceId,new HubRequestHelper.OnDataBack() {
            @Override
            public void onData(@NonNull JSON data) {
                spaceGiftView.setVisibility(View.VISIBLE);
                StringBuilder builder = new StringBuilder();
                builder.append("本月 ");
                // getString returning null stands for an absent key, so getLong is only called
                // when a total exists; the number passes through StringUtil.decimalFormat.
                if (((JSONObject) data).getString("total") != null){
                    builder.append(StringUtil.decimalFormat(((JSONObject) data).getLong("total")));
                }else {
                    builder.append(0);
                }

                builder.append(" 元");
                spaceGiftText.setText(builder);
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(getApplicationContext(),code);
            }
        });
    }

    private void refreshUserInfo() {
        // Loads the smaller image by turning ".jpg" into "_m.jpg", e.g. "p/a.jpg" becomes
        // "p/a_m.jpg". Every occurrence is replaced, and a path without ".jpg" is used unchanged.
        ImageLoader.getInstance().displayImage(qxUserInfo.getPhoto().replace(".jpg", "_m.jpg"), circlesetting_ImageView, ImageUtil.options);
        text_setting_name.setText(qxUserInfo.getName());
        // A flag of "1" shows public; any other value, null included, shows not public.
        txt_state_sex.setText("1".equals(qxUserInfo.getCanShowSex()) ? getString(R.string.state_public) : getString(R.string.state_not_public));
        txt_state_phone.setText("1".equals(qxUserInfo.getCanShowTel()) ? getString(R.string.state_public) : getString(R.string.state_not_public));
        txt_state_birthday.setText("1".equals(qxUserInfo.getCanShowBirth()) ? getString(R.string.state_public) : getString(R.string.state_not_public));
    }

    /**
     * Routes row clicks by view id. Most rows open a child screen with SPACE_ID, and the data and
     * photo rows also pass the permission object, so they do nothing while it is null.
     */
    public void viewClick(View view) {
        switch (view.getId()) {
            case R.id.rela_setting_myinfo: {
                HubUtil.showUserInfo(this, uid, mSpaceId);
                break;
            }
            case R.id.spaceNotifyView: {
                Intent intent = new Intent(this, SpaceNotifyActivity.class);
                intent.putExtra("SPACE_ID", mSpaceId);
                startActivity(intent);
                break;
            }
            case R.id.shareSpaceView: {
                Intent intent = new Intent(this, InviteFriendsCircleActivity.class);
                intent.putExtra("SPACE_ID", mSpaceId);
                startActivity(intent);
                break;
            }
            case R.id.spaceDataView: {
                if (qxPermission != null) {
                    Intent intent = new Intent(this, SpaceDataActivity.class);
                    intent.putExtra("SPACE_ID", mSpaceId);
                    intent.putExtra("KEY_SPACE_PERMISSION", qxPermission);
                    startActivity(intent);
                }
                break;
            }
            case R.id.spacePhotoView: {
                if (qxPermission != null) {
                    Intent intent = new Intent(getApplicationContext(), SpacePhotoActivity.class);
                    // This id came from mSpaceId at load time, but passed through Long, so an
                    // extra like "007" arrives here as "7".
                    intent.putExtra("SPACE_ID", qxSpaceInfo.getId().toString());
                    intent.putExtra("KEY_SPACE_PERMISSION", qxPermission);
                    startActivity(intent);
                }
                break;
            }
            case R.id.spaceBaseView: {
                Intent intent = new Intent(this, SpaceBaseSettingActivity.class);
                intent.putExtra("SPACE_ID", mSpaceId);
                startActivity(intent);
                break;
            }
            case R.id.spaceMemberAndPerView: {
                Intent intent = new Intent(this, SpaceMemberPermActivity.class);
                intent.putExtra("SPACE_ID", mSpaceId);
                startActivity(intent);
                break;
            }
            case R.id.spaceGiftView:{
                Intent intent = new Intent(this,NewGiftIncomeActivity.class);
                intent.putExtra("SPACE_ID",mSpaceId);
                intent.putExtra("SPACE_NAME",qxSpaceInfo.getName());
                startActivity(intent);
            }
        }
    }

    /**
     * Calls the delete endpoint when the user's member type from qxUserInfo is "2", and the quit
     * endpoint otherwise. On success it broadcasts the change and closes the screen.
     */
    private void quiteOrDelete() {
        // Normally set in initView; the null check keeps show() from failing.
        if (loadingDialog == null) {
            loadingDialog = DialogUtil.showLoadingDialog(this);
        }
        loadingDialog.show();
        HubRequestHelper.deleteOrQuitBrandSpace(this, Long.valueOf(mSpaceId), "2".equals(qxUserInfo.getMemberType()) ? "/brandSpace/v1/delBrandSpace" : "/brandSpace/v1/quitBrandSpace", new HubRequestHelper.OnDataBack<JSON>() {
            @Override
            public void onData(@NonNull JSON data) {
                // The dialog is dismissed and the follow-up steps run only when data is non-null.
                if (data != null) {
                    DialogUtil.dismissDialog(loadingDialog);
                    //发送删除通知
                    SearchFromNet.deleteSpaceNotify(mSpaceId);
                    // The toast reuses the row label, e.g. "退出圈子" becomes "退出圈子成功".
                    Toast.makeText(SpaceSettingActivity.this, exitSpace.getText() + "成功", Toast.LENGTH_LONG).show();
                    // Space 42 is announced as "-42". The same broadcast reaches
                    // onSpaceInfoUpdated, which marks the screen for reload.
                    notifySpaceInfoUpdated("-" + mSpaceId);
                    finish();
                }
            }

            @Override
            public void onFail(String code) {
                DialogUtil.dismissDialog(loadingDialog);
                ToastHelper.show(SpaceSettingActivity.this, code);
            }
        });
    }

    /**
     * The positive button is labelled "取消" and only dismisses. The negative button is labelled
     * "确认" and runs quiteOrDelete after dismissing.
     */
    private void initExitAlertDialog() {
        exitAlertDialog = new AlertDialog.Builder(this)
                .setTitle("确认" + exitSpace.getText() + "?")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                })
                .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        quiteOrDelete();
                    }
                }).create();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the top switch is handled; other buttons are ignored.
        switch (buttonView.getId()) {
            case R.id.topSpaceSwitch:
                SpaceTop(buttonView);
                break;
        }
    }

    /**
     * Asks the server to set the top flag as the switch shows it. On failure the switch is set back.
     */
    private void SpaceTop(final CompoundButton buttonView) {
        // 1 pins the space and 0 unpins it, as the switch now shows.
        int type = buttonView.isChecked() ? 1 : 0;

        // Nothing happens on success, because the switch already shows the new state.
        HubRequestHelper.topSpace(getApplicationContext(), qxSpaceInfo.getId(), type, new HubRequestHelper.OnDataBack<JSON>() {
            @Override
            public void onData(@NonNull JSON data) {

            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(getApplicationContext(), code);
                // revert the switch without triggering another request
                buttonView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    }
                });
                // Restores the state from before the tap, e.g. checked after a failed unpin.
                buttonView.setChecked(!buttonView.isChecked());
                // Reattaching this activity re-enables requests for later taps.
                buttonView.setOnCheckedChangeListener(SpaceSettingActivity.this);
            }
        });
    }

    @Override
    protected void onSpaceInfoUpdated(String spaceId) {
        super.onSpaceInfoUpdated(spaceId);
        // Only marks the screen; the reload itself happens in the next onResume.
        isRefresh = true;
    }
}
