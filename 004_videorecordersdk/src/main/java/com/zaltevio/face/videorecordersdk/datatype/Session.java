/*
 * Wraps a session id string fixed at construction. A null id is stored as given.
 */
package com.zaltevio.face.videorecordersdk.datatype;

public class Session {
    private String mSessionId;
    public Session(String sessionId) {
        this.mSessionId = sessionId;
    }

    public String getSessionId() {
        return mSessionId;
    }
}
