/*
 * Lists spaces fetched through IMDataHelper in a RecyclerView and opens the member and
 * conversation screen for the one tapped. onCreate builds the toolbar, binds views and calls
 * initData. initData attaches an empty SelectSpaceAdapter with shadow and divider decorations,
 * then requests the space list, and the callback swaps that list into the adapter. Each bound
 * row's frame click starts SpaceMemberConvActivity with the space's name and id.
 */
package com.dalveto.xiaoquan.im_activity;

import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_model.User;
import com.dalveto.xiaoquan.im_utils.PhotoUtils;
import com.dalveto.xiaoquan.im_view.recyclerview.ItemShadowDecorator;
import com.dalveto.xiaoquan.im_view.recyclerview.SimpleListDividerDecorator;
import com.dalveto.xiaoquan.utils.IMDataHelper;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SelectSpaceActivity extends AppCompatActivity {

    @Bind(R.id.id_recyclerview_message)
    RecyclerView idRecyclerviewMessage;
    private SelectSpaceAdapter selectSpaceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_selectspace_main);
        initActionBar();
        // Runs after setContentView so id_recyclerview_message exists, and before initData, which
        // uses idRecyclerviewMessage.
        ButterKnife.bind(this);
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
        setTitle(getString(R.string.im_select_space));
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
        selectSpaceAdapter = new SelectSpaceAdapter();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        idRecyclerviewMessage.setLayoutManager(mLayoutManager);
        idRecyclerviewMessage.setAdapter(selectSpaceAdapter);
        // The cast needs im_material_shadow_z1 to load as a nine-patch; any other drawable type
        // throws ClassCastException here.
        idRecyclerviewMessage.addItemDecoration(new ItemShadowDecorator((NinePatchDrawable) getResources().getDrawable(R.drawable.im_material_shadow_z1)));
        idRecyclerviewMessage.addItemDecoration(new SimpleListDividerDecorator(getResources().getDrawable(R.drawable.im_list_divider), true));

        // When logged out, no request is made and the list stays empty.
        if (User.getLoginState()) {
            IMDataHelper.getSpaceInfo(this, new IMDataHelper.IMDataCallback<IMDataHelper.IMSpaceInfo>() {
                @Override
                public void onData(ArrayList<IMDataHelper.IMSpaceInfo> callback) {
                    // A null result is ignored, leaving whatever list the adapter already has.
                    if (callback != null) {
                        selectSpaceAdapter.setList(callback);
                    }
                }
            });
        }
    }

    /**
     * Holder for one space row; its constructor binds the row's child views through the generated
     * MyViewHolder binder.
     */
    protected static class MyViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.id_selectitem_list_face)
        CircleImageView idSelectitemListFace;
        @Bind(R.id.id_selectitem_list_text)
        TextView idSelectitemListText;
        @Bind(R.id.id_fl)
        FrameLayout fl;
        View view;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            ButterKnife.bind(this, view);
        }
    }

    private class SelectSpaceAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private ArrayList<IMDataHelper.IMSpaceInfo> list;

        /**
         * The previous list is emptied in place before the reference is replaced, so anything else
         * holding that old list object sees it emptied too. The new list is kept by reference, not
         * copied.
         */
        public void setList(ArrayList<IMDataHelper.IMSpaceInfo> list) {
            if (this.list != null) {
                this.list.clear();
            }
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.im_selectspace_item, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // list is non-null here because getItemCount reports zero rows while it is null.
            final IMDataHelper.IMSpaceInfo item = list.get(position);
            PhotoUtils.displayAvatarImage(holder.idSelectitemListFace, item.getSpaceImage());
            holder.idSelectitemListText.setText(item.getSpaceName());
            // A new listener is set on every bind so a recycled holder opens the space for its
            // current item rather than the one it last showed.
            holder.fl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(SelectSpaceActivity.this, "msg_menu_xq");
                    Bundle bundle = new Bundle();
                    bundle.putString("spaceName", item.spaceName);
                    // spaceId is stored as a string extra by concatenating it with an empty
                    // string.
                    bundle.putString("spaceId", "" + item.spaceId);
                    Intent intent = new Intent(SelectSpaceActivity.this, SpaceMemberConvActivity.class);
                    // With FLAG_ACTIVITY_NO_HISTORY the member screen is not kept in the back
                    // stack once the user leaves it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero rows until setList supplies a list.
            return list != null ? list.size() : 0;
        }
    }
}
