/*
 * Shows a grid of video wallpapers whose first cell is a fixed camera-backed "transparent"
 * wallpaper and whose other cells are saved video files. initViews loads the saved paths through
 * ActionDao, drops any whose file is gone, and registers a listener with SoundSettings that
 * onDestroy unregisters. Tapping a video applies it at once through SoundSettings. Tapping the
 * first cell opens the system live-wallpaper chooser, and onActivityResult with request 10 then
 * checks whether the chosen service is running. Picking a new video (request 1) turns its URI into
 * a file path, stores it, puts it at the front of the grid and applies it, with
 * AppState.currentWallpaper recording the latest choice for these steps.
 */
package com.zalvadex.magicstick.activity;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.receiver.VideoRespReceive;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.SoundSettings;
import com.zalvadex.magicstick.view.PermissionDialog2;
import com.zalvadex.magicstick.view.ChoiceDialog;
import com.zalvadex.magicstick.view.DeleteShortcutDialog;
import com.zalvadex.magicstick.state.AppState;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoWallpaperActivity extends BaseActivity {

    private TextView addVideoText;
    private GridView gridView;
    private VideoAdapter videoAdapter;

    // 记录可用的背景
    private List<File> videoFiles;

    private TextView resetText;

    /**
     * 参数变化回调接口
     */
    private VideoRespReceive.ResponseListener receiveListener = new VideoRespReceive.ResponseListener() {
        @Override
        public void onResponse(File file, int respState) {
            // The listener only logs the file name and response state; it changes no state of this
            // screen.
            if (file != null) {
                Log.d("MainActivity", file.getName());
            }
            Log.d("MainActivity", "respState:" + respState);
        }
    };

    /**
     * Created with the activity, so it posts to the thread that builds the activity; it is used
     * only for the delayed start of the live-wallpaper chooser.
     */
    Handler handler = new Handler();

    // 去除后缀名
    public static String stripExtension(String str) {
        if (str == null)
            return null;
        // Cuts at the last dot, so "clip.v1.mp4" gives "clip.v1", a name without a dot comes back
        // whole, and ".mp4" gives an empty string.
        int pos = str.lastIndexOf(".");
        if (pos == -1)
            return str;
        if (pos < str.length()) {
            return str.substring(0, pos);
        }
        return str;
    }

    /**
     * 使用系统的视频方式
     */
    private void applyVideoWallpaper(File videoFile) {
        // Sets the shared SoundSettings.delay to 500 before every apply, from the grid and from
        // the picker alike.
        SoundSettings.delay = 500;
        // The mute flag is read from the saved preference on each call, so every apply follows the
        // current setting.
        boolean mute = AppPrefs.isVideoMuted(MoApplication.getInstance());
        SoundSettings.setVideoWallpaper(MoApplication.getInstance(), videoFile, mute, true);
    }

    /**
     * 获得一个URI的视频文件
     */
    @SuppressLint("NewApi")
    public String getRealPathFromUri(Context context, Uri uri) {
        String filePath = null;
        // Document URIs exist only from API 19; older devices and non-document URIs fall through
        // to the plain scheme checks below.
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            // 如果是document类型的 uri, 则通过document id来进行处理
            if (isExternalStorageDocument(uri)) {
                // A document id such as "primary:Movies/a.mp4" splits into the volume "primary"
                // and the relative part, giving the external storage directory + "/Movies/a.mp4";
                // any other volume leaves the path null.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) { // DownloadsProvider
                String documentId = DocumentsContract.getDocumentId(uri);
                // The downloads document id must be numeric; any other id leaves the path null.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(documentId));
                    // The numeric id is appended to the public downloads URI, and the path is read
                    // from that row's data column.
                    filePath = queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    filePath = null;
                }
            } else if (isMediaDocument(uri)) { // MediaProvider
                // 使用':'分割
                String[] uriArr = DocumentsContract.getDocumentId(uri).split(":");
                // An id such as "video:42" gives the type "video", which picks the video table,
                // and "42", which is matched against the _id column.
                String type = uriArr[0];
                Uri mediaUri = null;
                if ("image".equals(type)) {
                    mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = new String[] { uriArr[1] };
                // The returned path is that of the first row matching the id, or null when no row
                // matches.
                filePath = queryDataColumn(context, mediaUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果不是document类型的uri,按照普通方式处理
            filePath = queryDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file URI already carries the path, so no query is needed.
            filePath = uri.getPath();
        }
        return filePath;
    }


    /** 查询文件真实的绝对位置 */
    public String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        // Reads the data column, which holds the absolute file path, from the first row only; a
        // null cursor or an empty result gives null.
        String column = MediaStore.Images.Media.DATA;
        String[] proj = { column };
        try {
            cursor = context.getContentResolver().query(uri, proj, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            // The finally block closes the cursor on every exit, including the early return of the
            // found path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 直接查询uri对应的文件路径
     * @param contentUri
     * @return
     */
    public String getLegacyPath(Uri contentUri) {
        // Runs the same data-column query as queryDataColumn, without a selection, through this
        // activity's own resolver; onActivityResult uses it only below API 19.
        String[] proj = { MediaStore.Images.Media.DATA };

        String result = null;
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    result = cursor.getString(column_index);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 判断是否是downloads文件
     * @param uri
     * @return
     */
    public boolean isDownloadsDocument(Uri uri) {
        // Each of these three checks matches only on the URI authority, so getRealPathFromUri
        // tries them in order: external storage, then downloads, then media.
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * 判断是否是sdcard文件
     * @param uri
     * @return
     */
    public boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * 判断是否是媒体库文件
     * @param uri
     * @return
     */
    public boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    @Override
    protected void initData() {
        // The layout is added into the BaseActivity frame; settingButton and labIcon belong to
        // that base screen and are shown here.
        addContentView(R.layout.activity_video_wallpaper);
        setTitle2("视频壁纸");
        settingButton.setVisibility(View.VISIBLE);
        labIcon.setVisibility(View.VISIBLE);

        gridView = (GridView) findViewById(R.id.gv_video);

        addVideoText = (TextView) findViewById(R.id.tv_add_video);
        resetText = (TextView) findViewById(R.id.tv_reset);
        settingButton.setText("设置");
        settingButton.setTextColor(Color.parseColor("#333333"));
    }

    @Override
    protected void initViews() {
        // Walks the stored list from the end, so videoFiles holds the paths in reverse of their
        // stored order; a path whose file no longer exists is removed from storage instead of
        // being shown.
        List<String> videos = ActionDao.getVideoPaths();
        videoFiles = new ArrayList<>();
        for (int i = videos.size() - 1; i >= 0; i--) {
            File file = new File(videos.get(i));
            if (file.exists()) {
                videoFiles.add(file);
            } else {
                // 如果文件不存在，则删除掉
                ActionDao.removeVideoPath(videos.get(i));
            }
        }
        videoAdapter = new VideoAdapter();
        // The adapter reads videoFiles directly, so any change to the list must be followed by
        // notifyDataSetChanged.
        gridView.setAdapter(videoAdapter);
        // 设置壁纸接口参数变化接收广播
        SoundSettings.registerListener(receiveListener);
    }

    @Override
    protected void initListeners() {
        labIcon.setOnClickListener(this);
        addVideoText.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        resetText.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid position 0 is the fixed transparent cell, so video index i sits at position
                // i + 1.
                if (position == 0) {
                    // 透明壁纸
                    AppState.currentWallpaper = "camera";
                    // currentWallpaper is set to "camera" before the chooser opens, so the
                    // request-10 check in onActivityResult looks for the camera service; the
                    // chooser itself starts 800 ms later.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 设置动态壁纸
                            ComponentName componentName = new ComponentName(getPackageName(),
                                    "com.zalvadex.magicstick.service.CameraLiveWallpaper2");
                            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
                            // Request code 10 sends the chooser's answer to the running-service
                            // check in onActivityResult.
                            startActivityForResult(intent, 10);
                        }
                    }, 800);

                } else {
                    // The position is shifted by the fixed cell: tapping position 3 applies
                    // videoFiles[2].
                    AppState.currentWallpaper = videoFiles.get(position - 1).getAbsolutePath();
                    // 选择壁纸就更新壁纸
                    applyVideoWallpaper(videoFiles.get(position - 1));
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The fixed cell cannot be deleted; returning true consumes every long press, so
                // no item click follows it.
                if (position != 0) {
                    final DeleteShortcutDialog dialog = new DeleteShortcutDialog(VideoWallpaperActivity.this, position);
                    dialog.show();
                    dialog.setDeleteClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The entry is removed from storage first and then from the list at
                            // the same index, captured as the final position when the dialog
                            // opened.
                            ActionDao.removeVideoPath(videoFiles.get(position - 1).getAbsolutePath());
                            videoFiles.remove(position - 1);
                            videoAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });
                }
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 equals Activity.RESULT_OK. Only the video picker (request 1) carries a video; the
        // live-wallpaper chooser (request 10) answers without data and goes to the check below.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // 表示选择的结果OK 加载动态壁纸
            Uri selectedImage = data.getData();
            // The path comes from the URI itself, from getRealPathFromUri from API 19, or from
            // getLegacyPath below API 19. A path already listed is not added again but is
            // still applied.
            if ("file".equalsIgnoreCase(selectedImage.getScheme())) { // 如果是file类型的Uri,直接获取对应的文件
                // 根据返回值获得视频地址，并保存到本地
                String pathResult = selectedImage.getPath();
                // File.equals compares abstract paths, so this only catches the exact same path
                // string.
                if (videoFiles.contains(new File(pathResult))) {
                    AndroidUtils.showToastOnUiThread("已选择过此视频");
                } else {
                    // 存储到本地
                    ActionDao.addVideoPath(pathResult);
                    // Inserting at index 0 puts the new video at grid position 1, right after the
                    // fixed cell.
                    videoFiles.add(0, new File(pathResult));
                    videoAdapter.notifyDataSetChanged();
                }
                AppState.currentWallpaper = pathResult;
                applyVideoWallpaper(new File(pathResult));
            } else if (Build.VERSION.SDK_INT >= 19) {
                // A null result means the URI matched none of the handled cases or the query found
                // no row, so nothing is stored or applied.
                String pathResult = getRealPathFromUri(this, selectedImage);
                if (pathResult == null) {
                    AndroidUtils.showToastOnUiThread("无法读取此视频");
                    return;
                }

                // 根据返回值获得视频地址，并保存到本地
                if (videoFiles.contains(new File(pathResult))) {
                    AndroidUtils.showToastOnUiThread("已选择过此视频");
                } else {
                    ActionDao.addVideoPath(pathResult);
                    videoFiles.add(0, new File(pathResult));
                    videoAdapter.notifyDataSetChanged();
                }
                AppState.currentWallpaper = pathResult;
                applyVideoWallpaper(new File(pathResult));
            } else {
                // 根据返回值获得视频地址，并保存到本地
                String pathResult = getLegacyPath(selectedImage);
                // Below API 19 the path comes only from the data-column query, and a missing row
                // ends here with a toast.
                if (pathResult == null) {
                    AndroidUtils.showToastOnUiThread("无法读取此视频");
                    return;
                }
                if (videoFiles.contains(new File(pathResult))) {
                    AndroidUtils.showToastOnUiThread("已选择过此视频");
                } else {
                    ActionDao.addVideoPath(pathResult);
                    videoFiles.add(0, new File(pathResult));
                    videoAdapter.notifyDataSetChanged();
                }
                AppState.currentWallpaper = pathResult;
                applyVideoWallpaper(new File(pathResult));
            }
        } else if (requestCode == 10) {
            // 检查动态壁纸服务是否已在运行
            if (videoAdapter != null) {
                // The video service is checked by default; "camera", set when the fixed cell was
                // tapped, switches the check to the camera service.
                String service = "com.zalvadex.magicstick.service.VideoWallpaper";
                if (AppState.currentWallpaper.equals("camera")) {
                    service = "com.zalvadex.magicstick.service.CameraLiveWallpaper2";
                }
                // If the service runs, the wallpaper took effect and the grid is refreshed;
                // otherwise currentWallpaper is cleared so it names no applied choice.
                boolean result = MagicStickUtils.isServiceRunning(this, service);
                if (result) {
                    AndroidUtils.showToastOnUiThread("已设为壁纸，可回到桌面查看");
                    videoAdapter.notifyDataSetChanged();
                } else {
                    AppState.currentWallpaper = "";
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_add_video:
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 1);
            break;
        case R.id.tv_reset: // 重置
            final PermissionDialog2 confirmDialog = new PermissionDialog2(this);
            confirmDialog.showFullWidth();
            confirmDialog.setTexts("重置", "取消当前视频墙纸，并恢复到最后一个壁纸。", "重置墙纸", "取消");
            confirmDialog.setButtonListeners(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // clear() resets the system wallpaper to the default; an IOException is only
                    // printed, and the dialog is dismissed either way.
                    WallpaperManager wm = WallpaperManager.getInstance(MoApplication.getInstance());
                    try {
                        wm.clear();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    confirmDialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            break;
        case R.id.iv_base_lab: // 悬浮窗实验室
            // The lab dialog is built from its layout and a single button id.
            ChoiceDialog floatBallLabDialog = new ChoiceDialog(this, R.layout.dialog_float_ball_lab,
                    new int[] { R.id.btn_float_ball_lab });
            floatBallLabDialog.show();
            break;
        case R.id.tv_setting: // 设置
            // The settings screen opens as a separate activity with no result expected.
            startActivity(new Intent(this, VideoWallPaperSettingActivity.class));
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener registered in initViews. The anonymous listener holds a
        // reference to this activity.
        SoundSettings.unregisterListener(receiveListener);
    }

    class VideoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One extra cell for the fixed transparent wallpaper in front of the videos.
            return videoFiles.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Item and id are unused because the click handlers work only from the position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Views are inflated once and then recycled, with the ViewHolder stored in the tag
                // so findViewById runs only on inflation.
                convertView = getLayoutInflater().inflate(R.layout.item_video_wallpaper, null);
                viewHolder = new ViewHolder();
                viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_content);
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (position == 0) {
                // 透明壁纸
                Glide.with(MoApplication.getInstance()).load(R.drawable.video_wallpaper_transprot).into(viewHolder.thumbnail);
                viewHolder.title.setText("透明壁纸");
            } else {
                File file = videoFiles.get(position - 1);
                // Glide loads a preview image from the video's file path, cropped to fill the
                // cell.
                Glide.with(MoApplication.getInstance()).load(file.getAbsolutePath()).centerCrop().into(viewHolder.thumbnail);
                // The title is the file name without its extension, for example "beach" for
                // "beach.mp4".
                viewHolder.title.setText(stripExtension(file.getName()));
            }
            return convertView;
        }

        class ViewHolder {
            ImageView thumbnail;
            TextView title;
        }
    }
}
