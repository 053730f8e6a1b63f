/*
 * Shows a fixed grid of eight category tiles, each filled with a title and a two-line subtitle
 * from the same index of two parallel arrays, and forwards visibility and lifecycle changes to the
 * VdsAgent analytics hooks.
 */
package com.zalvadex.magicstick.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;

@Instrumented
public class ClassifyFragment extends Fragment {

	/**
	 * titles and subtitles are parallel: index i of each fills the same tile, and the count comes
	 * from titles, so subtitles needs at least as many entries.
	 */
	private String[] titles = new String[]{"生活助手", "实用工具", "搞笑娱乐", "高清美图", "休闲影音", "杂志专栏", "小说阅读", "电商导购"};
	private String[] subtitles = new String[]{"搜索\n查询", "便民\n旅游", "幽默\n笑话", "妹子\n写真", "电影\n电视", "杂志\n刊物", "小说\n漫画", "电商\n购物"};
	private GridView gridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflater comes from getLayoutInflater(getArguments()) rather than the one passed in,
		// and the view is inflated without a parent.
		View view = getLayoutInflater(getArguments()).inflate(R.layout.fragment_classify, null);
		gridView = (GridView) view.findViewById(R.id.gridview);
		setupGrid();
		return view;
	}

	private void setupGrid() {
		GridAdapter adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		// A transparent selector removes the default highlight when a tile is pressed.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each lifecycle override calls super first, then reports the same event to VdsAgent.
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
		super.setUserVisibleHint(isVisibleToUser);
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
	}

	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			// Items are not exposed: getItem returns null and every id is 0, so only the position
			// identifies a tile.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new tile view is inflated on every call; convertView is not reused.
			View view = getLayoutInflater(getArguments()).inflate(R.layout.item_gridview_classify, null);
			TextView titleView = (TextView) view.findViewById(R.id.tv_title);
			TextView subtitleView = (TextView) view.findViewById(R.id.tv_detail);
			titleView.setText(titles[position]);
			subtitleView.setText(subtitles[position]);
			return view;
		}
	}
}
