/*
 * Lays out file thumbnails in a four-column grid, at most twelve cells unless showAll is set, and
 * tracks which cells are selected. Paths arrive through setUrlList; the first onLayout records the
 * width and cell size and posts refresh, and later rebuilds go through scheduleRefresh. refresh
 * drops paths whose files are missing, sizes the rows and calls layoutItem for each cell, which
 * adds the image, a mask view and a check view, so checkViews and picViews stay in cell order.
 * Selection lives in MoApplication's bannerTexts under the key set by setPosition, and tap and
 * long-press handlers post change events chosen by fileType. Subclasses supply image loading,
 * overlays and tap handling.
 */
package com.zalvadex.magicstick.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.event.PicChangeEvent;
import com.zalvadex.magicstick.event.VideoChangeEvent;
import com.zalvadex.magicstick.event.SfsChangeEvent;
import com.zalvadex.magicstick.event.QQPicChangeEvent;
import com.zalvadex.magicstick.event.QQVideoChangeEvent;
import com.zalvadex.magicstick.utils.DensityUtils;
import com.zalvadex.magicstick.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

/**
 * 九宫格图片布局
 */
public abstract class NineGridLayout extends ViewGroup {

    protected Context context;
    /**
     * Set by computeGridSize; gridPosition and updateHeight read rows and columns.
     */
    private int rows;
    private int columns;
    /**
     * Side of one cell in pixels, recomputed in each onLayout; updateHeight and the single-image
     * case size the view from it.
     */
    public int itemSize;
    /**
     * Gap between cells in pixels; a row of four cells has three gaps.
     */
    private float spacing = 3;
    private int width;
    private boolean showAll = false;
    /**
     * True until the first onLayout posts a refresh; until then setUrlList only stores the paths.
     */
    private boolean firstLayout = true;
    public String fileType;//文件类型
    /**
     * Not read in this class; the subclass looks up thumbnails by path in it and treats its keys
     * as video paths.
     */
    public Map<String, String> miniPics;//缩略图池
    /**
     * The layout's own copy of the paths; refresh removes entries whose files are missing, so it
     * can be shorter than the list given to setUrlList.
     */
    private List<String> urlList = new ArrayList<>();
    /**
     * Filled by layoutItem in cell order and cleared by refresh, so a cell index is also its index
     * in checkViews and picViews.
     */
    public List<ImageView> checkViews;
    public List<ImageView> picViews;
    /**
     * "open" lets taps toggle several cells with visible check marks; "close", set by init, makes
     * a tap open the item and a long press select a single cell.
     */
    public String develop;
    /**
     * Key of this layout's selection map in bannerTexts.
     */
    private int position;//条目位置
    /**
     * Cleared by refresh in "close" mode; the selection the cells show is read from bannerTexts
     * instead.
     */
    public Map<Integer, String> selectedItems;//选择的数据

    public NineGridLayout(Context context) {
        super(context);
        init(context);
    }

