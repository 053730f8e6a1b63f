package com.zalvadex.magicstick.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Lists the WeChat and QQ media folders and the files in them.
 *
 * The list*Dirs methods take the WeChat root (/Tencent/MicroMsg) and return one folder per
 * account: every child folder of the root that holds a folder of the given name. The
 * other methods take a folder path and walk it to the bottom, returning the files that pass
 * their filter. A missing or unreadable folder gives an empty list.
 */
public class FileUtils {

    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".mov", ".avi", ".mkv", ".flv", ".wmv",
            ".rmvb", ".rm", ".m4v", ".mpg", ".mpeg", ".webm"};

    /** 聊天图片目录: 每个账号下的 image2 */
    public static List<File> listImageDirs(File root) {
        return listAccountDirs(root, "image2");
    }

    /** 聊天视频目录: 每个账号下的 video */
    public static List<File> listVideoDirs(File root) {
        return listAccountDirs(root, "video");
    }

    /** 语音目录: 每个账号下的 voice2 */
    public static List<File> listVoiceDirs(File root) {
        return listAccountDirs(root, "voice2");
    }

    /** 朋友圈图片目录: 每个账号下的 sns */
    public static List<File> listMomentDirectories(File root) {
        return listAccountDirs(root, "sns");
    }

    /** 朋友圈视频目录: 每个账号下的 sfs */
    public static List<File> listSfsVideoDirectories(File root) {
        return listAccountDirs(root, "sfs");
    }

    /** 接收文件目录: 根目录下的 Download */
    public static List<File> listDownloadDirs(File root) {
        List<File> dirs = new ArrayList<File>();
        File download = new File(root, "Download");
        if (download.isDirectory()) {
            dirs.add(download);
        }
        return dirs;
    }

    /** 目录下的全部文件(含子目录) */
    public static List<File> listFiles(String path) {
        List<File> files = new ArrayList<File>();
        for (File file : walk(path)) {
            files.add(file);
        }
        return files;
    }

    /**
     * 目录下的图片文件(含子目录). WeChat and QQ store many pictures without an extension, so a
     * file with no known extension is judged by its first bytes.
     */
    public static List<File> listImages(String path) {
        List<File> files = new ArrayList<File>();
        for (File file : walk(path)) {
            if (isImage(file)) {
                files.add(file);
            }
        }
        return files;
    }

    /** 目录下的视频文件(含子目录) */
    public static List<File> listVideos(String path) {
        List<File> files = new ArrayList<File>();
        for (File file : walk(path)) {
            if (isVideo(file)) {
                files.add(file);
            }
        }
        return files;
    }

    private static boolean isImage(File file) {
        String name = file.getName().toLowerCase();
        if (hasExtension(name, IMAGE_EXTENSIONS)) {
            return true;
        }
        if (hasExtension(name, VIDEO_EXTENSIONS)) {
            return false;
        }
        String type = AndroidUtils.getFileType(file.getAbsolutePath());
        return "jpg".equals(type) || "gif".equals(type);
    }

    private static boolean isVideo(File file) {
        String name = file.getName().toLowerCase();
        if (hasExtension(name, VIDEO_EXTENSIONS)) {
            return true;
        }
        // Only a name without any extension is sniffed; getFileType calls every file that starts
        // with three zero bytes "mp4".
        return !name.contains(".") && "mp4".equals(AndroidUtils.getFileType(file.getAbsolutePath()));
    }

    private static boolean hasExtension(String lowerName, String[] extensions) {
        for (String extension : extensions) {
            if (lowerName.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    private static List<File> listAccountDirs(File root, String name) {
        List<File> dirs = new ArrayList<File>();
        File[] children = root.listFiles();
        if (children == null) {
            return dirs;
        }
        for (File child : children) {
            File dir = new File(child, name);
            if (child.isDirectory() && dir.isDirectory()) {
                dirs.add(dir);
            }
        }
        return dirs;
    }

    /** Breadth-first walk; returns the plain files under path. */
    private static List<File> walk(String path) {
        List<File> files = new ArrayList<File>();
        LinkedList<File> folders = new LinkedList<File>();
        folders.add(new File(path));
        while (!folders.isEmpty()) {
            File[] children = folders.removeFirst().listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                if (child.isDirectory()) {
                    folders.add(child);
                } else {
                    files.add(child);
                }
            }
        }
        return files;
    }
}
