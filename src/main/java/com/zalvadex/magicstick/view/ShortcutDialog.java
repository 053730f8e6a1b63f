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
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.dto.bean.ShortCutBean;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.ShortcutHelper;

import java.util.List;

/**
 * Singleton dialog that lists all shortcuts in a grid at the top of the screen.
 */
public class ShortcutDialog extends Dialog {

	private static ShortcutDialog instance;

	private final Context context;

	/**
	 * Read when an item is tapped and passed to ShortcutHelper, so set it before the user picks an
	 * item.
	 */
	public int launchMode = 0;
	private WindowManager wm;

	private List<ShortCutBean> shortcuts;

	private ScollGridView gridView;
	private ShortcutAdapter adapter;

	private ShortcutDialog(Context context) {
		super(context, R.style.myDialog);
		this.context = context;
	}

	/**
	 * Only the first call's context is kept; later arguments are ignored.
	 */
	public static synchronized ShortcutDialog getInstance(Context context) {
		if (instance == null) {
			instance = new ShortcutDialog(context);
		}
		return instance;
	}

	private void setupWindow() {
		if (wm == null) {
			wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}

		Display display = wm.getDefaultDisplay();//得到屏幕宽
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = display.getWidth();
		window.setGravity(Gravity.TOP);
		window.setAttributes(params);
	}

	/**
	 * A Dialog runs onCreate once per instance. For this singleton, the layout, window setup and
	 * shortcut list are built on first show and then reused.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_all_shorcut);

		gridView = (ScollGridView) findViewById(R.id.gv_all_shorcut);
		// A transparent selector, so pressed items show no highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// A touch that lands on no item closes the dialog.
		gridView.setOnTouchInvalidPositionListener(new ScollGridView.InvalidTouchListener() {

			@Override
			public void onInvalidTouch() {
				dismiss();
			}
		});
		// Runs after setContentView; the window takes the full display width and is anchored to
		// the top.
		setupWindow();

		shortcuts = MagicStickUtils.getAllShortcuts(context);
		adapter = new ShortcutAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShortCutBean shortCutBean = (ShortCutBean) parent.getAdapter().getItem(position);
				ShortcutHelper.handleShortcut(context, shortCutBean.getPack_name(), launchMode, false);
				dismiss();
			}
		});
	}

	class ShortcutAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return shortcuts.size();
		}

		@Override
		public Object getItem(int position) {
			return shortcuts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are unused; items are fetched by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShortcutViewHolder viewHolder;
			// Recycled item views are reused, and the holder saves repeated findViewById calls.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_all_shortcut, null);
				viewHolder = new ShortcutViewHolder();
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.shortcut_icon);
				viewHolder.label = (TextView) convertView.findViewById(R.id.shortcut_tx);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ShortcutViewHolder) convertView.getTag();
			}

			ShortCutBean item = shortcuts.get(position);
			viewHolder.icon.setImageResource(item.getIcon());
			viewHolder.label.setText(item.getName());
			return convertView;
		}

		class ShortcutViewHolder {
			ImageView icon;
			TextView label;
		}

	}
}
