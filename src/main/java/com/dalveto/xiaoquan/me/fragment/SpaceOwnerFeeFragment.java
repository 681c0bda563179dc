/*
 * Shows space-owner fee records as a paged pull-to-refresh list in GiftDetailAdapter mode 3, with
 * a total above the list and a drop-down popup tied to the owner's spaces. onRefresh and
 * onLoadMore page through getSpaceOwnerFeeList, while getSpaceList fills qxSpaceList on resume or
 * on a tap. getPopWindow builds the popup lazily on first show, and builds it again after the
 * popup's bottom button closes it. The showPop arrow is thr_down while the popup is open and
 * returns to thr_up on dismiss.
 */
package com.dalveto.xiaoquan.me.fragment;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseFragment;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.me.adapter.GiftDetailAdapter;
import com.dalveto.xiaoquan.model.QXGiftHistoryRecord;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.StringUtil;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbOnListViewListener;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullListView;

import java.util.ArrayList;
import java.util.List;

public class SpaceOwnerFeeFragment extends BaseFragment
        implements AbOnListViewListener {

    /**
     * rootView is kept because the popup's height is computed from it.
     */
    private View showView, rootView;
    private PopupWindow popupWindow;
    private ImageView showPop, popbottom;
    private TextView totalText;
    private LayoutInflater inflater;
    private AbPullListView listView, popListview;
    /**
     * Filled only by getSpaceList, which replaces its contents. The popup is offered only once
     * this list has entries.
     */
    private List<QXSpace> qxSpaceList;
    private List<QXGiftHistoryRecord> feeList;
    private GiftDetailAdapter adapter;
    /**
     * Next page to request; reset to 1 by onRefresh, advanced after each non-empty page.
     */
    private int page = 1;
    private static final int FEE_TYPE = 3;

    @Override
    protected View initView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_space_owner_fee, null);

        totalText = (TextView) rootView.findViewById(R.id.totalText);
        listView = (AbPullListView) rootView.findViewById(R.id.listview);
        showView = rootView.findViewById(R.id.showView);
        showPop = (ImageView) rootView.findViewById(R.id.showPop);

        this.inflater = inflater;
        initData();
        return rootView;
    }

    private void initData() {
        feeList = new ArrayList<>();
        qxSpaceList = new ArrayList<>();
        adapter = new GiftDetailAdapter(getActivity(), feeList, FEE_TYPE);
        listView.setAdapter(adapter);
        listView.setAbOnListViewListener(this);

        showView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no spaces loaded, the tap only starts the fetch and the popup is not shown;
                // a later tap opens it once the list is filled.
                if (qxSpaceList.size() < 1) {
                    getSpaceList();
                } else {
                    getPopWindow().showAsDropDown(showView);
                    showPop.setImageResource(R.mipmap.thr_down);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (feeList.size() < 1) {
            listView.autoRefresh();
        }

        if (qxSpaceList.size() < 1) {
            getSpaceList();
        }
    }

    private void getSpaceOwnerFeeList() {
        // Sends the current page and an empty string with the request.
        HubRequestHelper.getSpaceOwnerFeeList(getActivity(), page, "", new HubRequestHelper.OnDataBack<JSONObject>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onData(@NonNull JSONObject pData) {
                if (listView.ismPullRefreshing() || page == 1) {
                    feeList.clear();
                    adapter.notifyDataSetChanged();
                }

                List<QXGiftHistoryRecord> list = JSON.parseArray(pData.getString("feeList"), QXGiftHistoryRecord.class);
                if (list.size() > 0) {
                    // The total is read from the response's "total" field only when the page has
                    // records, so an empty page leaves the last total on screen.
                    totalText.setText(StringUtil.decimalFormat(pData.getLong("total")));
                    feeList.addAll(list);
                    adapter.notifyDataSetChanged();
                    // E.g. page 1 with 20 records moves page to 2; an empty reply keeps it, so
                    // load-more asks again.
                    page++;
                }
                listView.stopLoadMore();
                listView.stopRefresh();
            }

            @Override
            public void onFail(String code) {
                // No message here: the spinners just stop and page stays, so a retry asks for the
                // same page.
                listView.stopLoadMore();
                listView.stopRefresh();
            }
        });
    }

    private void getSpaceList() {
        HubRequestHelper.getUserAsSpaceOwnerHistory(getActivity(), new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                // Cleared first so a repeated fetch replaces the spaces rather than doubling them.
                qxSpaceList.clear();
                qxSpaceList.addAll(JSON.parseArray(pData.getString("list"), QXSpace.class));
            }

            // A failure leaves qxSpaceList as it was, so the next tap or resume asks again while
            // it is empty.
            @Override
            public void onFail(String code) {

            }
        });
    }

    @Override
    public void onRefresh() {
        page = 1;
        getSpaceOwnerFeeList();
    }

    @Override
    public void onLoadMore() {
        getSpaceOwnerFeeList();
    }

    private void initPopWindow() {
        View popupView = inflater.inflate(R.layout.pop_gift_detail, null);
        // The popup is as wide as its parent and 60% of the root's current height, e.g. 1000 px
        // gives 600; true makes it focusable, so a touch outside closes it.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, (int) (rootView.getHeight() * 0.6), true);
        popListview = (AbPullListView) popupView.findViewById(R.id.popListview);
        popbottom = (ImageView) popupView.findViewById(R.id.popbottom);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.AnimationFade);

        popbottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((popupWindow != null) && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    // Nulling here makes getPopWindow build a fresh popup next time; an
                    // outside-touch dismiss keeps the same instance.
                    popupWindow = null;
                }
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showPop.setImageResource(R.mipmap.thr_up);
            }
        });
    }

    private PopupWindow getPopWindow() {
        // Builds the popup on first use; rootView must already be laid out, or the 60% height
        // comes out as zero.
        if (null == popupWindow) {
            initPopWindow();
        }
        return popupWindow;
    }
}
