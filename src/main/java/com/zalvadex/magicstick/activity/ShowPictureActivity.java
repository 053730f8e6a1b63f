/*
 * Shows a swipeable full-screen pager of images whose file paths arrive in the launching intent,
 * one ImageDetailFragment per path. onCreate wires the views before the data because initData
 * needs the pager. A DeletePictureEvent on the event bus removes a path from the list shared with
 * the adapter and refreshes the pages, or closes the screen when only one is left. Pause and
 * resume report to the application object, and each resume also records an action.
 */
package com.zalvadex.magicstick.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.WindowManager;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.event.DeletePictureEvent;
import com.zalvadex.magicstick.fragment.ImageDetailFragment;
import com.zalvadex.magicstick.utils.DateUtils;
import com.zalvadex.magicstick.utils.ShortcutHelper;
import com.zalvadex.magicstick.view.ProtectViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShowPictureActivity extends FragmentActivity
{
    private ProtectViewPager pager;
    private ImagePagerAdapter adapter;
    private int position;
    private ArrayList<String> pathList;
    private List<Integer> positions;
    private void initEvents()
    {

    }

    /**
     * Reads the start index and the path list from the intent. If there is no list, it builds one
     * from the single-path extra, or leaves it empty. The adapter keeps this same list object, so
     * later removals in pathList are seen by the pager.
     */
    private void initData()
    {

        String onlyOne="";
        if(getIntent()!=null)
        {
            position = getIntent().getIntExtra("STATE_POSITION",0);
            pathList = getIntent().getStringArrayListExtra("path_list");
            onlyOne=getIntent().getStringExtra("only_one_pic_show");
        }
        if(pathList==null)
        {
            pathList=new ArrayList<>();
            if(!TextUtils.isEmpty(onlyOne))
                pathList.add(onlyOne);
        }
        positions=new ArrayList<>();
        adapter = new ImagePagerAdapter(getSupportFragmentManager(),pathList);
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);
    }

    private void initViews()
    {
        pager = (ProtectViewPager) findViewById(R.id.pager);
        // Greater than 20 means API 21 or later, the first level where setStatusBarColor exists.
        if (Build.VERSION.SDK_INT > 20) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.main_color_blue));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showpicture);
        // register with the event bus
        EventBus.getDefault().register(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        initViews();
        initData();
        initEvents();
        // A saved index from a recreated activity replaces the intent's start index set in
        // initData.
        if(savedInstanceState!=null)
        {
            position=savedInstanceState.getInt("STATE_POSITION");
            pager.setCurrentItem(position);
        }
    }
    @Override
    protected void onDestroy() {
        // unregister from the event bus
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter
    {
        public ArrayList<String> paths;

        public ImagePagerAdapter(FragmentManager fm,ArrayList<String> paths)
        {
            super(fm);
            this.paths=paths;
        }

        // -2 (POSITION_NONE) makes the pager recreate its pages after a data change
        @Override
        public int getItemPosition(Object object) {
            // Rebuilding every page keeps each fragment's position argument in step with the list.
            // For example, after index 1 of three paths is removed, the old third image is
            // recreated at position 1.
            return paths.size() > 0 ? POSITION_NONE : super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position)
        {
            return ImageDetailFragment.newInstance(paths.get(position),position);
        }

        @Override
        public int getCount()
        {
            // Returns 0 for a null list, so the pager shows no pages instead of failing.
            return paths == null ? 0 : paths.size();
        }
    }

    @Subscribe
    public void onDeletePictureEvent(DeletePictureEvent event){
        // Removing the last path would leave an empty pager, so the activity finishes instead. The
        // event's position must be a valid index into pathList.
        if(pathList.size()>1) {
            pathList.remove(event.getPosition());
            // notify the adapter that its data changed
            adapter.notifyDataSetChanged();
        }else finish();
    }
    @Override
    protected void onPause() {
        super.onPause();
        MoApplication.getInstance().setPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the action is saved again each time the
        // screen is resumed.
        ActionDao.saveActionFlag(DateUtils.getCurrentDate(),3);
        ActionDao.insertAction("app","app\u5176\u4ed6");
        MoApplication.getInstance().setResumed();
        // The usage dialog is a shared static field, so it may be showing from another screen.
        if(ShortcutHelper.usageDialog!=null)
            ShortcutHelper.usageDialog.hide();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves under the same key as the intent extra, and onCreate restores the current page
        // from it.
        bundle.putInt("STATE_POSITION", pager.getCurrentItem());
    }
}
