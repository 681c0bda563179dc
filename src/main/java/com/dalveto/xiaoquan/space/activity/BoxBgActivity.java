/*
 * Reads the space, box, cover and source strings from the launching intent into fields during
 * onCreate and then calls getUserGoldBoxRelation; onCreate sets no layout.
 */
package com.dalveto.xiaoquan.space.activity;

import android.os.Bundle;

import com.dalveto.xiaoquan.BaseActivity;

public class BoxBgActivity extends BaseActivity {

  private String mSpaceId;
  private String mBoxId;
  private String mCoverId;
  private String mSource;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    init();
  }

  private void init() {
    mSpaceId = getIntent().getStringExtra("SPACE_ID");
    mBoxId = getIntent().getStringExtra("KEY_BOX_ID");
    mCoverId = getIntent().getStringExtra("KEY_COVER_ID");
    mSource = getIntent().getStringExtra("KEY_SOURCE");
    getUserGoldBoxRelation();
  }


  private void getUserGoldBoxRelation() {
  }

}
