/*
 * Serializable record of a video's path, display title and File handle.
 */
package com.zalvadex.magicstick.dto.bean;

import java.io.File;
import java.io.Serializable;

/**
 * 存储视频信息类
 */

public class VideoInfo implements Serializable {

    public String filePath; // 文件路径

    public String displayName; // 视频标题

    public File file;
}
