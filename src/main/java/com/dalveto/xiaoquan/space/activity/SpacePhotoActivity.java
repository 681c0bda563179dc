/*
 * Shows a space's photo album as a list in which each list row holds up to nine media clips, laid
 * out as three rows of three, and lets the user add or delete clips. Pull-to-refresh and footer
 * loads call getPhotoAlbum, which appends fetched clips to mPhotoList and advances pageNumber;
 * SpacePhotoAdapter turns that flat list into groups. Outside edit mode the right bar button opens
 * a sheet to pick gallery images, record a video or take a photo; each result returns through
 * onActivityResult, is uploaded on an AsyncTask, and doChange puts the server's returned items at
 * the front of the list. In edit mode the same button deletes, using isCheckMap and the two
 * removal lists, which the checkbox listener, barRightSubClick and delPhoto keep in step. initView
 * dereferences qxPermission, so the launching intent has to supply the "KEY_SPACE_PERMISSION"
 * extra.
 */
package com.dalveto.xiaoquan.space.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMediaClip;
import com.dalveto.xiaoquan.model.QXPermission;
import com.dalveto.xiaoquan.utils.ActionSheetDialog;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.FileUtils;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.HubUtil;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullToRefreshView;
import com.jmolsmobile.landscapevideocapture.VideoCaptureActivity;
import com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration;
import com.jmolsmobile.landscapevideocapture.configuration.PredefinedCaptureConfigurations;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.obrovo.app.imagelib.entity.ImageBean;
import org.obrovo.app.imagelib.widget.PicSelectActivity;

/**
 * 空间相册Activity
 */
