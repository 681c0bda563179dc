/*
 * Collects a withdrawal request. The user enters a number of 金元宝 to cash out, picks a bank, and
 * fills in the account and identity fields, while the screen converts the amount to money as it is
 * typed. initView wires the listeners, fills bank_List and requests any bound bank details.
 * onCreate then fetches the commission rate, which the converter reads from the shared rate field.
 * The next button runs isEmpty, which checks the fields in order, copies each into one QXApplyCash
 * and hands it to ApplySendCodeActivity. An OK result from there closes this screen with OK as
 * well.
 */
package com.dalveto.xiaoquan.me.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXApplyCash;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.IDCard;
import com.dalveto.xiaoquan.utils.StringUtil;
import com.dalveto.xiaoquan.utils.WheelWeidget.AbstractWheelAdapter;
import com.dalveto.xiaoquan.utils.WheelWeidget.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请提现
 */
public class ApplyCashActivity extends BaseActivity implements View.OnClickListener {

	private EditText cash_num_edit;
	private TextView show_cash_num_txt;

	private TextView bank_name;
	private EditText bank_location;
	private EditText bank_card_num;
	private EditText bank_card_name;
	private EditText card_num;
	private Button next_Button;
	Dialog Dialog_Bank;

	List<String> bank_List = new ArrayList<String>();

	private QXApplyCash ApplyCash;
	/**
	 * Balance passed in by the caller; it is the upper bound for a withdrawal in both the focus
	 * check and isEmpty.
	 */
	private long contNum;

