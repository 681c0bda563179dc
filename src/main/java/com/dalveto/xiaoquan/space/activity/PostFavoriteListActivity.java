/*
 * Paged list of the users who liked the post named by the "postid" extra. Pull-to-refresh and
 * load-more both call getFavoriteList, which fetches page pageNumber and then replaces or extends
 * favoriteList. The adapter holds the same list object, so notifyDataSetChanged shows each change.
 * pageNumber moves on only when a page returns items. Tapping a row opens that user's profile in
 * the context of spaceId.
 */
package com.dalveto.xiaoquan.space.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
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
 * 动态点赞列表
 */
public class PostFavoriteListActivity extends BaseActivity implements AbOnListViewListener {

	private AbPullListView postListview;
	private FavoritetAdapter adapter;
	/**
	 * Shared with the adapter by reference, so it is changed in place with clear and addAll, never
	 * reassigned.
	 */
	private List<QXFavorite> favoriteList = new ArrayList<>();
	/**
	 * Next page to request. It starts at 1 and onRefresh resets it to 1.
	 */
	private int pageNumber = 1;
	/**
	 * True while the current request came from a refresh, so its result replaces the list instead
	 * of extending it.
	 */
	private boolean isrefresh = false;
    private String postid;
    private String spaceId;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.postfavoritelist_layout);
        initView();
    }

    @SuppressWarnings("deprecation")
	private void initView() {
    	postid = getIntent().getStringExtra("postid");
		spaceId = getIntent().getStringExtra("spaceId");
		createActionBar().createMainTitle("点赞列表").createLeftBtn();
		postListview = (AbPullListView) findViewById(R.id.postListview);
		postListview.setAbOnListViewListener(this);
		postListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps do nothing while the list is empty.
				if(favoriteList.size()>=1) {
					// 列表顶部有下拉刷新头，位置需减一
					String userId =favoriteList.get(position-1).getUid().toString();
					HubUtil.showUserInfo(PostFavoriteListActivity.this,userId,spaceId);
				}
			}
		});
		// The adapter is attached before any data arrives, and the list stays empty until a load
		// callback fills favoriteList.
		adapter = new FavoritetAdapter(this,favoriteList);
		postListview.setAdapter(adapter);
		postListview.autoRefresh();
    }

    @Override
    protected void barLeftClick() {
    	super.barLeftClick();
    	System.gc();
        finish();
    }
    
	//从第一条开始刷新
	@Override
	public void onRefresh() {
		isrefresh = true;
		pageNumber = 1;
		getFavoriteList();
	}

	@Override
	public void onLoadMore() {
		// Load-more keeps pageNumber, which already points one past the last page that returned
		// items.
		isrefresh = false;
		getFavoriteList();
	}
	
	private void stopRefreshLoad() {
		postListview.stopLoadMore();
		postListview.stopRefresh();
	}
	
	private void getFavoriteList() {
		HubRequestHelper.favoriteListPost(this, postid, pageNumber, new HubRequestHelper.OnDataBack<JSONObject>() {
			@Override
			public void onData(JSONObject pData) {

		    	// The "list" field of the response is parsed as an array of QXFavorite.
		    	List<QXFavorite> qx = JSONObject.parseArray(pData.getString("list"), QXFavorite.class);

				// A refresh or a first page replaces the old rows. For example, if page 1 returns
				// items, pageNumber becomes 2 and the next load-more asks for page 2. An empty
				// page leaves pageNumber unchanged, so the next load-more asks for the same page
				// again.
				if(isrefresh == true || pageNumber == 1) {
					favoriteList.clear();
				}
				if(qx.size() > 0) {
					pageNumber += 1;	//加載下一頁
					favoriteList.addAll(qx);
				}

				adapter.notifyDataSetChanged();
				// Both indicators are stopped, since the same callback serves refresh and
				// load-more.
				stopRefreshLoad();
			}

			@Override
			public void onFail(String code) {
				// On failure the current rows and page number stay as they were.
				stopRefreshLoad();
			}
		});
	}
	
	@SuppressLint("InflateParams") 
    class FavoritetAdapter extends BaseAdapter {
        private Context mContext;
        private List<QXFavorite> mList;

        public FavoritetAdapter(Context nContext,List<QXFavorite> list) {
            this.mList = list;
            this.mContext = nContext;
        }

        @Override
        public int getCount() {
        	// A null list counts as zero rows.
        	return mList != null ? mList.size() : 0 ;
        }

        @Override
        public Object getItem(int position) {
            return mList != null ? mList.get(position) : null ;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
         	QXFavorite item = mList.get(position);
        	ViewHolder holder = null;
            if (convertView == null) {
                // Inflated with no parent view, which is why the class carries the InflateParams
                // suppression.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.favorite_list_item, null);
                holder = new ViewHolder();
                holder.circleHead = (CircleImageView) convertView.findViewById(R.id.space_image);
      		    holder.spaceName = (TextView) convertView.findViewById(R.id.space_name);
                // The holder goes into the view's tag, so a recycled row reuses its looked-up
                // views instead of searching again.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

			// Each row shows the liker's avatar, loaded asynchronously by Universal Image Loader
			// with the shared options, and the liker's name.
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
