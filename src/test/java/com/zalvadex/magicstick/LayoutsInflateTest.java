package com.zalvadex.magicstick;

import android.app.Application;
import android.content.ComponentName;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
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
import java.util.TreeSet;

import static org.junit.Assert.assertTrue;

/**
 * Every layout of the app (each R.layout field with a file in src/main/res/layout) inflates with
 * the theme its screens get from the manifest: the application's, or the AppCompat one of the
 * half-screen EmojiSearchHalfActivity for its frame and content. One case per kind of layout
 * (activity_, dialog_, item_, ...), naming each layout that fails.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LayoutsInflateTest {

    private static final List<String> APPCOMPAT_LAYOUTS = Arrays.asList("activity_half_base", "activity_emoji_search_half");

    private static List<Field> appLayouts() {
        List<Field> layouts = new ArrayList<Field>();
        for (Field field : R.layout.class.getFields()) {
            if (new File("src/main/res/layout/" + field.getName() + ".xml").exists()) {
                layouts.add(field);
            }
        }
        return layouts;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}_*")
    public static List<Object[]> kinds() {
        TreeSet<String> kinds = new TreeSet<String>();
        for (Field field : appLayouts()) {
            kinds.add(field.getName().split("_")[0]);
        }
        List<Object[]> params = new ArrayList<Object[]>();
        for (String kind : kinds) {
            params.add(new Object[]{kind});
        }
        return params;
    }

    private final String kind;

    public LayoutsInflateTest(String kind) {
        this.kind = kind;
    }

    @Test
    public void inflates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int appCompatTheme = app.getPackageManager()
                .getActivityInfo(new ComponentName(app, EmojiSearchHalfActivity.class), 0).getThemeResource();
        List<String> failures = new ArrayList<String>();
        int count = 0;
        for (Field field : appLayouts()) {
            if (!field.getName().split("_")[0].equals(kind)) {
                continue;
            }
            count++;
            ContextThemeWrapper context = new ContextThemeWrapper(app,
                    APPCOMPAT_LAYOUTS.contains(field.getName()) ? appCompatTheme : app.getApplicationInfo().theme);
            try {
                LayoutInflater.from(context).inflate(field.getInt(null), new FrameLayout(context), false);
            } catch (Exception e) {
                failures.add(field.getName() + ": " + e);
            }
        }
        assertTrue(failures.toString(), count > 0 && failures.isEmpty());
    }
}
