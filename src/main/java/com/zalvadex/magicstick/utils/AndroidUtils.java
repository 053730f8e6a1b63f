/*
 * Static helpers used across the app for file sizes, copying and deletion, size text, toasts,
 * launching other apps, package versions, phone number checks, status bar control and screen
 * metrics. Most methods stand alone and take their Context from the caller. Two static fields
 * carry state between calls: the wake lock owned by keepScreenOn and the single Toast reused by
 * ToastRunnable. getLauncherActivity produces the ResolveInfo that launchApp and
 * sendLaunchPendingIntent consume, and getFileType relies on bytesToHex to turn a file's leading
 * bytes into a lookup key.
 */
package com.zalvadex.magicstick.utils;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.zalvadex.magicstick.base.MoApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AndroidUtils {

    /**
     * 获取文件或文件夹大小
     */
    public static long getDirSize(File file){
        // Sums file lengths recursively through every subdirectory. listFiles returns null for a
        // plain file or an unreadable directory, and the resulting NullPointerException is caught,
        // so such input adds 0. A failure partway through returns the bytes summed so far.
        long size = 0;
        try {
            File flist[] = file.listFiles();

            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()){

                    size = size + getDirSize(flist[i]);

                } else {

                    size = size + flist[i].length();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return size;
    }
    /**
     * Picks a unit by 1024-based thresholds and keeps one decimal with the ####.0 pattern, using
     * the default locale's separator. For example, 1536 gives 1536/1024 = 1.5, which prints
     * "1.5KB". Anything below 1024, negatives included, is printed as whole bytes with a literal
     * ".0B " suffix. Sizes of 1024^4 or more return the error text.
     */
    public static String formatSizeDecimal(long size){
        DecimalFormat df = new DecimalFormat("####.0");              //选取保留小数点到一位

        if (size < 1024){
            return size + ".0B ";

        } else if ((size >= 1024) && (size < (1024 * 1024))){

            return df.format(((float)size / 1024)) + "KB";

        } else if ((size >= (1024 * 1024)) && (size < (1024 * 1024 * 1024))){

            return df.format((float)size / 1024 / 1024) + "MB";

        } else if ((size >= 0) && (size < (1024L * 1024 * 1024 * 1024))){

            return df.format((float)size / 1024 / 1024 / 1024) + "GB";

        } else {

            return "size: error";
        }
    }
    /**
     * Runs the getprop shell command and returns only the first line of its output. It returns
     * null if the command could not be started or printed nothing, and IO errors are ignored.
     */
    public static String getSystemProperty(String propName) {
        String ret = null;
        BufferedReader reader = null;
        try {
            Process proces = Runtime.getRuntime().exec("getprop " + propName);
            reader = new BufferedReader(new InputStreamReader(proces.getInputStream()), 1024);
            ret = reader.readLine();
        } catch (final IOException ex) {
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (final IOException ex) {
                }
            }
        }
        return ret;
    }

    /**
     * Each byte is masked with 0xFF so that negative bytes become 0..255. Each value is then
     * written as two uppercase hex digits, with a 0 padded in front below 16, so {0x0A, -1} gives
     * "0AFF". Null or empty input returns null, not "".
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();

        if (bytes != null && bytes.length > 0) {

            for (int i = 0; i < bytes.length; i++) {

                int v = bytes[i] & 0xFF;

                String hv = Integer.toHexString(v).toUpperCase();

                if (hv.length() < 2) { sb.append(0); }

                sb.append(hv);
            }

        } else {

            return null;
        }

        return sb.toString();
    }

    /**
     * 拨打电话
     */
    public static void dialPhone(Context context, int phoneNumberId){
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call. The
        // number comes from a string resource, and an unknown id throws
        // Resources.NotFoundException.
        Intent it1 = new Intent(Intent.ACTION_DIAL);

        Uri data1 = Uri.parse("tel:" + context.getResources().getString(phoneNumberId));

        it1.setData(data1);

        context.startActivity(it1);
    }


    /**
     * 打开第三方apk
     */
    public static void launchApp(Context context, ResolveInfo appInfo){

        // Builds an explicit launcher intent for the activity in appInfo. NEW_TASK is needed to
        // start an activity from a non-Activity context. Every exception, including a missing
        // activity, is swallowed, so the caller gets no signal.
        try{
            Intent appIntent=new Intent(Intent.ACTION_MAIN);

            appIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);

            ComponentName componentName = new ComponentName(appInfo.activityInfo.packageName, appInfo.activityInfo.name);

            appIntent.setComponent(componentName);

            context.startActivity(appIntent);

        }catch(Exception e){

        }
    }

    /**
     * 吐司
     */

    public static void showToast(Context context, String text){

        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);

        VdsAgent.showToast(toast);
    }


    /**
     * 屏幕常亮
     */
    //<uses-permission android:name="android.permission.WAKE_LOCK"></uses-permission> //manifest
    private static PowerManager.WakeLock wakeLock;

    /**
     * At most one lock is kept in the static wakeLock. Turning it on releases any existing lock
     * before acquiring a new one, so repeated calls never stack locks. Turning it off releases the
     * lock and clears the field, and does nothing if no lock is held. The lock has no timeout, so
     * it lasts until this method is called with false.
     */
    public static void keepScreenOn(Context context, boolean on) {
        if (on) {
            if (wakeLock != null) {
                wakeLock.release();
            }
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "==KeepScreenOn==");
            wakeLock.acquire();
        } else {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    /**
     * 添加内容到系统剪贴板
     */
    public static void copyToClipboard(String content, Context context){
        // Uses the plain-text setText, and the content is trimmed first, so leading and trailing
        // whitespace never reaches the clipboard. A null content throws.
        ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);

        cm.setText(content.trim());
    }

    /**
     * 替换文件
     */
    public static void copyFile(String oldPath, String newPath) {

        // Streams oldPath into newPath in 4 KB chunks, overwriting newPath. A missing source is
        // skipped without notice. Errors are only printed, and every chunk prints the running byte
        // count.
        try {
            int bytesum = 0; // 已读取的字节总数
            int byteread; // 本次读取的字节数
            File oldFile = new File(oldPath);
            if (oldFile.exists()) {
                // 旧文件存在的时候
                InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                FileOutputStream fs = null;
                try {
                    fs = new FileOutputStream(newPath);
                    byte[] buffer = new byte[1024*4];
                    while ( (byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; // 字节数文件大小
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                } finally {
                    inStream.close();
                    if (fs != null) {
                        fs.close();
                    }
                }
            }
        }
        catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }
    }


    /**
     * 删除文件
     */
    //  <uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE"/> manifest

    public static void deleteFile(String path, boolean ifdeleteCurDir) {
        // Deletes depth first: every child is deleted with true, so the whole subtree goes. The
        // starting path itself is deleted only when ifdeleteCurDir is true, so passing false
        // empties a directory but keeps it. A directory is deleted only once it is empty. A null
        // or empty path returns immediately.
        if(TextUtils.isEmpty(path)){
            return;
        }
        try{
            File file = new File(path);
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    LogUtils.debug("dev", "删除文件:" + files[i].getAbsolutePath());
                    deleteFile(files[i].getAbsolutePath(), true);
                }
            }
            if(ifdeleteCurDir){
                if (!file.isDirectory()) {
                    file.delete();
                } else if (file.listFiles().length == 0) {
                    file.delete();
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 判断是否装载了sd卡
     */
    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 判断是否是Wifi连接
     */

    //  <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE" />

    public static boolean isWifiConnected(Context context) {
        // Checks only the active network. It returns false when there is none, or when the active
        // one is not Wi-Fi.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }


    /**
     * 把 assets 中的文件复制到目标路径，目标文件已存在时不复制
     * @param destUrl 目标文件路径
     */
    public static boolean copyAssetToFile(Context context, String asset, String destUrl){

        // Returns true both after a full copy and when the destination already exists, in which
        // case nothing is copied. It returns false only on IOException. The asset is opened before
        // the existence check, so a missing asset fails even if the destination already exists.
        // createNewFile does not create parent directories.
        boolean isSuccess = true;

        try {

            InputStream is = context.getAssets().open(asset);

            FileOutputStream fos = null;

            try {

                File file = new File(destUrl);

                if(!file.exists()) {

                    file.createNewFile();

                    fos = new FileOutputStream(file);

                    byte[] buffer = new byte[1024];

                    int byteCount = 0;

                    while((byteCount = is.read(buffer)) > 0) {// 循环从输入流读取 buffer字节

                        fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流

                    }

                }

            } finally {

                if (fos != null) {
                    fos.close();// 关闭流
                }

                is.close();// 关闭流
            }

        } catch (IOException e) {

            isSuccess = false;

            e.printStackTrace();
        }
        return isSuccess;
    }


    /**
     * 非系统程序或已更新过的系统程序时返回 true
     */
    public static boolean isUserApp(ApplicationInfo info){

        // FLAG_UPDATED_SYSTEM_APP is tested first, so an updated system app counts as a user app.
        // Flags holding only FLAG_SYSTEM give false, and flags holding neither give true.
        boolean isUserApp = false;
        if((info.flags & android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0){

            isUserApp = true;

        }else if((info.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0){

            isUserApp = true;

        }

        return isUserApp;
    }


    /**
     * 得到版本号
     */
    public static int getVersionCode(Context context){
        // Returns 1 if this package's own info cannot be found.
        PackageManager pm = context.getPackageManager();
        int versionCode = 1;
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * 通过包名找LauncherActivity
     * @param applicationPackageName
     * @param context
     */
    public static ResolveInfo getLauncherActivity(String applicationPackageName, Context context) {

        // Returns null when the package is not installed, or when no MAIN/LAUNCHER activity exists
        // in it, because next() on an empty list throws NoSuchElementException, which is caught.
        // When several launcher activities exist, the first in the query's order is taken.
        PackageManager pm = context.getPackageManager();

        PackageInfo pinfo = null;

        ResolveInfo resolveInfo = null;

        try {

            pinfo = pm.getPackageInfo(applicationPackageName, 0);

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        if(pinfo == null){

            return null;
        }

        try {

            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);

            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            resolveIntent.setPackage(pinfo.packageName);

            List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(resolveIntent, 0);

            resolveInfo = resolveInfoList.iterator().next();

        }catch (NoSuchElementException e){
            e.printStackTrace();
        }
        return resolveInfo;
    }

    /**
     * 格式化文件大小
     */
    public static String formatSize(long size){

        // Uses the same thresholds as formatSizeDecimal, but the #### pattern rounds to a whole
        // number with DecimalFormat's default HALF_EVEN mode. 1536 bytes (1.5 KB) prints "2KB",
        // and 2560 bytes (2.5 KB) also prints "2KB".
        DecimalFormat df = new DecimalFormat("####");

        if (size < 1024) {

            return size + ".0B ";

        } else if ((size >= 1024) && (size < (1024 * 1024))) {

            return df.format(((float) size / 1024)) + "KB";

        } else if ((size >= (1024 * 1024)) && (size < (1024 * 1024 * 1024))) {

            return df.format((float) size / 1024 / 1024) + "MB";

        } else if ((size >= 0) && (size < (1024L * 1024 * 1024 * 1024))) {

            return df.format((float) size / 1024 / 1024 / 1024) + "GB";

        } else {

            return "size: error";
        }
    }

    /**
     * 展示吐丝
     */
    public static void showToastRes(Context context, int stringRes){

        Toast toast = Toast.makeText(context, context.getResources().getString(stringRes), Toast.LENGTH_SHORT);

        VdsAgent.showToast(toast);

    }

    /**
     * 通过 PendingIntent 启动应用
     */
    public static void sendLaunchPendingIntent(Context context, ResolveInfo inf){

        // Targets the same component as launchApp, but through a PendingIntent that is sent at
        // once, with SINGLE_TOP instead of CLEAR_TOP. Request code 15 with FLAG_UPDATE_CURRENT
        // updates a matching existing PendingIntent instead of creating a second one.
        // CanceledException is only printed.
        String pkg = inf.activityInfo.packageName;

        String cls = inf.activityInfo.name;

        Intent in = new Intent(Intent.ACTION_MAIN);

        in.addCategory(Intent.CATEGORY_LAUNCHER);

        in.setComponent(new ComponentName(pkg, cls));

        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pi = PendingIntent.getActivity(context, 15, in, PendingIntent.FLAG_UPDATE_CURRENT);

        try {

            pi.send();

        } catch (PendingIntent.CanceledException e) {

            e.printStackTrace();

        }
    }

    /**
     * 通过 Handler 显示吐丝
     */
    public static void showToastOnUiThread(String string){

        // Posts to ShortcutHelper.delayHandler, so the shared toast field is read and written only
        // from that handler's thread.
        ShortcutHelper.delayHandler.post(new ToastRunnable(string));
    }

    /**
     * The first run creates a Toast on the application instance. Later runs only replace its text,
     * so one Toast object serves every message.
     */
    private static class ToastRunnable implements Runnable{

        private String message;

        private ToastRunnable(String msg){

            message = msg;
        }

        @Override
        public void run() {

            if(toast == null){

                toast = Toast.makeText(MoApplication.getInstance(), message, Toast.LENGTH_SHORT);

            }else{

                toast.setText(message);
            }

            VdsAgent.showToast(toast);

        }
    }

    /**
     * Created lazily by ToastRunnable and shared by every instance of it.
     */
    private static Toast toast;

    /**
     * 获取版本名称
     */
    public static String getVersionName(Context context){

        // Defaults to "1.0" when the package is not found. Concatenating with "" turns a null
        // versionName into the text "null".
        PackageManager pm = context.getPackageManager();
        String versionName = "1.0";
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "" + versionName;
    }

    /**
     * 根据文件的前三个字节判断文件类型
     * @param filePath 文件路径
     * @return 文件类型
     */
    public static String getFileType(String filePath){
        // Reads up to three leading bytes, turns them into a six-digit hex key, and maps a few
        // keys to "jpg", "mp4" or "gif". A key that matches no branch is returned unchanged, and a
        // failure to open the file returns null. Unread slots stay 0, so an empty file yields
        // "000000".
        String type = null;
        FileInputStream is= null;
        try {
            is = new FileInputStream(filePath);
            // 取文件前3个字节
            byte[] b = new byte[3];
            is.read(b, 0, b.length);
            type = bytesToHex(b);
        } catch (Exception e) {
        }finally{
            if(is!=null){
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        LogUtils.debug("dev", "类型:" + type);

        //判断文件类型
        if ("FFD8FF".equals(type)) {
            type = "jpg";
        } else if ("FFD8FF".equals(type)){
            type = "jpg";
        }else if("89504E".equals(type)){
            type = "jpg";
        }else if("000000".equals(type)){
            type = "mp4";
        }else if("474946".equals(type)){
            type = "gif";
        }else if(type != null && type.startsWith("424D")){
            type = "jpg";
        }else if("474946".equals(type)){
            type = "474946";
        }

        return type;
    }

    /**
     * Returns the version code of a fixed package, or 0 when that package is not installed.
     */
    public static int getWeChatVersionCode(Context context) {

        PackageManager pm = context.getPackageManager();

        PackageInfo pi = null;

        int versionCode = 0;

        try {

            pi = pm.getPackageInfo("com.tencent.mm", 0);

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        if(pi != null){

            versionCode = pi.versionCode;

        }
        return versionCode;
    }

    /**
     * 格式化手机数字
     */
    public static String groupPhoneDigits(String str){

        // Groups digits as 3-4-4, keeping a space only at index 3 or 8 and dropping every other
        // space. Tracing "13812345678": at length 4 a space is inserted before the last char ("138
        // 1"), and at length 9 again ("138 1234 5"), giving "138 1234 5678". Already grouped input
        // comes back unchanged, since its kept spaces fill those slots. Null or empty input
        // returns "".
        StringBuilder sb = new StringBuilder();

        if (str == null || str.length() == 0) {

            return sb.toString();
        }

        for(int i = 0; i < str.length();i++){

            if(i==3||i==8||str.charAt(i)!= ' '){

                sb.append(str.charAt(i));

                if(sb.length()==4||sb.length()==9){

                    if(sb.charAt(sb.length()-1) != ' '){

                        sb.insert(sb.length()-1, ' ');
                    }
                }

            }
        }
        return sb.toString();
    }

    /**
     * 格式化固话
     */
    public static String formatAreaCodeNumber(String str){

        // Strings of four characters or fewer are returned as is. Otherwise a space goes after 3
        // characters for an 01/02 prefix and after 4 characters for any other prefix:
        // "01012345678" becomes "010 12345678", and "05711234567" becomes "0571 1234567". Null
        // throws.
        if(str.length()>4){

            if(str.startsWith("01")||str.startsWith("02")){

                StringBuffer sb2 = new StringBuffer(str);

                sb2.insert(3, " ");

                str = sb2.toString();

            }else{

                StringBuffer sb = new StringBuffer(str);

                sb.insert(4, " ");

                str =sb.toString();
            }
        }
        return str;
    }

    /**
     * 要求授予权限: android.permission.EXPAND_STATUS_BAR
     */
    //  <uses-permission android:name="android.permission.EXPAND_STATUS_BAR" /> manifest

    //展开系统状态栏
    public static void expandStatusBar(Context context) {

        // Calls StatusBarManager methods by reflection: expand() below API 17 and
        // expandNotificationsPanel() from 17 on. For an InvocationTargetException, the exception
        // thrown inside the target method is logged as well.
        try{
            Object service = context.getSystemService("statusbar");

            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");

            if (Build.VERSION.SDK_INT < 17) {

                Method expand = statusbarManager.getMethod("expand");

                expand.invoke(service);

            } else {
                //如果API level不小于17
                Method expand = statusbarManager.getMethod("expandNotificationsPanel");

                expand.invoke(service);
            }

        }catch(Exception e){
            if(e instanceof InvocationTargetException){
                InvocationTargetException te = (InvocationTargetException) e;
                Throwable throwable = te.getTargetException();
                LogUtils.debug("InvocationTargetException", throwable.toString());
            }
            e.printStackTrace();

        }
    }

    //收起系统状态栏
    public static void collapseStatusBar(Context context){
        // Uses the same API cut-over as expandStatusBar, but looks up collapse() or
        // collapsePanels() on the service object's runtime class. A null service throws inside the
        // try and is printed like any other failure.
        try {

            Object statusBarService = context.getSystemService("statusbar");

            java.lang.reflect.Method collapse;

            if (Build.VERSION.SDK_INT <= 16) {
                collapse = statusBarService.getClass().getMethod("collapse");

            } else {

                collapse = statusBarService.getClass().getMethod("collapsePanels");
            }

            collapse.invoke(statusBarService);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否为手机号
     */
    public static boolean isMobileNumber(String number){
        // The whole string must be exactly 11 digits, starting with 1 and then 3, 4, 5, 7 or 8.
        // "13812345678" matches; "16812345678" and the 10-digit "1381234567" do not.
        if(TextUtils.isEmpty(number))return false;
        String pattern = "^(1[3,4,5,7,8][0-9])\\d{8}$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(number);
        return m.matches();
    }

    /**
     * getIdentifier returns 0 when the framework dimen is absent, and getDimensionPixelSize(0)
     * then throws Resources.NotFoundException.
     */
    public static int getStatusBarHeight(Context context){
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * 判断是否为座机
     *
     */
    public static boolean isLandlineNumber(String number){
        // The pattern needs a 0, then 10, 2 followed by one of 0-5, 7, 8 or 9, or any three
        // digits, then 7 or 8 digits, with no separators. "05711234567" matches as 0 + 571 +
        // 1234567, but the spaced output of formatAreaCodeNumber does not.
        if(TextUtils.isEmpty(number))return false;
        String pattern = "^0(10|2[0-5789]|\\d{3})\\d{7,8}$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(number);
        return m.matches();
    }


    public static List<String> getRunningProcessNames(Context context){
        ActivityManager activityManager = (ActivityManager)context.
                getSystemService(context.ACTIVITY_SERVICE);

        List<String> list = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for(int i = 0; i < procInfos.size(); i++){
            list.add(procInfos.get(i).processName);

        }
        return list;
    }



    /**
     * Calls Display.getRealMetrics reflectively, which measures the full display height, including
     * system bars, unlike getMetrics. Any failure is printed and returns 0.
     */
    public static int getScreenHeight(Context context){
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();

        Class c;
        int val = 0;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, metrics);
            val = metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }
}
