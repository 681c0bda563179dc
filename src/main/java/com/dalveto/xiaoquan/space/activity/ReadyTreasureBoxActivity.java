/*
 * Lets a user put gold into a treasure box and send it to a group chat. The intent supplies the
 * space id, cover id, source and a JSON array of member ids, and the array's size caps how many
 * shares the box may have. Two text watchers and the mode toggle keep the total-gold display in
 * step with the inputs. When getBoxType() returns "1", the entered amount is the total. Otherwise
 * the total is the entered amount times the share count. Submitting validates the inputs, fills
 * the QXGoldBox, posts it to the backend, and on success sends an image message whose link carries
 * the returned box id, then closes the screen.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_service.SearchFromNet;
import com.dalveto.xiaoquan.model.QXGoldBox;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ToastHelper;

/**
 * description：发宝箱页面
 */
public class ReadyTreasureBoxActivity extends BaseActivity implements View.OnClickListener {

    private static final String IMAGE_URL = "http://s3-01.kssws.ks-cdn.com/baoxiang.png";

    private TextView btnPutCoinIntoBox;
    private EditText edtDescribe, edtBoxCount, totalGoldCount;
    private TextView txtChangeMode;
    /**
     * Read-only display of the box's total gold, rewritten by both watchers and the mode toggle;
     * it shows "0" whenever a needed input is empty.
     */
    private TextView txtGoldCount; // 该宝箱总金币数
    private ImageView imgGrabMode; // 宝箱抢的模式
    private TextView txtSpaceMemberCount;
    /**
     * Size of the member-id array from the intent; genGoldBox rejects any share count above it.
     */
    private int spaceMemberCount; // 该组群群成员人数
    private TextView change_type; //更改类型
    private TextView titleText;

