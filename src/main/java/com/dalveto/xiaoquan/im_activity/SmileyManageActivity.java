/*
 * Shows the smiley packs listed by a web service and lets the user toggle each one. initData
 * fetches the JSON pack list with Volley, and jsonDataInit turns it into ListCellData rows,
 * skipping the game pack. Each row is marked by whether its directory is in SmileyManager's
 * selected set. A row's button asks SmileyManager to toggle that pack; when a SmileyDataUpdata
 * event arrives on EventBus, the flags are recomputed from the selected set and the list is
 * redrawn. EventBus registration and the request queue are released in onDestroy.
 */
package com.dalveto.xiaoquan.im_activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_data.SmileyManager;
import com.dalveto.xiaoquan.im_model.EventBusNotice;
import com.dalveto.xiaoquan.im_utils.PhotoUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Set;

public class SmileyManageActivity extends AppCompatActivity {

    /**
     * Endpoint that returns the pack list parsed by jsonDataInit.
     */
    public static final String SMILEY_LIST_URL = "http://api.example/smiley/packs";

    @Bind(R.id.id_listview)
    ListView mListView;

    /**
     * Directories of the packs SmileyManager reports as selected; reread on load and on each
     * update event, and null means none.
     */
    Set<String> alreadySelectList;

    MyAdapter myAdapter;

    RequestQueue mRequestQueue;

    protected EventBus eventBus = EventBus.getDefault();

    /**
     * Rows shown by MyAdapter; rebuilt by jsonDataInit and updated in place by onEventMainThread.
     */
    ArrayList<ListCellData> mDataList = new ArrayList<ListCellData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_smiley_manage);

        //注册EventBus
        eventBus.register(this);

        initActionBar();
        ButterKnife.bind(this);
        initData();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops update events from reaching a destroyed activity, and stopping the
        // queue halts its dispatchers so queued requests are not sent.
        eventBus.unregister(this);
        if (null != mRequestQueue) {
            mRequestQueue.stop();
        }
        super.onDestroy();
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
        actionBar.setTitle("表情管理");
    }

    /**
     * EventBus calls this on the main thread for each posted SmileyDataUpdata because of the
     * onEventMainThread name. It resets each row's bContains from the current selected set, so a
     * row whose pack was removed flips back to false.
     */
    public void onEventMainThread(EventBusNotice.SmileyDataUpdata date) {
        //更新listview
        alreadySelectList = SmileyManager.getInstance().getAlreadySelectSmileyList();
        for (ListCellData one :mDataList)
        {
            boolean bContains = false;
            if(null != alreadySelectList)
            {
                bContains = alreadySelectList.contains(one.directory);

            }
            one.bContains = bContains;

        }

        //通知adapter 更新数据变更
        myAdapter.notifyDataSetChanged();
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

    public void initData()
    {
        alreadySelectList = SmileyManager.getInstance().getAlreadySelectSmileyList();

        // The adapter is attached before the request so the list starts empty and fills when the
        // response is parsed.
        myAdapter  = new MyAdapter();
        mListView.setAdapter(myAdapter);

        // The error listener is null, so a failed request leaves the list empty with no message.
        StringRequest stringRequest = new StringRequest(SMILEY_LIST_URL,
            new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response) {
                    jsonDataInit(response);
                }
            },
            null);

        // One request queue is kept per activity and stopped in onDestroy.
        if (null == mRequestQueue) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(stringRequest);

    }

    /**
     * Expects an object whose "data" object holds a "data" array of packs, each with name,
     * directory, cover and detail strings; any other shape yields no rows.
     */
    private void jsonDataInit(String jsonContent)
    {
        // Cleared first so a repeated response does not duplicate rows.
        mDataList.clear();

        // Any exception while parsing, such as malformed JSON, a non-object entry or an entry
        // without a directory, is swallowed and parsing stops, keeping the rows added before it.
        try {
            JSONObject obj = JSON.parseObject(jsonContent);
            if(null != obj)
            {
                Object omObj = obj.get("data");
                if(omObj instanceof JSONObject)
                {
                    JSONObject dataObj = (JSONObject)omObj;
                    Object arrayObj = dataObj.getJSONArray("data");
                    if(arrayObj instanceof JSONArray)
                    {
                        JSONArray dataArray = (JSONArray)arrayObj;
                        for(int i=0; i< dataArray.size(); i++)
                        {
                            JSONObject cellData = (JSONObject)dataArray.get(i);
                            String name = cellData.getString("name");
                            String directory = cellData.getString("directory");
                            String cover = cellData.getString("cover");
                            String detail = cellData.getString("detail");
                            //不显示 game 表情包
                            if (directory.equals("game"))
                            {
                                continue;
                            }
                            boolean bContains = false;
                            if(null != alreadySelectList)
                            {
                                bContains = alreadySelectList.contains(directory);

                            }
                            // For example, with the selected set {default}, a pack with directory
                            // default gets bContains true and a delete button, while any other
                            // pack shows download.
                            mDataList.add(new ListCellData(directory, name, cover, bContains, detail));
                        }

                    }

                }

            }
        }
        catch (Exception e)
        {

        }


        // Runs whether parsing succeeded or not, so the list always shows the current contents of
        // mDataList.
        myAdapter.notifyDataSetChanged();

    }

    public class MyAdapter extends BaseAdapter
    {
        /**
         * Shared across getView calls; only valid for the row being built.
         */
        ViewHolder viewHolder;

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListCellData listCellData = mDataList.get(position);
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_smiley_manage, null);
                viewHolder = new ViewHolder();

                viewHolder.coverImageView = (ImageView) convertView.findViewById(R.id.id_cover);
                viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.id_name);
                viewHolder.detailTextView = (TextView) convertView.findViewById(R.id.id_detail);
                viewHolder.stateButton = (Button) convertView.findViewById(R.id.id_state);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // rebind on every call so a recycled row acts on its current item
            viewHolder.stateButton.setOnClickListener( new OnStateButtonViewClick(listCellData));
            viewHolder.nameTextView.setText(listCellData.name);
            viewHolder.detailTextView.setText(listCellData.detail);

            // 删除 (delete) is shown for packs already selected, and 下载 (download) for the rest.
            viewHolder.stateButton.setText(listCellData.bContains? "删除":"下载");

            PhotoUtils.displayAvatarImage(viewHolder.coverImageView, listCellData.imgUrl);
            return convertView;
        }

        public class ViewHolder {
            ImageView coverImageView;
            TextView nameTextView;
            TextView detailTextView;
            Button stateButton;
        }

        /**
         * Captures the row's item so the click acts on the pack it was bound with.
         */
        public class OnStateButtonViewClick implements View.OnClickListener
        {
            private ListCellData listCellData;
            public OnStateButtonViewClick(ListCellData itemData)
            {
                listCellData = itemData;
            }

            @Override
            public void onClick(View v)
            {
                // Asks SmileyManager to set the pack's selected state to the opposite of
                // bContains. The row's flag and label are not changed here, only when
                // onEventMainThread recomputes them.
                SmileyManager.getInstance().UpdateSmileyDate(listCellData.directory, !listCellData.bContains);

            }
        }
    }


    /**
     * One pack row; bContains is true when directory was in the selected set at the last parse or
     * update event.
     */
    public class ListCellData {
        public String directory;
        public String name;
        public String imgUrl;
        public boolean bContains;
        public String detail;

        public ListCellData(String inputDir, String inputname, String inputUrl, boolean bInputContains, String inputdetail)
        {
            directory = inputDir;
            name = inputname;
            imgUrl = inputUrl;
            bContains = bInputContains;
            detail = inputdetail;
        }
    }


}
