package com.zalvadex.magicstick.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.cache.AppConfig;
import com.zalvadex.magicstick.dto.findappbean.CharacterParser;
import com.zalvadex.magicstick.dto.findappbean.FirstLetterUtil;
import com.zalvadex.magicstick.dto.findappbean.GroupMemberBean;
import com.zalvadex.magicstick.dto.findappbean.KeyBoardBean;
import com.zalvadex.magicstick.dto.findappbean.ScrollRelative;
import com.zalvadex.magicstick.dto.findappbean.SortGroupMemberAdapter;
import com.zalvadex.magicstick.dto.findappbean.VirtualKeyboardView;
import com.zalvadex.magicstick.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Dial-pad search over launchable apps. Each digit stands for itself or its letters, and apps
 * match by name, pinyin spelling or pinyin initials. AppConfig.isSyncing records whether the
 * virtual keyboard is showing, and every show or hide path updates it.
 */
public class FindAppActivity extends Activity {
	private List<KeyBoardBean> appList;
	private List<KeyBoardBean> displayedBeans;//当前显示在listview的集合
	private List<String> matchedNames;
	private List<GroupMemberBean> groupMembers;
	private LinearLayout rootLayout;
	private CharacterParser characterParser;
	private ListView listView;
	/**
	 * Created on the main thread, so it runs on the main looper. Message 1 builds the adapter only
	 * after onCreate returns, so the adapter is null until then.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 1:
				displayedBeans.clear();
				displayedBeans.addAll(appList);
				adapter = new SortGroupMemberAdapter(FindAppActivity.this, groupMembers);
				adapter.setOutSideListener(new SortGroupMemberAdapter.OutSideListener() {
					
					@Override
					public void outsideEvent() {
						scrollLayout.setVisibility(View.VISIBLE);
						keyboardView.setVisibility(View.GONE);
						AppConfig.isSyncing=false;
					}
				});
				adapter.setShowCommApp(true);
				listView.setAdapter(adapter);
				break;

			default:
				break;
			}
		}
	};
	private VirtualKeyboardView keyboardView;
	private ScrollRelative scrollLayout;
	private Animation inAnimation;
	private Animation outAnimation;
	private ArrayList<Map<String, String>> valueList;
	private SortGroupMemberAdapter adapter;
	private String keyword;
	private TextView emptyView;
	private Map<String, KeyBoardBean> appMap;//所有程序的集合
	private Map<String, List<KeyBoardBean>> cacheMap;
	private final Object searchLock = new Object();
	private PackageManager packageManager;
	private boolean showFromIntent;
	
	// A B C D E F G H I J K L M N O P Q R S T U V W X Y Z
	public static String[] LETTER_INDEX = { "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z", "#" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to true. False makes Back move the task behind instead of finishing.
		showFromIntent=getIntent().getBooleanExtra("isShow", true);
		
		setContentView(R.layout.activity_findapp);
		
		rootLayout= (LinearLayout) findViewById(R.id.rl_all);
		listView = (ListView) findViewById(R.id.listview);
		
		scrollLayout= (ScrollRelative) findViewById(R.id.rl_hide_keybroad);
		emptyView = (TextView) findViewById(R.id.tv_null);
		
		appMap = new HashMap<String, KeyBoardBean>();
		matchedNames = new ArrayList<String>();
		cacheMap = new HashMap<String, List<KeyBoardBean>>();
		displayedBeans = new ArrayList<KeyBoardBean>();
		// Input comes from the on-screen VirtualKeyboardView, so the system keyboard is kept
		// hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		//汉字转成拼音
		characterParser = CharacterParser.getInstance();
		appList = new ArrayList<KeyBoardBean>();
		loadLaunchableApps();
		
		groupMembers=toGroupMembers(appList);
		
		inAnimation=AnimationUtils.loadAnimation(FindAppActivity.this, R.anim.push_bottom_in);
		outAnimation=AnimationUtils.loadAnimation(FindAppActivity.this, R.anim.push_bottom_out);
		
		keyboardView=(VirtualKeyboardView) findViewById(R.id.virtualKeyboardView);
		
		if(AppConfig.isSyncing){
			keyboardView.setVisibility(View.VISIBLE);
			scrollLayout.setVisibility(View.GONE);
		}else{
			scrollLayout.setVisibility(View.VISIBLE);
			keyboardView.setVisibility(View.GONE);
		}
		
		keyboardView.setPriorityListener(new VirtualKeyboardView.PriorityListener() {
			
			@Override
			public void refreshPriorityUI(CharSequence s, int start, int before,
					int count) {
				keyword = s.toString();
				synchronized (searchLock) {
				
				if (!TextUtils.isEmpty(keyword)) {
					appList.clear();
					matchedNames.clear();
					
					// Results are cached per keyword, so deleting back to an earlier keyword skips
					// the combination search.
					if (cacheMap.containsKey(keyword)) {
						appList.addAll(cacheMap.get(keyword));
						
						displayedBeans.clear();
						displayedBeans.addAll(appList);
						
						groupMembers=toGroupMembers(appList);
						adapter.setShowCommApp(false);
						Log.i("wxy", keyword.length()+".....");
						adapter.setLightNum(keyword.length());
						adapter.updateListView(groupMembers);
						
						listView.setSelection(0);
						
						if(groupMembers.size()==0){
							emptyView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else{
							emptyView.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
					} else {
						// The combination search runs off the main thread. Each 7 or 9 typed
						// multiplies the work by 5, and each other digit by 4.
						final String searchKey = keyword;
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								synchronized (searchLock) {
								String[][] source = digitsToLetterCombos(searchKey);
								LinkedList<String[]> resultArr = new LinkedList<String[]>();
								buildPermutations(resultArr, source.length, source,
										0, -1);
								for (String[] arr : resultArr) {
									int len = arr.length;
									String result = "";
									for (int i = 0; i < len; i++) {
										result = result + arr[i];
									}
									Log.e("hlb", "测试集合:" + result);
									filterApps(String.valueOf(result));
								}
								
								// Cache a copy, because appList is cleared on the next keystroke
								// and would otherwise empty the cached entry.
								final List<KeyBoardBean> tempList=new ArrayList<KeyBoardBean>();
								tempList.addAll(appList);
								
								cacheMap.put(searchKey, tempList);
								
								uiHandler.post(new Runnable() {

									@Override
									public void run() {
										// A later keystroke has already replaced this search.
										if (!searchKey.equals(keyword)) {
											return;
										}
										synchronized (searchLock) {
										displayedBeans.clear();
										displayedBeans.addAll(tempList);
										}

										groupMembers=toGroupMembers(tempList);
										adapter.setLightNum(searchKey.length());
										adapter.setShowCommApp(false);
										adapter.updateListView(groupMembers);
										
										listView.setSelection(0);
									}
								});
								
								// Posted after the update above on the same main looper, so
								// groupMembers is already rebuilt when its size is checked.
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										if(groupMembers.size()==0){
											emptyView.setVisibility(View.VISIBLE);
											listView.setVisibility(View.GONE);
										} else{
											emptyView.setVisibility(View.GONE);
											listView.setVisibility(View.VISIBLE);
										}
									}
								});
								}
							}
						}).start();
					}
				} else {
					// Empty input lists every app again from appMap, which holds one entry per
					// label in hash order.
					appList.clear();
					for(String key:appMap.keySet()){
						appList.add(appMap.get(key));
					}
					
					displayedBeans.clear();
					displayedBeans.addAll(appList);
					
					groupMembers=toGroupMembers(appList);
					adapter.setShowCommApp(true);
					adapter.setLightNum(0);
					adapter.updateListView(groupMembers);
					
					emptyView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					
					listView.setSelection(0);
				}
				}
			}
			
			@Override
			public void hideEvent() {
				scrollLayout.setVisibility(View.VISIBLE);
				AppConfig.isSyncing=false;
			}
		});
		
		valueList=keyboardView.getValueList();
		
		scrollLayout.setScrollListener(new ScrollRelative.ScrollListener() {
			
			@Override
			public void refreshPriorityUI() {
				scrollLayout.setVisibility(View.GONE);
				// Animates in only when hidden, so repeated scroll events do not replay the
				// animation.
				if(keyboardView.getVisibility()!=View.VISIBLE){
					keyboardView.setFocusable(true);
					keyboardView.setFocusableInTouchMode(true);
					keyboardView.startAnimation(inAnimation);
					keyboardView.setVisibility(View.VISIBLE);
				}
				
				AppConfig.isSyncing=true;
			}
		});
	}
	
    /**
     * 获取组合的List<String[]>
     */
    private static LinkedList<String[]> buildPermutations(LinkedList<String[]> resultArr,
                                                          int resultLen, String[][] strArr,
                                                          int step, int index, int... numArr) {
        // The caller passes index -1, so the first level works on row 0. numArr holds the chosen
        // column for each row and is allocated on the first level. A full set of choices is
        // appended when the last row is reached, with the first row varying slowest. Example: rows
        // {2,a,b,c} and {3,d,e,f} give 16 combinations: "23", "2d" ... "cf".
        index++;
        if (index > resultLen - 1) {
            return null;
        }
        if (index == 0) {
            numArr = new int[strArr.length];
        }
        for (numArr[index] = 0; numArr[index] < strArr[index].length; numArr[index]++) {
            buildPermutations(resultArr, resultLen, strArr, 0, index, numArr);
            if (index == resultLen - 1) {
                String[] tempArr = new String[resultLen];
                for (int j = resultLen - 1; j >= 0; j--) {
                    tempArr[index - j] = strArr[index - j][numArr[index - j]];

                }
                resultArr.add(tempArr);
            }
        }
        return resultArr;
    }
    
