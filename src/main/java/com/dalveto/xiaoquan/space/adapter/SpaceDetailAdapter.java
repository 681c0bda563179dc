/*
 * Binds a list of posts to list rows, choosing one of five row layouts per item: a pinned-post
 * summary, a full post card, an invite banner, an announcement entry with an unread badge, and a
 * draw-lots box with a countdown. getItemViewType derives the layout from each post's flags, and
 * getView inflates that layout or reuses a recycled row through a per-layout view holder, then
 * fills it from the post. All taps are passed to the single SpaceDetailViewClickListener given at
 * construction, so the screen that owns the adapter decides what each tap does. The optional
 * QXPermission is read at bind time and only controls whether announcement badges appear.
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
import com.dalveto.xiaoquan.model.QXPermission;
import com.dalveto.xiaoquan.model.QXPost;
import com.dalveto.xiaoquan.model.QXVote;
import com.dalveto.xiaoquan.utils.AtLinkText;
import com.dalveto.xiaoquan.utils.DeviceInfo;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.StringUtil;
import com.dalveto.xiaoquan.utils.view.DraggableFlagView;
import com.dalveto.xiaoquan.utils.view.FixTouchConsumeTextView;
import com.dalveto.xiaoquan.utils.view.MGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Every bind rewrites each view it may have changed in an earlier bind, because ListView hands
 * back rows that were last used for a different post of the same view type.
 */
