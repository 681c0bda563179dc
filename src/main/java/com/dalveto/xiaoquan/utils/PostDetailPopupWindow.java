/*
 * Builds popup menus for a post's detail screen and returns them without showing them, so the
 * caller must show the returned PopupWindow. extensionPop sets up the post actions: jump to the
 * poster's space, forward, copy, report, delete, pin and notice. The QXPermission values, the
 * QXPost fields and the current user decide which rows are visible and what their labels say.
 * selectTimePop offers the given month and the two months before it, and CopyP0p offers a single
 * copy row. Every row calls the matching method on the caller's listener and then dismisses the
 * popup; the static m_month is rewritten by each selectTimePop call.
 */
package com.dalveto.xiaoquan.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXPermission;
import com.dalveto.xiaoquan.model.QXPost;

public class PostDetailPopupWindow {

    /**
     * Month counter for selectTimePop. It is set to the month passed in and stepped back twice, so
     * after a call it holds the month shown on the third button; being static, all calls share it.
     */
    static int m_month;

    /**
     * spacePermisson is read without a null check on every path. postInfo may be null for most
     * rows, but the delete check reads it whenever delPostOrReply is not "1".
     */
    public static PopupWindow extensionPop(Context mcontext,
                                           final QXPost postInfo,
                                           QXPermission spacePermisson,
                                           boolean isShow,
                                           final PopupWindowClickListener popupWindowClickListener) {

        View view = LayoutInflater.from(mcontext).inflate(R.layout.post_detail_pop, null, false);
        final PopupWindow pop = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
        // A background drawable together with setOutsideTouchable lets a touch outside the popup
        // dismiss it; focusable makes the popup take key focus, so back also closes it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);


//        查看个人中心
        LinearLayout jump_space_lay = (LinearLayout) view.findViewById(R.id.jump_space_lay);
        // Only the show case is decided here: when isShow is true, the row keeps whatever
        // visibility the layout declares.
        if(!isShow){
            jump_space_lay.setVisibility(View.VISIBLE);
        }
        jump_space_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row in this menu follows the same order: notify the listener first, then
                // dismiss, so the menu never stays open after an action.
                popupWindowClickListener.jumpSpace();
                pop.dismiss();
            }
        });


//        转发--------------
        TextView forword = (TextView) view.findViewById(R.id.text_detail_forword);
        LinearLayout text_detail_forword_lay = (LinearLayout) view.findViewById(R.id.text_detail_forword_lay);

        // Forwarding is offered only when isPublic is exactly "1" and the post is non-null with
        // post type 1; every other combination hides the row.
        if ("1".equals(spacePermisson.getIsPublic())) {
            if( postInfo != null && postInfo.getPostType()==1){
                text_detail_forword_lay.setVisibility(View.VISIBLE);
            }else{
                text_detail_forword_lay.setVisibility(View.GONE);
            }

        } else {
            text_detail_forword_lay.setVisibility(View.GONE);
        }

        forword.setOnClickListener(new View.OnClickListener() {
            @Override
            protected Object clone() throws CloneNotSupportedException {
                return super.clone();
            }

            @Override
            public void onClick(View v) {
                popupWindowClickListener.pop_clickRelay();
                pop.dismiss();
            }
        });


//        复制-----------------
        TextView copy = (TextView) view.findViewById(R.id.text_detail_copy);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowClickListener.pop_clickCopy();
                pop.dismiss();
            }
        });

//        举报------------
        TextView text_detail_report = (TextView) view.findViewById(R.id.text_detail_report);
        LinearLayout detail_report_lay = (LinearLayout) view.findViewById(R.id.detail_report_lay);
        // With the literal on the left, a null isPublic counts as not public and hides the report
        // row.
        if ("1".equals(spacePermisson.getIsPublic())) {
            detail_report_lay.setVisibility(View.VISIBLE);
        } else {
            detail_report_lay.setVisibility(View.GONE);
        }
        text_detail_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowClickListener.pop_clickReport();
                pop.dismiss();
            }
        });

//        删除帖子圈子圈主和发帖人可删除----------
        LinearLayout text_detail_del_lay = (LinearLayout) view.findViewById(R.id.text_detail_del_lay);

        TextView text_detail_del = (TextView) view.findViewById(R.id.text_detail_del);
        text_detail_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowClickListener.pop_clickDelete();
                pop.dismiss();
            }
        });

        // The delete row is shown to everyone when delPostOrReply is "1". Otherwise only the
        // post's owner sees it; ownership is found by comparing the owner id and the current
        // user's id as strings.
        if(!"1".equals(spacePermisson.getDelPostOrReply())){
            if(postInfo.getOwnerId().toString().equals(CurrentUser.getUser().getId().toString())){
                text_detail_del_lay.setVisibility(View.VISIBLE);
            }else {
                text_detail_del_lay.setVisibility(View.GONE);
            }
        }else {
            text_detail_del_lay.setVisibility(View.VISIBLE);
        }



//        置顶或取消置顶
        LinearLayout text_detail_top_lay = (LinearLayout) view.findViewById(R.id.text_detail_top_lay);
        TextView text_detail_top = (TextView) view.findViewById(R.id.text_detail_top);
        // The pin label appears only when isTop is 0; any other value, or a null post, gets the
        // unpin label.
        if (postInfo != null && postInfo.getIsTop()==0) {
            text_detail_top.setText("置顶");
        } else {
            text_detail_top.setText("取消置顶");
        }
        text_detail_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowClickListener.pop_clickTop();
                pop.dismiss();
            }
        });
