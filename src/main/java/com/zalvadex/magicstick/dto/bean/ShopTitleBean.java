/*
 * Maps the shopping title response: a numeric ret code plus message entries, each with ids,
 * timestamps as text, type, status and string content.
 */
package com.zalvadex.magicstick.dto.bean;

import java.util.List;

/**
 * 采购标题的bean类
 */

public class ShopTitleBean {

    public int ret;

    public List<MessageBean> message;

    public static class MessageBean {

        public int id;
        public String dateline;
        public String update_at;
        public String name;
        public int app;
        public int type;
        public int status;
        public List<String> content;
    }
}
