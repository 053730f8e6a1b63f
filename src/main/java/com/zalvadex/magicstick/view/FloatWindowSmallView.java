/*
 * Draws a touch strip along the top of a floating view and turns gestures into shortcut actions. A
 * press in the strip starts a 300ms long-press timer. A quick release goes to handleTouchTap,
 * which tells single taps from double taps by using a delayed callback. A downward drag past a
 * height threshold opens the shortcut dialog instead. Each gesture ends in handleAction with
 * position 0, 1 or 2, which finds the stored shortcut or feature for that position and launches an
 * app, a search or a custom shortcut, or shows a not-set tip. The timer, the tap times and the
 * debounce times live in fields shared by these steps.
 */
package com.zalvadex.magicstick.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zalvadex.magicstick.activity.NullActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.cache.AppConfig;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.dao.MagicStickDao;
import com.zalvadex.magicstick.dto.bean.FeatureKey;
import com.zalvadex.magicstick.dto.bean.ShortPackageInfo;
import com.zalvadex.magicstick.event.GuideEvent;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.DateUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.ShortcutHelper;

import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowSmallView extends View {

	static long doubleTapTimeout = AppConfig.doubleTapTimeout;

	/**
	 * Height in pixels, from the view's top, of the strip that reacts to taps and long presses and
	 * that onDraw paints; ACTION_MOVE does not check it, so the swipe works below it too.
	 */
	private final int triggerZoneHeight;
	private Context appContext;
	private boolean startNullActivityOnShow;
	private int defaultAction;
	private Timer timer;
	private TimerTask timerTask;
	private float downX, downY;
	/**
	 * downTime is when the last ACTION_DOWN arrived and decides whether a release is a tap;
	 * lastActionTime is when handleAction last ran through, for its 500ms debounce.
	 */
	private long downTime, lastActionTime;
	private boolean isMultiTouch;
	/**
	 * Cleared when a swipe opens the shortcut dialog and set again on ACTION_UP, so one drag opens
	 * the dialog at most once.
	 */
	private boolean canShowMenu = true;
	private boolean fullHeightSwipe;
	private FloatToast tipDialog;
	private Handler returnTipHandler = new Handler();

	public FloatWindowSmallView(Context context, int defaultAction,
			int triggerZoneHeight, boolean fullHeightSwipe) {
		super(context);

		// Makes sure onDraw runs so the trigger strip can be painted.
		setWillNotDraw(false);

		this.appContext = context;
		this.fullHeightSwipe = fullHeightSwipe;
		// A stored click type of 0 means none was saved, so the constructor argument is used
		// instead.
		this.defaultAction = AppPrefs.getClickType(appContext);
		if (this.defaultAction == 0) {
			this.defaultAction = defaultAction;
		}
		// The null activity is started before app launches only when the stored flag is exactly 1.
		if (AppPrefs.getNeedNullActivity(appContext) == 1) {
			startNullActivityOnShow = true;
		} else {
			startNullActivityOnShow = false;
		}
		this.triggerZoneHeight = triggerZoneHeight;
	}

	/**
	 * Time of the tap that began the current tap sequence, 0 before any tap; handleTouchTap
	 * measures the next tap against it.
	 */
	long lastTapTime = 0;

	private boolean canTrigger = true;// changed when long press or longpress trigger

	Handler delayHandler = new Handler();

	/**
	 * Created on the Looper of the thread that builds the view, so the message sent from the Timer
	 * thread runs the long-press action there and not on the Timer thread.
	 */
	Handler longPressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancelTimer();
			canTrigger = true;// enable trigger
			AndroidUtils.collapseStatusBar(appContext);// hide notification
			handleAction(2);
		}
	};

	/**
	 * Replaces any pending timer, so at most one long press waits at a time; unless a release, a
	 * second-finger release or a large vertical move cancels it within 300ms, longPressHandler
	 * runs position 2.
	 */
	private void scheduleLongPress() {
		canTrigger = false;// disable trigger
		cancelTimer();
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				longPressHandler.sendEmptyMessage(0);
			}
		};
		timer.schedule(timerTask, 300);// set timeout as 300ms
	}

	/**
	 * Runs the action stored for a gesture position (0 single tap, 1 double tap, 2 long press). A
	 * call within 500ms of the last completed action is dropped: with actions at 1000ms and 1400ms
	 * only the first runs. Nothing happens unless the shortcut feature is on.
	 */
	private void handleAction(int position) {
		//防止快速点击
		if(System.currentTimeMillis() - lastActionTime < 500){
			return ;
		}
		
		ShortcutDialog.getInstance(appContext).dismiss();// hide short cut pop

		if (AppPrefs.isOpenShortcut(appContext)) {

			String lastDate = AppPrefs.getTimeClickShortcut(appContext);
			// The scan-shortcut click count grows at most once per calendar day, on the first
			// action whose stored date differs from today.
			if (!DateUtils.getCurrentDate().equals(lastDate)) {
				// 快捷中心扫一扫点击数
				AppPrefs.incrementScanShortClickNum(appContext);
			}
			// 快捷中心点击状态
			AppPrefs.setTimeClickShortcut(appContext,
					DateUtils.getCurrentDate());
			ActionDao.saveActionFlag(DateUtils.getCurrentDate(), 4);

			AppPrefs.incrementNumber(appContext);

			ShortcutHelper.dismissFloatDialog();

			MagicStickUtils.vibrateIfEnabled(appContext);

			MagicStickDao dao = new MagicStickDao(appContext);
			// A stored type-0 shortcut for this position takes precedence over the feature key,
			// which is looked up with position + 1.
			ShortPackageInfo shortPackageInfo = dao.findByPositionAndType(
					position, 0);
			FeatureKey saveFeatures= ActionDao.getFeatureKey(position + 1);
			// 这些弹出框一律都隐藏掉
			DialDialog.getInstance(appContext).dismiss();
			ScanDialog.getInstance(appContext).dismiss();
			QuickFileDialog.getInstance(appContext).dismiss();
			
				if (shortPackageInfo != null) {
					if (AppPrefs.getGuideNum(appContext) != 2) {
						AppPrefs.setGuideNum(appContext, 2);
					}
					org.greenrobot.eventbus.EventBus.getDefault().post(new GuideEvent(position));
					String PackageName = shortPackageInfo.getPackageName();
					// Only the part before the first colon is compared with the marker; the full
					// stored name, suffix included, is what gets passed on.
					PackageName = PackageName.split(":")[0];
					// /// 自定义scheme
					if(PackageName!=null && PackageName.equals("_I_think_none_will_use_this_packname__1024__")){
						ShortcutHelper.handleShortcut(appContext, shortPackageInfo.getPackageName(), position, true);
					}else{
				// A null launcher activity means the stored name has no launchable app, so the
				// not-set tip for this gesture is shown instead.
				ResolveInfo info = AndroidUtils.getLauncherActivity(
						shortPackageInfo.getPackageName(), appContext);
				if (info != null) {// 不空说明app安装了
					// launch app
					launchApp(info);
				} else {
					switch (position) {
					case 0:
						// While the home screen is in front, the tip is a toast instead of a floating window.
						if (AppConfig.isHomeResumed) {
							showTip(appContext, "单击操作尚未设置");
						} else {
							tipDialog = FloatToast.make(appContext,
									"单击操作尚未设置");
							tipDialog.show();
						}
						break;
					case 1:
						if (AppConfig.isHomeResumed) {
							showTip(appContext, "双击操作尚未设置");
						} else {
							tipDialog = FloatToast.make(appContext,
									"双击操作尚未设置");
							tipDialog.show();
						}
						break;
					case 2:
						if (AppConfig.isHomeResumed) {
							showTip(appContext, "长按操作尚未设置");
						} else {
							tipDialog = FloatToast.make(appContext,
									"长按操作尚未设置");
							tipDialog.show();
						}
						break;
					}
				}
					}
			} else if(saveFeatures != null){
				String PackageName = saveFeatures.packname;
				PackageName = PackageName.split(":")[0];
				if (AppPrefs.getGuideNum(appContext) != 3) {
					AppPrefs.setGuideNum(appContext, 2);
				}
				org.greenrobot.eventbus.EventBus.getDefault().post(new GuideEvent(position));
				//使用scheme方法打开
				if(PackageName!=null && PackageName.equals("_I_think_none_will_use_this_packname__1024__")){
					ShortcutHelper.handleShortcut(appContext, saveFeatures.packname, position, true);
				}else{
				// Stored names 5 to 8 are not packages: 5 does nothing, and 6, 7 and 8 open search
				// in modes 1, 2 and 3 with the stored url; any other name is launched or, if no
				// launcher activity is found, offered for download.
				if(saveFeatures.packname.equals("5")){
					//什么都不干
				}else if(saveFeatures.packname.equals("6")){
					ShortcutHelper.openSearch(appContext, 1, saveFeatures.url);
					
				}else if(saveFeatures.packname.equals("7")){
					ShortcutHelper.openSearch(appContext, 2, saveFeatures.url);
					
				}else if(saveFeatures.packname.equals("8")){
					ShortcutHelper.openSearch(appContext, 3, saveFeatures.url);
					
				}else {
					ResolveInfo info = AndroidUtils.getLauncherActivity(
							saveFeatures.packname, appContext);
					if (info != null) {
						launchApp(info);
					} else {
						ShortcutHelper.showDownloadPrompt(appContext,saveFeatures,position);// download prompt box
					}
				}}
				AndroidUtils.collapseStatusBar(appContext);
				// hide notification
			}else {
				// With neither a shortcut nor a feature stored for the position, the same
				// per-gesture not-set tip is chosen as in the shortcut branch.
				switch (position) {
					case 0:
						if (AppConfig.isHomeResumed) {
							showTip(appContext, "单击操作尚未设置");
						} else {
							tipDialog = FloatToast.make(appContext,
									"单击操作尚未设置");
							tipDialog.show();
						}
						break;
					case 1:
						if (AppConfig.isHomeResumed) {
							showTip(appContext, "双击操作尚未设置");
						} else {
							tipDialog = FloatToast.make(appContext,
									"双击操作尚未设置");
							tipDialog.show();
						}
						break;
					case 2:
						if (AppConfig.isHomeResumed) {
							showTip(appContext, "长按操作尚未设置");
						} else {
							tipDialog = FloatToast.make(appContext,
									"长按操作尚未设置");
							tipDialog.show();
						}
						break;
				}
			  }

			AndroidUtils.collapseStatusBar(appContext);
			// Only actions that pass the shortcut check reset the debounce window.
			lastActionTime = System.currentTimeMillis();
		}
	}



	/**
	 * Starts the optional null activity first. While the stored first-click count is below 1, the
	 * app label appears in a FloatToast 3 seconds later and the count goes up, so this happens
	 * once; later launches show the back button window only when the application reports itself
	 * resumed. The app itself starts last, through MagicStickUtils with the argument 3.
	 */
	private void launchApp(ResolveInfo info) {
		launchNullActivity();

		String label = info.loadLabel(appContext.getPackageManager()).toString();
		int k = AppPrefs.getFirstClick(appContext);
		if (k < 1) {
			final FloatToast dlg = FloatToast.make(appContext,
					label);
			returnTipHandler.postDelayed(new Runnable() {
				public void run() {
					dlg.show();
				}
			}, 3000);

			AppPrefs.setFirstClick(appContext, k + 1);
		} else {
			if (MoApplication.getInstance().isResumed()) {
				BackButtonWindow.getInstance(appContext).show();
			}

		}
		MagicStickUtils.launchAppFromResolve(appContext, info, 3);
	}

	/**
	 * Every tap in the zone posts a delayed single tap. A second tap within
	 * AppConfig.doubleTapTimeout fires the double tap and clears all pending callbacks. For example,
	 * with a 300ms window, taps at 0 and 200ms give one double tap and no single tap. It returns
	 * true only for a double tap.
	 */
	private boolean handleTouchTap(MotionEvent me) {

		boolean ret = false;
		int y = (int) me.getY();
		float deltaY;// Y坐标值的差
		if (y < triggerZoneHeight && AppPrefs.isOpenShortcut(appContext)) {
			deltaY = y - downY;
				// single tap fires after the timeout unless a second tap cancels it
				delayHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						handleAction(0);
					}
				}, AppConfig.doubleTapTimeout);
				// A value of 0 means no earlier tap, so this tap opens a sequence and waits on its
				// delayed single tap.
				if (lastTapTime == 0) {
					lastTapTime = System.currentTimeMillis();
				} else {
					if ((System.currentTimeMillis() - lastTapTime) <= AppConfig.doubleTapTimeout) {
						// double tap
						handleAction(1);
						delayHandler.removeCallbacksAndMessages(null);
						ret = true;
					} else {
						// too late for a double tap, start a new tap sequence
						lastTapTime = System.currentTimeMillis();
					}
				}
		}
		return ret;
	}

	/**
	 * Stops the long-press Timer and its task and drops both references, so the next
	 * scheduleLongPress starts fresh; with nothing scheduled it only leaves the fields null.
	 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		if (timerTask != null) {
			timerTask.cancel();
		}
		timerTask = null;
	}

	private void launchNullActivity() {
		if (startNullActivityOnShow) {
			Intent i = new Intent();
			i.setClass(appContext, NullActivity.class);
			// Starting an activity from outside an activity needs FLAG_ACTIVITY_NEW_TASK; the
			// extra carries whether the application was resumed at the moment of launch.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			i.putExtra("ifAppShow", MoApplication
					.getInstance().isResumed());
			appContext.startActivity(i);
		}
	}

	public void showTip(Context context, String text) {
		String deviceManufacturer = MoApplication.getInstance()
				.getDeviceManufacturer().toUpperCase();
		String width = AndroidUtils.getSystemProperty("ro.build.version.emui");
		if (width != null && width.length() > 10) {
			width = width.substring(10);
		}

		FloatToast.make(context, text).show();

	}


	
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint p = new Paint();
		canvas.drawColor(Color.TRANSPARENT);
		// The strip is red while AppConfig.isLocked and transparent otherwise, so the trigger zone
		// is visible only in that state.
		if(AppConfig.isLocked){
			p.setColor(Color.RED); // 设置红色
		}else{
			p.setColor(Color.TRANSPARENT); // 设置透明
		}
		p.setStyle(Paint.Style.FILL); // 设置填满
		int viewWidth = getWidth();
		int viewHeight = getHeight();

		RectF oval = new RectF();

		String mf = MoApplication.getInstance().getDeviceManufacturer();

		LogUtils.debug("floatview", ""+mf);

		// Fills only the top triggerZoneHeight pixels across the full width.
		canvas.drawRect(new Rect(0,0,viewWidth,triggerZoneHeight),p);
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		boolean ret = false;
		final int action = me.getAction();
		int count = me.getPointerCount();

		// Masking removes the pointer index bits, so the release of a second finger matches
		// ACTION_POINTER_UP.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = me.getX();
			downY = me.getY();
			// A long press is armed only for presses inside the strip; presses below it can still
			// start a swipe.
			if (downY < triggerZoneHeight) {
				scheduleLongPress();
			}
			this.downTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:
			// Lifting the finger re-enables the swipe menu and ends any pending long press.
			canShowMenu = true;
			cancelTimer();

			// A release only counts as a tap if it comes within AppConfig.doubleTapTimeout of the
			// down.
			if ((System.currentTimeMillis() - this.downTime) <= AppConfig.doubleTapTimeout) {
				if (count == 1 && !isMultiTouch) {
					handleTouchTap(me);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			cancelTimer();
			// A quick second-finger release counts as a tap only with two pointers down and the
			// gesture flagged as multi-touch.
			if ((System.currentTimeMillis() - this.downTime) <= AppConfig.doubleTapTimeout) {
				if (count == 2 && isMultiTouch) {
					handleTouchTap(me);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) me.getY();
			int x = (int) me.getX();
			float deltaY = y - downY;
			float deltaX = x - downX;
			// The swipe threshold is two thirds of the view height in whole pixels, so a 100px
			// view gives 66; with fullHeightSwipe it is the whole height.
			Float scaleSize = (float) ((getHeight() * 2) / 3);
			//全高度下滑打开快捷中心
			if(this.fullHeightSwipe){
				scaleSize= (float) getHeight();				
			}
			// A vertical move of at least the threshold in either direction cancels the long
			// press; only a downward one opens the dialog.
			if (Math.abs(deltaY) >= scaleSize) {
				cancelTimer();
			}
			if (deltaY >= scaleSize && canShowMenu) {
				
				canShowMenu = false; // 直到Action_up才能进入菜单
				// Before each show the dialog window gets type TYPE_SYSTEM_ALERT, a system overlay
				// window type.
				ShortcutDialog.getInstance(appContext).getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				ShortcutDialog.getInstance(appContext).show();
				AndroidUtils.collapseStatusBar(appContext);
				
				AppPrefs.setShowAllShortcut(appContext, true);
				
				// Posts GuideEvent 3 once the menu opens, alongside the positions 0 to 2 that
				// handleAction posts.
				org.greenrobot.eventbus.EventBus.getDefault().post(new GuideEvent(3));
				
			}
			
			
			break;
		}
		return ret;
	}

}