//        设置公告或者取消公告,
        LinearLayout text_detail_notice_lay = (LinearLayout) view.findViewById(R.id.text_detail_notice_lay);
        TextView text_detail_notice = (TextView) view.findViewById(R.id.text_detail_notice);
        // Rules apply in order: posts of type 3 never show the notice row. Otherwise the row shows
        // when canSetNotice is non-null and not "0", with the set label if isNotice is 0 and the
        // cancel label otherwise. All remaining cases hide it.
        if (postInfo != null && postInfo.getPostType() == 3) {
            text_detail_notice_lay.setVisibility(View.GONE);
        } else if (spacePermisson.getCanSetNotice()!=null && !"0".equals(spacePermisson.getCanSetNotice())) {
            text_detail_notice_lay.setVisibility(View.VISIBLE);
            if (postInfo != null && postInfo.getIsNotice() == 0) {
                text_detail_notice.setText("设为公告");
            } else {
                text_detail_notice.setText("取消公告");
            }
        } else {
            text_detail_notice_lay.setVisibility(View.GONE);
        }

        text_detail_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current isNotice is passed so the listener can tell set from cancel; with no
                // post, the click neither calls back nor dismisses.
                if( postInfo != null ){
                    popupWindowClickListener.pop_cliclNotice(postInfo.getIsNotice());
                    pop.dismiss();
                }
            }
        });


        // The pin row's visibility is decided here, after its label and listener are set, and
        // depends only on postTop being "1".
        if ("1".equals(spacePermisson.getPostTop())) {
            text_detail_top_lay.setVisibility(View.VISIBLE);
        } else {
            text_detail_top_lay.setVisibility(View.GONE);
        }

        return pop;
    }


    /**
     * 选择时间
     */
    public static PopupWindow selectTimePop(Context mcontext, int year, int month, final PopupWindowSelectListener popupwindowSelectListener) {
        // Button 1 shows the given month, and buttons 2 and 3 show the two months before it,
        // wrapping into the previous year.
        m_month = month;
        View view = LayoutInflater.from(mcontext).inflate(R.layout.gift_selecttime_pop, null, false);
        final PopupWindow pop = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);

        final TextView text_time1 = (TextView) view.findViewById(R.id.text_time1);
        text_time1.setOnClickListener(new View.OnClickListener() {
            @Override
            protected Object clone() throws CloneNotSupportedException {
                return super.clone();
            }

            @Override
            public void onClick(View v) {
                // Each button reports a fixed position and the label it shows at click time, which
                // is set further down after the listeners.
                popupwindowSelectListener.pop_selectposition(1, text_time1.getText().toString());//当前月
                pop.dismiss();
            }
        });

        final TextView text_time2 = (TextView) view.findViewById(R.id.text_time2);
        text_time2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupwindowSelectListener.pop_selectposition(2, text_time2.getText().toString());//上个月
                pop.dismiss();
            }
        });

        final TextView text_time3 = (TextView) view.findViewById(R.id.text_time3);
        text_time3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupwindowSelectListener.pop_selectposition(3, text_time3.getText().toString());//上上个月
                pop.dismiss();
            }
        });

        text_time1.setText(year + "年" + month + "月");

        // Steps back one month and wraps at zero: starting from month 1, this gives month 12 and
        // then month 11, both labelled with year minus one.
        m_month--;
        if (m_month == 0) {
            m_month = 12;
            year = year - 1;
        }

        text_time2.setText(year + "年" + m_month + "月");

        m_month--;
        if (m_month == 0) {
            m_month = 12;
            year = year - 1;
        }

        text_time3.setText(year + "年" + m_month + "月");

        return pop;
    }


    /**
     * 复制文字
     */
    public static PopupWindow CopyP0p(Context context, final PopupWindowCopyListener popupWindowCopyListener) {
        // Single-row popup that calls copyText and then dismisses, with the same outside-touch and
        // focus setup as the other menus.
        View view = LayoutInflater.from(context).inflate(R.layout.pop_copy_layout, null,
                false);

        final PopupWindow pop = new PopupWindow(view,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);

        LinearLayout copy_lay = (LinearLayout) view.findViewById(R.id.copy_lay);
        copy_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowCopyListener.copyText();
                pop.dismiss();
            }
        });

        return pop;
    }

    /**
     * Callbacks for extensionPop's rows. Each is invoked just before the popup dismisses, and
     * pop_cliclNotice receives the post's isNotice value.
     */
    public interface PopupWindowClickListener {
        void pop_clickTop();

        void pop_clickCopy();

        void pop_clickRelay();

        void pop_clickReport();

        void pop_clickDelete();

        void pop_cliclNotice(int isNotice);

        //点跳转到用户个人中心
        void jumpSpace();

    }

    public interface PopupWindowCopyListener {
        void copyText();
    }

    /**
     * position is 1 for the given month, 2 for one month earlier and 3 for two months earlier.
     */
    public interface PopupWindowSelectListener {
        void pop_selectposition(int position, String timeText);
    }
}
