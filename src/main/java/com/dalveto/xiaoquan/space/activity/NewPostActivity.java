/*
 * Builds and sends a new post. onCreate prepares an empty QXPost media list, fills it with copied
 * clips when a post is copied, and wires the photo grid, vote, event and text inputs. Each picker
 * answers through onActivityResult, which adds photos, stores the vote or event, or inserts an @
 * member. Tapping 发布 checks for content, uses the busy dialog as the in-flight flag and starts
 * PostAsyncTask, which uploads new photos and the event image one by one on a worker thread and
 * then sends the post. onPostExecute clears the busy state, then either closes the screen after
 * marking the circle page for refresh, or shows the error.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXEvent;
import com.dalveto.xiaoquan.model.QXMediaClip;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.model.QXPost;
import com.dalveto.xiaoquan.model.QXVote;
import com.dalveto.xiaoquan.space.adapter.PhotoAdapter;
import com.dalveto.xiaoquan.space.fragment.SpaceDetailFragment;
import com.dalveto.xiaoquan.utils.ActionSheetDialog;
import com.dalveto.xiaoquan.utils.AtLinkText;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.FileUtils;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.ToastHelper;

import org.obrovo.app.imagelib.entity.ImageBean;
import org.obrovo.app.imagelib.widget.PicSelectActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发帖：文字和照片发到 SPACE_ID 的圈子，可带一个投票（NewVoteActivity）和一个活动（SendEventActivity，
 * 活动地址在其中从地图选取），文字中输入 @ 时选择要提醒的圈子成员（AtMemberListActivity）。
 * 带 POST_DATA 时复制该帖子的文字和照片。
 */
