package com.zalvadex.magicstick.dto.findappbean;

import java.util.Comparator;

/**
 * Orders the group letters alphabetically, with "#" (names that don't start with A–Z) last.
 */
public class PinyinComparator2 implements Comparator<String> {

    @Override
    public int compare(String o1, String o2) {
        if (o1.equals(o2)) {
            return 0;
        } else if (o1.equals("#")) {
            return 1;
        } else if (o2.equals("#")) {
            return -1;
        } else {
            return o1.compareTo(o2);
        }
    }
}
