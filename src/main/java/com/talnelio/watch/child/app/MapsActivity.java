/*
 * Activity that passes only the persistable-state variant of onCreate to BaseAct and sets no
 * layout.
 */
package com.talnelio.watch.child.app;

import android.os.Bundle;
import android.os.PersistableBundle;

public class MapsActivity extends BaseAct {

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }
}