public class NewPostActivity extends BaseActivity implements PhotoAdapter.PhotoAdapterCallback {
    /**
     * Request codes that tell onActivityResult which screen answered; each must stay distinct.
     */
    private static final int TAKE_PICTURE = 0;
    private static final int READ_REQUEST_CODE = 1;
    private static final int NEW_VOTE = 2;
    private static final int NEW_EVENT = 3;
    private static final int CHOOSE_MEMBERS = 5;
    /**
     * 一个帖子最多的照片数
     */
    private static final int MAX_MEDIA = 18;
    private String mSpaceId;
    private QXPost mPost;
    private EditText contentEdit;
    private TextView photographyText;
    private TextView voteText, eventText;
    private PhotoAdapter adapter;
    /**
     * Path of the file the camera is told to write. It is kept in the saved state so that
     * TAKE_PICTURE can still find it if the activity is recreated while the camera is open.
     */
    private String path;
    /**
     * mVote and mEvent stay null until NewVoteActivity or SendEventActivity returns one;
     * barRightClick and PostAsyncTask treat null as no vote or event.
     */
    private QXVote mVote;
    private QXEvent mEvent;
    /**
     * Members picked through @, in pick order and without repeats as judged by contains. They are
     * used to colour names and to build the link markup when sending.
     */
    private final ArrayList<QXMember> atList = new ArrayList<QXMember>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post);
        createActionBar().createLeftBtn().createMainTitle("发帖").createRightMainBtn("发布");
        mSpaceId = getIntent().getStringExtra("SPACE_ID");
        // Restored here in onCreate, which runs before onActivityResult on a recreated activity,
        // so the camera path is back before the result is handled.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
        contentEdit = (EditText) findViewById(R.id.postContentEdit);
        photographyText = (TextView) findViewById(R.id.photographyText);
        GridView photoGridView = (GridView) findViewById(R.id.photoGridView);

        // The post starts with an empty, non-null media list so that the adapter, addPhoto and the
        // send check can all call size() on it.
        mPost = new QXPost();
        mPost.setMedia(new ArrayList<QXMediaClip>());
        // 复制帖子：带入原帖的文字和照片，照片已在服务器上
        QXPost copyPost = (QXPost) getIntent().getSerializableExtra("POST_DATA");
        if (copyPost != null) {
            contentEdit.setText(copyPost.getContent());
            if (copyPost.getMedia() != null) {
                for (QXMediaClip clip : copyPost.getMedia()) {
                    // The copy flag tells PostAsyncTask to send the clip's existing file name and
                    // size instead of uploading a file.
                    clip.setIsCopy(true);
                    mPost.getMedia().add(clip);
                }
            }
        }

        // The adapter shares mPost, so photos added to its media list show after
        // notifyDataSetChanged. Each cell is a quarter of the screen width.
        adapter = new PhotoAdapter(this, mPost, screenWidth / 4, "", this);
        photoGridView.setAdapter(adapter);
        photographyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickImag();
            }
        });
        // Starts in the photography state; PhotoAdapter toggles it through the two callbacks
        // below.
        photographyText.setSelected(true);

        // 投票和活动：再次点击时带入已填写的内容修改
        voteText = (TextView) findViewById(R.id.voteText);
        eventText = (TextView) findViewById(R.id.eventText);
        voteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewPostActivity.this, NewVoteActivity.class);
                if (mVote != null) {
                    intent.putExtra("vote", mVote);
                }
                startActivityForResult(intent, NEW_VOTE);
            }
        });
        eventText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewPostActivity.this, SendEventActivity.class);
                if (mEvent != null) {
                    intent.putExtra("event", mEvent);
                }
                startActivityForResult(intent, NEW_EVENT);
            }
        });
        // The watcher is added last, so setting the copied text above cannot open the member
        // picker, even if that text ends with @.
        contentEdit.addTextChangedListener(watcher);
    }

    /**
     * 输入以 @ 结尾时选择圈子成员
     */
    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires after any edit that leaves the text ending in @, including deleting back to
            // one. Text that ends in a name and a space, as addAtMember leaves it, does not fire.
            if (s.toString().endsWith("@")) {
                Intent i = new Intent(NewPostActivity.this, AtMemberListActivity.class);
                i.putExtra("SPACE_ID", mSpaceId);
                startActivityForResult(i, CHOOSE_MEMBERS);
            }
        }
    };

    /**
     * 文字中的 @成员名 换成 <a href='uid:ID'>@成员名</a>
     */
    private String getContentText() {
        // The text is trimmed first, so leading and trailing spaces never reach the server.
        return AtLinkText.toMarkup(contentEdit.getText().toString().trim(), atList);
    }

    /**
     * 文字末尾的 @ 后加上成员名，并标出所有提到的成员名
     */
    private void addAtMember(QXMember item) {
        // Copies the current text with its spans, so colours set on earlier names survive.
        SpannableStringBuilder builder = new SpannableStringBuilder(contentEdit.getText());
        builder.append(item.getName()).append(" ");
        // A member already in the list is not added again, but every pick still appends the name
        // to the text.
        if (!atList.contains(item)) {
            atList.add(item);
        }
        for (QXMember member : atList) {
            String name = member.getName();
            String text = builder.toString();
            int fromIndex = 0;
            // Each match moves fromIndex past itself so the scan ends, and the empty-name check
            // prevents an endless loop, since indexOf("") matches at every index. Example: "hi @"
            // plus the name Li gives "hi @Li ", with the span on indexes 4 to 6.
            while (!name.isEmpty() && text.indexOf(name, fromIndex) >= 0) {
                int start = text.indexOf(name, fromIndex);
                int end = start + name.length();
                fromIndex = end;
                // Every occurrence of each listed name is coloured, not only the one just
                // inserted.
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.at_color)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        // setText triggers the watcher, but the text now ends with a space, so the picker does not
        // open again.
        contentEdit.setText(builder);
        // Moves the cursor past the appended space.
        contentEdit.setSelection(builder.length());
    }

    @Override
    protected void barRightClick() {
        String content = contentEdit.getText().toString().trim();
        // The text is trimmed, so whitespace-only input counts as empty; any one of text, photo,
        // vote or event is enough to send.
        if ("".equals(content) && mPost.getMedia().size() < 1 && mVote == null && mEvent == null) {
            Toast.makeText(this, "请输入内容或添加照片", Toast.LENGTH_SHORT).show();
            return;
        }
        // 正在发布时不再提交
        if (!getBusyDialog().isShowing()) {
            setMainRightEnabled(false);
            getBusyDialog().show();
            // Set on the main thread before the task starts, because doInBackground reads
            // mPost.getContent().
            mPost.setContent(getContentText());
            new PostAsyncTask().execute();
        }
    }

    @Override
    public void setSelected_photography() {
        // Called by PhotoAdapter and after photos are added; it changes only the selected state of
        // photographyText.
        photographyText.setSelected(true);
    }

    @Override
    public void setSelected_record() {
        photographyText.setSelected(false);
    }

    /**
     * 添加照片：相册或拍照
     */
    @Override
    public void clickImag() {
        // Both choices answer through onActivityResult: the album with READ_REQUEST_CODE and the
        // camera with TAKE_PICTURE.
        new ActionSheetDialog(this)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("从相册获取", ActionSheetDialog.SheetItemColor.Lan, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        Intent intent = new Intent(NewPostActivity.this, PicSelectActivity.class);
                        startActivityForResult(intent, READ_REQUEST_CODE);
                    }
                })
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Lan, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        photo();
                    }
                }).show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera target path so a recreated activity can still add the photo.
        outState.putString("path", path);
    }

    private void photo() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File fileDir = new File(FileUtils.getTempPath());
        // The folder must exist before the camera can write the file into it.
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // A new UUID for each shot gives every photo its own temp file.
        File file = new File(FileUtils.getTempPath() + HubRequestHelper.genUUID() + ".JPG");
        path = file.getPath();
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera ends here, and the path of an aborted shot is simply left
        // unused.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case TAKE_PICTURE:
                // Adds the file the camera wrote to the path set in photo().
                addPhoto(path);
                break;
            case READ_REQUEST_CODE:
                if (data != null) {
                    List<ImageBean> images = (List<ImageBean>) data.getSerializableExtra("images");
                    // Each chosen image is added in turn; once the post holds MAX_MEDIA photos,
                    // the rest are dropped.
                    for (ImageBean imageBean : images) {
                        addPhoto(imageBean.path);
                    }
                }
                break;
            case NEW_VOTE:
                mVote = (QXVote) data.getSerializableExtra("vote");
                voteText.setText("投票：" + mVote.getName());
                // Vote, event and member results return before the grid refresh below, which only
                // photo results need.
                return;
            case NEW_EVENT:
                mEvent = (QXEvent) data.getSerializableExtra("event");
                eventText.setText("活动：" + mEvent.getEventName());
                return;
            case CHOOSE_MEMBERS:
                QXMember item = (QXMember) data.getSerializableExtra("checkedItem");
                if (item != null) {
                    addAtMember(item);
                }
                return;
        }
        // Reached only by the two photo cases.
        setSelected_photography();
        adapter.notifyDataSetChanged();
    }

    private void addPhoto(String photoPath) {
        // With 17 photos one more is added; at 18 the new photo is dropped.
        if (mPost.getMedia().size() < MAX_MEDIA) {
            QXMediaClip clip = new QXMediaClip();
            clip.setPath(photoPath);
            mPost.getMedia().add(clip);
        }
    }

    /**
     * 照片尺寸 宽_高
     */
    private String getImageSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image header, so no bitmap is allocated; a 4000x3000 photo gives
        // "4000_3000". If decoding fails, both sizes are -1 and the result is "-1_-1".
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options.outWidth + "_" + options.outHeight;
    }

    /**
     * 上传新照片后发帖。返回服务器的应答，出错时为null
     */
    private class PostAsyncTask extends AsyncTask<Void, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... voids) {
            // Pool threads are reused, and Looper.prepare throws if the thread already has a
            // Looper, so the check comes first.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            // Any throw here, from an upload or from the request, ends in null, which
            // onPostExecute shows as a failure.
            try {
                ArrayList<HashMap<String, String>> imageIds = new ArrayList<>();
                // imageIds follows the media list order, so the photos keep the order shown in the
                // grid.
                for (QXMediaClip clip : mPost.getMedia()) {
                    HashMap<String, String> image = new HashMap<>();
                    if (clip.isCopy()) {
                        // 复制的照片只传文件名，如 "a/b/c.jpg" 传 "c.jpg"
                        String[] parts = clip.getUri().split("/");
                        image.put("image", parts[parts.length - 1]);
                        image.put("size", clip.getSize());
                    } else {
                        File file = new File(clip.getPath());
                        // Each new photo is uploaded synchronously under a fresh UUID before the
                        // next starts, and the name sent is that UUID plus ".jpg".
                        String name = HubRequestHelper.genUUID();
                        ImageUtil.syncPutImage(NewPostActivity.this, name, file);
                        image.put("image", name + ".jpg");
                        // The size is read from the local file, in the same width_height form that
                        // copied clips carry.
                        image.put("size", getImageSize(file));
                    }
                    imageIds.add(image);
                }
                HashMap<String, Object> param = new HashMap<>();
                param.put("token", CurrentUser.getUser().getToken());
                param.put("spaceId", mSpaceId);
                param.put("content", mPost.getContent());
                param.put("imageIds", imageIds);
                // 投票、活动放在 sub 中，活动图片先上传
                HashMap<String, Object> sub = new HashMap<>();
                if (mVote != null) {
                    sub.put("vote", mVote);
                }
                if (mEvent != null) {
                    // A null or empty image path means the event has no image to upload.
                    if (mEvent.getImagePath() != null && !"".equals(mEvent.getImagePath())) {
                        String name = HubRequestHelper.genUUID();
                        ImageUtil.syncPutImage(NewPostActivity.this, name, new File(mEvent.getImagePath()));
                        // Set before mEvent goes into sub, so the event that is sent names the
                        // uploaded file.
                        mEvent.setImgname(name + ".jpg");
                    }
                    sub.put("event", mEvent);
                }
                param.put("sub", sub);
                // Returns the server reply; when nothing throws, this is what onPostExecute
                // receives.
                return HubRequestHelper.syncPost(NewPostActivity.this, param);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Runs on the main thread whatever the outcome, and re-enables the button so a failed
            // send can be retried.
            DialogUtil.dismissDialog(getBusyDialog());
            setMainRightEnabled(true);
            if (result == null) {
                Toast.makeText(NewPostActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
            } else if (result.getIntValue("code") == 200) {
                Toast.makeText(NewPostActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                // 回到圈子页面时刷新帖子列表
                SpaceDetailFragment.isFlush = true;
                finish();
            } else {
                ToastHelper.show(NewPostActivity.this, result.getIntValue("code"));
            }
        }
    }
}
