/*
 * Lists QQ-related cache locations on external storage with their sizes, then deletes the ones the
 * user leaves checked. initViews measures thirteen fixed locations on the calling thread, and
 * scanTask measures more on the short pool and appends them through handler. Each non-empty
 * location is one row, held at the same index in items, sizes and files, and totalSize sums them.
 * Tapping a row or its check image toggles its index in selectedPositions, which holds the rows to
 * keep. The clean button deletes the files of every other row on a new thread, schedules their
 * dismiss animations and animates the total down, and onDismiss then drops those rows and marks
 * every survivor as kept.
 */
package com.zalvadex.magicstick.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dto.bean.DeleteBean;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.ThreadPools;
import com.zalvadex.magicstick.utils.listviewdeleteanimation.DismissCallback;
import com.zalvadex.magicstick.utils.listviewdeleteanimation.FlingDismissListener;
import com.zalvadex.magicstick.utils.listviewdeleteanimation.ListViewWrapper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * QQ缓存清理页面
 */
public class DeleteQQCacheActivity extends BaseActivity implements DismissCallback{

	private ListView listView;
	private TextView sizeText;
	private TextView unitText;
	private Button cleanButton;
	private CacheAdapter adapter;
	private List<DeleteBean> items;
	/**
	 * Built with the activity, so its posts run on the thread that created the activity; scanTask
	 * uses it to change the shared lists and views from there.
	 */
	private Handler handler = new Handler();
	/**
	 * Created in initViews around listView, so listView must already have been found by initData.
	 */
	private FlingDismissListener dismissListener;
	/**
	 * Indexes of rows the user has toggled to keep; every row whose index is absent gets cleaned.
	 * It starts empty, so by default every row is cleaned.
	 */
	private List<Integer> selectedPositions;
	/**
	 * Set by onDismiss; from then on getView draws every check image in the select_app_null style.
	 */
	private boolean dismissed;
	/**
	 * Bytes per row, index-aligned with items and files until a clean: onClick removes the cleaned
	 * entries here first, and onDismiss removes the matching items and files afterwards.
	 */
	private List<Long> sizes;
	/**
	 * Sum over all scanned locations, zero-size ones adding nothing; after a clean that has files
	 * to delete it is replaced by selectedSize.
	 */
	private long totalSize;
	/**
	 * Per row, what to delete: a one-element list with the directory, or for the update row the
	 * list of matching apk files.
	 */
	private ArrayList<List<File>> files;
	/**
	 * Used only for the animated number during a clean; the static labels go through formatSize.
	 */
	private DecimalFormat sizeFormat;
	/**
	 * Sum of sizes for the kept rows, set in onClick and shown again by onDismiss.
	 */
	private long selectedSize;
	/**
	 * Saved in initData so onDismiss can restore it after onClick has set the divider to null for
	 * the animation.
	 */
	private Drawable divider;
	private RelativeLayout noFileLayout;
	private RelativeLayout noUpdateLayout;
	private LinearLayout fileLayout;

