package com.obverix.ecg.electrocardiography.fndbas.objects;

import org.json.JSONException;
import org.json.JSONObject;

/** A message the maker sends through the sync (FndConfig.CUSTOM_MESSAGE): HTML content and the buttons to offer. */
public class FndCustomMessage {
    private final JSONObject o;

    public FndCustomMessage(JSONObject o) throws JSONException {
        o.getString("content");
        this.o = o;
    }

    /** The dialog's height in pixels; 0 lets it wrap its content. */
    public int GetHeight() { return o.optInt("height", 0); }
    public String GetContent() { return o.optString("content"); }
    public boolean GetOK() { return o.optBoolean("ok"); }
    public boolean GetCancel() { return o.optBoolean("cancel"); }
    public boolean GetExplore() { return o.optBoolean("explore"); }
    public boolean GetPremium() { return o.optBoolean("premium"); }
    public boolean GetVisit() { return o.optBoolean("visit"); }
    public boolean GetDownload() { return o.optBoolean("download"); }
    public boolean GetInvite() { return o.optBoolean("invite"); }
    /** case id * 100 + sub-case id. */
    public int GetCaseSubcaseId() { return o.optInt("case_subcase_id"); }
    public String GetIAP() { return o.optString("iap"); }
    public String GetURL() { return o.optString("url"); }
}
