/*
 * Lets the user pick which scan-type shortcut a given key opens, from a grid built by
 * MagicStickUtils.getScanShortcuts(). initViews reads the key position from the "number" extra and
 * loads the current assignments of all four keys into shortcutNames, which the adapter uses to
 * badge grid items already bound to a key. A tap stores the chosen item for that position through
 * saveShortcut, which writes the database row, posts events and closes the screen; a long press
 * instead opens an action sheet for an intro, a preview or a desktop shortcut. A bottom panel
 * toggles between collapsed and expanded heights with animation, and opens by itself on the first
 * resume recorded in preferences. The handler polls for the accessibility connection before saving
 * a fixed back-app entry.
 */
package com.zalvadex.magicstick.activity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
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
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.dao.MagicStickDao;
import com.zalvadex.magicstick.event.AppIconItem;
import com.zalvadex.magicstick.event.CloseActivityEvent;
import com.zalvadex.magicstick.dto.bean.FeatureKey;
import com.zalvadex.magicstick.dto.bean.ShortCutBean;
import com.zalvadex.magicstick.dto.bean.ShortCutHelpBean;
import com.zalvadex.magicstick.dto.bean.ShortPackageInfo;
import com.zalvadex.magicstick.function.MyAccessibility;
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

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫一扫设置页面
 */
public class ScanSettingActivity extends BaseActivity {
    private MyGridView gridView;
    private LinearLayout bottomLayout;
    private RelativeLayout changeTypeLayout;
    private ImageView expandIcon;
    private TextView guideText;
    private boolean expanded;// 是否扩展
    /**
     * One entry per key position 0–3, filled in order by loadShortcutNames so that list index
     * equals key position; each entry is a package-name string, sometimes followed by ':' and a
     * label, or empty when nothing usable is bound.
     */
    private List<String> shortcutNames = new ArrayList<>(4);
    /**
     * Key position being edited, from the "number" extra (default 0); saveShortcut stores under it
     * and getView indexes shortcutNames with it, so it has to stay within 0–3.
     */
    private int position;
    private MagicStickDao shortcutDao;
    private PackageManager packageManager;
    private DevicePolicyManager devicePolicyManager;
    /**
     * Set only when the lock-screen item's desktop-shortcut entry is chosen; initTitleBar reads
     * adminComponent, so it depends on that branch having run first.
     */
    private ComponentName adminComponent;
    private boolean adminActive;
    /**
     * Hidden and released by the polling handler once the accessibility service connects.
     */
    private AccessGuideWindow loadingDialog;

