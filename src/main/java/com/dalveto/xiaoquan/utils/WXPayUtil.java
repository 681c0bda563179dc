/*
 * Starts a WeChat payment from an Activity. Each entry method first checks that WeChat is
 * installed and supports the API. It then asks the server through HubRequestHelper for a signed
 * order, copies the reply into one shared PayReq, and passes that to sendPayReq, which registers
 * the app id and sends the request. The constructor clears the order marker in the default shared
 * preferences, and genPayReq writes it again once a reply arrives.
 */
package com.dalveto.xiaoquan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.me.activity.GoldCoinChargeActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * PayUtil
 */
public class WXPayUtil {

    public static final String PKG_CONTENT = "pkg_content";
    /**
     * Preference key for the order marker; the constructor resets it to an empty string and
     * genPayReq fills it.
     */
    public static final String ORDER_ID_TYPE = "orderIdType";
    public static final String PAY_TYPE = "PAY_TYPE";
    public static final String ALI_STATUS = "resultStatus";
    public static final String PAY_SUCCEED = "PAY_SUCCEED";
    public static final int PAY_TYPE_CONTENT = 121;
    /**
     * Order id from the latest server reply; each successful callback reassigns it, and
     * doBuyGoldPayReq hands it to GoldCoinChargeActivity.
     */
    private String orderId = "";
    // IWXAPI 是第三方app和微信通信的APi接口
    private IWXAPI msgApi;
    private Context mContext;
    /**
     * One PayReq is reused by both payment methods, and each reply overwrites all of its fields
     * before it is sent.
     */
    private PayReq req;
    private SharedPreferences.Editor editor;

    /**
     * Creates the WeChat handle with no app id, since registration happens in sendPayReq. It also
     * clears ORDER_ID_TYPE, so readers see an empty value until genPayReq stores a new one.
     */
    public WXPayUtil(Activity context) {
        msgApi = WXAPIFactory.createWXAPI(context, null);
        mContext = context;
        if (req == null)
            req = new PayReq();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = sp.edit();
        // 清空订单标记
        editor.putString(WXPayUtil.ORDER_ID_TYPE, "");
        // apply writes in the background, while the later writes in genPayReq use commit.
        editor.apply();

    }

    /**
     * Asks for a WeChat unified order for count, with type argument "2". The checks run in order,
     * installed before API support, and each failure only shows a toast. The reply arrives later
     * in onData, so this method returns before any payment starts.
     */
    public void genPayReq(String count) {
        if (!msgApi.isWXAppInstalled()) {
            Toast.makeText(mContext, "你还没有安装微信", Toast.LENGTH_SHORT).show();
        } else if (!msgApi.isWXAppSupportAPI()) {
            Toast.makeText(mContext, "你安装的微信版本不支持当前API", Toast.LENGTH_SHORT).show();
        } else {
            HubRequestHelper.getWXpayOrder(mContext, count, "2", "/payment/v1/wx_unifiedorder", new HubRequestHelper.OnDataBack<JSONObject>() {
                @Override
                public void onData(JSONObject data) {
                    // A null reply shows the generic request-failure toast and sends nothing.
                    if (data != null) {
                        req.appId = data.getString("appId");
                        req.partnerId = "YOUR_WECHAT_PARTNER_ID";
                        String pkg = data.getString("package");
                        // The package field holds key=value, and everything after the first '=' is
                        // taken as the prepay id, so "k=v" gives "v". With no '=', indexOf returns
                        // -1 and the whole string is kept.
                        String pkg_content = pkg.substring((pkg.indexOf("=") + 1));
                        req.prepayId = pkg_content;
                        req.packageValue = "Sign=WXPay";
                        req.nonceStr = data.getString("nonceStr");
                        req.timeStamp = data.getString("timeStamp");
                        req.sign = data.getString("paySign");
                        orderId = data.getString("orderId");
                        // Both writes use the same key, so after the second commit the stored
                        // value is the prepay id rather than the server order id.
                        editor.putString(ORDER_ID_TYPE, orderId);
                        editor.commit();
                        // 微信api中的实际id
                        editor.putString(ORDER_ID_TYPE, pkg_content);
                        editor.commit();
                        // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                        sendPayReq(req);
                    } else
                        Toast.makeText(mContext, mContext.getString(R.string.data_request_failure), Toast.LENGTH_SHORT).show();


                }

                @Override
                public void onFail(String code) {
                    // Failures here are only logged, with no toast, unlike doBuyGoldPayReq.
                    Log.i("wxpay", "onFail " + code);

                }
            });
        }
    }

    /**
     * Returns -1 when WeChat is missing or too old, and 0 once the order request has been issued.
     * A 0 says nothing about the order or the payment, because onData runs later.
     */
    public int doBuyGoldPayReq(String amount) {
        if (!msgApi.isWXAppInstalled()) {
            Toast.makeText(mContext, "你需要先安装微信来进行微信支付", Toast.LENGTH_SHORT).show();
            return -1;
        } else if (!msgApi.isWXAppSupportAPI()) {
            Toast.makeText(mContext, "你安装的微信版本过低,请升级到最近版的微信", Toast.LENGTH_SHORT).show();
            return -1;
        } else {
            // Long.valueOf throws NumberFormatException for an amount that is not a whole number.
            HubRequestHelper.wxBuyGold(mContext, Long.valueOf(amount), new HubRequestHelper.OnDataBack<JSONObject>() {
                @Override
                public void onData(@NonNull JSONObject data) {
                    req.appId = data.getString("appId");
                    req.partnerId = "YOUR_WECHAT_PARTNER_ID";
                    String pkg = data.getString("package");
                    String pkg_content = pkg.substring((pkg.indexOf("=") + 1));
                    req.prepayId = pkg_content;
                    req.packageValue = "Sign=WXPay";
                    req.nonceStr = data.getString("nonceStr");
                    req.timeStamp = data.getString("timeStamp");
                    req.sign = data.getString("paySign");
                    orderId = data.getString("orderId");
                    sendPayReq(req);

                    // The order id reaches the caller only when it is a GoldCoinChargeActivity,
                    // and it is set after the request has already been sent.
                    if (mContext instanceof GoldCoinChargeActivity) {
                        ((GoldCoinChargeActivity) mContext).orderId = orderId;
                    }
                }

                @Override
                public void onFail(String code) {
                    Toast.makeText(mContext, "生成订单失败,请重试!", Toast.LENGTH_SHORT).show();
                }
            });

            return 0;
        }
    }

    /**
     * Registers the app id with WeChat before every send, since sendReq needs the app to be
     * registered first.
     */
    private void sendPayReq(PayReq req) {
        String APP_ID = "YOUR_WECHAT_APP_ID";
        // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
        msgApi.registerApp(APP_ID);
        msgApi.sendReq(req);
    }
}
