/*
 * Shows the user's own circles in a list so one can be picked as the destination for a post.
 * onCreate binds an adapter that starts empty, then asks HubRequestHelper for the circle data.
 * When the data arrives, the "mySpaceList" array replaces the adapter's array and the list
 * redraws. Tapping a row's button reuses the intent this screen was started with and adds the
 * chosen circle's id. FORWARD_POST_TYPE then decides whether the next screen is the forward editor
 * or the new-post editor, and this screen finishes.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

public class MySpaceListActivity extends BaseActivity {

    private ListView spaceListV;
    /**
     * Created in onCreate before the request starts, because the response callback writes into it.
     */
    private SpaceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.space_list_activity);
        // Must run before the adapter is attached, since it looks up spaceListV.
        initView();
        adapter = new SpaceAdapter();
        spaceListV.setAdapter(adapter);
        getSpaceList();
    }

    private void initView() {
        createActionBar().createMainTitle("圈子列表")
                .createLeftBtn();
        spaceListV = (ListView) findViewById(R.id.member_list);
    }

    private void getSpaceList() {
        // The result arrives through a callback after onCreate has returned; until then the list
        // shows zero rows.
        HubRequestHelper.getIMSpaceInfo(MySpaceListActivity.this, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                // fastjson turns the "mySpaceList" JSON array straight into a QXSpace array, which
                // replaces the adapter's whole contents rather than adding to them.
                QXSpace[] qxSpaces = JSON.toJavaObject(pData.getJSONArray("mySpaceList"), QXSpace[].class);
                adapter.setSpaceList(qxSpaces);
                // Without this call the ListView keeps showing the old row count, which is zero
                // after the first load.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(MySpaceListActivity.this, code);
            }
        });
    }

    /**
     * Backed by a plain array that is swapped wholesale through setSpaceList, with row positions
     * used as item ids.
     */
    class SpaceAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;
        QXSpace[] spaceList;
        private ViewHolder holder;

        /**
         * Only stores the reference; the caller must call notifyDataSetChanged afterwards for the
         * list to redraw.
         */
        public void setSpaceList(final QXSpace[] spaceList) {
            this.spaceList = spaceList;
        }

        public SpaceAdapter() {
            mInflater = LayoutInflater.from(MySpaceListActivity.this);
            // An empty array rather than null lets getCount return 0 before any data has loaded.
            spaceList = new QXSpace[0];
        }

        @Override
        public int getCount() {
            return spaceList.length;
        }

        @Override
        public QXSpace getItem(int position) {
            return spaceList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            CircleImageView circleHead;
            TextView spaceName;
            ImageButton button;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            QXSpace item = getItem(position);
            if (convertView == null) {
                // Rows are inflated only when ListView has no recycled view to offer; recycled
                // rows reuse the holder stored in their tag.
                convertView = mInflater.inflate(R.layout.my_space_list_item, null);
                holder = new ViewHolder();
                holder.circleHead = (CircleImageView) convertView.findViewById(R.id.space_image);
                holder.spaceName = (TextView) convertView.findViewById(R.id.space_name);
                holder.button = (ImageButton) convertView.findViewById(R.id.space_button);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The image loads asynchronously into the recycled CircleImageView, using the shared
            // display options from ImageUtil.
            ImageLoader.getInstance().displayImage(item.getImage(), holder.circleHead, ImageUtil.options);
            holder.spaceName.setText(item.getName());
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ImageButton) view).setImageResource(R.drawable.xuanzhong);
                    // Reusing the incoming intent carries every extra the caller supplied, such as
                    // the post data and FORWARD_POST_TYPE, on to the next screen.
                    Intent intent = getIntent();
                    intent.putExtra("SPACE_ID", getItem(position).getId().toString());
                    // With "forward", the circle name is added as well, and NewForwardPostActivity
                    // shows it in its preview of the original post.
                    if ("forward".equals(intent.getStringExtra("FORWARD_POST_TYPE"))) {
                        intent.putExtra("SPACE_NAME", getItem(position).getName().toString());
                        intent.setClass(MySpaceListActivity.this, NewForwardPostActivity.class);
                    } else if ("copy".equals(intent.getStringExtra("FORWARD_POST_TYPE"))) {
                        intent.setClass(MySpaceListActivity.this, NewPostActivity.class);
                    }
                    startActivity(intent);
                    // Finishing removes this picker, so going back from the editor skips past it.
                    finish();
                }
            });
            return convertView;
        }
    }
}
