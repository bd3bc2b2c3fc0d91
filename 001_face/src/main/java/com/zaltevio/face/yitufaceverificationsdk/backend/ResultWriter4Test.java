/*
 * Records per-session test statistics to JSON files on external storage, only while
 * ActionSetGenerator.TestEnabled is true. NewSession creates the lists and the mStatics object.
 * The Append methods grow the lists, and AppendActionResult rewrites the per-action file each
 * time. AppendLivenessVerificationResult copies everything into mStatics, and WriteResult saves
 * mStatics and then sets it to null. The required order is NewSession, then the Append calls, then
 * AppendLivenessVerificationResult, then WriteResult.
 */
package com.zaltevio.face.yitufaceverificationsdk.backend;

import com.zaltevio.face.utilities.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultWriter4Test {
    private static String TAG = ResultWriter4Test.class.getSimpleName();

    private static final String sOutputFilePath = "/sdcard/test_result.json";
    private static final String sActionResFilePath = "/sdcard/action_result.json";
    /**
     * Created only in NewSession, so calling an Append method while testing is enabled but before
     * NewSession throws NullPointerException.
     */
    private static ArrayList<Integer> mActionArray;
    private static ArrayList<Boolean> mActionResultArray;
    private static JSONObject mStatics;
    private static long mBeginTime;
    /**
     * Per-frame timings in milliseconds; they are kept parallel to the action lists only by the
     * order of the callers' calls.
     */
    private static ArrayList<Integer> mActionAppendFrameTimeCostInMilliSec;
    private static ArrayList<Integer> mActionGetResultFrameTimeCostInMilliSec;
    /**
     * Guards mStatics, which is replaced in NewSession and set to null in WriteResult; the lists
     * are not accessed under this lock.
     */
    private static Object mMutex = new Object();

    public static void NewSession() {
        if (!ActionSetGenerator.TestEnabled()) {
            return;
        }
        mActionArray = new ArrayList<>();
        mActionResultArray = new ArrayList<>();
        mActionAppendFrameTimeCostInMilliSec = new ArrayList<>();
        mActionGetResultFrameTimeCostInMilliSec = new ArrayList<>();
        mBeginTime = System.currentTimeMillis();
        try {
            synchronized (mMutex) {
                mStatics = new JSONObject();
                // Formats the current time as a readable 12-hour timestamp with an AM/PM marker.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
                mStatics.put("test_time", dateFormat.format(new Date()).toString());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "无法设置test_time", e);
        }
    }

    public static void AppendAction(int action) {
        if (!ActionSetGenerator.TestEnabled()) {
            return;
        }
        mActionArray.add(action);
    }

    public static void AppendActionAppendTimeCostPerFrame(int time_cost_2_append) {
        if (!ActionSetGenerator.TestEnabled()) {
            return;
        }
        mActionAppendFrameTimeCostInMilliSec.add(time_cost_2_append);
    }

    public static void AppendActionGetResultTimeCostPerFrame(int time_cost_2_get_res) {
        if (!ActionSetGenerator.TestEnabled()) {
            return;
        }
        mActionGetResultFrameTimeCostInMilliSec.add(time_cost_2_get_res);
    }

    /**
     * Each call rewrites the whole action file with the cumulative arrays, so the file always
     * shows the state after the latest result; a failed write is only logged.
     */
    public static void AppendActionResult(Boolean action_result) {
        if (!ActionSetGenerator.TestEnabled()) {
            return;
        }
        mActionResultArray.add(action_result);

        try {
            JSONObject json_obj = new JSONObject();
            json_obj.put("timestamp", System.currentTimeMillis());
            json_obj.put("app_action_sequence", new JSONArray(mActionArray));
            json_obj.put("app_action_result", new JSONArray(mActionResultArray));
            json_obj.put("app_action_append_frame_time_cost_milli", new JSONArray(mActionAppendFrameTimeCostInMilliSec));
            json_obj.put("app_action_get_result_time_cost_milli", new JSONArray(mActionGetResultFrameTimeCostInMilliSec));
            try {
                File file = new File(sActionResFilePath);
                if (file != null && file.exists()) {
                    // The existing file is deleted first, so a failed PrintWriter leaves no stale
                    // content behind.
                    file.delete();
                }
                PrintWriter printWriter = new PrintWriter(sActionResFilePath);
                printWriter.println(json_obj.toString());
                printWriter.close();
            } catch (final IOException e) {
                LogUtil.e(TAG, "无法输出比对结果", e);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "无法输出比对结果", e);
        }
    }

    /**
     * Returns without recording when mStatics is null, which happens before NewSession or after
     * WriteResult. It replaces any keys set earlier with snapshots of the current lists.
     */
    public static void AppendLivenessVerificationResult(boolean liveness_verify_result, boolean pair_verify_res, int pair_verify_score, boolean final_verify_res) {
        if (!ActionSetGenerator.TestEnabled()) {
            return;
        }
        synchronized(mMutex){
            if(mStatics == null) {
                return;
            }
        }

        try {
            JSONObject liveness_verify_json_obj = new JSONObject();
            liveness_verify_json_obj.put("final_result", final_verify_res);
            liveness_verify_json_obj.put("pair_verify_result", pair_verify_res);
            liveness_verify_json_obj.put("pair_verify_score", pair_verify_score);
            liveness_verify_json_obj.put("liveness_verification_result", liveness_verify_result);
            synchronized(mMutex){
                mStatics.put("app_liveness_verification_result", liveness_verify_json_obj);
            }

            synchronized(mMutex) {
                mStatics.put("app_action_sequence", new JSONArray(mActionArray));
                mStatics.put("app_action_result", new JSONArray(mActionResultArray));
                // The cast applies to the millisecond difference, and dividing by 1000.0 gives
                // seconds as a double; for example, 12345 ms gives 12.345.
                mStatics.put("test_duration", (int)(System.currentTimeMillis() -  mBeginTime)/1000.0);
                mStatics.put("app_action_append_frame_time_cost_milli", new JSONArray(mActionAppendFrameTimeCostInMilliSec));
                mStatics.put("app_action_get_result_time_cost_milli", new JSONArray(mActionGetResultFrameTimeCostInMilliSec));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "无法设置statistic信息", e);
        }
    }

    /**
     * Writes mStatics once and then sets it to null, so repeated calls, and further
     * AppendLivenessVerificationResult calls, do nothing until the next NewSession.
     */
    public static void WriteResult() {
        if (!ActionSetGenerator.TestEnabled()) {
            return;
        }

        synchronized(mMutex){
            if(mStatics == null) {
                return;
            }
        }

        try {
            File file = new File(sOutputFilePath);
            if (file != null && file.exists()) {
                file.delete();
            }
            PrintWriter printWriter = new PrintWriter(sOutputFilePath);
            synchronized(mMutex){
                printWriter.println(mStatics.toString());
            }
            printWriter.close();
        } catch (Exception e) {
            LogUtil.e(TAG, "无法写出比对结果", e);
        }

        // Set to null even when the write failed, so a failed write is not retried.
        synchronized(mMutex){
            mStatics = null;
        }
    }
}
