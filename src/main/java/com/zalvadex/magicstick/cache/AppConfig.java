package com.zalvadex.magicstick.cache;

import com.zalvadex.magicstick.dto.bean.NinePicBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 进程内共享的状态和常量，进程重启后回到这里的初始值。
 */
public class AppConfig {

    // 可以截屏：截屏开始时清除，截屏结束或失败时置回 true
    public static boolean screenshotEnabled = true;
    // 手机加速：上次清理是否几乎选中了全部应用（与 lastCleanTime 一起决定 30 秒内是否跳过扫描）
    public static boolean lastCleanNearlyAll = false;
    public static long lastCleanTime = 0;
    // 触发条锁定时显示为半透明红色
    public static boolean isLocked = false;
    // 无障碍服务连上时是否提示悬浮球返回功能已开启
    public static boolean needBallBackTip = false;
    // 首页是否在前台（onResume 置 true，onStop 置 false）
    public static boolean isHomeResumed = false;
    // 查找应用：是否正在同步应用列表
    public static boolean isSyncing = false;
    // 保护页：自启动保护开启失败后置 false，页面改为显示 OPPO 提示
    public static boolean isVisible = true;
    public static boolean isGuidingAccessibility = false;
    public static boolean accessibilityReady = false;
    // 上次一键加速的时间，15 秒内不再重复
    public static long lastBoostTime = 0;
    // 双击判定间隔（毫秒），在“我的”页选 200 到 800，默认与系统双击间隔相同
    public static int doubleTapTimeout = 300;
    // 当前选中的模板位置
    public static int pageIndex = 0;
    // 扫描好的图片分组，由 ScanActivity 填入、图片页取走
    public static List<NinePicBean> ninePicList = new ArrayList<NinePicBean>();
    public static List<NinePicBean> selectedNinePics = new ArrayList<NinePicBean>();

    // 支付宝扫一扫
    public static final String alipayScanUrl = "alipayqr://platformapi/startapp?saId=10000007";
    // 支付宝付款码
    public static final String alipayPayUrl = "alipays://platformapi/startapp?appId=20000056";
}
