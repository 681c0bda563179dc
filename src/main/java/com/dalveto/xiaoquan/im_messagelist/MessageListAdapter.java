/*
 * Feeds the home conversation list from a MessageListDataProvider of IMConv rows loaded from the
 * database. getView inflates or recycles a row, then bindViewHolderForChatMsg fills it. Binding
 * mixes data held on the conversation with lookups done for each row, such as the mute setting
 * from DatabaseManager and the sender's nickname from UserInfoCacheManager. The adapter is also
 * the list's click listener: a tap reads unread counters from the stored Conversation and opens
 * ChatActivity with them as extras. The provider does not reload on its own, so
 * refreshFromDatabase must run before notifyDataSetChanged for new data to appear.
 */
package com.dalveto.xiaoquan.im_messagelist;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_activity.ChatActivity;
import com.dalveto.xiaoquan.im_bean.Conversation;
import com.dalveto.xiaoquan.im_data.IMConv;
import com.dalveto.xiaoquan.im_data.IMUserInfo;
import com.dalveto.xiaoquan.im_data.UserInfoCacheManager;
import com.dalveto.xiaoquan.im_dbmanager.DatabaseManager;
import com.dalveto.xiaoquan.im_messagehelp.MessageHelp;
import com.dalveto.xiaoquan.im_model.Constant;
import com.dalveto.xiaoquan.im_utils.JsonUtils;
import com.dalveto.xiaoquan.im_utils.PhotoUtils;
import com.dalveto.xiaoquan.im_utils.TimeFormatUtils;
import com.dalveto.xiaoquan.im_utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

/**
 * 首页会话列表
 */
