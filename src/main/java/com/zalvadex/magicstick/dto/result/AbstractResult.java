/*
 * Declares parse hooks that subclasses fill from a JSON object, a JSON array or a raw string.
 */
package com.zalvadex.magicstick.dto.result;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbstractResult {
    protected abstract void fullModel(JSONObject jSONObject);

    protected abstract void fullModel(JSONArray jSONArray);

    protected abstract void fullModel(String str);
}
