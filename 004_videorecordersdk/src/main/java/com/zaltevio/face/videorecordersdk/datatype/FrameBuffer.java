/*
 * Bounded blocking queue of camera frames between a producer calling put and a consumer blocking
 * in take. put thins the input as the queue fills, using a running count of calls. put also drops
 * frames while a cooldown set by rejectMillisecond is active. clearBuffer and drop discard queued
 * frames. clearBuffer adds the discarded count to mSkipCount, which feeds the pop sequence number
 * that take logs.
 */
package com.zaltevio.face.videorecordersdk.datatype;

import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.videorecordersdk.config.ApplicationParameters;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

public class FrameBuffer {
    private static final String TAG = "FrameBuffer";
    private LinkedBlockingDeque<FrameData> mBuffer;
    private int mBufferCapacity;

    /**
     * capacity bounds the deque, so offer fails once it is full. It is also the denominator of the
     * fill ratio in shouldPushToBuffer. A capacity below 1 makes LinkedBlockingDeque throw
     * IllegalArgumentException.
     */
    public FrameBuffer(int capacity) {
        mBuffer = new LinkedBlockingDeque<FrameData>(capacity);
        mBufferCapacity = capacity;
        mSaveFramePool = Executors.newFixedThreadPool(ApplicationParameters.SAVE_IMAGE_THREADS);

    }

    /**
     * The window is measured from now, so each call replaces the previous deadline rather than
     * extending it. A value of 0 or less ends rejection at once.
     */
    public void rejectMillisecond(long rejectMillisecond) {
        mRejectUntil = System.currentTimeMillis() + rejectMillisecond;
    }

    /**
     * Starts at construction time, so no frames are rejected until rejectMillisecond is called.
     */
    private long mRejectUntil = System.currentTimeMillis();
    private Long mSequenceId = 0l;
    private Long mSkipCount = 0l;

    private int mOutSequenceId = 0;
    private Object mMutex = new Object();
    private ExecutorService mSaveFramePool;

    public FrameData take() throws InterruptedException {
        LogUtil.i(TAG, "take(): ready to take a element from mBuffer...");
        // Blocks until a frame is available. An interrupt surfaces as InterruptedException.
        FrameData frame = this.mBuffer.take();
        mOutSequenceId++;

        // The logged number is put calls plus cleared frames minus frames still queued. For
        // example, 20 puts, 5 cleared and 3 queued log 22.
        LogUtil.i(TAG, "take(): take a element from mBuffer, pop sequence id: " + (mSkipCount + mSequenceId - mBuffer.size()));

        return frame;
    }

    /**
     * The sequence id advances on every call, even for skipped frames, so thinning follows the
     * incoming frame count. Frames offered before the rejectMillisecond window ends are dropped,
     * and offer returns false on a full queue and the frame is dropped.
     */
    public boolean put(FrameData data) {

        boolean isAdded = false;

        mSequenceId += 1;
        // Evaluation short-circuits, so the cooldown check and its warning log run only for frames
        // that pass thinning.
        if (shouldPushToBuffer(mSequenceId) && !shouldCooldownReject()) {
            isAdded = mBuffer.offer(data);
            LogUtil.i(TAG, "put(): " + (isAdded ? "succussfully" : "fail to" ) + " push a frame: " + mSequenceId);
        }

        return isAdded;
    }


    public void clearBuffer() {
        synchronized (mMutex) {
            LogUtil.i(TAG, "buffer cleared...");
            // The count is taken before clear, so the cleared frames still enter the sequence
            // arithmetic in take.
            mSkipCount += mBuffer.size();
            mBuffer.clear();
        }
    }

    public int size() {
        return mBuffer.size();
    }

    /**
     * Removes the oldest queued frame without blocking. Returns false when the queue is already
     * empty.
     */
    public boolean drop() {
        return mBuffer.poll() != null;
    }

    private boolean shouldCooldownReject() {
        long now = System.currentTimeMillis();
        if (now < mRejectUntil) {
            LogUtil.w(TAG, "reject frame: " + now + " < " + mRejectUntil + ", remain: " + (mRejectUntil - now) + "ms");
            return true;
        }

        return false;
    }

    // The fuller the buffer, the fewer frames are let through.
    private boolean shouldPushToBuffer(long sequenceId) {
        // With capacity 10 and 6 frames queued, percent is 0.6 and divider is 2, so only even
        // sequence ids pass. With 8 queued, divider is 3. With 9 or more queued, divider is 4.
        float percent = (float)mBuffer.size() / mBufferCapacity;
        int divider = 1000 * 100;

        if (percent < 0.5) {
            return true;
        } else if (percent >= 0.5 && percent < 0.8) {
            divider = 2;
        } else if (percent >= 0.8 && percent < 0.9) {
            divider = 3;
        } else if (percent >= 0.9) {
            divider = 4;
        }

        LogUtil.i(TAG, "percent: " + percent  +", divider: " + divider+ ", should push: " + (sequenceId % divider == 0));

        // sequenceId counts every put call, so roughly one in divider incoming frames gets
        // through.
        if (sequenceId % divider == 0) {
            return true;
        }

        return false;
    }
}
