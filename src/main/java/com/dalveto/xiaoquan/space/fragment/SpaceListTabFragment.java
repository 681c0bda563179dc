/*
 * Shows the user's spaces in a pull-to-refresh list. Refresh and load-more both go through
 * getSpaceList, which fills the shared spaceInfos list behind the adapter and advances the page
 * counter. A long press pins or unpins a space on the server and then reloads the list. The
 * footer, the empty view and the action-bar popup each offer entries for creating or finding a
 * space. The bar listener is registered in onResume and removed in onStop, and the static
 * isRefresh flag set while the view is built makes the next logged-in resume load the list.
 */
package com.dalveto.xiaoquan.space.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dalveto.xiaoquan.utils.ActionSheetDialog;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbOnListViewListener;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SpaceListTabFragment extends BaseFragment implements AbOnListViewListener, View.OnClickListener, BaseActivity.ActionBarListener {

    /**
     * Sent as the "tag" extra when the profile screen is opened from the create-space flow.
     */
    static final String TAG = ".SpaceListTabFragment";
    /**
     * Index sent for a fresh first page on refresh and on the empty-view retry; load-more sends
     * String.valueOf(page) instead.
     */
    public static final String NO_DATETIME = "1";
    private MainActivity mainActivity;
    /**
     * Next page to ask for on load-more. A pull refresh resets it to 1 and then increments it, so
     * after the first refresh it is 2.
     */
    public int page = 1;
    /**
     * Static, so all instances share it. It is cleared only once a refresh has actually started
     * for a logged-in user.
     */
    public static boolean isRefresh = false;
    /**
     * The popup made by the latest right() call. It stays null until the menu is first opened,
     * which is why mNewSpaceListener checks it for null.
     */
    private PopupWindow pop;

    private com.dalveto.xiaoquan.space.adapter.SpaceListAdapter spaceListAdapter;
    private AbPullListView spaceListView;
    /**
     * Backs the adapter. getSpaceList clears and appends to this same list and then calls
     * notifyDataSetChanged.
     */
    private List<QXSpace> spaceInfos;
    private ImageView emptyImageView;
    private View emptyLoading;
    private LinearLayout linear_create,linear_find;
    private LinearLayout empty_create,empty_find;

    @Override
    protected View initView(LayoutInflater inflater) {
        // The footer's create and find entries use the same listeners as the empty view and the
        // popup.
        View view = inflater.inflate(R.layout.fragment_spacelist, null);
        View footview = inflater.inflate(R.layout.circle_fotview,null);
        linear_create = (LinearLayout)footview.findViewById(R.id.linear_create);
        linear_find = (LinearLayout)footview.findViewById(R.id.linear_find);
        linear_create.setOnClickListener(mNewSpaceListener);
        linear_find.setOnClickListener(FindSpaceListener);
        initSpaceListView(view);
        spaceListView.addFooterView(footview);
        spaceListView.setAdapter(spaceListAdapter);
        return view;
    }

    @Override
    protected void onUserInfoUpdated() {
        // Scroll back to the top and reload, so the list matches the updated user.
        spaceListView.setSelection(0);
        spaceListView.autoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and removing it in onStop means right() only gets action-bar taps while
        // this tab is running.
        mainActivity.registBarListener(this);
        if (isRefresh) {
            // Without a user or with an empty token, the flag stays true, so a later resume tries
            // again.
            if (CurrentUser.getUser() != null && !"".equals(CurrentUser.getUser().getToken())) {
                spaceListView.autoRefresh();
                isRefresh = false;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mainActivity.unRegistBarListener();
    }

    /**
     * 圈子列表部分
     *
     * @param view
     */
    private void initSpaceListView(View view) {
        // Makes the first onResume after the view is built load the list.
        isRefresh = true;
        spaceListView = (AbPullListView) view.findViewById(R.id.spaceListview);
        spaceListView.setAbOnListViewListener(this);
        spaceInfos = new ArrayList<>();
        spaceListAdapter = new com.dalveto.xiaoquan.space.adapter.SpaceListAdapter(getActivity(), spaceInfos);
        // The list shows this view while it has no rows. It holds a retry image, a loading
        // indicator and its own create and find entries.
        emptyView = view.findViewById(R.id.emptyView);
        emptyImageView = (ImageView) emptyView.findViewById(R.id.emptyImageView);

        empty_create = (LinearLayout)emptyView.findViewById(R.id.linear_create);
        empty_create.setOnClickListener(mNewSpaceListener);
        empty_find = (LinearLayout)emptyView.findViewById(R.id.linear_find);
        empty_find.setOnClickListener(FindSpaceListener);

        emptyLoading = emptyView.findViewById(R.id.emptyLoading);

        spaceListView.setEmptyView(emptyView);

        spaceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(getActivity(), "xq_enter");
                // Rows are offset by one, so position p reads spaceInfos[p - 1]. With three
                // spaces, positions 1 to 3 map to indices 0 to 2, and positions past the list
                // size, such as the footer, are ignored.
                if (position <= spaceInfos.size()) {
                    QXSpace spaceInfo = spaceInfos.get(position - 1);
                    // Clears the new-content flag only locally and redraws. No request is sent
                    // here.
                    if (spaceInfo.getHasNews().equals(1)) {
                        spaceInfo.setHasNews(0);
                        spaceListAdapter.notifyDataSetChanged();
                    }
                }
            }


        });

        spaceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same one-row offset as the item click above.
                position = position - 1;
                if (position < spaceInfos.size()) {
                    final QXSpace spaceInfo = spaceInfos.get(position);
                    String top = "";
                    // isTop 0 means not pinned, so the sheet offers "pin to top"; any other value
                    // offers "cancel pin".
                    if (spaceInfo.getIsTop() == 0) {
                        top = "置顶";
                    } else {
                        top = "取消置顶";
                    }
                    ActionSheetDialog dialog = new ActionSheetDialog(getActivity());
                    dialog.builder().setCancelable(true).setCanceledOnTouchOutside(true)
                            .addSheetItem(top, ActionSheetDialog.SheetItemColor.Lan, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // Reads isTop again when tapped and sends 1 to pin or 0 to
                                    // unpin.
                                    if (spaceInfo.getIsTop() == 0) {
                                        SpaceTop(spaceInfo.getId(), 1);
                                    } else {
                                        SpaceTop(spaceInfo.getId(), 0);
                                    }

                                }
                            }).show();
                }
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
        emptyImageView.setOnClickListener(this);
    }

    /**
     * 设置或取消圈子置顶
     */
    private void SpaceTop(long spaceid, final int type) {
        // Sends the pin request. On success it shows a toast chosen by type and reloads the list.
        // On failure, code "10060" shows a no-permission toast and any other code shows a generic
        // failure toast.
        HubRequestHelper.topSpace(getActivity(), spaceid, type
                , new HubRequestHelper.OnDataBack<JSON>() {
            @Override
            public void onData(@NonNull JSON pData) {
                if (type == 0) {
                    Toast.makeText(getActivity(), "取消置顶成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "圈子置顶成功", Toast.LENGTH_SHORT).show();
                }

                // The local QXSpace is not changed, so the new pin state and order come only from
                // this reload.
                spaceListView.autoRefresh();
            }

            @Override
            public void onFail(String code) {
                if (code.equals("10060")) {
                    Toast.makeText(getActivity(), "您没有权限哦", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "置顶失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取圈子列表
     *
     * @param index
     */
    private void getSpaceList(final String index) {
        // index is sent as the page to fetch, and the "space_arr" string of the response is parsed
        // into QXSpace objects.
        HubRequestHelper.getBrandSpaceList(getActivity(), index, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(JSONObject pData) {
                List<QXSpace> infos = JSON.parseArray(pData.getString("space_arr"), QXSpace.class);

                if (infos.size() >= 0) {
                    // A pull refresh replaces the list instead of appending to it. page goes to 1
                    // and then to 2 below, so the next load-more asks for "2"; each load-more
                    // response moves page up by one.
                    if (spaceListView.ismPullRefreshing()) {
                        spaceInfos.clear();
                        page = 1;
                    }
                    ++page;
                    spaceInfos.addAll(infos);
                    spaceListAdapter.notifyDataSetChanged();
                }
                // Success and failure both end by updating the empty view and stopping both
                // indicators, so no spinner is left running after an error.
                changeEmptyView(false);
                spaceListView.stopRefresh();
                spaceListView.stopLoadMore();
            }

            @Override
            public void onFail(String code) {
                changeEmptyView(false);
                spaceListView.stopRefresh();
                spaceListView.stopLoadMore();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity; any other host makes this cast throw when the fragment is
        // attached.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onRefresh() {
        getSpaceList(NO_DATETIME);
    }

    @Override
    public void onLoadMore() {
        // Sends the current page, which the last successful response has already advanced.
        getSpaceList(String.valueOf(page));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.emptyImageView:
                // Tapping the empty-state image retries the load.
                changeEmptyView(true);
                break;
        }
    }

    private View emptyView;

    /**
     * Acts only while the list is empty. With true it resets page, asks for the first page and
     * swaps the image for the loading indicator. With false it shows the image again. A non-empty
     * list is left untouched.
     */
    private void changeEmptyView(boolean emptyIsLoading) {
        if (spaceInfos.size() <= 0) {
            if (emptyIsLoading) {
                page = 1;
                getSpaceList(NO_DATETIME);
                emptyImageView.setVisibility(View.GONE);

                emptyLoading.setVisibility(View.VISIBLE);
            } else {
                emptyImageView.setVisibility(View.VISIBLE);

                emptyLoading.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void right() {
        MobclickAgent.onEvent(getActivity(), "xq_menu");
        // A new popup is built on every tap and replaces the pop reference.
        pop = createPopupWindow(getActivity());
        pop.showAsDropDown(mainActivity.getRightBtn(), 0, 0);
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

        // A background drawable, together with outside-touchable and focusable, lets a tap outside
        // the popup or Back dismiss it on older Android versions.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "xq_menu_qr");
                Intent mIntent = new Intent(context, EncodeActivity.class);
                startActivity(mIntent);

                if (pop.isShowing())
                    pop.dismiss();
            }

        });

        // The create entry reuses mNewSpaceListener, which dismisses pop itself.
        Linear_createcircle.setOnClickListener(mNewSpaceListener);

        Linear_passwordjoinspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop.isShowing())
                    pop.dismiss();
                Intent mIntent = new Intent(context, SpacePasswordActivity.class);
                startActivity(mIntent);
            }
        });

        return pop;
    }
    /**
     * No user opens login. A user whose name, sex and photo are all null or empty is sent to the
     * profile screen first; anyone else goes to space creation. For example, a user with only a
     * name set goes straight to creation.
     */
    private final View.OnClickListener mNewSpaceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(getActivity(), "xq_new");
            if (pop != null && pop.isShowing())
                pop.dismiss();


            if (CurrentUser.getUser() == null) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
            } else {

                QXUser userInfo = CurrentUser.getUser().clone();

                if ((userInfo.getName() == null || "".equals(userInfo.getName())) &&
                        (userInfo.getSex() == null || "".equals(userInfo.getSex())) &&
                        (userInfo.getPhoto() == null || "".equals(userInfo.getPhoto()))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("tag", SpaceListTabFragment.TAG);
                    Intent in = new Intent(getActivity(), SelfInfoActivity.class);
                    in.putExtras(bundle);
                    getActivity().startActivity(in);

                } else {
                    Intent in = new Intent();
                    in.setClass(getActivity(), CreateCircleActivity.class);
                    getActivity().startActivity(in);
                }
            }
        }
    };

    /**
     * Opens space search from the footer or the empty view.
     */
    private final View.OnClickListener FindSpaceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(getActivity(), "xq_find");
            Intent intent = new Intent();
            intent.setClass(getActivity(), SearchSpaceActivity.class);
            getActivity().startActivity(intent);
        }
    };
}