	/**
	 * Scans four more directories off the UI thread after initViews has attached the adapter. It
	 * collects into local lists, then through handler appends them to the same lists, adds to
	 * totalSize and refreshes the total and the list.
	 */
	Runnable scanTask = new Runnable() {

		@Override
		public void run() {
			final List<Long> scannedSizes = new ArrayList<Long>();
			final List<DeleteBean> scannedItems = new ArrayList<DeleteBean>();
			final List<List<File>> scannedFiles = new ArrayList<List<File>>();
			// Rows are gathered in locals here so the pool thread does not touch the lists the
			// adapter reads; only the posted runnable changes them.
			long scannedTotal = 0;
			// 扫描QQ遗留缓存目录
			File earlyFile = new File(Environment.getExternalStorageDirectory()
					+ "/Tencent/MobileQQ/early");
			long size = AndroidUtils.getDirSize(earlyFile);
			scannedTotal = scannedTotal + size;
			String length = formatSize(size);
			DeleteBean bean = new DeleteBean("QQ遗留缓存文件", "清理后不影响使用",
					length);
			// Only a non-zero size adds a row, and it is added to all three lists together so
			// their indexes stay aligned.
			if (size != 0) {
				scannedSizes.add(size);
				scannedItems.add(bean);
				scannedFiles.add(Arrays.asList(earlyFile));
			}
			// 扫描QQ热图缓存目录
			File hotpicFile = new File(Environment.getExternalStorageDirectory()
					+ "/Tencent/MobileQQ/hotpic");
			long size2 = AndroidUtils.getDirSize(hotpicFile);
			scannedTotal = scannedTotal + size2;
			String length2 = formatSize(size2);
			DeleteBean bean2 = new DeleteBean("QQ热图缓存文件", "清理后不影响使用",
					length2);
			if (size2 != 0) {
				scannedSizes.add(size2);
				scannedItems.add(bean2);
				scannedFiles.add(Arrays.asList(hotpicFile));
			}
			// 扫描QQ更新文件
			File newApkFile = new File(Environment.getExternalStorageDirectory()
					+ "/Tencent/.qqdownload/newApkDir");
			// Only long-named apk files count here, and together they are this row's files entry.
			List<File> fileList = listApkFiles(newApkFile);
			// Summed from each listed apk instead of the whole directory, because only those apk
			// files are deleted for this row.
			long newApkSize = 0;
			for (File file : fileList) {
				newApkSize = newApkSize + file.length();
			}
			scannedTotal = scannedTotal + newApkSize;
			String length3 = formatSize(newApkSize);
			DeleteBean bean3 = new DeleteBean("QQ更新apk包", "清理后不影响使用",
					length3);
			if (newApkSize != 0) {
				scannedSizes.add(newApkSize);
				scannedItems.add(bean3);
				scannedFiles.add(fileList);
			}
			// 扫描QQ部落缓存网页
			File jsonFile = new File(Environment.getExternalStorageDirectory()
					+ "/Tencent/MobileQQ/qbiz");
			long jsonSize = AndroidUtils.getDirSize(jsonFile);
			scannedTotal = scannedTotal + jsonSize;
			String jsonLength = formatSize(jsonSize);
			DeleteBean jsonbean = new DeleteBean("腾讯新闻QQ部落缓存网页",
					"清理后不影响使用", jsonLength);
			if (jsonSize != 0) {
				scannedSizes.add(jsonSize);
				scannedItems.add(jsonbean);
				scannedFiles.add(Arrays.asList(jsonFile));
			}

			final long scannedBytes = scannedTotal;
			handler.post(new Runnable() {
				@Override
				public void run() {
					sizes.addAll(scannedSizes);
					items.addAll(scannedItems);
					files.addAll(scannedFiles);
					// Adds onto the total from initViews; the appended rows get no entry in
					// selectedPositions, so they are cleaned by default.
					totalSize = totalSize + scannedBytes;
					String length = formatSize(totalSize);
					// formatSize ends in a two-letter unit, so for "12.3MB" the number view gets
					// "12.3" and the unit view "MB".
					sizeText.setText(length.substring(0, length.length() - 2));
					unitText.setText(length.substring(length.length() - 2,
							length.length()));
					adapter.notifyDataSetChanged();
				}
			});
		}
	};

	@Override
	protected void initData() {
		// 复写方法，添加自己的布局
		addContentView(R.layout.activity_delete_qq_cache);
		// 初始化头部
		setTitle2("QQ缓存清理");
		// All view lookups live here; initViews uses listView, the layouts and the button, so it
		// depends on this having run first.
		this.listView = (ListView) findViewById(R.id.lv_delete_cache);
		this.cleanButton = (Button) findViewById(R.id.btn_clean);
		this.sizeText = (TextView) findViewById(R.id.tv_length);
		unitText = (TextView) this.findViewById(R.id.tv_unit);
		this.noFileLayout = (RelativeLayout) findViewById(R.id.tv_no_file);
		this.noUpdateLayout = (RelativeLayout) findViewById(R.id.rl_no_update_qq);
		this.fileLayout = (LinearLayout) findViewById(R.id.ll_delete_file);
		// Kept so the divider can be put back once a clean's dismiss animation ends.
		divider = this.listView.getDivider();
		this.fileLayout.setVisibility(View.VISIBLE);
		this.noFileLayout.setVisibility(View.GONE);

	}

