/*
 * Builds and fills the RecyclerView rows of a chat screen. Each newViewHolderX method inflates
 * either the outgoing shell (im_chat_layout_msg) or the incoming shell (im_chat_layout_other_msg),
 * then inflates one content ViewStub, and only after that builds the holder, so that its required
 * views exist. Each bindViewHolderX method takes the IMMsg at the given position from
 * ChatViewTypeAdapter and runs the common row setup in initMsgView or initOtherMsgView. It then
 * fills the content and attaches fresh listeners for that message. Edit mode, the checked-message
 * list and the conversation type come from the ChatActivity and ChatFragment singletons, and taps
 * on a failed-send icon go to one static listener.
 */
package com.dalveto.xiaoquan.im_fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_activity.ChatActivity;
import com.dalveto.xiaoquan.im_activity.ChatWebView;
import com.dalveto.xiaoquan.im_activity.PhotoViewActivity;
import com.dalveto.xiaoquan.im_activity.SelectConversationActivity;
import com.dalveto.xiaoquan.im_adapter.ChatViewTypeAdapter;
import com.dalveto.xiaoquan.im_bean.Conversation;
import com.dalveto.xiaoquan.im_data.IMMsg;
import com.dalveto.xiaoquan.im_data.IMMsgType;
import com.dalveto.xiaoquan.im_data.IMUserInfo;
import com.dalveto.xiaoquan.im_data.UserInfoCacheManager;
import com.dalveto.xiaoquan.im_dbmanager.DatabaseManager;
import com.dalveto.xiaoquan.im_model.Constant;
import com.dalveto.xiaoquan.im_model.User;
import com.dalveto.xiaoquan.im_utils.GifUtils;
import com.dalveto.xiaoquan.im_utils.JsonUtils;
import com.dalveto.xiaoquan.im_utils.Logger;
import com.dalveto.xiaoquan.im_utils.PhotoUtils;
import com.dalveto.xiaoquan.im_utils.TimeFormatUtils;
import com.dalveto.xiaoquan.im_utils.Utils;
import com.dalveto.xiaoquan.im_view.BubbleImageView;
import com.dalveto.xiaoquan.im_view.ImMenuDialog;
import com.dalveto.xiaoquan.im_view.PlayButton;
import com.dalveto.xiaoquan.utils.IMDataHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

/**
 * 聊天消息视图绑定
 */
public class ChatMessageBinder {
    /**
     * 消息时间显示间隔
     */
    private static final long TIME_INTERVAL = 3 * 60 * 1000;

    /**
     * A single listener serves every failed-send icon, and each setOnResetSendMessage call
     * replaces it; while it is null, tapping the icon does nothing.
     */
    private static ChatMessageBinder.OnResetSendMessage onResetSendMessage;

    /**
     * Holder for system notices. It does not extend ViewHolder, so it carries no time header,
     * avatar or checkbox.
     */
    public static class ViewHolderSystem extends RecyclerView.ViewHolder{
        @Bind(R.id.content_textview)
        TextView contentTextview;

        public ViewHolderSystem(View view){
            super(view);
            ButterKnife.bind(this,view);
        }

    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
     * only so its layout params are used.
     */
    public static ViewHolderSystem newViewHolderSystem(ViewGroup parent){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_chat_layout_system_msg,parent,false);
        return new ViewHolderSystem(view);
    }

    /**
     * System rows only show the message text; no time header is shown and no listeners are set.
     */
    public static void bindViewHolderSystem(ViewHolderSystem holder, int position, ChatViewTypeAdapter chatViewTypeAdapter){
        IMMsg imMsg = chatViewTypeAdapter.get(position);
        holder.contentTextview.setText(imMsg.text);
    }

