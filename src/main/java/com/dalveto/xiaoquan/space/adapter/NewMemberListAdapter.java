/*
 * Shows space members alphabetically with a photo, name, optional title, a role badge and a
 * selection mark, and forwards photo taps and selection taps to an OnClickCallBack. A selection
 * tap only calls selectMember. The mark is redrawn from the member's isSelect on the next bind, so
 * it changes only after that flag changes and the list is redrawn. Letter headers appear only with
 * TYPE_ALL, on the first row of each sort letter. Both constructors take a TransferSpace and store
 * it as the callback.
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
import com.dalveto.xiaoquan.space.activity.TransferSpace;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class NewMemberListAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;

    private LayoutInflater mInflater;
    /**
     * Assigned from the TransferSpace argument, so TransferSpace is an OnClickCallBack.
     */
    private OnClickCallBack clickCallBack;
    /**
     * One field shared by all rows and overwritten on each getView; the listeners below capture
     * item, not holder, so they are not affected.
     */
    private ViewHolder holder;
    private List<QXMember> list = null;
    public final static String TYPE_ALL = "1";
    public final static String TYPE_SEARCH = "2";
    /**
     * Null when the three-argument constructor is used, which leaves headers hidden.
     */
    private String type;

    public NewMemberListAdapter(Context mContext, List<QXMember> list, TransferSpace listener) {
        this.mContext = mContext;
        this.list = list;
        mInflater = LayoutInflater.from(mContext);
        this.clickCallBack = listener;
    }


    public NewMemberListAdapter(Context mContext, List<QXMember> list, String type,TransferSpace listener) {
        this.mContext = mContext;
        this.list = list;
        mInflater = LayoutInflater.from(mContext);
        this.clickCallBack = listener;
        this.type = type;
    }

    /**
     * Replaces the list and redraws at once.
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

    public View getView(final int position, View convertView, ViewGroup arg2) {
        final QXMember item = list.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.new_member_list_item, null);
            holder = new ViewHolder();
            holder.image = (CircleImageView) convertView.findViewById(R.id.circle_item_image);
            holder.memberOption = (ImageView) convertView.findViewById(R.id.member_option);
            holder.memberName = (TextView) convertView.findViewById(R.id.circle_name);
            holder.userTypeView = convertView.findViewById(R.id.userTypeView);
            holder.userTypeText = (TextView) convertView.findViewById(R.id.userTypeText);
            holder.memberTitle = (TextView) convertView.findViewById(R.id.member_title);
            holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.memberName.setText(item.getName());
        int section = getSectionForPosition(position);

        // A header shows only for the TYPE_ALL constant itself (compared with ==), and only on the
        // first row whose upper-cased first letter matches this row's.
        if (type == TYPE_ALL && position == getPositionForSection(section)) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(item.getSortLetters());
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }

        // Hidden when the title is null or empty, so a recycled row drops an old title.
        if (!TextUtils.isEmpty(item.getMemberTitle())) {
            holder.memberTitle.setVisibility(View.VISIBLE);
            holder.memberTitle.setText(item.getMemberTitle());
        } else {
            holder.memberTitle.setVisibility(View.GONE);
        }

        // Type "2" shows the circle_main label and "3" the administrator label, each with its own
        // background; any other type hides the badge. getMemberType must not be null here.
        if (item.getMemberType().equals("2")) {
            holder.userTypeView.setVisibility(View.VISIBLE);
            holder.userTypeText.setText(mContext.getString(R.string.circle_main));
            holder.userTypeText.setBackground(mContext.getResources().getDrawable(R.drawable.circle_main));
        } else if (item.getMemberType().equals("3")) {
            holder.userTypeView.setVisibility(View.VISIBLE);
            holder.userTypeText.setText(mContext.getString(R.string.administrator));
            holder.userTypeText.setBackground(mContext.getResources().getDrawable(R.drawable.administrator));
        } else {
            holder.userTypeView.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage(item.getPhoto(), holder.image, ImageUtil.options);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Fires clickButtonOne with this row's member.
                clickCallBack.clickButtonOne(item);
            }
        });

        holder.memberOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no callback, a selection tap does nothing.
                if (clickCallBack != null) {
                    clickCallBack.selectMember(item);
                }
            }
        });
        holder.memberName.setText(item.getName());
        // Reset to the unselected image first so a recycled row does not keep the previous mark;
        // it is replaced only when isSelect is 1.
        holder.memberOption.setImageResource(R.drawable.weixuanzhong);
        if (Integer.valueOf(item.getIsSelect()) == 1) {
            holder.memberOption.setImageResource(R.drawable.xuanzhong);
        }

        return convertView;

    }


    public interface OnClickCallBack {
        public void clickButtonOne(QXMember users);

        void selectMember(QXMember users);
    }

    /**
     * Returns the raw first char of the sort letters as an int, e.g. "C" gives 67; the letters
     * must not be empty.
     */
    public int getSectionForPosition(int position) {
        return list.get(position).getSortLetters().charAt(0);
    }

    @Override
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

    class ViewHolder {
        CircleImageView image;
        TextView memberName;
        TextView userTypeText;
        TextView memberTitle;
        View userTypeView;
        ImageView memberOption;
        TextView tvLetter;
    }
}
