/*
 * Lets the user pick which built-in action a numbered key slot runs. The slot index arrives as the
 * "number" intent extra, and the grid lists MagicStickUtils.getNavShortcuts(). A tap stores the
 * choice through saveShortcut, which writes the slot record, posts AppIconItem and
 * CloseActivityEvent to EventBus and finishes. Before the grid is built, loadShortcutLabels reads
 * what slots 0–3 currently hold, so the adapter can badge items already in use. Lock screen first
 * needs device-admin activation; previous-app first needs usage access, and the handler polls
 * every 500 ms, saving on success or giving up after 30 s. A long press opens an action sheet for
 * help, preview or a desktop shortcut.
 */
package com.zalvadex.magicstick.activity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.dao.MagicStickDao;
import com.zalvadex.magicstick.event.AppIconItem;
import com.zalvadex.magicstick.event.CloseActivityEvent;
import com.zalvadex.magicstick.dto.bean.FeatureKey;
import com.zalvadex.magicstick.dto.bean.ShortCutBean;
import com.zalvadex.magicstick.dto.bean.ShortCutHelpBean;
import com.zalvadex.magicstick.dto.bean.ShortPackageInfo;
import com.zalvadex.magicstick.receiver.AdminManageReceiver;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.DensityUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.utils.ShortcutHelper;
import com.zalvadex.magicstick.view.AccessGuideWindow;
import com.zalvadex.magicstick.view.ActionSheetDialog;
import com.zalvadex.magicstick.view.MyGridView;
import com.zalvadex.magicstick.view.PermissionDialog2;

import java.util.ArrayList;
import java.util.List;

public class GuideButtonActivity extends BaseActivity {
    /**
     * One entry per key slot, indexed 0–3, filled in order by loadShortcutLabels. An entry is a
     * package or action code, optionally followed by ":" and a label, or empty. ShortCutAdapter
     * reads exactly four entries, so the list must be filled before the grid is shown.
     */
    private List<String> shortcutLabels = new ArrayList<>(4);
    private MyGridView gridView;
    /**
     * Whether the bottom panel is expanded. It is flipped by the expand control and once on the
     * first resume, and it picks the direction of the next height animation.
     */
    private boolean expanded;
    private TextView guideTextView;
    private RelativeLayout changeTypeLayout;
    private LinearLayout bottomLayout;
    private ImageView expandIcon;

    /**
     * Key slot being configured, 0-based. saveShortcut stores under it and the adapter uses it as
     * an index into shortcutLabels, so it must be between 0 and 3.
     */
    private int position;
    private MagicStickDao shortCutDao;
    private PackageManager packageManager;
    private DevicePolicyManager devicePolicyManager;
    /**
     * Assigned right before each admin check, because initTitleBar sends it with the activation
     * request.
     */
    private ComponentName adminComponent;
    private boolean adminActive;
    /**
     * Usage-access guide overlay shown while the user is in system settings. It is created by a
     * dialog's confirm button, and either handler message hides and clears it.
     */
    private AccessGuideWindow waitingOverlay;

    @Override
    protected void initData() {
        addContentView(R.layout.activity_guide_buttom);
        setTitle2("选择导航键");

        gridView = (MyGridView) findViewById(R.id.gv_quick_file);
        bottomLayout = (LinearLayout) findViewById(R.id.tv_quick_file_buttom);
        changeTypeLayout = (RelativeLayout) findViewById(R.id.rl_change_buttom_type);
        expandIcon = (ImageView) findViewById(R.id.iv_button_expand);
        guideTextView = (TextView) findViewById(R.id.tv_guide_buttom_3);
    }

    @Override
    protected void initViews() {
        if (getIntent() != null) {
            // A missing extra means slot 0.
            position = getIntent().getIntExtra("number", 0);
        }
        List<ShortCutBean> listShortCut = MagicStickUtils.getNavShortcuts();
        // The DAO and PackageManager must exist before loadShortcutLabels, which queries both. The
        // labels must be loaded before the adapter is attached, because getView reads them.
        shortCutDao = new MagicStickDao(this);
        packageManager = getPackageManager();
        loadShortcutLabels();
        ShortCutAdapter shortCutAdapter = new ShortCutAdapter(listShortCut);
        gridView.setAdapter(shortCutAdapter);

    }

