package com.zalvadex.magicstick.dto.bqssbean;

/**
 * 表情搜索接口返回的一张表情: main 是图片地址, emojiPath 是下载到本地后的文件路径.
 */
public class BQSSWebSticker {

    private String main;
    private String emojiPath;

    public String getMain() {
        return main;
    }

    public void setEmojiPath(String emojiPath) {
        this.emojiPath = emojiPath;
    }
}
