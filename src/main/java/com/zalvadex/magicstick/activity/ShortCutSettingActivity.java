/*
 * Settings screen for the floating shortcut. Each row toggles one stored preference and mirrors it
 * on its checkbox, and one row opens ClickTypeActivity. initData binds rows and checkboxes,
 * initViews copies the current preferences into the checkboxes, and initListeners sends every row
 * click to onClick. Each toggle reads the stored value rather than the checkbox, writes the
 * opposite, then sets the checkbox, so the preference store stays the source of truth. onResume
 * refreshes the click-type label whenever the screen returns, which picks up a choice made in
 * ClickTypeActivity.
 */
package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.cache.AppConfig;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.dto.ActivateSerialDTO;
import com.zalvadex.magicstick.dto.TemplateDTO;
import com.zalvadex.magicstick.service.FloatWindowService;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.view.PermissionDialog2;

import java.util.List;

public class ShortCutSettingActivity extends BaseActivity {

    /**
     * Tappable rows; onClick dispatches each one's click by view id.
     */
    private RelativeLayout notyLayout, hideLayout, clickTypeLayout, shockLayout, showShortcutLayout,
            shortcutLayout,screenOpenLayout,showRecentLayout;
    private CheckBox notyCheck, hideCheck, shortcutCheck, shockCheck, showShortcutCheck,
            screenOpenCheck,showRecentCheck;

    private PermissionDialog2 dialog;
    private List<TemplateDTO> templates;
    private TemplateDTO template;
    private TextView clickTypeText;
    /**
     * Effective click type shown in the label. It stays 0 until a stored or template value is
     * found.
     */
    private int clickType;
    /**
     * Cached copies of stored flags, each re-read from AppPrefs just before it is used.
     */
    private boolean shockEnabled;
    private boolean shortcutEnabled;
    private boolean screenOpenEnabled;
    private boolean recentEnabled;

    /**
     * Starts false; if AppPrefs.isAutoHide throws, the last value read is kept.
     */
    private boolean hideEnabled;

    @Override
    protected void initData() {
        setTitle2(getResources().getString(R.string.insurance_setting_shortcut));
        addContentView(R.layout.activity_shortcut_setting);
        notyLayout = (RelativeLayout) findViewById(R.id.rl_noty);
        hideLayout = (RelativeLayout) findViewById(R.id.rl_hide);
        clickTypeLayout = (RelativeLayout) findViewById(R.id.rl_click_type);
        notyCheck = (CheckBox) findViewById(R.id.cb_noty);
        hideCheck = (CheckBox) findViewById(R.id.cb_hide);
        shortcutCheck = (CheckBox) findViewById(R.id.cb_open_shortcut);
        clickTypeText = (TextView) findViewById(R.id.tv_click_type);
        shockLayout = (RelativeLayout) findViewById(R.id.rl_shock);
        showShortcutLayout = (RelativeLayout) findViewById(R.id.rl_show_shortcut);
        shockCheck = (CheckBox) findViewById(R.id.cb_shock);
        showShortcutCheck = (CheckBox) findViewById(R.id.cb_show_shortcut);
        shortcutLayout = (RelativeLayout) findViewById(R.id.rl_open_shortcut);
        screenOpenLayout = (RelativeLayout)findViewById(R.id.rl_screen_open);
        screenOpenCheck = (CheckBox)findViewById(R.id.cb_screen_open);
        showRecentLayout = (RelativeLayout)findViewById(R.id.rl_show_recent);
        showRecentCheck = (CheckBox)findViewById(R.id.cb_show_recent);
    }

    /**
     * Flips the stored foreground flag and the notification checkbox together; for example, a
     * stored true becomes false and the box is unchecked.
     */
    private void initTitleBar() {
        if (AppPrefs.isForeground(this)) {
            AppPrefs.setForeground(this, false);
            notyCheck.setChecked(false);
        } else {
            AppPrefs.setForeground(this, true);
            notyCheck.setChecked(true);
        }

        //浮窗服务未运行时启动
        if (!MagicStickUtils.isServiceRunning(getApplicationContext(),
                "com.zalvadex.magicstick.service.FloatWindowService")) {
            Intent intent = new Intent(this, FloatWindowService.class);
            startService(intent);
        }
    }

    /**
     * Copies the stored foreground flag into the checkbox without changing the flag.
     */
    private void syncNotyState() {
        if (AppPrefs.isForeground(ShortCutSettingActivity.this)) {
            notyCheck.setChecked(true);
        } else {
            notyCheck.setChecked(false);
        }
    }

    @Override
    protected void initViews() {
        syncNotyState();

        // remind_toggle is kept in PrefsHelper rather than AppPrefs and defaults to false. The
        // cast assumes the stored value is a Boolean.
        if ((Boolean) PrefsHelper.getValue(this, "remind_toggle", false)) {
            showShortcutCheck.setChecked(true);
        } else {
            showShortcutCheck.setChecked(false);
        }

        try {
            hideEnabled = AppPrefs.isAutoHide(this);
        } catch (Exception e) {
        }

        if (hideEnabled) {
            hideCheck.setChecked(true);
        } else {
            hideCheck.setChecked(false);
        }

        shockEnabled = AppPrefs.isShock(this);
        if (shockEnabled) {
            shockCheck.setChecked(true);
        } else {
            shockCheck.setChecked(false);
        }

        shortcutEnabled = AppPrefs.isOpenShortcut(this);
        if(shortcutEnabled){
            shortcutCheck.setChecked(true);
        }else{
            shortcutCheck.setChecked(false);
        }

        screenOpenEnabled = AppPrefs.isScreenOpen(this);
        if(screenOpenEnabled){
            screenOpenCheck.setChecked(true);
        }else{
            screenOpenCheck.setChecked(false);
        }

        recentEnabled = AppPrefs.isShowRecent(this);
        if(recentEnabled){
            showRecentCheck.setChecked(true);
        }else{
            showRecentCheck.setChecked(false);
        }
    }