    // 每 500ms 检查一次，满足后设置“上一个应用”并回到首页
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 polls every 500 ms until MyAccessibility.connected is true; message 2
            // stops polling by removing both pending kinds.
            switch (msg.what) {
                case 1:
                    if (MyAccessibility.connected) {
                        if (loadingDialog != null) {
                            loadingDialog.hide();
                            loadingDialog = null;
                        }
                        // saveShortcut writes the entry under the current position, posts the
                        // events and calls finish(), so the HomeActivity start below is issued
                        // from a finishing activity.
                        saveShortcut("_I_think_none_will_use_this_packname__1024__:sc_back_app", "", "上一个应用",
                                getResources().getDrawable(R.drawable.icon_back_app));
                        Intent intent = new Intent(ScanSettingActivity.this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        // Clearing the queue keeps any further message 1 from checking the
                        // connection again and repeating the save.
                        handler.removeMessages(1);
                        handler.removeMessages(2);
                        break;
                    }
                    // Not connected yet: the message re-posts itself, so polling continues until
                    // the service connects or message 2 arrives.
                    handler.sendEmptyMessageDelayed(1, 500);
                    break;
                case 2:
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        // Binds the views that initViews and initListeners use, so this has to run before them.
        addContentView(R.layout.activity_scan_setting);
        setTitle2("选择扫一扫默认打开方式");
        gridView = (MyGridView) findViewById(R.id.gv_quick_file);
        bottomLayout = (LinearLayout) findViewById(R.id.tv_quick_file_buttom);
        changeTypeLayout = (RelativeLayout) findViewById(R.id.rl_change_buttom_type);
        expandIcon = (ImageView) findViewById(R.id.iv_button_expand);
        guideText = (TextView) findViewById(R.id.tv_guide_buttom_3);
    }

    @Override
    protected void initViews() {
        if (getIntent() != null) {
            position = getIntent().getIntExtra("number", 0);
        }
        List<ShortCutBean> list = MagicStickUtils.getScanShortcuts();
        // The DAO and package manager are set before loadShortcutNames, which uses both, and that
        // load has to finish before the adapter is attached, since getView reads all four
        // shortcutNames entries.
        shortcutDao = new MagicStickDao(this);
        packageManager = getPackageManager();
        loadShortcutNames();
        ShortCutAdapter adapter = new ShortCutAdapter(list);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        // Clicks land in onClick below, which handles only the expand bar.
        changeTypeLayout.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // This position is the grid index; saveShortcut uses the activity's position
                // field, the key number, not this value.
                ShortCutBean shortCutBean = (ShortCutBean) parent.getAdapter().getItem(position);
                String packName = shortCutBean.getPack_name();
                String className = shortCutBean.getClass_name();
                // The bean holds an icon resource id, resolved here into a Drawable for the
                // AppIconItem event.
                Drawable drawable = getResources().getDrawable(shortCutBean.getIcon());
                String name = shortCutBean.getName();
                // Saving finishes the activity, so a single tap ends this screen.
                saveShortcut(packName, className, name, drawable);
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Item fields are captured as finals because the action-sheet callbacks run after
                // this method has returned.
                final ShortCutBean item = (ShortCutBean) parent.getAdapter().getItem(position);
                final String shortcutName = item.getName();
                final PermissionDialog2 permissionDialog = new PermissionDialog2(ScanSettingActivity.this);
                final ShortCutHelpBean helpBean = MagicStickUtils.getShortcutHelp(shortcutName);
                // The sheet's entries, by index: 1 shows the intro dialog, 2 previews the
                // shortcut, 3 creates a desktop shortcut; setItemTexts labels them, with the
                // fourth text left empty.
                ActionSheetDialog actionSheetDialog = new ActionSheetDialog(ScanSettingActivity.this)
                        .build()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .setItemListener(new ActionSheetDialog.ActionSheetItemListener() {
                            @Override
                            public void onItemClick() {
                                permissionDialog.showFullWidth();
                                // With cancel hidden only the confirm button shows, and both
                                // listeners just dismiss the dialog.
                                permissionDialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                                permissionDialog.setTexts(shortcutName, helpBean.detail, "我知道了", "取消");
                                permissionDialog.setButtonListeners(new View.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        permissionDialog.dismiss();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        permissionDialog.dismiss();
                                    }
                                });
                            }
                        }, 1)
                        .setItemListener(new ActionSheetDialog.ActionSheetItemListener() {
                            @Override
                            public void onItemClick() {
                                // Preview passes the item's package name to
                                // ShortcutHelper.handleShortcut.
                                ShortcutHelper.handleShortcut(ScanSettingActivity.this, item.getPack_name(),0,true);
                            }
                        }, 2)
                        .setItemListener(new ActionSheetDialog.ActionSheetItemListener() {
                            @Override
                            public void onItemClick() {
                                // Only the lock-screen item needs device-admin rights, so only it
                                // checks admin state before installing.
                                if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_lock_screen")) {// 判断是否是锁屏
                                    devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                                    adminComponent = new ComponentName(ScanSettingActivity.this, AdminManageReceiver.class);
                                    // Results go into fields so initTitleBar and the dialog
                                    // listener below can read adminComponent and adminActive.
                                    adminActive = devicePolicyManager.isAdminActive(adminComponent);
                                    if (!adminActive) {
                                        final PermissionDialog2 guideDialog = new PermissionDialog2(ScanSettingActivity.this);
                                        guideDialog.showFullWidth();
                                        guideDialog.setTexts("使用说明", "一键锁屏可减少电源键的损耗。部分机型指纹解锁时需输入密码，关闭设置管理器后才能卸载小魔贴。。", "开启功能", "暂不使用");
                                        guideDialog.setButtonListeners(new View.OnClickListener() {
                                            @Override
                                            @Instrumented
                                            public void onClick(View v) {
                                                VdsAgent.onClick(this, v);
                                                if (!adminActive) {
                                                    // Opens the system device-admin request;
                                                    // startActivityForResult returns at once, so the
                                                    // desktop shortcut is installed without waiting for
                                                    // the user's answer.
                                                    initTitleBar();
                                                }
                                                guideDialog.dismiss();
                                                MagicStickUtils.installShortcut(ScanSettingActivity.this, item);
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            @Instrumented
                                            public void onClick(View v) {
                                                VdsAgent.onClick(this, v);
                                                // Declining installs nothing.
                                                guideDialog.dismiss();
                                            }
                                        });

                                    } else {
                                        // Admin already active: the shortcut is installed straight
                                        // away.
                                        MagicStickUtils.installShortcut(ScanSettingActivity.this, item);
                                    }
                                } else {
                                    MagicStickUtils.installShortcut(ScanSettingActivity.this, item);
                                }
                            }
                        }, 3)
                        .setItemTexts("查看介绍", "预览", "在桌面生成快捷方式", "", "取消");

