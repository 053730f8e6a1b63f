/*
 * Shows a grid of stickers fetched by tag through StickerApi (21 per page), with load-more paging
 * and a timed retry when the first page comes back empty. Tapping a cell opens
 * EmojiDetailShowAllActivity; a long press opens a share dialog. A share action records
 * shareTarget, queues a handler message and calls prepareImageFile, which reuses a cached copy or
 * downloads one on a worker thread. Message 3 then dispatches by shareTarget to the WeChat SDK,
 * the QQ SDK, the system chooser or a named activity. Network callbacks hand UI work back through
 * the shared handler, which also owns the retry and empty-state timers.
 */
package com.zalvadex.magicstick.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dto.bqssbean.BQSSWebSticker;
import com.zalvadex.magicstick.utils.gif.GifDecoder;
import com.zalvadex.magicstick.utils.gif.GifEncoder;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.view.EmojiButtomLayout;
import com.zalvadex.magicstick.view.LoadingDialog;
import com.zalvadex.magicstick.view.ShareDialog2;
import com.zalvadex.magicstick.volley.api.BQSSApiResponseObject;
import com.zalvadex.magicstick.volley.api.StickerApi;
import com.zalvadex.magicstick.volley.api.StickerCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.List;

/**
 * The grid's data is kept as two parallel lists, stickers for the adapter and emojiUrls for click
 * and share lookups, and both are appended in the same order so a grid position indexes either
 * one.
 */
public class SosoEmojiCheckDetailSearchActivity extends BaseActivity {


    private GridView gridView;
    private String emojiTag;
    private ShareDialog2 shareDialog;
    private List<BQSSWebSticker> stickers;
    private LinearLayout dotLayout;
    private RelativeLayout emptyView;
    private ImageView emptyImage;
    private LoadingDialog loadingDialog;
    /**
     * Local copy of the sticker being shared, set by prepareImageFile and read by the handler when
     * message 3 arrives.
     */
    private File imageFile;
    private IWXAPI wxApi;
    private com.zhy.adapter.abslistview.CommonAdapter<BQSSWebSticker> adapter;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Next page number for load-more; page 1 is fetched separately, so this starts at 2 and only
     * advances after a page that is not empty has been shown.
     */
    private int page;

    /**
     * Main image URLs in grid order, handed whole to the detail screen and indexed by position on
     * long press.
     */
    private ArrayList<String> emojiUrls;
    private TextView emptyText;
    /**
     * Key read by handler message 3 to pick the share channel; set by each share-dialog action
     * just before prepareImageFile runs.
     */
    private String shareTarget;
    /**
     * Cleared at the start of every prepareImageFile call and set only by message 3, so it tells
     * the per-channel messages whether the file is ready yet.
     */
    private boolean downloaded;
    private QqShareListener qqListener;

