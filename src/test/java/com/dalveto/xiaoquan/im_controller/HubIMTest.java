/*
 * Drives one text message end to end between two accounts in a single process. Alice's login, the
 * chat screen and the send button all run on the Robolectric main looper, so each step is followed
 * by idle() to run what it posted. The conversation id taken from the chat intent links both
 * halves: it finds Alice's saved message, then the conversation and message that Bob's login
 * brings in. The order matters: Alice's chat screen is destroyed and her client closed before Bob
 * logs in.
 */
package com.dalveto.xiaoquan.im_controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.dalveto.xiaoquan.HubApp;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_activity.ChatActivity;
import com.dalveto.xiaoquan.im_data.IMConv;
import com.dalveto.xiaoquan.im_data.IMMsg;
import com.dalveto.xiaoquan.im_data.IMMsgStatus;
import com.dalveto.xiaoquan.im_data.IMMsgType;
import com.dalveto.xiaoquan.im_dbmanager.DatabaseManager;
import com.dalveto.xiaoquan.im_fragment.ChatFragment;
import com.dalveto.xiaoquan.im_model.User;
import com.dalveto.xiaoquan.im_service.SearchFromNet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Two users in one process (the IM stand-in keeps clients by id): Alice signs in, opens a chat
 * with Bob and sends a text in ChatFragment; it is in her local database. She logs out, which
 * closes her client; Bob signs in, his handler gets the message and it shows in his
 * conversation list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HubApp.class)
public class HubIMTest {
    /**
     * Two member ids and a space id; the chat is opened with BOB and SPACE while ALICE is signed
     * in.
     */
    private static final String ALICE = "880001";
    private static final String BOB = "880002";
    private static final String SPACE = "8800";

    @Test
    public void textSentInChatReachesTheOtherMembersConversationList() throws Exception {
        User.setNotifyMsg(false);

        // The login posts work to the main looper, so the connection check only passes after
        // idle() has run it.
        HubIM.loginEnd(ALICE);
        idle();
        assertTrue(ChatManager.getInstance().isConnect());

        // A bare activity only serves as the context that openSingleChat starts ChatActivity from,
        // so its shadow can report the started intent.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SearchFromNet.openSingleChat(from, BOB, SPACE, "Bob", null);
        idle();
        Intent chatIntent = shadowOf(from).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        // Both Alice's saved rows and Bob's conversation list are looked up by this id.
        String convId = chatIntent.getStringExtra("ConvId");

        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup();
        idle();
        ChatFragment fragment = ChatFragment.getInstance();
        ((EditText) fragment.getView().findViewById(R.id.id_chat_textedit)).setText("你好 Bob");
        fragment.getView().findViewById(R.id.id_sendBtn).performClick();
        idle();

        // Reads up to ten messages from offset 0; exactly one must be there, marked SENT.
        List<IMMsg> sent = DatabaseManager.getInstance().loadMsgs(convId, 0, 10);
        assertEquals(1, sent.size());
        assertEquals("你好 Bob", sent.get(0).text);
        assertEquals(IMMsgStatus.SENT, sent.get(0).status);

        // The chat screen is torn down first, so no screen of Alice's is still running when Bob
        // signs in.
        chat.pause().stop().destroy();
        HubIM.logoutEnd();
        idle();
        // A one-slot array carries the callback's error out of the anonymous class, which can only
        // capture final locals.
        final AVIMException[] closed = new AVIMException[1];
        // A query through Alice's client after logout must fail; the non-null exception proves
        // logout closed it.
        AVIMClient.getInstance(ALICE, "Mobile").getQuery().findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> conversations, AVIMException e) {
                closed[0] = e;
            }
        });
        idle();
        assertNotNull("logout closes Alice's client", closed[0]);
        assertNull(ChatManager.getInstance().getImClient());
        assertFalse(ChatManager.getInstance().isConnect());

        HubIM.loginEnd(BOB);
        // Bob's copy is saved off the main thread, so the conversation is polled for instead of
        // read once.
        IMConv conv = waitForConversation(convId);
        assertNotNull("the conversation shows in Bob's list", conv);
        assertEquals("你好 Bob", conv.getLastSendText());
        assertEquals(1, conv.unreadCount);
        List<IMMsg> received = DatabaseManager.getInstance().loadMsgs(convId, 0, 10);
        assertEquals(1, received.size());
        assertEquals(ALICE, received.get(0).senderId);
        assertEquals(IMMsgType.TEXT_OTHERS, received.get(0).type);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The message is handed over on the main thread and saved on the accept thread.
     */
    private static IMConv waitForConversation(String convId) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds, before giving up with null, which fails
        // the assertNotNull in the test.
        for (int i = 0; i < 250; i++) {
            // Each round first runs the main looper, where the message is handed over, then reads
            // the saved conversations.
            idle();
            for (IMConv conv : DatabaseManager.getInstance().loadConvs()) {
                if (convId.equals(conv.getConvId())) {
                    return conv;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }
}
