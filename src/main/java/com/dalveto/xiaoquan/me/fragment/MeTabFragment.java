/*
 * Runs the "me" tab: it shows the current user's photo and income, and on tap it opens the
 * profile, gold, other and income-detail screens. onAttach keeps the host as a BaseActivity, which
 * serves as the context for preferences and intents. init looks up the views in onViewCreated,
 * which runs before onResume uses them. Income is shown from the value cached in
 * SharedPreferencesUtils and fetched again through getUserGoldInGot when goldRefreshTime is old
 * enough, and the fetched value is written back to the cache.
 */
package com.dalveto.xiaoquan.me.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.me.activity.GoldActivity;
import com.dalveto.xiaoquan.me.activity.MyGoldDetailActivity;
import com.dalveto.xiaoquan.me.activity.OtherActivity;
import com.dalveto.xiaoquan.member.activity.MeAllProfileActivity;
import com.dalveto.xiaoquan.member.activity.SelfInfoActivity;
import com.dalveto.xiaoquan.model.QXUser;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.SharedPreferencesUtils;
import com.dalveto.xiaoquan.utils.StringUtil;
import com.dalveto.xiaoquan.utils.WXPayUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

public class MeTabFragment extends Fragment {

	public static final String TAG = "MeTabFragment";

	private CircleImageView join_meet_ImageView;

	private View rela_myinfo, rela_onthers, rela_gold, meIncome;
	private TextView inComeText;
	private BaseActivity baseActivity;
	WXPayUtil pay;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a BaseActivity; any other context makes this cast throw
		// ClassCastException.
		this.baseActivity = (BaseActivity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pay = new WXPayUtil(getActivity());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false, so the container only supplies layout params and the
		// fragment manager adds the view.
		return inflater.inflate(R.layout.fragment_me, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init(view);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume, so a photo changed on another screen shows after returning.
		ImageLoader.getInstance().displayImage(CurrentUser.getUser().getPhoto(), join_meet_ImageView, ImageUtil.options);

		// The cached yuanbao text must parse as a number; it is divided by 10 before rmbFormat, so
		// "250" is shown as rmbFormat(25.0).
		inComeText.setText(StringUtil.rmbFormat(Double.parseDouble(SharedPreferencesUtils.getUserGoldInGot(baseActivity)) / 10));
		// refresh the income at most once an hour
		if ((System.currentTimeMillis() - SharedPreferencesUtils.goldRefreshTime) > 3600000L) {
			getUserGoldInGot();
		}
	}

	private void init(View view) {
		join_meet_ImageView = (CircleImageView) view.findViewById(R.id.join_meet_ImageView);
		rela_myinfo = view.findViewById(R.id.rela_myinfo);
		rela_onthers = view.findViewById(R.id.rela_onthers);
		rela_gold = view.findViewById(R.id.rela_gold);
		meIncome = view.findViewById(R.id.meIncome);
		inComeText = (TextView) view.findViewById(R.id.inComeText);

		rela_myinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "me_info");
				QXUser userInfo = CurrentUser.getUser().clone();

				// SelfInfoActivity, with the extra "key", opens only when name, sex and photo are
				// all null or empty; if any of them is set, the full profile opens.
				if ((userInfo.getName() == null || "".equals(userInfo.getName()))
						&& (userInfo.getSex() == null || "".equals(userInfo.getSex()))
						&& (userInfo.getPhoto() == null || "".equals(userInfo.getPhoto()))) {
					Intent in = new Intent(getActivity(), SelfInfoActivity.class);
					in.putExtra("key", "key");
					getActivity().startActivity(in);

				} else {
					startActivity(new Intent(getActivity(), MeAllProfileActivity.class));
				}

			}
		});

		rela_gold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				startActivity(new Intent(getActivity(), GoldActivity.class));

			}
		});

		rela_onthers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "me_other");

				startActivity(new Intent(getActivity(), OtherActivity.class));
			}
		});

		meIncome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(baseActivity, MyGoldDetailActivity.class);
				startActivity(mIntent);
			}
		});
	}

	private void getUserGoldInGot() {
		HubRequestHelper.getUserGoldInGot(getActivity(), new HubRequestHelper.OnDataBack<JSONObject>() {
			@Override
			public void onData(@NonNull JSONObject pData) {
				// The server's yuanbao text is cached first, so the next onResume shows it without
				// a request, then it is displayed with the same divide-by-10 rule.
				String gold = pData.getString("yuanbao");
				SharedPreferencesUtils.setUserGoldInGot(baseActivity, gold);
				inComeText.setText(StringUtil.rmbFormat(Double.parseDouble(gold) / 10));
			}

			// Failure is ignored; the cached income stays on screen.
			@Override
			public void onFail(String code) {

			}
		});
	}
}
