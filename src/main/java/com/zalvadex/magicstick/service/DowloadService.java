/*
 * Checks for an app update on each start command by sending a Volley request for the latest
 * version. If the returned version code is higher than the installed one, it downloads the APK on
 * a worker thread into the download folder of external storage. The response listener fills
 * versionInfo, which the download thread then reads for the URL and file name. Before downloading,
 * leftover YaoMo_ files are deleted, and a complete existing copy skips the download. The handler
 * stops the service when the file is found or the download ends.
 */
package com.zalvadex.magicstick.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dto.result.CheckVersionResult;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.volley.ApiRequestFactory;
import com.zalvadex.magicstick.volley.RequestManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 版本更新
 */

public class DowloadService extends Service {

    /**
     * Checked after each written chunk; once true, the loop ends after the current buffer.
     */
    private boolean stopRequested = false;
    /**
     * Base context captured on the first start command and used to read the installed version
     * code.
     */
    private Context context;
    private String downloadPath;
    /**
     * Filled on the version response before the download thread starts, then read by that thread.
     */
    HashMap<String,String> versionInfo;
    /**
     * Built without a Looper argument, so it runs on the thread that creates the service; messages
     * posted from the download thread call stopSelf there.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 0 means the APK is present, either already on disk or just written.
                case 0:
                    LogUtils.debug("pqr","已存在");
                    // 已存在
                    stopSelf();
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (context == null)
            context = getBaseContext();

        checkForUpdate();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * check version, skipped on the listed manufacturer and models
     */
    private void checkForUpdate() {
        // On these manufacturer or model strings no request is sent at all.
        if (MoApplication.getInstance().getDeviceManufacturer().equals("ZUK") ||
                MoApplication.getInstance().getDeviceModel().equals("KOOMII-FOT9") ||
                MoApplication.getInstance().getDeviceModel().equals("LL-U5")) {
            return;
        }

        JsonObjectRequest versionRequest = ApiRequestFactory.getLastVersionRequest(new HashMap<String, Object>(),
                responseListener, errorListener);
        RequestManager.getInstance(getApplication()).addToRequestQueue(versionRequest);
        LogUtils.debug("pqr","进入下载服务");
    }