	/**
	 * Commission share used by the converter. It stays at 0.115 until the response to getRate
	 * replaces it, so input typed before then is priced at this default.
	 */
	private double rate = 0.115;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_cash_layout);
		initView();
		getRate();
	}

	private void initView() {
		createActionBar().createLeftBtn().createMainTitle("申请提现");

		String contNum_str = getIntent().getStringExtra("KEY_READ_COUNT");
		// Long.valueOf throws if KEY_READ_COUNT is absent or not a digit string, so the starting
		// screen must always supply the balance this way.
		contNum = Long.valueOf(contNum_str);

		ApplyCash = new QXApplyCash();

		cash_num_edit = (EditText) findViewById(R.id.cash_num_edit);

		cash_num_edit.setHint("当前拥有" + StringUtil.decimalFormat(contNum)+ "金元宝");
		cash_num_edit.addTextChangedListener(new TextWatcher() {
			// Set when the field holds exactly "0", so that the next digit typed replaces that
			// zero instead of following it.
			boolean flag;
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

				//控制不能输入以0为开头
				if (editable.toString().length() == 1 && editable.toString().equals("0")) {
					flag = true;
				} else if (editable.toString().length() != 2) {
					flag = false;
				}

				// Example: typing "0" and then "5" gives "05" with flag set, so the text becomes
				// "5" and the cursor moves after it. The setText call re-enters this method with
				// "5", which leaves flag false.
				if (editable.toString().length() == 2 && flag) {
					flag = false;
					cash_num_edit.setText(editable.subSequence(1,editable.length()));
					cash_num_edit.setSelection(1);
				}
				//金币转实际金额显示
				//1000金元宝=(1-抽成比例)*100元
				String showNum;
				if (editable.toString().trim().length()>0){
					String da = "0";
					try {
						// Amount = count × (1 − rate) × 0.1. For example, 2000 at rate 0.115 gives
						// 2000 × 0.885 × 0.1 = 177.0. Input that does not parse as a long leaves
						// da as "0".
						da = (Long.parseLong(editable.toString().trim()) * (1-rate) * 0.1)+"";
					}catch (Exception ignored){
					}
					showNum = StringUtil.getDecimalFormat(da);
				}else {
					showNum = "0";
				}
				show_cash_num_txt.setText(showNum);
			}
		});

		//已经超过拥有的元宝数，做提示
		cash_num_edit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					String goldingot = cash_num_edit.getText().toString().trim();
					// Checked only when focus leaves the field. An amount above the balance is
					// replaced with contNum once the dialog is confirmed.
					if (goldingot.length()>0 && Long.parseLong(goldingot) > contNum)
					{
						AlertDialog.Builder alert = new AlertDialog.Builder(ApplyCashActivity.this);
						alert.setTitle("提示");
						alert.setMessage("最多提现"+contNum+"元宝");
						alert.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								cash_num_edit.setFocusable(true);
								cash_num_edit.setFocusableInTouchMode(true);
								cash_num_edit.requestFocus();
								cash_num_edit.setText(contNum+"");

							}
						}).show();
					}else if (goldingot.length()>0 && Long.parseLong(goldingot) < 2000){
						AlertDialog.Builder alert = new AlertDialog.Builder(ApplyCashActivity.this);
						alert.setTitle("提示");
						alert.setMessage("提现元宝数需大于2000");
						alert.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								cash_num_edit.setFocusable(true);
								cash_num_edit.setFocusableInTouchMode(true);
								cash_num_edit.requestFocus();
							}
						}).show();
					}
				}
			}
		});

		show_cash_num_txt = (TextView) findViewById(R.id.show_cash_num_txt);

		bank_name = (TextView) findViewById(R.id.bank_name);

		bank_name.setOnClickListener(this);

		bank_location = (EditText) findViewById(R.id.bank_location);

		bank_card_num = (EditText) findViewById(R.id.bank_card_num);

		bank_card_name = (EditText) findViewById(R.id.bank_card_name);

		card_num = (EditText) findViewById(R.id.card_num);

		next_Button = (Button) findViewById(R.id.next_Button);

		next_Button.setOnClickListener(this);

		initDate();

		getUserBindBank();

	}

	private void initDate() {
		bank_List.add("中国工商银行");
		bank_List.add("中国农业银行");
		bank_List.add("中国建设银行");
		bank_List.add("中国银行");
		bank_List.add("招商银行");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bank_name:
			createDialogtime(bank_name).show();
			break;
		case R.id.next_Button:
			isEmpty();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new bottom-anchored bank picker on each call and stores it in Dialog_Bank, which
	 * both the confirm and back handlers dismiss. Confirm copies the bank name at the wheel's
	 * current index in bank_List into textView.
	 */
	public Dialog createDialogtime(final TextView textView) {
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_bank_layout,
				null);

		Dialog_Bank = new Dialog(this, R.style.dialog);
		Dialog_Bank.show();
		Dialog_Bank.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		android.view.Window window = Dialog_Bank.getWindow();
		window.setGravity(Gravity.BOTTOM); // dialog显示在底部
		window.setWindowAnimations(R.style.dialog_out_style); // 添加动画

		WindowManager windowManager = getWindowManager();
		android.view.Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = Dialog_Bank.getWindow().getAttributes();
		// Makes the dialog window as wide as the default display.
		lp.width = display.getWidth(); // 设置宽度
		Dialog_Bank.getWindow().setAttributes(lp);

		final WheelView wheelView1 = (WheelView) Dialog_Bank
				.findViewById(R.id.bank_wheel);
		wheelView1.setVisibleItems(3);

		MyAdapter wheelViewAdapter = new MyAdapter(bank_List);
		wheelView1.setViewAdapter(wheelViewAdapter);

		RelativeLayout btn_right = (RelativeLayout) Dialog_Bank
				.findViewById(R.id.btn_right);
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				textView.setText(bank_List.get(wheelView1.getCurrentItem()));
				Dialog_Bank.dismiss();
			}
		});

		RelativeLayout back_layout = (RelativeLayout) Dialog_Bank
				.findViewById(R.id.back_layout);
		back_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Dialog_Bank.dismiss();
			}
		});

		return Dialog_Bank;
	}

	/**
	 * Validates the form from top to bottom and stops at the first failing field with a toast.
	 * Each field that passes is written into ApplyCash before the next check, so a later failure
	 * leaves the earlier values set.
	 */
	private void isEmpty() {

		String goldingot = cash_num_edit.getText().toString().trim();
		if (goldingot.length() ==0){
			Toast.makeText(this, "请输入提现元宝数", Toast.LENGTH_SHORT).show();
			return;
		} else if (Long.parseLong(goldingot) > contNum){
			Toast.makeText(this, "最多提现"+contNum+"元宝", Toast.LENGTH_SHORT).show();
			return;
		} else if (Long.parseLong(goldingot) < 2000){
			Toast.makeText(this, "提现元宝数需大于2000", Toast.LENGTH_SHORT).show();
			return;
		}
		ApplyCash.setGoldingot(goldingot);

		if (TextUtils.isEmpty(bank_name.getText().toString())) {
			Toast.makeText(this, "请选择提现银行", Toast.LENGTH_SHORT).show();
			return;
		}
		ApplyCash.setUserBank(bank_name.getText().toString());

		if (TextUtils.isEmpty(bank_location.getText().toString())) {
			Toast.makeText(this, "请输入开户行", Toast.LENGTH_SHORT).show();
			return;
		}
		ApplyCash.setUserBankBranchName(bank_location.getText().toString());

		if (TextUtils.isEmpty(bank_card_num.getText().toString())) {
			Toast.makeText(this, "请输入银行卡号", Toast.LENGTH_SHORT).show();
			return;
		}else if (bank_card_num.getText().toString().trim().length() < 15){
			Toast.makeText(this, "请输入有效的银行卡号", Toast.LENGTH_SHORT).show();
			return;
		}
		ApplyCash.setUserBankAccountNumber(bank_card_num.getText().toString());

		if (TextUtils.isEmpty(bank_card_name.getText().toString())) {
			Toast.makeText(this, "请输入持卡人姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		ApplyCash.setUserBankName(bank_card_name.getText().toString());

		if (TextUtils.isEmpty(card_num.getText().toString())) {
			Toast.makeText(this, "请输入持卡人身份证号码", Toast.LENGTH_SHORT).show();
			return;
		}else {
			//判断身份证合法性
			IDCard idCard = new IDCard();
			// IDCard.verify decides whether the identity number is valid. An empty field is
			// rejected earlier and never reaches it.
			if (!idCard.verify(card_num.getText().toString())){
				Toast.makeText(this, "请输入有效的身份证号码", Toast.LENGTH_SHORT).show();
				return;
			}

		}
		ApplyCash.setUserIDNumber(card_num.getText().toString());

		Intent intent = new Intent(ApplyCashActivity.this,
				ApplySendCodeActivity.class);
		intent.putExtra("KEY_POST_CASH_DATA", ApplyCash);
		// Request code 1 is not checked on return; onActivityResult reacts to any OK result.
		startActivityForResult(intent,1);
	}

	/**
	 * Wheel adapter over the bank names. Each getItem inflates a fresh row instead of reusing
	 * convertView, and a null list reports zero items.
	 */
	private class MyAdapter extends AbstractWheelAdapter {

		List<String> selete_List;

		public MyAdapter(List<String> list) {
			this.selete_List = list;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {

			LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.wheel_select_top_item, null);
			TextView txt = (TextView) layout
					.findViewById(R.id.txt_market_seletec_top_item);
			String item = selete_List.get(index);
			txt.setText(item);

			return layout;
		}

		@Override
		public int getItemsCount() {
			return selete_List != null ? selete_List.size() : 0;
		}

	}

	/**
	 * 申请提现状态回传
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ApplySendCodeActivity sets OK only after a successful cash-out. This passes that success
		// on to the screen that started this one and closes it, while a cancel keeps the form
		// open.
		if (resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}

	private void getRate(){

		HubRequestHelper.getRate(getApplicationContext(), new HubRequestHelper.OnDataBack<JSONObject>() {
			@Override
			public void onData(JSONObject pData) {
				if (pData != null){
					// Replaces the default rate. Text already in the amount field is not
					// recomputed until it next changes.
					rate = pData.getDoubleValue("rate");
				}
			}
			@Override
			public void onFail(String code) {
			}
		});
	}
	private void getUserBindBank(){
		HubRequestHelper.getBindBankInfo(getApplicationContext(),new HubRequestHelper.OnDataBack<JSONObject>() {
			@Override
			public void onData(JSONObject pData) {
				// Overwrites all five fields, including any edits the user made before the
				// response arrived.
				if (pData != null){
					String userBank = pData.getString("userBank");
					String userBankAccountNumber = pData.getString("userBankAccountNumber");
					String userBankBranchName = pData.getString("userBankBranchName");
					String userBankName = pData.getString("userBankName");
					String userIDNumber = pData.getString("userIDNumber");

					bank_name.setText(userBank);
					bank_location.setText(userBankBranchName);
					bank_card_num.setText(userBankAccountNumber);
					bank_card_name.setText(userBankName);
					card_num.setText(userIDNumber);
				}
			}

			@Override
			public void onFail(String code) {

			}
		});
	}

}
