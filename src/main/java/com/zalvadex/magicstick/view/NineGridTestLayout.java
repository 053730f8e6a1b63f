/*
 * Extends the nine-grid image layout so that the inherited fileType string ("pic", "video", "my"
 * or "sfs") chooses how each cell's image loads, what a tap opens and whether a play icon is drawn
 * over a cell. Image taps go through openImagePager to ImagePagerActivity with the path list and
 * the tapped index. Video taps either build a VideoInfo list for VideoPlayActivity or, in "my"
 * mode, hand one .mp4 path to the intent from IntentUtils. In "my" and "sfs" modes the inherited
 * miniPics map is keyed by video path and its values are loaded as thumbnails, so being a miniPics
 * key is what marks a cell as a video.
 */
package com.zalvadex.magicstick.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.ImagePagerActivity;
import com.zalvadex.magicstick.activity.VideoPlayActivity;
import com.zalvadex.magicstick.dto.bean.VideoInfo;
import com.zalvadex.magicstick.utils.IntentUtils;
import com.zalvadex.magicstick.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NineGridTestLayout extends NineGridLayout {
    public NineGridTestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NineGridTestLayout(Context context) {
        super(context);
    }

    @Override
    protected void onItemClicked(int index, String itemStr, List<String> list, int gridPosition) {

        // Any exception while building or starting an intent is caught and dropped, so a failed
        // tap leaves the grid unchanged.
        try {
            // In pic mode every cell is an image, so the full list and the tapped index go
            // straight to the pager.
            if ("pic".equals(fileType)) {
                openImagePager(index, (ArrayList) list, gridPosition);
            } else if ("video".equals(fileType)) {
                // Each path becomes a VideoInfo so the player gets the whole list and can start at
                // the clicked index.
                ArrayList<VideoInfo> list1 = new ArrayList<VideoInfo>();
                for (String video : list) {
                    VideoInfo item = new VideoInfo();
                    item.filePath = video;
                    list1.add(item);
                }
                Intent intent = new Intent(context, VideoPlayActivity.class);
                intent.putExtra("videoItems", list1);
                intent.putExtra("position", index);
                context.startActivity(intent);
            } else if ("my".equals(fileType)) {
                // In "my" mode only the suffix decides: a path not ending in mp4 opens in the
                // pager with the whole list, while an mp4 path is opened on its own through the
                // intent from IntentUtils.
                if (!itemStr.endsWith("mp4")) {
                    openImagePager(index, (ArrayList) list, gridPosition);
                } else if (itemStr.endsWith("mp4")) {
                    android.content.Intent vediointent = IntentUtils.getVideoFileIntent(itemStr);
                    context.startActivity(vediointent);
                }
            }else if("sfs".equals(fileType)){
                // A tapped path that is a miniPics key is a video; every key becomes a VideoInfo
                // in the map's iteration order, so the player's list holds only the videos, not
                // the grid's images.
                if(miniPics.containsKey(itemStr)){
                    ArrayList<VideoInfo> list1 = new ArrayList<VideoInfo>();
                    int days=0;
                    Iterator<String> iterator=miniPics.keySet().iterator();
                    int count=0;
                    while(iterator.hasNext()){
                        String vedioPath=iterator.next();
                        VideoInfo item = new VideoInfo();
                        item.filePath = vedioPath;
                        list1.add(item);
                        // The start position is the clicked key's place among the keys: with keys
                        // a, b, c and b clicked, a raises count to 1, b sets days to 1 and c
                        // raises count to 2, so playback starts at 1.
                        if(vedioPath.equals(itemStr)){
                            days=count;
                        }else{
                            count++;
                        }
                    }
                    Intent intent = new Intent(context, VideoPlayActivity.class);
                    intent.putExtra("videoItems", list1);
                    intent.putExtra("position", days);
                    context.startActivity(intent);
                }else{
                    // A non-video cell in sfs mode goes to the pager, which strips the video paths
                    // out of the list.
                    openImagePager(index, (ArrayList) list, gridPosition);
                }
            }
        }catch(Exception e){

        }

    }

    /**
     * For "sfs" the miniPics keys are removed from a copy of picPaths, and currentPosition is
     * shifted to match, so the viewer gets images only.
     */
    protected void openImagePager(int currentPosition,ArrayList<String> picPaths,int gridPositon){
        Intent intent = new Intent(context, ImagePagerActivity.class);
        // The image_type extra is 1 for pic and 2 for sfs; "my" mode sends no image_type.
        if("pic".equals(fileType)){
            intent.putExtra("image_type",1);
        }else if("sfs".equals(fileType)){
            intent.putExtra("image_type",2);
            ArrayList<String> list=new ArrayList<>();
            // Gathers every miniPics key, i.e. every video path, so it can be excluded from the
            // images.
            Iterator<String> iterator=miniPics.keySet().iterator();
            while(iterator.hasNext()){
                String m=iterator.next();
                list.add(m);
            }
            // The index is adjusted against the unfiltered picPaths, so this call must run before
            // the copy and removeAll below.
            currentPosition = indexWithoutVideos(currentPosition, picPaths, list);
            // Copying first keeps removeAll from changing the list the caller passed in.
            picPaths = new ArrayList<>(picPaths);
            picPaths.removeAll(list);
        }
        intent.putExtra("image_urls", picPaths);
        intent.putExtra("image_index", currentPosition);
        LogUtils.debug("hlb", "PicFragementEventda打开图片查看器"+gridPositon);
        // The grid position is passed through unchanged alongside the image list and index.
        intent.putExtra("gride_postion",gridPositon);
        context.startActivity(intent);
    }

    @Override
    protected boolean loadImage(RatioImageView imageView, String url, int position) {
        // Pic cells skip Glide's disk cache and show the banner placeholder until the image
        // arrives.
        if ("pic".equals(fileType)) {
            Glide.with(context).
                    load(url).
                    diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.banner_default)
                    .fitCenter().crossFade().into(imageView);

        } else if ("video".equals(fileType)) {
            // Video cells get FIT_XY on the view, and the Glide request applies fitCenter followed
            // by centerCrop.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY    );

            Glide.with(context).load(url).crossFade().fitCenter().centerCrop().placeholder(R.drawable.banner_default).into(imageView);
        } else if ("my".endsWith(fileType)) {
            // An .mp4 path is not loaded itself; its miniPics value is loaded as the thumbnail.
            if(url.endsWith(".mp4")){
                Glide.with(context).load(miniPics.get(url)).placeholder(R.drawable.banner_default).fitCenter().into(imageView);
            }else{
                Glide.with(context).load(url)
                        .placeholder(R.drawable.banner_default).
                        fitCenter().into(imageView);
            }
        }else if("sfs".equals(fileType)){
            LogUtils.debug("hlb","朋友圈视频:"+url);
            // In sfs mode a miniPics key loads its mapped thumbnail, while any other path loads
            // directly without the disk cache.
            if(miniPics.containsKey(url)){
                String u=miniPics.get(url);
                Glide.with(context).load(u).placeholder(R.drawable.banner_default).fitCenter().crossFade().into(imageView);
            }else{
                Glide.with(context).load(url)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).
                        placeholder(R.drawable.banner_default).
                        fitCenter().crossFade().into(imageView);
            }
        }
        // Returns false for every file type.
        return false;
    }

    /**
     * Follows the same file-type branches as loadImage; pic uses centerCrop instead of fitCenter
     * here, and the "my" image branch adds crossFade.
     */
    @Override
    protected void loadDetailImage(RatioImageView imageView, String url,int index) {
        if("pic".equals(fileType)) {
            Glide.with(context).load(url) .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.banner_default).
                    centerCrop().crossFade().into(imageView);

        }else if("video".equals(fileType)) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(context).load(url).placeholder(R.drawable.banner_default).fitCenter().centerCrop().crossFade().into(imageView);
        }else if("my".endsWith(fileType)){
            if(url.endsWith(".mp4")){
                Glide.with(context).load(miniPics.get(url)).placeholder(R.drawable.banner_default).fitCenter().into(imageView);
            }else{
                Glide.with(context).load(url)
                        .placeholder(R.drawable.banner_default).
                        fitCenter().crossFade().into(imageView);
            }
        }else if("sfs".equals(fileType)){

            if(miniPics.containsKey(url)){
                LogUtils.debug("hlb","朋友圈视频:"+url);
                String u=miniPics.get(url);
                Glide.with(context).load(u).placeholder(R.drawable.banner_default).fitCenter().crossFade().into(imageView);
            }else{
                Glide.with(context).load(url)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).
                        placeholder(R.drawable.banner_default).
                        fitCenter().crossFade().into(imageView);
            }
        }
    }

    @Override
    protected void layoutOverlay(int NineGridLayoutWidth, int NineGridLayoutHeight, int size, int row, int perImageWidth, float spacing, int[] location, String layoutUrl) {
        // Video mode draws a play icon over every cell, while sfs mode draws one only over cells
        // whose URL is a miniPics key.
        if ("video".equals(fileType)) {
            int videoItemLeft = (NineGridLayoutWidth / 2) + (location[0] * perImageWidth);
            int videoItemTop = (NineGridLayoutHeight / 2) + (location[1] * perImageWidth);
            int vedioItemRight = NineGridLayoutWidth + 88;
            int vedioItemBottom = NineGridLayoutHeight + 88;

            //获取中间值
            int left = (int) ((perImageWidth + spacing + perImageWidth) * location[1]) / 2 + (Math.abs(perImageWidth - 88) / 2) - 35;
            int top = (int) ((perImageWidth + spacing + perImageWidth) * location[0]) / 2 + (Math.abs(perImageWidth - 88) / 2) - 30;
            // With perImageWidth 200, spacing 10 and location {1, 2}, left = 820/2 + 112/2 - 35 =
            // 431 and top = 410/2 + 56 - 30 = 231, giving an icon from 431 to 531 by 231 to 331;
            // it is half a cell on each side, and location[1] moves it horizontally while
            // location[0] moves it vertically.
            int right = left + (perImageWidth / 2);
            int bottom = top + (perImageWidth / 2);

            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.play);
            // The icon's bounds are set directly with layout before it is added as a child.
            imageView.layout(left, top, right, bottom);
            addView(imageView);


        }else if("sfs".equals(fileType)){
            // Uses the same icon geometry as video mode, applied only to cells that are videos.
            if(miniPics.containsKey(layoutUrl)){
                int left = (int) ((perImageWidth + spacing + perImageWidth) * location[1]) / 2 + (Math.abs(perImageWidth - 88) / 2) - 35;
                int top = (int) ((perImageWidth + spacing + perImageWidth) * location[0]) / 2 + (Math.abs(perImageWidth - 88) / 2) - 30;
                int right = left + (perImageWidth / 2);
                int bottom = top + (perImageWidth / 2);

                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.play);
                imageView.layout(left, top, right, bottom);
                addView(imageView);
            }
        }
    }
}
