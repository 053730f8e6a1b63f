/*
 * Builds a two-level app launcher list: each outer row is a titled section holding a grid of app
 * icons, one section per sortLetters group, optionally preceded by a section of up to five
 * recently opened apps. getSize groups the input beans into mListMap and fills the sorted key list
 * strList, and the recent section is rebuilt from ActionDao keywords in the constructor and in
 * updateListView. Both getCount and getView must agree on whether the recent row is present,
 * because it shifts every section index by one. Tapping a grid item resolves the package's
 * launcher activity, starts it and records the package name back through ActionDao.
 */
package com.zalvadex.magicstick.dto.findappbean;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Process;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.dto.bean.NewRecentBean;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.view.MyGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class SortGroupMemberAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Sections keyed by sortLetters; HashMap order is arbitrary, so row order comes from strList
     * instead.
     */
    private Map<String, List<GroupMemberBean>> mListMap;
    /**
     * Sorted section keys; row N (or N-1 with the recent row) reads its title and grid list from
     * here.
     */
    private List<String> strList = new ArrayList<>();
    /**
     * Recently opened apps shown as the first row, capped at five entries.
     */
    private List<GroupMemberBean> mList;
    private boolean isShowCommApp = true;
    /**
     * Number of leading characters of each app name drawn in the highlight colour.
     */
    private int lightNum = 0;
    private final PackageManager mManager;
    private OutSideListener listener;
    /**
     * Package names already in mList, used to keep the recent row free of repeats.
     */
    private List<String> packList = new ArrayList<>();

    public void setOutSideListener(OutSideListener listener) {
        this.listener = listener;
    }

    public void setLightNum(int num) {
        lightNum = num;
    }

    public void setShowCommApp(boolean showCommApp) {
        isShowCommApp = showCommApp;
    }

    public SortGroupMemberAdapter(Context context, List<GroupMemberBean> list) {
        this.mContext = context;
        mListMap = getSize(list);
        mList = new ArrayList<>();
        List<String> mRecentInstallList = ActionDao.getKeywords();
        mManager = context.getPackageManager();
        // Walks the stored keywords from the end of the list backwards and keeps at most 5
        // distinct packages that are still installed. packList filters out repeats.
        for (int i = mRecentInstallList.size() - 1; i >= 0; i--) {
            String packageName = mRecentInstallList.get(i);

            GroupMemberBean bean = new GroupMemberBean();
            bean.packName = packageName;
            ResolveInfo info = AndroidUtils.getLauncherActivity(packageName, context);
            if (info == null)
                continue;
            bean.icon = info.loadIcon(mManager);
            bean.name = info.loadLabel(mManager).toString();
            bean.sortLetters = "";
            // The cap is checked before adding, so once five distinct apps are in, the next
            // resolvable keyword ends the loop.
            if (mList.size() >= 5)
                break;
            if (!packList.contains(packageName)){
                packList.add(packageName);
                mList.add(bean);
            }

        }

    }

    /**
     * Returns the upper-cased first non-blank character when it is A to Z, else "#"; for example "
     * zebra" gives "Z" and "1app" gives "#". The string must hold a non-blank character, or
     * substring throws.
     */
    private String getAlpha(String str) {
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public int getCount() {
        // With 3 letter groups and a non-empty recent list this returns 4; if the recent list is
        // empty the extra row is dropped even when isShowCommApp is true.
        if (isShowCommApp && mList.size() != 0) {
            return mListMap.size() + 1;
        } else {
            return mListMap.size();

        }


    }


    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public static UsageStatsManager getUsageSatsManager(Context context) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        return usageStatsManager;

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start an activity from a context that is not an Activity;
     * CLEAR_TOP reuses an existing instance of the target activity in its task.
     */
    private void openApp(Context context, ResolveInfo resolveInfo) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName,
                resolveInfo.activityInfo.name);
        intent.setComponent(componentName);
        context.startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public List<NewRecentBean> getCommonUseApp() {
        Map<String, NewRecentBean> recentMap = new HashMap<>();
        UsageStatsManager manager = getUsageSatsManager(mContext);
        List<NewRecentBean> sortTop = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        long endTime = c.getTimeInMillis();
        // Moving the calendar back three hours gives the start of the query range while endTime
        // keeps the current instant.
        c.add(Calendar.HOUR_OF_DAY, -3);
        List<UsageStats> queryUsageStats = manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, c.getTimeInMillis(), endTime);
        Comparator<NewRecentBean> comparator = new Comparator<NewRecentBean>() {
            @Override
            public int compare(NewRecentBean a, NewRecentBean b) {
                return Long.compare(b.getUseTime(), a.getUseTime());
            }
        };
        //获取最近使用的APP转换为自己的Bean对象

        for (UsageStats stat : queryUsageStats) {
            // Skips entries never used or with no foreground time, the system UI package, and
            // packages without a launchable activity.
            if (stat.getLastTimeUsed() <= 0 ||
                    stat.getTotalTimeInForeground() == 0 ||
                    stat.getPackageName().contains("android.systemui") ||
                    getResolveInfoByShortPackageInfo(stat.getPackageName(), mContext) == null) {
                continue;
            }
            // A package can appear in several buckets; foreground times are summed, so buckets of
            // 1000 ms and 500 ms give 1500 ms, while lastUsed keeps the value from the first
            // bucket seen.
            if (recentMap.containsKey(stat.getPackageName())) {
                NewRecentBean bean = recentMap.get(stat.getPackageName());
                bean.setUseTime(bean.getUseTime() + stat.getTotalTimeInForeground());
                recentMap.put(stat.getPackageName(), bean);
            } else {
                NewRecentBean bean = new NewRecentBean();
                bean.setUseTime(stat.getTotalTimeInForeground());
                bean.setPackageName(stat.getPackageName());
                bean.setLastUsed(stat.getLastTimeUsed());
                recentMap.put(stat.getPackageName(), bean);
            }
        }

        for (Map.Entry<String, NewRecentBean> entry : recentMap.entrySet()) {
            sortTop.add(entry.getValue());
        }

        Collections.sort(sortTop, comparator);
        return sortTop;
    }

    /**
     * Returns the first launcher activity of the package, or null when the package is not
     * installed or has no launcher activity.
     */
    public ResolveInfo getResolveInfoByShortPackageInfo(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        ResolveInfo result = null;
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info == null)
            return result;

        try {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(info.packageName);
            List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
            // An empty result makes next() throw NoSuchElementException, which is caught below so
            // result stays null.
            result = infos.iterator().next();
            if (result != null) {
                return result;
            }
        } catch (NoSuchElementException nse) {
            nse.printStackTrace();
        }


        return result;
    }

    /**
     * Groups beans by sortLetters and, as a side effect, rebuilds strList from the map keys and
     * sorts it. For beans with letters A, B, A the map becomes A with two beans and B with one,
     * and strList holds both keys in comparator order.
     */
    public Map<String, List<GroupMemberBean>> getSize(List<GroupMemberBean> date) {
        Map<String, List<GroupMemberBean>> dateList = new HashMap<>();

        String mMapKey = "";
        GroupMemberBean person;
        List<GroupMemberBean> personList;
        for (int i = 0; i < date.size(); i++) {
            person = date.get(i);
            mMapKey = person.sortLetters;
            if (dateList.get(mMapKey) == null) {
                personList = new ArrayList<>();
                personList.add(person);
                dateList.put(mMapKey, personList);
            } else {
                personList = dateList.get(mMapKey);
                personList.add(person);
                dateList.put(mMapKey, personList);
            }
        }
        // Cleared first because the same list is refilled on every call from updateListView.
        strList.clear();
        for (Map.Entry<String, List<GroupMemberBean>> entry : dateList
                .entrySet()) {
            strList.add(entry.getKey());
        }
        // 将装有所有首字母的strList进行排序
        Collections.sort(strList, new PinyinComparator2());
        return dateList;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled through the ViewHolder tag so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_activity_group_member, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.txt_name);
            holder.gridview = (MyGridView) convertView.findViewById(R.id.gridview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // This test must match the one in getCount; row 0 is then the recent section and every
        // letter section sits at position minus one.
        if (isShowCommApp && mList.size() != 0) {
            if (position == 0) {
                holder.tvTitle.setText("最近打开");
                // A new GridAdapter is set on every bind, so a recycled row always shows the grid
                // of its current position.
                holder.gridview.setAdapter(new GridAdapter(mList));
            } else {
                List<GroupMemberBean> mGridList = mListMap.get(strList.get(position - 1));
                holder.tvTitle.setText(this.strList.get(position - 1));
                holder.gridview.setAdapter(new GridAdapter(mGridList));
            }


        } else {
            List<GroupMemberBean> mGridList = mListMap.get(strList.get(position));
            holder.tvTitle.setText(this.strList.get(position));
            holder.gridview.setAdapter(new GridAdapter(mGridList));
        }
        holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Reads the bean from the inner grid adapter, since the outer adapter's getItem
                // does not supply one.
                GroupMemberBean groupMemberBean = (GroupMemberBean) parent.getAdapter().getItem(position);
                //根据包名获取应用信息
                ResolveInfo info = getResolveInfoByShortPackageInfo(groupMemberBean.packName, mContext);
                if (info == null)
                    return;
                openApp(mContext, info);
                // Recorded only after a successful launch, so the package can show up in the
                // recent row on the next rebuild.
                ActionDao.addKeyword(groupMemberBean.packName);
            }
        });

        // Touches on empty grid space are passed to the outer listener; setOutSideListener must
        // have been called before any such touch, since listener is used without a check.
        holder.gridview.setOnTouchInvalidPositionListener(new MyGridView.OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int motionEvent) {
                listener.outsideEvent();
                return true;
            }
        });

        return convertView;
    }

    /**
     * Caches the title and grid views of an outer row so rebinding skips view lookups.
     */
    static final class ViewHolder {
        MyGridView gridview;
        TextView tvTitle;

    }

    /**
     * Inner adapter for one section's grid; it reads lightNum and mContext from the enclosing
     * adapter.
     */
    class GridAdapter extends BaseAdapter {
        List<GroupMemberBean> list;

        public GridAdapter(List<GroupMemberBean> list) {
            this.list = list;
        }


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated for every item; convertView is not reused here.
            View convertView2 = LayoutInflater.from(mContext).inflate(R.layout.grid_item, null);
            ImageView appIamg = (ImageView) convertView2.findViewById(R.id.shortcut_icon);
            TextView appName = (TextView) convertView2.findViewById(R.id.shortcut_tx);
            GroupMemberBean bean = list.get(position);
            appIamg.setImageDrawable(bean.icon);
            SpannableString colorName = new SpannableString(bean.name);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff9b4a"));
            // Clamp the highlight to this item's name only
            int lightEnd = lightNum;
            // With lightNum 3, a name "Go" gives a span over 0 to 2 and "Maps" over 0 to 3;
            // lightNum 0 gives an empty span.
            if (lightEnd > bean.name.length()) {
                lightEnd = bean.name.length();
            }
            colorName.setSpan(colorSpan, 0, lightEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            appName.setText(colorName);
            return convertView2;
        }

    }

    /**
     * Rebuilds the sections from the new list and reloads the recent row the same way as the
     * constructor, then redraws.
     */
    public void updateListView(List<GroupMemberBean> list) {
        mListMap = getSize(list);
        // The lists are cleared rather than replaced so the recent row is rebuilt from scratch
        // without repeats from the previous load.
        if (mList != null) {
            mList.clear();
            packList.clear();
        } else {
            mList = new ArrayList<>();
            packList = new ArrayList<>();
        }
        List<String> mRecentInstallList = ActionDao.getKeywords();
        for (int i = mRecentInstallList.size() - 1; i >= 0; i--) {
            String packageName = mRecentInstallList.get(i);

            GroupMemberBean bean = new GroupMemberBean();
            bean.packName = packageName;
            ResolveInfo info = AndroidUtils.getLauncherActivity(packageName, mContext);
            if (info == null)
                continue;
            bean.icon = info.loadIcon(mManager);
            bean.name = info.loadLabel(mManager).toString();
            bean.sortLetters = "";
            if (mList.size() >= 5)
                break;
            if (!packList.contains(packageName)) {
                packList.add(packageName);
                mList.add(bean);
            }
        }
        // Without this call the outer list would keep drawing the old rows and counts.
        notifyDataSetChanged();
    }

    /**
     * Reports whether usage access is granted to this app. On KitKat and older the mode stays 0,
     * which equals MODE_ALLOWED, so true is returned there.
     */
    public boolean hasPermission() {
        AppOpsManager appOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
        int mode = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), mContext.getPackageName());
        }
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Callback for touches that land outside any grid item.
     */
    public interface OutSideListener {
        void outsideEvent();
    }
}
