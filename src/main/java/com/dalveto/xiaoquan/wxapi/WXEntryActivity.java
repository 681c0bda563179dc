/*
 * Handles WeChat SDK callbacks: onCreate hands the launching intent to the SDK with this activity
 * as handler, and onResp rebroadcasts the result locally as a PAY_RESULT intent, shows a toast for
 * known codes and then finishes.
 */
package com.dalveto.xiaoquan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Receives WeChat share results and shows them to the user.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	String Openid;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The SDK instance must exist before handleIntent, which parses the intent and calls back
		// onReq or onResp on this activity.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Incoming requests are ignored.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * Mapping example: errCode 0 gives RESULT 9000, -2 gives 7000, and every other code, including
	 * -4, gives 6002.
	 */
	@Override
	public void onResp(BaseResp resp) {
		// 微信支付结果交给充值页 (GoldCoinChargeActivity: PAY_RESULT, PAY=wxpay, 9000 成功 / 7000 取消)
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("PAY_RESULT").putExtra("PAY", "wxpay")
				.putExtra("RESULT", resp.errCode == 0 ? 9000 : resp.errCode == -2 ? 7000 : 6002));
		// Only errCodes 0, -4 and -2 show a toast; any other code finishes this activity
		// silently.
		switch (resp.errCode) {
		case 0:
			Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case -4:
			Toast.makeText(this, "分享拒绝", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case -2:
			Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			finish();
			break;
		}
	}

}