	@Override
	protected void initListeners() {
		// 点击清理按钮
		this.cleanButton.setOnClickListener(this);
		// Row taps toggle the same selectedPositions entry as the check image in getView.
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// The tag is the ViewHolder set in getView.
				ViewHolder holder = (ViewHolder) view.getTag();
				if (!selectedPositions.contains(position)) {
					holder.checkImage
							.setImageResource(R.drawable.icon_wechat_clean_checkbox);
					// Adding the index marks the row as kept, so the next clean leaves it alone.
					selectedPositions.add(position);
				} else {
					holder.checkImage
							.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
					// Integer.valueOf makes this remove(Object), dropping the value; remove(int)
					// would drop whatever sits at that index.
					selectedPositions.remove(Integer.valueOf(position));
				}
			}
		});
	}

	@Override
	public void onDismiss(ViewGroup listView, FlingDismissListener.DismissedItem[] dismissedItems) {
		// 从Item移除
		dismissed = true;
		//恢复listview的分割线
		this.listView.setDivider(divider);
		this.listView.setDividerHeight(1);
		//在item移除后 先移除item
		for(int positon = items.size() - 1 ; positon >= 0 ; positon--){
			if(!selectedPositions.contains(positon)){
				//就把item从items中移除
				items.remove(positon);
				files.remove(positon);
			}
		}
		//将指定的位置全部移除
		selectedPositions.clear();
		// The survivors now sit at 0..n-1 and all are marked kept, so a repeated call removes
		// nothing and a later clean deletes only rows the user toggles off.
		for(int positon = 0 ; positon < items.size(); positon++){
			selectedPositions.add(positon);
		}
		//移除之后应该刷新主界面的list listView
		adapter.notifyDataSetChanged();
		// selectedSize was summed in onClick from the sizes left after trimming, so it matches the
		// rows still listed.
		String length = formatSize(selectedSize);
		this.sizeText.setText(length.substring(0, length.length() - 2));
		this.unitText.setText(length.substring(length.length() - 2,
				length.length()));
		//显示清理完成
		if(this.selectedSize == 0){
			// A zero remainder means every row was cleaned.
			this.cleanButton.setText("清理完毕");
		}else{
			this.cleanButton.setText("清理");
		}
	}

	@Override
	protected void initViews() {
		// Resets every shared list and flag before the synchronous scan fills them.
		dismissed = false;
		items = new ArrayList<DeleteBean>();
		// 默认选中的item数组
		selectedPositions = new ArrayList<Integer>();
		// 记录文件大小
		sizes = new ArrayList<Long>();
		files = new ArrayList<List<File>>();
		totalSize = 0;
		// Needs the listView found in initData.
		dismissListener = new FlingDismissListener(new ListViewWrapper(
				listView), this);
		sizeFormat = new DecimalFormat("##0.0");

		// 用户头像
		File jsonFile = new File(Environment.getExternalStorageDirectory()
				+ "/Tencent/MobileQQ/head/_hd");
		long jsonSize = AndroidUtils.getDirSize(jsonFile);
		totalSize = totalSize + jsonSize;
		String jsonLength = formatSize(jsonSize);
		LogUtils.debug("cleaner", "" + jsonFile.length());
		DeleteBean jsonbean = new DeleteBean("用户头像", "清理后不影响使用", jsonLength);
		// As in scanTask, a zero size adds no row, keeping items, sizes and files aligned.
		if (jsonSize != 0) {
			sizes.add(jsonSize);
			items.add(jsonbean);
			files.add(Arrays.asList(jsonFile));
		}
		// 扫描红包图片文件
		File redPacketFile = new File(Environment.getExternalStorageDirectory()
				+ "/Tencent/QWallet");
		long jsonSize3 = AndroidUtils.getDirSize(redPacketFile);
		String jsonLength3 = formatSize(jsonSize3);
		DeleteBean jsonbean3 = new DeleteBean("红包图片缓存", "清理后不影响使用", jsonLength3);
		totalSize = totalSize + jsonSize3;
		if (jsonSize3 != 0) {
			sizes.add(jsonSize3);
			items.add(jsonbean3);
			files.add(Arrays.asList(redPacketFile));
		}
		// QQ下载缓存
		File qqApkFile = new File(
				Environment.getExternalStorageDirectory()
						+ "/Tencent/TMAssistantSDK/Download/com.tencent.mobileqq");
		long qqApkSize = AndroidUtils.getDirSize(qqApkFile);
		totalSize = totalSize + qqApkSize;
		String qqApkLength = formatSize(qqApkSize);
		DeleteBean qqApkBean = new DeleteBean("QQ下载缓存", "清理后不影响使用", qqApkLength);
		if (qqApkSize != 0) {
			sizes.add(qqApkSize);
			items.add(qqApkBean);
			files.add(Arrays.asList(qqApkFile));
		}
		// 图片缩略图
		File thumbnailsFile = new File(
				Environment.getExternalStorageDirectory()
						+ "/Tencent/QQfile_recv/.thumbnails");
		long thumbnailsFileSize = AndroidUtils.getDirSize(thumbnailsFile);
		totalSize = totalSize + thumbnailsFileSize;
		String thumbnailsFileLength = formatSize(thumbnailsFileSize);
		DeleteBean thumbnailsFileBean = new DeleteBean("图片缩略图", "清理后不影响使用",
				thumbnailsFileLength);
		if (thumbnailsFileSize != 0) {
			sizes.add(thumbnailsFileSize);
			items.add(thumbnailsFileBean);
			files.add(Arrays.asList(thumbnailsFile));
		}
		// QQ下载的安装包
		File qqDownApkFile = new File(
				Environment.getExternalStorageDirectory()
						+ "/Tencent/MobileQQ/ArkApp/Install");
		long qqDownApkSize = AndroidUtils.getDirSize(qqDownApkFile);
		totalSize = totalSize + qqDownApkSize;
		String qqDownApkLength = formatSize(qqDownApkSize);
		DeleteBean qqDownApkBean = new DeleteBean("QQ下载的安装包", "清理后不影响使用",
				qqDownApkLength);
		if (qqDownApkSize != 0) {
			sizes.add(qqDownApkSize);
			items.add(qqDownApkBean);
			files.add(Arrays.asList(qqDownApkFile));
		}
		// 登录日志
		File loginLogFile = new File(Environment.getExternalStorageDirectory()
				+ "/Tencent/wtlogin");
		long loginLogSize = AndroidUtils.getDirSize(loginLogFile);
		totalSize = totalSize + loginLogSize;
		String loginLogLength = formatSize(loginLogSize);
		DeleteBean loginLogBean = new DeleteBean("登录日志", "清理后不影响使用",
				loginLogLength);
		if (loginLogSize != 0) {
			sizes.add(loginLogSize);
			items.add(loginLogBean);
			files.add(Arrays.asList(loginLogFile));
		}
		// 网页缓存
		File webViewCacheFile = new File(
				Environment.getExternalStorageDirectory()
						+ "/Tencent/MicroMsg/WebviewCache");
		long webViewCacheSize = AndroidUtils.getDirSize(webViewCacheFile);
		totalSize = totalSize + webViewCacheSize;
		String webViewCacheLength = formatSize(webViewCacheSize);
		DeleteBean webViewCacheBean = new DeleteBean("网页缓存", "清理后不影响使用",
				webViewCacheLength);
		if (webViewCacheSize != 0) {
			sizes.add(webViewCacheSize);
			items.add(webViewCacheBean);
			files.add(Arrays.asList(webViewCacheFile));
		}
		// 个人签名版
		File signFile = new File(Environment.getExternalStorageDirectory()
				+ "/Tencent/MobileQQ/.signatureTemplate");
		long signFileSize = AndroidUtils.getDirSize(signFile);
		totalSize = totalSize + signFileSize;
		String signFileLength = formatSize(signFileSize);
		DeleteBean signFileBean = new DeleteBean("个人签名版", "清理后不影响使用",
				signFileLength);
		if (signFileSize != 0) {
			sizes.add(signFileSize);
			items.add(signFileBean);
			files.add(Arrays.asList(signFile));
		}
		// 日志文件
		File logFile = new File(
				Environment.getExternalStorageDirectory()
						+ "/Android/data/com.tencent.mobileqq/files/tbslog");
		long logFileSize = AndroidUtils.getDirSize(logFile);
		totalSize = totalSize + logFileSize;
		String logFileLenght = formatSize(logFileSize);
		DeleteBean logFileBean = new DeleteBean("日志文件", "清理后不影响使用",
				logFileLenght);
		if (logFileSize != 0) {
			sizes.add(logFileSize);
			items.add(logFileBean);
			files.add(Arrays.asList(logFile));
		}
		// 配置缓存文件
		File settingFile = new File(
				Environment.getExternalStorageDirectory()
						+ "/Tencent/MobileQQ/WebViewCheck");
		long settingFileSize = AndroidUtils.getDirSize(settingFile);
		totalSize = totalSize + settingFileSize;
		String settingFileLength = formatSize(settingFileSize);
		DeleteBean settingFileBean = new DeleteBean("配置缓存", "清理后不影响使用",
				settingFileLength);
		if (settingFileSize != 0) {
			sizes.add(settingFileSize);
			items.add(settingFileBean);
			files.add(Arrays.asList(settingFile));
		}
		// 服务器地址和wifi缓存
		File wifiFile = new File(
				Environment.getExternalStorageDirectory()
						+ "/Tencent/MobileQQ/data");
		long wifiFileSize = AndroidUtils.getDirSize(wifiFile);
		totalSize = totalSize + wifiFileSize;
		String wifiFileLength = formatSize(wifiFileSize);
		DeleteBean wifiFileBean = new DeleteBean("服务器地址和wifi账号缓存", "清理后不影响使用",
				wifiFileLength);
		if (wifiFileSize != 0) {
			sizes.add(wifiFileSize);
			items.add(wifiFileBean);
			files.add(Arrays.asList(wifiFile));
		}
		// 头像挂件缓存
		File avataFile = new File(
				Environment.getExternalStorageDirectory()
						+ "/Tencent/MobileQQ/.pendant");
		long avataFileSize = AndroidUtils.getDirSize(avataFile);
		totalSize = totalSize + avataFileSize;
		String avataFileLength = formatSize(avataFileSize);
		DeleteBean avataFileBean = new DeleteBean("头像挂件缓存", "清理后不影响使用",
				avataFileLength);
		if (avataFileSize != 0) {
			sizes.add(avataFileSize);
			items.add(avataFileBean);
			files.add(Arrays.asList(avataFile));
		}
		// 应用中心图片缓存
		File applicationFile = new File(
				Environment.getExternalStorageDirectory()
						+ "/Tencent/qzone/.appcenterimgcache");
		long applicationFileSize = AndroidUtils.getDirSize(applicationFile);
		totalSize = totalSize + applicationFileSize;
		String applicationFileLength = formatSize(applicationFileSize);
		DeleteBean applicationFileBean = new DeleteBean("应用中心图片缓存",
				"清理后不影响使用", applicationFileLength);
		if (applicationFileSize != 0) {
			sizes.add(applicationFileSize);
			items.add(applicationFileBean);
			files.add(Arrays.asList(applicationFile));
		}

		//数据加载后根据是否安装QQ显示隐藏控件
		if(AndroidUtils.getLauncherActivity("com.tencent.mobileqq", MoApplication.getInstance()) == null){
			//没有安装QQ
			this.noUpdateLayout.setVisibility(View.VISIBLE);
			// When QQ's launcher activity is not found, no adapter is set and scanTask is not
			// queued, so the list stays empty and the clean button is hidden.
			this.noFileLayout.setVisibility(View.GONE);
			this.cleanButton.setVisibility(View.GONE);
		}else{
			// This check sees only the synchronous rows; rows scanTask adds later update the size
			// text and the list but not these visibilities or the button text.
			if(totalSize == 0){
				this.fileLayout.setVisibility(View.GONE);
				this.noFileLayout.setVisibility(View.VISIBLE);
				this.cleanButton.setText("无需清理");
			}else{
				this.fileLayout.setVisibility(View.VISIBLE);
				this.noFileLayout.setVisibility(View.GONE);
				this.cleanButton.setText("清理");
			}
			String length = formatSize(totalSize);
			sizeText.setText(length.substring(0, length.length() - 2));
			unitText.setText(length.substring(length.length() - 2,
					length.length()));
			// The adapter keeps the same items list object, so later appends and removals appear
			// after notifyDataSetChanged.
			adapter = new CacheAdapter(items);
			listView.setAdapter(adapter);
			// Queued only after the adapter exists, because the update it posts calls
			// adapter.notifyDataSetChanged.
			ThreadPools.getShortPool().execute(scanTask);
		}
		
	}
	
	/**
	 * Picks a unit by byte range with one decimal: 512000 bytes gives 0.49 and "0.5MB", 5242880
	 * gives "5.0MB", and 2147483648 gives "2.0GB"; the terabyte bound uses 1024L because 1024 to
	 * the fourth power overflows int.
	 */
	public String formatSize(long size) {
		DecimalFormat decimalFormat = new DecimalFormat("#0.0");
		String fileSizeString = "0.0MB";
		if (size == 0) {
			fileSizeString = "0.0MB";
		} else if (size < 1024) {
			// Any size from 1 to 1023 bytes shows as "0.1MB", so a non-empty row never reads as
			// zero.
			fileSizeString = "0.1MB";
		} else if (size < 1024 * 1024) {
			// 小于1MB
			float size2 = (float) size / 1024f / 1024f;
			// Sizes under about 102 KB would round to 0.0, so they are raised to "0.1MB"; 51200
			// bytes gives 0.049 and takes this branch.
			if (size2 < 0.1) {
				fileSizeString = "0.1MB";
			} else {
				fileSizeString = decimalFormat.format(size2) + "MB";
			}
		} else if (size < 1024 * 1024 * 1024) {
			// 小于1GB
			fileSizeString = decimalFormat.format((float) size / 1024f / 1024f)
					+ "MB";
		} else if (size < 1024L * 1024 * 1024 * 1024) {
			// 小于1TB
			fileSizeString = decimalFormat.format((float) size / 1024f / 1024f
					/ 1024f)
					+ "GB";
		} else {
			fileSizeString = "size: error";
		}
		return fileSizeString;
	}

	/**
	 * Collects only the direct child files of the directory that end in ".apk" and have names
	 * longer than fifteen characters; it returns an empty list when there are none.
	 */
	public List<File> listApkFiles(File filePath) {
		List<File> fileList = new ArrayList<File>();
		// listFiles returns null when the path is not a directory or cannot be read, which leaves
		// the list empty.
		File[] files = filePath.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (!file.isDirectory() && file.getName().endsWith(".apk")) {
					// A name such as "mobileqq.apk" (12 characters) is skipped; one of 16 or more
					// characters is kept.
					if (!(file.getName().length() <= 15)) {
						// 只收集文件名长度大于15的apk
						fileList.add(file);
					}
				}
			}
		}
		return fileList;
	}

	class CacheAdapter extends BaseAdapter {

		private final List<DeleteBean> items;

		/**
		 * Stores the activity's list itself, so removals in onDismiss and appends from scanTask
		 * are what getCount and getView see.
		 */
		public CacheAdapter(List<DeleteBean> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// The click handlers in this class work from the position and the view tag, not from
			// these values.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated and its holder cached as the tag; a recycled view reuses
			// its holder.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = View.inflate(DeleteQQCacheActivity.this,
						R.layout.item_delete_cache, null);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.lengthText = (TextView) convertView
						.findViewById(R.id.tv_length);
				holder.checkImage = (ImageView) convertView
						.findViewById(R.id.iv_click);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final DeleteBean deleteBean = items.get(position);
			holder.titleText.setText(deleteBean.title);
			holder.contentText.setText(deleteBean.content);
			holder.lengthText.setText(deleteBean.length);
			final ViewHolder viewHolder = holder;
			// The listener is replaced on every bind, so a recycled view always toggles the
			// position it currently shows.
			holder.checkImage.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View view) {
					VdsAgent.onClick(this, view);
					// Same toggle as the row click, but using the select_app icons that getView
					// uses when it redraws.
					if (!selectedPositions.contains(position)) {
						viewHolder.checkImage
								.setImageResource(R.drawable.select_app_null);
						selectedPositions.add(position);
					} else {
						viewHolder.checkImage
								.setImageResource(R.drawable.select_app_sure);
						selectedPositions.remove(Integer.valueOf(position));
					}
				}
			});
			// 根据是否选中设置图标
			if (selectedPositions.contains(position)) {
				holder.checkImage
						.setImageResource(R.drawable.select_app_null);
			} else {
				holder.checkImage
						.setImageResource(R.drawable.select_app_sure);
			}
			//判断是否是dismiss动画执行效果
			if(dismissed){
				//dismissed为true的时候，统一显示默认图标
				holder.checkImage.setImageResource(R.drawable.select_app_null);
			}
			// After a clean the dismissed flag overrides the icon above, matching onDismiss
			// marking every survivor as kept.
			return convertView;
		}
	}

	/**
	 * Cached child views of one row, stored as the row view's tag so they are looked up once per
	 * inflated view.
	 */
	class ViewHolder {
		TextView titleText;
		TextView contentText;
		TextView lengthText;
		ImageView checkImage;
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.btn_clean:
			// Nothing happens unless something was measured and rows are listed.
			if (totalSize != 0) {
				if (items.size() != 0 && sizes.size() != 0) {
					//执行清理操作
					try {
						//给listview设置分割线为null
						listView.setDivider(null);
						// Descending order keeps lower indexes valid while cleaned entries are
						// removed from sizes.
						for (int position = items.size() - 1; position >= 0; position--) {
							if (!selectedPositions.contains(position)) {
								sizes.remove(position);
								final int p = position;
								// 延时执行移除动画
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										try {
											// items still holds row p here because onDismiss
											// removes rows only afterwards; delays are (p + 1) *
											// 100 ms, so rows 0 and 2 start at 100 and 300 ms.
											dismissListener.dismiss(p, items.get(p));
										} catch (Exception e) {
										}
									}
								}, (position + 1) * 100);
							}
						}
						

						// files has not been trimmed yet, so its indexes still line up with
						// selectedPositions.
						final ArrayList<File> toDelete = new ArrayList<File>();
						for (int i = 0; i < files.size(); i++) {
							if (!selectedPositions.contains(i)) {
								toDelete.addAll(files.get(i));
							}
						}

						if (toDelete.size() != 0) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									for (int i = 0; i < toDelete.size(); i++) {
										LogUtils.debug("cleaner", "删除地址:"
												+ toDelete.get(i)
														.getAbsolutePath());
										// Passes whether the entry is a plain file, so directory
										// rows and individual apk files are handled differently by
										// deleteFile.
										AndroidUtils.deleteFile(toDelete.get(i)
												.getAbsolutePath(), toDelete.get(i).isFile());
									}
								}
							}).start();
							// sizes now holds only the kept rows, so this sum is what remains
							// after the clean.
							selectedSize = 0;
							for (int i = 0; i < sizes.size(); i++) {
								selectedSize = selectedSize + sizes
										.get(i);
							}
							String totalLength = formatSize(totalSize);
							// The animation runs between the numeric parts of the formatted
							// strings; "12.3MB" becomes 12.3.
							float total = Float.valueOf(totalLength.substring(0,
									totalLength.length() - 2));
							String selectedLength = formatSize(selectedSize);
							float last = Float.valueOf(selectedLength.substring(
									0, selectedLength.length() - 2));
							ValueAnimator animator = ValueAnimator.ofFloat(
									total, last);
							// 300 ms per file with a 500 ms floor: one directory gives 500 ms,
							// four files 1200 ms.
							int sizeSingle = 300 * toDelete.size();
							animator.setDuration(sizeSingle < 500 ? 500
									: sizeSingle);
							animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								@Override
								public void onAnimationUpdate(
										ValueAnimator valueAnimator) {
									// Only the number is animated; the unit text is left as it
									// was.
									sizeText.setText(sizeFormat.format(Float
											.parseFloat(valueAnimator
													.getAnimatedValue()
													.toString())));
								}
							});
							animator.addListener(new Animator.AnimatorListener() {
								@Override
								public void onAnimationStart(
										Animator animation) {
								}

								@Override
								public void onAnimationRepeat(
										Animator animation) {
								}

								@Override
								public void onAnimationEnd(Animator animation) {
									// Shows the no-file message once nothing is left to clean.
									if (selectedSize == 0) {
										//显示给用户的是 tv_no_file 文字
                                        noFileLayout.setVisibility(View.VISIBLE);
									}
								}
								@Override
								public void onAnimationCancel(
										Animator animation) {
								}
							});
							animator.start();
							
							// The new total takes effect as the animation starts.
							totalSize = selectedSize;
						}
					} catch (Exception e) {
					}
				}
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//移除扫描任务
		ThreadPools.getShortPool().removeTask(scanTask);
	}
}
