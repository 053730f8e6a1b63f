package com.zalvadex.magicstick.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 把一个普通 Adapter 的条目按每行 numColumns 个排进 ListView 的行里(ListView 当 GridView 用,
 * 可以加 footer). 点击/长按回调给出行号和条目在内部 Adapter 中的位置.
 */
public class GridListAdapter<A extends BaseAdapter> extends BaseAdapter {

    public interface OnItemActionListener {
        void onItemClick(int row, int position);

        void onItemLongClick(int row, int position);
    }

    private final Context context;
    private final A adapter;
    private int numColumns = 1;
    private OnItemActionListener listener;

    public GridListAdapter(Context context, A adapter) {
        this.context = context;
        this.adapter = adapter;
        // The inner adapter's notifyDataSetChanged refreshes the rows too.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = Math.max(1, numColumns);
        notifyDataSetChanged();
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return (adapter.getCount() + numColumns - 1) / numColumns;
    }

    @Override
    public Object getItem(int row) {
        return row;
    }

    @Override
    public long getItemId(int row) {
        return row;
    }

    @Override
    public View getView(final int row, View convertView, ViewGroup parent) {
        LinearLayout rowLayout;
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == numColumns) {
            rowLayout = (LinearLayout) convertView;
        } else {
            rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < numColumns; i++) {
                rowLayout.addView(new EmptyCell(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        for (int column = 0; column < numColumns; column++) {
            final int position = row * numColumns + column;
            View old = rowLayout.getChildAt(column);
            View cell;
            if (position < adapter.getCount()) {
                // A placeholder cell is not handed to the inner adapter for reuse.
                cell = adapter.getView(position, old instanceof EmptyCell ? null : old, rowLayout);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (listener != null) {
                            listener.onItemClick(row, position);
                        }
                    }
                });
                cell.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (listener != null) {
                            listener.onItemLongClick(row, position);
                        }
                        return true;
                    }
                });
            } else {
                cell = old instanceof EmptyCell ? old : new EmptyCell(context);
            }
            if (cell != old) {
                rowLayout.removeViewAt(column);
                rowLayout.addView(cell, column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        return rowLayout;
    }

    /**
     * Fills the free columns of the last row.
     */
    private static class EmptyCell extends View {
        EmptyCell(Context context) {
            super(context);
        }
    }
}
