/*
 * Shows the images from a URL list passed in the Intent in a swipeable pager, and shares the image
 * on the current page to one of several apps. A share button sets shareType, posts a message to
 * handler and calls prepareEmojiFile. prepareEmojiFile either reuses a file already under
 * imageCache2/emoji or starts a thread that runs downloadImage. When the file is ready, message 3
 * sets imageReady and picks shareToWechat, shareToQq, shareToSystem or shareToApp according to
 * shareType. The state these steps share is emojiFile, imageReady, shareType and position, which
 * the pager listener keeps equal to the selected page.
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
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.gif.GifDecoder;
import com.zalvadex.magicstick.utils.gif.GifEncoder;
import com.zalvadex.magicstick.view.LoadingDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 后台配图展示页面-缩放模式
 * Intent数据：
 *  (ArrayList<String>)show_url:配图数组;
 *  (int)show_url_position:点击的那个位置；
 *  (String)show_url_title：标题；
 *  (String)show_url_type：大图的类型（头像/表情）
 */
public class EmojiDetailShowAllActivity extends Activity implements View.OnClickListener {
    private ImageView backButton;
    private List<String> showUrls;//配图数组
    private TextView titleView;
    /**配图ViewPager*/
    private ViewPager viewPager;
    private ShowAllAdapter adapter;
    private int position;//表情位置
    private String title;//标题
    private String showType;//配图类型
    private ImageView shareWechatView;//微信分享按钮
    private ImageView shareQqView;
    private ImageView shareMoreView;
    private ImageView shareWechatLineView;
    private ImageView shareWeiboView;
    private ImageView shareMomoView;
    private ImageView shareDingdingView;
    /**
     * File that the current share targets. prepareEmojiFile replaces it, and every share call and
     * every failure path reads it, so it must be set before message 3 is handled.
     */
    private File emojiFile;//分享图片File
    private LoadingDialog loadingDialog;
    /**
     * prepareEmojiFile clears this at its start and only message 3 sets it; while it is false, the
     * button messages only show the loading dialog.
     */
    private boolean imageReady;//图片是否准备好了
    /**
     * Set before prepareEmojiFile is called, so by the time message 3 arrives it names the button
     * that asked for this file.
     */
    private String shareType;//点击的按钮：wechat/qq/system/wechat_line/weibo/momo/dingding    分享类型，按钮点击后确定，图片准备好后通过shareType判断分享到哪里
    private IWXAPI wxApi;//微信分享API
    private boolean isFirstPage,isLastPage;//是否为第一页，是否为最后一页
    private int scrollState;//滑动状态:0-静止，1-拖动，2-中途松手，又自动滑到体定位置
    private QqShareListener qqListener;//qq分享回调
    /**
     * Runs on the main looper, so a message posted from onClick is handled only after onClick
     * returns, which is after prepareEmojiFile has reset imageReady. Messages 1, 2 and 4 to 8 come
     * from the buttons; message 3 comes from prepareEmojiFile or the download thread and performs
     * the share.
     */
    private Handler handler = new Handler() {//数据处理
        @Override
        public void handleMessage(Message msg) {//处理数据
            super.handleMessage(msg);
            switch (msg.what){
                case 1://qq分享
                    // When onClick sends this, prepareEmojiFile has already set imageReady to
                    // false in the same click, so this shows the dialog and the share itself
                    // happens in message 3.
                    if(imageReady){
                        shareToQq(emojiFile.getAbsolutePath());
                    }else{
                        loadingDialog.show();
                    }
                    break;
                case 2://微信好友分享
                    if(imageReady){
                        shareToWechat(emojiFile, "img");
                    }else{
                        loadingDialog.show();
                    }
                    break;
                // The dialog opened by the button message is closed here. Then shareType decides
                // the target; the empty string set by initData and onNewIntent matches no branch,
                // so nothing is shared.
                case 3://图片准备好了
                    imageReady=true;
                    loadingDialog.dismiss();
                    if(shareType.equals("wechat")){//点过微信分享按钮
                        shareToWechat(emojiFile, "img");
                    }else if(shareType.equals("qq")){//点过qq分享按钮
                        shareToQq(emojiFile.getAbsolutePath());
                    }else if(shareType.equals("system")){//点过了更多按钮
                        shareToSystem(emojiFile);
                    }else if(shareType.equals("wechat_line")){//点过了微信朋友圈
                        // These class-name fragments are matched as substrings by shareToApp, and
                        // the same strings appear again in cases 5 to 8; keep both places in step.
                        shareToApp(emojiFile, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    }else if(shareType.equals("weibo")){//点过了微博分享
                        shareToApp(emojiFile, "com.sina.weibo.composerinde.ComposerDispatchActivity");
                    }else if(shareType.equals("momo")){//moMo分享
                        shareToApp(emojiFile, "com.immomo.momo.feed.activity.SharePublishFeedActivity");
                    }else if(shareType.equals("dingding")){//钉钉分享
                        shareToApp(emojiFile, "com.alibaba.android.rimet.biz.BokuiActivity");
                    }
                    break;
                case 4://系统分享（点击的更多）
                    if(imageReady){
                        shareToSystem(emojiFile);
                    }else{
                        loadingDialog.show();
                    }
                    break;
                case 5://微信朋友圈分享
                    if(imageReady){
                        shareToApp(emojiFile, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    }else{
                        loadingDialog.show();
                    }
                    break;
                case 6://微博分享
                    if(imageReady){
                        shareToApp(emojiFile, "com.sina.weibo.composerinde.ComposerDispatchActivity");
                    }else{
                        loadingDialog.show();
                    }
                    break;
                case 7://钉钉分享
                    if(imageReady){
                        shareToApp(emojiFile, "com.alibaba.android.rimet.biz.BokuiActivity");
                    }else{
                        loadingDialog.show();
                    }
                    break;
                case 8://moMo分享
                    if(imageReady){
                        shareToApp(emojiFile, "com.immomo.momo.feed.activity.SharePublishFeedActivity");
                    }else{
                        loadingDialog.show();
                    }
                    break;
            }
        }
    };

    /**
     * 字节数组转十六进制字符串
     */

    private String bytesToHex(byte[] bytes) {
        // Each byte is masked with 0xFF so negative bytes become 0 to 255, and a single hex digit
        // gets a leading 0; for example {0x0A, (byte) 0xFF} gives "0AFF". Null or empty input
        // returns null, which detectImageType treats as no match.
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
     * 初始化view
     */

    private void initViews() {
        // setStatusBarColor checks the same version again; below KitKat the status bar is left as
        // it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarColor(this, Color.parseColor("#ffe11b"));
        }

        // All of these lookups must finish before initData, which calls updateShareButtons and
        // setAdapter on these fields.
        viewPager = (ViewPager) findViewById(R.id.vp_emoji_show);
        shareWechatView = (ImageView) findViewById(R.id.iv_share_wechat);
        shareQqView = (ImageView) findViewById(R.id.iv_share_qq);
        shareMoreView = (ImageView) findViewById(R.id.iv_share_more);
        shareWechatLineView = (ImageView) findViewById(R.id.iv_share_wechat_line);
        shareWeiboView= (ImageView) findViewById(R.id.iv_share_weibo);
        shareMomoView = (ImageView) findViewById(R.id.iv_share_momo);
        shareDingdingView= (ImageView) findViewById(R.id.iv_share_dingding);
        backButton = (ImageView) findViewById(R.id.img_back);
        titleView = (TextView) findViewById(R.id.tv_emoji_title);

    }

    /**
     * 系统分享
     */

    private void shareToSystem(File file) {
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MoApplication.getInstance().startActivity(intent);
    }
    
    /**
     * statusbar的高度,创建statusBarView需要用到
     */

    private View createStatusBarView(Activity activity, int color) {
        // Reads the platform dimension status_bar_height, so the coloured view is exactly as tall
        // as the real status bar and as wide as its parent.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int result = activity.getResources().getDimensionPixelSize(resourceId);
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, result);
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(color);
        return statusBarView;
    }

    /**
     * 初始化数据
     */

    private void initData() {
        // Hides or shows the share buttons according to which apps are installed, so the views
        // from initViews must already exist. A missing showType becomes an empty string, so the
        // cache file name built in prepareEmojiFile gets an empty part instead of the text null.
        updateShareButtons();
        Intent intent = getIntent();
        if (intent != null) {
            showUrls = intent.getStringArrayListExtra("show_url");
            position = intent.getIntExtra("show_url_position", 0);
            title = intent.getStringExtra("show_url_title");
            showType = intent.getStringExtra("show_url_type");
            if(TextUtils.isEmpty(showType)){
                showType="";
            }
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        loadingDialog = new LoadingDialog(this);
        imageReady = false;
        shareType = "";
        // wxApi is created and registered once here and used later by shareToWechat.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        adapter=new ShowAllAdapter();
        viewPager.setAdapter(adapter);
        // The page change listener is only added later in setListeners, so this jump does not pass
        // through onPageSelected; position keeps the value read from the Intent.
        viewPager.setCurrentItem(position);
        LogUtils.debug("hlb","测试跳转:"+position);
    }

    private static String buildTransactionId(String type) {

        // For example "img" gives "img" followed by the current milliseconds; a null type gives
        // only the milliseconds.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void updateShareButtons(){

        // A button is visible only if AndroidUtils finds a launcher activity for its package. The
        // more button is not touched here and stays as the layout defines it.
        if (AndroidUtils.getLauncherActivity("com.tencent.mm", MoApplication.getInstance()) == null) {//微信不存在时
            shareWechatView.setVisibility(View.GONE);
            shareWechatLineView.setVisibility(View.GONE);
        }else{//微信存在时
            shareWechatView.setVisibility(View.VISIBLE);
            shareWechatLineView.setVisibility(View.VISIBLE);
        }
        if (AndroidUtils.getLauncherActivity("com.tencent.mobileqq", MoApplication.getInstance()) == null) {//qq不存在时
            shareQqView.setVisibility(View.GONE);
        }else{//qq存在时
            shareQqView.setVisibility(View.VISIBLE);
        }
        if (AndroidUtils.getLauncherActivity("com.sina.weibo", MoApplication.getInstance()) == null) {//微博不存在时
            shareWeiboView.setVisibility(View.GONE);
        }else{//微博存在时
            shareWeiboView.setVisibility(View.VISIBLE);
        }
        if (AndroidUtils.getLauncherActivity("com.immomo.momo", MoApplication.getInstance()) == null) {//moMo不存在时
            shareMomoView.setVisibility(View.GONE);
        } else {//momo存在时
            shareMomoView.setVisibility(View.VISIBLE);
        }
        if (AndroidUtils.getLauncherActivity("com.alibaba.android.rimet", MoApplication.getInstance()) == null) {//钉钉不存在时
            shareDingdingView.setVisibility(View.GONE);
        } else {//钉钉存在时
            shareDingdingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置监听
     */

    private void setListeners() {
        shareWechatView.setOnClickListener(this);
        shareQqView.setOnClickListener(this);
        shareMoreView.setOnClickListener(this);
        shareWechatLineView.setOnClickListener(this);
        shareWeiboView.setOnClickListener(this);
        shareMomoView.setOnClickListener(this);
        shareDingdingView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int pagePosition, float positionOffset, int positionOffsetPixels) {
                LogUtils.debug("hlb","测试滑动:onPageScrolled");
                //在第一张或最后一张继续拖动时提示
                if(position==0){
                    if(positionOffsetPixels==0&&scrollState==1){
                        AndroidUtils.showToastOnUiThread("这已经是第一张表情了");
                    }
                }else if(position==showUrls.size()-1){
                    if(positionOffsetPixels==0&&scrollState==1){
                        AndroidUtils.showToastOnUiThread("这已经是最后一张表情了");
                    }
                }
            }

            @Override
            public void onPageSelected(int index) {
                //表情的index
                position = index;
                if (index == 0) {
                    isFirstPage = true;
                    isLastPage = false;
                } else if (index == showUrls.size() - 1) {
                    isLastPage = true;
                    isFirstPage = false;
                } else {
                    isLastPage = false;
                    isFirstPage = false;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LogUtils.debug("hlb","测试滑动:onPageScrollStateChanged:"+state);
                //0-静止，
                //1-拖动,
                //2-中途松手，又自动滑到体定位置
                scrollState=state;
            }
        });

    }

    /**
     * 点击事件处理
     */

    @Override
    public void onClick(View v) {
        // Each share case sets shareType and posts its message before calling prepareEmojiFile
        // with the URL of the selected page, so message 3 knows where to send the file.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.iv_share_wechat://微信分享
                // shareType and message 2 are set only when a launcher activity is found; the file
                // preparation below runs in both cases.
                if (AndroidUtils.getLauncherActivity("com.tencent.mm", MoApplication.getInstance()) == null) {//微信不存在时
                    Toast.makeText(this, "微信尚未安装", Toast.LENGTH_SHORT).show();
                }else{//微信存在时
                    shareType="wechat";
                    handler.sendEmptyMessage(2);//微信分享
                }
                prepareEmojiFile(showUrls.get(position));
                break;
            case R.id.iv_share_qq://分享到qq
                shareType="qq";
                handler.sendEmptyMessage(1);
                prepareEmojiFile(showUrls.get(position));
                break;
            case R.id.iv_share_more:
                shareType = "system";
                handler.sendEmptyMessage(4);
                prepareEmojiFile(showUrls.get(position));
                break;
            case R.id.iv_share_wechat_line:
                shareType = "wechat_line";
                handler.sendEmptyMessage(5);
                prepareEmojiFile(showUrls.get(position));
                break;
            case R.id.iv_share_weibo:
                shareType="weibo";
                handler.sendEmptyMessage(6);
                prepareEmojiFile(showUrls.get(position));
                break;
            case R.id.iv_share_momo:
                shareType = "momo";
                handler.sendEmptyMessage(8);
                prepareEmojiFile(showUrls.get(position));
                break;
            case R.id.iv_share_dingding:
                shareType = "dingding";
                handler.sendEmptyMessage(7);
                prepareEmojiFile(showUrls.get(position));
                break;
        }
    }
    
    /**
     * 重写onCreate
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must be set before initViews, the views must exist before
        // initData, and the listeners come last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoji_one_show_all);
        initViews();
        initData();
        if (savedInstanceState != null) {//意外退出
            // A saved position overrides the one from the Intent, so a recreated activity returns
            // to the page the user was on.
            position=savedInstanceState.getInt("STATE_POSITION");
            viewPager.setCurrentItem(position);
        }
        setListeners();
    }
    
    /**
     * newIntent:更新数据
     */

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Depends on initData having filled showUrls; the existing list is refilled in place,
            // so the adapter keeps using the same object.
            showUrls.clear();
            showUrls.addAll(intent.getStringArrayListExtra("show_url"));
            position = intent.getIntExtra("show_url_position", 0);
            title = intent.getStringExtra("show_url_title");
            showType = intent.getStringExtra("show_url_type");
            if(TextUtils.isEmpty(showType)){
                showType="";
            }
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // Resets the share state. notifyDataSetChanged then rebuilds every page, because
        // getItemPosition returns POSITION_NONE while the list is not empty.
        imageReady = false;
        shareType = "";
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(position);
    }

