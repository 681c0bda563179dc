/*
 * Shows and changes which roles may perform each of seven space operations. onCreate reads
 * SPACE_ID and then loads the space name for the title, while initViews binds the rows and fetches
 * the current permission levels. Tapping a row stores an operation code in type and opens an
 * action sheet. Picking an option calls saveToServer with a level from 1 to 3, which shows a
 * spinner. On success, setRequestResult writes the matching label into that row. The type and
 * status fields carry the choice from the tap to the response, and a failed save resets both to 0.
 */
package com.dalveto.xiaoquan.space.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXPermission;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.utils.ActionSheetDialog;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ToastHelper;

public class PermitionSettingActivity extends BaseActivity implements View.OnClickListener{
    View nameAndCover;
    TextView nameAndCoverText;
    View newPost;
    TextView newPostText;
    View addToTop;
    TextView addToTopText;
    View deletePost;
    TextView deletePostText;
    View acceptMember;
    TextView acceptMemberText;
    View deleteMember;
    TextView deleteMemberText;
    View setTitle;
    TextView setTitleText;

    /**
     * Level most recently chosen: 1 for owner only, 2 for owner and admins, 3 for all members.
     * getStatus() reads it once a save succeeds.
     */
    int status;
    /**
     * Operation code of the last tapped row, set in onClick: 1, 2, 4, 5, 6, 7 or 8. The code is
     * sent with the save and selects the row that setRequestResult updates.
     */
    int type;

