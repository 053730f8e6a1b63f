package com.zalvadex.magicstick.dto.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The "天天看" entries: {ret, message: [{name, icon, url}]}, the {ret, message} shape of
 * CurrencyBean. Serializable, because it is stored in the preferences as Base64 Java
 * serialization.
 */
public class SeeEveryDayBean implements Serializable {

    private int ret;
    private List<MessageBean> message;

    public int getRet() {
        return ret;
    }

    public List<MessageBean> getMessage() {
        return message;
    }

    public void setMessage(List<MessageBean> message) {
        this.message = message;
    }

    public static class MessageBean implements Serializable {

        @SerializedName("name")
        private String nameX;
        @SerializedName("icon")
        private String iconX;
        @SerializedName("url")
        private String urlX;

        public String getNameX() {
            return nameX;
        }

        public String getIconX() {
            return iconX;
        }

        public String getUrlX() {
            return urlX;
        }

    }
}
