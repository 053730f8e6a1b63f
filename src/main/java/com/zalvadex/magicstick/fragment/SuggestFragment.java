/*
 * Shows a list of suggested small apps read from MagicStickUtils.getSmallAppBean, each row with
 * icon, name, description and either an add button or an added marker. onCreateView loads the
 * items list once and hands it to the inner SuggestAdapter, which reads the shared items field on
 * every bind. Tapping a row opens WebActivity with that item's url. Tapping the add button stores
 * the item through ActionDao and rebinds the list, so the row switches to its added state. The
 * VdsAgent calls pass lifecycle, click and visibility events to the GrowingIO analytics SDK.
 */
package com.zalvadex.magicstick.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.WebActivity;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.dto.bean.AddAppBean;
import com.zalvadex.magicstick.dto.bean.SmallAppBean;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;

import java.util.List;

@Instrumented
public class SuggestFragment extends Fragment {
    private ListView listView;
    private SuggestAdapter adapter;
    /**
     * Shared by the row click listener and the adapter. It stays null when no bean is available,
     * and the adapter treats that as an empty list.
     */
    public List<SmallAppBean.DataBean.NewBean> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot, null);

        listView = (ListView) view.findViewById(R.id.listview);
        SmallAppBean smallAppBean = MagicStickUtils.getSmallAppBean(getActivity());
        // With no bean, items keeps its earlier value (null on first creation), so the list shows
        // no rows.
        if (smallAppBean != null) {
            items = smallAppBean.getData().getNewX();
        }

        adapter = new SuggestAdapter();
        listView.setAdapter(adapter);
        listView.setDivider(null);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Rows map one-to-one onto items, so the clicked position indexes the list
                // directly instead of going through getItem, which returns null.
                String url = items.get(position).getUrl();
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);

        // The adapter can still be null when the hint arrives before onCreateView has run.
        // Rebinding when the fragment becomes visible makes every row query ActionDao again, so
        // apps added since the last display show as added.
        if (isVisibleToUser && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    class SuggestAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null items list gives zero rows, so getView never reads from it.
            return items == null ? 0 : items.size();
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
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflation and view lookups happen only for a fresh row. A recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                convertView = getLayoutInflater(getArguments()).inflate(R.layout.item_add_app, null);
                viewHolder = new ViewHolder();

                viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
                viewHolder.addedLayout = (LinearLayout) convertView.findViewById(R.id.ll_has_add);
                viewHolder.addButton = (Button) convertView.findViewById(R.id.btn_add);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final SmallAppBean.DataBean.NewBean item = items.get(pos);
            Glide.with(getContext()).load(item.getIcon())
                    .into(viewHolder.icon);
            viewHolder.name.setText(item.getName());
            viewHolder.desc.setText(item.getDesc());

            // Whether the item is added is looked up by name on every bind. Both visibilities are
            // set in each branch because a recycled row may still carry the previous item's state.
            if (ActionDao.getAddApp(item.getName()) == null) {
                viewHolder.addButton.setVisibility(View.VISIBLE);
                viewHolder.addedLayout.setVisibility(View.GONE);
            } else {
                viewHolder.addButton.setVisibility(View.GONE);
                viewHolder.addedLayout.setVisibility(View.VISIBLE);
            }

            // The listener is replaced on every bind, so the final item it captures is the row now
            // shown rather than the one the recycled view held before.
            viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);

                    final AddAppBean addAppBean = new AddAppBean();
                    addAppBean.icon = item.getIcon();
                    addAppBean.name = item.getName();
                    addAppBean.url = item.getUrl();
                    addAppBean.desc = item.getDesc();
                    // Persists the row's icon, name, url and description as an added app.
                    ActionDao.insertAddApp(addAppBean);
                    AndroidUtils.showToastOnUiThread("已添加");
                    // Rebinding makes ActionDao.getAddApp find the new entry, so this row now
                    // hides the button and shows the added layout.
                    notifyDataSetChanged();
                    getActivity().setResult(200);
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView name;
            TextView desc;
            LinearLayout addedLayout;
            Button addButton;
        }
    }
}
