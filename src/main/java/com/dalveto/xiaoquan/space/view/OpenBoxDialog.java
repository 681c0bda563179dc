/*
 * Shows a dialog for opening a treasure box. When it is built, it sizes itself from the screen and
 * requests the box details, which fill in the sender and description and then pick one of three
 * display states from leftCount and isComplete. Tapping the box disables it, starts a short pulse
 * animation and sends the draw request at the same time. The request callbacks write their outcome
 * into robType, and the animation's end listener reads it: it keeps pulsing while the result is
 * pending, opens TreasureBoxActivity on success, or re-enables the box on failure.
 */
package com.dalveto.xiaoquan.space.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXGoldBox;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.space.activity.TreasureBoxActivity;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

public class OpenBoxDialog extends Dialog implements View.OnClickListener {

    /**
     * Read once from display metrics in the constructor; initView sets the window to 90% of the
     * width, so a 1080 px wide screen gives a 972 px dialog.
     */
    private final float width;
    private final float height;
    private Context mContext;
    private View openBox, lltLookOther, lltRobBox;
    private TextView txtRobOver;
    private TextView boxDes;
    private String boxId,mSpaceId,mCoverId,mSource;

    /**
     * -1 means no result yet. Each tap resets it to -1, the robGoldBox callbacks overwrite it, and
     * only the animation end listener acts on it.
     */
    private int robType = -1;// 抽取的结果，执行OnAnimationEnd方法时有根据，可以是成功，可以是失败。

    /**
     * Both are compared with "0" in getGoldBoxInfo: a leftCount of "0" selects the ended state;
     * otherwise any isComplete other than "0", including null, selects the timeout state.
     */
    private String isComplete;
    private String leftCount;
    private TextView boxFlag;
    private QXMember qxMember;

    public OpenBoxDialog(Context context, String spaceId, String boxId,
                         String coveredId, String mSource, String isComplete, String leftCount, QXMember qxMember) {
        super(context);
        this.mSpaceId = spaceId;
        this.boxId = boxId;
        this.mContext = context;
        mCoverId = coveredId;
        this.mSource = mSource;
        this.isComplete = isComplete;
        this.leftCount = leftCount;
        this.qxMember = qxMember;

        // The metrics must be read before initView, because initView uses width to size the
        // window.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        initView();
    }

    /**
     * These values serve both as checkState display states and as robType results, and none of
     * them equals the pending marker -1.
     */
    public static final int CAN_DRAWBOX = 0;// 可以抽取
    public static final int CAN_NOT_DRAWBOX_END = 1;// 不可以抽取，原因是所有的宝箱都抽取完。
    public static final int CAN_NOT_DRAWBOX_TIMEOUT = 2;// 不可以抽取，原因是宝箱已过期。

