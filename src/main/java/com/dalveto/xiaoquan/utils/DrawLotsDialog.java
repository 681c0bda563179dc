/*
 * Shows a lottery dialog for one member. Tapping the confirm view starts a shuffle animation of
 * the three children of spitView while a draw request runs, and the request's outcome decides how
 * the shuffle ends. Shuffle rounds chain through onAnimationEnd: tag counts finished rounds, and
 * count (4 to 7) marks a checkpoint where robFlag is read. At that point a success plays a reveal
 * and opens DrawResultActivity, a recognised failure switches the layout, and any other failure
 * closes the dialog. updateViewByType chooses the initial layout from the CAN_* constants.
 */
package com.dalveto.xiaoquan.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.space.activity.DrawResultActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressWarnings("deprecation")

public class DrawLotsDialog extends Dialog implements Animator.AnimatorListener {
	/**
	 * Index pairs of the three spitView children that one shuffle round swaps; each pair names two
	 * distinct children.
	 */
	private static final int[][] ANIM_ARRAY = { { 0, 1 }, { 0, 2 }, { 1, 2 } };
	private TextView nameText;
	private CircleImageView headImageView;
	private FrameLayout spitView;
	private View sureText,close, showGiftView;
	private TextView typeText;
	private static DrawLotsDialog instance;
	/**
	 * Draw result read at each checkpoint: 0 while the request is pending, 1 on success, 2 on a
	 * recognised failure, 4 on any other failure.
	 */
	private int robFlag = 0;
	/**
	 * Untranslated X of each spitView child, captured on the first shuffle and used as the base
	 * for every translation.
	 */
	private List<Float> floatList = new ArrayList<Float>();
	private Context mContext;
	private AnimatorSet animatorSet;
	private static float width, height;
	private String sPaceId="";
	private String boxId="";
	public static final int CAN_DRAWLOTS = 0;// 可以抽签
	public static final int CAN_NOT_DRAWLOTS_END = 1;// 别人抽完了
	public static final int CAN_NOT_DRAWLOTS_TIMEOUT = 2;// 超过2天了
	/**
	 * Rounds played since the last checkpoint; it also shortens each round, see makeAnimatorSet.
	 */
	private int tag = 0;
	// 随机转圈的次数
	private int count = 0;
	private QXMember qxMember;
	/**
	 * Stays -1 until the original child positions have been recorded.
	 */
	private int flag = -1;
	public DrawLotsDialog(Context context, int type, QXMember qxMember, final String spaceId, final String boxId, final String source, final String convId) {
		super(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		width = (float) dm.widthPixels;
		height = (float) dm.heightPixels;
		mContext = context;
		this.sPaceId = spaceId;
		this.boxId = boxId;
		this.qxMember = qxMember;
		initView(context,type,qxMember, spaceId, boxId, source, convId);
	}

	public DrawLotsDialog(Context context, int theme) {
		super(context, theme);
	}

	private void initView(Context context, int type, QXMember qxMember, final String spaceId, final String boxId, final String source, final String convId) {
		// Must come before setContentView, because window features cannot be requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		View view = LayoutInflater.from(context).inflate(R.layout.view_draw_cuts, null);
		this.setContentView(view);
		this.setCanceledOnTouchOutside(true);
		Window window = this.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.dialogStyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = (int) (width*0.9);
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wl);
		spitView = (FrameLayout) view.findViewById(R.id.spitView);
		sureText = view.findViewById(R.id.sureText);
		close = view.findViewById(R.id.close);
		showGiftView = findViewById(R.id.showGiftView);
		nameText = (TextView) view.findViewById(R.id.nameText);
		headImageView = (CircleImageView) view.findViewById(R.id.headImageView);
		typeText = (TextView) view.findViewById(R.id.typeText);
		ImageLoader.getInstance().displayImage(qxMember.getPhoto(), headImageView, ImageUtil.options);
		nameText.setText(qxMember.getName());
		updateViewByType(type);
		sureText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled so a second tap cannot start a parallel draw. It is re-enabled only at
				// a checkpoint after a recognised failure.
				v.setEnabled(false);
				Random random = new Random();
				// Sets the checkpoint after 4 to 7 rounds, since nextInt(4) returns 0 to 3.
				count = random.nextInt(4) + 4;
				startAnim();
				robWordsBox(spaceId, boxId, source, convId);
				// Incremented after startAnim, so the first round runs with tag 0 (300 ms). Once
				// onAnimationEnd adds one more, the second round runs with tag 2 (220 ms).
				tag++;
			}
		});

		showGiftView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, DrawResultActivity.class);
				mIntent.putExtra("SPACE_ID", sPaceId);
				mIntent.putExtra("KEY_BOX_ID", boxId);
				mContext.startActivity(mIntent);
				dismiss();
			}
		});

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void updateViewByType(int type) {
		switch (type) {
		case CAN_DRAWLOTS:
			sureText.setVisibility(View.VISIBLE);
			typeText.setVisibility(View.GONE);
			spitView.setVisibility(View.VISIBLE);
			// Needs CurrentUser loaded with a user. The result link is offered here only when the
			// member shown is the current user.
			if(CurrentUser.getUser().getId().equals(qxMember.getId())){
				showGiftView.setVisibility(View.VISIBLE);
			}else{
				showGiftView.setVisibility(View.GONE);
			}
			break;
		case CAN_NOT_DRAWLOTS_END:
			sureText.setVisibility(View.GONE);
			typeText.setVisibility(View.VISIBLE);
			typeText.setText("手速真慢，早被抽完了");
			spitView.setVisibility(View.GONE);
			showGiftView.setVisibility(View.VISIBLE);
			break;
		case CAN_NOT_DRAWLOTS_TIMEOUT:
			sureText.setVisibility(View.GONE);
			typeText.setVisibility(View.VISIBLE);
			typeText.setText("超过2天未抽取，拼手气已失效");
			spitView.setVisibility(View.GONE);
			showGiftView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * super.dismiss() comes first so that when cancel() fires onAnimationEnd, the isShowing()
	 * check there is already false and no new round starts.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if(null!=animatorSet){
			animatorSet.cancel();
		}
	}

	/**
	 * 开始转动Boxview
	 */
	private void startAnim() {
		AnimatorSet animatorSet = makeAnimatorSet();
		animatorSet.start();
	}

	private AnimatorSet makeAnimatorSet() {
		// On the first call, records each child's laid-out X. Later translations are measured from
		// these, so repeated swaps stay relative to the original layout.
		if(flag == -1){
			flag = 0;
			for(int i = 0 ; i<spitView.getChildCount();i++){
				floatList.add(spitView.getChildAt(i).getX());
			}
		}
		animatorSet = new AnimatorSet();
		Random mRandom = new Random();
		int i = mRandom.nextInt(ANIM_ARRAY.length);
		View smallerview = spitView.getChildAt(ANIM_ARRAY[i][0]);
		View biggerview = spitView.getChildAt(ANIM_ARRAY[i][1]);
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(biggerview, "scaleY",1.3f);
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(biggerview, "scaleX", 1.3f);
		ObjectAnimator anim5 = ObjectAnimator.ofFloat(biggerview, "scaleY",1f);
		ObjectAnimator anim6 = ObjectAnimator.ofFloat(biggerview, "scaleX", 1f);
		// Each view's translation is chosen so its X becomes the other view's current X, swapping
		// them. For example, child 0 at 0 and child 1 at 200, neither moved yet, get translations
		// +200 and -200.
		ObjectAnimator anim3 = ObjectAnimator.ofFloat(biggerview,"TranslationX", (smallerview.getX() - floatList.get(ANIM_ARRAY[i][1]).floatValue()));
		ObjectAnimator anim4 = ObjectAnimator.ofFloat(smallerview,"TranslationX", (biggerview.getX() - floatList.get(ANIM_ARRAY[i][0]).floatValue()));
		// The bigger view grows to 1.3 while both slide, then shrinks back to 1 afterwards.
		animatorSet.play(anim1).with(anim4).with(anim3).with(anim2).before(anim5).before(anim6);
		// Rounds speed up as tag grows: 300 ms at tag 0 down to 60 ms at tag 6, the highest tag
		// reached when count is at most 7.
		animatorSet.setDuration(300-tag*40);
		animatorSet.addListener(this);
		return animatorSet;
	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if(isShowing()){
			tag++;
			// At the checkpoint the round counter restarts. With no answer yet (0), shuffling goes
			// on for another count rounds; otherwise robFlag picks the ending.
			if (tag == count){
				tag = 0;
				if(robFlag == 0){
					AnimatorSet animatorSet = makeAnimatorSet();
					animatorSet.start();
				}else if(robFlag == 1){
					drawLotsSuccess();
				}else if(robFlag == 2){
					sureText.setEnabled(true);
				}else if(robFlag == 4){
					dismiss();
				}
			}else if(robFlag!=4){
				AnimatorSet animatorSet = makeAnimatorSet();
				animatorSet.start();
			}else{
				dismiss();
			}
		}
	}

	/**
	 * 抽签成功之后的动画
	 */
	private void drawLotsSuccess() {
		Random mRandom = new Random();
		// Picks the child that grows to 1.5 while the other two shrink to nothing.
		int num = mRandom.nextInt(3);
		//屏幕中心的宝箱子
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(spitView.getChildAt(0), "scaleY",num == 0?1.5f:0);
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(spitView.getChildAt(1), "scaleY", num == 1?1.5f:0);
		ObjectAnimator anim3 = ObjectAnimator.ofFloat(spitView.getChildAt(2), "scaleY", num ==2?1.5f:0);
		ObjectAnimator anim4 = ObjectAnimator.ofFloat(spitView.getChildAt(0), "scaleX",num == 0?1.5f:0);
		ObjectAnimator anim5 = ObjectAnimator.ofFloat(spitView.getChildAt(1), "scaleX", num ==1?1.5f:0);
		ObjectAnimator anim6 = ObjectAnimator.ofFloat(spitView.getChildAt(2), "scaleX",num ==2?1.5f:0);
		animatorSet.setDuration(500);
		animatorSet.play(anim1).with(anim2).with(anim3).with(anim4).with(anim5).with(anim6);
		animatorSet.start();
		animatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				Intent mIntent = new Intent(mContext, DrawResultActivity.class);
				mIntent.putExtra("SPACE_ID", sPaceId);
				mIntent.putExtra("KEY_BOX_ID", boxId);
				mContext.startActivity(mIntent);
				// The cast requires the dialog to have been built with an Activity context.
				if (Build.VERSION.SDK_INT >= 5) {
					((Activity) mContext).overridePendingTransition( R.anim.activity_in, R.anim.activity_out);
				}
				dismiss();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	/**
	 * 抽宝箱
	 */
	private void robWordsBox(String spaceId, String WordBoxId,
			String source, String convId) {
		HubRequestHelper.robWordsBox(getContext(), spaceId, WordBoxId, source,
				convId, new HubRequestHelper.OnDataBack() {

					@Override
					public void onData(@NonNull JSON pData) {
						robFlag = 1;
					}

					@Override
					public void onFail(String code) {
						// Any failure first sets robFlag to 2. The two recognised codes keep that
						// value and swap the layout to the matching unavailable state. Any other
						// code sets 4 and shows the code as a toast, and the dialog is dismissed
						// at the next round end.
						robFlag = 2;
                        if ("10155".equals(code)) {
                            updateViewByType(CAN_NOT_DRAWLOTS_END);
                        } else if ("10178".equals(code)) {
                            updateViewByType(CAN_NOT_DRAWLOTS_TIMEOUT);
                        } else {
						robFlag = 4;
							if (getContext() != null) {
								ToastHelper.show(getContext(), code);
							}
						}
					}
				});
	}
}