    /**
     * Decides the time header from sendTime alone. The first row always shows it, and any later
     * row shows it only when it is more than TIME_INTERVAL (180000) later than the row above.
     * Example: a previous sendTime of 1000000 and a current one of 1180000 differ by exactly
     * 180000, which is not greater, so the header is hidden; 1180001 would show it. Both branches
     * set visibility because holders are recycled and would otherwise keep the last row's state.
     */
    private static void shouldShowMsgTime(int position, ChatViewTypeAdapter chatViewTypeAdapter, LinearLayout msgTimeLayout, TextView msgTimeText){
        long curTime = chatViewTypeAdapter.get(position).sendTime;
        boolean isVisiable;
        if(0 == position){
            isVisiable = true;
        }else{
            long lastTime =  chatViewTypeAdapter.get(position - 1).sendTime;
            if(curTime - lastTime > TIME_INTERVAL){
                isVisiable = true;
            }else{
                isVisiable = false;
            }
        }

        if(isVisiable){
            // The current clock is passed along with the message time, so the label is computed at
            // bind time rather than stored.
            msgTimeText.setText(TimeFormatUtils.formatTime(System.currentTimeMillis(), curTime,false));
            msgTimeLayout.setVisibility(View.VISIBLE);
        }else{
            msgTimeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a role badge next to a sender's name, only outside single conversations and only when
     * the user info is known. The role picks the badge colour, and also a default label for master
     * and manager. A non-empty custom title replaces that label. If no label remains, as for an
     * ordinary member with no custom title, the badge is hidden.
     */
    public static void showTitleView(TextView titleView, IMUserInfo userInfo){
        if(ChatFragment.getInstance().getType() != Constant.CONVERSATION_TYPE_SINGLE && userInfo != null){
            GradientDrawable shape = new GradientDrawable();
            // The corner radius is in pixels, so the rounding does not scale with screen density.
            shape.setCornerRadius(8);
            String tempTitle = "";
            if(userInfo.getLevelType() == Constant.LEVEL_TYPE_MASTER){
                shape.setColor(Color.parseColor("#eb6851"));
                tempTitle = "圈主";
            }else if(userInfo.getLevelType() == Constant.LEVEL_TYPE_MANAGER){
                shape.setColor(Color.parseColor("#0495f5"));
                tempTitle = "管理员";
            }else{
                shape.setColor(Color.parseColor("#87cdff"));
            }

            if(!Utils.checkStrinIsNull(userInfo.getCustomTitle())){
                tempTitle = userInfo.getCustomTitle();
            }

            if(Utils.checkStrinIsNull(tempTitle)){
                titleView.setVisibility(View.GONE);
            }else {
                titleView.setBackground(shape);
                titleView.setText(tempTitle);
                titleView.setVisibility(View.VISIBLE);
            }
        }else{
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Common setup for outgoing rows: time header, selection checkbox, send-status indicators and
     * avatar. New listeners are created on every bind, so a recycled holder always acts on the
     * message it now shows, not the one it showed before.
     */
    private static void initMsgView(ViewHolder viewHolder,int position, IMMsg imMsg, ChatViewTypeAdapter chatViewTypeAdapter){
        shouldShowMsgTime(position,chatViewTypeAdapter, viewHolder.msgTimeLayout,viewHolder.msgTimeTextview);
        initMsgCheckboxStatus(viewHolder.msgCheckbox,imMsg.msgId);

        viewHolder.failedImageview.setOnClickListener(new ChatMessageBinder.OnMsgFailViewClick(imMsg.msgId));
        // SENDING shows the spinner, SENT hides both views, and FAILED shows the tappable retry
        // icon. The switch has no default branch, so any other status leaves both views as the
        // previous bind set them.
        switch (imMsg.status){
            case SENDING:
                viewHolder.sendingProgressbar.setVisibility(View.VISIBLE);
                viewHolder.failedImageview.setVisibility(View.GONE);
                break;
            case SENT:
                viewHolder.sendingProgressbar.setVisibility(View.GONE);
                viewHolder.failedImageview.setVisibility(View.GONE);
                break;
            case FAILED:
                viewHolder.sendingProgressbar.setVisibility(View.GONE);
                viewHolder.failedImageview.setVisibility(View.VISIBLE);
                break;
        }

        viewHolder.avaterImageview.setOnClickListener(new ChatMessageBinder.OnAvatarViewClick(imMsg));
        // Outgoing rows always show the adapter's faceUrlForMe, regardless of the message's own
        // attributes.
        PhotoUtils.displayAvatarImage(viewHolder.avaterImageview,chatViewTypeAdapter.faceUrlForMe);
    }

    /**
     * Common setup for incoming rows: time header, checkbox, avatar tap and long-press, name row
     * and sender avatar. There is no send-status handling here, because incoming holders have no
     * spinner or failure icon.
     */
    private static void initOtherMsgView(ViewHolderOther viewHolder,int position, IMMsg imMsg, ChatViewTypeAdapter chatViewTypeAdapter){
        shouldShowMsgTime(position,chatViewTypeAdapter, viewHolder.msgTimeLayout,viewHolder.msgTimeTextview);
        initMsgCheckboxStatus(viewHolder.msgCheckbox,imMsg.msgId);

        viewHolder.avaterImageview.setOnClickListener(new ChatMessageBinder.OnAvatarViewClick(imMsg));
        viewHolder.avaterImageview.setOnLongClickListener(new ChatMessageBinder.OnAvatarViewLongClick(imMsg));

        // Single conversations hide the name row and show the spacer in its place; other
        // conversation types show names and hide the spacer.
        if(ChatFragment.getInstance().getType() == Constant.CONVERSATION_TYPE_SINGLE){
            viewHolder.nameLayout.setVisibility(View.GONE);
            viewHolder.nameSpaceview.setVisibility(View.VISIBLE);
        }else {
            viewHolder.nameLayout.setVisibility(View.VISIBLE);
            viewHolder.nameSpaceview.setVisibility(View.GONE);
        }

        // The sender is looked up in the cached user info, keyed by the infoID attribute. A hit
        // supplies the face URL, the nickname and the badge; a miss falls back to the nickname
        // attribute and hides the badge. With no attributes at all, the name and badge keep
        // whatever the recycled row last showed.
        Map<String,Object> map = imMsg.getAttrs();
        String faceUrl = null;
        if(map != null ){
            IMUserInfo tempInfo = UserInfoCacheManager.getInstance().getImUserInfo((String)map.get("infoID"));
            if(tempInfo != null){
                faceUrl = tempInfo.getHeadPortraitUrl();
                String nickname = tempInfo.getNickName();
                // Concatenating with "" means setText never receives null.
                viewHolder.nameTextview.setText(""+nickname);
                showTitleView(viewHolder.titleTextview,tempInfo);
            }else {
                String nickname = (String) map.get("nickname");
                viewHolder.nameTextview.setText(""+nickname);
                viewHolder.titleTextview.setVisibility(View.GONE);
            }
        }

        if(faceUrl == null || faceUrl.equals("")){
            faceUrl = "http://";
        }
        PhotoUtils.displayAvatarImage(viewHolder.avaterImageview,faceUrl);
    }

    /**
     * Keeps a row's checkbox in step with the shared selection. It is visible only in
     * ChatActivity's editor mode, and it is checked exactly when ChatFragment's checked list
     * contains the message id, which keeps recycled rows correct.
     */
    private static void initMsgCheckboxStatus(AppCompatCheckBox msgCheckbox, String msgId) {
        if(ChatActivity.getInstance().IsEditorMode()){
            msgCheckbox.setVisibility(View.VISIBLE);
        }else {
            msgCheckbox.setVisibility(View.GONE);
        }

        if(ChatFragment.getInstance().getCheckedMsgList().contains(msgId)){
            msgCheckbox.setChecked( true );
        }else {
            msgCheckbox.setChecked( false );
        }
        // CompoundButton toggles itself before it calls the click listener, so isChecked here is
        // already the new state, and the id is added or removed to match it.
        msgCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCompatCheckBox checkbox = (AppCompatCheckBox) v;
                if(checkbox.isChecked()){
                    ChatFragment.getInstance().getCheckedMsgList().add(msgId);
                }else {
                    ChatFragment.getInstance().getCheckedMsgList().remove(msgId);
                }
            }
        });
    }

    /**
     * Views shared by every outgoing row: time header, checkbox, avatar, failure icon and sending
     * spinner.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        @Bind(R.id.msg_time_textview)
        TextView msgTimeTextview;
        @Bind(R.id.msg_time_layout)
        LinearLayout msgTimeLayout;
        @Bind(R.id.msg_checkbox)
        AppCompatCheckBox msgCheckbox;
        @Bind(R.id.avater_imageview)
        CircleImageView avaterImageview;
        @Bind(R.id.failed_imageview)
        ImageView failedImageview;
        @Bind(R.id.sending_progressbar)
        ProgressBar sendingProgressbar;

        public ViewHolder(View view){
            super(view);
            ButterKnife.bind(this,view);
        }
    }

    /**
     * Views shared by every incoming row. Unlike ViewHolder, it has a name row, a spacer and a
     * title badge, but no failure icon or spinner.
     */
    public static class ViewHolderOther extends RecyclerView.ViewHolder{
        @Bind(R.id.msg_time_textview)
        TextView msgTimeTextview;
        @Bind(R.id.msg_time_layout)
        LinearLayout msgTimeLayout;
        @Bind(R.id.avater_imageview)
        CircleImageView avaterImageview;
        @Bind(R.id.msg_checkbox)
        AppCompatCheckBox msgCheckbox;
        @Bind(R.id.name_spaceview)
        View nameSpaceview;
        @Bind(R.id.title_textview)
        TextView titleTextview;
        @Bind(R.id.name_textview)
        TextView nameTextview;
        @Bind(R.id.name_layout)
        LinearLayout nameLayout;

        public ViewHolderOther(View view){
            super(view);
            ButterKnife.bind(this,view);
        }
    }

    //文本消息
    public static class ViewHolderText extends ViewHolder{
        @Bind(R.id.msg_content_layout)
        LinearLayout msgContentLayout;
        @Bind(R.id.content_textview)
        TextView contentTextview;

        public ViewHolderText(View view){
            super(view);
            ButterKnife.bind(this,view);
        }

    }

    /**
     * The text stub must be inflated before the holder is built. Binding looks up the content
     * views as required views and would throw if they were still inside the stub.
     */
    public static ViewHolderText newViewHolderText(ViewGroup parent){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_chat_layout_msg,parent,false);
        ViewStub stub = (ViewStub) view.findViewById(R.id.text_msg_viewstub);
        stub.inflate();
        return new ViewHolderText(view);
    }