public class MessageListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	private static final String TAG = "ItemAdapter";
	private LayoutInflater inflater;
	private Context context;
	private MessageListDataProvider<IMConv> messageListDataProvider = new MessageListDataProvider<>();

	public MessageListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return messageListDataProvider.getCount();
	}

	@Override
	public long getItemId(int position) {
		// The row's own getId is the item ID; an out-of-range position throws
		// IndexOutOfBoundsException from the provider.
		return messageListDataProvider.getItem(position).getId();
	}

	@Override
	public Object getItem(int position) {
		return messageListDataProvider.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View v = null;
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is given, and its ViewHolder is kept in the
		// view tag so recycling skips the ID lookups. The bind step sets each visibility both
		// ways, because a recycled row still shows the previous conversation's state.
		if (convertView == null) {
			v = inflater.inflate(R.layout.im_message_item, null, false);
			holder = new ViewHolder(v);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}
		IMConv messageListData = messageListDataProvider.getItem(position);
		bindViewHolderForChatMsg(holder, messageListData, position);
		return v;
	}

	public MessageListDataProvider getDataProvider() {
		return messageListDataProvider;
	}

	public void refreshFromDatabase(){
		messageListDataProvider.refreshFromDatabase();
	}

	/**
	 * 点击listview item跳转到具体的会话界面
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked list position is shifted down by one before the lookup, so list position 1
		// opens adapter item 0.
		IMConv conv = (IMConv)getItem(position - 1);
		Bundle b = new Bundle();

		b.putString("ConvName",conv.getConvTitle());
		b.putString("ConvId", conv.getConvId());

		b.putString("spaceId",conv.getSpaceId());

		b.putInt("type", conv.getChatType());
		b.putInt("member_count", conv.getMemberNum());
		b.putString("member_id",conv.getMemberIdList());

		int unreadCount = 0;
		int unreadAtMine = 0;
		// Unread counters come from the stored Conversation, not from the in-memory IMConv; with
		// no stored row both extras stay 0. The at count is read from the JSON attrs map under the
		// at_on_unread key.
		Conversation convBean = DatabaseManager.getInstance().queryConversation(conv.convId);
		if(convBean != null){
			unreadCount =  convBean.getUnreadCount();
			HashMap attrs = JsonUtils.fromJsonString(convBean.getAttrs(), HashMap.class);
			if(attrs != null && attrs.get("at_on_unread")  != null){
				unreadAtMine = (int) attrs.get("at_on_unread");
			}
		}

		b.putInt("unread_count", unreadCount);
		b.putInt("unread_at_member", unreadAtMine);

		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtras(b);
		context.startActivity(intent);


	}

	/**
	 * 对listview 的item 进行赋值
     */
	public void bindViewHolderForChatMsg(ViewHolder holder, IMConv messageListData,int position) {
		// Pinned (isTop) rows get a tinted background, and all other rows are reset to white so a
		// recycled pinned row does not keep its tint.
		if (messageListData.isTop) {
			holder.convItemLayout.setBackgroundColor(Color.parseColor("#2035ad56"));
		} else {
			holder.convItemLayout.setBackgroundColor(Resources.getSystem().getColor(android.R.color.white));
		}

		/** 显示群成员数*/
		if(messageListData.getChatType() == Constant.CONVERSATION_TYPE_GROUP || messageListData.getChatType() == Constant.CONVERSATION_TYPE_SPACE){
			holder.memberCountTextview.setText(String.valueOf(messageListData.getMemberNum()));
			holder.memberCountTextview.setVisibility(View.VISIBLE);
		} else {
			holder.memberCountTextview.setVisibility(View.GONE);
		}

		/**
		 * 是否设置收到提醒
		 */
		if(DatabaseManager.getInstance().getConvMsgNotify(messageListData.getConvId())){
			holder.convMuteImageview.setVisibility(View.VISIBLE);
			holder.unreadCountTextview.setVisibility(View.GONE);

			if (messageListData.unreadCount > 0) {
				holder.unreadTipImageview.setVisibility(View.VISIBLE);
			} else {
				holder.unreadTipImageview.setVisibility(View.GONE);
			}

		} else {

			holder.convMuteImageview.setVisibility(View.GONE);
			holder.unreadTipImageview.setVisibility(View.GONE);
			if (messageListData.unreadCount > 0) {
				String unreadCount = String.valueOf(messageListData.unreadCount);
				// The badge is capped: 150 unread shows 99+, while 99 shows as 99.
				if(messageListData.unreadCount > 99) {
					unreadCount = "99+";
				}
				holder.unreadCountTextview.setText(unreadCount);
				holder.unreadCountTextview.setVisibility(View.VISIBLE);
			} else {
				holder.unreadCountTextview.setVisibility(View.GONE);
			}
		}

		// Refreshes the last sender's nickname on the IMConv itself, looked up by sender ID and
		// space. With no cache hit, the nickname is cleared only when Utils.checkStrinIsNull
		// accepts the sender ID; otherwise the old value stays.
		IMUserInfo tempUserInfo = UserInfoCacheManager.getInstance().getImUserInfo(messageListData.getLastSendID(),messageListData.getSpaceId());
		if(tempUserInfo != null){
			messageListData.setLasthSendNickName(tempUserInfo.getNickName());
		} else {
			if(Utils.checkStrinIsNull(messageListData.getLastSendID())){
				messageListData.setLasthSendNickName("");
			}
		}
		String formatConvName = formatHeader(messageListData);
		holder.convNameTextview.setText(formatConvName);
		/**是否显示有人@消息*/
		boolean atMineMessage = false;
		if (messageListData.getAttr("at_on_unread") != null) {
			int atUnreadCount = (int) messageListData.getAttr("at_on_unread");
			// The at tag needs a non-zero at count, some unread messages, and unread minus at
			// count below 300. For example 5 unread with 2 at gives 3 and shows the tag; 400
			// unread with 1 at gives 399 and hides it.
			if (atUnreadCount != 0 && messageListData.unreadCount > 0 && (messageListData.unreadCount - atUnreadCount) < 300) {
				atMineMessage = true;
			}
		}
		holder.lastMessageTextview.setText(MessageHelp.outlineOfMsg(messageListData));
		if (atMineMessage) {
			// Starts from the outline already set on the view and puts the colored tag in front of
			// it, so any spans the outline has are kept.
			SpannableStringBuilder ssb = new SpannableStringBuilder(holder.lastMessageTextview.getText());
			SpannableString s1 = new SpannableString("[有人@我] ");
			s1.setSpan(new ForegroundColorSpan(Color.parseColor("#FEFF6100")), 0, s1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ssb.insert(0, s1);
			holder.lastMessageTextview.setText(ssb);

		}
		// The time label is formatted relative to the current time, with the last TimeFormatUtils
		// argument always true here.
		holder.messageTimeTextview.setText(
				TimeFormatUtils.formatTime(System.currentTimeMillis(),
						formatLatestMsgTime(messageListData), true));
		if (messageListData.getConvIconUrl() != null && !messageListData.getConvIconUrl().equals("")) {
			PhotoUtils.displayAvatarImage(holder.convIconImageview, messageListData.getConvIconUrl());
		} else {
			// With no icon URL, any pending image load on this recycled view is cancelled first,
			// so an earlier conversation's avatar cannot land over the placeholder. Only group
			// chats get the group icon; every other type, space included, gets the default image.
			ImageLoader.getInstance().cancelDisplayTask(holder.convIconImageview);
			if (messageListData.getChatType() == Constant.CONVERSATION_TYPE_GROUP) {
				holder.convIconImageview.setImageResource(R.mipmap.icon_talkgroup);
			} else {
				holder.convIconImageview.setImageResource(R.drawable.default_img);
			}

		}
	}

	/**
	 * The fields are filled by the matching ViewBinder when the constructor calls
	 * ButterKnife.bind, so all of them are set once construction returns.
	 */
	public static class ViewHolder {
		@Bind(R.id.conv_item_layout)
		LinearLayout convItemLayout;
		@Bind(R.id.conv_icon_imageview)
		CircleImageView convIconImageview;
		@Bind(R.id.unread_count_textview)
		TextView unreadCountTextview;
		@Bind(R.id.unread_tip_imageview)
		ImageView unreadTipImageview;
		@Bind(R.id.conv_name_textview)
		TextView convNameTextview;
		@Bind(R.id.member_count_textview)
		TextView memberCountTextview;
		@Bind(R.id.conv_mute_imageview)
		ImageView convMuteImageview;
		@Bind(R.id.message_time_textview)
		TextView messageTimeTextview;
		@Bind(R.id.last_message_textview)
		TextView lastMessageTextview;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	/**
	 * A null title becomes three dots; an empty title is returned unchanged.
	 */
	public String formatHeader(IMConv imMessageListData) {
		String name = imMessageListData.getConvTitle();
		String headerName = null;
		if (name != null) {
			headerName = name;
		} else {
			headerName = "...";
		}
		return headerName;
	}

	private long formatLatestMsgTime(IMConv imMessageListData) {
		return imMessageListData.getLatestMsgTime();
	}
}
