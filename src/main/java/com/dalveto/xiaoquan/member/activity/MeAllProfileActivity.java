/*
 * Shows and edits the signed-in user's profile in a pull-to-refresh list. The first row is a clone
 * of the current user, and the later rows are the user's spaces loaded from the server. Edits go
 * into that clone, userInfo, and are copied onto the shared current user only after the server
 * accepts a save. A new avatar comes from the gallery or the camera, is always passed through a
 * square crop, and is shown with a blurred background; when a new local file is set, it is
 * uploaded before the profile fields are saved. Leaving with unsaved changes asks for
 * confirmation, and the location comes back from SelectCountryActivity through onActivityResult.
 */
package com.dalveto.xiaoquan.member.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXUser;
import com.dalveto.xiaoquan.model.QXUserInSpace;
import com.dalveto.xiaoquan.notice.adapter.MyProfileAdapter;
import com.dalveto.xiaoquan.utils.ActionSheetDialog;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.FastBlur;
import com.dalveto.xiaoquan.utils.FileUtils;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbOnListViewListener;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MeAllProfileActivity extends BaseActivity implements MyProfileAdapter.MyProfileAdapterListener, AbOnListViewListener {

    private MyProfileAdapter myProfileAdapter;
    /**
     * Working copy of the current user and also the adapter's first row. It is compared with
     * CurrentUser on back and on save, and its fields are copied into CurrentUser only after a
     * successful save.
     */
    private QXUser userInfo;
    private DialogUtil loadingDialog;
    private final static int RESULT_LOAD_IMAGE = 1;//切换到用户选择图片的界面的请求码
    private final static int CUT_PHOTO_REQUEST_CODE = 2;//图片裁剪后跳到主界面后返回之后的请求码
    private final static int TAKE_PICTURE = 0;//拍照动作的请求码
    /**
     * Set by photo() and again by startPhotoZoom(), and cleared after a successful save. A
     * non-null value is one of the two conditions that make barRightClick upload an image.
     */
    private String path;//用于存储用户选择的或拍照的照片的路径
    /**
     * Public and static, so it is shared by all instances and readable outside this class. onStart
     * starts one list refresh while it is true and then clears it. initView sets it, so the first
     * onStart after creation always loads.
     */
    public static boolean isRefresh = true;
    /**
     * Camera output location. It is kept in the instance state because the activity can be
     * recreated while the camera app is in front, and the TAKE_PICTURE result needs it to start
     * the crop.
     */
    private Uri photoUri;

    /**
     * Avatar and background views received through checkHeadImage. The crop result draws into
     * them.
     */
    private ImageView headImageView, bgImageView;
    /**
     * Last location picked in SelectCountryActivity. Missing extras are stored as empty strings.
     */
    private String mCountry = "", mPrience = "", mCity = "";
    private AbPullListView myprofileListview;
    /**
     * Adapter rows. Index 0 is userInfo, a QXUser, and the rest are QXUserInSpace, hence the
     * Object element type.
     */
    private List<Object> qxUserSpaces;
    String photoSize = "";

    /**
     * Request code used to open SelectCountryActivity. Its result carries country, province and
     * city together.
     */
    public static final int COUNTRY = 1001;
    public static final int PRIENCE = 1002;
    public static final int CITY    = 1003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output Uri after recreation, so a pending TAKE_PICTURE result can
        // still be cropped.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        setContentView(R.layout.activity_myprofile);

        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    private void initView() {
        createActionBar()
                .createLeftBtn()
                .createMainTitle("我的资料")
                .createRightMainBtn("保存");
        isRefresh = true;
        myprofileListview = (AbPullListView) findViewById(R.id.myprofileListview);
        // Only pull-to-refresh is used; the load-more footer is turned off.
        myprofileListview.setPullLoadEnable(false);
        qxUserSpaces = new ArrayList<>();
        // A clone, so edits leave the shared current user untouched until a save succeeds. The
        // comparisons in onBackPressed and barRightClick rely on the two objects being distinct.
        userInfo = CurrentUser.getUser().clone();
        qxUserSpaces.add(userInfo);
        myProfileAdapter = new MyProfileAdapter(this, qxUserSpaces, this);
        myprofileListview.setAdapter(myProfileAdapter);
        myprofileListview.setAbOnListViewListener(this);
        loadingDialog = DialogUtil.showLoadingDialog(this);
        myprofileListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows from position 1 are read through the list's own adapter and cast to
                // QXUserInSpace. The space id, space name and current user id are passed to
                // EditUserInfoActivity as strings.
                if (position >= 1) {
                    QXUserInSpace qxUserSpace = (QXUserInSpace)  ((AbPullListView) parent).getAdapter().getItem(position);
                    Intent mIntent = new Intent(MeAllProfileActivity.this, EditUserInfoActivity.class);
                    mIntent.putExtra("SPACE_ID", qxUserSpace.getId().toString());
                    mIntent.putExtra("SPACE_NAME", qxUserSpace.getName());
                    String muid = String.valueOf(CurrentUser.getUser().getId());
                    mIntent.putExtra("USER_ID", muid);
                    MeAllProfileActivity.this.startActivity(mIntent);
                }

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isRefresh) {
            // Clearing the flag stops later onStart calls from triggering another refresh. That
            // matters because a reload through getAllMySpace replaces userInfo with a fresh clone,
            // which drops edits made before opening the crop or location screen.
            myprofileListview.autoRefresh();
            isRefresh = false;
        }
    }

    public void getAllMySpace() {
        HubRequestHelper.getIMSpaceInfo(this, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                // Rebuilds the rows from scratch. Row 0 is re-cloned from CurrentUser, which
                // discards unsaved edits in the old userInfo. The spaces parsed from the
                // response's mySpaceList field are then appended.
                qxUserSpaces.clear();
                userInfo = CurrentUser.getUser().clone();
                qxUserSpaces.add(userInfo);
                qxUserSpaces.addAll(JSON.parseArray(pData.getString("mySpaceList"), QXUserInSpace.class));
                myProfileAdapter.notifyDataSetChanged();
                myprofileListview.stopRefresh();
            }

            @Override
            public void onFail(String code) {
                // On failure the rows are left as they were, and only the pull indicator is reset.
                myprofileListview.stopRefresh();
            }
        });
    }

    @Override
    protected void barLeftClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Called before comparing, as in barRightClick, so the comparison below uses what the
        // adapter has saved.
        myProfileAdapter.saveUserInfo();
        // Seven fields are compared with CurrentUser. If all match, the screen closes normally;
        // any difference opens a dialog asking whether to discard. An untouched profile passes
        // straight through because userInfo starts as a clone.
        if (userInfo.getPhoto().equals(CurrentUser.getUser().getPhoto())
                && userInfo.getName().equals(CurrentUser.getUser().getName())
                && userInfo.getBirth().equals(CurrentUser.getUser().getBirth())
                && userInfo.getSex().equals(CurrentUser.getUser().getSex()) 
                && userInfo.getCity().equals(CurrentUser.getUser().getCity())
                && userInfo.getCountry().equals(CurrentUser.getUser().getCountry())
                && userInfo.getProvince().equals(CurrentUser.getUser().getProvince())) {
            super.onBackPressed();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("是否放弃修改");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming calls finish() directly, so CurrentUser keeps its old values and
                    // the edits in userInfo are dropped with the activity.
                    finish();
                }
            });
            builder.show();
        }

    }

    @Override
    protected void barRightClick() {
        // The save button is disabled to block double submission. It is re-enabled on every exit
        // path: empty name, upload failure, save failure and save success.
        setMainRightEnabled(false);
        myProfileAdapter.saveUserInfo();

        // The name is trimmed for this check only; the untrimmed name is what updateInfo sends.
        if (userInfo.getName().trim().length() < 1) {
            Toast.makeText(this, "请填写昵称", Toast.LENGTH_SHORT).show();
            setMainRightEnabled(true);
        } else {
            loadingDialog.show();
            // The upload runs first only when path is set and userInfo's photo differs from the
            // stored one. Otherwise the fields are saved directly.
            if (path != null && !userInfo.getPhoto().equals(CurrentUser.getUser().getPhoto())) {
                updateImage();
            } else {
                updateInfo();
            }
        }
    }

    private void updateInfo() {
        // Location is sent from userInfo, which holds the stored values unless a new one was picked.
        HubRequestHelper.saveUserInfo(MeAllProfileActivity.this, userInfo.getSex(), userInfo.getName(), userInfo.getPhotoName(), userInfo.getBirth(), userInfo.getCountry(), userInfo.getProvince(), userInfo.getCity(), new HubRequestHelper.OnDataBack<JSON>() {
            @Override
            public void onData(@NonNull JSON pData) {
                QXUser user = CurrentUser.getUser();
                user.setName(MeAllProfileActivity.this.userInfo.getName());
                user.setSex(MeAllProfileActivity.this.userInfo.getSex());
                user.setPhoto(MeAllProfileActivity.this.userInfo.getPhoto());
                user.setBirth(MeAllProfileActivity.this.userInfo.getBirth());

                user.setCountry(MeAllProfileActivity.this.userInfo.getCountry());
                user.setProvince(MeAllProfileActivity.this.userInfo.getProvince());
                user.setCity(MeAllProfileActivity.this.userInfo.getCity());

                CurrentUser.setCurrentUser(user);
                path = null;
                myProfileAdapter.notifyDataSetChanged();
                Toast.makeText(MeAllProfileActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                setMainRightEnabled(true);
                DialogUtil.dismissDialog(loadingDialog);
            }

            @Override
            public void onFail(String code) {
                // Nothing is copied on failure, so userInfo keeps the edits and the user can press
                // save again.
                setMainRightEnabled(true);
                DialogUtil.dismissDialog(loadingDialog);
            }
        });
    }

    /**
     * Uploads the file at path under a fresh UUID, sets userInfo's image from the uuid the server
     * returns, then calls updateInfo. The loading dialog and disabled button stay in place across
     * both requests.
     */
    private void updateImage() {
        File file = new File(path);
        ImageUtil.uploadImage(this, file, HubRequestHelper.genUUID(), new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(JSONObject pData) {
                MeAllProfileActivity.this.userInfo.setImage("http://s3-01.kssws.ks-cdn.com/" + pData.getString("uuid"));
                updateInfo();
            }

            @Override
            public void onFail(String code) {
                setMainRightEnabled(true);
                DialogUtil.dismissDialog(loadingDialog);
            }
        });
    }

    /**
     * 选择头像
     */
    @Override
    public void checkHeadImage(ImageView... imageViews) {
        // Views are replaced only when at least two are passed, with index 0 as the avatar and
        // index 1 as the background. Otherwise the views from an earlier call are kept.
        if (imageViews.length > 1) {
            headImageView = imageViews[0];
            bgImageView = imageViews[1];
        }

        new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem("从相册获取", ActionSheetDialog.SheetItemColor.Lan,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Intent intentFromGallery = new Intent(
                                        Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // The picked image comes back as RESULT_LOAD_IMAGE and is then
                                // sent to the crop step.
                                startActivityForResult(intentFromGallery,
                                        RESULT_LOAD_IMAGE);
                            }
                        })
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Lan,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                photo();
                            }
                        }).show();

    }

    /**
     * 选择地址
     */
    @Override
    public void selectLocation() {
        Intent intent = new Intent(this, SelectCountryActivity.class);
        startActivityForResult(intent, COUNTRY);
    }

    public void photo() {
        try {
            Intent openCameraIntent = new Intent();

            openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            openCameraIntent.addCategory(Intent.CATEGORY_DEFAULT);

            String sdcardPathDir = FileUtils.getTempPath();
            File fileDir = new File(sdcardPathDir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            // The camera writes its full-size shot to a new UUID-named JPG in the temp folder,
            // which is created first if missing. Both path and photoUri point at that file.
            String uuid = HubRequestHelper.genUUID();
            File file = new File(sdcardPathDir + uuid + ".JPG");

            if (file != null) {
                path = file.getPath();
                photoUri = Uri.fromFile(file);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(openCameraIntent, TAKE_PICTURE);
            }

        } catch (Exception e) {
            // Any failure here is only printed; no message is shown and no request is started.
            e.printStackTrace();
        }
    }

    // 裁剪图片方法实现
    private void startPhotoZoom(Uri uri) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss", Locale.US);
        sDateFormat.format(new Date());

        if (!FileUtils.isFileExist("")) {//创建文件夹
            FileUtils.createSDDir("");
        }
        String uuid = HubRequestHelper.genUUID();
        // path moves to the crop output. After a camera shot, the full-size file is no longer
        // referenced, so the file uploaded later is the cropped one.
        path = FileUtils.getTempPath() + uuid + ".JPG";
        Uri imageUri = Uri.parse("file:///" + FileUtils.getTempPath() + uuid + ".JPG");
        // The system crop action returns as CUT_PHOTO_REQUEST_CODE and writes its result to
        // imageUri, which names the same file as path.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 480);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);
        // With return-data off, the result intent carries no bitmap; the result handler reads the
        // image back from path instead.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CUT_PHOTO_REQUEST_CODE:
                    // A returned intent is required, but the image itself is loaded from path
                    // rather than from data.
                    if (data != null) {
                        // 将裁剪好的图片显示到头像上，并用其模糊图作背景
                        ImageLoader.getInstance().displayImage("file:///" + path, headImageView, ImageUtil.options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (loadedImage != null) {
                                    // The blur is computed only when loading produced a bitmap.
                                    bgImageView.setImageBitmap(FastBlur.doBlur(loadedImage, 30, false));
                                }
                                // userInfo gets the local file address once loading finishes,
                                // whether or not a bitmap was produced, and the adapter redraws.
                                userInfo.setImage("file:///" + path);
                                myProfileAdapter.notifyDataSetChanged();
                            }
                        });

                    }
                    break;
                case RESULT_LOAD_IMAGE:
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            // 处理图片
                            startPhotoZoom(uri);
                        }
                    }
                    break;
                case TAKE_PICTURE:
                    // There is no data check here: the camera was given EXTRA_OUTPUT, and such
                    // results can arrive with a null intent, so the saved photoUri is cropped
                    // instead.
                    startPhotoZoom(photoUri);
                    break;

                case COUNTRY:
                    if (data != null) {
                        mCountry = data.getStringExtra("KEY_COUNTRY");
                        mPrience = data.getStringExtra("KEY_PRIENCE");
                        mCity = data.getStringExtra("KEY_CITY");

                        // Missing extras become empty strings, so userInfo never receives null.
                        // For example, country X with no province or city gives the label "X"
                        // followed by four spaces.
                        if (mCountry == null)
                            mCountry = "";
                        if (mPrience == null)
                            mPrience = "";
                        if (mCity == null)
                            mCity = "";
                        userInfo.setCountry(mCountry);
                        userInfo.setProvince(mPrience);
                        userInfo.setCity(mCity);

                        // The location is only staged in userInfo and the label; it reaches the
                        // server on the next save.
                        myProfileAdapter.setLocationData(mCountry + "  " + mPrience + "  " + mCity);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onRefresh() {
        getAllMySpace();
    }

    @Override
    public void onLoadMore() {

    }
}
