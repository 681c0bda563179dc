/*
 * Settings screen that handles logout, feedback, a link to notification settings, a web page with
 * the service terms, and a version check. The version check and the logout run through
 * HubRequestHelper callbacks and share one loading dialog, which disMiss closes on every outcome.
 * The local version is the fixed string "1.4.0", written both into the version label and into
 * compareVersion. A newer server version opens an upgrade prompt whose download reuses the version
 * info stored by the last query.
 */
package com.dalveto.xiaoquan.me.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.login.activity.LoginActivity;
import com.dalveto.xiaoquan.model.QXUser;
import com.dalveto.xiaoquan.model.QXVersionInfo;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.HubUtil;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.UpdateManager;
import com.dalveto.xiaoquan.utils.activity.WebviewActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

public class OtherActivity extends BaseActivity {
    private TextView versionTv;
    private DialogUtil loadingDialog;
    /**
     * Last version info from the server; it is read again when the user accepts the upgrade.
     */
    private QXVersionInfo QXVersionInfo;
    /**
     * Cleared when compareVersion finds a higher server segment, which stops its loop and
     * suppresses the up-to-date toast. Both upgrade dialog buttons set it back to true.
     */
    private boolean isUpVersion = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other);
        createActionBar().createLeftBtn().createMainTitle("设置");
        initView();
    }

    private void initView() {
        versionTv = (TextView) findViewById(R.id.version);
        versionTv.setText(versionTv.getText() + "(1.4.0)");
        loadingDialog = DialogUtil.showLoadingDialog(this);
    }

    @Override
    protected void barLeftClick() {
        finish();
    }

    /**
     * 退出登录
     */
    public void exitClick(View view) {
        // The negative button performs the logout and the positive button cancels.
        new AlertDialog.Builder(this).setMessage("是否退出登录?")
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadingDialog.show();
                        // Logout sends the current user's id. On success, local login state and
                        // the database are cleared and the login screen replaces this one.
                        HubRequestHelper.loginOut(getApplicationContext(), String.valueOf(CurrentUser.getUser().getId()), new HubRequestHelper.OnDataBack<JSON>() {

                            @Override
                            public void onData(JSON obj) {
                                disMiss();
                                HubUtil.loginOut();
                                HubUtil.clearDB();
                                Intent mIntent = new Intent(OtherActivity.this, LoginActivity.class);
                                startActivity(mIntent);
                                finish();
                            }

                            @Override
                            public void onFail(String code) {
                                ToastHelper.show(getApplicationContext(), code);
                                disMiss();
                            }
                        });
                    }
                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * 意见反馈
     */
    public void feedBack(View view) {
        // Logs an analytics event before opening the feedback screen.
        MobclickAgent.onEvent(this, "me_other_report");
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.startFeedbackActivity();
    }

    /**
     * 跳转
     */
    @Override
    public void click(View view) {
        // The web intent is only started for the terms entry; other ids ignore it, and unhandled
        // ids go to the base class.
        Intent mIntent = new Intent(this, WebviewActivity.class);
        switch (view.getId()) {
            case R.id.newnotice_lay://新消息通知
                startActivity(new Intent(this, NoticeActivity.class));
                break;
            case R.id.serverClause://服务及隐私条款
                mIntent.putExtra("url", "http://show.app.example/privacyProtocol");
                mIntent.putExtra("title", "服务及隐私条款");
                startActivity(mIntent);
                break;
            case R.id.checkVersion:
                queryVersion();
                break;
            default:
                super.click(view);
                break;
        }
    }

    /**
     * 查询最新版本信息
     */
    private void queryVersion() {
        loadingDialog.show();
        HubRequestHelper.queryVersion(this, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(JSONObject pData) {
                // Stored in the field so that the upgrade dialog can later read its version.
                QXVersionInfo = JSON.toJavaObject(pData, QXVersionInfo.class);
                compareVersion(QXVersionInfo);
                disMiss();
            }

            @Override
            public void onFail(String code) {
                disMiss();
            }

        });
    }

    /**
     * 判断是否有新版本
     */
    private void compareVersion(QXVersionInfo versionInfo) {
        // Compares dotted segments left to right as integers, and the first segment that differs
        // decides the result. Example: server 1.4.1 against local 1.4.0 matches 1 and 4, then 1 >
        // 0 opens the upgrade prompt. Server 1.3.9 stops at 3 < 4 and shows the up-to-date toast.
        String now_server_version = versionInfo.getCurVersion();
        String version = "1.4.0";
        isUpVersion = true;
        if (!now_server_version.equals(version)) {
            String server[] = now_server_version.split("\\.");
            String local[] = version.split("\\.");
            for (int i = 0; i < server.length; i++) {
                int serverPart = Integer.valueOf(server[i]);
                // Local segments missing past its end count as 0. Server segments must be numeric,
                // or valueOf throws.
                int localPart = i < local.length ? Integer.valueOf(local[i]) : 0;
                if (serverPart > localPart) {
                    upVersion(this);
                    isUpVersion = false;
                }
                // 第一个不同的版本号段决定结果
                if (!isUpVersion || serverPart < localPart) break;

            }
            // Still true when every server segment matched or the first differing one was lower,
            // so a version written differently but equal, such as 1.4, also counts as current.
            if (isUpVersion) {
                Toast.makeText(this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 是否升级
     */
    private void upVersion(Activity context) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setMessage("发现新版本,是否升级?");
        builder.setTitle("提示");
        builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isUpVersion = true;
                new UpdateManager(OtherActivity.this, "新版本", "http://www.app.example/dl/client.apk", QXVersionInfo.getCurVersion()).showDownloadDialog(true);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isUpVersion = true;
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void disMiss() {
        // Only dismisses when showing, so any callback can call it.
        if (loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    private void clearToken() {
        CurrentUser.setCurrentUser(new QXUser());
    }

}
