package com.zalvadex.magicstick.config;

import android.os.Environment;

/**
 * 文件存放位置
 */
public class Configs {

    // 录音文件目录，直接位于外部存储根目录下，以分隔符结尾，文件名直接拼在后面
    public static final String RECORDER_DIR = Environment.getExternalStorageDirectory().getPath() + "/Recorder/";
}
