/*
 * Builds the tools screen: a grid of function shortcuts from MagicStickUtils.getFunctionShortcuts,
 * plus eight fixed tiles that each open a feature activity. createView finds the views, and
 * loadData then fills the grid and binds all listeners, so loadData relies on those views already
 * existing. A grid tap is routed by the item's pack_name. Some shortcuts first show a permission
 * or device-admin dialog, the fake incoming call is scheduled on the handler, and the remaining
 * shortcuts go to ShortcutHelper.handleShortcut. The handler holds the delayed work: messages 1/2
 * and 3/4 poll for usage-access permission and end that wait, and message 6 opens the fake call
 * screen.
 */
package com.zalvadex.magicstick.fragment;

import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.CamouflagHuaweiDetailActicity;
import com.zalvadex.magicstick.activity.DeleteCacheActivity;
import com.zalvadex.magicstick.activity.DeleteQQCacheActivity;
import com.zalvadex.magicstick.activity.EmojiSearchHalfActivity;
import com.zalvadex.magicstick.activity.FileCacheActivity;
import com.zalvadex.magicstick.activity.FloatBallActivity;
import com.zalvadex.magicstick.activity.HomeActivity;
import com.zalvadex.magicstick.activity.MobileAccelerateActivity;
import com.zalvadex.magicstick.activity.NewGuideActivity;
import com.zalvadex.magicstick.activity.QQCacheActivity;
import com.zalvadex.magicstick.activity.RedPackageActivity;
import com.zalvadex.magicstick.activity.SmallAppActivity;
import com.zalvadex.magicstick.activity.SosoCheckAllActivity;
import com.zalvadex.magicstick.activity.WeChatCacheActivity;
import com.zalvadex.magicstick.base.BaseFragment;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dto.bean.ShortCutBean;
import com.zalvadex.magicstick.receiver.AdminManageReceiver;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.utils.RecordUtils;
import com.zalvadex.magicstick.utils.ShortcutHelper;
import com.zalvadex.magicstick.view.AccessGuideWindow;
import com.zalvadex.magicstick.view.CommonUseAppDialog;
import com.zalvadex.magicstick.view.PermissionDialog2;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class ToolFragment extends BaseFragment implements View.OnClickListener {
    private GridView gridView;
    private LinearLayout wechatCacheClear;
    private LinearLayout wechatPicCache;
    private LinearLayout qqCacheClear;
    private LinearLayout qqPicCache;
    private LinearLayout emojiGo;
    private LinearLayout redPackage;
    private LinearLayout fileRecording;
    private LinearLayout accelerate;
    private ComponentName adminComponent;//小魔贴的组件类
    private boolean isAdminActive;//是否拥有设备管理器权限
    /**
     * This field and adminComponent are assigned only in the lock-screen branch of the grid
     * listener, and requestDeviceAdmin depends on that branch having run.
     */
    private DevicePolicyManager devicePolicyManager;
    /**
     * Guide window shown while the user is on the usage-access settings page. The handler hides
     * and clears it on success or timeout, and each new request overwrites the reference.
     */
    private AccessGuideWindow loadingDialog;

    @Override
    public View createView() {
        View view = View.inflate(context, R.layout.fragment_tool, null);

        gridView = (GridView) view.findViewById(R.id.gv_home_use);
        wechatCacheClear = (LinearLayout) view.findViewById(R.id.ll_wechat_cache_clear);
        wechatPicCache = (LinearLayout) view.findViewById(R.id.home_wechat_pic_cache);
        qqCacheClear = (LinearLayout) view.findViewById(R.id.ll_qq_cache_clear);
        qqPicCache = (LinearLayout) view.findViewById(R.id.home_qq_pic_cache);
        emojiGo = (LinearLayout) view.findViewById(R.id.ll_home_emoji_go);
        redPackage = (LinearLayout) view.findViewById(R.id.ll_red_package);
        fileRecording = (LinearLayout) view.findViewById(R.id.home_file_recording);
        accelerate = (LinearLayout) view.findViewById(R.id.ll_accelerate);

        return view;
    }

    @Override
    public void loadData() {
        // Raw list of ShortCutBean. The grid listener casts each tapped item back to that type.
        List items = MagicStickUtils.getFunctionShortcuts();
        com.zhy.adapter.abslistview.CommonAdapter<ShortCutBean> adapter = new com.zhy.adapter.abslistview.CommonAdapter<ShortCutBean>(context,
                R.layout.item_home_grid, items) {
            @Override
            protected void convert(ViewHolder viewHolder, final ShortCutBean t, int pos) {
                ImageView imgIcon = (ImageView) viewHolder.getView(R.id.shortcut_icon);
                TextView tvName = (TextView) viewHolder.getView(R.id.shortcut_tx);

                // The icon resource is drawn as the background and any image drawable is cleared,
                // so a reused cell shows only the current item's icon.
                imgIcon.setBackgroundResource(t.getIcon());
                tvName.setText(t.getName());
                imgIcon.setImageDrawable(null);
            }
        };
        gridView.setAdapter(adapter);
        // Listeners are bound here, after createView has found every tile; before that the tile
        // fields are null.
        bindClickListeners();
    }

    private void bindClickListeners() {
        wechatCacheClear.setOnClickListener(this);
        wechatPicCache.setOnClickListener(this);
        qqCacheClear.setOnClickListener(this);
        qqPicCache.setOnClickListener(this);
        emojiGo.setOnClickListener(this);
        redPackage.setOnClickListener(this);
        fileRecording.setOnClickListener(this);
        accelerate.setOnClickListener(this);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The adapter returns the bean at this position, and its pack_name decides every
                // branch below.
                final ShortCutBean item = (ShortCutBean) parent.getAdapter().getItem(position);
                item.getName();
                // These four shortcuts are gated on MagicStickUtils.checkOpPermission(context,
                // 24). Without it the guide activity opens and nothing else runs. With it, control
                // continues into the chain below.
                if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_light")
                        || item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_take_record")
                        || item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_floatball")
                        || item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_scan_short")) {
                    if (!MagicStickUtils.checkOpPermission(context, 24)) {
                        Intent intent = new Intent(context, NewGuideActivity.class);
                        startActivity(intent);
                        return;
                    }
                }


                // Only the first matching branch runs. Back-app and common-use-app shortcuts show
                // a dialog only when usage-stats permission is missing. When it is present they
                // skip their branches and reach handleShortcut in the final else.
                if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_back_app")
                        && !MagicStickUtils.hasUsageStatsPermission()) {
                    final PermissionDialog2 dialog = new PermissionDialog2(context);
                    dialog.showFullWidth();

                    dialog.setTexts("使用说明", "通过快捷键可打开上一个应用。" +
                            "使用该功能，需先打开查看应用的权限。", "去开启", "取消");
                    dialog.setButtonListeners(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                            loadingDialog = new AccessGuideWindow(MoApplication.getInstance(), 4);
                            loadingDialog.show();

                            // Starts polling: message 1 checks the permission every 500 ms, and
                            // message 2 ends the wait after 30 000 ms, so about 60 checks run at
                            // most.
                            handler.sendEmptyMessageDelayed(1, 500);
                            handler.sendEmptyMessageDelayed(2, 30000);
                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            dialog.dismiss();
                        }
                    });
                } else if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_lock_screen")) {
                    // Admin state is read fresh on each tap and cached in isAdminActive for the
                    // dialog's confirm button.
                    devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);//得到DPM

                    adminComponent = new ComponentName(context, AdminManageReceiver.class);
                    isAdminActive = devicePolicyManager.isAdminActive(adminComponent);
                    final PermissionDialog2 dialog = new PermissionDialog2(context);
                    dialog.showFullWidth();

                    dialog.setTexts("使用说明", "一键锁屏可减少电源键的损耗。部分机型指纹解锁时需输入密码，关闭设置管理器后才能卸载小魔贴。。", "开启功能", "暂不使用");
                    dialog.setButtonListeners(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // Without admin rights the user is only asked to grant them, and no
                            // lock happens on this tap. With them, the lock shortcut runs at once.
                            if (!isAdminActive) {
                                requestDeviceAdmin();//激活设备管理器
                            } else {
                                ShortcutHelper.handleShortcut(MoApplication.getInstance(), item.getPack_name(), 0, true);
                            }
                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            dialog.dismiss();
                        }
                    });
                } else if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_common_use_app")
                        && !MagicStickUtils.hasUsageStatsPermission()) {
                    final PermissionDialog2 dialog = new PermissionDialog2(context);
                    dialog.showFullWidth();

                    dialog.setTexts("使用说明", "通过快捷键可打开常用应用或最近应用。" +
                            "使用该功能，需先打开查看应用的权限。", "去开启", "取消");
                    dialog.setButtonListeners(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                            loadingDialog = new AccessGuideWindow(MoApplication.getInstance(), 4);
                            loadingDialog.show();

                            // Same polling as the back-app case but on messages 3 and 4, whose
                            // success path also refreshes the recent apps list.
                            handler.sendEmptyMessageDelayed(3, 500);
                            handler.sendEmptyMessageDelayed(4, 30000);
                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            dialog.dismiss();
                        }
                    });
                } else if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_camouflag_phone")) {
                    // Clearing any pending message 6 first means repeated taps restart the delay
                    // instead of queueing several fake calls.
                    handler.removeMessages(6);
                    // Stored delay setting, default 5. Traced through the branches below: 100
                    // gives 600 000 ms, 3 gives 180 000 ms, and any other value counts as seconds,
                    // so 5 gives 5 000 ms.
                    int seconds = (Integer) PrefsHelper.getValue(MoApplication.getInstance(), "camouflags_delay_time", 5);
                    if (seconds == 100) {
                        handler.sendEmptyMessageDelayed(6, 60 * 1000 * 10);
                        MagicStickUtils.showTip(context, "10分钟后模拟来电");
                    } else if (seconds == 3) {
                        handler.sendEmptyMessageDelayed(6, seconds * 1000 * 60);
                        MagicStickUtils.showTip(context, "3分钟后模拟来电");
                    } else {
                        handler.sendEmptyMessageDelayed(6, seconds * 1000);
                        MagicStickUtils.showTip(context, seconds + "秒钟后模拟来电");
                    }
                    // The countdown is stopped before it is started, so only the newest one runs.
                    MagicStickUtils.stopCamouflageCountdown(context);
                    MagicStickUtils.startCamouflageCountdown(MoApplication.getInstance());
                } else if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_floatball")) {
                    // Reached only once the checkOpPermission gate above has passed for this
                    // shortcut.
                    Intent intent = new Intent(context, FloatBallActivity.class);
                    startActivity(intent);
                    return;
                } else if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_small_app")) {
                    //小窗口快捷键
                    Intent intent = new Intent(context, SmallAppActivity.class);
                    // Passes along whether the application currently reports itself as resumed.
                    intent.putExtra("isShow", MoApplication.getInstance().isResumed());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Sent as a PendingIntent with request code 6 and FLAG_UPDATE_CURRENT, so its
                    // extras replace those of an earlier pending intent with the same code. If
                    // sending throws, the activity is started directly instead. In that case, when
                    // getRemainingCooldown is nonzero, a timed dialog shows that remaining value.
                    PendingIntent pending = PendingIntent.getActivity(MoApplication.getInstance(), 6, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        pending.send();
                    } catch (Exception e) {
                        context.startActivity(intent);
                        if (MagicStickUtils.getRemainingCooldown(context) != 0) {
                            ShortcutHelper.showTimedDialog(context, MagicStickUtils.getRemainingCooldown(context));
                        }
                    }
                    return;
                } else if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_take_record")) {
                    RecordUtils.toggleRecording(context, 0);
                } else if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_protect_eyes")) {
                    // Toggles the setting on the application context, then logs the tap with
                    // trackShortcutClick.
                    ShortcutHelper.toggleProtectEyes(MoApplication.getInstance());
                    MagicStickUtils.trackShortcutClick(context, "夜间模式", 0);
                } else {
                    // Remaining shortcuts run here through ShortcutHelper with the application
                    // context. These include back-app and common-use-app once usage-stats
                    // permission is granted, and the gated light and scan shortcuts.
                    ShortcutHelper.handleShortcut(MoApplication.getInstance(), item.getPack_name(), 0, true);
                }
            }
        });
    }

    //激活设备管理器
    private void requestDeviceAdmin() {
        // 启动设备管理(隐式Intent)
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        // adminComponent must already be set; the lock-screen branch sets it just before showing
        // the dialog that calls this method.
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "------ 其他描述 ------");
        startActivityForResult(intent, 0);
    }

    @Override
    public void onDestroy() {
        // The permission polls end with the screen. A scheduled fake call (message 6) still rings,
        // as openCamouflageDetail starts it through the application.
        handler.removeMessages(1);
        handler.removeMessages(3);
        super.onDestroy();
    }

    /**
     * Built with no looper argument, so it is bound to the looper of the thread that creates the
     * fragment, and every delayed message runs there. Codes: 1/2 are the back-app poll and its
     * timeout, 3/4 the common-use-app poll and its timeout, 6 the fake call.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // On success the guide window is hidden and the home screen is brought forward
                // with SINGLE_TOP. Both the poll and its timeout are then cancelled. Otherwise the
                // check is queued again 500 ms later.
                case 1:
                    if (MagicStickUtils.hasUsageStatsPermission()) {
                        if (loadingDialog != null) {
                            loadingDialog.hide();
                            loadingDialog = null;
                        }
                        Intent intent1 = new Intent(context, HomeActivity.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent1);
                        Toast toast = Toast.makeText(context, "权限已开启,可以使用功能了", Toast.LENGTH_SHORT);
                        VdsAgent.showToast(toast);
                        handler.removeMessages(1);
                        handler.removeMessages(2);
                    } else {
                        handler.sendEmptyMessageDelayed(1, 500);
                    }
                    break;
                // Timeout 30 s after the request: hides the guide and stops polling, with no
                // message to the user.
                case 2:
                    if (loadingDialog != null) {
                        loadingDialog.hide();
                        loadingDialog = null;
                    }
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                    break;
                // Same as case 1, plus CommonUseAppDialog.refreshRecentApps, so the recent list is
                // rebuilt once access is granted.
                case 3:
                    if (MagicStickUtils.hasUsageStatsPermission()) {
                        if (loadingDialog != null) {
                            loadingDialog.hide();
                            loadingDialog = null;
                        }
                        Intent intent1 = new Intent(context, HomeActivity.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent1);
                        Toast toast = Toast.makeText(context, "权限已开启,可以使用功能了", Toast.LENGTH_SHORT);
                        VdsAgent.showToast(toast);
                        CommonUseAppDialog.refreshRecentApps();
                        handler.removeMessages(3);
                        handler.removeMessages(4);
                    } else {
                        handler.sendEmptyMessageDelayed(3, 500);
                    }
                    break;
                // Timeout for the case 3 poll; it only hides the guide and cancels both messages.
                case 4:
                    if (loadingDialog != null) {
                        loadingDialog.hide();
                        loadingDialog = null;
                    }
                    handler.removeMessages(3);
                    handler.removeMessages(4);
                    break;
                // Fires after the delay chosen in the camouflage branch of the grid listener.
                case 6:
                    openCamouflageDetail();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Each fixed tile maps by view id to one feature activity. The red-package tile passes the
        // same checkOpPermission gate as the grid shortcuts.
        switch (v.getId()) {
            case R.id.ll_home_emoji_go:
                // The default is the same value the check below compares against, which opens
                // SosoCheckAllActivity. Any other stored value opens EmojiSearchHalfActivity.
                String emojiToggle = (String) PrefsHelper.getValue(MoApplication.getInstance(), "emoji_toggle", "开");
                Intent intent;
                if ("开".equals(emojiToggle)) {
                    intent = new Intent(MoApplication.getInstance(), SosoCheckAllActivity.class);
                } else {
                    intent = new Intent(MoApplication.getInstance(), EmojiSearchHalfActivity.class);
                }
                startActivity(intent);

                break;
            case R.id.ll_red_package:
                if (!MagicStickUtils.checkOpPermission(context, 24)) {
                    Intent intent2 = new Intent(context, NewGuideActivity.class);
                    startActivity(intent2);
                    return;
                }
                startActivity(new Intent(context, RedPackageActivity.class));
                break;
            case R.id.home_file_recording:
                startActivity(new Intent(context, FileCacheActivity.class));
                break;
            case R.id.home_wechat_pic_cache:
                startActivity(new Intent(context, WeChatCacheActivity.class));
                break;
            case R.id.home_qq_pic_cache:
                startActivity(new Intent(context, QQCacheActivity.class));
                break;
            case R.id.ll_wechat_cache_clear:
                startActivity(new Intent(context, DeleteCacheActivity.class));
                break;
            case R.id.ll_qq_cache_clear:
                startActivity(new Intent(context, DeleteQQCacheActivity.class));
                break;
            case R.id.ll_accelerate:
                startActivity(new Intent(context, MobileAccelerateActivity.class));
                break;
            default:
                break;
        }

    }

    //打开伪装来电详情页
    private void openCamouflageDetail() {
        // Two stored settings drive the fake call: a relationship label and a contact string, each
        // with its own default.
        String people = (String) PrefsHelper.getValue(MoApplication.getInstance(), "camouflags_people", "家人");
        String countInfo = (String) PrefsHelper.getValue(context, "camouflags_count", "未知来电");
        String name, phone;
        // The contact setting's default value gives a fixed placeholder name and number.
        if ("未知来电".equals(countInfo)) {
            name = "小张";
            phone = "12300000000";
        } else {
            if (countInfo.contains("##")) {
                // A limit of -1 keeps trailing empty parts, so "X##" gives name X with an empty
                // phone, and "X##123" gives X and 123. Only the first two parts are used.
                String[] split = countInfo.split("##", -1);
                name = split[0];
                phone = split[1];
            } else {
                // A stored value without the separator leaves both name and phone empty.
                name = "";
                phone = "";
            }
        }

        Intent intent = new Intent(context, CamouflagHuaweiDetailActicity.class);
        // NEW_TASK is set because the activity is started from the application context rather than
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("camouflag_name", name);
        intent.putExtra("camouflag_phone", phone);
        intent.putExtra("camouflag_people", people);
        MoApplication.getInstance().startActivity(intent);
    }
}
