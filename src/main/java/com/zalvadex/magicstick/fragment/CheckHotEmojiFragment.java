/*
 * Shows a three-column list of hot emoji image URLs gathered through SosoEmojiParser, pages in
 * more on load-more, and shares a long-pressed image to other apps. loadData fills emojiUrls from
 * the cached hot_emoji.txt JSON or, failing that, runs loadRunnable on the short pool. Both that
 * task and the load-more task gather URLs on a pool thread and post every list change to
 * messageHandler. A share action sets shareChannel, sends its channel message and calls
 * fetchEmojiFile, which either finds the cached file or downloads it on a new thread, upscaling
 * small images. Message 3 then marks imageReady and dispatches to the share method for
 * shareChannel.
 */
package com.zalvadex.magicstick.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.EmojiDetailShowAllActivity;
import com.zalvadex.magicstick.activity.EmojiSearchHalfActivity;
import com.zalvadex.magicstick.activity.SosoCheckAllActivity;
import com.zalvadex.magicstick.base.BaseFragment;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dto.bean.HotEmojiBean;
import com.zalvadex.magicstick.dto.bean.SosoEmojiBean;
import com.zalvadex.magicstick.event.BackTopEvent;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.GridListAdapter;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.utils.SosoEmojiParser;
import com.zalvadex.magicstick.utils.ThreadPools;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.gif.GifDecoder;
import com.zalvadex.magicstick.utils.gif.GifEncoder;
import com.zalvadex.magicstick.view.EmojiButtomLayout;
import com.zalvadex.magicstick.view.LoadingDialog;
import com.zalvadex.magicstick.view.ShareDialog2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Several methods cast getActivity() to SosoCheckAllActivity to reach wxApi, viewPager and
 * backTopView, so hosting this fragment in any other activity makes those casts throw
 * ClassCastException.
 */
public class CheckHotEmojiFragment extends BaseFragment implements View.OnClickListener {

    private TwinklingRefreshLayout refreshLayout;
    private ListView listView;
    private SosoCheckAllActivity sosoActivity;

