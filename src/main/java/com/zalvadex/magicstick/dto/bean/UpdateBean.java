package com.zalvadex.magicstick.dto.bean;

import java.io.Serializable;

/**
 * The /api/query_wq_last_version reply: {ret, message{current_roule, version_num, version, desc,
 * downloadurl, filename}}. Same {ret, message} shape as CurrencyBean, with a single message.
 * Serializable, because it is stored in the preferences as Base64 Java serialization.
 */
public class UpdateBean implements Serializable {

    private int ret;
    private MessageBean message;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    /**
     * current_roule 3 offers an optional update, 4 forces it. version_num is compared with the
     * installed version code.
     */
    public static class MessageBean implements Serializable {

        private int current_roule;
        private int version_num;
        private String version;
        private String desc;
        private String downloadurl;
        private String filename;

        public int getCurrent_roule() {
            return current_roule;
        }

        public void setCurrent_roule(int current_roule) {
            this.current_roule = current_roule;
        }

        public int getVersion_num() {
            return version_num;
        }

        public void setVersion_num(int version_num) {
            this.version_num = version_num;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getDownloadurl() {
            return downloadurl;
        }

        public void setDownloadurl(String downloadurl) {
            this.downloadurl = downloadurl;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }
    }
}
