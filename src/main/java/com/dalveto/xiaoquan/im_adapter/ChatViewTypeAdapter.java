/*
 * Shows one conversation's messages in a RecyclerView, with one of seven layouts per message:
 * text, image or audio, sent by me or by others, or a system notice. getItemViewType turns
 * IMMsg.type into a ChatViewType ordinal, and onCreateViewHolder and onBindViewHolder turn that
 * ordinal back into the enum and hand the work to ChatMessageBinder. Older messages come from
 * DatabaseManager in pages: loadMoreMsgs fetches one into loadedMsgs and records where it ended,
 * and notifyData must then be called to insert that page at the top.
 */
package com.dalveto.xiaoquan.im_adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalveto.xiaoquan.im_activity.ChatActivity;
import com.dalveto.xiaoquan.im_data.IMMsg;
import com.dalveto.xiaoquan.im_data.IMMsgType;
import com.dalveto.xiaoquan.im_dbmanager.DatabaseManager;
import com.dalveto.xiaoquan.im_fragment.ChatMessageBinder;

import java.util.Collections;
import java.util.List;

public class ChatViewTypeAdapter extends ArrayRecyclerAdapter<IMMsg> {
    /**
     * Page size used unless the first load is sized by the unread count.
     */
    private static final int DEFAULT_LIMIT_PER_LOAD = 10;

    public String conversationId;
    public String faceUrlForMe;
    public String nickNameForMe;
    /**
     * Set once a query returns no rows; after that loadMoreMsgs runs no more queries.
     */
    private boolean isLoadComplete = false;
    /**
     * Page from the last loadMoreMsgs, kept until notifyData inserts it; null before the first
     * load.
     */
    List<IMMsg> loadedMsgs = null;
    /**
     * recordId of the last row of the previous page, the start point of the next query.
     */
    private long dbDataPosition;

