/*
 * Shape of a response holding an integer ret and a list of MessageBean items, each item a set of
 * strings plus a content list of strings. All fields are private behind plain getters and setters
 * with no checks.
 */
package com.zalvadex.magicstick.dto.bean;

import java.util.List;

public class CurrencyBean {

    private int ret;
    /**
     * Null until setMessage is called; getMessage returns the stored list itself, so edits made
     * through it change this bean.
     */
    private List<MessageBean> message;

    public List<MessageBean> getMessage() {
        return message;
    }

    public int getRet() {
        return ret;
    }

    public void setMessage(List<MessageBean> message) {
        this.message = message;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    /**
     * Static nested, so it can be created without a CurrencyBean; status and type are strings
     * here, unlike the int fields in EmojiBean.
     */
    public static class MessageBean {

        private String app;
        private String dateline;
        private String id;
        private String name;
        private String status;
        private String type;
        private String update_at;
        /**
         * Null until setContent; getContent hands back the same list instance.
         */
        private List<String> content;

        public String getApp() {
            return app;
        }

        public List<String> getContent() {
            return content;
        }

        public String getDateline() {
            return dateline;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public String getType() {
            return type;
        }

        public String getUpdate_at() {
            return update_at;
        }

        public void setApp(String app) {
            this.app = app;
        }

        public void setContent(List<String> content) {
            this.content = content;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUpdate_at(String update_at) {
            this.update_at = update_at;
        }
    }
}
