/*
 * Runs the home screen where the user assigns apps or built-in shortcuts to gesture slots and sees
 * the state of the permission and of the shortcut service. loadData registers for events and
 * creates shortCutDao, labelList and guideDialog, which later callbacks use. onResume checks for
 * updates and rebuilds the slot views from MagicStickDao through refreshItems and createItemView.
 * It then switches the permission and enabled panels and lets showGuideIfNeeded decide whether a
 * TopGuideWindow appears. Tapping a slot opens SelectAppActivity, and the pick returns as an
 * AppIconItem event that sets selectedIndex and drives the guide; long-pressing a slot offers to
 * clear it.
 */
package com.zalvadex.magicstick.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.GoToSyStemActivity;
import com.zalvadex.magicstick.activity.HelperActivity;
import com.zalvadex.magicstick.activity.ProtectActivity;
import com.zalvadex.magicstick.activity.SelectAppActivity;
import com.zalvadex.magicstick.base.BaseFragment;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.dao.MagicStickDao;
import com.zalvadex.magicstick.dto.ActivateSerialDTO;
import com.zalvadex.magicstick.dto.TemplateDTO;
import com.zalvadex.magicstick.dto.bean.SeeEveryDayBean;
import com.zalvadex.magicstick.dto.bean.ShortCutBean;
import com.zalvadex.magicstick.dto.bean.ShortPackageInfo;
import com.zalvadex.magicstick.dto.bean.UpdateBean;
import com.zalvadex.magicstick.event.AppIconItem;
import com.zalvadex.magicstick.event.GuideEvent;
import com.zalvadex.magicstick.service.FloatWindowService;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.AppUpdater;
import com.zalvadex.magicstick.utils.DateUtils;
import com.zalvadex.magicstick.utils.EyeProtectManager;
import com.zalvadex.magicstick.utils.FloatWindowManager;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.utils.ShortcutHelper;
import com.zalvadex.magicstick.view.ClickAreaDialog;
import com.zalvadex.magicstick.view.DeleteShortcutDialog;
import com.zalvadex.magicstick.view.FloatToast2;
import com.zalvadex.magicstick.view.PermissionDialog2;
import com.zalvadex.magicstick.view.RepairWarningDialog;
import com.zalvadex.magicstick.view.TopGuideWindow;
import com.zalvadex.magicstick.view.VersionDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShortCutHomeFragment extends BaseFragment implements OnClickListener{
    private LinearLayout settingContainer;
    private MagicStickDao shortCutDao;
    private RepairWarningDialog protectDialog;
    /**
     * Manufacturer and model are upper-cased once, so later equals checks compare against
     * upper-case literals such as "XIAOMI".
     */
    private String manufacturer = MoApplication.getInstance().getDeviceManufacturer().toUpperCase();
    private String model = MoApplication.getInstance().getDeviceModel().toUpperCase();
    private ClickAreaDialog guideDialog;
    private TopGuideWindow tipPopup;
    /**
     * Holds each rebuilt slot's shortcut or app name, captured before the gesture name replaces
     * it; refreshItems searches it for the night mode and camouflage entries.
     */
    private ArrayList<String> labelList;
    /**
     * Slot index from the latest AppIconItem event. -1 means no slot has been picked yet, a case
     * that showGuideIfNeeded and the delete handler both test for.
     */
    private int selectedIndex=-1;
    private ActivateSerialDTO activateInfo;
    private TemplateDTO templateDTO;
    /**
     * Passed to TopGuideWindow. onResume sets it from the stored preference when that is nonzero,
     * and otherwise from the first template.
     */
    private int clickType;
    private boolean shortCutEnabled;
    /**
     * Set by onDrawableEvent so the next guide popup waits 500 ms; the posted runnable clears it
     * again.
     */
    private boolean delayPending;
    private LinearLayout stopShortcutLayout;
    private RelativeLayout permissionGrantedLayout;
    private LinearLayout permissionDeniedLayout;
    private Button openPermissionButton;
    private ImageView protectBanner;
    private ImageView helpIcon;
    private Button openShortcutButton;
    private WindowManager windowManager;
    private PermissionDialog2 updateDialog;
    private TextView messageView;
    private TextView clickCountView;
    /**
     * Posts delayed guide popups; onDestroy removes its pending callbacks.
     */
    Handler mainHandler = new Handler();





    private void bindClickListeners() {
        openPermissionButton.setOnClickListener(this);
        protectBanner.setOnClickListener(this);
        helpIcon.setOnClickListener(this);
        openShortcutButton.setOnClickListener(this);
    }

    /**
     * Opens SelectAppActivity with the slot index in the "number" extra. The chosen app comes back
     * as an AppIconItem event handled by onDrawableEvent.
     */
    private class ItemClickListener implements OnClickListener{
        int position;
        public ItemClickListener(int position) {
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(context, SelectAppActivity.class);
            intent.putExtra("number",position);
            startActivity(intent);
        }
    }

    private class LongPressListener implements OnLongClickListener {
        int position;
        public LongPressListener(int number) {
            this.position=number;
        }
        @Override
        public boolean onLongClick(View v) {
            final DeleteShortcutDialog dialog=new DeleteShortcutDialog(context,position);
            dialog.show();
            dialog.setDeleteClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing writes a placeholder record with "1" as package and class name
                    // instead of deleting, so findByPositionAndType still returns a record for
                    // this slot and createItemView takes its launcher-lookup branch.
                    ShortPackageInfo packageInfo = new ShortPackageInfo();
                    packageInfo.setClassName("1");
                    packageInfo.setPackageName("1");
                    packageInfo.setPosition(position);
                    // Inserts when the slot has no type-0 record yet and updates otherwise, so
                    // clearing the same slot twice updates the existing row.
                    if (shortCutDao.findByPositionAndType(position, 0) == null) {
                        shortCutDao.insertPackageInfo(packageInfo);
                    } else {
                        shortCutDao.updatePackageInfo(packageInfo);
                    }
                    dialog.dismiss();
                    // Rebuilding refreshes labelList too, which stops night mode or camouflage if
                    // their slot was just cleared.
                    refreshItems();
                    // The popup is dismissed only when it points at the cleared slot: the selected
                    // slot, or slot 0 while nothing is selected (-1). In that second case the
                    // first-run flag is also cleared.
                    if (tipPopup!=null && (position==selectedIndex || position==0 && selectedIndex==-1)) {
                        if (position == 0 && selectedIndex ==- 1) {
                            AppPrefs.setFirst(context, false);
                        }
                        AppPrefs.setNeedTopGuide(context, 0, false);
                        tipPopup.hide();
                    }
                }
            });
            return true;
        }
    }
    /**
     * Inflates one slot view for position itemView, fills icon and name from its stored record,
     * wires click and long-press, then appends it to settingContainer.
     */
    private void createItemView(int itemView) {
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_setting_btn, null);
        TextView nameTv = (TextView) contentView.findViewById(R.id.tv_title_new);
        ImageView imageView = (ImageView) contentView.findViewById(R.id.iv_icon);
        LinearLayout clickLayout = (LinearLayout) contentView.findViewById(R.id.ll_guide_click);

        ShortPackageInfo shortPackageInfo = shortCutDao.findByPositionAndType(itemView, 0);
        // Only slot 0 has the click hint. It is visible while the guide step is 0, and then any
        // popup is hidden so the two don't overlap; for any other step it is invisible.
        if (itemView == 0) {
            if (AppPrefs.getGuideNum(context) == 0) {
                if (tipPopup != null) {
                    tipPopup.hide();
                }
                clickLayout.setVisibility(View.VISIBLE);
            } else if (AppPrefs.getGuideNum(context) == 1) {
                clickLayout.setVisibility(View.INVISIBLE);
            }else {
                clickLayout.setVisibility(View.INVISIBLE);
            }
        }
    if (shortPackageInfo != null) {
        String packageName = "";
        if (shortPackageInfo.getPackageName() != null) {
            // The stored package name may carry a ":" suffix. Only the part before the first colon
            // is compared with the marker prefix that separates built-in shortcuts from installed
            // apps.
            packageName = shortPackageInfo.getPackageName().split(":")[0];
        }
        if (packageName != null && packageName.equals("_I_think_none_will_use_this_packname__1024__")) {
            String clzz = shortPackageInfo.getPackageName();
            // Built-in shortcuts are looked up by the full stored string; when the bean has a
            // name, its icon resource and name are used.
            ShortCutBean bean = MagicStickUtils.getShortCutBean(context, clzz);
            if(bean.getName()!=null){
                imageView.setImageResource(bean.getIcon());
                nameTv.setText(bean.getName());
            }else if(clzz.startsWith("_I_think_none_will_use_this_packname__1024__:sc_see_day")){
                String index=clzz.substring("_I_think_none_will_use_this_packname__1024__:sc_see_day".length(),clzz.length());
                SeeEveryDayBean bean1=MagicStickUtils.getSeeEveryDayBean(context);
                if(bean1!=null){
                    List<SeeEveryDayBean.MessageBean>beanList=bean1.getMessage();
                    try {
                        int id = Integer.parseInt(index);
                        Glide.with(this).load(beanList.get(id).getIconX()).into(imageView);
                        nameTv.setText(beanList.get(id).getNameX());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                }
            // Built-in shortcut slots get long-press clearing whether or not a name was found.
            imageView.setOnLongClickListener(new LongPressListener(itemView));
        }else {
            // App records resolve their launcher activity from the full stored package name. If
            // this throws, including a null result, the catch leaves the default icon and label
            // and attaches no long-press listener.
            ResolveInfo resolveInfo = AndroidUtils.getLauncherActivity(shortPackageInfo.getPackageName(), context);
            PackageManager packageManager = context.getPackageManager();
            try {
                imageView.setImageDrawable(resolveInfo.loadIcon(packageManager));
                nameTv.setText(resolveInfo.loadLabel(packageManager).toString());
                imageView.setOnLongClickListener(new LongPressListener(itemView));
            } catch (Exception e) {
                // unresolved app: keep the default icon and label
            }
        }
        imageView.setOnClickListener(new ItemClickListener(itemView));

    }else {
        // A slot with no record only opens the picker, since there is nothing to clear.
        imageView.setOnClickListener(new ItemClickListener(itemView));
    }

        // Weight 1 makes the slots share the row width equally.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;

        // Recorded before the text is overwritten, so labelList holds the shortcut or app name, or
        // the layout's default text for an empty slot, in slot order.
        labelList.add(nameTv.getText().toString());
        // The visible label becomes the gesture: slot 0 single tap, 1 double tap, 2 long press, 3
        // swipe down.
        if(itemView==0){
            nameTv.setText("单击");
        }else if(itemView==1){
            nameTv.setText("双击");
        }else if(itemView==2){
            nameTv.setText("长按");
        }else if(itemView==3){
            nameTv.setText("下滑");
         }
        contentView.setLayoutParams(params);
        settingContainer.addView(contentView);
}

    /**
     * First branch: a slot is selected, the slot-0 guide flag is still set and that slot has a
     * record. A popup for that slot is then shown only if the shortcut service is on, after 500 ms
     * right after a pick and at once otherwise. Second branch: with guide step 2 or more and
     * show-all off, the slot-3 guide appears without checking the service flag. In both branches
     * any old popup is hidden before it is replaced.
     */
    private void showGuideIfNeeded() {
        if(selectedIndex!=-1&&AppPrefs.isNeedTopGuide(context, 0) ){
            if ((shortCutDao.findByPositionAndType(selectedIndex, 0) != null)) {
                if (tipPopup != null) {
                    tipPopup.hide();
                }
                tipPopup = new TopGuideWindow(context, selectedIndex, null, clickType);
                shortCutEnabled = AppPrefs.isOpenShortcut(context);
                if (shortCutEnabled) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the tipPopup field when it runs, so if a later call replaces
                            // the popup in between, the newer one is shown.
                            tipPopup.show();
                            delayPending = false;
                        }
                    }, delayPending ? 500 : 0);
                }
            }
        }else if(!AppPrefs.isShowAllShortcut(context)&& AppPrefs.getGuideNum(context)>=2){
            if (tipPopup != null) {
                tipPopup.hide();
            }
            tipPopup = new TopGuideWindow(context, 3, null, clickType);
            tipPopup.show();
        }

    }

    /**
     * Reads cached update info. Rule 3 is an optional update shown at most once per calendar day;
     * rule 4 is mandatory, and declining, cancelling or a finished download closes the activity.
     * The dialog appears only when version_num exceeds the installed version code, e.g. 12 over 11
     * shows it and 11 does not.
     */
    private void checkUpdate() {
        UpdateBean updateBean = MagicStickUtils.getUpdateBean(context);
        if (updateBean!=null) {
            final UpdateBean.MessageBean messageBean = updateBean.getMessage();
            if (messageBean != null) {
                switch (messageBean.getCurrent_roule()) {
                    case 3:
                        // Comparing today's date with the stored one limits the dialog to the
                        // first resume of each day; the date is saved only after the dialog is
                        // shown.
                        if (!DateUtils.getCurrentDate().equals(AppPrefs.getShowUpdateDate(context))) {
                            int vode = AndroidUtils.getVersionCode(context);
                            if (messageBean.getVersion_num() > vode) {
                                // The dialog is created once and reused on later resumes.
                                if(updateDialog==null){
                                    updateDialog=new PermissionDialog2(context);
                                }
                                updateDialog.setCanceledOnTouchOutside(false);
                                updateDialog.showFullWidth();
                                updateDialog.setTexts("有更新了："+messageBean.getVersion(),messageBean.getDesc(),"立即更新","暂不更新");
                                updateDialog.setButtonListeners(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(updateDialog!=null){
                                            updateDialog.dismiss();
                                        }
                                        AppUpdater appUpdater = new AppUpdater(context);
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("version", messageBean.getVersion());
                                        params.put("url", messageBean.getDownloadurl());
                                        params.put("name", messageBean.getFilename());
                                        params.put("description", messageBean.getDesc());

                                        // Optional updates ignore download completion, so the app
                                        // stays open.
                                        appUpdater.startDownload(params, new AppUpdater.DownloadCallback() {
                                            @Override
                                            public void onFinish() {

                                            }
                                        });
                                    }
                                }, new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        updateDialog.dismiss();
                                    }
                                });
                                AppPrefs.setShowUpdateDate(context, DateUtils.getCurrentDate());
                            }
                        }
                        break;
                    case 4:
                        int vode = AndroidUtils.getVersionCode(context);
                        if (messageBean.getVersion_num() > vode) {
                            if(updateDialog==null){
                                updateDialog=new PermissionDialog2(context);
                            }
                            updateDialog.setCanceledOnTouchOutside(false);
                            updateDialog.showFullWidth();
                            updateDialog.setTexts("有更新了："+messageBean.getVersion(),messageBean.getDesc(),"立即更新","退出应用");
                            updateDialog.setButtonListeners(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(updateDialog!=null){
                                        updateDialog.dismiss();
                                    }
                                    AppUpdater appUpdater = new AppUpdater(context);
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("version", messageBean.getVersion());
                                    params.put("url", messageBean.getDownloadurl());
                                    params.put("name", messageBean.getFilename());
                                    params.put("description", messageBean.getDesc());

                                    appUpdater.startDownload(params, new AppUpdater.DownloadCallback() {
                                        @Override
                                        public void onFinish() {
                                            // For a mandatory update, the activity closes once the
                                            // download finishes.
                                            getActivity().finish();
                                        }
                                    });
                                }
                            }, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    updateDialog.dismiss();
                                    getActivity().finish();
                                }
                            });
                            // Touching outside is disabled, but a cancel such as the back key
                            // still reaches this listener, so dismissing without updating also
                            // closes the activity.
                            updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface arg0) {
                                    getActivity().finish();
                                }
                            });
                        }
                        break;
                    default:break;
                }
            }
        }
   }

    /**
     * Sets guide step 3 only when all four positions 0–3 have type-0 records; records for 0, 1 and
     * 2 without 3 leave the step unchanged.
     */
    private void markSetupComplete() {
        boolean setupFinished = true;
        for (int i = 0; i < 4; i++) {
            if (shortCutDao.findByPositionAndType(i, 0) == null) {
                setupFinished = false;
            }
        }
        if (setupFinished) {
            AppPrefs.setGuideNum(context, 3);
        }
    }

    /**
     * Rebuilds slots 0–2 from scratch. labelList and the container are cleared first, or each call
     * would append duplicate views and names.
     */
    private void refreshItems() {
        if (labelList != null) {
            labelList.clear();
        }
        settingContainer.removeAllViews();
        for (int i = 0; i < 3; i++) {
            createItemView(i);
        }
        // Runs after all slots are rebuilt, because labelList is filled by createItemView. When no
        // slot holds night mode any more, the overlay, its stored flag and its notification are
        // cleared so a removed shortcut leaves nothing running.
        if (!labelList.contains("夜间模式")) {
            EyeProtectManager.getInstance(MoApplication.getInstance()).removeEyeProtectView(context);
            AppPrefs.setFloatProtectEyes(context, false);
            MagicStickUtils.cancelNightModeNotification(context);
        }
        // Likewise, when no slot holds the camouflage-call shortcut, its stored flag and
        // notification are cleared.
        if (!labelList.contains("伪装占线")) {
            PrefsHelper.putValue(MoApplication.getInstance(),"camouflags_calling", false);
            MagicStickUtils.cancelCamouflageCallNotification(MoApplication.getInstance());
        }
    }


    /**
     * Only inflates and finds views; listeners and data are wired in loadData.
     */
    @Override
    public View createView() {
        View view = View.inflate(context, R.layout.fragment_shortcut_home, null);
        settingContainer = (LinearLayout) view.findViewById(R.id.ll_set_content);
        permissionGrantedLayout = (RelativeLayout) view.findViewById(R.id.rl_open_permission);
        permissionDeniedLayout = (LinearLayout) view.findViewById(R.id.ll_close_permission);
        openPermissionButton = (Button) view.findViewById(R.id.btn_open_permission);
        stopShortcutLayout = (LinearLayout) view.findViewById(R.id.ll_stop_shortcut);
        protectBanner = (ImageView) view.findViewById(R.id.iv_protect);
        helpIcon = (ImageView) view.findViewById(R.id.iv_help);
        openShortcutButton = (Button) view.findViewById(R.id.btn_open_shortCut);
        messageView = (TextView) view.findViewById(R.id.tv_message);
        clickCountView = (TextView) view.findViewById(R.id.tv_click_number);

        return view;
    }

    /**
     * Registers with EventBus, balanced by unregister in onDestroy, and starts FloatWindowService.
     * Reads the first activation template and, at guide step 2 or more, checks whether setup is
     * complete.
     */
    @Override
    public void loadData() {
        EventBus.getDefault().register(this);
        guideDialog=new ClickAreaDialog(context);
        shortCutDao = new MagicStickDao(context);
        Intent service = new Intent(context, FloatWindowService.class);
        context.startService(service);
        activateInfo= MagicStickUtils.getActivateDto(context);
        if(activateInfo!=null){
            templateDTO = activateInfo.templateDTOs.get(0);
        }
        MagicStickUtils.saveStatusBarHeight(context);
        PrefsHelper.putValue(context, "jobservice_auto_open", true);
        labelList = new ArrayList<>();
        if (AppPrefs.getGuideNum(context) >= 2) {
            markSetupComplete();
        }
        boolean isCapture = getActivity().getIntent().getBooleanExtra("Capture_result", false);
        // A property value longer than 10 characters loses its first 10 before the leading-"5"
        // check; e.g. a 13-character value keeps its last three.
        String HUAWEI_VERSION = AndroidUtils.getSystemProperty("ro.build.version.emui");
        if (HUAWEI_VERSION!=null&&HUAWEI_VERSION.length()>10) {
            HUAWEI_VERSION = HUAWEI_VERSION.substring(10);
        }
        // The warning needs all of these: launch with "Capture_result", op check 24 passing, a
        // listed manufacturer, guide step 2 or more, and the show-point flag. Huawei counts only
        // with that version starting "5"; Coolpad or model LEX720 only on system version 6.x. The
        // banner turns red, and confirming opens ProtectActivity.
        if (isCapture && MagicStickUtils.checkOpPermission(context.getApplicationContext(), 24) && (manufacturer.equals("MEIZU") || manufacturer.equals("XIAOMI")
                || manufacturer.equals("OPPO") || manufacturer.equals("MOTOROLA") || manufacturer.equals("VIVO") || (manufacturer.equals("HUAWEI") && HUAWEI_VERSION != null && HUAWEI_VERSION.startsWith("5") ) || manufacturer.equals("SMARTISAN")
                ||((MoApplication.getInstance().getSystemVersion().startsWith("6") &&(manufacturer.equals("COOLPAD")|| model.equals("LEX720"))))) && AppPrefs.getGuideNum(context)>=2 && AppPrefs.isShowPoint(context)) {
            protectBanner.setImageResource(R.drawable.banner_protect_imagine_red);
                protectDialog = new RepairWarningDialog(context, 1);
            protectDialog.setCanceledOnTouchOutside(false);
            protectDialog.show();
                protectDialog.setButtonListeners(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,ProtectActivity.class);
                        startActivity(intent);
                        protectDialog.dismiss();
                    }
                }, null);
            }

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        bindClickListeners();
        // The red span covers characters 10–16, the last seven of this 17-character message, since
        // end index 17 is exclusive.
        String string="悬浮窗未开启将会导致小魔贴无法使用";
        SpannableString sB = new SpannableString(string);
        sB.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 10, 17,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  //设置指定位置颜色
        messageView.setText(sB);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open_permission:
                // This local shadows the field with the same upper-cased value.
                String manufacturer = MoApplication.getInstance().getDeviceManufacturer().toUpperCase();
                // Listed manufacturers go to GoToSyStemActivity. Every other device gets an info
                // dialog whose cancel button is hidden, leaving one acknowledge button.
                if (manufacturer.equals("XIAOMI") || manufacturer.equals("MEIZU")
                        || manufacturer.equals("COOLPAD")|| manufacturer.equals("YULONG")
                        || manufacturer.equals("LEMOBILE")|| manufacturer.equals("HUAWEI")
                        || manufacturer.equals("SAMSUNG")|| manufacturer.equals("MOTOROLA")
                        || manufacturer.equals("LENOVO")|| manufacturer.equals("OPPO")
                        || manufacturer.equals("VIVO")|| manufacturer.equals("MEITU")) {
                    startActivity(new Intent(context, GoToSyStemActivity.class));
                } else {
                    final VersionDialog dialog = new VersionDialog(context);
                    dialog.show();
                    dialog.setContent(getResources().getString(R.string.insurance_setting_auto), getResources().getString(R.string.dialog_open_info2),
                            getResources().getString(R.string.str_i_know_auto), "", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }, null);
                    View buttonPanelContainer = dialog.findViewById(R.id.btn_cancel);
                    buttonPanelContainer.setVisibility(View.GONE);
                }
                break;
            // Enabling saves the flag, swaps the stopped panel for the slot row, then retries the
            // guide, which needs that flag.
            case R.id.btn_open_shortCut:
                AppPrefs.setOpenShortcut(context, true);
                settingContainer.setVisibility(View.VISIBLE);
                stopShortcutLayout.setVisibility(View.GONE);
                showGuideIfNeeded();
                AndroidUtils.showToastOnUiThread("快捷键服务已开启");
                break;
            case R.id.iv_protect:
                startActivity(new Intent(context, ProtectActivity.class));
                break;
            case R.id.iv_help:
                startActivity(new Intent(context, HelperActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing all callbacks keeps a pending guide runnable from firing after the fragment is
        // gone.
        mainHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDrawableEvent(AppIconItem drawableHolder) {
        selectedIndex=drawableHolder.getPosition();
        delayPending = true;
        if(!AppPrefs.isNeedTopGuide(context, 0)) {
            FloatToast2 toast = FloatToast2.create(context, drawableHolder.getIcon(), selectedIndex,true);
            toast.show();
        }else {
            if (tipPopup != null) {
                tipPopup.hide();
            }
            guideDialog.setCanceledOnTouchOutside(false);
            guideDialog.show();
            guideDialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showGuideIfNeeded();
                }
            });
        }
        switch(selectedIndex){
            case 0:
                AndroidUtils.showToastOnUiThread("单击已设置");
                break;
            case 1:
                AndroidUtils.showToastOnUiThread("双击已设置");
                break;
            case 2:
                AndroidUtils.showToastOnUiThread("长按已设置");
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGuideEvent(GuideEvent event) {
        if(event.getPosition()==0){
            AppPrefs.setFirst(context.getApplicationContext(), false);
        }
        AppPrefs.setNeedTopGuide(context, 0, false);
        if (event.getPosition() != 3 || AppPrefs.isShowAllShortcut(context)) {
            if (tipPopup != null) {
                tipPopup.hide();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The popup lives in a separate window, so it is hidden when the fragment pauses.
        if (tipPopup != null) {
            tipPopup.hide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkUpdate();
        // SDK_INT above 20 means API 21 or later, where setStatusBarColor exists.
        if (Build.VERSION.SDK_INT > 20) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.main_color_blue));
        }
        // Once the show-point flag is cleared, the red banner set in loadData reverts to the
        // normal image.
        if (!AppPrefs.isShowPoint(context)) {
            protectBanner.setImageResource(R.drawable.banner_protect_imagine);
        }
        ActionDao.insertAction("app","app首页");
        refreshItems();
        clickCountView.setText("已点击按键"+ MagicStickUtils.formatCount(AppPrefs.getNumber(context))+"次");

        // Op check 24 picks the panel, but on VIVO devices the stored vivo float flag overrides
        // the result.
        if (!MagicStickUtils.checkOpPermission(context.getApplicationContext(),24)) {
            permissionDeniedLayout.setVisibility(View.VISIBLE);
            permissionGrantedLayout.setVisibility(View.GONE);
        } else {
            permissionGrantedLayout.setVisibility(View.VISIBLE);
            permissionDeniedLayout.setVisibility(View.GONE);
        }
        if (manufacturer.equals("VIVO")) {
            if (AppPrefs.isVivoFloatOpen(context)) {
                permissionGrantedLayout.setVisibility(View.VISIBLE);
                permissionDeniedLayout.setVisibility(View.GONE);
            }else {
                permissionDeniedLayout.setVisibility(View.VISIBLE);
                permissionGrantedLayout.setVisibility(View.GONE);
            }
        }
        shortCutEnabled = AppPrefs.isOpenShortcut(context);
        if(shortCutEnabled){
            stopShortcutLayout.setVisibility(View.GONE);
            settingContainer.setVisibility(View.VISIBLE);
        }else {
            stopShortcutLayout.setVisibility(View.VISIBLE);
            settingContainer.setVisibility(View.GONE);
        }

        MagicStickUtils.hideCamouflageView();
        // A nonzero stored click type wins over the template's; with neither, clickType keeps its
        // previous value, 0 at first. It is set before showGuideIfNeeded, which passes it on.
        int type = AppPrefs.getClickType(context);
        if (type != 0) {
            clickType = type;
        } else {
            if (templateDTO != null) {
                clickType = templateDTO.click_type;
            }
        }
        // The static usage dialog is hidden and released.
        if (ShortcutHelper.usageDialog != null) {
            ShortcutHelper.usageDialog.hide();
            ShortcutHelper.usageDialog = null;
        }
        // The guide is skipped while guideDialog shows, because its dismiss listener calls
        // showGuideIfNeeded.
        if(!guideDialog.isShowing()){
            showGuideIfNeeded();
        }
        // Restarts FloatWindowService if it isn't running; when it is, MEITU devices get the small
        // view shown explicitly.
        if (!MagicStickUtils.isServiceRunning(context.getApplicationContext(), "com.zalvadex.magicstick.service.FloatWindowService")) {
            Intent service = new Intent(context.getApplicationContext(), FloatWindowService.class);
            context.startService(service);
        } else {
            if(manufacturer.equals("MEITU")){
                FloatWindowManager.showSmallView(MoApplication.getInstance(),false);
            }
        }
        MagicStickUtils.hideCamouflageView();

    }
}
