/*
 * Builds the "mine" tab screen: createView inflates the layout, looks up its rows and registers
 * the fragment with the default EventBus, and loadData then wires the click and radio listeners.
 * Tapping a row opens an activity, and the gallery and record rows also clear their stored
 * red-point flags in AppPrefs. Each onResume rebuilds the banner from the application-wide banner
 * bean and re-syncs both red dots from AppPrefs. Between resumes, onRedPointEvent can show a dot.
 * The radio group writes its chosen number into the static AppConfig.doubleTapTimeout.
 */
package com.zalvadex.magicstick.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.AboutActivity;
import com.zalvadex.magicstick.activity.FileManageActivity;
import com.zalvadex.magicstick.activity.GalleryActivity;
import com.zalvadex.magicstick.activity.SettingActivity;
import com.zalvadex.magicstick.activity.WebActivity;
import com.zalvadex.magicstick.base.BaseFragment;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.cache.AppConfig;
import com.zalvadex.magicstick.event.RedPointEvent;
import com.zalvadex.magicstick.dto.bean.BannerBean;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.view.FlyBanner;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment implements View.OnClickListener {


    private RelativeLayout settingLayout;
    private RelativeLayout galleryLayout;
    private ImageView capturePointView;
    private RelativeLayout recordFileLayout;
    private ImageView recordPointView;
    private RelativeLayout buyLayout;
    private RelativeLayout aboutUsLayout;
    private TextView discountText;
    private LinearLayout discountLayout;
    private FlyBanner flyBanner;
    /**
     * Filled on each onResume from the application. The banner click listener reads this field at
     * click time, so a click always resolves against the data from the latest onResume.
     */
    private BannerBean banner;

    private RadioGroup radioGroup;


    private RadioButton rb200;
    private RadioButton rb300;
    private RadioButton rb400;
    private RadioButton rb500;
    private RadioButton rb600;
    private RadioButton rb700;
    private RadioButton rb800;


    /**
     * Clicks on the five entries go to onClick; the radio group writes AppConfig.doubleTapTimeout.
     */
    private void setListeners() {

        settingLayout.setOnClickListener(this);
        galleryLayout.setOnClickListener(this);
        recordFileLayout.setOnClickListener(this);
        buyLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);

        // Each button id maps to its number, e.g. checking rb_500 sets the timeout to 500. An id
        // outside the seven cases leaves the current value unchanged. Only changes made after this
        // listener is attached reach AppConfig; the initial checked state is not copied.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                VdsAgent.onCheckedChanged(this, group, checkedId);
                switch (checkedId) {

                    case R.id.rb_200:
                        AppConfig.doubleTapTimeout = 200;
                        break;
                    case R.id.rb_300:
                        AppConfig.doubleTapTimeout = 300;
                        break;
                    case R.id.rb_400:
                        AppConfig.doubleTapTimeout = 400;
                        break;
                    case R.id.rb_500:
                        AppConfig.doubleTapTimeout = 500;
                        break;
                    case R.id.rb_600:
                        AppConfig.doubleTapTimeout = 600;
                        break;
                    case R.id.rb_700:
                        AppConfig.doubleTapTimeout = 700;
                        break;
                    case R.id.rb_800:
                        AppConfig.doubleTapTimeout = 800;
                        break;
                }

            }
        });

    }

    @Override
    public View createView() {

        View view = View.inflate(context, R.layout.fragment_mine, null);
        settingLayout = (RelativeLayout) view.findViewById(R.id.rl_setting);
        galleryLayout = (RelativeLayout) view.findViewById(R.id.rl_gallery);
        capturePointView = (ImageView) view.findViewById(R.id.iv_red_point_captrue);
        recordFileLayout = (RelativeLayout) view.findViewById(R.id.rl_recode_file);
        recordPointView = (ImageView) view.findViewById(R.id.iv_red_point_record);
        buyLayout = (RelativeLayout) view.findViewById(R.id.rl_buy);
        aboutUsLayout = (RelativeLayout) view.findViewById(R.id.rl_aboutus);

        discountText = (TextView) view.findViewById(R.id.tv_discount);
        discountLayout = (LinearLayout) view.findViewById(R.id.ll_discount);


        flyBanner = (FlyBanner) view.findViewById(R.id.flyBanner);


        radioGroup = (RadioGroup) view.findViewById(R.id.rg);

        rb200 = (RadioButton) view.findViewById(R.id.rb_200);
        rb300 = (RadioButton) view.findViewById(R.id.rb_300);
        rb400 = (RadioButton) view.findViewById(R.id.rb_400);
        rb500 = (RadioButton) view.findViewById(R.id.rb_500);
        rb600 = (RadioButton) view.findViewById(R.id.rb_600);
        rb700 = (RadioButton) view.findViewById(R.id.rb_700);
        rb800 = (RadioButton) view.findViewById(R.id.rb_800);


        // Paired with unregister in onDestroy, so red-point events can arrive for as long as the
        // fragment lives, not only while its view is on screen.
        EventBus.getDefault().register(this);


        return view;
    }

    @Override
    public void loadData() {
        // Listeners are attached here rather than in createView, so this relies on createView
        // having already filled every view field; running it earlier would dereference null
        // fields.
        setListeners();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_setting:
                startActivity(new Intent(context, SettingActivity.class));
                break;
            case R.id.rl_gallery:
                startActivity(new Intent(context, GalleryActivity.class));
                // The flag is cleared after the activity starts. The visible dot stays until the
                // next onResume rereads the flag and hides it.
                AppPrefs.setRedPointCapture(context, false);
                break;
            case R.id.rl_recode_file:
                startActivity(new Intent(context, FileManageActivity.class));
                AppPrefs.setRedPointRecord(context, false);
                break;
            case R.id.rl_buy:
                Intent intent = new Intent(context, WebActivity.class);
                // Together these two flags make each launch open its own document task in recents
                // instead of reusing an existing one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.putExtra("url", "http://www.app.example/url/shop");
                startActivity(intent);
                break;
            case R.id.rl_aboutus:
                startActivity(new Intent(context, AboutActivity.class));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops onRedPointEvent from touching views after destruction.
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode delivers the event on the main thread, so setVisibility is legal even when
     * the event is posted from a background thread. This handler only ever shows a dot; hiding
     * happens in onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRedPointEvent(RedPointEvent event) {
        int type = event.getType();

        // 1 marks the capture entry, anything else the record entry
        if (type == 1) {
            capturePointView.setVisibility(View.VISIBLE);
        } else {
            recordPointView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume, so a banner set on the application while the fragment was
        // paused is picked up here.
        banner = MoApplication.getInstance().banner;

        if (banner != null) {
            try {

                List<String> list = new ArrayList<>();
                // Icon URLs are collected in data order, so image index i matches position i in
                // onItemClick. For example, three entries give three images, and tapping position
                // 2 opens the third entry's URL.
                for (int i = 0; i < banner.getData().size(); i++) {

                    String url = banner.getData().get(i).getIcon();
                    list.add(url);

                }

                // With an empty data list, no images are set and the banner's visibility is left
                // as it was.
                if (banner.getData().size() != 0) {
                    flyBanner.setImagesUrl(list);
                    flyBanner.setVisibility(View.VISIBLE);
                }

                // Any exception thrown while building the list or attaching this listener is
                // caught below, and the banner then keeps its previous state.
                flyBanner.setOnItemClickListener(new FlyBanner.OnItemClickListener() {
                    @Override
                    public void onItemClick(int positon) {

                        String click_url = banner.getData().get(positon).getUrl();

                        Intent intent = new Intent(context, WebActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        intent.putExtra("url", click_url);
                        startActivity(intent);
                    }
                });


            } catch (Exception e) {
            }
        } else {
            // A null banner bean hides the whole banner area.
            flyBanner.setVisibility(View.GONE);
        }


        // The stored flags decide both dots on every resume, overriding any dot that
        // onRedPointEvent showed while the fragment was paused.
        if (AppPrefs.isRedPointCapture(context)) {
            capturePointView.setVisibility(View.VISIBLE);
        } else {
            capturePointView.setVisibility(View.GONE);
        }
        if (AppPrefs.isRedPointRecord(context)) {
            recordPointView.setVisibility(View.VISIBLE);
        } else {
            recordPointView.setVisibility(View.GONE);
        }
    }
}
