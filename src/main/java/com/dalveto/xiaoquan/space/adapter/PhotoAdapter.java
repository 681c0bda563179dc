/*
 * Feeds a grid with a post's media clips followed by one extra plus cell that asks the caller to
 * add more. Each clip cell shows an image or video thumbnail and a delete button. Deleting removes
 * the clip from the post's own media list and, through PhotoAdapterCallback, tells the caller
 * which capture mode to select, based on what is left and on videoPath. Clips marked isCopy load
 * by URI through ImageLoader, while local clips get thumbnails built on the calling thread. Every
 * cell is forced square at mMediaSize pixels.
 */
package com.dalveto.xiaoquan.space.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMediaClip;
import com.dalveto.xiaoquan.model.QXPost;
import com.dalveto.xiaoquan.model.QXVideo;
import com.dalveto.xiaoquan.utils.FileUtils;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class PhotoAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * The post whose media list the delete button edits in place.
     */
    private QXPost mPost;
    private final LayoutInflater mInflater;
    private PhotoAdapterCallback mCallback;
    private int mMediaSize;
    /**
     * Shared field reassigned on each getView; click listeners use position and mPost, not this
     * holder.
     */
    private MediaHolder holder;
    /**
     * Non-empty while a video is attached; cleared when a non-image clip is deleted.
     */
    private String videoPath;
    private HashMap<String, Thread> m_mapCreateVideoThumbThread = new HashMap<String, Thread>();

    public PhotoAdapter(Context context, QXPost mmPost, int MediaSize,
                        String mvideoPath, PhotoAdapterCallback callback) {
        mContext = context;
        mPost = mmPost;
        mMediaSize = MediaSize;
        mCallback = callback;
        videoPath = mvideoPath;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // One more than the clip count for the plus cell, e.g. 3 clips give 4 cells; a null media
        // list gives 1.
        return mPost.getMedia() == null ? 1 : mPost.getMedia().size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The plus slot has no model, so Integer 0 is returned for it; callers must check the
        // type.
        return (mPost.getMedia() == null || position >= mPost.getMedia().size()) ? Integer
                .valueOf(0) : mPost.getMedia().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null media list is drawn as the plus cell alone.
        if (mPost.getMedia() == null || position >= mPost.getMedia().size()) {
            // The plus cell is inflated fresh each time and gets no tag, which the check below
            // relies on so it is never reused as a clip cell.
            convertView = mInflater.inflate(R.layout.gridview_item_plus, null);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mCallback.clickImag();
                }
            });
            // Hidden when there are no clips or when 18 clips are present, so it can be tapped
            // only with 1 to 17 clips.
            if (mPost.getMedia() == null || mPost.getMedia().size() == 0 || mPost.getMedia().size() == 18) {
                convertView.setVisibility(View.GONE);
            } else {
                convertView.setVisibility(View.VISIBLE);
            }
        } else {
            // A recycled plus cell has no tag, so a new clip cell is inflated instead of casting
            // its tag to MediaHolder.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.photo_list_item, null);
                holder = new MediaHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.photo_list_item_img);
                holder.delete = (ImageView) convertView
                        .findViewById(R.id.photo_list_item_del);
                holder.videoView = (ImageView) convertView.findViewById(R.id.videoView);
                convertView.setTag(holder);
            } else {
                holder = (MediaHolder) convertView.getTag();
            }

            holder.videoView.setVisibility(View.GONE);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A clip that is not an image is treated as the video: videoPath is
                    // cleared and the record option is reselected.
                    if (!mPost.getMedia().get(position).isImage()) {
                        videoPath = "";
                        mCallback.setSelected_record();
                    }
                    // Removes from the post's own list, so the caller sees the change.
                    mPost.getMedia().remove(position);
                    // Worked cases: deleting the last image with no video leaves 0 clips and
                    // selects photography; with a video still set, dropping to 1 clip also selects
                    // photography.
                    if (mPost.getMedia().size() < 1 && TextUtils.isEmpty(videoPath)) {
                        mCallback.setSelected_photography();
                    } else if (mPost.getMedia().size() < 2 && !TextUtils.isEmpty(videoPath)) {
                        mCallback.setSelected_photography();
                    }
                    // Redraws so each cell gets a delete listener bound to its new position.
                    notifyDataSetChanged();
                }
            });
            QXMediaClip clip = mPost.getMedia().get(position);
            if (clip.isImage()) {
                if (clip.isCopy()) {
                    ImageLoader.getInstance().displayImage(clip.getUri(), holder.image, ImageUtil.options);
                } else {
                    final String path = clip.getPath();
                    // Builds the image thumbnail synchronously on every bind.
                    holder.image.setImageBitmap(ImageUtil.createImageThumbnail(path));
                }
                holder.videoView.setVisibility(View.GONE);
            } else {
                if (clip.isCopy()) {
                    ImageLoader.getInstance().displayImage(new QXVideo(clip).getCoverUri(), holder.image, ImageUtil.options);
                    holder.videoView.setVisibility(View.VISIBLE);
                } else {
                    // Kept in the shared strFileUrl field and tagged on the image under
                    // tag_imageview_url.
                    strFileUrl = clip.getPath();
                    // 获取视频缩略图
                    holder.image.setTag(R.id.tag_imageview_url, strFileUrl);
                    Bitmap bmp = createVideoThumbnail(strFileUrl);
                    holder.image.setImageBitmap(bmp);
                    holder.videoView.setVisibility(View.VISIBLE);
                }
            }

        }
        // Inflated views carry no parent params, so these grid params make each cell an mMediaSize
        // square.
        convertView.setLayoutParams(new AbsListView.LayoutParams(mMediaSize,
                mMediaSize));

        return convertView;
    }

    class MediaHolder {
        ImageView image, delete, videoView;
    }

    public interface PhotoAdapterCallback {
        void setSelected_photography();

        void setSelected_record();

        void clickImag();
    }


    /**
     * 根据视频文件Url获取缓存中的缩略图文件路径
     *
     * @param strVideoFileUrl 视频文件Url
     * @return 缩略图路径，文件不存在时返回空字符串
     */
    private String getVideoThumbFileName(String strVideoFileUrl) {
        String strVideoThumbFileName = getFileNameFromUrl(strVideoFileUrl) + ".JPG";


        if (FileUtils.isFileExist(strVideoThumbFileName)) {
            return FileUtils.getTempPath() + strVideoThumbFileName;
        } else {
            return "";
        }

    }


    /**
     * Last local video path bound in getView.
     */
    String strFileUrl;


    /**
     * Decodes a full-screen frame from the video, then crops and scales it to 480 by 480;
     * OPTIONS_RECYCLE_INPUT frees the first bitmap. Runs on the caller's thread.
     */
    private Bitmap createVideoThumbnail(String url) {
        int width = 480;
        int height = 480;
        Bitmap bitmap = null;
        int kind = MediaStore.Video.Thumbnails.FULL_SCREEN_KIND;

        bitmap = ThumbnailUtils.createVideoThumbnail(url, kind);

        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        return bitmap;
    }

    /**
     * 从网络URL中获得文件名
     *
     * @param strUrl String 网络URL地址
     * @return String 返回从网络URL中截取的文件名称
     */
    private String getFileNameFromUrl(String strUrl) {
        int iIndex1;
        int iIndex2;
        int iIndex;
        String strRet;

        iIndex1 = strUrl.lastIndexOf("/");
        iIndex2 = strUrl.lastIndexOf("\\");

        // Takes the later of the last slash and the last backslash so both path styles work, e.g.
        // a/b\c.mp4 gives c.mp4; with neither, the whole string is returned.
        iIndex = java.lang.Math.max(iIndex1, iIndex2);

        if (iIndex < 0) {
            strRet = strUrl;
        } else {
            strRet = strUrl.substring(iIndex + 1);
        }


        return strRet;
    }


}
