/*
 * Shows a search screen whose list holds either recent searches from ActionDao or live suggestions
 * fetched for the typed text, and sends a chosen query to WebActivity as a Baidu mobile search
 * URL. onCreate runs initViews, initHistory and bindListeners in that order, because the adapter
 * and listeners use the views and the Gson instance set up first. The adapter, the item click
 * handler and the text watcher all share one field, historyItems, which each edit clears and then
 * refills from stored history or replaces with the list parsed from a suggestion response.
 * Pressing Enter, tapping the search button or tapping a row each records the query in ActionDao,
 * opens WebActivity in a new task and finishes this screen.
 */
package com.zalvadex.magicstick.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.dto.bean.BaiduKeyBean;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.view.PermissionDialog2;
import com.zalvadex.magicstick.volley.RequestManager;
import com.zalvadex.magicstick.volley.ApiRequestFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面
 */
public class SearchActivity extends Activity implements View.OnClickListener
{

	/** 搜索按钮 */
	private TextView searchText;

	/** 搜索编辑框 */
	private EditText searchEdit;

	/** 搜索建议的列表 */
	private ListView listView;

	/** 是否可以按返回键退出 */
	private boolean canFinishOnBack;

	/** json解析 */
	private Gson gson;

	/** 搜索的百度词条 */
	private List<String> historyItems = new ArrayList<String>();

	/** 百度搜索的适配器 */
	private SearchSuggestAdapter suggestAdapter;

	/** 百度搜索的请求 */
	private StringRequest suggestRequest;

	/** 分割线 */
	private View lineView;

	/** 清空搜索历史的底部视图 */
	private View footView;

	/**
	 * Handled in onClick, where it launches CaptureActivity.
	 */
	private ImageView scanIcon;

	private ImageView deleteIcon;

	/**
	 * Must run before initHistory and bindListeners, which use every view found here and the Gson
	 * instance created at the end.
	 */
	protected void initViews()
	{
		setContentView(R.layout.activity_search);

		// On API 19 and above the status bar is made translucent, so the layout draws beneath it.
		if (Build.VERSION.SDK_INT >= 19)
		{
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
			        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		// 分割线
		lineView = findViewById(R.id.view_line);
		// 扫描图标
		scanIcon = (ImageView) findViewById(R.id.iv_scan_icon);
		// delete图标
		deleteIcon = (ImageView) findViewById(R.id.iv_search_delete);
		// 搜索编辑框
		searchEdit = (EditText) findViewById(R.id.et_search);
		// 搜索
		searchText = (TextView) findViewById(R.id.tv_search);
		// 搜索结果列表
		listView = (ListView) findViewById(R.id.listview);
		// 清空搜索模块
		footView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
		        R.layout.search_footview, listView, false);
		// Defaults to true, so without an isShow extra Back finishes normally; false makes
		// onBackPressed move the task to the background instead.
		canFinishOnBack = getIntent().getBooleanExtra("isShow", true);
		gson = new Gson();
	}

