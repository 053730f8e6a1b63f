package com.zalvadex.magicstick.activity;

import android.os.Looper;
import android.widget.EditText;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** 推荐码: a code of blanks only is refused like an empty one, so the input stays for a real code. */
@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {

    @Test
    public void aCodeOfBlanksIsRefused() {
        RecommendActivity screen = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_number)).setText("   ");
        screen.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("推荐号不能为空！", ShadowToast.getTextOfLatestToast());
        // no 提交推荐码 confirmation, whose 确定 would store the empty code for good
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(AppPrefs.getRecommendNum(screen));
    }
}
