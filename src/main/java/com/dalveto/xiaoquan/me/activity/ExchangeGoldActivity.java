/*
 * Screen for exchanging gold coins. It sets up the action bar and finds the exchange and consume
 * text views. Its click method gives taps on sureExchange and exchangeGoldView no action and
 * passes every other id to BaseActivity.
 */
package com.dalveto.xiaoquan.me.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;

public class ExchangeGoldActivity extends BaseActivity {

    private TextView exchangeGoldText;
    private TextView consumeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_gold);
        initView();
        initData();
    }

    private void initView() {
        createActionBar().createLeftBtn().createMainTitle("兑换金币");
        exchangeGoldText = (TextView) findViewById(R.id.exchangeGoldText);
        consumeText = (TextView) findViewById(R.id.consumeText);
    }

    private void initData() {
    }

    @Override
    public void click(View v) {
        switch (v.getId()) {
            // Both ids fall through to break, so a tap on either does nothing here.
            case R.id.sureExchange:
            case R.id.exchangeGoldView:
                break;
            default:
                super.click(v);
        }
    }
}
