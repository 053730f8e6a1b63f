/*
 * Lists the hot entries from MagicStickUtils.getSmallAppBean. Each row shows an icon, name and
 * description, plus either an add button or an added marker, chosen by whether ActionDao has a
 * record under that name. Tapping add stores the entry as an AddAppBean, rebinds the list and sets
 * result code 200 on the host activity. Tapping a row opens its url in WebActivity. Lifecycle and
 * visibility changes are also forwarded to VdsAgent.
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
public class HotFragment extends Fragment {

    private ListView listView;
    /**
     * Stays null when getSmallAppBean returns null; getCount then reports 0 rows, so neither the
     * click handler nor getView reaches hotList.get.
     */
    public List<SmallAppBean.DataBean.HotBean> hotList;
    private HotAdapter adapter;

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
        // Rebinding on each show makes every row re-query ActionDao, so an add made elsewhere
        // appears; before onCreateView the adapter is null and this is skipped.
        if (isVisibleToUser) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hot, null);
        listView = (ListView) rootView.findViewById(R.id.listview);
        SmallAppBean smallAppBean = MagicStickUtils.getSmallAppBean(getActivity());
        if (smallAppBean != null) {
            hotList = smallAppBean.getData().getHot();
        }
        adapter = new HotAdapter();
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // position indexes hotList directly, because getItem and getItemId only return
                // placeholders.
                String url = hotList.get(position).getUrl();
                Intent intent = new Intent(getActivity(), WebActivity.class);
                // NEW_DOCUMENT together with MULTIPLE_TASK opens WebActivity in a new task on
                // every click, even when one for the same url is already open.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.putExtra("url", url);
                startActivity(intent);
            }

        });
        return rootView;
    }

    class HotAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return hotList == null ? 0 : hotList.size();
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
            ViewHolder holder = null;
            // Only a fresh row inflates and looks up its children, storing them as the view's tag;
            // a recycled convertView takes its holder from that tag.
            if (convertView == null) {
                convertView = getLayoutInflater(getArguments()).inflate(R.layout.item_add_app, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.hasAddLayout = (LinearLayout) convertView.findViewById(R.id.ll_has_add);
                holder.addButton = (Button) convertView.findViewById(R.id.btn_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Both branches below set both views, so a recycled row never keeps the previous row's
            // state; lookups are by name, so entries sharing a name share it.
            final SmallAppBean.DataBean.HotBean hot = hotList.get(position);
            Glide.with(getContext()).load(hot.getIcon()).into(holder.icon);
            holder.name.setText(hot.getName());
            holder.desc.setText(hot.getDesc());
            //还没有保存到数据库
            if (ActionDao.getAddApp(hot.getName()) == null) {
                holder.addButton.setVisibility(View.VISIBLE);
                holder.hasAddLayout.setVisibility(View.GONE);
            } else {//已经保存到数据库
                holder.addButton.setVisibility(View.GONE);
                holder.hasAddLayout.setVisibility(View.VISIBLE);
            }

            // The listener is replaced on every bind so it captures this row's hot entry, not the
            // entry the recycled view showed before.
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    AddAppBean bean = new AddAppBean();
                    bean.name = hot.getName();
                    bean.url = hot.getUrl();
                    bean.icon = hot.getIcon();
                    bean.desc = hot.getDesc();
                    ActionDao.insertAddApp(bean);
                    AndroidUtils.showToastOnUiThread("已添加");
                    // The rebind makes this row switch to hasAddLayout once getAddApp finds the
                    // inserted name.
                    HotAdapter.this.notifyDataSetChanged();
                    // Records result code 200 on the host activity, which reaches its caller when
                    // that activity finishes; repeated adds set the same code.
                    getActivity().setResult(200);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView name;
            TextView desc;
            Button addButton;
            LinearLayout hasAddLayout;
        }
    }
}
