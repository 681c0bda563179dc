/*
 * Binds a list of QXMember search results to rows that show each member's name and photo, and
 * reports a tap on the photo to a HeaderClickListener. The list is held by reference and can be
 * swapped with setList. getView recycles rows through a Holder kept in the view tag and loads
 * photos through the shared ImageLoader with ImageUtil.options.
 */
package com.dalveto.xiaoquan.space.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MemberSearchAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied; getCount and getItem read it directly, so it must be
     * non-null.
     */
    private List<QXMember> mMemberList;
    /**
     * Called from each row's photo click with that row's member.
     */
    private HeaderClickListener listener;
    private LayoutInflater mInflater;

    @Override
    public int getCount() {
        return mMemberList.size();
    }

    public MemberSearchAdapter(Context mContext, List<QXMember> qxPostList, HeaderClickListener listener) {
        mMemberList = qxPostList;
        mInflater = LayoutInflater.from(mContext);
        context = mContext;
        this.listener = listener;
    }

    /**
     * Only replaces the reference; the list redraws once the caller calls notifyDataSetChanged,
     * which this method does not do.
     */
    public void setList(List<QXMember> memberList) {
        mMemberList = memberList;
    }

    @Override
    public QXMember getItem(int position) {
        return mMemberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A recycled row already carries its Holder in the tag, which saves the findViewById
        // lookups.
        if (convertView == null) {
            holder = new Holder();
            // Inflated without a parent, so the root layout params from the XML are not applied.
            convertView = mInflater.inflate(R.layout.listview_item_member, null);
            holder.name = (TextView) convertView.findViewById(R.id.member_name);
            holder.senderImage = (CircleImageView) convertView.findViewById(R.id.member_item_image);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final QXMember qxMember = getItem(position);
        holder.name.setText(qxMember.getName());

        ImageLoader.getInstance().displayImage(qxMember.getPhoto(), holder.senderImage, ImageUtil.options);

        // A new listener is set on every bind, so a recycled photo view reports the member now in
        // this row, captured as the final qxMember.
        holder.senderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.click(qxMember);
            }
        });

        return convertView;
    }

    class Holder {
        TextView name;
        CircleImageView senderImage;
    }

    /**
     * Implemented by the host to react to a photo tap with the tapped member.
     */
    public interface HeaderClickListener {
        void click(QXMember u);
    }
}
