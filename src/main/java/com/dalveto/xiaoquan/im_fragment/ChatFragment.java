/*
 * Runs the chat screen for one conversation: a RecyclerView of messages backed by
 * ChatViewTypeAdapter, plus an input bar that switches between text, voice recording, a smiley
 * panel and an extras panel for images, gifts and boxes. onViewCreated reads the conversation id,
 * space id and type from the host activity's intent and builds a MessageAgent that sends text,
 * audio, images and smileys. It then queues history loading on ConverationAndMebeProThread, whose
 * result comes back through runableHandler. Incoming messages and membership, smiley and gift
 * updates arrive as EventBus events on the main thread, and DefaultSendCallback marks rows as sent
 * or failed in the adapter and the database. Mentions are kept as String spans holding user ids
 * inside the text field, and the static instance field lets other classes reach the fragment shown
 * last.
 */
package com.dalveto.xiaoquan.im_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_activity.ChatActivity;
import com.dalveto.xiaoquan.im_activity.ConvMemberListActivity;
import com.dalveto.xiaoquan.im_adapter.ChatViewTypeAdapter;
import com.dalveto.xiaoquan.im_controller.AudioHelper;
import com.dalveto.xiaoquan.im_controller.ChatManager;
import com.dalveto.xiaoquan.im_controller.ConverationAndMebeProThread;
import com.dalveto.xiaoquan.im_controller.MessageAgent;
import com.dalveto.xiaoquan.im_data.IMConv;
import com.dalveto.xiaoquan.im_data.IMMsg;
import com.dalveto.xiaoquan.im_data.IMMsgStatus;
import com.dalveto.xiaoquan.im_data.IMMsgType;
import com.dalveto.xiaoquan.im_data.IMUserInfo;
import com.dalveto.xiaoquan.im_data.UserInfoCacheManager;
import com.dalveto.xiaoquan.im_dbmanager.DatabaseManager;
import com.dalveto.xiaoquan.im_messagelist.MessageListFragment;
import com.dalveto.xiaoquan.im_model.Constant;
import com.dalveto.xiaoquan.im_model.EventBusNotice;
import com.dalveto.xiaoquan.im_model.User;
import com.dalveto.xiaoquan.im_service.ConversationManager;
import com.dalveto.xiaoquan.im_utils.JsonUtils;
import com.dalveto.xiaoquan.im_utils.Logger;
import com.dalveto.xiaoquan.im_utils.PathUtils;
import com.dalveto.xiaoquan.im_utils.Utils;
import com.dalveto.xiaoquan.im_view.ABaseLinearLayoutManager;
import com.dalveto.xiaoquan.im_view.EventFrameLayout;
import com.dalveto.xiaoquan.im_view.GiftAnimRelativeLayout;
import com.dalveto.xiaoquan.im_view.RecordButton;
import com.dalveto.xiaoquan.im_view.emoji.EmojiconPanel;
import com.dalveto.xiaoquan.im_view.smiley.SmileyGridView;
import com.dalveto.xiaoquan.im_view.smiley.SmileyPanel;
import com.dalveto.xiaoquan.listener.OnRecyclerViewScrollLocationListener;
import com.dalveto.xiaoquan.utils.ActionSheetDialog;
import com.dalveto.xiaoquan.utils.IMDataHelper;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.obrovo.app.imagelib.entity.ImageBean;
import org.obrovo.app.imagelib.widget.PicSelectActivity;

