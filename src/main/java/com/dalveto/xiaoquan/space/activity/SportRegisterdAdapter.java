/*
 * Draws the event's registration list from the list the activity shares with it, showing each
 * member's photo and name. The owner's row shows senderTypeView and hides the detail link. Other
 * rows show the detail link only when the current user is the owner. Avatar and detail taps pass
 * the member's id as a string to the listener.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

final class SportRegisterdAdapter extends BaseAdapter {
    private List<QXMember> memberList;
    private String ownerId;
    private Context mContext;
    private LayoutInflater mInflater;
    private SportRegisterClickListener listener;

    public SportRegisterdAdapter(Context mContext, List<QXMember> memberList, String ownerId, SportRegisterClickListener listener) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        // Keeps the caller's list reference, so changes made by the activity show after
        // notifyDataSetChanged.
        this.memberList = memberList;
        this.ownerId = ownerId;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return memberList.size();
    }

    @Override
    public QXMember getItem(int position) {
        return memberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change when rows are inserted before them.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Holder pattern: views are looked up once per inflated row and reused when the row is
        // recycled.
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.item_sport_register, null);
            holder.uImage = (CircleImageView) convertView.findViewById(R.id.uImage);
            holder.uNameText = (TextView) convertView.findViewById(R.id.uNameText);
            holder.senderTypeView = convertView.findViewById(R.id.senderTypeView);
            holder.registerDetailText = (TextView) convertView.findViewById(R.id.registerDetailText);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final QXMember member = getItem(position);

        ImageLoader.getInstance().displayImage(member.getPhoto(), holder.uImage, ImageUtil.options);
        holder.uNameText.setText(member.getName());
        // Ids are compared as strings, e.g. an owner id "15" matches a member whose id is 15.
        if (ownerId.equals(member.getId().toString())) {
            holder.senderTypeView.setVisibility(View.VISIBLE);
            holder.registerDetailText.setVisibility(View.GONE);
        } else {
            holder.senderTypeView.setVisibility(View.GONE);
            holder.registerDetailText.setVisibility(ownerId.equals(CurrentUser.getUser().getId().toString()) ? View.VISIBLE : View.GONE);
        }

        // Listeners are reset on every bind, so a recycled row always reports its current member.
        holder.uImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.headClick(member.getId().toString());
                }
            }
        });
        holder.registerDetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.detailClick(member.getId().toString());
                }
            }
        });
        return convertView;
    }

    class Holder {
        CircleImageView uImage;
        TextView uNameText;
        View senderTypeView;
        TextView registerDetailText;
    }

    /**
     * Implemented by SportRegisterdActivity: headClick opens a profile and detailClick opens the
     * registration details.
     */
    public interface SportRegisterClickListener {
        void headClick(String targetId);

        void detailClick(String targetId);
    }
}
