/*
 * Lists the conversations stored in the local database so the user can pick one to send a message
 * to. onCreate inflates the layout, sets up the toolbar, binds views and turns off pull refresh
 * and load. It then reads the IMMsg passed in the intent and loads the conversations into
 * mConvlist, which MyAdapter renders. Tapping a row passes that conversation and the message to
 * SearchFromNet.sendMsgToConversation and closes the screen.
 */
package com.dalveto.xiaoquan.im_activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_data.IMConv;
import com.dalveto.xiaoquan.im_data.IMMsg;
import com.dalveto.xiaoquan.im_dbmanager.DatabaseManager;
import com.dalveto.xiaoquan.im_model.Constant;
import com.dalveto.xiaoquan.im_service.SearchFromNet;
import com.dalveto.xiaoquan.im_utils.PhotoUtils;
import com.dalveto.xiaoquan.im_utils.Utils;
import com.dalveto.xiaoquan.utils.view.swipe.SwipeMenuListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Description:聊天选择会话内容
 */
public class SelectConversationActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @Bind(R.id.members_listview)
    SwipeMenuListView mConversationListView;

    private MyAdapter myAdapter;
    private IMMsg imMsg;
    /**
     * Conversation rows in display order; the adapter treats null as an empty list.
     */
    private List<IMConv> mConvlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_conv_member_list);
        initActionBar();
        // Must follow setContentView, since the binder looks up members_listview in the inflated
        // layout. It must also come before initView and initData, which both use
        // mConversationListView.
        ButterKnife.bind(this);

        initView();

        initData();
    }

    private void initActionBar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.back_button);
    }

    private void initView() {
        setTitle(getString(R.string.im_select_conversation));
        // Both pull gestures are off, so the list shows only the conversations loaded once in
        // initData.
        mConversationListView.setPullLoadEnable(false);
        mConversationListView.setPullRefreshEnable(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            //返回按钮
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    private void initData() {
        // The message to forward comes in the intent extra "imMsg"; if that extra is absent this
        // is null and is still passed on when a row is tapped.
        imMsg = (IMMsg) getIntent().getSerializableExtra("imMsg");
        mConvlist = DatabaseManager.getInstance().loadConvs();
        myAdapter = new MyAdapter();
        mConversationListView.setOnItemClickListener(this);
        mConversationListView.setAdapter(myAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the list view's header occupies position 0
        IMConv imConv = mConvlist.get(position - 1);
        // finish runs right after the hand-off, so the screen closes as soon as a conversation is
        // chosen.
        SearchFromNet.sendMsgToConversation(imConv,imMsg);
        finish();
    }


    public class MyAdapter extends BaseAdapter {

        /**
         * Shared across getView calls; it only holds the holder of the row currently being built.
         */
        private ViewHolder viewHolder;

        @Override
        public int getCount() {
            // A null list from the database counts as zero rows.
            return mConvlist==null?0:mConvlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mConvlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated and its holder stored as the view tag; a recycled row takes
            // the holder from its tag and skips the findViewById lookups.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.im_conv_memberlist_item, null);
                viewHolder = new ViewHolder();
                viewHolder.circleImageView = (CircleImageView) convertView.findViewById(R.id.avatar_imageview);
                viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.name_textview);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            IMConv imConv = mConvlist.get(position);
            String title = imConv.getConvTitle();
            // A title that Utils.checkStrinIsNull flags is shown as "..." instead.
            if (Utils.checkStrinIsNull(title)) {
                title="...";
            }
            viewHolder.nameTextView.setText(title);

            if(!Utils.checkStrinIsNull(imConv.getConvIconUrl())){
                PhotoUtils.displayAvatarImage(viewHolder.circleImageView, imConv.getConvIconUrl());
            }else{
                // A recycled row may still have an avatar load pending from its previous
                // conversation; cancelling it keeps that image from landing over the placeholder
                // set next.
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.circleImageView);
                // Without an icon URL, group conversations get the group icon and every other chat
                // type gets the default image.
                if (imConv.getChatType() == Constant.CONVERSATION_TYPE_GROUP) {
                    viewHolder.circleImageView.setImageResource(R.mipmap.icon_talkgroup);
                } else {
                    viewHolder.circleImageView.setImageResource(R.drawable.default_img);
                }
            }
            return convertView;
        }

        public class ViewHolder {
            CircleImageView circleImageView;
            TextView nameTextView;
        }
    }

}
