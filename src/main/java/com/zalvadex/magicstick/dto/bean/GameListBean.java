/*
 * Bean for one game list entry: app type, icons, package name and title behind getters and
 * setters. Icons live in IconsBean, which holds one px256 string.
 */
package com.zalvadex.magicstick.dto.bean;

public class GameListBean {

    private String appType;
    /**
     * Null until setIcons is called, so getIcons().getPx256() needs a null check first.
     */
    private IconsBean icons;
    private String packageName;
    private String title;

    public String getAppType() {
        return appType;
    }

    public IconsBean getIcons() {
        return icons;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setIcons(IconsBean icons) {
        this.icons = icons;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Static nested, so it can be built and set without a GameListBean.
     */
    public static class IconsBean {

        private String px256;

        public String getPx256() {
            return px256;
        }

        public void setPx256(String px256) {
            this.px256 = px256;
        }
    }
}
