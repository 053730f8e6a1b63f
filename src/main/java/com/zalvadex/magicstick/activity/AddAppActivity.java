package com.zalvadex.magicstick.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.viewpagerindicator.TabPageIndicator;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseFragmentActivity;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.dto.bean.AddAppBean;
import com.zalvadex.magicstick.fragment.ClassifyFragment;
import com.zalvadex.magicstick.fragment.HotFragment;
import com.zalvadex.magicstick.fragment.SuggestFragment;
import com.zalvadex.magicstick.utils.AndroidUtils;

/**
 * Adds a small app, started by SmallAppActivity for a result. The form saves a name and address
 * with ActionDao.insertAddApp, sets result 200 and closes; the 热门 and 推荐 tabs add listed apps
 * and set result 200 themselves. On 200 SmallAppActivity rebuilds its pages.
 */
public class AddAppActivity extends BaseFragmentActivity {
    private EditText nameInput;
    private EditText urlInput;
    private Button saveButton;
    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;

    /**
     * Tab order matches the cases in getItem.
     */
    public static String[] tabTitles = new String[]{"热门", "推荐", "分类"};

    @Override
    protected void initData() {
        addContentView(R.layout.activity_add_app);
        setTitle("添加应用");
        nameInput = (EditText) findViewById(R.id.et_add_app_name);
        urlInput = (EditText) findViewById(R.id.et_add_app_url);
        saveButton = (Button) findViewById(R.id.btn_add_app_save);
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator_add_app);
        viewPager = (ViewPager) findViewById(R.id.vp_add_app);
    }

    @Override
    protected void initViews() {
        viewPager.setAdapter(new AddAppPagerAdapter(getSupportFragmentManager()));
        tabIndicator.setViewPager(viewPager);
    }

    @Override
    protected void initListeners() {
        saveButton.setOnClickListener(this);
    }

    class AddAppPagerAdapter extends FragmentPagerAdapter {
        public AddAppPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new HotFragment();
                    break;
                case 1:
                    fragment = new SuggestFragment();
                    break;
                case 2:
                    fragment = new ClassifyFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_add_app_save:
                String name = nameInput.getText().toString().trim();
                String url = urlInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    AndroidUtils.showToast(this, "请输入应用名称");
                } else if (TextUtils.isEmpty(url)) {
                    AndroidUtils.showToast(this, "请输入网址");
                } else {
                    AddAppBean bean = new AddAppBean();
                    bean.name = name;
                    bean.url = url;
                    ActionDao.insertAddApp(bean);
                    AndroidUtils.showToast(this, "已添加");
                    setResult(200);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
