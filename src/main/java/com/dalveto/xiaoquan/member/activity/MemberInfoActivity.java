/*
 * Shows one member's profile inside a space and offers owner editing or, for other viewers, chat,
 * gift and post-history actions. onCreate reads the space id, user id and owner flag from the
 * Intent, and initView binds the views and starts a strictly ordered load: getSpaceInfo, then
 * getSpaceInfoFromDB, then getUserInfo, then getUserInfoFormDB, then setData. Each network result
 * is written to the local DAO and then read back, so the screen always renders the cached copy,
 * and a network failure falls back to the cache. Edits come back through onActivityResult, which
 * re-renders and re-saves the member, while onScrollChanged restyles the title bar as the page
 * scrolls.
 */
package com.dalveto.xiaoquan.member.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_service.SearchFromNet;
import com.dalveto.xiaoquan.me.activity.SendGiftActivity;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.space.activity.ShowOneImageActivity;
import com.dalveto.xiaoquan.space.activity.SpaceHistoryActivity;
import com.dalveto.xiaoquan.utils.ActionSheetDialog;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.FastBlur;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.RoundImageView;
import com.dalveto.xiaoquan.utils.StringUtil;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.activity.ImageShowActivity;
import com.dalveto.xiaoquan.utils.db.XQSpaceDao;
import com.dalveto.xiaoquan.utils.db.XQSpaceMemberDao;
import com.dalveto.xiaoquan.utils.view.NotifyingScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;

/**
 * Acts as the single click listener for all bound views and as the scroll listener of the
 * NotifyingScrollView, dispatching on view id in onClick.
 */
public class MemberInfoActivity extends BaseActivity implements View.OnClickListener, NotifyingScrollView.OnScrollChangedListener {

    /**
     * Request code passed to startActivityForResult for the edit screen and matched again in
     * onActivityResult.
     */
    public static final int CHANGE_REFRESH = 0x300;

    private DialogUtil loadingDialog;
    private String mSpaceId;
    private String mUserId;
    /**
     * Set by the network callback, then replaced by the database copy in getUserInfoFormDB, and
     * replaced again by the edited member in onActivityResult.
     */
    private QXMember userInfo;
    /**
     * Stays null until getSpaceInfoFromDB finds a cached space, and onClick ignores every tap
     * while it is null.
     */
    private QXSpace spaceDInfo;
    /**
     * Defaults to false when the extra is absent, so the viewer is treated as a non-owner.
     */
    private boolean isOwner;
    private LinearLayout location_lay;
    private TextView txt_location;

    private CircleImageView head_img;//头像
    private ImageView head_img_back;//头像背景
    private TextView txt_user_name;//用户昵称
    private TextView txt_identity;//身份圈标签
    private TextView memberTitle;//成员自定义头衔
    private LinearLayout showUserImg;//成员自定义图片
    private TextView txt_join_time;//加入时间
    private RelativeLayout relat_post_history;//查看TA的历史帖子
    private LinearLayout but_single_chat;//单聊
    private LinearLayout send_gift;//送礼物
    private LinearLayout birthday_lay; // 生日容器
    private TextView txt_birthday; // 生日

    private LinearLayout bottom_lay;
    private LinearLayout phone_lay; // 电话容器
    private ImageView sex_img; // 性别
    private TextView phone_txt; // 电话
    private TextView memberDes_txt;//成员自定义角色

