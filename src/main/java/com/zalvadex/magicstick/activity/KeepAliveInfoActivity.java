package com.zalvadex.magicstick.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.dao.MagicStickDao;
import com.zalvadex.magicstick.dto.bean.KeepAliveInfoBean;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

/**
 * Lists the entries returned by MagicStickDao.getKeepAliveInfos, one row per entry showing its
 * type and time strings.
 */
public class KeepAliveInfoActivity extends BaseActivity {

    private ListView keepAliveList;
    private MagicStickDao keepAliveLoader;

    @Override
    protected void initData() {
        addContentView(R.layout.activity_keep_alive_info);
        setTitle2("保活检测");

        keepAliveList = (ListView) findViewById(R.id.lv_keep_alive_info);
    }

    @Override
    protected void initViews() {
        keepAliveLoader = new MagicStickDao(this);
        List<KeepAliveInfoBean> keepAliveInfos = keepAliveLoader.getKeepAliveInfos();
        // The entries are read once per initViews call. The override of a fills each row from the
        // entry at that position.
        CommonAdapter<KeepAliveInfoBean> adapter = new CommonAdapter<KeepAliveInfoBean>(this, R.layout.item_keep_alive_info, keepAliveInfos) {
            @Override
            protected void convert(ViewHolder viewHolder, KeepAliveInfoBean keepAliveInfo, int Position) {
                TextView type = (TextView) viewHolder.getView(R.id.tv_item_keep_alive_type);
                TextView time = (TextView) viewHolder.getView(R.id.tv_item_keep_alive_time);
                String typeValue = keepAliveInfo.type;
                String timeValue = keepAliveInfo.time;
                type.setText(typeValue);
                time.setText(timeValue);
            }
        };
        keepAliveList.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {

    }

    /**
     * initListeners registers no views, so this only reports the click to VdsAgent.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

}