                actionSheetDialog.hideSystemTwo();
                actionSheetDialog.hideSystem();
                actionSheetDialog.hideWechat();
                actionSheetDialog.show();
                // Returning true consumes the long press, so the item-click save does not also
                // fire.
                return true;
            }
        });
    }

    /**
     * Asks the system to activate AdminManageReceiver as a device admin; adminComponent must
     * already be set by the lock-screen branch, otherwise the extra is null.
     */
    private void initTitleBar() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "------ 其他描述 ------");
        startActivityForResult(intent, 0);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Only the expand bar is handled; any other id falls through with no action.
        switch (v.getId()) {
            case R.id.rl_change_buttom_type:
                // The expanded height is the screen height below the grid, minus two 48dp paddings
                // and a 50dp margin. Example at density 3 with a 1920px screen and an 800px grid:
                // 1920 − 800 − 288 − 150 = 682px.
                int gridHeight = gridView.getHeight();
                int width = getWindowManager().getDefaultDisplay().getWidth();
                int height = getWindowManager().getDefaultDisplay().getHeight();
                final int padding = DensityUtils.dip2px(this, 48);
                final int expandedHeight = height - gridHeight - padding * 2 - DensityUtils.dip2px(this, 50);
                Animation heightAnim;
                // The state is flipped first, so the branch below animates toward the new state.
                expanded = !expanded;
                // Cancels any running rotation so a quick second tap starts fresh; fillAfter then
                // holds the arrow at 180° or 0° after each run.
                expandIcon.clearAnimation();
                if (expanded) {
                    RotateAnimation rotateAnim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnim.setDuration(350);
                    rotateAnim.setFillAfter(true);
                    expandIcon.startAnimation(rotateAnim);
                    heightAnim = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                            // Height grows linearly from the 48dp collapsed value to
                            // expandedHeight; with the numbers above, halfway through it is 144 +
                            // (682 − 144) × 0.5 = 413px. Each frame writes the height into the
                            // layout params, so it stays after the animation ends.
                            int curHeight = (int) (padding + (expandedHeight - padding) * interpolatedTime);
                            params.height = curHeight;
                            bottomLayout.setLayoutParams(params);
                        }
                    };
                } else {
                    RotateAnimation rotateAnim = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnim.setDuration(350);
                    rotateAnim.setFillAfter(true);
                    expandIcon.startAnimation(rotateAnim);
                    heightAnim = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                            // Mirror of the expand case: the height shrinks from expandedHeight
                            // back to the 48dp collapsed value.
                            int curHeight = (int) (expandedHeight - (expandedHeight - padding) * interpolatedTime);
                            params.height = curHeight;
                            bottomLayout.setLayoutParams(params);
                        }
                    };
                }
                // Both directions run 350 ms, the same as the arrow rotation.
                heightAnim.setDuration(350);
                bottomLayout.startAnimation(heightAnim);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 展开动画
        boolean scanSettingOnce = (boolean) PrefsHelper.getValue(this, "scan_setting_once", false);
        if (!scanSettingOnce) {// 只提示一次
            // The flag is saved before the animation runs, so no later resume repeats it, even if
            // this one is cut short.
            PrefsHelper.putValue(this, "scan_setting_once", true);
            // Marks the panel as expanded, so the next tap on the bar collapses it.
            expanded = !expanded;
            // The 200 ms delay lets the grid be laid out first, so getHeight returns its real
            // size.
            gridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int gridHeight = gridView.getHeight();
                    int width = getWindowManager().getDefaultDisplay().getWidth();
                    int height = getWindowManager().getDefaultDisplay().getHeight();
                    final int padding = DensityUtils.dip2px(ScanSettingActivity.this, 48);
                    // Uses 40dp where onClick uses 50dp, so this panel ends 10dp taller than one
                    // expanded by a tap; with the earlier example at density 3 that is 712px
                    // instead of 682px.
                    final int expandedHeight = height - gridHeight - padding * 2 - DensityUtils.dip2px(ScanSettingActivity.this, 40);
                    RotateAnimation rotateAnim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnim.setDuration(350);
                    rotateAnim.setFillAfter(true);
                    expandIcon.startAnimation(rotateAnim);

                    Animation heightAnim = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                            int curHeight = (int) (padding + (expandedHeight - padding) * interpolatedTime);
                            params.height = curHeight;
                            bottomLayout.setLayoutParams(params);
                        }
                    };
                    heightAnim.setDuration(350);
                    bottomLayout.startAnimation(heightAnim);
                }
            }, 200);
        }
    }

    /**
     * 加载快捷方式名
     */
    private void loadShortcutNames() {
        // Each key position gets exactly one entry, added in order, so every add(i, …) appends and
        // the index matches the position.
        for (int i = 0; i < 4; i++) {
            // Type 0 is the invoke type that saveShortcut writes.
            ShortPackageInfo packageInfo = shortcutDao
                    .findByPositionAndType(i, 0);
            if (packageInfo != null) {
                LogUtils.debug("ScanSetting", "packName = " + packageInfo.getPackageName());
                // For an installed app the entry is 'package:label', with the label taken from its
                // launcher activity.
                ResolveInfo resolveInfo = AndroidUtils.getLauncherActivity(packageInfo.getPackageName(), this);
                if (resolveInfo != null) {
                    String appName = resolveInfo.loadLabel(packageManager).toString();
                    shortcutNames.add(i, packageInfo.getPackageName() + ":" + appName);
                } else {// 说明快捷方式不是软件
                    ShortCutBean item = MagicStickUtils.getShortCutBean(this, packageInfo.getPackageName());
                    if (item != null) {
                        // A named built-in shortcut is stored as its package string alone.
                        if (!TextUtils.isEmpty(item.getName())) {
                            shortcutNames.add(i, packageInfo.getPackageName());
                        } else {
                            // For an unnamed bean, package string "1" maps to an empty entry and
                            // anything else to the fixed string ending in sc_see_day.
                            if (packageInfo.getPackageName().equals("1")) {
                                shortcutNames.add(i, "");
                            } else {
                                shortcutNames.add(i, "_I_think_none_will_use_this_packname__1024__:sc_see_day");
                            }
                        }
                    } else {
                        shortcutNames.add(i, "");
                    }
                }
            } else {
                // With no saved row the entry falls back to the feature key, whose positions are
                // numbered from 1, hence i + 1.
                FeatureKey featureKey = ActionDao.getFeatureKey(i + 1);
                if (featureKey != null) {
                    shortcutNames.add(i, featureKey.packname + ":"
                            + featureKey.name);
                } else {
                    shortcutNames.add(i, "");
                }
            }
        }
    }

    /**
     * Stores the chosen item for the current key, records and tracks the choice, clears the
     * first-run state, then posts AppIconItem and CloseActivityEvent and finishes. Example: with
     * position 2 and an existing row for (2, 0) the update path is taken; with no such row a new
     * one is inserted.
     */
    private void saveShortcut(String packName, String className, String name,
                              Drawable drawable) {
        ShortPackageInfo shortPackageInfo = new ShortPackageInfo();// 保存到数据库
        shortPackageInfo.setPackageName(packName);
        shortPackageInfo.setPosition(position);
        shortPackageInfo.setClassName(className);
        shortPackageInfo.setState(0);
        shortPackageInfo.setInvoke_type(0);
        // Update when a row for this position and type 0 already exists, insert otherwise.
        if (shortcutDao.findByPositionAndType(position, 0) == null) {
            shortcutDao.insertPackageInfo(shortPackageInfo);
        } else {
            shortcutDao.updatePackageInfo(shortPackageInfo);
        }
        ActionDao.insertAction("设置应用", name);
        MagicStickUtils.trackEvent(this, "设置快捷键", name);

        AppPrefs.setFirst(this, false);
        // The guide number only moves from 0 to 1; any other value is left as it is.
        if (AppPrefs.getGuideNum(this) == 0) {
            AppPrefs.setGuideNum(this, 1);
        }
        AppIconItem item = new AppIconItem(drawable, position, name);
        // Listeners get the new icon and key position, then a CloseActivityEvent, and the screen closes
        // right after.
        EventBus.getDefault().post(item);
        EventBus.getDefault().post(new CloseActivityEvent());
        finish();
    }

    /**
     * 网格适配器
     */
    class ShortCutAdapter extends BaseAdapter {
        List<ShortCutBean> shortCuts;

        public ShortCutAdapter(List<ShortCutBean> shortCuts) {
            this.shortCuts = shortCuts;
        }

        @Override
        public int getCount() {
            // A null list shows an empty grid instead of throwing.
            return shortCuts != null ? shortCuts.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return shortCuts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the click handlers look items up by position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShortCutViewHolder holder;
            // Holder pattern: child views are found once per inflated cell and cached in its tag
            // for reuse when the cell is recycled.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.item_guide_grid, null);
                holder = new ShortCutViewHolder();

                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.shortcut_icon);
                holder.selectedView = (TextView) convertView
                        .findViewById(R.id.selected_icon);
                holder.textView = (TextView) convertView
                        .findViewById(R.id.shortcut_tx);
                convertView.setTag(holder);
            } else {
                holder = (ShortCutViewHolder) convertView.getTag();
            }
            ShortCutBean shortCutBean = (ShortCutBean) getItem(position);
            holder.iconView.setBackgroundResource(shortCutBean.getIcon());
            holder.textView.setText(shortCutBean.getName());
            // A recycled cell keeps the previous item's image and badge, so both are reset before
            // this item is applied.
            holder.iconView.setImageDrawable(null);
            holder.selectedView.setVisibility(View.GONE);
            // Badges the item with each key whose entry starts with its package name; prefix
            // matching lets 'package:label' entries match too. When several keys match, the last
            // one wins.
            for (int i = 0; i < 4; i++) {
                String shortcutName = shortcutNames.get(i);
                if (shortcutName != null
                        && shortcutName.startsWith(shortCutBean.getPack_name())) {
                    holder.selectedView.setText((i + 1) + "号键");
                    holder.selectedView.setVisibility(View.VISIBLE);
                }
            }
            // The key being edited overrides the loop's result. Example: an item bound to the keys
            // at indices 0 and 2, with position 0, first gets '3号键' from the loop, then '1号键'
            // here.
            if (shortcutNames.get(ScanSettingActivity.this.position) != null
                    && shortcutNames.get(ScanSettingActivity.this.position).startsWith(
                    shortCutBean.getPack_name())) {
                holder.selectedView.setText((ScanSettingActivity.this.position + 1) + "号键");
                holder.selectedView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Cached child views of one grid cell.
         */
        class ShortCutViewHolder {
            ImageView iconView;
            TextView selectedView;
            TextView textView;
        }
    }

}