    /**
     * Per-item adapter built over emojiUrls; hotAdapter wraps it with three columns, which is why
     * emojiUrls is trimmed to a multiple of three after every load.
     */
    private com.zhy.adapter.abslistview.CommonAdapter<String> emojiAdapter;
    private GridListAdapter<com.zhy.adapter.abslistview.CommonAdapter> hotAdapter;
    /**
     * Backs emojiAdapter, since initAdapter receives this same list, so it is changed only inside
     * handler posts. The whole list is also handed to the detail screen when an item is clicked.
     */
    private ArrayList<String> emojiUrls;
    /**
     * Holds the one or two trailing URLs cut off so emojiUrls stays a multiple of three; load-more
     * puts them back at the front of its next batch. Example: 14 gathered URLs leave 12 shown and
     * 2 held here.
     */
    private List<String> removedUrls;
    /**
     * Offset passed to getEmojiLinks; loadData sets it to 0, and each load-more adds 5 before it
     * fetches.
     */
    private int pageOffset;
    private SosoEmojiParser emojiRepository;
    private com.zhy.adapter.abslistview.CommonAdapter<String> tagAdapter;
    private ShareDialog2 shareDialog;
    /**
     * Channel key set by a share action just before fetchEmojiFile; message 3 reads it to choose
     * the share method, so it must already be set when that message arrives.
     */
    private String shareChannel;
    private QqShareListener qqListener;
    /**
     * Loading row added by loadEmojiList and removed again when the page fails to load or when the
     * gathered URLs are posted.
     */
    private View footView;
    /**
     * Target of the latest fetchEmojiFile call; the handler cases and the download failure paths
     * read this field itself rather than a local copy.
     */
    private File cacheFile;
    /**
     * False from the start of fetchEmojiFile until message 3 is handled; channel messages share at
     * once only while it is true, and otherwise they just show loadingDialog.
     */
    private boolean imageReady;
    /**
     * 弹出Loading 框
     */
    private LoadingDialog loadingDialog;
    //处理各渠道的分享消息
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages 1, 2 and 4 to 8 are each tied to one channel: they share immediately if
            // imageReady is true and otherwise show loadingDialog. Message 3 comes from
            // fetchEmojiFile or downloadImage once the file is on disk. A share action sends its
            // channel message before calling fetchEmojiFile, so when that message is handled after
            // fetchEmojiFile has cleared imageReady, it only shows the dialog and message 3
            // performs the share.
            switch (msg.what) {
                case 1://分享QQ
                    if (imageReady) {
                        shareToQQ(cacheFile.getAbsolutePath());
                    } else {
                        loadingDialog.show();
                    }
                    break;
                case 2://分享微信表情
                    if (imageReady) {
                        shareToWeChat(cacheFile, "img");
                    } else {
                        loadingDialog.show();
                    }
                    break;
                case 3://加载分享文件
                    // Set before dispatching, so a channel message that arrives after this point
                    // shares straight away instead of reopening the dialog.
                    imageReady = true;
                    loadingDialog.dismiss();
                    // equals is called on the field, so shareChannel must be non-null when message
                    // 3 arrives; every share action in setListeners assigns it first. A key with
                    // no branch here dismisses the dialog and shares nothing.
                    if (shareChannel.equals("wechat")) {
                        shareToWeChat(cacheFile, "img");
                    } else if (shareChannel.equals("qq")) {
                        shareToQQ(cacheFile.getAbsolutePath());
                    } else if (shareChannel.equals("system")) {
                        shareImageFile(cacheFile);
                    } else if (shareChannel.equals("wechat_line")) {
                        // Keys other than "wechat", "qq" and "system" go through shareToApp with
                        // the class name of the target app's share activity; shareToApp starts
                        // nothing when no installed activity matches.
                        shareToApp(cacheFile, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    } else if (shareChannel.equals("weibo")) {
                        shareToApp(cacheFile, "com.sina.weibo.composerinde.ComposerDispatchActivity");
                    } else if (shareChannel.equals("momo")) {
                        shareToApp(cacheFile, "com.immomo.momo.feed.activity.SharePublishFeedActivity");
                    } else if (shareChannel.equals("dingding")) {
                        shareToApp(cacheFile, "com.alibaba.android.rimet.biz.BokuiActivity");
                    }
                    break;
                case 4://分享
                    if (imageReady) {
                        shareImageFile(cacheFile);
                    } else {
                        loadingDialog.show();
                    }
                    break;
                case 5://分享微信朋友圈
                    if (imageReady) {
                        shareToApp(cacheFile, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    } else {
                        loadingDialog.show();
                    }
                    break;
                case 6://分享微博
                    if (imageReady) {
                        shareToApp(cacheFile, "com.sina.weibo.composerinde.ComposerDispatchActivity");
                    } else {
                        loadingDialog.show();
                    }
                    break;
                case 7://分享钉钉
                    if (imageReady) {
                        shareToApp(cacheFile, "com.alibaba.android.rimet.biz.BokuiActivity");
                    } else {
                        loadingDialog.show();
                    }
                    break;
                case 8://分享陌陌
                    if (imageReady) {
                        shareToApp(cacheFile, "com.immomo.momo.feed.activity.SharePublishFeedActivity");
                    } else {
                        loadingDialog.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * QQ分享的监听器*
     */
    class QqShareListener implements IUiListener {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object arg0) {
            LogUtils.debug("dev", "QQ分享成功");
        }

        @Override
        public void onError(UiError arg0) {
            LogUtils.debug("dev", "QQ分享失败:" + arg0.errorMessage);
            // Only an error whose message contains this text is shown to the user; every other
            // error is just logged. The toast is posted to messageHandler, so it runs on the
            // handler's thread whichever thread calls onError.
            if (arg0.errorMessage.contains("低版本手Q不支持该项功能")) {
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(MoApplication.getInstance(), "QQ版本过低或尚未安装", Toast.LENGTH_SHORT);
                        VdsAgent.showToast(toast);
                    }
                });

            }
        }
    }

