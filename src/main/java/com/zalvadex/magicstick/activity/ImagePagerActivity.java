/*
 * Shows a list of image paths as swipeable, zoomable full-screen pages and lets the user share,
 * inspect or delete an image. onCreate finds the views, then reads the list and start page from
 * the launching intent (or takes WechatManagerActivity.cacheFiles when the manager type is 1) and
 * binds the pager adapter. A tap on a page stores that page in currentImagePath and currentIndex
 * and toggles the bottom bar together with full-screen mode; the share and detail buttons then act
 * on those fields. Each confirmed delete removes the entry from the list, posts DeletePictureEvent
 * at once and erases the file on a worker thread, and onDestroy reports all deletes again through
 * events.
 */
package com.zalvadex.magicstick.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.event.GridDeleteEvent;
import com.zalvadex.magicstick.event.SfsGridDeleteEvent;
import com.zalvadex.magicstick.event.DeletePicEvent;
import com.zalvadex.magicstick.event.DeletePictureEvent;
import com.zalvadex.magicstick.event.ChangeDataEvent;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.DateUtils;
import com.zalvadex.magicstick.utils.FileCopyUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.ShortcutHelper;
import com.zalvadex.magicstick.view.ChoiceDialog;
import com.zalvadex.magicstick.view.PermissionDialog2;
import com.zalvadex.magicstick.view.ShareActionSheet;
import com.zalvadex.magicstick.view.photoview.PhotoViewAttacher;
import com.zalvadex.magicstick.view.photoview.PhotoView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看器
 */

