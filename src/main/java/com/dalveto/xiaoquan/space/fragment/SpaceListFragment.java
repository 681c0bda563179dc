/*
 * Shows the user's spaces in a pull-to-refresh grid with a search box as the header and, until it
 * is dismissed, a footer bar for creating a space by type. initData wires every listener and
 * starts a refresh. Both the refresh and load-more callbacks fetch through getSpaceList, whose
 * response handler either replaces the list or appends to it and advances `page`. While the
 * fragment is resumed it is registered with MainActivity's action bar, whose right button opens a
 * popup for QR code, create and join-by-password. Long-pressing a space toggles its pinned state
 * on the server and then reloads the list.
 */
package com.dalveto.xiaoquan.space.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.BaseFragment;
import com.dalveto.xiaoquan.MainActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.discover.activity.SearchSpaceActivity;
import com.dalveto.xiaoquan.login.activity.LoginActivity;
import com.dalveto.xiaoquan.member.activity.SelfInfoActivity;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.model.QXUser;
import com.dalveto.xiaoquan.space.activity.CreateCircleActivity;
import com.dalveto.xiaoquan.space.activity.EncodeActivity;
import com.dalveto.xiaoquan.space.activity.SpacePasswordActivity;
import com.dalveto.xiaoquan.space.activity.SpaceDetialActivity;
import com.dalveto.xiaoquan.utils.ActionSheetDialog;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.SharedPreferencesUtils;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullToRefreshView;
import com.dalveto.xiaoquan.utils.view.AbPullListView.HeaderGridView;
import com.dalveto.xiaoquan.utils.view.SearchEditView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SpaceListFragment extends BaseFragment implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener,
														AdapterView.OnItemClickListener, BaseActivity.ActionBarListener,SearchEditView.OnSearchClickListener,
														AdapterView.OnItemLongClickListener,View.OnClickListener{
	/**
	 * Preference value that marks the footer bar as dismissed; the bar is inflated only while the
	 * stored value differs from it.
	 */
	public static final String NO_DATETIME = "1";
	private View mHeaderView;
	private View mFooterView;
	private HeaderGridView gridView;
	private SearchEditView searchEditView;
	private AbPullToRefreshView refreshView;

	/**
	 * Next page number for load-more. A refresh that returns data sets it to 1 and then adds 1, so
	 * it is 2 afterwards. Each later load that returns data adds 1 again.
	 */
	public int page = 1;
	private List<QXSpace> spaceInfos;
	private SpaceListAdapter adapter;
	private MainActivity mainActivity;
	private PopupWindow pop;
	private View footCloseView,groupText,classText,fansText,otherText;




	@Override
	protected View initView(LayoutInflater inflater) {
		View view  = inflater.inflate(R.layout.fragment_space, null);
		gridView = (HeaderGridView) view.findViewById(R.id.gridView);
		refreshView = (AbPullToRefreshView) view.findViewById(R.id.pullRefreshView);
		mHeaderView = inflater.inflate(R.layout.search_edittext, null);
		searchEditView = (SearchEditView) mHeaderView.findViewById(R.id.searchEditView);
		// The search header is added here, before initData attaches the adapter.
		gridView.addHeaderView(mHeaderView, null, false);
		// Touching the grid drops focus and the keyboard from the search box. Returning false
		// leaves the touch unconsumed, so scrolling and item clicks still work.
		gridView.setOnTouchListener(
				new View.OnTouchListener(){

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						searchEditView.clearFocus();
						hideKeyboard();
						return false;
					}
				}
				);

		// The footer stays hidden for good once the preference is set, either by its close button
		// or by a refresh that returns more than two spaces.
		if(!SharedPreferencesUtils.getSpaceListIsShowNavigationBar(getActivity()).equals(NO_DATETIME)){
		mFooterView = inflater.inflate(R.layout.item_footer_space_list, null);
			initFootView();
		}

		// Must run last, because initData uses gridView, refreshView and searchEditView assigned
		// above.
		initData();
		return view;
	}


	private void initFootView(){
		footCloseView  = mFooterView.findViewById(R.id.footCloseView);
		groupText = mFooterView.findViewById(R.id.groupText);
		classText = mFooterView.findViewById(R.id.classText);
		fansText = mFooterView.findViewById(R.id.fansText);
		otherText = mFooterView.findViewById(R.id.otherText);

		footCloseView.setOnClickListener(this);
		groupText.setOnClickListener(this);
		classText.setOnClickListener(this);
		fansText.setOnClickListener(this);
		otherText.setOnClickListener(this);
		// Uses the same grid as the header, so onClick below can remove this footer by reference.
		gridView.addFooterView(mFooterView, null, false);
	}



	/**
	 * 初始化数据
	 *
	 */
	private void initData() {
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterLoadListener(this);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		searchEditView.setOnSearchClickListener(this);
		spaceInfos = new ArrayList<QXSpace>();
		// The adapter shares the spaceInfos list, so getSpaceList edits that list in place and
		// then calls notifyDataSetChanged.
		adapter = new SpaceListAdapter(getActivity(), spaceInfos, gridView.getWidth());
		gridView.setAdapter(adapter);
		// Starts a refresh so the first page loads as soon as the view is built.
		refreshView.headerRefreshing();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The fragment can only attach to a MainActivity; any other host throws ClassCastException
		// here.
		mainActivity = (MainActivity) context;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed, so action-bar taps reach this fragment only while it is
		// showing.
		mainActivity.registBarListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		mainActivity.unRegistBarListener();
	}

	private void getSpaceList(String index){
		HubRequestHelper.getBrandSpaceList(getActivity(), index, new HubRequestHelper.OnDataBack<JSONObject>() {

			@Override
			public void onData(JSONObject pData) {
				// If the response has no spaces, the list and `page` stay as they are, even on a
				// refresh, and only the indicators are stopped.
				List<QXSpace> infos = JSON.parseArray(pData.getString("space_arr"), QXSpace.class);
				if(infos.size() > 0){
					// A pull refresh replaces the list, while a footer load appends to it. For
					// example, a refresh that returns 10 spaces leaves `page` at 2. The next
					// footer load then requests "2" and, on success, moves `page` to 3.
					if (refreshView.ismPullRefreshing()) {
						if(mFooterView != null && infos.size() > 2 ){
							gridView.removeFooterView(mFooterView);
							SharedPreferencesUtils.setSpaceListIsShowNavigationBar(getActivity(), NO_DATETIME);
						}
						spaceInfos.clear();
						page = 1;
					}
					page = page + 1;
					spaceInfos.addAll(infos);
					adapter.notifyDataSetChanged();
				}
				// Both indicators are finished on success and on failure, whichever one started
				// the request.
				refreshView.onHeaderRefreshFinish();
				refreshView.onFooterLoadFinish();
			}

			@Override
			public void onFail(String code) {
				refreshView.onHeaderRefreshFinish();
				refreshView.onFooterLoadFinish();
			}

		});
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		getSpaceList(String.valueOf(page));
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// A refresh always asks for page 1; `page` itself is reset only when that response
		// arrives.
		getSpaceList("1");
	}

	/**
	 * Item点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clears the local new-content flag and redraws before opening the detail screen, passing
		// the id as a string.
		QXSpace spaceInfo = spaceInfos.get(position);
		if(spaceInfo.getHasNews().equals(1)) {
			spaceInfo.setHasNews(0);
			adapter.notifyDataSetChanged();
		}
		Intent intent = new Intent(getActivity(),SpaceDetialActivity.class);
		intent.putExtra("SPACE_ID", spaceInfo.getId().toString());
		startActivity(intent);
	}

	@Override
	public void right() {
		// A new popup is built on every tap. The `pop` field keeps the latest one so createSpace
		// can dismiss it.
		MobclickAgent.onEvent(getActivity(), "xq_menu");
		pop = createPopupWindow(getActivity());
		pop.showAsDropDown(mainActivity.getRightBtn(), 0, 0);

	}

	@Override
	public void subRight() {

	}

	private PopupWindow createPopupWindow(final Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.mycircle_pop, null, false);
		View qrcode = view.findViewById(R.id.Linear_encode);
		// 扫码
		View Linear_createcircle = view.findViewById(R.id.Linear_createcircle);
		//创建圈子
		View Linear_passwordjoinspace = view.findViewById(R.id.Linear_passwordjoinspace);
		//密码加入圈子
		//创建弹出框
		PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// A non-null background, with outside touches enabled, lets a tap outside close the popup.
		// Focusable lets the back key close it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		qrcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "xq_menu_qr");
				Intent mIntent = new Intent(context,EncodeActivity.class);
				startActivity(mIntent);
				// The QR item starts its screen first and then dismisses the popup. The password
				// item does the same in reverse order. The create item goes through createSpace,
				// which dismisses the popup through the field.
				if (pop.isShowing()) {
					pop.dismiss();
				}
			}
		});
		Linear_createcircle.setOnClickListener(mNewSpaceListener);

		Linear_passwordjoinspace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop.isShowing()) {
					pop.dismiss();
				}
				Intent mIntent = new Intent(context,SpacePasswordActivity.class);
				startActivity(mIntent);

			}
		});
		return pop;
	}


	/**
	 * Creating from the popup passes an empty cover type, the same as the footer's "other" button.
	 */
	private final View.OnClickListener mNewSpaceListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			createSpace("");
		}
	};


	/**
	 * Not logged in leads to login. Otherwise, if the user has any of name, sex or photo set, the
	 * create screen opens. If all three are empty, the profile screen opens instead. In every case
	 * `type` is forwarded as SPACE_COVER.
	 */
	private void createSpace(String type){
		MobclickAgent.onEvent(getActivity(), "xq_new");
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
		if(CurrentUser.getUser() == null) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			getActivity().startActivity(intent);
		} else {
			QXUser userInfo = CurrentUser.getUser().clone();
			if((userInfo.getName() != null && !"".equals(userInfo.getName()))||
					(userInfo.getSex() != null && !"".equals(userInfo.getSex())) ||
					(userInfo.getPhoto() != null && !"".equals(userInfo.getPhoto()))){
				Intent in = new Intent();
				in.setClass(getActivity(), CreateCircleActivity.class);
				in.putExtra("SPACE_COVER",type);
				getActivity().startActivity(in);
			}else{
				Bundle bundle=new Bundle();
				bundle.putString("tag", ".SpaceListTabFragment");
				Intent in=new Intent(getActivity(),SelfInfoActivity.class);
				in.putExtra("SPACE_COVER",type);
				in.putExtras(bundle);
				getActivity().startActivity(in);
			}
		}
	}


	@Override
	public void onSearchClick(View view) {
		String str = searchEditView.getText().toString();
		// Blank or whitespace-only input shows a toast. Otherwise the text is sent untrimmed, and
		// the box is cleared before the search screen opens.
		if(str != null && !"".equals(str.trim())){
			searchEditView.setText("");
			searchEditView.clearFocus();
			Intent mIntent = new Intent(getActivity(),SearchSpaceActivity.class);
			mIntent.putExtra("SEARCH_SPACE", str);
			startActivity(mIntent);
		}else{
			Toast.makeText(getActivity(), "请输入搜索内容", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
								   int position, long id) {
		// The action sheet has a single item, labelled pin or unpin according to the current isTop
		// value.
		final QXSpace spaceInfo = spaceInfos.get(position);
        String top;
		if (spaceInfo.getIsTop().intValue() == 0) {
        top = "置顶";	
		} else {
        top = "取消置顶";	
		}
		new ActionSheetDialog(getActivity())
		.builder()
		.setCancelable(true)
		.setCanceledOnTouchOutside(true)

		.addSheetItem(top, ActionSheetDialog.SheetItemColor.Lan,
				new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
			// Sends the opposite of the current state: isTop 0 requests 1 (pin), and any other
			// value requests 0.
			if(spaceInfo.getIsTop().intValue() == 0){
			SpaceTop(spaceInfo.getId(), 1);
			}else{
			SpaceTop(spaceInfo.getId(), 0);
			}
			}
		}).show();
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	private void SpaceTop(long spaceid,final int type){
		HubRequestHelper.topSpace(getActivity(), spaceid, type, new HubRequestHelper.OnDataBack<JSON>() {
			@Override
			public void onData(@NonNull JSON pData) {
				if (type == 0) {
			    Toast.makeText(getActivity(), "取消置顶成功", Toast.LENGTH_SHORT).show();
				} else {
			    Toast.makeText(getActivity(), "圈子置顶成功", Toast.LENGTH_SHORT)
				.show();
				}
				// Reloads from page 1 so the grid reflects the new pinned order.
				refreshView.headerRefreshing();
			}

			@Override
			public void onFail(String code) {
				// Error code "10060" gets a no-permission message; any other code gets a generic
				// failure message.
				if(code.equals("10060")) {
					Toast.makeText(getActivity(), "您没有权限哦", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "置顶失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.footCloseView:
				// Closing removes the footer now and stores NO_DATETIME so initView skips it next
				// time.
				gridView.removeFooterView(mFooterView);
				SharedPreferencesUtils.setSpaceListIsShowNavigationBar(getActivity(), NO_DATETIME);
				break;
			case R.id.groupText:
				// The footer buttons map to cover types "1", "2" and "3"; the "other" button sends
				// an empty type.
				createSpace("1");
				break;
			case R.id.classText:
				createSpace("2");
				break;
			case R.id.fansText:
				createSpace("3");
				break;
			case R.id.otherText:
				createSpace("");
				break;
		}
	}

}
