/*
 * Arranges media clips three to a row, so the row count is the clip count divided by three,
 * rounded up. Rows cycle through three view types by position: left, center and right. Each type
 * stores its own holder on the row view under a separate tag key.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMediaClip;

import java.util.List;

final class XQSpacePhotoAdapter extends BaseAdapter {
    /**
     * 布局类型: 左/中/右.
     */
    private static final int TYPE_LEFT = 0;
    private static final int TYPE_CENTER = 1;
    private static final int TYPE_RIGHT = 2;
    /**
     * Item集合.
     */
    private List<QXMediaClip> qxMediaClipList;
    /**
     * 上下文,LayoutInflater.
     */
    private Context mContext;
    private LayoutInflater mInfalter;

    /**
     * 构造方法.
     *
     * @param context Context
     */
    public XQSpacePhotoAdapter(Context context, List<QXMediaClip> qxMediaClipList) {
        this.qxMediaClipList = qxMediaClipList;
        mContext = context;
        mInfalter = LayoutInflater.from(context);

    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is left, 1 is center, 2 is right, and 3 is left again. The result must stay below
        // getViewTypeCount, which returns 3.
        return position % 3;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getCount() {
        // Ceiling division: 7 clips give 7/3 = 2, plus 1, so 3 rows; 6 clips give exactly 2; an
        // empty list gives 0.
        if (qxMediaClipList.size() % 3 == 0) {
            return qxMediaClipList.size() / 3;
        } else {
            return qxMediaClipList.size() / 3 + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        return qxMediaClipList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        HolderLeft holderLeft = null;
        HolderCenter holderCenter = null;
        HolderRight holderRight = null;

        switch (type) {
            case TYPE_LEFT:
                // Recycled views are matched by view type, so the tag lookup under this type's key
                // finds the holder stored when the view was inflated.
                if (convertView == null) {
                    convertView = mInfalter.inflate(R.layout.item_space_photo_type_left, null);
                    holderLeft = new HolderLeft();
                    convertView.setTag(R.id.TYPE_PHOTO_LEFT, holderLeft);

                } else {
                    holderLeft = (HolderLeft) convertView.getTag(R.id.TYPE_PHOTO_LEFT);
                }
                break;

            case TYPE_CENTER:
                if (convertView == null) {
                    convertView = mInfalter.inflate(R.layout.item_space_photo_type_left, null);
                    holderCenter = new HolderCenter();
                    // The center holder is stored under its own key, so it never collides with the
                    // left or right holder tags.
                    convertView.setTag(R.id.TYPE_PHOTO_CENTER, holderCenter);
                } else {
                    holderCenter = (HolderCenter) convertView.getTag(R.id.TYPE_PHOTO_CENTER);
                }
                break;
            case TYPE_RIGHT:
                if (convertView == null) {
                    convertView = mInfalter.inflate(R.layout.item_space_photo_type_left, null);
                    holderRight = new HolderRight();
                    // As with the other types, a new view gets a fresh holder, while a recycled
                    // one reads back the holder tagged on it.
                    convertView.setTag(R.id.TYPE_PHOTO_RIGHT, holderRight);
                } else {
                    holderRight = (HolderRight) convertView.getTag(R.id.TYPE_PHOTO_RIGHT);
                }
                break;

        }
        return convertView;
    }

    class HolderRight {
    }

    class HolderCenter {
    }

    class HolderLeft {
        ImageView oneImageView;
        TextView oneLeftTextView;
        TextView oneRightTextView;
        View oneVideoView;
    }


}
