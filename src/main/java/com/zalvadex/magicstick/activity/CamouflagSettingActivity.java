/*
 * Settings screen for a fake incoming call: the user picks the caller from contacts, a delay and a
 * "people" label, and can preview the call or save it to a shortcut slot. initData finds the
 * views, then initViews registers with EventBus, shows a one-time hint, reads the shortcut extras
 * and fills the labels from PrefsHelper keys. onClick sends each row to the contact picker, a
 * dialog, saveShortcut or the preview. The contact pick comes back in onActivityResult, which
 * stores "name##number" under camouflags_count, and initTitleBar splits it again. The EventBus
 * registration in initViews is released in onDestroy.
 */
package com.zalvadex.magicstick.activity;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.MagicStickDao;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.event.AppIconItem;
import com.zalvadex.magicstick.event.DelayTimeEvent;
import com.zalvadex.magicstick.event.ChangePeopleEvent;
import com.zalvadex.magicstick.dto.bean.ShortPackageInfo;
import com.zalvadex.magicstick.utils.DensityUtils;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.ShortcutHelper;
import com.zalvadex.magicstick.view.AccelerateHintDialog;
import com.zalvadex.magicstick.view.SelectNumDialog;
import com.zalvadex.magicstick.view.CamouflagePeopleDialog;
import com.zalvadex.magicstick.view.DelayTimeDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Features:
 * 伪装来电设置页面
 */
public class CamouflagSettingActivity extends BaseActivity {
    private RelativeLayout phoneCountLayout;
    private RelativeLayout phoneDelayTimeLayout;
    private RelativeLayout phonePeopleLayout;
    private TextView phoneCountText;
    private TextView phoneDelayTimeText;
    private TextView phonePeopleText;
    /**
     * Built in onActivityResult as the display name, then "##" and a number. It is a field because
     * the SelectNumDialog callback appends the number after onActivityResult has returned.
     */
    private String selectedContact;
    private TextView settingAddText;
    /**
     * These shortcut fields come from the ca_* intent extras. A null package name means the screen
     * only previews and hides the save row.
     */
    private String shortcutPackageName;
    private String shortcutClassName;
    private String shortcutName;
    /**
     * The slot is one-based (1 single tap, 2 double tap, 3 long press) and is stored zero-based as
     * shortcutIndex - 1.
     */
    private int shortcutIndex;
    private LinearLayout settingLayout;
    private LinearLayout previewLayout;

    /**
     * Writes the slot at position shortcutIndex - 1 with invoke type 0; for example index 2 gives
     * position 1. The third argument (onClick passes shortcutName) is only a label for the action
     * log, the tracking event and the posted AppIconItem. After saving it ends this screen.
     */
    private void saveShortcut(String pkgName, String mClassName, String packageName,
            Drawable appIcon) {
        MagicStickDao magicStickDao = new MagicStickDao(this);
        ShortPackageInfo packageInfo = new ShortPackageInfo();
        packageInfo.setPackageName(pkgName);
        packageInfo.setPosition(shortcutIndex - 1);
        packageInfo.setClassName(mClassName);
        packageInfo.setState(0);
        packageInfo.setInvoke_type(0);
        // Looks up the same position and type to choose update over insert, so saving a slot again
        // rewrites its row.
        if (magicStickDao.findByPositionAndType(shortcutIndex - 1,
                0) == null) {
            magicStickDao.insertPackageInfo(packageInfo);
        } else {
            magicStickDao.updatePackageInfo(packageInfo);
        }
        ActionDao.insertAction("设置应用", packageName);
        MagicStickUtils.trackEvent(this, "设置快捷键", packageName);
        AppPrefs.setFirst(this, false);
        // The guide number only moves from 0 to 1; higher values are left alone.
        if (AppPrefs.getGuideNum(this) == 0) {
            AppPrefs.setGuideNum(this, 1);
        }
        AppIconItem appIconItem = new AppIconItem(appIcon, shortcutIndex - 1, packageName);
        // Subscribers get the icon, slot and label so they can redraw the slot without reading the
        // database.
        EventBus.getDefault().post(appIconItem);
        finish();
    }

    @Override
    protected void initData() {
        setTitle2("伪装来电");
        addContentView(R.layout.activity_camouflags_setting);
        phoneCountLayout = (RelativeLayout) findViewById(R.id.rl_phone_count);
        phoneDelayTimeLayout = (RelativeLayout) findViewById(R.id.rl_phone_delay_time);
        phonePeopleLayout = (RelativeLayout) findViewById(R.id.rl_phone_people);
        phoneCountText = (TextView) findViewById(R.id.tv_phone_count);
        phoneDelayTimeText = (TextView) findViewById(R.id.tv_phone_delay_time);
        phonePeopleText = (TextView) findViewById(R.id.tv_phone_people);

        settingLayout = (LinearLayout) findViewById(R.id.ll_camouflags_setting);
        previewLayout = (LinearLayout) findViewById(R.id.ll_camouflags_preview);
        settingAddText = (TextView) findViewById(R.id.ll_camouflags_setting_add);
    }

