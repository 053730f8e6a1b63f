/*
 * Builds the page in a fixed order: newInstance packs the path and position into arguments, and
 * onCreate unpacks them. onCreateView binds the views, wraps the image in PhotoViewAttacher and
 * switches to full screen; onActivityCreated then loads the file through Glide. Taps on the photo
 * switch the bottom bar and full-screen mode together. The bar's buttons all route through
 * onClick, to a share sheet, a details dialog or a delete prompt; a confirmed delete starts
 * DeleteFileThread and posts the event straight away.
 */
package com.zalvadex.magicstick.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.event.DeletePictureEvent;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.DateUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.view.ActionSheetDialog;
import com.zalvadex.magicstick.view.ChoiceDialog;
import com.zalvadex.magicstick.view.PermissionDialog2;
import com.zalvadex.magicstick.view.photoview.PhotoViewAttacher;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

/**
 * Shows one local image file with zoom, plus a bottom bar to share it, show its details or delete
 * it. url is a file path; position goes into DeletePictureEvent after a delete.
 */
@Instrumented
public class ImageDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Read by the Glide load, every share item, the details dialog and DeleteFileThread.
     */
    private String url;
    private View rootView, bottomBar;
    private TextView deleteButton, shareButton, detailButton;
    private ImageView imageView;
    /**
     * Wraps imageView for zoom; its tap listener drives the bar toggle.
     */
    private PhotoViewAttacher photoViewAttacher;
    private ProgressBar loadingBar;
    private int position;

    /**
     * The values go into the arguments Bundle because the framework keeps a fragment's arguments
     * when it recreates the fragment, and onCreate reads them back from there.
     */
    public static ImageDetailFragment newInstance(String url, int position) {
        ImageDetailFragment f = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments() != null ? getArguments().getString("url") : null;
        // Without arguments url stays null and position falls back to 0.
        position = getArguments() != null ? getArguments().getInt("position") : 0;
    }

    /**
     * 设置全屏模式
     */
    private void setFullScreen(boolean enable) {
        // The window's LayoutParams are edited here and written back by setAttributes at the end;
        // the new flags only take effect once that call runs.
        android.view.WindowManager.LayoutParams params = getActivity()
                .getWindow().getAttributes();
        if (enable) {
            // Flags are OR-ed in, so other window flags set earlier are kept; FORCE_NOT_FULLSCREEN
            // is cleared.
            params.flags = (params.flags | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    & (~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            // FLAG_FULLSCREEN is cleared and other flags are kept;
            // FORCE_NOT_FULLSCREEN is then added to leave full-screen mode.
            params.flags = (params.flags | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
                    & (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Example: with FLAG_FULLSCREEN set, the line above clears it and keeps
            // FLAG_LAYOUT_IN_SCREEN, then this adds FORCE_NOT_FULLSCREEN, leaving full-screen
            // mode.
            params.flags = params.flags
                    | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        }
        getActivity().getWindow().setAttributes(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_image_detail, container, false);
        // The order matters: bindViews searches rootView and finds imageView, initPhotoView wraps
        // it, and setListeners needs the resulting photoViewAttacher.
        bindViews();
        initPhotoView();
        setListeners();
        return rootView;
    }

    private void bindViews() {
        imageView = (ImageView) rootView.findViewById(R.id.image);
        bottomBar = rootView.findViewById(R.id.ll_buttom_select);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading);
        shareButton = (TextView) rootView.findViewById(R.id.tv_share);
        deleteButton = (TextView) rootView.findViewById(R.id.tv_delete);
        detailButton = (TextView) rootView.findViewById(R.id.tv_detail);
    }


    private void initPhotoView() {
        photoViewAttacher = new PhotoViewAttacher(imageView);
        // Full screen is entered as soon as the view is built, before any tap.
        setFullScreen(true);
    }

    private void setListeners() {
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // Bar visibility and full-screen mode always change together: hiding the bar
                // enters full screen and showing it leaves full screen.
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    bottomBar.setVisibility(View.GONE);
                    setFullScreen(true);
                } else {
                    bottomBar.setVisibility(View.VISIBLE);
                    setFullScreen(false);
                }
            }
        });
    }

    private void showDetailDialog() {
        // Splits on '/' and keeps the last piece: for /sdcard/DCIM/a.jpg the pieces are "",
        // sdcard, DCIM, a.jpg, giving a.jpg; a path without '/' is used whole.
        String[] fileNameArray = url.split("\\/");
        String title = fileNameArray[fileNameArray.length - 1];
        File imageFile = new File(url);
        // File.length and lastModified return 0 for a missing file, so the dialog then shows a
        // zero size and the zero time.
        String size = AndroidUtils.formatSizeDecimal(imageFile.length());
        String lastModifyTime = DateUtils.formatDate(imageFile.lastModified());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read: decodeFile returns no bitmap but fills outWidth and outHeight,
        // which are -1 if decoding fails.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);
        int imgHeight = options.outHeight;
        int imgWidth = options.outWidth;
        ChoiceDialog choiceDialog = new ChoiceDialog(getActivity(), R.layout.dialog_detail_file, new int[]{R.id.btn_imag_detail});
        choiceDialog.show();
        TextView tvTitle = (TextView) choiceDialog.findViewById(R.id.tv_img_title);
        TextView tvLocation = (TextView) choiceDialog.findViewById(R.id.tv_img_location);
        TextView tvSize = (TextView) choiceDialog.findViewById(R.id.tv_img_size);
        TextView tvEditTime = (TextView) choiceDialog.findViewById(R.id.tv_img_time);
        TextView tvRatio = (TextView) choiceDialog.findViewById(R.id.tv_img_ratio);
        tvTitle.setText("" + title);
        tvLocation.setText("" + url);
        tvSize.setText("" + size);
        tvEditTime.setText("" + lastModifyTime);
        // Width comes first, e.g. 1080 × 1920 for a portrait image of that size.
        tvRatio.setText(imgWidth + " × " + imgHeight);
    }

    private void showDeleteDialog() {
        // Final so that both button listeners below can dismiss it.
        final PermissionDialog2 permissionDialog = new PermissionDialog2(getActivity());
        permissionDialog.showFullWidth();
        permissionDialog.btnOk.setTextColor(Color.parseColor("#f6350e"));
        permissionDialog.setTexts("删除提示", "确定要删除该图片?", "删除", "取消");
        permissionDialog.setButtonListeners(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Deletion runs on its own thread. The dialog is dismissed and DeletePictureEvent is built
                // without waiting for it.
                bottomBar.setVisibility(View.GONE);
                new DeleteFileThread().start();
                permissionDialog.dismiss();
                // Only the position is sent, not the path, so subscribers identify the removed
                // page by index.
                EventBus.getDefault().post(new DeletePictureEvent(position));
            }
        }, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Cancel only closes the dialog; the file and bottomBar stay as they were.
                permissionDialog.dismiss();
            }
        });

    }

    public void showShareDialog() {
        // Each listener's number, 1 to 5, pairs with the label at the same place in setItemTexts.
        // Items 1 to 4 first check that the target package has a launcher activity, showing a
        // toast and stopping if not; item 5 has no check.
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(getActivity()).build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setItemListener(new ActionSheetDialog.ActionSheetItemListener() { //分享到朋友圈
                    @Override public void onItemClick() {
                        if (AndroidUtils.getLauncherActivity("com.tencent.mm",getActivity()) == null) {
                            AndroidUtils.showToastOnUiThread("微信尚未安装");
                            return;
                        }
                        shareToWeChatMoments(new File(url));
                    }
                }, 1)
                .setItemListener(new ActionSheetDialog.ActionSheetItemListener() { //分享到微信好友
                    @Override public void onItemClick() {
                        if (AndroidUtils.getLauncherActivity("com.tencent.mm",getActivity()) == null) {
                            AndroidUtils.showToastOnUiThread("微信尚未安装");
                            return;
                        }
                        shareToWeChatFriend(new File(url));
                    }
                }, 2)
                .setItemListener(new ActionSheetDialog.ActionSheetItemListener() {//分享到QQ好友
                    @Override public void onItemClick() {
                        if (AndroidUtils.getLauncherActivity("com.tencent.mobileqq", getActivity()) == null) {
                            AndroidUtils.showToastOnUiThread("QQ尚未安装");
                            return;
                        }
                        shareToQQ(new File(url));
                    }
                }, 3)
                .setItemListener(new ActionSheetDialog.ActionSheetItemListener() {//分享到钉钉
                    @Override public void onItemClick() {
                        if (AndroidUtils.getLauncherActivity("com.alibaba.android.rimet", getActivity()) == null) {
                            AndroidUtils.showToastOnUiThread("钉钉尚未安装");
                            return;
                        }
                        shareToApp(new File(url), "com.alibaba.android.rimet.biz.BokuiActivity");
                    }
                }, 4)
                .setItemListener(new ActionSheetDialog.ActionSheetItemListener() {//分享到系统分享
                    @Override public void onItemClick() {
                        shareImageToSystem(url);
                    }
                }, 5)
                .setItemTexts("微信朋友圈", "微信好友", "QQ好友", "钉钉好友",  "其他");
        // hideSystem runs when the package tested by item 4 has no launcher activity.
        if (AndroidUtils.getLauncherActivity("com.alibaba.android.rimet",getActivity()) == null) {
            actionSheetDialog.hideSystem();
        }
        actionSheetDialog.show();
    }

    /**
     * 分享到朋友圈
     */
    public void shareToWeChatMoments(File file) {
        // The explicit ComponentName sends the image straight to one activity in one package; if
        // it is absent, startActivity throws ActivityNotFoundException, so callers check the
        // package first.
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra("Kdescription", "");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startActivity(intent);
    }

    /**
     * 分享到Activity名包含targetName的应用
     */
    public void shareToApp(File file, String targetName) {
        boolean flag = false;//是否找到支持的App
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/*");
        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                LogUtils.debug("hlb","测试分享:"+info.activityInfo.name);
                if (info.activityInfo.name.contains(targetName)) {
                    flag = true;
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    intent.setPackage(info.activityInfo.packageName);
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    break;
                }
            }
            if (flag) {
                startActivity(intent);
            }
        }
    }
    /**
     * 图片分享到其它应用
     */
    public void shareImageToSystem(String path) {
        // No package or component is set, so the system resolves the receiver and may show its
        // chooser.
        Uri uri = Uri.fromFile(new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getActivity().startActivity(intent);
    }
    //分享到微信的某个好友
    public void shareToWeChatFriend(File file) {
        // Same as shareToWeChatMoments except for the target activity class.
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra("Kdescription", "");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startActivity(intent);
    }

    //分享到QQ的某个好友
    public void shareToQQ(File file) {
            // Same shape as the other explicit shares, but with a non-empty Kdescription extra.
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra("Kdescription", "一键分享到QQ");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            startActivity(intent);
    }
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the host activity exists for Glide.with(getActivity()). SOURCE caches the
        // original data, fitCenter fits the image inside imageView keeping its aspect ratio, and
        // crossFade fades it in.
        Glide.with(getActivity()).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .fitCenter()
                .crossFade()
                .into(imageView);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Only the three bar buttons register this listener in setListeners, so any other id falls
        // through to the empty default.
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

    private class DeleteFileThread extends Thread {

        @Override
        public void run() {
            super.run();
            // url is read when run() executes; a path that no longer exists is skipped.
            File deleteFile = new File(url);
            if (deleteFile.exists()) {
                deleteFile.delete();
            }
        }
    }

    /**
     * These four overrides pass lifecycle and visibility changes to VdsAgent after the framework's
     * own handling.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
