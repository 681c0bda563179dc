/*
 * A chat-message popup menu shown as a dialog and placed next to an anchor view. setAttribute must
 * run before the first show, because onCreate reads its side, message type, anchor and listener.
 * onCreate then measures the content, binds the four menu items, sets the window offset and hides
 * the items that do not fit the message type.
 */
package com.dalveto.xiaoquan.im_view;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_utils.Utils;

public class ImMenuDialog extends AlertDialog {

    public static final int TEXT_MSG = 0;
    public static final int FILE_MSG = 1;
    public static final int GIFT_MSG = 2;

    private View mContentView;
    private View mAdhereView;
    private boolean mIsLeft = false;
    /**
     * 0:文字消息
     * 1:语音，图片，视频等文件类型
     * 2:打赏消息
     * */
    private int mMsgType = TEXT_MSG;
    /**
     * This is attached to the menu items only in onCreate, so a listener set after the dialog is
     * created is never used.
     */
    private View.OnClickListener mOnClickListener = null;

    public ImMenuDialog(Context context) {
        super(context);
    }

    public ImMenuDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.im_chat_pop_editor);

        mContentView = getWindow().getDecorView();
        // A measure spec of 0 means unspecified, so the content takes its natural size, which
        // getDialogShowLocation reads.
        mContentView.measure(0, 0);

        findViewById(R.id.copy_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.remove_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.forwarding_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.more_layout).setOnClickListener(mOnClickListener);

        //获取popup弹出的位置
        Pair<Integer, Integer> location = getDialogShowLocation(mAdhereView);
        // The offsets are stored relative to the screen centre, in the form getDialogShowLocation
        // returns them.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.x = location.first;
        lp.y = location.second;
        getWindow().setAttributes(lp);

        // This runs after the size was measured, so hiding items here does not change the computed
        // position.
        adjustView();
    }

    protected void adjustView(){
        View leftTriangleView = findViewById(R.id.triangle_left_view);
        View rightTriangleView = findViewById(R.id.triangle_right_view);
        if(mIsLeft){
            leftTriangleView.setVisibility(View.VISIBLE);
            rightTriangleView.setVisibility(View.GONE);
        }else{
            leftTriangleView.setVisibility(View.GONE);
            rightTriangleView.setVisibility(View.VISIBLE);
        }

        // Gift messages lose forward and copy, and file messages lose only copy. Text messages and
        // any other value keep all four items.
        if(mMsgType == GIFT_MSG){
            findViewById(R.id.forwarding_layout).setVisibility(View.GONE);
            findViewById(R.id.copy_layout).setVisibility(View.GONE);
        }else if(mMsgType == FILE_MSG){
            findViewById(R.id.copy_layout).setVisibility(View.GONE);
        }
    }


    /**
     * The anchor must be non-null, because its screen location is read when the dialog is created.
     */
    public void setAttribute(final boolean isLeft, int msgType, final View adhereView, View.OnClickListener onClickListener){
        mIsLeft = isLeft;
        mMsgType = msgType;
        mAdhereView = adhereView;
        mOnClickListener = onClickListener;
    }


    /**
     * @param adhereView: 依附的view
     * @return 位置
     */
    private Pair<Integer, Integer> getDialogShowLocation(View adhereView) {
        int contentViewWidth = mContentView.getMeasuredWidth();

        //箭头偏移量
        int arrow_offset = Utils.dip2px(getContext(), 22);

        int contentViewHeight = mContentView.getMeasuredHeight()-arrow_offset;

        int[] location = new int[2];
        adhereView.getLocationOnScreen(location);

        //获取屏幕尺寸
        Point point = new Point();
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getSize(point);

        int popLeftX;

        //弹出popup窗口距离屏幕两边的边距
        int padding_margin = Utils.dip2px(getContext(), 34);
        if (mIsLeft) {
            popLeftX = location[0] - padding_margin;
        } else {
            // With the anchor at x=500 and 200 px wide, content 400 px wide and a margin of 100
            // px, this gives 500+200-400+100=400.
            popLeftX = location[0] + adhereView.getMeasuredWidth() - contentViewWidth + padding_margin;
        }
        // 坐标相对于屏幕中心
        popLeftX = popLeftX + contentViewWidth / 2 - point.x / 2;
        // With the anchor at y=1000, content 300 px tall, an arrow offset of 60 px and a screen
        // 2000 px high, this gives 1000-240+150-1000=-90.
        int popLeftY = location[1] - contentViewHeight + mContentView.getMeasuredHeight() / 2 - point.y/2;
        return new Pair<>(popLeftX, popLeftY);
    }



}
