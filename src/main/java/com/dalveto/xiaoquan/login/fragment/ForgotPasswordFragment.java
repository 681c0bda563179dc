/*
 * Collects the phone number for a password reset, checks it against the chosen area code, and
 * passes it on through the host's OnFragmentInteractionListener. The bundle it sends carries the
 * number, the area code and VerifyCodeFragment.FORGET as the method. onAttach casts the host to
 * LoginActivity, and the send handler reads and writes that activity's timer and type state, so
 * the fragment must be attached to a LoginActivity. The area code starts as 86 and is replaced
 * when SelectAreaCodeActivity returns a value to onActivityResult.
 */
package com.dalveto.xiaoquan.login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.login.activity.LoginActivity;
import com.dalveto.xiaoquan.login.activity.SelectAreaCodeActivity;
import com.dalveto.xiaoquan.utils.view.DeleteEditText;

public class ForgotPasswordFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private DeleteEditText phone;
    private Button send;
    private ImageView back;
    /**
     * Holds the same host object as mListener, cast to LoginActivity; it stays null if the host is
     * not a LoginActivity.
     */
    private LoginActivity activity;
    public static final String TAG = "ForgotPasswordFragment";
    private String dateCode = "86";//区号，中国为86
    private TextView select_areacode;

    public static ForgotPasswordFragment newInstance(Bundle bundle) {
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fortgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts LoginActivity into type 2 before validating. The timer is cancelled only
                // when another type was active, so a second tap on send does not cancel it again.
                if (LoginActivity.type != 2) {
                    activity.timer.cancel();
                    LoginActivity.type = 2;
                    activity.timerStatus = true;
                }

                String tel = phone.getText().toString().trim();
                // Area code 86 needs LoginActivity.isMobileNO to accept the trimmed number. Any
                // other code only needs 5 or more characters, so "1234" is rejected and "12345"
                // passes. Either rejection shows a toast and sends nothing.
                if (dateCode.equals("86")) {
                    if (!LoginActivity.isMobileNO(tel)) {
                        Toast.makeText(getActivity().
                                getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    if (tel.length() < 5) {
                        Toast.makeText(getActivity().
                                getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString("TEL_INFO", tel);
                // This is the same literal key that NewPasswordFragment reads for its area code.
                bundle.putString("ARG_COUNTRY_CODE", dateCode);//设置区号
                bundle.putString("METHOD", VerifyCodeFragment.FORGET);
                mListener.onFragmentInteraction("VerifyCodeFragment", bundle);
            }
        });
    }

    private void init(View view) {
        back = (ImageView) view.findViewById(R.id.image_resetback);
        phone = (DeleteEditText) view.findViewById(R.id.reset_EditText);
        send = (Button) view.findViewById(R.id.reset_Button);
        select_areacode = (TextView) view.findViewById(R.id.select_areacode);

        select_areacode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SelectAreaCodeActivity.class);
                // Started on the fragment rather than the activity, so the result is delivered to
                // this fragment's onActivityResult. Request code 1 is not checked there.
                ForgotPasswordFragment.this.startActivityForResult(intent, 1);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            mListener = (OnFragmentInteractionListener) activity;
            // Both casts share one try block, so if the host is not an
            // OnFragmentInteractionListener, neither field is set.
            this.activity = (LoginActivity) activity;
        } catch (ClassCastException e) {
            e.toString();
        }
        super.onAttach(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode. Only SelectAreaCodeActivity.SELECT_POSITION is
        // handled, and null data leaves dateCode unchanged. A returned "852", for example, labels
        // the picker "+852" and switches send to the length-only check.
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
