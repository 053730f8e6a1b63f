/*
 * Shows a swipeable pager of emoji images from the URL list passed in the launching intent, and
 * shares the current image to the chosen target app. A share click records a target key and queues
 * a message on the main-thread handler, then getImageFile either reuses a cached file or starts a
 * background download. The download thread writes the file, may rewrite small images, and posts
 * message 3. Message 3 marks the file ready and sends it to the target recorded in shareTarget.
 * The fields imageFile, isDownloaded and shareTarget are shared between the click handler, the
 * download thread and the handler.
 */
package com.zalvadex.magicstick.activity;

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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseHalfActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.AppUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.gif.GifDecoder;
import com.zalvadex.magicstick.utils.gif.GifEncoder;
import com.zalvadex.magicstick.view.LoadingDialog2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Half-height activity built on BaseHalfActivity; the base class supplies backButton, titleView
 * and the addContentLayout/init hooks used below.
 */
public class EmojiDetailShowAllHalfActivity extends BaseHalfActivity implements View.OnClickListener {
    private IWXAPI wxApi;
    private Tencent tencent;
    /**
     * A new listener is created on every QQ share, so this holds the one for the most recent
     * share.
     */
    private EmojiDetailShowAllHalfActivity.QQShareListener qqListener;   //分享到qq回调
    private List<String> imageUrls; //要展示的图片的地址
    /**
     * Set from the intent and then by onPageSelected; each share click reads the URL at this
     * index.
     */
    private int currentPosition;    //当前展示位置
    /**
     * Last value passed to onPageScrollStateChanged; onPageScrolled treats 1 (ViewPager's dragging
     * state) as the user pulling past an edge.
     */
    private int scrollState;  //滑动时状态
    private boolean isFirstPage;
    private boolean isLastPage;
    private String title;
    private String shareType;
    private View titleBar2;

    //view
    private ViewPager viewPager;
    private ImageView wechatShareButton;  //微信分享
    private ImageView qqShareButton;  //qq分享
    private ImageView moreShareButton;  //更多分享
    private ImageView wechatLineButton;  //微信朋友圈分享
    private ImageView weiboButton;    //微博分享
    private ImageView momoButton;  //陌陌分享
    private ImageView dingdingButton; //钉钉分享
    private EmojiDetailShowAllHalfActivity.ImagePagerAdapter pagerAdapter; //图片滚动分页适配器
    private LoadingDialog2 loadingDialog; //加载提示
    /**
     * Gate read by the per-target handler messages: while false they only show the loading dialog,
     * and message 3 sets it true.
     */
    private boolean isDownloaded; //是否下载完成
    /**
     * Cache file for the current share. The download thread can rename a non-gif file to ".jpg",
     * and this field is then swapped on the main thread.
     */
    private File imageFile;    //待分享文件
    /**
     * Target key read by message 3 to pick where the finished file goes; empty means message 3
     * shares nothing.
     */
    private String shareTarget; //要分享的目标


    //分享到qq回调
    class QQShareListener implements IUiListener {
        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(Object response) {
            LogUtils.i("EmojiShare", "QQ分享成功");
        }

