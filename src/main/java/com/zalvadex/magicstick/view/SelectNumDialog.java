/*
 * Shows a full-width dialog at the bottom of the screen that lists the given number strings.
 * Tapping a row passes that string to the caller's listener and closes the dialog. The caller
 * supplies the list and the listener in the constructor. onCreate inflates the layout, sizes the
 * window and attaches NumberAdapter, which reads the numbers field directly. A cancel view only
 * dismisses the dialog.
 */
package com.zalvadex.magicstick.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;

import java.util.List;

/**
 * Description: 号码选择弹框
 */
public class SelectNumDialog extends Dialog {
    private final Context context;
    /**
     * Called without a null check on every row tap, so it must be non-null.
     */
    private OnNumberSelectedListener listener;
    private WindowManager windowManager;
    private TextView cancelView;


    /**
     * Stored as the reference the caller passed in. The adapter and the click handler both index
     * into this same list.
     */
    List<String> numbers;

    public interface OnNumberSelectedListener {
        void onNumberSelected(String number);
    }

    public SelectNumDialog(Context context, List<String> numbers, OnNumberSelectedListener listener) {
        super(context, R.style.myDialog);
        this.context = context;
        this.numbers = numbers;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls that follow.
        setContentView(getLayoutInflater().inflate(R.layout.dialog_select_num, null));
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        ListView listView = (ListView) findViewById(R.id.listview);
        setWindowLayout();
        listView.setAdapter(new NumberAdapter());
        // A transparent selector removes the default highlight on pressed or selected rows.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Rows map one to one onto list positions, so position indexes numbers directly.
                // Then the dialog closes.
                listener.onNumberSelected(numbers.get(position));
                dismiss();
            }
        });
    }

    /**
     * getCount and getView read numbers. getItem returns null and getItemId returns 0, so callers
     * must use the position rather than the item.
     */
    class NumberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return numbers.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused.
            View view = View.inflate(context, R.layout.item_select_num, null);
            TextView numberView = (TextView) view.findViewById(R.id.tv_number);
            numberView.setText(numbers.get(position));
            return view;
        }
    }

    private void setWindowLayout() {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        Display display = windowManager.getDefaultDisplay();
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The window spans the full display width, and BOTTOM gravity anchors it to the lower edge
        // of the screen.
        layoutParams.width = display.getWidth();
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(layoutParams);
    }
}
