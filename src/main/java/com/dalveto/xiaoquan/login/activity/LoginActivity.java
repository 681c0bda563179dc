/*
 * Hosts the login flow, showing one fragment at a time in R.id.login_fragment_container and
 * swapping it whenever a fragment calls onFragmentInteraction with a tag. It starts with
 * LoginFragment and keeps the last tag it was given, which decides how the back key behaves. A
 * 60-second CountDownTimer sends the seconds left as a broadcast so other components can show a
 * code countdown, and timerStatus tells whether a countdown is running. isMobileNO is a static
 * phone-number check that needs no activity instance.
 */
package com.dalveto.xiaoquan.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.login.fragment.ForgotPasswordFragment;
import com.dalveto.xiaoquan.login.fragment.LoginFragment;
import com.dalveto.xiaoquan.login.fragment.NewPasswordFragment;
import com.dalveto.xiaoquan.login.fragment.RegisterFragment;
import com.dalveto.xiaoquan.login.fragment.ResetPasswordFragment;
import com.dalveto.xiaoquan.login.fragment.VerifyCodeFragment;
import com.dalveto.xiaoquan.member.fragment.SelfInfoFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Login Activity hold all of the fragment login information
 */
public class LoginActivity extends BaseActivity implements LoginFragment.OnFragmentInteractionListener,
        RegisterFragment.OnFragmentInteractionListener, VerifyCodeFragment.OnFragmentInteractionListener,
        ForgotPasswordFragment.OnFragmentInteractionListener, NewPasswordFragment.OnFragmentInteractionListener,
        SelfInfoFragment.OnFragmentInteractionListener, ResetPasswordFragment.OnFragmentInteractionListener {

    public static int type = 4;
    public boolean timerStatus = true;
    /**
     * Holds the last tag passed to onFragmentInteraction; it starts as "10", which matches no case
     * there, so the back-key exit check in onKeyDown only applies after a fragment has reported
     * "LoginFragment".
     */
    public String mCurrentFragmentTag = "10";
    private int time = 60;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always count as more than 2000 ms ago.
     */
    private long exitTime = 0;
    public static final String LOGIN_WELCOME = "LoginWelcome";

    /**
     * Broadcasts the seconds left on com.dalveto.smReceiver. timerStatus is false while a countdown
     * is running and true again once it finishes.
     */
    public CountDownTimer timer = new CountDownTimer(time * 1000, 1000) {

        // millisUntilFinished is divided down to whole seconds, so for example 59500 ms is sent as
        // 59; timerStatus is set false on every tick, not only the first.
        @Override
        public void onTick(long millisUntilFinished) {
            Intent intent = new Intent();
            intent.setAction("com.dalveto.smReceiver");
            intent.putExtra("smTimer", millisUntilFinished / 1000);
            sendBroadcast(intent);

            timerStatus = false;
        }

        @Override
        public void onFinish() {
            Intent intent = new Intent();
            intent.setAction("com.dalveto.smReceiver");
            intent.putExtra("smTimer", 0);
            sendBroadcast(intent);
            timerStatus = true;

        }
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so it stops sending broadcasts once the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * matches() accepts only an input that is wholly a 1 followed by ten digits, so "8613800138000"
     * does not pass. A null argument throws.
     */
    public static boolean isMobileNO(String mobiles) {

        String regex = "[1]\\d{10}";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        LoginFragment mLoginFragment = LoginFragment.newInstance();
        // On a recreate the fragment manager restores the fragment it already holds, so the
        // initial LoginFragment is only added on a fresh start; adding it again would stack a
        // second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.login_fragment_container, mLoginFragment, LOGIN_WELCOME).commit();
        }
    }

    /**
     * 处理back事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While LoginFragment is the current tag, the first back press shows a toast and records
        // the time, and a second press within 2000 ms closes the activity and ends the process;
        // super.onKeyDown is not called in either case.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCurrentFragmentTag.equals("LoginFragment")) {
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(getApplication(), getString(R.string.onclickis_exit), Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    finshActivity();
                    System.exit(0);
                }
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFragmentInteraction(String tag, Bundle param) {
        Fragment mFragment;
        FragmentTransaction mFragmentTransaction;
        // The tag is recorded before the switch, so a tag that matches no case still changes
        // mCurrentFragmentTag even though no fragment is replaced.
        mCurrentFragmentTag = tag;

        // Each case builds the fragment from param, replaces the container content under its own
        // tag and puts the transaction on the back stack under a name; for example
        // "RegisterFragment" shows the fragment tagged "register" in a back-stack entry named
        // "login".
        switch (tag) {
            case "LoginFragment":
                mFragment = LoginFragment.newInstance();
                mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                // Unlike the other cases, this back-stack entry has no name.
                mFragmentTransaction.replace(R.id.login_fragment_container, mFragment, "login").addToBackStack(null).commit();
                break;
            case "RegisterFragment":
                mFragment = RegisterFragment.newInstance(param);
                mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                mFragmentTransaction.replace(R.id.login_fragment_container, mFragment, "register").addToBackStack("login").commit();
                break;
            case "VerifyCodeFragment":
                mFragment = VerifyCodeFragment.newInstance(param);
                mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                mFragmentTransaction.replace(R.id.login_fragment_container, mFragment, "verificationcode").addToBackStack("register").commit();
                break;
            case "NewPasswordFragment":
                mFragment = NewPasswordFragment.newInstance(param);
                mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                mFragmentTransaction.replace(R.id.login_fragment_container, mFragment, "password").addToBackStack("VerifyCode").commit();
                break;
            case "ForgotPasswordFragment":
                mFragment = ForgotPasswordFragment.newInstance(param);
                mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                mFragmentTransaction.replace(R.id.login_fragment_container, mFragment, "forget").addToBackStack("login").commit();
                break;
            case "ResetPasswordFragment":
                mFragment = ResetPasswordFragment.newInstance(param);
                mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                // This uses the same fragment tag "forget" as the ForgotPasswordFragment case.
                mFragmentTransaction.replace(R.id.login_fragment_container, mFragment, "forget").addToBackStack("VerifyCode").commit();
                break;
            case "SelfInfoFragment":
                mFragment = SelfInfoFragment.newInstance(param);
                mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                mFragmentTransaction.replace(R.id.login_fragment_container, mFragment, "basic").addToBackStack("NewPassword").commit();

                break;
        }
    }
}
