package com.zaltevio.face.yitufaceverificationsdk.datatype;

/**
 * One frame captured during an action check. imageType holds 0 for invalid, or one of the
 * constants below.
 */
public class DetectionFrame {
    public byte[] image;
    public int actionType;
    public boolean actionSucc;
    public int actionOrder;
    // 0 : invalid;
    // 1 : in action precess frame;
    // 2 : first frame showing front view

    public int imageType;

    public static final int IN_ACTION_FRAME = 1;
    public static final int FRONT_VIEW_FRAME = 2;
}