public class ChatFragment extends Fragment implements TextView.OnEditorActionListener,
        ChatMessageBinder.OnResetSendMessage {
    /**
     * Set in onCreate and onResume to the fragment shown last. onDestroy clears it when it still
     * refers to that fragment.
     */
    public static ChatFragment instance;

    /**
     * Unread count above which initHistoryDisplay shows the jump button; see the worked numbers
     * there.
     */
    private static final int HISTORY_DISPLAY_THRESHOLD = 15;
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult.
     */
    private static final int TAKE_CAMERA_REQUEST = 0;
    private static final int IMAGE_REQUEST = 1;
    private static final int ATMEMBER_REQUEST = 2;

    /**
     * The what value of messages posted to imageSendHandler.
     */
    private static final int SEND_IMAGE = 1;

    public static ChatFragment getInstance() {
        return instance;
    }

    /**
     * Becomes false once updataCurrentConversation finds the current user missing from the member
     * list.
     */
    public boolean isMyConversation() {
        return isMyConversation;
    }

    public String getCurrentConversationId() {
        return convId;
    }

    public MessageAgent getMessageAgent() {
        return messageAgent;
    }

    /**
     * Returns the live list, not a copy; removeMsgs reads it and then clears it.
     */
    public List<String> getCheckedMsgList() {
        return checkedMsgList;
    }

    public int getType() {
        return type;
    }

    public ChatViewTypeAdapter getChatViewAdapter() {
        return mChatViewTypeAdapter;
    }

    /**
     * Called through ChatMessageBinder with the id of a message to resend, and offers a single
     * resend item. On click the message is looked up again, so a row already gone from the adapter
     * is skipped. Otherwise its row and database record are removed before the IMMsg is handed to
     * messageAgent.
     */
    @Override
    public void onResetSendMessage(final String msgId) {
        new ActionSheetDialog(getActivity()).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(
                        "重发",
                        ActionSheetDialog.SheetItemColor.Lan,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (messageAgent != null) {
                                    Pair<IMMsg, Integer> adapterInfo = getAdapterMsg(msgId);
                                    IMMsg imMsg = adapterInfo.first;
                                    int position = adapterInfo.second;
                                    if (imMsg != null) {
                                        mChatViewTypeAdapter.removeItem(position);
                                        DatabaseManager.getInstance().delIMMsg(imMsg.msgId);
                                        messageAgent.iMMsgToAVIMmsg(imMsg);
                                    }
                                }
                            }
                        }).show();

    }

    /**
     * Ignores out-of-range positions, such as the -1 that getAdapterMsg returns for an unknown id.
     */
    public void refreshChatItem(int position) {
        if (mChatViewTypeAdapter != null && position >= 0 && position < mChatViewTypeAdapter.getItemCount())
            mChatViewTypeAdapter.notifyItemChanged(position);
    }

    /**
     * Linear scan of the adapter for the first message whose id equals msgId. Returns (null, -1)
     * when nothing matches, which includes a null msgId because equals(null) is false.
     */
    public Pair<IMMsg, Integer> getAdapterMsg(String msgId) {
        IMMsg imMsg = null;
        int position = -1;
        IMMsg imMsgTemp;
        for (int i = 0; i < mChatViewTypeAdapter.getItemCount(); i++) {
            imMsgTemp = mChatViewTypeAdapter.get(i);
            if (imMsgTemp != null && imMsgTemp.msgId != null && imMsgTemp.msgId.equals(msgId)) {
                imMsg = imMsgTemp;
                position = i;
                break;
            }
        }

        return new Pair<IMMsg, Integer>(imMsg, position);
    }

    /**
     * Finds the next unread incoming audio message below the given one and plays it. The scan
     * stops at the first row with msgId. If that row is not AUDIO_OTHERS nothing plays, and only
     * the first unread AUDIO_OTHERS after it is chosen. Any exception is printed and swallowed.
     */
    public void playNextNoReadAudioMsg(String msgId) {
        try {
            IMMsg imMsgTemp;
            IMMsg imMsgCurrently;
            for (int i = 0; i < mChatViewTypeAdapter.getItemCount(); i++) {
                imMsgCurrently = mChatViewTypeAdapter.get(i);
                if (imMsgCurrently != null && imMsgCurrently.msgId != null && imMsgCurrently.msgId.equals(msgId)) {
                    if (imMsgCurrently.type != IMMsgType.AUDIO_OTHERS)
                        break;
                    for (int j = i + 1; j < mChatViewTypeAdapter.getItemCount(); j++) {
                        imMsgTemp = mChatViewTypeAdapter.get(j);
                        if (imMsgTemp != null && imMsgTemp.type == IMMsgType.AUDIO_OTHERS && imMsgTemp.readCount == 0) {
                            // When the row is on screen, clicking its play button lets the holder
                            // run its own playback path. Otherwise the message is marked read in
                            // memory and in the database and played directly, so a later scan
                            // skips it.
                            ChatMessageBinder.ViewHolderOtherSound viewHolderOtherSound = (ChatMessageBinder.ViewHolderOtherSound) recyclerviewMain.findViewHolderForAdapterPosition(j);
                            if (viewHolderOtherSound != null) {
                                viewHolderOtherSound.soundPlaybutton.callOnClick();
                            } else {
                                imMsgTemp.readCount = 1;
                                DatabaseManager.getInstance().setMsgAsRead(imMsgTemp.msgId);
                                AudioHelper.getInstance().playAudio(imMsgTemp, true, null);
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty content is dropped here; onSendBtn already filters whitespace-only text.
     */
    private void sendText(String content, List<String> userIds) {
        if (!TextUtils.isEmpty(content))
            messageAgent.sendText(content, userIds);
    }

    public void scrollToEnd() {
        if (recyclerviewMain != null)
            recyclerviewMain.scrollToPosition(mChatViewTypeAdapter.getItemCount() - 1);
    }

    /**
     * Follows new content only when the list already shows its bottom, so a user reading older
     * messages is not pulled away.
     */
    public void tryScrollToEnd() {
        if (mLinearLayoutManager.isBottom(recyclerviewMain))
            scrollToEnd();
    }

    /**
     * The bottom state is read before adding, because the new row would otherwise make the list
     * look scrolled up. Returns the new row's index, which is the item count minus 1.
     */
    public int addMessageAndScroll(IMMsg message) {
        boolean isBottom = mLinearLayoutManager.isBottom(recyclerviewMain);
        mChatViewTypeAdapter.add(message);
        if (isBottom)
            scrollToEnd();
        return mChatViewTypeAdapter.getItemCount() - 1;
    }

    public void refreshRecyclerView() {
        mChatViewTypeAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the row and its database record only when the id is present in the adapter.
     */
    public void removeMsg(IMMsg message) {
        String msgId = message.msgId;
        Pair<IMMsg, Integer> adapterInfo = getAdapterMsg(msgId);
        int position = adapterInfo.second;

        if (adapterInfo.first != null) {
            mChatViewTypeAdapter.removeItem(position);
            DatabaseManager.getInstance().delIMMsg(msgId);
        }
    }

    /**
     * Only clears the adapter; no reload is started here.
     */
    public void updataAllChatContent() {
        if (mChatViewTypeAdapter != null)
            mChatViewTypeAdapter.clear();
    }

    /**
     * Restarts the periodic member refresh. Any previous Timer is cancelled so only one runs. The
     * new one calls updataSpaceMembersInfo on the timer's own thread immediately, then every
     * Constant.UPDATE_MEMBER_INFO_INTERVAL milliseconds.
     */
    public void timeUpdateMemberInfo() {
        if (mUpdateMemberInfoTimer != null)
            mUpdateMemberInfoTimer.cancel();
        mUpdateMemberInfoTimer = new Timer();
        mUpdateMemberInfoTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                UserInfoCacheManager.getInstance().updataSpaceMembersInfo(spaceId);
            }
        }, 0, Constant.UPDATE_MEMBER_INFO_INTERVAL);
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread. Cached gift animations play
     * only in a space conversation whose space id matches the event's.
     */
    public void onEventMainThread(EventBusNotice.ReceiveGiftMsg receiveGiftMsg) {
        if (type == Constant.CONVERSATION_TYPE_SPACE && receiveGiftMsg != null && spaceId.equals(receiveGiftMsg.mSpaceId))
            idGiftAnimLayout.playCacheGiftAnim(spaceId);
    }

    /**
     * Adds an incoming message only when it belongs to this conversation and its senderId differs
     * from ChatManager's self id.
     */
    public void onEventMainThread(IMMsg imMsg) {
        if (imMsg != null && imMsg.convId != null && imMsg.convId.equals(convId) && imMsg.senderId != ChatManager.getInstance().getSelfId())
            addMessageAndScroll(imMsg);
    }

    /**
     * Re-reads the conversation, which may turn off isMyConversation and add the hint row, then
     * refreshes the user's own avatar and nickname in the adapter and messageAgent.
     */
    public void onEventMainThread(EventBusNotice.UpdataConversation updataConversation) {
        updataCurrentConversation(convId);

        if (conversation != null) {
            meIMUserInfo = UserInfoCacheManager.getInstance().getImUserInfo(User.getCurrentUserId(), spaceId);
            if(meIMUserInfo != null) {
                mChatViewTypeAdapter.faceUrlForMe = meIMUserInfo.getHeadPortraitUrl();
                mChatViewTypeAdapter.nickNameForMe = meIMUserInfo.getNickName();
                messageAgent.addNicknameMap(mChatViewTypeAdapter.nickNameForMe,mChatViewTypeAdapter.faceUrlForMe);
            }
        }
    }

    /**
     * On member changes, refreshes the user's own profile and redraws every row so that names and
     * avatars follow.
     */
    public void onEventMainThread(EventBusNotice.ConvMeberChange data) {
        if(mChatViewTypeAdapter != null) {
            meIMUserInfo = UserInfoCacheManager.getInstance().getImUserInfo(User.getCurrentUserId(), spaceId);
            if(meIMUserInfo != null) {
                mChatViewTypeAdapter.faceUrlForMe = meIMUserInfo.getHeadPortraitUrl();
                mChatViewTypeAdapter.nickNameForMe = meIMUserInfo.getNickName();
                messageAgent.addNicknameMap(mChatViewTypeAdapter.nickNameForMe, mChatViewTypeAdapter.faceUrlForMe);
            }
            mChatViewTypeAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(EventBusNotice.SmileyDataUpdata data) {
        idChatSmileyPanel.UpdateData();
    }

    /**
     * If the conversation is found and the current user is not among its members, marks it as not
     * mine, adds the hint row and stops the member refresh timer. messageAgent receives the lookup
     * result even when it is null.
     */
    public void updataCurrentConversation(String _convid) {
        conversation = ConversationManager.getInstance().lookUpConversationById(_convid, false);
        if (conversation != null) {
            List<String> memberList = conversation.getMembers();
            if (!memberList.contains(User.getCurrentUserId())) {
                isMyConversation = false;
                showSystemHintMsg();
                if (mUpdateMemberInfoTimer != null)
                    mUpdateMemberInfoTimer.cancel();
            }
        }
        if (messageAgent != null)
            messageAgent.setAVIMConversation(conversation);
    }

    /**
     * Adds a local SYSTEM_MSG row explaining why the user can no longer chat, with the wording
     * chosen by type: single, group, or anything else treated as a space. showNoPopedomNotify
     * limits this to one row per fragment. The call does nothing while the adapter does not exist
     * yet, as during initData, which is why runableHandler calls it again after the first load.
     */
    public void showSystemHintMsg() {
        if (!showNoPopedomNotify && !isMyConversation && mChatViewTypeAdapter != null) {
            IMMsg tempMsg = new IMMsg(convId);
            tempMsg.msgId = MessageAgent.getMsgId();
            if (type == Constant.CONVERSATION_TYPE_SINGLE)
                tempMsg.text = "会话过期，请重新邀请对方进入聊天";
            else if (type == Constant.CONVERSATION_TYPE_GROUP)
                tempMsg.text = "你已不在该讨论组里，无法继续参与聊天";
            else
                tempMsg.text = "你已退出圈子，无法参与该圈子内聊天";
            tempMsg.type = IMMsgType.SYSTEM_MSG;
            mChatViewTypeAdapter.add(tempMsg);

            // Before the first load finishes the handler does its own scroll, so only later hints
            // scroll here.
            if (!isFirst && recyclerviewMain != null)
                recyclerviewMain.smoothScrollToPosition(mChatViewTypeAdapter.getItemCount());
            showNoPopedomNotify = true;
        }
    }

    protected MessageAgent messageAgent;
    private ChatViewTypeAdapter mChatViewTypeAdapter;


    /**
     * 图片来自相机时的路径
     */
    protected String localCameraPath = PathUtils.getPicturePathByCurrentTime();
    private ABaseLinearLayoutManager mLinearLayoutManager;
    /**
     * isRefreshFormore is false while onRefresh runs, so reaching the top does not queue another
     * load. isLoadComplete turns true once the adapter reports no more history.
     */
    private boolean isRefreshFormore = true;
    private boolean isLoadComplete = false;

    protected MessageAgent.SendCallback defaultSendCallback = new DefaultSendCallback();

    private boolean isMyConversation = true;
    /**
     * Set once the hint row has been added, so it is added at most once.
     */
    private boolean showNoPopedomNotify = false;
    /**
     * True only while atMember inserts its own '@', so the text watcher does not open the member
     * picker.
     */
    private boolean ignoreAt = false;
    /**
     * Set when the member picker returns; onResume then shows the keyboard once.
     */
    private boolean showKeyboard = false;
    /**
     * Static, so shared by every ChatFragment. onCreate resets it and the first load result clears
     * it.
     */
    private static boolean isFirst = true;
    protected EventBus eventBus;
    private AVIMConversation conversation;
    private GestureDetector gestureDetector;
    private String spaceId;
    private int type;
    private String convId;
    protected Timer mUpdateMemberInfoTimer;
    private IMUserInfo meIMUserInfo;
    /**
     * Ids of messages chosen for deletion, consumed by removeMsgs.
     */
    private List<String> checkedMsgList = new ArrayList<>();

    public static ChatFragment newInstance() {
        return new ChatFragment();
    }

    /**
     * Registration with EventBus lasts from here until onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        isFirst = true;
        eventBus = EventBus.getDefault();
        eventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.im_chat_layout_main, container, false);
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    /**
     * Order matters: initData creates the adapter and messageAgent that initRecordBtn and initView
     * use, and loadMore comes last so the first load result finds the list in place. In a space
     * conversation, cached gift animations play 500 ms later.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initRecordBtn();
        initView(view);
        loadMore();

        timeUpdateMemberInfo();

        if (type == Constant.CONVERSATION_TYPE_SPACE) {
            idGiftAnimLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    idGiftAnimLayout.playCacheGiftAnim(spaceId);
                }
            }, 500);
        }
    }

    // 初始化数据
    private void initData() {
        // Extras come from the host activity's intent; type defaults to a space conversation when
        // absent.
        Intent activityIntent = getActivity().getIntent();
        convId = activityIntent.getStringExtra("ConvId");
        spaceId = activityIntent.getStringExtra("spaceId");
        type = activityIntent.getIntExtra("type", Constant.CONVERSATION_TYPE_SPACE);

        meIMUserInfo = UserInfoCacheManager.getInstance().getImUserInfo(User.getCurrentUserId(), spaceId);

        // ChatActivity.getInstance() must already be set, since its chat type and conversation
        // name are read here.
        messageAgent = new MessageAgent(null, spaceId, convId, ChatActivity.getInstance().getChatType(), ChatActivity.getInstance().getConvName());
        messageAgent.setSendCallback(defaultSendCallback);
        ChatMessageBinder.setOnResetSendMessage(this);

        // Runs before the adapter exists, so a missing membership only turns off isMyConversation
        // here; the hint row is added after the first load.
        updataCurrentConversation(convId);

        mChatViewTypeAdapter = new ChatViewTypeAdapter(getActivity(), convId);
        // Fallbacks when the user's profile is not cached: a bare scheme as the face url and an
        // empty nickname.
        mChatViewTypeAdapter.faceUrlForMe = (meIMUserInfo != null ? meIMUserInfo.getHeadPortraitUrl() : "http://");
        mChatViewTypeAdapter.nickNameForMe = (meIMUserInfo != null ? meIMUserInfo.getNickName() : "");
        messageAgent.addNicknameMap(mChatViewTypeAdapter.nickNameForMe, mChatViewTypeAdapter.faceUrlForMe);
    }

    /**
     * The root view must be an EventFrameLayout, because it is cast here to watch for size
     * changes.
     */
    public void initView(View view) {
        ((EventFrameLayout) view).setOnSizeChangedListener(new EventFrameLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                if (h < oldh) { // 高度变小（如软键盘弹出）时尝试滚动到底部
                    tryScrollToEnd();
                }
            }
        });

        // The gift entry is shown only in one-to-one chats.
        if (type == Constant.CONVERSATION_TYPE_SINGLE)
            idSelectGift.setVisibility(View.VISIBLE);
        else
            idSelectGift.setVisibility(View.GONE);

        initSmileyPanel();
        // onSingleTapUp returning true makes onTouchEvent report true only for a single tap.
        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        recyclerviewMain.setHasFixedSize(true);
        // With no item animator, inserted and removed rows appear at once.
        recyclerviewMain.setItemAnimator(null);
        recyclerviewMain
                .setAdapter(mChatViewTypeAdapter);
        recyclerviewMain.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                boolean consumed = false;

                View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                // A tap anywhere in the list closes the keyboard and the panels. The event is
                // consumed only when the tap lands on empty space, so taps on message rows still
                // reach those rows.
                if (gestureDetector.onTouchEvent(motionEvent)) {
                    hideSoftInputView();
                    showEmotionBtn();
                    hideMoreLayout();
                    if (childView == null)
                        consumed = true;
                }

                return consumed;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        mLinearLayoutManager = new ABaseLinearLayoutManager(getActivity());
        // Reaching the top while scrolling is idle pages in older history unless a load is still
        // running. Scrolling to the bottom closes the keyboard and the panels.
        mLinearLayoutManager.setOnRecyclerViewScrollLocationListener(recyclerviewMain,
                new OnRecyclerViewScrollLocationListener() {
                    @Override
                    public void onTopWhenScrollIdle(RecyclerView recyclerView) {
                        if (isRefreshFormore)
                            loadMore();
                    }

                    @Override
                    public void onBottomWhenScrollIdle(RecyclerView recyclerView) {
                    }

                    @Override
                    public void onScrollToBottom() {
                        hideSoftInputView();
                        showEmotionBtn();
                        hideMoreLayout();
                    }
                });
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerviewMain.setLayoutManager(mLinearLayoutManager);

        idChatTextedit.setOnEditorActionListener(this);
        idChatTextedit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                    hideMoreLayout();
            }
        });

        // Backspace handling for mention spans, where a String span holds a user id and
        // selectionStart is the index of the char about to be deleted. Example: picking nickname
        // Tom at cursor 4 in 'hi @' gives 'hi @Tom ' with a span over [4, 6). A backspace at 8
        // deletes the space normally. The next one, at 7, gives 6 == spanEnd, so delete(3, 7)
        // removes '@Tom' in one step and the key is consumed.
        idChatTextedit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    EditText editText = (EditText) v;
                    int selectionStart = editText.getSelectionStart() - 1;
                    Editable editable = editText.getText();
                    String[] spans = editable.getSpans(0, editable.length() - 1, String.class);
                    for (String span : spans) {
                        int spanStart = editable.getSpanStart(span);
                        int spanEnd = editable.getSpanEnd(span);
                        if (selectionStart == spanEnd) {
                            editable.removeSpan(span);
                            editable.delete(spanStart - 1, spanEnd + 1);
                            return true;
                        }
                        // A backspace inside or right before a mention only detaches the span, so
                        // the rest is sent as plain text without that user id. The normal delete
                        // still runs because false is returned.
                        if (selectionStart >= spanStart - 1 && selectionStart < spanEnd) {
                            editable.removeSpan(span);
                            break;
                        }
                    }
                }

                return false;
            }
        });
        idChatTextedit.addTextChangedListener(new MyTextWathcer());
    }

    /**
     * Keeps mention spans consistent while typing, switches between the send and add buttons, and
     * opens the member picker after a typed '@'.
     */
    private class MyTextWathcer implements TextWatcher {

        private boolean isDeleteMode;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // after == 0 means a pure deletion, and afterTextChanged then skips the '@' check.
            if (after == 0) {
                isDeleteMode = true;
            } else {
                isDeleteMode = false;
                // An insertion that touches a mention breaks it. The first span whose range,
                // widened one char to the left to cover the '@', contains start is detached. For a
                // span [4, 6), a pure insert (count 0) at 4, 5 or 6 detaches it, and a replacement
                // also matches at 3.
                Editable editable = idChatTextedit.getText();
                String[] spans = editable.getSpans(0, editable.length() - 1, String.class);
                for (String span : spans) {
                    int spanStart = editable.getSpanStart(span);
                    int spanEnd = editable.getSpanEnd(span);

                    if (count == 0) {
                        if (start > spanStart - 1 && start <= spanEnd) {
                            editable.removeSpan(span);
                            return;
                        }
                    } else {
                        if (start >= spanStart - 1 && start <= spanEnd) {
                            editable.removeSpan(span);
                            return;
                        }
                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any text, even whitespace, shows the send button; empty text shows the add button
            // instead.
            if (s.length() > 0) {
                idSendBtn.setEnabled(true);
                showSendBtn();
            } else {
                idSendBtn.setEnabled(false);
                showTurnToRecordBtn();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Opens the member picker when the char just before the cursor is '@'. This happens
            // only for a logged-in user in a chat type other than single, and not during a
            // deletion or atMember's own insert.
            if (User.getLoginState()) {
                if (!isDeleteMode && !ignoreAt) {    // at群成员
                    if (ChatActivity.getInstance().getChatType() != Constant.CONVERSATION_TYPE_SINGLE) {  // 群聊
                        String chatContent = s.toString();
                        int selectionStart = idChatTextedit.getSelectionStart();
                        if (selectionStart > 0 && chatContent.charAt(selectionStart - 1) == '@') {
                            startAtMemberActivity();
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the space id, conversation id and member id array to ConvMemberListActivity in
     * mention mode; the pick returns as ATMEMBER_REQUEST.
     */
    private void startAtMemberActivity() {
        Bundle bundle = new Bundle();
        final ChatActivity chatActivity = ChatActivity.getInstance();
        bundle.putString("space_id", chatActivity.getSpaceId());
        bundle.putString("conv_id", convId);
        bundle.putString("member_id_array", chatActivity.getMemberIdArray());
        bundle.putBoolean("at_member_mode", true);
        Intent intent = new Intent(getActivity(), ConvMemberListActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, ATMEMBER_REQUEST);
    }

    private void showTurnToRecordBtn() {
        idSendBtn.setVisibility(View.GONE);
        idShowAddBtn.setVisibility(View.VISIBLE);
    }

    private void showSendBtn() {
        idSendBtn.setVisibility(View.VISIBLE);
        idShowAddBtn.setVisibility(View.GONE);
    }

    /**
     * Queues a load on ConverationAndMebeProThread; completion arrives in runableHandler as
     * CHAT_FRAGMENT_LOADED.
     */
    public void loadMore() {
        ConverationAndMebeProThread.getInstance().addRunable(ConverationAndMebeProThread.getInstance().new ChatFragmentRunable(this, runableHandler));
    }

    /**
     * Main-thread handler for load results. The first result, judged by the static isFirst, also
     * sets up the history button, adds the hint row if needed and scrolls to the end. Later
     * results only refresh the adapter.
     */
    private Handler runableHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ConverationAndMebeProThread.CHAT_FRAGMENT_LOADED:
                    if (mChatViewTypeAdapter != null) {
                        if (isFirst) {
                            initHistoryDisplay();
                            showSystemHintMsg();
                            mChatViewTypeAdapter.notifyData();
                            if (recyclerviewMain != null) {
                                //这里直接再尝试滚动一下
                                recyclerviewMain.smoothScrollToPosition(mChatViewTypeAdapter.getItemCount());
                            }
                            isFirst = false;
                        } else {
                            mChatViewTypeAdapter.notifyData();
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Shows the jump button when the unread count exceeds 15, and its tag is the position
     * onBtnHistory scrolls to. Example: 40 unread with 10 mentions gives 40 - 10 = 30 > 15, so tag
     * 9 and the someone-mentioned-you label. 20 unread with 10 mentions gives 10, not above 15, so
     * tag 0 and the '20 new messages' label.
     */
    private void initHistoryDisplay() {
        int unreadCount = ChatActivity.getInstance().getUnreadCount();
        int unreadAtMember = ChatActivity.getInstance().getUnreadAtMember();
        if (unreadCount > HISTORY_DISPLAY_THRESHOLD) {
            if (unreadAtMember > 0 && unreadCount - unreadAtMember > HISTORY_DISPLAY_THRESHOLD) {
                idBtnHistory.setTag(unreadAtMember - 1); //滚动到指定位置
                idBtnHistory.setText("有人@你");
            } else {
                idBtnHistory.setText(String.format("%d条新消息", unreadCount));
                idBtnHistory.setTag(0);
            }
            idBtnHistory.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears isRefreshFormore while the adapter loads another page. Once loadMoreMsgs returns
     * true, no further pages are requested. If loadMoreMsgs throws, isRefreshFormore stays false
     * and reaching the top stops loading.
     */
    public void onRefresh() {

        isRefreshFormore = false;
        if (!isLoadComplete) {
            isLoadComplete = mChatViewTypeAdapter.loadMoreMsgs();
            isRefreshFormore = true;
        }
    }

    /**
     * Emoji clicks edit the text field, while smiley clicks are sent at once through messageAgent
     * with their original size.
     */
    private void initSmileyPanel() {
        idChatSmileyPanel.setEmojiClickListener(new EmojiconPanel.OnEmojiClickListener() {
            @Override
            public void OnEmojiClick(Emojicon emojicon) {
                EmojiconsFragment.input(idChatTextedit, emojicon);
            }

            @Override
            public void OnDeleteClick() {
                EmojiconsFragment.backspace(idChatTextedit);
            }
        });

        idChatSmileyPanel.setSmileyClickListener(new SmileyGridView.OnSmileyClickListener() {
            @Override
            public void OnSmileyClick(String contentUrl, int originSizeWidth, int originSizeHeight) {
                messageAgent.sendSmiley(contentUrl, originSizeWidth, originSizeHeight);
            }
        });

        idChatSmileyPanel.UpdateData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the view fields bound in onCreateView; the listeners stay on the discarded views.
        ButterKnife.unbind(this);
    }

    /**
     * Hiding idChatMoreLayout closes whichever of the smiley and extras panels it holds.
     */
    protected void hideMoreLayout() {
        idChatMoreLayout.setVisibility(View.GONE);
    }

    /**
     * actionId 0 with ACTION_UP, as from an Enter key, appends a newline instead of sending.
     * Returning true consumes every editor action.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == 0 && event.getAction() == KeyEvent.ACTION_UP)
            v.append("\n");

        return true;
    }

    /**
     * A finished recording is sent as audio together with its length in seconds.
     */
    public void initRecordBtn() {
        idRecordBtn.setRecordEventListener(new RecordButton.RecordEventListener() {
            @Override
            public void onStartRecord() {

            }

            @Override
            public void onFinishedRecord(String audioPath, double secs) {
                messageAgent.sendAudio(audioPath, secs);
            }
        });
    }

    /**
     * Positions are looked up again for each id because every removal shifts the later rows. Ids
     * not found in the adapter are still passed to the database removal, and the list is cleared
     * afterwards.
     */
    public void removeMsgs() {
        for (String msgId : checkedMsgList) {
            Pair<IMMsg, Integer> adapterInfo = getAdapterMsg(msgId);
            if (adapterInfo.second != -1)
                mChatViewTypeAdapter.removeItem(adapterInfo.second);
        }
        DatabaseManager.getInstance().removeMsgs(checkedMsgList);
        checkedMsgList.clear();
    }

    @OnClick(R.id.id_btn_history)
    protected void onBtnHistory(View view) {
        if (recyclerviewMain != null) {
            // The tag set by initHistoryDisplay is the target position; the button then hides.
            recyclerviewMain.smoothScrollToPosition((Integer) view.getTag());
            idBtnHistory.setVisibility(View.INVISIBLE);
        }
    }

    @OnClick(R.id.id_chat_textedit)
    protected void onChatTextEdit() {
        hideMoreLayout();
        scrollToEnd();
    }

    /**
     * Every String span in the text is a mentioned user id, and all of them are sent with the
     * text. Whitespace-only text is not sent and stays in the field.
     */
    @OnClick(R.id.id_sendBtn)
    protected void onSendBtn() {
        Editable editable = idChatTextedit.getText();
        String content = editable.toString();
        List<String> userIds = new ArrayList<>();
        String[] spans = editable.getSpans(0, editable.length() - 1, String.class);
        for (String span : spans)
            userIds.add(span);
        if (!content.trim().isEmpty()) {
            sendText(content, userIds);
            idChatTextedit.setText("");
        }
    }

    @OnClick(R.id.id_showVoiceBtn)
    protected void onShowAudioLayout() {
        hideSoftInputView();
        showEmotionBtn();
        ShowRecordLayout();
        hideMoreLayout();
    }

    @OnClick(R.id.id_turnToTextBtn)
    protected void onShowTextLayout() {
        showTextLayout();
    }

    @OnClick(R.id.id_showAddBtn)
    protected void onBottomAddLayout() {
        // Toggles the extras panel; opening it also closes the keyboard and restores the emotion
        // button.
        if (idChatAddLayout.getVisibility() == View.VISIBLE)
            hideAddLayout();
        else {
            hideSoftInputView();
            showEmotionBtn();
            showAddLayout();
            tryScrollToEnd();
        }
    }

    /**
     * Returns the other member of a two-person id list given as JSON. Example: '["a","b"]' with
     * myUid 'a' gives 'b'. A list of three ids, or one without myUid, gives null.
     */
    public static String getOtherUid(String memberIdList, String myUid) {
        if (!Utils.checkStrinIsNull(memberIdList) && !Utils.checkStrinIsNull(myUid)) {
            List<String> idList = JsonUtils.fromJsonString(memberIdList, List.class);
            if (idList != null && idList.size() == 2 && idList.contains(myUid)) {
                for (String id : idList) {
                    if (id != null && !id.equals(myUid))
                        return id;
                }
            }
        }

        return null;
    }

    @OnClick(R.id.id_selectGift)
    protected void onAddGiftBtn() {
        // Starts a gift only when the space info is cached and the space id, the other member's id
        // and the space name all pass Utils.checkStrinIsNull.
        IMDataHelper.IMSpaceInfo imSpaceInfo = DatabaseManager.getInstance().getImSpaceInfo(spaceId);
        if (imSpaceInfo != null) {
            String spaceName = imSpaceInfo.spaceName;

            String targetId = getOtherUid(ChatActivity.getInstance().getMemberIdArray(), User.getCurrentUserId());
            if (!Utils.checkStrinIsNull(spaceId) && !Utils.checkStrinIsNull(targetId) && !Utils.checkStrinIsNull(spaceName))
                IMDataHelper.startSendGift(getActivity(), spaceId, targetId, spaceName);
        }
    }

    @OnClick(R.id.id_selectGoldBox)
    protected void onAddGoldBoxBtn() {
        String memberIdArray = ChatActivity.getInstance().getMemberIdArray();
        // The last argument is "1" for a space conversation and "2" for any other type.
        if (!Utils.checkStrinIsNull(spaceId) && !Utils.checkStrinIsNull(memberIdArray) && !Utils.checkStrinIsNull(convId))
            IMDataHelper.genGoldBox(getActivity(), spaceId, memberIdArray, convId, type == Constant.CONVERSATION_TYPE_SPACE ? "1" : "2");
    }

    @OnClick(R.id.id_selectWordsBox)
    protected void onAddWordsBoxBtn() {
        String memberIdArray = ChatActivity.getInstance().getMemberIdArray();
        // Uses the same checks and the same "1"/"2" argument as onAddGoldBoxBtn.
        if (!Utils.checkStrinIsNull(spaceId) && !Utils.checkStrinIsNull(memberIdArray) && !Utils.checkStrinIsNull(convId))
            IMDataHelper.genWordsBox(getActivity(), spaceId, memberIdArray, convId, type == Constant.CONVERSATION_TYPE_SPACE ? "1" : "2");
    }

    @OnClick(R.id.id_selectImages)
    protected void onAddImageBtn() {
        // Offers album picking, answered as IMAGE_REQUEST, or a camera capture, answered as
        // TAKE_CAMERA_REQUEST.
        new ActionSheetDialog(getActivity()).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(
                        "从相册获取",
                        ActionSheetDialog.SheetItemColor.Lan,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Intent intent = new Intent(getActivity(), PicSelectActivity.class);
                                startActivityForResult(intent, IMAGE_REQUEST);
                            }
                        })
                .addSheetItem(
                        "拍照",
                        ActionSheetDialog.SheetItemColor.Lan,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                selectImageFromCamera();
                            }
                        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // showKeyboard is set for the member picker whatever its result, so onResume shows the
        // keyboard even after a cancel.
        if (requestCode == ATMEMBER_REQUEST)
            showKeyboard = true;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKE_CAMERA_REQUEST:
                    // The camera wrote to localCameraPath, which selectImageFromCamera passed in
                    // the capture intent.
                    messageAgent.sendImage(localCameraPath, true);
                    hideMoreLayout();
                    break;
                case IMAGE_REQUEST:
                    // The album picker returns its selection as an ImageBean list under "images".
                    List<ImageBean> imgBeans = (List<ImageBean>) intent.getSerializableExtra("images");
                    onImageRequest(imgBeans);
                    break;
                case ATMEMBER_REQUEST:
                    onAtMemberRequest(intent.getStringExtra("member_id"),
                            intent.getStringExtra("member_name"));
                    break;
            }
        }
    }

    /**
     * Compresses every picked image on a background thread, in pick order, then posts the
     * resulting paths to imageSendHandler. A null or empty pick list sends nothing.
     */
    private void onImageRequest(final List<ImageBean> imageBeans) {
        new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                ArrayList<String> imagePaths = new ArrayList<>();
                if (imageBeans != null && imageBeans.size() > 0) {
                    for (int i = 0; i < imageBeans.size(); i++) {
                        ImageBean imageBean = imageBeans.get(i);
                        imagePaths.add(messageAgent.compressImage(imageBean.path));
                    }
                }

                return imagePaths;
            }

            @Override
            protected void onPostExecute(ArrayList<String> imagePaths) {
                super.onPostExecute(imagePaths);
                Message msg = imageSendHandler.obtainMessage();
                msg.what = SEND_IMAGE;
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("image_paths", imagePaths);
                msg.setData(bundle);
                imageSendHandler.sendMessage(msg);
            }
        }.execute();
        hideMoreLayout();
    }

    /**
     * Sends each compressed path as an image, in list order.
     */
    private Handler imageSendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEND_IMAGE:
                    ArrayList<String> imagePaths = msg.getData().getStringArrayList("image_paths");
                    for (String path : imagePaths) {
                        messageAgent.sendImage(path, false);
                    }
                    break;
            }
        }
    };

    /**
     * Inserts the nickname and a space at the cursor, then attaches uid as a String span from the
     * cursor to nickname.length() + cursor - 1. The key listener and the watcher test this range.
     * Example: Tom at cursor 4 gives the span [4, 6).
     */
    private void onAtMemberRequest(String uid, String nickname) {
        Editable editableText = idChatTextedit.getText();
        int selectionStart = idChatTextedit.getSelectionStart();
        editableText.insert(selectionStart, nickname + " ");
        int spanEnd = nickname.length() + selectionStart - 1;
        editableText.setSpan(uid, selectionStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Mentions a member from outside the text field. It inserts '@' with ignoreAt set, so the
     * watcher, which runs during insert, does not open the picker, then adds the nickname span
     * after it.
     */
    public void atMember(String uid, String nickname) {
        idChatTextedit.requestFocus();
        int selectionStart = idChatTextedit.getSelectionStart();
        ignoreAt = true;
        idChatTextedit.getText().insert(selectionStart, "@");
        ignoreAt = false;
        Logger.i(String.format("%s %s", uid, nickname));
        onAtMemberRequest(uid, nickname);
    }

    @Override
    public void onResume() {
        super.onResume();
        instance = this;
        if (showKeyboard) {
            // Cleared before use, so the keyboard is shown only once per picker return.
            showKeyboard = false;
            showSoftInputView();
        }
    }

    // 显示表情按钮
    private void showEmotionBtn() {
        idKeyboardInputBtn.setVisibility(View.GONE);
        idShowEmotionBtn.setVisibility(View.VISIBLE);
    }

    // 显示键盘按钮
    private void hideEmotionBtn() {
        idKeyboardInputBtn.setVisibility(View.VISIBLE);
        idShowEmotionBtn.setVisibility(View.GONE);
    }

    /**
     * Replaces the keyboard with the smiley panel, shows the text row and switches the button to
     * the keyboard icon.
     */
    @OnClick(R.id.id_showEmotionBtn)
    protected void onShowEmotionLayout() {
        hideSoftInputView();
        showSmileyPanel();
        showTextLayout();
        tryScrollToEnd();
        hideEmotionBtn();
    }

    @OnClick(R.id.id_keyboardInputBtn)
    protected void OnKeyboardInput() {
        hideSmileyPanel();
        showTextLayout();
        showSoftInputView();
        showEmotionBtn();
    }

    /**
     * idChatMoreLayout holds both the extras panel and the smiley panel, and only one of the two
     * is left visible.
     */
    private void showAddLayout() {
        idChatSmileyPanel.setVisibility(View.GONE);
        idChatAddLayout.setVisibility(View.VISIBLE);
        idChatMoreLayout.setVisibility(View.VISIBLE);
    }

    private void hideAddLayout() {
        idChatAddLayout.setVisibility(View.GONE);
        idChatMoreLayout.setVisibility(View.GONE);
    }

    private void showSmileyPanel() {
        idChatSmileyPanel.setVisibility(View.VISIBLE);
        idChatAddLayout.setVisibility(View.GONE);
        idChatMoreLayout.setVisibility(View.VISIBLE);
    }

    private void hideSmileyPanel() {
        idChatSmileyPanel.setVisibility(View.GONE);
        idChatMoreLayout.setVisibility(View.GONE);
    }

    private void showTextLayout() {
        idChatRecordLayout.setVisibility(View.GONE);
        idChatTextLayout.setVisibility(View.VISIBLE);
    }

    private void ShowRecordLayout() {
        idChatTextLayout.setVisibility(View.GONE);
        idChatRecordLayout.setVisibility(View.VISIBLE);
    }

    private void hideSoftInputView() {
        // Skipped when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            InputMethodManager manager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
            manager.hideSoftInputFromWindow(idChatTextedit.getApplicationWindowToken(), 0);
        }
    }

    private void showSoftInputView() {
        // toggleSoftInput with SHOW_FORCED flips the keyboard's visibility after focus moves to
        // the text field.
        idChatTextedit.requestFocus();
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Starts the capture only when some activity can handle the intent, and asks it to write to
     * localCameraPath.
     */
    public void selectImageFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 调用android的相机
        Uri imageUri = Uri.fromFile(new File(localCameraPath));
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);// 照片保存路径

        // 防止没有相机
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null)
            startActivityForResult(takePictureIntent, TAKE_CAMERA_REQUEST);

    }

    @Override
    public void onDestroy() {
        // Cancels the member timer and unregisters from EventBus. instance is cleared only if no
        // newer fragment has claimed it.
        if (mUpdateMemberInfoTimer != null)
            mUpdateMemberInfoTimer.cancel();
        eventBus.unregister(this);
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    /**
     * Returns true when the press was used to close the open panel, and false when the caller
     * should handle it.
     */
    public boolean onBackPressed() {
        if (idChatMoreLayout.getVisibility() == View.VISIBLE) {
            hideMoreLayout();
            return true;
        }

        return false;
    }

    /**
     * Both callbacks find the row by the id the message was sent under, copy the status and the
     * message's msgId onto it and redraw it. The database row is then updated under the old id,
     * the conversation record is written with the unread count reset, and the message list is
     * refreshed if it exists.
     */
    class DefaultSendCallback implements MessageAgent.SendCallback {

        @Override
        public void onError(IMMsg message, Exception e, String msgId) {
            Logger.e("failed", e);
            Pair<IMMsg, Integer> adapterInfo = getAdapterMsg(msgId);
            IMMsg adapterMsg = adapterInfo.first;
            int position = adapterInfo.second;
            if (adapterMsg != null) {
                adapterMsg.status = IMMsgStatus.FAILED;
                adapterMsg.msgId = message.msgId;
                mChatViewTypeAdapter.notifyItemChanged(position);
                // readCount is copied from the row, so the database update keeps its read state.
                message.readCount = adapterMsg.readCount;
            }
            message.status = IMMsgStatus.FAILED;
            DatabaseManager.getInstance().updateMsg(msgId, message);
            IMConv conv = messageAgent.getMessageHelp().createConvData(conversation, message);
            DatabaseManager.getInstance().insertAndIncrtUnread(conv, Constant.UNREAD_COUNT_RESET);
            if (MessageListFragment.getInstance() != null)
                MessageListFragment.getInstance().refreshData();
        }

        @Override
        public void onSuccess(IMMsg message, String msgId) {
            Pair<IMMsg, Integer> adapterInfo = getAdapterMsg(msgId);
            IMMsg adapterMsg = adapterInfo.first;
            int position = adapterInfo.second;
            if (adapterMsg != null) {
                adapterMsg.status = IMMsgStatus.SENT;
                adapterMsg.msgId = message.msgId;
                // url is replaced only when the row already has a url attribute.
                if (adapterMsg.getAttrs().get("url") != null)
                    adapterMsg.getAttrs().put("url", message.getUrl());
                mChatViewTypeAdapter.notifyItemChanged(position);
                message.readCount = adapterMsg.readCount;
            }
            message.status = IMMsgStatus.SENT;
            DatabaseManager.getInstance().updateMsg(msgId, message);
            IMConv conv = messageAgent.getMessageHelp().createConvData(conversation, message);
            DatabaseManager.getInstance().insertAndIncrtUnread(conv, Constant.UNREAD_COUNT_RESET);
            if (MessageListFragment.getInstance() != null)
                MessageListFragment.getInstance().refreshData();
        }
    }

    /**
     * Filled by ButterKnife.bind in onCreateView and nulled again in onDestroyView.
     */
    @Bind(R.id.id_recyclerview_main)
    RecyclerView recyclerviewMain;
    @Bind(R.id.id_btn_history)
    Button idBtnHistory;
    @Bind(R.id.id_showAddBtn)
    Button idShowAddBtn;
    @Bind(R.id.id_sendBtn)
    Button idSendBtn;
    @Bind(R.id.id_showEmotionBtn)
    Button idShowEmotionBtn;
    @Bind(R.id.id_keyboardInputBtn)
    Button idKeyboardInputBtn;
    @Bind(R.id.id_chat_textedit)
    EmojiconEditText idChatTextedit;
    @Bind(R.id.id_chatTextLayout)
    LinearLayout idChatTextLayout;
    @Bind(R.id.id_recordBtn)
    RecordButton idRecordBtn;
    @Bind(R.id.id_chatRecordLayout)
    LinearLayout idChatRecordLayout;
    @Bind(R.id.id_chatSmileyPanel)
    SmileyPanel idChatSmileyPanel;
    @Bind(R.id.id_chatAddLayout)
    RelativeLayout idChatAddLayout;
    @Bind(R.id.id_chatMoreLayout)
    LinearLayout idChatMoreLayout;
    @Bind(R.id.id_selectGift)
    LinearLayout idSelectGift;
    @Bind(R.id.id_selectGoldBox)
    LinearLayout idSelectGoldBox;
    @Bind(R.id.id_selectWordsBox)
    LinearLayout idSelectWordsBox;
    @Bind(R.id.id_gift_anim_layout)
    GiftAnimRelativeLayout idGiftAnimLayout;
}
