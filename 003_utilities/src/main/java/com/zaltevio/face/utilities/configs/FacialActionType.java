/*
 * Integer codes for facial actions, and a mapping from each code to the Chinese prompt shown to
 * the user.
 */
package com.zaltevio.face.utilities.configs;

public class FacialActionType {
    private static String TAG = "FacialActionType";

    public final static int NORMAL = 0;
    public final static int MOUTH_OPEN = 1;
    public final static int MOUTH_CLOSE = 2;
    public final static int EYE_CLOSE = 3;
    public final static int EYE_OPEN = 4;
    public final static int FROWN = 5;
    /**
     * Head-pose codes start at 51, kept apart from the expression codes 0 to 5.
     */
    public final static int HEAD_LEFT = 51;
    public final static int HEAD_RIGHT = 52;
    public final static int HEAD_UP = 53;
    public final static int HEAD_DOWN = 54;

    /**
     * Maps a code to its prompt text through a switch; embedded newlines split a prompt over two
     * lines. Codes with no case, such as 6 or 55, return null, so callers must check for it.
     */
    public static String FacialActionTypeToString(int action) {
        switch (action) {
            case FacialActionType.MOUTH_OPEN:
                return "张嘴\n";
            case FacialActionType.MOUTH_CLOSE:
                return "闭嘴\n";
            case FacialActionType.EYE_CLOSE:
                return "闭眼\n随后睁眼";
            case FacialActionType.EYE_OPEN:
                return "睁眼";
            case FacialActionType.NORMAL:
                return "对准取景框, 开始验证";
            case FacialActionType.FROWN:
                return "皱眉";
            case FacialActionType.HEAD_LEFT:
                return "头缓慢左转\n随后正对屏幕";
            case FacialActionType.HEAD_RIGHT:
                return "头缓慢右转\n随后正对屏幕";
            case FacialActionType.HEAD_UP:
                return "缓慢抬头\n随后正对屏幕";
            case FacialActionType.HEAD_DOWN:
                return "缓慢低头\n随后正对屏幕";
            default:
                return null;
        }
    }
}