    /**
     * Spinner from the latest save. Both request callbacks dismiss it if it is still showing.
     */
    ProgressDialog dialog;
    private String mSpaceId;
    private QXSpace qxSpaceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permition_setting);
        // Later calls pass this string through Long.valueOf, so it must hold a numeric id.
        mSpaceId = getIntent().getStringExtra("SPACE_ID");
        // The title starts empty and getSpaceInfo fills it once the space loads.
        createActionBar().createLeftBtn().createMainTitle("").createRightMainBtn("保存");
        initViews();
        getSpaceInfo();
    }

    @Override
    protected void barRightClick() {
        // Each choice is sent as soon as it is tapped in saveToServer, so the save button only
        // closes the screen.
        this.finish();
    }

    private void getSpaceInfo()
    {
        HubRequestHelper.getSpaceInfo(this , mSpaceId , new HubRequestHelper.OnDataBack<JSON>() {
            @Override
            public void onData(@NonNull JSON pData) {
                // The parsed space gets its id from the intent extra rather than from the
                // response, then its name becomes the title.
                qxSpaceInfo = JSONObject.toJavaObject(pData, QXSpace.class);
                qxSpaceInfo.setId(Long.valueOf(mSpaceId));
                createMainTitle(qxSpaceInfo.getName());
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(getApplicationContext(),code);
            }
        });
    }

    private void initViews() {
        nameAndCover = (View) findViewById(R.id.permition_name_and_cover_v);
        newPost = (View) findViewById(R.id.permition_new_post_v);
        addToTop = (View) findViewById(R.id.permition_add_to_top_v);
        deletePost = (View) findViewById(R.id.permition_delete_post_v);
        acceptMember = (View) findViewById(R.id.permition_accept_member_v);
        deleteMember = (View) findViewById(R.id.permition_delete_members_v);
        setTitle = (View) findViewById(R.id.permition_set_title_v);
        nameAndCover.setOnClickListener(this);
        newPost.setOnClickListener(this);
        addToTop.setOnClickListener(this);
        deletePost.setOnClickListener(this);
        acceptMember.setOnClickListener(this);
        deleteMember.setOnClickListener(this);
        setTitle.setOnClickListener(this);
        nameAndCoverText = (TextView) findViewById(R.id.permition_name_and_cover);
        newPostText = (TextView) findViewById(R.id.permition_new_post);
        addToTopText = (TextView) findViewById(R.id.permition_add_to_top);
        deletePostText = (TextView) findViewById(R.id.permition_delete_post);
        acceptMemberText = (TextView) findViewById(R.id.permition_accept_member);
        deleteMemberText = (TextView) findViewById(R.id.permition_delete_members);
        setTitleText = (TextView) findViewById(R.id.permition_set_title);

        // The permission fetch starts only after every text view is bound, because its callback
        // writes into all of them.
        getSettingFromServer();
    }

    @Override
    public void onClick(View v) {
        // Maps each row to the operation code the server expects. Delete members uses 7 and member
        // title uses 8, out of layout order.
        switch (v.getId()){
            case R.id.permition_name_and_cover_v:
                type = 1;
                break;
            case R.id.permition_new_post_v:
                type = 2;
                break;
            case R.id.permition_add_to_top_v:
                type = 4;
                break;
            case R.id.permition_delete_post_v:
                type = 5;
                break;
            case R.id.permition_accept_member_v:
                type = 6;
                break;
            case R.id.permition_set_title_v:
                type = 8;
                break;
            case R.id.permition_delete_members_v:
                type = 7;
                break;
        }
        // 发帖权限可开放给所有成员，其余权限只能选圈主或管理员
        if (type == 2){
            // These three options send levels 1, 2 and 3 as status.
            new ActionSheetDialog(PermitionSettingActivity.this).builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("仅圈主", ActionSheetDialog.SheetItemColor.Lan,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    saveToServer(1);
                                }
                            })
                    .addSheetItem("圈主和管理员", ActionSheetDialog.SheetItemColor.Lan,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    saveToServer(2);
                                }
                            })
                    .addSheetItem("所有成员", ActionSheetDialog.SheetItemColor.Lan,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    saveToServer(3);
                                }
                            })
                    .show();
        } else {
            // Every operation other than posting offers only levels 1 and 2.
            new ActionSheetDialog(PermitionSettingActivity.this).builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("仅圈主", ActionSheetDialog.SheetItemColor.Lan,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    saveToServer(1);
                                }
                            })
                    .addSheetItem("圈主和管理员", ActionSheetDialog.SheetItemColor.Lan,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    saveToServer(2);
                                }
                            })
                    .show();
        }
    }

    private void getSettingFromServer()
    {
        HubRequestHelper.getSpacePerm(PermitionSettingActivity.this, mSpaceId, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                // Each permission arrives as a string code that getStatus(String) turns into a
                // label. A code other than "1" to "3" shows empty text.
                QXPermission spacePermisson = JSONObject.toJavaObject(pData,QXPermission.class);
                if (spacePermisson != null)
                {
                    nameAndCoverText.setText(getStatus(spacePermisson.getNameOrCover()));
                    // The new-post row is filled from the reportPost field.
                    newPostText.setText(getStatus(spacePermisson.getReportPost()));
                    addToTopText.setText(getStatus(spacePermisson.getPostTop()));
                    deletePostText.setText(getStatus(spacePermisson.getDelPostOrReply()));
                    acceptMemberText.setText(getStatus(spacePermisson.getAgreeJoinSpace()));
                    deleteMemberText.setText(getStatus(spacePermisson.getKickMember()));
                    setTitleText.setText(getStatus(spacePermisson.getMemberTitleFlag()));
                }
                // On the first load the dialog is still null, so only a spinner left over from a
                // save gets dismissed here.
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(getApplicationContext(),code);
                status = 0;
                type = 0;
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * The spinner cannot be cancelled, so it blocks input until a request callback dismisses it.
     */
    private ProgressDialog showWaitDialog(){
        ProgressDialog dlg = new ProgressDialog(this);
        dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dlg.setMessage("请稍等...");
        dlg.setIndeterminate(false);
        dlg.setCancelable(false);
        dlg.show();
        return dlg;
    }

    private void saveToServer(int status){
        // The spinner is kept in the field so the callbacks can close it. type still holds the
        // code from the tap that opened the sheet.
        dialog = showWaitDialog();
        this.status = status;
        // Sends the level, the numeric space id and the operation code. For example, tapping the
        // pin-to-top row and choosing owner and admins sends status 2 with type 4.
        HubRequestHelper.getSaveToServer(PermitionSettingActivity.this, status, Long.valueOf(mSpaceId), type, new HubRequestHelper.OnDataBack<JSON>() {
            @Override
            public void onData(@NonNull JSON pData) {
                // Only the row for the current type is relabelled, from the local status, with no
                // reload from the server.
                setRequestResult();
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFail(String code) {
                Toast.makeText(getApplicationContext(), "设置失败", Toast.LENGTH_LONG).show();
                // The qualified name is needed because the method parameter status hides the
                // field.
                PermitionSettingActivity.this.status = 0;
                type = 0;
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Turns the status field into its label. It returns null for 0 or any other value.
     */
    private String getStatus(){
        switch (status){
            case 1:
                return "仅圈主";
            case 2:
                return "圈主&管理员";
            case 3:
                return "所有成员";
        }
        return null;
    }

    /**
     * Turns a server code string into its label. Unknown codes give an empty string.
     */
    private String getStatus(String status){
        String result = "";
        switch (status){
            case "1":
                result = "仅圈主";
                break;
            case "2":
                result = "圈主&管理员";
                break;
            case "3":
                result = "所有成员";
        }
        return result;
    }

    /**
     * Writes getStatus() into the row whose operation code equals type. After a failed save type
     * is 0, which matches no case.
     */
    private void setRequestResult(){
        switch (type){
            case 1:
                nameAndCoverText.setText(getStatus());
                break;
            case 2:
                newPostText.setText(getStatus());
                break;
            case 4:
                addToTopText.setText(getStatus());
                break;
            case 5:
                deletePostText.setText(getStatus());
                break;
            case 6:
                acceptMemberText.setText(getStatus());
                break;
            case 7:
                deleteMemberText.setText(getStatus());
                break;
            case 8:
                setTitleText.setText(getStatus());
                break;
        }
    }
}
