/*
 * First step of creating a space inside CreateCircleActivity: the user picks private or public.
 * The radio buttons set perm to 0 or 1 and show an explanation. The action bar's "next" button
 * calls right(), which passes a new QXSpace with that visibility to the host under the tag
 * "CreateCircleFragment". The fragment receives bar taps only between onResume and onPause.
 */
package com.dalveto.xiaoquan.space.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.space.activity.CreateCircleActivity;

public class ThroughCreateFragment extends Fragment implements BaseActivity.ActionBarListener {

    public static final String TAG = "ThroughCreateFragment";

    private TextView text_through_content;
    /**
     * -1 until a radio button is checked; 0 means private and 1 means public.
     */
    private int perm = -1;
    private CreateCircleActivity listener;
    private QXSpace mSpace;

    public static ThroughCreateFragment newInstance() {
        return new ThroughCreateFragment();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The host must be CreateCircleActivity; any other host makes attach fail with a
            // ClassCastException.
            listener = (CreateCircleActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.throughcreatefragment, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((BaseActivity) getActivity()).unRegistBarListener();

    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).registBarListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh QXSpace is made each time the view is created. The title bar gets a back button,
        // the title "choose space type" and a "next" button.
        mSpace = new QXSpace();
        ((CreateCircleActivity) getActivity())
                .createLeftBtn()
                .createMainTitle("选择圈子类型")
                .createRightMainBtn("下一步");
        text_through_content = (TextView) view.findViewById(R.id.text_through_content);
        RadioButton radioPrivateCircle = (RadioButton) view.findViewById(R.id.radio_privatecircle);
        RadioButton radioPublicCircle = (RadioButton) view.findViewById(R.id.radio_publiccircle);
        // Both start unchecked, so perm stays -1 until the user makes an explicit choice.
        radioPublicCircle.setChecked(false);
        radioPrivateCircle.setChecked(false);
        radioPrivateCircle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a check acts; an uncheck leaves the text and perm as they are.
                if (isChecked) {
                    text_through_content.setText(R.string.check_spcae_privacy_private);
                    perm = 0;
                }
            }
        });
        radioPublicCircle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    text_through_content.setText(R.string.check_spcae_privacy_public);
                    perm = 1;
                }
            }
        });

    }


    @Override
    public void right() {
        // Only 0 or 1 goes on, stored as the string "0" or "1". With perm still -1, a toast asks
        // the user to choose the privacy.
        if(perm == 0 || perm == 1) {
            mSpace.setIsPublic(String.valueOf(perm));
            listener.onFragmentInteraction("CreateCircleFragment", mSpace);
        }else{
            Toast.makeText(getActivity(), "请选择圈子的私密性", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void subRight() {

    }

    /**
     * Callback shape for passing the next step's tag and the partly filled space.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String tag, QXSpace space);
    }

}
