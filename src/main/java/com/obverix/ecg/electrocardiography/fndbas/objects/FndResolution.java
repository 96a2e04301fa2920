package com.obverix.ecg.electrocardiography.fndbas.objects;

import org.json.JSONException;
import org.json.JSONObject;

/** The maker's answer to a feedback the user sent, as the sync delivers it. */
public class FndResolution {
    private final int id;
    private final String subject;
    private final String message;
    private final String resolution;
    private final int resolved;

    public FndResolution(JSONObject o) throws JSONException {
        id = o.getInt("id");
        subject = o.getString("subject");
        message = o.getString("message");
        resolution = o.getString("resolution");
        resolved = o.getInt("resolved");
    }

    public int GetId() { return id; }
    public String GetSubject() { return subject; }
    public String GetMessage() { return message; }
    public String GetResolution() { return resolution; }
    /** 1 when the matter is resolved. */
    public int GetResolved() { return resolved; }
}
