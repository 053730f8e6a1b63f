/*
 * Shows a help screen with three lists of shortcut features. Each row is built from parallel
 * arrays: names and icons are held here, while short messages and long details are loaded from
 * string-array resources in initViews. Each list has its own adapter that binds icon, name and
 * message by position. Tapping a row opens the one shared PermissionDialog2, filled with that
 * row's name and detail. initData, initViews and initListeners depend on running in that order,
 * because each step uses the views or arrays the previous one filled.
 */
package com.zalvadex.magicstick.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.view.CacheFileListView;
import com.zalvadex.magicstick.view.PermissionDialog2;

public class ShortCutHelpActivity extends BaseActivity {
    private ListView listView, listView2, listView3;
    private PermissionDialog2 dialog;

    /**
     * Row order of the utility list. utilityIcons, utilityMsgs and utilityDetails are read at the
     * same index, so each must have at least as many entries, in the same order. getCount uses
     * this length, so a shorter resource array throws ArrayIndexOutOfBoundsException when that row
     * is drawn or tapped.
     */
    private String[] utilityNames = new String[]{"截屏", "手电筒", "手机加速", "夜间模式", "录音", "搜索"};
    private String[] utilityMsgs;
    private String[] utilityDetails;
    /**
     * Drawable for each utility row, indexed like utilityNames, six entries each.
     */
    private int[] utilityIcons = new int[]{
            R.drawable.sceen, R.drawable.light, R.drawable.acceleration,
            R.drawable.protect_eyes, R.drawable.record, R.drawable.search
    };

    /**
     * Names for the second list, two rows. quickIcons, quickMsgs and quickDetails must follow the
     * same index rule as the utility arrays.
     */
    private String[] quickNames = new String[]{"支付宝付款", "快速电话本"};
    private String[] quickMsgs;
    private String[] quickDetails;
    private int[] quickIcons = new int[]{
            R.drawable.alipay_pay, R.drawable.dial
    };

    /**
     * Names for the third list, three rows, indexed in step with otherIcons, otherMsgs and
     * otherDetails.
     */
    private String[] otherNames = new String[]{"游戏助手", "发表情", "伪装来电"};
    private String[] otherMsgs;
    private String[] otherDetails;
    private int[] otherIcons = new int[]{
            R.drawable.icon_game_helper, R.drawable.icon_emoji, R.drawable.icon_camouflags_phone
    };
    /**
     * Root of the inflated content, used only to request a redraw after a dialog opens.
     */
    private RelativeLayout rootLayout;

