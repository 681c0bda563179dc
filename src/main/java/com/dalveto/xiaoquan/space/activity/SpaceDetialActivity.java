/*
 * Shows one space's detail by hosting a SpaceDetailFragment, built from the "SPACE_ID" intent
 * extra, inside the search_container view, under an action bar with a back button and two
 * right-hand buttons.
 */
package com.dalveto.xiaoquan.space.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.space.fragment.SpaceDetailFragment;

public class SpaceDetialActivity extends BaseActivity {
    private String mSpaceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_detial);

        mSpaceId = getIntent().getStringExtra("SPACE_ID");

        createActionBar()
                .createLeftBtn()
                .createRightMainBtn(R.drawable.kuo_zhan_selector)
                .createRightSubBtn(R.drawable.btn_fabu_seletor);

        // On recreation the fragment manager restores the fragment already added under the
        // "spacedata" tag, so adding it again here would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        SpaceDetailFragment spaceDetailFragment = SpaceDetailFragment.newInstance(mSpaceId);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.search_container, spaceDetailFragment, "spacedata");
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void barLeftClick() {
        onBackPressed();
    }
}
