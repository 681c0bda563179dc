/*
 * Handles the final step of password recovery. It takes the phone number, verification code and
 * country code passed from VerifyCodeFragment and lets the user type the new password twice. The
 * request carries the value from Sha1Encoder.encryptPassword together with a freshly generated
 * salt. On success, the returned uid and token are written into CurrentUser and the host activity
 * is asked to show the login fragment. All input checks run in the submit listener before any
 * request is made, and the two focus listeners only recolour underline views.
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

import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXUser;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.Sha1Encoder;
import com.dalveto.xiaoquan.utils.ToastHelper;

/**
 * 重置
 */
public class ResetPasswordFragment extends Fragment {
    public static final String TAG = "ResetPasswordFragment";
    /**
     * These are the argument keys. VerifyCodeFragment uses these constants, not its own, when it
     * builds the bundle for this fragment.
     */
    public static final String ARG_VERIFY_CODE = "verify_code";
    public static final String ARG_TEL_INFO = "tel_Info";

    private String mVerifyCode;
    private String mTel;
    /**
     * Key of the user id in the reset response.
     */
    private final String UID = "uid";
    /**
     * Country calling code sent with the reset request; it keeps 86 when the argument is missing.
     */
    private String dateCode = "86";
    private OnFragmentInteractionListener mListener;
    private Button pwdSubmit;
    private EditText password;
    private EditText confirmPassword;
    /**
     * Trimmed text of both password fields, captured on the most recent submit tap.
     */
    private String pwdStr;
    private String confirmPwdStr;
    private ImageView mBackButton;
    private View defa_line;
    private View defa_newline;

    public ResetPasswordFragment() {
        // Required empty public constructor
    }

    public static ResetPasswordFragment newInstance(Bundle pBundle) {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        fragment.setArguments(pBundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTel = getArguments().getString(ARG_TEL_INFO);
            mVerifyCode = getArguments().getString(ARG_VERIFY_CODE);
            // getString returns null for a missing key, which would overwrite the default, so the
            // next lines restore 86.
            dateCode = getArguments().getString(VerifyCodeFragment.ARG_COUNTRY_CODE);
            if(dateCode == null){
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
        // The listener is a field created when the fragment is constructed, so it already exists
        // here.
        pwdSubmit.setOnClickListener(mSubmitOnClicker);
        // The underline takes the main_top_bg colour while its field has focus and goes back to
        // no_content_line when focus leaves.
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    defa_line.setBackgroundColor(getResources().getColor(R.color.main_top_bg));
                } else {
                    defa_line.setBackgroundColor(getResources().getColor(R.color.no_content_line));
                }
            }
        });
        confirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    defa_newline.setBackgroundColor(getResources().getColor(R.color.main_top_bg));
                } else {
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
     * The input is checked in a fixed order: not empty, at least six characters, then equal to the
     * confirmation. An empty or five-character entry shows no_less, and "abcdef" against "abcdeg"
     * shows inconformity. updatePwd runs only when all three checks pass. Because of the trim, "
     * abc  " counts as three characters.
     */
    private final View.OnClickListener mSubmitOnClicker = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            pwdStr = password.getText().toString().trim();
            confirmPwdStr = confirmPassword.getText().toString().trim();
            if (pwdStr != null && !"".equals(pwdStr)) {
                if (pwdStr.length() >= 6) {
                    if (pwdStr.equals(confirmPwdStr)) {
                        updatePwd(mTel, mVerifyCode, pwdStr);
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.inconformity, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.no_less, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity().getApplicationContext(), R.string.no_less, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * A new salt is generated on every call. resetPwd receives the hash and the salt rather than
     * pwd, along with the country code taken from the arguments.
     */
    private void updatePwd(final String tel, String verifyCode, String pwd) {
        String salt = Sha1Encoder.generateSalt();
        String passwordWithSha = Sha1Encoder.encryptPassword(pwd, salt);

        HubRequestHelper.resetPwd(getActivity(),
                                  tel,
                                  verifyCode,
                                  passwordWithSha,
                                  salt,
                                  dateCode,
                                  new HubRequestHelper.OnDataBack<JSONObject>() {

                                      @Override
                                      public void onData(JSONObject obj) {
                                          // The toast is skipped if the fragment has been detached
                                          // by the time the response arrives. The user update and
                                          // the navigation below still run in that case.
                                          Activity activity = getActivity();
                                          if (activity != null) {
                                              Toast.makeText(activity.getApplicationContext(), R.string.update_pwd_succeed, Toast.LENGTH_SHORT)
                                                      .show();
                                          }
                                          // The existing CurrentUser object is updated in place
                                          // with the id and token from the response and then
                                          // stored back.
                                          QXUser user = CurrentUser.getUser();
                                          user.setId(obj.getLong(UID));
                                          user.setToken(obj.getString("token"));
                                          CurrentUser.setCurrentUser(user);
                                          // Asks the host to show the fragment tagged
                                          // "LoginFragment", with no arguments.
                                          mListener.onFragmentInteraction("LoginFragment", null);
                                      }

                                      @Override
                                      public void onFail(String code) {
                                          ToastHelper.show(getActivity(), code);
                                      }
                                  });
    }

    /**
     * If the host does not implement the interface, the exception is discarded and mListener stays
     * null.
     */
    @Override
    public void onAttach(Activity activity) {
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            e.toString();
        }
        super.onAttach(activity);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String pTag, Bundle pBundle);
    }

}
