/*
 * Presents three grids of bindable features and apps, and binds the chosen one to the gesture slot
 * whose index arrives in the host activity's "number" extra. onCreateView finds the grids, then
 * initAdapters loads the slot's current bindings into selectedPackages before any adapter renders,
 * then bindListeners routes every grid to the same click and long-click handlers. A tap either
 * opens a setup activity, asks for usage-access or device-admin permission, or calls saveShortcut,
 * which stores the record, posts an AppIconItem event and finishes the host activity. A long press
 * opens an action sheet for an introduction, a preview run or a desktop shortcut. The permission
 * flows share countdownOverlay and messageHandler, which polls for the grant and saves once it
 * appears.
 */
package com.zalvadex.magicstick.fragment;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.zalvadex.magicstick.activity.CamouflagSettingActivity;
import com.zalvadex.magicstick.activity.GuideButtonActivity;
import com.zalvadex.magicstick.activity.HomeActivity;
import com.zalvadex.magicstick.activity.QuickFileActivity;
import com.zalvadex.magicstick.activity.ScanSettingActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.dao.MagicStickDao;
import com.zalvadex.magicstick.event.AppIconItem;
import com.zalvadex.magicstick.dto.bean.FeatureKey;
import com.zalvadex.magicstick.dto.bean.ShortCutBean;
import com.zalvadex.magicstick.dto.bean.ShortCutHelpBean;
import com.zalvadex.magicstick.dto.bean.ShortPackageInfo;
import com.zalvadex.magicstick.receiver.AdminManageReceiver;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.ShortcutHelper;
import com.zalvadex.magicstick.view.AccessGuideWindow;
import com.zalvadex.magicstick.view.ActionSheetDialog;
import com.zalvadex.magicstick.view.MyGridView;
import com.zalvadex.magicstick.view.PermissionDialog2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class ShortFragment extends Fragment {
    /**
     * Slot index from the "number" extra, defaulting to 0. It is the DAO position in saveShortcut,
     * the index into selectedPackages that adapters give priority to, and the value passed on to
     * the setup activities.
     */
    private int position;
    /**
     * utilityAdapter and utilityGrid show shortcutList. recentAdapter on shortcutGrid shows
     * recentList, and commonAdapter on otherGrid shows commonList.
     */
    private ShortcutListAdapter utilityAdapter;
    private ShortcutAdapter recentAdapter;
    private MyGridView utilityGrid, shortcutGrid;
    private MyGridView otherGrid;

    private ShortcutAdapter commonAdapter;
    private List<ShortCutBean> shortcutList, recentList, commonList;
    private MagicStickDao shortPackageDao;
    private PackageManager packageManager;
    private String[] labels = {"截屏", "手电筒", "手机加速", "支付宝付款","扫一扫","搜索","录音","一键拨号","夜间模式","上一个应用"};
    private boolean flag = false;
    /**
     * One entry per slot 0 to 3, filled by loadSelectedLabels. Each entry starts with the bound
     * package or feature key, or is empty, so adapters can match grid items by prefix.
     */
    private List<String> selectedPackages = new ArrayList<>(4);

    /**
     * Guide window shown over the system settings screen while messageHandler polls. The success,
     * timeout, onResume and onDestroy paths all hide it and set it to null, so each path checks
     * for null first.
     */
    private AccessGuideWindow countdownOverlay;

    /**
     * These three fields are assigned by the lock-screen paths just before their dialog appears.
     * requestAdminPermission and onActivityResult then read them, so those paths must run first.
     */
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;
    private boolean adminActive;
    private TextView bottomTip;

    /**
     * Must run after onCreateView has found the grids. loadSelectedLabels must finish before the
     * adapters are attached, because every getView reads selectedPackages at indexes 0 to 3 and at
     * position.
     */
    private void initAdapters() {
        Intent mintent = getActivity().getIntent();
        position = mintent.getIntExtra("number", 0);

        // The three lists come from MagicStickUtils. Only the first one needs a Context.
        shortcutList = MagicStickUtils.getDefaultShortcuts(getContext());
        
        recentList = MagicStickUtils.getMainShortcuts();
        commonList = MagicStickUtils.getToolShortcuts();

        shortPackageDao = new MagicStickDao(getContext());
        packageManager = getActivity().getPackageManager();
        // Depends on shortPackageDao and packageManager, which are assigned on the two lines
        // above.
        loadSelectedLabels();
        utilityAdapter = new ShortcutListAdapter();
        utilityGrid.setAdapter(utilityAdapter);
        recentAdapter = new ShortcutAdapter(recentList);
        shortcutGrid.setAdapter(recentAdapter);

        commonAdapter = new ShortcutAdapter(commonList);
        otherGrid.setAdapter((commonAdapter));

    }

    /**
     * Checks run in a fixed order, and each special key returns or falls into its own branch. The
     * back-app and common-app keys are intercepted only while usage access is missing. Once it is
     * granted they reach the final else and are saved like any ordinary app.
     */
    private void onShortcutClick(AdapterView<?> parent, int i) {
        // Any tap hides the bottom tip and records it in AppPrefs, which onCreateView reads to
        // decide whether to show the tip next time.
        bottomTip.setVisibility(View.GONE);
        AppPrefs.setShowButtomGuide(getActivity());
        ShortCutBean item = (ShortCutBean) parent.getAdapter().getItem(i);

            final String packName = item.getPack_name();

            final String className = item.getClass_name();
            // The drawable is resolved up front because saveShortcut only uses it to post the
            // AppIconItem event.
            final Drawable icon = getResources().getDrawable(item.getIcon());
            final String label = item.getName();

            // The scan key is never saved here. ScanSettingActivity receives the slot and takes
            // over.
            if (packName.equals("_I_think_none_will_use_this_packname__1024__:sc_scan_short")) {
                Intent intent = new Intent(MoApplication.getInstance(), ScanSettingActivity.class);
                // NEW_TASK is needed because the activity is started from the application context
                // rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("number",position);
                MoApplication.getInstance().startActivity(intent);
                return;
            }

        // Sends the user to the system usage-access screen and shows the overlay. Message 1 then
        // polls every 500 ms, and message 2 ends the attempt after 30 s. For example, a grant at
        // second 7 lets case 1 save the back-app key, while no grant lets case 2 stop at 30000 ms.
        if (packName.equals("_I_think_none_will_use_this_packname__1024__:sc_back_app") && !ShortcutHelper.hasUsageStatsPermission()){
            final PermissionDialog2 dialog = new PermissionDialog2(getActivity());
            dialog.showFullWidth();
            dialog.setTexts("使用说明","通过快捷键可打开上一个应用。使用该功能，需先打开查看应用的权限。", "去开启", "取消");
            dialog.setButtonListeners(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    countdownOverlay = new AccessGuideWindow(MoApplication.getInstance(), 4);
                    countdownOverlay.show();
                    messageHandler.sendEmptyMessageDelayed(1, 500);
                    messageHandler.sendEmptyMessageDelayed(2, 1000 * 30);
                    dialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    dialog.dismiss();
                }
            });
            return;
        }

        // Same flow as the back-app branch, but it uses the message pair 3 and 4, so case 3 saves
        // the common-app key when the grant is found.
        if (packName.equals("_I_think_none_will_use_this_packname__1024__:sc_common_use_app") && !ShortcutHelper.hasUsageStatsPermission()){
            final PermissionDialog2 dialog = new PermissionDialog2(getActivity());
            dialog.showFullWidth();
            dialog.setTexts("使用说明","通过快捷键可打开常用应用或最近应用。使用该功能，需先打开查看应用的权限。","去开启", "取消");
            dialog.setButtonListeners(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    countdownOverlay = new AccessGuideWindow(MoApplication.getInstance(), 4);
                    countdownOverlay.show();
                    messageHandler.sendEmptyMessageDelayed(3, 500);
                    messageHandler.sendEmptyMessageDelayed(4, 1000 * 30);
                    dialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    dialog.dismiss();
                }
            });
            return;
        }



            // Admin status is read when the dialog is built. On confirm, a missing grant leads to
            // the system admin request, and saving waits for onActivityResult. An existing grant
            // saves at once.
            if (packName.equals("_I_think_none_will_use_this_packname__1024__:sc_lock_screen")) {
                devicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
                adminComponent = new ComponentName(getActivity(), AdminManageReceiver.class);
                adminActive = devicePolicyManager.isAdminActive(adminComponent);
                final PermissionDialog2 dialog = new PermissionDialog2(getActivity());
                dialog.showFullWidth();
                dialog.setTexts("使用说明", "一键锁屏可减少电源键的损耗。部分机型指纹解锁时需输入密码，关闭设置管理器后才能卸载小魔贴。", "开启功能", "暂不使用");
                dialog.setButtonListeners(new View.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);

                        if (!adminActive)
                            requestAdminPermission();
                        else
                            saveShortcut(packName,className,label,icon);
                        // Runs on confirm whatever the admin state, so the desktop shortcut is
                        // requested even while the admin request is still pending.
                        MagicStickUtils.installShortcut(getActivity(),item);
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        dialog.dismiss();
                    }
                });


            } else if (packName.equals("_I_think_none_will_use_this_packname__1024__:sc_camouflag_phone")) {
                Intent intent = new Intent(getActivity(), CamouflagSettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("ca_packagname", packName);
                intent.putExtra("ca_classname", className);
                intent.putExtra("ca_name", label);
                intent.putExtra("ca_index", position + 1);
                startActivity(intent);
            } else if (packName.equals("_I_think_none_will_use_this_packname__1024__:sc_quick_file")) {
                Intent intent1 = new Intent(MoApplication.getInstance(), QuickFileActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("number",position);
                MoApplication.getInstance().startActivity(intent1);
            } else if (packName.equals("_I_think_none_will_use_this_packname__1024__:sc_guide_buttom")) {
                Intent intent = new Intent(MoApplication.getInstance(), GuideButtonActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("number",position);
                MoApplication.getInstance().startActivity(intent);
            }else {
                // Ordinary apps and any feature key not handled above are bound directly.
                saveShortcut(packName, className, label, icon);
            }

    }

    /**
     * Every caller ends the screen, because this method finishes the host activity. The className
     * argument may be empty, as on the handler and admin-result paths. The icon argument goes only
     * into the posted event.
     */
    private void saveShortcut(String packName,String className,String label,Drawable icon){
        ShortPackageInfo packageInfo = new ShortPackageInfo();
        packageInfo.setPackageName(packName);
        packageInfo.setPosition(position);
        packageInfo.setClassName(className);
        // State 0 and invoke type 0 are fixed. The lookup below also uses type 0, so this method
        // only ever replaces type-0 rows.
        packageInfo.setState(0);
        packageInfo.setInvoke_type(0);

        // Each slot holds at most one type-0 record. For example, if slot 2 already holds an app,
        // choosing another feature updates that row instead of adding a second one.
        if (shortPackageDao.findByPositionAndType(position, 0) == null)
            shortPackageDao.insertPackageInfo(packageInfo);
        else
            shortPackageDao.updatePackageInfo(packageInfo);

        ActionDao.insertAction("设置应用", label + "-设置");
        //统计设置快捷键操作
        MagicStickUtils.trackEvent(getContext(),"设置快捷键",label);

        AppPrefs.setFirst(getContext(), false);
        // Raises the guide counter from 0 to 1 only. A higher value is left as it is.
        if (AppPrefs.getGuideNum(getContext()) == 0)
            AppPrefs.setGuideNum(getContext(), 1);
        // The event is posted before finish so subscribers receive the icon, slot and label while
        // this screen is still alive.
        EventBus.getDefault().post(new AppIconItem(icon, position, label));
        getActivity().finish();

    }

    /**
     * All three grids share the same handlers. Each handler reads the item through
     * parent.getAdapter(), so the item always comes from the grid that was touched.
     */
    private void bindListeners() {
        utilityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                VdsAgent.onItemClick(this, parent, view, i, id);
                onShortcutClick(parent, i);
            }
        });

        shortcutGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                VdsAgent.onItemClick(this, parent, view, i, id);
                onShortcutClick(parent, i);
            }
        });

        otherGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                VdsAgent.onItemClick(this, parent, view, i, id);
                onShortcutClick(parent, i);
            }
        });

        // Returning true consumes the long press, so the short-click handler does not also fire
        // for the same gesture.
        utilityGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long id) {
                onShortcutLongClick(parent, i);
                return true;
            }
        });
        shortcutGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long id) {
                onShortcutLongClick(parent, i);
                return true;
            }
        });
        otherGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long id) {
                onShortcutLongClick(parent, i);
                return true;
            }
        });

    }

    /**
     * Builds an action sheet whose listeners are registered with indexes 1, 2 and 3, followed by
     * five row texts where the fourth is blank. Some rows are then hidden according to the item's
     * display name.
     */
    private void onShortcutLongClick(AdapterView<?> parent, int i) {
        bottomTip.setVisibility(View.GONE);
        AppPrefs.setShowButtomGuide(getActivity());
        final ShortCutBean item = (ShortCutBean) parent.getAdapter().getItem(i);
        final String name = item.getName();
        // Created once outside the sheet so the introduction row can fill and show it later.
        final PermissionDialog2 dialog = new PermissionDialog2(getActivity());
        // Help text is looked up by display name, and the introduction row reads its detail field.
        final ShortCutHelpBean helpBean = MagicStickUtils.getShortcutHelp(name);

        final ActionSheetDialog sheetDialog = new ActionSheetDialog(getActivity())
                .build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setItemListener(new ActionSheetDialog.ActionSheetItemListener() {
                    @Override
                    public void onItemClick() {
                        dialog.showFullWidth();
                        // Only the confirm button stays visible. Both listeners do nothing but
                        // dismiss.
                        dialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);

                        dialog.setTexts(name, helpBean.detail, "我知道了", "取消");
                        dialog.setButtonListeners(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View view) {
                                VdsAgent.onClick(this, view);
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
                }, 1)
                .setItemListener(new ActionSheetDialog.ActionSheetItemListener() {
                    // The preview row repeats the click path's checks but runs the feature through
                    // ShortcutHelper.handleShortcut instead of saving it. A successful back-app or
                    // common-app grant from here still ends in messageHandler calling saveShortcut
                    // for the slot.
                    @Override
                    public void onItemClick() {
                        if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_back_app") && !ShortcutHelper.hasUsageStatsPermission()){
                            final PermissionDialog2 dialog = new PermissionDialog2(getActivity());
                            dialog.showFullWidth();
                            dialog.setTexts("使用说明","通过快捷键可打开上一个应用。使用该功能，需先打开查看应用的权限。", "去开启", "取消");
                            dialog.setButtonListeners(new View.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(View view) {
                                    VdsAgent.onClick(this, view);
                                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    countdownOverlay = new AccessGuideWindow(MoApplication.getInstance(), 4);
                                    countdownOverlay.show();
                                    messageHandler.sendEmptyMessageDelayed(1, 500);
                                    messageHandler.sendEmptyMessageDelayed(2, 1000 * 30);
                                    dialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(View view) {
                                    VdsAgent.onClick(this, view);
                                    dialog.dismiss();
                                }
                            });
                            return;
                        }

                        // Always shows the explanation. On confirm, the lock runs only if admin is
                        // already active. Otherwise the admin request is made, and its result path
                        // saves the lock-screen key.
                        if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_lock_screen")) {
                            devicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
                            adminComponent = new ComponentName(getActivity(), AdminManageReceiver.class);
                            adminActive = devicePolicyManager.isAdminActive(adminComponent);
                            final PermissionDialog2 dialog = new PermissionDialog2(getActivity());
                            dialog.showFullWidth();
                            dialog.setTexts("使用说明", "一键锁屏可减少电源键的损耗。部分机型指纹解锁时需输入密码，关闭设置管理器后才能卸载小魔贴。。", "开启功能", "暂不使用");
                            dialog.setButtonListeners(new View.OnClickListener() {

                                @Override
                                @Instrumented
                                public void onClick(View v) {
                                    VdsAgent.onClick(this, v);

                                    if (!adminActive)
                                        requestAdminPermission();
                                    else
                                        ShortcutHelper.handleShortcut(getActivity(),item.getPack_name(),0,true);

                                    dialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(View view) {
                                    VdsAgent.onClick(this, view);
                                    dialog.dismiss();
                                }
                            });
                            return;
                        }

                        if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_common_use_app") && !ShortcutHelper.hasUsageStatsPermission()){
                            final PermissionDialog2 dialog = new PermissionDialog2(getActivity());
                            dialog.showFullWidth();
                            dialog.setTexts("使用说明","通过快捷键可打开常用应用或最近应用。使用该功能，需先打开查看应用的权限。","去开启", "取消");
                            dialog.setButtonListeners(new View.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(View view) {
                                    VdsAgent.onClick(this, view);
                                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    countdownOverlay = new AccessGuideWindow(MoApplication.getInstance(), 4);
                                    countdownOverlay.show();
                                    messageHandler.sendEmptyMessageDelayed(3, 500);
                                    messageHandler.sendEmptyMessageDelayed(4, 1000 * 30);
                                    dialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(View view) {
                                    VdsAgent.onClick(this, view);
                                    dialog.dismiss();
                                }
                            });
                            return;
                        }

                        // Quick-file and guide-button previews open their screens exactly as a tap
                        // does.
                        if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_quick_file")) {
                            Intent intent = new Intent(MoApplication.getInstance(), QuickFileActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("number",position);
                            MoApplication.getInstance().startActivity(intent);
                        }else if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_guide_buttom")) {
                            Intent intent = new Intent(MoApplication.getInstance(), GuideButtonActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("number",position);

                            MoApplication.getInstance().startActivity(intent);
                        }else {
                            ShortcutHelper.handleShortcut(getActivity(), item.getPack_name(), 0, true);
                        }


                    }
                }, 2)
                .setItemListener(new ActionSheetDialog.ActionSheetItemListener() {
                    // Desktop-shortcut row. The lock-screen key asks for admin first when the
                    // grant is missing. Every other key installs straight away.
                    @Override
                    public void onItemClick() {


                        if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_lock_screen")) {
                            devicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
                            adminComponent = new ComponentName(getActivity(), AdminManageReceiver.class);
                            adminActive = devicePolicyManager.isAdminActive(adminComponent);
                            if (!adminActive) {
                                final PermissionDialog2 dialog = new PermissionDialog2(getActivity());
                                dialog.showFullWidth();
                                dialog.setTexts("使用说明", "一键锁屏可减少电源键的损耗。部分机型指纹解锁时需输入密码，关闭设置管理器后才能卸载小魔贴。。", "开启功能", "暂不使用");
                                dialog.setButtonListeners(new View.OnClickListener() {

                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);


                                        // adminActive is already known to be false in this branch,
                                        // so confirm always requests admin and then installs the
                                        // shortcut without waiting for the result.
                                        if (!adminActive)
                                            requestAdminPermission();

                                        dialog.dismiss();

                                        MagicStickUtils.installShortcut(getActivity(),item);

                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View view) {
                                        VdsAgent.onClick(this, view);
                                        dialog.dismiss();
                                    }
                                });
                            }else{
                                MagicStickUtils.installShortcut(getActivity(),item);
                            }
                            return;
                        }

                        MagicStickUtils.installShortcut(getActivity(),item);
                    }
                }, 3).setItemTexts("查看介绍","预览","在桌面生成快捷方式","","取消");
                // These two rows are hidden for every item. The checks below hide more rows only
                // for the listed display names.
                sheetDialog.hideSystemTwo();
                sheetDialog.hideSystem();

                if (name.equals("夜间模式")){
                    sheetDialog.hideWechatTwo();
                }

                if (name.equals("快捷文件夹")){
                    sheetDialog.hideQq();
                }


                if(name.equals("查找应用") ||name.equals("微信扫码")||name.equals("支付宝扫码") || name.equals("共享单车"))
                    sheetDialog.hideWechat();

                sheetDialog.show();
    }

    /**
     * Needs adminComponent from a lock-screen path. Request code 0 is the one onActivityResult
     * matches.
     */
    private void requestAdminPermission() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "------ 其他描述 ------");
        startActivityForResult(intent, 0);
    }

    /**
     * Starting from the empty list, each pass adds exactly one entry, so add(i, ...) appends and
     * the list ends with four entries. A record for a launchable app gives "package:label". A
     * feature record gives the key alone when its bean has a name. A nameless bean gives "" for
     * package "1" and the see-day key otherwise. No bean gives "".
     */
    private void loadSelectedLabels() {
        for (int i = 0; i < 4; i++) {
            ShortPackageInfo packageInfo = shortPackageDao.findByPositionAndType(i, 0);
            if (packageInfo != null) {
                LogUtils.debug("dev", "packName = " + packageInfo.getPackageName());

                ResolveInfo info = AndroidUtils.getLauncherActivity(packageInfo.getPackageName(), getActivity());
                if (info != null) {
                    String label = info.loadLabel(packageManager).toString();
                    selectedPackages.add(i, packageInfo.getPackageName() + ":" + label);

                } else {

                    ShortCutBean item = MagicStickUtils.getShortCutBean(getContext(),packageInfo.getPackageName());
                    if(item != null )
                        if(!TextUtils.isEmpty(item.getName()) )
                            selectedPackages.add(i,packageInfo.getPackageName());
                        else
                            if(packageInfo.getPackageName().equals("1"))
                                selectedPackages.add(i,"");
                            else
                                selectedPackages.add(i,"_I_think_none_will_use_this_packname__1024__:sc_see_day");
                    else
                        selectedPackages.add(i, "");

                }
            } else {
                // Feature keys are numbered from 1, so slot 0 reads key 1. A found key is stored
                // as "packname:name", and a missing one as "".
                FeatureKey key = ActionDao.getFeatureKey(i + 1);
                if (key != null) {
                    selectedPackages.add(i, key.packname + ":" + key.name);

                } else {
                    selectedPackages.add(i, "");

                }
            }
        }
    }
    /**
     * Backs utilityGrid with shortcutList. Item ids are always 0.
     */
    class ShortcutListAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return shortcutList.size();
        }

        @Override
        public Object getItem(int i) {
            return shortcutList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Holder reuse keeps findViewById to one call per inflated cell.
            ListItemHolder holder;
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.item_shortcuts_grid, null);

                holder = new ListItemHolder();
                holder.icon = (ImageView) view.findViewById(R.id.shortcut_icon);
                holder.selectedIcon = (TextView) view.findViewById(R.id.selected_icon);
                holder.label = (TextView) view.findViewById(R.id.shortcut_tx);
                view.setTag(holder);
            } else {
                holder = (ListItemHolder) view.getTag();
            }

            ShortCutBean item = (ShortCutBean) getItem(i);
            holder.icon.setBackgroundResource(item.getIcon());
            holder.label.setText(item.getName());

            // Recycled cells keep the previous item's image and badge, so both are cleared before
            // being set again.
            holder.icon.setImageDrawable(null);
            holder.selectedIcon.setVisibility(View.GONE);
            // Any slot whose entry starts with this item's key shows a badge naming the gesture,
            // and a later slot overwrites an earlier one. Slot 3 maps to an empty label. Matching
            // is by prefix, so "pkg:Label" matches the item "pkg".
            for (int j = 0; j < 4; j++) {
                String packs = selectedPackages.get(j);
                if (packs != null) {
                    if (packs.startsWith(item.getPack_name())) {
                        holder.selectedIcon.setText(getClickTypeLabel(j));
                        holder.selectedIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The current slot is checked last so its label wins. For example, an item bound to
            // slots 0 and 2 with position 0 ends the loop showing slot 2's label, and this step
            // switches it to slot 0's.
            if (selectedPackages.get(position) != null)
                if (selectedPackages.get(position).startsWith(item.getPack_name())) {
                    holder.selectedIcon.setText(getClickTypeLabel(position));
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                }

            // The scan entry never shows a badge, even when it matches.
            if (("_I_think_none_will_use_this_packname__1024__:sc_scan_short").equals(item.getPack_name())) {
                holder.selectedIcon.setVisibility(View.GONE);
            }

            return view;
        }

        class ListItemHolder {
            ImageView icon;
            TextView label;
            TextView selectedIcon;
        }

    }

    /**
     * Same badge logic as ShortcutListAdapter but over the list it is given. A null list reports
     * zero items.
     */
    class ShortcutAdapter extends BaseAdapter {
        List<ShortCutBean> items;

        public ShortcutAdapter(List<ShortCutBean> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
             ItemHolder holder;
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.item_shortcuts_grid, null);

                holder = new ItemHolder();
                holder.icon = (ImageView) view.findViewById(R.id.shortcut_icon);
                holder.selectedIcon = (TextView) view.findViewById(R.id.selected_icon);
                holder.label = (TextView) view.findViewById(R.id.shortcut_tx);

                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }


            ShortCutBean item = (ShortCutBean) getItem(i);

            holder.icon.setBackgroundResource(item.getIcon());
            holder.label.setText(item.getName());


            holder.icon.setImageDrawable(null);
            holder.selectedIcon.setVisibility(View.GONE);

            for (int j = 0; j < 4; j++) {
                String packs = selectedPackages.get(j);
                if (packs != null) {
                    if (packs.startsWith(item.getPack_name())){
                            holder.selectedIcon.setText(getClickTypeLabel(j));
                            holder.selectedIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (selectedPackages.get(position) != null)
                if (selectedPackages.get(position).startsWith(item.getPack_name())){
                        holder.selectedIcon.setText(getClickTypeLabel(position));
                        holder.selectedIcon.setVisibility(View.VISIBLE);

                }
            // Uses contains rather than equality, so any key containing quick_file hides the
            // badge.
            if(item.getPack_name().contains("quick_file"))
                holder.selectedIcon.setVisibility(View.GONE);
            return view;
        }

        class ItemHolder {
            ImageView icon;
            TextView label;
            TextView selectedIcon;
        }

    }

    /**
     * Maps 0, 1 and 2 to the labels for single click, double click and long press. Any other
     * value, including slot 3, returns an empty string.
     */
    public String getClickTypeLabel(int position) {
        String value = "";
        switch (position) {
            case 0: {
                value = "单击";
                break;
            }
            case 1: {
                value = "双击";
                break;
            }
            case 2: {
                value = "长按";
                break;
            }
        }
        return value;
    }

    /**
     * Request code 0 comes from requestAdminPermission. Admin status is read again because the
     * user may have declined. Only a granted request saves the lock-screen key, with an empty
     * class name and the lock drawable.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 0) {
            adminActive = devicePolicyManager.isAdminActive(adminComponent);
            if (adminActive){
                saveShortcut("_I_think_none_will_use_this_packname__1024__:sc_lock_screen","","一键锁屏",getResources().getDrawable(R.drawable.icon_lock));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Grids and the tip are looked up before initAdapters and bindListeners, which both use
        // them.
        View contentView = inflater.inflate(R.layout.fragment_short, null);

        utilityGrid = (MyGridView) contentView.findViewById(R.id.gv_utility_func);
        shortcutGrid = (MyGridView) contentView.findViewById(R.id.gv_shortcut);
        otherGrid = (MyGridView) contentView.findViewById(R.id.gv_other);
        bottomTip = (TextView) contentView.findViewById(R.id.tv_buttom);

        // A transparent selector removes the default press highlight on all three grids.
        utilityGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        shortcutGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        otherGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

        if (AppPrefs.isShowButtomGuide(getActivity())) {
            bottomTip.setVisibility(View.VISIBLE);
        } else {
            bottomTip.setVisibility(View.GONE);
        }

        initAdapters();
        bindListeners();

        return contentView;
    }
    // Polls for the usage-access permission after the user was sent to the settings screen
    public Handler messageHandler = new Handler() {
        // Messages come in pairs: 1 and 2 for back-app, 3 and 4 for common-app, 5 and 6 for
        // acceleration. The odd one polls and re-posts itself every 500 ms. The even one is the
        // timeout.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    if (ShortcutHelper.hasUsageStatsPermission()) {
                        if (countdownOverlay != null) {
                            countdownOverlay.hide();
                            countdownOverlay = null;
                        }
                        // saveShortcut finishes the host activity, and HomeActivity is then
                        // brought up with NEW_TASK and SINGLE_TOP.
                        saveShortcut("_I_think_none_will_use_this_packname__1024__:sc_back_app","","上一个应用",getResources().getDrawable(R.drawable.icon_back_app));
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        // Both messages of the pair are removed, so the pending timeout cannot
                        // fire after a successful save.
                        messageHandler.removeMessages(1);
                        messageHandler.removeMessages(2);
                    } else {
                        // With a 500 ms interval and a 30 s timeout, a denied permission is polled
                        // about 60 times before case 2 clears it.
                        messageHandler.sendEmptyMessageDelayed(1, 500);
                    }
                    break;
                }
                // The timeout stops polling whatever the permission state and takes the overlay
                // down.
                case 2: {
                    if (countdownOverlay != null) {
                        countdownOverlay.hide();
                        countdownOverlay = null;
                    }
                    messageHandler.removeMessages(1);
                    messageHandler.removeMessages(2);
                    break;
                }

                case 3: {
                    if (ShortcutHelper.hasUsageStatsPermission()) {
                        if (countdownOverlay != null) {
                            countdownOverlay.hide();
                            countdownOverlay = null;
                        }
                        // Same success path as case 1, for the common-app key and its circular
                        // icon.
                        saveShortcut("_I_think_none_will_use_this_packname__1024__:sc_common_use_app","","常用应用",getResources().getDrawable(R.drawable.app_icon_circle));
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        messageHandler.removeMessages(3);
                        messageHandler.removeMessages(4);
                    } else {
                        messageHandler.sendEmptyMessageDelayed(3, 500);
                    }
                    break;
                }

                case 4: {
                    if (countdownOverlay != null) {
                        countdownOverlay.hide();
                        countdownOverlay = null;
                    }
                    messageHandler.removeMessages(3);
                    messageHandler.removeMessages(4);
                    break;
                }

                case 5: {
                    if (ShortcutHelper.hasUsageStatsPermission()) {
                        if (countdownOverlay != null) {
                            countdownOverlay.hide();
                            countdownOverlay = null;
                        }
                        // Same success path, for the acceleration key.
                        saveShortcut("_I_think_none_will_use_this_packname__1024__:sc_acceleration","","手机加速",getResources().getDrawable(R.drawable.acceleration));
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        messageHandler.removeMessages(5);
                        messageHandler.removeMessages(6);
                    } else {
                        messageHandler.sendEmptyMessageDelayed(5, 500);
                    }
                    break;
                }

                case 6: {
                    if (countdownOverlay != null) {
                        countdownOverlay.hide();
                        countdownOverlay = null;
                    }
                    messageHandler.removeMessages(5);
                    messageHandler.removeMessages(6);
                    break;
                }
            }
        }
    };

    /**
     * The hidden-change, pause and visible-hint overrides only forward the event to VdsAgent after
     * the framework call.
     */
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
    public void onDestroy() {
        // Clears every pending poll and timeout before destruction, so no queued message can reach
        // saveShortcut or getActivity afterwards.
        messageHandler.removeCallbacksAndMessages(null);
        if (countdownOverlay != null) {
            countdownOverlay.hide();
            countdownOverlay = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
        
        // Returning to the fragment removes the overlay, but the pending poll messages stay
        // queued, so a grant made in settings is still picked up.
        if (countdownOverlay != null) {
            countdownOverlay.hide();
            countdownOverlay = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
