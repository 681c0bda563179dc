/*
 * Hosts a pull-to-refresh list view for a space's media clips, registering itself as both the
 * header-refresh and the footer-load listener. The clip list is created empty after the views are
 * wired up.
 */
package com.dalveto.xiaoquan.space.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMediaClip;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class XQSpacePhotoActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

    private String mSpaceId;
    private AbPullToRefreshView spacePhotoRefreshView;
    private ListView spacePhotoListview;
    private List<QXMediaClip> qxMediaClipList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_photo);
        initView();
        initData();
    }

    private void initData() {
        qxMediaClipList = new ArrayList<>();
    }

    private void initView() {
        spacePhotoRefreshView = (AbPullToRefreshView) findViewById(R.id.spacePhotoRefreshView);
        spacePhotoListview = (ListView) findViewById(R.id.spacePhotoListview);
        // The activity receives both pull-down refresh and pull-up load-more events from this
        // view.
        spacePhotoRefreshView.setOnHeaderRefreshListener(this);
        spacePhotoRefreshView.setOnFooterLoadListener(this);
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {

    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {

    }


}
