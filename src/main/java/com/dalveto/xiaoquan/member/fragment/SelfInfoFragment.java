/*
 * Collects a user's profile (avatar, nickname, birthday and sex), either right after registration
 * or when it is edited later, and sends it to the server. onViewCreated wires every click handler
 * and pre-fills the form from CurrentUser. A new avatar goes through an action sheet, then gallery
 * or camera, then a square crop, then an upload in onActivityResult; the uploaded id is kept in
 * image_url. The submit button checks the fields and calls succinfo, which posts them and on
 * success updates CurrentUser and closes or restarts the screens. The shared fields sex, path,
 * photoUri and image_url carry state between these asynchronous steps.
 */
package com.dalveto.xiaoquan.member.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.MainActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXUser;
import com.dalveto.xiaoquan.utils.ActionSheetDialog;
import com.dalveto.xiaoquan.utils.Constants;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.FileUtils;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.HubUtil;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.timepicker.JudgeDate;
import com.dalveto.xiaoquan.utils.timepicker.WheelMain;
import com.dalveto.xiaoquan.utils.view.ClearCharEditText;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 */
public class SelfInfoFragment extends Fragment {

    public static final String TAG = "SelfInfoFragment";
    /**
     * The argument key holding the caller's origin; only FROM_OTHERS is tested, so any other
     * value, including a missing one, follows the registration path.
     */
    public static final String ARG_FROM = "ARG_FROM";
    public static final String FROM_REGISTER = "FROM_REGISTER";
    public static final String FROM_OTHERS = "FROM_OTHERS";

    public static final String image = "image";
    public static final String name = "name";
    public static final String sexs = "sex";
    public static final String birth = "birth";
    public static final String tel = "tel";
    /**
     * The three request codes are distinct so onActivityResult can tell a gallery pick, a camera
     * capture and a crop apart.
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    private static final int CUT_PHOTO_REQUEST_CODE = 2;
    private String mFrom;
    private String type;

    private OnFragmentInteractionListener mListener;

    private  TextView text_basicdrop;
    private RadioButton radio_man;
    private RadioButton radio_woman;

    private  TextView text_basicbirth;
    private ClearCharEditText edit_basicname;
    private  WheelMain wheelMain;
    /**
     * Parses the birthday label when the picker opens; a label in any other pattern fails
     * JudgeDate.isDate and is ignored.
     */
    private  DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private View linear_head;
    /**
     * Selected sex as sent to the server: 1 for man, 0 for woman, -1 while nothing is chosen,
     * which blocks submission.
     */
    private int sex =-1;

    SharedPreferences settings;
    private ImageView image_basicinfoback;
    private Button button_succ;
    private CircleImageView image_infohead;
    /**
     * Camera output file; kept in the saved state so the capture result can still find it if the
     * fragment is recreated while the camera app is in front.
     */
    private Uri photoUri;
    private  final static int TAKE_PICTURE = 0;
    /**
     * File the next step reads: first the camera capture file, then overwritten by startPhotoZoom
     * with the crop output that CUT_PHOTO_REQUEST_CODE uploads.
     */
    private String path;
    /**
     * Server ids of avatars uploaded in this session; a non-empty list is what tells the submit
     * handler that a fresh upload happened.
     */
    private List<String> photo_url = new ArrayList<String>();
    /**
     * Either the upload id returned by the server or, when pre-filled, the photo value of the
     * current user; an empty value fails the avatar check on submit.
     */
    private String image_url ="";
    private String image_size ="";
    private SharedPreferences sp;

    public SelfInfoFragment() {
        // Required empty public constructor
    }

    /**
     * The given Bundle becomes the fragment arguments, so it should carry ARG_FROM to select the
     * back/skip layout and the navigation after saving.
     */
    public static SelfInfoFragment newInstance(Bundle info) {
        SelfInfoFragment fragment = new SelfInfoFragment();
        fragment.setArguments(info);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target Uri before any result for TAKE_PICTURE can be delivered.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }

