/*
 * Shows a paged, pull-to-refresh list of the members who have read a post, using the post id,
 * space id and read count from the launching intent. initView wires up the list, the adapter and
 * this listener, then asks for the first load. onRefresh and onLoadMore both call one request
 * helper, and its callback merges the returned page into favoriteList, which is the same list
 * object the adapter holds, before stopping the list's indicators. pageNumber is the shared
 * cursor: a refresh resets it to 1 and each non-empty reply moves it forward. Tapping a row opens
 * that member's profile within the space.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXFavorite;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.HubUtil;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbOnListViewListener;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动-已读列表
 */

public class PostReadListActivity extends BaseActivity implements
        AbOnListViewListener {

    private AbPullListView postListview;

    /**
     * The adapter holds this same list by reference, so clearing or adding here shows after
     * notifyDataSetChanged.
     */
    private List<QXFavorite> favoriteList = new ArrayList<QXFavorite>();

    private FavoritetAdapter adapter;
    private String postid;
    private String readCount;
    private String spaceId;

    /**
     * The page to request next; it starts at 1 and only moves forward when a reply brings rows.
     */
    private int pageNumber = 1;
    /**
     * True while the pending request came from a pull-to-refresh, which tells the callback to drop
     * the old rows.
     */
    private boolean isrefresh = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.postfavoritelist_layout);

        initView();
    }

    private void initView() {

        createActionBar().createLeftBtn();

        postListview = (AbPullListView) findViewById(R.id.postListview);

        postListview.setAbOnListViewListener(this);
        postListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row maps to favoriteList at position minus one; the size check only
                // skips the lookup while the list is empty.
                if (favoriteList.size() >= 1) {
                    showUserInfo(favoriteList.get(position - 1).getUid().toString());
                }
            }
        });

        postid = getIntent().getStringExtra("POST_ID");
        spaceId = getIntent().getStringExtra("SPACE_ID");
        readCount = getIntent().getStringExtra("KEY_READ_COUNT");

        // Until a reply arrives, the title shows the read count exactly as the intent passed it.
        createMainTitle("已读列表(" + readCount + ")");

        adapter = new FavoritetAdapter(PostReadListActivity.this, favoriteList);

        // The adapter is attached before the first load is requested, so the callback's
        // notifyDataSetChanged has rows to refresh.
        postListview.setAdapter(adapter);
        postListview.autoRefresh();

    }

    @Override
    protected void barLeftClick() {
        super.barLeftClick();
        System.gc(); // 提醒系统及时回收
        finish();
    }


    @Override
    public void onRefresh() {
        isrefresh = true;
        // A refresh restarts from page 1, while load-more keeps pageNumber, which already points
        // past the last page received.
        pageNumber = 1;
        getNoticePostReadMemberList();
    }

    @Override
    public void onLoadMore() {
        isrefresh = false;
        getNoticePostReadMemberList();
    }

    /**
     * Called on both success and failure, so neither the refresh indicator nor the load-more
     * indicator is left running.
     */
    private void stopRefreshLoad() {
        postListview.stopLoadMore();
        postListview.stopRefresh();
    }


    // 获取活动的已读列表
    private void getNoticePostReadMemberList() {

        HubRequestHelper.getNoticePostReadMemberList(this, postid, pageNumber, new HubRequestHelper.OnDataBack<JSONArray>() {

            @Override
            public void onData(JSONArray data) {
                // Turns the reply into QXFavorite rows; an empty array gives an empty list, which
                // adds nothing below.
                List<QXFavorite> qx = JSON.parseArray(data.toString(), QXFavorite.class);
                // Rows are cleared on a refresh or whenever page 1 comes back, so the first page
                // replaces the list instead of extending it.
                if (isrefresh || pageNumber == 1) {
                    favoriteList.clear();
                }
                // Only a non-empty page moves the cursor: page 1 with 10 rows sets pageNumber to
                // 2, and a later empty reply leaves it at 2, so the next load-more asks for page 2
                // again.
                if (qx.size() > 0) {
                    pageNumber++;
                }

                // readCount must be a numeric string here, because Integer.valueOf throws on null
                // or non-digits. Below 11 the title shows how many rows the list holds after this
                // reply. For example, readCount "8" with 8 rows gives "已读列表(8)".
                if (Integer.valueOf(readCount) < 11) {
                    createMainTitle("已读列表(" + (favoriteList.size() + qx.size()) + ")");
                }
                // Rows are appended after the title is set, which is why the title adds qx.size()
                // to the current size.
                favoriteList.addAll(qx);

                adapter.notifyDataSetChanged();
                stopRefreshLoad();

            }

            @Override
            public void onFail(String code) {
                // On failure the rows and pageNumber stay as they were, so the next pull retries
                // the same page.
                stopRefreshLoad();
            }

        });

    }

    /*
     * 点击头像查看用户信息
     */
    private void showUserInfo(String uid) {
        HubUtil.showUserInfo(this, uid, spaceId);
    }


    /**
     * 已读列表的适配器
     */
    final class FavoritetAdapter extends BaseAdapter {

        /**
         * This is the activity's own favoriteList, so the adapter sees every row the request
         * callback adds or clears.
         */
        private List<QXFavorite> mList;
        private Context mContext;

        public FavoritetAdapter(Context nContext, List<QXFavorite> list) {
            mList = list;
            mContext = nContext;
        }

        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList != null ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QXFavorite item = mList.get(position);
            ViewHolder holder;
            // Rows are recycled through the ViewHolder stored in the view's tag, and a new row is
            // inflated only when no view is handed back.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.favorite_list_item, null);
                holder = new ViewHolder();

                holder.circleHead = (CircleImageView) convertView.findViewById(R.id.space_image);
                holder.spaceName = (TextView) convertView.findViewById(R.id.space_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every bind reloads the avatar through ImageLoader with the shared display options,
            // so a recycled row never keeps the previous member's image.
            ImageLoader.getInstance().displayImage(item.getImage(), holder.circleHead, ImageUtil.options);
            holder.spaceName.setText(item.getName());
            return convertView;
        }

        class ViewHolder {
            CircleImageView circleHead;
            TextView spaceName;
        }

    }

}
