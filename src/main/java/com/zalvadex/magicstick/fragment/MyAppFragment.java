/*
 * Lets the user pick an app to bind to one gesture slot, whose index comes from the hosting
 * activity's intent extra "number". Installed apps are shown in a user grid and a system grid, and
 * recommended apps can be appended to the user grid. On view creation it reads the current
 * bindings from MagicStickDao, then either loads apps at once or first fetches recommendations
 * over Volley, whose success and error callbacks both end in loadApps. loadApps splits
 * MoApplication's shared app list on a worker thread and hands the result to uiHandler, which
 * builds the adapters. A tap stores the binding, posts an AppIconItem over EventBus and finishes
 * the activity, while an AppInfoFinishEvent reruns loadApps.
 */
package com.zalvadex.magicstick.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.dao.MagicStickDao;
import com.zalvadex.magicstick.dto.ActivateSerialDTO;
import com.zalvadex.magicstick.dto.RecommendDTO;
import com.zalvadex.magicstick.dto.bean.AppInfoBean;
import com.zalvadex.magicstick.dto.bean.FeatureKey;
import com.zalvadex.magicstick.dto.bean.ShortCutBean;
import com.zalvadex.magicstick.dto.bean.ShortPackageInfo;
import com.zalvadex.magicstick.dto.result.RecommendResult;
import com.zalvadex.magicstick.event.AppIconItem;
import com.zalvadex.magicstick.event.AppInfoFinishEvent;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.view.MyGridView;
import com.zalvadex.magicstick.view.WarningDialog;
import com.zalvadex.magicstick.volley.ApiRequestFactory;
import com.zalvadex.magicstick.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/***
 * 显示手机的应用列表
 */
@Instrumented
public class MyAppFragment extends Fragment {
    private ProgressBar loadingBar;
    private TextView userAppTitle;
    private TextView systemAppTitle;
    private MyGridView systemGrid;
    /**
     * Guide hint shown only while the AppPrefs guide number is 0, and hidden again 6 seconds
     * later.
     */
    private TextView guideText;

    private PackageManager packageManager;
    /**
     * Created in initData and queried for rows of type 0 keyed by gesture slot, both when reading
     * bindings and when saving one.
     */
    private MagicStickDao shortcutDao;
    //子窗口复用
    public WarningDialog dialog;

    //启动该窗口的手势序号
    private int position;

    //现有快捷方式（包名:名称）
    private List<String> shortcutNames = new ArrayList<String>(4);

    //推荐列表，已安装的将会被移除
    private List<RecommendDTO> recommendList = new ArrayList<>();

    /**
     * Replaced, not mutated, on each loadApps pass; user grid clicks index into whichever list is
     * current, and positions past its end fall into recommendList.
     */
    private ArrayList<AppInfoBean> userApps = new ArrayList<>();
    private ArrayList<AppInfoBean> systemApps = new ArrayList<>();
    private MyGridView userGrid;

    /**
     * Rebuilt on every message 1, so a reload gives the grids fresh adapters over the new lists.
     */
    private AppGridAdapter userAdapter;
    private AppGridAdapter systemAdapter;

    /**
     * Its rec_app flag decides in initData whether recommendations are requested at all; only the
     * value 1 enables them.
     */
    private ActivateSerialDTO activateSerial;

    /**
     * Parses the reply and falls back to an empty list when it yields none, so adapter counts
     * never read a null list, then loads apps; installed recommendations are stripped later in
     * loadApps.
     */
    Response.Listener<JSONObject> recommendListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            RecommendResult result = new RecommendResult();
            result.parseJsonObject(response);
            if (result != null) {
                recommendList = result.getRecommendDTOs();
                if (recommendList == null)
                    recommendList = new ArrayList<>();
            }