    @Override
    protected void initListeners() {
        changeTypeLayout.setOnClickListener(this);
        // The notice is rendered from HTML so the uninstall warning appears in red.
        guideTextView.setText(Html.fromHtml("一键锁屏需开启设备管理器权限，部分机型在<font color='#FF0000'>" + "卸载小魔贴前必须先关闭设置管理器" + "</font>。设备管理器开关一般在手机设置里的安全和隐私选项里。"));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The position parameter shadows the field: here it is the grid index, while
                // saveShortcut stores under the field, which is the key slot.
                ShortCutBean shortCutBean = (ShortCutBean) parent.getAdapter().getItem(position);
                final String code = shortCutBean.getPack_name();
                final String className = shortCutBean.getClass_name();
                Drawable icon = getResources().getDrawable(shortCutBean.getIcon());
                String shortcutName = shortCutBean.getName();
                // Lock screen needs an active device admin. If it is not active, the activation
                // screen opens and nothing is saved, so the user must tap again after granting. If
                // it is active, the choice is saved at once.
                if (code.equals("_I_think_none_will_use_this_packname__1024__:sc_lock_screen")) {
                    devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
                    adminComponent = new ComponentName(GuideButtonActivity.this, AdminManageReceiver.class);
                    // Admin status is re-read on every tap, so a grant made since the last tap is
                    // seen.
                    adminActive = devicePolicyManager.isAdminActive(adminComponent);

                    if (!adminActive) {
                        initTitleBar();
                    } else {
                        saveShortcut(code, className, shortcutName, icon);
                    }
                } else if (code.equals("_I_think_none_will_use_this_packname__1024__:sc_back_app") && !MagicStickUtils.hasUsageStatsPermission()) {
                    // Previous-app needs usage-stats permission; without it a dialog explains the
                    // need instead of saving.
                    final PermissionDialog2 dialog = new PermissionDialog2(GuideButtonActivity.this);
                    dialog.showFullWidth();
                    dialog.setTexts("上一个应用功能受限", "通过快捷键可打开上一个应用。使用该功能，需先打开查看应用的权限。",
                            "去开启", "取消");
                    dialog.setButtonListeners(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // Confirm opens usage-access settings and shows the guide overlay on
                            // the application instance. It then queues two handler messages: 1
                            // polls for the grant every 500 ms and 2 ends the wait after 30 s.
                            Intent intent = new Intent(
                                    Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            waitingOverlay = new AccessGuideWindow(MoApplication.getInstance(), 4);
                            waitingOverlay.show();
                            handler.sendEmptyMessageDelayed(1, 500);
                            handler.sendEmptyMessageDelayed(2, 30 * 1000);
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
                } else {
                    // Any other action needs no grant and is saved immediately, which also
                    // finishes this activity.
                    saveShortcut(code, className, shortcutName, icon);
                }
            }
        });

        gridView.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The three sheet actions below all use this grid item's bean and are bound to
                // sheet items 1, 2 and 3.
                ShortCutBean shortCutBean = (ShortCutBean) parent.getAdapter().getItem(position);
                final String shortcutName = shortCutBean.getName();

