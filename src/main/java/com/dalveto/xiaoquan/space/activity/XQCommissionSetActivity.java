/*
 * Lets the user choose a commission percentage for a space in steps of 5% from 0 to 100, then
 * saves it to the server. On create it reads the space id from the "SPACE_ID" intent extra and
 * fetches the current ratio, which sets both the percent label and the seek bar position. Dragging
 * updates the label. Releasing the bar enables the action bar's right button only when the chosen
 * value differs from the stored ratio. That button opens a confirmation dialog, and confirming
 * sends the new ratio and finishes the activity on success.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ToastHelper;

public class XQCommissionSetActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    private String mSpaceId;
    private DialogUtil busyDialog;
    private SeekBar mSeekBarComm;
    private TextView mTxtCommPersent;
    /**
     * Percentage last loaded from or sent to the server (0 to 100); the seek bar holds it divided
     * by 5.
     */
    private int ratio;
    private AlertDialog isSaveDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission_set);
        initView();
        getSpaceGiftRatio();
    }

    private void initView() {
        busyDialog = getBusyDialog();
        mSpaceId = getIntent().getStringExtra("SPACE_ID");
        createActionBar().createLeftBtn().createMainTitle("抽成设置").createRightMainBtn("确认");

        mSeekBarComm = (SeekBar) findView(R.id.seekbar_comm);
        mTxtCommPersent = (TextView) findView(R.id.comm_persent);
        // Twenty steps of 5% cover 0 to 100%; for example, progress 7 is shown and saved as 35%.
        mSeekBarComm.setMax(20);
        mSeekBarComm.setOnSeekBarChangeListener(this);

        // The confirm button stays off until a release leaves the bar on a value different from
        // ratio.
        setMainRightEnabled(false);
    }

    @Override
    protected void barRightClick() {
        super.barRightClick();
        initIsSaveDialog();
    }

    //拖动条进度改变的时候调用
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the label here; the programmatic setProgress after loading is
        // skipped because that path sets the label itself.
        if (fromUser) {
            mTxtCommPersent.setText(progress * 5 + "%");
        }
    }

    //拖动条开始拖动的时候调用
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    //拖动条停止拖动的时候调用
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Compares in percent: with ratio 30, releasing on progress 6 (30%) keeps the button
        // disabled, while progress 7 (35%) enables it.
        if (ratio != seekBar.getProgress() * 5) {
            setMainRightEnabled(true);
        } else {
            setMainRightEnabled(false);
        }
    }

    /**
     * 获取抽成比例
     */
    private void getSpaceGiftRatio() {
        busyDialog.show();
        HubRequestHelper.getSpaceGiftRatio(this, mSpaceId, new HubRequestHelper.OnDataBack<JSON>() {
            @Override
            public void onData(@NonNull JSON pData) {
                // The busy dialog is dismissed only inside this branch or in onFail.
                if (pData != null) {
                    DialogUtil.dismissDialog(busyDialog);
                    JSONObject jsonData = (JSONObject) pData;
                    // If the response has no "ratio" key, ratio keeps its initial 0 and the bar
                    // and label are left untouched.
                    if (jsonData.getString("ratio") != null) {
                        ratio = jsonData.getIntValue("ratio");
                        mTxtCommPersent.setText(ratio + "%");
                        // Integer division snaps to the bar's 5% steps: a stored 33 puts the bar
                        // at progress 6 (30%) while the label still reads 33%.
                        mSeekBarComm.setProgress(ratio / 5);
                    }
                }
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(getApplicationContext(), code);
                DialogUtil.dismissDialog(busyDialog);
            }
        });
    }

    /**
     * 保存抽成比例
     */
    private void setSpaceGiftRatio() {
        busyDialog.show();
        // ratio is overwritten before the request, so later change checks in onStopTrackingTouch
        // compare against this value.
        ratio = mSeekBarComm.getProgress() * 5;

        HubRequestHelper.setSpaceGiftRatio(this, mSpaceId, ratio, new HubRequestHelper.OnDataBack<JSON>() {
            @Override
            public void onData(@NonNull JSON pData) {
                if (pData != null) {
                    Toast.makeText(XQCommissionSetActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                    DialogUtil.dismissDialog(busyDialog);
                    finish();
                }
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(getApplicationContext(), code);
                DialogUtil.dismissDialog(busyDialog);
            }
        });
    }

    private void initIsSaveDialog() {
        String dialogTip = getResources().getString(R.string.dialog_tip);
        // The dialog_tip resource is formatted with the chosen percentage, and "%?" is appended to
        // form the dialog title.
        String confirmStr = String.format(dialogTip, mSeekBarComm.getProgress() * 5) + "%?";

        isSaveDialog = new AlertDialog.Builder(this)
                .setTitle(confirmStr)
                .setNegativeButton("确认修改", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setSpaceGiftRatio();
                    }
                }).setPositiveButton("取消修改", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        isSaveDialog.show();
    }
}