    @Override
    protected void initListeners() {
        clickTypeLayout.setOnClickListener(this);
        notyLayout.setOnClickListener(this);
        hideLayout.setOnClickListener(this);
        shockLayout.setOnClickListener(this);
        showShortcutLayout.setOnClickListener(this);
        shortcutLayout.setOnClickListener(this);
        screenOpenLayout.setOnClickListener(this);
        showRecentLayout.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // Disabling asks for confirmation, while enabling applies at once. Either way, the
            // current state is read fresh from AppPrefs.
            case R.id.rl_open_shortcut:
                shortcutEnabled = AppPrefs.isOpenShortcut(this);
                if(shortcutEnabled){
                    // Created on the first disable request and reused afterwards.
                    if(dialog == null){
                        dialog = new PermissionDialog2(this);
                    }
                    dialog.showFullWidth();
                    dialog.setTexts("停用快捷键",
                            "大人，请三思！停用快捷键后，将不能享用智能膜服务", "吾意已决", "再玩会儿");
                    dialog.setButtonListeners(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // Only this button writes the preference; the other button just closes
                            // the dialog and leaves the shortcut on.
                            AppPrefs.setOpenShortcut(ShortCutSettingActivity.this,false);
                            shortcutCheck.setChecked(false);
                            AndroidUtils.showToastOnUiThread("快捷键服务已停止");
                            if(dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            if(dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                }else{
                    AppPrefs.setOpenShortcut(this,true);
                    shortcutCheck.setChecked(true);
                    AndroidUtils.showToastOnUiThread("快捷键服务已开启");
                }
                break;
            // The click type is chosen on a separate screen; onResume updates the label when that
            // screen closes.
            case R.id.rl_click_type:
                startActivity(new Intent(this, ClickTypeActivity.class));
                break;
            case R.id.rl_shock:
                shockEnabled = AppPrefs.isShock(this);
                if (shockEnabled) {
                    shockCheck.setChecked(false);
                    AppPrefs.setShock(this, false);
                } else {
                    shockCheck.setChecked(true);
                    AppPrefs.setShock(this, true);
                }
                break;
            case R.id.rl_show_shortcut:
                // Same read, invert, write pattern as the other toggles, but stored through
                // PrefsHelper under remind_toggle.
                if ((Boolean) PrefsHelper.getValue(this, "remind_toggle", false)) {
                    PrefsHelper.putValue(this, "remind_toggle", false);
                    showShortcutCheck.setChecked(false);
                } else {
                    PrefsHelper.putValue(this, "remind_toggle", true);
                    showShortcutCheck.setChecked(true);
                }
                break;
            case R.id.rl_show_recent:
                recentEnabled = AppPrefs.isShowRecent(this);
                if(recentEnabled){
                    AppPrefs.setShowRecent(this,false);
                    showRecentCheck.setChecked(false);
                }else{
                    AppPrefs.setShowRecent(this,true);
                    showRecentCheck.setChecked(true);
                }
                break;
            case R.id.rl_screen_open:
                screenOpenEnabled = AppPrefs.isScreenOpen(this);
                if(screenOpenEnabled){
                    AppPrefs.setScreenOpen(this,false);
                    screenOpenCheck.setChecked(false);
                }else{
                    AppPrefs.setScreenOpen(this,true);
                    screenOpenCheck.setChecked(true);
                }
                break;
            case R.id.rl_noty:
                // The notification row is handled by initTitleBar, which also starts the float
                // service when it is not running.
                initTitleBar();
                break;
            case R.id.rl_hide:
                try {
                    hideEnabled = AppPrefs.isAutoHide(this);
                } catch (Exception e) {
                }
                if (hideEnabled) {
                    AppPrefs.setAutoHide(this, false);
                    hideCheck.setChecked(false);
                } else {
                    AppPrefs.setAutoHide(this, true);
                    hideCheck.setChecked(true);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Activation data is re-read on every resume. When it is present, the template at
        // AppConfig.pageIndex is taken, so that index must be within templateDTOs.
        ActivateSerialDTO activateSerialDTO = MagicStickUtils.getActivateDto(this);
        if (activateSerialDTO != null) {
            templates = activateSerialDTO.templateDTOs;
            template = templates.get(AppConfig.pageIndex);
        }
        // A stored click type other than 0 wins; otherwise the template's click_type is used. For
        // example, a stored 0 with a template click_type of 2 gives 2.
        int appClickType = AppPrefs.getClickType(this);
        if (appClickType != 0) {
            clickType = appClickType;
        } else {
            // With no activation data on this resume, template keeps any value from an earlier
            // resume, or stays null so clickType is left unchanged.
            if (template != null) {
                clickType = template.click_type;
            }
        }
        // Only 2 means double click; every other value, including 0, shows single click.
        clickTypeText.setText(clickType == 2 ? getResources().getString(R.string.double_click) : getResources().getString(R.string.single_click));
    }
}
