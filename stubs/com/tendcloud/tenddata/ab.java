// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata; vendor jar, not served): its internal
// holder of the application context, which the app reads as a global context. Set by TCAgent.init.
package com.tendcloud.tenddata;

import android.content.Context;

public class ab {
    public static Context mContext;
}
