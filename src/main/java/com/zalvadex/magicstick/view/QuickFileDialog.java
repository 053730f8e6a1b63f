/*
 * Shows a top-anchored, full-width dialog that lists the installed apps of one chosen category as
 * pages of icons and launches the one tapped. showCategory is the entry point: it shows the
 * dialog, builds a list of candidate package names through one of the get...Apps methods, and
 * resolveBeans keeps only those with a launcher activity. The result is cut into pages of up to 8
 * items; createPageView builds each page, and QuickFilePagerAdapter hands the pages to the
 * ViewPager. updateDots draws one dot per page and measures the gap between dots, which
 * onPageScrolled then uses to slide the red indicator. One dialog instance is shared through
 * getInstance, so each showCategory call rebuilds the pages and dots in place.
 */
package com.zalvadex.magicstick.view;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.QuickFileSettingActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dto.bean.QuickFileBean;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.DensityUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.MusicFloatingPlayer;
import com.zalvadex.magicstick.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own page-change listener, to move the indicator dot, and its own click listener, for
 * the settings button. Create it with getInstance so that all callers share one dialog.
 */
public class QuickFileDialog extends Dialog implements ViewPager.OnPageChangeListener,
        View.OnClickListener {
    /**
     * Created lazily by getInstance and kept for the life of the process, together with the
     * context it was first built with.
     */
    private static QuickFileDialog instance;
    private RelativeLayout mainLayout;
    private ViewPager viewPager;
    /**
     * Reassigned on every createPageView call, so after showCategory it holds only the adapter of
     * the last page built.
     */
    private com.zhy.adapter.abslistview.CommonAdapter<QuickFileBean> adapter;
    private LinearLayout dotContainer;
    private View redDot;
    private TextView titleView;
    /**
     * Pixel distance between the left edges of the first two page dots. It is written by the
     * layout listener in updateDots and read in onPageScrolled, and it stays 0 until the first
     * layout with at least two dots.
     */
    private int dotSpacing;
    private ImageView noneImage;
    private TextView noneText;
    private ImageView settingButton;
    private RelativeLayout noneLayout;
    /**
     * Used for inflating views, dp conversion, the window service and launcher lookup. It is the
     * context passed to the first getInstance call.
     */
    private final Context context;
    /**
     * Fetched once in setupWindow and kept for later calls.
     */
    private WindowManager windowManager;

    /**
     * Inflates the dialog layout, sizes the window and wires up the listeners. The context field
     * is assigned before setupWindow runs because setupWindow reads it to get the window service.
     */
    public QuickFileDialog(Context context) {
        super(context, R.style.myDialog);
        this.context = context;
        View view = getLayoutInflater()
                .inflate(R.layout.dialog_quick_file, null);
        setContentView(view);
        // Must come after setContentView, because it changes the attributes of the window that now
        // holds the content.
        setupWindow();
        mainLayout = (RelativeLayout) findViewById(R.id.rl_quick_file_main);
        viewPager = (ViewPager) findViewById(R.id.vp_quick_file);
        dotContainer = (LinearLayout) findViewById(R.id.ll_dot);
        redDot = findViewById(R.id.iv_red);
        titleView = (TextView) findViewById(R.id.tv_quick_file_title);
        noneLayout = (RelativeLayout) findViewById(R.id.rl_quick_file_none);
        noneImage = (ImageView) findViewById(R.id.iv_quick_file_none);
        settingButton = (ImageView) findViewById(R.id.iv_quick_setting);
        noneText = (TextView) findViewById(R.id.tv_quick_file_none);
        settingButton.setOnClickListener(this);

        // Page scrolls drive onPageScrolled, which moves the red indicator dot.
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Synchronized so that two threads cannot each create a dialog. The context argument only
     * matters on the first call; later calls return the existing dialog and ignore it.
     */
    public static synchronized QuickFileDialog getInstance(Context context) {
        if (instance == null) {
            instance = new QuickFileDialog(context);
        }
        return instance;
    }

    /**
     * Builds an explicit MAIN/LAUNCHER intent for the given launcher activity and fires it through
     * a PendingIntent tied to the application context. FLAG_ACTIVITY_NEW_TASK is what lets an
     * activity start from a context that is not an activity. If launcher is null, the field access
     * throws inside the try and the catch absorbs it, so nothing is launched.
     */
    public static void launchApp(Context context, ResolveInfo launcher) {
        try {
            Intent it = new Intent(Intent.ACTION_MAIN);
            it.addCategory(Intent.CATEGORY_LAUNCHER);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ComponentName cn = new ComponentName(
                    launcher.activityInfo.packageName,
                    launcher.activityInfo.name);
            it.setComponent(cn);
            // Request code 13 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and
            // replaces its extras with this intent's extras.
            PendingIntent pi = PendingIntent.getActivity(
                    MoApplication.getInstance(), 13, it,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            pi.send();
        } catch (Exception e) {
        }
    }

    /**
     * Turns package names into display beans holding the label, the icon and the package name. The
     * output keeps the input order. Names with no launcher activity, such as apps that are not
     * installed, are left out, so the result can be shorter than the input or empty.
     */
    private List<QuickFileBean> resolveBeans(List<String> strings) {
        PackageManager pm = MoApplication.getInstance().getPackageManager();
        QuickFileBean bean;
        ArrayList<QuickFileBean> quickFileBeans = new ArrayList<>();
        ResolveInfo launcher;

        for (String packName : strings) {
            launcher = AndroidUtils.getLauncherActivity(packName, context);
            if (launcher != null) {
                // The stored package name comes from the resolved activity, not from the input
                // string.
                bean = new QuickFileBean(launcher.loadLabel(pm).toString(),
                        launcher.loadIcon(pm),
                        launcher.activityInfo.packageName);
                quickFileBeans.add(bean);
            }
        }
        return quickFileBeans;
    }

    /**
     * Rebuilds the page indicator with one dot per page. With 0 or 1 pages it adds no dots and
     * hides the red indicator, since there is nothing to scroll between.
     */
    private void updateDots(int size) {

        ImageView dot;
        ViewGroup.MarginLayoutParams params;
        int spacing;

        // Clears the dots from the previous showCategory call, because the dialog instance is
        // reused.
        dotContainer.removeAllViews();

        if (size <= 1) {
            redDot.setVisibility(View.GONE);
        } else {
            redDot.setVisibility(View.VISIBLE);
            // A single 5dp pixel value serves as both the dot size and the gap, so the distance
            // between dot left edges works out to 10dp. At density 3 that is 15 px plus 15 px, or
            // 30 px.
            spacing = DensityUtils.dip2px(context, 5);

            for (int i = 0; i < size; i++) {
                dot = new ImageView(context);
                dot.setImageResource(R.drawable.dot_normal);
                params = new LinearLayout.LayoutParams(
                        spacing, spacing);

                // The first dot gets no left margin, so the row starts flush and the red indicator
                // at margin 0 sits over dot 0.
                if (i != 0) {
                    params.leftMargin = spacing;
                }

                dot.setLayoutParams(params);
                dotContainer.addView(dot);

                // The listener is registered once, when the second dot is added, since two dots
                // are enough to measure the spacing. getLeft only holds real values after layout,
                // which is why the measurement waits for the global layout pass.
                if (dotContainer.getChildCount() == 2) {
                    dotContainer
                            .getViewTreeObserver()
                            .addOnGlobalLayoutListener(
                                    new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            // The difference of left edges includes both the dot
                                            // width and the margin, which is what onPageScrolled
                                            // needs to step one page.
                                            dotSpacing = dotContainer
                                                    .getChildAt(1)
                                                    .getLeft()
                                                    - dotContainer
                                                    .getChildAt(0)
                                                    .getLeft();
                                            // Removes itself after the first measurement, so later
                                            // layout passes do not recompute the spacing or pile
                                            // up listeners across calls.
                                            dotContainer
                                                    .getViewTreeObserver()
                                                    .removeOnGlobalLayoutListener(
                                                            this);
                                        }
                                    });
                }
            }
        }
    }

    /**
     * Makes the dialog window as wide as the default display, with content height, pinned to the
     * top of the screen.
     */
    private void setupWindow() {
        if (windowManager == null) {
            windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        Display display = windowManager.getDefaultDisplay();
        Window qucikFileWindow = getWindow();
        WindowManager.LayoutParams lp = qucikFileWindow.getAttributes();
        lp.width = display.getWidth();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        qucikFileWindow.setGravity(Gravity.TOP);
        qucikFileWindow.setAttributes(lp);
    }

    /**
     * Inflates one grid page for the given beans. The beans passed in are a subList of the
     * category list, so the click position is relative to this page. Tapping an item starts it, or
     * toggles the music player, and then dismisses the dialog.
     */
    public View createPageView(final List<QuickFileBean> beans) {
        final View pageView = View.inflate(context, R.layout.view_quick_file,
                null);
        GridView gridView = (GridView) pageView
                .findViewById(R.id.gv_quick_file_app);

        adapter = new com.zhy.adapter.abslistview.CommonAdapter<QuickFileBean>(context,
                R.layout.item_common_use_app, beans) {
            @Override
            protected void convert(com.zhy.adapter.abslistview.ViewHolder holder, QuickFileBean bean,
                                      int position) {
                // Logs the position of each grid cell as it is bound.
                LogUtils.debug("hlb", "测试集合长度:" + position);
                ImageView commonIcon;
                TextView commonName;

                commonIcon = (ImageView) holder
                        .getView(R.id.iv_common_use);
                commonName = (TextView) holder
                        .getView(R.id.tv_common_use);
                commonIcon.setImageDrawable(bean.icon);
                commonName.setText(bean.name);
            }
        };

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The analytics hook gets the click first, then the handler runs.
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Indexes the page's own sublist, so position 0 on page 2 is overall item 8.
                QuickFileBean resolveInfo = beans.get(position);
                // The package name "fm_music" does not launch an app. It toggles the floating
                // music player: it shows the player when the player has no root view and hides it
                // otherwise.
                if ("fm_music".equals(resolveInfo.packName)) {
                    if (MusicFloatingPlayer.getInstance(MoApplication.getInstance()).rootView == null) {
                        MusicFloatingPlayer.getInstance(MoApplication.getInstance()).show();
                    } else {
                        MusicFloatingPlayer.getInstance(MoApplication.getInstance()).hide();
                    }
                } else {
                    // Resolves the launcher again at click time instead of reusing anything from
                    // resolveBeans. If the app has been removed since then, launcher is null and
                    // launchApp does nothing.
                    ResolveInfo launcher = AndroidUtils.getLauncherActivity(resolveInfo.packName, context);
                    launchApp(context, launcher);//启动App
                }

                // Dismisses on every path, whether an app was launched, the player was toggled or
                // the launch failed.
                QuickFileDialog.this.dismiss();
            }
        });
        return pageView;
    }

    /**
     * 社交App全集
     */
    public List<QuickFileBean> getSocialApps() {

        // The 22 candidate names are passed to resolveBeans, so only the installed ones show. At
        // most 22 items means at most 3 pages.
        List<String> packageNameLists = new ArrayList<String>();
        packageNameLists.add("com.tencent.mm");
        packageNameLists.add("com.tencent.mobileqq");
        packageNameLists.add("com.qzone");
        packageNameLists.add("com.alibaba.android.rimet");
        packageNameLists.add("com.sina.weibo");
        packageNameLists.add("com.immomo.momo");
        packageNameLists.add("com.baidu.tieba");
        packageNameLists.add("com.baidu.iknow");
        packageNameLists.add("com.zhihu.android");
        packageNameLists.add("com.tencent.tribe");
        packageNameLists.add("com.tencent.WBlog");
        packageNameLists.add("com.dw.quan");
        packageNameLists.add("cn.tianya.light");
        packageNameLists.add("com.yx");
        packageNameLists.add("com.ifreetalk.ftalk");
        packageNameLists.add("com.tencent.qqlite");
        packageNameLists.add("com.alibaba.mobileim");
        packageNameLists.add("com.p1.mobile.putong");
        packageNameLists.add("com.xiaoenai.app");
        packageNameLists.add("com.renren.mobile.android");
        packageNameLists.add("com.nice.main");
        packageNameLists.add("cn.com.fetion");
        return resolveBeans(packageNameLists);
    }

    @Override
    public void onPageSelected(int arg0) {
    }

    /**
     * Places the red indicator at dotSpacing times the fractional page position. With dotSpacing
     * 30, position 1 and offset 0.5, the left margin is 30 + 15 = 45, halfway between dots 1 and
     * 2.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        int start = dotSpacing * position
                + Math.round(dotSpacing * positionOffset);
        // The cast requires redDot's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) redDot
                .getLayoutParams();
        params.leftMargin = start;
        redDot.setLayoutParams(params);
    }

    /**
     * Shows the dialog and fills it for one category string. An unrecognized category leaves beans
     * empty, keeps the title and empty-state text from the previous call, and shows the empty
     * layout at the 281dp height.
     */
    public void showCategory(String category) {
        // show() runs before the content is rebuilt. The views are updated while the dialog is
        // already on screen.
        show();
        // The settings button is hidden by default on every call, and only the suggested-apps
        // branch turns it back on.
        settingButton.setVisibility(View.INVISIBLE);//设置菜单隐藏

        List<QuickFileBean> beans = new ArrayList<>();
        if ("社交".equals(category)) {
            beans = getSocialApps();
            titleView.setText("社交");
            noneText.setText("未安装社交类App");
        } else if ("视频".equals(category)) {
            beans = getVideoApps();
            titleView.setText("视频");
            noneText.setText("未安装视频类App");
        } else if ("音乐".equals(category)) {
            beans = getMusicApps();
            titleView.setText("音乐");
            noneText.setText("未安装音乐类App");
        } else if ("购物".equals(category)) {
            beans = getShoppingApps();
            titleView.setText("购物");
            noneText.setText("未安装购物类App");
        } else if ("出行".equals(category)) {
            beans = getTravelApps();
            titleView.setText("出行");
            noneText.setText("未安装出行类App");
        } else if ("拍照".equals(category)) {
            beans = getPhotoApps();
            titleView.setText("拍照");
            noneText.setText("未安装拍照类App");
        } else if ("新闻".equals(category)) {
            beans = getNewsApps();
            titleView.setText("新闻");
            noneText.setText("未安装新闻类App");
        } else if ("生活".equals(category)) {
            beans = getLifeApps();
            titleView.setText("生活");
            noneText.setText("未安装生活类App");
        } else if ("你可能想打开".equals(category)) {
            beans = getSuggestedApps();
            settingButton.setVisibility(View.VISIBLE);//设置菜单显示
            titleView.setText("你可能想打开");
            // The suggested-apps category sets an empty empty-state message.
            noneText.setText("");
        }

        LogUtils.debug("hlb", "测试app:" + beans.size());

        //如果长度小于等于0，则空布局显示
        if (beans.size() <= 0) {
            noneLayout.setVisibility(View.VISIBLE);
        } else {
            noneLayout.setVisibility(View.GONE);
        }

        // count is the number of pages and is passed to updateDots. It must match the number of
        // views added to pages.
        int count = 1;
        List<View> pages = new ArrayList<>();
        // Pages hold 8 items each. For example, 19 beans fall in the 17 to 24 branch and give
        // sublists [0,8), [8,16) and [16,19), with count 3. 0 beans still give one empty page and
        // count 1, so no dots are drawn.
        if (beans.size() <= 8) {
            pages.add(createPageView(beans));
        } else if (beans.size() > 8 && beans.size() <= 16) {
            count = 2;
            pages.add(createPageView(beans.subList(0, 8)));
            pages.add(createPageView(beans.subList(8, beans.size())));
        } else if (beans.size() > 16 && beans.size() <= 24) {
            count = 3;
            pages.add(createPageView(beans.subList(0, 8)));
            pages.add(createPageView(beans.subList(8, 16)));
            pages.add(createPageView(beans.subList(16, beans.size())));
        } else if (beans.size() > 24 && beans.size() <= 32) {
            count = 4;
            pages.add(createPageView(beans.subList(0, 8)));
            pages.add(createPageView(beans.subList(8, 16)));
            pages.add(createPageView(beans.subList(16, 24)));
            pages.add(createPageView(beans.subList(24, beans.size())));
        } else if (beans.size() > 32) {
            count = 5;
            pages.add(createPageView(beans.subList(0, 8)));
            pages.add(createPageView(beans.subList(8, 16)));
            pages.add(createPageView(beans.subList(16, 24)));
            pages.add(createPageView(beans.subList(24, 32)));
            if (beans.size() >= 40) {
                pages.add(createPageView(beans.subList(32, 40)));
            } else {
                pages.add(createPageView(beans.subList(32, beans.size())));
            }
        }

        // A new pager adapter is built each call, which replaces the previous category's pages.
        QuickFilePagerAdapter adapter = new QuickFilePagerAdapter(pages);
        viewPager.setAdapter(adapter);
        updateDots(count);

        //设置界面动态高度
        if (beans.size() > 4) {
            // Sets the heights: more than 4 items get 281dp, 1 to 4 items get 180dp, and 0 items
            // get 281dp so the empty-state layout has room. The cast requires mainLayout's parent
            // to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainLayout
                    .getLayoutParams();
            int height = DensityUtils.dip2px(context, 281);
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = height;
            mainLayout.setLayoutParams(params);
        } else if (beans.size() <= 4 && beans.size() != 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainLayout
                    .getLayoutParams();
            int height = DensityUtils.dip2px(context, 180);
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = height;
            mainLayout.setLayoutParams(params);
        } else if (beans.size() == 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainLayout
                    .getLayoutParams();
            int height = DensityUtils.dip2px(context, 281);
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = height;
            mainLayout.setLayoutParams(params);
        }
    }

    /**
     * 生活类App全集
     */
    public List<QuickFileBean> getLifeApps() {

        // Lists 22 candidate names. resolveBeans filters out any that are not installed.
        List<String> packageNameLists = new ArrayList<String>();
        packageNameLists.add("com.sankuai.meituan");
        packageNameLists.add("com.sankuai.meituan.takeoutnew");
        packageNameLists.add("com.baidu.lbs.waimai");
        packageNameLists.add("me.ele");
        packageNameLists.add("me.ele.napos");
        packageNameLists.add("com.dianping.v1");
        packageNameLists.add("com.taobao.movie.android");
        packageNameLists.add("com.yek.android.kfc.activitys");
        packageNameLists.add("cn.com.mcdonalds.m4d");
        packageNameLists.add("com.wuba");
        packageNameLists.add("com.nuomi");
        packageNameLists.add("com.ganji.android");
        packageNameLists.add("com.tencent.movieticket");
        packageNameLists.add("com.mtime");
        packageNameLists.add("com.hyx.maizuo.main");
        packageNameLists.add("com.cmvideo.migumovie");
        packageNameLists.add("com.sankuai.movie");
        packageNameLists.add("com.MobileTicket");
        packageNameLists.add("com.ylpw.ticketapp");
        packageNameLists.add("com.yipiao");
        packageNameLists.add("com.tongcheng.android");
        packageNameLists.add("com.tieyou.train.ark");
        return resolveBeans(packageNameLists);
    }

    /**
     * Scroll state is not used. Indicator movement depends only on onPageScrolled.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * 音乐类App全集
     */
    public List<QuickFileBean> getMusicApps() {

        // Lists 22 fixed candidates. A user-saved package name is added after them.
        List<String> packageNameLists = new ArrayList<String>();
        packageNameLists.add("com.netease.cloudmusic");
        packageNameLists.add("com.tencent.qqmusic");
        packageNameLists.add("com.kugou.android");
        packageNameLists.add("fm.xiami.main");
        packageNameLists.add("cn.kuwo.player");
        packageNameLists.add("com.sing.client");
        packageNameLists.add("cmccwm.mobilemusic");
        packageNameLists.add("com.duomi.android");
        packageNameLists.add("com.ximalaya.ting.android");
        packageNameLists.add("com.douban.radio");
        packageNameLists.add("com.ting.mp3.android");
        packageNameLists.add("com.tencent.karaoke");
        packageNameLists.add("ly.pp.justpiano");
        packageNameLists.add("cn.kuwo.sing");
        packageNameLists.add("com.changba");
        packageNameLists.add("com.app.hero.ui");
        packageNameLists.add("media.music.musicplayer");
        packageNameLists.add("com.yibasan.lizhifm");
        packageNameLists.add("com.mediatek.FMRadio");
        packageNameLists.add("com.evideo.MobileKTV");
        packageNameLists.add("bubei.tingshu");
        packageNameLists.add("com.kibey.echo");
        // Reads the package saved under "save_music_packagename" and defaults to an empty string.
        // The list is not de-duplicated, so a saved name that is already in the fixed list shows
        // twice if it is installed.
        String musicPackName = (String) PrefsHelper.getValue(MoApplication.getInstance(), "save_music_packagename", "");
        if (!TextUtils.isEmpty(musicPackName)) {
            packageNameLists.add(musicPackName);
        }
        return resolveBeans(packageNameLists);
    }

    /**
     * 出行App全集
     */
    public List<QuickFileBean> getTravelApps() {

        // Lists 26 candidates, enough for up to 4 pages if all of them are installed.
        List<String> packageNameLists = new ArrayList<String>();
        packageNameLists.add("com.mobike.mobikeapp");
        packageNameLists.add("so.ofo.labofo");
        packageNameLists.add("com.beastbike.bluegogo");
        packageNameLists.add("com.xiaoming.bike");
        packageNameLists.add("com.yl.ubike");
        packageNameLists.add("cn.funbike");
        packageNameLists.add("com.baicycle.app");
        packageNameLists.add("com.sdu.didi.psnger");
        packageNameLists.add("com.autonavi.minimap");
        packageNameLists.add("com.baidu.BaiduMap");
        packageNameLists.add("com.tencent.map");
        packageNameLists.add("com.sogou.map.android.maps");
        packageNameLists.add("com.mygolbs.mybus");
        packageNameLists.add("com.coomix.app.bus");
        packageNameLists.add("com.taobao.trip");
        packageNameLists.add("com.aibang.abbus.bus");
        packageNameLists.add("com.futurefleet.pandabus.ui");
        packageNameLists.add("com.baidu.bus");
        packageNameLists.add("com.edcsc.wbus");
        packageNameLists.add("com.autonavi.cmccmap");
        packageNameLists.add("cn.chinabus.main");
        packageNameLists.add("com.szzc.ucar.pilot");
        packageNameLists.add("com.duoduo.passenger");
        packageNameLists.add("com.ichinait.gbpassenger");
        packageNameLists.add("com.mapbar.android.mapbarmap");
        packageNameLists.add("com.tc.cm");
        return resolveBeans(packageNameLists);
    }

    /**
     * 拍照App全集
     */
    public List<QuickFileBean> getPhotoApps() {

        // Lists 24 fixed candidates. Up to two saved names are added after them.
        List<String> packageNameLists = new ArrayList<String>();
        packageNameLists.add("com.mt.mtxx.mtxx");
        packageNameLists.add("com.baiwang.piceditor");
        packageNameLists.add("com.tencent.ttpic");
        packageNameLists.add("vStudio.Android.Camera360");
        packageNameLists.add("com.meitu.makeup");
        packageNameLists.add("com.jiuyan.infashion");
        packageNameLists.add("com.lemon.faceu");
        packageNameLists.add("com.superd.vrcamerallm");
        packageNameLists.add("my.beautyCamera");
        packageNameLists.add("com.tencent.zebra");
        packageNameLists.add("com.ksytech.shuiyinxiangjishenqi");
        packageNameLists.add("com.meitu.meiyancamera");
        packageNameLists.add("com.quvideo.xiaoying");
        packageNameLists.add("com.cdv.video360");
        packageNameLists.add("com.campmobile.snowcamera");
        packageNameLists.add("com.vsco.cam");
        packageNameLists.add("com.by.butter.camera");
        packageNameLists.add("com.linecorp.foodcam.android");
        packageNameLists.add("com.ucamera.ucam");
        packageNameLists.add("com.mt.mtgif");
        packageNameLists.add("com.honeymoon.stone.jean.poweredit");
        packageNameLists.add("com.iudesk.android.photo.editor");
        packageNameLists.add("com.tencent.qpaint");
        packageNameLists.add("com.meitu.wheecam");

        // Each of the two preference keys adds its saved package only when it is non-empty. Both
        // are added after the fixed entries, so they appear last.
        String picPackName = (String) PrefsHelper.getValue(MoApplication.getInstance(), "save_pic_packagename", "");
        if (!TextUtils.isEmpty(picPackName)) {
            packageNameLists.add(picPackName);
        }
        String photographPackName = (String) PrefsHelper.getValue(MoApplication.getInstance(), "save_photograph_packagename", "");
        if (!TextUtils.isEmpty(photographPackName)) {
            packageNameLists.add(photographPackName);
        }
        return resolveBeans(packageNameLists);
    }

    /**
     * 视频App全集
     */
    public List<QuickFileBean> getVideoApps() {

        // Lists 33 candidates. If every one is installed, the count exceeds 32 and the 5-page
        // branch is used, with the fifth page holding one item.
        List<String> packageNameLists = new ArrayList<String>();
        packageNameLists.add("com.tencent.qqlive");
        packageNameLists.add("com.qiyi.video");
        packageNameLists.add("com.sohu.sohuvideo");
        packageNameLists.add("com.letv.android.client");
        packageNameLists.add("com.baidu.video");
        packageNameLists.add("com.baidu.movie");
        packageNameLists.add("tv.danmaku.bili");
        packageNameLists.add("com.pplive.androidphone");
        packageNameLists.add("com.youku.phone");
        packageNameLists.add("com.tudou.android");
        packageNameLists.add("com.smile.gifmaker");
        packageNameLists.add("com.kandian.vodapp");
        packageNameLists.add("com.storm.smart");
        packageNameLists.add("com.cmcc.cmvideo");
        packageNameLists.add("tv.acfundanmaku.video");
        packageNameLists.add("com.leku.hmsq");
        packageNameLists.add("com.cinema2345");
        packageNameLists.add("com.qiyi.video.pad");
        packageNameLists.add("com.tiantiankan.ttkvod");
        packageNameLists.add("com.telecom.video.cctv3");
        packageNameLists.add("com.lesports.glivesports");
        packageNameLists.add("com.yixia.videoeditor");
        packageNameLists.add("com.hunantv.imgo.activity");
        packageNameLists.add("com.yixia.xiaokaxiu");
        packageNameLists.add("com.ifeng.newvideo");
        packageNameLists.add("com.miui.video");
        packageNameLists.add("com.android.VideoPlayer");
        packageNameLists.add("com.huawei.hwvplayer");
        packageNameLists.add("cn.cntv");
        packageNameLists.add("com.baidu.haokan");
        packageNameLists.add("com.cctv.cctv5ultimate");
        packageNameLists.add("tv.pps.mobile");
        packageNameLists.add("com.funshion.video.mobile");
        return resolveBeans(packageNameLists);
    }

    /**
     * 购物App全集
     */
    public List<QuickFileBean> getShoppingApps() {

        // Lists 30 candidates, so at most 4 pages.
        List<String> packageNameLists = new ArrayList<String>();
        packageNameLists.add("com.taobao.taobao");
        packageNameLists.add("com.tmall.wireless");
        packageNameLists.add("com.taobao.ju.android");
        packageNameLists.add("com.cainiao.wireless");
        packageNameLists.add("com.taobao.etao");
        packageNameLists.add("com.jingdong.app.mall");
        packageNameLists.add("com.jd.mrd.jdhelp");
        packageNameLists.add("com.suning.mobile.ebuy");
        packageNameLists.add("com.mogujie");
        packageNameLists.add("com.smzdm.client.android");
        packageNameLists.add("com.feiniu.market");
        packageNameLists.add("com.jm.android.jumei");
        packageNameLists.add("cn.missfresh.application");
        packageNameLists.add("com.netease.yanxuan");
        packageNameLists.add("com.kaola");
        packageNameLists.add("com.tuan800.tao800");
        packageNameLists.add("com.juanpi.ui");
        packageNameLists.add("com.husor.beibei");
        packageNameLists.add("com.culiukeji.huanletao");
        packageNameLists.add("com.culiu.purchase");
        packageNameLists.add("org.zyfw.no1shop");
        packageNameLists.add("com.thestore.main");
        packageNameLists.add("com.xiudang.jiukuaiyou.ui");
        packageNameLists.add("com.xunmeng.pinduoduo");
        packageNameLists.add("com.yiwang");
        packageNameLists.add("com.fanli.android.apps");
        packageNameLists.add("com.gome.eshopnew");
        packageNameLists.add("com.qima.kdt");
        packageNameLists.add("com.qima.wxd");
        packageNameLists.add("com.hs.yjseller");
        return resolveBeans(packageNameLists);
    }

    /**
     * 新闻App全集
     */
    public List<QuickFileBean> getNewsApps() {

        // Lists 35 candidates, so at most 5 pages, with the fifth page holding up to 3 items.
        List<String> packageNameLists = new ArrayList<String>();
        packageNameLists.add("com.tencent.news");
        packageNameLists.add("com.netease.newsreader.activity");
        packageNameLists.add("com.ss.android.article.news");
        packageNameLists.add("com.ss.android.article.lite");
        packageNameLists.add("com.sohu.newsclient");
        packageNameLists.add("com.ifeng.news2");
        packageNameLists.add("com.tencent.reading");
        packageNameLists.add("com.wondertek.paper");
        packageNameLists.add("com.sina.news");
        packageNameLists.add("com.myzaker.ZAKER_Phone");
        packageNameLists.add("com.hipu.yidian");
        packageNameLists.add("com.hupu.games");
        packageNameLists.add("com.baidu.news");
        packageNameLists.add("com.pplive.androidphone.sport");
        packageNameLists.add("com.wallstreetcn.news");
        packageNameLists.add("com.tencent.qqsports");
        packageNameLists.add("cn.cntvnews");
        packageNameLists.add("viva.reader");
        packageNameLists.add("com.iqiyi.news");
        packageNameLists.add("com.jifen.qukan");
        packageNameLists.add("com.tencent.lightapp.Tencent");
        packageNameLists.add("com.zhejiangdaily");
        packageNameLists.add("cn.mucang.android.qichetoutiao");
        packageNameLists.add("cn.com.sina.sports");
        packageNameLists.add("com.zol.android");
        packageNameLists.add("com.gao7.android.weixin");
        packageNameLists.add("com.gov.cn");
        packageNameLists.add("com.sogou.toptennews");
        packageNameLists.add("com.yicen.ttkb");
        packageNameLists.add("com.happyjuzi.apps.juzi");
        packageNameLists.add("com.caishi.cronus");
        packageNameLists.add("com.sports.baofeng");
        packageNameLists.add("com.songheng.eastnews");
        packageNameLists.add("com.zhihu.daily.android");
        packageNameLists.add("com.uc.infoflow");
        return resolveBeans(packageNameLists);
    }

    /**
     * <你可能想打开>App全集
     */
    public List<QuickFileBean> getSuggestedApps() {

        // Combines the music names, with three extra entries after the first ten, the saved music
        // package and the 33 video names in the same order as getVideoApps. That makes 58 fixed
        // candidates, more than the 40 that showCategory can place on pages.
        List<String> packageNameLists = new ArrayList<String>();
        packageNameLists.add("com.netease.cloudmusic");
        packageNameLists.add("com.tencent.qqmusic");
        packageNameLists.add("com.kugou.android");
        packageNameLists.add("fm.xiami.main");
        packageNameLists.add("cn.kuwo.player");
        packageNameLists.add("com.sing.client");
        packageNameLists.add("cmccwm.mobilemusic");
        packageNameLists.add("com.duomi.android");
        packageNameLists.add("com.ximalaya.ting.android");
        packageNameLists.add("com.douban.radio");
        packageNameLists.add("fm.qingting.qtradio");
        packageNameLists.add("com.tencent.radio");
        packageNameLists.add("com.itings.myradio");
        packageNameLists.add("com.ting.mp3.android");
        packageNameLists.add("com.tencent.karaoke");
        packageNameLists.add("ly.pp.justpiano");
        packageNameLists.add("cn.kuwo.sing");
        packageNameLists.add("com.changba");
        packageNameLists.add("com.app.hero.ui");
        packageNameLists.add("media.music.musicplayer");
        packageNameLists.add("com.yibasan.lizhifm");
        packageNameLists.add("com.mediatek.FMRadio");
        packageNameLists.add("com.evideo.MobileKTV");
        packageNameLists.add("bubei.tingshu");
        packageNameLists.add("com.kibey.echo");
        // The saved music package goes between the music and video blocks, so it sorts with the
        // music apps.
        String musicPackName = (String) PrefsHelper.getValue(MoApplication.getInstance(), "save_music_packagename", "");
        if (!TextUtils.isEmpty(musicPackName)) {
            packageNameLists.add(musicPackName);
        }
        packageNameLists.add("com.tencent.qqlive");
        packageNameLists.add("com.qiyi.video");
        packageNameLists.add("com.sohu.sohuvideo");
        packageNameLists.add("com.letv.android.client");
        packageNameLists.add("com.baidu.video");
        packageNameLists.add("com.baidu.movie");
        packageNameLists.add("tv.danmaku.bili");
        packageNameLists.add("com.pplive.androidphone");
        packageNameLists.add("com.youku.phone");
        packageNameLists.add("com.tudou.android");
        packageNameLists.add("com.smile.gifmaker");
        packageNameLists.add("com.kandian.vodapp");
        packageNameLists.add("com.storm.smart");
        packageNameLists.add("com.cmcc.cmvideo");
        packageNameLists.add("tv.acfundanmaku.video");
        packageNameLists.add("com.leku.hmsq");
        packageNameLists.add("com.cinema2345");
        packageNameLists.add("com.qiyi.video.pad");
        packageNameLists.add("com.tiantiankan.ttkvod");
        packageNameLists.add("com.telecom.video.cctv3");
        packageNameLists.add("com.lesports.glivesports");
        packageNameLists.add("com.yixia.videoeditor");
        packageNameLists.add("com.hunantv.imgo.activity");
        packageNameLists.add("com.yixia.xiaokaxiu");
        packageNameLists.add("com.ifeng.newvideo");
        packageNameLists.add("com.miui.video");
        packageNameLists.add("com.android.VideoPlayer");
        packageNameLists.add("com.huawei.hwvplayer");
        packageNameLists.add("cn.cntv");
        packageNameLists.add("com.baidu.haokan");
        packageNameLists.add("com.cctv.cctv5ultimate");
        packageNameLists.add("tv.pps.mobile");
        packageNameLists.add("com.funshion.video.mobile");
        return resolveBeans(packageNameLists);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The analytics hook sees the click before it is handled.
        VdsAgent.onClick(this, v);

        Intent pendingIntent;
        // Only the settings button is handled, and other view ids do nothing.
        switch (v.getId()) {
            case R.id.iv_quick_setting:
                pendingIntent = new Intent(MoApplication.getInstance(), QuickFileSettingActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed to start from the application context.
                // SINGLE_TOP reuses the settings activity if it is already at the top of the
                // stack.
                pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Sent through a PendingIntent with request code 20 and FLAG_UPDATE_CURRENT. If
                // sending throws CanceledException, the same intent is started directly from the
                // application context.
                PendingIntent pi = PendingIntent.getActivity(MoApplication
                        .getInstance(), 20, pendingIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pi.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                    MoApplication.getInstance().startActivity(pendingIntent);
                }
                // Closes the dialog whether the PendingIntent or the direct start path ran.
                this.dismiss();

                break;
        }
    }

    /**
     * Serves a fixed list of prebuilt page views. It builds nothing itself, so each page's grid
     * and adapter survive the page being scrolled off screen and back.
     */
    class QuickFilePagerAdapter extends android.support.v4.view.PagerAdapter {

        /**
         * The page views are built by showCategory. The list's size must equal the count given to
         * updateDots so that the dots match the pages.
         */
        private List<View> pages;

        public QuickFilePagerAdapter(List<View> pages) {
            super();
            this.pages = pages;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Adds the page at index 0 of the container. The ViewPager positions pages by itself,
            // so the child order does not set the on-screen order.
            view.addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            // Removes the view from the container but keeps it in the list, so instantiateItem can
            // add the same view back later.
            view.removeView(pages.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as its key object.
            return (view == object);
        }

        @Override
        public int getCount() {
            // Returns the number of pages, which is between 1 and 5 as built by showCategory.
            return pages.size();
        }
    }
}
