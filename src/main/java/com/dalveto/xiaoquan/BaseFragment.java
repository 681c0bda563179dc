/*
 * Base class for fragments: it keeps one content view, built once by the subclass's initView and
 * handed back on every onCreateView. It mirrors BaseActivity. onCreate stores the screen size and
 * density in static fields and registers the two local update broadcasts, and onDestroy drops
 * them. The notify* methods send those broadcasts, so every live BaseActivity and BaseFragment
 * gets its on*Updated hook called.
 */
package com.dalveto.xiaoquan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

public abstract class BaseFragment extends Fragment
{
	/**
	 * Built once by initView and reused by every onCreateView until the fragment object is gone.
	 */
	protected View cacheView;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Pixels per density-independent pixel, e.g. 2.0 means 10dp is 20px; static, so it is shared
	 * by all fragments.
	 */
	protected static float density;
	private BroadcastReceiver mSpaceReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			onSpaceInfoUpdated(intent.getStringExtra("SPACE_ID"));
		}
	};
	private BroadcastReceiver mUserReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			onUserInfoUpdated();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 获取屏幕大小
		DisplayMetrics dm = new DisplayMetrics();
		// getActivity is non-null here because onCreate runs while the fragment is attached.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSpaceReceiver, new IntentFilter("SPACE_INFO_UPDATED"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUserReceiver, new IntentFilter("USER_INFO_UPDATED"));
	}
	
	@Override
	public void onDestroy()
	{
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSpaceReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUserReceiver);
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view is built only on the first call; later calls return the same view with its old
		// state.
		if (cacheView == null) cacheView = initView(inflater);
		ViewGroup parent = (ViewGroup) cacheView.getParent();
		// A view can have only one parent, so it is detached from the container it had before;
		// otherwise adding it again would throw IllegalStateException.
		if (parent != null)
		{
			parent.removeView(cacheView);
		}
		return cacheView;
	}
	
	protected abstract View initView(LayoutInflater layoutInflater);
	
	protected void onSpaceInfoUpdated(String spaceId)
	{
	
	}
	
	protected void onUserInfoUpdated()
	{
	
	}
	
	/**
	 * Final, and uses the same action and extra names as BaseActivity, so screens and fragments
	 * hear each other's updates.
	 */
	protected final void notifySpaceInfoUpdated(String spaceId)
	{
		Intent localIntent = new Intent("SPACE_INFO_UPDATED").putExtra("SPACE_ID", spaceId);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(localIntent);
	}
	
	protected final void notifyUserInfoUpdated()
	{
		Intent localIntent = new Intent("USER_INFO_UPDATED");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(localIntent);
	}
	
	public void hideKeyboard()
	{
		// Does nothing when no view in the host activity has focus.
		if (getActivity().getCurrentFocus() != null)
		{
			((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity()
					.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
