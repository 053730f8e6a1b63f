/*
 * Lets the user pick a shortcut from a grid and assign it to one of four key slots; the slot index
 * arrives in the "number" intent extra. initViews builds one string per slot from MagicStickDao
 * rows or ActionDao feature keys, and the grid adapter matches those strings against each
 * shortcut's package name to badge items already assigned to a slot. A tap saves the choice for
 * the current slot, posts the icon and a close event on EventBus, and finishes. A long press opens
 * an action sheet for help or preview instead. A bottom panel expands or collapses with a height
 * animation, and opens by itself on the first resume ever.
 */
package com.zalvadex.magicstick.activity;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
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
import com.zalvadex.magicstick.dto.bean.FeatureKey;
import com.zalvadex.magicstick.dto.bean.ShortCutBean;
import com.zalvadex.magicstick.dto.bean.ShortCutHelpBean;
import com.zalvadex.magicstick.dto.bean.ShortPackageInfo;
import com.zalvadex.magicstick.event.AppIconItem;
import com.zalvadex.magicstick.event.CloseActivityEvent;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.DensityUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.utils.ShortcutHelper;
import com.zalvadex.magicstick.view.ActionSheetDialog;
import com.zalvadex.magicstick.view.MyGridView;
import com.zalvadex.magicstick.view.PermissionDialog2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class QuickFileActivity extends BaseActivity {
    private MyGridView gridView;
    private RelativeLayout changeTypeLayout;
    private ImageView expandIcon;
    private LinearLayout bottomLayout;
    /**
     * True while the bottom panel is open. It is flipped on each tap of changeTypeLayout, and once
     * on the first resume.
     */
    private boolean isButtomExpand;
    /**
     * Slot index from the "number" extra, 0 when the extra is absent. It is the save target in
     * saveShortcut, and the slot whose badge getView applies last.
     */
    private int position;
    /**
     * One entry per slot 0–3, appended in slot order by initTitleBar. An entry is "package:label",
     * a bare package name, an empty string, or another fixed string. getView matches entries by
     * prefix against each bean's package name.
     */
    private List<String> shortCutName = new ArrayList<>(4);
    private MagicStickDao magicStickDao;


    @Override
    protected void initData() {
        // Inflates the layout and looks up views; what they show is bound later in initViews.
        addContentView(R.layout.activity_quick_file);
        setTitle2("选择文件夹类型");
        gridView = (MyGridView) findViewById(R.id.gv_quick_file);
        bottomLayout = (LinearLayout) findViewById(R.id.tv_quick_file_buttom);
        changeTypeLayout = (RelativeLayout) findViewById(R.id.rl_change_buttom_type);
        expandIcon = (ImageView) findViewById(R.id.iv_button_expand);

    }

    @Override
    protected void initViews() {
        // Without the extra, position stays 0, so the first slot is edited.
        if (getIntent() != null) {
            position = getIntent().getIntExtra("number", 0);
        }
        List<ShortCutBean> lists = MagicStickUtils.getQuickFileShortcuts();
        magicStickDao = new MagicStickDao(this);
        packageManager = getPackageManager();
        // magicStickDao and packageManager must be set before initTitleBar, which queries both.
        // initTitleBar must also run before the adapter is attached, because getView reads
        // shortCutName.
        initTitleBar();
        ShortCutAdapter shortCutAdapter = new ShortCutAdapter(lists);
        gridView.setAdapter(shortCutAdapter);
    }

    @Override
    protected void initListeners() {
        changeTypeLayout.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // This position is the tapped grid cell and shadows the activity's slot field;
                // saveShortcut reads the field, so the chosen bean is stored under the slot from
                // the intent.
                ShortCutBean bean = (ShortCutBean) parent.getAdapter().getItem(position);
                String packageName = bean.getPack_name();
                String className = bean.getClass_name();
                // The bean's icon resource is resolved to a Drawable here so it can travel with
                // the AppIconItem event.
                Drawable iconDrawable = getResources().getDrawable(bean.getIcon());
                String name = bean.getName();
                saveShortcut(packageName, className, name, iconDrawable);
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final ShortCutBean bean = (ShortCutBean) parent.getAdapter().getItem(position);
                final String name = bean.getName();
                final PermissionDialog2 dialog = new PermissionDialog2(QuickFileActivity.this);
                // The help text is looked up by the shortcut's display name, and its detail is
                // shown in the dialog below.
                final ShortCutHelpBean shortCutHelpBean = MagicStickUtils.getShortcutHelp(name);

                // Listeners are registered under indexes 1, 2 and 3. Index 1 shows the help
                // dialog, and index 2 previews the shortcut through ShortcutHelper using the
                // bean's package name.
                ActionSheetDialog sheetDialog = new ActionSheetDialog(QuickFileActivity.this)
                        .build().setCancelable(true).setCanceledOnTouchOutside(true)
                        .setItemListener(new ActionSheetDialog.ActionSheetItemListener() {
                            @Override
                            public void onItemClick() {
                                dialog.showFullWidth();
                                // With the cancel button hidden, both listeners below only
                                // dismiss, so whichever visible button is pressed just closes the
                                // help.
                                dialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                                dialog.setTexts(name, shortCutHelpBean.detail, "我知道了", "取消");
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
                                    public void onClick(View view) {
                                        VdsAgent.onClick(this, view);
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }, 1)
                        .setItemListener(new ActionSheetDialog.ActionSheetItemListener() {
                            @Override
                            public void onItemClick() {
                                ShortcutHelper.handleShortcut(QuickFileActivity.this, bean.getPack_name(), 0, true);
                            }
                        }, 2)
                        .setItemListener(new ActionSheetDialog.ActionSheetItemListener() {
                            @Override
                            public void onItemClick() {
                            }
                        }, 3)
                        .setItemTexts("查看介绍", "预览", "在桌面生成快捷方式", "", "取消");
                // These four rows of the sheet are hidden before it is shown.
                sheetDialog.hideSystemTwo();
                sheetDialog.hideSystem();
                sheetDialog.hideWechat();
                sheetDialog.hideQq();
                sheetDialog.show();

                // Returning true consumes the long press, so the item-click listener does not also
                // fire and save the shortcut.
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
                // The open height is the screen height minus the grid height, two 48dp bars and a
                // 40dp margin. For example, with a 1920px screen, a 900px grid, 48dp = 144px and
                // 40dp = 120px: 1920 − 900 − 288 − 120 = 612px.
                final int heightGrid = gridView.getHeight();
                getWindowManager().getDefaultDisplay().getWidth();
                final int heightScreen = getWindowManager().getDefaultDisplay().getHeight();
                final int heightBottom = DensityUtils.dip2px(this, 48);
                final int heightbottomOpen = heightScreen - heightGrid - heightBottom * 2 - DensityUtils.dip2px(this, 40);
                // The flag is flipped before branching, so the branch below animates toward the
                // new state.
                isButtomExpand = !isButtomExpand;
                // Clears the previous rotation, whose end angle was kept by setFillAfter, before
                // starting the next one.
                expandIcon.clearAnimation();
                Animation heightAnimation = null;
                if (isButtomExpand) {
                    // Turns the arrow half a turn about its own center; setFillAfter keeps it at
                    // 180° once done.
                    RotateAnimation rotate = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setDuration(350);
                    rotate.setFillAfter(true);
                    expandIcon.startAnimation(rotate);
                    heightAnimation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                            // Height grows linearly from the closed to the open value. With 144
                            // and 612, at interpolatedTime 0.5 it is 144 + 468 × 0.5 = 378px.
                            layoutParams.height = (int) (heightBottom + (heightbottomOpen - heightBottom) * interpolatedTime);
                            bottomLayout.setLayoutParams(layoutParams);
                        }
                    };
                } else {
                    RotateAnimation rotate = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setDuration(350);
                    rotate.setFillAfter(true);
                    expandIcon.startAnimation(rotate);
                    heightAnimation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                            // Mirror of the expand step: 612 − 468 × t goes from 612px back to
                            // 144px.
                            layoutParams.height = (int) (heightbottomOpen - (heightbottomOpen - heightBottom) * interpolatedTime);
                            bottomLayout.setLayoutParams(layoutParams);
                        }
                    };
                }
                // The panel and arrow animations both last 350 ms, so they finish together.
                heightAnimation.setDuration(350);
                bottomLayout.startAnimation(heightAnimation);
                break;
        }
    }


    /**
     * Binds each ShortCutBean to a grid cell. A cell gets a slot-number badge when a slot's stored
     * string starts with the bean's package name.
     */
    class ShortCutAdapter extends BaseAdapter {

        List<ShortCutBean> beans;

        public ShortCutAdapter(List<ShortCutBean> lists) {
            this.beans = lists;
        }

        @Override
        public int getCount() {
            // A null list yields an empty grid instead of failing.
            return beans != null ? beans.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; the click listeners fetch beans through getItem(position) rather than
            // by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // Cells are inflated once and then recycled. Their views are cached in a ViewHolder
            // kept as the view's tag, avoiding findViewById on every bind.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_guide_grid, null);

                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.shortcut_icon);
                viewHolder.selected = (TextView) convertView.findViewById(R.id.selected_icon);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.shortcut_tx);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ShortCutBean bean = (ShortCutBean) getItem(position);
            viewHolder.imageView.setBackgroundResource(bean.getIcon());
            viewHolder.textView.setText(bean.getName());
            // The icon is set as the background, and the foreground image is cleared so a recycled
            // cell shows no leftover image.
            viewHolder.imageView.setImageDrawable(null);
            // The badge starts hidden on every bind, so a recycled cell never keeps a previous
            // bean's badge.
            viewHolder.selected.setVisibility(View.GONE);
            // A later matching slot overwrites the badge text, so the highest match wins. If slots
            // 0 and 2 both start with this bean's package, the badge reads 3.
            for (int i = 0; i < 4; i++) {
                String value = shortCutName.get(i);
                if (value != null) {
                    // A prefix test rather than equality, so "package:label" entries match their
                    // package.
                    if (value.startsWith(bean.getPack_name())) {
                        viewHolder.selected.setText((i + 1) + "号键");
                        viewHolder.selected.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The current slot is checked last, so its number replaces any other slot's number
            // when it also matches.
            if (shortCutName.get(QuickFileActivity.this.position) != null) {
                if (shortCutName.get(QuickFileActivity.this.position).startsWith(bean.getPack_name())) {
                    viewHolder.selected.setText((QuickFileActivity.this.position + 1) + "号键");
                    viewHolder.selected.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView selected;
            TextView textView;
        }

    }

    /**
     * Stores the chosen shortcut for the current slot with state and invoke type 0, then logs the
     * change, updates first-use prefs, notifies subscribers and closes the screen.
     */
    private void saveShortcut(String packageName, String className, String name, Drawable iconDrawable) {
        ShortPackageInfo packageInfo = new ShortPackageInfo();
        packageInfo.setPackageName(packageName);
        packageInfo.setPosition(position);
        packageInfo.setClassName(className);
        packageInfo.setState(0);
        packageInfo.setInvoke_type(0);
        // Inserts when the slot has no row of type 0 yet, otherwise updates it, keeping one row
        // per slot and type.
        if (magicStickDao.findByPositionAndType(position, 0) == null) {
            magicStickDao.insertPackageInfo(packageInfo);
        } else {
            magicStickDao.updatePackageInfo(packageInfo);
        }
        // Records the change in the action log and as an analytics event, both labelled with the
        // shortcut name.
        ActionDao.insertAction("设置应用", name);
        MagicStickUtils.trackEvent(this, "设置快捷键", name);
        AppPrefs.setFirst(this, false);
        // The guide counter is moved from 0 to 1 only; a higher value is left unchanged.
        if (AppPrefs.getGuideNum(this) == 0) {
            AppPrefs.setGuideNum(this, 1);
        }
        // The icon event is posted before CloseActivityEvent, and both are posted before finish().
        EventBus.getDefault().post(new AppIconItem(iconDrawable, position, name));
        EventBus.getDefault().post(new CloseActivityEvent());
        finish();
    }


    /**
     * Assigned in initViews and used by initTitleBar to load launcher labels.
     */
    private PackageManager packageManager;

    /**
     * Fills shortCutName for slots 0–3. Every branch appends exactly one entry, so each entry
     * lands at the index equal to its slot.
     */
    private void initTitleBar() {
        for (int i = 0; i < 4; i++) {
            ShortPackageInfo packageInfo = magicStickDao.findByPositionAndType(i, 0);
            if (packageInfo != null) {
                LogUtils.debug("wxy", "packName = " + packageInfo.getPackageName());
                // A package with a launcher activity is stored as "package:label".
                ResolveInfo resolveInfo = AndroidUtils.getLauncherActivity(packageInfo.getPackageName(), this);
                if (resolveInfo != null) {
                    CharSequence label = resolveInfo.loadLabel(packageManager);
                    shortCutName.add(i, packageInfo.getPackageName() + ":" + label.toString());
                } else {
                    // Without a launcher activity, the built-in shortcut bean decides the entry. A
                    // bean with a name gives the bare package, package "1" gives an empty string,
                    // and any other package gives the fixed string below.
                    ShortCutBean shortCutBean = MagicStickUtils.getShortCutBean(this, packageInfo.getPackageName());
                    if (shortCutBean != null) {
                        if (!TextUtils.isEmpty(shortCutBean.getName())) {
                            shortCutName.add(i, packageInfo.getPackageName());
                        } else if (packageInfo.getPackageName().equals("1")) {
                            shortCutName.add(i, "");
                        } else {
                            shortCutName.add(i, "_I_think_none_will_use_this_packname__1024__:sc_see_day");
                        }
                    } else {
                        shortCutName.add(i, "");
                    }
                }
            } else {
                // With no stored row, the slot falls back to a feature key; keys are numbered from
                // 1, so slot i reads key i + 1.
                FeatureKey featureKey = ActionDao.getFeatureKey(i + 1);
                if (featureKey != null) {
                    shortCutName.add(i, featureKey.packname + ":" + featureKey.name);
                } else {
                    shortCutName.add(i, "");
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only on the first resume ever: the pref is set before animating, so later resumes
        // skip this block.
        if (!(boolean) PrefsHelper.getValue(this, "quick_file_once", false)) {
            PrefsHelper.putValue(this, "quick_file_once", true);
            // The flag is flipped now, so the next tap on changeTypeLayout collapses the panel.
            isButtomExpand = !isButtomExpand;
            // Measuring is deferred 200 ms after posting, when the grid has normally been laid
            // out; before layout, getHeight returns 0.
            gridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final int heightGrid = gridView.getHeight();
                    getWindowManager().getDefaultDisplay().getWidth();
                    final int heightScreen = getWindowManager().getDefaultDisplay().getHeight();
                    final int heightBottom = DensityUtils.dip2px(QuickFileActivity.this, 48);
                    // Same open-height formula as onClick, so the auto-opened panel and a tapped
                    // one reach the same size.
                    final int heightbottomOpen = heightScreen - heightGrid - heightBottom * 2 - DensityUtils.dip2px(QuickFileActivity.this, 40);
                    RotateAnimation rotate = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setDuration(350);
                    rotate.setFillAfter(true);
                    expandIcon.startAnimation(rotate);
                    Animation  heightAnimation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                            layoutParams.height = (int) (heightBottom + (heightbottomOpen - heightBottom) * interpolatedTime);
                            bottomLayout.setLayoutParams(layoutParams);
                        }
                    };
                    heightAnimation.setDuration(350);
                    bottomLayout.startAnimation(heightAnimation);
                }
            }, 200);

        }
    }
}
