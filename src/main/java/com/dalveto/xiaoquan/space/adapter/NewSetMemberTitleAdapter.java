package com.dalveto.xiaoquan.space.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Members for assigning titles: avatar, name and current title per row, with the index letter
 * above the first row of each letter. Members with a title have an empty sort letter and come
 * under ♚. A tap on the avatar reports click, a tap on the row reports openSetMemberTitle.
 */
public class NewSetMemberTitleAdapter extends BaseAdapter implements SectionIndexer {

    /** section of the members with a title (empty sort letter) */
    private static final char TITLE_SECTION = '♚';

    private List<QXMember> list;
    private final LayoutInflater mInflater;
    private final NewHeaderClickListener listener;

    public NewSetMemberTitleAdapter(Context context, List<QXMember> list, NewHeaderClickListener listener) {
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Shows another list (a filtered one) in place of the current one.
     */
    public void updateListView(List<QXMember> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final QXMember member = list.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.set_member_title_item, parent, false);
            holder = new ViewHolder();
            holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
            holder.image = (CircleImageView) convertView.findViewById(R.id.circle_item_image);
            holder.memberName = (TextView) convertView.findViewById(R.id.circle_name);
            holder.memberTitle = (TextView) convertView.findViewById(R.id.member_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(String.valueOf((char) section));
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }
        holder.memberName.setText(member.getName());
        if (!TextUtils.isEmpty(member.getMemberTitle())) {
            holder.memberTitle.setText(member.getMemberTitle());
        } else {
            holder.memberTitle.setText("设置头衔");
        }
        ImageLoader.getInstance().displayImage(member.getPhoto(), holder.image, ImageUtil.options);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.click(member);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openSetMemberTitle(member);
            }
        });
        return convertView;
    }

    /**
     * The row's index letter as a char value; ♚ for a member with a title.
     */
    public int getSectionForPosition(int position) {
        String sortLetters = list.get(position).getSortLetters();
        return TextUtils.isEmpty(sortLetters) ? TITLE_SECTION : sortLetters.charAt(0);
    }

    /**
     * The first row under the letter, or -1 when none is.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = TextUtils.isEmpty(sortStr) ? TITLE_SECTION : sortStr.toUpperCase().charAt(0);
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

    public interface NewHeaderClickListener {
        /** 点击头像，查看成员资料 */
        void click(QXMember spaceMember);

        /** 点击成员，设置头衔 */
        void openSetMemberTitle(QXMember spaceMember);
    }

    static class ViewHolder {
        TextView tvLetter;
        CircleImageView image;
        TextView memberName;
        TextView memberTitle;
    }
}
