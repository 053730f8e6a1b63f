/*
 * Startup screen that, on each resume, starts background scans of media folders under external
 * storage and then decides which screen to open next. initViews sends two Volley requests whose
 * answers end up in preferences. onResume optionally waits one second and then either runs an
 * update check or routes straight on; routeToNextScreen opens the guide or home screen, or first
 * shows a conflict dialog when a named service is running. Each scan runs on a pool thread, groups
 * files by formatted date, writes the groups as JSON to a cache file, sets a preference flag to
 * true and sends a local broadcast.
 */
package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.cache.AppConfig;
import com.zalvadex.magicstick.dto.bean.EmojiBean;
import com.zalvadex.magicstick.dto.bean.EmojiToggleBean;
import com.zalvadex.magicstick.dto.bean.HotEmojiBean;
import com.zalvadex.magicstick.dto.bean.NinePicBean;
import com.zalvadex.magicstick.dto.bean.NineSfsBean;
import com.zalvadex.magicstick.dto.bean.NineVideoBean;
import com.zalvadex.magicstick.dto.bean.SosoEmojiBean;
import com.zalvadex.magicstick.dto.bean.UpdateBean;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.DateUtils;
import com.zalvadex.magicstick.utils.FileScanner;
import com.zalvadex.magicstick.utils.FileUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.NetworkDialogHelper;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.utils.SosoEmojiParser;
import com.zalvadex.magicstick.utils.ThreadPools;
import com.zalvadex.magicstick.view.PermissionDialog2;
import com.zalvadex.magicstick.volley.ApiRequestFactory;
import com.zalvadex.magicstick.volley.RequestManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public class ScanActivity extends BaseActivity {
    /**
     * Built in initViews and used by routeToNextScreen for the conflict prompt, which dereferences
     * it, so it must exist before any routing path runs.
     */
    private PermissionDialog2 compatDialog;
    /**
     * Display mode read from the launch intent extra "mode", default 1; 1 shows the startup layout
     * and starts the splash delay, 2 shows the title bar, other values change neither.
     */
    int mode;
    private RelativeLayout startupLayout;
    /**
     * Shared by the Volley listeners and the pool-thread scans; Gson instances are thread-safe, so
     * one instance serves them all, but it stays null until initViews runs.
     */
    private Gson gson;
    private boolean pendingCompatCheck = false;

    /**
     * Only 1 and 2 change visibility: 1 shows the startup background and hides the title bar, 2
     * does the reverse, and any other value leaves both as they are.
     */
    private void applyMode(int mode) {
        switch (mode) {
            case 1:
                startupLayout.setVisibility(View.VISIBLE);
                setTitleBarVisible(View.GONE);
                break;
            case 2:
                startupLayout.setVisibility(View.GONE);
                setTitleBarVisible(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Parses the latest-version reply and stores it only when ret is 0, then routes on whatever
     * the outcome, so a malformed reply or a failed save never blocks startup.
     */
    private void handleUpdateResponse(JSONObject response) {
        Gson gson = new Gson();
        try {
            UpdateBean updateBean = gson.fromJson(response.toString(), UpdateBean.class);
            // Only ret 0 counts as a usable answer; any other value, or a parse exception caught
            // below, skips the save.
            if (updateBean.getRet() == 0) {
                try {
                    MagicStickUtils.saveUpdateBean(getApplicationContext(), updateBean);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
        // Runs after both a good parse and a failed one; the network-error side reaches
        // routeToNextScreen through ErrorResponseListener(2) instead.
        routeToNextScreen();
    }

    /**
     * Fetches the emoji switch and records it under "emoji_toggle" as the on character, the off
     * character or an empty string.
     */
    private void requestEmojiToggle() {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    EmojiToggleBean toggleBean = gson.fromJson(response, EmojiToggleBean.class);
                    // A missing or empty message list stores an empty string rather than either
                    // state.
                    if (toggleBean.message == null || toggleBean.message.size() <= 0) {
                        PrefsHelper.putValue(MoApplication.getInstance(), "emoji_toggle", "");
                    } else if (toggleBean.message.get(0).content.get(0).contains("开")) {
                        PrefsHelper.putValue(MoApplication.getInstance(), "emoji_toggle", "开");
                    } else {
                        PrefsHelper.putValue(MoApplication.getInstance(), "emoji_toggle", "关");
                    }
                } catch (Exception e) {
                    PrefsHelper.putValue(MoApplication.getInstance(), "emoji_toggle", "关");
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure stores on, so the feature stays enabled when the switch cannot
                // be fetched, while an unreadable body stores off.
                PrefsHelper.putValue(MoApplication.getInstance(), "emoji_toggle", "开");
            }
        };

        StringRequest request = ApiRequestFactory.getEmojiSwitchRequest(listener, errorListener);
        RequestManager.getInstance(MoApplication.getInstance()).addToRequestQueue(request);
    }

    /**
     * Fetches the hot search tags and stores them as one joined string under "hot_moji_tag";
     * failures and empty replies leave the stored value unchanged.
     */
    private void requestHotEmojiTags() {
        Response.Listener<String> hotTagListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    EmojiBean emojiBean = gson.fromJson(response, EmojiBean.class);
                    if (emojiBean.message == null || emojiBean.message.size() == 0) {
                        return;
                    }

                    List<String> tagList = emojiBean.message.get(0).content;
                    if (tagList.size() != 0) {
                        // Each tag is followed by the "@hlb@" separator, the last one included, so
                        // ["a", "b"] becomes "a@hlb@b@hlb@".
                        String tags = "";
                        for (String tag : tagList) {
                            tags = tags + tag + "@hlb@";
                        }
                        PrefsHelper.putValue(ScanActivity.this, "hot_moji_tag", tags);
                    }
                } catch (Exception e) {
                }
            }
        };

        // Errors are ignored, and the previously stored tags stay in place.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        StringRequest request = ApiRequestFactory.getEmojiSearchRequest(hotTagListener, errorListener);
        RequestManager.getInstance(MoApplication.getInstance()).addToRequestQueue(request);
    }

    /**
     * Chooses the next screen and finishes this activity on every path it takes; when the named
     * service is running, the choice waits for a button in the compatibility dialog.
     */
    private void routeToNextScreen() {
        // Set before any branch, so the open-service preference is true even when the user picks
        // exit in the dialog.
        AppPrefs.setOpenService(this, true);
        // The check uses a full service class name; while that service runs, neither screen opens
        // until a dialog button is pressed.
        if (MagicStickUtils.isServiceRunning(getApplicationContext(), "com.fabriqate.mo.service.FloatWindowService")) {
            compatDialog.showFullWidth();
            compatDialog.setTexts("兼容问题",
                    "正在运行的魔屏APP将会和本应用发生兼容问题,建议暂停魔屏服务.",
                    "暂停魔屏",
                    "退出本应用");
            compatDialog.setButtonListeners(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Sent with sendBroadcast rather than the local manager, so it reaches
                    // receivers outside this process that listen for this action.
                    Intent intent = new Intent("STOP_SERVICE_MOPING");
                    sendBroadcast(intent);
                    // Same guide-or-home choice as the branches below: a false isFirstGuide opens
                    // FristGuideActivity, otherwise HomeActivity opens with Capture_result set to
                    // true.
                    if (!AppPrefs.isFirstGuide(ScanActivity.this)) {
                        Intent intent1 = new Intent(ScanActivity.this, FristGuideActivity.class);
                        startActivity(intent1);
                        finish();
                    } else {
                        Intent intent1 = new Intent(ScanActivity.this, HomeActivity.class);
                        intent1.putExtra("Capture_result", true);
                        startActivity(intent1);
                        finish();
                    }
                    compatDialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The second button only closes this activity and leaves the running service
                    // alone.
                    finish();
                    compatDialog.dismiss();
                }
            });
        } else if (!AppPrefs.isFirstGuide(this)) {
            startActivity(new Intent(this, FristGuideActivity.class));
            finish();
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            // Capture_result is set to true on every route from this screen into HomeActivity.
            intent.putExtra("Capture_result", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Starts three independent pool tasks (pictures, videos, and the moment folder set) that run
     * in parallel; each writes its own cache file and flag, so their completion order is not
     * fixed.
     */
    private void scanMediaCaches() {
        ThreadPools.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                // The flag is false while the scan runs and turns true only after picCache.txt has
                // been rewritten, just before the final broadcast.
                PrefsHelper.putValue(ScanActivity.this, "scan_cache_pic", false);
                MoApplication.getInstance().shownFloatIds.clear();
                // Pictures are gathered from every image directory found under MicroMsg, in the
                // order FileUtils returns them.
                List<File> micro = FileUtils.listImageDirs(new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg"));
                List<File> pics = new ArrayList<File>();
                for (File dir : micro) {
                    pics.addAll(FileUtils.listImages(dir.getAbsolutePath()));
                }
                // With more than 200 pictures, a quick pass over 150 of them fills
                // AppConfig.ninePicList and sends local_broadcast_quick_pic before the full scan
                // ends. subList is a view, so sorting it reorders the first 150 entries of pics
                // itself; the full sort below then covers the whole list.
                if (pics.size() > 200) {
                    List<File> picList = pics.subList(0, 150);
                    // Newest files first
                    Collections.sort(picList, new Comparator<File>() {
                        @Override
                        public int compare(File lhs, File rhs) {
                            // Returns -1 when rhs is older, which puts the newer file first: lhs
                            // at 2000 ms and rhs at 1000 ms give diff -1000, so lhs sorts ahead.
                            // Testing the sign instead of casting the long difference to int
                            // avoids overflow on large gaps.
                            long diff = rhs.lastModified() - lhs.lastModified();
                            if (diff < 0) {
                                return -1;
                            }
                            if (diff > 0) {
                                return 1;
                            }
                            return 0;
                        }
                    });
                    // Date keys in descending order
                    Map<String, List> timeSets = new TreeMap(new Comparator<String>() {
                        @Override
                        public int compare(String lhs, String rhs) {
                            // Swapping the arguments of String.compareTo reverses natural string
                            // order, so keys are ordered as text, not as parsed dates.
                            return rhs.compareTo(lhs);
                        }
                    });
                    for (File pic : picList) {
                        String formatDateChinese = DateUtils.formatDateChinese(pic.lastModified());
                        // Paths group under their formatted date; because picList is already
                        // sorted newest first, each group keeps newest-first order.
                        if (timeSets.containsKey(formatDateChinese)) {
                            List temp = timeSets.get(formatDateChinese);
                            temp.add(pic.getAbsolutePath());
                            timeSets.put(formatDateChinese, temp);
                        } else {
                            List<String> tempPics = new ArrayList<>();
                            tempPics.add(pic.getAbsolutePath());
                            timeSets.put(formatDateChinese, tempPics);
                        }
                    }
                    // keySet iterates in the TreeMap's reversed order, so groups are appended to
                    // ninePicList from the highest key down.
                    Set<String> pathList = timeSets.keySet();
                    for (String key : pathList) {
                        LogUtils.debug("hlb", "时间集合:" + key);
                    }
                    for (String path : pathList) {
                        // Each date group is capped at 14 * 50 = 700 paths, and the cut keeps the
                        // first 700, which are the newest.
                        if (timeSets.get(path).size() > 14 * 50) {
                            List<String> cutList = timeSets.get(path).subList(0, 14 * 50);
                            NinePicBean nineVideoBean = new NinePicBean(path, cutList);
                            // Groups go into the static AppConfig.ninePicList, which is shared
                            // across the app.
                            AppConfig.ninePicList.add(nineVideoBean);
                        } else {
                            NinePicBean nineVideoBean = new NinePicBean(path, timeSets.get(path));
                            AppConfig.ninePicList.add(nineVideoBean);
                        }

                    }
                    // This quick broadcast fires before the full sort and file write below.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("local_broadcast_quick_pic");
                    LocalBroadcastManager.getInstance(ScanActivity.this).sendBroadcast(broadcastIntent);
                }
                // Full pass: sorts every picture newest first, using the same comparator as the
                // quick pass.
                Collections.sort(pics, new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        long diff = rhs.lastModified() - lhs.lastModified();
                        if (diff < 0) {
                            return -1;
                        }
                        if (diff > 0) {
                            return 1;
                        }
                        return 0;
                    }
                });
                Map<String, List> timeSets = new TreeMap(new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return rhs.compareTo(lhs);
                    }
                });
                for (File pic : pics) {
                    String formatDateChinese = DateUtils.formatDateChinese(pic.lastModified());
                    if (timeSets.containsKey(formatDateChinese)) {
                        List temp = timeSets.get(formatDateChinese);
                        temp.add(pic.getAbsolutePath());
                        timeSets.put(formatDateChinese, temp);
                    } else {
                        List<String> tempPics = new ArrayList<>();
                        tempPics.add(pic.getAbsolutePath());
                        timeSets.put(formatDateChinese, tempPics);
                    }
                }
                List<NinePicBean> ninePicBeans = new ArrayList<>();
                Set<String> pathList = timeSets.keySet();
                for (String key : pathList) {
                    LogUtils.debug("hlb", "时间集合:" + key);
                }
                for (String path : pathList) {
                    // Full-pass groups are capped at 9 * 84 = 756 paths each; a date with 800
                    // pictures keeps only its first 756, the newest.
                    if (timeSets.get(path).size() > 9 * 84) {
                        List<String> cutList = timeSets.get(path).subList(0, 9 * 84);
                        NinePicBean nineVideoBean = new NinePicBean(path, cutList);
                        ninePicBeans.add(nineVideoBean);
                    } else {
                        NinePicBean nineVideoBean = new NinePicBean(path, timeSets.get(path));
                        ninePicBeans.add(nineVideoBean);
                    }

                }
                // The groups are serialized to JSON and replace any earlier picCache.txt in the
                // app cache directory.
                String videoCache = gson.toJson(ninePicBeans);
                File file2 = new File(getCacheDir(), "picCache.txt");
                // Deleting and recreating drops the old content; a failed createNewFile is only
                // logged, because FileOutputStream creates the file when it is missing.
                if (file2.exists()) {
                    file2.delete();
                }
                try {
                    file2.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // getBytes() uses the platform default charset, UTF-8 on Android, so any non-ASCII
                // text in keys or paths is written as UTF-8.
                byte[] data = videoCache.getBytes();
                try {
                    // A failed write is logged and the stream still closes in finally; a
                    // FileNotFoundException on open is also only logged, and the flag and
                    // broadcast below follow either way.
                    FileOutputStream fStream = new FileOutputStream(file2);
                    try {
                        fStream.write(data, 0, data.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            fStream.close();
                        } catch (IOException e) {
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Set after the write attempt, whether or not that attempt succeeded.
                PrefsHelper.putValue(ScanActivity.this, "scan_cache_pic", true);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("local_broadcast_pic");
                LocalBroadcastManager.getInstance(ScanActivity.this).sendBroadcast(broadcastIntent);
            }
        });
        // Video task: it has no sort step, so each date group keeps the order in which
        // FileUtils.listVideos returns the files.
        ThreadPools.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                PrefsHelper.putValue(ScanActivity.this, "scan_cache_video", false);
                File parentDirectory = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg");
                List<NineVideoBean> nineVideoBeans = new ArrayList<>();
                List<File> videoFolders = FileUtils.listVideoDirs(parentDirectory);
                List<File> pics = new ArrayList<File>();
                for (File dir : videoFolders) {
                    pics.addAll(FileUtils.listVideos(dir.getAbsolutePath()));
                }
                Map<String, List> timeSets = new TreeMap(new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return rhs.compareTo(lhs);
                    }
                });
                for (File pic : pics) {
                    String formatDateChinese = DateUtils.formatDateChinese(pic.lastModified());
                    if (timeSets.containsKey(formatDateChinese)) {
                        List temp = timeSets.get(formatDateChinese);
                        temp.add(pic.getAbsolutePath());
                        timeSets.put(formatDateChinese, temp);
                    } else {
                        List<String> tempPics = new ArrayList<>();
                        tempPics.add(pic.getAbsolutePath());
                        timeSets.put(formatDateChinese, tempPics);
                    }
                }
                Set<String> pathList = timeSets.keySet();
                for (String path : pathList) {
                    // Every group carries the same fixed label as its third argument, and videos
                    // get no size cap.
                    NineVideoBean nineVideoBean = new NineVideoBean(path, timeSets.get(path), "微信接收到的视屏");
                    nineVideoBeans.add(nineVideoBean);
                }
                String videoCache = gson.toJson(nineVideoBeans);
                // Written to videoCache.txt with the same delete, create and write steps as the
                // picture cache.
                File file2 = new File(getCacheDir(), "videoCache.txt");
                if (file2.exists()) {
                    file2.delete();
                }
                try {
                    file2.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                byte[] data = videoCache.getBytes();
                try {
                    FileOutputStream fStream = new FileOutputStream(file2);
                    try {
                        fStream.write(data, 0, data.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            fStream.close();
                        } catch (IOException e) {
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                PrefsHelper.putValue(ScanActivity.this, "scan_cache_video", true);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("local_broadcast_video");
                LocalBroadcastManager.getInstance(ScanActivity.this).sendBroadcast(broadcastIntent);
            }
        });
        // Moment task: collects pictures and videos from two sets of folders, groups them by date
        // into sfsCache.txt, and builds a video-to-thumbnail map that is saved in preferences.
        ThreadPools.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                MoApplication.getInstance().pendingFloatIds.clear();
                PrefsHelper.putValue(ScanActivity.this, "scan_cache_sfs", false);
                File parentDirectory = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg");
                List<NineSfsBean> nineSfsList = new ArrayList<>();
                List<File> pictureFolders = FileUtils.listMomentDirectories(parentDirectory);
                List<File> momentPictures = new ArrayList<>();
                for (File folder : pictureFolders) {
                    momentPictures.addAll(FileUtils.listImages(folder.getAbsolutePath()));
                }
                List<File> momentVideoFolders = FileUtils.listSfsVideoDirectories(parentDirectory);
                for (File folder : momentVideoFolders) {
                    momentPictures.addAll(FileUtils.listImages(folder.getAbsolutePath()));
                }
                // momentPictures already includes the pictures in the sfs folders.
                // momentVideos is filled separately from their videos after the sort, so it
                // stays in listing order.
                List<File> momentVideos = new ArrayList<>();
                Collections.sort(momentPictures, new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        long diff = rhs.lastModified() - lhs.lastModified();
                        if (diff < 0) {
                            return -1;
                        }
                        if (diff > 0) {
                            return 1;
                        }
                        return 0;
                    }
                });
                // Videos are listed after the picture sort, so each date group below holds that
                // date's pictures first, newest first, and then its videos in listing order.
                for (File folder : momentVideoFolders) {
                    momentVideos.addAll(FileUtils.listVideos(folder.getAbsolutePath()));
                }
                Map<String, List> timeSets = new TreeMap(new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return rhs.compareTo(lhs);
                    }
                });
                for (File filePath : momentPictures) {
                    String dateFormatted = DateUtils.formatDateChinese(filePath.lastModified());
                    if (timeSets.containsKey(dateFormatted)) {
                        List pathsList = timeSets.get(dateFormatted);
                        pathsList.add(filePath.getAbsolutePath());
                        timeSets.put(dateFormatted, pathsList);
                        continue;
                    }
                    List<String> newPathsList = new ArrayList<>();
                    newPathsList.add(filePath.getAbsolutePath());
                    timeSets.put(dateFormatted, newPathsList);
                }
                // A video joins the group already opened by pictures of the same date, or starts a
                // new group when no picture has that date.
                for (File filePath : momentVideos) {
                    String dateFormatted = DateUtils.formatDateChinese(filePath.lastModified());
                    if (timeSets.containsKey(dateFormatted)) {
                        List pathsList = timeSets.get(dateFormatted);
                        pathsList.add(filePath.getAbsolutePath());
                        timeSets.put(dateFormatted, pathsList);
                        continue;
                    }
                    List<String> newPathsList = new ArrayList<>();
                    newPathsList.add(filePath.getAbsolutePath());
                    timeSets.put(dateFormatted, newPathsList);
                }
                Set<String> dateGroups = timeSets.keySet();
                for (String dateGroup : dateGroups) {
                    // The raw List values are cast to List<String>; every entry added above is an
                    // absolute path string, so the cast holds.
                    NineSfsBean videoGroup = new NineSfsBean(dateGroup, (List<String>) timeSets.get(dateGroup));
                    nineSfsList.add(videoGroup);
                }
                String videoCache = gson.toJson(nineSfsList);
                // sfsCache.txt is rewritten before any thumbnails are made, so the date groups are
                // on disk while thumbnail generation is still running.
                File file2 = new File(getCacheDir(), "sfsCache.txt");
                if (file2.exists()) {
                    file2.delete();
                }
                try {
                    file2.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                byte[] data = videoCache.getBytes();
                try {
                    FileOutputStream fStream = new FileOutputStream(file2);
                    try {
                        fStream.write(data, 0, data.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            fStream.close();
                        } catch (IOException e) {
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Video path -> cached thumbnail path
                Map<String, String> videoPathMap = new HashMap<>();
                for (File videoFile : momentVideos) {
                    // The cache name is the video file name up to its first dot: /a/b/clip.mp4
                    // splits to clip.mp4 and then to clip, so the thumbnail is cacheDir/clip with
                    // no extension. Two videos whose names match up to the first dot share one
                    // thumbnail file.
                    String[] orginVideoPathSplit = videoFile.getAbsolutePath().split("\\/");
                    String prefix = orginVideoPathSplit[orginVideoPathSplit.length - 1].split("\\.")[0];
                    File newThumbnailFile = new File(getCacheDir(), prefix);
                    // An existing thumbnail file is reused without being generated again.
                    if (!newThumbnailFile.exists()) {
                        // ThumbnailUtils.createVideoThumbnail returns null when it cannot decode a
                        // frame. The compress call then throws, the catch below closes the stream
                        // and deletes the file, and the path is still mapped even though the file
                        // is missing.
                        Bitmap thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                        OutputStream outStream = null;
                        try {
                            outStream = new FileOutputStream(newThumbnailFile);
                            // Saved as JPEG at quality 100; flush and close happen inside the try,
                            // and the catch closes again only when an error left the stream open.
                            thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                            outStream.flush();
                            outStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (outStream != null) {
                                try {
                                    outStream.close();
                                } catch (IOException ignored) {
                                }
                            }
                            newThumbnailFile.delete();
                        }
                        videoPathMap.put(videoFile.getAbsolutePath(), newThumbnailFile.getAbsolutePath());
                    } else {
                        videoPathMap.put(videoFile.getAbsolutePath(), newThumbnailFile.getAbsolutePath());
                    }
                }
                LogUtils.debug("hlb", "朋友圈视频:" + videoPathMap.size());
                // The map is stored as JSON under sys_video_path and replaces the earlier map,
                // with one entry for each distinct video path.
                String videoList = gson.toJson(videoPathMap);
                PrefsHelper.putValue(ScanActivity.this, "sys_video_path", videoList);
                // The sfs flag turns true only after both the cache file and the thumbnail map
                // have been saved.
                PrefsHelper.putValue(ScanActivity.this, "scan_cache_sfs", true);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("local_broadcast_sfs");
                LocalBroadcastManager.getInstance(ScanActivity.this).sendBroadcast(broadcastIntent);
            }
        });
    }

    /**
     * Runs the picture and video steps of scanMediaCaches on the diskcache, shortvideo and
     * QQfile_recv folders, writing qq_picCache.txt and qq_videoCache.txt with their own flags and
     * broadcasts.
     */
    private void scanQqCaches() {
        ThreadPools.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                PrefsHelper.putValue(ScanActivity.this, "scan_QQ_cache_pic", false);
                MoApplication.getInstance().readFloatIds.clear();
                // FileScanner.scanPictures walks the diskcache folder; the rest of this task
                // follows the picture task in scanMediaCaches step by step.
                List<File> pics = FileScanner.scanPictures(new File(Environment.getExternalStorageDirectory() + "/Tencent/MobileQQ/diskcache").getAbsolutePath());
                // The quick pass here fills AppConfig.selectedNinePics instead of ninePicList and
                // announces itself with local_broadcast_qq_quick_pic.
                if (pics.size() > 200) {
                    List<File> picList = pics.subList(0, 150);
                    Collections.sort(picList, new Comparator<File>() {
                        @Override
                        public int compare(File lhs, File rhs) {
                            long diff = rhs.lastModified() - lhs.lastModified();
                            if (diff < 0) {
                                return -1;
                            }
                            if (diff > 0) {
                                return 1;
                            }
                            return 0;
                        }
                    });
                    Map<String, List> timeSets = new TreeMap(new Comparator<String>() {
                        @Override
                        public int compare(String lhs, String rhs) {
                            return rhs.compareTo(lhs);
                        }
                    });
                    for (File pic : picList) {
                        String formatDateChinese = DateUtils.formatDateChinese(pic.lastModified());
                        if (timeSets.containsKey(formatDateChinese)) {
                            List temp = timeSets.get(formatDateChinese);
                            temp.add(pic.getAbsolutePath());
                            timeSets.put(formatDateChinese, temp);
                        } else {
                            List<String> tempPics = new ArrayList<>();
                            tempPics.add(pic.getAbsolutePath());
                            timeSets.put(formatDateChinese, tempPics);
                        }
                    }
                    Set<String> pathList = timeSets.keySet();
                    for (String key : pathList) {
                        LogUtils.debug("hlb", "时间集合:" + key);
                    }
                    for (String path : pathList) {
                        if (timeSets.get(path).size() > 14 * 50) {
                            List<String> cutList = timeSets.get(path).subList(0, 14 * 50);
                            NinePicBean nineVideoBean = new NinePicBean(path, cutList);
                            AppConfig.selectedNinePics.add(nineVideoBean);
                        } else {
                            NinePicBean nineVideoBean = new NinePicBean(path, timeSets.get(path));
                            AppConfig.selectedNinePics.add(nineVideoBean);
                        }

                    }
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("local_broadcast_qq_quick_pic");
                    LocalBroadcastManager.getInstance(ScanActivity.this).sendBroadcast(broadcastIntent);
                }
                Collections.sort(pics, new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        long diff = rhs.lastModified() - lhs.lastModified();
                        if (diff < 0) {
                            return -1;
                        }
                        if (diff > 0) {
                            return 1;
                        }
                        return 0;
                    }
                });
                Map<String, List> timeSets = new TreeMap(new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return rhs.compareTo(lhs);
                    }
                });
                for (File pic : pics) {
                    String formatDateChinese = DateUtils.formatDateChinese(pic.lastModified());
                    if (timeSets.containsKey(formatDateChinese)) {
                        List temp = timeSets.get(formatDateChinese);
                        temp.add(pic.getAbsolutePath());
                        timeSets.put(formatDateChinese, temp);
                    } else {
                        List<String> tempPics = new ArrayList<>();
                        tempPics.add(pic.getAbsolutePath());
                        timeSets.put(formatDateChinese, tempPics);
                    }
                }
                List<NinePicBean> ninePicBeans = new ArrayList<>();
                Set<String> pathList = timeSets.keySet();
                for (String key : pathList) {
                    LogUtils.debug("hlb", "时间集合:" + key);
                }
                for (String path : pathList) {
                    // Same 756-path cap per date group as the other full picture pass.
                    if (timeSets.get(path).size() > 9 * 84) {
                        List<String> cutList = timeSets.get(path).subList(0, 9 * 84);
                        NinePicBean nineVideoBean = new NinePicBean(path, cutList);
                        ninePicBeans.add(nineVideoBean);
                    } else {
                        NinePicBean nineVideoBean = new NinePicBean(path, timeSets.get(path));
                        ninePicBeans.add(nineVideoBean);
                    }

                }
                String videoCache = gson.toJson(ninePicBeans);
                File file2 = new File(getCacheDir(), "qq_picCache.txt");
                if (file2.exists()) {
                    file2.delete();
                }
                try {
                    file2.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                byte[] data = videoCache.getBytes();
                try {
                    FileOutputStream fStream = new FileOutputStream(file2);
                    try {
                        fStream.write(data, 0, data.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            fStream.close();
                        } catch (IOException e) {
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                PrefsHelper.putValue(ScanActivity.this, "scan_QQ_cache_pic", true);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("local_broadcast_qq_pic");
                LocalBroadcastManager.getInstance(ScanActivity.this).sendBroadcast(broadcastIntent);
            }
        });
        // Videos from the two folders are merged into one unsorted list, so within a date group
        // the shortvideo files come before the QQfile_recv files, each set in scanner order.
        ThreadPools.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                // scanVideos must return a modifiable list, because addAll appends the second
                // folder's results to it.
                List<File> videos = FileScanner.scanVideos(new File(Environment.getExternalStorageDirectory() + "/Tencent/MobileQQ/shortvideo").getAbsolutePath());
                videos.addAll(FileScanner.scanVideos(new File(Environment.getExternalStorageDirectory() + "/Tencent/QQfile_recv").getAbsolutePath()));
                Map<String, List> timeSets = new TreeMap(new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return rhs.compareTo(lhs);
                    }
                });
                for (File pic : videos) {
                    String formatDateChinese = DateUtils.formatDateChinese(pic.lastModified());
                    if (timeSets.containsKey(formatDateChinese)) {
                        List temp = timeSets.get(formatDateChinese);
                        temp.add(pic.getAbsolutePath());
                        timeSets.put(formatDateChinese, temp);
                    } else {
                        List<String> tempPics = new ArrayList<>();
                        tempPics.add(pic.getAbsolutePath());
                        timeSets.put(formatDateChinese, tempPics);
                    }
                }
                List<NinePicBean> ninePicBeans = new ArrayList<>();
                Set<String> pathList = timeSets.keySet();
                for (String key : pathList) {
                    LogUtils.debug("hlb", "时间集合:" + key);
                }
                for (String path : pathList) {
                    // Video groups are wrapped in NinePicBean, not NineVideoBean, and carry no
                    // size cap.
                    NinePicBean nineVideoBean = new NinePicBean(path, timeSets.get(path));
                    ninePicBeans.add(nineVideoBean);
                }
                String videoCache = gson.toJson(ninePicBeans);
                File file2 = new File(getCacheDir(), "qq_videoCache.txt");
                if (file2.exists()) {
                    file2.delete();
                }
                try {
                    file2.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                byte[] data = videoCache.getBytes();
                try {
                    FileOutputStream fStream = new FileOutputStream(file2);
                    try {
                        fStream.write(data, 0, data.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            fStream.close();
                        } catch (IOException e) {
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                PrefsHelper.putValue(ScanActivity.this, "scan_QQ_cache_video", true);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("local_broadcast_qq_video");
                LocalBroadcastManager.getInstance(ScanActivity.this).sendBroadcast(broadcastIntent);
            }
        });
    }

    /**
     * Collects hot emoji image URLs on a short-pool thread and caches them as hot_emoji.txt;
     * save_emoji_now is true while the task runs, and delay_save_emoji records when a non-empty
     * list was last saved.
     */
    private void cacheHotEmojis() {
        SosoEmojiParser parser = new SosoEmojiParser();
        // Both lists are effectively final locals captured by the Runnable and are filled only on
        // the pool thread.
        ArrayList<String> list = new ArrayList<>();
        ArrayList<String> removeList = new ArrayList<>();
        ThreadPools.getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                PrefsHelper.putValue(MoApplication.getInstance(), "save_emoji_now", true);
                parser.loadHtml("http://pic.sogou.com/pic/emo/classify.jsp?id=154&from=emoclassify_tab");
                // The first page load yields the category list, and getEmojiLinks(0) returns it in
                // page order.
                List<SosoEmojiBean> categories = parser.getEmojiLinks(0);
                for (SosoEmojiBean bean : categories) {
                    // loadHtml is used while the parser has no parsed page and loadUrl once it has
                    // one; each category's image URLs are appended in category order.
                    if (parser.parser == null) {
                        parser.loadHtml(bean.getUrl());
                    } else {
                        parser.loadUrl(bean.getUrl());
                    }
                    List<String> links = parser.getLayerImageUrls();
                    list.addAll(links);
                }
                // Keep the list a multiple of three; leftovers go to removeList
                int remainder = list.size() % 3;
                // Example: 11 URLs give remainder 2, so the last two move to removeList and 9
                // stay; 10 URLs give remainder 1 and also leave 9. remove(Object) drops the first
                // equal entry, so with duplicate URLs an earlier copy may be taken, though the
                // size still drops by one.
                if (remainder == 1) {
                    String s1 = list.get(list.size() - 1);
                    list.remove(s1);
                    removeList.add(s1);
                } else if (remainder == 2) {
                    String s2 = list.get(list.size() - 1);
                    list.remove(s2);
                    removeList.add(s2);
                    String s3 = list.get(list.size() - 1);
                    list.remove(s3);
                    removeList.add(s3);
                }
                HotEmojiBean hotEmoji = new HotEmojiBean();
                hotEmoji.emojiList = list;
                hotEmoji.emojiTag = "hot_emoji";
                hotEmoji.removeList = removeList;
                // An empty result writes nothing and leaves the old file and the old timestamp in
                // place, so the next resume that is past the six-hour window tries again.
                if (list.size() > 0) {
                    // This timestamp is what holds off the next scrape in onResume for six hours.
                    PrefsHelper.putValue(MoApplication.getInstance(), "delay_save_emoji", System.currentTimeMillis());
                    Gson gson = new Gson();
                    String emojiJson = gson.toJson(hotEmoji);
                    File file2 = new File(MoApplication.getInstance().getCacheDir(), "hot_emoji.txt");
                    if (file2.exists()) {
                        file2.delete();
                    }
                    if (list.size() > 0) {
                        PrefsHelper.putValue(MoApplication.getInstance(), "delay_save_emoji", System.currentTimeMillis());
                        try {
                            file2.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        byte[] data = emojiJson.getBytes();
                        try {
                            FileOutputStream fStream = new FileOutputStream(file2);
                            try {
                                fStream.write(data, 0, data.length);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    fStream.close();
                                } catch (IOException e) {
                                }
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // save_emoji_now goes back to false on each branch at the end of the task.
                        PrefsHelper.putValue(MoApplication.getInstance(), "save_emoji_now", false);
                    } else {
                        PrefsHelper.putValue(MoApplication.getInstance(), "save_emoji_now", false);
                    }
                } else {
                    PrefsHelper.putValue(MoApplication.getInstance(), "save_emoji_now", false);
                }
            }
        });


    }

    @Override
    protected void initData() {
        addContentView(R.layout.activity_scan);
        setBackButtonVisible(View.GONE);
        setTitle2(getResources().getString(R.string.app_name));
        // applyMode dereferences startupLayout, so it must be assigned before onResume calls
        // applyMode.
        startupLayout = (RelativeLayout) findViewById(R.id.startup_bg);
        // SDK_INT > 20 means API 21 or later, where Window.setStatusBarColor exists;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for that color to be drawn.
        if (Build.VERSION.SDK_INT > 20) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.main_color_blue));
        }
        if("http://www.app-host.example/".endsWith(".66/")){
            AndroidUtils.showToastOnUiThread("当前是测试版本");
        }
    }

    @Override
    protected void initViews() {
        // Launched again while already running: just close this instance
        try {
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish();
                return;
            }
        } catch (Exception e) {
        }
        // The dialog is created only after the brought-to-front check, so an instance that
        // finishes early never builds it.
        compatDialog = new PermissionDialog2(this);
        setTitleBarVisible(View.GONE);
        // A missing extra defaults to 1, the splash mode.
        mode = getIntent().getIntExtra("mode", 1);

        // gson must be created before the two requests, because their listeners read this field
        // when the replies arrive.
        gson = new Gson();
        requestHotEmojiTags();
        requestEmojiToggle();
    }

    @Override
    protected void initListeners() {
    }

    /**
     * Skips the update check for one manufacturer and four models and routes at once; on every
     * other device the latest-version request runs, and both its success and error listeners end
     * in routeToNextScreen.
     */
    public void initTitleBar() {
        if (deviceManufacturer.equals("ZUK")
                || deviceModel.equals("KOOMII-FOT9")
                || deviceModel.equals("LL-U5")
                || deviceModel.equals("Y-518")
                || deviceModel.equals("TETC-F7")) {
            routeToNextScreen();
        } else {
            // Type 2 on both listeners selects update handling on success and direct routing on
            // error; the parameter map is empty.
            JsonObjectRequest updateRequest = ApiRequestFactory.getLastVersionRequest(new HashMap<String, Object>(), new JsonResponseListener(2), new ErrorResponseListener(2));
            RequestManager.getInstance(MoApplication.getInstance()).addToRequestQueue(updateRequest);
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Only reports the click to the analytics agent; no view action is handled here.
        VdsAgent.onClick(this, view);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only mode 1 starts the one-second delay that leads to routing; in mode 2 nothing in this
        // method routes on its own.
        if (mode == 1) {
            new SplashDelayTask().execute();
        }
        applyMode(mode);
        if (pendingCompatCheck) {
            routeToNextScreen();
        }
        // The scans restart on every resume, including returns from other screens, and any
        // exception while starting them is swallowed so that resume still completes.
        try {
            scanMediaCaches();
            scanQqCaches();
            // The stored value is cast to long, so delay_save_emoji must hold a long, as written
            // by the System.currentTimeMillis stamp.
            long lastSaved = (long) PrefsHelper.getValue(this, "delay_save_emoji", 0L);
            long now = System.currentTimeMillis();
            // 1000 * 60 * 60 * 6 = 21,600,000 ms, which is six hours; with nothing stored, the
            // default 0 makes the gap exceed this, so the first resume always scrapes.
            if (now - lastSaved > 1000 * 60 * 60 * 6) {
                cacheHotEmojis();
                LogUtils.debug("hlb", "表情预加载:");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Picks the error action by retryType: 1 reruns initTitleBar, 2 routes on, and other values do
     * nothing; only type 2 is constructed in this class.
     */
    private class ErrorResponseListener implements Response.ErrorListener {
        int retryType;

        public ErrorResponseListener(int retryType) {
            this.retryType = retryType;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (retryType == 1) {
                initTitleBar();
            } else if (retryType == 2) {
                routeToNextScreen();
            }
        }
    }

    /**
     * Only step 2 is handled, by passing the reply to handleUpdateResponse; any other step ignores
     * the reply and routes nowhere.
     */
    private class JsonResponseListener implements Response.Listener<JSONObject> {
        int step;

        public JsonResponseListener(int step) {
            this.step = step;
        }

        @Override
        public void onResponse(JSONObject response) {
            if (step == 2) {
                handleUpdateResponse(response);
            }
        }
    }

    /**
     * Raw AsyncTask: doInBackground sleeps one second on a background thread, and onPostExecute
     * runs on the main thread, where the routing and request code runs.
     */
    class SplashDelayTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // An interrupted sleep is logged, and the post step still runs, only sooner.
                Thread.sleep(1000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // With a connection the update check runs first; without one, routing happens at once,
            // so startup never waits on a request that cannot succeed.
            if (NetworkDialogHelper.isNetworkConnected(ScanActivity.this)) {
                initTitleBar();
            } else {
                routeToNextScreen();
            }
        }
    }

}
