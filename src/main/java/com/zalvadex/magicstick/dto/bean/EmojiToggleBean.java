/*
 * Response shape with ret and a list of MessageBean entries whose app, id, status and type are
 * ints.
 */
package com.zalvadex.magicstick.dto.bean;

import java.util.List;

public class EmojiToggleBean {

    public int ret;
    public List<MessageBean> message;

    @Override
    public String toString() {
        // Requires message to be non-null; MessageBean has no toString of its own, so each item
        // prints as its class name and hash.
        return "EmojiToggleBean{" +
                "ret=" + ret +
                ", message=" + message.toString() +
                '}';
    }

    public static class MessageBean {

        public String dateline;
        public int app;
        public int id;
        public String name;
        public int status;
        public int type;
        public String update_at;
        public List<String> content;
    }
}
