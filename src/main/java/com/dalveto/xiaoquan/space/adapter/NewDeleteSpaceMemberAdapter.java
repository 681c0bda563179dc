/*
 * Shows space members in an alphabetical list where each row has a photo, name, optional title, a
 * role badge and a selection toggle. Selection is stored on each QXMember through setIsSelect, so
 * the caller reads the chosen members back from the same list it passed in. When the adapter is
 * built with TYPE_ALL, getSectionForPosition and getPositionForSection together place a letter
 * header above the first row of each sort letter. Photo taps go to HeaderClickListener.
 */
package com.dalveto.xiaoquan.space.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class NewDeleteSpaceMemberAdapter extends BaseAdapter implements SectionIndexer {
    private List<QXMember> list = null;
    private Context mContext;

    private HeaderClickListener listener;
    /**
     * Left null by the three-argument constructor, which keeps letter headers hidden.
     */
    private String type;

    /**
     * Compared with == in getView, so callers must pass this constant itself to get headers.
     */
    public final static String TYPE_ALL = "1";

    public final static String TYPE_SEARCH = "2";

    public NewDeleteSpaceMemberAdapter(Context mContext, List<QXMember> list, HeaderClickListener listener) {
        this.mContext = mContext;
        this.list = list;
        this.listener = listener;
    }

    public NewDeleteSpaceMemberAdapter(Context mContext, List<QXMember> list, String type, HeaderClickListener listener) {
        this.mContext = mContext;
        this.list = list;
        this.listener = listener;
        this.type = type;
    }

    /**
     * Swaps in the new list and redraws at once; selection flags live on the members, so they
     * carry over only when the same QXMember objects are reused.
     */
    public void updateListView(List<QXMember> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {

        return this.list.size();
    }

    public Object getItem(int position) {

        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder;

        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the XML root layout params are not applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.delete_space_member_item, null);
            viewHolder.circle_item_image = (CircleImageView) view.findViewById(R.id.circle_item_image);
            viewHolder.circle_name = (TextView) view.findViewById(R.id.circle_name);
            viewHolder.userTypeView = (View) view.findViewById(R.id.userTypeView);
            viewHolder.userTypeText = (TextView) view.findViewById(R.id.userTypeText);
            viewHolder.memberTitle = (TextView) view.findViewById(R.id.member_title);
            viewHolder.member_option = (ImageView) view.findViewById(R.id.member_option);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.line_view = view.findViewById(R.id.line_view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final QXMember member = list.get(position);

        // Char code of this row's first sort letter, e.g. 'B' gives 66.
        int section = getSectionForPosition(position);

        // Worked case: for sort letters A, B, B, rows 0 and 1 are the first index of their letter
        // and show a header, while row 2 does not.
        if (type == TYPE_ALL && position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(member.getSortLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        // The divider is hidden under the last row only.
        if (position == list.size() - 1) {
            viewHolder.line_view.setVisibility(View.GONE);
        } else {
            viewHolder.line_view.setVisibility(View.VISIBLE);
        }

        viewHolder.circle_name.setText(member.getName());
        // Reset first because this row may be recycled from one that showed the badge.
        viewHolder.userTypeView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(member.getMemberTitle())) {
            viewHolder.memberTitle.setVisibility(View.VISIBLE);
            viewHolder.memberTitle.setText(member.getMemberTitle());
        } else {
            viewHolder.memberTitle.setVisibility(View.GONE);
        }
        // every member type other than an ordinary member ("1") is shown as administrator
        if (!"1".equals(member.getMemberType())) {
            viewHolder.userTypeView.setVisibility(View.VISIBLE);
            viewHolder.userTypeView.setBackground(mContext.getResources().getDrawable(R.drawable.blue_shape));
            viewHolder.userTypeText.setText("管理员");
        }

        ImageLoader.getInstance().displayImage(member.getPhoto(), viewHolder.circle_item_image, ImageUtil.options);

        // Final copy of the holder so the anonymous listener can reach this row's toggle view.
        final ViewHolder holder = viewHolder;
        viewHolder.member_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between 0 and 1: isSelect 0 becomes -(0-1) = 1 and 1 becomes -(1-1) = 0;
                // the view is updated in place without a full redraw.
                member.setIsSelect(-(member.getIsSelect() - 1));
                holder.member_option.setSelected(member.getIsSelect() == 1);
            }
        });

        // Applied on every bind so a recycled row shows this member's state rather than the
        // previous member's.
        viewHolder.member_option.setSelected(member.getIsSelect() == 1);
        viewHolder.circle_item_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.click(member);
            }
        });

        return view;

    }

    static final class ViewHolder {
        CircleImageView circle_item_image;
        TextView circle_name;
        View line_view;
        TextView userTypeText;
        TextView memberTitle;
        View userTypeView;
        TextView tvLetter;
        ImageView member_option;
    }

    /**
     * Needs non-empty sort letters; returns the first char as an int without upper-casing it.
     */
    public int getSectionForPosition(int position) {
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * Linear scan from the top, so each call costs up to getCount steps and finds only the first
     * match; returns -1 when no row's upper-cased first letter equals section.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }


    public interface HeaderClickListener {
        void click(QXMember u);
    }
}
