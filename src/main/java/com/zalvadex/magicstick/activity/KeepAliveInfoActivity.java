package com.zalvadex.magicstick.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.stats.EmojiHistoryStore;
import com.zalvadex.magicstick.dto.bean.KeepAliveInfoBean;
import com.zhy.a.a.a_2;
import com.zhy.a.a.c;

import java.util.List;

/**
 * Lists the entries returned by EmojiHistoryStore.getKeepAliveInfos, one row per entry showing its
 * type and time strings.
 */
public class KeepAliveInfoActivity extends BaseActivity {

    private ListView keepAliveList;
    private EmojiHistoryStore keepAliveLoader;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_keep_alive_info);
        setTitleText("保活检测");

        keepAliveList = (ListView) findViewById(R.id.lv_keep_alive_info);
    }

    @Override
    protected void initData() {
        keepAliveLoader = new EmojiHistoryStore(this);
        List<KeepAliveInfoBean> keepAliveInfos = keepAliveLoader.getKeepAliveInfos();
        // The entries are read once per initData call. The override of a fills each row from the
        // entry at that position.
        a_2<KeepAliveInfoBean> adapter = new a_2<KeepAliveInfoBean>(this, R.layout.item_keep_alive_info, keepAliveInfos) {
            @Override
            protected void a(c viewHolder, KeepAliveInfoBean keepAliveInfo, int Position) {
                TextView type = (TextView) viewHolder.a(R.id.tv_item_keep_alive_type);
                TextView time = (TextView) viewHolder.a(R.id.tv_item_keep_alive_time);
                String typeValue = keepAliveInfo.type;
                String timeValue = keepAliveInfo.time;
                type.setText(typeValue);
                time.setText(timeValue);
            }
        };
        keepAliveList.setAdapter(adapter);
    }

    @Override
    protected void initListener() {

    }

    /**
     * initListener registers no views, so this only reports the click to VdsAgent.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

}
