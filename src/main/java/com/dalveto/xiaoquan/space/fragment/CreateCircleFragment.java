/*
 * Collects a new circle's name and cover image, then passes the space on to the next creation
 * screen. On view creation it fetches a list of default cover URLs from the server, shows them in
 * a horizontal strip and preselects the first one. The user can instead pick a gallery image or
 * take a photo; either is cropped to a square and uploaded, and the returned uuid becomes the
 * cover. The host CreateCircleActivity supplies the action bar, the busy dialog and the
 * bar-listener registration, which is tied to resume and pause. right() writes the name and
 * selected image into the space from the arguments and starts the next screen; a successful result
 * from that screen finishes the host activity.
 */
package com.dalveto.xiaoquan.space.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.BaseFragment;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.member.activity.NewCreateSelfInfoInSpaceActivity;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.space.activity.CreateCircleActivity;
import com.dalveto.xiaoquan.space.activity.InputintroduceActivity;
import com.dalveto.xiaoquan.utils.ActionSheetDialog;
import com.dalveto.xiaoquan.utils.FileUtils;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.view.ClearCharEditText;
import com.dalveto.xiaoquan.utils.view.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateCircleFragment extends BaseFragment implements BaseActivity.ActionBarListener {

    public static final String TAG = "CreateCircleFragment";

    /**
     * Host activity, set by the cast in onAttach; initView, onResume, onPause and the upload
     * callbacks all use it, so it must be attached before the view is built.
     */
    private CreateCircleActivity listener;
    private ScrollView scrollview;
    private ClearCharEditText edit_create;
    private ImageView image_create_cover;
    /**
     * Uuid of the most recent uploaded cover; each successful upload also appends it to
     * defaultPhotos.
     */
    private String image_url = "";
    private QXSpace mSpace;
    private String type;
    private HorizontalListView hori_default;
    private final List<String> defaultPhotos=new ArrayList<String>();
    /**
     * Image identifier stored on the space in right(). For a default cover it is the URL text
     * after the last '/'; for an upload it is the uuid from the server. It stays empty until one
     * of these arrives.
     */
    private String selectedImage ="";

    /**
     * The space travels in the arguments under "SPACE_DATA" and the type under "TYPE", which
     * initView reads back.
     */
    public static CreateCircleFragment newInstance(String type,QXSpace qxSpace) {
        CreateCircleFragment fragment = new CreateCircleFragment();
        Bundle args = new Bundle();
        args.putSerializable("SPACE_DATA", qxSpace);
        args.putString("TYPE", type);
        // The field is also set here, but initView reads the type again from the arguments, which
        // are kept if the fragment is recreated.
        fragment.type = type;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app can run long enough for this fragment to be recreated, so the target Uri
        // is restored here; without it TAKE_PICTURE would pass null to startPhotoZoom.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and removed on pause, so action bar button clicks reach this
        // fragment only while it is in the foreground.
        listener.registBarListener(this);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.createcirclefragment, null);
        listener.createLeftBtn().createMainTitle("填写圈子资料")
                .createRightMainBtn("下一步");
        scrollview=(ScrollView)view.findViewById(R.id.scrollview);
        edit_create = (ClearCharEditText)view.findViewById(R.id.edit_create);
        RelativeLayout rela_create_cover = (RelativeLayout)view.findViewById(R.id.rela_create_cover);
        image_create_cover = (ImageView)view.findViewById(R.id.image_create_cover);
        // Tapping the cover area opens a two-item sheet: gallery pick (RESULT_LOAD_IMAGE) or
        // camera (photo()); both results end up in startPhotoZoom.
        rela_create_cover.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new ActionSheetDialog(getActivity()).builder()
                        .setCancelable(true).setCanceledOnTouchOutside(true)
                        .addSheetItem("从相册获取", ActionSheetDialog.SheetItemColor.Lan,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        Intent intentFromGallery = new Intent(
                                                Intent.ACTION_PICK,
                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                                        startActivityForResult(intentFromGallery, RESULT_LOAD_IMAGE);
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
        });
        hori_default=(HorizontalListView)view.findViewById(R.id.hori_default);
        DefaultAdapter adapter=new DefaultAdapter();
        hori_default.setAdapter(adapter);

        mSpace = (QXSpace) getArguments().get("SPACE_DATA");
        type = getArguments().getString("TYPE");

        // 拦截滚动视图的所有触摸事件
        scrollview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The fetch is asynchronous; until it answers, default_image is null and the strip shows
        // zero items.
        get_default();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        listener.unRegistBarListener();
    }

    private Uri photoUri;
    /**
     * The request codes 0, 1, 2 and 4097 (used in right()) must all differ, since onActivityResult
     * dispatches on them alone.
     */
    private static final int TAKE_PICTURE = 0x000000;
    private static final int CUT_PHOTO_REQUEST_CODE=2;
    private static final int RESULT_LOAD_IMAGE = 1;

    /**
     * Path of the next expected image file: photo() sets it to the camera target and
     * startPhotoZoom replaces it with the crop output, which the CUT_PHOTO_REQUEST_CODE branch
     * opens.
     */
    private String path;

    /**
     * Names a new file in ImageUtil.mFilePath with a fresh UUID plus ".JPG" and passes its Uri as
     * EXTRA_OUTPUT, so the camera writes the full image there. Any exception while building or
     * launching the intent only shows a toast.
     */
    private void photo() {
        try {
            // Launch camera to take photo
            Intent openCameraIntent = new Intent();
            openCameraIntent
                    .setAction(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            openCameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
            File file;
            String fileDir = ImageUtil.mFilePath;

            String uuid = HubRequestHelper.genUUID();
            file = new File(fileDir + uuid + ".JPG");
            path=file.getPath();
            photoUri = Uri.fromFile(file);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(openCameraIntent, TAKE_PICTURE);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Sends the image to the system crop activity and writes the result to a new UUID-named file
     * in the temp directory.
     */
    private void startPhotoZoom(Uri uri) {
        String uuid = HubRequestHelper.genUUID();
        path=FileUtils.getTempPath()+uuid+".JPG";
        // The file path and the Uri name the same file, so the crop result can be read back from
        // path.
        Uri camerUri = Uri.parse("file://"+FileUtils.getTempPath()+uuid+".JPG");
        Intent intent = new Intent("com.android.camera.action.CROP");
        //下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 1080);
        intent.putExtra("outputY", 1080);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, camerUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);
        // With return-data false, the cropped image arrives only as the EXTRA_OUTPUT file, not as
        // a bitmap in the result intent.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
    }
    @SuppressWarnings("static-access")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled camera, gallery, crop or next screen
        // leaves everything unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKE_PICTURE:
                    // The camera wrote to photoUri (set in photo() or restored in onCreate), so
                    // the returned intent is not consulted.
                    startPhotoZoom(photoUri);
                    break;
                case RESULT_LOAD_IMAGE:
                    if (data!=null){
                        // The gallery result carries the chosen image's Uri in its data; a null
                        // intent or Uri starts no crop.
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            startPhotoZoom(selectedImage);

                        }
                    }

                    break;
                case CUT_PHOTO_REQUEST_CODE:
                    if (resultCode == getActivity().RESULT_OK) {
                        File cropphoto = new File(path);
                        ((CreateCircleActivity) getActivity()).getBusyDialog().show();
                        ImageUtil.uploadImage(getActivity(), cropphoto, HubRequestHelper.genUUID(),
                                new HubRequestHelper.OnDataBack<JSONObject>() {
                                    @Override
                                    public void onData(@Nullable JSONObject pData) {
                                        if (listener.getBusyDialog().isShowing())
                                            listener.getBusyDialog().dismiss();
                                        // The server's uuid becomes both the image identifier for
                                        // right() and the name of the remote file shown as the new
                                        // cover.
                                        selectedImage = pData.getString("uuid");

                                        image_url = pData.getString("uuid");
                                        defaultPhotos.add(image_url);

                                        ImageLoader.getInstance().displayImage("http://s3-01.kssws.ks-cdn.com/" + image_url, image_create_cover, ImageUtil.options);

                                    }

                                    @Override
                                    public void onFail(String pCode) {
                                        if (listener.getBusyDialog().isShowing())
                                            listener.getBusyDialog().dismiss();
                                    }
                                });
                    }
                    break;

                // A successful result from the next creation screen closes the host activity and
                // ends the flow.
                case 4097:

            if (resultCode == getActivity().RESULT_OK)
                getActivity().finish();
            break;
            default:
            break;
        }

    }
}

    /**
     * Types "1", "2" and "3" fetch covers for that type; any other value, null included, fetches
     * the generic default list. Both callbacks store coverList and preselect its first URL by
     * taking the text after the last '/'. For example, "a/b/c.jpg" gives "c.jpg", and a URL with
     * no '/' is kept whole because lastIndexOf returns -1 and the substring starts at 0.
     */
    private void get_default(){
        if("1".equals(type)||"2".equals(type)||"3".equals(type)){
            HubRequestHelper.getSysBrandSpaceCoverByType(getActivity(), type, new HubRequestHelper.OnDataBack<JSONObject>() {
                @Override
                public void onData(@NonNull JSONObject pData) {
                    default_image=pData.getJSONArray("coverList");
                    selectedImage=default_image.get(0).toString().substring(default_image.get(0).toString().lastIndexOf("/") + 1, default_image.get(0).toString().length());
                    ImageLoader.getInstance().displayImage(default_image.get(0).toString(), image_create_cover, ImageUtil.options);
                    ((BaseAdapter)hori_default.getAdapter()).notifyDataSetChanged();
                }

                @Override
                public void onFail(String pCode) {
                    // On failure the error code is shown as a toast, and no default cover is
                    // selected.
                    ToastHelper.show(getActivity(),pCode);
                }
            });
        }else {
            HubRequestHelper.getDefaultImage(getActivity(), new HubRequestHelper.OnDataBack<JSONObject>() {
                @Override
                public void onData(@NonNull JSONObject pData) {
                    default_image=pData.getJSONArray("coverList");
                    selectedImage=default_image.get(0).toString().substring(default_image.get(0).toString().lastIndexOf("/") + 1, default_image.get(0).toString().length());
                    ImageLoader.getInstance().displayImage(default_image.get(0).toString(), image_create_cover, ImageUtil.options);
                    ((BaseAdapter)hori_default.getAdapter()).notifyDataSetChanged();
                }

                @Override
                public void onFail(String pCode) {
                    ToastHelper.show(getActivity(),pCode);
                }
            });
        }
    }
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The host must be a CreateCircleActivity; any other activity ends in a
            // ClassCastException.
            listener = (CreateCircleActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Invoked by the action bar's right button. A name that is empty after trimming is rejected
     * with a toast. Otherwise the space from the arguments is updated in place. An isPublic of "0"
     * leads to the self-info screen; any other value, null included, leads to the introduction
     * screen. Both are started with request 4097.
     */
    @Override
    public void right() {
        if (edit_create.getText().toString().trim().length() < 1) {
            Toast.makeText(getActivity(), "圈子名字不能为空", Toast.LENGTH_SHORT).show();
            return;
        }


        mSpace.setName(edit_create.getText().toString().trim());
        mSpace.setImage(selectedImage);
        if ("0".equals(mSpace.getIsPublic())) {
            Intent intent = new Intent(getActivity(), NewCreateSelfInfoInSpaceActivity.class);
            intent.putExtra("SPACE_DATA", mSpace);
            startActivityForResult(intent, 4097);
        } else {
            Intent intent = new Intent(getActivity(), InputintroduceActivity.class);
            intent.putExtra("SPACE_DATA", mSpace);
            startActivityForResult(intent, 4097);
        }
    }

    /**
     * The secondary right action does nothing on this screen.
     */
    @Override
    public void subRight() {

    }

    private class Holder
    {
        ImageView               image;

    }
    /**
     * Cover URLs from the last successful fetch; the strip adapter reads it directly and treats
     * null as empty.
     */
    private JSONArray default_image;
    private class DefaultAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return default_image == null ? 0 : default_image.size();
        }

        @Override
        public Object getItem(int position)
        {
            return default_image == null ? null : default_image.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            Holder holder = null;
            // Rows whose tag is missing are inflated again, so every reused row has a Holder.
            if (convertView == null || convertView.getTag() == null)
            {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.default_image, parent, false);
                holder = new Holder();

                holder.image = (ImageView) convertView.findViewById(R.id.iamge_default);

                convertView.setTag(holder);
            }
            else
            {
                holder = (Holder) convertView.getTag();
            }
            final String defa = (String) default_image.get(position);

            if (defa != null)
            {
                ImageLoader.getInstance().displayImage(defa, holder.image, ImageUtil.options);

                holder.image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping a thumbnail selects it with the same last-'/' rule used for the
                        // first default and shows it in the large cover view.
                        selectedImage=defa.substring(defa.lastIndexOf("/") + 1, defa.length());
                        ImageLoader.getInstance().displayImage( defa, image_create_cover, ImageUtil.options);
                    }
                });
            }

            return convertView;
        }
    }

}
