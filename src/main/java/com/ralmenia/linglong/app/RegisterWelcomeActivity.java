/*
 * Shows the registration welcome screen: a titled bar whose back button closes the activity, with
 * a WelcomeFragment placed into the content area. It takes no action on server events.
 */
package com.ralmenia.linglong.app;

import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.request.ActivityEvent;
import com.ralmenia.linglong.fragment.WelcomeFragment;
import com.ralmenia.linglong.utils.AppUtils;

public class RegisterWelcomeActivity extends BaseActivity {

    private View titleLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register_wel;
    }

    @Override
    public void initViews() {
        TextView title = (TextView) findViewById(R.id.tv_name);
        titleLayout = findViewById(R.id.layout_title);

        title.setText("欢迎注册");
        View backButton = findViewById(R.id.iv_back);
        // Converts 16dp to pixels for this device, for example 32px at a density of 2.0, and uses
        // that as the button's left position.
        backButton.setLeft(AppUtils.dpToPx(this, 16));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                finish();
            }
        });

        // Puts a new WelcomeFragment into the sv_content container each time initViews runs.
        getSupportFragmentManager().beginTransaction().add(R.id.sv_content, new WelcomeFragment()).commit();
    }

    /**
     * Events delivered by BaseActivity are ignored here.
     */
    @Override
    public void onMessage(ActivityEvent event) {
    }
}
