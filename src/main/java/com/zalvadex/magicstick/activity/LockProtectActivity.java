/*
 * Shows instructions for putting the app into a locked state, choosing which illustration and
 * which step-two text appear by device manufacturer and system version. The set button calls
 * ShortcutHelper.toggleRecentTasks.
 */
package com.zalvadex.magicstick.activity;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.ShortcutHelper;

/**
 * 锁定保护，按机型显示不同的操作说明
 */
public class LockProtectActivity extends BaseActivity {

    private TextView btnSet;
    private TextView messageText;
    private SpannableString messageSpan;
    private ImageView typeImage;
    private RelativeLayout typeLayout;

    @Override
    protected void initData() {
        setTitle2("锁定保护");
        addContentView(R.layout.activity_lock_protect);
        btnSet = (TextView) findViewById(R.id.btn_set);
        messageText = (TextView) findViewById(R.id.tv_message);
        typeImage = (ImageView) findViewById(R.id.iv_type1);
        typeLayout = (RelativeLayout) findViewById(R.id.rl_type2);
        messageSpan = new SpannableString("2、找到小魔贴，点击按钮成为加锁状态");
    }

    @Override
    protected void initViews() {
        // OPPO, VIVO, and MOTOROLA on a version starting with "7.1" get the second layout and the
        // swipe-down text. The comparison is exact and case-sensitive, so "oppo" falls through to
        // the default image.
        if (deviceManufacturer.equals("OPPO")) {
            typeImage.setVisibility(View.GONE);
            typeLayout.setVisibility(View.VISIBLE);
            messageSpan = new SpannableString("2、找到小魔贴，下滑后松开，即成为加锁状态");
        } else if (deviceManufacturer.equals("VIVO")) {
            typeImage.setVisibility(View.GONE);
            typeLayout.setVisibility(View.VISIBLE);
            messageSpan = new SpannableString("2、找到小魔贴，下滑后松开，即成为加锁状态");
        } else if (deviceManufacturer.equals("MOTOROLA") && MoApplication.getInstance().getSystemVersion().startsWith("7.1")) {
            typeImage.setVisibility(View.GONE);
            typeLayout.setVisibility(View.VISIBLE);
            messageSpan = new SpannableString("2、找到小魔贴，下滑后松开，即成为加锁状态");
        } else {
            typeImage.setVisibility(View.VISIBLE);
            typeLayout.setVisibility(View.GONE);
        }

        // 高亮提示语中的“加锁”二字
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#fa6a23"));
        // Every text ends with the four characters 加锁状态, so the range [length-4, length-2) covers
        // exactly 加锁. A new text must keep that ending, or the wrong characters turn orange.
        messageSpan.setSpan(colorSpan, messageSpan.length() - 4, messageSpan.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        messageText.setText(messageSpan);
        // The set button is hidden on any system version starting with "7", which includes "7.0"
        // and "7.1.2".
        if (MoApplication.getInstance().getSystemVersion().startsWith("7")) {
            btnSet.setVisibility(View.GONE);
        } else {
            btnSet.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListeners() {
        btnSet.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_set:
                ShortcutHelper.toggleRecentTasks();
                break;
            default:
                break;
        }
    }

}
