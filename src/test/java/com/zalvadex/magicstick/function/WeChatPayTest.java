package com.zalvadex.magicstick.function;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.utils.ShortcutHelper;
import com.zalvadex.magicstick.view.PermissionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zalvadex.magicstick.KeySupport.KEY;
import static com.zalvadex.magicstick.KeySupport.freshStatics;
import static com.zalvadex.magicstick.KeySupport.installApp;
import static com.zalvadex.magicstick.KeySupport.windowViews;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15 WeChat pay: the sc_wechat_pay key, the accessibility guide, and the clicks through to 收付款. */
@RunWith(RobolectricTestRunner.class)
public class WeChatPayTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        freshStatics();
    }

    /** A text node; clicks on it are recorded under its label. */
    private AccessibilityNodeInfo node(String text, boolean clickable, AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
        n.setText(text);
        n.setClickable(clickable);
        String label = text != null ? text : "[" + children.length + "]";
        shadowOf(n).setOnPerformActionListener((action, args) -> clicks.add(label + ":" + action));
        for (AccessibilityNodeInfo c : children) {
            shadowOf(n).addChild(c);
        }
        return n;
    }

    /** A window root whose search by text finds every node containing the text, as the platform's does. */
    private AccessibilityNodeInfo window(AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo root = new AccessibilityNodeInfo() {
            @Override
            public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
                List<AccessibilityNodeInfo> found = new ArrayList<>();
                collect(this, text, found);
                return found;
            }
        };
        for (AccessibilityNodeInfo c : children) {
            shadowOf(root).addChild(c);
        }
        return root;
    }

    private static void collect(AccessibilityNodeInfo n, String text, List<AccessibilityNodeInfo> out) {
        for (int i = 0; i < n.getChildCount(); i++) {
            AccessibilityNodeInfo c = n.getChild(i);
            if (c.getText() != null && c.getText().toString().contains(text)) {
                out.add(c);
            }
            collect(c, text, out);
        }
    }

    private void show(MyAccessibility svc, String pkg, AccessibilityNodeInfo root) {
        shadowOf(svc).setRootInActiveWindow(root);
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        e.setPackageName(pkg);
        e.setClassName(pkg + ".ui.LauncherUI");
        svc.onAccessibilityEvent(e);
    }

    private TextView coverTitle() {
        for (View v : windowViews()) {
            if (v.findViewById(R.id.tv_title) != null) {
                return v.findViewById(R.id.tv_title);
            }
        }
        return null;
    }

    @Test
    public void payKeyGuidesToAccessibilityThenOpensWeChatAndClicksThroughToPayCode() throws Exception {
        ComponentName wechat = installApp("com.tencent.mm", "com.tencent.mm.ui.LauncherUI", 1360);

        ShortcutHelper.handleShortcut(app, KEY + "sc_wechat_pay", 0, false);
        PermissionDialog guide = (PermissionDialog) ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        guide.okButton.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(WeChatAutoClicker.walletStepDone);

        // The user turns the service on: it resumes the pay request.
        MyAccessibility svc = Robolectric.buildService(MyAccessibility.class).create().get();
        svc.onServiceConnected();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(wechat, launch.getComponent());
        assertEquals("付款", coverTitle().getText().toString());

        show(svc, "com.tencent.mm", window(node("我的收藏", true), node(null, true, node("我", false))));
        show(svc, "com.android.systemui", window(node("钱包", true)));
        show(svc, "com.tencent.mm", window(node("钱包", true), node("钱包设置", true)));
        show(svc, "com.tencent.mm", window(node("收付款", true)));
        show(svc, "com.tencent.mm", window(node("收付款", true)));
        int click = AccessibilityNodeInfo.ACTION_CLICK;
        assertEquals(Arrays.asList("[1]:" + click, "钱包:" + click, "收付款:" + click), clicks);
        assertNull(coverTitle());
    }

    @Test
    public void payKeyRefusesWithoutWeChatWithAnOldWeChatAndWithinFiveSeconds() throws Exception {
        MyAccessibility.connected = true;
        ShortcutHelper.handleShortcut(app, KEY + "sc_wechat_pay", 0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());

        installApp("com.tencent.mm", "com.tencent.mm.ui.LauncherUI", 700);
        ShortcutHelper.handleShortcut(app, KEY + "sc_wechat_pay", 0, false);
        assertEquals("微信版本过低,请更新微信至最新版后重试", ShadowToast.getTextOfLatestToast());
        ShortcutHelper.handleShortcut(app, KEY + "sc_wechat_pay", 0, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("您的点击次数过快", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
