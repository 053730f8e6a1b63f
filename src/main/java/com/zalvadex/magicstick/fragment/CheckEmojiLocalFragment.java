/*
 * Shows the emoji image files found under imageCache2/emoji on external storage as a grid, newest
 * modification time first, and lets the user open, select, delete and share them. loadData scans
 * the directory on a pool thread and posts back through handler to build the adapter over
 * imagePaths. onRefresh rescans and replaces that list's contents the same way. editMode and
 * selectedPaths are shared by the item click listener, the adapter's convert and the
 * ClearEmojiEvent handler, which switches manage mode on and off at the host
 * SosoCheckAllActivity's request and reports button states back to it. loadData uses the views
 * that createView looks up, so createView has to run first.
 */
package com.zalvadex.magicstick.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.EmojiDetailShowAllActivity;
import com.zalvadex.magicstick.activity.SosoCheckAllActivity;
import com.zalvadex.magicstick.activity.SosoEmojiCheckDetailActivity;
import com.zalvadex.magicstick.base.BaseFragment;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.MagicStickDao;
import com.zalvadex.magicstick.event.BackTopEvent;
import com.zalvadex.magicstick.event.ClearEmojiEvent;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.FileUtils;
import com.zalvadex.magicstick.utils.ThreadPools;
import com.zalvadex.magicstick.view.LoadingDialog;
import com.zalvadex.magicstick.view.PermissionDialog2;
import com.zalvadex.magicstick.view.ShareDialog2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Lists cached emoji files newest first. A manage mode, driven by ClearEmojiEvents from
 * SosoCheckAllActivity, supports multi-select, delete and show-detail. A long press opens share
 * targets.
 */