    @Override
    protected void initData() {
        // The content layout is added before any lookup, since findViewById can only find views
        // once the layout is in the window.
        setTitle2("快捷功能介绍");
        addContentView(R.layout.activity_shortcut_help);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_shortcut_help);
    }

    @Override
    protected void initViews() {
        // One dialog instance serves all three lists; each tap rewrites its texts and listeners
        // before showing it again.
        dialog = new PermissionDialog2(this);
        // Messages become the row subtitles in the adapters, and details become the dialog body on
        // tap. Both arrays must line up with the hard-coded name arrays.
        utilityMsgs = getResources().getStringArray(R.array.utility_help_msg);
        utilityDetails = getResources().getStringArray(R.array.utility_help_detail);
        quickMsgs = getResources().getStringArray(R.array.shortcut_help_msg);
        quickDetails = getResources().getStringArray(R.array.shorcut_help_detail);
        otherMsgs = getResources().getStringArray(R.array.other_help_msg);
        otherDetails = getResources().getStringArray(R.array.other_help_detail);

        // The layout must declare these views as CacheFileListView, or the cast throws.
        listView = ((CacheFileListView) findViewById(R.id.listview));
        listView2 = ((CacheFileListView) findViewById(R.id.listview2));
        listView3 = ((CacheFileListView) findViewById(R.id.listview3));
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView3.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // Adapters are attached only after the arrays above are loaded, because getView reads
        // those arrays as soon as the list lays out.
        UtilityHelpAdapter adapter = new UtilityHelpAdapter();
        listView.setAdapter(adapter);
        QuickHelpAdapter adapter2 = new QuickHelpAdapter();
        listView2.setAdapter(adapter2);
        OtherHelpAdapter adapter3 = new OtherHelpAdapter();
        listView3.setAdapter(adapter3);
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The cancel button is hidden on every tap rather than once, since the same dialog
                // object is reused by all three lists.
                dialog.showFullWidth();
                dialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                // position indexes the name and detail arrays directly; for example, tapping the
                // third row shows utilityNames[2] with utilityDetails[2].
                dialog.setTexts(utilityNames[position], utilityDetails[position], "我知道了", "取消");
                // Both listeners only dismiss the dialog, so closing it has no other effect.
                dialog.setButtonListeners(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        dialog.dismiss();
                    }
                });
                // postInvalidate queues a redraw of the root layout and may be called from any
                // thread.
                rootLayout.postInvalidate();
            }
        });

        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                dialog.showFullWidth();
                dialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                // Same flow as the first list, but indexed into quickNames and quickDetails; for
                // example, the second row shows quickNames[1].
                dialog.setTexts(quickNames[position], quickDetails[position], "我知道了", "取消");
                dialog.setButtonListeners(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        dialog.dismiss();
                    }
                });
                rootLayout.postInvalidate();
            }
        });

        listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                dialog.showFullWidth();
                dialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                // Same flow again, using otherNames and otherDetails for the tapped position.
                dialog.setTexts(otherNames[position], otherDetails[position], "我知道了", "取消");
                dialog.setButtonListeners(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        dialog.dismiss();
                    }
                });
                rootLayout.postInvalidate();
            }
        });
    }

    /**
     * Only forwards the click to VdsAgent; rows on this screen are handled by the item listeners
     * above, not by this method.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

    /**
     * Binds utility rows. The count comes from utilityNames, and getView fills each recycled row
     * from the three utility arrays at the same position.
     */
    class UtilityHelpAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return utilityNames.length;
        }

        /**
         * getItem and getItemId return fixed placeholders; the click listeners identify rows only
         * by position.
         */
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
            UtilityViewHolder holder;
            // item_shortcut_help is inflated only when the list has no recycled row. Its child
            // views are stored in a holder tag, so later binds skip findViewById.
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.item_shortcut_help,null);
                holder = new UtilityViewHolder();
                holder.icon = (ImageView)convertView.findViewById(R.id.iv_icon);
                holder.name = (TextView)convertView.findViewById(R.id.tv_name);
                holder.message = (TextView)convertView.findViewById(R.id.tv_msg);
                convertView.setTag(holder);
            }else{
                // Recycled rows come from this same adapter, so the tag holds the
                // UtilityViewHolder set in the branch above.
                holder = (UtilityViewHolder)convertView.getTag();
            }
            // All three views are set on every bind, which overwrites values left over from the
            // row's earlier position.
            holder.icon.setImageResource(utilityIcons[position]);
            holder.name.setText(utilityNames[position]);
            holder.message.setText(utilityMsgs[position]);
            return convertView;
        }

        /**
         * Caches one inflated row's child views.
         */
        class UtilityViewHolder{
            private ImageView icon;
            private TextView name;
            private TextView message;
        }
    }

    /**
     * Same holder pattern as UtilityHelpAdapter, reading the quick arrays for count and content.
     */
    class QuickHelpAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return quickNames.length;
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
            QuickViewHolder holder;
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.item_shortcut_help,null);
                holder = new QuickViewHolder();
                holder.icon = (ImageView)convertView.findViewById(R.id.iv_icon);
                holder.name = (TextView)convertView.findViewById(R.id.tv_name);
                holder.message = (TextView)convertView.findViewById(R.id.tv_msg);
                convertView.setTag(holder);
            }else{
                holder = (QuickViewHolder)convertView.getTag();
            }
            holder.icon.setImageResource(quickIcons[position]);
            holder.name.setText(quickNames[position]);
            holder.message.setText(quickMsgs[position]);
            return convertView;
        }

        class QuickViewHolder{
            private ImageView icon;
            private TextView name;
            private TextView message;
        }
    }

    /**
     * Same holder pattern again, over the other arrays; all three adapters share the
     * item_shortcut_help row layout.
     */
    class OtherHelpAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return otherNames.length;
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
            OtherViewHolder holder;
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.item_shortcut_help,null);
                holder = new OtherViewHolder();
                holder.icon = (ImageView)convertView.findViewById(R.id.iv_icon);
                holder.name = (TextView)convertView.findViewById(R.id.tv_name);
                holder.message = (TextView)convertView.findViewById(R.id.tv_msg);
                convertView.setTag(holder);
            }else{
                holder = (OtherViewHolder)convertView.getTag();
            }
            holder.icon.setImageResource(otherIcons[position]);
            holder.name.setText(otherNames[position]);
            holder.message.setText(otherMsgs[position]);
            return convertView;
        }

        class OtherViewHolder{
            private ImageView icon;
            private TextView name;
            private TextView message;
        }
    }
}
