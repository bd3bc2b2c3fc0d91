/*
 * Sits as a bounded queue between frame capture (put) and processing (take), so that the queue
 * stays small when the consumer falls behind. put throttles frames by how full the queue is and by
 * an optional cooldown window from rejectMillisecond. Each rejected frame, and each frame drained
 * by clearBuffer(verifier), is given to a SaveFrameWorker on a fixed thread pool under the label
 * "frames_dropped". After destory(), the buffer is null, so put returns false, take returns null
 * and size returns 0.
 */
package com.zaltevio.face.yitufaceverificationsdk.datatype;

import com.zaltevio.face.utilities.configs.ApplicationParameters;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifierIf;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.SaveFrameWorker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

public class FrameBuffer {
    private static final String TAG = "FrameBuffer";
    private LinkedBlockingDeque<FrameData> mBuffer;
    private int mBufferCapacity;
    /**
     * Until rejectMillisecond is called, this is the construction time, so no frame is rejected by
     * the cooldown.
     */
    private long mRejectUntil = System.currentTimeMillis();
    /**
     * This counts every frame offered to put, accepted or not, and drives the modulo thinning in
     * shouldPushToBuffer.
     */
    private Long mSequenceId = 0L;
    private Long mSkipCount = 0L;
    private int mOutSequenceId = 0;
    /**
     * Only the two clear methods lock this object; put, take and drop do not.
     */
    private Object mMutex = new Object();
    private ExecutorService mSaveFramePool;

    public FrameBuffer(int capacity) {
        mBuffer = new LinkedBlockingDeque<FrameData>(capacity);
        mBufferCapacity = capacity;
        mSaveFramePool = Executors.newFixedThreadPool(ApplicationParameters.SAVE_IMAGE_THREADS);
    }

    public void rejectMillisecond(long millis) {
        mRejectUntil = System.currentTimeMillis() + millis;
    }

    /**
     * A frame is queued only if the fill-level test passes, no cooldown is active and offer
     * succeeds on the bounded deque. A frame that fails any of these steps is sent to the save
     * pool, and the method returns false.
     */
    public boolean put(FrameData frame, FacialActionVerifierIf actionVerifier) throws InterruptedException {
        if (mBuffer == null) return false;
        try {
            mSequenceId++;
            boolean shouldPush = shouldPushToBuffer(mSequenceId);
            boolean cooldownReject = shouldCooldownReject();
            boolean ret = shouldPush && !cooldownReject;
            if (ret) {
                ret = mBuffer.offer(frame);
            } else {
                LogUtil.w(TAG, "put(): drop a frame: " + mSequenceId);
            }
            if (!ret) {
                SaveFrameWorker worker = new SaveFrameWorker(actionVerifier,
                                                             frame, "frames_dropped");
                mSaveFramePool.submit(worker);
            }
            return ret;
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "buffer put:", e);
        }
        return false;
    }

    /**
     * Blocks until a frame is available, then stamps it with the next output sequence number, so
     * processed frames get consecutive frameIds starting at 0.
     */
    public FrameData take() throws InterruptedException {
        if (mBuffer == null) return null;
        FrameData data = null;
        try {
            data = mBuffer.take();
            data.frameId = mOutSequenceId;
            mOutSequenceId++;
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "buffer take: ", e);
        }
        return data;
    }

    public void clearBuffer() {
        if (mBuffer == null) return;
        synchronized (mMutex) {
            try {
                // mSkipCount only accumulates here; the frames are discarded without being saved.
                mSkipCount += mBuffer.size();
                mBuffer.clear();
            } catch (NullPointerException e) {
                LogUtil.e(TAG, "buffer clear: ", e);
            }
        }
    }

    public void clearBuffer(FacialActionVerifierIf actionVerifier) {
        if (mBuffer == null) return;
        synchronized (mMutex) {
            try {
                mSkipCount += mBuffer.size();
                while(mBuffer.size() > 0) {
                    try {
                        // Draining through take() stamps each discarded frame with a frameId, so
                        // the output sequence advances for dropped frames too.
                        FrameData data = take();
                        SaveFrameWorker worker = new SaveFrameWorker(actionVerifier,
                                                                     data, "frames_dropped");
                        worker.setName("SaveFrameWorker_"+data.captureFrameId);
                        mSaveFramePool.submit(worker);
                    } catch (InterruptedException e) {
                        LogUtil.e(TAG, "take() frame interrupted");
                    }
                }
                mBuffer.clear();
            } catch (NullPointerException e) {
                LogUtil.e(TAG, "buffer clear buffer: ", e);
            }
        }
    }

    public int size() {
        int ret = 0;
        if (mBuffer != null) {
            try {
                ret = mBuffer.size();
            } catch (NullPointerException e) {
                LogUtil.e(TAG, "buffer size", e);
            }
        }
        return ret;
    }

    /**
     * Removes the oldest frame without blocking and without saving it. It returns false when the
     * queue is empty.
     */
    public boolean drop() {
        boolean ret = false;
        if (mBuffer != null) {
            try {
                FrameData data = mBuffer.poll();
                ret = data != null;
            } catch (NullPointerException e) {
                LogUtil.e(TAG, "buffer drop: ", e);
            }
        }
        return ret;
    }

    private boolean shouldCooldownReject() {
        long now = System.currentTimeMillis();
        boolean ret = now < mRejectUntil;
        if (ret) {
            LogUtil.w(TAG, "reject frame: " + now + " < " + mRejectUntil + ", remain: "
                    + (mRejectUntil - now) + "ms");
        }
        return ret;
    }

    /**
     * Below half full, every frame is accepted. From 50% up to 80%, only even sequence ids pass;
     * from 80% up, only ids divisible by 3 pass. Example: with capacity 10 and 6 queued (0.6),
     * frame 7 is dropped and frame 8 is kept.
     */
    private boolean shouldPushToBuffer(long id) {
        float percentage = (float)mBuffer.size() / (float)mBufferCapacity;
        int mod = 100000;
        if (percentage < 0.5) {
            return true;
        } else if (percentage >= 0.5 && percentage < 0.8){
            mod = 2;
        } else if (percentage >= 0.8){
            mod = 3;
        } else if (percentage >= 0.9) {
            mod = 4;
        }
        return (id % mod == 0L);
    }

    /**
     * shutdownNow stops running save workers as well as queued ones, so dropped frames still
     * waiting to be saved may be lost.
     */
    public void destory() {
        mSaveFramePool.shutdownNow();
        mSaveFramePool = null;
        mBuffer = null;
    }
}
