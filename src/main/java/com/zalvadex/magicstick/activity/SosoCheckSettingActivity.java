/*
 * Lets the user pick one of four emoji share targets (wechat, qq, all, ai) and shows the choice as
 * a radio-style group of icons. The choice is stored under the preference key emoji_share_setting,
 * the same key and strings that SosoEmojiCheckDetailHalfActivity reads when an emoji is tapped, so
 * the two must stay in step. initData inflates the layout and looks up the four rows and the four
 * icons. initViews reads the stored value and marks its icon, and each row click writes that row's
 * string and re-marks the icons through selectShare.
 */
package com.zalvadex.magicstick.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.utils.PrefsHelper;

public class SosoCheckSettingActivity extends BaseActivity{
    /**
     * Clickable rows, one per target; in onClick the id of the clicked row decides which string is
     * written.
     */
    private RelativeLayout wechatLayout;
    private RelativeLayout qqLayout;
    private RelativeLayout allLayout;
    private RelativeLayout aiLayout;

    /**
     * Radio icons paired with the rows; after selectShare gets one of the four known values,
     * exactly one of them shows the pressed drawable.
     */
    private ImageView wechatIcon;
    private ImageView qqIcon;
    private ImageView allIcon;
    private ImageView aiIcon;
    private boolean loaded;
    @Override
    protected void initData() {
        addContentView(R.layout.activity_emoji_setting);
        setTitle2("发表情");
        wechatLayout = (RelativeLayout)findViewById(R.id.rl_emoji_wechat);
        qqLayout =(RelativeLayout)findViewById(R.id.rl_emoji_qq);
        allLayout = (RelativeLayout)findViewById(R.id.rl_emoji_all);
        aiLayout = (RelativeLayout)findViewById(R.id.rl_emoji_ai);
        wechatIcon = (ImageView)findViewById(R.id.iv_emoji_wechat);
        qqIcon = (ImageView)findViewById(R.id.iv_emoji_qq);
        allIcon = (ImageView)findViewById(R.id.iv_emoji_all);
        aiIcon = (ImageView)findViewById(R.id.iv_emoji_ai);
    }
    /**
     * Gives the matching icon the pressed drawable and the other three the normal one. A null or
     * unknown value matches no branch and leaves every icon as it was, so a stored value outside
     * the four keeps the layout's initial drawables. The icons must already have been looked up in
     * initData, or the first setImageResource throws a NullPointerException.
     */
    public void selectShare(String shareSetting) {
        if ("wechat".equals(shareSetting)) {
            wechatIcon.setImageResource(R.drawable.float_radio_pressed);
            qqIcon.setImageResource(R.drawable.float_radio_normal);
            allIcon.setImageResource(R.drawable.float_radio_normal);
            aiIcon.setImageResource(R.drawable.float_radio_normal);
        } else if ("qq".equals(shareSetting)) {
            wechatIcon.setImageResource(R.drawable.float_radio_normal);
            qqIcon.setImageResource(R.drawable.float_radio_pressed);
            allIcon.setImageResource(R.drawable.float_radio_normal);
            aiIcon.setImageResource(R.drawable.float_radio_normal);
        } else if ("all".equals(shareSetting)) {
            wechatIcon.setImageResource(R.drawable.float_radio_normal);
            qqIcon.setImageResource(R.drawable.float_radio_normal);
            allIcon.setImageResource(R.drawable.float_radio_pressed);
            aiIcon.setImageResource(R.drawable.float_radio_normal);
        } else if ("ai".equals(shareSetting)) {
            wechatIcon.setImageResource(R.drawable.float_radio_normal);
            qqIcon.setImageResource(R.drawable.float_radio_normal);
            allIcon.setImageResource(R.drawable.float_radio_normal);
            aiIcon.setImageResource(R.drawable.float_radio_pressed);
        }
    }
    @Override
    protected void initViews() {
        // Falls back to "ai" when nothing is stored yet, so on a first visit the ai row shows as
        // selected.
        String shareSetting = (String)PrefsHelper.getValue(this,"emoji_share_setting","ai");
        selectShare(shareSetting);
        loaded = false;
    }
    @Override
    protected void initListeners(){
        // The activity itself is the listener, so every row click lands in onClick below.
        wechatLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        allLayout.setOnClickListener(this);
        aiLayout.setOnClickListener(this);
    }
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Each case first writes the value and then re-marks the icons, so the screen matches what
        // was stored; a click on a view with any other id falls to default and changes neither.
        switch (v.getId()) {
            case R.id.rl_emoji_wechat:
                PrefsHelper.putValue((Context) this, "emoji_share_setting", (Object) "wechat");
                selectShare("wechat");
                break;
            case R.id.rl_emoji_qq:
                PrefsHelper.putValue((Context) this, "emoji_share_setting", (Object) "qq");
                selectShare("qq");
                break;
            case R.id.rl_emoji_all:
                PrefsHelper.putValue((Context) this, "emoji_share_setting", (Object) "all");
                selectShare("all");
                break;
            case R.id.rl_emoji_ai:
                PrefsHelper.putValue((Context) this, "emoji_share_setting", (Object) "ai");
                selectShare("ai");
                break;
            default:
                break;
        }
    }
}
