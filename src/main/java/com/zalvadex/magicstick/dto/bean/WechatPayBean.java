package com.zalvadex.magicstick.dto.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The /api/pay_order reply: {ret, code, message, data: {appid, partnerid, prepayid, noncestr,
 * timestamp, package, sign}}. data is null when no order was made (an unpaid answer).
 */
public class WechatPayBean {

    private int ret;
    private int code;
    private String message;
    private DataBean data;

    public int getRet() {
        return ret;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    @Override
    public String toString() {
        return "WechatPayBean{ret=" + ret + ", code=" + code + ", message=" + message + ", data=" + data + "}";
    }

    public static class DataBean {

        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private long timestamp;
        @SerializedName("package")
        private String packageX;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getSign() {
            return sign;
        }
    }
}
