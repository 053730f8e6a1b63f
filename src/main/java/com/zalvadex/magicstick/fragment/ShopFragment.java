/*
 * Shows a list of shop goods read from AppPrefs below a header row, and opens the tapped item's
 * URL in WebActivity. fetchShopData first asks for the item count and stores it. It then sends one
 * request per item index and saves each parsed item both to AppPrefs at its zero-based slot and to
 * MoApplication's shopGoods array. The list is never filled straight from the network:
 * loadLocalGoods rebuilds it from AppPrefs at load time and 2 seconds after the empty view is
 * tapped. GoodsAdapter always reads the goods field, so a rebuilt list appears after
 * notifyDataSetChanged.
 */
package com.zalvadex.magicstick.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.WebActivity;
import com.zalvadex.magicstick.base.BaseHomeFragment;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dto.bean.GoodsInfoBean;
import com.zalvadex.magicstick.dto.bean.ShopTitleBean;
import com.zalvadex.magicstick.net.RequestManager;
import com.zalvadex.magicstick.net.EmojiSearchRequest;
import com.zalvadex.magicstick.utils.AppPrefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 商店
 */
public class ShopFragment extends BaseHomeFragment {


    private ListView listView;
    /**
     * Replaced rather than cleared on each loadLocalGoods call, and holds only stored goods that
     * have a title.
     */
    private ArrayList<GoodsInfoBean> goods;
    private RelativeLayout emptyView;

    /**
     * Created in loadLocalGoods, which loadData calls before any fetch can start, so the fetch
     * callbacks find it set.
     */
    private Gson gson;
    private View headerView;
    private Handler handler = new Handler();

    /**
     * Needs listView and emptyView from createContentView. Slots whose stored entry is null or has
     * no title are skipped, so a count of 5 with slot 2 missing gives 4 rows. With no rows, the
     * empty view is shown instead of the list.
     */
    private void loadLocalGoods() {
        gson = new Gson();
        goods = new ArrayList<GoodsInfoBean>();
        int count = AppPrefs.getGoodsCount(context);

        for (int i = 0; i < count; i++) {
            GoodsInfoBean goodsInfoBean = AppPrefs.getGoods(context, i);
            if (goodsInfoBean != null && goodsInfoBean.title != null) {
                goods.add(goodsInfoBean);
            }
        }

        if (goods.size() == 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Two stages: the count response supplies content[1] as the number of items and content[0]
     * parsed as an int, then the items are requested with indexes 1 to count.
     */
    private void fetchShopData() {
        StringRequest req = EmojiSearchRequest.createShopCountRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any exception in here (null bean, short content, non-numeric text) is swallowed,
                // so nothing is saved or requested.
                try {
                    ShopTitleBean shopBean = gson.fromJson(response, ShopTitleBean.class);

                    if (shopBean.message == null || shopBean.message.size() == 0) {
                        return;
                    }

                    int count = Integer.parseInt(shopBean.message.get(0).content.get(1));
                    int romaissue = Integer.parseInt(shopBean.message.get(0).content.get(0));
                    // The count is saved before any item arrives, so loadLocalGoods may read slots
                    // that are still empty; those are skipped.
                    AppPrefs.saveGoodsCount(context, count);
                    // 服务器返回的条目总数
                    int serverAmount = count;

                    //可以做Global
                    MoApplication.getInstance().shopGoods = new GoodsInfoBean[serverAmount];
                    // The index i is sent 1-based, while position = i - 1 is the slot in prefs and
                    // in shopGoods. Responses may arrive in any order, and each writes only its
                    // own slot.
                    for (int i = 1; i <= serverAmount; i++) {
                        final int position = i - 1;
                        StringRequest req1 = EmojiSearchRequest.createShopItemRequest(new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                ShopTitleBean shopBean = gson.fromJson(response, ShopTitleBean.class);
                                // An item needs at least four entries: title, url, icon and price.
                                // A fifth is read as the label only when the size is exactly five.
                                if (shopBean != null && shopBean.message != null && shopBean.message.size() != 0
                                        && shopBean.message.get(0).content != null && shopBean.message.get(0).content.size() >= 4) {
                                    List<String> map = shopBean.message.get(0).content;
                                    GoodsInfoBean goodsInfoBean = new GoodsInfoBean();
                                    goodsInfoBean.title = map.get(0);
                                    goodsInfoBean.url = map.get(1);
                                    goodsInfoBean.icon = map.get(2);
                                    goodsInfoBean.price = map.get(3);

                                    if (map.size() == 5) {
                                        goodsInfoBean.lable = map.get(4);
                                    }
                                    try {
                                        AppPrefs.saveGoods(context, goodsInfoBean, position);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    MoApplication.getInstance().shopGoods[position] = goodsInfoBean;
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        }, i);

                        RequestManager.getInstance(MoApplication.getInstance()).addRequest(req1);
                    }

                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        RequestManager.getInstance(MoApplication.getInstance()).addRequest(req);
    }

    @Override
    public View createContentView() {
        View view = View.inflate(context, R.layout.fragment_shop, null);
        listView = (ListView) view.findViewById(R.id.listview);
        emptyView = (RelativeLayout) view.findViewById(R.id.rl_no_net);
        return view;
    }

    @Override
    public void loadData() {

        loadLocalGoods();
        // Inflated with listView as parent for its layout params but not attached; addHeaderView
        // then puts it at list position 0.
        headerView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_shop_head, listView, false);
        listView.addHeaderView(headerView);
        final GoodsAdapter goodsAdapter = new GoodsAdapter();
        listView.setAdapter(goodsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // parent.getAdapter() wraps GoodsAdapter together with the header, so positions
                // are shifted past it. The header itself yields null, which the check below skips.
                GoodsInfoBean goodsInfoBean = (GoodsInfoBean) parent.getAdapter().getItem(position);
                if (goodsInfoBean != null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WebActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    // setFlags replaces every flag added above, so the intent carries only
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", goodsInfoBean.url);
                    startActivity(intent);
                }
            }
        });

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                //重新拉取数据
                fetchShopData();

                // The reload is not tied to the requests finishing: after 2000 ms it shows
                // whatever items have been saved by then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadLocalGoods();
                        goodsAdapter.notifyDataSetChanged();
                    }
                }, 2000);

            }
        });

    }


    class GoodsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return goods.size();
        }

        @Override
        public Object getItem(int position) {
            return goods.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled; the ViewHolder caches the view lookups, so they run only when a
            // new row is inflated.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_hot_choice, null);

                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_hot_choice_pic);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_hot_choice_title);
                holder.badgeView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.priceView = (TextView) convertView.findViewById(R.id.tv_hot_choice_price);
                holder.labelView = (TextView) convertView.findViewById(R.id.tv_label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GoodsInfoBean value = goods.get(position);

            Glide.with(getActivity()).load(value.icon).into(holder.icon);


            holder.titleView.setText(value.title);
            holder.priceView.setText(value.price);
            // Goods positions 0 and 2 (not counting the header) get fixed badge texts. Every other
            // row hides the badge, which matters because rows are reused.
            if (position == 0) {
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setText("小魔贴");
            } else if (position == 2) {
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setText("精选好货");
            } else {
                holder.badgeView.setVisibility(View.GONE);
            }
            //label
            if (TextUtils.isEmpty(value.lable)) {
                holder.labelView.setVisibility(View.GONE);
            } else {
                holder.labelView.setVisibility(View.VISIBLE);
            }
            holder.labelView.setText(value.lable);
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView titleView;
            TextView priceView;
            TextView labelView;
            TextView badgeView;
        }

    }

}
