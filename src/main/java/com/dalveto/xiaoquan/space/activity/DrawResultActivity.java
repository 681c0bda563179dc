/*
 * Shows the result page of one draw box in a space: a header with the sender, progress text and
 * drawn content, above a paged pull-to-refresh list of who drew what. The space and box ids come
 * from the launching intent. A refresh first loads the box details into goldBoxInfo and the
 * header, and only when that succeeds does it request the first page of records. Loading more
 * requests the page held in the page counter. The list adapter reads goldBoxInfo to turn each
 * record's ballot type into text, and leaves the draw content unset while goldBoxInfo is null.
 */
package com.dalveto.xiaoquan.space.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXDrawBox;
import com.dalveto.xiaoquan.model.QXGoldBox;
import com.dalveto.xiaoquan.space.adapter.CommonAdapter;
import com.dalveto.xiaoquan.space.adapter.ViewHolder;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbOnListViewListener;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the list's refresh and load-more callbacks. Both end in getRobWordsBoxRecordList,
 * which appends into dataList, the same list the adapter was built on, so notifying the adapter is
 * enough to show new rows.
 */
public class DrawResultActivity extends BaseActivity implements AbOnListViewListener {
    private AbPullListView drawHistoryList;
    private List<QXDrawBox> dataList; //数据
    private CommonAdapter drawListAdapter;
    private TextView box_title;
    private TextView box_title2;
    private TextView box_content;
    private TextView robTipStr;
    /**
     * Box id from the KEY_BOX_ID extra. Every request on this screen sends it together with
     * mSpaceId.
     */
    private String boxId;
    private String mSpaceId;
    private ImageView backBtn;
    private CircleImageView circle_myprofile;
    /**
     * Box details from the last successful getGoldBoxInfo, null until then. Both the header and
     * each row's ballot text read its ballot array.
     */
    private QXGoldBox goldBoxInfo;
    /**
     * Next page number to request on load more. A refresh resets it to 1 and each non-empty
     * response adds one, so after a refresh that returns rows it holds 2.
     */
    private int page = 1;
    private LinearLayout bg_lay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_result);
        initView();
        initData();
    }

    /**
     * Reads the intent ids, builds the adapter over dataList and attaches the header; initData
     * runs after this because it uses the list built here.
     */
    private void initView() {
        mSpaceId = getIntent().getStringExtra("SPACE_ID");
        boxId = getIntent().getStringExtra("KEY_BOX_ID");
        dataList = new ArrayList<>();
        drawHistoryList = (AbPullListView) findViewById(R.id.draw_history_list);
        drawListAdapter = new CommonAdapter<QXDrawBox>(this, dataList, R.layout.draw_list_item) {
            @Override
            public void convert(ViewHolder helper, QXDrawBox item) {
                TextView mMemberName = helper.getView(R.id.member_name);
                TextView robTime = helper.getView(R.id.rob_time);
                TextView drawContent = helper.getView(R.id.draw_content);
                CircleImageView memberHead = helper.getView(R.id.member_head);
                mMemberName.setText(item.getName());
                // Server time comes as "yyyy-MM-dd HH:mm:ss" and is shown as "MM/dd HH:mm". If
                // parsing fails, the time text is cleared.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                try {
                    Date date = dateFormat.parse(item.getTime());
                    SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM/dd HH:mm", Locale.US);
                    robTime.setText(dateFormat1.format(date));
                } catch (ParseException e) {
                    robTime.setText("");
                    e.printStackTrace();
                }
                ImageLoader.getInstance().displayImage(item.getImage(), memberHead, ImageUtil.options);
                int ballotType = item.getBallotType();
                // Ballot types are 1-based indexes into the box's ballot array, and types of 0 or
                // less fall back to the first entry. For example, type 3 shows ballotArr[2] and
                // type 0 shows ballotArr[0].
                if (goldBoxInfo != null && goldBoxInfo.getBallotArr() != null && goldBoxInfo.getBallotArr().length > 0){
                    int flag;
                    if (ballotType - 1 < 0){
                        flag = 0;
                    }else {
                        flag = ballotType - 1;
                    }
                    drawContent.setText("" + goldBoxInfo.getBallotArr()[flag]);
                }
            }
        };
        drawHistoryList.setAdapter(drawListAdapter);
        // The header is inflated without a parent and added with isSelectable false, so it scrolls
        // with the list but is not treated as a selectable row.
        View v = LayoutInflater.from(this).inflate(R.layout.hearder_draw_result, null);
        circle_myprofile = (CircleImageView) v.findViewById(R.id.circle_myprofile);
        box_title = (TextView) v.findViewById(R.id.box_title);
        box_title2 = (TextView) v.findViewById(R.id.box_title2);
        bg_lay = (LinearLayout) v.findViewById(R.id.bg_lay) ;
        box_content = (TextView) v.findViewById(R.id.box_content);
        robTipStr = (TextView) v.findViewById(R.id.robTipStr);
        drawHistoryList.addHeaderView(v, null, false);
        drawHistoryList.setAbOnListViewListener(this);

        backBtn = (ImageView) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initData() {
        drawHistoryList.autoRefresh();
    }

    /**
     * Requests one page of draw records and parses the response's "list" array into QXDrawBox
     * items. Both callbacks stop the refresh and load-more indicators so the list does not stay in
     * a loading state.
     */
    public void getRobWordsBoxRecordList(int pageNumber) {
        HubRequestHelper.getRobWordsBoxRecordList(DrawResultActivity.this, mSpaceId, boxId, pageNumber, new HubRequestHelper.OnDataBack<JSONObject>() {

            @Override
            public void onData(@NonNull JSONObject pData) {
                List<QXDrawBox> tList = JSON.parseArray(pData.getString("list"), QXDrawBox.class);
                // A pull refresh replaces the rows: old rows are dropped and paging restarts from
                // 1 before the new page is counted.
                if (drawHistoryList.ismPullRefreshing()) {
                    dataList.clear();
                    page = 1;
                }
                // Only a non-empty page advances the counter, so an empty last page makes the next
                // load more ask for that same page again.
                if (tList != null && tList.size() > 0) {
                    page++;
                }
                if (tList != null) {
                    // A null parse result adds nothing, but the adapter is still notified and the
                    // indicators are still stopped below.
                    dataList.addAll(tList);
                }
                drawListAdapter.notifyDataSetChanged();
                drawHistoryList.stopRefresh();
                drawHistoryList.stopLoadMore();
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(DrawResultActivity.this, code);
                drawHistoryList.stopRefresh();
                drawHistoryList.stopLoadMore();
            }
        });
    }

    /**
     * Loads the box details and fills the header, then chains the first record page, so records
     * are fetched only after goldBoxInfo is set for the adapter.
     */
    private void getGoldBoxInfo() {
        HubRequestHelper.getRobRecordByBoxId(DrawResultActivity.this, mSpaceId, boxId, new HubRequestHelper.OnDataBack<JSONObject>() {

            @Override
            public void onData(@NonNull JSONObject pData) {
                goldBoxInfo = JSON.toJavaObject(pData, QXGoldBox.class);
                if (goldBoxInfo != null) {
                    ImageLoader.getInstance().displayImage(goldBoxInfo.getSenderImage(), circle_myprofile, ImageUtil.options);
                    box_title.setText(goldBoxInfo.getSenderName() + " 发起的拼手气活动");
                    // The progress text has three cases. With no bags left it shows the total and
                    // timeBitween with a finished note. Otherwise an overdue flag of "1" shows it
                    // as expired. Otherwise it shows drawn over total, e.g. 10 total and 4 left
                    // gives "已抽6/10份".
                    if (goldBoxInfo.getLeftBagCount() == 0) {
                        robTipStr.setText("共" + goldBoxInfo.getTotalBagCount() + "份，" + " " + goldBoxInfo.getTimeBitween() + "已抽完");
                    }else {
                        if ("1".equals(goldBoxInfo.getIsOverDue())){
                            robTipStr.setText("拼手气已失效");
                        }else {
                            robTipStr.setText("共" + goldBoxInfo.getTotalBagCount() + "份, 已抽" + (goldBoxInfo.getTotalBagCount() - goldBoxInfo.getLeftBagCount()) + "/" + goldBoxInfo.getTotalBagCount() + "份");
                        }
                    }
                    String boxContent = goldBoxInfo.getBoxContent();
                    // With no box content the ballot area is hidden and the sender title moves to
                    // box_title2. Otherwise the content is parsed as a 1-based ballot index and
                    // mapped like the row ballot types, e.g. "2" shows ballotArr[1].
                    if (boxContent == null || "".equals(boxContent)){
                        bg_lay.setVisibility(View.GONE);
                        box_title2.setVisibility(View.VISIBLE);
                        box_title2.setText(goldBoxInfo.getSenderName() + " 发起的拼手气活动");
                    }else {
                        bg_lay.setVisibility(View.VISIBLE);
                        box_title2.setVisibility(View.GONE);
                        if (goldBoxInfo.getBallotArr() != null && goldBoxInfo.getBallotArr().length > 0){
                            int flag;
                            if (Integer.parseInt(boxContent) - 1 < 0){
                                flag = 0;
                            }else {
                                flag = Integer.parseInt(boxContent) - 1;
                            }
                            box_content.setText("" + goldBoxInfo.getBallotArr()[flag]);
                        }
                    }
                    getRobWordsBoxRecordList(1);
                }


            }

            @Override
            public void onFail(String code) {
                // The indicators are stopped here because no record request follows a failed
                // details request.
                ToastHelper.show(DrawResultActivity.this, code);
                drawHistoryList.stopRefresh();
                drawHistoryList.stopLoadMore();
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh reloads the box details first; the record list is requested from that
        // callback.
        getGoldBoxInfo();
    }

    @Override
    public void onLoadMore() {
        // Load more asks for the page counter kept up to date by the record callback.
        getRobWordsBoxRecordList(page);
    }

}