        // mFrom decides later whether the back or skip control is shown and how the screen closes
        // after a successful save.
        if (getArguments() != null) {
            mFrom = getArguments().getString(ARG_FROM);
            type=getArguments().getString("SPACE_COVER");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.self_info_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        initView(view);

        image_basicinfoback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });

        /** 点击选择“男” */
        radio_man.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // sex changes only when the button ends up checked, so it keeps its last value
                // until one of the two buttons is selected.
                if(radio_man.isChecked() == true){
                    sex =1 ;
                }
            }
        });

        /** 点击选择“女” */
        radio_woman.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(radio_woman.isChecked() == true){
                    sex = 0 ;
                }
            }
        });

        //上传头像
        linear_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both sheet items lead to onActivityResult: the gallery pick with
                // RESULT_LOAD_IMAGE, the camera through photo() with TAKE_PICTURE.
                new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("从相册获取", ActionSheetDialog.SheetItemColor.Lan,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        Intent intentFromGallery = new Intent(
                                                Intent.ACTION_PICK,
                                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(intentFromGallery, RESULT_LOAD_IMAGE);
                                    }
                                })
                        .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Lan,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                               photo();
                            }

                        })
                        .show();
            }
        });

        /**选择生日*/
        text_basicbirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                final DisplayMetrics metric = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
                int widthPixels = metric.widthPixels;
                int height = metric.heightPixels;
                final View timepickerview = inflater.inflate(R.layout.timepicker, null);
                wheelMain = new WheelMain(timepickerview);
                // The picker gets the screen height; the width read above is not passed on.
                wheelMain.screenheight = height;
                Calendar calendar = Calendar.getInstance();
                // Start from the birthday currently shown in the label.
                String time = text_basicbirth.getText().toString();

                // If the check or the parse fails, the calendar still holds the current time, so
                // the picker opens on today.
                if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
                    try {
                        calendar.setTime(dateFormat.parse(time));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Calendar.MONTH is zero-based, so a shown birthday of 1990-03-15 gives year 1990,
                // month 2, day 15 to the picker.
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                wheelMain.initDateTimePicker(year, month, day);

                // OK copies the wheel's time into the label; Cancel leaves the label as it was.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.choose_time)
                        .setView(timepickerview)
                        .setPositiveButton(R.string.dialog_default_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        text_basicbirth.setText(wheelMain
                                                .getTime());
                                    }
                                })
                        .setNegativeButton(R.string.dialog_default_cancel,

                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                    }
                                }).show();

            }
        });//end of birth

        // 点击确定 进入下一个界面
        button_succ.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks run in order (avatar, nickname, birthday, sex) and only the first missing
                // field is reported, with nothing sent.
                if(image_url==null||image_url.trim().length()<1){
                    Toast.makeText(getActivity(), "请上传头像", Toast.LENGTH_SHORT).show();
                }else  if(edit_basicname.getText().toString().trim().length()<1){
                    Toast.makeText(getActivity(), "请输入个人昵称", Toast.LENGTH_SHORT)
                            .show();
                }else if (text_basicbirth.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), "请选择生日", Toast.LENGTH_SHORT).show();
                }else if (sex ==-1) {
                    Toast.makeText(getActivity(), "请选择性别", Toast.LENGTH_SHORT).show();
                }else {
                    MobclickAgent.onEvent(getActivity(), "reg_verify_pwd_submit_infodone");
                    // A fresh upload sends the uploaded id with size 480_480 and also updates the
                    // cached user at once, with the photo set to the fixed storage host plus the
                    // id. Without one, both branches below send 480_480 with photo -1; this
                    // happens, for example, for a user whose pre-filled photo passed the avatar
                    // check above.
                    if (photo_url.size() > 0) {
                        succinfo(sex,edit_basicname.getText().toString(), image_size,image_url,text_basicbirth.getText().toString());
                        QXUser user = CurrentUser.getUser();
                        user.setSex(sex + "");
                        user.setName(edit_basicname.getText().toString());
                        user.setPhoto("http://s3-01.kssws.ks-cdn.com/" + image_url);
                        CurrentUser.setCurrentUser(user);
                    }else if(image_url!=null&&!"".equals(image_url))
                    {
                        succinfo(sex,edit_basicname.getText().toString(), "480_480",
                                "-1",text_basicbirth.getText().toString().trim());
                    }else{
                        succinfo(sex,edit_basicname.getText().toString(), "480_480",
                                "-1",text_basicbirth.getText().toString().trim());
                    }

                }

            }

        });
        //进入首页
        // 有点击跳过之类的操作
        text_basicdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping records an analytics event, opens the main screen and closes this one
                // without saving anything.
                MobclickAgent.onEvent(getActivity(), "reg_verify_pwd_submit_infoskip");
                Intent intent = new Intent(getActivity(),
                        MainActivity.class);
                startActivity(intent);
                // 关闭当前的界面
                getActivity().finish();
            }
        });
        // When opened from elsewhere, the user can go back but cannot skip.
        if (FROM_OTHERS.equals(mFrom)) {
            image_basicinfoback.setVisibility(View.VISIBLE);
            text_basicdrop.setVisibility(View.GONE);
        }
        // Pre-fills from the logged-in user; a sex other than "1" or "0" leaves both buttons
        // unchecked and sex at -1.
        if(CurrentUser.getUser()!=null){
            edit_basicname.setText(CurrentUser.getUser().getName());
            text_basicbirth.setText(CurrentUser.getUser().getBirth());
            if ("1".equals(CurrentUser.getUser().getSex())) {
                radio_man.setChecked(true);
                sex = 1;
            } else if ("0".equals(CurrentUser.getUser().getSex())) {
                radio_woman.setChecked(true);
                sex = 0;
            }
            // Taking the existing photo lets a returning user pass the avatar check without
            // uploading a new picture.
            image_url=CurrentUser.getUser().getPhoto();
            ImageLoader.getInstance().displayImage(image_url, image_infohead, ImageUtil.options);
        }

    }

    private void initView(View view) {
        image_basicinfoback = (ImageView) view.findViewById(R.id.image_basicinfoback);
        radio_man= (RadioButton) view.findViewById(R.id.radio_man);
        radio_woman= (RadioButton) view.findViewById(R.id.radio_woman);
        image_infohead = (CircleImageView) view.findViewById(R.id.image_infohead);
        text_basicdrop = (TextView) view.findViewById(R.id.text_basicdrop);
        edit_basicname = (ClearCharEditText) view.findViewById(R.id.edit_basicname);
        text_basicbirth = (TextView) view.findViewById(R.id.text_basicbirth);
        linear_head= view.findViewById(R.id.linear_head);
        button_succ = (Button) view.findViewById(R.id.button_succ);
    }

    /**
     * 个人详细资料信息json
     */
    private void succinfo(final int sex, final String name, final String size, final String photo,final String birth) {

       // Taken once before the request, because getActivity() returns null if the fragment is
       // detached by the time the callback runs.
       final Activity activity = getActivity();
       HubRequestHelper.succInfo(activity, sex, name, size, photo,birth,
                new HubRequestHelper.OnDataBack<JSON>() {
                    @Override
                    public void onData(@NonNull JSON result) {
                        // The global flag is raised only when every submitted field is filled;
                        // with photo -1 the photo test still passes.
                        if(!name.equals("")&&sex!=-1&&!photo.equals("")&&!birth.equals(""))
                        {

                            Constants.NotNull=true;

                        }

                        Toast.makeText(activity.getApplicationContext(), "已保存", Toast.LENGTH_SHORT).show();
                        // The cached user gets the submitted name, birthday and sex, and image_url
                        // as its photo name.
                        QXUser user = CurrentUser.getUser();
                        user.setName(name);
                        user.setBirth(birth);
                        user.setSex(String.valueOf(sex));
                        user.setPhotoName(image_url);
                        CurrentUser.setCurrentUser(user);
                        // From elsewhere, saving just closes the screen. In the registration flow
                        // it calls BaseActivity.finshActivity() and HubUtil.clearDB(), finishes,
                        // and starts the main screen.
                        if (FROM_OTHERS.equals(mFrom)) {

                            activity.finish();
                        } else {
                            BaseActivity.finshActivity();
                            HubUtil.clearDB();
                            activity.finish();
                            // finish() only schedules the close, so activity is still usable
                            // for the startActivity call that follows.
                            Intent in = new Intent(activity,
                                    MainActivity.class);
                            activity.startActivity(in);
                        }

                    }

                    @Override
                    public void onFail(String code) {
                        // On failure only a toast is shown; the form and the cached user stay
                        // unchanged.
                        Toast.makeText(activity.getApplicationContext(), "资料修改失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 执行样张照片
     */
    public void photo() {
        // Any exception while preparing the file or starting the camera is printed, and the camera
        // is not opened.
        try {
            Intent openCameraIntent = new Intent();
            openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            openCameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
            String sdcardPathDir = FileUtils.getTempPath();
            File fileDir = new File(sdcardPathDir);
            // Creates the temporary directory on first use so the camera has somewhere to write.
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            // A random UUID name keeps captures from overwriting one another.
            String uuid = HubRequestHelper.genUUID();
            File file = new File(sdcardPathDir + uuid + ".JPG");
            if (file != null) {
                path = file.getPath();
                photoUri = Uri.fromFile(file);
                // With EXTRA_OUTPUT the camera writes the full image to this file, so the
                // TAKE_PICTURE result reads photoUri instead of the returned Intent.
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(openCameraIntent, TAKE_PICTURE);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Sends the picked or captured image to the system crop activity, which writes a square
     * 480x480 JPEG into a new temporary file named by a UUID.
     */
    private void startPhotoZoom(Uri uri) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss", Locale.US);
        sDateFormat.format(new Date());
        if (!FileUtils.isFileExist("")) {
            FileUtils.createSDDir("");
        }
        String uuid = HubRequestHelper.genUUID();
        // path is replaced here, so the later crop result uploads the cropped file, not the source
        // image.
        path = FileUtils.getTempPath() + uuid + ".JPG";
        Uri imageUri = Uri.parse("file://" + FileUtils.getTempPath() + uuid + ".JPG");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Aspect 1:1 with a 480x480 output matches the 480_480 size that is recorded after upload.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 480);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);
        // return-data false keeps the bitmap out of the result Intent; the crop is read only from
        // the EXTRA_OUTPUT file.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    // The capture result carries no image data, so the Uri saved by photo() is
                    // what gets cropped.
                    startPhotoZoom(photoUri);
                }
                break;

            case RESULT_LOAD_IMAGE:
                // A gallery pick must return both RESULT_OK and a data Uri; otherwise nothing
                // happens.
                if (resultCode == Activity.RESULT_OK && null != data) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        startPhotoZoom(uri);
                    }
                }
                break;

            case CUT_PHOTO_REQUEST_CODE:
                // A cancelled crop leaves the current avatar and image_url untouched.
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                File file = new File(path);
                // Uploads the cropped file under a new UUID; the id used from here on is the
                // "uuid" field in the server reply.
                ImageUtil.uploadImage(
                        getActivity(),
                        file,
                        HubRequestHelper.genUUID(),
                        new HubRequestHelper.OnDataBack<JSONObject>() {
                            @Override
                            public void onData(JSONObject result) {
                                // After a successful upload, image_url holds the new id, the id is
                                // recorded as uploaded, the size is fixed at 480_480 to match the
                                // crop, and the avatar view shows the stored image.
                                image_url = result.getString("uuid");
                                photo_url.add(image_url);
                                image_size="480_480";
                                ImageLoader.getInstance().displayImage(
                                        "http://s3-01.kssws.ks-cdn.com/" + image_url,
                                        image_infohead, ImageUtil.options);
                                Log.i(TAG, "成功返回===" + result.toString());
                            }

                            @Override
                            public void onFail(String code) {
                                // A failed upload is only logged, so image_url keeps its previous
                                // value.
                                Log.i(TAG, "失败返回===" + code);
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            e.toString();
        }
    }

    /**
     * Callback contract for the host activity; onAttach casts the activity to it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String tag, Bundle args);
    }
}