public class CheckEmojiLocalFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	private GridView gridView;
	private LoadingDialog loadingDialog;
	private RelativeLayout emptyView;
	/**
	 * Absolute paths picked in manage mode, in the order they were tapped; the first entry is what
	 * the show-detail event (code 5) opens, and the whole list is what the clear dialog deletes.
	 */
	private List<String> selectedPaths;
	private com.zhy.adapter.abslistview.CommonAdapter<String> imageAdapter;
	private MagicStickDao imageStore;
	/**
	 * Backing list of absolute file paths, newest first; it is the instance passed to initAdapter,
	 * and onRefresh and the clear dialog edit it in place before calling notifyDataSetChanged.
	 */
	private ArrayList<String> imagePaths;
	/**
	 * True while manage mode is on: taps toggle selection instead of opening the viewer,
	 * checkmarks are shown, and scrolling to the top does not re-enable pull-to-refresh.
	 */
	private boolean editMode;
	private SwipeRefreshLayout refreshLayout;
	private Handler handler;
	private SosoCheckAllActivity parentActivity;
	private ShareDialog2 popupMenu;
	private QqShareListener shareListener;

	public CheckEmojiLocalFragment() {
		// Handler() binds to the looper of the thread that constructs the fragment, so work posted
		// from the pool threads and from the share listener runs there, where views may be
		// touched.
		handler = new Handler();
	}


	private void shareImage(File mmFile) {
		Uri uri = Uri.fromFile(mmFile);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType("image/*");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MoApplication.getInstance().startActivity(intent);
	}

	/**
	 * convert reads editMode and selectedPaths at bind time, so any change to either has to be
	 * followed by notifyDataSetChanged before recycled rows show it.
	 */
	private void initAdapter(List<String> list) {
		imageAdapter = new com.zhy.adapter.abslistview.CommonAdapter<String>(getActivity(), R.layout.item_check_hot_emoji, list) {

			@Override
			protected void convert(ViewHolder holder, String string, int position) {
				ImageView iv = (ImageView) holder.getView(R.id.iv_item_popular_emoji);
				ImageView ivCheck = (ImageView) holder.getView(R.id.iv_emoji_item_check);
				Glide.with(getActivity()).load(string).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().into(iv);

				if (editMode) {
					ivCheck.setVisibility(View.VISIBLE);
				} else {
					ivCheck.setVisibility(View.GONE);
				}
				// The check image follows selection membership even while hidden, so when editMode
				// turns on each row already shows the right state.
				if (selectedPaths.contains(string)) {
					ivCheck.setImageResource(R.drawable.select_check_press);
				} else {
					ivCheck.setImageResource(R.drawable.select_check_normal);
				}
			}
		};
	}

	/**
	 * Shares the local image path through the QQ SDK client held by the application; the listener
	 * is also kept in shareListener, and errors reach QqShareListener.onError.
	 */
	private void shareToQq(String url) {
		Bundle params = new Bundle();
		params.putString("imageLocalUrl", url);
		params.putString("appName", "微Q快捷助手");
		params.putInt("req_type", 5);
		shareListener = new QqShareListener();
		MoApplication.getInstance().tencent.shareToQQ(getActivity(), params, shareListener);
	}

	private void setListeners() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// In manage mode a tap toggles the path in selectedPaths and swaps the checkmark
				// on the tapped view directly, without rebinding the adapter, then recomputes the
				// host's buttons. Outside manage mode the full list and the position open the
				// viewer.
				String str = imagePaths.get(position);
				ImageView ivCheck = (ImageView) view.findViewById(R.id.iv_emoji_item_check);
				if (editMode) {
					SosoCheckAllActivity parentActivity = (SosoCheckAllActivity) getActivity();
					if (selectedPaths.contains(str)) {
						ivCheck.setImageResource(R.drawable.select_check_normal);
						selectedPaths.remove(str);
					} else {
						ivCheck.setImageResource(R.drawable.select_check_press);
						selectedPaths.add(str);
					}
					if (parentActivity != null) {
						// The show button gets state 2 only for a single selection whose name
						// yields a two-part pair, e.g. one selected 'a@%cat.gif'; zero or several
						// selections give 1.
						if (selectedPaths.size() != 1) {
							parentActivity.updateShowButton(1);
						} else {
							List<String> emojiPair = getEmojiPair(selectedPaths.get(0));
							if (emojiPair.size() == 2) {
								parentActivity.updateShowButton(2);
							} else {
								parentActivity.updateShowButton(1);
							}
						}
						// The delete button is 2 for any non-empty selection and 1 when nothing is
						// selected.
						if (selectedPaths.size() != 0) {
							parentActivity.updateDeleteButton(2);
						} else {
							parentActivity.updateDeleteButton(1);
						}
					}
				} else {
					Intent intent = new Intent(getActivity(), EmojiDetailShowAllActivity.class);
					intent.putStringArrayListExtra("show_url", imagePaths);
					intent.putExtra("show_url_position", position);
					intent.putExtra("show_url_title", "最近");
					startActivity(intent);
				}

			}
		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Each action reads imagePaths at perform time using the captured position; 1 to 7
				// are the slot numbers handed to ShareDialog2. Returning true consumes the long
				// press, so the item click does not also fire.
				popupMenu.setShareAction(new ShareDialog2.ShareAction() {
					@Override
					public void perform() {
						// Looks up a launcher activity for package com.tencent.mm; null is treated
						// as not installed and shows a toast instead of sending.
						ResolveInfo wxLauncherName = AndroidUtils.getLauncherActivity("com.tencent.mm", MoApplication.getInstance());
						if (wxLauncherName == null) {
							Toast toast = Toast.makeText(MoApplication.getInstance(), "微信尚未安装", Toast.LENGTH_SHORT);
							VdsAgent.showToast(toast);
						} else {
							File chosenFile = new File(imagePaths.get(position));
							sendEmojiToWeChat(chosenFile, "img");
						}
					}
				}, 1).setShareAction(new ShareDialog2.ShareAction() {
					@Override
					public void perform() {
						File mmFile = new File(imagePaths.get(position));
						// The target is picked by a substring of the receiving activity's class
						// name; see shareToApp for what happens when no activity matches.
						shareToApp(mmFile, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
					}
				}, 2).setShareAction(new ShareDialog2.ShareAction() {
					@Override
					public void perform() {
						String str = imagePaths.get(position);
						shareToQq(str);
					}
				}, 3)
						.setShareAction(new ShareDialog2.ShareAction() {
							@Override
							public void perform() {
								File mmFile = new File(imagePaths.get(position));
								shareToApp(mmFile, "com.sina.weibo.composerinde.ComposerDispatchActivity");
							}
						}, 4)
						.setShareAction(new ShareDialog2.ShareAction() {
							@Override
							public void perform() {
								File mmFile = new File(imagePaths.get(position));
								shareToApp(mmFile, "com.immomo.momo.feed.activity.SharePublishFeedActivity");
							}
						}, 5)
						.setShareAction(new ShareDialog2.ShareAction() {
							@Override
							public void perform() {
								File mmFile = new File(imagePaths.get(position));
								shareToApp(mmFile, "com.alibaba.android.rimet.biz.BokuiActivity");
							}
						}, 6)
						.setShareAction(new ShareDialog2.ShareAction() {
							@Override
							public void perform() {
								File mmFile = new File(imagePaths.get(position));
								shareImage(mmFile);
							}
						}, 7).show();
				return true;
			}
		});

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pull-to-refresh is enabled only when item 0 is first visible and its top sits at
				// or below the top padding, i.e. the grid is fully scrolled up, and manage mode is
				// off; at the top in manage mode the current setting is left unchanged. An empty
				// grid disables it.
				if (gridView.getChildCount() > 0) {
					if (gridView.getFirstVisiblePosition() == 0 && gridView.getChildAt(0).getTop() >= gridView.getPaddingTop()) {
						if (!editMode) {
							refreshLayout.setEnabled(true);
						}
					} else {
						refreshLayout.setEnabled(false);
					}
				} else {
					refreshLayout.setEnabled(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (parentActivity != null) {
					// The back-to-top view appears once the first visible index reaches 6: index 5
					// hides it, index 6 shows it.
					if (firstVisibleItem < 6) {
						parentActivity.backTopView.setVisibility(View.GONE);
					} else {
						parentActivity.backTopView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Parses a cached name of the form prefix@%key.gif: every '.gif' is removed, the name is split
	 * on '@%', and only an exact two-part split yields [key, imageStore.getEmojiUrl(key)]. For
	 * '/x/abc@%cat.gif' the parts are 'abc' and 'cat', giving ['cat', url]. A null or empty path,
	 * a name without the separator, or 'abc@%' (split drops the trailing empty part) returns an
	 * empty list.
	 */
	public List<String> getEmojiPair(String imagePath) {
		List<String> pair = new ArrayList<>();
		if (!TextUtils.isEmpty(imagePath)) {
			String targetName = new File(imagePath).getName().replace(".gif", "");
			String[] split = targetName.split("@%");
			if (split.length == 2) {
				String key2 = split[1];
				String thumbnailUrl = imageStore.getEmojiUrl(key2);
				pair.add(split[1]);
				pair.add(thumbnailUrl);
			}
		}
		return pair;
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// Scans and sorts off the main thread, then posts the list swap and the manage-mode reset
		// through handler, so the adapter's list is replaced on the handler's thread.
		ThreadPools.getShortPool().execute(new Runnable() {
			@Override
			public void run() {
				final List<String> freshPaths = new ArrayList<>();
				File emojiCacheDir = new File(Environment.getExternalStorageDirectory(), "/imageCache2/emoji");
				List<File> timeSortedFiles = FileUtils.listFiles(emojiCacheDir.getAbsolutePath());
				// Newest modification time first: left goes first when it is newer. For example
				// left=2000, right=1000 gives rtime-ltime=-1000, so -1. Equal times return 0.
				Collections.sort(timeSortedFiles, new Comparator() {

					@Override
					public int compare(Object lhs, Object rhs) {
						return compareByModified((File) lhs, (File) rhs);
					}

					public int compareByModified(File left, File right) {

						int ret = 0;
						long ltime = left.lastModified();
						long rtime = right.lastModified();
						if (rtime - ltime < 0) {
							ret = -1;
						} else if (rtime != ltime) {
							ret = 1;
						}
						return ret;
					}
				});

				for (File file : timeSortedFiles) {
					freshPaths.add(file.getAbsolutePath());
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The contents are replaced rather than the field reassigned, keeping the
						// same instance that was passed to initAdapter.
						imagePaths.clear();
						imagePaths.addAll(freshPaths);
						SosoCheckAllActivity parentActivity = (SosoCheckAllActivity) getActivity();
						if (parentActivity != null) {

							// A refresh ends manage mode on both sides: the host's inManageMode
							// flag and this editMode.
							parentActivity.inManageMode = false;
						}

						editMode = false;
						refreshLayout.setRefreshing(false);
						imageAdapter.notifyDataSetChanged();
						if (imagePaths.size() == 0) {
							emptyView.setVisibility(View.VISIBLE);
						} else {
							emptyView.setVisibility(View.GONE);
						}
					}
				});
			}
		});
	}

	public void shareToApp(final File mFile, final String componentName) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		// NEW_TASK is needed because the intent is started from the application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType("image/*");
		Uri uri = Uri.fromFile(mFile);

		PackageManager packageManager = MoApplication.getInstance().getPackageManager();
		List<ResolveInfo> resInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (!resInfo.isEmpty()) {
			boolean flag = false;
			for (ResolveInfo resolveInfo : resInfo) {
				ActivityInfo activityInfo = resolveInfo.activityInfo;
				String qqQzoneName = activityInfo.name;
				if (qqQzoneName.contains(componentName)) {
					flag = true;
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					intent.setPackage(resolveInfo.activityInfo.packageName);
					intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
					break;
				}
			}
			if (!flag) {
				return;
			}
			MoApplication.getInstance().startActivity(intent);
		}
	}

	private static String buildTransactionId(String type) {
		// Appends the current epoch milliseconds to type, so 'img' gives 'img' followed by the
		// millisecond digits; a null type gives the digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public void sendEmojiToWeChat(File index, String filterType) {

		// A missing file does nothing. A file BitmapFactory cannot decode gets a toast and is
		// deleted. Otherwise the decoded bitmap only supplies the 50x50 thumbnail, the emoji
		// itself is sent by path, and the request goes out through the host activity's wxApi.
		if (index.exists()) {

			Bitmap mBitmap = BitmapFactory.decodeFile(index.toString());
			if (mBitmap == null) {
				Toast toast = Toast.makeText(context, "图片损坏", Toast.LENGTH_SHORT);
				VdsAgent.showToast(toast);

				index.delete();
				return;
			} else {

				WXEmojiObject emoji = new WXEmojiObject();
				emoji.setEmojiPath(index.getAbsolutePath());
				// 初始化WXMediaMessage对象
				WXMediaMessage msg = new WXMediaMessage(emoji);
				// 赋值WXEmojiObject对象
				msg.mediaObject = emoji;
				// 设置缩略图
				Bitmap resized = Bitmap.createScaledBitmap(mBitmap, 50, 50, true);
				msg.setThumbImage(resized);

				// 构造一个Req
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;// 发送对象 微信好友。
				req.transaction = buildTransactionId(filterType); // transaction字段用于唯一标识一个请求
				// 调用api接口发送数据到微信
				SosoCheckAllActivity parentActivity = (SosoCheckAllActivity) getActivity();
				parentActivity.wxApi.sendReq(req);
			}
		}
	}

	// 滑到顶端
	@Subscribe
	public void backTopEvent(BackTopEvent event) {
		// Posted by the host to bring the grid back to its first item.
		gridView.smoothScrollToPosition(0);
	}

	// 处理管理模式相关事件
	@Subscribe
	public void clearEmojiEvent(ClearEmojiEvent event) {
		// Codes: 1 leaves manage mode, 2 enters it, 3 toggles select-all, 4 opens the delete
		// confirmation, 5 opens the detail page for the first selected item; other codes are
		// ignored. Host buttons are updated only while the fragment is attached.
		SosoCheckAllActivity fatherActivity=(SosoCheckAllActivity)getActivity();
		switch (event.code) {
			case 1:
				if (fatherActivity != null) {
					fatherActivity.updateShowButton(1);
					fatherActivity.updateDeleteButton(1);
				}

				// Leaving manage mode re-enables pull-to-refresh and drops the selection; the
				// rebind hides every checkmark.
				refreshLayout.setEnabled(true);
				editMode = false;
				selectedPaths.clear();
				imageAdapter.notifyDataSetChanged();
				break;
			case 2:
				if (fatherActivity != null) {
					fatherActivity.updateShowButton(1);
					fatherActivity.updateDeleteButton(1);
				}
				// Refresh stays off while selecting, because a refresh resets editMode and
				// replaces imagePaths.
				refreshLayout.setEnabled(false);
				editMode = true; // 进入编辑模式
				selectedPaths.clear();
				imageAdapter.notifyDataSetChanged();
				break;
			case 3:
				// Select-all toggle: when the counts already match everything is deselected,
				// otherwise every path is selected. With an empty grid both sizes are 0, so the
				// deselect branch runs and both buttons get state 1.
				if (selectedPaths.size() == imagePaths.size()) {
					selectedPaths.clear();
					imageAdapter.notifyDataSetChanged();
					if (fatherActivity != null) {
						fatherActivity.updateShowButton(1);
						fatherActivity.updateDeleteButton(1);
					}
				} else {
					selectedPaths.clear();
					selectedPaths.addAll(imagePaths);
					imageAdapter.notifyDataSetChanged();
					if (fatherActivity != null) {
						// Same rule as a tap: the show button is 2 only for a single item with a
						// parseable pair, and delete is 2 whenever anything is selected.
						if (imagePaths.size() != 1) {
							fatherActivity.updateShowButton(1);
						} else {
							List<String> emojiPair = getEmojiPair(selectedPaths.get(0));
							if (emojiPair.size() == 2) {
								fatherActivity.updateShowButton(2);
							} else {
								fatherActivity.updateShowButton(1);
							}
						}
						if (imagePaths.size() == 0) {
							fatherActivity.updateDeleteButton(1);
						} else {
							fatherActivity.updateDeleteButton(2);
						}
					}
				}
				break;
			case 4:
				showClearDialog();
				// Refresh is re-enabled as soon as the dialog is shown, before the user answers
				// it.
				refreshLayout.setEnabled(true);
				break;
			case 5:
				refreshLayout.setEnabled(false);
				// The first path is read before the selection is cleared below. With nothing
				// selected onlyname stays empty, getEmojiPair returns an empty list and no page
				// opens.
				String onlyname = "";
				if (selectedPaths.size() > 0) {
					onlyname = selectedPaths.get(0);
				}
				editMode = false;
				selectedPaths.clear();
				imageAdapter.notifyDataSetChanged();
				List<String> emojiPair = getEmojiPair(onlyname);
				if (emojiPair.size() == 2) {
					Intent intent = new Intent(getActivity(), SosoEmojiCheckDetailActivity.class);
					// The title is the key parsed from the file name, and the URL is what
					// imageStore maps that key to.
					intent.putExtra("soso_emoji_title", emojiPair.get(0));
					intent.putExtra("soso_emoji_url", emojiPair.get(1));
					startActivity(intent);
				}
				break;

			default:
				break;
		}
	}


	@Override
	public View createView() {
		// Inflated with the application context and no parent; refreshLayout, gridView and
		// emptyView found here are used by loadData and every listener.
		View view = View.inflate(MoApplication.getInstance(), R.layout.activity_new_emoji_coord_detail, null);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.coord_refresh);
		gridView = (GridView) view.findViewById(R.id.gv_check_hot_emoji);
		emptyView = (RelativeLayout) view.findViewById(R.id.rl_dont_moji);
		loadingDialog = new LoadingDialog(getActivity());
		return view;
	}

	@Override
	public void loadData() {
		imageStore = new MagicStickDao(MoApplication.getInstance());
		imagePaths = new ArrayList<>();
		// Registered here and unregistered in onDestroy; BackTopEvent and ClearEmojiEvent are
		// delivered through it.
		EventBus.getDefault().register(this);
		editMode = false;
		selectedPaths = new ArrayList<>();
		parentActivity = (SosoCheckAllActivity) getActivity();

		refreshLayout.setOnRefreshListener(this);

		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);

		popupMenu = new ShareDialog2(MoApplication.getInstance()).createDialog();
		// Initial scan: same directory and the same newest-first comparator as onRefresh, but it
		// fills imagePaths directly before any adapter exists.
		ThreadPools.getShortPool().execute(new Runnable() {
			@Override
			public void run() {
				File emojiCacheDir = new File(Environment.getExternalStorageDirectory(), "/imageCache2/emoji");
				List<File> timeSortedFiles = FileUtils.listFiles(emojiCacheDir.getAbsolutePath());
				Collections.sort(timeSortedFiles, new Comparator() {

					@Override
					public int compare(Object lhs, Object rhs) {
						return compareByModified((File) lhs, (File) rhs);
					}

					public int compareByModified(File left, File right) {

						int ret = 0;
						long ltime = left.lastModified();
						long rtime = right.lastModified();
						if (rtime - ltime < 0) {
							ret = -1;
						} else if (rtime != ltime) {
							ret = 1;
						}
						return ret;
					}
				});

				for (File file : timeSortedFiles) {
					imagePaths.add(file.getAbsolutePath());
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// imageAdapter is first assigned here. Refresh and ClearEmojiEvent handlers
						// that call notifyDataSetChanged rely on this having run.
						initAdapter(CheckEmojiLocalFragment.this.imagePaths);
						gridView.setAdapter(imageAdapter);
						if (CheckEmojiLocalFragment.this.imagePaths.size() == 0) {
							emptyView.setVisibility(View.VISIBLE);
						} else {
							emptyView.setVisibility(View.GONE);
						}
					}
				});
			}
		});

		setListeners();
	}


	public void showClearDialog() {
		// On confirm only the paths in selectedPaths are deleted, both from storage and from the
		// grid.
		final PermissionDialog2 dialog = new PermissionDialog2(getActivity());
		dialog.showFullWidth();
		dialog.btnOk.setTextColor(Color.parseColor("#f6350e"));
		dialog.setTexts("清空表情记录", "是否清空所有表情记录?", "清空", "取消");
		dialog.setButtonListeners(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				List<String> needRemovedList = new ArrayList<>();
				// Copied because selectedPaths is cleared just below while the delete thread is
				// still iterating its own list.
				needRemovedList.addAll(selectedPaths);

				DeleteFilesThread deleteFilesThread = new DeleteFilesThread(needRemovedList);
				deleteFilesThread.start();

				editMode = false;
				selectedPaths.clear();
				// The grid is updated at once, without waiting for the background deletes to
				// finish.
				imagePaths.removeAll(needRemovedList);
				imageAdapter.notifyDataSetChanged();
				if (imagePaths.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
				}
				SosoCheckAllActivity parentActivity = (SosoCheckAllActivity) getActivity();
				if (parentActivity != null) {
					parentActivity.exitManageMode();
				}
				dialog.dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Cancel leaves manage mode without deleting; the selection is cleared again when
				// manage mode is next entered (code 2).
				SosoCheckAllActivity parentActivity = (SosoCheckAllActivity) getActivity();
				if (parentActivity != null) {
					parentActivity.exitManageMode();
				}
				editMode = false;
				imageAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Deletes each listed path that still exists, on its own thread; the boolean result of each
	 * delete is not checked.
	 */
	private class DeleteFilesThread extends Thread {

		List<String> paths;

		public DeleteFilesThread(List<String> paths) {
			this.paths = paths;
		}

		@Override
		public void run() {
			super.run();
			for (String path : paths) {
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}


	class QqShareListener implements IUiListener {

		@Override
		public void onComplete(Object o) {

		}

		@Override
		public void onError(UiError uiError) {
			String string = uiError.errorMessage;
			if (string.contains("低版本手Q不支持该项功能")) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(MoApplication.getInstance(), "QQ版本过低或尚未安装", Toast.LENGTH_SHORT);
						VdsAgent.showToast(toast);
					}
				});
			}
		}

		@Override
		public void onCancel() {

		}
	}
}