        @Override
        public void onError(UiError e) {
            LogUtils.i("EmojiShare", "QQ分享失败:" + e.errorMessage);
            // Only this specific error text produces a user toast; other errors are just logged.
            if (e.errorMessage.contains("低版本手Q不支持该项功能")) {
                //提示版本过低
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EmojiDetailShowAllHalfActivity.this, "QQ版本过低或尚未安装", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }


    /**
     * Builds one page per URL in imageUrls, reading the list live, so changes to the list show
     * after notifyDataSetChanged.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every page whenever the list is non-empty makes
            // notifyDataSetChanged in onNewIntent destroy and rebuild all pages instead of keeping
            // stale images.
            return imageUrls.size() > 0 ? POSITION_NONE : super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh page view is inflated for each position, with no recycling; destroyItem
            // removes it again when the pager drops it.
            View view = View.inflate(EmojiDetailShowAllHalfActivity.this, R.layout.pager_show_all_item, null);
            ImageView touchImageView = (ImageView) view.findViewById(R.id.iv_emoji_show);
            //加载图片
            Glide.with(EmojiDetailShowAllHalfActivity.this).load(imageUrls.get(position)).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate().into(touchImageView);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    protected void initData() {
        // Finds every view that the later init steps use, so it must run before initListeners and
        // initExtras, which dereference these buttons and the pager.
        addContentLayout(R.layout.activity_emoji_one_show_all_half);
        viewPager = (ViewPager) findViewById(R.id.vp_emoji_show);
        wechatShareButton = (ImageView) findViewById(R.id.iv_share_wechat);
        qqShareButton = (ImageView) findViewById(R.id.iv_share_qq);
        moreShareButton = (ImageView) findViewById(R.id.iv_share_more);
        wechatLineButton = (ImageView) findViewById(R.id.iv_share_wechat_line);
        weiboButton = (ImageView) findViewById(R.id.iv_share_weibo);
        momoButton = (ImageView) findViewById(R.id.iv_share_momo);
        dingdingButton = (ImageView) findViewById(R.id.iv_share_dingding);

        titleBar2 = findViewById(R.id.base_titlebar_half);
        backButton = (TextView) findViewById(R.id.img_back_half);
        titleView = (TextView) findViewById(R.id.tv_title_half);
        //修改标题栏背景色
        titleBar2.setBackgroundColor(getResources().getColor(R.color.emoji_yellow));
        //修改标题栏字体颜色
        titleView.setTextColor(Color.parseColor("#333333"));
        backButton.setBackgroundResource(R.drawable.emoji_holder_back);
        //修改状态栏
        if (Build.VERSION.SDK_INT > 20) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        setBottomTransparent();
    }

    @Override
    protected void initListeners() {
        // Creates the SDK clients and reads the intent. It relies on the views found in initData,
        // because initViews toggles those buttons.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", MoApplication.getInstance());
        initViews();
        Intent intent = getIntent();
        if (intent != null) {
            // Extras: "show_url" is the URL list, "show_url_position" the starting page (default
            // 0), "show_url_title" the title and "show_url_type" a tag built into cache file
            // names.
            imageUrls = intent.getStringArrayListExtra("show_url");
            currentPosition = intent.getIntExtra("show_url_position", 0);
            title = intent.getStringExtra("show_url_title");
            shareType = intent.getStringExtra("show_url_type");
            // Normalised to "" because shareType is concatenated into file names; a null would
            // otherwise produce the text "null" inside the path.
            if (TextUtils.isEmpty(shareType)) {
                shareType = "";
            }
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        loadingDialog = new LoadingDialog2(this);
        isDownloaded = false;
        shareTarget = "";
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // 将该app注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        pagerAdapter = new EmojiDetailShowAllHalfActivity.ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Must follow setAdapter; the pager needs an adapter to jump to the starting page.
        viewPager.setCurrentItem(currentPosition);
        LogUtils.d("EmojiShare", "测试跳转:" + currentPosition);


    }

    @Override
    protected void initExtras() {
        // Click and page listeners are bound here, after initListeners has set up the adapter and
        // the URL list that the page listener reads.
        bindClickListeners();
    }

    //处理显示的view
    private void initViews() {
        // Each share button is shown only when its target package is installed, checked once at
        // start-up; installing or removing an app later does not update the buttons.
        if (AppUtils.getInstalledPackage("com.tencent.mm", MoApplication.getInstance()) == null) {
            wechatShareButton.setVisibility(View.GONE);   //设置不可见
            wechatLineButton.setVisibility(View.GONE);
        } else {
            wechatShareButton.setVisibility(View.VISIBLE);   //设置可见
            wechatLineButton.setVisibility(View.VISIBLE);
        }
        if (AppUtils.getInstalledPackage("com.tencent.mobileqq", MoApplication.getInstance()) == null) {
            qqShareButton.setVisibility(View.GONE);   //设置不可见
        } else {
            qqShareButton.setVisibility(View.VISIBLE);   //设置可见
        }
        //微博未安装
        if (AppUtils.getInstalledPackage("com.sina.weibo", MoApplication.getInstance()) == null) {
            weiboButton.setVisibility(View.GONE);
        } else {
            weiboButton.setVisibility(View.VISIBLE);
        }
        if (AppUtils.getInstalledPackage("com.immomo.momo", MoApplication.getInstance()) == null) {
            momoButton.setVisibility(View.GONE);
        } else {
            momoButton.setVisibility(View.VISIBLE);
        }
        if (AppUtils.getInstalledPackage("com.alibaba.android.rimet", MoApplication.getInstance()) == null) {
            dingdingButton.setVisibility(View.GONE);
        } else {
            dingdingButton.setVisibility(View.VISIBLE);
        }
    }

    //绑定点击事件
    private void bindClickListeners() {
        // All share buttons route to this activity's onClick, which switches on the view id.
        wechatShareButton.setOnClickListener(this);
        qqShareButton.setOnClickListener(this);
        moreShareButton.setOnClickListener(this);
        wechatLineButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        momoButton.setOnClickListener(this);
        dingdingButton.setOnClickListener(this);
        //监听viewpager
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps currentPosition in step with the visible page so that share clicks pick
                // the right URL.
                currentPosition = position;
                //判断是不是第一页或者是最后一页
                if (position == 0) {
                    isFirstPage = true;
                    isLastPage = false;
                } else if (position == imageUrls.size() - 1) {
                    isLastPage = true;
                    isFirstPage = false;
                } else {
                    isLastPage = false;
                    isFirstPage = false;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Shows an edge toast when the first or last page is dragged and does not move:
                // offset 0 while scrollState is 1. For example, dragging left on page 0 gives
                // positionOffsetPixels 0 during the drag.
                LogUtils.d("EmojiShare", "测试滑动:onPageScrolled");
                //获取当前的值
                if (currentPosition == 0) {
                    //当前是第一页
                    if (positionOffsetPixels == 0 && scrollState == 1) {
                        AppUtils.showToast("这已经是第一张表情了");
                    }
                } else if (currentPosition == imageUrls.size() - 1) {
                    //当前是最后一页
                    if (positionOffsetPixels == 0 && scrollState == 1) {
                        AppUtils.showToast("这已经是最后一张表情了");
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LogUtils.d("EmojiShare", "测试滑动:onPageScrollStateChanged:" + state);
                scrollState = state;
            }
        });

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // For each target, the per-target message is queued before getImageFile runs. getImageFile
        // then resets isDownloaded to false, so that message only shows the loading dialog. The
        // actual share happens when message 3 arrives, either queued at once for a cached file or
        // sent later by the download thread.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.iv_share_wechat:
                //分享到微信
                if (AppUtils.getInstalledPackage("com.tencent.mm", MoApplication.getInstance()) == null) {
                    Toast.makeText(this, "微信尚未安装", Toast.LENGTH_SHORT).show();
                } else {
                    shareTarget = "wechat";
                    handler.sendEmptyMessage(2);
                }
                getImageFile(imageUrls.get(currentPosition));
                break;
            case R.id.iv_share_wechat_line:
                //分享到微信朋友圈
                shareTarget = "wechat_line";
                handler.sendEmptyMessage(5);
                getImageFile(imageUrls.get(currentPosition));
                break;
            case R.id.iv_share_qq:
                //分享到qq
                shareTarget = "qq";
                handler.sendEmptyMessage(1);
                getImageFile(imageUrls.get(currentPosition));
                break;
            case R.id.iv_share_weibo:
                //分享到微博
                shareTarget = "weibo";
                handler.sendEmptyMessage(6);
                getImageFile(imageUrls.get(currentPosition));
                break;
            case R.id.iv_share_momo:
                //分享到陌陌
                shareTarget = "momo";
                handler.sendEmptyMessage(8);
                getImageFile(imageUrls.get(currentPosition));
                break;
            case R.id.iv_share_dingding:
                //分享钉钉
                shareTarget = "dingding";
                handler.sendEmptyMessage(7);
                getImageFile(imageUrls.get(currentPosition));
                break;
            case R.id.iv_share_more:
                //分享到其他
                shareTarget = "system";
                handler.sendEmptyMessage(4);
                getImageFile(imageUrls.get(currentPosition));
                break;

        }

    }

    @Instrumented
    @Override
    protected void onNewIntent(Intent intent) {
        // Reuses this instance for a new URL set. It refills the same list object the adapter
        // reads, then resets the share state.
        VdsAgent.onNewIntent(this, intent);
        if (intent != null) {
            // clear/addAll keeps the list instance that ImagePagerAdapter holds a reference to
            // through the field.
            imageUrls.clear();
            imageUrls.addAll(intent.getStringArrayListExtra("show_url"));
            currentPosition = intent.getIntExtra("show_url_position", 0);
            title = intent.getStringExtra("show_url_title");
            shareType = intent.getStringExtra("show_url_type");
            if (TextUtils.isEmpty(shareType)) {
                shareType = "";
            }
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // Drops any half-finished share so that a late message 3 from the old list has no target
        // to act on.
        isDownloaded = false;
        shareTarget = "";
        // Since getItemPosition returns POSITION_NONE, this rebuilds every page before jumping to
        // the new position.
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    protected void onPause() {
        // Frees Glide's in-memory bitmaps whenever the activity leaves the foreground; the disk
        // cache is untouched.
        Glide.get((Context) this).clearMemory();
        super.onPause();
    }

    private static String buildTransactionId(String type) {
        // Builds a unique request tag from the type plus the current millis; for example "img" at
        // millis 12345 gives "img12345", and a null type gives just "12345".
        return ((type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the visible page under "STATE_POSITION" in the saved state bundle.
        outState.putInt("STATE_POSITION", viewPager.getCurrentItem());
    }

    //分享图片给qq
    private void shareToQQ(String pathUrl) {
        // Shares a local image path via the `tencent` instance, using request type 5 and this
        // activity as host; the result arrives in QQShareListener.
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", pathUrl);
        params.putString("appName", "微Q快捷助手");
        params.putInt("req_type", 5);
        qqListener = new QQShareListener();
        tencent.shareToQQ(EmojiDetailShowAllHalfActivity.this, params, qqListener);
    }


    // 1:qq 2:微信 3:下载完成 4:系统 5:朋友圈 6:微博 7:钉钉 8:陌陌
    private Handler handler = new Handler() {
        // Message codes follow the comment above. Codes 1, 2 and 4–8 share immediately only if the
        // file is already downloaded; code 3 is sent when the file is ready and dispatches on
        // shareTarget.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (isDownloaded) {
                        shareToQQ(imageFile.getAbsolutePath());
                    } else {
                        loadingDialog.show();
                    }
                    break;
                case 2:
                    if (isDownloaded) {
                        if (imageFile.getAbsolutePath().endsWith("gif")) {
                            //gif动态图
                            shareToWeChat(imageFile,"img");
                        } else {
                            shareToApp(imageFile,"com.tencent.mm.ui.tools.ShareImgUI");
                        }
                    } else {
                        loadingDialog.show();
                    }
                    break;
                // Runs on the main thread after the cache lookup or download finishes. Any file
                // rename posted earlier by the download thread has already run, because posts to
                // the same looper run in order.
                case 3:
                    isDownloaded = true;
                    loadingDialog.dismiss();
                    if (shareTarget.equals("wechat")) {
                        // Chooses the emoji path when the file name ends in "gif"; after a non-gif
                        // download imageFile ends in ".jpg" and goes through the image-share
                        // activity instead.
                        if (imageFile.getAbsolutePath().endsWith("gif")) {
                            //gif动态图
                            shareToWeChat(imageFile,"img");
                        } else {
                            shareToApp(imageFile,"com.tencent.mm.ui.tools.ShareImgUI");
                        }
                    } else if (shareTarget.equals("qq")) {
                        shareToQQ(imageFile.getAbsolutePath());
                    } else if (shareTarget.equals("system")) {
                        shareImageBySystem(imageFile);
                    } else if (shareTarget.equals("wechat_line")) {
                        //分享微信朋友圈
                        shareToApp(imageFile,"com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    } else if (shareTarget.equals("weibo")) {
                        //分享微博
                        shareToApp(imageFile,"com.sina.weibo.composerinde.ComposerDispatchActivity");
                    } else if (shareTarget.equals("momo")) {
                        //分享陌陌
                        shareToApp(imageFile, "com.immomo.momo.feed.activity.SharePublishFeedActivity");
                    } else if (shareTarget.equals("dingding")) {
                        //分享钉钉
                        shareToApp(imageFile,"com.alibaba.android.rimet.biz.BokuiActivity");
                    }
                    break;
                case 4:
                    //直接分享到系统
                    if (isDownloaded) {
                        shareImageBySystem(imageFile);
                    } else {
                        loadingDialog.show();
                    }
                    break;
                case 5:
                    //分享微信朋友圈
                    if (isDownloaded) {
                        shareToApp(imageFile,"com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    } else {
                        loadingDialog.show();
                    }
                    break;
                case 6:
                    //分享微博
                    if (isDownloaded) {
                        shareToApp(imageFile,"com.sina.weibo.composerinde.ComposerDispatchActivity");
                    } else {
                        loadingDialog.show();
                    }
                    break;
                case 7:
                    //分享钉钉
                    if (isDownloaded) {
                        shareToApp(imageFile,"com.alibaba.android.rimet.biz.BokuiActivity");
                    } else {
                        loadingDialog.show();
                    }
                    break;
                case 8:
                    //分享陌陌
                    if (isDownloaded) {
                        shareToApp(imageFile, "com.immomo.momo.feed.activity.SharePublishFeedActivity");
                    } else {
                        loadingDialog.show();
                    }
                    break;

            }

        }
    };


    /**
     * Upper-case hex with two digits per byte; for example {0x0A, 0xFF} gives "0AFF". Null or
     * empty input returns null.
     */
    private String bytesToHex(byte[] bytes) {
        String result = null;
        StringBuilder builder = new StringBuilder();
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF turns negative Java bytes into 0–255, so 0xFF becomes "FF"
                // rather than a sign-extended value.
                String index = Integer.toHexString(bytes[i] & 0xFF).toUpperCase();
                if (index.length() < 2) {
                    builder.append(0);
                }
                builder.append(index);
            }
            result = builder.toString();
        }
        return result;
    }




