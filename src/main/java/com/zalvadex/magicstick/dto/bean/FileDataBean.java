/*
 * Holder pairing a list of strings with an integer position.
 */
package com.zalvadex.magicstick.dto.bean;

import java.util.List;

public class FileDataBean {
    public List<String> mList;
    public int position;
}
