/*
 * Draws a countdown ring. start() records the uptime clock and the duration, and each onDraw
 * recomputes the remaining fraction from them, draws the arc, and posts the next frame while time
 * is left. stop() and destory() end that redraw loop by clearing mIsRunning, the flag that onDraw
 * and updateProgress share.
 */
package com.zaltevio.face.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose sweep shrinks from full to empty over the time given to start(). The sweep is
 * computed from the clock on every draw, so it does not depend on the animator duration scale.
 */
public class CircularCountDownProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private long mStartTime;
    private long mDuration;
    private boolean mIsRunning = false;
    /**
     * Fraction of the ring still drawn, from 1 (full) down to 0.
     */
    private float mProgress = 1f;

    public CircularCountDownProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
    }

    /**
     * Restarts from a full ring.
     */
    public void start(long millis) {
        mStartTime = SystemClock.uptimeMillis();
        mDuration = millis;
        mProgress = 1f;
        mIsRunning = true;
        postInvalidate();
    }

    /**
     * Freezes the ring where it is.
     */
    public void stop() {
        // Takes the fraction at this moment first; clearing the flag before this would freeze the
        // ring at the last drawn value.
        updateProgress();
        mIsRunning = false;
    }

    public void destory() {
        mIsRunning = false;
        mProgress = 0f;
    }

    private void updateProgress() {
        if (mIsRunning) {
            // Example: duration 3000 ms with 1200 ms elapsed gives left 1800, progress 0.6 and a
            // 216-degree arc.
            long left = mDuration - (SystemClock.uptimeMillis() - mStartTime);
            // A duration of zero or less empties the ring at once, and no division by zero can
            // happen.
            mProgress = (mDuration > 0 && left > 0) ? (float) left / mDuration : 0f;
            mIsRunning = mProgress > 0f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateProgress();
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        mPaint.setStrokeWidth(stroke);
        mOval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        // The arc starts at 12 o'clock, and a positive sweep runs clockwise.
        canvas.drawArc(mOval, -90, 360 * mProgress, false, mPaint);
        if (mIsRunning) {
            postInvalidateOnAnimation();
        }
    }
}
