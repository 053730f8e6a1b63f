/*
 * Model for one recommended entry parsed from JSON: name, name_en, packname, icon and url strings,
 * with a toString listing all five.
 */
package com.zalvadex.magicstick.dto;

import android.os.Parcel;

import java.io.Serializable;

import org.json.JSONObject;

public class RecommendDTO extends BaseDTO implements Serializable {
    public String name;
    public String name_en;
    public String packname;
    public String icon;
    public String url;

    @Override
    public void ObjectToModel(JSONObject json) {
        // The null fallback means a missing key leaves the field null rather than an empty string.
        name = json.optString("name", null);
        name_en = json.optString("name_en", null);
        packname = json.optString("packname", null);
        icon = json.optString("icon", null);
        url = json.optString("url", null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public String toString() {
        // Null fields are printed as the text null inside the quotes, so a missing url appears as
        // url='null'.
        return "RecommendDTO{" +
                "name='" + name + '\'' +
                ", name_en='" + name_en + '\'' +
                ", packname='" + packname + '\'' +
                ", icon='" + icon + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
