/*
 * Supplies the sequence of allowed liveness actions for a session, one candidate list per step.
 * NewSessionFetch resets the shared static state: it tries to load sequences from serialList.json
 * in the directory given to setConfigDir, and falls back to five copies of the full candidate list
 * when that fails. Either way a full candidate list is appended last, and getNextActionCandidates
 * then hands the lists out in order. TestEnabled reports whether the file was used, and other
 * classes check it to decide whether test recording runs.
 */
package com.zaltevio.face.yitufaceverificationsdk.backend;

import com.zaltevio.face.utilities.configs.ApplicationParameters;
import com.zaltevio.face.utilities.utils.FileUtil;
import com.zaltevio.face.utilities.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class ActionSetGenerator {
    private static String TAG = ActionSetGenerator.class.getSimpleName();

    /**
     * Ordered candidate lists for the current session; videoActionCnt is the index of the next
     * list to hand out.
     */
    private static ArrayList<ArrayList<Integer>> mVideoActionArray = new ArrayList<>();
    private static boolean testEnable = false;
    private static int videoActionCnt = 0;
    private static final String sDefaultFileName = "serialList.json";
    //配置文件只在应用私有目录中查找, 未设置目录时使用默认行为
    private static File sConfigDir = null;

    public static void setConfigDir(File configDir) {
        sConfigDir = configDir;
    }

    /**
     * Returns true only when a directory was set and the file exists in it; any exception is
     * logged and yields false.
     */
    private static boolean ConfigFileExists() {
        try {
            File file = new File(sConfigDir, sDefaultFileName);
            if (sConfigDir != null && file != null && file.exists()) {
                return true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        }
        return false;
    }
    /**
     * Expects a JSON array of arrays, such as [[a,b],[c]], and needs every inner array to be
     * non-empty and hold only codes from ACTION_CANDIDATE_LIST. Each row is appended to
     * mVideoActionArray as soon as it passes, so a false return can leave earlier rows behind;
     * NewSessionFetch clears them.
     */
    public static boolean ConfigFileValid() {
        //检测配置文件存在
        if (!ConfigFileExists()) {
            return false;
        }

        //配置文件数组[[actionA0, actionA1...], [actionB0, actionB1...]]
        JSONArray configJSONArray = null;
        try {
            File configFile = new File(sConfigDir, sDefaultFileName);
            configJSONArray = new JSONArray(FileUtil.readFileToString(configFile));
        } catch (IOException e) { LogUtil.e(TAG, "", e);
            return false;
        } catch (JSONException e) { LogUtil.e(TAG, "", e);
            return false;
        }

        //检测配置文件内容合法，且格式正确
        for (int i = 0; i < configJSONArray.length(); ++i) {
            //获取每一个完整的action序列
            JSONArray actionSet = null;
            // Filled per row and only added to the shared list once every code in the row has been
            // checked.
            ArrayList<Integer> actionArrayList = new ArrayList<>();
            try {
                actionSet = (JSONArray) configJSONArray.get(i);
            } catch (JSONException e) { LogUtil.e(TAG, "", e);
                return false;
            }

            if(actionSet == null || actionSet.length() == 0)
                return false;
            //遍历每个action，检测其是否在action_list中
            for (int j = 0; j < actionSet.length(); ++j) {
                int actionCode = -1;
                try {
                    actionCode = (int) actionSet.get(j);
                } catch (JSONException e) {LogUtil.e(TAG, "", e);
                    return false;
                }

                if(!Arrays.asList(ApplicationParameters.ACTION_CANDIDATE_LIST).contains(actionCode)){
                    return false;
                }else{
                    actionArrayList.add(actionCode);
                }
            }

            //action序列合法，加入测试序列列表
            mVideoActionArray.add(actionArrayList);
        }

        return true;
    }

    /**
     * Must run before getNextActionCandidates and before ResultWriter4Test's methods, because it
     * sets both the cursor and testEnable. With four valid rows in the file the session has 4 + 1
     * = 5 lists; with no file it has 5 + 1 = 6 lists.
     */
    public static void NewSessionFetch () {
        videoActionCnt = 0;
        mVideoActionArray.clear();
        testEnable = false;

        if (ConfigFileValid()) {
            testEnable = true;

            //自动扩展len=3的动作序列
            int min_action_len = 3;
            // With exactly three configured rows an extra full candidate list is inserted, so
            // three rows become 3 + 1 + 1 = 5 lists after the final append.
            if (mVideoActionArray.size() == min_action_len) {
                ArrayList<Integer> action = new ArrayList<Integer>(Arrays.asList(ApplicationParameters.ACTION_CANDIDATE_LIST));
                mVideoActionArray.add(action);
            }
        } else {
            //配置文件不存在或无效，丢弃已加入的部分序列，使用默认行为
            mVideoActionArray.clear();
            int max_random_video_action_cnt = 5;
            for(int i = 0; i < max_random_video_action_cnt; i++){
                ArrayList<Integer> action = new ArrayList<Integer>(Arrays.asList(ApplicationParameters.ACTION_CANDIDATE_LIST));
                mVideoActionArray.add(action);
            }
        }

        //生成全范围的action序列作为最后一个
        ArrayList<Integer> action = new ArrayList<Integer>(Arrays.asList(ApplicationParameters.ACTION_CANDIDATE_LIST));
        mVideoActionArray.add(action);
    }

    /**
     * Returns the stored list itself, not a copy, and advances the cursor; once every list has
     * been handed out it returns null until the next NewSessionFetch.
     */
    public static ArrayList<Integer> getNextActionCandidates() {
        ArrayList<Integer> ret = null;

        if(videoActionCnt >= mVideoActionArray.size()){
            ret = null;
        }else{
            ret = mVideoActionArray.get(videoActionCnt);
            videoActionCnt++;
        }

        return ret;
    }

    /**
     * Reflects only the outcome of the most recent NewSessionFetch; it stays false before the
     * first call.
     */
    public static boolean TestEnabled() {
        return testEnable;
    }
}
