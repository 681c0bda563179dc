/*
 * Collects a phone number and country calling code for registration and, once the number passes a
 * local format check, asks the host activity to show VerifyCodeFragment. The host must be a
 * LoginActivity that implements OnFragmentInteractionListener: onAttach keeps it both as the
 * listener and as a LoginActivity, so the fragment can reach the activity's shared type, timer and
 * timerStatus fields. The next button resets those shared fields before it navigates, and
 * VerifyCodeFragment then reads timerStatus to decide whether to send an SMS and start the
 * countdown. The country code starts at 86 and is replaced by the result returned from
 * SelectAreaCodeActivity.
 */
package com.dalveto.xiaoquan.login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.login.activity.LoginActivity;
import com.dalveto.xiaoquan.login.activity.SelectAreaCodeActivity;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.activity.WebviewActivity;
import com.dalveto.xiaoquan.utils.view.DeleteEditText;
import com.umeng.analytics.MobclickAgent;

public class RegisterFragment extends Fragment {
    public static final String TAG = "RegisterFragment";
    private static final String TYPE = "type";
    private OnFragmentInteractionListener mListener;
    private Button nextButton;
    private DeleteEditText mobile;
    private ImageView back;
    private TextView serverText;
    private TextView select_areacode;
    private TextView text_regis_login;
    /**
     * Country calling code without the plus sign. It decides which phone validation rule applies
     * and is passed on under ARG_COUNTRY_CODE.
     */
    private String dateCode = "86";
    /**
     * Set in onAttach and used by the next button, so the host has to be a LoginActivity.
     */
    private LoginActivity activity;

    /**
     * The arguments are stored as given; onCreate reads nothing from them.
     */
    public static RegisterFragment newInstance(Bundle pBundle) {
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(pBundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        back = (ImageView) view.findViewById(R.id.image_registerback);
        serverText = (TextView) view.findViewById(R.id.serverText);
        text_regis_login = (TextView) view.findViewById(R.id.text_regis_login);
        // Popping the back stack returns to the fragment that was shown before this one.
        text_regis_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        nextButton = (Button) view.findViewById(R.id.next_Button);
        mobile = (DeleteEditText) view.findViewById(R.id.phone_EditText);
        serverText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), WebviewActivity.class);
                i.putExtra("title", "服务与隐私条款");
                i.putExtra("url", "http://show.example/privacyProtocol");
                startActivity(i);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is logged on every tap, before any validation.
                MobclickAgent.onEvent(getActivity(), "reg_verify");
                String tel = mobile.getText().toString().trim();
                // When the activity's shared mode is not 1, its running countdown is cancelled,
                // the mode is set to 1 and timerStatus is set to true. The next VerifyCodeFragment
                // then sends a fresh SMS and restarts the timer instead of reusing a countdown
                // left over from another flow.
                if (activity.type != 1) {
                    activity.timer.cancel();
                    activity.type = 1;
                    activity.timerStatus = true;
                }
                // The default code 86 is checked with LoginActivity.isMobileNO. Any other code
                // only needs at least five characters, so "1234" is rejected and "12345" passes.
                if (dateCode.equals("86")) {
                    if (!LoginActivity.isMobileNO(tel)) {
                        Toast.makeText(getActivity().getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }

                } else {
                    if (tel.length() < 5) {
                        Toast.makeText(getActivity().getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();

                        return;
                    }
                }
                // VerifyCodeFragment reads these three keys in onCreate. REGISTER makes it request
                // the registration SMS and later route to the new-password step.
                Bundle bundle = new Bundle();
                bundle.putString(VerifyCodeFragment.ARG_TEL_INFO, tel);
                bundle.putString(VerifyCodeFragment.ARG_COUNTRY_CODE, dateCode);
                bundle.putString(VerifyCodeFragment.ARG_METHOD, VerifyCodeFragment.REGISTER);
                mListener.onFragmentInteraction(VerifyCodeFragment.TAG, bundle);

            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        select_areacode = (TextView) view.findViewById(R.id.select_areacode);
        select_areacode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SelectAreaCodeActivity.class);
                // Uses request code 1. onActivityResult switches on the result code only.
                startActivityForResult(intent, 0x01);
            }
        });
    }

    /**
     * Asks the server whether the number is already registered. An existFlag of 0 moves on to
     * VerifyCodeFragment with the number and the REGISTER method but no country code, so that
     * fragment falls back to 86. Any other value shows the "exists" message, and only while the
     * fragment is still attached to an activity.
     */
    private void checkMobile(final String tel) {
        HubRequestHelper.checkMobile(getActivity(), tel,new HubRequestHelper.OnDataBack<JSONObject>() {

            @Override
            public void onData(JSONObject obj) {
                Long existFlag = obj.getLong("existFlag");
                if (existFlag == 0) {

                    Bundle bundle = new Bundle();
                    bundle.putString(VerifyCodeFragment.ARG_TEL_INFO, tel);
                    bundle.putString(VerifyCodeFragment.ARG_METHOD, VerifyCodeFragment.REGISTER);
                    mListener.onFragmentInteraction(VerifyCodeFragment.TAG, bundle);
                } else if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.exist, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(getActivity(), code);
            }
        });
    }

    /**
     * If the host does not implement the interface or is not a LoginActivity, the exception is
     * discarded and the field assigned after the failing cast stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        try {
            mListener = (OnFragmentInteractionListener) activity;
            this.activity = (LoginActivity) activity;
        } catch (ClassCastException e) {
            e.toString();
        }
        super.onAttach(activity);
    }

    /**
     * Implemented by the host activity. pTag names the fragment to show next and pBundle holds its
     * arguments.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String pTag, Bundle pBundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A SELECT_POSITION result carries the chosen code in the "value" extra. It replaces
        // dateCode and is displayed with a leading plus, so "852" shows as "+852".
        switch (resultCode) {
            case SelectAreaCodeActivity.SELECT_POSITION:
                if (data != null) {
                    dateCode = data.getStringExtra("value");
                    select_areacode.setText("+" + dateCode);
                }
                break;
        }
    }

}
