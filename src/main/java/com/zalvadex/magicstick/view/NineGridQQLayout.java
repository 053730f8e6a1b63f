/*
 * Fills in the grid's hooks according to fileType: "QQpic" and "QQVideo" show image or video
 * files, "sfs" mixes images with videos whose paths are keys of miniPics, and "my" handles images
 * and mp4 files. The base class calls loadDetailImage and layoutOverlay for each cell, loadImage
 * for a single image and onItemClicked on taps. Here they load thumbnails with Glide, draw a play
 * icon on video cells, and start the image pager, the video player or an external viewer.
 * openImageViewer passes the image list, start index and grid position to the pager.
 */
package com.zalvadex.magicstick.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.ImagePagerActivity;
import com.zalvadex.magicstick.activity.VideoPlayActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dto.bean.VideoInfo;
import com.zalvadex.magicstick.utils.IntentUtils;
import com.zalvadex.magicstick.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NineGridQQLayout extends NineGridLayout {

    public NineGridQQLayout(Context context) {
        super(context);
    }

    public NineGridQQLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void layoutOverlay(int left, int top, int right, int bottom, int pWidth, float spacing, int[] position, String url) {
        int startX = left / 2 + position[0] * pWidth;
        int startY = top / 2 + position[1] * pWidth;
        int endX = left + 88;
        int endY = top + 88;
        // The icon is half a cell square, offset from half the cell-plus-gap stride: for pWidth
        // 267, spacing 3 and {row 1, column 2}, startX1 is 1074 / 2 + 179 / 2 - 35 = 591 and
        // startY1 is 537 / 2 + 89 - 30 = 327, ending at 724 and 460.
        int startX1 = (int) ((pWidth + spacing + pWidth) * position[1]) / 2 + Math.abs(pWidth - 88) / 2 - 35;
        int startY1 = (int) ((pWidth + spacing + pWidth) * position[0]) / 2 + Math.abs(pWidth - 88) / 2 - 30;
        int endX1 = pWidth / 2 + startX1;
        int endY1 = pWidth / 2 + startY1;
        // Only "QQVideo" cells and "sfs" cells whose path is a miniPics key get the play icon.
        if ("QQVideo".equals(fileType)) {
            ImageView tv = new ImageView(context);
            tv.setImageResource(R.drawable.play);
            tv.layout(startX1, startY1, endX1, endY1);
            addView(tv);
        } else if ("sfs".equals(fileType)) {
            if (miniPics.containsKey(url)) {
                ImageView tv = new ImageView(context);
                tv.setImageResource(R.drawable.play);
                tv.layout(startX1, startY1, endX1, endY1);
                addView(tv);
            }
        }

    }

    @Override
    protected void onItemClicked(int index, String url, List<String> picUrlList, int position) {
        try {
            // The cast holds because the base class passes its own urlList, an ArrayList.
            if ("QQpic".equals(fileType)) {
                openImageViewer(index, (ArrayList<String>) picUrlList, position);
            } else if ("QQVideo".equals(fileType)) {
                // Every path in the grid is wrapped as a VideoInfo. Playback starts at the clicked
                // index.
                ArrayList<VideoInfo> list = new ArrayList<>();
                for (String pa : picUrlList) {
                    VideoInfo videoItem = new VideoInfo();
                    videoItem.filePath = pa;
                    list.add(videoItem);
                }
                Intent intent = new Intent(context, VideoPlayActivity.class);
                // The wrapped list and the start index go out as the extras "videoItems" and
                // "position".
                intent.putExtra("videoItems", list);
                intent.putExtra("position", index);
                context.startActivity(intent);
            } else if ("my".equals(fileType)) {
                // For "my", a path ending in mp4 goes to an external video intent and any other
                // path to the pager.
                if (!url.endsWith("mp4")) {
                    openImageViewer(index, (ArrayList<String>) picUrlList, position);
                } else {
                    if (url.endsWith("mp4")) {
                        Intent intent = IntentUtils.getVideoFileIntent(url);
                        context.startActivity(intent);
                    }
                }
            } else if ("sfs".equals(fileType)) {
                // A path that is a miniPics key counts as a video and goes to any app handling the
                // type "video"; FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the
                // application context, not an activity.
                if (miniPics.containsKey(url)) {//视频
                    LogUtils.debug("hlb", "视频地址:" + url);
                    Uri path = Uri.fromFile(new File(url));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.putExtra(Intent.EXTRA_STREAM, path);
                    intent.setDataAndType(path, "video");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MoApplication.getInstance().startActivity(intent);
                } else {//图片
                    openImageViewer(index, (ArrayList<String>) picUrlList, position);
                }
            }
        } catch (Exception e) {
            // A failure, such as no app for the intent, is printed and the tap does nothing.
            e.printStackTrace();
        }
    }

    protected void openImageViewer(int index, ArrayList<String> picUrlList, final int position) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        // "QQpic" sends image_type 1 and "sfs" 2; other types send no image_type.
        if ("QQpic".equals(fileType)) {
            intent.putExtra("image_type", 1);
        } else if ("sfs".equals(fileType)) {
            intent.putExtra("image_type", 2);
            ArrayList<String> list = new ArrayList<>();
            // The keys of miniPics are the video paths to take out.
            for (String key : miniPics.keySet()) {
                list.add(key);
            }
            // For "sfs" the video paths (the miniPics keys) are removed from a copy of the list
            // passed in, and the index is shifted to match, so the viewer gets images only.
            index = indexWithoutVideos(index, picUrlList, list);
            picUrlList = new ArrayList<>(picUrlList);
            picUrlList.removeAll(list);
        }
        intent.putExtra("image_urls", picUrlList);
        intent.putExtra("image_index", index);
        LogUtils.debug("hlb", "PicFragementEventda打开图片查看器" + position);
        // The key names here must match what ImagePagerActivity reads.
        intent.putExtra("gride_postion", position);
        context.startActivity(intent);
    }

    @Override
    protected boolean loadImage(RatioImageView imageView, String url, int width) {
        // Each fileType builds its own Glide request. A type not listed loads nothing into the view.
        if ("QQpic".equals(fileType)) {
            // QQpic keeps the source file in Glide's disk cache and crops it to fill the cell.
            Glide.with(context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.banner_default)
                    .centerCrop()
                    .crossFade()
                    .into(imageView);
        } else if ("QQVideo".equals(fileType)) {
            Glide.with(context)
                    .load(url)
                    .crossFade()
                    .fitCenter()
                    .centerCrop()
                    .placeholder(R.drawable.banner_default)
                    .into(imageView);
        } else if ("my".endsWith(fileType)) {
            // For an mp4 path the thumbnail stored under that path in miniPics is loaded instead
            // of the video itself.
            if (url.endsWith(".mp4")) {
                Glide.with(context)
                        .load(miniPics.get(url))
                        .placeholder(R.drawable.banner_default)
                        .fitCenter()
                        .into(imageView);
            } else {
                Glide.with(context)
                        .load(url)
                        .placeholder(R.drawable.banner_default)
                        .fitCenter()
                        .into(imageView);
            }
        } else if ("sfs".equals(fileType)) {
            LogUtils.debug("hlb", "朋友圈视频:" + url);
            // A video path loads its thumbnail from miniPics; any other path is loaded directly.
            if (miniPics.containsKey(url)) {
                String minUrl = miniPics.get(url);
                Glide.with(context)
                        .load(minUrl)
                        .placeholder(R.drawable.banner_default)
                        .fitCenter()
                        .crossFade()
                        .into(imageView);
            } else {
                Glide.with(context)
                        .load(url)
                        .placeholder(R.drawable.banner_default)
                        .fitCenter()
                        .crossFade()
                        .into(imageView);
            }
        }
        // Always false; the base class ignores the result.
        return false;
    }

    @Override
    protected void loadDetailImage(RatioImageView pic, String url, int index) {
        // Called by layoutItem for every cell; follows loadImage's choice for each fileType,
        // except that the non-mp4 "my" branch also cross-fades.
        if ("QQpic".equals(fileType)) {
            Glide.with(context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.banner_default)
                    .centerCrop()
                    .crossFade()
                    .into(pic);
        } else if ("QQVideo".equals(fileType)) {
            Glide.with(context)
                    .load(url)
                    .placeholder(R.drawable.banner_default)
                    .fitCenter()
                    .centerCrop()
                    .crossFade()
                    .into(pic);
        } else if ("my".endsWith(fileType)) {
            if (url.endsWith(".mp4")) {
                Glide.with(context)
                        .load(miniPics.get(url))
                        .placeholder(R.drawable.banner_default)
                        .fitCenter()
                        .into(pic);
            } else {
                Glide.with(context)
                        .load(url)
                        .placeholder(R.drawable.banner_default)
                        .fitCenter()
                        .crossFade()
                        .into(pic);
            }
        } else if ("sfs".equals(fileType)) {
            // As in loadImage, a miniPics key loads its thumbnail instead of the video file.
            if (miniPics.containsKey(url)) {//缩略地址==>本地加载
                LogUtils.debug("hlb", "朋友圈视频:" + url);
                String minUrl = miniPics.get(url);
                Glide.with(context)
                        .load(minUrl)
                        .placeholder(R.drawable.banner_default)
                        .fitCenter()
                        .crossFade()
                        .into(pic);
            } else {
                Glide.with(context)
                        .load(url)
                        .placeholder(R.drawable.banner_default)
                        .fitCenter()
                        .crossFade()
                        .into(pic);
            }
        }
    }
}
