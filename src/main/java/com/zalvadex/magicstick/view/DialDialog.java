/*
 * Top-anchored dialog that lists saved contacts as buttons and calls the chosen number, with an
 * edit button that opens DialActivity. Views are built in onCreate on the first show(), so
 * showDialog calls show() before setupWindow and loadContacts, which use the window and those
 * views. loadContacts points the contacts field at a new list from ActionDao.getDials(), and
 * DialAdapter reads that field on every call, so a reload is picked up once the grid lays out
 * again. getInstance keeps one dialog tied to the first context passed in.
 */
package com.zalvadex.magicstick.view;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.DialActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.dto.bean.DialBean;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.ShortcutHelper;

import java.util.ArrayList;
import java.util.List;

public class DialDialog extends Dialog {

    private static DialDialog instance;
    private ImageView editButton;
    private TextView emptyText;
    String[] nicknames = {"老大", "老二", "老三", "老四", "老五"};
    List<DialBean> contacts = new ArrayList<>();
    private GridView dialGrid;
    private Context context;
    private WindowManager windowManager;

    public DialDialog(Context context) {
        super(context, R.style.myDialog);
        this.context = context;
    }

    public static synchronized DialDialog getInstance(Context context) {
        if (instance == null) {
            instance = new DialDialog(context);
        }
        return instance;
    }

    /**
     * ACTION_CALL dials immediately. Without the CALL_PHONE permission startActivity throws, and
     * the catch then opens the dialer with the number filled in. NEW_TASK allows a non-Activity context.
     */
    private void dialNumber(String string, Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + string));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + string));
                dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dialIntent);
            } catch (Exception e2) {
                Toast.makeText(context, String.valueOf(e2.getLocalizedMessage()), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 加载联系人
     */
    private void loadContacts() {
        // Ends with contacts set to the list returned by ActionDao.getDials(). emptyText, assigned
        // in onCreate, is shown only when that list has no entries.
        if (contacts == null) {
            contacts = new ArrayList<>();
        } else {
            contacts.clear();
        }
        contacts = ActionDao.getDials();
        if (contacts.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Sets width to the default display width and gravity to top; unlike CommonUseAppDialog, the
     * height is not set here.
     */
    private void setupWindow() {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        Display display = windowManager.getDefaultDisplay();
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = display.getWidth();// 设置window宽度
        window.setGravity(Gravity.TOP);
        window.setAttributes(wl);
    }

    public void showDialog() {
        show();
        setupWindow();
        loadContacts();
        // The list changed while the window was detached: the grid must measure itself again.
        dialGrid.requestLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dial);
        editButton = (ImageView) this.findViewById(R.id.iv_edit);
        emptyText = (TextView) this.findViewById(R.id.tv_empty);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                Intent intent = new Intent(context, DialActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 20, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Sends through a PendingIntent with request code 20. If that throws, the activity
                // is started directly, and showTimedDialog is called whenever getRemainingCooldown
                // is non-zero. The dialog is dismissed in both cases.
                try {
                    pendingIntent.send();
                } catch (Exception e) {
                    context.startActivity(intent);
                    if (MagicStickUtils.getRemainingCooldown(context) != 0L) {
                        ShortcutHelper.showTimedDialog(context, MagicStickUtils.getRemainingCooldown(context));
                    }
                }
                dismiss();
            }
        });
        dialGrid = (GridView) this.findViewById(R.id.gv_dial);
        setupWindow();
        // loadContacts needs emptyText, assigned above, and runs before the adapter is set, so the
        // adapter's first count reads loaded data.
        loadContacts();
        DialAdapter adapter = new DialAdapter();
        dialGrid.setAdapter(adapter);
    }

    /**
     * Reads contacts by position on each call, so it follows the field even after loadContacts
     * points it at a new list. getItem and getItemId are not read by this dialog.
     */
    class DialAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_dialog_dial, null);
            Button button = (Button) itemView.findViewById(R.id.btn_name);
            button.setText(contacts.get(i).name);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Dismisses first, then reads the number from contacts at click time, at the
                    // position this button was built for.
                    dismiss();
                    dialNumber(contacts.get(i).number, context);
                }
            });
            return itemView;
        }
    }

}
