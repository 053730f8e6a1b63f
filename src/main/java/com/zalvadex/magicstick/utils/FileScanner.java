package com.zalvadex.magicstick.utils;

import java.io.File;
import java.util.List;

/**
 * Walks a QQ folder (MobileQQ/diskcache, shortvideo, QQfile_recv) to the bottom. The filters are
 * the ones FileUtils uses for the WeChat folders.
 */
public class FileScanner {

    /** 全部文件 */
    public static List<File> scanFiles(String path) {
        return FileUtils.listFiles(path);
    }

    /** 图片文件(diskcache 里的图片没有扩展名, 按文件头判断) */
    public static List<File> scanPictures(String path) {
        return FileUtils.listImages(path);
    }

    /** 视频文件 */
    public static List<File> scanVideos(String path) {
        return FileUtils.listVideos(path);
    }
}