    private DialogUtil dialogUtil;
    /**
     * mUserIds is the serialized JSON array from the intent, passed unchanged to the backend
     * through setUserIds.
     */
    private String mSpaceId, mCoverId, mUserIds, mSourceId;
    /**
     * 传给后台的一些参数
     */
    private QXGoldBox qxGoldBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ready_treasure_box);
        initView();
        getUserGoldInGot();
    }

    private void initView() {
        mSpaceId = getIntent().getStringExtra("SPACE_ID");
        mCoverId = getIntent().getStringExtra("KEY_COVER_ID");
        mSourceId = getIntent().getStringExtra("KEY_SOURCE");
        mUserIds = getIntent().getStringExtra("USER_ID"); // 该组群内所有人的id，序列化好的jsonStr
        // Counting the parsed array gives the group size without keeping the parsed list; e.g. a
        // string holding three ids gives 3.
        spaceMemberCount = JSONObject.parseArray(mUserIds).size();
        String goldHiht = getResources().getString(R.string.space_total_member);
        createActionBar()
                .createLeftBtn()
                .createMainTitle("发宝箱");
        btnPutCoinIntoBox = (TextView) findView(R.id.btn_put_coin_into_box);
        txtChangeMode = (TextView) findView(R.id.change_mode);
        imgGrabMode = (ImageView) findView(R.id.grab_mode);
        txtGoldCount = (TextView) findView(R.id.gold_count);
        totalGoldCount = (EditText) findView(R.id.total_gold_count);
        titleText = (TextView) findViewById(R.id.titleText);
        txtSpaceMemberCount = (TextView) findView(R.id.space_member_count);
        edtDescribe = (EditText) findView(R.id.describe);
        edtBoxCount = (EditText) findView(R.id.box_count);
        change_type = (TextView) findView(R.id.change_type);
        dialogUtil = getBusyDialog();
        // Fills the member-count placeholder in the space_total_member resource string.
        txtSpaceMemberCount.setText(String.format(goldHiht, spaceMemberCount));

        btnPutCoinIntoBox.setOnClickListener(this);
        txtChangeMode.setOnClickListener(this);
        qxGoldBox = new QXGoldBox();
        // New boxes start in the "1" mode, which matches the initial lucky-box labels that onClick
        // swaps out.
        qxGoldBox.setType("1"); // 1 表示抢到的金额是随机的 2 表示每个人收到同等金额的
        totalGoldCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // In mode "1" the typed value is itself the total. Otherwise it is a per-share
                // amount multiplied by the share count: 20 per share with 5 shares displays 100.
                // An empty share count displays "0".
                if (s != null && s.length() != 0) {
                    if ("1".equals(qxGoldBox.getBoxType())) {
                        txtGoldCount.setText(s.toString().trim());
                    } else {
                        if (!"".equals(edtBoxCount.getText().toString().trim())) {
                            txtGoldCount.setText(String.valueOf(Long.valueOf(edtBoxCount.getText().toString()) * Long.valueOf(s.toString())));
                        } else {
                            txtGoldCount.setText("0");
                        }
                    }
                } else {
                    txtGoldCount.setText("0");
                }

            }
        });
        edtBoxCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the amount watcher so the total updates whichever field is edited last;
                // the total stays "0" until both fields are filled.
                if (s != null && s.length() != 0) {
                    if (!"".equals(totalGoldCount.getText().toString().trim())) {
                        if ("1".equals(qxGoldBox.getBoxType())) {
                            txtGoldCount.setText(totalGoldCount.getText().toString().trim());
                        } else {
                            txtGoldCount.setText(String.valueOf(Long.valueOf(s.toString()) * Long.valueOf(totalGoldCount.getText().toString())));
                        }
                    } else {
                        txtGoldCount.setText("0");
                    }
                } else {
                    txtGoldCount.setText("0");
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_mode:
                // Toggles between the two modes and swaps the icon, link text, hint and amount
                // title. It then recomputes the displayed total from the current inputs, so
                // switching never leaves a total from the other mode's formula.
                if ("2".equals(qxGoldBox.getBoxType())) {
                    imgGrabMode.setImageResource(R.mipmap.try_lucky);
                    txtChangeMode.setText("改为普通宝箱");
                    change_type.setText("每人抽到的金币随机，");
                    titleText.setText("总金额");
                    qxGoldBox.setType("1");
                    // Immediately overwritten by the branch below, which also maps an empty field
                    // to "0".
                    txtGoldCount.setText(totalGoldCount.getText());
                    if (!"".equals(totalGoldCount.getText().toString().trim())) {
                        txtGoldCount.setText(totalGoldCount.getText().toString());
                    } else {
                        txtGoldCount.setText("0");
                    }
                } else {
                    imgGrabMode.setImageResource(R.mipmap.box_normal);
                    txtChangeMode.setText("改为随机宝箱");
                    change_type.setText("每人收到固定金额，");
                    titleText.setText("单个金额");
                    qxGoldBox.setType("2");
                    // Fixed mode needs both fields; with 5 shares and 20 per share this displays
                    // 100.
                    if ("".equals(edtBoxCount.getText().toString().trim()) || "".equals(totalGoldCount.getText().toString().trim())) {
                        txtGoldCount.setText("0");
                    } else {
                        long totalCount = Long.valueOf(edtBoxCount.getText().toString()) * Long.valueOf(totalGoldCount.getText().toString());
                        txtGoldCount.setText(String.valueOf(totalCount));
                    }

                }
                break;
            case R.id.btn_put_coin_into_box:
                genGoldBox();
                break;
            // Opens TreasureBoxActivity for the same space and source.
            case R.id.look_other:
                Intent intent = new Intent(this, TreasureBoxActivity.class);
                intent.putExtra("SPACE_ID", mSpaceId);
                intent.putExtra("KEY_SOURCE", mSourceId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * @description 获取当前用户金币数
     */
    private void getUserGoldInGot() {
        // Shows the user's current gold as the amount field's hint; the data is used only for
        // display.
        HubRequestHelper.getUserGoldInGot(this, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                String goldHiht = getResources().getString(R.string.current_total_gold);
                int gold = pData.getIntValue("gold");
                totalGoldCount.setHint(String.format(goldHiht, gold));
            }

            @Override
            public void onFail(String code) {
                // Failing to load the balance shows the error and closes the screen, so no box can
                // be sent without it.
                ToastHelper.show(getApplicationContext(), code);
                finish();
            }
        });

    }

    /**
     * @description 向后台发宝箱信息
     */
    private void genGoldBox() {
        // The button is disabled and the busy dialog shown before validation. Every early return
        // below must therefore re-enable the button and dismiss the dialog, or the screen stays
        // locked.
        btnPutCoinIntoBox.setEnabled(false);
        dialogUtil.show();
        if (edtBoxCount.getText().length() <= 0) {
            Toast.makeText(this, "请输入金币份数", Toast.LENGTH_SHORT).show();
            btnPutCoinIntoBox.setEnabled(true);
            DialogUtil.dismissDialog(dialogUtil);
            return;
        }
        // Rejects more shares than group members; with 8 members, entering 9 fails here.
        if (Integer.parseInt(edtBoxCount.getText().toString()) > spaceMemberCount) {
            Toast.makeText(this, "金币份数不能大于本聊天人数", Toast.LENGTH_SHORT).show();
            btnPutCoinIntoBox.setEnabled(true);
            DialogUtil.dismissDialog(dialogUtil);
            return;
        }
        if (totalGoldCount.getText().length() <= 0) {
            Toast.makeText(this, "请输入总金额", Toast.LENGTH_SHORT).show();
            btnPutCoinIntoBox.setEnabled(true);
            DialogUtil.dismissDialog(dialogUtil);
            return;
        } else if (("1".equals(qxGoldBox.getBoxType())
                ? Long.parseLong(totalGoldCount.getText().toString())
                : Long.parseLong(totalGoldCount.getText().toString()) * Long.parseLong(edtBoxCount.getText().toString()))
                < Long.parseLong(edtBoxCount.getText().toString())) {
            Toast.makeText(this, "总金额需大于份数", Toast.LENGTH_SHORT).show();
            btnPutCoinIntoBox.setEnabled(true);
            DialogUtil.dismissDialog(dialogUtil);
            return;
        } else {
            // An empty description falls back to the field's hint text.
            qxGoldBox.setDescribe(!TextUtils.isEmpty(edtDescribe.getText()) ? edtDescribe.getText().toString() : edtDescribe.getHint().toString());
            // The amount is sent as typed, so outside mode "1" the backend receives the per-share
            // amount, not the product shown on screen.
            qxGoldBox.setGold(totalGoldCount.getText().toString());
            qxGoldBox.setCount(edtBoxCount.getText().toString());
            qxGoldBox.setUserIds(mUserIds);
            qxGoldBox.setSource(mSourceId);
            //生成带有跳转协议的图片
            HubRequestHelper.genGoldBox(this, mSpaceId, qxGoldBox, new HubRequestHelper.OnDataBack<JSONObject>() {
                @Override
                public void onData(@NonNull JSONObject pData) {
                    DialogUtil.dismissDialog(dialogUtil);
                    String boxId = pData.getString("boxId");
                    // Builds the app link from the returned box id, the space id, the cover id and
                    // the source, in parameters b, p, c and s.
                    String returnImUrl = String.format("appscheme://action.imchest.app.example/?b=%1$s&p=%2$s&c=%3$s&s=%4$s",
                            boxId, mSpaceId, mCoverId, mSourceId);

                    //发送宝箱
                    SearchFromNet.sendBoxToConversations(mCoverId, mSpaceId, IMAGE_URL, returnImUrl, true, 675, 285, "[宝箱]");
                    finish();
                }

                @Override
                public void onFail(String code) {
                    DialogUtil.dismissDialog(dialogUtil);
                    ToastHelper.show(getApplicationContext(), code);
                    // The button is re-enabled only on failure, so a successful send cannot be
                    // submitted twice.
                    btnPutCoinIntoBox.setEnabled(true);
                }
            });
        }
    }
}
