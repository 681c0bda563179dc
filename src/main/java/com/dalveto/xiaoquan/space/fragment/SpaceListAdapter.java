/*
 * Adapts a list of QXSpace objects to list rows that show a round image, the space name and a
 * marker for news. Rows are recycled through a view holder stored in each row's tag. The image URL
 * is rewritten to a "_m" variant before loading, and a placeholder is shown when the space has no
 * image.
 */
package com.dalveto.xiaoquan.space.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

class SpaceListAdapter extends BaseAdapter {

    private List<QXSpace> qxSpaceList;

    private Context mContext;
    private LayoutInflater mInflater;

    private int width;

    /**
     * The list is stored by reference, so later changes by the caller show up after
     * notifyDataSetChanged; the list must not be null, because getCount calls size() on it.
     */
    public SpaceListAdapter(Context context, List<QXSpace> list, int imaWidth) {
        mContext=context;
        mInflater = LayoutInflater.from(context);
        this.qxSpaceList = list;
        this.width=imaWidth;
    }

    @Override
    public int getCount() {
        return qxSpaceList.size();
    }

    @Override
    public QXSpace getItem(int position) {
        return qxSpaceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Only freshly inflated rows get a new Holder; recycled rows reuse the one set as their
        // tag.
        if (convertView == null) {

            holder = new Holder();

            convertView = mInflater.inflate(R.layout.item_space_list, null);
            holder.spaceImage = (CircleImageView) convertView.findViewById(R.id.spaceImage);
            holder.spaceNameText = (TextView) convertView.findViewById(R.id.spaceNameText);
            holder.spaceNewView = convertView.findViewById(R.id.spaceNewView);

            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }
        QXSpace spaceInfo = getItem(position);

        if(spaceInfo.getImage()!=null)
            ImageLoader.getInstance().displayImage(spaceInfo.getImage().replace(".jpg", "_m.jpg"), holder.spaceImage, ImageUtil.options);
        else {
            // Cancels any load still pending for this recycled view, so an earlier row's image
            // cannot replace the placeholder later.
            ImageLoader.getInstance().cancelDisplayTask(holder.spaceImage);
            holder.spaceImage.setImageResource(R.drawable.default_img);
        }

        holder.spaceNameText.setText(spaceInfo.getName());

        // The marker is shown only when hasNews equals 1; every other value hides it.
        holder.spaceNewView.setVisibility(spaceInfo.getHasNews().equals(1) ? View.VISIBLE : View.GONE);

        return convertView;
    }

    class Holder {
        CircleImageView spaceImage;
        TextView spaceNameText;
        View spaceNewView;
    }
}
