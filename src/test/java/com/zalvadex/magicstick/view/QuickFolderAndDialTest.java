package com.zalvadex.magicstick.view;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.DialActivity;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.utils.ShortcutHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import static com.zalvadex.magicstick.KeySupport.KEY;
import static com.zalvadex.magicstick.KeySupport.freshStatics;
import static com.zalvadex.magicstick.KeySupport.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18 quick folders (sc_quick_file_*) and J19 quick dial (sc_dial, DialActivity). */
@RunWith(RobolectricTestRunner.class)
public class QuickFolderAndDialTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        freshStatics();
    }

    private String text(android.app.Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void quickFolderKeyShowsItsCategoryAndTappingAnAppLaunchesIt() throws Exception {
        ShortcutHelper.handleShortcut(app, KEY + "sc_quick_file_social", 0, false);
        QuickFileDialog folder = QuickFileDialog.getInstance(app);
        assertTrue(folder.isShowing());
        assertEquals("未安装社交类App", text(folder, R.id.tv_quick_file_none));
        assertEquals(View.VISIBLE, folder.findViewById(R.id.rl_quick_file_none).getVisibility());
        ShortcutHelper.handleShortcut(app, KEY + "sc_quick_file_social", 0, false);
        assertFalse(folder.isShowing());

        installApp("com.tencent.qqlive", "com.tencent.qqlive.Main", 1);
        ComponentName iqiyi = installApp("com.qiyi.video", "com.qiyi.video.Main", 1);
        ShortcutHelper.handleShortcut(app, KEY + "sc_quick_file_video", 0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("视频", text(folder, R.id.tv_quick_file_title));
        assertEquals(View.GONE, folder.findViewById(R.id.rl_quick_file_none).getVisibility());
        GridView apps = folder.findViewById(R.id.gv_quick_file_app);
        assertEquals(2, apps.getAdapter().getCount());
        apps.performItemClick(null, 1, 0);
        assertEquals(iqiyi, shadowOf(app).getNextStartedActivity().getComponent());
        assertFalse(folder.isShowing());
    }

    /** The system contacts as the picker leaves them: contact 7, 妈妈, one number. */
    private static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                if ("7".equals(args[0])) {
                    phones.addRow(new Object[]{"13800000000"});
                }
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            contact.addRow(new Object[]{"7", "妈妈"});
            return contact;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void dialKeyListsSavedContactsAndCallsOne_dialScreenAddsFromContactsAndDeletes() {
        ShortcutHelper.handleShortcut(app, KEY + "sc_dial", 0, false);
        DialDialog dial = DialDialog.getInstance(app);
        assertEquals(View.VISIBLE, dial.findViewById(R.id.tv_empty).getVisibility());
        dial.findViewById(R.id.iv_edit).performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertFalse(dial.isShowing());

        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
        DialActivity screen = Robolectric.buildActivity(DialActivity.class, edit).setup().get();
        screen.findViewById(R.id.btn_add_dial).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals(1, ActionDao.getDials().size());
        ListView rows = screen.findViewById(R.id.lv_dial);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("13800000000", ((TextView) row.findViewById(R.id.tv_dial_number)).getText().toString());

        ShortcutHelper.handleShortcut(app, KEY + "sc_dial", 0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dial.findViewById(R.id.tv_empty).getVisibility());
        GridView names = dial.findViewById(R.id.gv_dial);
        assertEquals(1, names.getChildCount());
        TextView mom = names.getChildAt(0).findViewById(R.id.btn_name);
        assertEquals("妈妈", mom.getText().toString());
        mom.performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000000", call.getDataString());

        row.findViewById(R.id.tv_dial_delete).performClick();
        assertEquals(0, ActionDao.getDials().size());
        assertEquals(0, rows.getAdapter().getCount());
    }
}
