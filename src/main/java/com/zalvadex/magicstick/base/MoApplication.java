package com.zalvadex.magicstick.base;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.tauth.Tencent;
import com.tendcloud.tenddata.TCAgent;
import com.zalvadex.magicstick.dao.MagicStickDbHelper;
import com.zalvadex.magicstick.dto.bean.AppInfoBean;
import com.zalvadex.magicstick.dto.bean.BannerBean;
import com.zalvadex.magicstick.event.AppInfoFinishEvent;
import com.zalvadex.magicstick.utils.ApkChannelReader;
import com.zalvadex.magicstick.utils.ThreadPools;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用入口：单例、设备信息、共享数据库，以及各页面共用的列表和状态。
 */
public class MoApplication extends Application {

    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * Used when the APK carries no channel trailer.
     */
    private static final String DEFAULT_CHANNEL = "official";

    private static MoApplication instance;

    // 已安装的桌面应用，加载完成后发送 AppInfoFinishEvent
    public List<AppInfoBean> appList = new ArrayList<AppInfoBean>();
    // 游戏包名
    public List<String> gamePackages = new ArrayList<String>();
    // 图片页的选中状态：行位置 -> (图片序号 -> 路径)
    public Map<Integer, Map<Integer, String>> bannerTexts = new HashMap<Integer, Map<Integer, String>>();
    // 各图片页已删除条目的位置
    public List<Integer> clickedFloatIds = new ArrayList<Integer>();
    public List<Integer> hiddenFloatIds = new ArrayList<Integer>();
    public List<Integer> pendingFloatIds = new ArrayList<Integer>();
    public List<Integer> readFloatIds = new ArrayList<Integer>();
    public List<Integer> shownFloatIds = new ArrayList<Integer>();

    public BannerBean banner;
    public Tencent tencent;

    private SQLiteDatabase database;
    private String deviceId;
    private String channelName;
    // 是否有页面处于前台
    private boolean resumed;

    public static MoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        TCAgent.init(this);
        tencent = Tencent.createInstance(QQ_APP_ID, this);
        loadApps();
    }

    /**
     * Loads the launcher apps on a worker thread; the list is swapped in whole and then announced.
     */
    private void loadApps() {
        ThreadPools.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = getPackageManager();
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, 0);
                List<AppInfoBean> apps = new ArrayList<AppInfoBean>();
                for (int i = 0; i < resolveInfos.size(); i++) {
                    ResolveInfo resolveInfo = resolveInfos.get(i);
                    AppInfoBean appInfoBean = new AppInfoBean();
                    appInfoBean.packageName = resolveInfo.activityInfo.packageName;
                    appInfoBean.name = resolveInfo.loadLabel(pm).toString();
                    appInfoBean.icon = resolveInfo.loadIcon(pm);
                    apps.add(appInfoBean);
                }
                appList = apps;
                EventBus.getDefault().post(new AppInfoFinishEvent());
            }
        });
    }

    /**
     * The shared MagicStick.db, opened on first use and kept open.
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = new MagicStickDbHelper(this).getWritableDatabase();
        }
        return database;
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The IMEI; without READ_PHONE_STATE (or where the system refuses it) ANDROID_ID instead.
     */
    public String getDeviceId2() {
        if (TextUtils.isEmpty(deviceId)) {
            try {
                TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
            } catch (Exception e) {
                deviceId = null;
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        return deviceId;
    }

    /**
     * The channel written into the APK's MCPT trailer, read without a key.
     */
    public String getChannelName() {
        if (channelName == null) {
            channelName = ApkChannelReader.getChannel(this, null, DEFAULT_CHANNEL);
        }
        return channelName;
    }

    public boolean isResumed() {
        return resumed;
    }

    public void setResumed() {
        resumed = true;
    }

    public void setPaused() {
        resumed = false;
    }
}
