package com.zalvadex.magicstick.stats;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.dto.bean.CleanRubishBean;
import com.zalvadex.magicstick.utils.AndroidUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Looks for junk on the external storage. Both scans run on the calling thread, so callers run
 * them off the main thread; the listener is called on that thread too. Every entry carries the
 * absolute path to delete in apkPath, its size in pathSize and as text in appLength.
 *
 * The Tencent folder is left out: WeChat and QQ junk have their own groups. APK files are left
 * out as well, since the clean screen lists every APK in its own group.
 */
public class RubbishScanner {
    private final Context context;
    private ScanListener scanListener;

    public interface ScanListener {
        /** A folder the scan has reached. */
        void onScanPath(String path);

        void onRubbishFound(CleanRubishBean item);

        void onScanFinished();
    }

    public RubbishScanner(Context context) {
        this.context = context;
    }

    public void setScanListener(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    /**
     * SD card junk: the cache folder of each installed app under Android/data, the Android/data
     * folders of apps no longer installed, and .tmp/.temp files anywhere else. Returns when the
     * walk is done.
     */
    public void startScan() {
        File root = Environment.getExternalStorageDirectory();
        PackageManager pm = context.getPackageManager();
        File[] appDirs = new File(root, "Android/data").listFiles();
        if (appDirs != null) {
            for (File appDir : appDirs) {
                if (!appDir.isDirectory()) {
                    continue;
                }
                onScanPath(appDir);
                ApplicationInfo info;
                try {
                    info = pm.getApplicationInfo(appDir.getName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    info = null;
                }
                if (info != null) {
                    File cacheDir = new File(appDir, "cache");
                    long size = AndroidUtils.getDirSize(cacheDir);
                    if (size > 0) {
                        CleanRubishBean item = newItem(pm.getApplicationLabel(info).toString(), cacheDir, size, "缓存垃圾");
                        item.appIcon = pm.getApplicationIcon(info);
                        item.packgeName = info.packageName;
                        onRubbishFound(item);
                    }
                } else {
                    long size = AndroidUtils.getDirSize(appDir);
                    if (size > 0) {
                        onRubbishFound(newItem(appDir.getName(), appDir, size, "卸载残留"));
                    }
                }
            }
        }
        for (File file : walk(root, true)) {
            String name = file.getName().toLowerCase();
            if (name.endsWith(".tmp") || name.endsWith(".temp")) {
                onRubbishFound(newItem(file.getName(), file, file.length(), "临时文件"));
            }
        }
        if (scanListener != null) {
            scanListener.onScanFinished();
        }
    }

    /**
     * System junk and logs: the gallery thumbnail cache (DCIM/.thumbnails), files the system
     * recovered into LOST.DIR, and .log files.
     */
    public List<CleanRubishBean> getSystemRubbish() {
        List<CleanRubishBean> items = new ArrayList<CleanRubishBean>();
        File root = Environment.getExternalStorageDirectory();
        File thumbnails = new File(root, "DCIM/.thumbnails");
        if (thumbnails.isDirectory()) {
            items.add(newItem("缩略图缓存", thumbnails, AndroidUtils.getDirSize(thumbnails), "清理后不影响使用"));
        }
        File lostDir = new File(root, "LOST.DIR");
        if (lostDir.isDirectory()) {
            items.add(newItem("LOST.DIR", lostDir, AndroidUtils.getDirSize(lostDir), "系统恢复的残留文件"));
        }
        for (File file : walk(root, false)) {
            if (file.getName().toLowerCase().endsWith(".log")) {
                items.add(newItem(file.getName(), file, file.length(), "日志文件"));
            }
        }
        return items;
    }

    private CleanRubishBean newItem(String name, File file, long size, String desc) {
        CleanRubishBean item = new CleanRubishBean();
        item.appName = name;
        item.appIcon = ContextCompat.getDrawable(context, R.drawable.filesystem_icon_default);
        item.apkPath = file.getAbsolutePath();
        item.rubishDesc = desc;
        item.pathSize = size;
        item.appLength = Formatter.formatFileSize(context, size);
        return item;
    }

    /** Plain files under root, skipping Android/data and Tencent. */
    private List<File> walk(File root, boolean reportPaths) {
        List<File> files = new ArrayList<File>();
        File appData = new File(root, "Android/data");
        File tencent = new File(root, "Tencent");
        LinkedList<File> folders = new LinkedList<File>();
        folders.add(root);
        while (!folders.isEmpty()) {
            File folder = folders.removeFirst();
            if (reportPaths) {
                onScanPath(folder);
            }
            File[] children = folder.listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                if (child.isDirectory()) {
                    if (!child.equals(appData) && !child.equals(tencent)) {
                        folders.add(child);
                    }
                } else {
                    files.add(child);
                }
            }
        }
        return files;
    }

    private void onScanPath(File folder) {
        if (scanListener != null) {
            scanListener.onScanPath(folder.getAbsolutePath());
        }
    }

    private void onRubbishFound(CleanRubishBean item) {
        if (scanListener != null) {
            scanListener.onRubbishFound(item);
        }
    }
}