            loadApps();
        }
    };

    /**
     * A failed or timed-out request still loads the apps and leaves recommendList as it was, which
     * is the initial empty list unless an earlier reply set it.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loadApps();
        }
    };

    /***
     * 展示应用列表
     */
    private Handler uiHandler = new Handler() {

        // What 0 comes from the 400 ms timer and shows the spinner only if the user grid is not
        // visible yet, so a fast load never flashes it. What 1 comes from loadApps once userApps
        // and systemApps hold fresh lists; only the system adapter gets onlyApps true, so only the
        // user grid appends recommendations.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            //提前显示小菊花
            if (msg.what == 0) {
                if (userGrid.getVisibility() != View.VISIBLE) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == 1) {
                userAdapter = new AppGridAdapter(userApps, false);
                systemAdapter = new AppGridAdapter(systemApps, true);
                userGrid.setAdapter(userAdapter);
                systemGrid.setAdapter(systemAdapter);
                loadingBar.setVisibility(View.INVISIBLE);
                userGrid.setVisibility(View.VISIBLE);
                systemGrid.setVisibility(View.VISIBLE);
                systemAppTitle.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * This override and the three lifecycle overrides below each forward the event to the VdsAgent
     * analytics hooks as well as to the framework.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }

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

    /**
     * 应用列表适配器
     */
    class AppGridAdapter extends BaseAdapter {

        List<AppInfoBean> apps;

        public AppGridAdapter(List<AppInfoBean> apps, boolean onlyApps) {
            this.apps = apps;
            this.onlyApps = onlyApps;
        }

        /**
         * True for the system grid, whose count is just its apps; the user grid's count adds every
         * recommendation after them.
         */
        boolean onlyApps;

        @Override
        public int getCount() {
            // Example: 12 user apps and 3 recommendations give the user grid 15 cells, with
            // positions 12 to 14 being recommendations; recommendList is read on every call, so it
            // must not be null.
            return onlyApps && apps != null ? apps.size() : apps.size() + recommendList.size();
        }

        /**
         * No item objects are exposed; the click handlers map positions back to the fragment's
         * lists themselves.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Each cell is inflated once and then recycled through the ViewHolder stored as its
            // tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_shortcuts_grid, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.shortcut_icon);
                holder.selectedMark = (TextView) convertView.findViewById(R.id.selected_icon);
                holder.label = (TextView) convertView.findViewById(R.id.shortcut_tx);
                holder.suggestIcon = (ImageView) convertView.findViewById(R.id.iv_suggest);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Positions past the app list map into recommendList by subtracting its size, e.g.
            // position 13 with 12 apps is recommendation 1.
            if (position >= apps.size()) {//推荐应用
                RecommendDTO dto = recommendList.get(position - apps.size());//获取推荐应用item
                // Recommendation icons are loaded by Glide from dto.icon, while app icons arrive
                // ready as drawables.
                Glide.with(getActivity()).load(dto.icon).into(holder.icon);
                holder.suggestIcon.setVisibility(View.VISIBLE);
                holder.label.setText(dto.name);

                // The suggest badge stays only for recommendations whose package has no launcher
                // activity on the device.
                if (AndroidUtils.getLauncherActivity(dto.packname, getActivity()) != null) {//已安装应用（推荐应用）
                    holder.suggestIcon.setVisibility(View.GONE);
                }
            } else {//用户和系统应用
                AppInfoBean bean = apps.get(position);
                holder.icon.setImageDrawable(bean.icon);
                String name = bean.name;
                holder.label.setText(name);
                holder.selectedMark.setVisibility(View.GONE);
                // The key package:name is compared with each of the four binding slots, and a
                // match writes that slot's gesture name on the mark. Entries holding an empty
                // string or a bare package name never match, and slot 3 has no name in
                // gestureName, so a match there shows an empty mark.
                for (int i = 0; i < 4; i++) {
                    String shortcutName = shortcutNames.get(i);
                    if (shortcutName == null) {
                        continue;
                    }
                    String appName = bean.packageName + ":" + name;
                    if (shortcutName.equals(appName)) {
                        holder.selectedMark.setText(gestureName(i));
                        holder.selectedMark.setVisibility(View.VISIBLE);
                    }
                }

                // Checked after the loop so that, when one app is bound to several slots, the
                // label of the slot being edited wins over the last match found.
                if (shortcutNames.get(MyAppFragment.this.position) != null && shortcutNames.get(MyAppFragment.this.position).equals(bean.packageName + ":" + name)) {
                    holder.selectedMark.setText(gestureName(MyAppFragment.this.position));
                    holder.selectedMark.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView selectedMark;
            TextView label;
            ImageView suggestIcon;
        }
    }

    /**
     * Handlers read userApps, systemApps and recommendList at click time, so they follow any
     * reload; the user grid uses the same position split as getCount.
     */
    private void bindItemClicks() {
        userGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                /*****
                 * 判断点的是否为已经安装的推荐应用
                 * 1.不是，下载
                 * 2.是，设置为快捷键
                 */
                if (position >= userApps.size()) {//是推荐应用
                    RecommendDTO dto = recommendList.get(position - userApps.size());
                    String url = dto.url;
                    // A null launcher activity means the recommended package is not installed, so
                    // the tap offers a download instead of binding it.
                    if (AndroidUtils.getLauncherActivity(dto.packname, getActivity()) == null) {//未安装，弹出下载页面
                        showDownloadDialog(url, dto.name, dto.name_en);
                    } else {//已安装，设置为快捷键
                        // For an installed recommendation, the class, icon and label come from its
                        // launcher activity as the system resolves it.
                        ResolveInfo info = AndroidUtils.getLauncherActivity(dto.packname, getActivity());
                        String packName = info.activityInfo.packageName;
                        String className = info.activityInfo.name;
                        Drawable icon = info.loadIcon(packageManager);
                        String label = info.loadLabel(packageManager).toString();
                        saveShortcut(packName, className, label, icon);//存储组合键
                    }
                } else {//不是推荐应用，已安装的用户应用
                    // Plain apps are saved with the package name in both the package and class
                    // slots, using the icon and name from AppInfoBean.
                    AppInfoBean bean = userApps.get(position);
                    String packName = bean.packageName;
                    LogUtils.debug("wxy", packName);
                    String className = bean.packageName;
                    Drawable icon = bean.icon;
                    String label = bean.name;
                    saveShortcut(packName, className, label, icon);
                }
            }
        });

        systemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The system grid has no recommendations, so every position indexes systemApps
                // directly.
                AppInfoBean bean = systemApps.get(position);
                String packName = bean.packageName;
                String className = bean.packageName;
                Drawable icon = bean.icon;
                String label = bean.name;
                saveShortcut(packName, className, label, icon);
            }
        });
    }

    /**
     * Upserts the binding for the current gesture slot with type 0, state 0 and invoke type 0,
     * then logs, tracks and notifies. It ends by finishing the host activity, so it must run while
     * the fragment is attached.
     */
    private void saveShortcut(String packName, String className, String label, Drawable icon) {//存储组合键
        ShortPackageInfo packageInfo = new ShortPackageInfo();
        packageInfo.setPackageName(packName);
        packageInfo.setPosition(position);
        packageInfo.setClassName(className);
        packageInfo.setState(0);
        packageInfo.setInvoke_type(0);//调用方式
        //数据库更新Database
        if (shortcutDao.findByPositionAndType(position, 0) == null) {
            shortcutDao.insertPackageInfo(packageInfo);
        } else {
            shortcutDao.updatePackageInfo(packageInfo);
        }
        /*****
         * 添加一条消息
         */
        ActionDao.insertAction("设置应用", label + "-设置");
        MagicStickUtils.trackEvent(getActivity(), "设置快捷键", label);
        //隐藏引导消息
        AppPrefs.setFirst(getContext(), false);
        // Raising the guide number from 0 to 1 stops initData from showing the guide text again;
        // higher values are left alone.
        if (AppPrefs.getGuideNum(getContext()) == 0)
            AppPrefs.setGuideNum(getContext(), 1);

        // Posted before finish, so subscribers receive the new icon, slot and label for this
        // gesture.
        EventBus.getDefault().post(new AppIconItem(icon, position, label));
        getActivity().finish();
    }

    /**
     * Order matters: the slot and PackageManager must be set before loadShortcutNames and loadApps
     * use them, and the views from onCreateView must already exist for the guide text.
     */
    private void initData() {

        // Defaults to slot 0 when the intent carries no number extra.
        position = getActivity().getIntent().getIntExtra("number", 0);
        packageManager = getActivity().getPackageManager();
        shortcutDao = new MagicStickDao(getContext());
        loadShortcutNames();

        activateSerial = MagicStickUtils.getActivateDto(getContext());


        if (activateSerial == null || activateSerial.rec_app != 1) {//本地没有ActivateSerial实体类或者无法使用推荐应用功能
            loadApps();
        } else {
            JsonObjectRequest recAppGroupRequest = ApiRequestFactory.getRecAppGroupRequest(recommendListener, errorListener);
            // Volley policy of 2000 ms timeout, no retries and backoff multiplier 1, so a slow
            // server is dropped after one 2 s attempt and errorListener loads the apps without
            // recommendations.
            recAppGroupRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 0, 1f));
            RequestManager.getInstance(getContext()).addToRequestQueue(recAppGroupRequest);
        }

        //使用定时器延迟显示小菊花
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(0);
            }
        }, 400);
        //引导用户功能的代码
        //如果引导信息第一次启动，则显示该信息
        if (AppPrefs.getGuideNum(getContext()) == 0) {
            guideText.setVisibility(View.VISIBLE);
            // Hides the guide after 6000 ms through the same handler.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    guideText.setVisibility(View.INVISIBLE);
                }
            }, 6000);
        } else {
            guideText.setVisibility(View.INVISIBLE);
        }
    }

    //使用MoApplication中已加载的应用列表
    private void loadApps() {
        // Runs on a worker thread because each recommendation and each app needs a PackageManager
        // lookup; results return only through uiHandler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                //移除已安装的推荐应用
                final List<RecommendDTO> source = recommendList;
                // Filters a copy of the current list, so adapters on the UI thread never see it
                // change mid-loop; iterating backwards keeps remove(i) from shifting entries not
                // yet visited.
                final List<RecommendDTO> recs = new ArrayList<>();
                if (source != null) {
                    recs.addAll(source);
                }
                if (recs.size() > 0) {
                    for (int i = recs.size() - 1; i >= 0; i--) {
                        RecommendDTO dto = recs.get(i);
                        String packageName = dto.packname;
                        // This one recommendation is matched by its display name and checked under
                        // a fixed package name instead of its packname.
                        if (dto.name.equals("乐视视频")) {
                            packageName = "com.letv.android.client";
                        }
                        if (AndroidUtils.getLauncherActivity(packageName, getContext()) != null) {
                            recs.remove(i);
                        }
                    }
                }
                /***
                 * 应用列表尚未加载时不处理
                 */
                if (MoApplication.getInstance().appList.size() != 0) {
                    // A reload (AppInfoFinishEvent while the screen is open) refills the grids instead of
                    // appending every app a second time.
                    final ArrayList<AppInfoBean> users = new ArrayList<>();
                    final ArrayList<AppInfoBean> systems = new ArrayList<>();
                    for (int i = 0; i < MoApplication.getInstance().appList.size(); i++) {
                        AppInfoBean bean = MoApplication.getInstance().appList.get(i);
                        PackageInfo packageInfo = null;
                        // An app whose package lookup fails is logged and left out of both lists.
                        try {
                            packageInfo = packageManager.getPackageInfo(bean.packageName, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (packageInfo != null) {
                            // isUserApp picks the grid from the package's ApplicationInfo.
                            if (AndroidUtils.isUserApp(packageInfo.applicationInfo)) {//用户应用
                                users.add(bean);
                            } else {
                                systems.add(bean);//系统应用
                            }
                        }
                        // As a side effect of each pass, these name matches store the packages of
                        // the music, camera and gallery apps under fixed PrefsHelper keys.
                        if ("音乐".equals(bean.name)) {
                            PrefsHelper.putValue(MoApplication.getInstance(), "save_music_packagename", bean.packageName);
                        }

                        if ("相机".equals(bean.name)) {
                            PrefsHelper.putValue(MoApplication.getInstance(), "save_photograph_packagename", bean.packageName);
                        }

                        if ("相册".equals(bean.name) || "图库".equals(bean.name)) {
                            PrefsHelper.putValue(MoApplication.getInstance(), "save_pic_packagename", bean.packageName);
                        }
                    }
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Swapped only if no newer reply replaced recommendList while this
                            // thread ran, so a stale filtered copy cannot overwrite fresher data.
                            if (recommendList == source) {
                                recommendList = recs;
                            }
                            // Assigned before message 1 is queued, so the handler builds the
                            // adapters over these lists.
                            userApps = users;
                            systemApps = systems;
                            uiHandler.sendEmptyMessage(1);//将数据交给ui线程，刷新界面
                        }
                    });
                }
            }
        }.start();
    }

    //读取四个手势当前的快捷方式
    private void loadShortcutNames() {
        // Starting from an empty list, every branch adds exactly one entry per pass, so add(i, …)
        // appends and index i ends up holding slot i.
        for (int i = 0; i < 4; i++) {
            //从表中找到所有有数据的字段
            ShortPackageInfo packageInfo = shortcutDao.findByPositionAndType(i, 0);
            if (packageInfo != null) {
                LogUtils.debug("wxy", "packName = " + packageInfo.getPackageName());
                // An installed app is keyed as package:label, matching the package:name key that
                // getView builds.
                ResolveInfo info = AndroidUtils.getLauncherActivity(packageInfo.getPackageName(), getActivity());//判断手机系统是否有该应用
                if (info != null) {
                    String label = info.loadLabel(packageManager).toString();
                    shortcutNames.add(i, packageInfo.getPackageName() + ":" + label);
                } else {//有数据，但手机中未安装该应用
                    // For an uninstalled package, a named ShortCutBean yields a bare package name,
                    // the package "1" yields an empty string, and anything else yields a fixed
                    // placeholder; a missing bean yields an empty string.
                    ShortCutBean shortCutBean = MagicStickUtils.getShortCutBean(getContext(), packageInfo.getPackageName());
                    if (shortCutBean != null) {
                        if (!TextUtils.isEmpty(shortCutBean.getName())) {
                            shortcutNames.add(i, packageInfo.getPackageName());
                        } else if (packageInfo.getPackageName().equals("1")) {
                            shortcutNames.add(i, "");
                        } else
                            shortcutNames.add(i, "_I_think_none_will_use_this_packname__1024__:sc_see_day");
                    } else
                        shortcutNames.add(i, "");
                }
            } else {//数据库中没数据
                // Slots without a stored row fall back to the default feature key, looked up by a
                // 1-based number (slot 0 is key 1).
                FeatureKey key = ActionDao.getFeatureKey(i + 1);
                if (key != null) {
                    shortcutNames.add(i, key.packname + ":" + key.name);
                } else {
                    shortcutNames.add(i, "");
                }
            }
        }
    }

    /**
     * Maps slots 0, 1 and 2 to single tap, double tap and long press; any other value, including
     * 3, gives an empty string.
     */
    public String gestureName(int gesture) {
        String text = "";
        if (gesture == 0) {
            text = "单击";
        } else if (gesture == 1) {
            text = "双击";
        } else if (gesture == 2) {
            text = "长按";
        }
        return text;
    }

    /**
     * The WarningDialog is created on first use and reused after that; it is shown before its
     * content is set.
     */
    public void showDownloadDialog(final String url, final String name, String name_en) {
        if (dialog == null) {
            dialog = new WarningDialog(getActivity());
        }
        final String appname;
        // The Chinese name is used only for the simplified Chinese locale; every other locale gets
        // name_en.
        if (MagicStickUtils.getLocale(getActivity()) == Locale.SIMPLIFIED_CHINESE) {
            appname = name;
        } else
            appname = name_en;
        dialog.show();
        dialog.setContent(getResources().getString(R.string.dialog_downinfo) + appname + ",\n" + getResources().getString(R.string.dialog_downinfo1),
                getResources().getString(R.string.dialog_cancel_nodown),
                getResources().getString(R.string.dialog_down), new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // An empty or null url only shows a toast and closes the dialog.
                        if (TextUtils.isEmpty(url)) {
                            AndroidUtils.showToast(getActivity(), "暂无下载地址");
                            dialog.dismiss();
                            return;
                        }
                        dialog.dismiss();

                        try {
                            Intent intent = new Intent();
                            // ACTION_VIEW with NEW_TASK hands the url to whatever app handles it;
                            // any exception from parsing or launching becomes a toast.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_uri_browsers = Uri.parse(url);
                            intent.setData(content_uri_browsers);
                            startActivity(intent);
                        } catch (Exception e) {
                            AndroidUtils.showToast(getActivity(), "下载地址错误");
                        }
                    }
                });
    }

    /**
     * Reruns loadApps on the main thread for each AppInfoFinishEvent; since loadApps does nothing
     * while the shared list is empty, this is how a screen opened early gets filled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppInfoFinishEvent(AppInfoFinishEvent event) {
        //获取数据成功，刷新数据
        LogUtils.debug("wxy", "收到消息");
        loadApps();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_myapp, null);
        // Registered here and unregistered in onDestroy, so events reach this fragment from view
        // creation until it is destroyed.
        EventBus.getDefault().register(this);
        userAppTitle = (TextView) root.findViewById(R.id.tv_my_app);
        userAppTitle.setFocusable(true);
        userAppTitle.setFocusableInTouchMode(true);
        // The title takes focus, so neither grid holds the initial focus.
        userAppTitle.requestFocus();
        systemAppTitle = (TextView) root.findViewById(R.id.tv_system_app);
        userGrid = (MyGridView) root.findViewById(R.id.gv_user_app);
        loadingBar = (ProgressBar) root.findViewById(R.id.pb_loading);
        systemGrid = (MyGridView) root.findViewById(R.id.gv_system_app);
        guideText = (TextView) root.findViewById(R.id.tv_guide_buttom);

        userGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));//使盛放所有按钮的GridView按钮点击无效果
        systemGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // initData runs after all views are found, since it touches guideText and can trigger
        // loadApps; clicks are bound afterwards.
        initData();
        bindItemClicks();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }
}
