// Stand-in for the GrowingIO analytics SDK (com.growingio.android:vds-android-agent; not served): the custom-event
// calls the app makes. No collection server exists here, so they are hooks that do nothing.
package com.growingio.android.sdk.collection;

import android.widget.EditText;

import org.json.JSONObject;

public class GrowingIO {
    private static final GrowingIO INSTANCE = new GrowingIO();

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public void track(String eventName, JSONObject attributes) {
    }

    public void trackEditText(EditText editText) {
    }
}