    /**
     * Binds an outgoing text row: common setup, a long-press menu on both the bubble and the text,
     * and text with clickable links.
     */
    public static void bindViewHolderText(ViewHolderText holder,int position,ChatViewTypeAdapter chatViewTypeAdapter){
        IMMsg imMsg = chatViewTypeAdapter.get(position);
        initMsgView(holder,position, imMsg, chatViewTypeAdapter);
        // One listener is shared by both views. false marks the message as the user's own, and the
        // menu receives it as isLeft.
        ChatMessageBinder.OnMsgLongClick msgLongClick = new ChatMessageBinder.OnMsgLongClick(imMsg,false);
        holder.msgContentLayout.setOnLongClickListener(msgLongClick);
        holder.contentTextview.setOnLongClickListener(msgLongClick);

        // The plain text is set first and then read back from the TextView. getClickableMsg
        // therefore works on the text as the view holds it, and it can swap each URLSpan in it for
        // a ClickableSpan.
        holder.contentTextview.setText(imMsg.text);
        holder.contentTextview.setText(getClickableMsg(holder.contentTextview.getText()));
        // The shared LinkMovementClickMethod makes links respond only to short taps.
        holder.contentTextview.setMovementMethod(LinkMovementClickMethod.getInstance());
    }

    /**
     * Incoming text row; its content views match ViewHolderText but sit inside the incoming shell.
     */
    public static class ViewHolderTextOther extends ViewHolderOther{
        @Bind(R.id.msg_content_layout)
        LinearLayout msgContentLayout;
        @Bind(R.id.content_textview)
        TextView contentTextview;

        public ViewHolderTextOther(View view){
            super(view);
            ButterKnife.bind(this,view);
        }
    }

