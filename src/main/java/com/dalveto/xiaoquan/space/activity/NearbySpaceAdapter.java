/*
 * Binds a list of nearby circles to rows that show the avatar, the name, the distance, an optional
 * introduction and a status line. The caller supplies the list and it is kept by reference, so
 * later changes to it appear after notifyDataSetChanged. For each row, getView formats the
 * distance in metres or kilometres. It then builds the status text from the circle's public flag,
 * member count and follower count, and reuses the row views through a Holder stored in the view
 * tag.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

class NearbySpaceAdapter extends BaseAdapter {
    /**
     * Created once from the given context and reused for every row inflation.
     */
    private LayoutInflater mInflater;// 动态布局映射
    private List<QXSpace> qxSpaceList;
    private Context mContext;

    public NearbySpaceAdapter(Context mContext, List<QXSpace> qxSpaceList) {
        this.mContext = mContext;
        this.qxSpaceList = qxSpaceList;
        mInflater = LayoutInflater.from(mContext);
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
        Holder holder;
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

        // The row data is bound on every call, including recycled rows, so each visible field is
        // reset for the new position.
        QXSpace qxSpace = getItem(position);
        ImageLoader.getInstance().displayImage(qxSpace.getImage(), holder.spaceImage, ImageUtil.options);

        holder.spaceNameText.setText(qxSpace.getName());
        // getRange is expected to be a numeric string of metres; it is parsed here only to choose
        // the unit.
        Double range = Double.parseDouble(qxSpace.getRange());
        // Only values strictly above 1000 switch to kilometres: "2500" is divided to 2.5 and
        // formatted by StringUtil.getDecimalFormat with a 千米 suffix, while "1000" stays as
        // "1000米".
        if (range > 1000) {
            holder.spaceIsJoinText.setText(StringUtil.getDecimalFormat(String.valueOf(Double.valueOf(qxSpace.getRange()) / 1000.0)) + "千米");
        } else {
            // In the metre branch the original string is shown unchanged, with no rounding.
            holder.spaceIsJoinText.setText(qxSpace.getRange() + "米");
        }
        // The introduction text is shown only for public circles; visibility is set explicitly
        // both ways because a recycled row may carry the other state.
        if ("1".equals(qxSpace.getIsPublic())) {
            holder.spaceIntroduceText.setVisibility(View.VISIBLE);
        } else {
            holder.spaceIntroduceText.setVisibility(View.GONE);
        }
        StringBuilder stringBuilder = new StringBuilder();

        // Public example: 12 members and 3 followers gives "公开圈 | 12名成员 | 3人关注"; with 0 followers
        // the last segment is dropped. Private circles never show followers.
        if ("1".equals(qxSpace.getIsPublic())) {
            holder.spaceIntroduceText.setText(qxSpace.getDescription());
            stringBuilder.append("公开圈");
            stringBuilder.append(" | ");
            stringBuilder.append(qxSpace.getMemberCount());
            stringBuilder.append("名成员");
            // getFollowCount must parse as an integer for this comparison.
            if (Integer.valueOf(qxSpace.getFollowCount()) > 0) {
                stringBuilder.append(" | ");
                stringBuilder.append(qxSpace.getFollowCount());
                stringBuilder.append("人关注");
            }
        }else{
            stringBuilder.append("私密圈");
            stringBuilder.append(" | ");
            stringBuilder.append(qxSpace.getMemberCount());
            stringBuilder.append("名成员");
        }
        holder.spaceStuatsText.setText(stringBuilder);
        return convertView;
    }

    class Holder {
        CircleImageView spaceImage;
        TextView spaceNameText, spaceIsJoinText, spaceIntroduceText, spaceStuatsText;
        View titleView;
    }
}
