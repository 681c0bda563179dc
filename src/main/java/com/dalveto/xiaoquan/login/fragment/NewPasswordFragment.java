/*
 * Sets a password for a number whose verification code is already known, then registers it.
 * onCreate takes the number, the code and the area code from the arguments. The submit listener
 * checks the length and that both entries match, and register sends a locally salted hash. On
 * success the response is merged into CurrentUser, the request queue is started, HubIM is
 * informed, and the host listener is asked for SelfInfoFragment with ARG_FROM set to
 * FROM_REGISTER.
 */
package com.dalveto.xiaoquan.login.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_controller.HubIM;
import com.dalveto.xiaoquan.model.QXUser;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.HubRequestQueue;
import com.dalveto.xiaoquan.utils.Sha1Encoder;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.umeng.analytics.MobclickAgent;

public class NewPasswordFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    public static final String TAG = "NewPasswordFragment";
    /**
     * These are the argument keys for the number and the verification code; the area code is read
     * under the literal "ARG_COUNTRY_CODE" instead.
     */
    public static final String ARG_TEL_INFO = "tel_Info";
    public static final String ARG_VERIFY_CODE = "verify_code";
    private String mTel;
    private String mVerifyCode;

    private View defa_line,defa_newline;
    private String pwdStr;
    private String confirmPwdStr;
    private final String UID = "uid";
    private EditText password;
    private EditText confirmPassword;
    private Button pwdSubmit;
    /**
     * Stays "" if the fragment has no arguments at all, and register then sends that value. When
     * arguments exist but lack a code, it becomes "86".
     */
    private String dateCode = "";

    public static NewPasswordFragment newInstance(Bundle bundle) {
        NewPasswordFragment fragment = new NewPasswordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTel = getArguments().getString(ARG_TEL_INFO);
            mVerifyCode = getArguments().getString(ARG_VERIFY_CODE);
            dateCode = getArguments().getString("ARG_COUNTRY_CODE");
            // A missing country code falls back to 86, so a bundle carrying only the number and
            // code still registers under 86.
            if (dateCode == null){
                dateCode = "86";
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackButton = (ImageView) view.findViewById(R.id.image_passwordback);
        defa_line = view.findViewById(R.id.view_passworddefa);
        defa_newline = view.findViewById(R.id.view_newpassworddefa);
        password = (EditText) view.findViewById(R.id.password);
        confirmPassword = (EditText) view.findViewById(R.id.confirm_password);
        pwdSubmit = (Button) view.findViewById(R.id.pwd_submit_Button);
        pwdSubmit.setOnClickListener(mSubmitOnClicker);

        // Colors the focused field's underline with main_top_bg and resets it to no_content_line
        // when focus leaves; confirmPassword does the same with its own line.
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    defa_line.setBackgroundColor(getResources().getColor(R.color.main_top_bg));
                }else{
                    defa_line.setBackgroundColor(getResources().getColor(R.color.no_content_line));
                }
            }
        });

        confirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    defa_newline.setBackgroundColor(getResources().getColor(R.color.main_top_bg));
                }else{
                    defa_newline.setBackgroundColor(getResources().getColor(R.color.no_content_line));
                }
            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               getActivity().onBackPressed();
            }
        });
    }

    /**
     * Built when the fragment is constructed, but it reads the EditTexts, so it only works once
     * onViewCreated has assigned them.
     */
    private final View.OnClickListener mSubmitOnClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(getActivity(), "reg_verify_pwd_submit");
            pwdStr = password.getText().toString().trim();
            confirmPwdStr = confirmPassword.getText().toString().trim();
            // Length is checked before equality, so "abc12" (5 characters) gets R.string.no_less
            // even if both entries match. Both values are trimmed, so "abc123 " and "abc123" count
            // as equal.
            if (pwdStr == null || "".equals(pwdStr) || pwdStr.length() < 6) {
                Toast.makeText(NewPasswordFragment.this.getActivity().getApplicationContext(), R.string.no_less, Toast.LENGTH_SHORT).show();
            } else if (pwdStr.equals(confirmPwdStr))//判断两次密码是否一致

                register(mTel, mVerifyCode, pwdStr);
            else {
                Toast.makeText(NewPasswordFragment.this.getActivity().getApplicationContext(), R.string.inconformity, Toast.LENGTH_SHORT).show();
            }
        }
    };
    private ImageView mBackButton;


    private void register(String tel,String verifyCode,String pw){

        // Unlike login, the salt is generated here with Sha1Encoder.generateSalt rather than
        // fetched. The hash and that salt are sent together with the number, the verification code
        // and dateCode.
        String salt= Sha1Encoder.generateSalt();
        String password = Sha1Encoder.encryptPassword(pw,salt);
        HubRequestHelper.register(getActivity(), tel, verifyCode, password, salt, dateCode, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(JSONObject pData) {
                // Merges the response into the existing CurrentUser and stores it before
                // HubIM.loginEnd reads the new id.
                QXUser user = CurrentUser.getUser();
                user.update(JSON.toJavaObject(pData, QXUser.class));
                CurrentUser.setCurrentUser(user);
                HubRequestQueue.getInstance(getActivity()).getRequestQueue().start();
                HubIM.loginEnd(String.valueOf(CurrentUser.getUser().getId()));
                Bundle bundle = new Bundle();
                // ARG_FROM set to FROM_REGISTER is the only argument passed on; the number and
                // code are not forwarded.
                bundle.putString("ARG_FROM", "FROM_REGISTER");
                mListener.onFragmentInteraction("SelfInfoFragment", bundle);
            }

            @Override
            public void onFail(String code) {
                // On failure it shows the code and starts the request queue but stays on this
                // screen, so the user can submit again.
                ToastHelper.show(getActivity(), code);
                HubRequestQueue.getInstance(getActivity()).getRequestQueue().start();
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // mListener stays null when the host does not implement the interface, since the cast
            // failure is caught.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            e.toString();
        }
        super.onAttach(activity);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String tag, Bundle bundle);
    }
}