	/**
	 * Walks the stored list from its last entry to its first, skipping repeats and stopping at 10
	 * entries; e.g. stored [a, b, a, c] gives [c, a, b], since the second a is already present.
	 */
	protected void initHistory()
	{
		List<String> lst = ActionDao.getItems();
		for (int index = lst.size() - 1; index >= 0; index--)
		{
			String mTempStr = lst.get(index);
			if (historyItems.size() >= 10)
			{
				break;
			}
			if (!historyItems.contains(mTempStr))
			{
				historyItems.add(mTempStr);
			}
		}
		suggestAdapter = new SearchSuggestAdapter();
		listView.setAdapter(suggestAdapter);
		// The clear-history footer is attached only when there is history to clear, and it is
		// added as non-selectable, so tapping it never reaches the list's item click handler.
		if (historyItems.size() != 0)
		{
			lineView.setVisibility(View.GONE);
			listView.addFooterView(footView, null, false);
		}
		footView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			@Instrumented
			public void onClick(View arg0)
			{
				VdsAgent.onClick(this, arg0);
				// The first listener clears stored and shown history; the second only closes the
				// dialog.
				final PermissionDialog2 dialog = new PermissionDialog2(SearchActivity.this);
				dialog.showFullWidth();
				dialog.setTexts("提示", "清空搜索历史？", "清空", "取消");
				dialog.setButtonListeners(new View.OnClickListener()
				{

					@Override
					@Instrumented
					public void onClick(View v)
					{
						VdsAgent.onClick(this, v);
						// Clears the database before the in-memory list, then refreshes the
						// adapter, so getCount returns 0 and makes the divider visible again.
						ActionDao.clearItems();
						historyItems.clear();
						suggestAdapter.notifyDataSetChanged();
						footView.setVisibility(View.GONE);
						dialog.dismiss();
					}
				}, new View.OnClickListener()
				{

					@Override
					@Instrumented
					public void onClick(View v)
					{
						VdsAgent.onClick(this, v);
						dialog.dismiss();
					}
				});
			}
		});
	}

	protected void bindListeners()
	{

		searchEdit.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Acts only on the key-down half of Enter, so one press submits once rather than
				// on both down and up; returning false still lets the EditText handle the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (TextUtils.isEmpty(searchEdit.getText()))
					{
						AndroidUtils.showToast(SearchActivity.this, "请输入搜索内容");
					}
					else
					{
						String searchString = searchEdit.getText().toString();
						ActionDao.addItem(searchString);
						Intent intent = new Intent();
						// Uri.encode percent-escapes the query, e.g. a space becomes %20, so the
						// word parameter stays intact in the URL.
						String url = "https://m.baidu.com/s?from=BAIDU_FROM_ID&word=" + Uri.encode(searchString);
						intent.setClass(getApplicationContext(), WebActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						// NEW_TASK together with MULTIPLE_TASK starts WebActivity in a fresh task
						// for each search.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("isSearch", true);
						intent.putExtra("url", url);
						// Passes the application's current resumed flag along as isShow, the same
						// extra this screen reads in initViews.
						intent.putExtra("isShow", MoApplication.getInstance().isResumed());
						startActivity(intent);
						finish();
					}
				}
				return false;
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Each edit first empties the shared list; the null branch covers the field having
				// been set from a parsed response that carried no list.
				if (historyItems != null)
				{
					historyItems.clear();
					hasServerResults = false;
				}
				else
				{
					historyItems = new ArrayList<String>();
				}
				if (TextUtils.isEmpty(s))
				{
					// Cancelling the pending suggestion request keeps a late response from
					// replacing the history about to be shown.
					if (suggestRequest != null)
					{
						suggestRequest.cancel();
					}
					List<String> lst = ActionDao.getItems();
					// Same newest-first, de-duplicated fill as initHistory, but this path allows
					// up to 20 entries.
					for (int index = lst.size() - 1; index >= 0; index--)
					{
						String mTempStr = lst.get(index);
						if (historyItems.size() >= 20)
						{
							break;
						}
						if (!historyItems.contains(mTempStr))
						{
							historyItems.add(mTempStr);
						}
					}
					if (historyItems.size() != 0)
					{
						lineView.setVisibility(View.GONE);
						footView.setVisibility(View.VISIBLE);
					}
					suggestAdapter.notifyDataSetChanged();
				}
				else
				{
					// Only the latest text's request is left to deliver; e.g. typing "ab" cancels
					// the request still running for "a".
					if (suggestRequest != null)
					{
						suggestRequest.cancel();
					}
					suggestRequest = ApiRequestFactory.getSuggestRequest(new Response.Listener<String>()
					{
						@Override
						public void onResponse(String response)
						{
							// Keeps the characters from index 17 up to two before the end, e.g. a
							// 40-character response yields indexes 17 through 37; a response too
							// short or not parseable throws, and the catch leaves the
							// already-cleared list as it is.
							try
							{
								// 去掉百度返回的回调函数包装，只保留json部分
								String str = response.toString().substring(17,
						                response.toString().length() - 2);
								BaiduKeyBean mBean = gson.fromJson(str, BaiduKeyBean.class);
								hasServerResults = true;
								// Replaces the list object instead of filling it, so the adapter
								// and the item click handler see the suggestions through the
								// field.
								historyItems = mBean.getS();
								// Suggestions are not history, so the clear-history footer is
								// hidden while they are shown.
								footView.setVisibility(View.GONE);
								suggestAdapter.notifyDataSetChanged();
							}
							catch (Exception e)
							{
							}
						}
					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
						}
					}, s.toString());
					// The request only runs once it is queued on the shared RequestManager queue.
					RequestManager.getInstance(SearchActivity.this).addToRequestQueue(suggestRequest);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		searchText.setOnClickListener(this);
		// 增加扫描事件
		scanIcon.setOnClickListener(this);
		// Position indexes historyItems directly, matching the rows that getView drew from the
		// same list; the footer never reaches this handler because it was added as non-selectable.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			@Instrumented
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id)
			{
				VdsAgent.onItemClick(this, parent, view, position, id);
				String key = historyItems.get(position);
				ActionDao.addItem(key);
				Intent intent = new Intent();
				String url = "https://m.baidu.com/s?from=BAIDU_FROM_ID&word=" + Uri.encode(key);
				intent.setClass(getApplicationContext(), WebActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("url", url);
				intent.putExtra("isSearch", true);
				intent.putExtra("isShow", MoApplication.getInstance().isResumed());
				startActivity(intent);
				finish();
			}
		});

	}

	/**
	 * Draws whatever historyItems currently holds, history or suggestions; getCount also shows the
	 * divider when the list is empty and hides it otherwise.
	 */
	class SearchSuggestAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			if (historyItems == null || historyItems.size() == 0)
			{
				lineView.setVisibility(View.VISIBLE);
				return 0;
			}
			else
			{
				lineView.setVisibility(View.GONE);
				return historyItems.size();
			}
		}

		@Override
		public Object getItem(int position)
		{
			// Callers read historyItems directly, so no item object is returned.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		private class SuggestViewHolder
		{
			ImageView searchIcon;

			ImageView arrowIcon;

			TextView keyText;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows reuse the holder stored in their tag, which avoids repeated
			// findViewById calls.
			SuggestViewHolder suggestViewHolder = null;
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.item_baidu_search, null);
				suggestViewHolder = new SuggestViewHolder();
				suggestViewHolder.searchIcon = (ImageView) convertView.findViewById(R.id.iv_search);
				suggestViewHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.iv_arrow);
				suggestViewHolder.keyText = (TextView) convertView.findViewById(R.id.tv_key);
				convertView.setTag(suggestViewHolder);
			}
			else
			{
				suggestViewHolder = (SearchActivity.SearchSuggestAdapter.SuggestViewHolder) convertView.getTag();
			}
			final String keyword = historyItems.get(position);
			suggestViewHolder.keyText.setText(keyword);
			suggestViewHolder.searchIcon.setVisibility(View.VISIBLE);
			suggestViewHolder.arrowIcon.setVisibility(View.VISIBLE);
			// The arrow copies the row's text into the edit box and puts the cursor at its end;
			// the text change fires the watcher, which fetches suggestions for that keyword
			// instead of searching.
			suggestViewHolder.arrowIcon.setOnClickListener(new View.OnClickListener()
			{
				@Override
				@Instrumented
				public void onClick(View v)
				{
					VdsAgent.onClick(this, v);
					searchEdit.setText(keyword);
					searchEdit.setSelection(keyword.length());
				}
			});
			return convertView;
		}

	}

	@Override
	public void onBackPressed()
	{
		// When Back may not finish, the task is sent to the background and this activity stays
		// alive.
		if (!canFinishOnBack)
		{
			moveTaskToBack(true);
			return;
		}
		super.onBackPressed();
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	@Instrumented
	public void onClick(View v)
	{
		VdsAgent.onClick(this, v);
		switch (v.getId())
		{
			case R.id.iv_scan_icon:
				Intent intent = new Intent();
				intent.setClass(SearchActivity.this, CaptureActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("isShow", MoApplication.getInstance().isResumed());
				intent.putExtra("type", 1);
				// The scan screen is launched through a PendingIntent on the application context;
				// FLAG_UPDATE_CURRENT refreshes the extras of any matching PendingIntent, and if
				// send throws, the same intent is started directly.
				PendingIntent pendingContentIntent = PendingIntent.getActivity(MoApplication.getInstance(), 5, intent,
				        PendingIntent.FLAG_UPDATE_CURRENT);
				try
				{
					pendingContentIntent.send();
				}
				catch (Exception e)
				{
					startActivity(intent);
				}
				break;

			// Same submit path as the Enter key handler.
			case R.id.tv_search:
				if (TextUtils.isEmpty(searchEdit.getText()))
				{
					AndroidUtils.showToast(SearchActivity.this, "请输入搜索内容");
				}
				else
				{
					String searchString = searchEdit.getText().toString();
					ActionDao.addItem(searchString);
					Intent searchIntent = new Intent();
					String url = "https://m.baidu.com/s?from=BAIDU_FROM_ID&word=" + Uri.encode(searchString);
					searchIntent.setClass(getApplicationContext(), WebActivity.class);
					searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					searchIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					searchIntent.putExtra("isSearch", true);
					searchIntent.putExtra("url", url);
					searchIntent.putExtra("isShow", MoApplication.getInstance().isResumed());
					startActivity(searchIntent);
					finish();
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Set to true when a suggestion response parses and reset to false whenever an edit clears the
	 * list.
	 */
	private boolean hasServerResults = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initViews();
		initHistory();
		bindListeners();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		// Reports pause and resume to MoApplication, whose isResumed value is copied into each
		// launched intent as isShow.
		MoApplication.getInstance().setPaused();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		MoApplication.getInstance().setResumed();
	}
}
