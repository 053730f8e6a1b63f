/*
 * Package name with two long values, lastUsed and useTime, exposed both as public fields and
 * through getters and setters.
 */
package com.zalvadex.magicstick.dto.bean;

public class NewRecentBean {

    public String packageName;
    /**
     * Both longs stay 0 until set.
     */
    public long lastUsed;
    public long useTime;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    public long getUseTime() {
        return useTime;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }
}
