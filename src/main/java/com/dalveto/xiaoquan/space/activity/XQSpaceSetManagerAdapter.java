package com.dalveto.xiaoquan.space.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Binds space members to ListView rows and forwards taps to an AdapterListener. Rows are grouped
 * by each member's sort letter, and a group's key is the char code of the letter's first
 * character. In TYPE_ALL mode the first row of each group shows a header, and the "!" group gets a
 * fixed title. Each bind also sets the role badge and the option icon from the member type,
 * writing isSelect on the item as it goes.
 */
class XQSpaceSetManagerAdapter extends BaseAdapter {
    public static final String TYPE_ALL = "1";
    public static final String TYPE_SEARCH = "2";
    private XQSpaceSetManagerAdapter adapter;
    private String type;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Kept by reference, so a caller that changes this list and calls notifyDataSetChanged sees
     * the new rows.
     */
    private List<QXMember> qxMemberList;
    private AdapterListener listener;

    public XQSpaceSetManagerAdapter(Context context, List<QXMember> qxMemberList, String type, AdapterListener listener) {
        mContext = context;
        this.qxMemberList = qxMemberList;
        mInflater = LayoutInflater.from(context);
        this.type = type;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return qxMemberList.size();
    }


    @Override
    public QXMember getItem(int position) {
        return qxMemberList.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Recycled rows reuse the view lookups cached in the tag, which is why every field below
        // is reset on each bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.new_member_list_item, null);
            holder = new Holder();
            holder.image = (CircleImageView) convertView.findViewById(R.id.circle_item_image);
            holder.memberOption = (ImageView) convertView.findViewById(R.id.member_option);
            holder.memberName = (TextView) convertView.findViewById(R.id.circle_name);
            holder.userTypeView = convertView.findViewById(R.id.userTypeView);
            holder.userTypeText = (TextView) convertView.findViewById(R.id.userTypeText);
            holder.memberTitle = (TextView) convertView.findViewById(R.id.member_title);
            holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final QXMember item = getItem(position);
        holder.memberName.setText(item.getName());

        int section = getSectionForPosition(position);
        // A row gets a header only in TYPE_ALL mode and only if it is the first row with its
        // letter. Sorted letters "!", "!", "A", "B", "B" give headers on rows 0, 2 and 3.
        if ((type == TYPE_ALL) && position == getPositionForSection(section)) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            if ("!".equals(item.getSortLetters())) {
                holder.tvLetter.setText("圈主及管理员");
            } else {
                holder.tvLetter.setText(item.getSortLetters());
            }
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.getMemberTitle())) {
            holder.memberTitle.setVisibility(View.VISIBLE);
            holder.memberTitle.setText(item.getMemberTitle());

        } else {
            holder.memberTitle.setVisibility(View.GONE);
        }

        // Type "2" gets the circle_main badge and no option button, and type "3" gets the
        // administrator badge and the button. Both are marked isSelect 1; every other member gets
        // 0 and no badge, and the icon below follows that flag.
        if (item.getMemberType().equals("2")) {
            item.setIsSelect(1);
            holder.memberOption.setVisibility(View.GONE);
            holder.userTypeView.setVisibility(View.VISIBLE);
            holder.userTypeText.setText(mContext.getString(R.string.circle_main));
            holder.userTypeText.setBackground(mContext.getResources().getDrawable(R.drawable.circle_main));
        } else if (item.getMemberType().equals("3")) {
            item.setIsSelect(1);
            holder.memberOption.setVisibility(View.VISIBLE);
            holder.userTypeView.setVisibility(View.VISIBLE);
            holder.userTypeText.setText(mContext.getString(R.string.administrator));
            holder.userTypeText.setBackground(mContext.getResources().getDrawable(R.drawable.administrator));
        } else {
            item.setIsSelect(0);
            holder.memberOption.setVisibility(View.VISIBLE);
            holder.userTypeView.setVisibility(View.GONE);
        }

        ImageLoader.getInstance().displayImage(item.getPhoto(), holder.image, ImageUtil.options);

        // Listeners are set again on every bind, so a recycled row acts on the member it now
        // shows.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.showUserInfo(item);
                }
            }
        });

        holder.memberOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.selectMember(item);
                }
            }
        });

        holder.memberName.setText(item.getName());
        // The unselected icon is set first, so a recycled row never keeps the selected icon of its
        // previous member.
        holder.memberOption.setImageResource(R.drawable.weixuanzhong);
        if (1 == item.getIsSelect()) {
            holder.memberOption.setImageResource(R.drawable.xuanzhong);
        }
        return convertView;
    }


    public int getSectionForPosition(int position) {
        // Returns the char code of the first sort letter without changing its case. Sort letters
        // from the activity are already uppercase letters or symbols.
        return qxMemberList.get(position).getSortLetters().charAt(0);
    }


    /**
     * 根据分类首字母的Char值获取其第一次出现的位置
     */
    public int getPositionForSection(int section) {
        // Scans from the top and returns the first row whose uppercased letter matches, or -1 if
        // none does.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = qxMemberList.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }


    /**
     * Holds one row's views, so findViewById runs only when the row is first inflated.
     */
    class Holder {
        CircleImageView image;
        TextView memberName;
        ImageView memberOption;
        TextView tvLetter;

        View userTypeView;
        TextView userTypeText;

        TextView memberTitle;
    }

    /**
     * Implemented by the screen. An avatar tap calls showUserInfo and an option tap calls
     * selectMember, each with that row's member.
     */
    public interface AdapterListener {
        void showUserInfo(QXMember member);

        void selectMember(QXMember member);
    }
}
