/*
 * Shows an invitation card for a space (圈子) and sends the user on to the right joining screen.
 * initData takes the space id from the first source present: a deep-link URI, a SPACE_ID extra
 * with an optional password, or a URL string from an outside web page. Link sources carry p, u, t
 * and s parameters, and s must equal the Sha1Encoder hash of the others plus the signing key. When
 * that check passes, onResume fetches the user's relation to the space and, inside that callback,
 * the space details, then fills the card and the join state. joinClick picks the next screen by
 * canJoin, and a RESULT_OK from that screen closes this one.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_service.SearchFromNet;
import com.dalveto.xiaoquan.member.activity.NewCreateSelfInfoInSpaceActivity;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.model.QXUser;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.Sha1Encoder;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class JoinSpaceActivity extends BaseActivity {
    private TextView joinInviterText;
    private TextView joinSpaceText;
    private TextView spaceIntroduceText;
    private TextView spcaeNumber;
    private ImageView joinSpaceImage;
    private Uri uriStr;
    private TextView error;
    private View success;
    private String hostStr;
    private String mParamSpaceId;
    private String mParamUid;
    private String mParamTimestamp;
    private String sStr;
    private String fromOutWebStr;
    private String spaceId;
    private String type;
    private String attach;
    /**
     * Passed on to the next screen; initData replaces it with the KEY_JOIN_ROUTE extra.
     */
    private String joinRoute = "-1";
    private TextView joinButton;
    private TextView joinStatusText;

    /**
     * Set to false when a link's signature does not match; onResume then shows the not-found view
     * without sending any request.
     */
    private boolean state = true;
    // 邀请链接签名所用的密钥
    private static final String key = "YOUR_INVITE_SIGN_KEY";

    private QXSpace spaceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_space);
        initView();
        initData();
    }

    private void initData() {
        fromOutWebStr = getIntent().getStringExtra("uri");//外来网页

        uriStr = getIntent().getData();
        spaceId = getIntent().getStringExtra("SPACE_ID");
        joinRoute = getIntent().getStringExtra("KEY_JOIN_ROUTE");
        if (uriStr != null) {//扫描二维码。
            Uri uri = uriStr;
            hostStr = uri.getHost();
            mParamSpaceId = uri.getQueryParameter("p");
            mParamUid = uri.getQueryParameter("u");
            mParamTimestamp = uri.getQueryParameter("t");
            sStr = uri.getQueryParameter("s");
            // The signature input is u, key, t and p joined with "+". For example, u=7, t=100 and
            // p=42 give "7+" + key + "+100+42", and the hash of that must equal the s parameter.
            String str = Sha1Encoder.encode(mParamUid + "+" + key + "+" + mParamTimestamp + "+" + mParamSpaceId);
            state = str.equals(sStr);
            attach = mParamUid;
            // type and attach are forwarded unchanged to getSpaceInfo in onResume; an invitation
            // link uses "2" with the inviter's uid.
            type = "2";
            getInviter(mParamUid);
        } else if (spaceId != null && !"".equals(spaceId)) {//直接传入圈子ID

            mParamSpaceId = spaceId;
            // Type "1" with the password as attach is used only when a non-empty password extra is
            // present; otherwise type and attach stay null.
            if (getIntent().getStringExtra("KEY_SPACE_PASSWORD") != null && !"".equals(getIntent().getStringExtra("KEY_SPACE_PASSWORD"))) {
                type = "1";
                attach = getIntent().getStringExtra("KEY_SPACE_PASSWORD");
            }
            // An id passed in directly skips the signature check.
            state = true;
        } else if (fromOutWebStr != null && !"".equals(fromOutWebStr)) {//外来网页

            // Applies the same parsing and signature check as the deep-link branch, this time to
            // the web page URL string.
            Uri uri = Uri.parse(fromOutWebStr);

            hostStr = uri.getHost();
            mParamSpaceId = uri.getQueryParameter("p");
            mParamUid = uri.getQueryParameter("u");
            mParamTimestamp = uri.getQueryParameter("t");
            sStr = uri.getQueryParameter("s");
            String str = Sha1Encoder.encode(mParamUid + "+" + key + "+" + mParamTimestamp + "+" + mParamSpaceId);
            state = str.equals(sStr);
            attach = mParamUid;
            type = "2";
            getInviter(mParamUid);
        }


    }


    @Override
    protected void barLeftClick() {
        finish();
    }

    /**
     * Fills the inviter line with the inviter's name; the uid is passed as both user arguments to
     * getSpaceUserInfo.
     */
    private void getInviter(String mParamUid) {
        HubRequestHelper.getSpaceUserInfo(this, mParamUid, mParamUid, mParamSpaceId, new HubRequestHelper.OnDataBack() {
            @Override
            public void onData(@NonNull JSON pData) {
                QXUser user = JSON.toJavaObject(pData, QXUser.class);
                joinInviterText.setText(user.getName()
                        + " 邀请加入");

            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(getApplicationContext(), code);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a joining screen without RESULT_OK reloads the
        // join status. Each callback path dismisses the busy dialog it showed.
        if (state) {
            getBusyDialog().show();
            HubRequestHelper.getSpacePermOrRelation(this, mParamSpaceId, new HubRequestHelper.OnDataBack<JSONObject>() {
                @Override
                public void onData(@NonNull JSONObject pData) {
                    // Declared final so the inner callback can pass it to
                    // checkJoinStatusAndUpdateUI once the space details arrive.
                    final Integer isJoin = pData.getInteger("isJoin");
                    HubRequestHelper.getSpaceInfo(getApplicationContext(), mParamSpaceId, type, attach, new HubRequestHelper.OnDataBack<JSONObject>() {

                        @Override
                        public void onData(@NonNull JSONObject pData) {

                            spaceInfo = JSON.toJavaObject(pData, QXSpace.class);
                            spaceInfo.setSpaceId(Long.valueOf(mParamSpaceId));
                            joinSpaceText.setText(spaceInfo.getName());
                            spcaeNumber.setText("圈子里已经有 " + spaceInfo.getMemberCount() + " 位小伙伴");
                            String imgUrl = spaceInfo.getImage();
                            ImageLoader.getInstance().displayImage(imgUrl, joinSpaceImage);
                            spaceIntroduceText.setText(spaceInfo.getDescription());
                            checkJoinStatusAndUpdateUI(isJoin);
                            getBusyDialog().dismiss();

                        }


                        @Override
                        public void onFail(String code) {

                            error.setVisibility(View.VISIBLE);
                            error.setText("没有找到该圈子");
                            success.setVisibility(View.GONE);
                            getBusyDialog().dismiss();
                        }
                    });
                }

                @Override
                public void onFail(String code) {
                    getBusyDialog().dismiss();
                    error.setVisibility(View.VISIBLE);
                    success.setVisibility(View.GONE);
                    error.setText("没有找到该圈子");
                    ToastHelper.show(JoinSpaceActivity.this, code);
                }
            });
        } else {
            error.setVisibility(View.VISIBLE);
            error.setText("没有找到该圈子");
            success.setVisibility(View.GONE);
        }

    }

    /**
     * isJoin 0 shows the join button, 1 and 2 show a status text instead, and any other value
     * switches to the not-found view.
     */
    private void checkJoinStatusAndUpdateUI(Integer isJoin) {
        switch (isJoin) {
            case 0://该用户未加入该圈子，可以加入
                joinButton.setVisibility(View.VISIBLE);
                joinStatusText.setVisibility(View.GONE);
                break;
            case 1://该用户已加入该圈子
                joinStatusText.setText("你已经加入这个圈子");
                // The user is already a member, so any pending notification for this space is
                // removed through SearchFromNet.
                SearchFromNet.deleteSpaceNotify(spaceId);
                joinStatusText.setVisibility(View.VISIBLE);
                joinButton.setVisibility(View.GONE);
                break;
            case 2://该用户待审核状态中
                joinStatusText.setText("你的加入申请正在等待审核中");
                joinStatusText.setVisibility(View.VISIBLE);
                joinButton.setVisibility(View.GONE);
                break;
            default://该圈子不存在
                error.setVisibility(View.VISIBLE);
                error.setText("没有找到该圈子");
                success.setVisibility(View.GONE);
                break;
        }
    }


    private void initView() {
        createActionBar().createLeftBtn().createMainTitle("邀请函");
        joinInviterText = (TextView) findViewById(R.id.joinInviterText);
        joinSpaceText = (TextView) findViewById(R.id.joinSpaceNmaeText);
        spaceIntroduceText = (TextView) findViewById(R.id.spaceIntroduceText);
        spcaeNumber = (TextView) findViewById(R.id.spcaeNumber);
        joinSpaceImage = (ImageView) findViewById(R.id.joinSpaceImage);
        error = (TextView) findViewById(R.id.error);
        success = findViewById(R.id.success);
        joinStatusText = (TextView) findViewById(R.id.join_status_textview);
        joinButton = (TextView) findViewById(R.id.join_button);
    }

    /**
     * Does nothing until onResume has loaded spaceInfo. canJoin "0" goes straight to the profile
     * screen and logs dis_qr_join, "1" goes through the validation screen, and "2" only shows a
     * toast.
     */
    public void joinClick(View view) {
        if (null != spaceInfo) {
            Intent mIntent = new Intent();
            // Both follow-up screens read these four extras; JoinSpaceValidationActivity passes
            // them on to the profile screen.
            mIntent.putExtra("SPACE_ID", spaceInfo.getId().toString());
            mIntent.putExtra("SPACE_DATA", spaceInfo);
            mIntent.putExtra("KEY_JOIN_ROUTE", joinRoute);
            mIntent.putExtra("KEY_INVITER_ID", mParamUid);
            if (spaceInfo.getCanJoin().equals("0")) {// 可以任意加入的
                MobclickAgent.onEvent(this, "dis_qr_join");
                mIntent.setClass(JoinSpaceActivity.this, NewCreateSelfInfoInSpaceActivity.class);
                startActivityForResult(mIntent, 0);

            } else if (spaceInfo.getCanJoin().equals("1")) {//需要验证才能加入
                mIntent.setClass(JoinSpaceActivity.this, JoinSpaceValidationActivity.class);
                startActivityForResult(mIntent, 0);
            } else if (spaceInfo.getCanJoin().equals("2")) {//不允许加入圈子
                Toast.makeText(getApplicationContext(), "圈子设定为不允许任何人加圈", Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from either follow-up screen closes this screen too; any other result leaves
        // it open, and onResume refreshes it.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }
}
