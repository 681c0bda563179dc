/*
 * Loads one space's settings from the server on a background thread, then shows switches and a
 * join-policy picker, and pushes each change back to the server as a (type, flag) option update.
 * onCreate binds the views first, and initData then fetches the data. createView runs only after a
 * successful fetch and attaches listeners only after the switches get their initial states. Switch
 * toggles and action-sheet picks both go through updateOption, which shows the busy dialog and
 * sends the option. On success a sheet pick updates the join label; on failure a toggled switch is
 * flipped back.
 */
package com.dalveto.xiaoquan.space.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.utils.ActionSheetDialog;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.kyleduo.switchbutton.SwitchButton;

public final class SpaceBaseSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * TYPE[i] is i + 1, so TYPE[0] sends type 1 and TYPE[7] sends type 8; every updateOption call
     * in this class takes its type from this array.
     */
    private final int[] TYPE = {1, 2, 3, 4, 5, 6, 7,8};
    /**
     * Join-policy labels; selectPosition indexes into this array to set joinState after a
     * successful pick, so the order must match the action-sheet handlers below.
     */
    private String[] content = {"允许直接加圈", "需要验证身份", "不允许任何人加圈"};
    private String mSpaceId;
    private String uid;
    private QXSpace qxSpaceInfo;
    private SwitchButton searchSpace, openTel, newReport, set_birthdays,openSpaceRank;
    private TextView joinState;
    private DialogUtil loadingDialog;
    /**
     * -1 means no sheet item has been picked; it is reset each time the sheet opens and set by the
     * chosen item before updateOption runs.
     */
    private int selectPosition = -1;
    private View joinSpaceCheckView, spaceBaseView, searchSpaceView, openSpaceRankView,set_birthdaysView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_base_setting);
        initView();
        initData();
    }

    private void initData() {
        uid = String.valueOf(CurrentUser.getUser().getId());
        // The intent extra is read only while mSpaceId is still null.
        if (mSpaceId == null) {
            mSpaceId = getIntent().getStringExtra("SPACE_ID");
        }

        loadingDialog.show();
        new AsyncTask<String, Integer, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                String spaceId = params[0];
                String userId = params[1];
                try {
                    // The request is synchronous, which is why it runs in doInBackground. A code
                    // other than 200 returns -1, and so does a missing code, because unboxing the
                    // null Integer throws inside the try.
                    JSONObject responseBody = HubRequestHelper.syncGetSpaceInfo(SpaceBaseSettingActivity.this, spaceId);
                    if (responseBody.getInteger("code") != 200) {
                        return -1;
                    }
                    qxSpaceInfo = JSON.toJavaObject(responseBody.getJSONObject("data"), QXSpace.class);
                    // The id is forced from mSpaceId; a non-numeric id throws
                    // NumberFormatException, which the catch turns into -1.
                    qxSpaceInfo.setId(Long.valueOf(mSpaceId));
                } catch (Exception e) {
                    return -1;
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // 0 builds the settings UI; anything else shows a network-error toast and closes
                // the activity. The busy dialog is dismissed in both cases.
                if (result == 0) {
                    createView();
                } else {
                    Toast.makeText(SpaceBaseSettingActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    finish();
                }
                DialogUtil.dismissDialog(loadingDialog);
            }
        }.execute(mSpaceId, uid);

    }

    private void createView() {
        spaceBaseView.setVisibility(View.VISIBLE);
        // A private space ("1") hides the search row and the birthday row; any other value, null
        // included, shows both.
        searchSpaceView.setVisibility("1".equals(qxSpaceInfo.getIsPrivate())?View.GONE: View.VISIBLE);
        set_birthdaysView.setVisibility(!"1".equals(qxSpaceInfo.getIsPrivate())?View.VISIBLE: View.GONE);
        // Each switch is checked only when its field equals "1"; null or any other value leaves it
        // unchecked.
        searchSpace.setChecked(!"1".equals(qxSpaceInfo.getCanSearch()) ? false : true);
        openTel.setChecked("1".equals(qxSpaceInfo.getCanOpenTel()) ? true : false);
        newReport.setChecked("1".equals(qxSpaceInfo.getCanGenNewerPost()) ? true : false);
        set_birthdays.setChecked("1".equals(qxSpaceInfo.getBirthdayPostFlag()) ? true : false);
        openSpaceRank.setChecked("1".equals(qxSpaceInfo.getShowGoldRank()) ? true : false);

        // Listeners are attached after the setChecked calls above, so loading the initial states
        // does not send updates to the server.
        searchSpace.setOnCheckedChangeListener(this);
        newReport.setOnCheckedChangeListener(this);
        openTel.setOnCheckedChangeListener(this);
        set_birthdays.setOnCheckedChangeListener(this);
        openSpaceRank.setOnCheckedChangeListener(this);

        joinSpaceCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPosition = -1;
                ActionSheetDialog actionSheetDialog = new ActionSheetDialog(SpaceBaseSettingActivity.this);
                actionSheetDialog.builder();
                actionSheetDialog.setCancelable(true);
                actionSheetDialog.setCanceledOnTouchOutside(true);
                // Private spaces get three items, other spaces only content[1] and content[2]. On
                // a private space, item 0 sends (2, 0), item 1 sends (2, 1) and item 2 sends (6,
                // 1). Elsewhere, item 1 sends (6, 0) and item 2 sends (6, 1).
                if ("1".equals(qxSpaceInfo.getIsPrivate())) {
                    actionSheetDialog.addSheetItem(content[0], ActionSheetDialog.SheetItemColor.Lan,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    selectPosition = 0;
                                    updateOption(null, TYPE[1], false, 0);
                                }
                            });
                }
                actionSheetDialog.addSheetItem(content[1], ActionSheetDialog.SheetItemColor.Lan,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                selectPosition = 1;
                                if ("1".equals(qxSpaceInfo.getIsPrivate())) {
                                    updateOption(null, TYPE[1], false, 1);
                                } else {
                                    updateOption(null, TYPE[5], false, 0);
                                }
                            }
                        });
                actionSheetDialog.addSheetItem(content[2], ActionSheetDialog.SheetItemColor.Lan,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                selectPosition = 2;
                                updateOption(null, TYPE[5], false, 1);
                            }
                        });
                actionSheetDialog.show();
            }
        });
        // canJoin "1" shows content[1] and "0" shows content[0]; anything else, null included,
        // shows content[2].
        if ("1".equals(qxSpaceInfo.getCanJoin())) {
            joinState.setText(content[1]);
        } else if ("0".equals(qxSpaceInfo.getCanJoin())) {
            joinState.setText(content[0]);
        } else {
            joinState.setText(content[2]);
        }
    }

    private void initView() {
        createActionBar().
                createLeftBtn().
                createMainTitle("基本设置");
        spaceBaseView = findViewById(R.id.spaceBaseView);
        searchSpaceView = findViewById(R.id.searchSpaceView);
        joinSpaceCheckView = findViewById(R.id.joinSpaceCheckView);
        set_birthdaysView = findViewById(R.id.set_birthdaysView);
        openSpaceRankView = findViewById(R.id.openSpaceRankView);
        searchSpace = (SwitchButton) findViewById(R.id.searchSpace);
        newReport = (SwitchButton) findViewById(R.id.newReport);
        openTel = (SwitchButton) findViewById(R.id.openTel);
        set_birthdays= (SwitchButton) findViewById(R.id.set_birthdays);
        joinState = (TextView) findViewById(R.id.joinState);
        openSpaceRank= (SwitchButton) findViewById(R.id.openSpaceRank);
        // The busy dialog must be created here, before initData calls show() on it.
        loadingDialog = getBusyDialog();
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.searchSpace:
                updateOption(buttonView, TYPE[0], true, 0);
                break;
            case R.id.openSpaceRank:
                updateOption(buttonView, TYPE[7], true, 0);
                break;
            case R.id.newReport:
                updateOption(buttonView, TYPE[3], true, 0);
                break;
            case R.id.set_birthdays:
                updateOption(buttonView, TYPE[4], true, 0);
                break;
            case R.id.openTel:

                updateOption(buttonView, TYPE[2], true, 0);
                break;
        }
    }

    /**
     * With fromView true, the flag is the view's checked state (1 or 0) and manualFlag is ignored.
     * With fromView false, view may be null and manualFlag is sent as is.
     */
    private void updateOption(final CompoundButton view, final int type, final boolean fromView, int manualFlag) {
        loadingDialog.show();
        int flag;
        if (fromView) {
            flag = view.isChecked() ? 1 : 0;
        } else {
            flag = manualFlag;
        }
        HubRequestHelper.updateSpaceOption(this, Long.valueOf(mSpaceId), type, flag, new HubRequestHelper.OnDataBack<JSON>() {
            @Override
            public void onData(@NonNull JSON data) {
                DialogUtil.dismissDialog(loadingDialog);
                if (!fromView) {
                    // Only action-sheet picks update the label, and they use the selectPosition
                    // that the picked item set just before calling updateOption.
                    joinState.setText(content[selectPosition]);
                }
                // Type 8 comes only from the openSpaceRank switch, so only that change calls
                // notifySpaceInfoUpdated.
                if(type==8){
                    notifySpaceInfoUpdated(mSpaceId);
                }
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(SpaceBaseSettingActivity.this, code);
                DialogUtil.dismissDialog(loadingDialog);
                // 这里怀疑setChecked后，onCheckChange会再进这个方法，这里故意取消setOnCheckedChangeListener，用完再设置回去
                if (fromView) {
                    view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        }
                    });
                    // Inverting the current state restores the value the switch had before the
                    // failed toggle; the no-op listener keeps this from sending another update.
                    view.setChecked(!view.isChecked());
                    view.setOnCheckedChangeListener(SpaceBaseSettingActivity.this);
                }
            }
        });
    }
}
