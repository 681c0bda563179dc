/*
 * Runs the circle-creation flow inside a single fragment container. On first creation it adds
 * ThroughCreateFragment. After recreation the restored fragment is kept, so no duplicate is
 * stacked. When a fragment reports the "CreateCircleFragment" tag through the listener, the
 * activity swaps in a CreateCircleFragment built from the SPACE_COVER extra and the passed space.
 */
package com.dalveto.xiaoquan.space.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.space.fragment.CreateCircleFragment;
import com.dalveto.xiaoquan.space.fragment.ThroughCreateFragment;

public class CreateCircleActivity extends BaseActivity implements ThroughCreateFragment.OnFragmentInteractionListener {

	/** 当前Activity 的TAG */
	public static final String TAG = CreateCircleActivity.class.getCanonicalName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_creatcircle);

		createActionBar();

		//判断是否是容器
		if (findViewById(R.id.createcircle_fragment) != null) {
			// savedInstanceState 不为null 时Fragment 已恢复, 不创建新的Fragment
			if (savedInstanceState == null) {
				/** 创建Fragment */
				ThroughCreateFragment fragment = ThroughCreateFragment.newInstance();
				/** 显示Fragment */
				getSupportFragmentManager().beginTransaction().add(R.id.createcircle_fragment, fragment).commit();
			}
		}

	}

	@Override
	public void onFragmentInteraction(String tage, QXSpace space) {
		switch (tage) {
			// The "ThroughCreateFragment" tag, and any tag not listed, leaves the fragments
			// unchanged.
			case "ThroughCreateFragment":
				break;
			case "CreateCircleFragment":
				//创建fragment
				CreateCircleFragment fragment = CreateCircleFragment.newInstance(getIntent().getStringExtra("SPACE_COVER"), space);
				//替换Fragment
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				// The replace is put on the back stack, so Back pops it and restores
				// ThroughCreateFragment instead of closing the activity.
				fragmentTransaction.replace(R.id.createcircle_fragment, fragment, "circle");
				//设置返回
				fragmentTransaction.addToBackStack("through");
				//显示Fragment
				fragmentTransaction.commit();
				break;
		}

	}
}
