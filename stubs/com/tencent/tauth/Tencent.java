// Stand-in for the Tencent QQ open SDK (com.tencent.tauth; not served). Sharing needs the QQ app and its
// service, which can't be had here, so shareToQQ reports an error to the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ SDK unavailable", null));
    }
}
