/*
 * Fills a grid of media clips, showing at most nine cells from a possibly longer list. Each cell
 * is forced to a square of itemSize pixels and shows either an image thumbnail, or a video cover
 * with size and duration labels. When there are more than nine clips, the ninth cell also shows a
 * label with the total count. Cells are recycled through a MediaHolder kept in the view's tag, so
 * the overlays' visibility is reset on every bind before the clip type sets it again.
 */
package com.dalveto.xiaoquan.space.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMediaClip;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

final class SpaceDetailMediaAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<QXMediaClip> qxMediaClipList;
    private Context mContext;
    /**
     * Side length in pixels, applied to both the width and the height of each cell.
     */
    private int itemSize;
    private SpaceDetailAdapter.SpaceDetailViewClickListener listener;

    public SpaceDetailMediaAdapter(Context context, List<QXMediaClip> qxMediaClipList, int itemSize, SpaceDetailAdapter.SpaceDetailViewClickListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.qxMediaClipList = qxMediaClipList;
        this.itemSize = itemSize;
        this.listener = listener;
    }

    /**
     * 显示媒体分享
     */
    @Override
    public int getCount() {
        // Caps the cell count at nine: 4 clips give 4 cells, 12 clips give 9, so positions past 8
        // are never requested and getItem stays in bounds.
        return qxMediaClipList.size() <= 9 ? qxMediaClipList.size() : 9;
    }

    @Override
    public QXMediaClip getItem(int position) {
        return qxMediaClipList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MediaHolder holder;
        if (convertView == null) {
            holder = new MediaHolder();
            convertView = mInflater.inflate(R.layout.item_space_detail_media, null);
            holder.medieImage = (ImageView) convertView.findViewById(R.id.medieImage);
            holder.videoView = (View) convertView.findViewById(R.id.videoView);
            holder.leftView = (TextView) convertView.findViewById(R.id.leftView);
            holder.rightView = (TextView) convertView.findViewById(R.id.rightView);
            holder.gridviewrightView = (TextView) convertView.findViewById(R.id.gridviewrightView);
            holder.bottomRView = (View) convertView.findViewById(R.id.bottomRView);
            convertView.setTag(holder);

        } else {
            holder = (MediaHolder) convertView.getTag();
        }

        final QXMediaClip qxMediaClip = getItem(position);
        // Reset first because a recycled cell may still show the bottom overlay from a video or
        // from the last cell.
        holder.bottomRView.setVisibility(View.GONE);
        // Position 8 is the ninth and last cell; with 12 clips it shows a label built from the
        // count 12.
        if (position == 8 && qxMediaClipList.size() > 9) {
            holder.bottomRView.setVisibility(View.VISIBLE);
            holder.gridviewrightView.setVisibility(View.VISIBLE);
            holder.gridviewrightView.setText("共" + qxMediaClipList.size() + "张");
        } else {
            holder.gridviewrightView.setVisibility(View.GONE);
        }

        if (qxMediaClip.isImage()) {
            // The thumbnail URL swaps ".jpg" for "_m.jpg"; leftView becomes INVISIBLE rather than
            // GONE, so it still takes up its space in the layout.
            ImageLoader.getInstance().displayImage(qxMediaClip.getUri().replace(".jpg", "_m.jpg"), holder.medieImage, ImageUtil.options);
            holder.videoView.setVisibility(View.GONE);
            holder.leftView.setVisibility(View.INVISIBLE);
            holder.rightView.setVisibility(View.GONE);
        } else if (qxMediaClip.isVideo()) {
            // The cover image URL is the video URL with ".mp4" replaced by "_c.jpg".
            ImageLoader.getInstance().displayImage(qxMediaClip.getUri().replace(".mp4", "_c.jpg"), holder.medieImage, ImageUtil.options);
            holder.bottomRView.setVisibility(View.VISIBLE);
            holder.videoView.setVisibility(View.VISIBLE);
            holder.leftView.setVisibility(View.VISIBLE);
            holder.rightView.setVisibility(View.VISIBLE);
            // These defaults remain when the length or the duration is null.
            String sizeStr = "0M", timeStr = "0:00";
            if (qxMediaClip.getLength() != null) {
                // The length is divided by 1024 and shown with two decimals: 2560 becomes "2.50M".
                sizeStr = new DecimalFormat("0.00").format(qxMediaClip.getLength() / 1024f) + "M";
            }
            if (qxMediaClip.getDuration() != null) {
                // Whole minutes, then zero-padded seconds: 125 becomes "2:05"; minutes are neither
                // padded nor split into hours, so 3725 gives "62:05".
                timeStr = qxMediaClip.getDuration() / 60 + ":" + new DecimalFormat("00").format(qxMediaClip.getDuration() % 60);
            }
            holder.leftView.setText(sizeStr);
            holder.rightView.setText(timeStr);
        }
        // Set on every bind so each cell is itemSize by itemSize, whatever size the inflated
        // layout declares.
        convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));


        return convertView;
    }

    class MediaHolder {
        ImageView medieImage;
        View videoView;
        TextView leftView;
        TextView rightView;
        TextView gridviewrightView;
        View bottomRView;
    }
}
