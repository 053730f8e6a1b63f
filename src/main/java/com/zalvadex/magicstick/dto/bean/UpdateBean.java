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

        public int getVersion_num() {
            return version_num;
        }

        public String getVersion() {
            return version;
        }

        public String getDesc() {
            return desc;
        }

        public String getDownloadurl() {
            return downloadurl;
        }

        public String getFilename() {
            return filename;
        }

    }
}
