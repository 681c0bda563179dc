/*
 * Stand-in for Umeng feedback's own screen (not the real SDK): the feedback thread in a list, a text box
 * and a send button. Sending adds the text to the thread and syncs it; the list follows the callback.
 * Built in code, as the stand-in ships no resources.
 */
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

public class ConversationActivity extends Activity
{
	private Conversation conversation;

	private ArrayAdapter<String> adapter;

	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		conversation = new FeedbackAgent(this).getDefaultConversation();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		input = new EditText(this);
		root.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String text = input.getText().toString().trim();
				if (text.length() > 0)
				{
					input.setText("");
					conversation.addUserReply(text);
					conversation.sync(syncListener);
				}
			}
		});
		root.addView(send, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		showThread();
	}

	private final Conversation.SyncListener syncListener = new Conversation.SyncListener()
	{
		@Override
		public void onSendUserReply(List<Reply> sent)
		{
			showThread();
		}

		@Override
		public void onReceiveDevReply(List<Reply> received)
		{
			showThread();
		}
	};

	private void showThread()
	{
		adapter.clear();
		for (Reply reply : conversation.getReplyList())
		{
			adapter.add(reply.content);
		}
	}
}
