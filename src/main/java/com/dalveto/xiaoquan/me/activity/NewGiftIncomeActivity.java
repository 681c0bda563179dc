/*
 * Shows one space's gift transactions for a chosen month as two ranked lists, received and sent,
 * which share a single ListView by swapping adapters. Setup adds two header views to the list: a
 * month picker showing the tab's total, and a tab row. A sticky copy of the tab row appears once
 * the list scrolls past the first header. A pull-down refresh resets both page counters and
 * requests both lists, while a footer load requests the next page of whichever tab is active. The
 * field flagPositon marks the active tab and is read by both request callbacks, the click handler
 * and the adapter, so it decides which total is shown and which column label rows use.
 */
package com.dalveto.xiaoquan.me.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXGift;
import com.dalveto.xiaoquan.space.activity.XQCommissionSetActivity;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.PostDetailPopupWindow;
import com.dalveto.xiaoquan.utils.StringUtil;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullToRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class NewGiftIncomeActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
        AbPullToRefreshView.OnFooterLoadListener, View.OnClickListener, AbsListView.OnScrollListener {

    private ListView Listview;
    /**
     * Two pairs of tab buttons: reciverSBtn and sendSBtn come from the activity layout's sticky
     * tab row, and reciverBtn and sendBtn from the tab header added to the list. A click checks
     * both buttons of a pair so the two rows stay in step.
     */
    private RadioButton reciverBtn, sendBtn, reciverSBtn, sendSBtn;
    /**
     * The backing lists are owned here and handed to the adapters by reference, so the callbacks
     * change them in place and then call notifyDataSetChanged.
     */
    private List<QXGift> giftReciverList = new ArrayList<QXGift>();
    private List<QXGift> giftSendList = new ArrayList<QXGift>();
    private GiftIncomeAdapter reciverGiftAdapter, sendGiftAdapter;
    /**
     * Next page to request for each tab, starting at 1. A header refresh resets it to 1, and it
     * only advances when a page returns at least one item.
     */
    private int RecivepageNumber = 1, SendpageNumber = 1;
    private AbPullToRefreshView giftRefreshView;
    /**
     * Time range sent with every request, as produced by StringUtil.getTimestamp from a year-month
     * label. onCreate and the month picker replace it.
     */
    private String startTime = "", endTime = "";
    /**
     * true while the received tab is active, false for the sent tab.
     */
    private boolean flagPositon = true;
    /**
     * Last totals the server reported for each tab, kept so that switching tabs can show a total
     * without a new request.
     */
    private long reciveTotal = 0, sendTotal = 0;
    private String spaceId;
    private TextView time_txt, price_txt;
    /**
     * Month shown at startup. The picker opens on these values, and the picker callback offsets
     * from them rather than from the last pick.
     */
    private int year, month;
    private RelativeLayout time_lay;
    private View switchTabView;
    private View getGift_income_Tablehead, gift_income_Timehead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_gift_income_layout);
        intview();
    }

    private void intview() {
        createActionBar().createLeftBtn().createMainTitle("礼物流水").
                createRightMainBtn(R.mipmap.btn_setting_black);
        reciverSBtn = (RadioButton) findViewById(R.id.reciverSBtn);
        reciverSBtn.setOnClickListener(this);
        sendSBtn = (RadioButton) findViewById(R.id.sendSBtn);
        sendSBtn.setOnClickListener(this);

        gift_income_Timehead = View.inflate(this, R.layout.giftincome_selecttime_layout, null);
        time_lay = (RelativeLayout) gift_income_Timehead.findViewById(R.id.time_lay);
        time_lay.setOnClickListener(this);
        time_txt = (TextView) gift_income_Timehead.findViewById(R.id.time_txt);
        price_txt = (TextView) gift_income_Timehead.findViewById(R.id.price_txt);
        switchTabView = findViewById(R.id.switchTabView);

        getGift_income_Tablehead = View.inflate(this, R.layout.giftincome_table_layout, null);
        reciverBtn = (RadioButton) getGift_income_Tablehead.findViewById(R.id.reciverSBtn);
        reciverBtn.setOnClickListener(this);
        sendBtn = (RadioButton) getGift_income_Tablehead.findViewById(R.id.sendSBtn);
        sendBtn.setOnClickListener(this);

        Listview = (ListView) findViewById(R.id.listview);
        // Header order matters: the month picker is list position 0 and the tab row position 1,
        // which onScroll relies on.
        Listview.addHeaderView(gift_income_Timehead);
        Listview.addHeaderView(getGift_income_Tablehead);

        giftRefreshView = (AbPullToRefreshView) findViewById(R.id.giftRefreshView);
        giftRefreshView.setOnHeaderRefreshListener(this);
        giftRefreshView.setOnFooterLoadListener(this);
        Listview.setOnScrollListener(this);

        // spaceId is sent with every list request and passed on to the settings screen.
        spaceId = getIntent().getStringExtra("SPACE_ID");
        String spaceName = getIntent().getStringExtra("SPACE_NAME");
        if (spaceName != null) {
            createSubTitle(spaceName);
        }


        reciverGiftAdapter = new GiftIncomeAdapter(this, giftReciverList);
        sendGiftAdapter = new GiftIncomeAdapter(this, giftSendList);
        // The received tab is shown first, matching the initial true of flagPositon.
        Listview.setAdapter(reciverGiftAdapter);

        // 获取当前年月
        year = StringUtil.getYear();
        month = StringUtil.getMonth();
        // The range runs from the label for the current month to the label built by adding 1 to
        // month.
        startTime = StringUtil.getTimestamp(year + "年" + month + "月");
        endTime = StringUtil.getTimestamp(year + "年" + (month + 1) + "月");
        time_txt.setText(year + "年" + month + "月");

        // Puts the refresh view into its header refreshing state; the two list requests themselves
        // are issued from onHeaderRefresh.
        giftRefreshView.headerRefreshing();
    }

    /**
     * 礼物收到的流水列表
     */
    private void giftReciveIncomeList() {
        // Requests the received list with type "2" for the current page and time range; the sent
        // list uses "1".
        HubRequestHelper.spaceGiftStatisticsList(this, spaceId, RecivepageNumber, startTime, endTime, 2 + "", new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(JSONObject pData) {
                String total = pData.getString("total");
                // total must be a numeric string, since parseLong throws on anything else. It is
                // stored even while the other tab is showing, so a later tab switch can display
                // it.
                reciveTotal = Long.parseLong(total);
                if (flagPositon) price_txt.setText(StringUtil.decimalFormat(reciveTotal));
                List<QXGift> qx = JSON.parseArray(pData.getString("list"), QXGift.class);
                // A pull refresh or a page-1 request replaces the list, and other pages append.
                // The clear runs before the empty check, so a refresh that returns nothing empties
                // the list.
                if (giftRefreshView.ismPullRefreshing() || RecivepageNumber == 1) giftReciverList.clear();
                // The counter advances only on a non-empty page. Example: pages 1 and 2 return
                // items and page 3 returns none, so RecivepageNumber stays 3 and each further load
                // asks for page 3 again.
                if (qx.size() > 0) {
                    RecivepageNumber += 1;
                    giftReciverList.addAll(qx);
                }
                reciverGiftAdapter.notifyDataSetChanged();
                // Both the refresh and the load-more indicators are finished on every outcome,
                // because either gesture may have started this request.
                stopRefreshOrLoadmore();
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(NewGiftIncomeActivity.this, code);
                stopRefreshOrLoadmore();
            }
        });


    }

    /**
     * 礼物送出的流水列表
     */
    private void giftSendIncomeList() {
        // Same flow as the received request, using the sent tab's counter, list and adapter.
        HubRequestHelper.spaceGiftStatisticsList(this, spaceId, SendpageNumber, startTime, endTime, 1 + "", new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(JSONObject pData) {
                String total = pData.getString("total");
                sendTotal = Long.parseLong(total);
                if (!flagPositon) price_txt.setText(StringUtil.decimalFormat(sendTotal));
                List<QXGift> qx = JSON.parseArray(pData.getString("list"), QXGift.class);
                if (giftRefreshView.ismPullRefreshing() || SendpageNumber == 1) giftSendList.clear();
                if (qx.size() > 0) {
                    SendpageNumber += 1;
                    giftSendList.addAll(qx);
                }
                sendGiftAdapter.notifyDataSetChanged();
                stopRefreshOrLoadmore();
            }


            @Override
            public void onFail(String code) {
                ToastHelper.show(NewGiftIncomeActivity.this, code);
                stopRefreshOrLoadmore();
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Either button of a pair selects that tab: both buttons get checked, the stored total is
        // shown and the list swaps adapters without a new request.
        switch (v.getId()) {
            case R.id.leftBtn:
                finish();
                break;
            case R.id.reciverSBtn:
            case R.id.reciverBtn:
                reciverSBtn.setChecked(true);
                reciverBtn.setChecked(true);
                flagPositon = true;
                price_txt.setText(StringUtil.decimalFormat(reciveTotal));
                // Setting the adapter again rebinds every row, so the rows pick up the label for
                // the new flagPositon.
                Listview.setAdapter(reciverGiftAdapter);
                break;
            case R.id.sendSBtn:
            case R.id.sendBtn:
                sendSBtn.setChecked(true);
                sendBtn.setChecked(true);
                flagPositon = false;
                price_txt.setText(StringUtil.decimalFormat(sendTotal));
                Listview.setAdapter(sendGiftAdapter);
                break;
            case R.id.time_lay:
                // The picker opens at the startup year and month. It reports the chosen label
                // together with notice, which selects how endTime is offset.
                PostDetailPopupWindow.selectTimePop(this, year, month, new PostDetailPopupWindow.PopupWindowSelectListener() {
                    @Override
                    public void pop_selectposition(int notice, String select_time) {
                        int m_year = year, m_month = month;
                        time_txt.setText(select_time);
                        // The chosen label becomes the start of the range.
                        startTime = StringUtil.getTimestamp(select_time);
                        // notice 1 moves the end label one month later, 3 one month earlier and 2
                        // keeps it, all counted from the stored year and month.
                        switch (notice) {
                            case 1: //下一月
                                m_month = m_month + 1;
                                break;
                            case 2:
                                break;
                            case 3://上一月
                                m_month = m_month - 1;
                                break;
                        }
                        // Month roll-over: month 12 plus one gives 13, which becomes month 1 of
                        // the next year, and month 1 minus one gives 0, which becomes month 12 of
                        // the previous year.
                        if (m_month == 0) {
                            m_month = 12;
                            m_year = m_year - 1;
                        }
                        if (m_month == 13) {
                            m_month = 1;
                            m_year = m_year + 1;
                        }
                        endTime = StringUtil.getTimestamp(m_year + "年" + m_month + "月");
                        // The new range is loaded through the same header refresh used at startup.
                        giftRefreshView.headerRefreshing();
                    }
                }).showAsDropDown(time_lay, -60, 10);
                break;
        }
    }

    @Override
    protected void barRightClick() {
        super.barRightClick();
        // The settings button opens the commission settings screen for the same space.
        Intent intent = new Intent(this, XQCommissionSetActivity.class);
        intent.putExtra("SPACE_ID", spaceId);
        startActivity(intent);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Both counters go back to 1 before the requests, so each callback clears its list before
        // adding the first page.
        RecivepageNumber = 1;
        SendpageNumber = 1;
        giftReciveIncomeList();
        giftSendIncomeList();
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Load-more only fetches the tab being viewed; the other tab keeps its counter until its
        // own load or the next refresh.
        if (flagPositon) giftReciveIncomeList();
        else giftSendIncomeList();

    }

    /**
     * Called from every callback. It ends both states because the callback does not track which
     * gesture started the request.
     */
    private void stopRefreshOrLoadmore() {
        giftRefreshView.onFooterLoadFinish();
        giftRefreshView.onHeaderRefreshFinish();
    }

    /**
     * Binds rows for one tab's list. It reads the activity's flagPositon, so a row's label follows
     * the tab that is active when the row is bound.
     */
    class GiftIncomeAdapter extends BaseAdapter {
        private List<QXGift> mList;
        private Context mContext;

        public GiftIncomeAdapter(Context context, List<QXGift> list) {
            mList = list;
            mContext = context;
        }

        @Override
        public int getCount() {
            // An empty list still reports one row, so the title bar with its column label shows
            // while getView hides the content part.
            return mList.size() == 0 ? 1 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the data, such as the single placeholder row of an empty list, return
            // 0 instead of an item.
            return mList != null && position < mList.size() ? mList.get(position) : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflation and view lookups happen only for new rows; recycled rows reuse the holder
            // stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.gift_income_item, null);
                holder = new ViewHolder();
                holder.userImage = (CircleImageView) convertView.findViewById(R.id.userImage);
                holder.userNameText = (TextView) convertView.findViewById(R.id.userNameText);
                holder.num_txt = (TextView) convertView.findViewById(R.id.num_txt);
                holder.price_txt = (TextView) convertView.findViewById(R.id.price_txt);
                holder.title_lay = (RelativeLayout) convertView.findViewById(R.id.title_lay);
                holder.left_txt = (TextView) convertView.findViewById(R.id.left_txt);
                holder.show_content = (RelativeLayout) convertView.findViewById(R.id.show_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //接收到的的礼物标题
            if (flagPositon) {
                holder.left_txt.setText("受赠人");
                // Only the first row shows the title bar, so it acts as the column header above
                // the ranking.
                if (position == 0) holder.title_lay.setVisibility(View.VISIBLE);
                else holder.title_lay.setVisibility(View.GONE);
            } else {//发送出去的礼物标题
                holder.left_txt.setText("赠送人");
                if (position == 0) holder.title_lay.setVisibility(View.VISIBLE);
                else holder.title_lay.setVisibility(View.GONE);
            }

            // A position beyond the data only occurs for the placeholder row of an empty list.
            if (position < mList.size()) {
                holder.show_content.setVisibility(View.VISIBLE);
                QXGift item = mList.get(position);
                // The top three ranks get larger numbers. Both branches set the size so that
                // recycled rows do not keep an old size.
                if (position < 3) holder.num_txt.setTextSize(35);
                else holder.num_txt.setTextSize(15);
                // The rank is position plus one, so position 0 shows 1.
                holder.num_txt.setText(position + 1 + "");
                ImageLoader.getInstance().displayImage(item.getImage(), holder.userImage, ImageUtil.options);
                holder.userNameText.setText(item.getName());
                holder.price_txt.setText(StringUtil.decimalFormat(item.getPrice()) + " 元");
            } else {
                holder.show_content.setVisibility(View.GONE);
            }


            return convertView;
        }


        class ViewHolder {
            CircleImageView userImage;
            TextView userNameText, num_txt, price_txt, left_txt;
            RelativeLayout title_lay, show_content;
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // firstVisibleItem counts header views, so it reaches 1 once the month picker header
        // scrolls off and the in-list tab row is at the top. The sticky tab row then takes its
        // place.
        if (firstVisibleItem >= 1) {
            switchTabView.setVisibility(View.VISIBLE);
        } else {
            switchTabView.setVisibility(View.GONE);
        }
    }
}