    private void filterApps(String filter) {
    	// Searches the list currently shown, so each new keystroke narrows the previous result
    	// instead of rescanning all apps.
    	for(int i=0;i<displayedBeans.size();i++){
    		KeyBoardBean bean=displayedBeans.get(i);
    		LogUtils.debug("wxy", "bean = "+bean.name);
    		LogUtils.debug("wxy", "filter = "+filter);
    		
    		// Matches a case-insensitive prefix of the full pinyin or of the initials. The
    		// plain-name check is case-sensitive.
    		if(!characterParser.getSelling(bean.name).toUpperCase().startsWith(filter.toUpperCase())
    				&&!FirstLetterUtil.getFirstLetter(bean.name).toUpperCase().startsWith(filter.toUpperCase())
					&&!bean.name.startsWith(filter)){
    			continue;
    		}
    		
    		// matchedNames is shared by every combination for one keyword, so an app matched by
    		// several combinations is added once. Apps with the same label also collapse to one.
    		if (!matchedNames.contains(bean.name)) {
    			matchedNames.add(bean.name);
			}else{
    			continue;
			}
    		appList.add(bean);
		}
    }

    /**
     * One row per digit: the digit itself plus its phone-keypad letters. '0' and other characters
     * add no row. Example: "27" gives {2,a,b,c} and {7,p,q,r,s}.
     */
    public String[][] digitsToLetterCombos(String digits) {
        List<String[]> dictionary = new ArrayList<String[]>();
        for (char i : digits.toCharArray()) {
            switch (i) {
                case '0':
                    break;
                case '1':
                    dictionary.add(new String[]{"1"});
                    break;
                case '2':
                    dictionary.add(new String[]{"2", "a", "b", "c"});
                    break;
                case '3':
                    dictionary.add(new String[]{"3", "d", "e", "f"});
                    break;
                case '4':
                    dictionary.add(new String[]{"4", "g", "h", "i"});
                    break;
                case '5':
                    dictionary.add(new String[]{"5", "j", "k", "l"});
                    break;
                case '6':
                    dictionary.add(new String[]{"6", "m", "n", "o"});
                    break;
                case '7':
                    dictionary.add(new String[]{"7", "p", "q", "r", "s"});
                    break;
                case '8':
                    dictionary.add(new String[]{"8", "t", "u", "v"});
                    break;
                case '9':
                    dictionary.add(new String[]{"9", "w", "x", "y", "z"});
                    break;
                default:
                    break;
            }
        }
        String[][] str = new String[dictionary.size()][];
        for (int i = 0; i < dictionary.size(); i++) {
            str[i] = dictionary.get(i);
        }
        return str;
    }

