/*
 * Base class for the app's screens. It keeps a static list of every live instance so all of them
 * can be finished at once, and from onResume it sends the user to LoginActivity when the stored
 * token is null or empty. It also builds a custom action bar from R.layout.actionbar: a subclass
 * calls createActionBar first and then chains the create* methods. Clicks routed through
 * click(View) go to barLeftClick or to a registered ActionBarListener. Two local broadcasts,
 * SPACE_INFO_UPDATED and USER_INFO_UPDATED, are registered in onCreate and dropped in onDestroy,
 * so a notify* call from any screen reaches the on*Updated hooks of every live screen.
 */
package com.dalveto.xiaoquan;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalveto.xiaoquan.login.activity.LoginActivity;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * APP activity基类
 */
public abstract class BaseActivity extends AppCompatActivity
{
	
	/**
	 * Static and shared by all screens; each onCreate overwrites both with the pixel size of the
	 * display of the activity being created.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Null until getBusyDialog is first called; dismissed through DialogUtil in onDestroy.
	 */
	private DialogUtil mBusyDialog;
	/**
	 * These views are set by initActionBar and stay null until createActionBar has run, so the
	 * create*, set*Enabled and getRight* methods need that call first.
	 */
	private View mCustomView;
	private ActionBar mActionBar;
	private TextView mainTitle;
	private TextView subTitle;
	private TextView leftBtn;
	private TextView rightBtn;
	private TextView rightSubBtn;
	/**
	 * Holds at most one listener for the two right buttons; each registBarListener call replaces
	 * the previous one.
	 */
	private ActionBarListener fragmentBarListener;
	private FrameLayout titleView;
	/**
	 * Holds every BaseActivity between its onCreate and onDestroy; finshActivity walks this list.
	 */
	private static List<BaseActivity> activitys = new ArrayList<>();
	/**
	 * Passes the SPACE_ID extra to onSpaceInfoUpdated, so the hook gets null when a sender omits
	 * it.
	 */
	private BroadcastReceiver mSpaceReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			onSpaceInfoUpdated(intent.getStringExtra("SPACE_ID"));
		}
	};
	/**
	 * Ignores the intent's content and only fires the onUserInfoUpdated hook.
	 */
	private BroadcastReceiver mUserReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			onUserInfoUpdated();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activitys.add(this);
		// 获取屏幕大小
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// The same receiver fields are passed to unregisterReceiver in onDestroy, which is what
		// pairs each registration with its removal.
		LocalBroadcastManager.getInstance(this).registerReceiver(mSpaceReceiver, new IntentFilter("SPACE_INFO_UPDATED"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mUserReceiver, new IntentFilter("USER_INFO_UPDATED"));
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// A null token and an empty token both count as logged out.
		if ((CurrentUser.getUser().getToken()) == null || "".equals(CurrentUser.getUser().getToken()))
		{
			// The exemption is by simple class name, so the login and splash screens do not
			// redirect to themselves on every resume.
			if (!"LoginActivity".equals(getClass().getSimpleName()) && !"SplashActivity".equals(getClass().getSimpleName()))
			{
				// Finishes every tracked screen, this one included, before opening login, so the
				// back key cannot return to a screen that needs a logged-in user.
				finshActivity();
				Intent mIntent = new Intent(this, LoginActivity.class);
				startActivity(mIntent);
			}
			
		}
		
	}
	
	@Override
	protected void onDestroy()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mSpaceReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mUserReceiver);
		DialogUtil.dismissDialog(mBusyDialog);
		// Leaves the shared list only here, not when finish is called, so finshActivity may still
		// see a screen that is finishing.
		activitys.remove(this);
		super.onDestroy();
	}
	
	public DialogUtil getBusyDialog()
	{
		// The first call creates the dialog through DialogUtil.showLoadingDialog; later calls
		// return that same instance.
		if (mBusyDialog == null)
		{
			mBusyDialog = DialogUtil.showLoadingDialog(this);
		}
		return mBusyDialog;
		
	}
	
	/**
	 * 初始化ActionBar
	 */
	private void initActionBar()
	{
		// Needs a theme that provides a support action bar; without one this is null and the next
		// line throws.
		mActionBar = getSupportActionBar();
		// 不显示SUPPORT_ACTION_BAR原始title
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		// 设置自定义ActionBar
		mActionBar.setDisplayShowCustomEnabled(true);
		// Inflated with no parent, so its size comes from the MATCH_PARENT ActionBar.LayoutParams
		// passed to setCustomView, which fill the bar.
		mCustomView = getLayoutInflater().inflate(R.layout.actionbar, null);
		mainTitle = (TextView) mCustomView.findViewById(R.id.maintitle);
		subTitle = (TextView) mCustomView.findViewById(R.id.subtitle);
		leftBtn = (TextView) mCustomView.findViewById(R.id.leftBtn);
		rightBtn = (TextView) mCustomView.findViewById(R.id.rightBtn);
		rightSubBtn = (TextView) mCustomView.findViewById(R.id.rightSubBtn);
		titleView = (FrameLayout) mCustomView.findViewById(R.id.titleView);
		mActionBar.setCustomView(mCustomView,new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		// Zero elevation drops the bar's shadow under the title area.
		mActionBar.setElevation(0f);
	}
	
	/**
	 * 创建ActionBar， 默认无按钮,无左侧白色后退图片
	 * 
	 * @return this
	 */
	protected BaseActivity createActionBar()
	{
		// The layout is inflated only once; later calls reuse the same views and only reset them.
		if (mActionBar == null)
		{
			initActionBar();
		}
		// 设置默认所有控件为隐藏状态
		mainTitle.setVisibility(View.GONE);
		subTitle.setVisibility(View.GONE);
		leftBtn.setVisibility(View.GONE);
		rightBtn.setVisibility(View.GONE);
		rightSubBtn.setVisibility(View.GONE);
		titleView.setVisibility(View.GONE);
		// Clears views added by earlier createCustomTitle calls, so custom titles do not pile up
		// when a screen rebuilds its bar. Example:
		// createActionBar().createMainTitle("Home").createLeftBtn() shows only the title and the
		// back icon.
		titleView.removeAllViews();
		return this;
	}
	
	/**
	 * 创建 主标题
	 * 
	 * @param titleStr
	 * @return this
	 */
	public BaseActivity createMainTitle(CharSequence titleStr)
	{
		mainTitle.setVisibility(View.VISIBLE);
		mainTitle.setText(titleStr);
		return this;
	}
	
	/**
	 * 创建 副标题
	 * 
	 * @param titleStr
	 * @return this
	 */
	public BaseActivity createSubTitle(CharSequence titleStr)
	{
		subTitle.setVisibility(View.VISIBLE);
		subTitle.setText(titleStr);
		return this;
	}
	
	/**
	 * 创建自定义标题视图
	 * 
	 * @param view
	 * @return this
	 */
	public BaseActivity createCustomTitle(View view)
	{
		titleView.setVisibility(View.VISIBLE);
		// Each call adds one more child, and only createActionBar clears them; a view that already
		// has a parent makes addView throw.
		titleView.addView(view);
		return this;
	}
	
	/**
	 * 创建左侧按钮 白色后退 主要应用于NavigationController最深层页面
	 * 
	 * @return this
	 */
	public BaseActivity createLeftBtn()
	{
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setClickable(true);
		// setCompoundDrawables draws nothing without bounds, so getIconDrawable sets them to the
		// icon's own size first.
		leftBtn.setCompoundDrawables(getIconDrawable(R.drawable.white_backimage_click), null, null, null);
		return this;
	}
	
	/**
	 * 创建左侧文字按钮 主要应用于NavigationController最深层页面
	 * 
	 * @return this
	 */
	public BaseActivity createLeftTitle(String str)
	{
		shouldBack();
		leftBtn.setVisibility(View.VISIBLE);
		// Shows a text label that is not clickable, unlike the icon set by createLeftBtn.
		leftBtn.setClickable(false);
		leftBtn.setText(str);
		return this;
	}
	
	/**
	 * 创建右侧第一个按钮
	 * 
	 * @param String
	 *            rstr (a string to use as the title)
	 * @return this
	 */
	public BaseActivity createRightMainBtn(String rstr)
	{
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(rstr);
		return this;
	}
	
	/**
	 * 创建右侧第一个按钮
	 * 
	 * @param int
	 *            rid (a resource ID to use as the icon)
	 * @return this
	 */
	public BaseActivity createRightMainBtn(int rid)
	{
		rightBtn.setVisibility(View.VISIBLE);
		// Puts the icon to the left of any text set earlier, which is kept.
		rightBtn.setCompoundDrawables(getIconDrawable(rid), null, null, null);
		return this;
	}
	
	/**
	 * 创建右侧第二个按钮
	 * 
	 * @param String
	 *            rstr (a string to use as the title)
	 * @return this
	 */
	public BaseActivity createRightSubBtn(String rstr)
	{
		rightSubBtn.setVisibility(View.VISIBLE);
		rightSubBtn.setText(rstr);
		return this;
	}
	
	/**
	 * 创建右侧第二个按钮
	 * 
	 * @param int
	 *            rid (a resource ID to use as the icon)
	 * @return this
	 */
	public BaseActivity createRightSubBtn(int rid)
	{
		rightSubBtn.setVisibility(View.VISIBLE);
		rightSubBtn.setCompoundDrawables(getIconDrawable(rid), null, null, null);
		return this;
	}
	
	/**
	 * 设置主标题的左边距
	 * 
	 * @param distance
	 */
	@Deprecated
	public void setMarginLeft(int distance)
	{
		// The cast holds only while mainTitle's parent in R.layout.actionbar is a LinearLayout;
		// any other parent throws ClassCastException.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainTitle.getLayoutParams();
		lp.setMargins(distance, 0, 0, 0);// 四个参数按顺序分别是左上右下
		mainTitle.setLayoutParams(lp);
		
	}

	public void setMainRightEnabled(Boolean enabled){
		// The Boolean is unboxed, so passing null throws NullPointerException.
		rightBtn.setEnabled(enabled);
	}

	public void setSubRightEnabled(Boolean enabled){
		rightSubBtn.setEnabled(enabled);
	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard()
	{
		// Without a focused view there is no window token to pass, so nothing is done.
		if (getCurrentFocus() != null)
		{
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public void click(View v)
	{
		// Any id other than the three bar buttons is ignored.
		switch (v.getId())
		{
		case R.id.leftBtn:
			this.barLeftClick();
			break;
		case R.id.rightSubBtn:
			this.barRightSubClick();
			break;
		case R.id.rightBtn:
			this.barRightClick();
			break;
		}
	}
	
	/**
	 * 左侧按钮点击事件
	 */
	protected void barLeftClick()
	{
		// Subclasses override shouldBack to stop back navigation; the keyboard is hidden in either
		// case.
		if (shouldBack())
		{
			this.onBackPressed();
		}
		hideKeyboard();
	}
	
	protected boolean shouldBack()
	{
		return true;
	}
	
	protected void barRightClick()
	{
		// Does nothing while no listener is registered.
		if (fragmentBarListener != null)
			fragmentBarListener.right();
	}
	
	protected void barRightSubClick()
	{
		if (fragmentBarListener != null)
			fragmentBarListener.subRight();
	}
	
	public TextView getRightBtn()
	{
		return rightBtn;
	}
	
	public TextView getRightSubBtn()
	{
		return rightSubBtn;
	}
	
	public interface ActionBarListener
	{
		public void right();
		
		public void subRight();
	}
	
	/**
	 * Replaces any earlier listener; unRegistBarListener clears it so right-button clicks become
	 * no-ops.
	 */
	public void registBarListener(ActionBarListener fragmentBarListener)
	{
		this.fragmentBarListener = fragmentBarListener;
	}
	
	public void unRegistBarListener()
	{
		this.fragmentBarListener = null;
	}
	
	/**
	 * 结束Activity
	 */
	public static void finshActivity()
	{
		// Skips screens that are already finishing, so finish is not called twice on the same one.
		for (BaseActivity activity : activitys)
		{
			if (!activity.isFinishing()) activity.finish();
		}
	}
	
	private Drawable getIconDrawable(int id)
	{
		Drawable drawable = getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}
	
	/**
	 * Empty hook, called by mSpaceReceiver; subclasses override it to reload a space.
	 */
	protected void onSpaceInfoUpdated(String spaceId)
	{
	
	}
	
	protected void onUserInfoUpdated()
	{
	
	}
	
	/**
	 * Sent by LocalBroadcastManager, so only receivers in this process get it, including the
	 * sender's own.
	 */
	protected void notifySpaceInfoUpdated(String spaceId)
	{
		Intent localIntent = new Intent("SPACE_INFO_UPDATED").putExtra("SPACE_ID", spaceId);
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
	}
	
	protected void notifyUserInfoUpdated()
	{
		Intent localIntent = new Intent("USER_INFO_UPDATED");
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
	}
	


	/**
	 * Returns true only when this app's process is in the list with an importance other than
	 * foreground; a null list or a missing entry gives false.
	 */
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(context.getPackageName()))
				{
					if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
					{
						return false;
					} else
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * The cast is unchecked; if T does not match the view's class, ClassCastException is thrown at
	 * the caller's assignment, e.g. TextView t = findView(R.id.maintitle).
	 */
	@SuppressWarnings("unchecked")
	public <T> T findView(int res)
	{
		return (T) findViewById(res);
	}
}
