/*
 * Shows the member and permission entries of one space and the switch for showing member titles.
 * Two independent requests run on start. The permission request decides which entry rows show:
 * member type "2" sees all six, and other types see the kick and title rows only when their flags
 * are "1". The space-info request sets the switch to the server's flag. Changing the switch sends
 * updateSpaceOption with option 7 and 1 or 0, and updateFlag keeps changes made in code from
 * sending. viewClick opens each entry's screen with the space id.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXPermission;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * 群主管和权限界面
 */
public class SpaceMemberPermActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Entry rows: refreshView shows all of them for member type "2", and for other types changes
     * only expelMemberView and setMemberTitle.
     */
    private View setAdmin, permManager, expelMemberView, transferSpaceView, isShowMemberTitle, setMemberTitle;
    private SwitchButton topSpaceSwitch;
    private String mSpaceId, uid;
    private QXPermission qxPermission;
    /**
     * Set once the switch shows the server's state (or by a user click on it). While it is false,
     * check changes, such as the one made from getSpaceInfo, send nothing. A failed update clears
     * it while the switch is set back.
     */
    private boolean updateFlag = false;
    private DialogUtil loadingDialog;
    /**
     * Option id sent to updateSpaceOption for the member-title switch.
     */
    private static final int MEMBER_TITLE_TYPE = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_member_perm);
        initView();
        initData();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        createActionBar().createLeftBtn().createMainTitle("成员和权限");
        setAdmin = findViewById(R.id.setAdmin);
        permManager = findViewById(R.id.permManager);
        expelMemberView = findViewById(R.id.expelMemberView);
        transferSpaceView = findViewById(R.id.transferSpaceView);
        isShowMemberTitle = findViewById(R.id.isShowMemberTitle);
        setMemberTitle = findViewById(R.id.setMemberTitle);
        topSpaceSwitch = (SwitchButton) findViewById(R.id.topSpaceSwitch);
        topSpaceSwitch.setOnCheckedChangeListener(this);
        // Both listeners are set: a click sets updateFlag so later check changes send updates,
        // while onCheckedChanged sends them.
        topSpaceSwitch.setOnClickListener(this);
        loadingDialog = getBusyDialog();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        uid = String.valueOf(CurrentUser.getUser().getId());
        // The extra is read only if mSpaceId has not been set already.
        if (mSpaceId == null) {
            mSpaceId = getIntent().getStringExtra("SPACE_ID");
        }
        loadingDialog.show();
        HubRequestHelper.getSpacePermOrRelation(this, mSpaceId, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                DialogUtil.dismissDialog(loadingDialog);
                // Stored for refreshView, which reads it at once.
                qxPermission = JSON.toJavaObject(pData, QXPermission.class);
                refreshView();
            }

            @Override
            public void onFail(String pError) {
                DialogUtil.dismissDialog(loadingDialog);
            }
        });

        HubRequestHelper.getSpaceInfo(this, mSpaceId, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                QXSpace qxSpaceInfo = JSON.toJavaObject(pData, QXSpace.class);
                qxSpaceInfo.setId(Long.valueOf(mSpaceId));
                // Shows the current flag. This setChecked sends no update: updateFlag is set after it.
                topSpaceSwitch.setChecked("1".equals(qxSpaceInfo.getShowMemberTitleFlag()));
                updateFlag = true;
            }

            @Override
            public void onFail(String pError) {
            }
        });
    }

    /**
     * refresh界面
     */
    private void refreshView() {
        // Member type "2" gets every entry, including admin setup, permission management, transfer
        // and the title switch row.
        if ("2".equals(qxPermission.getMemberType())) {
            setAdmin.setVisibility(View.VISIBLE);
            permManager.setVisibility(View.VISIBLE);
            expelMemberView.setVisibility(View.VISIBLE);
            transferSpaceView.setVisibility(View.VISIBLE);
            isShowMemberTitle.setVisibility(View.VISIBLE);
            setMemberTitle.setVisibility(View.VISIBLE);
        } else {
            // For other types each row follows its "1" flag; rows not named here keep their layout
            // visibility.
            expelMemberView.setVisibility("1".equals(qxPermission.getKickMember()) ? View.VISIBLE : View.GONE);
            setMemberTitle.setVisibility("1".equals(qxPermission.getMemberTitleFlag()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 界面事件点击
     *
     * @param v
     */
    public void viewClick(View v) {
        switch (v.getId()) {
            case R.id.setMemberTitle:
                Intent setMemberTitle = new Intent(this, XQSetMemberTitleListActivity.class);
                setMemberTitle.putExtra("SPACE_ID", mSpaceId);
                startActivity(setMemberTitle);
                break;
            case R.id.setAdmin:
                Intent setAdmin = new Intent(this, XQSpaceSetManagerActivity.class);
                setAdmin.putExtra("SPACE_ID", mSpaceId);
                startActivity(setAdmin);
                break;
            case R.id.permManager:
                Intent permManager = new Intent(this, PermitionSettingActivity.class);
                permManager.putExtra("SPACE_ID", mSpaceId);
                startActivity(permManager);
                break;
            case R.id.expelMemberView:
                Intent expelMember = new Intent(this, DeleteSpaceMemberActivity.class);
                expelMember.putExtra("SPACE_ID", mSpaceId);
                startActivity(expelMember);
                break;
            case R.id.transferSpaceView:
                Intent transferSpace = new Intent(this, TransferSpace.class);
                transferSpace.putExtra("SPACE_ID", mSpaceId);
                // Transfer is started for a result with request code 0.
                startActivityForResult(transferSpace, 0);
                break;
            default:
                break;
        }
    }

    /**
     * 更新Option
     *
     * @param view
     * @param optionId
     */
    private void updateOption(final CompoundButton view, int optionId) {
        loadingDialog.show();
        // Reads the state after the change: checked sends 1, unchecked sends 0.
        int addFlag = view.isChecked() ? 1 : 0;

        HubRequestHelper.updateSpaceOption(this, Long.valueOf(mSpaceId), optionId, addFlag, new HubRequestHelper.OnDataBack<JSON>() {
            @Override
            public void onData(@NonNull JSON pData) {
                DialogUtil.dismissDialog(loadingDialog);
            }

            @Override
            public void onFail(String pError) {
                DialogUtil.dismissDialog(loadingDialog);
                ToastHelper.show(SpaceMemberPermActivity.this, pError);
                // 先清除标志，避免回滚开关时再次触发更新
                updateFlag = false;
                // With updateFlag false, this revert makes onCheckedChanged send nothing;
                // updateFlag is then set back to true.
                view.setChecked(!view.isChecked());
                updateFlag = true;
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.topSpaceSwitch:
                // Changes made while updateFlag is false, such as the initial state from
                // getSpaceInfo, send no update.
                if (updateFlag) {
                    updateOption(buttonView, MEMBER_TITLE_TYPE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topSpaceSwitch:
                // A user click turns updates on, even if getSpaceInfo has not answered yet.
                updateFlag = true;
                break;
            default:
                break;
        }
    }
}
