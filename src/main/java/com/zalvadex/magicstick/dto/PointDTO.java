/*
 * Pairs two DotDTO values parsed from the a and b sub-objects of a JSON object.
 */
package com.zalvadex.magicstick.dto;

import android.os.Parcel;

import java.io.Serializable;

import org.json.JSONObject;

public class PointDTO extends BaseDTO implements Serializable {
    public DotDTO dotA;
    public DotDTO dotB;

    @Override
    public void ObjectToModel(JSONObject json) {
        dotA = new DotDTO();
        dotB = new DotDTO();
        // A missing sub-object gives null, which DotDTO absorbs by keeping all zeros.
        dotA.ObjectToModel(json.optJSONObject("a"));
        dotB.ObjectToModel(json.optJSONObject("b"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
