/*
 * Shows the user's spaces as a paged grid of joined spaces above a list of followed spaces, with a
 * search header and an optional footer of create-space shortcuts. Data comes first from the local
 * space database in initData, and a pull-to-refresh then fetches the server list, replaces the
 * local rows and re-reads them through refreshView. Taps on the grid, list, menu and footer first
 * pass a profile check (isSuccessInfo) and send users without a name, sex or photo to
 * SelfInfoActivity. A shared canClick flag plus a Timer ignore repeated taps for 500 ms, and a
 * network receiver toggles an error banner.
 */
package com.dalveto.xiaoquan.space.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.BaseFragment;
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
import com.dalveto.xiaoquan.space.adapter.XQSpaceListAdapter;
import com.dalveto.xiaoquan.space.adapter.XQViewPagerAdapter;
import com.dalveto.xiaoquan.utils.ActionSheetDialog;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.NetworkBroadCastRecevier;
import com.dalveto.xiaoquan.utils.SharedPreferencesUtils;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.db.XQSpaceDao;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullToRefreshView;
import com.dalveto.xiaoquan.utils.view.CopyIosSearchView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class XQSpaceListFragment extends BaseFragment implements AbPullToRefreshView.OnHeaderRefreshListener, XQViewPagerAdapter.GridViewOnItemListener, BaseActivity.ActionBarListener, View.OnClickListener, AdapterView.OnItemClickListener, NetworkBroadCastRecevier.NetworkChnageListener {
    private BaseActivity baseActivity;
    private ListView spaceListView;
    private AbPullToRefreshView pullRefreshView;
    private ViewPager viewpager;
    private XQSpaceListAdapter xqSpaceListAdapter;
    private XQViewPagerAdapter xqViewPagerAdapter;
    private List<QXSpace> joinSpaceList;
    private List<QXSpace> followSpaceList;
    private LinearLayout pageView;
    /**
     * Page count of the grid, computed in setViewPageNumber from six spaces per page.
     */
    private int viewPageNumber = 0;
    /**
     * Index of the page whose dot is shown as selected, so onPageSelected can reset that dot. It
     * is -1 until setViewPageNumber first marks a page.
     */
    private int viewPagerNowPage = -1;
    /**
     * Starts true so the first onResume triggers a pull refresh. onSpaceInfoUpdated sets it again,
     * so the next resume refreshes.
     */
    private boolean isRefresh = true;
    /**
     * Shared by the grid and the list. Once a tap clears it, taps on either one are ignored until
     * the timer sets it back.
     */
    private Boolean canClick = true;
    private PopupWindow pop;
    private View errorView;
    private View searchHeaderView;
    private View mJoinSpaceHeaderView;
    private CopyIosSearchView searchEditView;
    private View mFooterView;
    private View footCloseView;
    private View groupText;
    private View classText;
    private View fansText;
    private View otherText;
    Timer timer;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Caches a passed profile check. Once true it stays true for the life of the fragment; while
     * false, each check reads the user again.
     */
    private boolean isSuccesInfo = false;


    @Override
    protected View initView(LayoutInflater inflater) {
        // Headers and footers are added to the ListView below, before initData calls setAdapter,
        // since older ListView versions accept headers only before an adapter is set.
        View view = inflater.inflate(R.layout.fragment_xq_space_list, null);
        spaceListView = (ListView) view.findViewById(R.id.spaceListView);
        pullRefreshView = (AbPullToRefreshView) view.findViewById(R.id.pullRefreshView);
        errorView = view.findViewById(R.id.errorView);
        pullRefreshView.setOnHeaderRefreshListener(this);
        pullRefreshView.setLoadMoreEnable(false);
        // Registers through a static setter on the receiver, so networkConnect and networkError
        // reach whichever instance registered last.
        NetworkBroadCastRecevier.setXqSpaceListListener(this);
        initSearchView(inflater);
        initJoinSpaceView(inflater);
        initFootView(inflater);
        initData();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        baseActivity = (BaseActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The grid adapter is refreshed on every resume, so changes made elsewhere to the shared
        // joined-space objects appear.
        xqViewPagerAdapter.notifyDataSetChanged();
        // Paired with onStop: the action bar's right-button events reach this fragment only while
        // it is started.
        baseActivity.registBarListener(this);
        if (isRefresh) {
            isRefresh = false;
            // Starting the header refresh calls onHeaderRefresh, which begins the network load.
            pullRefreshView.headerRefreshing();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        baseActivity.unRegistBarListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MainActivity shows this same fragment again after a tab switch, so the timer that
        // onDestroy cancels is made anew here.
        timer = new Timer();
        canClick = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling drops any pending task that would set canClick back to true.
        timer.cancel();
    }

    private void initSearchView(LayoutInflater inflater) {
        searchHeaderView = inflater.inflate(R.layout.search_edittext, null);
        searchEditView = (CopyIosSearchView) searchHeaderView.findViewById(R.id.searchEditView);
        searchEditView.setEditViewOptions(EditorInfo.IME_ACTION_SEARCH);
        // Any touch on the list clears search focus and hides the keyboard. Returning false lets
        // the list still scroll and handle clicks.
        spaceListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchEditView.clearFocus();
                hideKeyboard();
                return false;
            }
        });
        // Added as non-selectable, so it takes no item clicks but still shifts the positions
        // passed to onItemClick.
        spaceListView.addHeaderView(searchHeaderView, null, false);
    }

    private void initFootView(LayoutInflater inflater) {
        // The footer is built only while the stored flag is not "1". The flag becomes "1" when the
        // user closes the footer or when more than two spaces are loaded.
        if (!SharedPreferencesUtils.getSpaceListIsShowNavigationBar(getActivity()).equals("1")) {
            mFooterView = inflater.inflate(R.layout.item_footer_space_list, null);
            footCloseView = mFooterView.findViewById(R.id.footCloseView);
            groupText = mFooterView.findViewById(R.id.groupText);
            classText = mFooterView.findViewById(R.id.classText);
            fansText = mFooterView.findViewById(R.id.fansText);
            otherText = mFooterView.findViewById(R.id.otherText);
            footCloseView.setOnClickListener(this);
            groupText.setOnClickListener(this);
            classText.setOnClickListener(this);
            fansText.setOnClickListener(this);
            otherText.setOnClickListener(this);
            // Every footer view routes its clicks to onClick, which dispatches on the view id.
            spaceListView.addFooterView(mFooterView, null, false);
        }
    }

    private void initJoinSpaceView(LayoutInflater inflater) {
        mJoinSpaceHeaderView = inflater.inflate(R.layout.item_space_list_viewpager, null);
        viewpager = (ViewPager) mJoinSpaceHeaderView.findViewById(R.id.viewpager);
        pageView = (LinearLayout) mJoinSpaceHeaderView.findViewById(R.id.pageView);
        // Hidden until refreshView finds at least one joined space.
        mJoinSpaceHeaderView.setVisibility(View.GONE);
        spaceListView.addHeaderView(mJoinSpaceHeaderView, null, false);
    }

    private void initData() {
        joinSpaceList = new ArrayList<QXSpace>();
        followSpaceList = new ArrayList<QXSpace>();
        // Both adapters keep these list objects, so refreshView refills the same lists in place
        // instead of replacing them.
        xqViewPagerAdapter = new XQViewPagerAdapter(getActivity(), joinSpaceList, this, screenWidth);
        xqSpaceListAdapter = new XQSpaceListAdapter(getActivity(), followSpaceList);
        viewpager.setAdapter(xqViewPagerAdapter);
        spaceListView.setAdapter(xqSpaceListAdapter);
        // Cached rows from the last sync are shown at once, before any network result arrives.
        List<QXSpace> joinList = XQSpaceDao.getInstance(baseActivity).queryJoinedSpaces();
        List<QXSpace> followList = XQSpaceDao.getInstance(baseActivity).queryFollowedSpaces();
        refreshView(joinList, followList);
        spaceListView.setOnItemClickListener(this);
        searchEditView.setOnSearchClickListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                // Only the search IME action is handled. Returning false leaves any further
                // handling of the key event to the framework.
                if (keyCode == EditorInfo.IME_ACTION_SEARCH) {
                    /*隐藏软键盘*/
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    onSearchClick(searchEditView);
                }
                return false;
            }
        });
    }

    private void getSpaceListFromNet() {
        // Sends the stored update time with the request, and the response supplies the next
        // lastTime.
        HubRequestHelper.getHomeSpaceList(getActivity(), SharedPreferencesUtils.getSpaceUpdateTime(getActivity()), new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(JSONObject pData) {
                List<QXSpace> joinList = JSON.parseArray(pData.getString("joinList"), QXSpace.class);
                List<QXSpace> followList = JSON.parseArray(pData.getString("followList"), QXSpace.class);
                // Joined and followed spaces go into the database as one list, and the queries in
                // getSpaceListFromLocation later split them apart again.
                joinList.addAll(followList);
                // The stored update time moves forward only when both the delete and the insert
                // succeed. A failed write keeps the old time for the next request.
                if (XQSpaceDao.getInstance(baseActivity).deleteAllSpace()) {
                    if (XQSpaceDao.getInstance(baseActivity).insertSpaceList(joinList)) {
                        SharedPreferencesUtils.setSpaceUpdateTime(baseActivity, pData.getString("lastTime"));
                    } else {
                        onFail("-10001");
                    }
                } else {
                    onFail("-10000");
                }
                // On success and on failure the view is rebuilt from the database, so the screen
                // always shows what is stored locally.
                getSpaceListFromLocation();
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(getActivity(), code);
                getSpaceListFromLocation();
            }
        });
    }

    private void getSpaceListFromLocation() {
        // The database needs a context, so the reload is skipped until an activity has been
        // attached.
        if (baseActivity != null) {
            List<QXSpace> joinList = XQSpaceDao.getInstance(baseActivity).queryJoinedSpaces();
            List<QXSpace> followList = XQSpaceDao.getInstance(baseActivity).queryFollowedSpaces();
            refreshView(joinList, followList);
        }
        // Called on every path, so the pull-to-refresh header is released even when no reload ran.
        pullRefreshView.onHeaderRefreshFinish();
    }


    private void refreshView(List<QXSpace> joinList, List<QXSpace> followList) {
        if (mFooterView != null) {
            // Once more than two spaces exist in total, for example two joined plus one followed,
            // the footer is removed and the stored flag makes initFootView skip it from then on.
            if (joinList.size() + followList.size() > 2) {
                spaceListView.removeFooterView(mFooterView);
                SharedPreferencesUtils.setSpaceListIsShowNavigationBar(baseActivity, "1");
            }
        }
        if (joinList.size() > 0) {
            mJoinSpaceHeaderView.setVisibility(View.VISIBLE);
            // The grid height depends on the row count. With screenWidth 1080, integer division
            // gives 360 and times 1.25 gives 450 px for up to three spaces, or 900 px for two
            // rows.
            if (joinList.size() <= 3) {
                viewpager.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, (int) (screenWidth / 3 * 1.25)));
            } else {
                viewpager.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, (int) (screenWidth / 3 * 1.25 * 2)));
            }
        } else {
            mJoinSpaceHeaderView.setVisibility(View.GONE);
        }
        joinSpaceList.clear();
        joinSpaceList.addAll(joinList);
        xqViewPagerAdapter.notifyDataSetChanged();
        followSpaceList.clear();
        followSpaceList.addAll(followList);
        xqSpaceListAdapter.notifyDataSetChanged();
        // Page dots are rebuilt after the joined list changes, because their count depends on its
        // size.
        setViewPageNumber();
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        getSpaceListFromNet();
    }

    public void setViewPageNumber() {
        // Skipped while the fragment is not visible. The dots are then built on a later refresh.
        if (isVisible()) {
            // Rounds up to whole pages of six: 13 spaces give 13 % 6 = 1 > 0, so 13 / 6 + 1 = 3
            // pages. 12 spaces give 2 pages and 0 spaces give 0.
            viewPageNumber = joinSpaceList.size() % 6 > 0 ? joinSpaceList.size() / 6 + 1 : joinSpaceList.size() / 6;
            pageView.removeAllViews();
            for (int i = 0; i < viewPageNumber; i++) {
                View view = new View(baseActivity);
                // Each dot is a 5 dp square with a 5 dp right margin, converted to pixels with the
                // screen density.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (5 * density), (int) (5 * density));
                params.setMargins(0, 0, (int) (5 * density), 0);
                view.setLayoutParams(params);
                if (i == viewpager.getCurrentItem()) {
                    viewPagerNowPage = viewpager.getCurrentItem();
                    view.setBackgroundResource(R.drawable.icon_page_dot_select);
                } else {
                    view.setBackgroundResource(R.drawable.icon_page_dot_normal);
                }
                pageView.addView(view);
            }
            // The previous listener is removed before a new one is added, so repeated refreshes
            // never stack listeners that would recolor dots twice.
            if (pageChangeListener != null) {
                viewpager.removeOnPageChangeListener(pageChangeListener);
            }
            pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Moves the selected look from the dot remembered in viewPagerNowPage to the
                    // newly selected page's dot.
                    pageView.getChildAt(viewPagerNowPage).setBackgroundResource(R.drawable.icon_page_dot_normal);
                    viewPagerNowPage = position;
                    pageView.getChildAt(position).setBackgroundResource(R.drawable.icon_page_dot_select);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
            viewpager.addOnPageChangeListener(pageChangeListener);
        }
    }

    @Override
    public void onItemClickListener(int pagePositon, int itemPositon) {
        // A cheap check first, then a second check inside the block. Only a tap that finds the
        // flag still true clears it and acts.
        if (canClick) {
            synchronized (canClick) {
                if (canClick) {
                    canClick = false;
                    if (!isSuccessInfo()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("tag", ".SpaceListTabFragment");
                        Intent in = new Intent(getActivity(), SelfInfoActivity.class);
                        in.putExtras(bundle);
                        getActivity().startActivity(in);
                    } else {
                        // Grid pages hold six spaces each, so page 1, item 2 maps to index 1 * 6 +
                        // 2 = 8 in joinSpaceList.
                        final QXSpace spaceInfo = joinSpaceList.get(pagePositon * 6 + itemPositon);
                        // Clearing the unread mark on the shared object and refreshing the grid
                        // removes the badge before the detail screen opens.
                        if (spaceInfo.getHasNews().equals(1)) {
                            spaceInfo.setHasNews(0);
                            xqViewPagerAdapter.notifyDataSetChanged();
                        }
                        Intent intent = new Intent(getActivity(), SpaceDetialActivity.class);
                        intent.putExtra("SPACE_ID", spaceInfo.getId().toString());
                        startActivity(intent);
                    }
                }
                // Sets the flag back after 500 ms, which ends the window in which further taps are
                // ignored.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        canClick = true;
                    }
                }, 500);
            }

        }
    }

    @Override
    public void onItemLongClickListener(int pagePositon, int itemPositon) {
        // The profile check runs at the long press and again when the sheet item is tapped.
        if (!isSuccessInfo()) {
            Bundle bundle = new Bundle();
            bundle.putString("tag", ".SpaceListTabFragment");
            Intent in = new Intent(getActivity(), SelfInfoActivity.class);
            in.putExtras(bundle);
            getActivity().startActivity(in);
        } else {
            final QXSpace spaceInfo = joinSpaceList.get(pagePositon * 6 + itemPositon);
            String top;
            // The sheet item's label follows the space's current top state: the first label pins
            // an unpinned space and the second unpins a pinned one.
            if (spaceInfo.getIsTop() == 0) {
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
                                    if (!isSuccessInfo()) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("tag", ".SpaceListTabFragment");
                                        Intent in = new Intent(getActivity(), SelfInfoActivity.class);
                                        in.putExtras(bundle);
                                        getActivity().startActivity(in);
                                    } else {
                                        SpaceTop(spaceInfo);
                                    }
                                }
                            }).show();
        }
    }


    private void SpaceTop(final QXSpace spaceInfo) {
        // Flips the pin state: isTop 0 gives |0 - 1| = 1 (pin) and isTop 1 gives 0 (unpin). The
        // same value chooses the success toast.
        final int type = Math.abs(spaceInfo.getIsTop() - 1);
        HubRequestHelper.topSpace(getActivity(), spaceInfo.getId(), type, new HubRequestHelper.OnDataBack<JSON>() {
            @Override
            public void onData(@NonNull JSON pData) {
                if (type == 0) {
                    Toast.makeText(getActivity(), "取消置顶成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "圈子置顶成功", Toast.LENGTH_SHORT).show();
                }
                // On success the local copy takes the new state and the server's topTime, is
                // written to the database, and the view is rebuilt from the database so the new
                // order appears.
                spaceInfo.setIsTop(type);
                spaceInfo.setTopTime(JSON.parseObject(pData.toJSONString()).getString("topTime"));
                XQSpaceDao.getInstance(getActivity()).updateSpace(spaceInfo);
                getSpaceListFromLocation();
            }

            @Override
            public void onFail(String code) {
                // A failed request only shows the code, and the space and database stay unchanged.
                ToastHelper.show(getActivity(), code);
            }
        });
    }

    @Override
    public void right() {
        if (!isSuccessInfo()) {
            Bundle bundle = new Bundle();
            bundle.putString("tag", ".SpaceListTabFragment");
            Intent in = new Intent(getActivity(), SelfInfoActivity.class);
            in.putExtras(bundle);
            getActivity().startActivity(in);
        } else {
            MobclickAgent.onEvent(getActivity(),"xq_menu");
            // Builds a new popup on each tap and keeps it in pop, so createSpace can dismiss the
            // last one shown.
            pop = createPopupWindow(getActivity());
            pop.showAsDropDown(baseActivity.getRightBtn(), 0, 0);
        }
    }

    /**
     * A profile passes when any one of name, sex or photo is non-null and non-empty. The check
     * reads a clone of the current user.
     */
    public boolean isSuccessInfo() {
        if (!isSuccesInfo) {
            QXUser userInfo = CurrentUser.getUser();
            userInfo = userInfo.clone();
            isSuccesInfo = ((userInfo.getName() != null && !"".equals(userInfo.getName())) || (userInfo.getSex() != null && !"".equals(userInfo.getSex())) || (userInfo.getPhoto() != null && !"".equals(userInfo.getPhoto())));
        }
        return isSuccesInfo;
    }

    @Override
    public void subRight() {

    }

    private PopupWindow createPopupWindow(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.mycircle_pop, null, false);
        View qrcode = view.findViewById(R.id.Linear_encode);
        View Linear_createcircle = view.findViewById(R.id.Linear_createcircle);
        View Linear_passwordjoinspace = view.findViewById(R.id.Linear_passwordjoinspace);
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background drawable is set so the popup can be dismissed by touches outside it and by
        // the back key.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);

        qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(),"xq_menu_qr");
                Intent mIntent = new Intent(context, EncodeActivity.class);
                startActivity(mIntent);
                if (pop.isShowing()) {
                    pop.dismiss();
                }
            }
        });

        Linear_createcircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // createSpace dismisses the popup itself, so this handler does not.
                createSpace("");
            }
        });

        Linear_passwordjoinspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                Intent mIntent = new Intent(context, SpacePasswordActivity.class);
                startActivity(mIntent);
            }
        });
        return pop;
    }

    public void onSearchClick(View view) {
        if (!isSuccessInfo()) {
            Bundle bundle = new Bundle();
            bundle.putString("tag", ".SpaceListTabFragment");
            Intent in = new Intent(getActivity(), SelfInfoActivity.class);
            in.putExtras(bundle);
            getActivity().startActivity(in);
        } else {
            String str = searchEditView.getText().toString();
            // Blank or whitespace-only input shows a hint instead of searching. Non-blank text is
            // passed on untrimmed and the field is cleared.
            if (!"".equals(str.trim())) {
                searchEditView.clearText();
                Intent mIntent = new Intent(getActivity(), SearchSpaceActivity.class);
                mIntent.putExtra("SEARCH_SPACE", str); // 要传递的数据;
                startActivity(mIntent);
            } else {
                searchEditView.clearFocus();
                hideKeyboard();
                Toast.makeText(getActivity(), "请输入搜索内容", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void createSpace(String type) {
        MobclickAgent.onEvent(getActivity(),"xq_new");
        // pop is null until the menu has been opened once, for example when a footer shortcut is
        // tapped first.
        if (pop != null) {
            if (pop.isShowing()) {
                pop.dismiss();
            }
        }
        // Without a logged-in user the login screen opens, and no profile check is made.
        if (CurrentUser.getUser() == null) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);
        } else {
            QXUser userInfo = CurrentUser.getUser();
            userInfo = userInfo.clone();
            // Repeats the profile rule from isSuccessInfo but reads the user fresh and does not
            // cache the result.
            if ((userInfo.getName() != null && !"".equals(userInfo.getName())) || (userInfo.getSex() != null && !"".equals(userInfo.getSex())) || (userInfo.getPhoto() != null && !"".equals(userInfo.getPhoto()))) {
                Intent in = new Intent();
                in.setClass(getActivity(), CreateCircleActivity.class);
                in.putExtra("SPACE_COVER", type);
                getActivity().startActivity(in);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("tag", ".SpaceListTabFragment");
                Intent in = new Intent(getActivity(), SelfInfoActivity.class);
                // The cover type goes along even when the user is sent to fill in the profile
                // first.
                in.putExtra("SPACE_COVER", type);
                in.putExtras(bundle);
                getActivity().startActivity(in);
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (!isSuccessInfo()) {
            Bundle bundle = new Bundle();
            bundle.putString("tag", ".SpaceListTabFragment");
            Intent in = new Intent(getActivity(), SelfInfoActivity.class);
            in.putExtras(bundle);
            getActivity().startActivity(in);
        } else {
            switch (v.getId()) {
                // Closing the footer by hand sets the same stored flag as refreshView, so the
                // footer stays gone on later launches.
                case R.id.footCloseView:
                    spaceListView.removeFooterView(mFooterView);
                    SharedPreferencesUtils.setSpaceListIsShowNavigationBar(baseActivity, "1");
                    break;
                case R.id.groupText:
                    // Each shortcut passes its own cover code to createSpace, and otherText passes
                    // an empty string.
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (canClick) {
            synchronized (canClick) {
                if (canClick) {
                    canClick = false;
                    if (!isSuccessInfo()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("tag", ".SpaceListTabFragment");
                        Intent in = new Intent(getActivity(), SelfInfoActivity.class);
                        in.putExtras(bundle);
                        getActivity().startActivity(in);
                    } else {
                        // Uses the ListView's own adapter, which includes the header views, so the
                        // position maps to the right followed space without subtracting the header
                        // count.
                        QXSpace spaceInfo = (QXSpace) parent.getAdapter().getItem(position);
                        Intent intent = new Intent(getActivity(), SpaceDetialActivity.class);
                        intent.putExtra("SPACE_ID", spaceInfo.getId().toString());
                        startActivity(intent);
                    }
                }
                // Re-enables taps after 500 ms, the same timing the grid handler uses.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        canClick = true;
                    }
                }, 500);
            }

        }

    }

    @Override
    protected void onSpaceInfoUpdated(String spaceId) {
        // Only sets the flag, so the reload waits for the next onResume and does not run while the
        // fragment is in the background.
        isRefresh = true;
    }

    @Override
    public void networkConnect() {
        // Called back by the network receiver registered in initView to hide the error banner once
        // a connection returns.
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void networkError() {
        errorView.setVisibility(View.VISIBLE);
    }
}
