package com.zalvadex.magicstick.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * ACTION_VIEW intents that open a local file in another app. They carry FLAG_ACTIVITY_NEW_TASK
 * because callers start them from the application context.
 */
public class IntentUtils {

    private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        MIME_TYPES.put("apk", "application/vnd.android.package-archive");
        MIME_TYPES.put("txt", "text/plain");
        MIME_TYPES.put("log", "text/plain");
        MIME_TYPES.put("xml", "text/plain");
        MIME_TYPES.put("htm", "text/html");
        MIME_TYPES.put("html", "text/html");
        MIME_TYPES.put("pdf", "application/pdf");
        MIME_TYPES.put("doc", "application/msword");
        MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_TYPES.put("xls", "application/vnd.ms-excel");
        MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
        MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME_TYPES.put("chm", "application/x-chm");
        MIME_TYPES.put("zip", "application/zip");
        MIME_TYPES.put("rar", "application/x-rar-compressed");
        MIME_TYPES.put("jpg", "image/*");
        MIME_TYPES.put("jpeg", "image/*");
        MIME_TYPES.put("png", "image/*");
        MIME_TYPES.put("gif", "image/*");
        MIME_TYPES.put("bmp", "image/*");
        MIME_TYPES.put("mp3", "audio/*");
        MIME_TYPES.put("wav", "audio/*");
        MIME_TYPES.put("amr", "audio/*");
        MIME_TYPES.put("ogg", "audio/*");
        MIME_TYPES.put("m4a", "audio/*");
        MIME_TYPES.put("mp4", "video/*");
        MIME_TYPES.put("3gp", "video/*");
        MIME_TYPES.put("avi", "video/*");
        MIME_TYPES.put("mkv", "video/*");
        MIME_TYPES.put("mov", "video/*");
        MIME_TYPES.put("rmvb", "video/*");
        MIME_TYPES.put("flv", "video/*");
    }

    /**
     * Opens the file by the MIME type of its extension; null when the extension is not one this
     * table knows.
     */
    public static Intent getOpenIntent(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        String mimeType = MIME_TYPES.get(path.substring(dot + 1).toLowerCase());
        if (mimeType == null) {
            return null;
        }
        return viewIntent(path, mimeType);
    }

    /** Lets the user choose any app for the file. */
    public static Intent getDefaultOpenIntent(String path) {
        return viewIntent(path, "*/*");
    }

    public static Intent getVideoFileIntent(String path) {
        return viewIntent(path, "video/*");
    }

    private static Intent viewIntent(String path, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
        return intent;
    }
}
