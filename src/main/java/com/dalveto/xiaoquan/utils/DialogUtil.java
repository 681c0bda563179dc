/*
 * Builds two preconfigured dialogs on a shared theme: a centered join prompt sized to the screen
 * width, and a modal spinner whose animation follows the dialog's visibility. Each factory call
 * creates a new instance. dismissDialog closes one only if it is present and showing.
 */
package com.dalveto.xiaoquan.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.utils.view.RotateLoading;

/**
 * 封装一些自定义样式的Dialog.
 */
public class DialogUtil extends Dialog {

	private static DialogUtil dialogUtil;
	/**
	 * Screen size in pixels, overwritten by every construction and shared by all instances. The
	 * factories read it right after constructing.
	 */
	private static float width;
	private static float height;

	public Uri imgUri;

	private DialogUtil(Context context) {
		super(context, R.style.dialogTheme);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		width = (float) dm.widthPixels;
		height = (float) dm.heightPixels;
	}

	/**
	 * 加入圈子的Dialog
	 */
	public static DialogUtil getJoinSpaceDialog(Context context) {
		DialogUtil mDialog = new DialogUtil(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_approval_join_space, null);
		mDialog.setContentView(view);
		mDialog.setCanceledOnTouchOutside(true);
		Window window = mDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams wl = window.getAttributes();
		// Seventy percent of screen width, e.g. a screen 1080 px wide gives 756 px; height follows
		// the content.
		wl.width = (int) (width * 0.7);
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wl);
		return mDialog;
	}

	/**
	 * 显示加载 状态的Dialog
	 */
	public static DialogUtil showLoadingDialog(Context context) {
		DialogUtil mDialog = new DialogUtil(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_progress, null);
		// Neither back press nor an outside touch closes it, so only code can close it, for
		// example via dismissDialog.
		mDialog.setCancelable(false);
		mDialog.setContentView(view);
		final RotateLoading loading = (RotateLoading) mDialog.findViewById(R.id.rotateloading);

		// The spinner runs only while the dialog is shown: started on show, stopped on dismiss.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				loading.stop();
			}
		});
		mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				loading.start();
			}
		});
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		return mDialog;
	}

	public static void dismissDialog(DialogUtil mDialog) {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	}
}
