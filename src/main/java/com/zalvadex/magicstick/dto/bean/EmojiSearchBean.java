/*
 * Maps the emoji search response: a total count, hint words and a list of result items carrying
 * image links, sizes, author, title and document id.
 */
package com.zalvadex.magicstick.dto.bean;

import java.util.List;

/**
 * 表情搜索接口返回bean
 */

public class EmojiSearchBean {

    public int totalNum;
    public List<ItemsBean> items;
    public List<String> hintWords;

    public static class ItemsBean {

        public int width;
        public String author;
        public String size;
        public int height;
        public String type;
        public String wapLink;
        public String title;
        public String url;
        public String locImageLink;
        public int pubDate;
        public int index;
        public String link;
        public String thumbHeight;
        public String name;
        public String docId;
        public String picUrl;
        public String thumbWidth;
        /**
         * Each element is itself a list of strings, so this holds a two-level nested array.
         */
        public List<List<String>> simData;
    }

}