    @Override
    protected void initData() {
        titleBar.setBackgroundColor(Color.parseColor("#ffe11b"));
        titleText.setTextColor(Color.parseColor("#342600"));
        setStatusBarColor3(SosoEmojiCheckDetailSearchActivity.this, Color.parseColor("#ffe11b"));
        backButton.setBackgroundResource(R.drawable.icon_title_back);
        backButton.setText("");

        // The content layout must be added before the findViewById calls below, which look up
        // views inside it.
        addContentView(R.layout.activity_soso_detail_search_emoji);
        gridView = (GridView) findViewById(R.id.gv_detail_emoji);
        emptyView = (RelativeLayout) findViewById(R.id.tv_dont_moji);
        emptyImage = (ImageView) findViewById(R.id.iv_search_empty);
        emptyText = (TextView) findViewById(R.id.tv_search_empty);
        dotLayout = (LinearLayout) findViewById(R.id.ll_emoji_dot);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh_search_emoji);
    }



    @Override
    public void onClick(View v) {

    }

    /**
     * Loads the first page for a tag; a non-empty result builds a fresh adapter on the main
     * thread, and an empty one starts the retry cycle handled by messages 9 and 10.
     */
    private void loadStickers(int page, String tags){
        // Page size is fixed at 21 here and in every other getStickers call, so load-more pages
        // line up with this first page.
        StickerApi.getStickers(tags, page, 21, new StickerCallback<BQSSWebSticker>(){
            @Override
            public void onSuccess(BQSSApiResponseObject<BQSSWebSticker> response) {
                // Replaces the sticker list rather than appending, so a reload starts a new grid.
                stickers = response.getDatas();
                if (stickers.size() == 0) {
                    // Message 9 retries page 1 at once and message 10 ends the retries after 2000
                    // ms; for example, a tag that stays empty is polled until the 2 s mark and
                    // then shows the empty picture.
                    handler.sendEmptyMessage(9);
                    handler.sendEmptyMessageDelayed(10, 2000);
                } else {
                    // URLs are appended off the main thread before the adapter is built, keeping
                    // emojiUrls in step with stickers.
                    for (BQSSWebSticker s : stickers) {
                        emojiUrls.add((s.getMain()));
                    }
                    // Adapter creation and view changes are posted because the callback may not
                    // run on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            emptyView.setVisibility(View.GONE);
                            adapter = new com.zhy.adapter.abslistview.CommonAdapter<BQSSWebSticker>(SosoEmojiCheckDetailSearchActivity.this, R.layout.item_popular_emoji, stickers) {
                                @Override
                                protected void convert(ViewHolder viewHolder, BQSSWebSticker emoji, int position) {
                                    ImageView image = (ImageView) viewHolder.getView(R.id.iv_item_popular_emoji);
                                    // DiskCacheStrategy.SOURCE keeps the downloaded original on
                                    // disk so cells scrolled back into view do not fetch it again.
                                    Glide.with(SosoEmojiCheckDetailSearchActivity.this)
                                            .load(emoji.getMain())
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .centerCrop()
                                            .into(image);
                                }
                            };
                            gridView.setAdapter(adapter);
                        }
                    });
                }
            }

            @Override
            public void onError(String message) {
                // On failure the grid is left as it was and the empty view is shown with a toast.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SosoEmojiCheckDetailSearchActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // An intent without the extra gives a null tag, which is still passed to setTitle2 and
        // loadStickers.
        if (intent != null) {
            emojiTag = intent.getStringExtra("emoji_tag");
            setTitle2(emojiTag);
            // A new tag reloads page 1. The old URLs and grid are cleared and page is reset before
            // fresh URLs are added.
            emojiUrls.clear();
            gridView.setAdapter(null);
            page = 2;
            loadStickers(1, emojiTag);
        }
    }

    @Override
    protected void initViews() {
        // Set to 2 because the page-1 request below is made directly; onLoadMore then asks for
        // page 2 next.
        page = 2;
        loadingDialog = new LoadingDialog(SosoEmojiCheckDetailSearchActivity.this);
        // The dialog is built on the application context, so it does not hold this activity.
        shareDialog = new ShareDialog2(MoApplication.getInstance()).createDialog();
        emojiUrls = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            emojiTag = intent.getStringExtra("emoji_tag");
            setTitle2(emojiTag);
            loadStickers(1, emojiTag);
        }

        wxApi = WXAPIFactory.createWXAPI(SosoEmojiCheckDetailSearchActivity.this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void initListeners() {
        // Only load-more at the bottom is used; pull-to-refresh and over-scroll are turned off.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        EmojiButtomLayout buttomLayout = new EmojiButtomLayout(MoApplication.getInstance());
        refreshLayout.setBottomView(buttomLayout);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout layout) {
                // Requests the page held in page; the counter is only moved forward after a
                // non-empty page is shown, so a failed request retries the same page next time.
                StickerApi.getStickers(emojiTag, page, 21, new StickerCallback<BQSSWebSticker>() {
                    @Override
                    public void onSuccess(BQSSApiResponseObject<BQSSWebSticker> response) {
                        final List<BQSSWebSticker> dStickers = response.getDatas();
                        // An empty page means the end of results and turns load-more off; a
                        // non-empty page extends both lists and refreshes the current adapter.
                        if (dStickers.size() != 0) {
                            for (BQSSWebSticker s : dStickers) {
                                emojiUrls.add((s.getMain()));
                            }
                            // Appends to the same list the adapter was built on, so
                            // notifyDataSetChanged shows the new items without a new adapter.
                            stickers.addAll(dStickers);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.finishLoadmore();
                                    adapter.notifyDataSetChanged();
                                    // Incremented on the main thread after the grid updates; with
                                    // page at 2, a successful load shows page 2 and moves page to
                                    // 3.
                                    page++;
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.setEnableLoadmore(false);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String message) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SosoEmojiCheckDetailSearchActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                                // The load-more spinner is stopped so the user can pull again, and
                                // page is left unchanged.
                                refreshLayout.finishLoadmore();
                            }
                        });
                    }
                });
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The detail screen receives the whole URL list plus the tapped index, so it can
                // page through every loaded sticker starting at the tapped one.
                Intent intent = new Intent(SosoEmojiCheckDetailSearchActivity.this, EmojiDetailShowAllActivity.class);
                intent.putStringArrayListExtra("show_url", emojiUrls);
                intent.putExtra("show_url_position", i);
                intent.putExtra("show_url_title", emojiTag);
                startActivity(intent);
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                //分享
                final String share = emojiUrls.get(i);
                //显示分享弹层
                showShareDialog(share);
                // Returning true consumes the long press so no normal click fires after it.
                return true;
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Glide loading is paused during a fling and resumed when scrolling stops; a touch
                // scroll falls through both cases and leaves Glide's state as it is.
                switch (i) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //加载图片
                        try {
                            if (AccessController.getContext() != null) {
                                Glide.with(SosoEmojiCheckDetailSearchActivity.this).resumeRequests();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        //暂停加载图
                        try {
                            if (AccessController.getContext() != null) {
                                Glide.with(SosoEmojiCheckDetailSearchActivity.this).pauseRequests();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    /**
     * Main-thread handler shared by the sticker callbacks and the share flow; message codes are
     * the what values sent elsewhere in this class.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Cases 1, 2, 4, 6, 7 and 8 share at once only when downloaded is already true;
                // otherwise they show the loading dialog and leave the share to message 3.
                case 1:
                    if (downloaded) {
                        shareToQQ(imageFile.getAbsolutePath());
                    } else {
                        loadingDialog.show();
                    }
                    break;
                case 2:
                    if (downloaded) {
                        shareEmojiToWeChat(imageFile, "img");
                    } else {
                        loadingDialog.show();
                    }
                    break;
                // Sent once the image file is ready, either from prepareImageFile when the cached
                // file exists or from the download thread; it marks the file downloaded, closes
                // the dialog and picks the channel from shareTarget.
                case 3:
                    downloaded = true;
                    loadingDialog.dismiss();
                    if (shareTarget.equals("wechat")) {
                        shareEmojiToWeChat(imageFile, "img");
                    } else if (shareTarget.equals("qq")) {
                        shareToQQ(imageFile.getAbsolutePath());
                    } else if (shareTarget.equals("system")) {
                        shareToSystem(imageFile);
                    } else if (shareTarget.equals("wechat_line")) {
                        // The remaining targets share through shareToApp, which matches an
                        // installed ACTION_SEND activity whose class name contains the given
                        // string.
                        shareToApp(imageFile, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    } else if (shareTarget.equals("weibo")) {
                        shareToApp(imageFile, "com.sina.weibo.composerinde.ComposerDispatchActivity");
                    } else if (shareTarget.equals("momo")) {
                        shareToApp(imageFile, "com.immomo.momo.feed.activity.SharePublishFeedActivity");
                    } else if (shareTarget.equals("dingding")) {
                        shareToApp(imageFile, "com.alibaba.android.rimet.biz.BokuiActivity");
                    }
                    break;
                case 4:
                    //系统分享
                    if (downloaded) {
                        shareToSystem(imageFile);
                    } else {
                        loadingDialog.show();
                    }
                    break;
                case 6:
                    //分享到微博
                    if (downloaded) {
                        shareToApp(imageFile, "com.sina.weibo.composerinde.ComposerDispatchActivity");
                    } else {
                        loadingDialog.show();
                    }
                    break;
                case 7:
                    //分享到钉钉
                    if (downloaded) {
                        shareToApp(imageFile, "com.alibaba.android.rimet.biz.BokuiActivity");
                    } else {
                        loadingDialog.show();
                    }
                    break;
                case 8:
                    //分享到陌陌
                    if (downloaded) {
                        shareToApp(imageFile, "com.immomo.momo.feed.activity.SharePublishFeedActivity");
                    } else {
                        loadingDialog.show();
                    }
                    break;
                // Retries page 1 for the current tag; an empty reply keeps retrying every 300 ms
                // only while message 10 is still pending.
                case 9:
                    //重新加载第一页
                    StickerApi.getStickers(emojiTag, 1, 21, new StickerCallback<BQSSWebSticker>() {
                        @Override
                        public void onSuccess(BQSSApiResponseObject<BQSSWebSticker> response) {
                            stickers = response.getDatas();
                            if (stickers.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                // Any queued retry is dropped first so no more than one retry is
                                // waiting; a new one is queued only if the 2 s deadline has not
                                // fired.
                                handler.removeMessages(9);
                                if (handler.hasMessages(10)) {
                                    handler.sendEmptyMessageDelayed(9, 300);
                                }
                            } else {
                                // Data arrived, so both the deadline and pending retries are
                                // cancelled before the grid is built, the same way loadStickers
                                // builds it.
                                handler.removeMessages(10);
                                handler.removeMessages(9);
                                for (BQSSWebSticker s : stickers) {
                                    emojiUrls.add((s.getMain()));
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        emptyView.setVisibility(View.GONE);
                                        adapter = new com.zhy.adapter.abslistview.CommonAdapter<BQSSWebSticker>(SosoEmojiCheckDetailSearchActivity.this, R.layout.item_popular_emoji, stickers) {
                                            @Override
                                            protected void convert(ViewHolder viewHolder, BQSSWebSticker emoji, int position) {
                                                ImageView image = (ImageView) viewHolder.getView(R.id.iv_item_popular_emoji);
                                                Glide.with(SosoEmojiCheckDetailSearchActivity.this)
                                                        .load(emoji.getMain())
                                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                        .centerCrop()
                                                        .into(image);
                                            }
                                        };
                                        gridView.setAdapter(adapter);
                                    }
                                });
                            }
                        }

                        // A failed retry schedules nothing further, so message 10 still fires at
                        // its deadline and shows the empty picture.
                        @Override
                        public void onError(String message) {

                        }
                    });
                    break;
                // Deadline reached with no stickers: shows the empty picture and text, cancels any
                // retries and hides the dot indicator.
                case 10:
                    //显示空白图案
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setBackgroundColor(Color.parseColor("#EFF0F2"));
                    emptyImage.setImageResource(R.drawable.pic_expression_search_empty);
                    emptyText.setText("没有找到表情");
                    handler.removeMessages(9);
                    handler.removeMessages(10);
                    dotLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Callback passed to the QQ SDK share; it only logs results, and shows a toast for one error
     * text.
     */
    class QqShareListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            LogUtils.debug("hlb", "QQ分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            LogUtils.debug("hlb", "QQ分享失败:" + uiError.errorMessage);
            // The toast is posted through the handler so it runs on the main thread whatever
            // thread calls onError.
            if (uiError.errorMessage.contains("低版本手Q不支持该项功能")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SosoEmojiCheckDetailSearchActivity.this, "QQ版本过低或尚未安装", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onCancel() {
            //分享取消
        }
    }

    /**
     * Clears downloaded, works out the cache file name from the URL, then either signals message 3
     * at once for a cached file or downloads on a new thread that signals 3 itself; the returned
     * File may not exist yet when this returns.
     */
    public File prepareImageFile(final String url){
        downloaded = false;
        //先下载文到缓存目录并显示对话框
        String imageName;
        // The name is the last path segment up to its first dot, for example ".../s/abc.gif" gives
        // "abc"; a URL with no segment uses a single space.
        String[] strings = url.split("\\/");
        if (strings.length > 0) {
            imageName = strings[strings.length - 1].split("\\.")[0];
        } else {
            imageName = " ";
        }
        String[] nameStrings = url.split("\\.");
        String shareImageType;
        shareImageType = nameStrings[nameStrings.length - 1];

        //下载图片地址
        File tempFile = new File(Environment.getExternalStorageDirectory(), "/imageCache2/emoji");
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        // Every cached file is named with .gif whatever its real type, and the same name for a URL
        // means a later share reuses the earlier download.
        imageFile = new File(Environment.getExternalStorageDirectory(), "/imageCache2/emoji/" + imageName + ".gif");
        //如果图片已经存在,那么就可以分享了
        LogUtils.debug("ShowImageWebView", "图片目录:" + imageFile.getAbsolutePath());
        if (imageFile.exists()) {
            //已经存在了,那么久直接分享
            handler.sendEmptyMessage(3);
        } else {
            //未下载过,那么就现下载在弹出分享列表
            new Thread() {
                //创建文件,准备下载
                @Override
                public void run() {
                    super.run();
                    // Downloading runs off the main thread because downloadImage opens a network
                    // connection and, for small still images, waits on Glide's get().
                    downloadImage(url, imageFile, "wechat");
                }
            }.start();
        }
        return imageFile;
    }

    /**
     * Hands the file to any app that accepts ACTION_SEND with an image stream; NEW_TASK is needed
     * because the intent is started from the application context.
     */
    private void shareToSystem(File file) {
        Uri imageUri = Uri.fromFile(file);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MoApplication.getInstance().startActivity(shareIntent);
    }

    /**
     * Maps the uppercase hex of a file's first bytes to an extension string; any header not listed
     * returns null, which downloadImage treats as not gif.
     */
    public String getImageExtension(String imageHead) {
        if ("FFD8FF".equals(imageHead)) { //JPEG (jpg)，文件头标识 (3 bytes)
            return "jpg";
        } else if ("FFD8FF".equals(imageHead)) { //JPEG (jpg)，文件头标识 (3 bytes)
            return "jpg";
        } else if ("89504E".equals(imageHead)) { //PNG (png)，文件头标识 (3 bytes)
            return "jpg";
        } else if ("000000".equals(imageHead)) { //mp4
            return "mp4";
        } else if ("474946".equals(imageHead)) { //GIF (gif)，文件头标识 (3 bytes)
            return "gif";
        } else if ("424D".equals(imageHead)) { //Bitmap (bmp)，文件头标识 (2 bytes)
            return "jpg";
        } else if ("474946".equals(imageHead)) { //GIF (gif)，文件头标识 (3 bytes)
            return "474946";
        } else {
            return null;
        }
    }

    /**
     * Downloads url into file with 5 s connect and read timeouts, enlarges images under 200 px on
     * both sides, and signals message 3 when the file is ready; returns a future expiry time on
     * success, 0 on a non-200 reply, and -1 on an exception.
     */
    public long downloadImage(String url, File file, String from) {
        long expiration = -1;
        FileOutputStream fileOutputStream = null;
        HttpURLConnection conn = null;
        try {
            // 下载网络文
            URL serverUrl = new URL(url);
            // The output file is created before connecting, so a failed request leaves an empty
            // file behind that the error paths delete through imageFile.
            fileOutputStream = new FileOutputStream(file);
            conn = (HttpURLConnection) serverUrl.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                // getExpiration is 0 when the server sends no expiry; any value already in the
                // past is replaced by now plus 40 000 ms.
                expiration = conn.getExpiration();
                if (expiration < System.currentTimeMillis()) {
                    expiration = System.currentTimeMillis() + 1000 * 40;
                }
                long total = conn.getContentLength();
                long currentByte = 0;
                byte[] buffer = new byte[4096];
                int readLength;
                BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
                byte[] imageHead = new byte[3];
                // The header bytes are written to the file before the loop, so the saved copy
                // still starts with them while their hex is checked.
                bos.write(imageHead, 0, bis.read(imageHead, 0, imageHead.length));
                // For example, header bytes 0x47 0x49 0x46 become "474946", which
                // getImageExtension maps to gif.
                String imageHex = bytesToHex(imageHead);
                while ((readLength = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, readLength);
                    currentByte += readLength;
                }
                bos.flush();
                bos.close();
                bis.close();
                //在这里取的是文件的头部信息,如果是mp4就是00000,如果是gif就是474946
                //太小的图片先放大再分享
                if ("gif".equals(getImageExtension(imageHex))) {
                    //先看一下图片是否需要缩放
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Bounds-only decoding reads the width and height without allocating pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    int outHeight = options.outHeight;
                    int outWidth = options.outWidth;
                    // Both sides must be under 200 px: 120x180 is enlarged, while 120x300 is
                    // shared as downloaded.
                    if (outHeight < 200 && outWidth < 200) {
                        GifDecoder gifDecoder = new GifDecoder();
                        GifEncoder gifEncoder = new GifEncoder();
                        // Frames are written to a sibling file with ".1" added, then the original
                        // is deleted and the new file takes its name, so the shared path stays the
                        // same.
                        File tempFile = new File(file.getAbsolutePath() + ".1");
                        gifEncoder.start(tempFile.getAbsolutePath());
                        BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
                        gifDecoder.read(in);
                        Matrix matrix = new Matrix();
                        for (int j = 0; j < gifDecoder.getFrameCount(); j++) {
                            //遍历所有图
                            LogUtils.debug("hlb", "测试动态图解析:" + j);
                            // Every frame is stretched to 250x250 whatever its aspect ratio, and
                            // each frame keeps the delay it had in the source.
                            gifEncoder.addFrame(Bitmap.createScaledBitmap(gifDecoder.getFrame(j), 250, 250, true));
                            gifEncoder.setDelay(gifDecoder.getDelay(j));
                        }
                        in.close();
                        gifEncoder.finish();
                        file.delete();
                        tempFile.renameTo(file);
                        handler.sendEmptyMessage(3);
                    } else {
                        //符合要求,根据规则分享吧
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    //非gif
                    //先看一下图片是否需要缩放
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    int outHeight = options.outHeight;
                    int outWidth = options.outWidth;
                    if (outHeight < 200 && outWidth < 200) {
                        try {
                            // get() blocks until Glide finishes, which is allowed here only
                            // because this runs on the download thread.
                            Bitmap bitmap = Glide.with(SosoEmojiCheckDetailSearchActivity.this)
                                    .load(file.getAbsolutePath())
                                    .asBitmap()
                                    .dontAnimate()
                                    .into(200, 200)
                                    .get();
                            file.delete();
                            FileOutputStream fos = new FileOutputStream(file);
                            BufferedOutputStream bos2 = new BufferedOutputStream(fos);
                            // Rewritten as JPEG at quality 100 into the same path, which still
                            // carries the .gif name.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos2);
                            bos2.close();
                            handler.sendEmptyMessage(3);
                        } catch (Exception e) {
                            e.printStackTrace();
                            file.delete();
                            loadingDialog.dismiss();
                            Toast.makeText(MoApplication.getInstance(), "分享失败，网络不太给力~", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        //符合要求,直接分享了
                        handler.sendEmptyMessage(3);
                    }
                }
            } else {
                // On a non-200 reply the partial file is removed, so the next share of this URL
                // downloads it again.
                imageFile.delete();
                loadingDialog.dismiss();
                Toast.makeText(MoApplication.getInstance(), "分享失败，网络不太给力~", Toast.LENGTH_SHORT).show();
                expiration = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After an exception, the cleanup and toast are posted to the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    imageFile.delete();
                    loadingDialog.dismiss();
                    Toast.makeText(MoApplication.getInstance(), "分享失败，网络不太给力~", Toast.LENGTH_SHORT).show();
                }
            });
        } finally {
            // The file stream and connection are released on every path, including after an
            // exception.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return expiration;
    }

    /**
     * Shares a local image path through the application's QQ SDK instance; the listener is kept in
     * a field so it stays reachable after the call returns.
     */
    private void shareToQQ(String path) {
        final Bundle params = new Bundle();
        params.putString("imageLocalUrl", path);
        params.putString("appName", "微Q快捷助手");
        params.putInt("req_type", 5);
        qqListener = new QqShareListener();
        MoApplication.getInstance().tencent.shareToQQ(SosoEmojiCheckDetailSearchActivity.this, params, qqListener);
    }

    /**
     * Sends the file to WeChat as an emoji message; a file that BitmapFactory cannot decode is
     * deleted so the next share downloads it again, and a missing file does nothing.
     */
    public void shareEmojiToWeChat(File file, String name) {
        if (file.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(file.toString());
            if(bmp == null) {
                Toast.makeText(SosoEmojiCheckDetailSearchActivity.this, "图片损坏", Toast.LENGTH_SHORT).show();
                file.delete();
                return;
            }
            WXEmojiObject emoji = new WXEmojiObject();
            emoji.setEmojiPath(file.getAbsolutePath());
            WXMediaMessage msg = new WXMediaMessage(emoji);
            msg.mediaObject = emoji;
            // The thumbnail is a 50x50 scaled copy of the decoded image; only the first frame is
            // used for a GIF.
            msg.setThumbImage(Bitmap.createScaledBitmap(bmp, 50, 50, true));
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.scene = 0;
            // The transaction id is the name plus the current time in milliseconds, so repeated
            // shares get different ids.
            req.transaction = makeUniqueId(name);
            LogUtils.debug("ShowImageWebView", "分享结果:" + wxApi.sendReq(req));
        }
    }

    /**
     * For example, "img" at time 12345 gives "img12345"; a null id gives just "12345".
     */
    private static String makeUniqueId(String id) {
        return id == null ? String.valueOf(System.currentTimeMillis()) :
                id + System.currentTimeMillis();
    }

    /**
     * Looks up installed activities that accept an image ACTION_SEND and targets the first one
     * whose class name contains type; if none match, it returns without starting anything.
     */
    public void shareToApp(final File file, final String type) {
        Intent shareToWXIntent = new Intent(Intent.ACTION_SEND);
        shareToWXIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shareToWXIntent.setType("image/*");
        Uri imageUri = Uri.fromFile(file);
        final PackageManager pm = MoApplication.getInstance().getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(shareToWXIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!resolveInfos.isEmpty()) {
            boolean weChatMoment = false;
            for (ResolveInfo resolveInfo : resolveInfos) {
                LogUtils.debug("hlb","测试分享:"+resolveInfo.activityInfo.name);
                // The match is a substring test on the class name, so type may be a full class
                // name or any unique part of one.
                if (resolveInfo.activityInfo.name.contains(type)) {
                    weChatMoment = true;
                    shareToWXIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    shareToWXIntent.setPackage(resolveInfo.activityInfo.packageName);
                    shareToWXIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    break;
                }
            }
            if (!weChatMoment) {
                return;
            }
            MoApplication.getInstance().startActivity(shareToWXIntent);
        }
    }

    /**
     * From KitKat on, makes the status bar translucent and draws a view of the given color under
     * it; the content root is set to fit system windows so the layout starts below that view.
     */
    public void setStatusBarColor3(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View view = createStatusBarView(activity, statusColor);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.addView(view);
            // Assumes the content frame already has a child; setFitsSystemWindows on it adds top
            // padding equal to the status-bar height.
            ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    /**
     * The height comes from the platform's status_bar_height dimension, so the colored strip
     * exactly covers the status bar.
     */
    private View createStatusBarView(Activity activity, int color) {
        // 绘制一个和状态栏一样高的矩形
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = activity.getResources().getDimensionPixelSize(resourceId);
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height);
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(color);
        return statusBarView;
    }

    /**
     * Binds an action to each of the dialog's slots 1 to 7 and shows it; each action sets
     * shareTarget, queues its channel's message and then starts prepareImageFile, which resets
     * downloaded.
     */
    private void showShareDialog(final String share) {
        shareDialog.setShareAction(new ShareDialog2.ShareAction() {
            @Override
            public void perform() {
                //微信
                if (AndroidUtils.getLauncherActivity("com.tencent.mm", MoApplication.getInstance()) == null) {
                    Toast.makeText(MoApplication.getInstance(), "微信尚未安装", Toast.LENGTH_SHORT).show();
                } else {
                    shareTarget = "wechat";
                    handler.sendEmptyMessage(2);
                    prepareImageFile(share);
                }
            }
        }, 1)
                .setShareAction(new ShareDialog2.ShareAction() {
                    @Override
                    public void perform() {
                        shareTarget = "wechat_line";
                        handler.sendEmptyMessage(5);
                        prepareImageFile(share);
                    }
                }, 2)
                .setShareAction(new ShareDialog2.ShareAction() {
                    @Override
                    public void perform() {
                        shareTarget = "qq";
                        handler.sendEmptyMessage(1);
                        prepareImageFile(share);
                    }
                }, 3)
                .setShareAction(new ShareDialog2.ShareAction() {
                    @Override
                    public void perform() {
                        shareTarget = "weibo";
                        handler.sendEmptyMessage(6);
                        prepareImageFile(share);
                    }
                }, 4)
                .setShareAction(new ShareDialog2.ShareAction() {
                    @Override
                    public void perform() {
                        shareTarget = "momo";
                        handler.sendEmptyMessage(8);
                        prepareImageFile(share);
                    }
                }, 5)
                .setShareAction(new ShareDialog2.ShareAction() {
                    @Override
                    public void perform() {
                        shareTarget = "dingding";
                        handler.sendEmptyMessage(7);
                        prepareImageFile(share);
                    }
                }, 6)
                .setShareAction(new ShareDialog2.ShareAction() {
                    @Override
                    public void perform() {
                        shareTarget = "system";
                        handler.sendEmptyMessage(4);
                        prepareImageFile(share);
                    }
                }, 7)
                .show();
    }

    @Override
    protected void onPause() {
        // Glide's memory cache is emptied whenever the screen leaves the foreground; images are
        // reloaded from its disk cache on return.
        Glide.get((Context) this).clearMemory();
        super.onPause();
    }

    /**
     * Returns the bytes as uppercase hex, two digits per byte, for example {0x0A, 0xFF} gives
     * "0AFF"; null or empty input returns null.
     */
    private String bytesToHex(byte[] src){
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns a negative byte into 0 to 255 before formatting, so 0xFF
            // gives "FF" and not a sign-extended value.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v).toUpperCase();
            // Single-digit values are padded with a leading zero so every byte takes two
            // characters, as getImageExtension expects.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

}
