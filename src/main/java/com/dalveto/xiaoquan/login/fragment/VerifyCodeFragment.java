/*
 * Handles the second step of both registration and password recovery. It sends an SMS code to the
 * number it receives, lets the user type the code, and checks the code with the server before
 * handing off to a password fragment. ARG_METHOD selects the flow: REGISTER uses the registration
 * SMS and leads to "NewPasswordFragment", while FORGET uses the recovery SMS and leads to
 * ResetPasswordFragment. A countdown timer owned by LoginActivity is shared with this fragment:
 * timerStatus decides whether onCreate sends an SMS and whether onViewCreated starts the timer.
 * Broadcasts with the "com.dalveto.smReceiver" action carry the remaining time and update the
 * resend button until it reaches zero.
 */
package com.dalveto.xiaoquan.login.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.login.activity.LoginActivity;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 验证码的fragment
 */
public class VerifyCodeFragment extends Fragment {

    public static final String TAG = "VerifyCodeFragment";
    public static final String RESET_TAG = "re_VerifCodeFragment";
    public static final String ARG_TEL_INFO = "TEL_INFO";
    /**
     * Selects the flow: REGISTER ("1") or FORGET ("2"). sendSms and checkVerifyCode compare with
     * equals, so any other value sends nothing and navigates nowhere.
     */
    public static final String ARG_METHOD = "METHOD";
    //短信验证过程：注册or重置密码
    public static final String REGISTER = "1";
    public static final String FORGET = "2";
    /**
     * Key for the country calling code. It is also put on the bundle for the next fragment, which
     * reads it with this same constant.
     */
    public static final String ARG_COUNTRY_CODE = "ARG_COUNTRY_CODE";
    private OnFragmentInteractionListener mListener;
    private Button submitButton;
    private EditText VerifyCode;
    private TextView telTextView;
    private TextView again;
    private String mTel;
    private String mMethod;
    /**
     * Falls back to 86 when the argument is missing.
     */
    private String dateCode;
    private View defa_line;
    private ImageView image_vertiback;
    private LinearLayout LinearLayout;
    private TextView text_vername;
    private int change = 0;
    /**
     * Created at most once per fragment instance; the null check in onCreate prevents a second
     * registration.
     */
    private Receiver mReceiver;

