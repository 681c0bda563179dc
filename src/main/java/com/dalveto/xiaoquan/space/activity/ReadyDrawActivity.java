/*
 * Lets the user build a set of lucky-draw items, each with text and a count, and publish them
 * either to a timeline or into a chat conversation, depending on the source extra. initData
 * chooses which panels are visible from source and permission, adds two blank items, and attaches
 * a footer whose add button grows the list up to ten items. ReadyDrawAdapter edits the items in
 * place and reports back through count and deleteItem. sendClick keeps only the items that have
 * text and requires at least two; it then runs the timeline or chat request. Both requests finish
 * the screen on success, and on failure they re-enable the button and close the busy dialog.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_service.SearchFromNet;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼手气发布页面
 *
 */
public class ReadyDrawActivity extends BaseActivity implements ReadyDrawAdapter.AdapterListener {

    private ListView listView; //拼手气列表
    private View footerView; //动态加载的Footer
    private ReadyDrawAdapter adapter;
    /**
     * Filled by sendClick with the items that have text and passed to the request; it stays null
     * until the first send.
     */
    private List<DrawLotInfo> paper; // 拼手气列表
    private CheckBox followCheck;
    private DialogUtil loadDialog;

    private View app_view;
    private View im_view;
    private TextView mAddDraw;
    private TextView memberCountText;
    private TextView footPaperCountText;
    private TextView paperCountText;
    private View addItemView;

    private String permission;
    private int item = 1;

    private String spaceId;
    private String convId;//会话id

    /**
     * Must parse as a JSON array when source is not "3", because initData shows its element count
     * as the chat's member total.
     */
    private String userIds;//会话人员
    private String source; //活动来源

    private static final String IMAGE_URL = "http://s3-01.kssws.ks-cdn.com/pinshouqi.png";
    private LinearLayout mRootMoreDraw;