    public ChatViewTypeAdapter(Context context, String conversationId) {
        this.conversationId = conversationId;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types with no case here (ComeLocation, ToLocation, Null) leave the holder null.
        RecyclerView.ViewHolder viewHolder = null;
        switch (ChatViewType.valueOf(viewType)) {
            case ToText: {
                viewHolder = ChatMessageBinder.newViewHolderText(parent);
            }
            break;
            case ComeText: {
                viewHolder = ChatMessageBinder.newViewHolderTextOther(parent);
            }
            break;

            case ToImage: {
                viewHolder = ChatMessageBinder.newViewHolderImage(parent);
            }
            break;
            case ComeImage: {
                viewHolder = ChatMessageBinder.newViewHolderOtherImage(parent);
            }
            break;

            case ToAudio: {
                viewHolder = ChatMessageBinder.newViewHolderSound(parent);
            }
            break;
            case ComeAudio: {
                viewHolder = ChatMessageBinder.newViewHolderOtherSound(parent);
            }
            break;
            case SystemMsg: {
                viewHolder = ChatMessageBinder.newViewHolderSystem(parent);
            }
            break;

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each cast matches the holder class that onCreateViewHolder builds for the same view
        // type.
        switch (ChatViewType.valueOf(holder.getItemViewType())) {
            case ToText: {
                ChatMessageBinder.bindViewHolderText((ChatMessageBinder.ViewHolderText) holder, position, ChatViewTypeAdapter.this);
            }
            break;
            case ComeText: {
                ChatMessageBinder.bindViewHolderTextOther((ChatMessageBinder.ViewHolderTextOther) holder, position, ChatViewTypeAdapter.this);
            }
            break;

            case ToImage: {
                ChatMessageBinder.bindViewHolderImage((ChatMessageBinder.ViewHolderImage) holder, position, ChatViewTypeAdapter.this);
            }
            break;
            case ComeImage: {
                ChatMessageBinder.bindViewHolderOtherImage((ChatMessageBinder.ViewHolderOtherImage) holder, position, ChatViewTypeAdapter.this);
            }
            break;

            case ToAudio: {
                ChatMessageBinder.bindViewHolderSound((ChatMessageBinder.ViewHolderSound) holder, position, ChatViewTypeAdapter.this);
            }
            break;
            case ComeAudio: {
                ChatMessageBinder.bindViewHolderOtherSound((ChatMessageBinder.ViewHolderOtherSound) holder, position, ChatViewTypeAdapter.this);
            }
            break;
            case SystemMsg: {
                ChatMessageBinder.bindViewHolderSystem((ChatMessageBinder.ViewHolderSystem) holder, position, ChatViewTypeAdapter.this);
            }
        }

    }

    @Override
    public int getItemViewType(int position)

    {
        // The ordinal returned below is decoded by ChatViewType.valueOf in the two methods above,
        // so the enum's order links them.
        IMMsg imMsg = list.get(position);
        ChatViewType viewType = null;
        switch (imMsg.type) {
            case TEXT_MINE: {
                viewType = ChatViewType.ToText;
            }
            break;
            case TEXT_OTHERS: {
                viewType = ChatViewType.ComeText;
            }
            break;


            case IMAGE_MINE: {
                viewType = ChatViewType.ToImage;
            }
            break;
            case IMAGE_OTHERS: {
                viewType = ChatViewType.ComeImage;
            }
            break;

            case AUDIO_MINE: {
                viewType = ChatViewType.ToAudio;
            }
            break;
            case AUDIO_OTHERS: {
                viewType = ChatViewType.ComeAudio;
            }
            break;
            case SYSTEM_MSG: {
                viewType = ChatViewType.SystemMsg;
            }
        }

        return viewType.ordinal();
    }

    /**
     * @return 返回是否载入完成
     */
    public boolean loadMoreMsgs() {
        // Zero means the list is empty and the query starts from the beginning of the
        // conversation.
        long lastRecordId = 0;
        //以上次从db取出的最后一条记录ID为起点,从db取出新的数据进来.
        if (list.size() > 0) {
            lastRecordId = dbDataPosition;
        }
        if (!isLoadComplete) {
            //有未读消息的场景
            int count = ChatActivity.getInstance().getUnreadCount();//获取消息未读数
            //count为未读数,当数值为0时,loadMsgs(conversationId, lastRecordId, count)形参3的值会为0,这样是无法获取消息的.
            if (lastRecordId == 0 && (count > 0 && count < 300)) {
                // A first load with 1 to 299 unread fetches exactly that many, e.g. 25 unread
                // loads 25 rows; 300 or more falls back to 10.
                loadedMsgs = DatabaseManager.getInstance().loadMsgs(conversationId, lastRecordId, count);

            } else {
                loadedMsgs = DatabaseManager.getInstance().loadMsgs(conversationId, lastRecordId, DEFAULT_LIMIT_PER_LOAD);

            }

            // An empty page makes this call, and all later calls, return true.
            if (loadedMsgs.size() == 0) {
                isLoadComplete = true;
            } else {
                // Taken before the reverse below, so it is the last row in the order the database
                // returned.
                dbDataPosition = loadedMsgs.get(loadedMsgs.size() - 1).recordId;

            }

            // The page is reversed in place before notifyData inserts it at index 0.
            Collections.reverse(loadedMsgs);

        }

        return isLoadComplete;
    }

    public void notifyData() {
        // Inserts the stored page at position 0 with one range notification, shifting the messages
        // already shown down.
        addAll(0, loadedMsgs);

    }

    public void addNewMsg(IMMsg imMsg) {

        // Appends directly, with no lock and no notification; the caller must notify the adapter.
        list.add(imMsg);

    }

    public int getLastItemPosition() {

        // Returns -1 for an empty list.
        return list.size() - 1;
    }

    private IMMsg getMsgByPosition(int position) {
        int sz = list.size();
        // Out-of-range positions give null instead of throwing.
        if (position >= 0 && position < sz) {
            return list.get(position);
        } else {
            return null;
        }
    }

    /**
     * A view type's int is its ordinal here; getItemViewType never produces ComeLocation or
     * ToLocation.
     */
    enum ChatViewType {
        ComeText,
        ComeImage,
        ComeAudio,
        ComeLocation,

        ToText,
        ToImage,
        ToAudio,
        ToLocation,
        SystemMsg,
        Null;

        /**
         * Overloads the built-in valueOf(String); an out-of-range ordinal such as -1 or 10 gives
         * Null.
         */
        public static ChatViewType valueOf(int ordinal) {
            ChatViewType[] enums = ChatViewType.values();
            if (ordinal >= 0 && ordinal < enums.length) {
                return enums[ordinal];
            } else {
                return Null;
            }
        }
    }

}
