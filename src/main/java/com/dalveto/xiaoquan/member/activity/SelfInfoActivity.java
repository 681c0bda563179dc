/*
 * Hosts SelfInfoFragment and passes it the launching intent's extras, with a cover value and a
 * marker showing that the profile is viewed from elsewhere.
 */
package com.dalveto.xiaoquan.member.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.member.fragment.SelfInfoFragment;

public class SelfInfoActivity extends AppCompatActivity {
    public static final String TAG = "SelfInfoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_info_activity);

        // Requires the launching intent to carry extras, since the bundle is changed in place.
        Bundle bundle= getIntent().getExtras();
        bundle.putString("SPACE_COVER",getIntent().getStringExtra("SPACE_COVER"));
        bundle.putString("ARG_FROM", "FROM_OTHERS");
        SelfInfoFragment fragment = SelfInfoFragment.newInstance(bundle);
        // On recreation the fragment manager restores the earlier fragment, so one is added only
        // on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_jubinfo, fragment).commit();
        }
    }
}
