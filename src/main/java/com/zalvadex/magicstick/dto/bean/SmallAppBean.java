package com.zalvadex.magicstick.dto.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The small-app list: {data: {default: [...], hot: [...], new: [...]}}, each entry {name, icon,
 * url} (hot and new also carry desc). "default" and "new" are Java keywords, so those fields are
 * defaultX and newX. Serializable, because it is stored in the preferences as Base64 Java
 * serialization.
 */
public class SmallAppBean implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        @SerializedName("default")
        private List<DefaultBean> defaultX;
        private List<HotBean> hot;
        @SerializedName("new")
        private List<NewBean> newX;

        public List<DefaultBean> getDefaultX() {
            return defaultX;
        }

        public List<HotBean> getHot() {
            return hot;
        }

        public List<NewBean> getNewX() {
            return newX;
        }

        public static class DefaultBean implements Serializable {

            private String name;
            private String icon;
            private String url;

            public String getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }

            public String getUrl() {
                return url;
            }
        }

        public static class HotBean extends DefaultBean {

            private String desc;

            public String getDesc() {
                return desc;
            }
        }

        public static class NewBean extends HotBean {
        }
    }
}
