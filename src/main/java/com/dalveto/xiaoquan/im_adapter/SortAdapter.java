/*
 * Backs a member-picker list whose rows are grouped by the first character of sortLetters. getView
 * shows that character as a header only on the first row of each group. A tap flips the member's
 * isSelect flag and redraws all rows. updateListView swaps in another list, for example a filtered
 * one, without creating a new adapter.
 */
package com.dalveto.xiaoquan.im_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_utils.PhotoUtils;
import com.dalveto.xiaoquan.utils.IMDataHelper;

import java.util.List;

/**
 * Member picker list: avatar, name and a selected mark per row, with the index letter above the
 * first row of each letter. A tap on a row selects or unselects that member (isSelect).
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * The selected state lives in each MemberInfo's isSelect, not in the adapter, so it moves with
     * the objects whenever updateListView swaps lists.
     */
    private List<IMDataHelper.MemberInfo> list;
    private final LayoutInflater mInflater;

    public SortAdapter(Context mContext, List<IMDataHelper.MemberInfo> list) {
        this.list = list;
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Shows another list (a filtered one) in place of the current one.
     */
    public void updateListView(List<IMDataHelper.MemberInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final IMDataHelper.MemberInfo info = list.get(position);
        // Rows are inflated only when no recycled view is given; recycled rows get their child
        // views back from the ViewHolder tag instead of calling findViewById again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.im_sort_member_item, parent, false);
            holder = new ViewHolder();
            holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
            holder.row = convertView.findViewById(R.id.id_fl);
            holder.face = (ImageView) convertView.findViewById(R.id.id_selectitem_list_face);
            holder.name = (TextView) convertView.findViewById(R.id.id_selectitem_list_text);
            holder.select = (ImageView) convertView.findViewById(R.id.id_selectitem_list_select_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A header is shown only when this row is the first row of its group. With sortLetters A,
        // A, B, rows 0 and 2 show "A" and "B" and row 1 hides its header.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(info.sortLetters);
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }
        PhotoUtils.displayAvatarImage(holder.face, info.getImage());
        holder.name.setText(info.getName());
        holder.select.setImageResource(info.isSelect ? R.mipmap.select_member_ic_select : R.mipmap.select_member_ic_normal);
        // A new listener is set on every bind because a recycled row must toggle the member now at
        // this position, not the one it showed before.
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.isSelect = !info.isSelect;
                // Redraws every row so the select icon reflects the flipped flag.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * The index letter of the row, as a char value.
     */
    public int getSectionForPosition(int position) {
        // sortLetters must be non-empty, since charAt(0) on an empty string throws
        // StringIndexOutOfBoundsException.
        return list.get(position).sortLetters.charAt(0);
    }

    /**
     * The first row under the letter, or -1 when none is.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).sortLetters;
            // Scans from the top and compares the upper-cased first character, so each call takes
            // time linear in the list size.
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

    /**
     * Caches the row's child views on the recycled convertView through its tag.
     */
    static class ViewHolder {
        TextView tvLetter;
        View row;
        ImageView face;
        TextView name;
        ImageView select;
    }
}
