/*
 * Boots the application and its launcher activity under Robolectric, fills the launcher's server
 * fields from the server property and prints the screen's visible text for a person to read.
 */
package com.talnelio.watch.child;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the phone does, under Robolectric: the application, then the launcher screen,
 * whose server fields get the address in -Dserver=host:port (default 127.0.0.1:8983); then prints
 * what that screen shows. Not a test (surefire's default names leave it out); run it with
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dserver=127.0.0.1:8983
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher class comes from the package manager's launch intent, so the code follows
        // whatever activity the manifest names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        // The property is host:port split at the colon: index 0 fills etIP and index 1 fills
        // etPort.
        String[] server = System.getProperty("server", "127.0.0.1:8983").split(":");
        ((EditText) screen.findViewById(R.id.etIP)).setText(server[0]);
        ((EditText) screen.findViewById(R.id.etPort)).setText(server[1]);
        // Half a second of idling lets work posted at startup run before the screen is printed.
        JobHarness.idleFor(500);
        System.out.println("[app] " + app.getClass().getSimpleName() + " started " + launcher.getSimpleName() + ", which shows:");
        print(screen.getWindow().getDecorView());
    }

    /** Every shown text of the screen, fields as "[text]" or with their hint when empty. */
    private static void print(View v) {
        // A hidden view and everything under it are skipped.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is tested first because it is also a TextView; an empty field prints "[]"
        // followed by its hint in brackets.
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            System.out.println("[app]   " + v.getResources().getResourceEntryName(v.getId()) + ": ["
                    + (e.getText().length() > 0 ? e.getText() : "") + "]" + (e.getText().length() > 0 ? "" : " (" + e.getHint() + ")"));
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("[app]   " + ((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