    @Override
    protected void onPause() {
        // Drops Glide's memory cache each time the activity pauses; pages shown again reload from
        // Glide's disk cache, which holds the source data.
        Glide.get((Context) this).clearMemory();
        super.onPause();
    }

    /**
     * 保存状态
     */

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved from the pager itself and read back in onCreate as STATE_POSITION.
        outState.putInt("STATE_POSITION",viewPager.getCurrentItem());
    }

    private class ShowAllAdapter extends PagerAdapter{

        @Override
        public int getItemPosition(Object object) {
            //-2：POSITION_NONE，数据刷新时重建所有页面
            return showUrls.size()>0?POSITION_NONE:super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            return showUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The object returned by instantiateItem is the inflated view itself, so identity
            // comparison is enough.
            return view==o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is inflated for each page; Glide fills it asynchronously and shows the
            // placeholder shape until the image arrives.
            View view = View.inflate(EmojiDetailShowAllActivity.this, R.layout.pager_show_all_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_emoji_show);
            Glide.with(EmojiDetailShowAllActivity.this)
                    .load(showUrls.get(position))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate()
                    .placeholder(R.drawable.shape_banner)
                    .into(imageView);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * 下载图片到本地，尺寸过小的图片放大后再分享
     * 缓存都存在imageCache2/emoji中
     */

    public long downloadImage(String url, File file, String type) {
        // Returns -1 if any exception occurs and 0 if the response is not HTTP 200. Otherwise it
        // returns an expiry time at least 40 seconds ahead; for example, a missing Expires header
        // gives getExpiration 0, so the result becomes the current time plus 40000 ms.
        long expiration = -1;
        FileOutputStream fos1 = null;
        HttpURLConnection httpURLConnection = null;
        BufferedInputStream bufferedInputStream1 = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            URL myURL = new URL(url);
            fos1 = new FileOutputStream(file);
            //建立链接
            httpURLConnection = (HttpURLConnection) myURL.openConnection();
            // Connect and read each time out after 5 seconds; a timeout lands in the outer catch.
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.connect();
            if (HttpURLConnection.HTTP_OK == httpURLConnection.getResponseCode()) {
                bufferedInputStream1 = new BufferedInputStream(httpURLConnection.getInputStream());
                long timestamp = httpURLConnection.getExpiration();
                if (timestamp < System.currentTimeMillis()) {
                    timestamp = System.currentTimeMillis() + 1000 * 40;
                }
                expiration = timestamp;
                final long total = httpURLConnection.getContentLength();
                byte[] buffer = new byte[4096];
                int len;
                long downloadedBytes = 0;
                BufferedOutputStream bufferedOutputStream1 = new BufferedOutputStream(fos1);
                // The first three bytes are read on their own and written to the file before the
                // main loop, so the type check does not lose them. If the stream ends at once,
                // read returns -1, the write throws, and the outer catch handles it.
                byte[] header = new byte[3];
                bufferedOutputStream1.write(header, 0, bufferedInputStream1.read(header, 0, header.length));
                //根据文件头检测图片类型
                String type1 = detectImageType(bytesToHex(header));
                while ((len = bufferedInputStream1.read(buffer)) != -1) {
                    downloadedBytes += len;
                    bufferedOutputStream1.write(buffer, 0, len);
                }
                bufferedOutputStream1.flush();
                bufferedOutputStream1.close();
                bufferedInputStream1.close();
                if ("gif".equals(type1)) {//gif动图处理
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds only the width and height are read, and no pixels
                    // are allocated.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    int h = options.outHeight;
                    int w = options.outWidth;
                    // A GIF is upscaled only when both sides are under 200. For example, 120x90
                    // becomes 250x250 frames, so the aspect ratio is not kept; 120x300 is left as
                    // it is.
                    if (h < 200 && w < 200) {
                        GifDecoder gifDecoder = new GifDecoder();
                        GifEncoder gifEncoder = new GifEncoder();
                        // The encoder writes to a sibling file ending in .1. The original is
                        // deleted and the new file renamed over it only after finish, so the
                        // original stays in place until the new GIF is complete.
                        File tmpFile = new File(file.getAbsolutePath() + ".1");
                        gifEncoder.start(tmpFile.getAbsolutePath());
                        bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                        gifDecoder.read(bufferedInputStream);
                        Matrix scale = new Matrix();
                        for (int i = 0; i < gifDecoder.getFrameCount(); i++) {
                            LogUtils.debug("hlb", "测试动态图解析:" + i);
                            Bitmap bit = Bitmap.createScaledBitmap(gifDecoder.getFrame(i), 250, 250, true);
                            gifEncoder.addFrame(bit);
                            gifEncoder.setDelay(gifDecoder.getDelay(i));
                        }
                        bufferedInputStream.close();
                        gifEncoder.finish();
                        file.delete();
                        tmpFile.renameTo(file);
                        handler.sendEmptyMessage(3);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } else {//其他格式图片
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    int h = options.outHeight;
                    int w = options.outWidth;
                    if (h < 200 && w < 200) {
                        try {
                            // The blocking Glide get is possible here because downloadImage runs
                            // on the thread started by prepareEmojiFile. The result is a 200x200
                            // bitmap re-saved as JPEG quality 100 under the same file name.
                            Bitmap bitmap = Glide.with(this).load(file.getAbsolutePath()).asBitmap().dontAnimate().into(200, 200).get();
                            file.delete();
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
                            bufferedOutputStream.close();
                            handler.sendEmptyMessage(3);
                        } catch (Exception e) {
                            e.printStackTrace();
                            file.delete();
                            loadingDialog.dismiss();
                            Toast.makeText(MoApplication.getInstance(), "分享失败，网络不太给力~", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                }
            } else {//下载图片失败
                // Deletes emojiFile, which is the same file that prepareEmojiFile passed in, so an
                // incomplete download is not reused as cached.
                emojiFile.delete();
                loadingDialog.dismiss();
                Toast.makeText(MoApplication.getInstance(), "分享失败，网络不太给力~", Toast.LENGTH_SHORT).show();
                expiration = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This runs on the download thread, so the cleanup and the toast are posted to the
            // main looper; deleting the file keeps a failed download from being treated as cached
            // later.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    emojiFile.delete();
                    loadingDialog.dismiss();
                    Toast.makeText(MoApplication.getInstance(), "分享失败，网络不太给力~", Toast.LENGTH_SHORT).show();
                }
            });
        } finally {
            // Closes whichever streams are still open after an exception; closeQuietly skips
            // nulls.
            closeQuietly(bufferedInputStream);
            closeQuietly(bufferedInputStream1);
            closeQuietly(fos1);
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return expiration;
    }

    /**
     * 主方法：文件分享准备：返回生成的图片文件
     *
     * @param imageUrl 图片地址或本地缓存路径
     * @return 分享用的本地图片文件
     */
    public File prepareEmojiFile(final String imageUrl) {
        imageReady = false;//新图片准备好之前，按钮消息只显示加载框（否则会先分享上一次的图片）
        // A URL that already contains the cache directory is used directly as a local path and is
        // reported ready at once.
        if (imageUrl.contains("/imageCache2/emoji/")) {//已经是本地缓存的图片
            emojiFile = new File(imageUrl);
            handler.sendEmptyMessage(3);
            return emojiFile;
        }

        // For a path ending in /a/435gyu5b.jpg, the last segment gives the name 435gyu5b. If the
        // split yields no parts, which happens when the string has only slashes, the name stays a
        // single space.
        String[] paths = imageUrl.split("\\/");
        String name = " ";
        if (paths.length > 0) {
            name = paths[paths.length - 1].split("\\.")[0];//去掉后缀的图片名：435gyu5b
        }
        paths = imageUrl.split("\\.");
        String suffix = paths[paths.length - 1];//文件后缀：jpg
        File sdDir = new File(Environment.getExternalStorageDirectory(), "/imageCache2/emoji");
        if (!sdDir.exists()) {
            sdDir.mkdirs();
        }
        // The cache name always ends in .gif, whatever the image format. For example, 435gyu5b
        // with an empty showType gives 435gyu5b@%.gif, and each showType value gets its own cached
        // copy of the same image.
        File targetFile = new File(Environment.getExternalStorageDirectory(), "/imageCache2/emoji/" + name + "@%" + showType + ".gif");
        // showType comes from the Intent, so the resolved path is checked. A name that resolves
        // outside the emoji directory returns null and shows the failure toast.
        if (!isInsideDir(sdDir, targetFile)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                    Toast.makeText(MoApplication.getInstance(), "分享失败，网络不太给力~", Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }
        emojiFile = targetFile;
        LogUtils.debug("ShowImageWebView", "图片目录:" + emojiFile.getAbsolutePath());
        // An existing file is treated as ready without checking its contents; the failure paths in
        // downloadImage delete the file to keep this rule valid.
        if (emojiFile.exists()) {//目标文件存在
            handler.sendEmptyMessage(3);
        } else {
            // The download runs off the main thread, and its result reaches the UI only through
            // message 3 or the posted error Runnable.
            new Thread() {

                @Override
                public void run() {
                    super.run();
                    downloadImage(imageUrl, emojiFile, "wechat");
                }
            }.start();
        }
        return emojiFile;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The separator is appended so that a sibling such as emoji2 does not pass the prefix
            // test; an IOException counts as outside.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // Close failures are only printed and never passed to the caller.
                e.printStackTrace();
            }
        }
    }

    /**
     * 给statuebar设置颜色
     */

    public void setStatusBarColor(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            //1.通知栏透明化
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //2.添加simulatedStatusBarView
            View statusBarView = createStatusBarView(activity, statusColor);
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            decorView.addView(statusBarView);
            //3.内容顶部留出statusbar的高度
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            ViewGroup rootView = (ViewGroup) contentView.getChildAt(0);
            // fitsSystemWindows on the first child of the content view makes it pad its top by the
            // status bar height; this needs setContentView to have run first.
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    /**
     * 微信好友分享本地文件
     */

    public void shareToWechat(File imgFile, String type) {
        // Does nothing if the file is missing. A file that BitmapFactory cannot decode is deleted,
        // so the next share downloads it again.
        if (imgFile.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(imgFile.toString());
            if (bmp == null) {
                Toast.makeText(this, "图片损坏", Toast.LENGTH_SHORT).show();
                imgFile.delete();
                return;
            }
            WXEmojiObject emoji = new WXEmojiObject();
            emoji.setEmojiPath(imgFile.getAbsolutePath());
            WXMediaMessage msg = new WXMediaMessage(emoji);
            msg.mediaObject = emoji;
            // A 50x50 scaled copy is used as the message thumbnail, while the emoji itself is sent
            // by its file path.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 50, 50, true);
            msg.setThumbImage(thumbBmp);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            // The session scene sends the message to a single chat, and the transaction id built
            // from type labels the request.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.transaction = buildTransactionId(type);
            boolean result = wxApi.sendReq(req);
            LogUtils.debug("ShowImageWebView", "分享结果:" + result);
        }
    }

    /**
     * 根据文件流来检测文件类型
     */

    public String detectImageType(String hexString) {
        // Compares the six hex digits from bytesToHex with fixed prefixes. Only the "gif" result
        // changes what downloadImage does; null or any other result takes the non-GIF path.
        if ("FFD8FF".equals(hexString)) {
            return "jpg";
        } else if ("FFD8FF".equals(hexString)) {
            return "jpg";
        } else if ("89504E".equals(hexString)) {
            return "jpg";
        } else if ("000000".equals(hexString)) {
            return "mp4";
        } else if ("474946".equals(hexString)) {
            return "gif";
        } else if ("424D".equals(hexString)) {
            return "jpg";
        }else if ("474946".equals(hexString)) {
            return "474946";
        }
        return null;
    }

    /**
     * 分享到指定应用中类名包含className的分享页面
     */
    public void shareToApp(File file, String className) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("image/*");
        final Uri uri = Uri.fromFile(file);
        final PackageManager pm = MoApplication.getInstance().getPackageManager();
        List<ResolveInfo> matches = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // EXTRA_STREAM and the explicit component are set only on a match; with no match or no
        // handlers the method returns without starting anything or showing a message.
        if (!matches.isEmpty()) {
            boolean found = false;
            for (ResolveInfo info : matches) {
                LogUtils.debug("hlb", "测试分享:" + info.activityInfo.name);
                if (info.activityInfo.name.contains(className)) {
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setPackage(info.activityInfo.packageName);
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    found = true;
                    break;
                }
            }
            if (!found) {
                return;
            }
            MoApplication.getInstance().startActivity(intent);
        }
    }

    /**
     * QQ分享纯图片（本地路径）
     */
    private void shareToQq(String path) {
        Bundle bundle = new Bundle();
        // The local file path goes under imageLocalUrl; req_type and appName are passed to the QQ
        // SDK as they are.
        bundle.putString("imageLocalUrl", path);
        bundle.putString("appName", "微Q快捷助手");
        bundle.putInt("req_type", 5);
        // A new listener is created for each share and kept in qqListener while the SDK calls
        // back.
        qqListener = new QqShareListener();
        MoApplication.getInstance().tencent.shareToQQ(this, bundle, qqListener);
    }

    class QqShareListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            LogUtils.debug("hlb", "QQ分享成功");
        }

        @Override
        public void onError(final UiError uiError) {
            LogUtils.debug("hlb", "QQ分享失败:" + uiError.errorMessage);
            // Only an error whose message contains this text shows a toast; other errors are only
            // logged.
            if(uiError.errorMessage.contains("低版本手Q不支持该项功能")){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EmojiDetailShowAllActivity.this, "QQ版本过低或尚未安装", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onCancel() {

        }
    }
}
