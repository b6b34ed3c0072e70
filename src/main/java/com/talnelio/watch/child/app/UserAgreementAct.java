/*
 * Shows a screen whose text comes from the activity_user_agreement layout, with the title bar as
 * its only wired control. onCreate sets the layout before it looks up titleBar. The click listener
 * leaves through back() only when the back side is tapped.
 */
package com.talnelio.watch.child.app;

import android.os.Bundle;

import com.talnelio.watch.child.R;
import com.talnelio.watch.child.ui.TitleBar;

/**
 * Shows the user agreement. The text lives in the layout's string resource; nothing is fetched.
 */
public class UserAgreementAct extends BaseAct {
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        // Clicks that report isBack false are ignored.
        titleBar.setTitleAndListener(getString(R.string.title_user_agreement), null, new TitleBar.OnTitleBarClickListener() {
            @Override
            public void onClick(boolean isBack) {
                if (isBack) {
                    back();
                }
            }
        });
    }
}