    /**
     * Maps a stored delay code to its label: 5, 10 and 30 are shown as seconds, 3 as three minutes
     * and 100 as ten minutes. Any other value leaves the current text unchanged.
     */
    public void updateDelayText(int delayTime) {
        if (delayTime == 5) {
            phoneDelayTimeText.setText("5秒后");
        } else if (delayTime == 30) {
            phoneDelayTimeText.setText("30秒后");
        } else if (delayTime == 100) {
            phoneDelayTimeText.setText("10分钟后");
        } else if (delayTime == 3) {
            phoneDelayTimeText.setText("3分钟后");
        } else if (delayTime == 10) {
            phoneDelayTimeText.setText("10秒后");
        }
    }

    @Override
    protected void initViews() {
        // Paired with unregister in onDestroy. While registered, changeDelayTime and changePeople
        // update the labels.
        EventBus.getDefault().register(this);
        // The flag defaults to false and is set to true before the hint is shown, so the hint
        // appears only on first use.
        Boolean showCauflag = (Boolean) PrefsHelper
                .getValue(this, "first_use_cauflag", false);

        if (showCauflag != null && !showCauflag) {
            PrefsHelper.putValue(this, "first_use_cauflag", true);
            final AccelerateHintDialog dialog = new AccelerateHintDialog(this);
            // The window type depends on the manufacturer, compared in upper case, so "oppo" and
            // "OPPO" both match.
            if (MoApplication.getInstance().getDeviceManufacturer().toUpperCase().equals("OPPO")) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.contentImage.setImageResource(R.drawable.pic_window_pretend_call);
            dialog.openPermissionButton.setText("立即体验");
            dialog.setOpenPermissionListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    dialog.dismiss();
                }
            });
        }

        // A missing ca_index gives 0, which matches no label below, so the save row keeps its
        // layout text.
        if (getIntent() != null) {
            Intent intent = getIntent();
            shortcutPackageName = intent.getStringExtra("ca_packagname");
            shortcutClassName = intent.getStringExtra("ca_classname");
            shortcutName = intent.getStringExtra("ca_name");
            shortcutIndex = intent.getIntExtra("ca_index", 0);
        }

        // With a shortcut target, the save row is shown and labelled by slot. Without one, it is
        // hidden and the preview row gets a 33dp bottom margin, converted to pixels.
        if (shortcutPackageName != null) {
            settingLayout.setVisibility(View.VISIBLE);
            if (shortcutIndex == 1) {
                settingAddText.setText("设为单击快捷键");
            } else if (shortcutIndex == 2) {
                settingAddText.setText("设为双击快捷键");
            } else if (shortcutIndex == 3) {
                settingAddText.setText("设为长按快捷键");
            }
        } else {
            settingLayout.setVisibility(View.GONE);
            int bottomMargin = DensityUtils.dip2px(this, 33.0f);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    previewLayout
                    .getLayoutParams();
            layoutParams.bottomMargin = bottomMargin;
            previewLayout.setLayoutParams(layoutParams);
        }

        //默认延时
        int seconds = (int) PrefsHelper
                .getValue(MoApplication.getInstance(), "camouflags_delay_time", 5);
        // With no stored delay the default 5 shows "5秒后".
        updateDelayText(seconds);
        //默认联系人
        String people = (String) PrefsHelper
                .getValue(MoApplication.getInstance(), "camouflags_people", "家人");
        phonePeopleText.setText(people);
        //默认电话
        String count = (String) PrefsHelper.getValue(this, "camouflags_count", "未知来电");
        // The stored value is "name##number" and only the name is shown. The default "未知来电", or
        // any value without "##", shows the placeholder name instead.
        if (count.contains("##")) {
            String[] countPerson = count.split("##");
            phoneCountText.setText(countPerson[0]);
        } else {
            phoneCountText.setText("小张");
        }
    }

    @Override
    protected void initListeners() {
        // All five rows are handled by this activity's onClick, which switches on the view id.
        phoneCountLayout.setOnClickListener(this);
        phoneDelayTimeLayout.setOnClickListener(this);
        phonePeopleLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        previewLayout.setOnClickListener(this);
    }

    @Subscribe
    public void changeDelayTime(DelayTimeEvent event) {
        updateDelayText(event.delay);
    }

    @Subscribe
    public void changePeople(ChangePeopleEvent event) {
        String name = event.name;
        phonePeopleText.setText(name);
    }

    /**
     * 预览伪装来电
     */
    public void initTitleBar() {
        // Launches the call preview rather than building a title bar. The default value gives a
        // placeholder name and number. A stored "Ann##123" gives name "Ann" and phone "123". A
        // value without "##" sends empty strings.
        String people = (String) PrefsHelper
                .getValue(MoApplication.getInstance(), "camouflags_people", "家人");
        String count = (String) PrefsHelper.getValue(this, "camouflags_count", "未知来电");
        String name = "";
        String phone = "";

        if (count.equals("未知来电")) {
            name = "小张";
            phone = "13000000000";
        } else {
            if (count.contains("##")) {
                // A limit of -1 keeps trailing empty parts, so "Ann##" gives ["Ann", ""] and index
                // 1 exists.
                String[] countPerson = count.split("##", -1);
                name = countPerson[0];
                phone = countPerson[1];
            }
        }

        Intent intentF = new Intent(this, CamouflagHuaweiDetailActicity.class);
        intentF.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentF.putExtra("camouflag_name", name);
        intentF.putExtra("camouflag_phone", phone);
        intentF.putExtra("camouflag_people", people);

        // Request code 0x0010 with FLAG_UPDATE_CURRENT replaces the extras of a matching existing
        // PendingIntent, so the preview always gets the current values.
        PendingIntent pendingIntent = PendingIntent
                .getActivity(MoApplication.getInstance(), 0x0010,
                        intentF, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            LogUtils.debug("tester", "测试伪装来电-跳转");
            // If send throws, the catch starts the activity directly. It shows a timed dialog only
            // when the remaining cooldown is non-zero.
            pendingIntent.send();
        } catch (Exception ex) {
            startActivity(intentF);
            if (MagicStickUtils.getRemainingCooldown(this) != 0) {
                ShortcutHelper.showTimedDialog(this,
                        MagicStickUtils.getRemainingCooldown(this));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            ContentResolver contentResolver = getContentResolver();
            if (intent != null) {
                Uri uri = intent.getData();
                try {
                    // Reset so a new pick does not append to the previous name and number.
                    selectedContact = "";
                    //查询选择的人的信息
                    Cursor cursorRaw = managedQuery(uri, null, null, null, null);
                    cursorRaw.moveToFirst();
                    int phoneColumn = cursorRaw.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    String name = cursorRaw.getString(phoneColumn);
                    //查询此人的所有电话信息
                    int contactIdColumn = cursorRaw.getColumnIndex(ContactsContract.Contacts._ID);
                    String contactId = cursorRaw.getString(contactIdColumn);
                    Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds
                                    .Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{contactId},
                            null);
                    selectedContact += name;
                    // The name is shown before any number is known, so it stays visible even when
                    // nothing is saved.
                    phoneCountText.setText(name);
                    List<String> mNumbers = new ArrayList<String>();
                    try {
                        while (phones.moveToNext()) {
                            int phoneColumnSet = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            String phoneNumber = phones.getString(phoneColumnSet);
                            mNumbers.add(phoneNumber);
                        }
                    } finally {
                        // Closed in finally so the cursor is released even if reading a row
                        // throws.
                        phones.close();
                    }

                    if (mNumbers.size() == 1) {
                        selectedContact += "##" + mNumbers.get(0);
                        PrefsHelper.putValue(this, "camouflags_count", selectedContact);
                    } else if (mNumbers.size() == 0) {
                        // Prefs are not updated here, so the stored caller stays the previous one
                        // while the label shows the new name.
                        AndroidUtils.showToastOnUiThread("该联系人没有号码信息");
                    } else {
                        SelectNumDialog dialog = new SelectNumDialog(this, mNumbers, new SelectNumDialog
                                .OnNumberSelectedListener() {
                            @Override
                            public void onNumberSelected(String number) {
                                // Runs only when the user picks a number; dismissing the dialog
                                // leaves the stored caller unchanged.
                                selectedContact += "##" + number;
                                PrefsHelper.putValue(CamouflagSettingActivity.this, "camouflags_count",
                                        selectedContact);

                            }
                        });
                        dialog.show();
                    }
                } catch (Exception ex) {
                    AndroidUtils.showToastOnUiThread("请先开启获取联系人权限");
                }
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_phone_count:
                // The picker result comes back to onActivityResult under request code 0.
                Intent phoneCountIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(phoneCountIntent, 0);
                break;
            case R.id.rl_phone_delay_time:
                DelayTimeDialog delayTimeDialog = new DelayTimeDialog(this);
                delayTimeDialog.show();
                break;
            case R.id.rl_phone_people:
                CamouflagePeopleDialog camouflagePeopleDialog = new CamouflagePeopleDialog(this);
                camouflagePeopleDialog.show();
                break;
            case R.id.ll_camouflags_setting:
                // The saved slot always gets the fixed fake-call icon, whatever shortcut extras
                // started the screen.
                Drawable drawable = getResources().getDrawable(R.drawable
                        .icon_camouflags_phone);
                saveShortcut(shortcutPackageName, shortcutClassName, shortcutName,
                        drawable);
                break;
            case R.id.ll_camouflags_preview:
                initTitleBar();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no event reaches views of a finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
