/*
 * Lists a post's media clips at the width of the parent. Images are scaled to keep their aspect
 * ratio and open the full-screen viewer with the whole list; videos show a square cover with a
 * play icon and open in an installed video player. A null clip list counts as empty, and rows are
 * recycled through a PhotoHolder kept in the view tag.
 */
package com.dalveto.xiaoquan.space.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMediaClip;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.activity.ImageShowActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoDetailAdapter extends BaseAdapter{
    private Context mContext;
    private List<QXMediaClip> photo;
    private int parentWidth;
    /**
     * Set to the tapped position just before the viewer starts.
     */
    private int index;

    public PhotoDetailAdapter(Context mContext,
                              List<QXMediaClip> mphoto, int mparentWidth) {
        this.mContext = mContext;
        this.parentWidth = mparentWidth;
        this.photo = mphoto;
    }

    @Override
    public int getCount() {

        return photo == null ? 0 : photo.size();
    }

    @Override
    public QXMediaClip getItem(int position) {

        return photo == null ? null : photo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final QXMediaClip pInfo = getItem(position);

        PhotoHolder h;
        if (convertView == null || convertView.getTag() == null) {
            h = new PhotoHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.show_iamge, parent, false);
            h.image = (ImageView) convertView
                    .findViewById(R.id.image_vote_show);
            h.mp4Icon = (ImageView) convertView
                    .findViewById(R.id.mp4Icon);
            convertView.setTag(h);
        } else {
            h = (PhotoHolder) convertView.getTag();
        }

        if (pInfo.isImage()) {
            int width = pInfo.getWidth();
            int height = pInfo.getHeight();
            h.image.setMaxWidth(parentWidth);
            // Height is scaled to keep the image ratio, e.g. parentWidth 1080 for a 720 by 480
            // image gives 1080 / 720 * 480 = 720; float math keeps the ratio from truncating to an
            // integer.
            h.image.setMaxHeight((int) ((float) parentWidth / (float) width * (float) height));
            h.image
                    .setMinimumHeight((int) ((float) parentWidth / (float) width * (float) height));
            ImageLoader.getInstance().displayImage(pInfo.getUri_m(), h.image, ImageUtil.options);
            h.image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent mIntent = new Intent(mContext, ImageShowActivity.class);
                    index = position;
                    // The whole list is sent as a Serializable under "data" and the position under
                    // "postion".
                    mIntent.putExtra("data", (Serializable) photo);
                    mIntent.putExtra("postion", index);
                    mContext.startActivity(mIntent);
                }
            });
            // Clears any play icon left from a recycled video row.
            h.mp4Icon.setImageResource(0);
        } else if (pInfo.isVideo()) {
            // Video rows are square, parentWidth on each side.
            h.image.setMaxWidth(parentWidth);
            h.image.setMaxHeight(parentWidth);
            h.image
                    .setMinimumHeight(parentWidth);
            // The cover URL is the clip URI with ".mp4" replaced by "_c.jpg", e.g. v/a.mp4 becomes
            // v/a_c.jpg.
            ImageLoader.getInstance().displayImage(pInfo.getUri().replace(".mp4", "_c.jpg"), h.image, ImageUtil.options);
            h.mp4Icon.setImageResource(R.drawable.play);
            h.image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Plays the clip's full URI.
                    playVideo(pInfo.getUri());
                }
            });
        }
        return convertView;
    }

    class PhotoHolder {
        ImageView image;
        ImageView mp4Icon;
    }


    private ArrayList<String> photo2list(int postion) {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < photo.size(); i++) {
            if (photo.get(i).getUri().endsWith(".jpg")) {
                list.add(photo.get(i).getUri());
                if (i == postion) {
                    index = list.size() - 1;
                }
            }
        }
        return list;
    }

    private void playVideo(String videoPath) {
        // 选择使用已安装的播放器播放视频
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = "video/*";
        Uri uri = Uri.parse(videoPath);
        intent.setDataAndType(uri, type);
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            mContext.startActivity(intent);
        }
    }

}
