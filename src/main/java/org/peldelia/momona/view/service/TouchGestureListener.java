/*
 * Receives double taps from the GestureDetector it is given to, resets the engine's model position
 * and marks the event as used.
 */
package org.peldelia.momona.view.service;

import android.view.GestureDetector;
import android.view.MotionEvent;

class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {

    final Live2DEngine engine;

    TouchGestureListener(Live2DEngine engine) {
        this.engine = engine;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // A double tap puts the model back where it started.
        engine.resetPosition();
        return true;
    }
}