public class SpacePhotoActivity extends BaseActivity implements
        AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener {

    private static final String NO_REFRESH = "1";
    /**
     * Request code for the gallery picker; onActivityResult switches on it together with
     * TAKE_VIDEO and RESULT_LOAD_IMAGE, so the three values have to stay distinct.
     */
    private static final int READ_REQUEST_CODE = 42;
    /**
     * Clips per adapter row. getCount, getView and the view tags all multiply or divide by it, and
     * the ViewHolder arrays and the inflated layout have exactly nine slots in three rows, so
     * changing it also means changing the layout and the i / 3 row arithmetic in getView.
     */
    private static final int PHOTO_NUMBER_PER_GROUP = 9;

    public static final String TAG = ".SpacePhotoActivity";
    private static final int TAKE_VIDEO = 0;
    private static final int RESULT_LOAD_IMAGE = 1;
    /**
     * Clips in display order: uploads are inserted at the front by doChange, paged loads are
     * appended at the back. A flat index into it is row position * PHOTO_NUMBER_PER_GROUP + slot.
     */
    private List<QXMediaClip> mPhotoList;
    private ListView mListView;
    private AbPullToRefreshView pullRefreshView;
    private SpacePhotoAdapter adapter;
    /**
     * Checked state keyed by the flat clip index; getView reads an absent key as unchecked. The
     * adapter constructor creates it, so it stays null until initView has built the adapter.
     */
    public Map<Integer, Boolean> isCheckMap;
    private DialogUtil dialogUtil;
    private String mSpaceId;
    private QXPermission qxPermission;

    /**
     * Next page requested by a footer load; reset to 1 by a header refresh and incremented only
     * when a page returns at least one clip.
     */
    private int pageNumber = 1;
    /**
     * Ids sent to the server on delete. removePhotoUrlList holds the matching clip objects, in the
     * same order, so they can be removed from mPhotoList once the delete succeeds.
     */
    private ArrayList<String> removePhotoIdList = new ArrayList<String>();
    private ArrayList<QXMediaClip> removePhotoUrlList = new ArrayList<QXMediaClip>();
    /**
     * When true the right main button deletes and each visible clip shows its checkbox.
     */
    private boolean mIsEditMode = false;
    private HashMap<String, Thread> m_mapCreateVideoThumbThread = new HashMap<String, Thread>();
    private Uri photoUri;
    /**
     * Local file the camera app is told to write to. It is saved in onSaveInstanceState and
     * restored in onCreate, so the RESULT_LOAD_IMAGE branch can still find the file if the
     * activity is recreated while the camera is in front.
     */
    private String path;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target path written by onSaveInstanceState.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
        setContentView(R.layout.fragment_space_photo);
        if (getIntent() != null) {
            mSpaceId = getIntent().getStringExtra("SPACE_ID");
            qxPermission=(QXPermission) getIntent().getSerializableExtra(
                    "KEY_SPACE_PERMISSION");
        }
        // initView reads qxPermission, so the intent extras have to be read before it runs.
        initView();
        // mPhotoList is created after initView builds the adapter, so the adapter constructor sees
        // null and starts with an empty isCheckMap.
        mPhotoList = new ArrayList<QXMediaClip>();
        // Puts the refresh view into its header-refreshing state; the page-1 request itself is
        // made by onHeaderRefresh, which initView registered.
        pullRefreshView.headerRefreshing();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }

    /**
     * Returns the text after the last forward or back slash, whichever comes later: "a/b\\c.jpg"
     * gives "c.jpg", a string with neither slash comes back unchanged, and a trailing slash gives
     * an empty string. A null argument throws.
     */
    public static String getFileNameFromUrl(String strUrl) {
        int pos1 = strUrl.lastIndexOf('/');
        int pos2 = strUrl.lastIndexOf('\\');
        int pos = Math.max(pos1, pos2);
        return (pos < 0) ? strUrl : strUrl.substring(pos + 1);
    }

    @Override
    protected void barRightClick() {
        // The right main button has two roles: in edit mode it asks for confirmation and deletes
        // the checked clips, doing nothing when none are checked; otherwise it opens the sheet for
        // adding media.
        if (mIsEditMode) {
            if (removePhotoIdList != null && removePhotoIdList.size() > 0) {
                new AlertDialog.Builder(SpacePhotoActivity.this)
                        .setTitle("提示")
                        .setMessage("确定删除？")
                        .setNegativeButton("删除",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        delPhoto();
                                    }
                                })
                        .setPositiveButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
            }
        } else {
            new ActionSheetDialog(SpacePhotoActivity.this)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("从相册获取",
                            ActionSheetDialog.SheetItemColor.Lan,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // The picker returns its selection as an "images" extra,
                                    // handled in the READ_REQUEST_CODE branch.
                                    Intent intent = new Intent(SpacePhotoActivity.this, PicSelectActivity.class);
                                    startActivityForResult(intent, READ_REQUEST_CODE);
                                }
                            })
                    .addSheetItem("视频",
                            ActionSheetDialog.SheetItemColor.Lan,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // Recording goes through video(), whose result arrives under
                                    // TAKE_VIDEO.
                                    video();
                                }
                            })
                    .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Lan,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // photo() prepares the output file and launches the camera;
                                    // its result arrives under RESULT_LOAD_IMAGE.
                                    photo();
                                }
                            }).show();


        }

    }

    @Override
    protected void barRightSubClick() {
        super.barRightSubClick();

        // With an empty list edit mode is forced off and the label reset, so edit mode can't be
        // entered when there is nothing to select.
        if (mPhotoList.size() < 1) {
            mIsEditMode = false;
            createRightSubBtn("编辑");
        } else {
            // 改变标记
            mIsEditMode = mIsEditMode ? false : true;
            // Entering edit mode turns the main button into a delete button; leaving it restores
            // the camera button only for members (getIsJoin equal to "1") and hides the button
            // otherwise.
            if (mIsEditMode) {
                // 改变文字为取消
                createRightSubBtn("取消");
                createRightMainBtn(R.mipmap.btn_delete);
            } else {
                createRightSubBtn("编辑");
                if ("1".equals(qxPermission.getIsJoin())) {
                    createRightMainBtn(R.mipmap.zhaop);
                } else {
                    getRightBtn().setVisibility(View.GONE);
                }
                // Leaving edit mode resets the check flag for every index in the list and empties
                // the removal lists.
                removePhotoIdList.clear();
                removePhotoUrlList.clear();
                if (mPhotoList != null) {
                    for (int i = 0; i < mPhotoList.size(); i++) {
                        isCheckMap.put(i, false);
                    }
                }
            }
            // Rebinding shows or hides every clip's checkbox according to the new mIsEditMode.
            adapter.notifyDataSetChanged();
        }
    }

    public void initView() {

        // Builds the action bar with a back button and the title before any right buttons are
        // added.
        createActionBar().createLeftBtn().createMainTitle("相册");
        dialogUtil = getBusyDialog();
        mListView = (ListView) findViewById(R.id.space_photo_ListView);

        pullRefreshView = (AbPullToRefreshView) findViewById(R.id.pullRefreshView);
        pullRefreshView.setOnFooterLoadListener(this);
        pullRefreshView.setOnHeaderRefreshListener(this);

        // Each right button appears only when its permission flag is the string "1": getIsJoin for
        // adding media, getDelPostOrReply for the edit toggle.
        if ("1".equals(qxPermission.getIsJoin())) {
            createRightMainBtn(R.mipmap.zhaop);
        }
        if ("1".equals(qxPermission.getDelPostOrReply())) {
            createRightSubBtn("编辑");
        }


        // Creating the adapter also creates isCheckMap, so doChange, barRightSubClick and delPhoto
        // depend on initView having run first.
        adapter = new SpacePhotoAdapter();
        mListView.setAdapter(adapter);
    }

    public void video() {
        CaptureConfiguration configuration = new CaptureConfiguration(PredefinedCaptureConfigurations.CaptureResolution.RES_480P, PredefinedCaptureConfigurations.CaptureQuality.HIGH, 180, -1);
        Intent intent = new Intent(this, VideoCaptureActivity.class);
        // The configuration travels under the capture library's extra key; the recorded file's
        // name comes back under its output-filename extra and is read in the TAKE_VIDEO branch.
        intent.putExtra("com.jmolsmobile.extracaptureconfiguration", configuration);
        startActivityForResult(intent, TAKE_VIDEO);
    }

    public void photo() {
        try {
            Intent openCameraIntent = new Intent();
            openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // 这样就将文件的存储方式和uri指定到了Camera应用
            openCameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The temp directory is created when absent so the camera app can write the new file
            // into it.
            String sdcardPathDir = FileUtils.getTempPath();
            File fileDir = new File(sdcardPathDir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            // A fresh UUID name gives each capture its own file. path is kept so the
            // RESULT_LOAD_IMAGE branch can upload it when the camera returns no data Uri.
            String uuid = HubRequestHelper.genUUID();
            File file = new File(sdcardPathDir + uuid + ".jpg");
            if (file != null) {
                path = file.getPath();
                photoUri = Uri.fromFile(file);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(openCameraIntent, RESULT_LOAD_IMAGE);
            }

        } catch (Exception e) {
            // Any failure while preparing the file or starting the camera is only logged, so the
            // user sees no camera and no message.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result except cancellation is handled, chosen by request code. Each branch uploads
        // on an AsyncTask that shows the busy dialog first, and in onPostExecute hands the
        // server's "data" array to doChange, shows a toast and dismisses the dialog.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case TAKE_VIDEO:
                    final String inPath = data
                            .getStringExtra("com.jmolsmobile.extraoutputfilename");
                    // The upload below reads from inPath; this only ensures the temp directory
                    // exists.
                    File rootPath = new File(FileUtils.getTempPath());
                    if (!rootPath.exists()) {
                        rootPath.mkdir();
                    }
                    new AsyncTask<Void, Integer, JSONObject>() {

                        public void onPreExecute() {
                            dialogUtil.show();
                        }

                        public JSONObject doInBackground(Void... voids) {
                            // Gives the worker thread a Looper when it has none before the upload
                            // helpers are called.
                            if (Looper.myLooper() == null) {
                                Looper.prepare();
                            }
                            // The video is stored under a fresh UUID, and the album entry refers
                            // to it by that name with ".mp4" appended.
                            String name = HubRequestHelper.genUUID();
                            JSONObject object = null;

                            try {
                                ImageUtil.syncPutVideo(SpacePhotoActivity.this,
                                        name, inPath);
                                object = HubRequestHelper.SyncUploadVideoUrl2Album(SpacePhotoActivity.this, new String[]{name + ".mp4"}, Long.valueOf(mSpaceId));
                            } catch (Throwable e) {
                            }
                            return object;
                        }

                        @Override
                        public void onPostExecute(JSONObject result) {
                            if (result != null) {
                                doChange(result.getJSONArray("data"));
                                Toast.makeText(SpacePhotoActivity.this,
                                        "视频上传完成", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SpacePhotoActivity.this,
                                        "视频文件上传失败!", Toast.LENGTH_SHORT).show();
                            }
                            DialogUtil.dismissDialog(dialogUtil);
                        }

                    }.execute();
                    break;
                case RESULT_LOAD_IMAGE:
                    // When the result carries a Uri, its resolved file path replaces path;
                    // otherwise the file chosen in photo() is uploaded as it is.
                    if (resultCode == RESULT_OK && data != null) {
                        Uri returnUri = data.getData();
                        if (returnUri != null) {
                            // can post image
                            path = getPath(returnUri);
                        }
                    }
                    // path is passed as params[0] at execute time, so later changes to the field
                    // don't affect this upload.
                    new AsyncTask<String, Integer, JSONObject>() {

                        public void onPreExecute() {
                            dialogUtil.show();
                        }

                        public JSONObject doInBackground(String... params) {
                            if (Looper.myLooper() == null) {
                                Looper.prepare();
                            }
                            JSONObject object = null;
                            try {
                                File file = new File(params[0]);
                                String name = HubRequestHelper.genUUID();
                                // The image's dimensions, as "width_height", go into the album
                                // record together with the UUID name plus ".jpg".
                                String size = getImageSize(file);
                                ImageUtil.syncPutImage(SpacePhotoActivity.this,
                                        name, file);
                                object = HubRequestHelper.syncUploadPhotoToAlbum(
                                        SpacePhotoActivity.this, name + ".jpg",
                                        size, Long.valueOf(mSpaceId));

                            } catch (Throwable e) {
                            }
                            return object;
                        }

                        @Override
                        public void onPostExecute(JSONObject result) {
                            if (result != null) {
                                doChange(result.getJSONArray("data"));
                                Toast.makeText(SpacePhotoActivity.this,
                                        "相片上传完成", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SpacePhotoActivity.this,
                                        "相片上传失败", Toast.LENGTH_SHORT).show();
                            }
                            DialogUtil.dismissDialog(dialogUtil);
                        }

                    }.execute(path);
                    break;
                case READ_REQUEST_CODE:
                    if (data != null) {
                        // The picker's "images" extra is a list of ImageBean whose path fields are
                        // local files; an empty list starts no upload.
                        List<ImageBean> imgPaths = (List<ImageBean>) data.getSerializableExtra("images");
                        if (imgPaths.size() > 0) {
                            new AsyncTask<List<ImageBean>, Integer, JSONObject>() {

                                @Override
                                public void onPreExecute() {
                                    dialogUtil.show();
                                }

                                public JSONObject doInBackground(List<ImageBean>... params) {

                                    JSONObject object = null;
                                    if (Looper.myLooper() == null) {
                                        Looper.prepare();
                                    }

                                    // sizes and urls are parallel arrays: slot i holds the
                                    // dimensions and the ".jpg" object name of the i-th picked
                                    // image, and all of them are sent in one album request after
                                    // every image is stored.
                                    String[] sizes = new String[params[0].size()];
                                    String[] urls = new String[params[0].size()];
                                    for (int i = 0; i < params[0].size(); i++) {
                                        ImageBean imageBean = params[0].get(i);
                                        String objectName = HubRequestHelper.genUUID();
                                        try {
                                            File imgFile = new File(imageBean.path);
                                            sizes[i] = getImageSize(imgFile);
                                            urls[i] = objectName + ".jpg";
                                            ImageUtil.syncPutImage(SpacePhotoActivity.this,
                                                    objectName, imgFile);
                                        } catch (Throwable e) {
                                            return object;
                                        }
                                        int j = i + 1;
                                        publishProgress(j / params[0].size()
                                                * 100);
                                    }

                                    try {
                                        // One request registers the whole batch; any exception
                                        // leaves object null.
                                        object = HubRequestHelper
                                                .syncUploadPhotoUrl2Album(
                                                        SpacePhotoActivity.this,
                                                        urls, sizes, Long.valueOf(mSpaceId));
                                    } catch (Exception e) {
                                    }
                                    return object;
                                }

                                @Override
                                public void onPostExecute(JSONObject result) {
                                    if (result != null) {

                                        // doChange runs before the code is inspected; "200" shows
                                        // a success toast, "10060" a no-permission toast, and any
                                        // other code shows none.
                                        doChange(result.getJSONArray("data"));
                                        String code = result.getString("code");
                                        if ("200".equals(code)) {
                                            Toast.makeText(
                                                    SpacePhotoActivity.this,
                                                    "相片上传完成", Toast.LENGTH_SHORT)
                                                    .show();
                                        } else if ("10060".equals(code)) {
                                            Toast.makeText(
                                                    SpacePhotoActivity.this,
                                                    "用户没有权限操作", Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    } else {
                                        Toast.makeText(SpacePhotoActivity.this,
                                                "相片上传失败", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                    DialogUtil.dismissDialog(dialogUtil);
                                }

                            }.execute(imgPaths);

                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each returned item is inserted at index 0, so a batch lands at the top in reverse order:
     * returned [a, b] on top of [x] gives [b, a, x]. It then adds one false entry keyed by the new
     * list size and rebinds the list.
     */
    public void doChange(JSONArray data) {
        for (int i = 0; i < data.size(); i++) {
            QXMediaClip item = JSON.toJavaObject(data.getJSONObject(i),
                    QXMediaClip.class);
            mPhotoList.add(0, item);
        }
        isCheckMap.put(mPhotoList.size(), false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // After the superclass call it requests a garbage collection before walking the thread
        // map.
        System.gc();

        // Returns early when the thumbnail-thread map is null or empty.
        if (m_mapCreateVideoThumbThread == null
                || m_mapCreateVideoThumbThread.size() < 1)
            return;
        Iterator<Map.Entry<String, Thread>> iter = m_mapCreateVideoThumbThread
                .entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Thread> entry = iter.next();
            Thread value = entry.getValue();
        }
    }

    private void getPhotoAlbum(String page) {
        // page is sent as a string; the response's "photo_arr" field is parsed into clips.
        HubRequestHelper.getPhotoAlbum(SpacePhotoActivity.this, mSpaceId, "" + page,
                new HubRequestHelper.OnDataBack<JSONObject>() {

                    @Override
                    public void onData(@NonNull JSONObject pData) {

                        List<QXMediaClip> arr = JSON.parseArray(pData.getString("photo_arr"), QXMediaClip.class);
                        // A pull-to-refresh response replaces the list: pageNumber resets to 1 and
                        // mPhotoList is emptied before the page is appended, so once page 1
                        // arrives pageNumber becomes 2.
                        if (pullRefreshView.ismPullRefreshing()) {
                            pageNumber = 1;
                            mPhotoList.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // An empty page leaves pageNumber unchanged, so the next footer load asks
                        // for the same page again.
                        if (arr.size() > 0) {
                            mPhotoList.addAll(arr);
                            pageNumber++;
                            adapter.notifyDataSetChanged();
                        }

                        // Both indicators are finished on success and on failure alike, since
                        // either a header refresh or a footer load may be pending.
                        pullRefreshView.onFooterLoadFinish();
                        pullRefreshView.onHeaderRefreshFinish();
                    }

                    @Override
                    public void onFail(String code) {
                        Toast.makeText(SpacePhotoActivity.this,
                                R.string.photo_album_failure, Toast.LENGTH_SHORT)
                                .show();
                        pullRefreshView.onFooterLoadFinish();
                        pullRefreshView.onHeaderRefreshFinish();
                    }

                });
    }

    public void delPhoto() {
        // Sends removePhotoIdList to the server; only on success are the matching clip objects
        // removed from mPhotoList, using QXMediaClip's equals, and both removal lists emptied.
        HubRequestHelper.deletePhotoAlbum(SpacePhotoActivity.this, mSpaceId,
                removePhotoIdList, new HubRequestHelper.OnDataBack<JSON>() {

                    @Override
                    public void onData(@NonNull JSON pData) {

                        Toast.makeText(SpacePhotoActivity.this,
                                R.string.del_photo_succeed, Toast.LENGTH_SHORT)
                                .show();
                        mPhotoList.removeAll(removePhotoUrlList);
                        removePhotoUrlList.clear();
                        removePhotoIdList.clear();
                        adapter.notifyDataSetChanged();

                        // Edit mode stays on after a delete, so the sub button shows the cancel
                        // label; clearing isCheckMap makes every index read as unchecked at the
                        // next bind.
                        createRightSubBtn("取消");
                        isCheckMap.clear();
                    }

                    @Override
                    public void onFail(String code) {
                        // On failure the lists and check flags are left as they were, so the same
                        // selection can be deleted again.
                        Toast.makeText(SpacePhotoActivity.this,
                                R.string.del_photo_failure, Toast.LENGTH_SHORT)
                                .show();
                    }

                });
    }

    // 只读取图片边界，返回"宽_高"
    public String getImageSize(File file) {
        // With inJustDecodeBounds only the header is read and no bitmap is allocated; decodeFile
        // returns null but fills outWidth and outHeight. When the file can't be decoded both are
        // -1, which gives "-1_-1".
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options.outWidth + "_" + options.outHeight;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public String getPath(Uri uri) {
        String path = null;
        String[] proj = {MediaStore.Video.VideoColumns.DATA};
        // isKitKat is true on KitKat and later. File Uris give their path directly; document Uris
        // are resolved by id, and every other Uri goes through the DATA column query.
        boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else if (!isKitKat || !DocumentsContract.isDocumentUri(this, uri)) {
            // The first row's DATA column holds the path; the video DATA constant names the same
            // "_data" column that image rows have.
            Cursor cursor = managedQuery(uri, proj, null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        } else {
            String wholeID = DocumentsContract.getDocumentId(uri);

            // A media document id has the form "type:id": "image:1234" selects the external images
            // table and row 1234, and "video:1234" the external video table.
            String[] divide = wholeID.split(":");
            String type = divide[0];

            Uri mediaUri = null;
            if ("image".equals(type)) {
                mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
            mediaUri = ContentUris.withAppendedId(mediaUri, Long.parseLong(divide[1]));
            // The content Uri for that row is resolved to an absolute path by FileUtils.
            path = FileUtils.queryAbsolutePath(this, mediaUri);
        }


        return path;
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Requests the page held in pageNumber, which getPhotoAlbum advances after each non-empty
        // page.
        getPhotoAlbum("" + pageNumber);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // A header refresh asks for page 1; getPhotoAlbum sees the refreshing state and clears the
        // list before appending it.
        getPhotoAlbum("1");
    }


    /**
     * Each list position is a group of nine clips. The flat index position *
     * PHOTO_NUMBER_PER_GROUP + slot links a slot to mPhotoList, isCheckMap and the view tags, and
     * the adapter itself is the listener on every delete checkbox.
     */
    class SpacePhotoAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

        /**
         * Sets a false flag for each clip already in mPhotoList; when initView constructs the
         * adapter mPhotoList is still null, so the map starts empty.
         */
        private SpacePhotoAdapter() {
            isCheckMap = new HashMap<Integer, Boolean>();
            if (mPhotoList != null) {
                for (int i = 0; i < mPhotoList.size(); i++) {
                    isCheckMap.put(i, false);
                }
            }
        }

        /**
         * Ceiling division of the clip count by nine: 20 clips give 20 / 9 = 2 with remainder 2,
         * so 3 rows; 18 clips give exactly 2.
         */
        @Override
        public int getCount() {
            // 每行PHOTO_NUMBER_PER_GROUP张相片
            return (mPhotoList == null) ? 0
                    : (mPhotoList.size() % PHOTO_NUMBER_PER_GROUP == 0) ? (mPhotoList
                    .size() / PHOTO_NUMBER_PER_GROUP) : (mPhotoList.size()
                    / PHOTO_NUMBER_PER_GROUP + 1);
        }

        @Override
        public Object getItem(int position) {
            // The row position is used directly as a list index here.
            return mPhotoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                viewHolder = new ViewHolder();
                LayoutInflater mInflater = LayoutInflater.from(SpacePhotoActivity.this);
                convertView = mInflater.inflate(R.layout.listview_item_photo,
                        parent, false);
                // 每行的控件...
                viewHolder.photo_item_LinearLayout = (LinearLayout) convertView
                        .findViewById(R.id.photo_item_LinearLayout);

                // 相片控件，3张一行，最多3行....
                viewHolder.ImageView[0] = (ImageView) convertView
                        .findViewById(R.id.ImageView1);
                viewHolder.ImageView[1] = (ImageView) convertView
                        .findViewById(R.id.ImageView2);
                viewHolder.ImageView[2] = (ImageView) convertView
                        .findViewById(R.id.ImageView3);

                viewHolder.ImageView[3] = (ImageView) convertView
                        .findViewById(R.id.ImageView4);
                viewHolder.ImageView[4] = (ImageView) convertView
                        .findViewById(R.id.ImageView5);
                viewHolder.ImageView[5] = (ImageView) convertView
                        .findViewById(R.id.ImageView6);

                viewHolder.ImageView[6] = (ImageView) convertView
                        .findViewById(R.id.ImageView7);
                viewHolder.ImageView[7] = (ImageView) convertView
                        .findViewById(R.id.ImageView8);
                viewHolder.ImageView[8] = (ImageView) convertView
                        .findViewById(R.id.ImageView9);

                // 删除控件，3个一行，最多3行，跟随相片的位置对应
                viewHolder.delete_Checkbox[0] = (CheckBox) convertView
                        .findViewById(R.id.delete_CheckBox1);
                viewHolder.delete_Checkbox[1] = (CheckBox) convertView
                        .findViewById(R.id.delete_CheckBox2);
                viewHolder.delete_Checkbox[2] = (CheckBox) convertView
                        .findViewById(R.id.delete_CheckBox3);

                viewHolder.delete_Checkbox[3] = (CheckBox) convertView
                        .findViewById(R.id.delete_CheckBox4);
                viewHolder.delete_Checkbox[4] = (CheckBox) convertView
                        .findViewById(R.id.delete_CheckBox5);
                viewHolder.delete_Checkbox[5] = (CheckBox) convertView
                        .findViewById(R.id.delete_CheckBox6);

                viewHolder.delete_Checkbox[6] = (CheckBox) convertView
                        .findViewById(R.id.delete_CheckBox7);
                viewHolder.delete_Checkbox[7] = (CheckBox) convertView
                        .findViewById(R.id.delete_CheckBox8);
                viewHolder.delete_Checkbox[8] = (CheckBox) convertView
                        .findViewById(R.id.delete_CheckBox9);

                viewHolder.ivVideoFlag[0] = (ImageView) convertView.findViewById(R.id.iv_video1);
                viewHolder.ivVideoFlag[1] = (ImageView) convertView.findViewById(R.id.iv_video2);
                viewHolder.ivVideoFlag[2] = (ImageView) convertView.findViewById(R.id.iv_video3);
                viewHolder.ivVideoFlag[3] = (ImageView) convertView.findViewById(R.id.iv_video4);
                viewHolder.ivVideoFlag[4] = (ImageView) convertView.findViewById(R.id.iv_video5);
                viewHolder.ivVideoFlag[5] = (ImageView) convertView.findViewById(R.id.iv_video6);
                viewHolder.ivVideoFlag[6] = (ImageView) convertView.findViewById(R.id.iv_video7);
                viewHolder.ivVideoFlag[7] = (ImageView) convertView.findViewById(R.id.iv_video8);
                viewHolder.ivVideoFlag[8] = (ImageView) convertView.findViewById(R.id.iv_video9);

                viewHolder.row[0] = (LinearLayout) convertView.findViewById(R.id.ll_row1);
                viewHolder.row[1] = (LinearLayout) convertView.findViewById(R.id.ll_row2);
                viewHolder.row[2] = (LinearLayout) convertView.findViewById(R.id.ll_row3);
                convertView.setTag(viewHolder);
            } else {
                // 利用convertView
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // All nine slots are rebound on every call, so a recycled row never keeps a previous
            // group's clips or check states.
            for (int i = 0; i < PHOTO_NUMBER_PER_GROUP; i++) {
                // View的引用...
                ImageView ivPic = viewHolder.ImageView[i];
                ivPic.setVisibility(View.VISIBLE);
                // The image and checkbox tags hold the flat index that onPicClick and
                // onCheckedChanged read back; for row 2, slot 4 that is 2 * 9 + 4 = 22.
                ivPic.setTag(position * PHOTO_NUMBER_PER_GROUP + i);
                ivPic.setTag(R.id.tag_imageview_url, "");

                CheckBox chkDel = viewHolder.delete_Checkbox[i];
                chkDel.setTag(position * PHOTO_NUMBER_PER_GROUP + i);
                // The checked state is synced from isCheckMap before the listener is attached, so
                // binding a recycled box never changes the removal lists.
                chkDel.setOnCheckedChangeListener(null);
                chkDel.setChecked(Boolean.TRUE.equals(isCheckMap.get(position * PHOTO_NUMBER_PER_GROUP + i)));
                chkDel.setOnCheckedChangeListener(this);

                ImageView ivVideoFlag = viewHolder.ivVideoFlag[i];

                // Slots past the end of mPhotoList are hidden, and a row layout is shown or hidden
                // while binding its first slot (i = 0, 3, 6). With 20 clips the last group shows
                // slots 0 and 1 and only its first row.
                if (position * PHOTO_NUMBER_PER_GROUP + i < mPhotoList.size()) {
                    // 填充数据
                    if (i % 3 == 0) {
                        viewHolder.row[i / 3].setVisibility(View.VISIBLE);
                    }
                    String strFileUrl = mPhotoList.get(position
                            * PHOTO_NUMBER_PER_GROUP + i).getPath();
                    // A path ending in ".jpg" is loaded as an image with
                    // "@base@tag=imgScale&w=250" appended. Any other path is treated as a video:
                    // the play flag is shown and the cover is loaded from the path with ".mp4"
                    // replaced by "_c.jpg", so "x.mp4" becomes "x_c.jpg".
                    if (strFileUrl.endsWith(".jpg")) {
                        ivVideoFlag.setVisibility(View.GONE);
                        ImageLoader.getInstance().displayImage(strFileUrl + "@base@tag=imgScale&w=250", ivPic, ImageUtil.options);
                        ivPic.setOnClickListener(onPicClick);
                    } else {
                        ivVideoFlag.setVisibility(View.VISIBLE);
                        ivPic.setImageResource(R.drawable.default_img);
                        ivPic.setOnClickListener(onPicClick);

                        ImageLoader.getInstance().displayImage(
                                strFileUrl.replace(".mp4", "_c.jpg"), ivPic, ImageUtil.options);


                    }

                    // In edit mode the button drawable is set from isCheckMap, matching the
                    // checked state synced above.
                    if (mIsEditMode) {// 多选状态
                        if (isCheckMap != null
                                && isCheckMap.containsKey(position
                                * PHOTO_NUMBER_PER_GROUP + i)
                                && isCheckMap.get(position
                                * PHOTO_NUMBER_PER_GROUP + i)) {
                            chkDel.setButtonDrawable(getResources().getDrawable(R.drawable.selected));
                        } else {
                            chkDel.setButtonDrawable(getResources().getDrawable(R.drawable.noselected));
                        }
                        chkDel.setVisibility(View.VISIBLE);
                    } else {// 正常状态
                        // Outside edit mode setChecked(false) runs with the listener attached, so
                        // a box that was checked fires onCheckedChanged, which records false and
                        // drops its clip from both removal lists.
                        chkDel.setChecked(false);
                        chkDel.setVisibility(View.GONE);
                    }
                } else {// 不存在的位置置空
                    ivPic.setImageBitmap(null);
                    ivPic.setVisibility(View.GONE);
                    chkDel.setVisibility(View.GONE);
                    if (i % 3 == 0) {
                        viewHolder.row[i / 3].setVisibility(View.GONE);
                    }
                }
            }

            // Row heights come from the screen width: the first and third rows get two thirds of
            // it and the middle row one third, so a 1080-pixel-wide screen gives 720, 360 and 720.
            int width = getResources().getDisplayMetrics().widthPixels;
            viewHolder.row[0].setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, width * 2 / 3));
            viewHolder.row[1].setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, width / 3));
            viewHolder.row[2].setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, width * 2 / 3));
            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            int Tag = (Integer) buttonView.getTag();
            isCheckMap.put(Tag, isChecked);
            if (isChecked) {
                buttonView.setButtonDrawable(getResources().getDrawable(R.drawable.selected));
            } else {
                buttonView.setButtonDrawable(getResources().getDrawable(R.drawable.noselected));
            }
            if (isChecked) {// 需要删除的
                removePhotoUrlList.add(mPhotoList.get(Tag));
                removePhotoIdList.add(mPhotoList.get(Tag).getId());

            } else {// 取消删除的...
                // remove(Object) drops only the first equal entry in each list.
                removePhotoUrlList.remove(mPhotoList.get(Tag));
                removePhotoIdList.remove(mPhotoList.get(Tag).getId());
            }

        }

        /**
         * Opens the viewer over all of mPhotoList, starting at the flat index stored in the tapped
         * image's tag.
         */
        private View.OnClickListener onPicClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                HubUtil.showImage(SpacePhotoActivity.this, mPhotoList, position);
            }

        };

        /**
         * Holds each slot's views by slot index 0 to 8, plus the three row layouts, each spanning
         * three slots.
         */
        class ViewHolder {
            LinearLayout photo_item_LinearLayout;
            ImageView[] ImageView = new ImageView[PHOTO_NUMBER_PER_GROUP];
            CheckBox[] delete_Checkbox = new CheckBox[PHOTO_NUMBER_PER_GROUP];
            ImageView[] ivVideoFlag = new ImageView[PHOTO_NUMBER_PER_GROUP];
            LinearLayout[] row = new LinearLayout[3];
        }
    }


}