public final class SpaceDetailAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Held by reference and read on every count and bind, so changes the owner makes to this list
     * appear once the list view asks the adapter again.
     */
    private List<QXPost> qxPostList;
    /**
     * Receives every click from every row type; it is dereferenced inside click handlers, so it
     * must be non-null by the time a user taps.
     */
    private SpaceDetailViewClickListener listener;
    /**
     * May stay null; while it is null, announcement rows never show their unread badge.
     */
    private QXPermission qxPermission;
    private Context mContext;
    /**
     * View type values must stay within 0 to 4, because getViewTypeCount reports 5 and ListView
     * indexes its recycler by these numbers.
     */
    private static final int TYPE_TOP_POST = 0;
    private static final int TYPE_NOT_TOP_POST = 1;
    private static final int TYPE_INVITE = 2;
    private static final int TYPE_ANNOUNCEMENT = 3;
    private static final int TYPE_DRAWLOTS = 4;

    /**
     * Leaves the permission null, so announcement badges stay hidden until setQxPermission
     * supplies one.
     */
    public SpaceDetailAdapter(Context mContext, List<QXPost> qxPostList,
                              final SpaceDetailViewClickListener listener) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.qxPostList = qxPostList;
        this.listener = listener;
    }

    /**
     * Same as the three-argument constructor, but announcement badges can appear from the first
     * bind.
     */
    public SpaceDetailAdapter(Context mContext, List<QXPost> qxPostList,
                              final SpaceDetailViewClickListener listener, QXPermission qxPermission) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.qxPostList = qxPostList;
        this.listener = listener;
        this.qxPermission = qxPermission;
    }

    /**
     * The new permission takes effect on the next getView call; this method does not ask the list
     * to redraw, so the caller has to trigger a refresh for visible rows to change.
     */
    public void setQxPermission(QXPermission qxPermission) {
        this.qxPermission = qxPermission;
    }

    @Override
    public int getItemViewType(int position) {
        // Item flag 2 means invite and 3 means announcement; every other flag is a post, sorted
        // further by its box and pin fields below.
        switch (getItem(position).getItemFlag()) {
            case 2:
                return TYPE_INVITE;
            case 3:
                return TYPE_ANNOUNCEMENT;
            default:
                // A post counts as a plain post when its box flag is "0" or it has no box info;
                // otherwise the box wins over pinning. For example, flag 1, hasBox "1" and box
                // info present gives TYPE_DRAWLOTS even when isTop is 1.
                if ("0".equals(getItem(position).getHasBox()) || getItem(position).getBoxInfo() == null) {
                    if (1L == getItem(position).getIsTop()) {
                        return TYPE_TOP_POST;
                    } else {
                        return TYPE_NOT_TOP_POST;
                    }
                } else {
                    return TYPE_DRAWLOTS;
                }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType can return (0 to 4), or
        // ListView may hand a row of one layout to another.
        return 5;
    }

    @Override
    public int getCount() {
        // Reads the list size on every call, so an empty list yields no rows and getItem is never
        // reached.
        return qxPostList.size();
    }

    @Override
    public QXPost getItem(int position) {
        return qxPostList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not a property of the post, so ids shift when posts are inserted
        // or removed and should not be used to identify a post.
        return position;
    }

    /**
     * Chooses the branch by view type, then either inflates the layout and stores a new holder on
     * it, or pulls the holder back from the recycled row. Each branch resets visibility before
     * showing optional parts and ends by returning the same row it filled.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final QXPost qxPost = getItem(position);
        // ListView only passes a convertView that was created for the same view type, which is why
        // each branch can cast the tag it stored without checking.
        switch (getItemViewType(position)) {
            case TYPE_ANNOUNCEMENT:
                HolderAnnouncement holderAnnouncement;
                // Standard holder pattern: view lookups happen once per inflated row, and later
                // binds reuse the stored references.
                if (convertView == null) {
                    holderAnnouncement = new HolderAnnouncement();
                    convertView = mInflater.inflate(R.layout.item_space_detail_notice, null);
                    holderAnnouncement.draggableFlagView = (DraggableFlagView) convertView.findViewById(R.id.draggableFlagView);
                    // Each holder type is stored under its own tag key, and the same key is used
                    // to read it back in the else branch; changing one without the other breaks
                    // reuse.
                    convertView.setTag(R.id.TYPE_ANNOUNCEMENT, holderAnnouncement);
                } else {
                    holderAnnouncement = (HolderAnnouncement) convertView.getTag(R.id.TYPE_ANNOUNCEMENT);
                }
                // Hidden first so a recycled row that showed a badge for another announcement does
                // not keep it.
                holderAnnouncement.draggableFlagView.setVisibility(View.GONE);
                if (qxPermission != null) {
                    if ("1".equals(qxPermission.getIsJoin())) {
                        // The badge needs a non-null permission, a join flag of "1" and a count
                        // that parses as an integer above zero. A count of 7 shows "7", a count of
                        // 150 shows "99+", and a count of 0 leaves the badge hidden.
                        if (Integer.valueOf(qxPost.getReadNoticeCount()).intValue() > 0) {
                            if (Integer.valueOf(qxPost.getReadNoticeCount()).intValue() > 99) {
                                holderAnnouncement.draggableFlagView.setText("99+");
                            } else {
                                holderAnnouncement.draggableFlagView.setText(qxPost.getReadNoticeCount());
                            }
                            holderAnnouncement.draggableFlagView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case TYPE_DRAWLOTS:
                HolderBox holderBox;
                if (convertView == null) {
                    holderBox = new HolderBox();
                    convertView = mInflater.inflate(R.layout.item_space_detail_drawlots, null);
                    holderBox.timeText = (TextView) convertView.findViewById(R.id.timeText);
                    holderBox.endTimeText = (TextView) convertView.findViewById(R.id.endTimeText);
                    convertView.setTag(R.id.TYPE_DRAWLOTS, holderBox);
                } else {
                    holderBox = (HolderBox) convertView.getTag(R.id.TYPE_DRAWLOTS);
                }
                // StringUtil.compareData turns the box end time into a string that must parse as
                // an integer. Above 1 it reads "剩余N小时" (N hours left), so 5 shows "剩余5小时"; 1 or
                // less shows "即将结束" (ending soon).
                holderBox.timeText.setText(StringUtil.dataFormat(qxPost.getCreateTime()));
                String time = StringUtil.compareData(qxPost.getBoxInfo().getTime());
                if (Integer.valueOf(time).intValue() > 1) {
                    holderBox.endTimeText.setText("剩余" + time + "小时");
                } else {
                    holderBox.endTimeText.setText("即将结束");
                }
                break;
            case TYPE_INVITE:
                HolderInvite holderInvite;
                if (convertView == null) {
                    holderInvite = new HolderInvite();
                    convertView = mInflater.inflate(R.layout.item_space_detail_invite, null);
                    holderInvite.inviteCloseView = convertView.findViewById(R.id.inviteCloseView);
                    holderInvite.inviteText = convertView.findViewById(R.id.inviteText);
                    convertView.setTag(R.id.TYPE_INVITE, holderInvite);
                } else {
                    holderInvite = (HolderInvite) convertView.getTag(R.id.TYPE_INVITE);
                }
                // Both invite handlers take no post data, so they can be set again on each bind
                // without mixing up rows.
                holderInvite.inviteCloseView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.closeInviteClick();
                    }
                });
                holderInvite.inviteText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.inviteClick();
                    }
                });
                break;
            case TYPE_NOT_TOP_POST:
                HolderPost holderPost;
                if (convertView == null) {
                    holderPost = new HolderPost();
                    convertView = mInflater.inflate(R.layout.item_space_detail_normal_post, null);
                    holderPost.senderImage = (CircleImageView) convertView.findViewById(R.id.senderImage);
                    holderPost.senderNameText = (TextView) convertView.findViewById(R.id.senderNameText);
                    holderPost.postTimeText = (TextView) convertView.findViewById(R.id.postTimeText);
                    holderPost.senderTypeView = convertView.findViewById(R.id.senderTypeView);
                    holderPost.senderTypeText = (TextView) convertView.findViewById(R.id.senderTypeText);
                    holderPost.senderTitleText = (TextView) convertView.findViewById(R.id.senderTitleText);
                    holderPost.postContentText = (FixTouchConsumeTextView) convertView.findViewById(R.id.postContentText);

                    holderPost.singleMediaView = convertView.findViewById(R.id.singleMediaView);
                    holderPost.singleMedieImage = (ImageView) convertView.findViewById(R.id.singleMedieImage);
                    holderPost.singleVideoView = convertView.findViewById(R.id.singleVideoView);
                    holderPost.singleLeftView = (TextView) convertView.findViewById(R.id.singleLeftView);
                    holderPost.singleRightView = (TextView) convertView.findViewById(R.id.singleRightView);
                    holderPost.singleVideoBottomView = convertView.findViewById(R.id.singleVideoBottomView);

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
                    convertView.setTag(R.id.TYPE_NOT_TOP_POST, holderPost);
                } else {
                    holderPost = (HolderPost) convertView.getTag(R.id.TYPE_NOT_TOP_POST);
                }
                // Avatar and its click handler are set on every bind; the handler captures this
                // bind's qxPost, so a recycled row reports the post it now shows.
                ImageLoader.getInstance().displayImage(qxPost.getOwnerImage(), holderPost.senderImage, ImageUtil.options);
                holderPost.senderImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.showUserInfo(qxPost.getOwnerId().toString());
                    }
                });

                // Type
                holderPost.senderTypeView.setVisibility(View.GONE);
                // The badge was hidden just above, so only role "2" (shown as 圈主, circle owner,
                // red) and role "3" (管理员, administrator, blue) make it visible; any other value
                // leaves it hidden.
                if ("2".equals(qxPost.getSelfInSpaceType().toString())) {
                    holderPost.senderTypeView.setVisibility(View.VISIBLE);
                    holderPost.senderTypeText.setText("圈主");
                    holderPost.senderTypeView.setBackground(mContext.getResources().getDrawable(R.drawable.red_shape));
                } else if ("3".equals(qxPost.getSelfInSpaceType().toString())) {
                    holderPost.senderTypeView.setVisibility(View.VISIBLE);
                    holderPost.senderTypeText.setText("管理员");
                    holderPost.senderTypeView.setBackground(mContext.getResources().getDrawable(R.drawable.blue_shape));
                }

                // Null or empty titles hide the title view; anything else shows it, so a recycled
                // row never keeps an old title.
                if (null == qxPost.getMemberTitle() || "".equals(qxPost.getMemberTitle())) {
                    holderPost.senderTitleText.setVisibility(View.GONE);
                } else {
                    holderPost.senderTitleText.setVisibility(View.VISIBLE);
                    holderPost.senderTitleText.setText(qxPost.getMemberTitle());
                }

                holderPost.senderNameText.setText(qxPost.getOwnerName());
                holderPost.postTimeText.setText(StringUtil.dataFormat(qxPost.getCreateTime()));
                // Content text is shown only when non-null and non-empty; otherwise the whole view
                // is hidden rather than left with earlier text.
                if (qxPost.getContent() != null && !"".equals(qxPost.getContent())) {
                    holderPost.postContentText.setVisibility(View.VISIBLE);
                    // The link movement method is set before the text is filled so that the
                    // clickable mention and link spans inside it can receive taps.
                    holderPost.postContentText
                            .setMovementMethod(FixTouchConsumeTextView.LocalLinkMovementMethod.getInstance());
                    // The AtLinkText object is not stored; it is created for its effect on
                    // postContentText, and its two callbacks pass mention ids and URLs on to the
                    // adapter's listener.
                    new AtLinkText(mContext, holderPost.postContentText, qxPost.getContent(),
                            new AtLinkText.TextClickListener() {
                                @Override
                                public void atClick(String uid) {
                                    listener.atClick(uid);
                                }

                                @Override
                                public void linkCilck(String url) {
                                    listener.linkClick(url);
                                }
                            });
                } else {
                    holderPost.postContentText.setVisibility(View.GONE);
                }

                // Vote
                if (qxPost.getVote() != null) {
                    // A vote block is shown whenever the post carries a vote, with the vote name
                    // as its body.
                    holderPost.voteView.setVisibility(View.VISIBLE);
                    QXVote qxVote = qxPost.getVote();
                    holderPost.voteContentText.setText(qxVote.getName());
                    // Only an end flag equal to 1 reads "投票已结束" (vote ended); null or any other
                    // value reads "投票进行中" (vote in progress).
                    if (qxVote.getIsEnd() != null && qxVote.getIsEnd() == 1) {
                        holderPost.voteTilteText.setText("投票已结束");
                    } else {
                        holderPost.voteTilteText.setText("投票进行中");
                    }
                } else {
                    holderPost.voteView.setVisibility(View.GONE);
                }

                // Event
                QXEvent qxEvent = qxPost.getEventInfo();
                // The event block shows name, venue and the joined count followed by "人已报名"
                // (people signed up), so a count of 12 reads "12 人已报名".
                if (qxEvent != null) {
                    holderPost.sportView.setVisibility(View.VISIBLE);
                    holderPost.sportTilteText.setText(qxEvent.getEventName());
                    holderPost.sportContentText.setText(qxEvent.getEventVenue());
                    holderPost.sportJoinNumber.setText(qxEvent.getJoinCount() + " 人已报名");
                } else {
                    holderPost.sportView.setVisibility(View.GONE);
                }

                // The like button is drawn selected for any praise flag other than "0", letting
                // the drawable state show whether the user already liked the post.
                holderPost.praiseText.setSelected(!"0".equals(qxPost.getIsPraise().toString()));
                holderPost.praiseText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.praiseClick(qxPost);
                    }
                });
                // Counts below 1 show the word label, counts up to 9999 show the number, and 10000
                // or more show "1w+"; for example 0 gives "赞", 42 gives "42" and 12000 gives
                // "1w+". The comment count below follows the same rule with "评论" as its label.
                holderPost.praiseText.setText(qxPost.getPraiseCount() < 1 ? "赞"
                        : qxPost.getPraiseCount() < 10000 ? qxPost.getPraiseCount().toString() : "1w+");
                holderPost.commentText.setText(qxPost.getCommentCount() < 1 ? "评论"
                        : qxPost.getCommentCount() < 10000 ? qxPost.getCommentCount().toString() : "1w+");
                holderPost.commentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.commentClick(qxPost);
                    }
                });

                // Final so the click handlers below can capture them; the media list is read with
                // size() directly and must not be null here.
                final List<QXMediaClip> mediaList = qxPost.getMedia();
                final float denesity = DeviceInfo.getDensity(mContext);
                // Layout depends on clip count: none hides both media views, one uses the
                // single-media frame, exactly four uses a two-column grid, and every other count
                // uses a three-column grid.
                if (mediaList.size() < 1) {
                    holderPost.singleMediaView.setVisibility(View.GONE);
                    holderPost.mediaGridview.setVisibility(View.GONE);
                } else if (mediaList.size() < 2) { // 1个数据
                    holderPost.singleMediaView.setVisibility(View.VISIBLE);
                    holderPost.mediaGridview.setVisibility(View.GONE);
                    holderPost.singleMedieImage.setVisibility(View.VISIBLE);
                    // A tap anywhere on the single media frame opens the gallery at index 0, for
                    // images and videos alike.
                    holderPost.singleMediaView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.showImageGallery(mediaList, 0);
                        }
                    });
                    if (mediaList.get(0).isImage()) { // 图片
                        holderPost.singleVideoView.setVisibility(View.GONE);
                        holderPost.singleRightView.setVisibility(View.GONE);
                        holderPost.singleLeftView.setVisibility(View.GONE);
                        holderPost.singleVideoBottomView.setVisibility(View.GONE);
                        // Wrap-content params are applied so an image row does not keep the fixed
                        // 240dp size a video may have set on this recycled row.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        ImageLoader.getInstance().displayImage(mediaList.get(0).getUri_m(), holderPost.singleMedieImage, ImageUtil.options);
                        holderPost.singleMedieImage.setLayoutParams(layoutParams);
                    } else if (mediaList.get(0).isVideo()) { //视频
                        // The video's preview image is loaded from the video URI with ".mp4"
                        // replaced by "_c.jpg".
                        ImageLoader.getInstance().displayImage(mediaList.get(0).getUri().replace(".mp4", "_c.jpg"), holderPost.singleMedieImage, ImageUtil.options);
                        holderPost.singleVideoBottomView.setVisibility(View.VISIBLE);
                        holderPost.singleRightView.setVisibility(View.VISIBLE);
                        holderPost.singleLeftView.setVisibility(View.VISIBLE);
                        // Video previews use a square of 240 density-independent pixels; at
                        // density 3 that is 720 by 720 pixels, and the bottom bar is given the
                        // same width so it lines up with the preview.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (240 * denesity), (int) (240 * denesity));
                        holderPost.singleVideoBottomView.getLayoutParams().width = (int) (240 * denesity);
                        // Length divided by 1024 with two decimals plus "M"; a length of 2560
                        // shows "2.50M", and a missing length shows "0M".
                        holderPost.singleLeftView.setText(mediaList.get(0).getLength() != null ? new DecimalFormat("0.00").format(mediaList.get(0).getLength() / 1024f) + "M" : "0M");
                        // Duration is split into whole minutes and a two-digit remainder; an
                        // integer duration of 125 gives "2:05", and a missing duration shows
                        // "0:00".
                        holderPost.singleRightView.setText(mediaList.get(0).getDuration() != null ? mediaList.get(0).getDuration() / 60 + ":" + new DecimalFormat("00").format((mediaList.get(0).getDuration() % 60)) : "0:00");
                        holderPost.singleMedieImage.setLayoutParams(layoutParams);
                        holderPost.singleVideoView.setVisibility(View.VISIBLE);
                    }
                } else if (mediaList.size() == 4) {
                    holderPost.singleMediaView.setVisibility(View.GONE);
                    holderPost.mediaGridview.setVisibility(View.VISIBLE);
                    holderPost.mediaGridview.setNumColumns(2);
                    holderPost.mediaGridview.setHorizontalSpacing((int) (3 * denesity));
                    holderPost.mediaGridview.setVerticalSpacing((int) (3 * denesity));
                    // The spacing is set just above, so getHorizontalSpacing here returns that new
                    // value rather than one left from a previous bind.
                    int width = (int) ((DeviceInfo.getScreenWidth(mContext) - 30 * denesity) * 2.0f / 3.0f
                            - holderPost.mediaGridview.getHorizontalSpacing());
                    holderPost.mediaGridview.getLayoutParams().width = width;
                    // A new media adapter is built each bind with the computed cell size, so a
                    // recycled grid never shows another post's clips.
                    holderPost.mediaGridview.setAdapter(new SpaceDetailMediaAdapter(SpaceDetailAdapter.this.mContext,
                            mediaList, (width - (int) (3 * denesity)) / 2, listener));
                    // The grid's position maps straight to the index in mediaList, since the media
                    // adapter is given that same list.
                    holderPost.mediaGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            listener.showImageGallery(mediaList, position);
                        }
                    });
                } else {
                    holderPost.singleMediaView.setVisibility(View.GONE);
                    holderPost.mediaGridview.setVisibility(View.VISIBLE);
                    // Other counts use three columns across the full usable width. At 1080px and
                    // density 3 the width is 990px, and each cell is (990 - 2 * 9) / 3 = 324px.
                    int width = (int) (DeviceInfo.getScreenWidth(mContext) - 30 * denesity);
                    holderPost.mediaGridview.getLayoutParams().width = width;
                    holderPost.mediaGridview.setNumColumns(3);
                    holderPost.mediaGridview.setHorizontalSpacing((int) (3 * denesity));
                    holderPost.mediaGridview.setVerticalSpacing((int) (3 * denesity));
                    holderPost.mediaGridview.setAdapter(new SpaceDetailMediaAdapter(SpaceDetailAdapter.this.mContext,
                            mediaList, (width - (int) (3 * denesity) * 2) / 3, listener));
                    holderPost.mediaGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            listener.showImageGallery(mediaList, position);
                        }
                    });
                }
                // Post type 1 hides both the forwarded block and the deleted-original hint; type 3
                // shows one of the two depending on whether the original post is still present.
                if (qxPost.getPostType() == 1L) {
                    holderPost.forwardView.setVisibility(View.GONE);
                    holderPost.deletePostHintView.setVisibility(View.GONE);
                } else if (qxPost.getPostType() == 3L) {
                    QXPost forwardPost = qxPost.getOriginalInfo();
                    // A missing original means the forwarded post is gone, so the deleted hint
                    // replaces the forwarded block.
                    if (forwardPost != null) {
                        holderPost.forwardView.setVisibility(View.VISIBLE);
                        holderPost.deletePostHintView.setVisibility(View.GONE);
                        // A null space name is replaced with an empty string so the view does not
                        // keep the previous row's name.
                        holderPost.forwardSpaceNameText.setText(forwardPost.getSpaceName() != null ? forwardPost.getSpaceName() : "");
                        if (forwardPost.getContent() != null && !"".equals(forwardPost.getContent())) {
                            holderPost.forwardPostContentText.setVisibility(View.VISIBLE);
                            // Forwarded content gets its spans from AtLinkText, but both callbacks
                            // are empty here, so taps on them do not reach the adapter's listener.
                            new AtLinkText(mContext, holderPost.forwardPostContentText, forwardPost.getContent(), new AtLinkText.TextClickListener() {
                                @Override
                                public void atClick(String uid) {
                                }

                                @Override
                                public void linkCilck(String url) {

                                }
                            });
                        } else {
                            holderPost.forwardPostContentText.setVisibility(View.GONE);
                        }
                        if (forwardPost.getVote() != null) {
                            QXVote forwardVote = forwardPost.getVote();
                            holderPost.forwardVoteView.setVisibility(View.VISIBLE);
                            // A null or 0 end flag reads "投票进行中" (vote in progress); any other
                            // value reads "投票已结束" (vote ended).
                            if (forwardVote.getIsEnd() == null || forwardVote.getIsEnd() == 0) {
                                holderPost.forwardVoteTilteText.setText("投票进行中");
                            } else {
                                holderPost.forwardVoteTilteText.setText("投票已结束");
                            }
                            holderPost.forwardVoteContentText.setText(forwardVote.getName());
                        } else {
                            holderPost.forwardVoteView.setVisibility(View.GONE);
                        }

                        QXEvent forwardEvent = forwardPost.getEventInfo();
                        if (forwardEvent != null) {
                            holderPost.forwardSportView.setVisibility(View.VISIBLE);
                            holderPost.forwardSportTilteText.setText(forwardEvent.getEventName());
                            holderPost.forwardSportContentText.setText(forwardEvent.getEventVenue());
                            holderPost.forwardSportJoinNumberText.setText(forwardEvent.getJoinCount() + " 人已报名");
                        } else {
                            holderPost.forwardSportView.setVisibility(View.GONE);
                        }

                        List<QXMediaClip> forwardMedias = forwardPost.getMedia();
                        // The forwarded media is only summarised, not shown: any non-empty list
                        // shows "照片N张" (N photos), counting every clip, so three clips give
                        // "照片3张".
                        if (forwardMedias.size() < 1) {
                            holderPost.forwardMediaView.setVisibility(View.GONE);
                        } else {
                            holderPost.forwardMediaView.setVisibility(View.VISIBLE);
                            holderPost.forwardMediaText.setText("照片" + forwardMedias.size() + "张");
                        }
                    } else {
                        // Both views are set in this branch as well so a recycled row cannot show
                        // a stale forwarded block next to the deleted hint.
                        holderPost.deletePostHintView.setVisibility(View.VISIBLE);
                        holderPost.forwardView.setVisibility(View.GONE);
                    }
                }
                break;
            case TYPE_TOP_POST:
                HolderTopPost holderTopPost;
                if (convertView == null) {
                    holderTopPost = new HolderTopPost();
                    convertView = mInflater.inflate(R.layout.item_space_detail_top_post, null);
                    holderTopPost.topPostContent = (TextView) convertView.findViewById(R.id.topPostContent);
                    convertView.setTag(R.id.TYPE_TOP_POST, holderTopPost);
                } else {
                    holderTopPost = (HolderTopPost) convertView.getTag(R.id.TYPE_TOP_POST);
                }
                // Pinned posts get a one-line summary built in a fresh builder on each bind, so
                // nothing carries over from a recycled row.
                StringBuilder mStringBuilder = new StringBuilder();
                // An event takes precedence over a vote when choosing the prefix, so a post with
                // both is labelled "【活动】" (event), not "【投票】" (vote).
                if (qxPost.getEventInfo() != null) {
                    mStringBuilder.append("【活动】");
                } else if (qxPost.getVote() != null) {
                    mStringBuilder.append("【投票】");
                }
                if (qxPost.getContent() != null && !"".equals(qxPost.getContent())) {
                    // AtLinkText.replaceAt is applied to the raw content before it is appended, so
                    // mention markup is turned into plain text for this single-line summary.
                    mStringBuilder.append(AtLinkText.replaceAt(qxPost.getContent()));
                } else {
                    if (qxPost.getEventInfo() != null) {
                        mStringBuilder.append(qxPost.getEventInfo().getEventName());
                    } else if (qxPost.getVote() != null) {
                        mStringBuilder.append(qxPost.getVote().getName());
                    } else if (qxPost.getMedia() != null && qxPost.getMedia().size() > 0) {
                        mStringBuilder.append(qxPost.getOwnerName() + " 上传了");
                        int img = 0;
                        int video = 0;
                        // Every clip that is not a video is counted as a photo.
                        for (QXMediaClip media : qxPost.getMedia()) {
                            if (media.isVideo()) {
                                video++;
                            } else {
                                img++;
                            }
                        }
                        if (img > 0) {
                            mStringBuilder.append(img + "张照片");
                        }
                        if (video > 0) {
                            mStringBuilder.append(video + "份视频");
                        }
                    } else {
                        // The last fallback, for a post with no content, event, vote or media,
                        // reads "<owner> 转发的帖子" (forwarded post).
                        mStringBuilder.append(qxPost.getOwnerName() + " 转发的帖子");
                    }
                }
                holderTopPost.topPostContent.setText(mStringBuilder);
                break;
        }
        // The returned row is the one inflated or reused above, with its holder tag set, so it can
        // be handed back as convertView later.
        return convertView;
    }

    /**
     * Holds the single summary line of a pinned-post row.
     */
    final class HolderTopPost {
        TextView topPostContent;
    }

    /**
     * Holds the close button and invite text of an invite row, which both get click handlers on
     * every bind.
     */
    final class HolderInvite {
        View inviteCloseView;
        View inviteText;
    }

    /**
     * Holds the unread badge of an announcement row.
     */
    final class HolderAnnouncement {
        DraggableFlagView draggableFlagView;
    }

    /**
     * Holds the creation time and the remaining-time text of a draw-lots row.
     */
    final class HolderBox {
        TextView timeText;
        TextView endTimeText;
    }

    /**
     * Holds every view of a full post row, grouped into header, content, vote, counters, single
     * media, forwarded block and event block; all of them are looked up once when the row is
     * inflated.
     */
    final class HolderPost {
        CircleImageView senderImage;
        TextView senderNameText;
        TextView postTimeText;
        View senderTypeView;
        TextView senderTypeText;
        TextView senderTitleText;
        FixTouchConsumeTextView postContentText;
        MGridView mediaGridview;
        View voteView;
        TextView voteTilteText;
        TextView voteContentText;
        TextView praiseText;
        TextView commentText;

        View singleMediaView;
        ImageView singleMedieImage;
        View singleVideoView;
        TextView singleLeftView;
        TextView singleRightView;
        View singleVideoBottomView;

        View forwardView;
        View deletePostHintView;
        TextView forwardSpaceNameText;
        FixTouchConsumeTextView forwardPostContentText;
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
    }

    /**
     * Implemented by the screen that owns the list; the adapter calls these methods from click
     * handlers and link callbacks and never handles a tap itself.
     */
    public interface SpaceDetailViewClickListener {
        void closeInviteClick();

        void inviteClick();

        void atClick(String uid);

        void linkClick(String url);

        void commentClick(QXPost qxPost);

        void praiseClick(QXPost qxPost);

        void showImageGallery(List<QXMediaClip> mediaList, int position);

        void showUserInfo(String uid);

        void playVideo(QXMediaClip qxMediaClip);
    }
}
