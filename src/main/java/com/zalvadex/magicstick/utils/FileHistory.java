/*
 * Keeps a most-recent-first list of paths in the "data" SharedPreferences under one key, joined
 * with '/'. Each path is stored URL-safe Base64-encoded, whose alphabet has no '/', so the
 * separator stays unambiguous. addEntry prepends a path only when it is not among the first ten
 * stored. getHistory decodes at most ten entries back. clearHistory wipes the whole "data" file.
 */
package com.zalvadex.magicstick.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.zalvadex.magicstick.base.MoApplication;

import java.util.Arrays;
import java.util.List;

public class FileHistory {

    private static final String record = "preferences_file_name";

    public static void clearHistory() {
        MoApplication.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static void addEntry(String path) {
        saveEntry(path);
    }

    public static List<String> getHistory() {
        // loadHistory always fills a 10-slot array, so fewer stored paths leave trailing nulls in
        // the list. The result is null when nothing is stored.
        return loadHistory() == null ? null : Arrays.asList(loadHistory());
    }

    private static void saveEntry(String path) {
        path = Base64.encodeToString(path.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
        SharedPreferences sp = MoApplication.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE);
        String stored = sp.getString(record, "");
        StringBuilder history = new StringBuilder();
        String[] entries = stored.split("/");
        int cnt = 0;
        if (entries != null) {
            // Only the first ten old entries are copied, so the new string holds at most eleven.
            // An empty store splits into one empty entry, which becomes a harmless "//" that split
            // discards.
            for (int i = 0; i < 10; i++) {
                if (i < entries.length) {
                    history.append(entries[i] + "/");
                    if (entries[i].equals(path)) cnt++;
                }
            }
        }

        boolean is = cnt > 0;

        if (!TextUtils.isEmpty(path) && !is) {
            history.insert(0, path + "/");
            SharedPreferences.Editor edit = sp.edit();
            edit.putString(record, history.toString());
            edit.commit();
        }
    }

    private static String[] loadHistory() {
        String[] strs = new String[10];
        SharedPreferences sp = MoApplication.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE);
        String stored = sp.getString(record, "");
        if (!stored.equals("")) {
            String[] entries = stored.split("/");
            for (int i = 0, j = 0; i < 10; i++) {
                if (i < entries.length) {
                    byte[] byteArray = Base64.decode(entries[i], Base64.URL_SAFE);
                    strs[j] = new String(byteArray);
                    j++;
                }
            }
        } else {
            strs = null;
        }
        return strs;
    }
}
