/*
 * Four integers x, y, w and h read from JSON, each defaulting to 0.
 */
package com.zalvadex.magicstick.dto;

import android.os.Parcel;

import java.io.Serializable;

import org.json.JSONObject;

public class DotDTO extends BaseDTO implements Serializable {
    public int x = 0;
    public int y = 0;
    public int w = 0;
    public int h = 0;

    @Override
    public void ObjectToModel(JSONObject json) {
        // PointDTO can pass a null object here; the resulting NullPointerException is caught, so
        // all four values stay 0.
        try {
            x = json.optInt("x", 0);
            y = json.optInt("y", 0);
            w = json.optInt("w", 0);
            h = json.optInt("h", 0);
        } catch (Exception e) {
            e.printStackTrace();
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