    private ImageView backBtn;//返回imageview
    private TextView rightView;//编辑
    private TextView titleView;//标题
    private NotifyingScrollView notifyingScrollView;//可监听的scollview
    private View topHigth;//顶部占位
    private View titleHight;//标题占位

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_info_activity);

        // Both ids are later parsed as longs (Long.valueOf and Long.parseLong), so a non-numeric
        // value throws when the network data arrives.
        mSpaceId = getIntent().getStringExtra("SPACE_ID");
        mUserId = getIntent().getStringExtra("USER_ID");
        isOwner = getIntent().getBooleanExtra("KEY_IS_SPACE_OWNER", false);
        initView();
    }

    private void initView() {
        // The same busy dialog serves the initial load chain and the single-chat request in
        // onClick.
        loadingDialog = this.getBusyDialog();

        location_lay = (LinearLayout) findViewById(R.id.location_lay);
        txt_location = (TextView) findViewById(R.id.txt_location);

        head_img = (CircleImageView) findViewById(R.id.head_img);
        head_img.setOnClickListener(this);
        head_img_back = (ImageView) findViewById(R.id.head_img_back);
        txt_user_name = (TextView) findViewById(R.id.txt_user_name);
        txt_identity = (TextView) findViewById(R.id.txt_identity);
        memberTitle = (TextView) findViewById(R.id.memberTitle);
        showUserImg = (LinearLayout) findViewById(R.id.showUserImg);
        txt_join_time = (TextView) findViewById(R.id.txt_join_time);
        relat_post_history = (RelativeLayout) findViewById(R.id.relat_post_history);
        but_single_chat = (LinearLayout) findViewById(R.id.but_single_chat);
        send_gift = (LinearLayout) findViewById(R.id.send_gift);
        birthday_lay = (LinearLayout) findViewById(R.id.birthday_lay);
        txt_birthday = (TextView) findViewById(R.id.txt_birthday);

        bottom_lay = (LinearLayout) findViewById(R.id.bottom_lay);
        phone_lay = (LinearLayout) findViewById(R.id.phone_lay);
        phone_txt = (TextView) findViewById(R.id.phone_txt);
        phone_txt.setOnClickListener(this);
        sex_img = (ImageView) findViewById(R.id.sex_img);
        memberDes_txt = (TextView) findViewById(R.id.memberDes_txt);

        relat_post_history.setOnClickListener(this);
        but_single_chat.setOnClickListener(this);
        send_gift.setOnClickListener(this);

        backBtn = (ImageView) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        rightView = (TextView) findViewById(R.id.rightView);
        rightView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.titleView);
        notifyingScrollView = (NotifyingScrollView) findViewById(R.id.notifyingScrollView);
        notifyingScrollView.setOnScrollChangedListener(this);
        topHigth = findViewById(R.id.topHigth);
        titleHight = findViewById(R.id.titleHight);

        // Owners get the edit button and no action bar, and everyone else gets the action bar with
        // chat and gift but no edit button.
        if (isOwner) {
            rightView.setVisibility(View.VISIBLE);
            bottom_lay.setVisibility(View.GONE);
        } else {
            rightView.setVisibility(View.GONE);
            bottom_lay.setVisibility(View.VISIBLE);
        }

        // Starts the load chain only after every view is bound, because later steps write into
        // these fields.
        getSpaceInfo();
    }

    /*
     *获取空间信息
     */
    private void getSpaceInfo() {
        // This dialog is dismissed in getUserInfoFormDB, when the space is missing in
        // getSpaceInfoFromDB, or on the "10006" path in getUserInfo.
        loadingDialog.show();
        HubRequestHelper.getSpaceInfo(getApplication(), mSpaceId, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(JSONObject pData) {
                // The server data is stamped with the requested space id before saving, so the row
                // is stored under the id the DB read below looks up.
                spaceDInfo = JSONObject.toJavaObject(pData, QXSpace.class);
                spaceDInfo.setId(Long.valueOf(mSpaceId));
                XQSpaceDao.getInstance(getApplicationContext()).updateSpace(spaceDInfo);
                // The success path also reads back from the database, so both branches render the
                // same cached source.
                getSpaceInfoFromDB();
            }

            @Override
            public void onFail(String code) {
                // On failure the last cached copy of the space is used if one exists.
                getSpaceInfoFromDB();
            }
        });


    }

    private void getSpaceInfoFromDB() {

        spaceDInfo = XQSpaceDao.getInstance(getApplicationContext()).querySpaceBySpaceId(mSpaceId);
        // Null here means the network save did not happen and no earlier copy was cached, so the
        // screen closes with an error toast.
        if (spaceDInfo == null) {
            DialogUtil.dismissDialog(loadingDialog);
            ToastHelper.show(getApplicationContext(), "-10003");
            finish();
            return;
        }
        // The member load starts only after spaceDInfo is set, because setData needs the space's
        // phone setting.
        getUserInfo();
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        HubRequestHelper.getSpaceUserInfo(this, mUserId, mSpaceId, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(JSONObject pData) {

                QXMember member = JSONObject.toJavaObject(pData, QXMember.class);
                if (member != null) {
                    userInfo = member;
                    // The id comes from the Intent rather than the payload, matching the key
                    // queryMemberInfoInSpace uses later.
                    member.setId(Long.parseLong(mUserId));
                    boolean isSucess = XQSpaceMemberDao.getInstance(getApplicationContext()).updateMemberInfoInSpace(member);
                    if (!isSucess) {
                        // A failed save is routed through onFail with "-10003", which is not
                        // "10006", so it falls through to the cached member read.
                        onFail("-10003");
                    } else {
                        getUserInfoFormDB();
                    }
                }
            }

            @Override
            public void onFail(String code) {
                // "10006" is the only code that closes the screen, and every other code tries the
                // cached member instead.
                if (code.equals("10006")) {
                    DialogUtil.dismissDialog(loadingDialog);
                    ToastHelper.show(getApplicationContext(), code);
                    MemberInfoActivity.this.finish();
                } else {
                    getUserInfoFormDB();
                }
            }
        });


    }

    /*
     * 从数据库获取用户信息
     */
    private void getUserInfoFormDB() {
        // Dismissed before the branch so the dialog closes whether the member is found or the
        // activity finishes.
        DialogUtil.dismissDialog(loadingDialog);
        userInfo = XQSpaceMemberDao.getInstance(getApplicationContext()).queryMemberInfoInSpace(mUserId, mSpaceId);
        if (userInfo != null) {
            setData(userInfo, spaceDInfo);
        } else {
            ToastHelper.show(getApplicationContext(), "-10003");
            finish();
        }
    }

    /**
     * Fills every profile view from the member and space, and is run again with edited data from
     * onActivityResult.
     */
    private void setData(final QXMember userInfo, QXSpace spaceInfo) {
        if (userInfo == null || spaceInfo == null) {
            phone_lay.setVisibility(View.GONE);
            sex_img.setVisibility(View.GONE);
            birthday_lay.setVisibility(View.GONE);

        } else {
            String image_url = userInfo.getPhoto();
            if (image_url != null) {
                // When the avatar finishes loading, a blurred copy with radius 30 becomes the
                // header backdrop, and if loading gives no bitmap the backdrop is left unchanged.
                ImageLoader.getInstance().displayImage(image_url, head_img, ImageUtil.options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            head_img_back.setImageBitmap(FastBlur.doBlur(loadedImage, 30, false));
                        }

                    }
                });
            }

            txt_user_name.setText(userInfo.getName());
            String type = userInfo.getMemberType();
            // Member type "2" gets the circle-owner label and "3" the administrator label, and any
            // other value hides the label.
            if ("2".equals(type)) {
                txt_identity.setText(getString(R.string.circle_main));
                txt_identity.setBackground(getResources().getDrawable(R.drawable.circle_main));
            } else if ("3".equals(type)) {
                txt_identity.setText(getString(R.string.administrator));
                txt_identity.setBackground(getResources().getDrawable(R.drawable.administrator));
            } else {
                txt_identity.setVisibility(View.GONE);
            }

            // An empty title clears the title text.
            if (!TextUtils.isEmpty(userInfo.getMemberTitle())) {
                memberTitle.setVisibility(View.VISIBLE);
                memberTitle.setText(userInfo.getMemberTitle());
            } else {
                memberTitle.setText("");
            }
            // 生日处理
            if ("1".equals(userInfo.getCanShowBirth())) {//1 显示
                birthday_lay.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(userInfo.getBirth())) {
                    txt_birthday.setText(StringUtil.getBirthday(userInfo.getBirth()));
                }
            } else {
                birthday_lay.setVisibility(View.GONE);
            }
            // 电话处理
            if ("1".equals(spaceInfo.getCanOpenTel())) {//1 支持查看手机号 0 不支持
                if (!TextUtils.isEmpty(userInfo.getCanShowTel())) {
                    if ("1".equals(userInfo.getCanShowTel())) {//1 显示
                        phone_lay.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(userInfo.getTel())) {
                            phone_txt.setText(StringUtil.getPhoneNumTamp("" + userInfo.getTel()));
                        }
                    } else {
                        phone_lay.setVisibility(View.GONE);
                    }
                }
            } else {
                phone_lay.setVisibility(View.GONE);
            }
            // 性别处理
            if ("1".equals(userInfo.getCanShowSex())) {//1 显示
                sex_img.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(userInfo.getSex())) {
                    if (userInfo.getSex().equals("1")) {
                        sex_img.setBackground(getResources().getDrawable(R.mipmap.icon_male));
                    } else {
                        sex_img.setBackground(getResources().getDrawable(R.mipmap.icon_female));
                    }
                }
            } else {
                sex_img.setVisibility(View.GONE);
            }
        }
        memberDes_txt.setText(userInfo.getMemberDes());

        if (!TextUtils.isEmpty(userInfo.getPassTime())) {
            txt_join_time.setText(StringUtil.getJoinTime(userInfo.getPassTime()));
        }

        // 展示用户iamge
        LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.img_75), (int) getResources().getDimension(R.dimen.img_75));
        Params.setMargins((int) getResources().getDimension(R.dimen.img_4), (int) getResources().getDimension(R.dimen.img_10), (int) getResources().getDimension(R.dimen.img_4), (int) getResources().getDimension(R.dimen.img_10));

        // Clearing first keeps a re-render after editing from appending a second set of
        // thumbnails.
        showUserImg.removeAllViews();
        if (userInfo.getMedia() != null) {
            for (int i = 0; i < userInfo.getMedia().size(); i++) {
                // A final copy of the index is captured so each click listener opens its own
                // image.
                final int position = i;
                RoundImageView img = new RoundImageView(this);
                img.setLayoutParams(Params);
                // The thumbnail URL replaces every ".jpg" with "_m.jpg", so ".../a.jpg" loads
                // ".../a_m.jpg", and a URI without ".jpg" is used as is.
                ImageLoader.getInstance().displayImage(userInfo.getMedia().get(position).getUri().replace(".jpg", "_m.jpg"), img, ImageUtil.options);
                img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent(MemberInfoActivity.this, ImageShowActivity.class);
                        // The whole media list plus the tapped index is sent, so the viewer can
                        // page through all images starting at the one tapped, and the "postion"
                        // key is kept exactly as spelled.
                        mIntent.putExtra("data", (Serializable) userInfo.getMedia());
                        mIntent.putExtra("postion", position);
                        startActivity(mIntent);
                    }
                });
                showUserImg.addView(img);
            }
        }

        String country = userInfo.getCountry();
        String prience = userInfo.getProvince();
        String city = userInfo.getCity();
        // The location row hides only when all three parts equal the empty string, and otherwise
        // the parts are joined with two spaces each.
        if ("".equals(country) && "".equals(prience) && "".equals(city)) {
            location_lay.setVisibility(View.GONE);
        } else {
            location_lay.setVisibility(View.VISIBLE);
            txt_location.setText(country + "  " + prience + "  " + city);
        }
    }

    @Override
    public void onClick(View v) {
        // Until the space has loaded, every tap is dropped, including back.
        if (spaceDInfo == null) return;
        switch (v.getId()) {
            case R.id.backBtn: //返回
                finish();
                break;
            case R.id.rightView: //编辑
                if (mSpaceId == null || userInfo == null) return;
                Intent intent = new Intent(this, EditUserInfoActivity.class);
                intent.putExtra("SPACE_ID", mSpaceId);
                // The member travels under "POST_DATA", the same key onActivityResult reads the
                // edited member from.
                intent.putExtra("POST_DATA", userInfo);
                intent.putExtra("SPACE_NAME", spaceDInfo.getName());
                this.startActivityForResult(intent, CHANGE_REFRESH);
                // Passing 0 for both animations makes the edit screen appear without a transition.
                overridePendingTransition(0, 0);
                break;
            case R.id.head_img:
                if (userInfo == null) return;
                String imgUrl = userInfo.getPhoto();
                if (imgUrl != null) {
                    Intent mIntent1 = new Intent(this, ShowOneImageActivity.class);
                    mIntent1.putExtra("imgurl", imgUrl);
                    startActivity(mIntent1);
                }
                break;
            case R.id.phone_txt://电话
                // A cancelable action sheet with a single dial item that also closes on an outside
                // touch.
                ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this);
                actionSheetDialog.builder();
                actionSheetDialog.setCancelable(true);
                actionSheetDialog.setCanceledOnTouchOutside(true);
                actionSheetDialog.addSheetItem("拨打电话", ActionSheetDialog.SheetItemColor.Lan,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {

                                // The analytics event is recorded before the dialer opens.
                                MobclickAgent.onEvent(MemberInfoActivity.this, "xq_enter_info_tel");
                                Uri uri = Uri.parse("tel:" + userInfo.getTel());
                                // ACTION_DIAL only opens the dialer with the number filled in, and
                                // the user still places the call.
                                Intent it = new Intent(Intent.ACTION_DIAL, uri);
                                startActivity(it);
                            }
                        });
                actionSheetDialog.show();
                break;

            case R.id.relat_post_history: //查看TA的历史帖子
                Intent intent2 = new Intent(this, SpaceHistoryActivity.class);
                intent2.putExtra("SPACE_ID", mSpaceId);
                intent2.putExtra("USER_ID", mUserId);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                break;
            case R.id.but_single_chat: //单聊
                if (userInfo == null || userInfo.getName() == null)
                    return;
                // The dialog covers the chat request, and done() dismisses it, then closes this
                // screen on success or shows the "-2" toast on error.
                loadingDialog.show();
                SearchFromNet.openSingleChat(this, mUserId, mSpaceId, userInfo.getName(), new SearchFromNet.FunctionRunResult() {
                    @Override
                    public void done(Exception e) {
                        DialogUtil.dismissDialog(loadingDialog);
                        if (e == null) {
                            MemberInfoActivity.this.finish();
                        } else {
                            ToastHelper.show(getApplicationContext(), "-2");
                        }
                    }
                });
                break;
            case R.id.send_gift: //送礼物
                if (spaceDInfo == null || spaceDInfo.getName() == null) return;
                Intent mIntent = new Intent(this, SendGiftActivity.class);
                mIntent.putExtra("SPACE_ID", mSpaceId);
                mIntent.putExtra("USER_ID", mUserId);
                // The gift screen gets the space name along with both ids, and the check above
                // skips the launch when the name is null.
                mIntent.putExtra("SPACE_NAME", spaceDInfo.getName());
                startActivity(mIntent);

                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
        // The bar switches once the previous scroll offset reaches the header height minus the
        // title-bar height, for example with a 600px header and a 150px bar at oldt >= 450, and
        // using oldt means it lags the current position by one scroll event.
        if (topHigth.getHeight() - titleHight.getHeight() <= oldt) {
            backBtn.setBackground(getResources().getDrawable(R.drawable.white_backimage_click));
            // The scrolled-down style shows the member's name on a white bar with a dark edit
            // label, and the else branch restores the transparent bar with white controls and no
            // title.
            titleView.setText(userInfo.getName());
            titleHight.setBackgroundColor(getResources().getColor(R.color.white));
            rightView.setTextColor(getResources().getColor(R.color.shen_text));
        } else {
            backBtn.setBackground(getResources().getDrawable(R.mipmap.whileback));
            rightView.setTextColor(getResources().getColor(R.color.white));
            titleView.setText("");
            titleHight.setBackground(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed edit returns without touching the displayed data.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case CHANGE_REFRESH: //刷新界面
                // The edited member from the edit screen replaces the current one, is rendered,
                // and is then saved so later DB reads match the screen.
                userInfo = (QXMember) data.getSerializableExtra("POST_DATA");
                if (userInfo != null) {
                    setData(userInfo, spaceDInfo);
                    //此处更新数据库
                    XQSpaceMemberDao.getInstance(getApplicationContext()).updateMemberInfoInSpace(userInfo);
                }
                break;
            default:
                break;
        }
    }

}
