/*
 * Shows one join request notification, passed in the intent as "POST_DATA", and lets the viewer
 * accept or reject it. After the applicant's avatar, names, time and message are filled in, the
 * current join record is fetched from the server. That record decides whether the accept/reject
 * buttons are shown or a status line replaces them. Accept and reject send the space id and the
 * sender to the join-manage helper with different endpoint paths. On success, or on either of two
 * recognised failure codes, the callbacks set a flag on the shared info object and write it back
 * to the local message table. After a successful action the join record is fetched again.
 */
package com.dalveto.xiaoquan.space.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMemberJoinInfo;
import com.dalveto.xiaoquan.model.QXNotifyMessage;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.db.MyMsgDao;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.sql.SQLException;

//查看加圈申请

public class ShowJoinApplyActivity extends BaseActivity implements View.OnClickListener {

    private TextView apply_name, apply_time, apply_info,space_name,btn_ok,btn_reject,joinState_txt;
    private CircleImageView apply_img;
    private QXNotifyMessage info;
    private DialogUtil loadingDialog;
    private LinearLayout showbtn_lay;
    private QXMemberJoinInfo memberJoinInfo;
    /**
     * These first hold the raw server values from the join record; getMemberJoinInfo then
     * overwrites joinStatus and operaterType with display text before joining them into the status
     * line.
     */
    private String operaterName, joinStatus, operaterType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
          setContentView(R.layout.showjoinapply_layout);
        createActionBar().createLeftBtn()
                .createMainTitle("加圈申请");
          initView();

    }

    private void initView(){
        // ApplyReject shows this instance directly, so it must exist before any button can be
        // pressed; ApplyOK builds a fresh dialog of its own instead.
        loadingDialog = DialogUtil.showLoadingDialog(this);

        apply_img = (CircleImageView) findViewById(R.id.apply_img);
        apply_name = (TextView) findViewById(R.id.apply_name);
        space_name = (TextView) findViewById(R.id.space_name);

        apply_time = (TextView) findViewById(R.id.apply_time);
        apply_info = (TextView) findViewById(R.id.apply_info);

        showbtn_lay = (LinearLayout) findViewById(R.id.showbtn_lay);

        btn_ok = (TextView) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        btn_reject = (TextView) findViewById(R.id.btn_reject);
        btn_reject.setOnClickListener(this);
        joinState_txt = (TextView) findViewById(R.id.joinState);


        // When the extra is missing, no view is filled and no join record request is sent.
        info = (QXNotifyMessage) getIntent().getSerializableExtra("POST_DATA");
        if (info!=null){
            initdate();
        }

    }

    private void initdate(){
        // The medium-size variant is loaded by rewriting the extension, e.g. ".../a.jpg" becomes
        // ".../a_m.jpg"; String.replace rewrites every ".jpg" occurrence in the URL.
        ImageLoader.getInstance().displayImage(info.getIcon().replace(".jpg","_m.jpg"), apply_img, ImageUtil.options);
        apply_name.setText(info.getNickName());
        space_name.setText(info.getSpaceName());
        apply_time.setText(info.getCreateTime());
        apply_info.setText(info.getValidateContent());
        // The status line and button visibility are decided here, after the server answers, not
        // from the local flag.
        getMemberJoinInfo();//查询加圈信息 判断申请是被同意 还是被拒  更改状态
    }

    @Override
    public void onClick(View v) {
         switch (v.getId()){
             case R.id.btn_ok:
                 ApplyOK();
                 break;
             case R.id.btn_reject:
                 ApplyReject();
                 break;
         }
    }

    //通过加圈申请
   private void ApplyOK(){
       // Each accept creates and shows a new loading dialog, which the callbacks below then
       // dismiss through the field.
       loadingDialog = DialogUtil.showLoadingDialog(this);
       loadingDialog.show();
       // The sender id is sent as a string; only the endpoint path differs from the reject
       // request.
       HubRequestHelper.joinSpaceManage(this,
               info.getSpaceId(),
               String.valueOf(info.getSender()),
               "/brandSpace/v1/joinBrandSpaceAgree", new HubRequestHelper.OnDataBack<JSON>() {
                   @Override
                   public void onFail(String code) {
                       if (loadingDialog != null&&loadingDialog.isShowing()) {
                           loadingDialog.dismiss();
                       }

                       // Code "10007" stores flag 1 and "10068" stores flag 2 before the same
                       // toast; any other code is passed to ToastHelper and leaves the stored flag
                       // unchanged.
                       switch (code) {
                           case "10007":
                               info.setFlag(1);
                               updateData(info);
                               Toast.makeText(ShowJoinApplyActivity.this, "该请求已被处理", Toast.LENGTH_SHORT).show();
                               break;
                           case "10068":
                               info.setFlag(2);
                               updateData(info);
                               Toast.makeText(ShowJoinApplyActivity.this, "该请求已被处理", Toast.LENGTH_SHORT).show();
                               break;
                           default:
                               ToastHelper.show(ShowJoinApplyActivity.this, code);

                       }

                   }

                   @Override
                   public void onData(JSON pData) {
                       // On success the buttons are hidden at once, flag 1 is saved, and the join
                       // record is re-read so the status line shows who handled it.
                       loadingDialog.dismiss();
                       showbtn_lay.setVisibility(View.GONE);
                       info.setFlag(1);
                       updateData(info);
                       getMemberJoinInfo();
                   }
               });
   }

    //拒绝
    private void ApplyReject(){
        // Unlike ApplyOK, this shows the dialog created in initView.
        loadingDialog.show();
        HubRequestHelper.joinSpaceManage(this,
                info.getSpaceId(),
                String.valueOf(info.getSender()),
                "/brandSpace/v1/joinBrandSpaceReject", new HubRequestHelper.OnDataBack<JSON>() {
                    @Override
                    public void onFail(String code) {
                        if (loadingDialog != null&&loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        // Failure codes map to flags exactly as in ApplyOK.
                        switch (code) {
                            case "10007":
                                info.setFlag(1);
                                updateData(info);
                                Toast.makeText(ShowJoinApplyActivity.this, "该请求已被处理", Toast.LENGTH_SHORT).show();
                                break;
                            case "10068":
                                info.setFlag(2);
                                updateData(info);
                                Toast.makeText(ShowJoinApplyActivity.this, "该请求已被处理", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                ToastHelper.show(ShowJoinApplyActivity.this, code);

                        }

                    }

                    @Override
                    public void onData(JSON pData) {
                        loadingDialog.dismiss();
                        showbtn_lay.setVisibility(View.GONE);
                        // A successful reject stores flag 2, where a successful accept stores flag
                        // 1.
                        info.setFlag(2);
                        updateData(info);
                        getMemberJoinInfo();
                    }
                });
    }

    private void updateData(QXNotifyMessage info){
        try {
            // The DAO update persists the changed flag of this message row.
            MyMsgDao.getInstance(this).getDao().update(info);
        } catch (SQLException e) {
            // A database failure is only printed, so the screen carries on while the stored flag
            // can differ from the one in memory.
            e.printStackTrace();
        }
    }

    //查询加圈信息 判断申请是被同意 还是被拒  更改状态
    private void getMemberJoinInfo() {
        HubRequestHelper.getMemberJoinInfo(this, info.getSpaceId(), String.valueOf(info.getSender()), new HubRequestHelper.OnDataBack<JSON>() {
            @Override
            public void onData(JSON pData) {
                String content = pData.toJSONString();
                // An empty JSON array means there is no join record yet, which is treated like a
                // pending request and shows the buttons.
                if (pData != null && !content.equals("[]")) {
                    memberJoinInfo = JSON.toJavaObject(pData, QXMemberJoinInfo.class);
                    if (memberJoinInfo != null) {
                        operaterName = memberJoinInfo.getOperaterName();
                        joinStatus = memberJoinInfo.getJoinStatus();
                        operaterType = memberJoinInfo.getOperaterType();//加圈后的审核人类型
                        // Status "0" keeps the buttons; "1" and "2" are replaced by their display
                        // text and their flag is saved locally; any other value is left as
                        // received.
                        if (joinStatus.equals("0")) {// 未处理
                            showbtn_lay.setVisibility(View.VISIBLE);
                        } else if (joinStatus.equals("1")) {// 同意
                            joinStatus = "已通过";
                            info.setFlag(1);
                            updateData(info);
                        } else if (joinStatus.equals("2")) {// 拒绝
                            joinStatus = "已拒绝";
                            info.setFlag(2);
                            updateData(info);
                        }

                        // Operator types "2" and "3" become role labels; other values go into the
                        // text unchanged.
                        if (operaterType.equals("2")) {// 圈主
                            operaterType = "圈主";
                        } else if (operaterType.equals("3")) {// 管理员
                            operaterType = "管理员";
                        }
                        // After the rewrite above, joinStatus still equals "0" only for a pending
                        // request, so the buttons are hidden for every other status.
                        if (!joinStatus.equals("0")) {
                            showbtn_lay.setVisibility(View.GONE);
                        }
                        // For example, type "2" with status "1" produces "圈主" + the operator name
                        // + "已通过".
                        joinState_txt.setText(operaterType + operaterName + joinStatus);
                    }
                } else {
                    showbtn_lay.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(String code) {
                // A failed lookup only shows the code; button visibility stays as the layout or an
                // earlier call left it.
                ToastHelper.show(ShowJoinApplyActivity.this, code);
            }
        });
    }

}
