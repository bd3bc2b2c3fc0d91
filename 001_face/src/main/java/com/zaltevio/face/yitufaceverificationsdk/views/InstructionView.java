/*
 * Drives the on-screen prompt for a facial action: a hint text, a circular countdown bar and a
 * blinking action image. All three widgets are looked up by resource name in a supplied root view.
 * Callers first set the text, the countdown length and the action image. Then ready() shows the
 * text, beginInstruction() starts the countdown through the UI handler, and firstStart() hides
 * both widgets and starts a self-rescheduling blink loop. The isRunning and mIsNormalAction flags
 * are shared between that loop and pause(), and destory() releases the views and the bitmap.
 */
package com.zaltevio.face.yitufaceverificationsdk.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevio.face.uicomponents.CircularCountDownProgressBar;
import com.zaltevio.face.utilities.configs.FacialActionType;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.utils.ResourceGetter;

import java.io.IOException;
import java.io.InputStream;

/**
 * Control the instruction view.
 */

public class InstructionView {

    private final String TAG = InstructionView.class.getSimpleName();

    private final Activity mActivity;
    private View mRootView;
    private String mPackageName;
    private TextView mTextView;
    private String mInstructionText;
    private CircularCountDownProgressBar mCountDownView;
    private long mCountDownMilliSec;
    private Handler mUIHandler;
    private ImageView mActionImageView;
    private Bitmap mActionImage;
    /**
     * Flipped on every blink tick; together with isRunning it decides whether the action image is
     * shown.
     */
    private boolean mIsNormalAction = true;
    /**
     * Set by ready() and firstStart() and cleared by pause(); while false the blink loop keeps the
     * image hidden.
     */
    private boolean isRunning = false;

    /**
     * The views are resolved at once, so the root view must already contain the three named ids.
     */
    public InstructionView(Activity activity, Handler handler, View rootView) {
        mActivity = activity;
        mRootView = rootView;
        mUIHandler = handler;
        mPackageName = activity.getPackageName();

        setUiElement();

    }

    /**
     * The ids are looked up by name through the package name at runtime, so the layout must use
     * exactly these id names.
     */
    private void setUiElement() {
        mCountDownView = (CircularCountDownProgressBar)
                mRootView.findViewById(
                        ResourceGetter.getResourceIdByName(
                                mPackageName, "id", "countDownBar"));
        mTextView = (TextView) mRootView.findViewById(
                ResourceGetter.getResourceIdByName(
                        mPackageName, "id", "hintTextText"));
        mActionImageView = (ImageView) mRootView.findViewById(
                ResourceGetter.getResourceIdByName(
                        mPackageName, "id", "actionImageView"));
    }

    /**
     * The text is only stored here and reaches the screen in ready().
     */
    public void setInstructionText(String instruction) {
        mInstructionText = instruction;
    }

    /**
     * The duration is only stored here and is read when the countdown actually starts in
     * beginInstruction().
     */
    public void setCountDown(long countDownMilliSec) {
        mCountDownMilliSec = countDownMilliSec;
    }

    /**
     * Clears the previous image first. Action types without a mapped name, such as EYE_OPEN or
     * MOUTH_CLOSE, leave the view empty because actionImageName stays null.
     */
    public void setActionImageView (int actionType) {
        try {
            mActionImageView.setBackgroundResource(0);
            mActionImageView.setImageResource(0);
        }
        catch (Exception e) {
            LogUtil.e(TAG,"fail to clear image resource", e);
        }
        // The old bitmap reference is dropped here rather than recycled.
        if (mActionImage != null) {
            mActionImage = null;
        }
        String actionImageName = null;
        switch (actionType) {
            case FacialActionType.EYE_CLOSE:
                actionImageName = "yitu_eyeclose2";
                break;
            case FacialActionType.MOUTH_OPEN:
                actionImageName = "yitu_mouthopen2";
                break;
            case FacialActionType.HEAD_LEFT:
                actionImageName = "yitu_headleft2";
                break;
            case FacialActionType.HEAD_RIGHT:
                actionImageName = "yitu_headright2";
                break;
            case FacialActionType.HEAD_UP:
                actionImageName = "yitu_headup2";
                break;
            case FacialActionType.HEAD_DOWN:
                actionImageName = "yitu_headdown2";
                break;
            default:
                break;
        }

        if (actionImageName != null){
            // The raw resource stream is closed once the bitmap is decoded.
            try (InputStream actionImageStream = mActivity.getResources().openRawResource(
                    ResourceGetter.getResourceIdByName(
                            mPackageName, "drawable", actionImageName))) {
                // BitmapFactory.decodeStream returns null for undecodable data, and in that case
                // the view is given a null bitmap below.
                mActionImage = BitmapFactory.decodeStream(actionImageStream);
            } catch (IOException e) {
                LogUtil.e(TAG, "fail to close action image stream", e);
            }
            // An IOException can only come from closing the stream, so a bitmap decoded before it
            // is still shown.
            mActionImageView.setImageBitmap(mActionImage);
        }
    }

    public void ready() {
        // A null text hides the TextView rather than leaving earlier text visible.
        if (mInstructionText != null) {
            mTextView.setText(mInstructionText);
        } else {
            mTextView.setVisibility(View.INVISIBLE);
        }
        isRunning = true;
    }

    public void beginInstruction() {
        // Makes the bar visible again after firstStart() hid it.
        if (mCountDownView.getVisibility() == View.INVISIBLE) {
            mCountDownView.setVisibility(View.VISIBLE);
        }
        // The start is posted to the UI handler, so it runs on that handler's thread and reads
        // mCountDownMilliSec when it runs.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                mCountDownView.start(mCountDownMilliSec);
            }
        });
    }

    public void firstStart() {
        mCountDownView.setVisibility(View.INVISIBLE);
        mActionImageView.setVisibility(View.INVISIBLE);
        mIsNormalAction = true;
        isRunning = true;

        // blink the action image while running
        final int duration = 700;
        mActionImageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first tick hides the image and the next shows it, so while running the
                    // image blinks with a 1400 ms period; while paused it is hidden on every tick,
                    // but the loop keeps going.
                    if (mIsNormalAction || !isRunning) {
                        mActionImageView.setVisibility(View.INVISIBLE);
                    } else {
                        mActionImageView.setVisibility(View.VISIBLE);
                    }

                    mIsNormalAction = !mIsNormalAction;

                    // After destory() nulls mActionImageView, the next tick throws
                    // NullPointerException before reaching this line; the exception is caught and
                    // logged, and the loop ends there.
                    mActionImageView.postDelayed(this, duration);
                } catch (NullPointerException e) {
                    LogUtil.w(TAG, "Fail to change action image" + e);
                }
            }
        }, duration);
    }

    public void pause() {
        // Clearing isRunning also keeps the blinking image hidden from the next tick on.
        mCountDownView.stop();

        isRunning = false;
    }

    public void destory() {
        mTextView = null;

        if (mCountDownView != null) {
            mCountDownView.destory();
            mCountDownView = null;
        }

        try {
            // A NullPointerException here, for example on a second destory(), is caught and
            // logged.
            mActionImageView.setBackgroundResource(0);
            mActionImageView = null;
        } catch (NullPointerException e) {
            LogUtil.w(TAG, "finallize e");
        }

        try {
            // If no bitmap was ever decoded, mActionImage is null, and the exception is caught and
            // logged instead.
            mActionImage.recycle();
            mActionImage = null;
        }
        catch (NullPointerException e) {
            LogUtil.w(TAG, "finallize instruction view: " + e);
        }

        // Only requests a collection after the bitmap and views have been released.
        System.gc();
    }
}
