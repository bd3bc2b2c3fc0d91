/*
 * Defines int codes for facial actions and maps each code to a Chinese on-screen prompt. Face-part
 * actions use 0 to 5, and head movements use 51 to 54.
 */
package com.zaltevio.face.videorecordersdk.datatype;

import com.zaltevio.face.utilities.utils.LogUtil;

public class FacialActionType {
    private static String TAG = "FacialActionType";

    public final static int NORMAL = 0;
    public final static int MOUTH_OPEN = 1;
    public final static int MOUTH_CLOSE = 2;
    public final static int EYE_CLOSE = 3;
    public final static int EYE_OPEN = 4;
    public final static int FROWN = 5;
    public final static int HEAD_LEFT = 51;
    public final static int HEAD_RIGHT = 52;
    public final static int HEAD_UP = 53;
    public final static int HEAD_DOWN = 54;

    /**
     * Logs its input, then returns null for any code outside the ten defined ones, such as 6 or
     * 50. Callers must handle null.
     */
    public static String FacialActionTypeToString(int facialActionType) {
        LogUtil.d(TAG, "FacialActionTypeToString get facialActionType: " + facialActionType);
        switch (facialActionType) {
            case MOUTH_OPEN:
                return "张嘴";
            case MOUTH_CLOSE:
                return "闭嘴";
            case EYE_CLOSE:
                return "闭眼";
            case EYE_OPEN:
                return "睁眼";
            case FROWN:
                return "皱眉";
            // NORMAL's text is an instruction to align with the viewfinder and begin verification,
            // not the name of an action.
            case NORMAL:
                return "对准取景框, 开始验证";
            case HEAD_LEFT:
                return "头缓慢向左转";
            case HEAD_RIGHT:
                return "头缓慢向右转";
            case HEAD_UP:
                return "抬头";
            case HEAD_DOWN:
                return "低头";
            default:
                return null;
        }
    }
}
