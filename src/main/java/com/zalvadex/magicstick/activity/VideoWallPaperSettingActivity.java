package com.zalvadex.magicstick.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.SoundSettings;

import java.io.File;

/**
 * 视频壁纸设置：静音播放，以及回到桌面后延迟多久开始播放。改动立即交给正在播放的视频壁纸。
 */
public class VideoWallPaperSettingActivity extends BaseActivity {

    // 可选的延迟（毫秒），点一次换下一个
    private static final int[] DELAYS = { 0, 500, 1000, 2000 };

    private RelativeLayout muteLayout;
    private RelativeLayout delayLayout;
    private CheckBox muteCheckBox;
    private TextView delayText;

    @Override
    protected void initData() {
        addContentView(R.layout.activity_video_wallpaper_setting);
        setTitle2("视频壁纸设置");

        muteLayout = (RelativeLayout) findViewById(R.id.rl_video_mute);
        delayLayout = (RelativeLayout) findViewById(R.id.rl_video_delay);
        muteCheckBox = (CheckBox) findViewById(R.id.cb_video_mute);
        delayText = (TextView) findViewById(R.id.tv_video_delay);
    }

    @Override
    protected void initViews() {
        muteCheckBox.setChecked(AppPrefs.isVideoMuted(this));
        SoundSettings.delay = SoundSettings.getDelay(this);
        showDelay();
    }

    @Override
    protected void initListeners() {
        muteLayout.setOnClickListener(this);
        delayLayout.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_video_mute:
                boolean mute = !AppPrefs.isVideoMuted(this);
                AppPrefs.setVideoMuted(this, mute);
                muteCheckBox.setChecked(mute);
                applySettings();
                break;
            case R.id.rl_video_delay:
                int next = 0;
                for (int i = 0; i < DELAYS.length; i++) {
                    if (DELAYS[i] == SoundSettings.delay) {
                        next = (i + 1) % DELAYS.length;
                    }
                }
                SoundSettings.delay = DELAYS[next];
                showDelay();
                applySettings();
                break;
            default:
                break;
        }
    }

    private void showDelay() {
        delayText.setText(SoundSettings.delay == 0 ? "不延迟" : (SoundSettings.delay / 1000f) + "秒");
    }

    /**
     * 已设过视频时，把新参数交给它（不打开系统壁纸页）
     */
    private void applySettings() {
        String path = SoundSettings.getVideoPath(this);
        if (path.length() > 0) {
            SoundSettings.setVideoWallpaper(this, new File(path), AppPrefs.isVideoMuted(this), false);
        }
    }
}