                final PermissionDialog2 dialog = new PermissionDialog2(GuideButtonActivity.this);
                // Help text for this name, read when the first sheet item is tapped.
                final ShortCutHelpBean shortcutHelp = MagicStickUtils
                        .getShortcutHelp(shortcutName);
                ActionSheetDialog sheetDialog = new ActionSheetDialog(GuideButtonActivity.this).build().setCancelable(true).setCanceledOnTouchOutside(true);
                ActionSheetDialog listener = sheetDialog.setItemListener(new ActionSheetDialog.ActionSheetItemListener() {
                    @Override
                    public void onItemClick() {
                        dialog.showFullWidth();
                        // The cancel button is hidden, so only the confirm button, which just
                        // dismisses, remains.
                        dialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                        dialog.setTexts(shortcutName, shortcutHelp.detail, "我知道了", "取消");
                        dialog.setButtonListeners(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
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

                    }
                }, 1);
                ActionSheetDialog listener1 = listener.setItemListener(new ActionSheetDialog.ActionSheetItemListener() {
                    @Override
                    public void onItemClick() {
                        // Preview runs the action through ShortcutHelper with the same grant
                        // checks as a tap. Lock screen without admin asks for activation instead.
                        // Previous-app without usage-stats permission shows the settings dialog,
                        // whose confirm starts the same 500 ms poll and 30 s timeout, so a grant
                        // found in time saves the action to the slot.
                        if (shortCutBean.getPack_name().equals(
                                "_I_think_none_will_use_this_packname__1024__:sc_lock_screen")) {
                            devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
                            adminComponent = new ComponentName(
                                    GuideButtonActivity.this,
                                    AdminManageReceiver.class);
                            adminActive = devicePolicyManager
                                    .isAdminActive(adminComponent);
                            if (!adminActive) {
                                initTitleBar();
                            } else {
                                ShortcutHelper.handleShortcut(
                                        GuideButtonActivity.this,
                                        shortCutBean.getPack_name(), 0, true);
                            }
                        } else if (shortCutBean.getPack_name().equals(
                                "_I_think_none_will_use_this_packname__1024__:sc_back_app")
                                && !MagicStickUtils.hasUsageStatsPermission()) {
                            final PermissionDialog2 dialog = new PermissionDialog2(GuideButtonActivity.this);
                            dialog.showFullWidth();
                            dialog.setTexts("上一个应用功能受限", "通过快捷键可打开上一个应用。使用该功能，需先打开查看应用的权限。",
                                    "去开启", "取消");
                            dialog.setButtonListeners(new View.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(View v) {
                                    VdsAgent.onClick(this, v);
                                    Intent intent = new Intent(
                                            Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    waitingOverlay = new AccessGuideWindow(MoApplication.getInstance(), 4);
                                    waitingOverlay.show();
                                    handler.sendEmptyMessageDelayed(1, 500);
                                    handler.sendEmptyMessageDelayed(2,
                                            30 * 1000);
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
                        } else {
                            ShortcutHelper.handleShortcut(
                                    GuideButtonActivity.this,
                                    shortCutBean.getPack_name(), 0, true);
                        }
                    }
                }, 2);
                ActionSheetDialog listener2 = listener1.setItemListener(new ActionSheetDialog.ActionSheetItemListener() {
                    @Override
                    public void onItemClick() {
                        // Desktop shortcut: for lock screen without admin, an explanation dialog
                        // comes first. Its confirm requests activation and then installs the
                        // shortcut without waiting for the activation result; dismissing installs
                        // nothing. Every other case installs directly.
                        if (shortCutBean.getPack_name().equals(
                                "_I_think_none_will_use_this_packname__1024__:sc_lock_screen")) {
                            devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
                            adminComponent = new ComponentName(
                                    GuideButtonActivity.this,
                                    AdminManageReceiver.class);
                            adminActive = devicePolicyManager
                                    .isAdminActive(adminComponent);
                            if (!adminActive) {
                                final PermissionDialog2 dialog =
                                        new PermissionDialog2(GuideButtonActivity.this);
                                dialog.showFullWidth();
                                dialog.setTexts(
                                        "使用说明",
                                        "一键锁屏可减少电源键的损耗。部分机型指纹解锁时需输入密码，关闭设置管理器后" +
                                                "才能卸载小魔贴。。",
                                        "开启功能", "暂不使用");
                                dialog.setButtonListeners(
                                        new View.OnClickListener() {
                                            @Override
                                            @Instrumented
                                            public void onClick(View v) {
                                                VdsAgent.onClick(this, v);
                                                if (!adminActive) {
                                                    initTitleBar();
                                                }
                                                dialog.dismiss();
                                                MagicStickUtils
                                                        .installShortcut(
                                                                GuideButtonActivity.this,
                                                                shortCutBean);
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            @Instrumented
                                            public void onClick(View v) {
                                                VdsAgent.onClick(this, v);
                                                dialog.dismiss();
                                            }
                                        });
                            } else {
                                MagicStickUtils
                                        .installShortcut(
                                                GuideButtonActivity.this,
                                                shortCutBean);

                            }
                        } else {
                            MagicStickUtils
                                    .installShortcut(
                                            GuideButtonActivity.this,
                                            shortCutBean);
                        }
                    }
                }, 3);
                // Item texts in sheet order: help, preview, desktop shortcut, an empty fourth
                // entry, and cancel.
                ActionSheetDialog actionSheetDialog = listener2.setItemTexts("查看介绍", "预览",
                        "在桌面生成快捷方式", "", "取消");
                sheetDialog = actionSheetDialog;
                sheetDialog.hideSystemTwo();
                sheetDialog.hideSystem();
                sheetDialog.hideWechat();
                if (shortcutName.equals("返回键") || shortcutName.equals("上一个应用")) {
                    sheetDialog.hideWechatTwo();
                }
                if (shortcutName.equals("Home键") || shortcutName.equals("返回键")) {
                    sheetDialog.hideQq();
                }
                ActionSheetDialog sheetDialog2 = sheetDialog;
                sheetDialog2.show();
                // Returning true consumes the long press, so the grid does not also report a
                // normal item click.
                return true;
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_change_buttom_type:
                // The expanded panel height is what remains of the screen after the grid, twice
                // the 48 dp collapsed height, and another 40 dp. Example at density 3 with a 1920
                // px screen and an 800 px grid: minHeight is 144 and 40 dp is 120, so maxH = 1920
                // - 800 - 288 - 120 = 712 px.
                int height = gridView.getHeight();
                int width = getWindowManager().getDefaultDisplay().getWidth();// 屏幕的宽度
                int hightWindow = getWindowManager().getDefaultDisplay().getHeight();
                int minHeight = DensityUtils.dip2px(this, 48.0f);
                int maxH = hightWindow - height - minHeight * 2
                        - DensityUtils.dip2px(this, 40.0f);
                expanded = !expanded;
                Animation animation = null;
                // Clearing first stops a running rotation, so the new one starts from its own
                // start angle.
                expandIcon.clearAnimation();
                if (expanded) {
                    // Expanding rotates the arrow from 0° to 180° and keeps it there. The height
                    // follows minHeight + (maxH - minHeight) * interpolatedTime, so with the
                    // numbers above it is 144 + 568 * 0.5 = 428 px at interpolatedTime 0.5.
                    RotateAnimation anim = new RotateAnimation(0f, 180f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(350);
                    anim.setFillAfter(true);
                    expandIcon.startAnimation(anim);
                    animation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            RelativeLayout.LayoutParams layoutParams =
                                    (android.widget.RelativeLayout.LayoutParams) bottomLayout
                                            .getLayoutParams();
                            layoutParams.height = (int) (minHeight + (maxH - minHeight)
                                    * interpolatedTime);
                            bottomLayout.setLayoutParams(layoutParams);
                        }
                    };

                } else {
                    // Collapsing mirrors the expand branch: the arrow turns back to 0° and the
                    // height goes from maxH down to minHeight.
                    RotateAnimation anim = new RotateAnimation(180f, 0f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(350);
                    anim.setFillAfter(true);
                    expandIcon.startAnimation(anim);
                    animation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            RelativeLayout.LayoutParams layoutParams =
                                    (android.widget.RelativeLayout.LayoutParams) bottomLayout
                                            .getLayoutParams();
                            layoutParams
                                    .height =
                                    (int) (maxH - (maxH - minHeight)
                                            * interpolatedTime);
                            bottomLayout.setLayoutParams(layoutParams);
                        }
                    };
                }
                // Both the rotation and the height change run 350 ms, so arrow and panel finish
                // together.
                animation.setDuration(350);
                bottomLayout.startAnimation(animation);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The panel expands automatically only on the first resume ever. The "guide_point_once"
        // preference is written at once, so later resumes skip this block.
        Boolean pointOnce = (Boolean) PrefsHelper.getValue(this,
                "guide_point_once", false);
        if (!pointOnce) {
            PrefsHelper.putValue(this, "guide_point_once", true);
            expanded = !expanded;
            // Sizes are read in the runnable posted 200 ms later rather than here, since before
            // the first layout pass the grid height can still be 0. The computation matches the
            // expand branch of onClick.
            gridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int height = gridView.getHeight();
                    int width = getWindowManager().getDefaultDisplay().getWidth();// 屏幕的宽度
                    int hightWindow = getWindowManager().getDefaultDisplay().getHeight();
                    int minHeight = DensityUtils.dip2px(GuideButtonActivity.this, 48.0f);
                    int maxH = hightWindow - height - minHeight * 2
                            - DensityUtils.dip2px(GuideButtonActivity.this, 40.0f);
                    RotateAnimation anim = new RotateAnimation(0f, 180f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(350);
                    anim.setFillAfter(true);
                    expandIcon.startAnimation(anim);
                    Animation animation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            RelativeLayout.LayoutParams layoutParams =
                                    (android.widget.RelativeLayout.LayoutParams) bottomLayout
                                            .getLayoutParams();
                            layoutParams
                                    .height =
                                    (int) (minHeight + (maxH - minHeight)
                                            * interpolatedTime);
                            bottomLayout.setLayoutParams(layoutParams);
                        }
                    };
                    animation.setDuration(350);
                    bottomLayout.startAnimation(animation);
                }
            }, 200);

        }
    }

    private void saveShortcut(String code, String shortcutClassName,
                              String shortcutName, Drawable icon) {
        // Upserts the slot record: an existing row for (position, type 0) is updated, otherwise
        // one is inserted. State and invoke type are always 0.
        ShortPackageInfo info = new ShortPackageInfo();
        info.setPackageName(code);
        info.setPosition(position);
        info.setClassName(shortcutClassName);
        info.setState(0);
        info.setInvoke_type(0);
        if (shortCutDao.findByPositionAndType(position, 0) == null)
            shortCutDao.insertPackageInfo(info);
        else
            shortCutDao.updatePackageInfo(info);
        // Logs the choice and marks first run done. Guide progress is raised from 0 to 1 only; a
        // larger stored value is left as it is.
        ActionDao.insertAction("设置应用", shortcutName);
        MagicStickUtils.trackEvent(GuideButtonActivity.this, "设置快捷键",
                shortcutName);
        AppPrefs.setFirst(this, false);
        if (AppPrefs.getGuideNum(this) == 0) {
            AppPrefs.setGuideNum(this, 1);
        }
        // Icon, slot and name go to the default EventBus, followed by a CloseActivityEvent.
        AppIconItem item = new AppIconItem(icon, position, shortcutName);
        org.greenrobot.eventbus.EventBus.getDefault().post(item);
        org.greenrobot.eventbus.EventBus.getDefault().post(new CloseActivityEvent());
        // Both posts happen before finish(). Every completed choice ends this screen, including
        // the automatic save made by the handler.
        finish();
    }

    /**
     * Main-thread handler for the usage-access wait started from either dialog: message 1 is the
     * 500 ms poll and message 2 the 30 s timeout.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // On grant, the overlay is removed and previous-app is saved to the current
                    // slot, which finishes this activity. HomeActivity is then started with
                    // NEW_TASK and SINGLE_TOP, and both pending messages are cancelled so neither
                    // poll nor timeout runs again.
                    if (MagicStickUtils.hasUsageStatsPermission()) {
                        if (waitingOverlay != null) {
                            waitingOverlay.hide();
                            waitingOverlay = null;
                        }
                        saveShortcut("_I_think_none_will_use_this_packname__1024__:sc_back_app", "",
                                "上一个应用",
                                getResources().getDrawable(R.drawable.icon_back_app));
                        Intent intent2 = new Intent(GuideButtonActivity.this, HomeActivity.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent2);
                        handler.removeMessages(1);
                        handler.removeMessages(2);
                    } else {
                        // Not yet granted: the poll is re-armed, so it repeats every 500 ms until
                        // the grant arrives or message 2 cancels it.
                        handler.sendEmptyMessageDelayed(1, 500);
                    }
                    break;
                case 2:
                    // Timeout: pending polls are cancelled and the overlay removed, so the
                    // previous-app action is not saved automatically afterwards.
                    if (waitingOverlay != null) {
                        waitingOverlay.hide();
                        waitingOverlay = null;
                    }
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Opens the system request to activate AdminManageReceiver as device admin, with request code
     * 0. adminComponent must already be set; both lock-screen branches set it just before calling.
     */
    private void initTitleBar() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "------ 其他描述 ------");
        startActivityForResult(intent, 0);
    }

    class ShortCutAdapter extends BaseAdapter {

        List<ShortCutBean> items;

        public ShortCutAdapter(List<ShortCutBean> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list shows an empty grid.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.item_guide_grid, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.shortcut_icon);
                holder.selectedText = (TextView) convertView
                        .findViewById(R.id.selected_icon);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.shortcut_tx);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ShortCutBean shortCutBean = (ShortCutBean) getItem(position);
            // The icon is set as background and the foreground image is cleared, so a recycled
            // view keeps no old drawable.
            holder.icon.setBackgroundResource(shortCutBean.getIcon());

            holder.nameText.setText(shortCutBean.getName());

            holder.icon.setImageDrawable(null);
            // The badge is hidden first because views are reused; it is shown only on a match
            // below.
            holder.selectedText.setVisibility(View.GONE);
            // Badges the item with the 1-based slot number when a slot's label starts with the
            // item's code. Later slots overwrite earlier ones, and the slot being configured is
            // checked last. Example: labels 0 and 2 both match and position is 0, so the loop ends
            // on "3号键" and the next check resets it to "1号键".
            for (int i = 0; i < 4; i++) {
                String label = shortcutLabels.get(i);
                if (label != null && label.startsWith(shortCutBean.getPack_name())) {
                    holder.selectedText.setText(i + 1 + "号键");
                    holder.selectedText.setVisibility(View.VISIBLE);
                }
            }
            // Highlight the key slot that is currently being configured
            if (shortcutLabels.get(GuideButtonActivity.this.position) != null &&
                    shortcutLabels.get(GuideButtonActivity.this.position).startsWith(shortCutBean.getPack_name())) {
                holder.selectedText.setText(GuideButtonActivity.this.position + 1 + "号键");
                holder.selectedText.setVisibility(View.VISIBLE);
            }

            return convertView;

        }

        class ViewHolder {
            ImageView icon;
            TextView selectedText;
            TextView nameText;
        }
    }

    /**
     * Adds exactly one entry for each slot 0–3, appended in order because each add(i, ...) index
     * equals the current size. A stored slot whose package has a launcher activity gives
     * "package:label". Otherwise the shortcut bean decides: a named bean gives the bare code, code
     * "1" gives empty, any other code gives the sc_see_day code, and no bean gives empty.
     */
    private void loadShortcutLabels() {
        for (int i = 0; i < 4; i++) {
            ShortPackageInfo shortPackageInfo = shortCutDao
                    .findByPositionAndType(i, 0);
            if (shortPackageInfo != null) {
                LogUtils.debug("dev", "packName = "+shortPackageInfo.getPackageName());
                ResolveInfo applicationInfo = AndroidUtils.getLauncherActivity(
                        shortPackageInfo.getPackageName(), this);
                if (applicationInfo != null) {
                    String label = applicationInfo
                            .loadLabel(packageManager).toString();
                    // The label follows ":", so the adapter's startsWith checks still match on the
                    // package part.
                    shortcutLabels.add(i, shortPackageInfo.getPackageName() +
                            ":" + label);
                } else {
                    ShortCutBean shortCut = MagicStickUtils.getShortCutBean(this, shortPackageInfo.getPackageName());
                    if (shortCut != null) {
                        if (!TextUtils.isEmpty(shortCut.getName()))
                            shortcutLabels.add(i, shortPackageInfo.getPackageName());
                        else if (shortPackageInfo.getPackageName().equals("1"))
                            shortcutLabels.add(i, "");
                        else
                            shortcutLabels.add(i, "_I_think_none_will_use_this_packname__1024__:sc_see_day");
                    } else {
                        shortcutLabels.add(i, "");
                    }
                }
            } else {
                // A slot with no record uses the feature key numbered i + 1 (1-based), as
                // "packname:name", or empty if none.
                FeatureKey key = ActionDao.getFeatureKey(i + 1);
                if (key != null) {
                    shortcutLabels.add(i, key.packname + ":" + key.name);
                } else {
                    shortcutLabels.add(i, "");
                }
            }
        }
    }
}
