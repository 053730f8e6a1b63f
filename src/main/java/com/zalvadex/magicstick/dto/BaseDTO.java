/*
 * Abstract base for JSON-backed models: subclasses override ObjectToModel to fill their fields and
 * implement both Parcelable methods.
 */
package com.zalvadex.magicstick.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public abstract class BaseDTO implements Parcelable {
    /**
     * Package-private, so only classes in this package can extend it.
     */
    BaseDTO() {
    }

    public void ObjectToModel(JSONObject json) {

    }

    @Override
    public abstract int describeContents();

    @Override
    public abstract void writeToParcel(Parcel dest, int flags);
}
