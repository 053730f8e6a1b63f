/*
 * Turns a JSON object into public fields. Scalars come from optString and optInt, the templates
 * array is parsed element by element into TemplateDTO objects, and the hotkey object supplies a
 * list of strings read from numbered keys. Both lists are null until ObjectToModel runs and are
 * replaced on every call.
 */
package com.zalvadex.magicstick.dto;

import android.os.Parcel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivateSerialDTO extends BaseDTO implements Serializable {
    public String mobilename;
    public String serial;
    public String aid;
    public int canInsure;
    public int insureType;
    public int insureStatus;
    public int policyStatus;
    public String guideUrl;
    public int rec_app;

    public List<TemplateDTO> templateDTOs;
    public List<String> quickApps;

    @Override
    public void ObjectToModel(JSONObject object) {
        super.ObjectToModel(object);
        mobilename = object.optString("mobilename", "");
        serial = object.optString("serial", "");
        // optInt yields 0 when the key is missing or not numeric, so 0 also stands for an absent
        // value in these four fields.
        canInsure = object.optInt("canInsure");
        insureType = object.optInt("insureType");
        insureStatus = object.optInt("insureStatus");
        policyStatus = object.optInt("policyStatus");
        guideUrl = object.optString("guideUrl");
        rec_app = object.optInt("rec_app");
        aid = object.optString("aid", "");
        templateDTOs = new ArrayList<TemplateDTO>();
        JSONArray tn = object.optJSONArray("templates");
        if (tn != null) {
            for (int i = 0; i < tn.length(); i++) {
                TemplateDTO templateOj = new TemplateDTO();
                try {
                    // A failed element is still added below, partly filled, so templateDTOs keeps
                    // the same length and order as the array.
                    templateOj.ObjectToModel(tn.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                templateDTOs.add(templateOj);
            }
        }
        quickApps = new ArrayList<>();
        JSONObject qk = object.optJSONObject("hotkey");
        if (qk != null) {
            // Keys app_list1 to app_listN are read, N being the number of keys in hotkey; with
            // three keys it reads app_list1, app_list2 and app_list3.
            for (int i = 1; i < qk.length() + 1; i++) {
                String app = null;
                try {
                    app = qk.optString("app_list" + i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Added even when empty, so index i - 1 lines up with key app_list i.
                quickApps.add(app);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
