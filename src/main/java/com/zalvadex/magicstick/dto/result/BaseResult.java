/*
 * Holds the code, message and data text shared by every response and sends the data member to the
 * matching fullModel hook. The hooks here do nothing, so subclasses override only the forms they
 * expect.
 */
package com.zalvadex.magicstick.dto.result;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseResult extends AbstractResult {
    public String dataString;
    public String message;
    public int returnCode;

    @Override // com.zalvadex.magicstick.dto.result.AbstractResult
    protected void fullModel(JSONObject json) {
    }

    @Override // com.zalvadex.magicstick.dto.result.AbstractResult
    protected void fullModel(JSONArray array) {
    }

    @Override // com.zalvadex.magicstick.dto.result.AbstractResult
    protected void fullModel(String jsonString) {
    }

    public void parseJsonObject(JSONObject json) {
        try {
            // A missing code gives -1 and a missing message gives an empty string.
            this.returnCode = json.optInt("code", -1);
            this.message = json.optString("message", "");
            JSONObject dataJson = json.optJSONObject("data");
            if (dataJson != null) {
                fullModel(dataJson);
            }
            JSONArray dataArray = json.optJSONArray("data");
            if (dataArray != null) {
                fullModel(dataArray);
            }
            // optString coerces an object or array to its text, so the string hook also runs when
            // data was an object or array, right after that hook.
            this.dataString = json.optString("data");
            if (!TextUtils.isEmpty(this.dataString)) {
                fullModel(this.dataString);
            }
        } catch (Exception e) {
        }
    }
}
