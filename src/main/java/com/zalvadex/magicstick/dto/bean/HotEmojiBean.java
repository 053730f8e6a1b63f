/*
 * Holder of a tag with two string lists, emojiList and removeList.
 */
package com.zalvadex.magicstick.dto.bean;

import java.util.ArrayList;

public class HotEmojiBean {
    public String emojiTag;
    public ArrayList<String> emojiList;
    public ArrayList<String> removeList;
}
