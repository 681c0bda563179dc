/*
 * Shows a user's post history as list rows, choosing one of two row layouts for each QXPost: a
 * full post row, or a short box row when the post's hasBox value is anything but "0". getView
 * inflates a row or reuses a recycled one, keeps its child views in a holder stored as the row's
 * tag, and then fills every section from the post. Those sections are the sender and role badge,
 * text, vote, event, praise and comment counts, attached media, and any forwarded original. Taps
 * on post rows go to the listener given to the constructor. Box rows show only the posting time
 * and how long is left.
 */
package com.dalveto.xiaoquan.space.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXEvent;
import com.dalveto.xiaoquan.model.QXMediaClip;
import com.dalveto.xiaoquan.model.QXPost;
import com.dalveto.xiaoquan.model.QXVote;
import com.dalveto.xiaoquan.utils.AtLinkText;
import com.dalveto.xiaoquan.utils.DeviceInfo;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.StringUtil;
import com.dalveto.xiaoquan.utils.view.FixTouchConsumeTextView;
import com.dalveto.xiaoquan.utils.view.MGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.List;

/**
 *历史动态adapter
 */
public class SpaceHistoryAdapter extends BaseAdapter{
	/**
	 * View type ids returned by getItemViewType; they must stay in the range 0 to
	 * getViewTypeCount()-1 so the list can recycle rows by type.
	 */
	private static final int TYPE_POST = 0;
	private static final int TYPE_BOX = 1;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Held by reference and read directly by getCount and getItem, so it must not be null.
	 */
	private List<QXPost> qxPostList;
	/**
	 * Receives every tap from post rows (user avatar, link, @ mention, praise, media); it is used
	 * without a null check, so a null listener fails on the first such tap.
	 */
	private SpacePostHistroyViewClickListener listener;
	
	//设置view点击事件接口
	public interface SpacePostHistroyViewClickListener extends SpaceDetailAdapter.SpaceDetailViewClickListener{
		
	} 
	
