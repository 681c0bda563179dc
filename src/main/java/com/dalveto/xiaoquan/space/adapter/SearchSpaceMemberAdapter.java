/*
 * Binds a list of space members to rows showing an avatar, name, title, an identity badge and an
 * action icon. Each bind looks up the current user, so the row for that user gets the shezhi icon
 * and every other row the talk icon. The badge depends on the member type string, and the title is
 * hidden when empty. Rows are recycled through a ViewHolder kept in the view's tag, so each
 * visibility is set on every bind rather than left to the layout default.
 */
package com.dalveto.xiaoquan.space.adapter;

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
import com.dalveto.xiaoquan.model.QXUser;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SearchSpaceMemberAdapter extends BaseAdapter
{

    /**
     * Refers to the caller's list directly, so changes to that list show up after the list view is
     * notified.
     */
    private List<QXMember> mlist = null;

    private Context mContext;

    public SearchSpaceMemberAdapter(Context mContext, List<QXMember> list)
    {
        this.mContext = mContext;
        this.mlist = list;

    }

    @Override
    public int getCount()
    {
        return mlist.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        final QXMember mContent = mlist.get(position);
        // Fetched for every row; it must be available here, since getId() is called on it without
        // a check.
        QXUser userInfo = CurrentUser.getUser();
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_space_member, null);
            holder.img_member_head = (CircleImageView) convertView.findViewById(R.id.img_member_head);
            holder.txt_member_name = (TextView) convertView.findViewById(R.id.txt_member_name);
            holder.txt_member_identity = (TextView) convertView.findViewById(R.id.txt_member_identity);
            holder.txt_member_title = (TextView) convertView.findViewById(R.id.txt_member_title);
            holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            // The catalog view is hidden once when the row is created and never shown again by
            // this adapter, so recycled rows keep it hidden.
            holder.catalog.setVisibility(View.GONE);
            holder.img_chat = (ImageView) convertView.findViewById(R.id.img_chat);
            convertView.setTag(holder);

        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Ids are compared with equals, so a match depends on the id type's equality rather than
        // on object identity.
        if (userInfo.getId().equals(mContent.getId()))
        {
            holder.img_chat.setImageResource(R.drawable.shezhi);
        }
        else
        {
            holder.img_chat.setImageResource(R.drawable.talk);
        }

        ImageLoader.getInstance().displayImage(mContent.getPhoto(), holder.img_member_head, ImageUtil.options);

        holder.txt_member_name.setText(mContent.getName() + "");

        // This text is overwritten below when the title is non-empty, and the view is hidden
        // otherwise.
        holder.txt_member_title.setText(mContent.getMemberTitle() + "");

        holder.img_member_head.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {


            }
        });

        holder.img_chat.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }

        });


        // Putting the literal first keeps a null member type from throwing; null or any value
        // other than "2" or "3" hides the badge.
        if ("2".equals(mContent.getMemberType()))
        {
            // Type "2" takes the circle_main text and background, type "3" the administrator ones.
            holder.txt_member_identity.setText(mContext.getString(R.string.circle_main));
            holder.txt_member_identity.setVisibility(View.VISIBLE);
            holder.txt_member_identity.setBackground(mContext.getResources().getDrawable(R.drawable.circle_main));

        }
        else if ("3".equals(mContent.getMemberType()))
        {
            holder.txt_member_identity.setText(mContext.getString(R.string.administrator));
            holder.txt_member_identity.setVisibility(View.VISIBLE);
            holder.txt_member_identity.setBackground(mContext.getResources().getDrawable(R.drawable.administrator));
        }
        else
        {
            // Hiding the badge explicitly matters because a recycled row may still show the badge
            // of a previous member.
            holder.txt_member_identity.setVisibility(View.GONE);
        }

        // TextUtils.isEmpty treats null and "" alike, so either one hides the title.
        if (TextUtils.isEmpty(mContent.getMemberTitle()))
        {
            holder.txt_member_title.setVisibility(View.GONE);
        }
        else
        {
            holder.txt_member_title.setVisibility(View.VISIBLE);
            holder.txt_member_title.setText(mContent.getMemberTitle());
        }

        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    class ViewHolder
    {

        private CircleImageView img_member_head;

        private TextView txt_member_name;

        private TextView txt_member_identity;

        private TextView txt_tel_show;

        private ImageView img_chat;

        private TextView catalog;

        private TextView txt_member_title;


    }
}
