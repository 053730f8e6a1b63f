package com.zalvadex.magicstick.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Update download started from the home tab's update dialog. The APK is saved in the same place
 * and under the same name as DowloadService's night download, so a complete night download is
 * installed without downloading again.
 */
public class AppUpdater {

    private Context context;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public AppUpdater(Context context) {
        this.context = context;
    }

    public interface DownloadCallback {
        /**
         * Called on the main thread once the APK is on the SD card and the installer is opened.
         */
        void onFinish();
    }

    /**
     * params holds "version", "url", "name" and "description". The file is
     * download/YaoMo_&lt;name&gt;.apk on the SD card.
     */
    public void startDownload(final HashMap<String, String> params, final DownloadCallback callback) {
        new Thread() {
            @Override
            public void run() {
                final File apkFile = download(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (apkFile == null) {
                            AndroidUtils.showToast(context, "更新下载失败");
                            return;
                        }
                        MagicStickUtils.installApk(context, "file://" + apkFile.getAbsolutePath());
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Returns the saved APK, or null when the SD card is missing or the download fails.
     */
    private File download(HashMap<String, String> params) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        File folder = new File(Environment.getExternalStorageDirectory(), "download");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String fileName = "YaoMo_" + params.get("name") + ".apk";
        try {
            File apkFile = new File(folder, fileName);
            // The name comes from the server, so it must not lead out of the download folder.
            if (!apkFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                return null;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(params.get("url")).openConnection();
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.connect();
            long fileLength = connection.getContentLength();
            InputStream is = connection.getInputStream();
            // Leftover YaoMo_ files of other versions are deleted.
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (!file.getName().equals(fileName) && file.getName().startsWith("YaoMo_")) {
                        file.delete();
                    }
                }
            }
            if (apkFile.exists() && fileLength > 0 && apkFile.length() >= fileLength) {
                is.close();
                connection.disconnect();
                return apkFile;
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(apkFile);
                byte[] buffer = new byte[1024];
                int readCount;
                while ((readCount = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, readCount);
                }
            } finally {
                if (fos != null) {
                    fos.close();
                }
                is.close();
                connection.disconnect();
            }
            if (fileLength > 0 && apkFile.length() < fileLength) {
                apkFile.delete();
                return null;
            }
            return apkFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