    public static VerifyCodeFragment newInstance(Bundle pBundle) {
        VerifyCodeFragment fragment = new VerifyCodeFragment();
        fragment.setArguments(pBundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTel = getArguments().getString(ARG_TEL_INFO);
            mMethod = getArguments().getString(ARG_METHOD);
            dateCode = getArguments().getString(ARG_COUNTRY_CODE);
            if(dateCode == null){
                dateCode = "86";
            }
        }
        // Requires the host to be a LoginActivity. RegisterFragment sets timerStatus to true
        // before navigating here, so a new code is sent as soon as this fragment is created.
        if(((LoginActivity)getActivity()).timerStatus) {
            sendSms();
        }
        // The receiver is registered on the activity, so countdown updates arrive for the whole
        // life of the fragment, even while its view is gone. onDestroy undoes the registration.
        if (mReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.dalveto.smReceiver");
            mReceiver = new Receiver();
            getActivity().registerReceiver(mReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        submitButton = (Button) view.findViewById(R.id.reg_submit_Button);
        telTextView = (TextView) view.findViewById(R.id.tel_TextView);
        telTextView.setText(mTel);
        VerifyCode = (EditText) view.findViewById(R.id.code_EditText);
        again = (TextView) view.findViewById(R.id.again_Button);
        defa_line = view.findViewById(R.id.view_verdefa);
        text_vername = (TextView) view.findViewById(R.id.text_vername);
        LinearLayout = (LinearLayout) view.findViewById(R.id.LinearLayout);
        image_vertiback = (ImageView) view.findViewById(R.id.image_vertiback);
        // Returning true makes the layout consume every touch on it, so the event does not fall
        // through.
        LinearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // A value of 1 shows the register title and 2 shows the reset-password title. Any other
        // value leaves the text from the layout.
        if (change == 1) {
            text_vername.setText(getString(R.string.register));
        } else if (change == 2) {
            text_vername.setText(getString(R.string.resetpass));
        }
        VerifyCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    defa_line.setBackgroundColor(getResources().getColor(R.color.main_top_bg));
                } else {
                    defa_line.setBackgroundColor(getResources().getColor(R.color.no_content_line));
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "reg_verify_pwd");
                // Sends the trimmed code as typed; an empty code is not checked locally, so the
                // server decides whether it is valid.
                checkVerifyCode(mTel, VerifyCode.getText().toString().trim());
            }
        });
        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "reg_verify_resend");
                // Resend disables the button first. It becomes clickable again only when the
                // receiver reports a remaining time of zero or less, and the shared timer restarts
                // here.
                again.setClickable(false);
                sendSms();
                ((LoginActivity)getActivity()).timer.start();
            }
        });
        // The resend button always starts disabled and waits for the countdown to finish.
        again.setClickable(false);
        // Starts the countdown only when a fresh send happened, matching the same check in
        // onCreate.
        if(((LoginActivity)getActivity()).timerStatus) {
            ((LoginActivity)getActivity()).timer.start();
        }
        image_vertiback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verificationcode, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            e.toString();
        }
    }

    /**
     * Nothing is sent when mMethod is neither REGISTER nor FORGET.
     */
    private void sendSms() {
        if (REGISTER.equals(mMethod)) {
            sendRegisterSms(mTel);
        } else if (FORGET.equals(mMethod)) {
            sendForgetSms(mTel);
        }
    }

    /**
     * On success, a "code sent" toast is shown only if the fragment is still attached. On failure,
     * the returned code string is shown through ToastHelper.
     */
    private void sendRegisterSms(String tel) {
        HubRequestHelper.sendRegisterSms(getActivity(), tel, dateCode, new HubRequestHelper.OnDataBack<JSON>() {

            @Override
            public void onData(@NonNull JSON pData) {
                Activity activity = getActivity();
                if (activity != null) {
                    Toast.makeText(activity, "验证码已发送", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(getActivity(), code);
            }
        });
    }

    /**
     * Same flow as sendRegisterSms, but it calls the recovery SMS request.
     */
    private void sendForgetSms(String tel) {
        HubRequestHelper.sendForgetSms(getActivity(), tel,dateCode, new HubRequestHelper.OnDataBack<JSON>() {
            @Override
            public void onData(@NonNull JSON pData) {
                Activity activity = getActivity();
                if (activity != null) {
                    Toast.makeText(activity, "验证码已发送", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(getActivity(), code);
            }
        });
    }

    /**
     * The server checks the number, code, method and country code together. On success, the code,
     * number and country code are bundled under ResetPasswordFragment's keys for the next step.
     */
    private void checkVerifyCode(final String tel, final String verifyCode) {
        HubRequestHelper.checkVerifyCode(getActivity(),
                                         tel,
                                         verifyCode,
                                         mMethod,
                                         dateCode,
                                         new HubRequestHelper.OnDataBack<JSON>() {

                                             @Override
                                             public void onData(@NonNull JSON pData) {

                                                 Bundle bundle = new Bundle();
                                                 bundle.putString(ResetPasswordFragment.ARG_VERIFY_CODE, verifyCode);
                                                 bundle.putString(ResetPasswordFragment.ARG_TEL_INFO, mTel);
                                                 bundle.putString(ARG_COUNTRY_CODE, dateCode);
                                                 // REGISTER routes to the tag "NewPasswordFragment"
                                                 // and FORGET routes to ResetPasswordFragment.TAG.
                                                 // Both receive the same bundle.
                                                 if (REGISTER.equals(mMethod)) {
                                                     mListener.onFragmentInteraction("NewPasswordFragment", bundle);
                                                 } else if (FORGET.equals(mMethod)) {
                                                     mListener.onFragmentInteraction(ResetPasswordFragment.TAG, bundle);
                                                 }
                                             }

                                             @Override
                                             public void onFail(String code) {
                                                 ToastHelper.show(getActivity(), code);
                                             }
                                         });
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String pTag, Bundle pBundle);
    }

    /**
     * A non-static inner class, so it can update the again view directly. An smTimer of 42 shows
     * "42". A missing extra defaults to 0, which re-enables the button and shows the again_send
     * text.
     */
    public class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            long timer = intent.getLongExtra("smTimer", 0);
            if (timer > 0) {
                again.setText(String.valueOf(timer));
            } else {
                again.setClickable(true);
                again.setText(R.string.again_send);
            }
        }
    }
}
