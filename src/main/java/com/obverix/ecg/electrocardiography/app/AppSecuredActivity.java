/*
 * Replaces the locally stored content with the app-specific part of a sync response.
 * SyncAppSpecificContent first copies two app URLs into FndConfig and reads five JSON arrays. It
 * then clears stored content through appDAO and inserts style sheets, cases, libraries, learn
 * topics and learn items, in that order. It returns true only when the clear succeeded and every
 * row was inserted without a parse error. LaunchMainActivity opens AppMainActivity and forwards
 * this activity's intent extras.
 */
package com.obverix.ecg.electrocardiography.app;

import android.os.Bundle;
import android.util.Log;

import com.obverix.ecg.electrocardiography.fndbas.FndConfig;
import com.obverix.ecg.electrocardiography.fndbas.FndSecuredActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSecuredActivity extends FndSecuredActivity {

    private static final String TAG = "AppSecuredActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void LaunchMainActivity() {
        LaunchActivity(AppMainActivity.class, getIntent().getExtras());
    }

    @Override
    protected boolean SyncAppSpecificContent(JSONObject obj) throws JSONException {
        JSONArray styleLst = null;
        JSONArray caseLst = null;
        JSONArray librayLst = null;
        JSONArray learnLst = null;
        JSONArray learnItemLst = null;

        FndConfig.XRAY_APP_URL = obj.getString("xrayAppUrl");
        FndConfig.AUSCUL_APP_URL = obj.getString("ausculAppUrl");

        styleLst = obj.getJSONArray("styleLst");
        caseLst = obj.getJSONArray("caseLst");
        librayLst = obj.getJSONArray("librayLst");
        learnLst = obj.getJSONArray("learnLst");
        learnItemLst = obj.getJSONArray("learnItemLst");

        boolean bError = false;
        // If clearing fails, nothing is inserted and false is returned.
        if (appDAO.ClearContent()) {

            for (int i = 0; i < styleLst.length(); i++) {
                try {
                    // Each row is parsed inside its own try block, so a malformed entry only sets
                    // bError and the loop goes on. The remaining rows are still stored, even
                    // though the method will report false.
                    JSONObject value = styleLst.getJSONObject(i);

                    appDAO.InsertStyleSheet(value.getString("title"), value.getString("content"));
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                    bError = true;
                }
            }

            for (int i = 0; i < caseLst.length(); i++) {
                try {
                    JSONObject value = caseLst.getJSONObject(i);

                    // The loop index i is stored as the row's position, so list order follows the
                    // array order in the response. The isFree, isOffered and isPromotion flags are
                    // read as ints.
                    appDAO.AddCase(value.getInt("id"),
                            value.getString("name"),
                            value.getString("description"),
                            value.getString("img_path"),
                            i,
                            value.getInt("isFree"),
                            value.getInt("isOffered"),
                            value.getInt("isPromotion")
                    );
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                    bError = true;
                }
            }

            for (int i = 0; i < librayLst.length(); i++) {
                try {
                    JSONObject value = librayLst.getJSONObject(i);

                    appDAO.AddLibrary(value.getInt("id"),
                            value.getString("name"),
                            value.getString("description"),
                            i,
                            value.getInt("isFree"),
                            value.getInt("isOffered"),
                            value.getInt("isPromotion")
                    );
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                    bError = true;
                }
            }

            for (int i = 0; i < learnLst.length(); i++) {
                try {
                    JSONObject value = learnLst.getJSONObject(i);

                    appDAO.AddLearn(value.getInt("id"),
                            value.getString("name"),
                            i
                    );
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                    bError = true;
                }
            }

            for (int i = 0; i < learnItemLst.length(); i++) {
                try {
                    JSONObject value = learnItemLst.getJSONObject(i);

                    // The id and item_id pair stored here is the key that AppLearnItemActivity
                    // later passes to GetLearnItem.
                    appDAO.AddLearnItem(value.getInt("id"),
                            value.getInt("item_id"),
                            value.getString("name"),
                            value.getString("content"),
                            i,
                            value.getInt("isFree"),
                            value.getInt("isOffered"),
                            value.getInt("isPromotion")
                    );
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                    bError = true;
                }
            }

            // Success is reported only when no row in any of the five loops failed.
            if (!bError) {
                Log.e("Sucess", "all Sucess");
                return true;
            }
            else {
                Log.e("Error", "Error occured while copying data");
                return false;
            }
        } else {
            Log.e("Error", "Error occured while deleting the content");
            return false;
        }

    }

}
