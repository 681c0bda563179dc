/*
 * A message title bar with two radio buttons, chat and notice. A click on either is passed to a
 * CustomMessageTitleListener as chatClick or noticeClick. Two flag views, one per tab, are shown
 * or hidden separately by their setters, which do not depend on which tab was clicked. It has only
 * a Context constructor, so it is built in code.
 */
package com.dalveto.xiaoquan.utils.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.dalveto.xiaoquan.R;

public class CustomMessageTitleView  extends FrameLayout implements View.OnClickListener{
    private RadioButton chatView;
    private RadioButton noticeView;
    private View chatFlagView;
    private View noticeFlagView;

    private CustomMessageTitleListener listener;
    public CustomMessageTitleView(Context context) {
        super(context);
        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=inflater.inflate(R.layout.view_custom_title_message,this);

        chatView= (RadioButton) view.findViewById(R.id.chatView);
        noticeView= (RadioButton) view.findViewById(R.id.noticeView);
        chatFlagView=view.findViewById(R.id.chatFlagView);
        noticeFlagView=view.findViewById(R.id.noticeFlagView);

        chatView.setOnClickListener(this);
        noticeView.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Clicks that come before setListener is called are dropped without any callback.
        if (listener!=null){
            switch (v.getId()){
                case R.id.chatView:
                    listener.chatClick();
                    break;
                case R.id.noticeView:
                    listener.noticeClick();
                    break;
            }
        }
    }
    /**
     * Uses GONE rather than INVISIBLE, so a hidden flag takes up no space in the layout.
     */
    public void setNoticeFlagViewVisible(boolean isVisible){
        noticeFlagView.setVisibility(isVisible?VISIBLE:GONE);
    }
    public void setChatFlagView(boolean isVisible){
        chatFlagView.setVisibility(isVisible?VISIBLE:GONE);
    }
    public void setListener(CustomMessageTitleListener listener){
        this.listener=listener;
    }
    /**
     * The implementer handles what a tab click does; this view only reports the click.
     */
    public interface CustomMessageTitleListener{
        void chatClick();
        void noticeClick();
    }
}