    /**
     * Every item being edited, empty ones included; the adapter holds this same list, so changes
     * here reach it directly.
     */
    private List<DrawLotInfo> drawLotInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ready_draw);
        initView();
        initData();
    }

    /**
     * 整体页面初始化
     */
    private void initView() {
        createActionBar().createLeftBtn().createMainTitle("拼手气");
        listView = (ListView) findView(R.id.listView);
        footerView = getLayoutInflater().inflate(R.layout.item_add_drawlots, null);
        loadDialog = getBusyDialog();
        app_view = findViewById(R.id.app_view);
        im_view = findViewById(R.id.im_view);
        followCheck = (CheckBox) findViewById(R.id.followCheck);
        memberCountText = (TextView) findViewById(R.id.memberCountText);
        paperCountText = (TextView) findViewById(R.id.paperCountText);
        footPaperCountText = (TextView) footerView.findViewById(R.id.footPaperCountText);
        addItemView = footerView.findViewById(R.id.addItemView);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        spaceId = getIntent().getStringExtra("SPACE_ID");
        convId = getIntent().getStringExtra("KEY_COVER_ID");
        userIds = getIntent().getStringExtra("USER_ID");
        source = getIntent().getStringExtra("KEY_SOURCE");
        permission = getIntent().getStringExtra("KEY_SPACE_PERMISSION");

        //设置不同的UI
        if (!"3".equals(source)) {
            // userIds must be a JSON array string here; for example, three ids give the text
            // "本聊天共3人,".
            memberCountText.setText("本聊天共" + JSONObject.parseArray(userIds).size() + "人,");
            app_view.setVisibility(View.GONE);
            im_view.setVisibility(View.VISIBLE);
            footPaperCountText.setVisibility(View.GONE);
        } else {
            // With source "3", permission "1" also shows app_view; any other permission hides both
            // panels, and the footer total is visible either way.
            if (!"1".equals(permission)) {
                app_view.setVisibility(View.GONE);
                im_view.setVisibility(View.GONE);
                footPaperCountText.setVisibility(View.VISIBLE);
            } else {
                app_view.setVisibility(View.VISIBLE);
                im_view.setVisibility(View.GONE);
                footPaperCountText.setVisibility(View.VISIBLE);
            }
        }

        // Starts with two blank items, which matches the two-item minimum that sendClick enforces.
        drawLotInfos = new ArrayList<>();
        drawLotInfos.add(new DrawLotInfo());
        drawLotInfos.add(new DrawLotInfo());

        // The footer is added before setAdapter with isSelectable false, so tapping it does not
        // count as a list item click.
        listView.addFooterView(footerView, null, false);
        adapter = new ReadyDrawAdapter(getApplicationContext(), drawLotInfos, this);
        listView.setAdapter(adapter);

        addItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 增加拼手气项
                if (drawLotInfos.size() < 10) {
                    drawLotInfos.add(new DrawLotInfo());
                    adapter.notifyDataSetChanged();
                }
                if (drawLotInfos.size() == 10) {
                    addItemView.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * 从IM发送拼手气内容
     */
    private void sendDrawLotsFromIm(final View view) {
        HubRequestHelper.genWordsBox(getApplicationContext(), spaceId, userIds, paper, convId, source, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject data) {
                // The returned boxId, together with spaceId, convId and source, is formatted into
                // the link that is sent with the chat card.
                String boxId = data.getString("boxId");
                String returnImUrl = String.format("appscheme://action.imdraw.app.example/?b=%1$s&p=%2$s&c=%3$s&s=%4$s",
                        boxId, spaceId, convId, source);
                SearchFromNet.sendBoxToConversations(convId, spaceId, IMAGE_URL, returnImUrl, true, (int) (2.25 * 300), 285, "[拼手气]");
                // Leaves the screen once the card has been handed to the conversations.
                finish();//退出页面
            }

            @Override
            public void onFail(String code) {
                // Undoes the button disabling and the busy dialog started in sendClick so the user
                // can retry, and shows the returned code as a toast.
                view.setEnabled(true);
                DialogUtil.dismissDialog(loadDialog);
                ToastHelper.show(getApplicationContext(), code);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving only when some item has non-empty text; counts alone never trigger
        // the prompt.
        boolean hint = false;
        for (DrawLotInfo info : drawLotInfos) {
            if (info.getContent() != null && !"".equals(info.getContent())) {
                hint = true;
                break;
            }
        }
        if (hint) {
            // The negative button 放弃 finishes the screen, and the positive button 取消 only closes
            // the dialog.
            AlertDialog a = new AlertDialog.Builder(this).setMessage("是否放弃发布?")
                    .setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            a.show();
        } else {
            finish();
        }

    }

    private void sendDrawLotsFromTimeline(final View view) {
        // The follow checkbox is sent as "1" when checked and "2" otherwise, along with the
        // filtered paper list.
        HubRequestHelper.genWordsBoxFromTimeLine(getApplicationContext(), spaceId, followCheck.isChecked() ? "1" : "2", source, paper, new HubRequestHelper.OnDataBack() {
            @Override
            public void onData(@NonNull JSON data) {
                notifySpaceInfoUpdated(spaceId);
                finish(); //退出页面
            }


            @Override
            public void onFail(String code) {
                // The failure path restores the button and closes the dialog in the same way as
                // the chat path.
                ToastHelper.show(getApplicationContext(), code);
                view.setEnabled(true);
                DialogUtil.dismissDialog(loadDialog);
            }
        });
    }


    /**
     * 点击发送拼手气信息
     *
     * @param view
     */
    public void sendClick(View view) {
        // The button is disabled and the busy dialog shown first, so every branch below must
        // either undo both or leave the screen.
        view.setEnabled(false);
        loadDialog.show();
        // Rebuilt on every tap: items with text "a", "" and "b" give a paper list of two, which is
        // enough to send.
        paper = new ArrayList<>();
        for (DrawLotInfo info : drawLotInfos) {
            if (info.getContent() != null && !"".equals(info.getContent())) {
                paper.add(info);
            }
        }
        if (paper.size() < 2) {
            Toast.makeText(getApplicationContext(), "录入内容不能少于2个", Toast.LENGTH_SHORT).show();
            view.setEnabled(true);
            DialogUtil.dismissDialog(loadDialog);
        } else {
            // Source "3" sends to the timeline; any other value, null included, sends to the chat.
            if ("3".equals(source)) {
                sendDrawLotsFromTimeline(view);
            } else {
                sendDrawLotsFromIm(view);
            }
        }
    }

    /**
     * 统计拼手气结果
     */
    @Override
    public void count() {
        // Adds up each item's count string, so counts "2", "1" and "5" show 共 8 份 in both labels;
        // Integer.valueOf throws if any count is null or not a number.
        int count = 0;
        for (DrawLotInfo info : drawLotInfos) {
            count += Integer.valueOf(info.getCount());
        }
        paperCountText.setText("共 " + count + " 份");
        footPaperCountText.setText("共 " + count + " 份");
    }

    @Override
    public void deleteItem(int position) {
        // Removing an item always leaves room under the ten-item cap, so the add button is shown
        // again before the row is dropped.
        addItemView.setVisibility(View.VISIBLE);
        drawLotInfos.remove(position);
        adapter.notifyDataSetChanged();
    }

}