	private void loadLaunchableApps() {
		packageManager=getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(
				intent, 0);
		
		for (int i = 0; i < resolveInfoList.size(); i++) {
			ResolveInfo info = resolveInfoList.get(i);
			
			String appName=info.loadLabel(getPackageManager()).toString();
			
			KeyBoardBean bean = new KeyBoardBean(info.loadIcon(getPackageManager()),
					appName);
			bean.packagName=info.activityInfo.packageName;
			
			// appMap is keyed by label, so a later app with the same label replaces the earlier
			// one there, while appList keeps both.
			appMap.put(appName, bean);
			appList.add(bean);
		}
		// Handled after onCreate returns, once the views the handler uses are in place.
		uiHandler.sendEmptyMessage(1);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first Back only closes the virtual keyboard. Only a Back with the keyboard
			// hidden leaves.
			if(keyboardView.getVisibility()==View.VISIBLE){
				scrollLayout.setVisibility(View.VISIBLE);
				keyboardView.setVisibility(View.GONE);
				AppConfig.isSyncing=false;
			}else{
				if(!showFromIntent){
					moveTaskToBack(true);
				}else{
					finish();
				}
			}
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private List<GroupMemberBean> toGroupMembers(List<KeyBoardBean> list) {
		List<GroupMemberBean> tempList = new ArrayList<GroupMemberBean>();
		for (int i = 0; i < list.size(); i++) {
			KeyBoardBean bean = list.get(i);
			GroupMemberBean gBean = new GroupMemberBean();
			gBean.name = bean.name;
			gBean.icon = bean.icon;
			gBean.packName = bean.packagName;
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(gBean.name);
			// Apps whose pinyin is empty or does not start with A–Z go under "#", the last entry
			// of LETTER_INDEX.
			if (!TextUtils.isEmpty(pinyin)) {
				String sortString = pinyin.substring(0, 1).toUpperCase();

				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					gBean.sortLetters = sortString.toUpperCase();
				} else {
					gBean.sortLetters = "#";
				}
			} else {
				gBean.sortLetters = "#";
			}
			tempList.add(gBean);
		}
		return tempList;
	}
}
