package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Send: the image viewer saves the emoji under imageCache2/emoji (small GIFs re-encoded to
 * 250x250 frame by frame with GifDecoder/GifEncoder) and hands it to WeChat (WXEmojiObject through
 * the WeChat SDK) or QQ (the tauth stand-in, which answers with an error).
 */
@RunWith(RobolectricTestRunner.class)
// LEGACY: the native BitmapFactory.decodeFile needs java.io opened to Robolectric (surefire argLine)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class EmojiDetailShowAllActivityTest {

    private static final String SITE = "http://pic.sogou.com/pic/emo/img/";

    private static EmojiDetailShowAllActivity open(String... names) throws Exception {
        return viewer(names).get();
    }

    private static ActivityController<EmojiDetailShowAllActivity> viewer(String... names) throws Exception {
        TestSupport.useStubServer();
        ArrayList<String> urls = new ArrayList<>();
        for (String name : names) {
            urls.add(SITE + name);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmojiDetailShowAllActivity.class)
                .putStringArrayListExtra("show_url", urls).putExtra("show_url_position", 0)
                .putExtra("show_url_title", "热门表情").putExtra("show_url_type", "开心每一天");
        return Robolectric.buildActivity(EmojiDetailShowAllActivity.class, intent).setup();
    }

    private static File saved(String name) {
        return new File(Environment.getExternalStorageDirectory(), "imageCache2/emoji/" + name + "@%开心每一天.gif");
    }

    /** "WIDTHxHEIGHT" and each frame's delay (1/100 s) of a GIF, read by the JVM's own decoder. */
    private static String gif(File file) throws Exception {
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers == null || !readers.hasNext()) {
                return "";
            }
            ImageReader reader = readers.next();
            reader.setInput(in);
            StringBuilder text = new StringBuilder(reader.getWidth(0) + "x" + reader.getHeight(0));
            for (int i = 0; i < reader.getNumImages(true); i++) {
                Node control = ((IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0"))
                        .getElementsByTagName("GraphicControlExtension").item(0);
                text.append(' ').append(control == null ? "-" : ((IIOMetadataNode) control).getAttribute("delayTime"));
            }
            return text.toString();
        }
    }

    /** WeChat with its launcher and the signing certificate the WeChat SDK checks for. */
    private static void installWeChat() throws Exception {
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) cert.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.tencent.mm";
        launcher.activityInfo.name = "com.tencent.mm.ui.LauncherUI";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.mm"), launcher);
    }

    @Test
    public void withoutWeChatTheEmojiIsStillSavedAsAnEnlargedGif() throws Exception {
        EmojiDetailShowAllActivity viewer = open("happy_1.gif", "happy_2.gif");
        View wechat = viewer.findViewById(R.id.iv_share_wechat);
        assertEquals(View.GONE, wechat.getVisibility());
        wechat.performClick();
        assertEquals("微信尚未安装", ShadowToast.getTextOfLatestToast());

        File file = saved("happy_1");
        TestSupport.waitFor("the saved emoji", () -> file.exists() && gif(file).startsWith("250x250"));
        // the stand-in's happy_1 blinks: two 32x32 frames shown for 0.4 s and 0.2 s
        assertEquals("32x32 40 20", gif(new File("stubs/server/data/emoji/img/happy_1.gif")));
        assertEquals("250x250 40 20", gif(file));
    }

    @Test
    public void sendToWeChatBuildsAnEmojiRequestForTheSavedFile() throws Exception {
        installWeChat();
        EmojiDetailShowAllActivity viewer = open("cat_2.gif");
        View wechat = viewer.findViewById(R.id.iv_share_wechat);
        assertEquals(View.VISIBLE, wechat.getVisibility());
        wechat.performClick();

        Intent[] sent = new Intent[1];
        TestSupport.waitFor("the request to WeChat", () -> (sent[0] = shadowOf(viewer).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent[0].getComponent().getClassName());
        assertEquals(saved("cat_2").getAbsolutePath(), sent[0].getStringExtra("_wxemojiobject_emojiPath"));
        assertEquals(0, sent[0].getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertNotNull(sent[0].getByteArrayExtra("_wxobject_thumbdata"));
    }

    @Test
    public void qqShareGetsTheSdkErrorAndAMissingImageIsReported() throws Exception {
        EmojiDetailShowAllActivity viewer = open("cry_1.gif", "gone.gif");
        viewer.findViewById(R.id.iv_share_qq).performClick();
        TestSupport.waitFor("the QQ answer", () -> ShadowLog.getLogsForTag("hlb").stream()
                .anyMatch(l -> l.msg.equals("QQ分享失败:QQ SDK unavailable")));
        // only the old-QQ error is shown to the user
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(saved("cry_1").exists());

        viewer.<android.support.v4.view.ViewPager>findViewById(R.id.vp_emoji_show).setCurrentItem(1);
        viewer.findViewById(R.id.iv_share_more).performClick();
        TestSupport.waitFor("the failure", () -> "分享失败，网络不太给力~".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(saved("gone").exists());
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void theViewerKeepsItsPageWhenRecreated() throws Exception {
        ActivityController<EmojiDetailShowAllActivity> viewer = viewer("happy_1.gif", "happy_2.gif", "happy_3.gif");
        viewer.get().<android.support.v4.view.ViewPager>findViewById(R.id.vp_emoji_show).setCurrentItem(2);
        viewer.recreate();
        assertEquals(2, viewer.get().<android.support.v4.view.ViewPager>findViewById(R.id.vp_emoji_show).getCurrentItem());
    }
}
