package com.zalvadex.magicstick.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.dto.bean.KeepAliveInfoBean;
import com.zalvadex.magicstick.service.FloatWindowService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * 保活检测: each time Android (re)creates FloatWindowService it writes a keepaliveinfo row in mo.db;
 * KeepAliveInfoActivity lists those rows, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveInfoActivityTest {

    @Test
    public void listsTheServiceStarts() {
        KeepAliveInfoActivity empty = Robolectric.buildActivity(KeepAliveInfoActivity.class).setup().get();
        assertEquals(0, ((ListView) empty.findViewById(R.id.lv_keep_alive_info)).getAdapter().getCount());

        Robolectric.buildService(FloatWindowService.class).create().destroy();
        Robolectric.buildService(FloatWindowService.class).create().destroy();

        KeepAliveInfoActivity screen = Robolectric.buildActivity(KeepAliveInfoActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_keep_alive_info);
        assertEquals(2, list.getAdapter().getCount());
        KeepAliveInfoBean latest = (KeepAliveInfoBean) list.getAdapter().getItem(0);
        assertEquals("服务启动", latest.type);
        assertFalse(latest.time.isEmpty());
        TextView type = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_item_keep_alive_type);
        assertEquals("服务启动", type.getText().toString());
    }
}
