/*
 * Edits a space's description in one of two modes, chosen by whether the passed QXSpace has an id.
 * With an id, saving sends the new description together with the space's stored name, address and
 * coordinates, then returns the updated QXSpace to the caller. Without one, this is a creation
 * step: it also collects a join-verify switch and an optional location, hands everything to
 * NewCreateSelfInfoInSpaceActivity, and finishes with RESULT_OK once that screen does. The right
 * bar button is enabled only while the text is non-blank and differs from the stored description.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.member.activity.NewCreateSelfInfoInSpaceActivity;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.kyleduo.switchbutton.SwitchButton;

public class InputintroduceActivity extends BaseActivity {
    private EditText inputEdit ;
    private View showText , joinVerifyView;
    private DialogUtil LoadingDialog ;
    private TextView introduceNumText,location_name ;
    private SwitchButton joinVerifyButton;
    /**
     * Request code for the next creation step; an OK result from it is passed on to this screen's
     * caller.
     */
    private static final int CREATE_SPACE_MY_DATA = 0x1001;
    /**
     * The space being edited or created, read from the SPACE_DATA extra. The text watcher,
     * initData and barRightClick all read it, so the extra must be present.
     */
    private QXSpace qxSpaceInfo ;
	private RelativeLayout location_lay;
	/**
	 * Coordinates from the location picker, 0 until a location is chosen.
	 */
	private double lat;
	private double lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_introduce);
        initView();
        initData();
    }

    private void initView(){
        createActionBar().createLeftBtn().createMainTitle("圈子简介");
        inputEdit = (EditText) findViewById(R.id.inputEdit);
        introduceNumText = (TextView) findViewById(R.id.introduceNumText) ;
        joinVerifyView = findViewById(R.id.joinVerifyView);
        joinVerifyButton = (SwitchButton) findViewById(R.id.joinVerifyButton);
        showText = findViewById(R.id.showText);
        // Join verification defaults to on, which is sent as canJoin "1" unless it is switched
        // off.
        joinVerifyButton.setChecked(true);
        LoadingDialog = getBusyDialog();
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 40, e.g. 12 characters give "12/40".
                introduceNumText.setText(s.toString().length()+"/40");
            }
        });
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
	    location_lay = (RelativeLayout) findViewById(R.id.location_lay);
	    location_name = (TextView) findViewById(R.id.location_name);
	    location_name.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
			    Intent intent = new Intent(InputintroduceActivity.this, SpaceLocationActivity.class);
			    // Request code 10088 is matched in onActivityResult to read the picked address and
			    // coordinates.
			    startActivityForResult(intent, 10088);
		    }
	    });
    }

    /**
     * Must run after initView, because it adds a second text watcher and shows or hides the views
     * found there.
     */
    private void initData(){
        qxSpaceInfo = (QXSpace) getIntent().getSerializableExtra("SPACE_DATA");
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank text, or text equal to the stored description, disables the save or next
                // button. In edit mode the setText below fires this with the stored text, so the
                // button starts disabled.
                if("".equals(s.toString().trim()) || s.toString().equals(qxSpaceInfo.getDescription())){
                    setMainRightEnabled(false);
                }else{
                    setMainRightEnabled(true);
                }
            }
        });
        if(qxSpaceInfo.getId()!=null) { //编辑
            createRightMainBtn("保存");
            createMainTitle("圈子简介");
            showText.setVisibility(View.GONE);
            joinVerifyView.setVisibility(View.GONE);
            location_lay.setVisibility(View.GONE);
            inputEdit.setText(qxSpaceInfo.getDescription());
            // Places the cursor at the end of the prefilled text, or at 0 when there is no
            // description.
            inputEdit.setSelection(qxSpaceInfo.getDescription() == null ? 0 : qxSpaceInfo.getDescription().length());
        }else{
            showText.setVisibility(View.VISIBLE);
            createMainTitle("圈子设置");
            createRightMainBtn("下一步");
            joinVerifyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void barRightClick() {
        super.barRightClick();
        final String introduce = inputEdit.getText().toString();
        // The trimmed check rejects whitespace-only input, but the untrimmed text is what gets
        // sent and stored.
        if("".equals(introduce.trim())){
            Toast.makeText(getApplicationContext(),"圈子简介不能为空",Toast.LENGTH_SHORT).show();
        }else{
            if(qxSpaceInfo.getId() != null) {
                LoadingDialog.show();
	            // Name, address and coordinates are resent from the stored space, with the
	            // coordinates turned into strings by concatenation.
	            HubRequestHelper.updateSpaceInfo(getApplicationContext(),qxSpaceInfo.getId().toString(),qxSpaceInfo.getName(),null, introduce,qxSpaceInfo.getSpaceAddress(),qxSpaceInfo.getLng() + "", qxSpaceInfo.getLat() + "", new HubRequestHelper.OnDataBack() {
                    @Override
                    public void onData(@NonNull JSON pData) {
                        DialogUtil.dismissDialog(LoadingDialog);
                        // The local copy changes only after the server accepts it, and it goes
                        // back in the launching intent under the same SPACE_DATA key.
                        qxSpaceInfo.setDescription(introduce);
                        Intent mIntent = getIntent();
                        mIntent.putExtra("SPACE_DATA",qxSpaceInfo);
                        setResult(RESULT_OK,mIntent);
                        finish();
                    }
                    @Override
                    public void onFail(String code) {
                        DialogUtil.dismissDialog(LoadingDialog);
                        ToastHelper.show(getApplicationContext(),code);
                    }
                });
            }else{
                Intent intent = new Intent(getApplicationContext(),NewCreateSelfInfoInSpaceActivity.class);
                qxSpaceInfo.setDescription(introduce);
                // Creation mode stores the description and the join setting on the space before
                // passing it on. The location extras carry the picker's values, or the label's
                // current text and 0,0 when no location was picked.
                qxSpaceInfo.setCanJoin(joinVerifyButton.isChecked() ? "1" : "0");
                intent.putExtra("SPACE_DATA",qxSpaceInfo);
	            intent.putExtra("KEY_ADDRESS", location_name.getText());
	            intent.putExtra("KEY_LAT", lat);
	            intent.putExtra("KEY_LNG", lng);
	            startActivityForResult(intent,CREATE_SPACE_MY_DATA);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CREATE_SPACE_MY_DATA:
                if (resultCode == RESULT_OK) {
                    // The next creation step finished with OK, so this screen closes too and
                    // reports OK up the chain.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
	        case 10088:
		        // Only a non-null result with extras updates the location, and a missing
		        // coordinate reads as 0.
		        if (data != null) {
			        Bundle bundle = data.getExtras();
			        if (bundle != null) {
				        String address = bundle.getString("KEY_ADDRESS");
				        lat = bundle.getDouble("KEY_LAT", 0);
				        lng = bundle.getDouble("KEY_LNG", 0);
				        location_name.setText(address);
			        }
		        }
		        break;
            default:
                break;
        }
    }
}
