/*
 * Pairs an emoji tag with its image URI, and exposes both through getters and setters as well as
 * public fields.
 */
package com.zalvadex.magicstick.dto.bean;

/**
 * 自动索引表情图的bean类，表情+入口集合。
 */

public class IndexEmojiBean {
    // 表情tag
    public String emojiTag;

    // 图片链接
    public String imageUri;

    public String getEmojiTag() {
        return emojiTag;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setEmojiTag(String emojiTag) {
        this.emojiTag = emojiTag;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }
}
