/*
 * Lets the user shape the profile shown inside one space (photo, nickname, and whether sex,
 * birthday and phone are visible), then either creates that space or applies to join it. Whether
 * the incoming space object has an id picks create or join mode, and the intent extras supply the
 * space, its id, the join route, inviter, verify message and location. Edits go into mUser, got
 * from CurrentUser's clone(); a new photo goes from gallery or camera to a crop activity, then an
 * upload whose returned uuid becomes the photo name. The send button runs PostAsyncTask, which
 * uploads copied media, builds the request in getParams_2 and, on success, opens the invite screen
 * (create) or returns RESULT_OK (join).
 */
package com.dalveto.xiaoquan.member.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_service.SearchFromNet;
import com.dalveto.xiaoquan.member.adapter.MyGridviewAdapter;
import com.dalveto.xiaoquan.model.QXMediaClip;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.model.QXUser;
import com.dalveto.xiaoquan.space.activity.InviteFriendsCircleActivity;
import com.dalveto.xiaoquan.utils.ActionSheetDialog;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.FileUtils;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.StringUtil;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.kyleduo.switchbutton.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class NewCreateSelfInfoInSpaceActivity extends BaseActivity implements View.OnClickListener, MyGridviewAdapter.MyGridviewAdapterCallback,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Values for the KEY_JOIN_ROUTE extra, sent to the server as joinRoute; the ROUTE_SEARCH
     * default below is overwritten in onCreate by the extra, which is null when the caller sets
     * none.
     */
    public static final String ROUTE_INVATE = "1";
    public static final String ROUTE_QXCODE = "2";
    public static final String ROUTE_SEARCH = "3";
    public static final String ROUTE_IN_SPACE_LINK = "4";
    public static final String ROUTE_OUT_SPACE_LINK = "5";

    private CircleImageView userImage;
    private TextView nickname_txt;
    private TextView sex_text;
    private TextView birthday_text;
    private TextView phone_text;
    private RelativeLayout nickname_lay;

    private SwitchButton switch_sex;
    private SwitchButton switch_birthday;
    private SwitchButton switch_phone;
    private Button send_btn;

    private RelativeLayout shaophone_lay;

    // 用来标识请求照相功能的activity
    private static final int TAKE_PICTURE = 0;
    /**
     * Target file of the camera capture; saved in onSaveInstanceState and restored in onCreate so
     * the TAKE_PICTURE result can still be cropped if the activity was recreated while the camera
     * was open.
     */
    private Uri photoUri;
    // 标识从相册取照片的activity
    private static final int RESULT_LOAD_IMAGE = 1;
    // 标识从裁剪照片的activity
    private static final int CUT_PHOTO_REQUEST_CODE = 2;

    /**
     * Output file path of the latest camera or crop request; startPhotoZoom overwrites it with the
     * crop output, which the CUT_PHOTO_REQUEST_CODE branch then uploads.
     */
    private String path;

    private DialogUtil loadingDialog;

    /**
     * Working profile that collects every edit; getParams_2 compares it with CurrentUser to decide
     * isUseBaseInfo.
     */
    private QXUser mUser;
    private String mSpaceId;
    private QXSpace mSpace;

    /**
     * True when the passed space has no id yet, so the send button creates it instead of applying
     * to join.
     */
    private boolean isCreateSpace;

    private String joinRoute = ROUTE_SEARCH;

    private String inviterId;
    private String verifyMsg;

    /**
     * Profile images sent as profileImageIds; entries flagged as copies are uploaded in
     * doInBackground before the request parameters are built.
     */
    private List<QXMediaClip> medialist = new ArrayList<>();

    public static final int CREATE_SPACE_MY_DATA = 0x1001;
    /**
     * Location of a new space; only sent in create mode, and the intent extra can replace the
     * empty default with null.
     */
    private String address = "";
    private double lat;
    private double lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before the layout is set so a pending camera result keeps its target file.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        setContentView(R.layout.new_edituserinfo_layout);

        // SPACE_DATA is required: initView reads mSpace.getName() and mSpace.getId() without a
        // null check.
        mSpace = (QXSpace) getIntent().getSerializableExtra("SPACE_DATA");
        mSpaceId = (String) getIntent().getSerializableExtra("SPACE_ID");

        joinRoute = getIntent().getStringExtra("KEY_JOIN_ROUTE");
        inviterId = getIntent().getStringExtra("KEY_INVITER_ID");
        verifyMsg = getIntent().getStringExtra("KEY_VERIFY_MSG");

        address = getIntent().getStringExtra("KEY_ADDRESS");
        // Both coordinates fall back to 0 when the caller passes no location.
        lat = getIntent().getDoubleExtra("KEY_LAT", 0);
        lng = getIntent().getDoubleExtra("KEY_LNG", 0);

        initView();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    private void initView() {
        // The right bar button ("重置") goes to barRightClick, which reloads the basic profile; the
        // loading dialog is built once here and its showing state later guards post() against
        // double sends.
        createActionBar().createLeftBtn().createMainTitle("编辑个人资料").createSubTitle(mSpace.getName()).createRightMainBtn("重置");
        loadingDialog = DialogUtil.showLoadingDialog(this);
        userImage = (CircleImageView) findViewById(R.id.userImage);
        userImage.setOnClickListener(this);

        nickname_txt = (TextView) findViewById(R.id.nickname_txt);
        nickname_lay = (RelativeLayout) findViewById(R.id.nickname_lay);
        nickname_lay.setOnClickListener(this);

        sex_text = (TextView) findViewById(R.id.sex_text);
        switch_sex = (SwitchButton) findViewById(R.id.switch_sex);
        switch_sex.setOnCheckedChangeListener(this);
        birthday_text = (TextView) findViewById(R.id.birthday_text);
        switch_birthday = (SwitchButton) findViewById(R.id.switch_birthday);
        switch_birthday.setOnCheckedChangeListener(this);
        phone_text = (TextView) findViewById(R.id.phone_text);
        switch_phone = (SwitchButton) findViewById(R.id.switch_phone);
        switch_phone.setOnCheckedChangeListener(this);
        send_btn = (Button) findViewById(R.id.send_btn);
        send_btn.setOnClickListener(this);

        shaophone_lay = (RelativeLayout) findViewById(R.id.shaophone_lay);
        // A space with no id has not been created yet, which selects create mode and the create
        // label on the send button.
        if (mSpace.getId() == null) {
            send_btn.setText("创建圈子");
            isCreateSpace = true;
        } else {
            send_btn.setText("加入圈子");
            isCreateSpace = false;
        }
        // Must run after isCreateSpace is set, because the default of the phone switch depends on
        // the mode.
        initdate();

    }

    private void initdate() {
        mUser = CurrentUser.getUser().clone();
        ImageLoader.getInstance().displayImage(mUser.getPhoto(), userImage, ImageUtil.options);
        nickname_txt.setText(mUser.getName());
        // A sex of "1" reads as male and any other non-empty value as female; an empty value
        // leaves the text as the layout has it.
        if (!TextUtils.isEmpty(mUser.getSex())) {
            if (mUser.getSex().equals("1")) {
                sex_text.setText("男");
            } else {
                sex_text.setText("女");
            }
        }
        birthday_text.setText(StringUtil.getBirthday(mUser.getBirth()));
        phone_text.setText(mUser.getTel());
        switch_sex.setChecked("1".equals(mUser.getCanShowSex()));
        switch_birthday.setChecked("1".equals(mUser.getCanShowBirth()));

        // In create mode the phone switch starts off for a space whose IsPublic is "1" and on
        // otherwise; in join mode the phone row appears only when the space has CanOpenTel "1",
        // and then follows the user's own CanShowTel.
        if (isCreateSpace) {
            if ("1".equals(mSpace.getIsPublic())) {
                switch_phone.setChecked(false);
            } else {
                switch_phone.setChecked(true);
            }
        } else {
            if ("1".equals(mSpace.getCanOpenTel())) {
                shaophone_lay.setVisibility(View.VISIBLE);
                switch_phone.setChecked("1".equals(mUser.getCanShowTel()));
            } else {
                shaophone_lay.setVisibility(View.GONE);
            }
        }
        // Brings the sex, birthday and phone texts in line with the switch states just set.
        isShowView();
    }

    @Override
    public void clickImag(boolean flag) {
        // Offers two sources for a new avatar: the gallery pick returns under RESULT_LOAD_IMAGE,
        // the camera under TAKE_PICTURE; both then lead to the crop step.
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this);
        actionSheetDialog.builder();
        actionSheetDialog.setCancelable(true);
        actionSheetDialog.setCanceledOnTouchOutside(true);
        actionSheetDialog.addSheetItem("从相册获取", ActionSheetDialog.SheetItemColor.Lan, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // 从相册中获取图片
                Intent intentFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intentFromGallery, RESULT_LOAD_IMAGE);
            }
        });
        actionSheetDialog.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Lan, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                photo();
            }
        });
        actionSheetDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the current photo and name stay as they are.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {// 在此对相册和拍摄的照片做出处理
                case TAKE_PICTURE:
                    // The camera writes to EXTRA_OUTPUT and may return no data, so the uri stored
                    // by photo() is cropped rather than the intent's data.
                    startPhotoZoom(photoUri);
                    break;
                case RESULT_LOAD_IMAGE:
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            startPhotoZoom(uri);
                        }
                    }
                    break;
                case CUT_PHOTO_REQUEST_CODE:
                    // 在此对裁剪的图片做出处理
                    if (data != null) {
                        // The crop writes its image to the file named by path (set in
                        // startPhotoZoom), not into data, so that file is uploaded under a fresh
                        // uuid.
                        File file = new File(path);
                        loadingDialog.show();
                        ImageUtil.uploadImage(this, file, HubRequestHelper.genUUID(), new HubRequestHelper.OnDataBack<JSONObject>() {
                            @Override
                            public void onData(JSONObject pData) {
                                // The server's uuid becomes the photo name sent as userPhoto and
                                // is shown at once from the image host.
                                final String image_url = pData.getString("uuid");
                                ImageLoader.getInstance().displayImage("http://s3-01.kssws.ks-cdn.com/" + image_url, userImage, ImageUtil.options);
                                mUser.setPhotoName(image_url);
                                // The dialog is dismissed in both callbacks; post() does nothing
                                // while it is showing.
                                DialogUtil.dismissDialog(loadingDialog);
                            }

                            @Override
                            public void onFail(String code) {
                                DialogUtil.dismissDialog(loadingDialog);
                                ToastHelper.show(getApplicationContext(), code);
                            }
                        });
                    }
                    break;
                // CHANGE_NAME is the nickname editor started from onClick. Its result must carry
                // data with NEW_NAME, and an empty name is ignored.
                case InputNameActivity.CHANGE_NAME:
                    String editName = data.getStringExtra("NEW_NAME");
                    if (!TextUtils.isEmpty(editName)) {
                        nickname_txt.setText(editName);
                        mUser.setName(editName);
                    }
                    break;
            }

        }
    }

    /**
     * Starts the system camera writing into a new uuid-named JPG under the temp directory,
     * creating that directory first if needed; any exception, such as no camera app, is only
     * printed and no result arrives.
     */
    public void photo() {
        try {
            Intent openCameraIntent = new Intent();
            // 指定开启系统相机的Action
            openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            openCameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // 根据文件地址创建文件
            String sdcardPathDir = FileUtils.getTempPath();

            File fileDir = new File(sdcardPathDir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            String uuid = HubRequestHelper.genUUID();
            File file = new File(sdcardPathDir + uuid + ".JPG");
            if (file != null) {
                path = file.getPath();
                // 把文件地址转换成Uri格式
                photoUri = Uri.fromFile(file);
                // 设置系统相机拍摄照片完成后图片文件的存放地址
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(openCameraIntent, TAKE_PICTURE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks a crop activity to cut the picked image to a square 480 by 480 JPEG and write it to a
     * new uuid-named temp file; with return-data false no bitmap comes back in the intent, which
     * is why the result branch reads path.
     */
    private void startPhotoZoom(Uri uri) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss", Locale.US);
        String date = sDateFormat.format(new Date());
        boolean isHave = FileUtils.isFileExist("");
        if (!isHave) {
            FileUtils.createSDDir("");
        }
        String uuid = HubRequestHelper.genUUID();
        path = FileUtils.getTempPath() + uuid + ".JPG";
        // Points at the same file as path, so the crop output is the file uploaded later.
        Uri imageUri = Uri.parse("file:///" + FileUtils.getTempPath() + uuid + ".JPG");

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX , outputY : 裁剪图片宽高 480
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 480);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userImage:
                clickImag(true);
                break;
            case R.id.nickname_lay:
                // The editor gets the trimmed current nickname and its answer is handled under
                // CHANGE_NAME in onActivityResult.
                Intent intent = new Intent(this, InputNameActivity.class);
                intent.putExtra("OLD_NAME", nickname_txt.getText().toString().trim());
                startActivityForResult(intent, InputNameActivity.CHANGE_NAME);
                overridePendingTransition(0, 0);
                break;
            case R.id.send_btn:
                post();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_sex:
                switch_sex.setChecked(isChecked);
                if (switch_sex.isChecked()) {
                    mUser.setCanShowSex("1");
                } else {
                    mUser.setCanShowSex("0");
                }
                isShowView();
                break;
            case R.id.switch_birthday:
                switch_birthday.setChecked(isChecked);
                if (switch_birthday.isChecked()) {
                    mUser.setCanShowBirth("1");
                } else {
                    mUser.setCanShowBirth("0");
                }
                isShowView();
                break;
            case R.id.switch_phone:
                switch_phone.setChecked(isChecked);
                if (switch_phone.isChecked()) {
                    mUser.setCanShowTel("1");
                } else {
                    mUser.setCanShowTel("0");
                }
                isShowView();
                break;
        }
    }

    /**
     * The right bar button is disabled first and re-enabled in onPostExecute; a send is ignored
     * while the loading dialog is showing, and a blank trimmed nickname only shows a toast.
     */
    private void post() {
        setMainRightEnabled(false);
        if (!loadingDialog.isShowing()) {
            // The name is read back from the text view, so a name set by useBasicInformation or
            // the name editor is what gets sent.
            mUser.setName(nickname_txt.getText().toString().trim());
            if (mUser.getName() == null || "".equals(mUser.getName().trim())) {
                Toast.makeText(this, "请填写昵称。", Toast.LENGTH_SHORT).show();
            } else {
                loadingDialog.show();
                new PostAsyncTask().execute();
            }
        }

    }

    @Override
    protected void barRightClick() {
        useBasicInformation();
    }

    /**
     * Builds the request map for either creating the space or applying to join it, plus the
     * profile fields both share, with booleans sent as 1 or 0.
     */
    private HashMap<String, Object> getParams_2() {
        int isUseBaseInfo = 1;
        // 是否使用基本资料数据
        if (mUser.getPhotoName().equals(CurrentUser.getUser().getPhotoName()) && !switch_sex.isChecked() && !switch_birthday.isChecked() && !switch_phone.isChecked() && mUser.getName().equals(CurrentUser.getUser().getName())) {
            isUseBaseInfo = 1;
        } else {
            isUseBaseInfo = 0;
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("token", CurrentUser.getUser().getToken());

        if (isCreateSpace) {
            // 创建圈子
            param.put("private", mSpace.getIsPublic());
            param.put("needJoinCheck", mSpace.getCanJoin());
            param.put("spaceDes", mSpace.getDescription());
            param.put("spaceName", mSpace.getName());
            param.put("spacePhoto", mSpace.getImage());
            param.put("spacePhotoSize", "480_480");
            param.put("userPhotoSize", "480_480");
            param.put("spaceAddress",address);
            param.put("long", lng);
            param.put("lat", lat);
        } else {
            // 申请加入圈子
            if (verifyMsg == null) verifyMsg = "";
            param.put("verifyMsg", verifyMsg);
            param.put("inviterId", inviterId);
            param.put("joinRoute", joinRoute);
            param.put("spaceId", mSpaceId);
            param.put("size", "480_480");
        }

        param.put("profileDes", "");
        param.put("userName", mUser.getName());
        param.put("userPhoto", mUser.getPhotoName());
        param.put("birth_perm", switch_birthday.isChecked() ? 1 : 0);
        param.put("tel_perm", switch_phone.isChecked() ? 1 : 0);
        param.put("sex_perm", switch_sex.isChecked() ? 1 : 0);
        param.put("isUseBaseInfo", isUseBaseInfo);
        ArrayList ids = new ArrayList();

        // A copied clip is sent as its uploaded name plus extension, with a size such as
        // "1080_1920" read by decoding the whole file (omitted if decoding fails); any other clip
        // sends the last path segment of its uri, e.g. ".../abc.jpg" gives "abc.jpg", with its
        // stored size.
        if (medialist != null) {
            for (QXMediaClip clip : medialist) {
                HashMap hash = new HashMap();
                if (clip.isCopy()) {
                    hash.put("image", clip.getName() + "." + clip.getExtension());
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    String pictruePath = clip.getPath();
                    Bitmap mBitmap = BitmapFactory.decodeFile(pictruePath);
                    if (mBitmap != null) {
                        hash.put("size", mBitmap.getWidth() + "_" + mBitmap.getHeight());
                        mBitmap.recycle();
                    }
                } else {
                    hash.put("image", clip.getUri().split("/")[clip.getUri().split("/").length - 1]);
                    hash.put("size", clip.getSize());
                }
                ids.add(hash);
            }
        }
        param.put("profileImageIds", ids);

        return param;
    }

    /**
     * Runs the uploads and the create or join request off the UI thread; its result is 0 on
     * success, the server code on any other answer, and null when something throws.
     */
    private class PostAsyncTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Gives the worker thread a Looper when it lacks one; the finally block quits it after
            // the request.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            try {
                // 先上机图片 组装参数
                if (medialist != null) {
                    // Uploads run one after another and must finish before getParams_2, which
                    // reads the name and extension each clip gets here.
                    for (int i = 1; i <= medialist.size(); i++) {
                        QXMediaClip clip = medialist.get(i - 1);
                        if (clip.isCopy()) {
                            String name = HubRequestHelper.genUUID();
                            File imgFile = new File(clip.getPath());
                            ImageUtil.syncPutImage(NewCreateSelfInfoInSpaceActivity.this, name, imgFile);
                            clip.setName(name);
                            clip.setExtension("jpg");
                            clip.setUrl("http://s3-01.kssws.ks-cdn.com/" + name + ".jpg");
                        }
                    }
                }

                JSONObject result;
                if (isCreateSpace) {
                    result = HubRequestHelper.CreateSpace(NewCreateSelfInfoInSpaceActivity.this, getParams_2());
                } else {
                    result = HubRequestHelper.applyJoinSpace(NewCreateSelfInfoInSpaceActivity.this, getParams_2());
                }

                // A code of 200 counts as success; in create mode the new space id from data is
                // kept for the invite screen.
                if (result != null && result.getInteger("code") == 200) {
                    if (isCreateSpace) {
                        mSpaceId = result.getJSONObject("data").getString("spaceId");
                    }
                    return 0;
                }
                // Any other server code is passed on for onPostExecute to report.
                return result.getInteger("code");
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                Looper.myLooper().quit();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs for every outcome, so the dialog is always dismissed and the right bar button
            // usable again.
            DialogUtil.dismissDialog(loadingDialog);
            setMainRightEnabled(true);
            // A null result, from any exception in doInBackground, shows the image-upload error
            // toast.
            if (result == null) {
                Toast.makeText(NewCreateSelfInfoInSpaceActivity.this, "图片上传出错", Toast.LENGTH_SHORT).show();
            } else if (result == 0) {
                // After creating, the caller gets RESULT_OK, the new space is announced, and the
                // invite screen opens with the new id and NEWSPACE set.
                if (isCreateSpace) {
                    setResult(RESULT_OK);
                    Intent intent = new Intent(NewCreateSelfInfoInSpaceActivity.this, InviteFriendsCircleActivity.class);
                    intent.putExtra("SPACE_ID", mSpaceId);
                    intent.putExtra("NEWSPACE", true);
                    SearchFromNet.createOrAddSpaceNotify(mSpaceId);
                    notifySpaceInfoUpdated(mSpaceId);
                    startActivity(intent);
                } else {
                    // A join to a space with CanJoin "0" takes effect at once; "1" means the
                    // application waits for review; either way the original intent is returned as
                    // the result.
                    if (mSpace.getCanJoin().equals("0")) {
                        Toast.makeText(NewCreateSelfInfoInSpaceActivity.this, "已成功加入圈", Toast.LENGTH_SHORT).show();
                    } else if (mSpace.getCanJoin().equals("1")) {
                        Toast.makeText(NewCreateSelfInfoInSpaceActivity.this, "申请加圈成功,等待审核", Toast.LENGTH_SHORT).show();
                    }
                    notifySpaceInfoUpdated(mSpaceId);
                    setResult(RESULT_OK, getIntent());
                }

                finish();
            } else {
                // Non-200 codes go to ToastHelper as an int.
                ToastHelper.show(NewCreateSelfInfoInSpaceActivity.this, result.intValue());
            }
        }
    }

    // 使用基本资料，把基本资料数据带出
    private void useBasicInformation() {
        // Switch states come from the stored flags through checked(); a missing flag turns into
        // the string "null" via String.valueOf and so reads as off.
        switch_sex.setChecked(checked(String.valueOf(CurrentUser.getUser().getCanShowSex())));
        switch_birthday.setChecked(checked(String.valueOf(CurrentUser.getUser().getCanShowBirth())));
        switch_phone.setChecked(checked(String.valueOf(CurrentUser.getUser().getCanShowTel())));

        if (CurrentUser.getUser().getPhotoName() != null) {
            mUser.setPhotoName(CurrentUser.getUser().getPhotoName());
        } else {
            mUser.setPhotoName(CurrentUser.getUser().getPhotoName());
        }
        // Only the text view gets the name here; post() later copies it into mUser.
        nickname_txt.setText(CurrentUser.getUser().getName());

        ImageLoader.getInstance().displayImage(CurrentUser.getUser().getPhoto(), userImage, ImageUtil.options);
        isShowView();
    }

    /**
     * Maps "1" to true and "0" or any other string to false; callers pass String.valueOf results,
     * so the value is never null.
     */
    private boolean checked(String obj) {
        boolean canShow = false;
        switch (obj) {
            case "0":
                canShow = false;
                break;
            case "1":
                canShow = true;
                break;
        }
        return canShow;
    }

    /**
     * Each detail text is visible only while its switch is on, mirroring what will be shared in
     * the space.
     */
    private void isShowView() {
        if (switch_sex.isChecked()) {
            sex_text.setVisibility(View.VISIBLE);
        } else {
            sex_text.setVisibility(View.GONE);
        }
        if (switch_birthday.isChecked()) {
            birthday_text.setVisibility(View.VISIBLE);
        } else {
            birthday_text.setVisibility(View.GONE);
        }
        if (switch_phone.isChecked()) {
            phone_text.setVisibility(View.VISIBLE);
        } else {
            phone_text.setVisibility(View.GONE);
        }
    }
}
