/*
 * Binds search results to item_search_space rows, reading directly from the list it was given so
 * that changes made by the owning activity show after notifyDataSetChanged. Each row shows an
 * image loaded through ImageLoader, the name, a joined or followed label, and a status line built
 * from visibility and from member and follower counts. Only public spaces show the description.
 */
package com.dalveto.xiaoquan.discover.activity;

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

class SearchSpaceAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<QXSpace> qxSpaceList;

    public SearchSpaceAdapter(Context mContext, List<QXSpace> qxSpaceList) {
        this.mContext = mContext;
        this.qxSpaceList = qxSpaceList;
        this.mInflater = LayoutInflater.from(mContext);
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
        // Ids are just positions, so they do not stay fixed when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Child views are looked up once for each inflated row and cached in a Holder tag, so
        // recycled rows skip findViewById.
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.item_search_space, null);

            holder.spaceImage = (CircleImageView) convertView.findViewById(R.id.spaceImage);
            holder.spaceNameText = (TextView) convertView.findViewById(R.id.spaceNameText);
            holder.spaceIsJoinText = (TextView) convertView.findViewById(R.id.spaceIsJoinText);
            holder.spaceIntroduceText = (TextView) convertView.findViewById(R.id.spaceIntroduceText);
            holder.spaceStuatsText = (TextView) convertView.findViewById(R.id.spaceStuatsText);
            holder.titleView = convertView.findViewById(R.id.titleView);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        QXSpace qxSpace = getItem(position);

        // Recycled rows may carry the state of an earlier row, so each visibility and text is
        // reset here before it is set; the title shows only above the first result.
        holder.titleView.setVisibility(View.GONE);
        if (position == 0) {
            holder.titleView.setVisibility(View.VISIBLE);
        }

        ImageLoader.getInstance().displayImage(qxSpace.getImage(), holder.spaceImage, ImageUtil.options);

        holder.spaceNameText.setText(qxSpace.getName());

        // Joined takes precedence over followed; a space that is neither gets an empty label,
        // which clears any text left on a recycled row.
        if(qxSpace.getIsJoined()) {
            holder.spaceIsJoinText.setText("已加入");
        }else if(qxSpace.getIsFollowed()){
            holder.spaceIsJoinText.setText("已关注");
        }
        else {
            holder.spaceIsJoinText.setText("");
        }
        holder.spaceIntroduceText.setVisibility(View.GONE);
        if ("1".equals(qxSpace.getIsPublic())) {
            holder.spaceIntroduceText.setVisibility(View.VISIBLE);
        }

        // Example: a public space with 12 members and 5 followers yields the label, " | ", 12 with
        // the member suffix, then " | " and 5 with the follower suffix. With 0 followers that last
        // segment is left off, and private spaces never get it.
        StringBuilder sb = new StringBuilder();
        if (!"1".equals(qxSpace.getIsPublic())) {

            sb.append("私密圈");
            sb.append(" | ");
            sb.append(qxSpace.getMemberCount());
            sb.append("名成员");

        } else {
            holder.spaceIntroduceText.setText(qxSpace.getDescription());
            sb.append("公开圈");
            sb.append(" | ");
            sb.append(qxSpace.getMemberCount());
            sb.append("名成员");
            if(Integer.valueOf(qxSpace.getFollowCount()) > 0){
                sb.append(" | ");
                sb.append(qxSpace.getFollowCount());
                sb.append("人关注");
            }
        }


        holder.spaceStuatsText.setText(sb);

        return convertView;
    }

    /**
     * Caches one row's child views so getView can rebind them through fields.
     */
    class Holder {

        CircleImageView spaceImage;
        TextView spaceNameText;
        TextView spaceIsJoinText;
        TextView spaceIntroduceText;
        TextView spaceStuatsText;
        View titleView;
    }

}