    public NineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute index 0 of the NineGridLayout styleable gives the spacing, 3 pixels when
        // absent; the TypedArray is recycled before init.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NineGridLayout);
        spacing = a.getDimension(0, 3);
        a.recycle();
        init(context);
    }

    /**
     * 测量文字高度
     */
    private int measureTextHeight(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full line height, rounded up to whole
        // pixels.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * 计算数量
     */
    private int countItems(List<String> list) {
        // A null list counts as zero items.
        if (null == list || list.size() == 0) {
            return 0;
        }
        return list.size();
    }

    /**
     * item生成器
     */
    private RatioImageView createPhotoView(final int index, final String url) {

        // Builds the image view for cell index; its tap and long-press handlers read and write the
        // selection map for this layout's position.
        RatioImageView pic = new RatioImageView(context);
        pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        pic.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                try {
                    // In "open" mode a tap toggles index in the selection map and swaps both the
                    // check and mask drawables to match, finding them by index in checkViews and
                    // picViews.
                    if ("open".equals(develop)) {//回显效果
                        ImageView checkView = checkViews.get(index);
                        ImageView picVew = picViews.get(index);
                        // refresh creates this map in "open" mode; if it is missing, selec is null
                        // and the exception is caught and logged below.
                        Map<Integer, String> selec = MoApplication.getInstance().bannerTexts.get(position);
                        if (selec.containsKey(index)) {
                            selec.remove(index);
                            MoApplication.getInstance().bannerTexts.put(position, selec);
                            checkView.setImageResource(R.drawable.select_check_normal);
                            picVew.setImageResource(R.drawable.shape_pic_normal);
                        } else {
                            selec.put(index, url);
                            MoApplication.getInstance().bannerTexts.put(position, selec);
                            checkView.setImageResource(R.drawable.select_check_press);
                            picVew.setImageResource(R.drawable.shape_pic_press);
                        }
                        LogUtils.debug("hlb", "回显:" + position + "集合个数:" + selec.size());
                        // Argument 3 goes with a tap toggle and 1 with a long-press selection; the
                        // event class depends only on fileType, and other types post nothing.
                        if ("pic".equals(fileType)) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new PicChangeEvent(3));
                        } else if ("video".equals(fileType)) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new VideoChangeEvent(3));
                        } else if ("QQpic".equals(fileType)) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new QQPicChangeEvent(3));
                        } else if ("QQVideo".equals(fileType)) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new QQVideoChangeEvent(3));
                        } else if ("sfs".equals(fileType)) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new SfsChangeEvent(3));
                        }
                    } else {
                        onItemClicked(index, url, urlList, position);
                    }
                } catch (Exception e) {
                    LogUtils.debug("hlb", "警告!" + e.getMessage());
                }
            }
        });
        //设置长按事件
        pic.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long press acts only in "close" mode for the five listed types; it empties
                // bannerTexts for every position and stores this one cell, so at most one cell is
                // selected app-wide.
                if ("close".equals(develop)) {//仅限于非开发者模型启用
                    if ("pic".equals(fileType) || "sfs".equals(fileType) || "video".equals(fileType) || "QQpic".equals(fileType) || "QQVideo".equals(fileType)) {
                        MoApplication.getInstance().bannerTexts.clear();//单选--清除一次性全部数据
                        Map<Integer, String> temp = new HashMap<>();
                        temp.put(index, url);
                        LogUtils.debug("hlb", "测试条目-选定集合:" + position);
                        MoApplication.getInstance().bannerTexts.put(position, temp);
                        if ("pic".equals(fileType)) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new PicChangeEvent(1));
                        } else if ("video".equals(fileType)) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new VideoChangeEvent(1));
                        } else if ("QQpic".equals(fileType)) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new QQPicChangeEvent(1));
                        } else if ("QQVideo".equals(fileType)) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new QQVideoChangeEvent(1));
                        } else if ("sfs".equals(fileType)) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new SfsChangeEvent(1));
                        }
                    }
                }
                // Returning true consumes the long press, so the tap handler does not also run.
                return true;
            }
        });
        return pic;
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        this.context = context;
        develop = "close";
        checkViews = new ArrayList<>();
        picViews = new ArrayList<>();
        selectedItems = new HashMap<>();
        // urlList is still empty at this point, so a new layout always starts hidden until
        // setUrlList shows it.
        if (countItems(urlList) == 0) {
            setVisibility(GONE);//可视区域
        }
    }

    public void setIsShowAll(boolean isShowAll) {
        this.showAll = isShowAll;
    }

    /**
     * 添加每条item子view
     */
    private void layoutItem(RatioImageView pic, final int index, final String url, boolean multiImages) {
        // 宫格宽
        int pWidth = (int) ((width - spacing * 3) / 4);
        // gridPosition returns {row, column}; pWidth always splits the width into four columns,
        // even when computeGridSize sets fewer.
        int[] position = gridPosition(index);
        // 坐标
        int left = (int) ((pWidth + spacing) * position[1]);
        int top = (int) ((pWidth + spacing) * position[0]);
        int right = left + pWidth;
        int bottom = top + pWidth;
        //绘制Item对象
        pic.layout(left, top, right, bottom);
        addView(pic);
        //增加默认色彩试图
        ImageView picMask = new ImageView(context);
        picMask.setFocusable(false);
        picMask.setClickable(false);
        picMask.setImageResource(R.drawable.shape_pic_normal);
        picMask.layout(left, top, right, bottom);
        addView(picMask);
        picViews.add(picMask);
        //绘制选中效果
        int mWidth = DensityUtils.dip2px(context, 20);
        int padding = DensityUtils.dip2px(context, 5);

        ImageView check = new ImageView(context);
        check.setFocusable(false);
        check.setClickable(false);
        // Hidden outside "open" mode, though refresh can make every check mark visible when a
        // stored selection exists.
        if ("open".equals(develop)) {
            check.setVisibility(View.VISIBLE);
        } else {
            check.setVisibility(View.GONE);
        }
        check.setImageResource(R.drawable.select_check_normal);
        check.layout(right - padding - mWidth, bottom - padding - mWidth, right - padding, bottom - padding);
        addView(check);
        checkViews.add(check);
        //判断是否需要蒙版
        if (multiImages) {
            // Only the last built cell gets multiImages true; for 15 paths it shows "+3" over the
            // twelfth cell.
            int otherCount = countItems(urlList) - 12;
            if (otherCount > 0) {
                //最后一个item添加蒙版
                TextView tv = new TextView(context);
                tv.setText("+" + String.valueOf(otherCount));
                tv.setTextColor(Color.WHITE);
                // Top padding is half the cell minus the height of one 30sp text line.
                int pd = pWidth / 2 - measureTextHeight(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, getResources().getDisplayMetrics()));
                tv.setPadding(0, pd, 0, 0);
                tv.setTextSize(30);
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundColor(Color.BLACK);
                // Alpha 120 of 255 leaves the black backing half see-through over the image.
                tv.getBackground().setAlpha(120);
                tv.layout(left, top, right, bottom);
                addView(tv);
            }
        }
        // The subclass hooks run after the cell's views are added, so anything layoutOverlay adds
        // is drawn above the mask and the check mark.
        loadDetailImage(pic, url, index);
        layoutOverlay(left, top, right, bottom, pWidth, spacing, position, url);
    }

    /**
     * 加载大图
     */
    protected abstract void loadDetailImage(RatioImageView pic, String url, int index);

    /**
     * Called once per cell with its bounds, cell width, gap, {row, column} and path.
     */
    protected abstract void layoutOverlay(int left, int top, int right, int bottom, int pWidth, float spacing, int[] position, String url);

    /**
     * 找出游标栏位
     */
    private int[] gridPosition(int index) {
        int[] position = new int[2];
        // Searches the rows-by-columns grid for index; with four columns, index 6 gives row 1,
        // column 2. An index outside the grid, or rows still 0, leaves {0, 0}.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                if (i * columns + j == index) {
                    position[0] = i;
                    position[1] = j;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * 刷新视图
     */
    private void refresh() {
        LogUtils.debug("hlb", "刷新数据:" + position);
        //删除现有布局
        this.removeAllViews();
        checkViews.clear();
        picViews.clear();
        // Walks backwards so a removal does not shift entries still to be checked; a path with no
        // file behind it is dropped for good.
        for (int i = urlList.size() - 1; i >= 0; i--) {
            String url = urlList.get(i);
            File file = new File(url);
            if (!file.exists()) {
                urlList.remove(i);
            }
        }
        final int imageCount = countItems(urlList); // 数据数量
        if (imageCount > 0) {
            setVisibility(View.VISIBLE);//可视区域
        } else {
            setVisibility(View.GONE);//可视区域
        }
        try {
            // Zero paths also take this branch: computeGridSize gives 1 row and no cell is added.
            if (imageCount != 1) {
                // 生成视图
                computeGridSize(imageCount);
                updateHeight();
                for (int i = 0; i < imageCount; i++) {
                    final String url = urlList.get(i);
                    // Without showAll, cells 0 to 10 are plain; index 11 is plain when there are
                    // exactly 12 paths, and with more it carries the count overlay and the loop
                    // stops, so at most 12 cells are built.
                    if (!showAll) { // 小于12个的情况
                        if (i <= 10) {
                            RatioImageView iv = createPhotoView(i, url);
                            layoutItem(iv, i, url, false);
                        } else {
                            if (imageCount > 12) { // 带蒙版的情况
                                RatioImageView iv = createPhotoView(i, url);
                                layoutItem(iv, i, url, true);
                                break;
                            } else {
                                RatioImageView iv = createPhotoView(i, url);
                                layoutItem(iv, i, url, false);
                            }
                        }
                    } else { // 全部显示的情况,不带蒙版
                        RatioImageView iv = createPhotoView(i, url);
                        layoutItem(iv, i, url, false);
                    }
                }
                // In "open" mode an empty map is created for this position, so taps have a map to
                // add to.
                if ("open".equals(develop)) {//回显状态【只作用于当前选择的条目】
                    if (!MoApplication.getInstance().bannerTexts.containsKey(position)) {
                        MoApplication.getInstance().bannerTexts.put(position, new HashMap<Integer, String>());
                    }
                } else if ("close".equals(develop)) {//显示所有条目
                    selectedItems.clear();//==>清除所有
                }
                // Restores the stored selection in either mode, skipping indexes past the built
                // cells; once a map exists, every check mark is made visible.
                if (("pic".equals(fileType) || "sfs".equals(fileType) || "video".equals(fileType) || "QQpic".equals(fileType) || "QQVideo".equals(fileType))) {
                    if (MoApplication.getInstance().bannerTexts.containsKey(position)) {
                        Map<Integer, String> temp = MoApplication.getInstance().bannerTexts.get(position);
                        Set<Integer> set = temp.keySet();
                        for (Integer integer : set) {
                            if (integer < checkViews.size()) {
                                ImageView check = checkViews.get(integer);
                                ImageView newPic = picViews.get(integer);
                                check.setImageResource(R.drawable.select_check_press);
                                newPic.setImageResource(R.drawable.shape_pic_press);
                            }
                        }
                        for (ImageView view : checkViews) {
                            view.setVisibility(VISIBLE);
                        }
                    }
                }
            } else {
                // 单张图的情况
                final String url = urlList.get(0);
                RatioImageView iv = createPhotoView(0, url);
                final ViewGroup.LayoutParams lps = getLayoutParams();
                lps.height = itemSize;
                setLayoutParams(lps);
                iv.layout(0, 0, itemSize, itemSize);
                // loadImage gets the full view width; layoutItem then places the same view in cell
                // 0 and also calls loadDetailImage on it.
                loadImage(iv, url, width);
                layoutItem(iv, 0, url, false);
                if ("open".equals(develop)) {//回显状态【只作用于当前选择的条目】
                    if (!MoApplication.getInstance().bannerTexts.containsKey(position)) {
                        MoApplication.getInstance().bannerTexts.put(position, new HashMap<Integer, String>());
                    }
                } else if ("close".equals(develop)) {//显示所有条目
                    selectedItems.clear();//==>清除所有
                }
                if (("pic".equals(fileType) || "video".equals(fileType) || "QQpic".equals(fileType) || "QQVideo".equals(fileType) || "sfs".equals(fileType))) {
                    // Unlike the grid branch, a single image restores its selection only in "open"
                    // mode.
                    if ("open".equals(develop)) {
                        if (MoApplication.getInstance().bannerTexts.containsKey(position)) {
                            Map<Integer, String> temp = MoApplication.getInstance().bannerTexts.get(position);
                            Set<Integer> set = temp.keySet();
                            LogUtils.debug("hlb", "回显选项" + temp.size() + "大集合长度:");
                            for (Integer integer : set) {
                                if (integer < checkViews.size()) {
                                    ImageView check = checkViews.get(integer);
                                    check.setImageResource(R.drawable.select_check_press);
                                    ImageView newPic = picViews.get(integer);
                                    Drawable drawable = newPic.getDrawable();
                                    if (null != drawable) {
                                        drawable.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                                    }
                                    newPic.setImageResource(R.drawable.shape_pic_press);
                                }
                            }
                            for (ImageView view : checkViews) {
                                view.setVisibility(VISIBLE);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug("hlb", "警告!:" + e.getMessage());
        }
    }

    public void setDevelop(String dev) {
        this.develop = dev;
    }

    public void setFileType(String type) {
        this.fileType = type;
    }

    public void setMiniPic(Map<String, String> miniPics) {
        this.miniPics = miniPics;
    }

    /**
     * 通知刷新
     */
    public void scheduleRefresh() {
        // Posts to the view's message queue, so refresh runs later on the UI thread rather than
        // inside the caller; the TimerTask serves only as a Runnable.
        this.post(new TimerTask() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    /**
     * 初始化九宫格
     *
     * @param count 数据数量
     */
    private void computeGridSize(int count) {
        // Examples: 3 paths give 1 row of 3 columns; 6 give 2 rows of 4; 14 with showAll give 14 /
        // 4 = 3 rows plus 1 for the remainder, 4 in all.
        if (count <= 4) { // 不超过4个，单行显示
            rows = 1;
            columns = count;
        } else if (count <= 8) { // 不超过8个，两行显示
            rows = 2;
            columns = 4;
        } else {
            columns = 4;
            if (showAll) { // 如果采用全部显示模式
                // 计算行数
                rows = count / 4;
                rows += count % 4 > 0 ? 1 : 0;
            } else { // 采用固定行数
                // Without showAll 3 rows are used, since refresh fills at most 12 cells.
                rows = 3;
            }
        }
    }

    /**
     * 设置条目间间距
     */
    public void setSpacing(float spacing) {
        // Takes effect at the next onLayout and refresh; cells already placed keep their bounds.
        this.spacing = spacing;
    }


    /**
     * 设置对应条目的状态
     *
     * @param position 条目位置
     */
    public void setPosition(int position) {
        // Must be set before refresh runs, since it picks which bannerTexts entry the cells read
        // and write.
        this.position = position;
        LogUtils.debug("hlb", "设置数据:" + this.position);
    }

    /**
     * 更新视图高度
     */
    private void updateHeight() {
        int height = itemSize; // 取itemSize计算高度
        ViewGroup.LayoutParams lps = getLayoutParams();
        // Example: itemSize 267, 3 rows and spacing 3 give 801 + 6 = 807 pixels.
        lps.height = (int) (height * rows + spacing * (rows - 1)); // 高度=边长*行数 + 间距*(行数-1)
        setLayoutParams(lps);
    }

    /**
     * 设置图片源
     */
    public void setUrlList(List<String> urlList) {
        // A null or empty list only hides the view and leaves the stored paths as they were; a
        // non-empty one is copied, and no refresh is posted before the first layout because
        // onLayout posts one.
        if (countItems(urlList) == 0) {
            setVisibility(GONE);//可视区域
        } else {
            setVisibility(VISIBLE);//可视区域
            this.urlList.clear();
            this.urlList.addAll(urlList);
            if (!firstLayout) {
                scheduleRefresh();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs on every layout pass to keep width and itemSize current, but only the first pass
        // posts a refresh, after itemSize is known.
        width = r - l;
        itemSize = (int) ((width - spacing * 3) / 4);
        // 这里做了处理，避免重复动态添加图片
        if (firstLayout) {
            scheduleRefresh();
            firstLayout = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps ViewGroup's default measuring; the height comes from the layout params that
        // updateHeight sets.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 图片点击事件
     *
     * @param index 点击图片的序号
     * @param url   点击图片的url
     */
    protected abstract void onItemClicked(int index, String url, List<String> picUrlList, final int position);

    /**
     * 加载图片
     */
    protected abstract boolean loadImage(RatioImageView imageView, String url, int width);

    /**
     * The index that the item at INDEX of PATHS has once the VIDEOS are taken out of PATHS.
     */
    protected static int indexWithoutVideos(int index, List<String> paths, List<String> videos) {
        // Counts the videos before index; with paths [a, v, b, c], videos [v] and index 3, one
        // video precedes, so the result is 2, the index of c in [a, b, c].
        int videosBefore = 0;
        // Stops at the end of paths, so an index past it subtracts only the videos that are there.
        for (int i = 0; i < index && i < paths.size(); i++) {
            if (videos.contains(paths.get(i))) {
                videosBefore++;
            }
        }
        return index - videosBefore;
    }

}
