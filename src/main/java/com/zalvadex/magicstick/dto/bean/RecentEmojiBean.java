/*
 * Maps the popular emoji pack list: each item has an id, name, description, icon URL, index and
 * emoji count.
 */
package com.zalvadex.magicstick.dto.bean;

import java.util.List;

/**
 * 最热表情包bean
 */

public class RecentEmojiBean {

    public List<ItemsBean> items;

    public static class ItemsBean {
        public int id;
        public String desc;
        public String iconUrl;
        public int index;
        public String name;
        public int emoCount;
    }
}
