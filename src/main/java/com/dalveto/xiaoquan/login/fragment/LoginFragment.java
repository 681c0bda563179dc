/*
 * Signs in with a phone number and password. Two text watchers keep the login button enabled only
 * while both fields hold text. A tap then checks the number against the chosen area code and the
 * password length, and login runs two chained requests: one fetches a salt for the number, and the
 * second sends the password hashed with that salt. On success it clears local data through
 * HubUtil, merges the response into CurrentUser, starts the request queue, informs HubIM, calls
 * BaseActivity.finshActivity and opens MainActivity. Register and forgot-password taps go to the
 * host's listener, which onCreateView also casts to LoginActivity.
 */
package com.dalveto.xiaoquan.login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.MainActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_controller.HubIM;
import com.dalveto.xiaoquan.login.activity.LoginActivity;
import com.dalveto.xiaoquan.login.activity.SelectAreaCodeActivity;
import com.dalveto.xiaoquan.model.QXUser;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.HubRequestQueue;
import com.dalveto.xiaoquan.utils.HubUtil;
import com.dalveto.xiaoquan.utils.Sha1Encoder;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.view.DeleteEditText;
import com.umeng.analytics.MobclickAgent;

public class LoginFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    public static final String TAG = "LoginFragment";
    public static LoginFragment newInstance() {
        return new LoginFragment();
    }
    private DeleteEditText phone, pwd;
    private Button loginButton;
    /**
     * Created once per view in onViewCreated, shown when a login starts, and dismissed on every
     * result path.
     */
    private DialogUtil dialog;
    private SharedPreferences sp;
    private String dateCode = "86";//区号，中国为86
    private TextView select_areacode;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((LoginActivity) mListener).mCurrentFragmentTag = TAG;
        View layout = inflater.inflate(R.layout.fragment_q_login, container, false);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View layout = view;
        phone = (DeleteEditText) layout.findViewById(R.id.phone_login);
        pwd = (DeleteEditText) layout.findViewById(R.id.pwd_login);
        // The dialog is cancelable, so the user can close it while the request keeps running. The
        // login button stays disabled until one of the callbacks re-enables it.
        dialog = DialogUtil.showLoadingDialog(getActivity());
        dialog.setCancelable(true);

        // The clear icon shows only while a field has focus and non-blank text, and it is hidden
        // whenever focus leaves.
        phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phone.setClearIconVisible(phone.getText().toString().trim().length() > 0 ? true : false);
                } else {
                    phone.setClearIconVisible(false);
                }
            }
        });

        pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pwd.setClearIconVisible(pwd.getText().toString().trim().length() > 0 ? true : false);
                } else {
                    pwd.setClearIconVisible(false);
                }
            }
        });

        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                phone.setClearIconVisible(s.length() > 0 ? true : false);
                // Enables the button when this field has non-blank text and the other field has
                // any text; the pwd watcher mirrors this with the roles swapped. loginButton is
                // assigned further down in this method, which finishes before the user can type.
                if (s.toString().trim().length() > 0 && pwd.getText().toString().length() > 0) {
                    loginButton.setEnabled(true);
                    loginButton.setBackground(getResources().getDrawable(R.drawable.btn_seletor));
                    loginButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    loginButton.setEnabled(false);
                    loginButton.setBackground(getResources().getDrawable(R.drawable.login_btn_empty));
                    loginButton.setTextColor(getResources().getColor(R.color.shen_text));
                }
            }
        });

        pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                pwd.setClearIconVisible(s.length() > 0 ? true : false);
                // The phone field is not trimmed here, so a phone of only spaces plus the password
                // "abc" still enables the button. Validation then falls to the tap handler.
                if (s.toString().trim().length() > 0 && phone.getText().toString().length() > 0) {
                    loginButton.setEnabled(true);
                    loginButton.setBackground(getResources().getDrawable(R.drawable.btn_seletor));
                    loginButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    loginButton.setEnabled(false);
                    loginButton.setBackground(getResources().getDrawable(R.drawable.login_btn_empty));
                    loginButton.setTextColor(getResources().getColor(R.color.shen_text));
                }
            }
        });

        TextView register = (TextView) layout.findViewById(R.id.regist_text);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the "reg" analytics event, then asks the host to show the register screen
                // with no arguments.
                MobclickAgent.onEvent(getActivity(), "reg");
                mListener.onFragmentInteraction("RegisterFragment", null);
            }
        });

        TextView forget = (TextView) layout.findViewById(R.id.forget_TextView);
        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onFragmentInteraction(ForgotPasswordFragment.TAG, null);
            }
        });

        loginButton = (Button) layout.findViewById(R.id.login_Button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the forgot-password screen, except that the length check counts
                // untrimmed text. With area code 852, " 1234" has length 5 and passes, while the
                // request sends the trimmed "1234".
                if (dateCode.equals("86")) {
                    if (!LoginActivity.isMobileNO(phone.getText().toString().trim())) {
                        Toast.makeText(getActivity().
                                getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    if (phone.getText().length() < 5) {
                        Toast.makeText(getActivity().
                                getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Passwords under 6 trimmed characters stop here with R.string.no_less. Otherwise
                // the button is disabled and the dialog shown before the request, which blocks
                // repeat taps until a callback resets them.
                if (pwd.getText().toString().trim().length() < 6) {
                    Toast.makeText(getActivity().
                            getApplicationContext(), R.string.no_less, Toast.LENGTH_SHORT).show();
                } else {
                    loginButton.setEnabled(false);
                    dialog.show();
                    login(phone.getText().toString().trim(), pwd.getText().toString().trim());
                }
            }
        });

        select_areacode = (TextView) layout.findViewById(R.id.select_areacode);
        select_areacode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SelectAreaCodeActivity.class);
                LoginFragment.this.startActivityForResult(intent, 1);
            }
        });
    }
    private String getSalt4Encrypt() {
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            e.toString();
        }
        super.onAttach(activity);
    }

    /**
     * Chains two requests: the salt lookup keyed by tel and dateCode, then the login itself inside
     * its success callback. Because of this order, the login is never sent without a salt from the
     * server.
     */
    private void login(String tel,String pw){
        HubRequestHelper.getSaltFromNet(getActivity(),tel,dateCode, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(JSONObject obj) {
                String salt = obj.getString("salt");
                // The plain password is only hashed locally; both the hash and the salt it was
                // made with are sent to login.
                String password = Sha1Encoder.encryptPassword(pw,salt);
                HubRequestHelper.login(getActivity(), tel, password, salt, dateCode, new HubRequestHelper.OnDataBack<JSONObject>() {
                    @Override
                    public void onData(JSONObject obj) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // HubUtil.clearDB runs before CurrentUser is updated with the response.
                        HubUtil.clearDB();
                        Toast.makeText(getActivity().getApplicationContext(), R.string.login_succeed, Toast.LENGTH_SHORT).show();
                        QXUser user = CurrentUser.getUser();
                        // The parsed response is passed to update on the existing CurrentUser
                        // object, which is then stored back with setCurrentUser.
                        user.update(JSON.toJavaObject(obj, QXUser.class));
                        CurrentUser.setCurrentUser(user);

                        // The shared request queue is started and HubIM.loginEnd is called on
                        // login success and on login failure alike, but not when the salt request
                        // fails.
                        HubRequestQueue.getInstance(getActivity()).getRequestQueue().start();
                        HubIM.loginEnd(String.valueOf(CurrentUser.getUser().getId()));

                        // BaseActivity.finshActivity is called before MainActivity starts. This
                        // activity is finished last, after the button is re-enabled.
                        BaseActivity.finshActivity();
                        startActivity(new Intent(getActivity(), MainActivity.class));
                        loginButton.setEnabled(true);
                        getActivity().finish();
                    }

                    @Override
                    public void onFail(String code) {
                        // On failure, HubIM.loginEnd still gets the current user's id unless the
                        // code is "10030". The code itself goes to ToastHelper for display.
                        if (!"10030".equals(code)) {
                            HubIM.loginEnd(String.valueOf(CurrentUser.getUser().getId()));
                        }
                        ToastHelper.show(getContext(), code);
                        HubRequestQueue.getInstance(getActivity()).getRequestQueue().start();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        loginButton.setEnabled(true);
                    }
                });
            }

            @Override
            public void onFail(String code) {
                // A failed salt lookup only reports the code, dismisses the dialog and re-enables
                // the button; no login request is made.
                ToastHelper.show(getContext(), code);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                loginButton.setEnabled(true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same handling as the forgot-password screen: it is keyed on resultCode, null data keeps
        // the old dateCode, and a returned code becomes the "+code" label that the next validation
        // uses.
        switch (resultCode) {
            case SelectAreaCodeActivity.SELECT_POSITION://选择区号返回
                if (data != null) {
                    dateCode = data.getStringExtra("value");
                    select_areacode.setText("+" + dateCode);
                }
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String tag, Bundle bundle);
    }
}