    public static ViewHolderTextOther newViewHolderTextOther(ViewGroup parent){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_chat_layout_other_msg,parent,false);
        ViewStub stub = (ViewStub) view.findViewById(R.id.text_msg_viewstub);
        stub.inflate();
        return new ViewHolderTextOther(view);
    }

    /**
     * Same as bindViewHolderText but for incoming rows, so the menu is created with isLeft set to
     * true.
     */
    public static void bindViewHolderTextOther(ViewHolderTextOther holder,int position,ChatViewTypeAdapter chatViewTypeAdapter){
        IMMsg imMsg = chatViewTypeAdapter.get(position);
        initOtherMsgView(holder,position, imMsg, chatViewTypeAdapter);
        ChatMessageBinder.OnMsgLongClick msgLongClick = new ChatMessageBinder.OnMsgLongClick(imMsg,true);
        holder.msgContentLayout.setOnLongClickListener(msgLongClick);
        holder.contentTextview.setOnLongClickListener(msgLongClick);

        holder.contentTextview.setText(imMsg.text);
        holder.contentTextview.setText(getClickableMsg(holder.contentTextview.getText()));
        holder.contentTextview.setMovementMethod(LinkMovementClickMethod.getInstance());

    }

    /**
     * Shows either the GIF view or the bubble image, chosen by the isGIF attribute. When that
     * attribute is present it must be a Boolean, because it is unboxed by a cast. Each branch
     * hides the other view, so a recycled row never shows both.
     */
    public static void displayImageMsg(IMMsg imMsg,GifImageView gifImageView,BubbleImageView bubbleImageView){
        boolean bIsGif = false;
        if(imMsg.getAttr("isGIF") != null && (boolean)imMsg.getAttr("isGIF") == true){
            bIsGif = true;
        }

        if(!bIsGif){
            gifImageView.setVisibility(View.GONE);
            bubbleImageView.setVisibility(View.VISIBLE);
            // A bubble tap can open the gallery or a link action, while a GIF tap acts only when
            // the message carries a link.
            bubbleImageView.setOnClickListener(new ChatMessageBinder.OnImageMsgClick(imMsg));
            PhotoUtils.displayThumbnails(bubbleImageView,imMsg.getUrl());

        }else {
            bubbleImageView.setVisibility(View.GONE);
            gifImageView.setVisibility(View.VISIBLE);
            gifImageView.setOnClickListener(new ChatMessageBinder.OnGifMsgClick(imMsg));
            GifUtils.getInstance().displayGif(gifImageView,imMsg);
        }
    }

    /**
     * Outgoing image row. Its content container is a FrameLayout, unlike the LinearLayout of the
     * text and sound rows.
     */
    public static class ViewHolderImage extends ViewHolder{
        @Bind(R.id.msg_content_layout)
        FrameLayout msgContentLayout;
        @Bind(R.id.bubble_imageview)
        BubbleImageView bubbleImageView;
        @Bind(R.id.gif_imageview)
        GifImageView gifImageView;

        public ViewHolderImage(View view){
            super(view);
            ButterKnife.bind(this,view);
        }
    }


    /**
     * The image stub is inflated before construction so that the bubble and GIF views exist for
     * binding.
     */
    public static ViewHolderImage newViewHolderImage(ViewGroup parent){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_chat_layout_msg,parent,false);
        ViewStub stub = (ViewStub) view.findViewById(R.id.image_msg_viewstub);
        stub.inflate();
        return new ViewHolderImage(view);
    }

    /**
     * Both image views get the same long-press menu, since only one of them is visible for a given
     * message.
     */
    public static void bindViewHolderImage(ViewHolderImage holder,int position,ChatViewTypeAdapter chatViewTypeAdapter){
        IMMsg imMsg = chatViewTypeAdapter.get(position);
        initMsgView(holder,position, imMsg, chatViewTypeAdapter);
        displayImageMsg(imMsg,holder.gifImageView,holder.bubbleImageView);

        ChatMessageBinder.OnMsgLongClick onMsgLongClick = new ChatMessageBinder.OnMsgLongClick(imMsg,false);
        holder.gifImageView.setOnLongClickListener(onMsgLongClick);
        holder.bubbleImageView.setOnLongClickListener(onMsgLongClick);
    }

    /**
     * Incoming image row, with the same content views as ViewHolderImage.
     */
    public static class ViewHolderOtherImage extends ViewHolderOther{
        @Bind(R.id.msg_content_layout)
        FrameLayout msgContentLayout;
        @Bind(R.id.bubble_imageview)
        BubbleImageView bubbleImageView;
        @Bind(R.id.gif_imageview)
        GifImageView gifImageView;

        public ViewHolderOtherImage(View view){
            super(view);
            ButterKnife.bind(this,view);
        }
    }

    public static ViewHolderOtherImage newViewHolderOtherImage(ViewGroup parent){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_chat_layout_other_msg,parent,false);
        ViewStub stub = (ViewStub) view.findViewById(R.id.image_msg_viewstub);
        stub.inflate();
        return new ViewHolderOtherImage(view);
    }

    /**
     * Incoming counterpart of bindViewHolderImage; the menu is created with isLeft set to true.
     */
    public static void bindViewHolderOtherImage(ViewHolderOtherImage holder,int position,ChatViewTypeAdapter chatViewTypeAdapter){
        IMMsg imMsg = chatViewTypeAdapter.get(position);
        initOtherMsgView(holder,position, imMsg, chatViewTypeAdapter);
        displayImageMsg(imMsg,holder.gifImageView,holder.bubbleImageView);

        ChatMessageBinder.OnMsgLongClick onMsgLongClick = new ChatMessageBinder.OnMsgLongClick(imMsg,true);
        holder.gifImageView.setOnLongClickListener(onMsgLongClick);
        holder.bubbleImageView.setOnLongClickListener(onMsgLongClick);
    }

    /**
     * Sizes the voice bubble from the duration attribute, which must be a number or numeric text,
     * or Double.valueOf throws. The duration is rounded to whole seconds, and the width in pixels
     * is min(seconds, 30) * 5 + 180. Example: 12.4 becomes 12 and gives a width of 240, and 45
     * gives 330.
     */
    private static void resizeSoundMsgView(IMMsg imMsg,LinearLayout msgContentLayout,TextView soundTimeTextview){
        String timeStr = String.valueOf(imMsg.getAttr("duration"));
        double timeDouble = Double.valueOf(timeStr);
        // Math.round rounds halves up, so 2.5 becomes 3 and 2.4 becomes 2.
        int soundTime = (int) Math.round(timeDouble);
        ViewGroup.LayoutParams params = msgContentLayout.getLayoutParams();
        // 宽度最多按30秒计算，时长照常显示
        params.width = (soundTime > 30 ? 30 : soundTime) * 5 + 180;
        // The changed params are set back on the view so that the new width takes effect.
        msgContentLayout.setLayoutParams(params);
        soundTimeTextview.setText(soundTime + "''");
    }

    public static class ViewHolderSound extends ViewHolder{
        @Bind(R.id.msg_content_layout)
        LinearLayout msgContentLayout;
        @Bind(R.id.sound_time_textview)
        TextView soundTimeTextview;
        @Bind(R.id.sound_playbutton)
        PlayButton soundPlaybutton;

        public ViewHolderSound(View view){
            super(view);
            ButterKnife.bind(this,view);
        }

    }

    /**
     * The sound stub is inflated before construction so that the play button and the duration
     * label can be bound.
     */
    public static ViewHolderSound newViewHolderSound(ViewGroup parent){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_chat_layout_msg,parent,false);
        ViewStub stub = (ViewStub) view.findViewById(R.id.sound_msg_viewstub);
        stub.inflate();
        return new ViewHolderSound(view);
    }

    /**
     * Binds an outgoing voice row. The play button gets false and no read indicator, since the
     * outgoing holder has none.
     */
    public static void bindViewHolderSound(ViewHolderSound holder,int position,ChatViewTypeAdapter chatViewTypeAdapter){
        IMMsg imMsg = chatViewTypeAdapter.get(position);
        initMsgView(holder,position, imMsg, chatViewTypeAdapter);
        resizeSoundMsgView(imMsg,holder.msgContentLayout,holder.soundTimeTextview);

        holder.soundPlaybutton.initPlayButtonAttribute(false,imMsg,null);
        // The play button doubles as the bubble's click listener, so a tap anywhere on the bubble
        // does what a tap on the button does.
        holder.msgContentLayout.setOnClickListener(holder.soundPlaybutton);

        ChatMessageBinder.OnMsgLongClick onMsgLongClick = new ChatMessageBinder.OnMsgLongClick(imMsg,false);
        holder.soundPlaybutton.setOnLongClickListener(onMsgLongClick);
        holder.msgContentLayout.setOnLongClickListener(onMsgLongClick);
    }

    /**
     * Incoming voice row; it adds the read indicator that outgoing rows lack.
     */
    public static class ViewHolderOtherSound extends ViewHolderOther{
        @Bind(R.id.msg_content_layout)
        LinearLayout msgContentLayout;
        @Bind(R.id.sound_time_textview)
        TextView soundTimeTextview;
        @Bind(R.id.sound_playbutton)
        PlayButton soundPlaybutton;
        @Bind(R.id.read_imageview)
        ImageView readImageview;

        public ViewHolderOtherSound(View view){
            super(view);
            ButterKnife.bind(this,view);
        }
    }

    public static ViewHolderOtherSound newViewHolderOtherSound(ViewGroup parent){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_chat_layout_other_msg,parent,false);
        ViewStub stub = (ViewStub) view.findViewById(R.id.sound_msg_viewstub);
        stub.inflate();
        return new ViewHolderOtherSound(view);
    }

    public static void bindViewHolderOtherSound(ViewHolderOtherSound holder,int position,ChatViewTypeAdapter chatViewTypeAdapter){
        IMMsg imMsg = chatViewTypeAdapter.get(position);
        initOtherMsgView(holder,position, imMsg, chatViewTypeAdapter);
        resizeSoundMsgView(imMsg,holder.msgContentLayout,holder.soundTimeTextview);

        // A readCount of 0 shows the unread marker, and any other value hides it. The marker is
        // then handed to the play button together with true.
        if(imMsg.readCount == 0){
            holder.readImageview.setVisibility(View.VISIBLE);
        }else {
            holder.readImageview.setVisibility(View.GONE);
        }

        holder.soundPlaybutton.initPlayButtonAttribute(true,imMsg,holder.readImageview);
        holder.msgContentLayout.setOnClickListener(holder.soundPlaybutton);

        ChatMessageBinder.OnMsgLongClick onMsgLongClick = new ChatMessageBinder.OnMsgLongClick(imMsg,true);
        holder.soundPlaybutton.setOnLongClickListener(onMsgLongClick);
        holder.msgContentLayout.setOnLongClickListener(onMsgLongClick);
    }

    /**
     * Opens the sender's member page when the avatar is tapped. It does nothing when logged out,
     * and it shows a toast when ChatFragment reports that this is not the user's conversation.
     * Otherwise it needs non-empty uid and spaceId attributes and the uid in the stored member
     * list. Any exception from the launch is logged, not thrown.
     */
    public static class OnAvatarViewClick implements View.OnClickListener{
        private IMMsg imMsg;

        public OnAvatarViewClick(IMMsg imMsg) {
            this.imMsg = imMsg;
        }

        @Override
        public void onClick(View view) {
            if(User.getLoginState()){
                if(!ChatFragment.getInstance().isMyConversation()){
                    Toast.makeText(ChatActivity.getInstance(),"你已退出该小圈",Toast.LENGTH_SHORT).show();
                }else {
                    Map<String,Object> attrs = imMsg.getAttrs();
                    if(attrs != null){
                        String uid = (String)attrs.get("uid");
                        String spaceId = (String)attrs.get("spaceId");
                        if(!TextUtils.isEmpty(uid) && isMemberExists(imMsg.convId,uid)){
                            if(!TextUtils.isEmpty(spaceId)){
                                try {
                                    if(ChatActivity.getInstance() != null){
                                        IMDataHelper.startMemberInfo(ChatActivity.getInstance(),spaceId,uid);
                                    }
                                } catch (Exception e) {
                                    Logger.e("failed",e);
                                }
                            }
                        }

                    }
                }

            }
        }
    }

    /**
     * Long-pressing an incoming avatar mentions its sender, under the same login and membership
     * checks as the tap. The nickname comes from cached info for uid and spaceId, falling back to
     * the nickname attribute; with neither, nothing is inserted. The method always returns true,
     * which consumes the press so that no click follows.
     */
    public static class OnAvatarViewLongClick implements View.OnLongClickListener{
        private IMMsg imMsg;

        public OnAvatarViewLongClick(IMMsg imMsg) {
            this.imMsg = imMsg;
        }

        @Override
        public boolean onLongClick(View v) {
            if(User.getLoginState()){
                if(!ChatFragment.getInstance().isMyConversation()){
                    Toast.makeText(ChatActivity.getInstance(),"你已退出该小圈",Toast.LENGTH_SHORT).show();
                }else {
                    Map<String,Object> attrs = imMsg.getAttrs();
                    if(attrs != null){
                        String uid = (String)attrs.get("uid");
                        String spaceId = (String)attrs.get("spaceId");
                        if(!TextUtils.isEmpty(uid) && isMemberExists(imMsg.convId,uid)){
                            if(!TextUtils.isEmpty(spaceId)){
                                String nickname = "";
                                IMUserInfo userInfo = UserInfoCacheManager.getInstance().getImUserInfo(uid,spaceId);
                                if(userInfo != null){
                                    nickname = userInfo.getNickName();
                                }
                                if(TextUtils.isEmpty(nickname)){
                                    nickname = (String) attrs.get("nickname");
                                }
                                if(!TextUtils.isEmpty(nickname)){
                                    ChatFragment.getInstance().atMember(uid,nickname);
                                }
                            }
                        }

                    }
                }

            }
            return true;
        }
    }

    /**
     * Checks membership against the locally stored conversation: its memberIds text is parsed as a
     * JSON list, and the list is searched for the id. An empty convId, an unknown conversation,
     * empty memberIds or a null parse result all give false.
     */
    private static boolean isMemberExists(String convId,String userId){
        boolean isMember = false;
        if(!TextUtils.isEmpty(convId)){
            Conversation conversation = DatabaseManager.getInstance().queryConversation(convId);
            if(conversation != null){
                String memberIds = conversation.getMemberIds();
                if(!TextUtils.isEmpty(memberIds)){
                    List<String> memberlist = (List<String>) JsonUtils.fromJsonString(memberIds, List.class);
                    if(memberlist != null && memberlist.contains(userId)){
                        isMember = true;
                    }
                }
            }
        }

        return isMember;
    }

    /**
     * Copies the text into a builder and replaces every URLSpan in it with a ClickableSpan; text
     * without URLSpans comes back with the same content.
     */
    public static CharSequence getClickableMsg(CharSequence charSequence){
        SpannableStringBuilder spanableInfo = new SpannableStringBuilder(charSequence);
        URLSpan[] spans = spanableInfo.getSpans(0,charSequence.length(),URLSpan.class);
        for (URLSpan span: spans) {
            setLinkClickable(spanableInfo,span);
        }
        return spanableInfo;
    }


    /**
     * Movement method that opens a link only on a short tap. ACTION_DOWN on a link selects the
     * link and records the time. ACTION_UP on a link fires it only if fewer than CLICK_DELAY (500)
     * ms have passed. Example: a down at t and an up at t+300 opens the link; an up at t+700 does
     * nothing but still consumes the event.
     */
    public static class LinkMovementClickMethod extends LinkMovementMethod {

        private static final int CLICK_DELAY = 500;

        private static LinkMovementClickMethod sInstance;
        /**
         * Shared by every TextView that uses the singleton, so a down on one view and an up on
         * another are timed against each other.
         */
        private Long lastClickTime = 0L;

        /**
         * Created on the first call and reused afterwards, so all rows share one instance.
         */
        public static LinkMovementMethod getInstance() {
            if (sInstance == null)
                sInstance = new LinkMovementClickMethod();

            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {
                // Converts the touch point to text coordinates by removing the padding and adding
                // the scroll offset. For example, an x of 50 with 16 of left padding and no scroll
                // becomes 34.
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Only spans that cover the exact character under the finger are found, and the
                // first of them is used.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {

                    if (action == MotionEvent.ACTION_UP) {
                        if (System.currentTimeMillis() - lastClickTime < CLICK_DELAY)
                            link[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));

                        lastClickTime = System.currentTimeMillis();
                    }
                    return true;
                } else {
                    // A touch that misses every link clears any selection left from an earlier
                    // press before the default handling runs.
                    Selection.removeSelection(buffer);
                }
            }

            // Moves, cancels and touches that miss links get the standard LinkMovementMethod
            // handling.
            return super.onTouchEvent(widget, buffer, event);
        }
    }
    /**
     * Swaps one URLSpan for a ClickableSpan over the same range with the same flags. The new span
     * opens ChatWebView with the link under the "url" extra. The old span is removed, so only the
     * new one remains at that range.
     */
    public static void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                // The activity is read from the ChatFragment singleton at click time, not when the
                // span is built.
                Intent intent = new Intent(ChatFragment.getInstance().getActivity(), ChatWebView.class);
                intent.putExtra("url",urlSpan.getURL());
                ChatFragment.getInstance().getActivity().startActivity(intent);
            }
        };
        clickableHtmlBuilder.removeSpan(urlSpan);
        clickableHtmlBuilder.setSpan(clickableSpan,start,end, flags);
    }

    /**
     * Long-press menu for a message. onLongClick builds a new ImMenuDialog and passes this object
     * as its click listener, so the menu entries land in onClick here. Every action dismisses the
     * dialog stored by the latest long press.
     */
    public static class OnMsgLongClick implements View.OnLongClickListener,View.OnClickListener{
        private IMMsg imMsg;
        private boolean isLeft;
        private ImMenuDialog imMenuDialog;

        public OnMsgLongClick(IMMsg imMsg, boolean isLeft) {
            this.imMsg = imMsg;
            this.isLeft = isLeft;
        }

        @Override
        public boolean onLongClick(View view) {
            imMenuDialog = new ImMenuDialog(ChatActivity.getInstance(), R.style.im_menu_dialog);

            // Picks the menu type. Audio gives FILE_MSG. Images give FILE_MSG, or GIFT_MSG when
            // the linkURLString attribute is a non-empty string. Any other message type stays
            // TEXT_MSG.
            int msgType = ImMenuDialog.TEXT_MSG; //文本消息
            if (imMsg.type == IMMsgType.AUDIO_MINE || imMsg.type == IMMsgType.AUDIO_OTHERS) {
                msgType = ImMenuDialog.FILE_MSG;
            }
            if (imMsg.type == IMMsgType.IMAGE_MINE || imMsg.type == IMMsgType.IMAGE_OTHERS) {
                msgType = ImMenuDialog.FILE_MSG;
                Object linkURL = imMsg.getAttr("linkURLString");
                if (linkURL != null && !TextUtils.isEmpty((String) linkURL)) {
                    msgType = ImMenuDialog.GIFT_MSG;
                }
            }

            // The menu is anchored directly to a ViewGroup; any other view, such as the text view,
            // is replaced by its parent.
            if (view instanceof ViewGroup) {
                imMenuDialog.setAttribute(isLeft, msgType, view, this);
            } else {
                imMenuDialog.setAttribute(isLeft, msgType, (View) view.getParent(), this);
            }
            imMenuDialog.show();

            return true;
        }

        private void copyMsg() {
            ClipboardManager systemService = (ClipboardManager) ChatActivity.getInstance().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            // The clipboard receives imMsg.text under the label "content", whatever the message
            // type.
            systemService.setPrimaryClip(ClipData.newPlainText("content", imMsg.text));
            imMenuDialog.dismiss();
        }

        /**
         * Asks for confirmation first. Only the positive button removes the message, and both
         * buttons close the menu as well as the dialog.
         */
        private void removeMsg() {
            new AlertDialog.Builder(ChatActivity.getInstance())
                    .setTitle("是否删除这条消息？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ChatFragment.getInstance().removeMsg(imMsg);
                            imMenuDialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            imMenuDialog.dismiss();
                        }
                    }).show();
        }

        /**
         * Passes the whole message, serialized into the extras under "imMsg", to the conversation
         * picker.
         */
        private void forwardingMsg() {
            Bundle bundle = new Bundle();
            bundle.putSerializable("imMsg", imMsg);
            Intent intent = new Intent(ChatActivity.getInstance(), SelectConversationActivity.class);
            intent.putExtras(bundle);
            ChatActivity.getInstance().startActivity(intent);
            imMenuDialog.dismiss();
        }

        /**
         * Switches the chat screen into editor mode, in which initMsgCheckboxStatus shows the
         * checkboxes on the next bind.
         */
        private void moreEdit() {
            ChatActivity.getInstance().switchMode(true);
            imMenuDialog.dismiss();
        }

        @Override
        public void onClick(View view) {
            // Dispatches on the id of the tapped menu entry; any other id is ignored and the menu
            // stays open.
            switch (view.getId()) {
                case R.id.copy_layout:
                    copyMsg();
                    break;

                case R.id.remove_layout:
                    removeMsg();
                    break;

                case R.id.forwarding_layout:
                    forwardingMsg();
                    break;

                case R.id.more_layout:
                    moreEdit();
                    break;
            }
        }
    }


    /**
     * Callback for a tap on the failure icon; it receives the id of the failed message.
     */
    public interface OnResetSendMessage{
        void onResetSendMessage(String msgId);
    }

    /**
     * Replaces the single static listener; passing null makes taps on the failure icon do nothing.
     */
    public static void setOnResetSendMessage(ChatMessageBinder.OnResetSendMessage listener){
        onResetSendMessage = listener;

    }

    /**
     * Holds only the message id, which it forwards on tap to the static listener if one is set.
     */
    public static class OnMsgFailViewClick implements  View.OnClickListener{
        private String msgId;

        public OnMsgFailViewClick(String msgId) {
            this.msgId = msgId;
        }

        @Override
        public void onClick(View v) {
            if(onResetSendMessage != null){
                onResetSendMessage.onResetSendMessage(this.msgId);
            }
        }
    }

    /**
     * Handles a tap on a non-GIF image. Without a non-empty linkURLString, it opens the gallery.
     * With one, the sender is taken from the cached info for infoID or, failing that, from infoID
     * itself, and the link's prefix picks the gift, chest or draw action. Any other prefix does
     * nothing, and any exception is logged.
     */
    public static class OnImageMsgClick implements View.OnClickListener{
        private IMMsg imMsg;

        public OnImageMsgClick(IMMsg imMsg) {
            this.imMsg = imMsg;
        }

        @Override
        public void onClick(View v) {

            Object linkURL = imMsg.getAttr("linkURLString");
            if(linkURL == null || TextUtils.isEmpty((String)linkURL)){
                showAdapterImgs();
                return;
            }

            try{
                String templinkUrl = (String) linkURL;
                IMUserInfo imUserInfo = UserInfoCacheManager.getInstance().getImUserInfo((String)imMsg.getAttr("infoID"));
                String sendUid;
                String nickName;
                String imageUrl;

                if(imUserInfo != null){
                    sendUid = imUserInfo.getPersonalUid();
                    nickName = imUserInfo.getNickName();
                    imageUrl = imUserInfo.getHeadPortraitUrl();
                }else {
                    // Without cached info, infoID must split on "_" into exactly two parts, and
                    // the first part is the sender uid. For example, "12_34" gives the uid "12",
                    // while "12" or "1_2_3" ends the tap silently. The avatar URL is then empty.
                    String[] result = ((String)imMsg.getAttr("infoID")).split("_");
                    if(result.length != 2){
                        return ;
                    }

                    sendUid = result[0];
                    nickName = (String)imMsg.getAttr("nickname");
                    imageUrl = "";
                }

                // The prefixes are checked in the order gift, chest, draw. The gift action
                // receives only the link; the other two also receive the sender's uid, nickname
                // and avatar URL.
                if(templinkUrl.startsWith("action.imgift.app.example")){
                    IMDataHelper.startShowGift(ChatFragment.getInstance().getActivity(),(String)linkURL);
                }else if(templinkUrl.startsWith("action.imchest.app.example")){
                    IMDataHelper.robGoldBox(ChatFragment.getInstance().getActivity(),templinkUrl,nickName,imageUrl,sendUid);
                }else if(templinkUrl.startsWith("action.imdraw.app.example")){
                    IMDataHelper.robWordsBox(ChatFragment.getInstance().getActivity(),templinkUrl,nickName,imageUrl,sendUid);
                }

            }catch (Exception e){
                Logger.e("failed",e);
            }

        }

        /**
         * Opens the photo viewer over every non-GIF image message in the adapter that has a URL,
         * in list order. currentPosition is the index of the last URL equal to the tapped one. For
         * example, images A, a GIF, B and C with B tapped give [A, B, C] and position 1. Nothing
         * opens when the tapped message has no URL.
         */
        private void showAdapterImgs(){
            if(imMsg.getUrl() != null){
                int index = 0;
                int currentPosition = 0;
                ArrayList<String> imageUrls = new ArrayList<String>();
                ChatViewTypeAdapter chatViewAdapter = ChatFragment.getInstance().getChatViewAdapter();
                for (int i = 0;i < chatViewAdapter.getItemCount();i++){
                    IMMsg tempMsg = chatViewAdapter.get(i);
                    if((tempMsg.type == IMMsgType.IMAGE_MINE || tempMsg.type == IMMsgType.IMAGE_OTHERS)){
                        boolean bIsGif = false;
                        if(tempMsg.getAttr("isGIF") != null && (boolean)tempMsg.getAttr("isGIF") == true){
                            bIsGif = true;
                        }

                        if(!bIsGif){
                            if(tempMsg.getUrl() != null){
                                imageUrls.add(tempMsg.getUrl());
                                if(tempMsg.getUrl().equals(imMsg.getUrl())){
                                    currentPosition = index;
                                }
                                index++;
                            }
                        }
                    }
                }

                if(imageUrls.size() > 0){
                    Intent intent = new Intent(ChatFragment.getInstance().getActivity(),PhotoViewActivity.class);
                    intent.putStringArrayListExtra("data",imageUrls);
                    // The extra key is spelled "postion", and the viewer must read that exact key.
                    intent.putExtra("postion",currentPosition);
                    ChatFragment.getInstance().getActivity().startActivity(intent);
                }
            }
        }

    }

    /**
     * Handles a tap on a GIF image. It acts only when linkURLString is non-empty, and it finds the
     * sender the same way as OnImageMsgClick. Here the action is chosen by whether the link
     * contains each marker anywhere, not by prefix.
     */
    public static class OnGifMsgClick implements View.OnClickListener{
        private IMMsg imMsg;

        public OnGifMsgClick(IMMsg imMsg) {
            this.imMsg = imMsg;
        }

        @Override
        public void onClick(View v) {

            Object linkURL = imMsg.getAttr("linkURLString");
            if(linkURL == null || TextUtils.isEmpty((String)linkURL)){
                return;
            }

            try{
                String templinkUrl = (String) linkURL;
                IMUserInfo imUserInfo = UserInfoCacheManager.getInstance().getImUserInfo((String)imMsg.getAttr("infoID"));
                String sendUid;
                String nickName;
                String imageUrl;

                if(imUserInfo != null){
                    sendUid = imUserInfo.getPersonalUid();
                    nickName = imUserInfo.getNickName();
                    imageUrl = imUserInfo.getHeadPortraitUrl();
                }else {
                    // The infoID fallback again needs exactly two "_"-separated parts, or the tap
                    // ends silently.
                    String[] result = ((String)imMsg.getAttr("infoID")).split("_");
                    if(result.length != 2){
                        return ;
                    }

                    sendUid = result[0];
                    nickName = (String)imMsg.getAttr("nickname");
                    imageUrl = "";
                }

                if(templinkUrl.contains("action.imgift.app.example")){
                    IMDataHelper.startShowGift(ChatFragment.getInstance().getActivity(),(String)linkURL);
                }else if(templinkUrl.contains("action.imchest.app.example")){
                    IMDataHelper.robGoldBox(ChatFragment.getInstance().getActivity(),templinkUrl,nickName,imageUrl,sendUid);
                }else if(templinkUrl.contains("action.imdraw.app.example")){
                    IMDataHelper.robWordsBox(ChatFragment.getInstance().getActivity(),templinkUrl,nickName,imageUrl,sendUid);
                }

            }catch (Exception e){
                Logger.e("failed",e);
            }

        }

    }
}
