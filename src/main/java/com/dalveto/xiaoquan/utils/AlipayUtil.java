package com.dalveto.xiaoquan.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;

/**
 * 支付宝充值金币：向服务器下单（/payment/v1/aliBuyGold），再调起支付宝支付，
 * 支付结果以本地广播 "PAY_RESULT"（PAY=alipay, RESULT=支付宝结果码, ORDER_ID=订单号）发回充值页。
 * 本机没有支付宝，支付一步不会完成，结果码为 6001（未支付）。
 */
public class AlipayUtil {

    /** 支付宝结果码：用户中途取消，未支付 */
    public static final int RESULT_NOT_PAID = 6001;

    private final Activity mContext;

    public AlipayUtil(Activity context) {
        mContext = context;
    }

    /**
     * @param amount 充值金币数（整数）
     */
    public void doBuyGold(String amount) {
        HubRequestHelper.aliBuyGold(mContext, Long.valueOf(amount), new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject data) {
                String orderId = data.getString("orderId");
                sendResult(pay(data.getString("orderInfo")), orderId);
            }

            @Override
            public void onFail(String code) {
                // 下单失败同样以未支付结果通知充值页，由它关闭等待框
                sendResult(RESULT_NOT_PAID, null);
            }
        });
    }

    /**
     * 调起支付宝支付订单，返回支付宝结果码。没有支付宝可用，订单不会被支付。
     */
    private int pay(String orderInfo) {
        return RESULT_NOT_PAID;
    }

    private void sendResult(int result, String orderId) {
        Intent intent = new Intent("PAY_RESULT");
        intent.putExtra("PAY", "alipay");
        intent.putExtra("RESULT", result);
        intent.putExtra("ORDER_ID", orderId);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
