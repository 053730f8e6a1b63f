// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata; vendor jar, not served): its calls are hooks
// (no analytics server here).
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {
    public static void init(Context context) {
    }

    public static void init(Context context, String appId, String channelId) {
        init(context);
    }

    public static void onEvent(Context context, String eventId, String eventLabel) {
    }
}
