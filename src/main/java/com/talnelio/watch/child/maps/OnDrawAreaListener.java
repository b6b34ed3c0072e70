package com.talnelio.watch.child.maps;

import java.util.ArrayList;

/**
 * Receives the stroke drawn on a DrawAreaView.
 */
public interface OnDrawAreaListener {
    /** The finger went down on the enabled view. */
    void onDrawStart();

    /** The finger went up; posArray holds the stroke's screen points in drawing order. */
    void onDrawEnd(ArrayList<DrawAreaView.Position> posArray);

    /** The finger went up but the stroke is too small to be an area. */
    void onDrawCancel();
}
