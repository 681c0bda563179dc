/*
 * Shows a space's profile (name, number, cover, introduction and location) and lets permitted
 * members edit it. Edits happen in child activities, and the cover is replaced from the gallery or
 * camera followed by a square crop. The space is fetched once into qxSpaceInfo; child screens
 * receive it as the SPACE_DATA extra and return an updated copy, which replaces it in
 * onActivityResult. A new cover goes camera or gallery, then crop, then upload, then save, and
 * save sends the whole current qxSpaceInfo with the uploaded key. photoUri survives recreation
 * through the instance state, so a camera result can still be cropped.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMediaClip;
import com.dalveto.xiaoquan.model.QXPermission;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.utils.ActionSheetDialog;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.FileUtils;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.HubUtil;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpaceDataActivity extends BaseActivity {
    private ImageView spaceCoverImage;
    private TextView spaceNameText;
    private TextView spaceNumberText;
    private View spaceNameView;
    private QXSpace qxSpaceInfo;
    private DialogUtil loadingDialog;
    private View spaceCoverView;
    private String mSpaceId;
    /**
     * Request codes that onActivityResult switches on; the location picker uses the literal 10088
     * instead.
     */
    private static final int REQUEST_INTRODUCE_KEY = 1;
    private static final int REQUEST_SPACE_NAME_KEY = 2;
    private static final int TAKE_PICTURE = 3;
    private static final int RESULT_LOAD_IMAGE = 4;
    private static final int CUT_PHOTO_REQUEST_CODE = 5;

    public View spaceIntroduceView;
    public  TextView spaceIntroduceText;
    private View spaceIntroduceicon;
    private RelativeLayout location_lay;

    /**
     * Filled from the space when the location row is shown, and overwritten by the location
     * picker's result.
     */
    private double lat;
    private double lng;
    private TextView location_name;

    /**
     * Reused list holding the single cover clip passed to the image viewer.
     */
    private List<QXMediaClip> qxMediaClips = new ArrayList<>();
    private QXPermission qxPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else because the camera writes to photoUri. If the activity is
        // recreated while the camera runs, the TAKE_PICTURE result would otherwise crop a null
        // uri.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        setContentView(R.layout.activity_space_data);
        initView();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    private void initData() {
        mSpaceId = getIntent().getStringExtra("SPACE_ID");
        // The permission extra is dereferenced in refreshView, so callers must pass
        // KEY_SPACE_PERMISSION.
        qxPermission= (QXPermission) getIntent().getSerializableExtra("KEY_SPACE_PERMISSION");
        spaceNumberText.setText(mSpaceId);
        getSpaceInfo();

    }

    private void initView() {
        createActionBar().
                createLeftBtn().
                createMainTitle(getResources().getString(R.string.space_info));
        spaceNumberText = (TextView) findViewById(R.id.spaceNumberText);
        spaceIntroduceView = findViewById(R.id.spaceIntroduceView);
        spaceIntroduceText = (TextView) findViewById(R.id.spaceIntroduceText);
        spaceCoverImage = (ImageView) findViewById(R.id.spaceCoverImage);
        spaceCoverView = findViewById(R.id.spaceCoverView);
        spaceNameText = (TextView) findViewById(R.id.spaceNameText);
        spaceNameView = findViewById(R.id.spaceNameView);
        spaceIntroduceicon= findViewById(R.id.spaceIntroduceicon);
        location_name= (TextView) findViewById(R.id.location_name);
        location_lay= (RelativeLayout) findViewById(R.id.location_lay);
        loadingDialog = getBusyDialog();
    }

    private void getSpaceInfo() {
        loadingDialog.show();
        // On success the data is parsed into QXSpace with its id forced from mSpaceId, then the
        // views are refreshed. On failure the error code is toasted and the screen closes.
        HubRequestHelper.getSpaceInfo(getApplicationContext(), mSpaceId, new HubRequestHelper.OnDataBack() {
            @Override
            public void onData(@NonNull JSON data) {
                qxSpaceInfo = JSON.toJavaObject(data, QXSpace.class);
                qxSpaceInfo.setId(Long.valueOf(mSpaceId));
                refreshView();
                DialogUtil.dismissDialog(loadingDialog);
            }

            @Override
            public void onFail(String code) {
                DialogUtil.dismissDialog(loadingDialog);
                ToastHelper.show(SpaceDataActivity.this.getApplicationContext(), code);
                finish();
            }
        });
    }

    private void refreshView() {

        // The introduction row appears only for private spaces ("1").
        if("1".equals(qxSpaceInfo.getIsPrivate())){
            spaceIntroduceView.setVisibility(View.VISIBLE);
            spaceIntroduceText.setText(qxSpaceInfo.getDescription());
        }else{
            spaceIntroduceView.setVisibility(View.GONE);
        }
        // memberType "1" hides the location row. Otherwise the address is shown and lat/lng are
        // copied from the space, so a later save sends them back unchanged.
        if("1".equals(qxPermission.getMemberType())){
            location_lay.setVisibility(View.GONE);
        }else{
            location_lay.setVisibility(View.VISIBLE);
            location_name.setText(qxSpaceInfo.getSpaceAddress());
            lat=qxSpaceInfo.getLat();
            lng=qxSpaceInfo.getLng();
        }
        // nameOrCover "1" shows the name row, the cover row and the introduction arrow; viewClick
        // checks these visibilities, so they also gate editing.
        if("1".equals(qxPermission.getNameOrCover())){//有权限
            spaceNameView.setVisibility(View.VISIBLE);
            spaceCoverView.setVisibility(View.VISIBLE);
            spaceIntroduceicon.setVisibility(View.VISIBLE);
        }else{
            spaceNameView.setVisibility(View.GONE);
            spaceCoverView.setVisibility(View.GONE);
            spaceIntroduceicon.setVisibility(View.GONE);
        }
        spaceNameText.setText(qxSpaceInfo.getName());
        ImageLoader.getInstance().displayImage(qxSpaceInfo.getImage(), spaceCoverImage, ImageUtil.options);
    }

    /**
     * Dispatches taps by view id. The name and introduction editors open only when refreshView
     * left their row or icon visible. Tapping the cover image opens the viewer at index 0 on a
     * one-item list.
     */
    public void viewClick(View v) {
        switch (v.getId()) {
            case R.id.updateSpaceName:
                if (spaceNameView.getVisibility() != View.GONE) {
                Intent intent = new Intent(getApplicationContext(), SpaceInputActivity.class);
                intent.putExtra("SPACE_DATA", qxSpaceInfo);
                startActivityForResult(intent, REQUEST_SPACE_NAME_KEY);}
                break;
            case R.id.spaceIntroduce:
                if (spaceIntroduceicon.getVisibility() != View.GONE) {
                Intent intent = new Intent(getApplicationContext(), InputintroduceActivity.class);
                intent.putExtra("SPACE_DATA", qxSpaceInfo);
                startActivityForResult(intent, REQUEST_INTRODUCE_KEY);}
                break;
            case R.id.spaceCoverImage:
                qxMediaClips.clear();
                QXMediaClip qxMediaClip=new QXMediaClip();
                qxMediaClip.setUri(qxSpaceInfo.getImage());
                qxMediaClips.add(qxMediaClip);
                HubUtil.showImage(this, qxMediaClips,0);
                break;
            case R.id.spaceCoverView:
                // The gallery item returns through RESULT_LOAD_IMAGE, and the camera item goes
                // through photo() and returns through TAKE_PICTURE; both then go on to cropping.
                new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("从相册获取", ActionSheetDialog.SheetItemColor.Lan, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intentFromGallery, RESULT_LOAD_IMAGE); // 打开相册
                    }
                }).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Lan, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        photo();
                    }
                }).show();
                break;
            case R.id.location_lay:
                // The picked location returns under 10088 and is handled at the end of
                // onActivityResult.
                Intent intent = new Intent(SpaceDataActivity.this, SpaceLocationActivity.class);
                intent.putExtra("SPACE_DATA",qxSpaceInfo);
                startActivityForResult(intent, 10088);
                break;
            default:
                break;
        }
    }

    private Uri photoUri;
    private String path;

    private void photo() {
        try {
            Intent openCameraIntent = new Intent();
            openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            openCameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
            String sdcardPathDir = ImageUtil.mFilePath;
            String uuid = HubRequestHelper.genUUID();
            // The name is mFilePath + random UUID + ".JPG", joined with no separator. path and
            // photoUri both point at this file, and EXTRA_OUTPUT makes the camera write the full
            // image there.
            File file = new File(sdcardPathDir + uuid + ".JPG");
            path = file.getPath();
            photoUri = Uri.fromFile(file);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(openCameraIntent, TAKE_PICTURE);
        } catch (Exception e) {

            // If the camera cannot be started, the exception is only printed and no result ever
            // arrives.
            e.printStackTrace();
        }
    }

    private void startPhotoZoom(Uri uri) {
        String uuid = HubRequestHelper.genUUID();
        // The crop writes to a new temp file, and path is moved to it, so the CUT_PHOTO result
        // uploads the cropped image rather than the source.
        path = FileUtils.getTempPath() + uuid + ".JPG";
        Uri imageUri = Uri.parse("file://" + FileUtils.getTempPath() + uuid + ".JPG");
        //剪切相关参数的设定
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 1080);
        intent.putExtra("outputY", 1080);
        intent.putExtra("output", imageUri);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, so a cancelled pick, photo or crop leaves
        // everything unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case REQUEST_INTRODUCE_KEY:
                    // The editor returns a whole updated QXSpace that replaces the local copy;
                    // only the text for the edited field is refreshed.
                    qxSpaceInfo = (QXSpace) data.getSerializableExtra("SPACE_DATA");
                    spaceIntroduceText.setText(qxSpaceInfo.getDescription());
                    break;
                case REQUEST_SPACE_NAME_KEY:
                    qxSpaceInfo = (QXSpace) data.getSerializableExtra("SPACE_DATA");
                    spaceNameText.setText(qxSpaceInfo.getName());
                    break;
                case TAKE_PICTURE:
                    // The result intent is not read, because the camera wrote straight to
                    // photoUri.
                    startPhotoZoom(photoUri);// 开始对图片进行剪裁处理
                    break;
                case RESULT_LOAD_IMAGE:
                    // A gallery result with no intent or no uri is skipped without starting a
                    // crop.
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            startPhotoZoom(uri);
                        }
                    }
                    break;
                case CUT_PHOTO_REQUEST_CODE:
                    if (resultCode == RESULT_OK) {
                        File file = new File(path);
                        // The dialog stays open through the upload and the save that follows, and
                        // save's callbacks dismiss it. An upload failure dismisses it with no
                        // message.
                        loadingDialog.show();
                        ImageUtil.uploadImage(getApplicationContext(), file, HubRequestHelper.genUUID(), new HubRequestHelper.OnDataBack<JSONObject>() {
                            @Override
                            public void onData(@Nullable JSONObject result) {
                                // The upload result's "uuid" is the stored image key, and save
                                // sends it as the new cover.
                                final String imgUrl = result.getString("uuid");
                                save(imgUrl);
                            }

                            @Override
                            public void onFail(String code) {
                                DialogUtil.dismissDialog(loadingDialog);
                            }
                        });
                    }
                    break;
                case 10088:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            // Missing coordinates default to 0. The address and coordinates change
                            // only the local copy here, and reach the server the next time save
                            // runs.
                            String address = bundle.getString("KEY_ADDRESS");//获取位置
                            lat = bundle.getDouble("KEY_LAT", 0);//获取纬度
                            lng = bundle.getDouble("KEY_LNG", 0);//获取经度
                            location_name.setText(address);//显示位置信息
                            qxSpaceInfo.setSpaceAddress(address);
                            qxSpaceInfo.setLng(lng);
                            qxSpaceInfo.setLat(lat);
                        }
                    }
                    break;

            }
        }
    }

    /**
     * Sends every editable field from qxSpaceInfo together with imgUrl, or an empty string when it
     * is null or empty. lng and lat become text by concatenation, so 0 is sent as "0.0".
     */
    private void save(final String imgUrl) {
        HubRequestHelper.updateSpaceInfo(SpaceDataActivity.this, qxSpaceInfo.getId().toString(), qxSpaceInfo.getName(),
                TextUtils.isEmpty(imgUrl) ? "" : imgUrl, qxSpaceInfo.getDescription(), qxSpaceInfo.getSpaceAddress(),""+ qxSpaceInfo.getLng(),""+ qxSpaceInfo.getLat(), new HubRequestHelper.OnDataBack<JSON>() {
                    @Override
                    public void onData(@NonNull JSON data) {
                        Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                        DialogUtil.dismissDialog(loadingDialog);
                        // After a successful save, other screens are notified. The cover is shown
                        // from a fixed host prefix plus the key, and that full URL is kept in
                        // qxSpaceInfo.
                        notifySpaceInfoUpdated(mSpaceId);
                        ImageLoader.getInstance().displayImage("http://s3-01.kssws.ks-cdn.com/"+imgUrl, spaceCoverImage, ImageUtil.options);
                        qxSpaceInfo.setImage("http://s3-01.kssws.ks-cdn.com/"+imgUrl);
                     }

                    @Override
                    public void onFail(String code) {
                        ToastHelper.show(SpaceDataActivity.this.getApplicationContext(), code);
                        DialogUtil.dismissDialog(loadingDialog);
                    }
                });
    }
}