	public SpaceHistoryAdapter(Context mContext,List<QXPost> qxPostList,SpacePostHistroyViewClickListener spacePostHistroyViewClickListener){
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		this.qxPostList = qxPostList;
		this.listener = spacePostHistroyViewClickListener;
	}
	@Override
	public int getItemViewType(int position) {
		// Only the exact string "0" gives a post row; a null hasBox or any other value gives a box
		// row, and "0".equals(...) avoids a NullPointerException on null.
		if("0".equals(getItem(position).getHasBox())){
			return TYPE_POST;
		}else{
			return TYPE_BOX;
		}
	}
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return (0 and 1), or a
		// recycled view of the wrong layout could be passed back in convertView.
		return 2;
	}
	@Override
	public int getCount() {
		return qxPostList.size();
	}

	@Override
	public QXPost getItem(int position) {
		return qxPostList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the anonymous click listeners below capture this row's post; because
		// each listener is set again on every bind, a recycled row never reports taps for the post
		// it showed before.
		final QXPost qxPost = getItem(position);
		//加载postview
		if(getItemViewType(position) == TYPE_POST){
			HolderPost holderPost ;
			if(convertView == null){
				holderPost = new HolderPost();
				// Inflated with a null parent, so the root's layout params from XML are not
				// applied at this point.
				convertView = mInflater.inflate(R.layout.item_space_detail_normal_post, null);
				holderPost.senderImage = (CircleImageView) convertView.findViewById(R.id.senderImage);
				holderPost.senderNameText = (TextView) convertView.findViewById(R.id.senderNameText);
				holderPost.postTimeText = (TextView) convertView.findViewById(R.id.postTimeText);
				holderPost.senderTypeView = convertView.findViewById(R.id.senderTypeView);
				holderPost.senderTypeText = (TextView) convertView.findViewById(R.id.senderTypeText);
				holderPost.postContentText = (FixTouchConsumeTextView) convertView.findViewById(R.id.postContentText);
				holderPost.singleMediaView = (View) convertView.findViewById(R.id.singleMediaView);
				holderPost.singleMedieImage = (ImageView)convertView.findViewById(R.id.singleMedieImage);
				// Saves the image's original layout params so that the image branch can put them
				// back after an earlier video bind replaced them with a fixed square.
				holderPost.singleMedieImageParams = holderPost.singleMedieImage.getLayoutParams();
				holderPost.singleVideoView = convertView.findViewById(R.id.singleVideoView);
				holderPost.singleLeftView = (TextView) convertView.findViewById(R.id.singleLeftView);
				holderPost.singleRightView = (TextView) convertView.findViewById(R.id.singleRightView);
				holderPost.mediaGridview = (MGridView) convertView.findViewById(R.id.mediaGridview);
				holderPost.voteView = convertView.findViewById(R.id.voteView);
				holderPost.voteTilteText = (TextView) convertView.findViewById(R.id.voteTilteText);
				holderPost.voteContentText = (TextView) convertView.findViewById(R.id.voteContentText);
				holderPost.praiseText = (TextView) convertView.findViewById(R.id.praiseText);
				holderPost.commentText = (TextView) convertView.findViewById(R.id.commentText);
				holderPost.forwardView = convertView.findViewById(R.id.forwardView);
				holderPost.deletePostHintView = convertView.findViewById(R.id.deletePostHintView);
				holderPost.forwardSpaceNameText = (TextView) convertView.findViewById(R.id.forwardSpaceNameText);
				holderPost.forwardPostContentText = (FixTouchConsumeTextView) convertView.findViewById(R.id.forwardPostContentText);
				holderPost.forwardVoteView = convertView.findViewById(R.id.forwardVoteView);
				holderPost.forwardVoteTilteText = (TextView) convertView.findViewById(R.id.forwardVoteTilteText);
				holderPost.forwardVoteContentText = (TextView) convertView.findViewById(R.id.forwardVoteContentText);
				holderPost.forwardMediaView = convertView.findViewById(R.id.forwardMediaView);
				holderPost.forwardMediaText = (TextView) convertView.findViewById(R.id.forwardMediaText);
				holderPost.sportView = convertView.findViewById(R.id.sportView);
				holderPost.sportTilteText = (TextView) convertView.findViewById(R.id.sportTilteText);
				holderPost.sportContentText = (TextView) convertView.findViewById(R.id.sportContentText);
				holderPost.sportJoinNumber = (TextView) convertView.findViewById(R.id.sportJoinNumber);
				holderPost.forwardSportView = convertView.findViewById(R.id.forwardSportView);
				holderPost.forwardSportTilteText = (TextView) convertView.findViewById(R.id.forwardSportTilteText);
				holderPost.forwardSportContentText = (TextView) convertView.findViewById(R.id.forwardSportContentText);
				holderPost.forwardSportJoinNumberText = (TextView) convertView.findViewById(R.id.forwardSportJoinNumberText);
				holderPost.singleVideoBottomView = convertView.findViewById(R.id.singleVideoBottomView);
				
				// Post rows keep their holder in the plain tag, while box rows use a keyed tag;
				// the two never swap because recycling is split by view type.
				convertView.setTag(holderPost);
			}else{
				holderPost = (HolderPost)convertView.getTag();
			}
			
			//加载头像
			ImageLoader.getInstance().displayImage(qxPost.getOwnerImage(), holderPost.senderImage, ImageUtil.options);
			holderPost.senderImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.showUserInfo(qxPost.getOwnerId().toString());
					
				}
			});
			// Reset to hidden first, because a recycled row may still show the previous post's
			// badge; only role "2" (red badge) and "3" (blue badge) make it visible again. A null
			// role throws at toString().
			holderPost.senderTypeView.setVisibility(View.GONE);
			//查看发布者身份(圈主/管理员)
			if("2".equals(qxPost.getSelfInSpaceType().toString())){
				holderPost.senderTypeView.setVisibility(View.VISIBLE);
				holderPost.senderTypeText.setText("圈主");
				holderPost.senderTypeView.setBackground(mContext.getResources().getDrawable(R.drawable.red_shape));
			}else if("3".equals(qxPost.getSelfInSpaceType().toString())){
				holderPost.senderTypeView.setVisibility(View.VISIBLE);
				holderPost.senderTypeText.setText("管理员");
				holderPost.senderTypeView.setBackground(mContext.getResources().getDrawable(R.drawable.blue_shape));
			}
			//昵称
			holderPost.senderNameText.setText(qxPost.getOwnerName());
			//时间
			holderPost.postTimeText.setText(StringUtil.dataFormat( qxPost.getCreateTime()));
			//内容
			if(qxPost.getContent()!=null&&!"".equals(qxPost.getContent())){
				// The custom movement method lets the link and @ spans respond to taps inside a
				// list row.
				holderPost.postContentText.setMovementMethod(FixTouchConsumeTextView.LocalLinkMovementMethod.getInstance());  
				holderPost.postContentText.setVisibility(View.VISIBLE);
				// The AtLinkText instance is not kept; link and @ taps in the post text are passed
				// on to the listener.
				new AtLinkText(mContext, holderPost.postContentText, qxPost.getContent(), new AtLinkText.TextClickListener() {
					
					@Override
					public void linkCilck(String url) {
						listener.linkClick(url);
					}
					
					@Override
					public void atClick(String uid) {
						listener.atClick(uid);
					}
				});				
			}else{
				holderPost.postContentText.setVisibility(View.GONE);
			}
			
			if(qxPost.getVote() != null){
				holderPost.voteView.setVisibility(View.VISIBLE);
				QXVote qxVote = qxPost.getVote();
				holderPost.voteContentText.setText(qxVote.getName());
				// The vote shows as ended only when isEnd is exactly 1; null or any other value
				// shows "in progress".
				if(qxVote.getIsEnd() != null && qxVote.getIsEnd().intValue() == 1){
					holderPost.voteTilteText.setText("投票已结束");
				}else{
					holderPost.voteTilteText.setText("投票进行中");
				}
			}else{
				holderPost.voteView.setVisibility(View.GONE);
			}
			
			QXEvent qxEvent = qxPost.getEventInfo();
			if(qxEvent != null ){
				holderPost.sportView.setVisibility(View.VISIBLE);
				holderPost.sportTilteText.setText(qxEvent.getEventName());
				holderPost.sportContentText.setText(qxEvent.getEventVenue());
				// A join count of 12 shows as "12 人已报名".
				holderPost.sportJoinNumber.setText(qxEvent.getJoinCount() +" 人已报名");
			}else{
				holderPost.sportView.setVisibility(View.GONE);
			}
			
			//点赞按钮
			holderPost.praiseText.setSelected((!"0".equals(qxPost.getIsPraise().toString())));
			holderPost.praiseText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.praiseClick(qxPost);
					
				}
			});
			// Count display: 0 (or below) shows the label "赞", 1 to 9999 shows the number, and
			// 10000 or more shows "1w+" (for example 12345 becomes "1w+"); a null count throws
			// when it is unboxed. The comment count below follows the same rule.
			holderPost.praiseText.setText(qxPost.getPraiseCount()<1?"赞":qxPost.getPraiseCount()<10000?qxPost.getPraiseCount().toString():"1w+");
			holderPost.commentText.setText(qxPost.getCommentCount()<1?"评论":qxPost.getCommentCount()<10000?qxPost.getCommentCount().toString():"1w+");
			
			final List<QXMediaClip> mediaList = qxPost.getMedia();
			// Screen density, used to turn dp sizes into pixels for the media layout below.
			float denesity = DeviceInfo.getDensity(mContext);
			// The media list must be non-null. Its size picks the layout: none hides both media
			// views, one uses the single view, exactly four uses a 2-column grid, and any other
			// count uses a 3-column grid.
			if(mediaList.size()<1){
				//没有照片
				holderPost.singleMediaView.setVisibility(View.GONE);
				holderPost.mediaGridview.setVisibility(View.GONE);
			}else if(mediaList.size()<2){
				//只有一张照片
				holderPost.singleMediaView.setVisibility(View.VISIBLE);
				holderPost.mediaGridview.setVisibility(View.GONE);			
				holderPost.singleMedieImage.setVisibility(View.VISIBLE);
				holderPost.singleMediaView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A single item always opens the gallery at index 0.
						listener.showImageGallery(mediaList, 0);
					}
				});
				if(mediaList.get(0).isImage()){
					holderPost.singleVideoView.setVisibility(View.GONE);
					holderPost.singleRightView.setVisibility(View.GONE);
					holderPost.singleLeftView.setVisibility(View.GONE);
					holderPost.singleVideoBottomView.setVisibility(View.GONE);
					// Restores the saved params, undoing the 240dp square that a video bind may
					// have set on this recycled view.
					holderPost.singleMedieImage.setLayoutParams(holderPost.singleMedieImageParams);
					// Loads a thumbnail by replacing ".jpg" with "_m.jpg" in the URI, so
					// ".../a.jpg" becomes ".../a_m.jpg"; every match in the string is replaced.
					ImageLoader.getInstance().displayImage(mediaList.get(0).getUri().replace(".jpg", "_m.jpg"), holderPost.singleMedieImage, ImageUtil.options);
				}else if(mediaList.get(0).isVideo()){
					// A video's cover image URI comes from replacing ".mp4" with "_c.jpg".
					ImageLoader.getInstance().displayImage(mediaList.get(0).getUri().replace(".mp4", "_c.jpg"), holderPost.singleMedieImage, ImageUtil.options);
					holderPost.singleVideoBottomView.setVisibility(View.VISIBLE);
					holderPost.singleRightView.setVisibility(View.VISIBLE);
					holderPost.singleLeftView.setVisibility(View.VISIBLE);		
					// Video covers are a fixed 240dp square, for example 720x720 px at density 3.
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)(240*denesity), (int)(240*denesity));
					holderPost.singleVideoBottomView.getLayoutParams().width = (int)(240*denesity);
					// Size label: length divided by 1024 with two decimals plus "M", for example
					// 2560 gives "2.50M"; a null length shows "0M".
					holderPost.singleLeftView.setText(mediaList.get(0).getLength()!=null?new DecimalFormat("0.00").format(mediaList.get(0).getLength()/1024f)+"M":"0M");
					// Duration label is minutes:seconds with seconds padded to two digits, for
					// example a whole-number duration of 125 gives "2:05"; a null duration shows
					// "0:00".
					holderPost.singleRightView.setText(mediaList.get(0).getDuration()!=null?mediaList.get(0).getDuration()/60+":"+new DecimalFormat("00").format(mediaList.get(0).getDuration()%60):"0:00");
					holderPost.singleMedieImage.setLayoutParams(layoutParams);
					holderPost.singleVideoView.setVisibility(View.VISIBLE);
				}
				
			}else if(mediaList.size() == 4){
				//只有4张照片
				holderPost.singleMediaView.setVisibility(View.GONE);
				holderPost.mediaGridview.setVisibility(View.VISIBLE);
				holderPost.mediaGridview.setNumColumns(2);
				holderPost.mediaGridview.setHorizontalSpacing((int) (3*denesity));
				holderPost.mediaGridview.setVerticalSpacing((int) (3*denesity));
				// The grid takes two thirds of the content width less one gap; for example a 1080
				// px screen at density 3 gives (1080-90)*2/3 - 9 = 651 px, and each of the two
				// cells gets (651-9)/2 = 321 px.
				int width = (int)(((DeviceInfo.getScreenWidth(mContext) - 30*denesity)*2)/3-holderPost.mediaGridview.getHorizontalSpacing());
				holderPost.mediaGridview.getLayoutParams().width = width;
				// A new media adapter is built on every bind, so a recycled grid always shows this
				// post's clips.
				holderPost.mediaGridview.setAdapter(new SpaceDetailMediaAdapter(mContext, mediaList, (width - (int)(3*denesity))/2,listener) );		
				holderPost.mediaGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						listener.showImageGallery(mediaList, position);
					}
					
				});
			}else{
				//多张照片
				holderPost.singleMediaView.setVisibility(View.GONE);
				holderPost.mediaGridview.setVisibility(View.VISIBLE);
				// Full content width: screen width less 30dp, for example 1080 - 90 = 990 px; each
				// of the three cells is then (990 - 2*9)/3 = 324 px.
				int width = (int)(DeviceInfo.getScreenWidth(mContext) - 30*denesity);
				holderPost.mediaGridview.getLayoutParams().width=width;
				holderPost.mediaGridview.setNumColumns(3);
				holderPost.mediaGridview.setHorizontalSpacing((int) (3*denesity));
				holderPost.mediaGridview.setVerticalSpacing((int) (3*denesity));
				holderPost.mediaGridview.setAdapter(new SpaceDetailMediaAdapter(mContext, mediaList,(width - (int)(3*denesity)*2)/3,listener));
				holderPost.mediaGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						listener.showImageGallery(mediaList, position);
					}
					
				});
			}
			
			//设置转发view
			if(qxPost.getPostType() != 3){
				// Any post type other than 3 hides both the forwarded block and the
				// deleted-original hint.
				holderPost.forwardView.setVisibility(View.GONE);
				holderPost.deletePostHintView.setVisibility(View.GONE);
			}else if(qxPost.getPostType() == 3){
				// For type 3, a null original means the forwarded post is gone, so the deleted
				// hint is shown instead.
				QXPost forwardPost = qxPost.getOriginalInfo();
				if(forwardPost != null){
					holderPost.forwardView.setVisibility(View.VISIBLE);
					holderPost.deletePostHintView.setVisibility(View.GONE);
					// A null space name becomes an empty string so that text from a recycled row
					// is cleared.
					holderPost.forwardSpaceNameText.setText(forwardPost.getSpaceName() != null? forwardPost.getSpaceName() : "");
					
					//内容
					if(forwardPost.getContent()!=null&&!"".equals(forwardPost.getContent())){
						holderPost.forwardPostContentText.setVisibility(View.VISIBLE);
						// Empty callbacks here, so link and @ taps inside forwarded text do
						// nothing.
						new AtLinkText(mContext, holderPost.forwardPostContentText, forwardPost.getContent(),new AtLinkText.TextClickListener() {
							
							@Override
							public void linkCilck(String url) {
							}
							
							@Override
							public void atClick(String uid) {
							}
						});				
					}else{
						holderPost.forwardPostContentText.setVisibility(View.GONE);
					}			
					
					//投票view
					if(forwardPost.getVote() != null){
						QXVote forwardVote = forwardPost.getVote();
						holderPost.forwardVoteView.setVisibility(View.VISIBLE);
						// The forwarded vote shows "in progress" when isEnd is null or 0, and
						// "ended" for any other value.
						if(forwardVote.getIsEnd() == null || forwardVote.getIsEnd().intValue() == 0){
							holderPost.forwardVoteTilteText.setText("投票进行中");
						}else{
							holderPost.forwardVoteTilteText.setText("投票已结束");
						}
						holderPost.forwardVoteContentText.setText(forwardVote.getName());
					}else{
						holderPost.forwardVoteView.setVisibility(View.GONE);
					}
					
					//体育view
					QXEvent forwardEvent = forwardPost.getEventInfo();
					if(forwardEvent != null){
						holderPost.forwardSportView.setVisibility(View.VISIBLE);
						holderPost.forwardSportTilteText.setText(forwardEvent.getEventName());
						holderPost.forwardSportContentText.setText(forwardEvent.getEventVenue());
						holderPost.forwardSportJoinNumberText.setText(forwardEvent.getJoinCount() +" 人已报名");
					}else{
						holderPost.forwardSportView.setVisibility(View.GONE);
					}
					
					//照片
					List<QXMediaClip> forwardMedias = forwardPost.getMedia();
					// Forwarded media is only summarized as a count, for example three clips show
					// "照片3张"; the list must be non-null.
					if(forwardMedias.size() < 1){
						holderPost.forwardMediaView.setVisibility(View.GONE);
					}else{
						holderPost.forwardMediaView.setVisibility(View.VISIBLE);
						holderPost.forwardMediaText.setText("照片"+forwardMedias.size()+"张");
					}
					
					
				}else{
					holderPost.deletePostHintView.setVisibility(View.VISIBLE);
					holderPost.forwardView.setVisibility(View.GONE);
				}
				
			}
			
			
		}else if(getItemViewType(position) == TYPE_BOX){
			//加载BoxView
			HolderBox holderBox;
			if(convertView==null){
				holderBox = new HolderBox();
				convertView=mInflater.inflate(R.layout.item_space_detail_drawlots, null);
				holderBox.timeText = (TextView) convertView.findViewById(R.id.timeText);
				holderBox.endTimeText = (TextView) convertView.findViewById(R.id.endTimeText);
				// Stored under the key R.id.TYPE_DRAWLOTS and must be read back with that same
				// key.
				convertView.setTag(R.id.TYPE_DRAWLOTS,holderBox);
			}else{
				holderBox = (HolderBox) convertView.getTag(R.id.TYPE_DRAWLOTS);
			}
			//发表时间
			holderBox.timeText.setText(StringUtil.dataFormat( qxPost.getCreateTime()));
			// compareData returns a string that is parsed as an integer below, so a non-numeric
			// result throws NumberFormatException; boxInfo must be non-null.
			String time=StringUtil.compareData(qxPost.getBoxInfo().getTime());
			
			// More than 1 shows the hours left, for example "5" gives "剩余5小时"; 1, 0 or negative
			// values show "即将结束".
			if((Integer.valueOf(time))>1){
				holderBox.endTimeText.setText("剩余"+time+"小时");
			}else{
				holderBox.endTimeText.setText("即将结束");
			}
		}
		
		return convertView;
	}
	

	//postView
	final class HolderPost{
		/**
		 * The holder caches every child view of a post row so that rebinding skips findViewById;
		 * each bind must set all visibilities again because the views are reused.
		 */
		CircleImageView senderImage;
		TextView senderNameText;
		TextView postTimeText;
		View senderTypeView;	//圈主/管理员
		TextView senderTypeText;
		FixTouchConsumeTextView postContentText;
		View singleMediaView;	//只有一个图片时显示
		ImageView singleMedieImage;
		/**
		 * A snapshot taken at inflate time, before any video bind changes the image's size.
		 */
		ViewGroup.LayoutParams singleMedieImageParams;
		View singleVideoView;	//单个视频
		TextView singleLeftView;
		TextView singleRightView;
		MGridView mediaGridview;//显示多个图片时展示
		View voteView;
		TextView voteTilteText;		//投票标题
		TextView voteContentText;	//投票内容
		TextView praiseText;
		TextView commentText;
		View forwardView;	//被转发的POST视图
		View deletePostHintView;	//被转发post被删除提示
		TextView forwardSpaceNameText;	//被转发post所在圈名称
		FixTouchConsumeTextView forwardPostContentText;	//被转发post内容
		View forwardVoteView;
		TextView forwardVoteTilteText;
		TextView forwardVoteContentText;
		View forwardMediaView;
		TextView forwardMediaText;

		View sportView;
		TextView sportTilteText;
		TextView sportContentText;
		TextView sportJoinNumber;
		View forwardSportView;
		TextView forwardSportTilteText;
		TextView forwardSportContentText;
		TextView forwardSportJoinNumberText;
		
		/**
		 * Width is set to 240dp only for videos; this bar is hidden for single images.
		 */
		View singleVideoBottomView;
	}
	
	/**
	 * The box row only shows the posting time and the remaining-time text.
	 */
	final class HolderBox{
		TextView timeText;
		TextView endTimeText;
	}

}
