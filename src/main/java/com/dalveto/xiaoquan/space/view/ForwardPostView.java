/*
 * Builds a preview of a forwarded post: circle name, author, content, and separate photo, vote and
 * event sections, inflated into this layout. The inflated child views are kept in fields. Callers
 * fill the preview only through setters that pass text straight to those views or switch a whole
 * section's visibility, so the caller decides which sections appear. Post content is the one
 * exception: it is handed to AtLinkText rather than set as plain text.
 */
package com.dalveto.xiaoquan.space.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.utils.AtLinkText;

public class ForwardPostView extends LinearLayout {

    private TextView circleNameText;
    private TextView authorText;
    private TextView postContentText;
    private TextView voteStateText;
    private TextView voteThemetext;
    private TextView photoText;
    private TextView photoNumText;
    private TextView event_name, event_address;
    private TextView join_eventNum;

    View photo;
    View vote;

    View event;
    Context context;

    /**
     * Only this constructor stores the context and runs init, so the setters below depend on the
     * view being created through it; layout inflation from XML uses this two-argument form.
     */
    public ForwardPostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ForwardPostView(Context context) {
        super(context);
    }

    public ForwardPostView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init() {
        LayoutInflater mInflater = LayoutInflater.from(context);

        // With attachToRoot set to true, inflate returns the root, so mBaseView is this view and
        // each lookup below searches the newly added children.
        View mBaseView = mInflater.inflate(R.layout.forward_post_view, this, true);
        this.circleNameText = (TextView) mBaseView.findViewById(R.id.circle_name);
        this.authorText = (TextView) mBaseView.findViewById(R.id.post_author);
        this.postContentText = (TextView) mBaseView.findViewById(R.id.post_content);
        this.voteStateText = (TextView) mBaseView.findViewById(R.id.vote_state);
        this.voteThemetext = (TextView) mBaseView.findViewById(R.id.vote_theme);
        this.photoText = (TextView) mBaseView.findViewById(R.id.photo_state);
        this.photoNumText = (TextView) mBaseView.findViewById(R.id.photo_num);
        this.photo = mBaseView.findViewById(R.id.photo_view_foward);
        this.vote = mBaseView.findViewById(R.id.vote_view_foward);
        this.event_name = (TextView) mBaseView.findViewById(R.id.event_name);
        this.event_address = (TextView) mBaseView.findViewById(R.id.event_address);
        this.event = mBaseView.findViewById(R.id.event_view_foward);
        this.join_eventNum = (TextView) mBaseView.findViewById(R.id.join_eventNum);

    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) and passes it unchanged; the
     * vote and photo setters below work the same way on their sections.
     */
    public void setEventVisibility(int i) {
        event.setVisibility(i);
    }

    public void setVoteVisibility(int i) {
        vote.setVisibility(i);
    }

    public void setPhotoVisibility(int i) {
        photo.setVisibility(i);
    }

    public void setCircleNameText(String str) {
        this.circleNameText.setText(str);
    }

    public void setAuthorText(String str) {
        this.authorText.setText(str);
    }

    /**
     * The content is not set with setText here; an AtLinkText is built from the given context, the
     * content view and the text, with null as its last argument. The object is not kept, so its
     * effect on the view comes from its constructor.
     */
    public void setPostContentText(Context mContext, String content) {
        new AtLinkText(mContext, postContentText, content, null);
    }

    public void setJoin_eventNum(String join_eventNum) {
        this.join_eventNum.setText(join_eventNum);
    }

    public void setVoteStateText(String str) {
        this.voteStateText.setText(str);
    }

    public void setVoteThemetext(String str) {
        this.voteThemetext.setText(str);
    }

    public void setPhotoText(String str) {
        this.photoText.setText(str);
    }

    public void setPhotoNumText(String str) {
        this.photoNumText.setText(str);
    }

    public void setEventName(String str) {
        this.event_name.setText(str);
    }

    public void setEventAddress(String str) {
        this.event_address.setText(str);
    }

    /**
     * Unlike the section setters, this hides or shows only the content text, leaving the
     * surrounding layout in place.
     */
    public void setPostContentTextVisible(int visible) {
        this.postContentText.setVisibility(visible);
    }
}
