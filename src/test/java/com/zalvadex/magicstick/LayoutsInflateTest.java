package com.zalvadex.magicstick;

import android.app.Application;
import android.content.ComponentName;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvadex.magicstick.activity.EmojiSearchHalfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertNotNull;

/**
 * Every layout of the app (each R.layout field with a file in src/main/res/layout) inflates with
 * the theme its screens get from the manifest: the application's, or the AppCompat one of the
 * half-screen EmojiSearchHalfActivity for its frame and content.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LayoutsInflateTest {

    private static final List<String> APPCOMPAT_LAYOUTS = Arrays.asList("activity_half_base", "activity_emoji_search_half");

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> layouts() throws Exception {
        List<Object[]> layouts = new ArrayList<Object[]>();
        for (Field field : R.layout.class.getFields()) {
            if (new File("src/main/res/layout/" + field.getName() + ".xml").exists()) {
                layouts.add(new Object[]{field.getName(), field.getInt(null)});
            }
        }
        return layouts;
    }

    private final String name;
    private final int layout;

    public LayoutsInflateTest(String name, int layout) {
        this.name = name;
        this.layout = layout;
    }

    @Test
    public void inflates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int theme = APPCOMPAT_LAYOUTS.contains(name)
                ? app.getPackageManager().getActivityInfo(new ComponentName(app, EmojiSearchHalfActivity.class), 0).getThemeResource()
                : app.getApplicationInfo().theme;
        ContextThemeWrapper context = new ContextThemeWrapper(app, theme);
        View view = LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
        assertNotNull(name, view);
    }
}
