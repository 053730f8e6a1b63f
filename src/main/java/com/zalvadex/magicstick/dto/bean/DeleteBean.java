/*
 * Holder of three strings set together by its constructor; length is a string, not a number.
 */
package com.zalvadex.magicstick.dto.bean;

public class DeleteBean {

    public String title;
    public String content;
    public String length;

    public DeleteBean(String title, String content, String length) {
        this.title = title;
        this.content = content;
        this.length = length;
    }
}