    /**
     * loading response
     */
    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            CheckVersionResult result = new CheckVersionResult();
            result.parseJsonObject(response);
            // Only return code 200 is acted on; any other code is ignored.
            switch (result.returnCode) {
                case 200:
                    // Check current version
                    int versionCode = 1;
                    try {
                        versionCode = Integer.parseInt(result.getVersion_code().replace(" ", ""));
                    } catch (Exception e) {
                    }
                    // Strictly greater only; an equal code does nothing.
                    if (versionCode > AndroidUtils.getVersionCode(context)) {
                        versionInfo = new HashMap<>();
                        versionInfo.put("version",result.getVersion());
                        versionInfo.put("url",result.getUrl());
                        versionInfo.put("name",result.name);
                        versionInfo.put("description",result.getDescription());
                        ApkDownloadThread downloadThread = new ApkDownloadThread();
                        downloadThread.start();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * loading error
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        // Errors are swallowed: nothing is retried and the service is not stopped.
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };


    /**
     * ApkDownloadThread
     */
    private class ApkDownloadThread extends Thread {

        @Override
        public void run() {
            try {
                // Without mounted storage the thread exits without messaging the handler.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    return;
                }

                // Get SD path directory
                String sdCard = Environment.getExternalStorageDirectory() + "/";
                downloadPath = sdCard + "download";
                // Get Requested URL
                URL urlRequest = new URL(versionInfo.get("url"));
                HttpURLConnection urlConnection = (HttpURLConnection) urlRequest.openConnection();
                // Requesting identity encoding keeps the body uncompressed, so the content length
                // matches the bytes written to disk, which isApkDownloaded compares against.
                urlConnection.setRequestProperty("Accept-Encoding", "identity");
                urlConnection.connect();
                // Get File length
                int fileLength = urlConnection.getContentLength();
                // Get Input Stream by Requested URL
                InputStream is = urlConnection.getInputStream();
                // Create Get File Object
                File file = new File(downloadPath);
                // mkdir creates only the last directory level.
                if (!file.exists()) {
                    // Create Save Directory
                    file.mkdir();
                }

                // Keep the apk inside the download directory
                if (!isInsideFolder(file, new File(downloadPath, "YaoMo_" + versionInfo.get("name") + ".apk"))) {
                    is.close();
                    return;
                }

                // if apk has exists in the SD card
                if (isApkDownloaded(downloadPath, "YaoMo_" + versionInfo.get("name") + ".apk", fileLength)) {
                    // Send message which apk already downloaded
                    downloadHandler.sendEmptyMessage(0);
                    is.close();
                    urlConnection.disconnect();
                    return;
                }

                LogUtils.debug("pqr", "开始下载");
                // Create Save File Object
                File apkFile = new File(downloadPath, "YaoMo_" + versionInfo.get("name") + ".apk");
                // The nested finally blocks close the file first, then the network stream and
                // connection, even if a read or write throws.
                try {
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    try {
                        byte[] buffer = new byte[1024];
                        int readCount, downloadSize = 0;
                        // Write file
                        do {
                            // read returns -1 at end of stream, which ends the loop and signals
                            // completion.
                            readCount = is.read(buffer);
                            downloadSize += readCount;
                            // If Download finished
                            if (readCount <= 0) {
                                downloadHandler.sendEmptyMessage(0);
                                break;
                            }
                            // If stopRequested turns true, the loop ends after this write without
                            // messaging the handler, leaving a partial file.
                            fos.write(buffer, 0, readCount);
                        } while (!stopRequested);
                    } finally {
                        // Close the stream
                        fos.close();
                    }
                } finally {
                    is.close();
                    urlConnection.disconnect();
                }
                LogUtils.debug("pqr", "下载完成");

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    // Confirm the file has downloaded
    private boolean isApkDownloaded(String folderPath, String fileName, long size) {
        // Deletes every YaoMo_ file in the folder except fileName, then returns true only if
        // fileName exists with at least size bytes. For example, with size 5000 a 4000-byte file
        // is deleted and false is returned.
        boolean isApkExist = false;
        // Get Download Directory
        File folder = new File(folderPath);
        // Get file list in Download Directory
        File[] files = folder.listFiles();

        // Delete leftover YaoMo_ files other than fileName
        for (int i = 0; files != null && i < files.length; i++) {
            if (!files[i].getName().equals(fileName) && files[i].getName().startsWith("YaoMo_")) {
                files[i].delete();
            }
        }
        LogUtils.debug("pqr", "删除遗留文件");
        // If fileName already exists
        File file = new File(folderPath + "/" + fileName);
        if (file.exists()) {
            try {
                long sizeApk = getFileLength(file);
                // A negative size means the server sent no length, so any existing copy cannot be
                // verified and is removed.
                if (size < 0 || sizeApk < size) {
                    // APK Size is incorrect
                    file.delete();
                } else {
                    isApkExist = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while measuring deletes the file, so the caller downloads it again.
                file.delete();
            }
        }
        return isApkExist;
    }

    /**
     * Canonical paths resolve ".." and links. The appended separator stops a sibling folder from
     * matching; for example, base /x/download/ accepts /x/download/YaoMo_a.apk but not
     * /x/download2/YaoMo_a.apk.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Get File Length, creating the file if it does not exist
     */
    private static long getFileLength(File file) throws IOException {
        // Length is read through available() on a fresh stream; a missing file is created empty
        // and 0 is returned, though isApkDownloaded checks existence first.
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            size = fis.available();
            fis.close();
        } else {
            file.createNewFile();
        }

        return size;
    }
}
