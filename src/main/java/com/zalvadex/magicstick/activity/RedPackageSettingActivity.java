/*
 * Holds the reminder settings. The remind switch is stored as int "red_remind" (1 on, 2 off, -1
 * never set and treated as on), and the source choice is stored as two booleans, "wechat_toggle"
 * and "qq_toggle", where both false means all sources. initData normalizes the stored values and
 * draws the matching images. onClick writes each change straight to preferences, so there is no
 * separate save step.
 */
package com.zalvadex.magicstick.activity;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.utils.PrefsHelper;

public class RedPackageSettingActivity extends BaseActivity {

    /**
     * Clickable rows; each one is paired with the ImageView that shows its state.
     */
    private RelativeLayout allRow,wechatRow,qqRow;
    private View remindRow;
    private ImageView remindToggle,allToggle,wechatToggle,qqToggle ;

    private AudioManager audioManager;

    @Override
    protected void initData() {
        addContentView(R.layout.activity_redpage_setting);
        setTitle2("红包提醒设置");
        remindToggle = (ImageView) findViewById(R.id.remind_toggle);
        remindRow = findViewById(R.id.rl_remind);
        allRow = (RelativeLayout) findViewById(R.id.rl_red_all);
        wechatRow = (RelativeLayout) findViewById(R.id.rl_red_wechat);
        qqRow = (RelativeLayout) findViewById(R.id.rl_red_qq);
        allToggle = (ImageView) findViewById(R.id.iv_toggle_all);
        wechatToggle = (ImageView) findViewById(R.id.iv_toggle_wechat);
        qqToggle = (ImageView) findViewById(R.id.iv_toggle_qq);

        // -1 means the key was never written. It is saved back as 1, so the first visit stores
        // "on". A value other than -1, 1 or 2 leaves the layout's default image.
        int remind = (int) PrefsHelper.getValue(RedPackageSettingActivity.this,"red_remind",-1);
        if(remind ==-1 || remind==1){
            remindToggle.setImageResource(R.drawable.red_open);
            PrefsHelper.putValue(RedPackageSettingActivity.this,"red_remind",1);
        }else if(remind==2){
            remindToggle.setImageResource(R.drawable.button_blue);
        }

        boolean wechat = (Boolean) PrefsHelper.getValue(RedPackageSettingActivity.this,"wechat_toggle",false);
        boolean qq = (Boolean) PrefsHelper.getValue(RedPackageSettingActivity.this,"qq_toggle",false);

        // WeChat is checked first, so if both flags were true WeChat wins and qq_toggle is
        // rewritten to false, which keeps the two flags exclusive.
        if(wechat){
            allToggle.setImageResource(R.drawable.float_radio_normal);
            wechatToggle.setImageResource(R.drawable.float_radio_pressed);
            qqToggle.setImageResource(R.drawable.float_radio_normal);
            PrefsHelper.putValue(RedPackageSettingActivity.this,"wechat_toggle",true);
            PrefsHelper.putValue(RedPackageSettingActivity.this,"qq_toggle",false);
        }else if(qq){
            allToggle.setImageResource(R.drawable.float_radio_normal);
            wechatToggle.setImageResource(R.drawable.float_radio_normal);
            qqToggle.setImageResource(R.drawable.float_radio_pressed);
            PrefsHelper.putValue(RedPackageSettingActivity.this,"wechat_toggle",false);
            PrefsHelper.putValue(RedPackageSettingActivity.this,"qq_toggle",true);
        }else{
            allToggle.setImageResource(R.drawable.float_radio_pressed);
            wechatToggle.setImageResource(R.drawable.float_radio_normal);
            qqToggle.setImageResource(R.drawable.float_radio_normal);
            PrefsHelper.putValue(RedPackageSettingActivity.this,"wechat_toggle",false);
            PrefsHelper.putValue(RedPackageSettingActivity.this,"qq_toggle",false);
        }
    }

    @Override
    protected void initViews() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void initListeners() {
        remindRow.setOnClickListener(this);
        allRow.setOnClickListener(this);
        qqRow.setOnClickListener(this);
        wechatRow.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.rl_remind:
                int remind = (int) PrefsHelper.getValue(RedPackageSettingActivity.this,"red_remind",-1);
                // Only switches between 1 and 2; any other stored value leaves both the image and
                // the preference unchanged.
                if(remind == 1){
                    remindToggle.setImageResource(R.drawable.button_blue);
                    PrefsHelper.putValue(RedPackageSettingActivity.this,"red_remind",2);
                }else if(remind==2){
                    remindToggle.setImageResource(R.drawable.red_open);
                    PrefsHelper.putValue(RedPackageSettingActivity.this,"red_remind",1);
                    int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING); //获取最大音量
                    int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING); //获取音量
                    // The warning shows only when switching on with ring volume at 3 or lower. For
                    // example, volume 2 shows the toast and volume 4 does not.
                    if(volume<=3){
                        Toast toast = Toast.makeText(RedPackageSettingActivity.this,"当前音量太小，调大后提醒效果更佳",Toast.LENGTH_SHORT);
                        VdsAgent.showToast(toast);
                    }
                }
                break;
            case R.id.rl_red_wechat:
                // Each source row marks itself pressed and the other two normal, and writes the
                // same flag pair that initData reads back.
                allToggle.setImageResource(R.drawable.float_radio_normal);
                wechatToggle.setImageResource(R.drawable.float_radio_pressed);
                qqToggle.setImageResource(R.drawable.float_radio_normal);
                PrefsHelper.putValue(RedPackageSettingActivity.this,"wechat_toggle",true);
                PrefsHelper.putValue(RedPackageSettingActivity.this,"qq_toggle",false);
                break;
            case R.id.rl_red_qq:
                allToggle.setImageResource(R.drawable.float_radio_normal);
                wechatToggle.setImageResource(R.drawable.float_radio_normal);
                qqToggle.setImageResource(R.drawable.float_radio_pressed);
                PrefsHelper.putValue(RedPackageSettingActivity.this,"wechat_toggle",false);
                PrefsHelper.putValue(RedPackageSettingActivity.this,"qq_toggle",true);
                break;
            case R.id.rl_red_all:
                allToggle.setImageResource(R.drawable.float_radio_pressed);
                wechatToggle.setImageResource(R.drawable.float_radio_normal);
                qqToggle.setImageResource(R.drawable.float_radio_normal);
                PrefsHelper.putValue(RedPackageSettingActivity.this,"wechat_toggle",false);
                PrefsHelper.putValue(RedPackageSettingActivity.this,"qq_toggle",false);
                break;

        }
    }
}
