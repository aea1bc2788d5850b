/*
 * Hosts an AuthFragment in the fragment_auth container below a title bar whose back text simply
 * finishes the activity.
 */
package cn.com.evsaria.yun.personal;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.com.evsaria.yun.R;

public class AuthActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        setNavigation();
        if (savedInstanceState != null) {
            // The fragment manager has restored the fragment already.
            return;
        }
        // Added only on a fresh start, so recreation does not stack a second copy over the
        // restored one.
        AuthFragment fragment = new AuthFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The "auth" tag lets the fragment be found later through findFragmentByTag.
        ft.add(R.id.fragment_auth, fragment, "auth");
        ft.commit();
    }

    private void setNavigation() {
        TextView tvBack = (TextView) findViewById(R.id.tv_back);
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvLocation = (TextView) findViewById(R.id.tv_location);
        tvLocation.setText("实名认证");
    }
}
