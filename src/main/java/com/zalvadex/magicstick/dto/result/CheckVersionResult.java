package com.zalvadex.magicstick.dto.result;

import org.json.JSONObject;

/**
 * Reply of the last-version query: "data" holds the newest version's name and code, the APK url,
 * the file name and the release notes.
 */
public class CheckVersionResult extends BaseResult {
    private String version;
    private String version_code;
    private String url;
    private String description;
    public String name;

    @Override // com.zalvadex.magicstick.dto.result.BaseResult
    protected void fullModel(JSONObject json) {
        super.fullModel(json);
        this.version = json.optString("version");
        this.version_code = json.optString("version_code");
        this.url = json.optString("url");
        this.name = json.optString("name");
        this.description = json.optString("description");
    }

    public String getVersion() {
        return this.version;
    }

    public String getVersion_code() {
        return this.version_code;
    }

    public String getUrl() {
        return this.url;
    }

    public String getDescription() {
        return this.description;
    }
}