    private void initView() {
        // Window features must be requested before setContentView, which is called just below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View contentView = mInflater.inflate(R.layout.open_treasure_box, null);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);// 允许点外部关闭dialog
        // 初始化
        ImageView imgClose = (ImageView) contentView.findViewById(R.id.img_close);
        openBox = contentView.findViewById(R.id.open_box);
        lltLookOther = contentView.findViewById(R.id.llt_look_other);
        lltRobBox = contentView.findViewById(R.id.llt_rob_box);
        txtRobOver = (TextView) contentView.findViewById(R.id.txt_rob_over);
        boxDes = (TextView) contentView.findViewById(R.id.box_des);
        // Unlike the other lookups, this one goes through the dialog's own findViewById, which
        // only finds the view because setContentView has already run.
        boxFlag = (TextView) findViewById(R.id.boxFlag);

        Window w = getWindow();
        w.setGravity(Gravity.CENTER);
        w.setWindowAnimations(R.style.dialogStyle);

        WindowManager.LayoutParams wl = w.getAttributes();
        wl.width = (int) (width * 0.9);
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

        w.setAttributes(wl);
        imgClose.setOnClickListener(this);
        openBox.setOnClickListener(this);
        // The info request starts during construction, so the sender, description and state are
        // filled in whenever its callback arrives, possibly after the dialog is shown.
        getGoldBoxInfo(contentView);
        // Sends the same three extras as a successful draw does in the animation listener. Whether
        // this row can be tapped is decided by checkState.
        lltLookOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenBoxDialog.this.dismiss();
                Intent intent = new Intent(mContext, TreasureBoxActivity.class);
                intent.putExtra("SPACE_ID", mSpaceId);
                intent.putExtra("KEY_BOX_ID", boxId);
                intent.putExtra("KEY_SOURCE", mSource);
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                dismiss();
                break;
            case R.id.open_box:
                // Keeps a second tap from starting another animation loop and draw request while
                // one is still pending.
                openBox.setEnabled(false);
                // Clearing any earlier result keeps a leftover success or failure from ending this
                // tap's animation before the new request answers.
                robType = -1;
                startAnim();
                // 无论什么条件，点击按钮后都要先动画。先让点了之后，产生动画，再根据各种条件处理。
                robGoldBox();
                break;
        }
    }

    // 缩放动画
    private void startAnim() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Scales openBox on both axes from 1 up to 1.3 and back to 1, both axes together, over 200
        // ms.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(openBox, "ScaleX", 1, 1.3f, 1);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(openBox, "ScaleY", 1, 1.3f, 1);
        animatorSet.setDuration(200);
        animatorSet.play(translationX).with(translationY);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // While the result is pending and the dialog is showing, each end starts a new 200
                // ms pulse, so the box keeps throbbing until a callback sets robType. Dismissing
                // the dialog ends the loop. robGoldBox only writes CAN_DRAWBOX or
                // CAN_NOT_DRAWBOX_END, and both are handled here.
                switch (robType) {
                    case -1:// 请求中，robGoldBox 尚未返回结果

                        if (OpenBoxDialog.this.isShowing()) {
                            startAnim();// 结果未返回，继续动画
                        }
                        break;

                    case CAN_DRAWBOX:// 抽取到宝箱，跳转到展示红包的页面
                        OpenBoxDialog.this.dismiss();
                        Intent intent = new Intent(mContext, TreasureBoxActivity.class);
                        intent.putExtra("SPACE_ID", mSpaceId);
                        intent.putExtra("KEY_BOX_ID", boxId);
                        intent.putExtra("KEY_SOURCE", mSource);
                        mContext.startActivity(intent);
                        break;
                    // Every failed draw lands here, including one the server reports as expired,
                    // because onFail always stores this value.
                    case CAN_NOT_DRAWBOX_END:
                        // 抽取失败，恢复按钮
                        openBox.setEnabled(true);
                        break;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }


    /**
     * The look-other row is disabled first, and each branch then decides whether to enable it
     * again.
     */
    private void checkState(int state) {
        lltLookOther.setEnabled(false);

        switch (state) {
            case CAN_DRAWBOX:// 可以抽取
                txtRobOver.setVisibility(View.GONE);
                boxDes.setVisibility(View.VISIBLE);
                lltRobBox.setVisibility(View.VISIBLE);
                lltLookOther.setVisibility(View.INVISIBLE);
                // In the drawable state the look-other row is shown and enabled only when the
                // logged-in user's id equals qxMember's id.
                if (CurrentUser.getUser().getId().equals(qxMember.getId())) {
                    lltLookOther.setVisibility(View.VISIBLE);
                    lltLookOther.setEnabled(true);
                } else {
                    lltLookOther.setVisibility(View.INVISIBLE);
                }
                break;
            case CAN_NOT_DRAWBOX_END:// 不可抽取，原因是已经被别人抽完了
                txtRobOver.setVisibility(View.VISIBLE);
                txtRobOver.setText("手速真慢，早被抽完了");
                boxDes.setVisibility(View.INVISIBLE);
                lltRobBox.setVisibility(View.GONE);
                lltLookOther.setVisibility(View.VISIBLE);
                lltLookOther.setEnabled(true);
                break;
            case CAN_NOT_DRAWBOX_TIMEOUT://不可以抽取，原因是超过时间了。
                txtRobOver.setVisibility(View.VISIBLE);
                txtRobOver.setText("超过2天未抽取，宝箱已失效");
                boxDes.setVisibility(View.INVISIBLE);
                lltRobBox.setVisibility(View.GONE);
                lltLookOther.setVisibility(View.VISIBLE);
                lltLookOther.setEnabled(true);

                break;
        }
    }

    // 获取宝箱信息
    private void getGoldBoxInfo(final View rootView) {

        // The literal "1" is passed through to the request as given.
        HubRequestHelper.getGoldBoxInfo(mContext, mSpaceId, boxId, "1",
                new HubRequestHelper.OnDataBack<JSONObject>() {
                    @Override
                    public void onData(@NonNull JSONObject pData) {

                        // If the JSON maps to null, nothing below runs, so the views keep their
                        // layout defaults and no state is chosen.
                        QXGoldBox goldBox = JSON.toJavaObject(pData, QXGoldBox.class);
                        if (goldBox != null) {
                            CircleImageView sender = (CircleImageView) rootView.findViewById(R.id.senderImage);
                            TextView boxSender = (TextView) rootView.findViewById(R.id.sender_name);
                            ImageLoader.getInstance().displayImage(goldBox.getSenderImage(), sender, ImageUtil.options);
                            boxSender.setText(goldBox.getSenderName() + "的宝箱");
                            // A boxType of "2" hides the flag; any other value, including null,
                            // shows it.
                            if ("2".equals(goldBox.getBoxType())) {
                                boxFlag.setVisibility(View.INVISIBLE);
                            } else {
                                boxFlag.setVisibility(View.VISIBLE);
                            }
                            boxDes.setText(goldBox.getBoxDes());

                            // leftCount is checked first, so a box with nothing left shows the
                            // ended message even if it has also expired: leftCount "0" with
                            // isComplete "1" gives CAN_NOT_DRAWBOX_END.
                            if ("0".equals(leftCount)) {
                                checkState(CAN_NOT_DRAWBOX_END);
                            } else {
                                if (!"0".equals(isComplete)) {
                                    checkState(CAN_NOT_DRAWBOX_TIMEOUT);
                                } else {
                                    checkState(CAN_DRAWBOX);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(String pMessage) {
                        // If the details cannot be loaded, the dialog shows the server message and
                        // closes.
                        ToastHelper.show(mContext, pMessage);
                        OpenBoxDialog.this.dismiss();

                    }
                });
    }



    /**
     * 抽取宝箱
     */
    private void robGoldBox() {

        // The success payload is ignored; only the fact that the request succeeded matters, and it
        // is recorded as CAN_DRAWBOX for the animation listener.
        HubRequestHelper.robGoldBox(mContext, mSpaceId, boxId, mSource, mCoverId,
                new HubRequestHelper.OnDataBack<JSON>() {
                    @Override
                    public void onData(@NonNull JSON pData) {
                        robType = CAN_DRAWBOX;
                    }

                    @Override
                    public void onFail(String pMessage) {
                        // The failure result is stored before the message is examined, so the
                        // button is re-enabled after any failure. The message is treated as a
                        // code: "10178" switches the view to the timeout state, and any other
                        // message is shown as a toast without changing the state.
                        robType = CAN_NOT_DRAWBOX_END;
                        // 表示当前的宝箱被抢完了
                        if ("10155".equals(pMessage)) {
                            checkState(CAN_NOT_DRAWBOX_END);
                        } else if ("10178".equals(pMessage)) {
                            checkState(CAN_NOT_DRAWBOX_TIMEOUT);
                        } else {
                            ToastHelper.show(mContext, pMessage);
                        }
                    }
                });
    }
}
