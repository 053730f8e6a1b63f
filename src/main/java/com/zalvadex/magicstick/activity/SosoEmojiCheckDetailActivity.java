/*
 * Shows a grid of emoji images parsed from the page address passed in the launching intent, plus a
 * row of related sets that reopen this screen, and shares a long-pressed image to chat apps.
 * Parsing runs on a pool thread and its result is posted to the main-thread handler, which fills
 * the grid or the empty state. A share action stores its target in shareType, queues a handler
 * message and calls prepareImageFile, which reuses a cached file or downloads it on a new thread.
 * downloadEmoji may redraw small images before it sends message 3, and message 3 routes the file
 * to the WeChat SDK, the QQ API, the system share sheet or a matched app activity. imageFile,
 * imageReady and shareType are the state shared between these steps.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dto.bean.SosoEmojiBean;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.DensityUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.SosoEmojiParser;
import com.zalvadex.magicstick.utils.ThreadPools;
import com.zalvadex.magicstick.utils.gif.GifDecoder;
import com.zalvadex.magicstick.utils.gif.GifEncoder;
import com.zalvadex.magicstick.view.LoadingDialog;
import com.zalvadex.magicstick.view.ShareDialog2;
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

public class SosoEmojiCheckDetailActivity extends BaseActivity {

    /**
     * Page address read from the intent; SosoEmojiParser loads it to produce the image URLs shown
     * in the grid.
     */
    private String emojiUrl;
    private IWXAPI wxApi;
    private String emojiTitle;
    private int mode;
    private com.zhy.adapter.abslistview.CommonAdapter<String> emojiAdapter;
    /**
     * Backing list of emojiAdapter; onNewIntent changes it in place so the adapter built on this
     * same list picks up the new content.
     */
    private ArrayList<String> emojiUrls;
    /**
     * Local cache file for the image being shared, set by prepareImageFile and read by the handler
     * and by the download error paths.
     */
    private File imageFile;
    private LoadingDialog loadingDialog;
    private LinearLayout hotTitleLayout;
    private LinearLayout hotEmojiContainer;
    private GridView emojiGrid;
    /**
     * Related emoji sets passed from the caller; they build the row below the grid and are handed
     * on unchanged when one of them is opened.
     */
    private ArrayList<SosoEmojiBean> moreEmojis;
    private RelativeLayout noResultLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    private ScrollView emojiScrollView;
    private LinearLayout dotLayout;
    /**
     * Cleared by prepareImageFile before each share and set by message 3, so share requests wait
     * until the file is on disk.
     */
    private boolean imageReady;
    private ShareDialog2 shareMenu;
    /**
     * Share target chosen in the menu; message 3 uses it to pick the share method once the file is
     * ready.
     */
    private String shareType;
    private QqShareListener qqListener;

    /**
     * Built on the activity's thread, so background work (parsing, downloading, share callbacks)
     * reaches views and dialogs through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Messages 1, 2, 4, 6, 7 and 8 share one pattern: share at once if the file is
                // ready, otherwise show the loading dialog and leave the share to message 3.
                case 1://qq分享
                    if (imageReady) {
                        shareToQq(imageFile.getAbsolutePath());
                    } else {
                        loadingDialog.show();
                    }
                    break;
                case 2://微信分享
                    if (imageReady) {
                        shareToWechat(imageFile, "img");
                    } else {
                        loadingDialog.show();
                    }
                    break;
                case 3://图片准备完毕
                    // Sent by prepareImageFile on a cache hit or by downloadEmoji once the file is
                    // written; shareType is assigned by every share action in showShareMenu before
                    // prepareImageFile runs, so it is set here for those flows.
                    imageReady = true;
                    loadingDialog.dismiss();
                    if (shareType.equals("wechat")) {
                        shareToWechat(imageFile, "img");
                    } else if (shareType.equals("qq")) {
                        shareToQq(imageFile.getAbsolutePath());
                    } else if (shareType.equals("system")) {
                        shareToSystem(imageFile);
                    } else if (shareType.equals("wechat_line")) {
                        shareToApp(imageFile, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    } else if (shareType.equals("weibo")) {
                        shareToApp(imageFile, "com.sina.weibo.composerinde.ComposerDispatchActivity");
                    } else if (shareType.equals("momo")) {
                        shareToApp(imageFile, "com.immomo.momo.feed.activity.SharePublishFeedActivity");
                    } else if (shareType.equals("dingding")) {
                        shareToApp(imageFile, "com.alibaba.android.rimet.biz.BokuiActivity");
                    }
                    break;
                case 4://系统分享
                    if (imageReady) {
                        shareToSystem(imageFile);
                    } else {
                        loadingDialog.show();
                    }
                    break;
                case 6://微博
                    if (imageReady) {
                        shareToApp(imageFile, "com.sina.weibo.composerinde.ComposerDispatchActivity");
                    } else {
                        loadingDialog.show();
                    }
                    break;
                case 7://钉钉
                    if (imageReady) {
                        shareToApp(imageFile, "com.alibaba.android.rimet.biz.BokuiActivity");
                    } else {
                        loadingDialog.show();
                    }
                    break;
                case 8://陌陌
                    if (imageReady) {
                        shareToApp(imageFile, "com.immomo.momo.feed.activity.SharePublishFeedActivity");
                    } else {
                        loadingDialog.show();
                    }
                    break;
            }
        }
    };

    /**
     * Maps the upper-case hex of a file's first bytes, as built by bytesToHex, to a type label,
     * and returns null for anything unlisted; downloadEmoji only checks whether the result is
     * "gif".
     */
    public String detectImageType(String type) {
        if ("FFD8FF".equals(type)) {
            return "jpg";
        } else if ("FFD8FF".equals(type)) {
            return "jpg";
        } else if ("89504E".equals(type)) {
            return "jpg";
        } else if ("000000".equals(type)) {
            return "mp4";
        } else if ("474946".equals(type)) {
            return "gif";
        } else if ("424D".equals(type)) {
            return "jpg";
        } else if ("474946".equals(type)) {
            return "474946";
        } else {
            return null;
        }
    }

    /**
     * 字节数组转十六进制
     *
     * @param bytes 字节数组
     * @return 十六进制
     */
    private String bytesToHex(byte[] bytes) {
        // Masking each byte with 0xFF keeps negative bytes from sign-extending, and single digits
        // get a leading zero, so {0x0A, (byte) 0xFF} becomes "0AFF"; null or empty input returns
        // null.
        StringBuilder builder = new StringBuilder();
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        String hex;
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            hex = Integer.toHexString(v);
            if (hex.length() < 2) {
                builder.append(0);
            }
            builder.append(hex);
        }
        return builder.toString().toUpperCase();
    }

    @Override
    protected void initData() {
        // Colours the title bar, text and status bar in one scheme and then inflates the content
        // layout, so the views looked up below exist only after addContentView.
        titleBar.setBackgroundColor(Color.parseColor("#ffe11b"));
        titleText.setTextColor(Color.parseColor("#342600"));
        setStatusBarColor2(this, Color.parseColor("#ffe11b"));
        backButton.setBackgroundResource(R.drawable.icon_title_back);
        backButton.setText("");
        addContentView(R.layout.activity_soso_detail_emoji);
        emojiGrid = ((GridView) findViewById(R.id.gv_detail_emoji));
        noResultLayout = ((RelativeLayout) findViewById(R.id.tv_dont_moji));
        hotEmojiContainer = ((LinearLayout) findViewById(R.id.ll_emoji_more));
        hotTitleLayout = (LinearLayout) findViewById(R.id.ll_hot_title);
        emptyImage = (ImageView) findViewById(R.id.iv_search_empty);
        emptyText = (TextView) findViewById(R.id.tv_search_empty);
        emojiScrollView = ((ScrollView) findViewById(R.id.scroll_emoji));
        dotLayout = (LinearLayout) findViewById(R.id.ll_emoji_dot);
    }

    @Override
    protected void initViews() {
        mode = 2;
        loadingDialog = new LoadingDialog(this);
        shareMenu = new ShareDialog2(MoApplication.getInstance()).createDialog();
        Intent intent = getIntent();
        if (intent != null) {
            emojiUrl = intent.getStringExtra("soso_emoji_url");
            emojiTitle = intent.getStringExtra("soso_emoji_title");
            moreEmojis = intent.getParcelableArrayListExtra("soso_emoji_more");
            setTitle2(emojiTitle);
            // Loading the page involves network access, so it runs on a pool thread, and only the
            // finished URL list is posted back to the handler's thread.
            ThreadPools.getShortPool().execute(new Runnable() {
                @Override
                public void run() {
                    SosoEmojiParser sosoEmojiParser = new SosoEmojiParser();
                    sosoEmojiParser.loadHtml(emojiUrl);
                    final ArrayList<String> parsedUrls = sosoEmojiParser.getLayerImageUrls();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The list is kept if it already exists so the list the adapter holds
                            // is not replaced.
                            if (emojiUrls == null) {
                                emojiUrls = parsedUrls;
                            }
                            initTitleBar();
                        }
                    });
                }
            });
        }
        // The API must be registered before shareToWechat calls sendReq.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",  true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void initTitleBar() {
        // Runs on the main thread after parsing; an empty result hides the scroll area and the dot
        // row and shows the "no emoji found" panel, while the grid adapter is still attached.
        if (emojiUrls.size() > 0) {
            noResultLayout.setVisibility(View.GONE);
        } else {
            emojiScrollView.setVisibility(View.GONE);
            noResultLayout.setVisibility(View.VISIBLE);
            noResultLayout.setBackgroundColor(Color.parseColor("#EFF0F2"));
            emptyImage.setImageResource(R.drawable.pic_expression_search_empty);
            emptyText.setText("没有找到表情");
            dotLayout.setVisibility(View.GONE);
        }
        // Each cell loads its URL with Glide, center-cropped, caching the source on disk so later
        // shares and revisits can reuse it.
        emojiAdapter = new com.zhy.adapter.abslistview.CommonAdapter<String>(this, R.layout.item_popular_emoji, emojiUrls) {
            @Override
            protected void convert(ViewHolder viewHolder, String url, int i) {
                ImageView emojiImage = (ImageView) viewHolder.getView(R.id.iv_item_popular_emoji);
                Glide.with(SosoEmojiCheckDetailActivity.this).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .centerCrop().into(emojiImage);
            }
        };
        emojiGrid.setAdapter(emojiAdapter);
        // Without related sets the heading row stays hidden and nothing more is added.
        if (moreEmojis == null || moreEmojis.size() == 0) {
            return;
        }
        hotTitleLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < moreEmojis.size(); i++) {
            final SosoEmojiBean emojiBean = moreEmojis.get(i);
            // The set already on screen is left out of its own related row.
            if (emojiTitle.equals(emojiBean.getTitle())) {
                continue;
            }
            View item = View.inflate(this, R.layout.item_hot_emoji, null);
            ImageView emojiIcon = (ImageView) item.findViewById(R.id.iv_item_hot_emoji);
            TextView emojiTextView = (TextView) item.findViewById(R.id.tv_item_hot_emoji);
            Glide.with(MoApplication.getInstance())
                    .load(emojiBean.getImage1())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .priority(Priority.NORMAL)
                    .into(emojiIcon);
            emojiTextView.setText(emojiBean.getTitle());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // Finishes this screen and starts a new instance with the chosen set's title
                    // and URL and the same related list, so the back stack does not grow with each
                    // jump.
                    finish();
                    Intent intent = new Intent(MoApplication.getInstance(), SosoEmojiCheckDetailActivity.class);
                    intent.putExtra("soso_emoji_title", emojiBean.getTitle());
                    intent.putExtra("soso_emoji_url", emojiBean.getUrl());
                    intent.putParcelableArrayListExtra("soso_emoji_more", moreEmojis);
                    startActivity(intent);
                }
            });
            hotEmojiContainer.addView(item);
        }
        // Empty trailing view of 48dp by 5dp, so the last item in the row is not flush against the
        // edge.
        View fillView = new View(this);
        fillView.setMinimumHeight(DensityUtils.dip2px(this, 48.0F));
        fillView.setMinimumWidth(DensityUtils.dip2px(this, 5.0F));
        hotEmojiContainer.addView(fillView);
    }

    @Override
    protected void initListeners() {
        // A tap opens the full-view screen with the whole URL list and the tapped index, so it can
        // page from that image.
        emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                VdsAgent.onItemClick(this, adapterView, view, i, l);
                //进入大图展示界面
                Intent intent = new Intent(SosoEmojiCheckDetailActivity.this, EmojiDetailShowAllActivity.class);
                intent.putStringArrayListExtra("show_url", emojiUrls);
                intent.putExtra("show_url_position", i);
                intent.putExtra("show_url_title", emojiTitle);
                intent.putExtra("show_url_type", emojiTitle);
                startActivity(intent);
            }
        });
        emojiGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes emojiUrls directly, since the adapter shows that same list
                // in order.
                String url = emojiUrls.get(i);
                showShareMenu(url);
                // Returning true consumes the long press, so the tap listener does not also open
                // the full-view screen.
                return true;
            }
        });
        // Glide requests are paused during a fling and resumed when scrolling stops, so fast
        // scrolling does not start loads for cells that pass by; touch scrolling leaves the
        // current state unchanged.
        emojiGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                switch (i) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        try {
                            if (AccessController.getContext() != null) {
                                Glide.with(SosoEmojiCheckDetailActivity.this).resumeRequests();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        try {
                            if (AccessController.getContext() != null) {
                                Glide.with(SosoEmojiCheckDetailActivity.this).pauseRequests();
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
     * 分享到qq
     *
     * @param url 图片路径
     */
    private void shareToQq(String url) {
        // Shares the local file at the given path; the path comes from imageFile once message 3 or
        // a ready-state message runs.
        Bundle params = new Bundle();
        // 分享本地图片
        params.putString("imageLocalUrl", url);
        // App的名字
        params.putString("appName", "微Q快捷助手");
        // 标识该消息的类型为分享图片
        params.putInt("req_type", 5);
        // The listener is also kept in a field, so the object passed to the SDK stays reachable
        // from the activity.
        qqListener = new QqShareListener();
        MoApplication.getInstance().tencent.shareToQQ(SosoEmojiCheckDetailActivity.this, params, qqListener);
    }

    /**
     * 分享表情到微信
     *
     * @param file 表情文件
     * @param type 分享类型
     */
    public void shareToWechat(File file, String type) {
        // Does nothing if the file is missing; decoding the file once both checks that it can be
        // read and supplies the thumbnail.
        if (file.exists()) {
            Bitmap thumbBmp = BitmapFactory.decodeFile(file.toString());
            // An unreadable file is deleted so the next share finds no cache and prepareImageFile
            // downloads it again.
            if (thumbBmp == null) {
                Toast.makeText(this, "图片损坏", Toast.LENGTH_SHORT).show();
                file.delete();
            } else {
                WXEmojiObject emojiObject = new WXEmojiObject();
                emojiObject.setEmojiPath(file.getAbsolutePath());
                WXMediaMessage msg = new WXMediaMessage(emojiObject);
                msg.mediaObject = emojiObject;
                // The message carries a 50x50 scaled copy as its thumbnail, while the emoji itself
                // is referenced by file path.
                msg.setThumbImage(Bitmap.createScaledBitmap(thumbBmp, 50, 50, true));
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                // A per-request transaction string lets responses be told apart; the result of
                // sendReq is only logged.
                req.transaction = buildTransaction(type);
                LogUtils.debug("ShowImageWebView", "分享结果:" + wxApi.sendReq(req));
            }
        }
    }

    /**
     * 生成分享类型
     *
     * @param type 分享类型
     * @return 生成的id
     */
    private static String buildTransaction(final String type) {
        // Returns the type followed by the current time in milliseconds, so "img" yields "img"
        // plus the millisecond digits; a null type yields the digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        if (intent != null) {
            // Reached when this activity receives a new intent while it already exists; it
            // reparses the new page without rebuilding the grid adapter or the related row.
            emojiUrl = intent.getStringExtra("soso_emoji_url");
            emojiTitle = intent.getStringExtra("soso_emoji_title");
            moreEmojis = intent.getParcelableArrayListExtra("soso_emoji_more");
            setTitle2(emojiTitle);
            ThreadPools.getShortPool().execute(new Runnable() {
                @Override
                public void run() {
                    SosoEmojiParser sosoEmojiParser = new SosoEmojiParser();
                    sosoEmojiParser.loadHtml(emojiUrl);
                    final ArrayList<String> parsedUrls = sosoEmojiParser.getLayerImageUrls();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (emojiUrls == null) {
                                emojiUrls = new ArrayList<String>();
                            }
                            // Clearing and refilling the existing list, rather than assigning a
                            // new one, keeps the adapter's data source the same object, so
                            // notifyDataSetChanged shows the new URLs.
                            emojiUrls.clear();
                            emojiUrls.addAll(parsedUrls);
                            if (emojiUrls.size() > 0) {
                                emojiScrollView.setVisibility(View.VISIBLE);
                                noResultLayout.setVisibility(View.GONE);
                            } else {
                                emojiScrollView.setVisibility(View.GONE);
                                noResultLayout.setVisibility(View.VISIBLE);
                                noResultLayout.setBackgroundColor(Color.parseColor("#EFF0F2"));
                                emptyImage.setImageResource(R.drawable.pic_expression_search_empty);
                                emptyText.setText("没有找到表情");
                                dotLayout.setVisibility(View.GONE);
                            }
                            if (emojiAdapter != null) {
                                emojiAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onPause() {
        // Glide's memory cache is cleared each time the screen leaves the foreground, freeing
        // decoded images held for the grid.
        Glide.get((Context) this).clearMemory();
        super.onPause();
    }

    /**
     * 下载表情文件
     *
     * @param url  表情连接
     * @param file 表情存储文件
     * @param name 分享标识
     * @return 过期时间，失败时为0或-1
     */
    public long downloadEmoji(String url, File file, String name) {
        // Stays -1 if an exception is thrown before the status check; a non-200 status sets it to
        // 0; success returns a future time in milliseconds.
        long expiration = -1;
        FileOutputStream outStream = null;
        HttpURLConnection conn = null;
        try {
            URL myFileUrl = null;
            myFileUrl = new URL(url);
            outStream = new FileOutputStream(file);
            conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            // Connection and read each give up after 5000 ms, and the exception path then shows
            // the failure toast.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                // getExpiration is 0 when the response has no expiry, so a missing or past expiry
                // becomes now plus 40000 ms.
                expiration = conn.getExpiration();
                if (expiration < System.currentTimeMillis()) {
                    expiration = System.currentTimeMillis() + 40000;
                }
                long length = conn.getContentLength();
                byte[] bytes = new byte[1024 * 4];
                int read = 0;
                BufferedOutputStream bos = new BufferedOutputStream(outStream);
                // The first three bytes are read separately so their hex can identify the type;
                // they are still written first, so the file on disk is complete.
                byte[] res = new byte[3];
                bos.write(res, 0, bis.read(res, 0, res.length));
                String type = bytesToHex(res);
                long currentLength = 0;
                while ((read = bis.read(bytes)) != -1) {
                    bos.write(bytes, 0, read);
                    currentLength += read;
                }
                bos.flush();
                bos.close();
                bis.close();
                // GIF and other types both skip processing when either side is at least 200 px;
                // smaller images are enlarged so they do not appear tiny once shared.
                if ("gif".equals(detectImageType(type))) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes only the dimensions without allocating pixels, which is why the
                    // returned bitmap is unused.
                    options.inJustDecodeBounds = true;
                    Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options); // 此时返回bm为空
                    int outHeight = options.outHeight;
                    int outWidth = options.outWidth;
                    if (outHeight >= 200 || outWidth >= 200) {
                        handler.sendEmptyMessage(3);
                        return expiration;
                    }
                    // 小尺寸动图逐帧放大后重新编码
                    GifDecoder gifDecoder = new GifDecoder();
                    GifEncoder gifEncoder = new GifEncoder();
                    // The redrawn GIF is written to a sibling file ending in ".1", so the source
                    // file can still be read while frames are decoded.
                    File file2 = new File(file.getAbsolutePath() + ".1");
                    gifEncoder.start(file2.getAbsolutePath());
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                    gifDecoder.read(bufferedInputStream);
                    Matrix matrix = new Matrix();
                    // Each frame is stretched to 250x250 whatever its aspect ratio, so a 120x80
                    // frame gets a different scale on each axis, and its own delay is copied so
                    // the timing is kept.
                    for (int i = 0; i < gifDecoder.getFrameCount(); i++) {
                        LogUtils.debug("hlb", "测试动态图解析:" + i);
                        Bitmap bitmap = gifDecoder.getFrame(i);
                        Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, 250, 250, true);
                        gifEncoder.addFrame(bitmap1);
                        int delay = gifDecoder.getDelay(i);
                        gifEncoder.setDelay(delay);
                    }
                    bufferedInputStream.close();
                    gifEncoder.finish();
                    file.delete();
                    // The source is removed and the new file takes its name, so imageFile keeps
                    // pointing at the result.
                    file2.renameTo(file);
                    handler.sendEmptyMessage(3);
                    return expiration;
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options); // 此时返回bm为空
                    int outHeight = options.outHeight;
                    int outWidth = options.outWidth;
                    if (outHeight >= 200 || outWidth >= 200) {
                        handler.sendEmptyMessage(3);
                        return expiration;
                    }
                    try {
                        // The blocking get() waits for Glide to decode the file at 200x200; it is
                        // used only here, on the download thread, where waiting does not block the
                        // UI.
                        Bitmap bitmap = Glide.with(SosoEmojiCheckDetailActivity.this)
                                .load(file.getAbsolutePath())
                                .asBitmap()
                                .dontAnimate()
                                .into(200, 200).get();
                        file.delete();
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                        // The resized bitmap is written as JPEG at full quality back to the same
                        // path, although the cached name still ends in ".gif".
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
                        bufferedOutputStream.flush();
                        bufferedOutputStream.close();
                        handler.sendEmptyMessage(3);
                    } catch (Exception e) {
                        e.printStackTrace();
                        file.delete();
                        loadingDialog.dismiss();
                        Toast.makeText(MoApplication.getInstance(), "分享失败，网络不太给力~", Toast.LENGTH_SHORT).show();
                    }
                }
            }else{
                // A non-200 status removes the partial file so no broken cache is left for the
                // next share.
                imageFile.delete();
                loadingDialog.dismiss();
                Toast.makeText(MoApplication.getInstance(), "分享失败，网络不太给力~", Toast.LENGTH_SHORT).show();
                expiration = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failure feedback is posted to the handler because this method runs on the download
            // thread started by prepareImageFile.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    imageFile.delete();
                    loadingDialog.dismiss();
                    Toast.makeText(MoApplication.getInstance(), "分享失败，网络不太给力~", Toast.LENGTH_SHORT).show();
                }
            });
        } finally {
            // Closes the original output stream and ends the connection on every path, including
            // the early returns above.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return expiration;
    }

    /**
     * 创建目录
     *
     * @param url  图片地址
     * @return 图片文件
     */
    public File prepareImageFile(final String url) {
        // Clears imageReady first, so any share message already queued shows the loading dialog
        // instead of sharing a stale file.
        imageReady = false;
        String[] temp = url.split("\\/");
        String urlName = " ";
        if (temp.length > 0) {
            // Keeps the last path segment up to its first dot, so ".../img/cat.1.png" gives "cat";
            // a URL made only of slashes splits into an empty array and the name stays a single
            // space.
            urlName = temp[temp.length - 1].split("\\.")[0];
        }
        String[] typeS = url.split("\\.");
        String type = typeS[typeS.length - 1];

        // Cached shares live in a fixed folder on external storage, created on first use.
        File file = new File(Environment.getExternalStorageDirectory(), "/imageCache2/emoji");
        if (!file.exists()) {
            file.mkdirs();
        }
        // The name joins the URL name and the set title with "@%" and always ends in ".gif", so
        // "cat" in set "dogs" becomes "cat@%dogs.gif" and the same image in the same set reuses
        // the file.
        imageFile = new File(file, toFileNamePart(urlName) + "@%" + toFileNamePart(emojiTitle) + ".gif");
        LogUtils.debug("ShowImageWebView", "图片目录:" + imageFile.getAbsolutePath());
        // A cached file is used at once: message 3 is queued without any network access.
        if (imageFile.exists()) {
            handler.sendEmptyMessage(3);
        } else {
            // Downloading runs on its own thread, and downloadEmoji reports back through the
            // handler.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    downloadEmoji(url, imageFile, "wechat");
                }
            }.start();
        }
        return imageFile;
    }

    private static String toFileNamePart(String part) {
        // String.valueOf turns a null title into "null", and slashes and the platform separator
        // become underscores, so "a/b" gives "a_b" and a title cannot add folders to the path.
        return String.valueOf(part).replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_');
    }

    private void showShareMenu(final String url) {
        // Each action sets shareType, queues its request message and then calls prepareImageFile;
        // when perform runs on the handler's thread, that message is handled only after imageReady
        // is cleared, so it shows the loading dialog and message 3 does the share.
        shareMenu.setShareAction(new ShareDialog2.ShareAction() {
            @Override
            public void perform() {
                // The WeChat option checks for a launcher activity of the WeChat package first and
                // only shows a toast when it is absent.
                if (AndroidUtils.getLauncherActivity("com.tencent.mm", MoApplication.getInstance()) == null) {
                    Toast.makeText(MoApplication.getInstance(), "微信尚未安装", Toast.LENGTH_SHORT).show();
                } else {
                    shareType = "wechat";
                    handler.sendEmptyMessage(2);
                    prepareImageFile(url);
                }
            }
        }, 1).setShareAction(new ShareDialog2.ShareAction() {
            @Override
            public void perform() {
                shareType = "wechat_line";
                handler.sendEmptyMessage(5);
                prepareImageFile(url);
            }
        }, 2).setShareAction(new ShareDialog2.ShareAction() {
            @Override
            public void perform() {
                shareType = "qq";
                handler.sendEmptyMessage(1);
                prepareImageFile(url);
            }
        }, 3).setShareAction(new ShareDialog2.ShareAction() {
            @Override
            public void perform() {
                shareType = "weibo";
                handler.sendEmptyMessage(6);
                prepareImageFile(url);
            }
        }, 4).setShareAction(new ShareDialog2.ShareAction() {
            @Override
            public void perform() {
                shareType = "momo";
                handler.sendEmptyMessage(8);
                prepareImageFile(url);
            }
        }, 5).setShareAction(new ShareDialog2.ShareAction() {
            @Override
            public void perform() {
                shareType = "dingding";
                handler.sendEmptyMessage(7);
                prepareImageFile(url);
            }
        }, 6).setShareAction(new ShareDialog2.ShareAction() {
            @Override
            public void perform() {
                shareType = "system";
                handler.sendEmptyMessage(4);
                prepareImageFile(url);
            }
        }, 7).show();
    }

    /**
     * 直接跳转到分享界面
     *
     * @param file   文件路径
     * @param finish 目标Activity路径
     */
    public void shareToApp(File file, String finish) {
        // Finds a handler of ACTION_SEND for images whose activity name contains the given text,
        // and targets that component explicitly.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setType("image/*");
        Uri uri = Uri.fromFile(file);
        // Queried through the application context, which is also used to start the intent, hence
        // the new-task flag set above.
        List<ResolveInfo> resInfo = MoApplication.getInstance().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resInfo.isEmpty()) {
            return;
        }
        boolean isShare = false;
        for (ResolveInfo info : resInfo) {
            LogUtils.debug("hlb", "测试分享:" + info.activityInfo.name);
            // The first match wins; if nothing matches, the method returns without starting
            // anything or telling the user.
            if (info.activityInfo.name.contains(finish)) {
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setPackage(info.activityInfo.packageName);
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                isShare = true;
                break;
            }
        }
        if (!isShare) {
            return;
        }
        MoApplication.getInstance().startActivity(intent);
    }

    /**
     * 分享到系统api
     *
     * @param file 文件路径
     */
    private void shareToSystem(File file) {
        // Passes the file as a file URI stream to any image-capable app, with no explicit target,
        // so the system offers the choice.
        Uri uri = Uri.fromFile(file);
        Intent share_intent = new Intent(Intent.ACTION_SEND);//启动分享发送的属性
        share_intent.putExtra(Intent.EXTRA_STREAM, uri);//分享的内容
        share_intent.setType("image/*");//分享发送的数据类型
        share_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//非要加不可 否则 报错——Calling startActivity() from outside of an Activity
        MoApplication.getInstance().startActivity(share_intent);
    }

    /**
     * 设置沉浸式状态栏
     *
     * @param activity 上下文
     * @param color    状态栏颜色
     */
    public void setStatusBarColor2(Activity activity, int color) {
        //4.4版本及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Only on API 19 and above: the status bar becomes translucent, a coloured view of its
            // height is added to the decor view, and the root layout fits system windows so
            // content is padded below it.
            Window window = activity.getWindow();
            //设置透明状态栏,这样才能让 ContentView 向上
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //生成一个状态栏大小的矩形
            View statusView = createStatusBarView(activity, color);
            //添加 statusView 到布局中
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            decorView.addView(statusView);
            //设置根布局的参数
            ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    private View createStatusBarView(Activity activity, int color) {
        // 获得状态栏高度
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        // 绘制一个和状态栏一样高的矩形
        View statusView = new View(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusView.setLayoutParams(layoutParams);
        statusView.setBackgroundColor(color);
        return statusView;
    }

    /**
     * qq分享监听
     */
    class QqShareListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            LogUtils.debug("hlb", "QQ分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            // Errors are always logged; the user sees a toast only when the error text matches the
            // SDK's message for an unsupported version.
            LogUtils.debug("hlb", "QQ分享失败:" + uiError.errorMessage);
            if (uiError.errorMessage.contains("低版本手Q不支持该项功能")) {
                // The toast is posted to the handler so it is shown on the main thread whatever
                // thread delivers the callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SosoEmojiCheckDetailActivity.this, "QQ版本过低或尚未安装", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onCancel() {
        }
    }
}
