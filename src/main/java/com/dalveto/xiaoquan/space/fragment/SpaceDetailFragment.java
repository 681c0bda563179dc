/*
 * Shows one space's post timeline in a pull-to-refresh list, under a header with the space's
 * background image, a search entry and an album entry, and routes the host's two action-bar
 * buttons by membership. The space id arrives in the fragment arguments and is kept in
 * qxSpaceInfo, which nearly every request and screen launch reads. initView builds the list,
 * starts the membership fetch and sets isFlush, so the first onResume asks the list to
 * auto-refresh; onRefresh and onLoadMore then feed qxPostList through getTimeLine, tracking pages
 * in page. DetailListAdapter draws original posts and reposts from that list, and uses the shared
 * praiseCount field to apply like toggles at once and roll them back when the request fails.
 * Camera, gallery and crop results chain through onActivityResult to an upload, and a local
 * broadcast can replace the whole space object.
 */
package com.dalveto.xiaoquan.space.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.BaseFragment;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMediaClip;
import com.dalveto.xiaoquan.model.QXPermission;
import com.dalveto.xiaoquan.model.QXPost;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.model.QXVote;
import com.dalveto.xiaoquan.space.activity.InviteFriendsCircleActivity;
import com.dalveto.xiaoquan.space.activity.JoinSpaceActivity;
import com.dalveto.xiaoquan.space.activity.NewPostActivity;
import com.dalveto.xiaoquan.space.activity.PostDetailActivity;
import com.dalveto.xiaoquan.space.activity.SpaceMemberListActivity;
import com.dalveto.xiaoquan.space.activity.SpacePhotoActivity;
import com.dalveto.xiaoquan.space.activity.SpaceSearchActivity;
import com.dalveto.xiaoquan.space.activity.SpaceSettingActivity;
import com.dalveto.xiaoquan.utils.AtLinkText;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.FileUtils;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.HubUtil;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.StringUtil;
import com.dalveto.xiaoquan.utils.activity.ImageShowActivity;
import com.dalveto.xiaoquan.utils.activity.WebviewActivity;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbOnListViewListener;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullListView;
import com.dalveto.xiaoquan.utils.view.FixTouchConsumeTextView;
import com.dalveto.xiaoquan.utils.view.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SpaceDetailFragment extends BaseFragment implements AbOnListViewListener,
        BaseActivity.ActionBarListener {

    public static final String TAG = ".SpaceDetailFragment";
    /**
     * Holds the "uuid" value returned by the last upload in the crop branch of onActivityResult,
     * which is then used as the key of the image shown in circleImageView.
     */
    private String image_url = "";
    private static final String NO_DATA = "1";
    /**
     * The three request codes (0, 1 and 2) are told apart only by value in onActivityResult's
     * switch, so they must stay distinct.
     */
    private static final int CUT_PHOTO_REQUEST_CODE = 2;
    private static final int RESULT_LOAD_IMAGE = 1;
    private static final int TAKE_PICTURE = 0;
    /**
     * Public and static, so it is shared by every instance of this fragment and can be set from
     * any class. onResume reads it, runs one auto-refresh and clears it again.
     */
    public static boolean isFlush = false;
    /**
     * Output location handed to the camera in photo(). It is written to the saved state and
     * restored in onCreate, so the TAKE_PICTURE branch can still find it if the activity was
     * recreated while the camera app was in front.
     */
    private Uri photoUri;
    private DialogUtil dialogUtil;
    /**
     * File path of the latest camera or crop output. photo() sets it first, then startPhotoZoom
     * overwrites it with the crop target, so the CUT_PHOTO_REQUEST_CODE branch uploads the cropped
     * file.
     */
    private String path;
    private ImageView image_photo, redCircle, image_detail_bg;
    private TextView edit_spacedetail_search;
    private BaseActivity baseActivity;

    private View mPhotoHeader;
    private AbPullListView mCardListView;
    /**
     * Backing list for DetailListAdapter. A response that arrives during a pull refresh clears it,
     * and a load-more response appends to it.
     */
    private List<QXPost> qxPostList;
    /**
     * Number of the next page to request. It is reset to 1 and then increased on every successful
     * timeline response, so after the first refresh it holds 2.
     */
    private int page = 1;
    /**
     * 当前的space
     */
    private QXSpace qxSpaceInfo;
    /**
     * Adapter for the post list. It reads qxPostList directly, so notifyDataSetChanged must follow
     * every change to that list.
     */
    private DetailListAdapter mDetailAdapter;
    /**
     * Stays null until getIsJoin's callback arrives. right() and subRight() treat "1" as
     * membership and any other value as not joined.
     */
    private String isJoin;
    /**
     * Parsed from the same response as isJoin and passed to the search and album screens. It is
     * still null if those screens are opened before the response arrives.
     */
    private QXPermission qxPermission;
    private CircleImageView circleImageView;

    //根据spaceId创建实例
    public static SpaceDetailFragment newInstance(String spaceId) {
        SpaceDetailFragment fragment = new SpaceDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("SPACE_ID", spaceId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 获取是否加入圈子信息
     */
    private void getIsJoin() {
        HubRequestHelper.getSpacePermOrRelation(getActivity(), qxSpaceInfo.getId().toString(), new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(JSONObject pData) {
                // Membership is taken from the "isJoin" key of the same JSON that is mapped into
                // QXPermission.
                isJoin = pData.getString("isJoin");
                qxPermission = JSON.toJavaObject(pData, QXPermission.class);
            }

            @Override
            public void onFail(String code) {

            }
        });
    }

    /**
     * 弹出dialog，你还没有加入圈子
     */

    private void showJoinDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage("你还没有加入圈子")
                .setNegativeButton("暂不加入", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("立即加入", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), JoinSpaceActivity.class);
                        intent.putExtra("SPACE_ID", qxSpaceInfo.getId().toString());
                        startActivity(intent);
                    }
                })
                .create()
                .show();
    }

    /**
     * 搜索接口
     *
     * @param index
     * @param keyWord
     */
    private void searchPost(int index, String keyWord) {
        HubRequestHelper.seachSpaceDetail(getActivity(), index, qxSpaceInfo.getId(), keyWord, new HubRequestHelper.OnDataBack<JSON>() {
            @Override
            public void onData(@NonNull JSON pData) {

                Toast.makeText(getActivity().getApplicationContext(), "获取圈子详情成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(String code) {
                Toast.makeText(getActivity().getApplicationContext(), "获取圈子详情失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 获取圈子帖子列表
     *
     * @param index
     */
    private void getTimeLine(String index) {
        HubRequestHelper.getBrandSpaceDetail(
                baseActivity,
                qxSpaceInfo.getId().toString(),
                index,
                new HubRequestHelper.OnDataBack<JSONObject>() {
                    @Override
                    public void onData(JSONObject pData) {
                        // Only a response that belongs to a pull refresh replaces the list. Any
                        // other response is treated as the next page and appended.
                        if (mCardListView.ismPullRefreshing()) {
                            qxPostList.clear();
                            page = 1;
                        }
                        page++;
                        // Posts are read from the "spacePost_arr" array of the response.
                        qxPostList.addAll(JSON.parseArray(pData.getString("spacePost_arr"), QXPost.class));
                        mDetailAdapter.notifyDataSetChanged();
                        // Both indicators are stopped on success and on failure, so neither a
                        // refresh nor a load-more spinner is left running.
                        mCardListView.stopLoadMore();
                        mCardListView.stopRefresh();
                    }

                    @Override
                    public void onFail(String code) {
                        mCardListView.stopLoadMore();
                        mCardListView.stopRefresh();
                    }
                });
    }

    /**
     * 获取圈子信息
     */
    private void getSpaceInfo() {
        HubRequestHelper.getSpaceInfo(getActivity(), qxSpaceInfo.getId().toString(), new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                // The response is mapped into a new QXSpace. Copying the old id back keeps getId()
                // stable for all later requests, whatever id the parsed object holds.
                Long id = qxSpaceInfo.getId();
                qxSpaceInfo = JSON.toJavaObject(pData, QXSpace.class);
                qxSpaceInfo.setId(id);
                //title 更新
                baseActivity.createMainTitle(qxSpaceInfo.getName());
                //图片更新
                ImageLoader.getInstance().displayImage(qxSpaceInfo.getImage(), image_detail_bg, ImageUtil.options);
                //圈子是否有更新
                redCircle.setVisibility(qxSpaceInfo.getHasNews().equals(1) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(String code) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        if (getArguments() != null) {
            // The space object is created only once and keeps its state if onCreate runs again on
            // the same instance.
            if (qxSpaceInfo == null){
                qxSpaceInfo = new QXSpace();
            }
            // The argument string is parsed here. A missing or non-numeric "SPACE_ID" makes
            // Long.valueOf throw.
            qxSpaceInfo.setSpaceId(Long.valueOf(getArguments().getString("SPACE_ID")));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, under the same "photoUri" key.
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFlush) {
            mCardListView.autoRefresh();
            isFlush = false;
        }
        // 设置圈子名字
        if (qxSpaceInfo != null && (!("").equals(qxSpaceInfo.getName()) && qxSpaceInfo.getName() != null)) {
            baseActivity.createMainTitle(qxSpaceInfo.getName());
        }
    }


    @Override
    protected View initView(LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.fragment_space_detail2, null);
        baseActivity.createMainTitle("圈子详情");
        qxPostList = new ArrayList<>();
        isFlush = true;
        mCardListView = (AbPullListView) view.findViewById(R.id.card_listView);
        // 获取头部view
        mPhotoHeader = LayoutInflater.from(getActivity()).inflate(R.layout.listview_header_photo, null, false);
        // The header is added as not selectable, so it does not react to item clicks. It still
        // takes position 0 in the list.
        mCardListView.addHeaderView(mPhotoHeader, null, false);
        redCircle = (ImageView) mPhotoHeader.findViewById(R.id.redCircle);
        edit_spacedetail_search = (TextView) mPhotoHeader.findViewById(R.id.edit_spacedetail_search);
        image_photo = (ImageView) mPhotoHeader.findViewById(R.id.image_photo);
        //圈子的背景图
        image_detail_bg = (ImageView) mPhotoHeader.findViewById(R.id.image_detail_bg);
        // An alpha of 180 out of 255 makes the search and album backgrounds partly see-through
        // over the background image.
        edit_spacedetail_search.getBackground().setAlpha(180);
        image_photo.getBackground().setAlpha(180);
        edit_spacedetail_search.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getActivity(), "xq_enter_search");
                        Intent intent = new Intent(getActivity(), SpaceSearchActivity.class);
                        intent.putExtra("SPACE_ID", qxSpaceInfo.getId().toString());
                        // Passes qxPermission as it stands. It is still null if the membership
                        // response has not arrived yet.
                        intent.putExtra("KEY_SPACE_PERMISSION", qxPermission);
                        startActivity(intent);
                    }
                });
        image_photo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getActivity(), "xq_enter_album");
                        // Hides the "news" dot as soon as the album is opened, without waiting for
                        // a new space-info fetch.
                        redCircle.setVisibility(View.GONE);
                        Intent intent = new Intent(getActivity(), SpacePhotoActivity.class);
                        intent.putExtra("SPACE_ID", qxSpaceInfo.getId().toString());
                        intent.putExtra("KEY_SPACE_PERMISSION", qxPermission);
                        startActivity(intent);
                    }
                }
        );

        // 填充数据
        mDetailAdapter = new DetailListAdapter();
        mCardListView.setAdapter(mDetailAdapter);
        // Registers this fragment as the list's refresh and load-more listener, which makes
        // onRefresh and onLoadMore the entry points for loading data.
        mCardListView.setAbOnListViewListener(this);

        // Started as soon as the view exists, so membership is usually known before the user taps
        // an action-bar button.
        getIsJoin();
        mCardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(getActivity(), "xq_enter_post");
                // 点击帖子跳到帖子详情页面
                QXPost post = (QXPost) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                intent.putExtra("POST_ID", post.getId().toString());
                intent.putExtra("SPACE_ID", qxSpaceInfo.getId().toString());
                startActivity(intent);
            }
        });

        return view;
    }
    /**
     * 圈子聊天入口，目前不做任何操作.
     */
    private void goConversationSpace() {

        if (qxSpaceInfo.getId() != null && qxSpaceInfo.getId().equals("")) {
        }
    }

    /**
     * A new popup is built on every call. It is as wide as the mycircle_width dimension and as
     * tall as its content. Each of its items closes the popup after starting its screen.
     */
    private PopupWindow settingpop(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.setting_detail, null, false);
        TextView text_invite = (TextView) view.findViewById(R.id.text_invite);
        TextView text_quanzi = (TextView) view.findViewById(R.id.text_quanzi);
        TextView text_liaotian = (TextView) view.findViewById(R.id.text_liaotian);
        TextView text_detail_setting = (TextView) view.findViewById(R.id.text_detail_setting);
        PopupWindow pop = new PopupWindow(
                view,
                (int) this.getResources().getDimension(R.dimen.mycircle_width),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                false);
        //设置popupWindow后退健事件
        pop.setBackgroundDrawable(new BitmapDrawable());//设置所这两个属性才能pop外部监听到事件
        pop.setOutsideTouchable(true);
        // Focus lets the popup take the back key. Together with the background drawable and
        // outside touch, taps outside or pressing back close it.
        pop.setFocusable(true);

        //邀请好友
        text_invite.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //友盟事件分析
                        MobclickAgent.onEvent(getActivity(), "xq_enter_menu_invite");
                        Intent intent = new Intent(baseActivity, InviteFriendsCircleActivity.class);
                        intent.putExtra("SPACE_ID", qxSpaceInfo.getId().toString());
                        startActivity(intent);
                        pop.dismiss();
                    }
                });
        //模块设置
        text_detail_setting.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), SpaceSettingActivity.class);
                        intent.putExtra("SPACE_ID", qxSpaceInfo.getId().toString());
                        startActivity(intent);
                        pop.dismiss();
                    }
                });
        //聊天
        text_liaotian.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goConversationSpace();
                        pop.dismiss();
                    }
                });
        //成员列表
        text_quanzi.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getActivity(), "xq_enter_menu_member");
                        Intent intent = new Intent(getActivity(), SpaceMemberListActivity.class);
                        intent.putExtra("SPACE_ID", qxSpaceInfo.getId().toString());
                        startActivity(intent);
                        pop.dismiss();
                    }
                }
        );
        return pop;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        baseActivity = (BaseActivity) context;
        baseActivity.registBarListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalveto.UPDATE_SPACE_INFO");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onRefresh() {
        if (qxSpaceInfo.getName() == null) {
            getSpaceInfo();
        }
        getTimeLine("1");
    }

    @Override
    public void onLoadMore() {
        getTimeLine(String.valueOf(page));
    }

    @Override
    public void right() {
        if (isJoin == null || "".equals(isJoin)) {
            getIsJoin();
            return;
        }
        if (isJoin.equals("1")) {
            MobclickAgent.onEvent(getActivity(), "xq_enter_menu");
            PopupWindow pop = settingpop(baseActivity);
            pop.showAsDropDown(baseActivity.getRightSubBtn(), 0, 0);
        } else {
            showJoinDialog();
        }
    }

    @Override
    public void subRight() {
        // isJoin 尚未获取时不处理
        if (isJoin == null) {
            return;
        }
        if (isJoin.equals("1")) {
            MobclickAgent.onEvent(getActivity(), "xq_enter_new");
            Intent post = new Intent(getActivity(), NewPostActivity.class);
            // Starts the new-post screen with type "copy" and the current space id.
            post.putExtra("type", "copy");
            post.putExtra("SPACE_ID", qxSpaceInfo.getId().toString());
            startActivity(post);
        } else {
            showJoinDialog();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        baseActivity.unRegistBarListener();

    }

    /**
     * Opens the user card for the given user id within the current space.
     */
    private void showUserInfoDialog(String id) {
        HubUtil.showUserInfo(baseActivity, id, qxSpaceInfo.getId()
                .toString());
    }

    /**
     * Launches the camera only when external storage is mounted. The photo goes to a new
     * UUID-named JPEG under hub/tempImage. If storage is not mounted, no file is created and
     * nothing is launched. Any exception is printed and otherwise ignored.
     */
    public void photo() {
        try {
            // 调用系统相机拍照
            Intent openCameraIntent = new Intent();
            openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            openCameraIntent.addCategory("android.intent.category.DEFAULT");
            // 保存照片的文件夹
            String sdcardState = Environment.getExternalStorageState();
            String sdcardPathDir = Environment.getExternalStorageDirectory().getPath() + "/" + "hub/tempImage/";
            File file = null;

            if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
                // 有sd卡，是否有目标文件夹
                File fileDir = new File(sdcardPathDir);
                if (!fileDir.exists()) {
                    // 没有文件夹，创建文件夹
                    fileDir.mkdirs();
                }
                // 照片的命名，目标文件夹下，以UUID为名称，即可确保每张照片名称不相同。
                String uuid = HubRequestHelper.genUUID();
                file = new File(sdcardPathDir + uuid + ".JPEG");
            }

            // 勾起照相程序
            if (file != null) {
                // path and photoUri are recorded before the camera starts, because the
                // TAKE_PICTURE result is matched to this file only through photoUri.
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
     * Sends the image at uri to a crop activity and asks for a square result written to a new
     * UUID-named JPG in FileUtils' temp path. That location also replaces path, so the upload step
     * reads the cropped file.
     */
    private void startPhotoZoom(Uri uri) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyyMMddhhmmss");
        sDateFormat.format(new Date());

        if (!FileUtils.isFileExist("")) {
            FileUtils.createSDDir("");
        }
        String uuid = HubRequestHelper.genUUID();
        path = FileUtils.getTempPath() + uuid + ".JPG";
        Uri imageUri = Uri.parse("file://" + FileUtils.getTempPath() + uuid + ".JPG");

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // An aspect ratio of 1:1 with an output of 480 by 480 pixels produces a square image.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 480);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);
        // With return-data false the cropper writes to EXTRA_OUTPUT instead of returning the
        // bitmap in the result intent, so the result is read from path.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case TAKE_PICTURE:
                startPhotoZoom(photoUri);
                break;

            case RESULT_LOAD_IMAGE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (null != uri) {
                        startPhotoZoom(uri);
                    }
                }
                break;

            case CUT_PHOTO_REQUEST_CODE:
                /**** 更改头像 *************/
                File file = new File(path);
                ImageUtil.uploadImage(getActivity(), file, HubRequestHelper.genUUID(), new HubRequestHelper.OnDataBack<JSONObject>() {
                    @Override
                    public void onData(JSONObject pData) {
                        // The upload response's "uuid" value becomes the key of the displayed
                        // image.
                        image_url = pData.getString("uuid");
                        ImageLoader.getInstance().displayImage("http://s3-01.kssws.ks-cdn.com/" + image_url, circleImageView);
                    }

                    @Override
                    public void onFail(String code) {

                    }
                });
                break;
            default:
                break;
        }
    }

    private void playVideo(String videoPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = "video/*";
        Uri uri = Uri.parse(videoPath);
        intent.setDataAndType(uri, type);
        PackageManager packageManager = getActivity().getPackageManager();
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent); //方法必须判断是否存在再进行，否则出错ActivityNotFindException
        }
    }

    /**
     * Shared by every like button in both row types. Each click handler sets it from its own post
     * just before calling clickPrise, which takes a snapshot of it.
     */
    int praiseCount = 0;
    /**
     * Replaces qxSpaceInfo with the serializable "space_info" extra. The replacement includes the
     * id that every request and intent reads.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            qxSpaceInfo = (QXSpace) intent.getSerializableExtra("space_info");
        }
    };

    /**
     * 横向滚动条适配器
     */
    private class HoriImageAdapter extends BaseAdapter {
        private List<QXMediaClip> photoInfos;

        public HoriImageAdapter(List<QXMediaClip> photoInfos) {
            this.photoInfos = photoInfos;

        }

        @Override
        public int getCount() {
            return photoInfos == null ? 0 : photoInfos.size();

        }

        @Override
        public Object getItem(int position) {

            return photoInfos == null ? null : photoInfos.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Uses the position as the id, or 0 when the list is null or empty.
            return (photoInfos == null || photoInfos.size() == 0) ? 0 : position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            //图片或者MP4
            final String mph = photoInfos.get(position).getUri();
            Hori_Hodler h;
            if (convertView == null) {

                h = new Hori_Hodler();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.hori_image_item, parent, false);
                h.image = (ImageView) convertView.findViewById(R.id.iamge_hori_image);
                h.mp4Icon = (ImageView) convertView.findViewById(R.id.mp4Icon);
                convertView.setTag(h);
            } else {
                h = (Hori_Hodler) convertView.getTag();
            }
            /**
             * 显示图片
             */
            if (mph.endsWith(".jpg")) {
                // The thumbnail URI comes from replacing ".jpg", for example "p/a.jpg" becomes
                // "p/a_m.jpg". String.replace changes every occurrence in the string, not only the
                // last one.
                ImageLoader.getInstance().displayImage(
                        mph.replace(".jpg", "_m.jpg"),
                        h.image, ImageUtil.options);
                // Clears the video icon, which a recycled row may still show from an MP4 entry.
                h.mp4Icon.setImageResource(0);
                h.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent(getActivity(), ImageShowActivity.class);
                        // photo2list runs before index is read on the next line, because it sets
                        // index as a side effect.
                        mIntent.putExtra("data", photo2list(photoInfos, position));
                        mIntent.putExtra("postion", index);
                        startActivity(mIntent);
                    }
                });
            }
            /**
             * 显示MP4
             */
            else if (mph.endsWith(".mp4")) {
                // A video's cover image lives next to it, with "_c.jpg" in place of ".mp4".
                ImageLoader.getInstance().displayImage(mph.replace(".mp4", "_c.jpg"), h.image, ImageUtil.options);
                h.mp4Icon.setImageResource(R.drawable.video);
                h.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVideo(mph);
                    }
                });
            }
            return convertView;
        }


        /**
         * 判断图片的点击位置
         *
         * @param photoInfos
         * @return
         */
        private int index;

        /**
         * Keeps only ".jpg" entries, in order, so the viewer pages through images and skips
         * videos.
         */
        private ArrayList<QXMediaClip> photo2list(List<QXMediaClip> photoInfos, int postion) {
            ArrayList<QXMediaClip> list = new ArrayList<>();
            for (int i = 0; i < photoInfos.size(); i++) {
                if (photoInfos.get(i).getUri().endsWith(".jpg")) {
                    list.add(photoInfos.get(i));
                    if (postion == i) {
                        // 位置取在图片列表中的下标
                        index = list.size() - 1;
                    }
                }
            }
            return list;
        }
    }

    /**
     * View holder kept in each strip item's tag, so recycled views skip the findViewById calls.
     */
    class Hori_Hodler {
        ImageView image;
        ImageView mp4Icon;
    }

    /**
     * 获取圈子内容列表适配器
     */
    private class DetailListAdapter extends BaseAdapter {
        private static final int TYPE_1 = 0;
        private static final int TYPE_2 = 1;

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return qxPostList == null ? 0 : qxPostList.size();
        }

        @Override
        public QXPost getItem(int position) {
            return qxPostList == null ? null : qxPostList.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            return this.getItem(position).getPostType() == 1 ? TYPE_1 : TYPE_2;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Every value shown below is rebound on each call, because convertView may still carry
            // another post's images, texts and listeners.
            final QXPost qxPostInfo = this.getItem(position);
            switch (getItemViewType(position)) {
                case TYPE_1:
                    final Hodler holderType1;
                    if (convertView == null) {
                        holderType1 = new Hodler();
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.spacedetail_item, parent, false);
                        holderType1.linear_toupiao = (LinearLayout) convertView.findViewById(R.id.linear_toupiao);
                        holderType1.detail_image = (HorizontalListView) convertView.findViewById(R.id.hori_detailimage);
                        holderType1.text_spacedetail_voting = (TextView) convertView.findViewById(R.id.text_spacedetail_voting);
                        holderType1.text_toupiao_main = (TextView) convertView.findViewById(R.id.text_toupiao_main);
                        holderType1.head = (CircleImageView) convertView.findViewById(R.id.circle_detailhead);
                        holderType1.name = (TextView) convertView.findViewById(R.id.text_circledetail_name);
                        holderType1.time = (TextView) convertView.findViewById(R.id.text_circledetail_time);
                        holderType1.info = (FixTouchConsumeTextView) convertView.findViewById(R.id.text_circledetail_info);
                        holderType1.image_spacedetail_one = (ImageView) convertView.findViewById(R.id.image_spacedetail_one);
                        holderType1.image_detailmp4 = (ImageView) convertView.findViewById(R.id.image_detailmp4);
                        holderType1.li_zan = (LinearLayout) convertView.findViewById(R.id.linear_detail_zan);
                        holderType1.li_comment = (LinearLayout) convertView.findViewById(R.id.linear_detail_comment);
                        holderType1.image_spacedetail_zan = (ImageView) convertView.findViewById(R.id.image_spacedetail_zan);
                        holderType1.zan_count = (TextView) convertView.findViewById(R.id.text_zan_count);
                        holderType1.comment_count = (TextView) convertView.findViewById(R.id.text_comment_count);
                        convertView.setTag(holderType1);
                    } else {
                        holderType1 = (Hodler) convertView.getTag();
                    }
                    // 设置帖子的图片
                    if (holderType1.detail_image != null) {
                        final List<QXMediaClip> mediaPic = qxPostInfo.getMedia();
                        // One media entry uses the single image view, several use the horizontal
                        // strip, and none hides both.
                        if (mediaPic.size() == 1) {
                            holderType1.image_spacedetail_one.setVisibility(View.VISIBLE);
                            holderType1.detail_image.setVisibility(View.GONE);
                            holderType1.image_detailmp4.setVisibility(View.GONE);
                            if (mediaPic.get(0).getUri().endsWith(".jpg")) {

                                // Loads the "_m" thumbnail of the single JPEG and clears any video
                                // icon left from recycling.
                                ImageLoader.getInstance().displayImage(mediaPic.get(0).getUri().replace(".jpg", "_m.jpg"), holderType1.image_spacedetail_one, ImageUtil.options);
                                holderType1.image_detailmp4.setImageResource(0);
                                holderType1.image_spacedetail_one.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MobclickAgent.onEvent(getActivity(), "xq_enter_photo");
                                        Intent mIntent = new Intent(getActivity(), ImageShowActivity.class);
                                        // photo2list is called before index is read, because it
                                        // writes index.
                                        mIntent.putExtra("data", photo2list(mediaPic, position));
                                        mIntent.putExtra("postion", index);
                                        startActivity(mIntent);
                                    }
                                });
                            } else if (mediaPic.get(0).getUri().endsWith(".mp4")) {
                                holderType1.image_detailmp4.setVisibility(View.VISIBLE);
                                // Sets a fixed size of 400 by 400 pixels on the video cover. It
                                // uses FrameLayout parameters, so the image's parent in this
                                // layout must be a FrameLayout.
                                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(400, 400);
                                holderType1.image_spacedetail_one.setLayoutParams(lp);
                                ImageLoader.getInstance().displayImage(mediaPic.get(0).getUri().replace(".mp4", "_c.jpg"), holderType1.image_spacedetail_one, ImageUtil.options);
                                holderType1.image_detailmp4.setImageResource(R.drawable.video);
                                holderType1.image_spacedetail_one.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MobclickAgent.onEvent(getActivity(), "xq_enter_photo");
                                        playVideo(mediaPic.get(0).getUri());
                                    }
                                });
                            }
                        } else if (mediaPic.size() > 1) {
                            //这里2个if一个hori_adapter， 因为共用，需要清空设置
                            holderType1.image_detailmp4.setImageResource(0);
                            holderType1.image_spacedetail_one.setVisibility(View.GONE);
                            holderType1.detail_image.setVisibility(View.VISIBLE);
                            // A new strip adapter is created for every bind, so a recycled strip
                            // never shows the previous post's media.
                            HoriImageAdapter adapter = new HoriImageAdapter(mediaPic);
                            holderType1.detail_image.setAdapter(adapter);
                        } else {
                            //没有图片的时候，清空
                            holderType1.image_detailmp4.setImageResource(0);
                            holderType1.image_spacedetail_one.setVisibility(View.GONE);
                            holderType1.detail_image.setVisibility(View.GONE);
                        }

                    }
                    //设置投票信息
                    if (qxPostInfo.getVote() != null) {
                        holderType1.linear_toupiao.setVisibility(View.VISIBLE);
                        QXVote qxVote = qxPostInfo.getVote();
                        holderType1.text_toupiao_main.setText(qxVote.getName());
                        if (qxVote.getIsEnd() != null) {
                            if (qxVote.getIsEnd() == 1) {
                                holderType1.text_spacedetail_voting.setText("投票已结束");
                            } else {
                                holderType1.text_spacedetail_voting.setText("投票进行中");
                            }
                        }
                    } else
                        holderType1.linear_toupiao.setVisibility(View.GONE);

                    //设置用户头像逻辑
                    ImageLoader.getInstance().displayImage(qxPostInfo.getOwnerImage().replace(".jpg", "_m.jpg"), holderType1.head, ImageUtil.options);
                    holderType1.head.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showUserInfoDialog(qxPostInfo.getOwnerId().toString());
                        }
                    });
                    // 设置用户昵称
                    holderType1.name.setText(qxPostInfo.getOwnerName());
                    // 设置置顶
                    if (qxPostInfo.getIsTop().longValue() == 1) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.top);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holderType1.name.setCompoundDrawables(null, null, drawable, null);
                    } else {
                        holderType1.name.setCompoundDrawables(null, null, null, null);
                    }
                    holderType1.time.setText(StringUtil.dataFormat(qxPostInfo.getCreateTime()));
                    // 设置内容
                    if (qxPostInfo.getContent() != null && qxPostInfo.getContent().length() > 0) {
                        holderType1.info.setVisibility(View.VISIBLE);
                    } else {
                        holderType1.info.setVisibility(View.GONE);
                    }
                    holderType1.info.setMovementMethod(FixTouchConsumeTextView.LocalLinkMovementMethod.getInstance());
                    // Mentions open the user card for the mentioned id, and links open in the
                    // in-app web view.
                    new AtLinkText(getActivity(), holderType1.info, qxPostInfo.getContent(), new AtLinkText.TextClickListener() {
                        @Override
                        public void atClick(String uid) {
                            showUserInfoDialog(uid);

                        }

                        @Override
                        public void linkCilck(String url) {
                            //网页
                            Intent in = new Intent(getActivity(), WebviewActivity.class);
                            in.putExtra("url", url);
                            getActivity().startActivity(in);
                        }
                    });

                    // 设置点赞数
                    holderType1.zan_count.setText("赞" + qxPostInfo.getPraiseCount());
                    //设置是否点过赞
                    if (qxPostInfo.getIsPraise().longValue() == 0) {
                        holderType1.image_spacedetail_zan.setBackground(getResources().getDrawable(R.drawable.zang));
                    } else {
                        holderType1.image_spacedetail_zan.setBackground(getResources().getDrawable(R.drawable.zang_one));
                    }
                    //设置评论数
                    if (qxPostInfo.getCommentCount() < 10000) {
                        holderType1.comment_count.setText("评论" + qxPostInfo.getCommentCount());
                    } else {
                        holderType1.comment_count.setText("评论10000+");
                    }

                    // Final copy of the holder, captured by the click listener so the request's
                    // callback updates this row's views.
                    final Hodler finalH = holderType1;
                    holderType1.li_zan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //友盟
                            MobclickAgent.onEvent(getActivity(), "xq_enter_good");
                            // 点赞
                            int zan = qxPostInfo.getIsPraise().intValue();
                            praiseCount = qxPostInfo.getPraiseCount().intValue();
                            if (zan == 1) {
                                clickPrise(qxPostInfo.getId(), 0, finalH.zan_count, finalH.image_spacedetail_zan);
                                qxPostInfo.setIsPraise((long) 0);
                                qxPostInfo.setPraiseCount((long) (praiseCount - 1));
                            } else {
                                clickPrise(qxPostInfo.getId(), 1, finalH.zan_count, finalH.image_spacedetail_zan);
                                qxPostInfo.setIsPraise((long) 1);
                                qxPostInfo.setPraiseCount((long) (praiseCount + 1));
                            }
                        }
                    });
                    break;
                // A repost row. The outer post supplies avatar, name, time, body, pin, likes and
                // comments. The original post supplies the space name, original author, body, vote
                // and photo count. When getOriginalInfo is null, nothing in the row is rebound.
                case TYPE_2:
                    final Hodler holderType2;
                    if (convertView == null) {
                        holderType2 = new Hodler();
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.spacedetail_zhuanfa_item, parent, false);
                        holderType2.circle_zhuanfa_detailhead = (CircleImageView) convertView.findViewById(R.id.circle_zhuanfa_detailhead);
                        holderType2.linear_zhuanfa_toupiao = (LinearLayout) convertView.findViewById(R.id.linear_zhuanfa_toupiao);
                        holderType2.linear_zhuanfa_zhaungbi = (LinearLayout) convertView.findViewById(R.id.linear_zhuanfa_zhaungbi);
                        holderType2.text_zhuanfa_tiename = (TextView) convertView.findViewById(R.id.text_zhuanfa_tiename);
                        holderType2.text_zhuanfa_name = (TextView) convertView.findViewById(R.id.text_zhuanfa_name);
                        holderType2.text_zhuanfa_info = (TextView) convertView.findViewById(R.id.text_zhuanfa_info);
                        holderType2.text_zhuanfa_toupiao_main = (TextView) convertView.findViewById(R.id.text_zhuanfa_toupiao_main);
                        holderType2.text_zhaunfa_photo_count = (TextView) convertView.findViewById(R.id.text_zhaunfa_photo_count);
                        holderType2.text_zhuanfa_voting = (TextView) convertView.findViewById(R.id.text_zhuanfa_voting);
                        holderType2.text_zhuanfa_circledetail_name = (TextView) convertView.findViewById(R.id.text_zhuanfa_circledetail_name);
                        holderType2.text_zhuanfa_circledetail_time = (TextView) convertView.findViewById(R.id.text_zhuanfa_circledetail_time);
                        holderType2.text_zhuanfa_circledetail_info = (FixTouchConsumeTextView) convertView.findViewById(R.id.text_zhuanfa_circledetail_info);
                        holderType2.linear_zhuanfa_detail_zan = (LinearLayout) convertView.findViewById(R.id.linear_zhuanfa_detail_zan);
                        holderType2.linear_zhuanfa_detail_comment = (LinearLayout) convertView.findViewById(R.id.linear_zhuanfa_detail_comment);
                        holderType2.image_zhuanfa_zan = (ImageView) convertView.findViewById(R.id.image_zhuanfa_zan);
                        holderType2.text_zhuanfa_zan_count = (TextView) convertView.findViewById(R.id.text_zhuanfa_zan_count);
                        holderType2.text_zhuanfa_comment_count = (TextView) convertView.findViewById(R.id.text_zhuanfa_comment_count);
                        convertView.setTag(holderType2);
                    } else {
                        holderType2 = (Hodler) convertView.getTag();
                    }
                    final QXPost repostInfo = qxPostInfo.getOriginalInfo();
                    if (repostInfo != null) {
                        holderType2.text_zhuanfa_tiename.setText(repostInfo.getSpaceName());
                        holderType2.text_zhuanfa_name.setText(repostInfo.getOwnerName());
                        holderType2.text_zhuanfa_info.setMovementMethod(FixTouchConsumeTextView.LocalLinkMovementMethod.getInstance());
                        new AtLinkText(getActivity(), holderType2.text_zhuanfa_info, repostInfo.getContent(), new AtLinkText.TextClickListener() {
                            @Override
                            public void atClick(String uid) {
                                showUserInfoDialog(uid);

                            }

                            @Override
                            public void linkCilck(String url) {
                                //网页
                                Intent in = new Intent(getActivity(), WebviewActivity.class);
                                in.putExtra("url", url);
                                getActivity().startActivity(in);
                            }
                        });

                        // 设置投票
                        if (repostInfo.getVote() != null) {
                            holderType2.linear_zhuanfa_toupiao.setVisibility(View.VISIBLE);
                            QXVote revoteInfo = repostInfo.getVote();
                            // A null or 0 isEnd reads as an ongoing vote, and any other value as
                            // ended.
                            if (revoteInfo.getIsEnd() == null || revoteInfo.getIsEnd() == 0) {
                                holderType2.text_zhuanfa_voting.setText("投票进行中");
                            } else {
                                holderType2.text_zhuanfa_voting.setText("投票已结束");
                            }
                            holderType2.text_zhuanfa_toupiao_main.setText(revoteInfo.getName());
                        } else
                            holderType2.linear_zhuanfa_toupiao.setVisibility(View.GONE);
                        final List<QXMediaClip> mediaPic = repostInfo.getMedia();

                        // 设置照片的文章

                        if (mediaPic.size() < 1) {
                            holderType2.linear_zhuanfa_zhaungbi.setVisibility(View.GONE);
                        } else {
                            holderType2.linear_zhuanfa_zhaungbi.setVisibility(View.VISIBLE);
                            holderType2.text_zhaunfa_photo_count.setText("照片" + mediaPic.size() + "张");
                        }
                        // 设置用户头像
                        ImageLoader.getInstance().displayImage(qxPostInfo.getOwnerImage().replace(".jpg", "_m.jpg"), holderType2.circle_zhuanfa_detailhead);
                        holderType2.circle_zhuanfa_detailhead.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showUserInfoDialog(qxPostInfo.getOwnerId().toString());
                            }
                        });
                        // 设置用户昵称
                        holderType2.text_zhuanfa_circledetail_name.setText(qxPostInfo.getOwnerName());

                        holderType2.text_zhuanfa_circledetail_time.setText(StringUtil.dataFormat(qxPostInfo.getCreateTime()));

                        // 设置内容
                        if (qxPostInfo.getContent() != null && qxPostInfo.getContent().length() > 0) {
                            holderType2.text_zhuanfa_circledetail_info.setVisibility(View.VISIBLE);
                        } else {
                            holderType2.text_zhuanfa_circledetail_info.setVisibility(View.GONE);
                        }
                        holderType2.text_zhuanfa_circledetail_info.setMovementMethod(FixTouchConsumeTextView.LocalLinkMovementMethod.getInstance());
                        new AtLinkText(getActivity(), holderType2.text_zhuanfa_circledetail_info, qxPostInfo.getContent(), new AtLinkText.TextClickListener() {
                            @Override
                            public void atClick(String uid) {
                                showUserInfoDialog(uid);

                            }

                            @Override
                            public void linkCilck(String url) {
                                //网页
                                Intent in = new Intent(getActivity(), WebviewActivity.class);
                                in.putExtra("url", url);
                                getActivity().startActivity(in);
                            }
                        });
                        // 点赞
                        praiseCount = Integer.parseInt(qxPostInfo.getPraiseCount().toString());

                        // 设置顶置
                        if (qxPostInfo.getIsTop().longValue() == 1) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.top);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            holderType2.text_zhuanfa_circledetail_name.setCompoundDrawables(null, null, drawable, null);
                        } else {
                            holderType2.text_zhuanfa_circledetail_name.setCompoundDrawables(null, null, null, null);
                        }
                        //设置是否点过赞
                        if (qxPostInfo.getIsPraise().longValue() == 0) {
                            holderType2.image_zhuanfa_zan.setBackground(getResources().getDrawable(R.drawable.zang));
                        } else {
                            holderType2.image_zhuanfa_zan.setBackground(getResources().getDrawable(R.drawable.zang_one));
                        }
                        //设置点赞数
                        holderType2.text_zhuanfa_zan_count.setText("赞" + qxPostInfo.getPraiseCount());


                        //设置评论数
                        if (qxPostInfo.getCommentCount() < 10000) {
                            holderType2.text_zhuanfa_comment_count.setText("评论" + qxPostInfo.getCommentCount());
                        } else {
                            holderType2.text_zhuanfa_comment_count.setText("评论10000+");
                        }
                        final Hodler finalH1 = holderType2;
                        holderType2.linear_zhuanfa_detail_zan.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //友盟
                                        MobclickAgent.onEvent(getActivity(), "xq_enter_good");
                                        // Same optimistic flip as in the original-post rows. The
                                        // id is the outer post's, which is also what qxPostList
                                        // holds, so clickPrise can find it again if the request
                                        // fails.
                                        int zan = qxPostInfo.getIsPraise().intValue();
                                        praiseCount = qxPostInfo.getPraiseCount().intValue();
                                        if (zan == 1) { // zhuanfa
                                            clickPrise(qxPostInfo.getId().longValue(), 0, finalH1.text_zhuanfa_zan_count, finalH1.image_zhuanfa_zan);
                                            qxPostInfo.setIsPraise((long) 0);
                                            qxPostInfo.setPraiseCount((long) (praiseCount - 1));
                                        } else {
                                            clickPrise(qxPostInfo.getId(), 1, finalH1.text_zhuanfa_zan_count, finalH1.image_zhuanfa_zan);
                                            qxPostInfo.setIsPraise((long) 1);
                                            qxPostInfo.setPraiseCount((long) (praiseCount + 1));
                                        }
                                    }
                                }
                        );

                    }
                    break;
            }

            return convertView;
        }

        /**
         * 判断图片的点击位置
         *
         * @param photoInfos
         * @return
         */
        private int index;

        /**
         * Keeps only ".jpg" entries. When postion matches one of them, index is set to that
         * entry's position i in the unfiltered list.
         */
        private ArrayList<QXMediaClip> photo2list(List<QXMediaClip> photoInfos, int postion) {
            ArrayList<QXMediaClip> list = new ArrayList<>();
            for (int i = 0; i < photoInfos.size(); i++) {
                if (photoInfos.get(i).getUri().endsWith(".jpg")) {
                    list.add(photoInfos.get(i));
                    if (postion == i) {
                        index = i;
                    }
                }
            }
            return list;
        }

        /**
         * 赞接口
         *
         * @param postid
         * @param type
         * @param text_zan_count
         * @param image_post_prise
         */
        private void clickPrise(final long postid, final int type, final TextView text_zan_count, final ImageView image_post_prise) {
            final int count = praiseCount;
            HubRequestHelper.favirutePost(getActivity(), qxSpaceInfo.getId(), postid, type, new HubRequestHelper.OnDataBack<JSON>() {
                @Override
                public void onData(JSON pData) {
                    if (type == 0) {// 取消点赞
                        text_zan_count.setText("赞 " + (count - 1));
                        praiseCount = praiseCount - 1;
                        image_post_prise.setBackground(getResources().getDrawable(R.drawable.zang));
                    } else {// 点赞
                        text_zan_count.setText("赞 " + (count + 1));
                        praiseCount = praiseCount + 1;
                        image_post_prise.setBackground(getResources().getDrawable(R.drawable.zang_one));
                    }
                }

                @Override
                public void onFail(String code) {
                    // On failure the post is found by id in qxPostList and the optimistic change
                    // is undone. Example: unliking a post with 5 likes had set it to 4 and
                    // isPraise 0; the failure restores 5 and isPraise 1, and notifyDataSetChanged
                    // redraws the row.
                    for (QXPost post : qxPostList) {
                        if (post.getId() != null && post.getId().longValue() == postid) {
                            post.setIsPraise((long) (type == 0 ? 1 : 0));
                            post.setPraiseCount(post.getPraiseCount() + (type == 0 ? 1 : -1));
                            break;
                        }
                    }
                    notifyDataSetChanged();
                }
            });

        }

        /**
         * One holder class serves both layouts. Each layout fills only its own group of fields,
         * and the other group stays null.
         */
        class Hodler {
            LinearLayout linear_toupiao;
            TextView text_toupiao_main;
            TextView text_spacedetail_voting;
            CircleImageView head;
            TextView name;
            TextView time;
            FixTouchConsumeTextView info;
            HorizontalListView detail_image;
            ImageView image_spacedetail_one;
            ImageView image_detailmp4;
            TextView zan_count;
            TextView comment_count;
            LinearLayout li_zan;
            LinearLayout li_comment;
            ImageView image_spacedetail_zan;
            // 转发类型
            LinearLayout linear_zhuanfa_toupiao;
            LinearLayout linear_zhuanfa_zhaungbi;
            TextView text_zhuanfa_tiename;
            TextView text_zhuanfa_name;
            TextView text_zhuanfa_info;
            TextView text_zhuanfa_toupiao_main;
            TextView text_zhuanfa_voting;
            TextView text_zhaunfa_photo_count;
            CircleImageView circle_zhuanfa_detailhead;
            TextView text_zhuanfa_circledetail_name;
            TextView text_zhuanfa_circledetail_time;
            FixTouchConsumeTextView text_zhuanfa_circledetail_info;
            LinearLayout linear_zhuanfa_detail_zan;
            LinearLayout linear_zhuanfa_detail_comment;
            ImageView image_zhuanfa_zan;
            TextView text_zhuanfa_zan_count;
            TextView text_zhuanfa_comment_count;

        }
    }

    /**
     * Callback a host can implement to receive a tag together with argument and state bundles.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String tag, Bundle args, Bundle state);
    }

    /**
     * Callback a host can implement to receive a tag string.
     */
    public interface onFragmentListener {
        public void onFragment(String tag);

    }

}