    /**
     * 调用系统分享模块，分享图片
     */
    private void shareImageBySystem(File file) {
        Uri imageUri = Uri.fromFile(file);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");
        // NEW_TASK is required because the activity is started from the application context, which
        // has no task of its own.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MoApplication.getInstance().startActivity(shareIntent);
    }


    /**
     * 分享到指定app，key为目标Activity类名中包含的字符串
     */
    public void shareToApp(File file,String key) {
        Uri imageUri;
        Intent intent = new Intent(Intent.ACTION_SEND);
        // NEW_TASK is needed because startActivity is called on the application context, not on
        // this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setType("image/*");
        imageUri = Uri.fromFile(file);
        PackageManager packageManager = MoApplication.getInstance().getPackageManager();
        List<ResolveInfo> arrayList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!arrayList.isEmpty()) {
            boolean isFlag = false;
            for (ResolveInfo resolveInfo : arrayList) {
                LogUtils.i("EmojiShare", "测试分享:" + resolveInfo.activityInfo.name);
                if (resolveInfo.activityInfo.name.contains(key)) {
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    intent.setPackage(resolveInfo.activityInfo.packageName);
                    // Setting both package and class name sends the intent straight to the matched
                    // activity with no chooser.
                    intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    isFlag = true;
                    break;
                }

            }
            if (!isFlag) {
                return;
            }
            MoApplication.getInstance().startActivity(intent);
        }
    }

    /**
     * @param url-要下载图片的链接
     * @param file-要保存的目标文件地址
     * @param type-类型
     * @return 返回文件内容缓存时间
     */
    public long downloadImage(String url, File file, String type) {
        // Runs on a background thread. It writes the body to file, checks the first three bytes to
        // decide the type, may rewrite small images, and sends message 3 when done. It returns -1
        // if an exception is thrown, 0 on a non-200 response, and otherwise the expiry time.
        long cacheTime = -1;
        FileOutputStream outputStream = null;
        HttpURLConnection conn = null;
        try {
            URL downUrl = new URL(url);
            outputStream = new FileOutputStream(file);
            conn = (HttpURLConnection) downUrl.openConnection();
            // Connect and read each time out after 5000 ms, and the failure then goes to the catch
            // block below.
            conn.setConnectTimeout(5 * 1000);   //5秒后超时
            conn.setReadTimeout(5 * 1000);
            conn.connect();
            if (200 == conn.getResponseCode()) {
                BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());
                cacheTime = conn.getExpiration();
                // An Expires value in the past, including 0 when the header is absent, is replaced
                // by now plus 40000 ms.
                if (cacheTime < System.currentTimeMillis()) {
                    cacheTime = System.currentTimeMillis() + 40000L;
                }
                long fileSize = conn.getContentLength();
                long bytes = 0;
                byte[] bs = new byte[1024 * 4];
                int len;
                //先读取文件头写入，再读取剩余内容
                BufferedOutputStream bos = new BufferedOutputStream(outputStream);
                // The first three bytes are written to the file before the main loop so they are
                // not lost; their hex form is what detectImageType compares.
                byte[] buff = new byte[3];
                // 先读取一部分，进行筛选
                bos.write(buff, 0, inputStream.read(buff, 0, buff.length));
                String fileheader = bytesToHex(buff);
                //读取整个文件
                while ((len = inputStream.read(bs)) != -1) {
                    bos.write(bs, 0, len);
                    bytes += len;
                }
                bos.flush();
                bos.close();
                inputStream.close();
                //根据文件头判断文件类型
                String filetype = detectImageType(fileheader);
                // Only a "gif" result keeps the ".gif" path; any other result, including null,
                // goes to the rename-to-jpg branch.
                if ("gif".equals(filetype)) {
                    //获取gif图片尺寸
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    //2.让decode方法为我们只解析边缘
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    int height = options.outHeight;
                    int width = options.outWidth;
                    // Both dimensions must be under 200 px; a 150×300 gif is left as downloaded.
                    if (height < 200 && width < 200) {
                        //只有小图才进行处理
                        //先将gif图进行解析
                        GifDecoder decoder = new GifDecoder();
                        GifEncoder encoder = new GifEncoder();

                        //创建一个新的编码文件
                        File encodeFile = new File(file.getAbsolutePath() + ".1");
                        // Frames are re-encoded into a sibling file named with a ".1" suffix, so
                        // the original stays readable while the decoder reads it.
                        encoder.start(encodeFile.getAbsolutePath());

                        BufferedInputStream input = new BufferedInputStream(new FileInputStream(file));
                        decoder.read(input);
                        Matrix matrix = new Matrix();
                        for (int i = 0; i < decoder.getFrameCount(); i++) {
                            LogUtils.d("EmojiShare", "测试动态图解析:" + i);
                            Bitmap b = decoder.getFrame(i);
                            // Every frame is stretched to 250×250, so the aspect ratio is not
                            // kept; each frame keeps its original delay.
                            Bitmap bmp = Bitmap.createScaledBitmap(b, 250, 250, true);
                            encoder.addFrame(bmp);
                            encoder.setDelay(decoder.getDelay(i));
                        }
                        //完成
                        input.close();
                        encoder.finish();
                        //替换文件
                        file.delete();
                        // The re-encoded file takes the original name, so imageFile still points
                        // at the right path when message 3 arrives.
                        encodeFile.renameTo(file);
                        handler.sendEmptyMessage(3);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    //非gif图片改存为jpg文件
                    String[] imageSplit = url.split("\\/");
                    // Default name used only if the split returns nothing; the same name rule as
                    // getImageFile keeps the paths in step.
                    String filename = " ";
                    if (imageSplit.length > 0) {
                        String[] s1 = imageSplit[imageSplit.length - 1].split("\\.");
                        filename = s1[0];
                    }
                    // Same name rule and shareType tag as getImageFile's jpg check, so the next
                    // share of this URL finds this file and skips the download.
                    File realFile = new File(Environment.getExternalStorageDirectory(), "/imageCache2/emoji/" + filename + "@%" + shareType + ".jpg");
                    file.renameTo(realFile);
                    final File downloadedFile = file;
                    final File renamedFile = realFile;
                    // imageFile is swapped only if it still names the downloaded file, so a newer
                    // share that has already changed imageFile is not overwritten. This post is
                    // queued before message 3 and therefore runs first.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadedFile.equals(imageFile)) {
                                imageFile = renamedFile;
                            }
                        }
                    });
                    //2.让decode方法为我们只解析边缘
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(realFile.getAbsolutePath(), options);
                    int height = options.outHeight;
                    int width = options.outWidth;
                    // Small images are upscaled through Glide into a 200×200 target and saved
                    // again as JPEG at quality 100; larger ones are shared as they are.
                    if (height < 200 && width < 200) {
                        //小图缩放后重新保存
                        try {
                            // get() blocks until Glide finishes decoding, which is allowed only
                            // because this method runs off the main thread.
                            Bitmap b = Glide.with(this)
                                    .load(realFile.getAbsolutePath())
                                    .asBitmap()
                                    .dontAnimate()
                                    .into(200, 200)
                                    .get();
                            //缩放完成之后清除原始图片内容
                            realFile.delete();
                            FileOutputStream outputStream1 = new FileOutputStream(realFile);
                            BufferedOutputStream outputStream2 = new BufferedOutputStream(outputStream1);
                            b.compress(Bitmap.CompressFormat.JPEG, 100, outputStream2);
                            outputStream2.flush();
                            outputStream2.close();
                            handler.sendEmptyMessage(3);
                        } catch (Exception e) {
                            //缩放出错，退出分享
                            e.printStackTrace();
                            realFile.delete();
                            loadingDialog.dismiss();
                            Toast.makeText(MoApplication.getInstance(), "分享失败，网络不太给力~", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        handler.sendEmptyMessage(3);
                    }
                }
            } else {
                // A non-2xx or other non-200 status deletes the cached file so the next share
                // retries the download.
                imageFile.delete();
                loadingDialog.dismiss();
                Toast.makeText(MoApplication.getInstance(), "分享失败，网络不太给力~", Toast.LENGTH_SHORT).show();
                cacheTime = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Posted to the main thread; the delete removes the partial file, so the exists()
            // checks in getImageFile do not treat it as a cached copy.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    imageFile.delete();
                    loadingDialog.dismiss();
                    Toast.makeText(MoApplication.getInstance(), "分享失败，网络不太给力~", Toast.LENGTH_SHORT).show();
                }
            });
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return cacheTime;
    }

    //获取保存的文件
    public File getImageFile(final String url) {
        // Resolves url to a local cache file and leaves message 3 or a download in flight. The
        // returned File is the ".gif" path before any download has run, and the download thread
        // may later rename it to ".jpg".
        isDownloaded = false;
        // A URL that is already a local file inside the emoji cache directory is shared directly;
        // the canonical-path check keeps paths that only contain the folder name from matching.
        if (url.contains("/imageCache2/emoji/") && isInEmojiDir(new File(url))) {
            //接收到的文件本身缓存就已经被下载好了。
            imageFile = new File(url);
            handler.sendEmptyMessage(3);
        } else {
            // Cache name is the last path segment up to its first dot plus "@%" and shareType; for
            // example ".../a/smile.gif" with shareType "" gives "smile@%.gif" under
            // /imageCache2/emoji.
            String[] imageSplit = url.split("\\/");
            String filename = " ";
            if (imageSplit.length > 0) {
                String[] s1 = imageSplit[imageSplit.length - 1].split("\\.");
                filename = s1[0];
            }
            String[] split1 = url.split("\\.");
            String imageType = split1[split1.length - 1];
            //判断文件夹是否存在
            File emojiDir = new File(Environment.getExternalStorageDirectory(), "/imageCache2/emoji");
            if (!emojiDir.exists()) {
                emojiDir.mkdirs();
            }
            // Every download first targets the ".gif" name; non-gif content is renamed to ".jpg"
            // after the header check.
            imageFile = new File(Environment.getExternalStorageDirectory(), "/imageCache2/emoji/" + filename + "@%" + shareType + ".gif");
            LogUtils.i("ShowImageWebView", "图片目录:" + imageFile.getAbsolutePath());
            if (imageFile.exists()) {
                //已经下载
                handler.sendEmptyMessage(3);
            } else {
                //检测jpg文件是否存在
                File jpgFile = new File(Environment.getExternalStorageDirectory(), "/imageCache2/emoji/" + filename + "@%" + shareType + ".jpg");
                // A previous non-gif download of the same URL and shareType left a ".jpg", which
                // is reused instead of downloading again.
                if (jpgFile.exists()) {
                    imageFile = jpgFile;
                    handler.sendEmptyMessage(3);
                } else {
                    //不存在文件，请求网络下载文件
                    new Thread() {
                        // The network download runs on its own thread; downloadImage reports back
                        // through handler messages and posts.
                        @Override
                        public void run() {
                            super.run();
                            //下载文件
                            downloadImage(url, imageFile, "wechat");
                        }
                    }.start();
                }
            }
        }
        return imageFile;
    }

    //判断文件是否位于表情缓存目录内
    private static boolean isInEmojiDir(File file) {
        // Compares canonical paths so ".." segments and links are resolved first. The trailing
        // separator stops a sibling such as ".../emoji2/x" from counting as inside ".../emoji".
        try {
            String base = new File(Environment.getExternalStorageDirectory(), "/imageCache2/emoji").getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    //分享图片给微信
    public void shareToWeChat(File file,String type) {
        // Decodes the whole file first only to check that it is a readable image; an unreadable
        // file is deleted so the next share downloads it again.
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.toString());
            if (bitmap == null) {
                Toast.makeText(this, "图片损坏", Toast.LENGTH_SHORT).show();
                file.delete();
            } else {
                WXEmojiObject emoji = new WXEmojiObject();
                //得到图片的本地地址
                emoji.setEmojiPath(file.getAbsolutePath());
                //设置微信附加消息，以及缩略图
                final WXMediaMessage msg = new WXMediaMessage(emoji);
                msg.mediaObject = emoji;
                // The thumbnail is forced to 200×200 whatever the source aspect ratio is.
                Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
                msg.setThumbImage(thumb);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = msg;  //微信消息
                // Scene is set to 0 and the transaction tag is built from type plus the current
                // time; the sendReq result is only logged.
                req.scene = 0;
                req.transaction = buildTransactionId(type); //分享会话
                boolean sendResult = wxApi.sendReq(req);
                LogUtils.i("ShowImageWebView", "分享结果:" + sendResult);
            }
        }
    }


    // 判断文件类型
    public String detectImageType(String fileheader) {
        // Maps the three-byte hex header from bytesToHex to a type label by exact string match;
        // any header not listed returns null.
        String type = null;
        if ("FFD8FF".equals(fileheader)) {
            type = "jpg";
        } else if ("FFD8FF".equals(fileheader)) {
            type = "jpg";
        } else if ("89504E".equals(fileheader)) {
            type = "jpg";
        } else if ("000000".equals(fileheader)) {
            type = "mp4";
        } else if ("474946".equals(fileheader)) {
            type = "gif";
        } else if ("424D".equals(fileheader)) {
            type = "jpg";  //BMP
        } else if ("474946".equals(fileheader)) {
            type = "474946";

        }
        return type;
    }

}
