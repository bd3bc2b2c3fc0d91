/*
 * Plain public-field record with no behaviour; every field stays zero until a caller sets it.
 */
package com.zaltevio.face.utilities.datatype;

/**
 * One facial action of a session: its order, type, the local result, and the server's
 * verification result and score.
 */
public class ActionResult {
    public int actionOrder;
    public int actionType;
    public int actionResult;
    public int verifyResult;
    public double verifyScore;
}