	/**
	 * Builds uppercase hex with two digits per byte: masking with 0xFF turns a negative byte into
	 * 0 to 255, and a one-digit result gets a leading 0. Example: bytes 0x0A and 0xFF give "0AFF".
	 * Null or empty input returns null, which detectImageType also maps to null.
	 */
	private String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		if (bytes == null || bytes.length <= 0) {
			return null;
		}
		for (int i = 0; i < bytes.length; i++) {
			int v = bytes[i] & 0xFF;
			String hv = Integer.toHexString(v).toUpperCase();
			if (hv.length() < 2) {
				sb.append(0);
			}
			sb.append(hv);
		}
		return sb.toString();
	}

    /**
     * 使用线程池开始获取表情列表
     */
    private void loadEmojiList() {
        // The footer serves as the loading row until loadRunnable removes it through the handler,
        // on failure as well as on success.
        listView.addFooterView(footView);
        ThreadPools.getShortPool().removeTask(loadRunnable);
        ThreadPools.getShortPool().execute(loadRunnable);
    }

    //分享到系统
    private void shareImageFile(File cacheFile) {
        Uri uri = Uri.fromFile(cacheFile);
        Intent shareImageIntent = new Intent(Intent.ACTION_SEND);
        shareImageIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareImageIntent.setType("image/*");
        shareImageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MoApplication.getInstance().startActivity(shareImageIntent);
    }

    //数据加载线程
    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on a pool thread. If the classify page fails to load, only the footer is
            // removed, posted because views belong to the handler's thread, and emojiUrls stays as
            // it was.
            if (!emojiRepository.loadHtml("http://pic.sogou.com/pic/emo/classify.jsp?id=154&from=emoclassify_tab")) {
                //网页解析失败，移除底部条目

                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.removeFooterView(footView);
                    }
                });
                return;
            }
            List<SosoEmojiBean> emojiLinks = emojiRepository.getEmojiLinks(pageOffset);
            // Gathered here and added to emojiUrls on the handler's thread: that list backs the
            // adapter, and changing it from this pool thread while the list lays out throws.
            final List<String> found = new ArrayList<>();
            // Each link from getEmojiLinks is loaded in turn and its image URLs appended to found;
            // loadHtml is used while the parser is still null and loadUrl afterwards.
            for (SosoEmojiBean link : emojiLinks) {
                //解析器未初始化时加载网页
                if (emojiRepository.parser == null) {
                    emojiRepository.loadHtml(link.getUrl());

                } else {
                    emojiRepository.loadUrl(link.getUrl());

                }
                found.addAll(emojiRepository.getLayerImageUrls());

            }
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    emojiUrls.addAll(found);
                    listView.removeFooterView(footView);
                    // Leftovers held from an earlier load are discarded here, before the new
                    // remainder is stored.
                    removedUrls.clear();
                    // Trims emojiUrls to whole rows of three and moves the remainder into
                    // removedUrls in its original order. Example: 14 URLs give dx 2;
                    // remove(size-2) takes index 12, then remove(size-1) takes what was index 13,
                    // leaving 12 shown. With 13 URLs dx is 1 and only the last one moves.
                    int dx = emojiUrls.size() % 3;
                    if (dx == 1) {
                        String key = emojiUrls.get(emojiUrls.size() - 1);
                        emojiUrls.remove(key);
                        removedUrls.add(key);
                    } else if (dx == 2) {
                        String key2 = emojiUrls.remove(emojiUrls.size() - 2);
                        removedUrls.add(key2);
                        String key = emojiUrls.remove(emojiUrls.size() - 1);
                        removedUrls.add(key);
                    }
                    LogUtils.debug("dev", "list:" + emojiUrls.size() + "dx:" + dx);
                    try {
                        hotAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        //忽略刷新列表时的异常
                    }
                }
            });
        }
    };

    /**
     * 获取要分享的表情文件，本地不存在时下载
     */
    public File fetchEmojiFile(final String url) {
        // Clearing imageReady here makes any channel message handled afterwards wait for message
        // 3. The method returns at once, so the returned file may still be downloading.
        imageReady = false;
        // The cache name is the last path segment up to its first dot. Example: a URL ending in
        // /abc.x.gif gives "abc" and the file imageCache2/emoji/abc@%.gif. The name always ends in
        // .gif, whatever type the source has.
        String[] names = url.split("\\/");//从路径中提取名字
        String name = " ";

        if (names.length > 0) {
            String[] filename = names[names.length - 1].split("\\.");
            name = filename[0];
        }
        //获取文件后缀
        String[] filename = url.split("\\.");
        String end = filename[filename.length - 1];

        File path = new File(Environment.getExternalStorageDirectory(), "/imageCache2/emoji");
        if (!path.exists()) {
            path.mkdirs();
        }
        cacheFile = new File(Environment.getExternalStorageDirectory(), "/imageCache2/emoji/" + name + "@%.gif");
        LogUtils.debug("ShowImageWebView", "图片目录:" + cacheFile.getAbsolutePath());
        // An existing cache file is treated as complete and reported through message 3 without any
        // download.
        if (cacheFile.exists()) {
            messageHandler.sendEmptyMessage(3);
        } else {
            // The download runs on a new thread because downloadImage does network I/O and, for
            // small still images, blocks on Glide's get().
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    downloadImage(url, cacheFile, "wechat");
                }
            }.start();
        }
         return cacheFile;
    }

    /**
     * Returns an expiry time in milliseconds: the response's expiration, or now plus 40000 when
     * that is already past, which includes the 0 reported when the header is absent. A non-200
     * response returns 0 and an exception returns -1. Each path that keeps the file ends by
     * sending message 3.
     */
    public long downloadImage(String imageUrl, File imageFile, String flag) {
        long expires = -1;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(imageUrl);
            fos = new FileOutputStream(imageFile);
            // 获取连接
            conn = (HttpURLConnection) url.openConnection();
            // Five-second connect and read limits; a timeout throws into the outer catch, which
            // deletes the cache file and posts the failure toast.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            //连接
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 读入文件
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                expires = conn.getExpiration();
                // calculate expires
                if (expires < System.currentTimeMillis()) {
                     expires = System.currentTimeMillis() + 40000;
                }
                // 获取文件长度
                long fileSize = conn.getContentLength();
                // 设置每次读取大小
                byte[] buffer = new byte[1024 * 4];
                BufferedOutputStream bos;
                long fileLoaded = 0;
                // 读入文件
                bos = new BufferedOutputStream(fos);
                //读取文件头用于判断类型
                byte[] b = new byte[3];
                // The first three bytes are read on their own so their hex can be passed to
                // detectImageType, and they are written to the file first so it stays complete. An
                // empty body makes read return -1, the write then throws, and the outer catch
                // handles it.
                bos.write(b, 0, bis.read(b, 0, b.length));
                String mirror;
                mirror = bytesToHex(b);
                while (true) {
                    int in = bis.read(buffer);
                    if (in == -1) {
                        break;
                    }
                    bos.write(buffer, 0, in);
                    fileLoaded += in;
                }
                // 关闭流
                bos.flush();
                bos.close();
                bis.close();
                // Only a head that detectImageType maps to "gif" takes this branch; any other
                // head, including an unknown one that gives null, is handled as a still image.
                if ("gif".equals(detectImageType(mirror))) {//gif动图
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inJustDecodeBounds fills in only outWidth and outHeight, without building a
                    // bitmap.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                    int imgHeight = options.outHeight;
                    int imgWidth = options.outWidth;
                    // Both sides must be under 200 to upscale. Example: 120x90 is rescaled and
                    // 300x150 is kept. Every frame is stretched to 250x250 regardless of aspect
                    // and re-encoded with its own delay into a sibling file ending in ".1", which
                    // then replaces the download.
                    if (imgHeight < 200 && imgWidth < 200) {//尺寸过小时放大
                        GifDecoder gifDecoder = new GifDecoder();
                        GifEncoder gifEncoder = new GifEncoder();
                        File gifFile2 = new File(imageFile.getAbsolutePath() + ".1");
                        gifEncoder.start(gifFile2.getAbsolutePath());
                        BufferedInputStream bis2 = new BufferedInputStream(new FileInputStream(imageFile));
                        gifDecoder.read(bis2);
                        Matrix matrix = new Matrix();
                        for (int i = 0; i < gifDecoder.getFrameCount(); i++) {
                            LogUtils.debug("dev", "测试动态图解析:" + i);
                            Bitmap bitmap = gifDecoder.getFrame(i);
                            bitmap = Bitmap.createScaledBitmap(bitmap, 250, 250, true);
                            gifEncoder.addFrame(bitmap);
                            gifEncoder.setDelay(gifDecoder.getDelay(i));
                        }
                        bis2.close();
                        gifEncoder.finish();
                        imageFile.delete();
                        gifFile2.renameTo(imageFile);
                        messageHandler.sendEmptyMessage(3);
                    } else {
                        messageHandler.sendEmptyMessage(3);
                    }

                } else {//非gif图，可能为静图
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                    int imgHeight = options.outHeight;
                    int imgWidth = options.outWidth;
                    // Same size test as the GIF branch, but Glide renders the image at 200x200 and
                    // it is rewritten as JPEG at quality 100 under the same .gif name. get()
                    // blocks until the bitmap is ready, which is why this runs on the download
                    // thread.
                    if (imgHeight < 200 && imgWidth < 200) {//尺寸过小时放大
                        try {
                            Bitmap bitmap = Glide
                                    .with(CheckHotEmojiFragment.this)
                                    .load(imageFile.getAbsolutePath())
                                    .asBitmap()
                                    .dontAnimate()
                                    .into(200, 200)
                                    .get();
                            imageFile.delete();
                            fos = new FileOutputStream(imageFile);
                            bos = new BufferedOutputStream(fos);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            bos.flush();
                            bos.close();
                            messageHandler.sendEmptyMessage(3);
                        } catch (Exception e) {
                            e.printStackTrace();
                            imageFile.delete();
                            loadingDialog.dismiss();
                            Toast toast = Toast.makeText(MoApplication.getInstance(), "分享失败，网络不太给力~", Toast.LENGTH_SHORT);
                            VdsAgent.showToast(toast);
                        }

                    } else {
                        messageHandler.sendEmptyMessage(3);
                    }

                }
            } else {
                // A non-200 response deletes the cache file and returns 0 without sending message
                // 3, so imageReady stays false.
                cacheFile.delete();
                loadingDialog.dismiss();
                Toast toast = Toast.makeText(MoApplication.getInstance(), "分享失败，网络不太给力~", Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
                expires = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The failure handling is posted so the file delete, dialog dismissal and toast run on
            // the handler's thread rather than the download thread.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    cacheFile.delete();
                    loadingDialog.dismiss();
                    Toast toast = Toast.makeText(MoApplication.getInstance(), "分享失败，网络不太给力~", Toast.LENGTH_SHORT);
                    VdsAgent.showToast(toast);
                }
            });

        } finally {
            // fos is closed here in every case; after a full write it was already closed through
            // bos, and closing it again has no effect.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return expires;
    }

    //直接分享到第三方app
    public void shareToApp(File cacheFile, String appName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setType("image/*");
        Uri uri = Uri.fromFile(cacheFile);
        PackageManager pkManager = MoApplication.getInstance().getPackageManager();
        List<ResolveInfo> resInfo = pkManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!resInfo.isEmpty()) {
            boolean hasWeiBo = false;
            for (ResolveInfo info : resInfo) {
                LogUtils.debug("dev", "测试分享:" + info.activityInfo.name);
                if (info.activityInfo.name.contains(appName)) {
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setPackage(info.activityInfo.packageName);
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    hasWeiBo = true;
                    break;
                }
            }
            if (!hasWeiBo) {
                return;
            }
            MoApplication.getInstance().startActivity(intent);
        }
    }

    /**
     * 根据文件头来判断图片类型
     */
    public String detectImageType(String head) {
        // Matches the hex of the file's first three bytes as built by bytesToHex. Example:
        // "474946" returns "gif", the only value downloadImage acts on; any head not listed
        // returns null.
        if ("FFD8FF".equals(head)) {
            return "jpg";
        } else if ("FFD8FF".equals(head)) {
            return "jpg";
        } else if ("89504E".equals(head)) {
            return "jpg";
        } else if ("000000".equals(head)) {
            return "mp4";
        } else if ("474946".equals(head)) {
            return "gif";
        } else if ("424D".equals(head)) {
            return "jpg";
        } else if ("474946".equals(head)) {
            return "474946";
        }
        return null;
    }

    /**
     * Example: prefix "img" with a clock reading of 1000 gives "img1000"; a null prefix gives just
     * "1000".
     */
    private static String appendTimestamp(String prefix) {
        return prefix != null ? prefix + System.currentTimeMillis() : String.valueOf(System.currentTimeMillis());
    }

    public void shareToWeChat(File cacheFile, String prefix) {
        //分享表情到微信
        if (cacheFile.exists()) {
            Bitmap b;
            b = BitmapFactory.decodeFile(cacheFile.toString());
            if (b == null) {
                Toast toast = Toast.makeText(context, "图片损坏", Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
                boolean res = cacheFile.delete();
                return;
            }
            WXEmojiObject wxEmojiObject = new WXEmojiObject();
            wxEmojiObject.setEmojiPath(cacheFile.getAbsolutePath());
            WXMediaMessage msg = new WXMediaMessage(wxEmojiObject);
            msg.mediaObject = wxEmojiObject;
            // Only the thumbnail is built from the decoded bitmap, at a fixed 50x50; the emoji
            // itself is sent by its file path.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, 50, 50, true);
            msg.setThumbImage(scaledBitmap);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            // The timestamp makes the transaction string differ between requests.
            req.transaction = appendTimestamp(prefix);
            // The request goes through the host activity's wxApi, and only the boolean result of
            // sendReq is logged.
            LogUtils.debug("ShowImageWebView", "分享结果:" + ((SosoCheckAllActivity) getActivity()).wxApi.sendReq(req));
        }

    }

    /**
     * Receives BackTopEvent while registered from loadData and scrolls the list back to its first
     * item.
     */
    @Subscribe
    public void backTopEvent(BackTopEvent event) {
        LogUtils.debug("dev","滚动事件");
        listView.smoothScrollToPosition(0);
    }

    @Override
    public View createView() {
        // Must run before loadData, which uses refreshLayout, listView and footView. Views are
        // inflated with the application context, while loadingDialog is built with the activity.
        View view = View.inflate(MoApplication.getInstance(), R.layout.fragment_new_emoji_hot_detail, null);
        footView = View.inflate(MoApplication.getInstance(), R.layout.footview_hot_emoji_fragment, null);
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.coord_refresh);
        listView = (ListView) view.findViewById(R.id.gv_check_hot_emoji);
        loadingDialog = new LoadingDialog(getActivity());
        return view;
    }

    @Override
    public void loadData() {
        // Lists and adapters are rebuilt on each call, so a repeated loadData starts again from an
        // empty list.
        emojiUrls = new ArrayList<>();
        removedUrls = new ArrayList<>();
        shareDialog = new ShareDialog2(MoApplication.getInstance()).createDialog();
        // Paired with the call in onDestroy, which passes this same fragment.
        // A pager re-attaching this fragment runs loadData again; a second register would throw.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this))
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        sosoActivity = (SosoCheckAllActivity) getActivity();
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        EmojiButtomLayout emojiButtomLayout = new EmojiButtomLayout(MoApplication.getInstance());
        refreshLayout.setBottomView(emojiButtomLayout);

        initAdapter(emojiUrls);
        // hotAdapter arranges emojiAdapter's items three to a row and is the adapter listView
        // shows; the first load notifies hotAdapter, while load-more notifies emojiAdapter.
        hotAdapter = new GridListAdapter<>(MoApplication.getInstance(), emojiAdapter);
        hotAdapter.setNumColumns(3);
        listView.setAdapter(hotAdapter);
        pageOffset = 0;
        emojiRepository = new SosoEmojiParser();
        // The cached JSON is used only when the file exists and the save_emoji_now preference is
        // false. Otherwise, and whenever reading or parsing fails, the list is gathered with
        // loadEmojiList.
        File hotNetFile = new File(MoApplication.getInstance().getCacheDir(), "hot_emoji.txt");
        boolean hotUpdatePerference = (boolean) PrefsHelper.getValue(MoApplication.getInstance(), "save_emoji_now", false);
        if (!hotUpdatePerference && hotNetFile.exists()) {
            //更新好了就将这个footview移除
            listView.removeFooterView(footView);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            BufferedInputStream bufferedInputStream = null;
            try {
                bufferedInputStream = new BufferedInputStream(new FileInputStream(hotNetFile));
                int content;
                // The file is read one byte at a time into memory; toString decodes it with the
                // platform default charset.
                while ((content = bufferedInputStream.read()) != -1) {
                    outputStream.write(content);
                }
                String emojiJson = outputStream.toString();
                Gson gson = new Gson();
                HotEmojiBean emojiBean = gson.fromJson(emojiJson, HotEmojiBean.class);
                removedUrls.clear();
                // The saved split between shown and held-back URLs is restored as it was, so the
                // trim to rows of three is not redone. If either list is missing from the JSON,
                // addAll throws and the catch falls back to loadEmojiList.
                emojiUrls.addAll(emojiBean.emojiList);
                removedUrls.addAll(emojiBean.removeList);
                hotAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
                loadEmojiList();
            } finally {
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Registered only on the cache path. When the fragment becomes visible with nothing
            // shown, for example after the cached lists turned out empty, the list is gathered
            // again.
            setVisibilityListener(new VisibilityListener() {
                @Override
                public void onVisible() {
                    //可见且列表为空时重新加载
                    if (emojiRepository != null && emojiUrls.size() == 0) {
                        loadEmojiList();
                    }
                }

                @Override
                public void onInvisible() {

                }
            });

        } else {
            loadEmojiList();
        }

        //多种标签

        String tagList[] = {"时下最火", "日常聊天", "怼人专用", "群聊专区", "卖萌区", "示爱用", "聊天斗图", "动态表情", "明星红人", "污表情", "撩妹示爱", "综艺影视", "二次元", "段子秀场", "萌萌哒", "搞笑表情", "节日热点", "表情头牌", "卡通形象"};
        ArrayList<String> tags = new ArrayList<>();
        for (String emojiTag :
                tagList) {
            tags.add(emojiTag);
        }
        // Each tag fills its own item; tapping the tag at position p moves the host's viewPager to
        // page p + 2, so the first tag opens page 2.
        tagAdapter = new com.zhy.adapter.abslistview.CommonAdapter<String>(MoApplication.getInstance(), R.layout.item_hot_tag, tags) {
            @Override
            protected void convert(ViewHolder helper, final String item, final int position) {
                LogUtils.debug("dev", "测试集合长度:" + position);
                TextView tvTag = (TextView) helper.getView(R.id.tv_hot_tag);
                tvTag.setText(item);
                tvTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        LogUtils.debug("dev", "测试热门表情");
                        ((SosoCheckAllActivity) getActivity()).viewPager.setCurrentItem(position + 2);
                    }
                });
            }
        };

        // Must come last, since the listeners use hotAdapter, refreshLayout and listView as set up
        // above.
        setListeners();
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout layout) {

            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout layout) {
                ThreadPools.getShortPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a pool thread: the offset grows before any URLs are gathered,
                        // and the classify page is loaded again each time before its links at that
                        // offset are read.
                        pageOffset = pageOffset + 5;
                        final List<String> newUrl = new ArrayList<>();
                        if (emojiRepository.parser == null) {
                            emojiRepository.loadHtml("http://pic.sogou.com/pic/emo/classify.jsp?id=154&from=emoclassify_tab");

                        } else {
                            emojiRepository.loadUrl("http://pic.sogou.com/pic/emo/classify.jsp?id=154&from=emoclassify_tab");

                        }
                        final List<SosoEmojiBean> links = emojiRepository.getEmojiLinks(pageOffset);
                        for (SosoEmojiBean link : links) {

                            if (emojiRepository.parser == null) {
                                emojiRepository.loadHtml(link.getUrl());

                            } else {
                                emojiRepository.loadUrl(link.getUrl());

                            }
                            newUrl.addAll(emojiRepository.getLayerImageUrls());

                        }
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted so finishLoadmore and every change to emojiUrls and
                                // removedUrls happen on the handler's thread.
                                refreshLayout.finishLoadmore();
                                // URLs held back by the last trim go first, so they appear right
                                // after the last full row. Example: 2 held back plus 7 new make 9,
                                // dx is 0, and nothing is held back this time.
                                if (removedUrls.size() != 0) {
                                    newUrl.addAll(0, removedUrls);

                                }
                                removedUrls.clear();
                                // No links at this offset ends paging: load-more is switched off
                                // and emojiUrls is left unchanged.
                                if (links.size() == 0) {
                                    refreshLayout.setEnableLoadmore(false);
                                } else {
                                    emojiUrls.addAll(newUrl);
                                    int dx = emojiUrls.size() % 3;
                                    if (dx == 1) {
                                        String key = emojiUrls.get(emojiUrls.size() - 1);
                                        emojiUrls.remove(key);
                                        removedUrls.add(key);
                                    } else if (dx == 2) {
                                        String key2 = emojiUrls.remove(emojiUrls.size() - 2);
                                        removedUrls.add(key2);
                                        String key = emojiUrls.remove(emojiUrls.size() - 1);
                                        removedUrls.add(key);
                                    }
                                    LogUtils.debug("dev", "list:" + emojiUrls.size() + "dx:" + dx);
                                    emojiAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
            }
        });
        //grid展示大图
        hotAdapter.setOnItemActionListener(new GridListAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int row, int position) {
                // The whole emojiUrls list and the tapped position go to the detail screen;
                // position is used as an index into emojiUrls here and in the share actions below.
                Intent intent = new Intent(getActivity(), EmojiDetailShowAllActivity.class);
                intent.putStringArrayListExtra("show_url", emojiUrls);
                intent.putExtra("show_url_position", position);
                intent.putExtra("show_url_title", "热门表情");
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(int row, final int position) {
                LogUtils.debug("dev", "长按分享");
                // Rebinds all seven share actions for this position before showing the dialog.
                // Each one sets shareChannel, sends its channel message and then calls
                // fetchEmojiFile; message 3 does the actual share once the file exists. Only the
                // "wechat" action first checks that the app has a launcher activity.
                shareDialog.setShareAction(new ShareDialog2.ShareAction() {
                    @Override
                    public void perform() {
                        if (AndroidUtils.getLauncherActivity("com.tencent.mm", MoApplication.getInstance()) == null) {
                            Toast toast = Toast.makeText(MoApplication.getInstance(), "微信尚未安装", Toast.LENGTH_SHORT);
                            VdsAgent.showToast(toast);
                        } else {
                            shareChannel = "wechat";
                            messageHandler.sendEmptyMessage(2);
                            fetchEmojiFile(emojiUrls.get(position));
                        }
                    }
                }, 1).setShareAction(new ShareDialog2.ShareAction() {
                    @Override
                    public void perform() {
                        shareChannel = "wechat_line";
                        messageHandler.sendEmptyMessage(5);
                        fetchEmojiFile(emojiUrls.get(position));
                    }
                }, 2).setShareAction(new ShareDialog2.ShareAction() {
                    @Override
                    public void perform() {
                        shareChannel = "qq";
                        messageHandler.sendEmptyMessage(1);
                        fetchEmojiFile(emojiUrls.get(position));
                    }
                }, 3).setShareAction(new ShareDialog2.ShareAction() {
                    @Override
                    public void perform() {
                        shareChannel = "weibo";
                        messageHandler.sendEmptyMessage(6);
                        fetchEmojiFile(emojiUrls.get(position));
                    }
                }, 4).setShareAction(new ShareDialog2.ShareAction() {
                    @Override
                    public void perform() {
                        shareChannel = "momo";
                        messageHandler.sendEmptyMessage(8);
                        fetchEmojiFile(emojiUrls.get(position));
                    }
                }, 5).setShareAction(new ShareDialog2.ShareAction() {
                    @Override
                    public void perform() {
                        shareChannel = "dingding";
                        messageHandler.sendEmptyMessage(7);
                        fetchEmojiFile(emojiUrls.get(position));
                    }
                }, 6).setShareAction(new ShareDialog2.ShareAction() {
                    @Override
                    public void perform() {
                        shareChannel = "system";
                        messageHandler.sendEmptyMessage(4);
                        fetchEmojiFile(emojiUrls.get(position));
                    }
                }, 7).show();
            }
        });
        //gv滚动展示效果
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            //firstVisibleItem
            //表示在当前屏幕显示的第一个子项的下标
            //visibleItemCount
            //当前一屏显示的子项个数
            //totalItemCount
            //listView的总子项个数
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (sosoActivity != null) {
                    // The host's back-to-top view is hidden while the first visible list index is
                    // below 6 and shown from 6 onward.
                    if (firstVisibleItem < 6) {
                        sosoActivity.backTopView.setVisibility(View.GONE);
                    } else {
                        sosoActivity.backTopView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // Glide requests are paused during a fling and resumed once scrolling stops;
                    // touch scrolling changes nothing. The getContext check skips both after the
                    // fragment is detached.
                    case SCROLL_STATE_IDLE:
                        try {
                            if (CheckHotEmojiFragment.this.getContext() != null)
                                Glide.with(MoApplication.getInstance()).resumeRequests();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case SCROLL_STATE_FLING:
                        try {
                            if (CheckHotEmojiFragment.this.getContext() != null)
                                Glide.with(MoApplication.getInstance()).pauseRequests();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }
        });
    }

    /**
     * 初始化列表适配器
     */
    private void initAdapter(List<String> mData) {
        // Binds each URL to the item's image through Glide, showing the placeholder until the load
        // finishes and keeping the source data in the disk cache.
        emojiAdapter = new com.zhy.adapter.abslistview.CommonAdapter<String>(getActivity(), R.layout.item_check_hot_emoji, mData) {
            @Override
            protected void convert(ViewHolder helper, String item, int position) {

                ImageView ivPopular = (ImageView) helper.getView(R.id.iv_item_popular_emoji);
                //图片加载框架

                Glide.with(CheckHotEmojiFragment.this.getActivity()).load(item)//加载一个图片
                        .placeholder(R.drawable.shape_banner)
                        .crossFade()
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(ivPopular);//将图片显示到ivPopular上
            }

        };
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Only the search view's id starts a screen; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.rl_search:
                startActivity(new Intent(getActivity(), EmojiSearchHalfActivity.class));
                break;
        }
    }

    private void shareToQQ(String filePath) {
        // Shares a local image file through the Tencent SDK instance held by the application,
        // creating a new QqShareListener for every call to receive the result.
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", filePath);
        params.putString("appName", "微Q快捷助手");
        params.putInt("req_type", 5);
        qqListener = new QqShareListener();
        MoApplication.getInstance().tencent.shareToQQ(getActivity(), params, qqListener);

    }

    @Override
    public void onDestroy() {
        // Unregisters unconditionally, pairing with the guarded register in loadData.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
