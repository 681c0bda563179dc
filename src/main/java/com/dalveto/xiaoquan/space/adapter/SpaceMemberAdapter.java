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
import com.dalveto.xiaoquan.model.QXUser;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Row 0 is always drawn as the invite entry, whatever mlist holds at index 0. Members are shown
 * from index 1. The list still needs an element at 0, because the section lookup reads it.
 */
public class SpaceMemberAdapter extends BaseAdapter implements SectionIndexer{
	private List<QXMember> mlist;
	private Context mContext;
	private MemberAdapterListener listener;
	
	public interface MemberAdapterListener{
		public void chatCallBack(QXMember member);
		public void settingCallBack();
	}
	
	public SpaceMemberAdapter(Context context,List<QXMember> list,MemberAdapterListener listener){
		mContext = context;
		mlist = list;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public QXMember getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The section is the char code of the first sort letter, e.g. "B" gives 66, or 0 when
		// there are no sort letters.
		int section = getSectionForPosition(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView =  LayoutInflater.from(mContext).inflate(
					R.layout.item_space_member, null);
			holder.img_member_head =  (CircleImageView)convertView.findViewById(R.id.img_member_head);
			holder.txt_member_name =  (TextView)convertView.findViewById(R.id.txt_member_name);
			holder.txt_member_identity =  (TextView)convertView.findViewById(R.id.txt_member_identity);
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.txt_member_title = (TextView)convertView.findViewById(R.id.txt_member_title);
			holder.img_chat =(ImageView) convertView.findViewById(R.id.img_chat);
			convertView.setTag(holder);	
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Each branch sets visibility and enabled state explicitly, because one recycled view can
		// move between the invite row and member rows.
		if(position == 0){
			holder.catalog.setVisibility(View.GONE);
			holder.img_chat.setEnabled(false);
			holder.txt_member_title.setVisibility(View.GONE);
			holder.txt_member_identity.setVisibility(View.GONE);
			holder.txt_member_name.setText("邀请成员");
			ImageLoader.getInstance().displayImage("drawable://2130903198", holder.img_member_head,ImageUtil.options);
			holder.img_chat.setImageResource(R.drawable.hui_jiantou);
		}else {
			holder.img_chat.setEnabled(true);
			final QXMember qxMember = getItem(position);
			// This copy of the current user is captured by the click listener below and compared
			// by id.
			final QXUser userInfo = CurrentUser.getUser().clone();
			if(userInfo.getId().equals(qxMember.getId())){
				holder.img_chat.setImageResource(R.drawable.shezhi);
			}else {
				holder.img_chat.setImageResource(R.drawable.talk);
			}
			ImageLoader.getInstance().displayImage(qxMember.getPhoto(), holder.img_member_head,
					ImageUtil.options);
			holder.txt_member_name.setText(qxMember.getName()!=null?qxMember.getName():"");
			// Member type "2" shows the circle-owner badge and "3" the administrator badge. Any
			// other type hides the badge.
			if("2".equals(qxMember.getMemberType())){
				holder.catalog.setVisibility(View.GONE);
				holder.txt_member_identity.setVisibility(View.VISIBLE);
				holder.txt_member_identity.setText(mContext.getString(R.string.circle_main));
				holder.txt_member_identity.setBackground(mContext.getResources().getDrawable(R.drawable.circle_main));
			}else if("3".equals(qxMember.getMemberType())){
				holder.catalog.setVisibility(View.GONE);
				holder.txt_member_identity.setVisibility(View.VISIBLE);
				holder.txt_member_identity.setText(mContext.getString(R.string.administrator));
				holder.txt_member_identity.setBackground(mContext.getResources().getDrawable(R.drawable.administrator));
			}else {
				holder.txt_member_identity.setVisibility(View.GONE);
			}
			if(TextUtils.isEmpty(qxMember.getMemberTitle())){
				holder.txt_member_title.setVisibility(View.GONE);
			}else{
				holder.txt_member_title.setVisibility(View.VISIBLE);
				holder.txt_member_title.setText(qxMember.getMemberTitle());
			}
			// Own entry opens settings, other members open a chat
			holder.img_chat.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener!=null){
						if(userInfo.getId().equals(qxMember.getId())){
							listener.settingCallBack();
						}else {
							listener.chatCallBack(qxMember);
						}
					}
				}
			});

			// A catalog header appears only on the first row of its section. Later rows with the
			// same letter hide it.
			if(!TextUtils.isEmpty(qxMember.getSortLetters())){
				if(position == getPositionForSection(section)){
					holder.catalog.setVisibility(View.VISIBLE);
					// The "!" sort letter groups the owner and administrators under one fixed
					// heading.
					if("!".equals(qxMember.getSortLetters())){
						holder.catalog.setText("圈主及管理员");
					}else{
						holder.catalog.setText(qxMember.getSortLetters());
					}
				}else{
					holder.catalog.setVisibility(View.GONE);
				}
			}else{
				holder.catalog.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		// This returns the raw char code of the first sort letter. It is not uppercased, unlike
		// the comparison in getPositionForSection.
		return !TextUtils.isEmpty(mlist.get(position).getSortLetters()) ? (int)mlist.get(position).getSortLetters().charAt(0) : 0;
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan that returns the first index whose uppercased first letter equals section,
		// e.g. "a" matches 65. It returns -1 when no row matches.
		for (int i = 0; i < getCount(); i++) { 
			if(!TextUtils.isEmpty(mlist.get(i).getSortLetters())){
				String sortStr = mlist.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0); 
				if (firstChar == section) { 
					return i; 
				} 
			}
		} 
		return -1; 
	}
	
	class ViewHolder {
		private TextView txt_tel_show,catalog;
		private CircleImageView img_member_head;
		private TextView txt_member_name;
		private TextView txt_member_identity;
		private ImageView img_chat;
		private TextView txt_member_title;
	}

}
