package com.dorvaza.utils;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

/**
 * A rotation that can hold its angle: pause keeps the angle of the last frame, resume goes on from
 * it.
 */
public class PausableRotateAnimation extends RotateAnimation {

    private boolean paused = false;
    /**
     * -1 means no frame has been seen yet, so the first frame after a pause has no earlier time to
     * shift the start from.
     */
    private long lastFrameTime = -1;

    public PausableRotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue,
                                   int pivotYType, float pivotYValue) {
        super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        // While paused the start moves on with the clock, so the time since the start stays the same.
        if (paused && lastFrameTime >= 0 && getStartTime() != START_ON_FIRST_FRAME) {
            // Moving the start forward by the time since the last frame keeps the elapsed time
            // fixed. With start 1000 and the last frame at 1250, a paused frame at 1600 moves the
            // start to 1350, so 250 ms still elapsed.
            setStartTime(getStartTime() + currentTime - lastFrameTime);
        }
        // This is recorded on every frame, paused or not, so a pause never counts time from before
        // its own first frame.
        lastFrameTime = currentTime;
        return super.getTransformation(currentTime, outTransformation);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