public class ImagePagerActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Paths of the images shown, one per page. When wechatManagerType is 1 this is the same list
     * object as WechatManagerActivity.cacheFiles, so removals made here also change that list.
     */
    private ArrayList<String> imageUrls;
    /**
     * Set by a tap on a page, and to the shown page when a delete is confirmed. After a swipe it
     * still names the last tapped page until then, and it stays null until the first tap.
     */
    private String currentImagePath;
    /**
     * This is the position of the last tapped page, not pager.getCurrentItem(), until a delete sets
     * it to the shown page. Share, detail and delete all act on it.
     */
    private int currentIndex;
    /**
     * Read from the extra "gride_postion"; the default -1 means onDestroy posts no grid event.
     */
    private int gridPosition;
    /**
     * Pager positions of the confirmed deletes, in order. Each is taken from the list as it stood
     * at that moment, so with five images, deleting position 2 twice records [2, 2], though the
     * second delete removed the image first at position 3.
     */
    private List<Integer> deletedIndexes;
    /**
     * Paths of the deleted images, in the same order as deletedIndexes; onDestroy passes them on
     * in DeletePicEvent when wechatManagerType is 1.
     */
    private List<String> deletedImagePaths;
    private IWXAPI wxApi;
    /**
     * Selects which grid event onDestroy posts: 1, 2 or 3; any other value posts none.
     */
    private int imageType;
    private int imageIndex;
    /**
     * 1 or 2 selects the DeletePicEvent that onDestroy sends; 1 also replaces imageUrls with
     * WechatManagerActivity.cacheFiles.
     */
    private int wechatManagerType;
    private ViewPager pager;
    private PhotoPagerAdapter pagerAdapter;
    private View bottomBar;
    private TextView shareButton;
    private TextView deleteButton;
    private TextView detailButton;

    /**
     * Must run after initViews because it binds the adapter to pager. The start page defaults to
     * 0, and the window starts in full-screen mode.
     */
    private void initData() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        if (getIntent() != null) {
            imageIndex = getIntent().getIntExtra("image_index", 0);
            imageUrls = getIntent().getStringArrayListExtra("image_urls");
            gridPosition = getIntent().getIntExtra("gride_postion", -1);
            imageType = getIntent().getIntExtra("image_type", 0);
            wechatManagerType = getIntent().getIntExtra("image_wechat_manager_type", 0);
        }
        // Type 1 ignores the intent's list and shows WechatManagerActivity.cacheFiles directly.
        if (wechatManagerType == 1) {
            imageUrls = WechatManagerActivity.cacheFiles;
        }
        deletedIndexes = new ArrayList<Integer>();
        deletedImagePaths = new ArrayList<String>();
        pagerAdapter = new PhotoPagerAdapter();
        pager.setAdapter(pagerAdapter);
        // After a recreation, onCreate replaces this start page with the saved position.
        pager.setCurrentItem(imageIndex);
        setFullScreen(true);
    }
    private void setFullScreen(boolean flag) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (flag) {
            // Only the full-screen bits are switched, so flags added earlier with addFlags are kept
            // in either branch.
            params.flags = (params.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
                    & (~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            // Showing the bar leaves full screen: FORCE_NOT_FULLSCREEN is set and FULLSCREEN is
            // cleared, while LAYOUT_IN_SCREEN stays set in both modes.
            params.flags = (params.flags | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
                    & (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Writing the params back makes the window apply the changed flags.
        getWindow().setAttributes(params);
    }

    private void initViews() {
        pager = (ViewPager) findViewById(R.id.pager);
        bottomBar = findViewById(R.id.ll_buttom_select);
        shareButton = (TextView) findViewById(R.id.tv_share);
        deleteButton = (TextView) findViewById(R.id.tv_delete);
        detailButton = (TextView) findViewById(R.id.tv_detail);
        // setStatusBarColor needs API 21, so it runs only above 20, and it has no effect unless
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT > 20) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.main_color_blue));
        }
    }

    private void bindClickListeners() {
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
    }


    /**
     * Builds one PhotoView page per entry of imageUrls, loads the image with Glide and attaches a
     * tap listener that records the page and toggles the bottom bar.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getItemPosition(Object object) {
            // While any image is left, every page reports POSITION_NONE, so notifyDataSetChanged
            // after a delete destroys and rebuilds all pages. This matters because each page's tap
            // listener holds the position it was built with, and positions shift after a removal.
            if (imageUrls.size() > 0) {
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = View.inflate(ImagePagerActivity.this, R.layout.pager_image_item, null);
            PhotoView imageView = (PhotoView) view.findViewById(R.id.iv_pager);
            // Glide is tied to the application rather than this activity, and it caches the
            // original source data on disk.
            Glide.with(MoApplication.getInstance()).load(imageUrls.get(position)).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().into(imageView);
            PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
            attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    // position is the value captured when the page was built; the rebuild after a
                    // delete keeps it in step with imageUrls.
                    currentImagePath = imageUrls.get(position);
                    currentIndex = position;
                    // Hiding the bar enters full screen and showing it leaves full screen, so the
                    // two always change together.
                    if (bottomBar.getVisibility() == View.VISIBLE) {
                        bottomBar.setVisibility(View.GONE);
                        setFullScreen(true);
                    } else {
                        bottomBar.setVisibility(View.VISIBLE);
                        setFullScreen(false);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Expects currentImagePath to hold a path, as a page tap sets it. The name is the text after
     * the last '/', so "/sdcard/pics/a.png" gives "a.png"; the size and date come from the File.
     */
    private void showDetailDialog() {
        String[] nameArray = currentImagePath.split("\\/");
        String name = nameArray[nameArray.length - 1];

        File currentFile = new File(currentImagePath);
        String size = AndroidUtils.formatSizeDecimal(currentFile.length());
        String time = DateUtils.formatDate(currentFile.lastModified());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image bounds are decoded, so width and height are read without loading the
        // pixels into memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(currentImagePath, options);
        int height = options.outHeight;
        int width = options.outWidth;

        final ChoiceDialog dialog = new ChoiceDialog(this, R.layout.dialog_detail_file, new int[]{R.id.btn_imag_detail});
        dialog.show();

        TextView txtName = (TextView) dialog.findViewById(R.id.tv_img_title);
        TextView txtLocation = (TextView) dialog.findViewById(R.id.tv_img_location);
        TextView txtSize = (TextView) dialog.findViewById(R.id.tv_img_size);
        TextView txtDate = (TextView) dialog.findViewById(R.id.tv_img_time);

        TextView txtRatio = (TextView) dialog.findViewById(R.id.tv_img_ratio);
        txtName.setText(name + "");
        txtLocation.setText(currentImagePath + "");
        txtSize.setText(size + "");
        txtDate.setText(time + "");
        // Shown as width × height, for example "1080 × 1920".
        txtRatio.setText(width + " × " + height);
    }


    /**
     * Confirming deletes the page the pager shows, not the last tapped page, and updates
     * currentIndex and currentImagePath to match it.
     */
    private void showDeleteDialog() {
        final PermissionDialog2 dialog = new PermissionDialog2(this);
        dialog.showFullWidth();
        dialog.btnOk.setTextColor(Color.parseColor("#f6350e"));
        dialog.setTexts("删除提示", "确定要删除该图片?", "删除", "取消");
        dialog.setButtonListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomBar.setVisibility(View.GONE);
                currentIndex = pager.getCurrentItem();
                currentImagePath = imageUrls.get(currentIndex);
                deletedImagePaths.add(currentImagePath);
                // With more than one image, the entry is removed and the pager is rebuilt. The
                // last remaining image stays in the list and the activity just finishes, but its
                // index is still recorded.
                if (imageUrls.size() > 1) {
                    deletedIndexes.add(currentIndex);
                    imageUrls.remove(currentIndex);
                    pagerAdapter.notifyDataSetChanged();
                } else {
                    deletedIndexes.add(currentIndex);
                    finish();
                }
                // Posted for each delete as it happens, in addition to the bulk events from
                // onDestroy.
                EventBus.getDefault().post(new DeletePictureEvent(currentIndex));
                // The file is removed off the main thread; the thread reads currentImagePath only
                // when it runs.
                new CacheDeleteThread().start();
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Deletes the file named by currentImagePath if it exists; the result of delete is not
     * checked.
     */
    private class CacheDeleteThread extends Thread {
        @Override
        public void run() {
            super.run();
            File file = new File(currentImagePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Registers four share callbacks under keys 1 to 4. Both handlers that go to WeChat first look
     * for a launcher activity of package com.tencent.mm and show a toast instead when there is
     * none.
     */
    public void showShareDialog() {
        new ShareActionSheet(this).build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .showWechatTwo()
                .setCallback(new ShareActionSheet.ShareCallback() {
                    @Override
                    public void onShare() {
                        if (AndroidUtils.getLauncherActivity("com.tencent.mm", ImagePagerActivity.this) == null) {
                            Toast.makeText(ImagePagerActivity.this, "微信尚未安装", Toast.LENGTH_SHORT).show();
                        } else {
                            shareToWechatTimeline();
                        }
                    }
                }, 1)
                .setCallback(new ShareActionSheet.ShareCallback() {
                    @Override
                    public void onShare() {
                        shareToQq();
                    }
                }, 2)
                .setCallback(new ShareActionSheet.ShareCallback() {
                    @Override
                    public void onShare() {
                        shareImagePath(currentImagePath);
                    }
                }, 3)
                .setCallback(new ShareActionSheet.ShareCallback() {
                    @Override
                    public void onShare() {
                        if (AndroidUtils.getLauncherActivity("com.tencent.mm", ImagePagerActivity.this) == null) {
                            Toast.makeText(ImagePagerActivity.this, "微信尚未安装", Toast.LENGTH_SHORT).show();
                        } else {
                            shareImageFile(new File(currentImagePath), "img");
                        }
                    }
                }, 4)
                .setLabels("微信朋友圈", "微信好友", "QQ好友", "其他").show();

    }

    /**
     * Sends the file straight to WeChat's ShareImgUI activity through an explicit component;
     * nothing happens when the file is missing.
     */
    public void shareImageFile(File file, String descStr) {
        if (file.exists()) {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra("Kdescription", "");
            Uri u = Uri.fromFile(file);
            intent.putExtra(Intent.EXTRA_STREAM, u);
            startActivity(intent);
        }
    }

    /**
     * Copies the image to imageCache2/<name>.jpg on external storage and offers that copy to any
     * app that handles ACTION_SEND. The name is the text before the first '.' of the file name, so
     * "/sdcard/a/IMG.1.png" gives "IMG.jpg".
     */
    public void shareImagePath(String path) {
        File file = new File(path);
        try {
            String[] pathArray = path.split("\\/");
            String name = pathArray[pathArray.length - 1].split("\\.")[0];
            LogUtils.debug("hlb", "微信分享:" + name);
            File file2 = new File(Environment.getExternalStorageDirectory(), "/imageCache2/" + name + ".jpg");
            LogUtils.debug("hlb", "微信分享:" + file2.getAbsolutePath());
            // 先复制一份 .jpg 副本到缓存目录再分享
            int byteread = 0;
            InputStream inStream = null;
            FileOutputStream fs = null;
            try {
                inStream = new FileInputStream(file);
                // An existing file with the same name is overwritten.
                fs = new FileOutputStream(file2);
                byte[] buffer = new byte[8096];
                int length;
                while ((length = inStream.read(buffer)) != -1) {
                    byteread += length;
                    System.out.println(byteread);
                    fs.write(buffer, 0, length);
                }
                fs.flush();
            } finally {
                // The nested finally closes the input stream even when closing the output stream
                // throws.
                try {
                    if (fs != null) {
                        fs.close();
                    }
                } finally {
                    if (inStream != null) {
                        inStream.close();
                    }
                }
            }
            Uri u = Uri.fromFile(file2);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, u);
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The activity is started from the application context, so FLAG_ACTIVITY_NEW_TASK is
            // required.
            MoApplication.getInstance().startActivity(intent);
        } catch (Exception e) {
            // Any failure while naming or copying falls back to sharing the original file
            // unchanged.
            e.printStackTrace();
            Uri u = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, u);
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MoApplication.getInstance().startActivity(intent);
        }
    }

    /***
     * 分享到微信朋友圈，仅适用于图片，9张以内
     */
    public void shareToWechatTimeline() {
        // Sends to WeChat's ShareToTimeLineUI with ACTION_SEND_MULTIPLE. The cached copy keeps the
        // full file name, so "a.png" becomes "imageCache2/a.png.jpg", unlike the "a.jpg" that
        // shareImagePath writes.
        List<File> selectedFiles = new ArrayList<File>();
        selectedFiles.add(new File(currentImagePath));
        if (selectedFiles.size() > 9) {
            Toast.makeText(this, "分享的图片数量不能大于9", Toast.LENGTH_SHORT).show();
        } else if (selectedFiles.size() == 0) {
            Toast.makeText(this, "请选择要分享的图片", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putExtra("Kdescription", "");
            ArrayList<Uri> imageUris = new ArrayList<Uri>();
            for (File f : selectedFiles) {
                File file = new File(Environment.getExternalStorageDirectory(), "/imageCache2/" + f.getName() + ".jpg");
                // A copy made earlier is reused as it is; otherwise the file is copied first.
                if (file.exists()) {
                    imageUris.add(Uri.fromFile(file));
                } else {
                    FileCopyUtils.copyFile(f.getAbsolutePath(), file.getAbsolutePath(), false);
                    imageUris.add(Uri.fromFile(file));
                }
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            startActivity(intent);
        }
    }


    /**
     * Sends the original file, with no cached copy, to QQ's JumpActivity through an explicit
     * component.
     */
    public void shareToQq() {
        List<File> selectedFiles = new ArrayList<File>();
        selectedFiles.add(new File(currentImagePath));
        if (selectedFiles.size() > 9) {
            Toast.makeText(this, "分享的图片数量不能大于9", Toast.LENGTH_SHORT).show();
        } else if (selectedFiles.size() == 0) {
            Toast.makeText(this, "请选择要分享的图片", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putExtra("Kdescription", "一键分享到QQ");
            ArrayList<Uri> imageUris = new ArrayList<Uri>();
            for (File f : selectedFiles) {
                Uri u = Uri.fromFile(f);
                imageUris.add(u);
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            startActivity(intent);
        }
    }


    @Override
    public void onClick(View v) {
        // Share and detail act on the last tapped page, while a confirmed delete uses the page the
        // pager shows.
        switch (v.getId()) {
            case R.id.tv_share:
                showShareDialog();
                break;
            case R.id.tv_detail:
                showDetailDialog();
                break;
            case R.id.tv_delete:
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_pager);
        // On API 19 and up, the status and navigation bars are made translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // initViews must come first because initData uses pager and bindClickListeners needs the
        // buttons found there.
        initViews();
        initData();
        bindClickListeners();
        // After a recreation, the saved page replaces the intent's start page.
        if (savedInstanceState != null) {
            imageIndex = savedInstanceState.getInt("STATE_POSITION");
            pager.setCurrentItem(imageIndex);
        }
    }

    @Override
    protected void onDestroy() {
        // A grid position other than -1 selects one event by imageType: types 1 and 2 carry the
        // deleted indexes and the grid position, and type 3 only signals a data change.
        if (gridPosition != -1) {
            if (imageType == 1) {
                EventBus.getDefault().post(new GridDeleteEvent(deletedIndexes, gridPosition));
            } else if (imageType == 2) {
                LogUtils.debug("hlb", "删除图片事件传递");
                EventBus.getDefault().post(new SfsGridDeleteEvent(deletedIndexes, gridPosition));
            } else if (imageType == 3) {
                EventBus.getDefault().post(new ChangeDataEvent());
            }
        }
        // Type 1 reports the deleted paths only when something was deleted. Type 2 always posts,
        // with the path now at position 0 when any delete happened and an empty list otherwise.
        if (wechatManagerType == 1) {
            if (deletedIndexes.size() > 0) {
                EventBus.getDefault().post(new DeletePicEvent(deletedImagePaths, 1));
            }
        } else if (wechatManagerType == 2) {
            List<String> deletedPaths = new ArrayList<String>();
            if (deletedIndexes.size() > 0) {
                deletedPaths.add(imageUrls.get(0));
            }
            EventBus.getDefault().post(new DeletePicEvent(deletedPaths, 2));
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Glide's in-memory cache is emptied whenever the viewer leaves the foreground.
        Glide.get((Context) this).clearMemory();
        MoApplication.getInstance().setPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume records an action flag for today's date and adds an action entry.
        ActionDao.saveActionFlag(DateUtils.getCurrentDate(), 3);
        ActionDao.insertAction("app", "app其他");
        MoApplication.getInstance().setResumed();

        // A usage dialog that ShortcutHelper still shows is hidden when this screen comes back.
        if(ShortcutHelper.usageDialog != null) {
            ShortcutHelper.usageDialog.hide();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the page the pager shows, not the last tapped one; onCreate restores it.
        outState.putInt("STATE_POSITION", pager.getCurrentItem());
    }

}
