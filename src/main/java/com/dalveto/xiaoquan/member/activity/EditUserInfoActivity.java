/*
 * Lets a member edit their profile within one space: the avatar, the nickname, visibility switches
 * for sex, birthday and phone, a self-introduction and a draggable grid of profile images. Data
 * comes either from a QXMember passed in the intent or, when a USER_ID extra is present, from a
 * server fetch that replaces userInfo and then fills the views and the grid. An image is taken
 * from the gallery or the camera and then cropped to a square temp file whose location is kept in
 * path. The crop result is either uploaded at once as the avatar or added to the front of the grid
 * as a local copy. Saving runs PostAsyncTask, which uploads the local copies, builds the request
 * in getParams_2 and sends it, while isChanged records edits so that leaving asks for
 * confirmation.
 */
package com.dalveto.xiaoquan.member.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.member.adapter.MyGridviewAdapter;
import com.dalveto.xiaoquan.model.QXMediaClip;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.utils.ActionSheetDialog;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.FileUtils;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.StringUtil;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.db.XQSpaceMemberDao;
import com.dalveto.xiaoquan.utils.view.DragGridView;
import com.kyleduo.switchbutton.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as the click listener, the adapter callback and the switch listener for its own views, and
 * routes each event by view id.
 */
public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener,
        MyGridviewAdapter.MyGridviewAdapterCallback,
        CompoundButton.OnCheckedChangeListener {

    /**
     * TAKE_PICTURE, RESULT_LOAD_IMAGE and CUT_PHOTO_REQUEST_CODE share one switch in
     * onActivityResult with the request codes of InputNameActivity and InputMemberDesActivity.
     */
    private static final int TAKE_PICTURE = 0;
    private static final int RESULT_LOAD_IMAGE = 1;

    private MyGridviewAdapter adapter;
    private CircleImageView userImage;
    private DragGridView myGridview;
    /**
     * Output target given to the camera app. It is saved in onSaveInstanceState and restored in
     * onCreate so that it survives recreation while the camera is in front.
     */
    private Uri photoUri;

    private DialogUtil loadingDialog;
    private TextView nickname_txt;
    private TextView sex_text;
    private TextView birthday_text;
    private TextView phone_text;
    private SwitchButton switch_sex;
    private SwitchButton switch_birthday;
    private SwitchButton switch_phone;
    private TextView self_introduction;
    private TextView usebasicdate;
    /**
     * Set by clickImag. When the crop returns, true makes the image the avatar and false adds it
     * to the image grid.
     */
    private boolean isUserImgClick;

    /**
     * File path of the latest camera or crop output. startPhotoZoom overwrites it with the crop
     * target before the crop result reads it.
     */
    private String path;
    private String mSpaceId;
    private String mUserId;
    private String spaceName;
    private QXMember userInfo;
    /**
     * Set by every edit path below and never cleared here. shouldBack asks for confirmation while
     * it is true.
     */
    private boolean isChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera URI is restored before initView so that a pending TAKE_PICTURE result still
        // finds its file.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        this.setContentView(R.layout.edituserinfo_layout);
        mSpaceId = getIntent().getStringExtra("SPACE_ID");
        spaceName = getIntent().getStringExtra("SPACE_NAME");
        // When USER_ID is given, the passed member is dropped for an empty QXMember, which
        // getUserInfo later replaces with server data.
        userInfo = (QXMember) getIntent().getSerializableExtra("POST_DATA");
        mUserId = getIntent().getStringExtra("USER_ID");
        if (mUserId != null) {
            userInfo = new QXMember();
        }
        // Defaults to an empty subtitle when no space name is passed.
        if (spaceName == null) {
            spaceName = "";
        }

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
                .createMainTitle("编辑个人资料")
                .createSubTitle(spaceName)
                .createRightMainBtn("保存");
        // One dialog is reused for the avatar upload and the save. Each callback and onPostExecute
        // dismisses it.
        loadingDialog = DialogUtil.showLoadingDialog(EditUserInfoActivity.this);

        userImage = (CircleImageView) this.findViewById(R.id.userImage);
        userImage.setOnClickListener(this);

        nickname_txt = (TextView) this.findViewById(R.id.nickname_txt);
        nickname_txt.setOnClickListener(this);

        sex_text = (TextView) this.findViewById(R.id.sex_text);
        switch_sex = (SwitchButton) this.findViewById(R.id.switch_sex);
        switch_sex.setOnCheckedChangeListener(this);

        birthday_text = (TextView) this.findViewById(R.id.birthday_text);
        switch_birthday = (SwitchButton) this.findViewById(R.id.switch_birthday);
        switch_birthday.setOnCheckedChangeListener(this);

        phone_text = (TextView) this.findViewById(R.id.phone_text);
        switch_phone = (SwitchButton) this.findViewById(R.id.switch_phone);
        switch_phone.setOnCheckedChangeListener(this);

        self_introduction = (TextView) this.findViewById(R.id.self_introduction);
        self_introduction.setOnClickListener(this);

        myGridview = (DragGridView) this.findViewById(R.id.myGridView);

        usebasicdate = (TextView) this.findViewById(R.id.usebasicdate);
        usebasicdate.setOnClickListener(this);

        DisplayMetrics mMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        float ds = mMetrics.density;
        myGridview.setVerticalSpacing((int) (3 * ds));
        myGridview.setHorizontalSpacing((int) (3 * ds));
        // Cell width is the screen width minus 10 spacings and 3 gaps, split into four columns.
        // For example, 1080 px at density 3 gives (1080 - 90 - 27) / 4 = 240 px.
        int mMediaSize = (mMetrics.widthPixels - (int) (10 * 3 * ds) - (int) (3 * 3 * ds)) / 4;

        // The adapter gets userInfo.getMedia(). The code below edits that list in place and calls
        // notifyDataSetChanged to redraw.
        adapter = new MyGridviewAdapter(EditUserInfoActivity.this, userInfo.getMedia(), mMediaSize, this);
        myGridview.setAdapter(adapter);

        myGridview.setOnItemClickListener(selectedListener);

        myGridview.setSelector(R.drawable.trspanrent_bg);
        // Reorders the media list after a drag from one cell to another and marks the profile
        // changed.
        myGridview.setOnChangeListener(new DragGridView.OnChanageListener() {
            public void onChange(int from, int to) {
                // Drags that start or end outside the media list are ignored.
                if (to < userInfo.getMedia().size() && from < userInfo.getMedia().size()) {
                    QXMediaClip clip = userInfo.getMedia().get(from);
                    // Adjacent swaps move the clip one step at a time. For example, [A,B,C,D] with
                    // from=1 and to=3 becomes [A,C,B,D] and then [A,C,D,B].
                    if (from < to) {
                        for (int i = from; i < to; i++) {
                            Collections.swap(userInfo.getMedia(), i, i + 1);
                        }
                    } else if (from > to) {
                        for (int i = from; i > to; i--) {
                            Collections.swap(userInfo.getMedia(), i, i - 1);
                        }
                    }
                    // After the swaps the dragged clip already sits at index to, so this set keeps
                    // the same element.
                    userInfo.getMedia().set(to, clip);
                    adapter.notifyDataSetChanged();
                    isChanged = true;
                }
            }
        });
        // On the fetch path, getUserInfo's success callback calls initdate once the data arrives.
        if (mUserId != null) {
            userInfo = new QXMember();
            getUserInfo();
        } else {
            initdate();
        }
    }

    /**
     * Fills the views from userInfo. The avatar shows the "_m.jpg" variant of the photo URL, and
     * an empty sex leaves that text unchanged.
     */
    private void initdate() {
        ImageLoader.getInstance().displayImage(userInfo.getPhoto().replace(".jpg", "_m.jpg"), userImage,
                ImageUtil.options);
        nickname_txt.setText(userInfo.getName());
        if (!TextUtils.isEmpty(userInfo.getSex())) {
            // Sex "1" shows the male label. Any other non-empty value shows the female label.
            if (userInfo.getSex().equals("1")) {
                sex_text.setText("男");
            } else {
                sex_text.setText("女");
            }
        }
        birthday_text.setText(StringUtil.getBirthday(userInfo.getBirth()));
        phone_text.setText(userInfo.getTel());
        // A switch is checked only when its flag is exactly "1". Null and other values leave it
        // off.
        switch_sex.setChecked("1".equals(userInfo.getCanShowSex()));
        switch_birthday.setChecked("1".equals(userInfo.getCanShowBirth()));
        switch_phone.setChecked("1".equals(userInfo.getCanShowTel()));
        self_introduction.setText(userInfo.getMemberDes());
    }

    /**
     * A tap on a grid cell offers a delete sheet. It does nothing while the media list is empty.
     */
    private AdapterView.OnItemClickListener selectedListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            if (userInfo.getMedia().size() == 0) {
                return;
            }

            ActionSheetDialog actionSheetDialog = new ActionSheetDialog(EditUserInfoActivity.this);
            actionSheetDialog.builder();
            actionSheetDialog.setCancelable(true);
            actionSheetDialog.setCanceledOnTouchOutside(true);
            actionSheetDialog.addSheetItem("删除", ActionSheetDialog.SheetItemColor.Lan,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // position is captured when the cell is tapped, so the sheet removes
                            // that index from the list.
                            userInfo.getMedia().remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    });
            actionSheetDialog.show();
        }
    };

    /**
     * Shows the gallery or camera choice. The flag is stored first because the crop result,
     * arriving later, decides from it where the image goes.
     */
    @Override
    public void clickImag(boolean flag) {
        isUserImgClick = flag;
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this);
        actionSheetDialog.builder();
        actionSheetDialog.setCancelable(true);
        actionSheetDialog.setCanceledOnTouchOutside(true);
        actionSheetDialog.addSheetItem("从相册获取", ActionSheetDialog.SheetItemColor.Lan,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The gallery returns the chosen image as data.getData(), which the
                        // RESULT_LOAD_IMAGE branch passes to the crop.
                        Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intentFromGallery, RESULT_LOAD_IMAGE);

                    }
                });
        actionSheetDialog.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Lan,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        photo();

                    }
                });
        actionSheetDialog.show();

    }

    private static final int CUT_PHOTO_REQUEST_CODE = 2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. The CHANGE_NAME and CHANGE_DES branches read data without
        // a null check and rely on RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The camera wrote into photoUri through EXTRA_OUTPUT, so the saved URI is cropped
                // here rather than anything read from data.
                case TAKE_PICTURE:
                    startPhotoZoom(photoUri);
                    break;

                case RESULT_LOAD_IMAGE:
                    if (null != data) {
                        Uri uri = data.getData();
                        if (null != uri) {
                            startPhotoZoom(uri);
                        }
                    }
                    break;

                // The cropped image is in the file at path, because the crop was started with
                // return-data false.
                case CUT_PHOTO_REQUEST_CODE:
                    if (null != data) {
                        if (isUserImgClick) {
                            File file = new File(path);

                            loadingDialog.show();
                            // A successful upload returns a uuid. The uuid becomes the member's
                            // photo name and is shown from the image host at once.
                            ImageUtil.uploadImage(this, file, HubRequestHelper.genUUID(),
                                    new HubRequestHelper.OnDataBack<JSONObject>() {
                                @Override
                                public void onData(JSONObject pData) {
                                    String image_url = pData.getString("uuid");
                                    ImageLoader.getInstance().displayImage(
                                            "http://s3-01.kssws.ks-cdn.com/" + image_url,
                                            userImage, ImageUtil.options);
                                    userInfo.setPhotoName(image_url);
                                    isChanged = true;
                                    DialogUtil.dismissDialog(loadingDialog);
                                }

                                @Override
                                public void onFail(String code) {
                                    DialogUtil.dismissDialog(loadingDialog);
                                    ToastHelper.show(getApplicationContext(), code);
                                }
                            });
                        } else {
                            // The crop goes to the front of the grid flagged as a copy, which
                            // tells PostAsyncTask to upload it on save.
                            if (userInfo.getMedia() != null) {
                                QXMediaClip clip = new QXMediaClip();
                                clip.setPath(path);
                                clip.setIsCopy(true);
                                userInfo.getMedia().add(0, clip);
                                // On the fetch path the adapter may not hold a list yet, so it is
                                // given the media list before the refresh.
                                if (mUserId != null) {
                                    if (adapter.getListDate() == null) {
                                        adapter.setListDate(userInfo.getMedia());
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                isChanged = true;
                            }
                        }
                    }
                    break;

                // A blank returned name is ignored, so the nickname cannot be cleared this way.
                case InputNameActivity.CHANGE_NAME:
                    String editName = data.getStringExtra("NEW_NAME");
                    if (!TextUtils.isEmpty(editName)) {
                        nickname_txt.setText(editName);
                        userInfo.setName(editName);
                        isChanged = true;
                    }
                    break;

                // The description is applied even when empty, so clearing it is allowed.
                case InputMemberDesActivity.CHANGE_DES:
                    String editDes = data.getStringExtra("NEW_DES");
                    self_introduction.setText(editDes);
                    userInfo.setMemberDes(editDes);
                    isChanged = true;
                    break;
            }
        }
    }

    /**
     * Creates the temp folder if needed and a uniquely named JPG file. It sets both path and
     * photoUri before launching the camera so the result can find the file. Any exception is
     * printed and the camera is not started.
     */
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
            String uuid = HubRequestHelper.genUUID();
            File file = new File(sdcardPathDir + uuid + ".JPG");
            if (file != null) {
                path = file.getPath();
                photoUri = Uri.fromFile(file);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(openCameraIntent, TAKE_PICTURE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the system crop on the given image, asking for a 1:1 JPEG of 480 by 480 written to a
     * new temp file. With return-data false, the result is only in that file.
     */
    private void startPhotoZoom(Uri uri) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss", Locale.US);
        sDateFormat.format(new Date());

        if (!FileUtils.isFileExist(""))
            FileUtils.createSDDir("");

        String uuid = HubRequestHelper.genUUID();
        // path and imageUri name the same new file, so the CUT_PHOTO_REQUEST_CODE branch reads
        // what the crop wrote.
        path = FileUtils.getTempPath() + uuid + ".JPG";
        Uri imageUri = Uri.parse("file:///" + FileUtils.getTempPath()
                + uuid + ".JPG");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 480);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
    }

    /**
     * The editors for the nickname and the introduction get the current trimmed text as their OLD_
     * value. overridePendingTransition(0, 0) turns off the switch animation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.usebasicdate:
                useBasicInformation();
                break;
            case R.id.userImage:
                clickImag(true);
                break;
            case R.id.nickname_txt: {
                Intent intent = new Intent(this, InputNameActivity.class);
                intent.putExtra("OLD_NAME", nickname_txt.getText().toString().trim());
                startActivityForResult(intent, InputNameActivity.CHANGE_NAME);
                overridePendingTransition(0, 0);
            }
                break;
            case R.id.self_introduction: {
                Intent mintent = new Intent(this, InputMemberDesActivity.class);
                mintent.putExtra("OLD_DES", self_introduction.getText().toString().trim());
                startActivityForResult(mintent, InputMemberDesActivity.CHANGE_DES);
                overridePendingTransition(0, 0);
            }
                break;
            default:
                break;
        }
    }

    /**
     * Stores each switch state in userInfo as "1" or "0" and marks the profile changed.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean b) {
        switch (button.getId()) {
            case R.id.switch_sex:
                switch_sex.setChecked(b);
                userInfo.setCanShowSex(switch_sex.isChecked() ? "1" : "0");
                isChanged = true;
                break;
            case R.id.switch_birthday:
                switch_birthday.setChecked(b);
                userInfo.setCanShowBirth(switch_birthday.isChecked() ? "1" : "0");
                isChanged = true;
                break;
            case R.id.switch_phone:
                switch_phone.setChecked(b);
                userInfo.setCanShowTel(switch_phone.isChecked() ? "1" : "0");
                isChanged = true;
                break;

            default:
                break;
        }
    }

    /**
     * A save needs a space id and a member. The nickname is taken from the view and must not be
     * blank, or a toast is shown and nothing is sent.
     */
    private void post() {
        if (TextUtils.isEmpty(mSpaceId) || userInfo == null) {
            return;
        }

        userInfo.setName(nickname_txt.getText().toString().trim());
        if (userInfo.getName() == null || "".equals(userInfo.getName().trim())) {
            Toast.makeText(EditUserInfoActivity.this, "请填写昵称。", Toast.LENGTH_SHORT).show();
            return;
        }

        EditUserInfoActivity.this.loadingDialog.show();
        new PostAsyncTask().execute();
    }

    /**
     * The right-hand "保存" button in the action bar saves the profile.
     */
    @Override
    protected void barRightClick() {
        post();
    }

    /**
     * Uploads pending images and sends the profile off the UI thread. It yields 0 on success, the
     * server code on a rejected request, or null on any exception.
     */
    private class PostAsyncTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Gives the worker thread a Looper if it has none. The finally block quits the
            // thread's Looper once the work ends.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            try {
                if (userInfo.getMedia() != null) {

                    // Walks the list by index with get(i - 1). Only clips flagged as copies are
                    // uploaded, one at a time, in list order.
                    for (int i = 1; i <= userInfo.getMedia().size(); i++) {
                        QXMediaClip clip = userInfo.getMedia().get(i - 1);
                        if (clip.isCopy()) {
                            // Each upload gets a fresh uuid name and the extension "jpg", so
                            // getParams_2 later sends "uuid.jpg" for it.
                            String name = HubRequestHelper.genUUID();
                            File imgFile = new File(clip.getPath());
                            ImageUtil.syncPutImage(EditUserInfoActivity.this, name, imgFile);
                            clip.setName(name);
                            clip.setExtension("jpg");
                            clip.setUrl("http://s3-01.kssws.ks-cdn.com/" + name + ".jpg");
                        }
                    }
                }

                JSONObject result = HubRequestHelper.setSpaceMemberInfo(EditUserInfoActivity.this, getParams_2());
                // HTTP-style 200 maps to 0 so that onPostExecute can tell success from every other
                // server code.
                if (result.getInteger("code") == 200) {
                    return 0;
                } else {
                    return result.getInteger("code");
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            } finally {
                Looper.myLooper().quit();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        /**
         * Null shows the image-upload error. 0 shows success, flags MeAllProfileActivity for
         * refresh, notifies the space and closes. Any other code goes to ToastHelper.
         */
        @Override
        protected void onPostExecute(Integer result) {
            DialogUtil.dismissDialog(EditUserInfoActivity.this.loadingDialog);
            if (result == null) {
                Toast.makeText(EditUserInfoActivity.this, "图片上传出错", Toast.LENGTH_SHORT).show();
            } else if (result == 0) {
                Toast.makeText(EditUserInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                MeAllProfileActivity.isRefresh = true;
                notifySpaceInfoUpdated(mSpaceId);
                // Only when the member came in through the intent does the edited userInfo return
                // as POST_DATA with RESULT_OK.
                if (mUserId == null) {
                    Intent intent = new Intent();
                    intent.putExtra("POST_DATA", userInfo);
                    setResult(RESULT_OK, intent);
                }
                EditUserInfoActivity.this.finish();
            } else {
                ToastHelper.show(EditUserInfoActivity.this, result);
            }
        }
    }

    /**
     * Builds the save request: token, space, the three visibility flags as 1 or 0, name, photo,
     * the "480_480" size, the introduction and one entry per grid image in list order.
     */
    private HashMap<String, Object> getParams_2() {
        // Base info counts as used only when the photo name and the nickname both equal the
        // logged-in user's and all three switches are off. If any switch is on, the flag is 0.
        boolean isUseBaseInfo = userInfo.getPhotoName() != null
                && userInfo.getPhotoName().equals(CurrentUser.getUser().getPhotoName())
                && !switch_sex.isChecked()
                && !switch_birthday.isChecked()
                && !switch_phone.isChecked()
                && userInfo.getName().equals(CurrentUser.getUser().getName());
        HashMap<String, Object> param = new HashMap<>();
        param.put("token", CurrentUser.getUser().getToken());
        param.put("spaceId", mSpaceId);
        param.put("birth_perm", switch_birthday.isChecked() ? 1 : 0);
        param.put("tel_perm", switch_phone.isChecked() ? 1 : 0);
        param.put("sex_perm", switch_sex.isChecked() ? 1 : 0);
        param.put("name", nickname_txt.getText().toString().trim());
        param.put("photo", userInfo.getPhotoName());
        param.put("size", "480_480");
        param.put("isUseBaseInfo", isUseBaseInfo ? 1 : 0);// 0表示不使用用户基本信息，1表示使用用户基本信息
        param.put("profileDes", self_introduction.getText().toString());
        ArrayList<Object> ids = new ArrayList<>();
        if (userInfo.getMedia() != null) {
            for (QXMediaClip clip : userInfo.getMedia()) {
                HashMap<String, String> item = new HashMap<>();

                // A local copy is sent as name.extension with its size decoded from the cropped
                // file. For example, a 480 by 480 crop gives "480_480". If the file cannot be
                // decoded, the size is left out.
                if (clip.isCopy()) {
                    item.put("image", clip.getName() + "." + clip.getExtension());
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    String path = clip.getPath();
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (bitmap != null) {
                        item.put("size", bitmap.getWidth() + "_" + bitmap.getHeight());
                        bitmap.recycle();
                    }
                } else {
                    // A server image sends the last segment of its URI, so "x/y/abc.jpg" becomes
                    // "abc.jpg", together with its stored size.
                    item.put("image",
                            clip.getUri().split("/")[clip.getUri().split("/").length - 1]);
                    item.put("size", clip.getSize());
                }
                ids.add(item);
            }
        }
        param.put("profileImageIds", ids);
        return param;
    }

    /**
     * Copies the account-level visibility flags, photo name, nickname and avatar from the
     * logged-in user into this space profile. String.valueOf turns each flag into text for
     * checked.
     */
    private void useBasicInformation() {
        switch_sex.setChecked(checked(String.valueOf(CurrentUser.getUser().getCanShowSex())));
        switch_birthday.setChecked(checked(String.valueOf(CurrentUser.getUser().getCanShowBirth())));
        switch_phone.setChecked(checked(String.valueOf(CurrentUser.getUser().getCanShowTel())));

        if (CurrentUser.getUser().getPhotoName() != null) {
            userInfo.setPhotoName(CurrentUser.getUser().getPhotoName());
        } else {
            userInfo.setPhotoName(CurrentUser.getUser().getPhotoName());
        }
        nickname_txt.setText(CurrentUser.getUser().getName());
        ImageLoader.getInstance().displayImage(CurrentUser.getUser().getPhoto(), userImage,
                ImageUtil.options);

    }

    /**
     * Maps "1" to true. "0" and any other text, including "null", map to false.
     */
    private boolean checked(String c) {
        boolean chek = false;
        switch (c) {
            case "0":
                chek = false;
                break;
            case "1":
                chek = true;
                break;
            default:
                break;
        }
        return chek;
    }

    /**
     * Fetches the member for mUserId in this space and caches it in the local member table. It
     * then points the adapter at the new media list and fills the views.
     */
    private void getUserInfo() {
        HubRequestHelper.getSpaceUserInfo(this, mUserId, mSpaceId, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(JSONObject pData) {
                QXMember user = JSON.toJavaObject(pData, QXMember.class);
                if (user != null) {
                    userInfo = user;
                    // mUserId must be a decimal number, or parseLong throws.
                    user.setId(Long.parseLong(mUserId));
                    XQSpaceMemberDao.getInstance(getApplicationContext()).updateMemberInfoInSpace(user);
                    adapter.setListDate(userInfo.getMedia());
                    adapter.notifyDataSetChanged();
                    initdate();
                }
            }

            @Override
            public void onFail(String code) {
                // Only failure code "10006" is shown. Other failures leave the screen as it is.
                if (code.equals("10006")) {
                    ToastHelper.show(getApplicationContext(), code);
                }
            }
        });
    }

    /**
     * Returns true to let back close the screen when nothing changed. Otherwise it shows a discard
     * prompt and returns false: "是" finishes without saving, and "否" only closes the dialog.
     */
    @Override
    protected boolean shouldBack() {

        if (isChanged) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("提示");
            alert.setMessage("是否放弃编辑？编辑的资料将不做保存");
            alert.setPositiveButton("是", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alert.setNegativeButton("否", null).show();
            return false;
        } else {
            return true;
        }
    }

}
