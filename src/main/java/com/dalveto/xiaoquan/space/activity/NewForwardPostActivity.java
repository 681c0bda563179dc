/*
 * Lets the user write a comment and forward an existing post to the circle chosen in the previous
 * screen. The intent supplies the post, the target circle id and a circle name. The original post
 * is rendered once as a read-only preview showing its author, text, event, vote and photo count.
 * Typing "@" opens a member picker for the target circle. The picked member's name is appended,
 * and every mention is highlighted in colour, with the members tracked in atList. Pressing the
 * publish button turns the text and atList into markup and sends it with the target circle id and
 * the original post id.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.model.QXPost;
import com.dalveto.xiaoquan.space.view.ForwardPostView;
import com.dalveto.xiaoquan.utils.AtLinkText;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ToastHelper;

import java.util.ArrayList;

public class NewForwardPostActivity extends BaseActivity {
    private EditText contentText;
    private ForwardPostView originPost;
    /**
     * Request code passed to the member picker and matched again in onActivityResult.
     */
    private static final int CHOOSE_MEMBERS = 5;
    private boolean isAt = false;
    /**
     * Holds each member picked through "@" for this draft; used to highlight names and to build
     * the posted markup.
     */
    private final ArrayList<QXMember> atList = new ArrayList<QXMember>();
    private QXPost mPost;
    private String spaceName = "";
    private String mTargetSpaceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forward_post_activity);

        createActionBar().createLeftBtn()
                .createMainTitle("发布内容")
                .createRightMainBtn("发布");

        // These extras are read before initView and generateOriginPost, which depend on mPost and
        // spaceName.
        mPost = (QXPost) getIntent().getSerializableExtra("POST_DATA");
        mTargetSpaceId = getIntent().getStringExtra("SPACE_ID");
        spaceName = getIntent().getStringExtra("SPACE_NAME");
        initView();
        // The watcher is added after the views are found; generateOriginPost touches only the
        // preview, so it never triggers the watcher.
        contentText.addTextChangedListener(watcher);
        generateOriginPost();
    }

    private void initView() {
        contentText = (EditText) findViewById(R.id.content_edit_new_post);
        originPost = (ForwardPostView) findViewById(R.id.forward_view);
    }

    private void generateOriginPost() {
        originPost.setAuthorText(mPost.getOwnerName());
        originPost.setCircleNameText(spaceName);
        // The content row is hidden when the post has no text, whether the text is null or empty.
        if (mPost.getContent() != null && mPost.getContent().length() > 0) {
            originPost.setPostContentTextVisible(View.VISIBLE);
            originPost.setPostContentText(this, mPost.getContent());
        } else {
            originPost.setPostContentTextVisible(View.GONE);
        }

        if (mPost.getEventInfo() != null) {
            originPost.setEventVisibility(View.VISIBLE);
            originPost.setEventName(mPost.getEventInfo().getEventName());
            originPost.setEventAddress(mPost.getEventInfo().getEventVenue());
            originPost.setJoin_eventNum(mPost.getEventInfo().getJoinCount() + " 人已报名");
        } else
            originPost.setEventVisibility(View.GONE);

        if (mPost.getVote() != null) {
            originPost.setVoteVisibility(View.VISIBLE);
            // A null isEnd counts as still running; only the value 1 shows the vote as ended.
            originPost.setVoteStateText(mPost.getVote().getIsEnd() != null && mPost.getVote().getIsEnd() == 1 ? "投票已结束" : "投票进行中");
            originPost.setVoteThemetext(mPost.getVote().getName());
        } else
            originPost.setVoteVisibility(View.GONE);

        // Only the number of media items is shown, not the images themselves.
        if (mPost.getMedia() == null || mPost.getMedia().size() == 0)
            originPost.setPhotoVisibility(View.GONE);
        else {
            originPost.setPhotoVisibility(View.VISIBLE);
            originPost.setPhotoNumText(String.valueOf(mPost.getMedia().size()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled picker leaves the text unchanged.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case CHOOSE_MEMBERS:
                        QXMember item = (QXMember) data.getExtras().getSerializable("checkedItem");

                        if (item != null) {
                            // The builder copies the current text, and existing spans are kept
                            // while the new name is appended.
                            SpannableStringBuilder builder = new SpannableStringBuilder(contentText.getText());
                            // The trailing space means the text no longer ends in "@", so setting
                            // it back does not make the watcher reopen the picker.
                            builder.append(item.getName()).append(" ");

                            // Duplicates are judged by QXMember's equals, so picking the same
                            // member twice keeps one entry but appends the name twice.
                            if (!atList.contains(item)) {
                                atList.add(item);
                            }

                            // highlight every occurrence of each mentioned member's name
                            ForegroundColorSpan span;
                            // Every member is rescanned on each pick, so names typed or appended
                            // earlier are highlighted too.
                            for (QXMember member : atList) {
                                String name = member.getName();
                                String text = builder.toString();
                                int fromIndex = 0;
                                // The empty-name check matters because indexOf("") always matches
                                // at fromIndex, which would never advance. Example: in "@Li hi @Li
                                // " the name "Li" gets spans at 1–3 and 8–10.
                                while (!name.isEmpty() && text.indexOf(name, fromIndex) >= 0) {
                                    int start = text.indexOf(name, fromIndex);
                                    int end = start + name.length();
                                    // The search resumes after the match, so overlapping
                                    // occurrences are not marked twice.
                                    fromIndex = end;
                                    span = new ForegroundColorSpan(getResources().getColor(R.color.at_color));
                                    builder.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                }
                            }
                            contentText.setText(builder);
                            // Puts the cursor at the end, after the appended name and space.
                            contentText.setSelection(contentText.getText().length());
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    private String getContentText() {
        // The conversion happens only when publishing; while editing, the text stays plain with
        // colour spans.
        return AtLinkText.toMarkup(contentText.getText().toString(), atList);
    }

    @Override
    protected void barRightClick() {
        // Sends the converted text, the target circle from SPACE_ID and the original post's id as
        // a string.
        HubRequestHelper.ForwardPost(this, getContentText(), mTargetSpaceId, mPost.getId().toString(), new HubRequestHelper.OnDataBack<JSON>() {
            @Override
            public void onData(@NonNull JSON pData) {
                Toast.makeText(NewForwardPostActivity.this, "发帖成功", Toast.LENGTH_SHORT).show();
                // The screen closes only on success; on failure it stays open with the draft
                // intact.
                finish();
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(NewForwardPostActivity.this, code);
            }
        });

    }

    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit that leaves the text ending in "@" opens the picker, including deletions
            // that expose an earlier "@".
            if (s.toString().endsWith("@")) {
                Intent i = new Intent(NewForwardPostActivity.this, AtMemberListActivity.class);
                // The picker is limited to members of the target circle.
                i.putExtra("SPACE_ID", mTargetSpaceId);
                startActivityForResult(i, CHOOSE_MEMBERS);
            }

            if (isAt) {
                isAt = false;
            }
        }
    };
}
