package com.zalvadex.magicstick.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.zalvadex.magicstick.R;

/**
 * 防频繁跳转提示框: a short tip shown while the system still holds back app starts made soon
 * after the home key. ShortcutHelper.showTimedDialog shows it and dismisses it when that time is
 * up.
 */
public class CountdownDialog extends Dialog {

    public CountdownDialog(Context context) {
        super(context, R.style.myDialog);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        TextView tipText = new TextView(context);
        tipText.setPadding(padding * 2, padding, padding * 2, padding);
        tipText.setBackgroundColor(0xCC000000);
        tipText.setTextColor(Color.WHITE);
        tipText.setTextSize(15);
        tipText.setText("正在打开，请稍候…");
        setContentView(tipText);
        setCanceledOnTouchOutside(true);
    }
}
