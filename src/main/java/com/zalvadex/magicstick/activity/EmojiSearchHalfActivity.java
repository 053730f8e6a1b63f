/*
 * Drives a half-screen emoji search page that puts a keyword into a Sogou emoji search URL and
 * opens it in SosoEmojiCheckDetailSearchActivity. The keyword can come from the text field, from a
 * hot-tag chip read from preferences, or from a chip of past searches kept by FileHistory. Every
 * route URL-encodes it into the same query and passes the raw text as the title and tag extras.
 * Hot tags are shuffled and shown up to fifteen at a time, and hotShownList tracks which ones have
 * appeared so the change button can prefer unseen tags. onResume refills historyList from
 * FileHistory and rebuilds its chips, and several click handlers share the InputMethodManager to
 * close the keyboard.
 */
package com.zalvadex.magicstick.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseHalfActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.utils.FileHistory;
import com.zalvadex.magicstick.view.FlowLayout;
import com.zalvadex.magicstick.view.PermissionDialog2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmojiSearchHalfActivity extends BaseHalfActivity implements View.OnClickListener {

    private EditText searchEditText;
    private TextView searchButton;
    private FlowLayout historyLayout;
    private FlowLayout hotLayout;
    /**
     * In-memory copy of the non-empty FileHistory entries. It is null until loadHotTags creates
     * it, and refreshHistory refills it.
     */
    private ArrayList<String> historyList;
    /**
     * Tags currently drawn in hotLayout, at most 15. Chip listeners read it by index when clicked,
     * so it must only change together with a showHotTags rebuild.
     */
    private ArrayList<String> hotDisplayList;
    private ImageView clearHistoryButton;
    private LinearLayout historyContainer;
    private ImageView changeHotButton;
    private TextView noHistoryText;
    private ImageView clearSearchButton;
    /**
     * Created on the main thread during construction, so the delayed keyboard request in
     * initListeners runs on the main thread.
     */
    private Handler handler = new Handler();

    private InputMethodManager manager;
    /**
     * Every usable hot tag from preferences; it is reshuffled whenever a new page of tags is
     * chosen.
     */
    private ArrayList<String> hotAllList;
    private View titleBar3;
    private PermissionDialog2 confirmDialog;
    /**
     * Tags already shown in the current rotation. Its size is compared with hotAllList, and its
     * contents are checked when picking unseen tags.
     */
    private ArrayList<String> hotShownList;


    /**
     * Splits the stored tag string and keeps only entries that are non-empty and not made of one
     * to four spaces alone. It then shuffles them, shows the first 15 and records those as shown.
     * An empty preference splits into one empty string, which the filter drops, leaving all three
     * lists empty and hotLayout blank.
     */
    private void loadHotTags() {
        historyList = new ArrayList<>();
        // Hot tags are stored as one string separated by "@hlb@"
        String[] array = ((String)PrefsHelper.getValue(EmojiSearchHalfActivity.this ,"hot_moji_tag" ,"")).split("@hlb@");
        hotDisplayList = new ArrayList<>();
        hotAllList = new ArrayList<>();
        hotShownList = new ArrayList<>();
        for (String hot : array) if (!TextUtils.isEmpty(hot) && !" ".equals(hot) && !"  ".equals(hot) && !"   ".equals(hot) && !"    ".equals(hot)) hotAllList.add(hot);
        Collections.shuffle(hotAllList);
        hotDisplayList.clear();

        if (hotAllList.size() > 15){
            hotDisplayList.addAll(hotAllList.subList(0, 15));
            hotShownList.addAll(hotDisplayList);
        }else {
            hotDisplayList.addAll(hotAllList);
            hotShownList.addAll(hotDisplayList);
        }
        showHotTags();
    }

    /**
     * Rebuilds one chip per display entry. Each chip captures its index and looks the tag up in
     * hotDisplayList at click time. A hot-tag click also records the tag in FileHistory, which a
     * history chip click does not.
     */
    private void showHotTags() {
        hotLayout.removeAllViews();
        for (int i = 0; i < hotDisplayList.size(); i++) {
            View v = View.inflate(MoApplication.getInstance(), R.layout.view_holder_emoji_tip, null);
            ((TextView) v.findViewById(R.id.tv_holder_tip)).setText(hotDisplayList.get(i));
            final int finalI = i;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // manager is assigned in initListeners.
                    manager.hideSoftInputFromWindow(searchEditText.getWindowToken() ,0);

                    String content = hotDisplayList.get(finalI);
                    String encodedContent = "https://pic.sogou.com/pic/emo/searchList.jsp?statref=home_form&keyword=" + Uri.encode(content);
                    FileHistory.addEntry(hotDisplayList.get(finalI));
                    Intent intent = new Intent(MoApplication.getInstance() ,SosoEmojiCheckDetailSearchActivity.class);
                    intent.putExtra("emoji_detail_url" ,encodedContent);
                    intent.putExtra("emoji_detail_title" , hotDisplayList.get(finalI));
                    intent.putExtra("emoji_tag" , hotDisplayList.get(finalI));
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // application context rather than from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MoApplication.getInstance().startActivity(intent);
                }
            });
            hotLayout.addView(v);
        }
        hotLayout.setMaxLines(3);
    }

    /**
     * Copies the non-empty FileHistory entries into historyList and shows the no-history text only
     * when none remain; a null history counts as empty. It leaves historyLayout alone, and
     * onResume rebuilds that layout.
     */
    private void refreshHistory() {
        historyList.clear();
        if (FileHistory.getHistory() != null) {
            for (String s : FileHistory.getHistory()) {
                if (!TextUtils.isEmpty(s)) {
                    historyList.add(s);
                }
            }
        }
        if (historyList.size() > 0) {
            noHistoryText.setVisibility(View.GONE);
        } else {
            noHistoryText.setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected void initData() {
        addContentLayout(R.layout.activity_emoji_search_half);
        searchEditText = (EditText) findViewById(R.id.holder_search_editview);
        searchButton = (TextView) findViewById(R.id.holder_btn_search_emoji);
        historyLayout = (FlowLayout) findViewById(R.id.holder_sgv_search_history);
        hotLayout = (FlowLayout) findViewById(R.id.holder_sgv_search_hot);
        clearHistoryButton = (ImageView) findViewById(R.id.holder_iv_emoji_delete);
        historyContainer = (LinearLayout) findViewById(R.id.holder_ll_hestory);
        changeHotButton = (ImageView) findViewById(R.id.holder_iv_search_moji_hot_change);
        noHistoryText = (TextView) findViewById(R.id.tv_no_hestory);
        clearSearchButton = (ImageView) findViewById(R.id.iv_search_delete);
        searchEditText.setFocusable(true);
        searchEditText.requestFocus();

        titleBar3 = findViewById(R.id.base_titlebar_half);
        // backButton and titleView are inherited fields reassigned to the half-page title bar
        // views. initExtras sets a second listener on the same button, and whichever listener is
        // set last is the one that runs.
        backButton = (TextView) findViewById(R.id.img_back_half);
        titleView = (TextView) findViewById(R.id.tv_title_half);
        titleBar3.setBackgroundColor(getResources().getColor(R.color.emoji_yellow));
        titleView.setTextColor(Color.parseColor("#333333"));
        backButton.setBackgroundResource(R.drawable.emoji_holder_back);
        // SDK_INT > 20 means API 21 or later, the first level with setStatusBarColor; the
        // system-bar flag is needed for that color to be drawn.
        if (Build.VERSION.SDK_INT > 20) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                finish();
            }
        });
        titleView.setText("表情搜索");
        setBottomTransparent();
    }

    @Override
    protected void initListeners() {
        loadHotTags();
        // The keyboard is requested after 300 ms. The input method manager is fetched right away.
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                manager.showSoftInput(searchEditText,InputMethodManager.SHOW_FORCED);
            }
        }, 300);
    }

    @Override
    protected void initExtras() {
        searchButton.setOnClickListener(this);
        clearHistoryButton.setOnClickListener(this);
        changeHotButton.setOnClickListener(this);
        clearSearchButton.setOnClickListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                manager.hideSoftInputFromWindow(searchEditText.getWindowToken() ,0);
                finish();
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty field turns the search button into a cancel-style label with a
                // transparent background and hides the clear icon; any text restores the search
                // style. onClick uses the same empty check to choose between finishing and
                // searching.
                if ("".equals(charSequence.toString())){
                    clearSearchButton.setVisibility(View.GONE);
                    searchButton.setText("取消");
                    searchButton.setTextColor(Color.parseColor("#333333"));
                    searchButton.setBackgroundColor(Color.parseColor("#00ffffff"));
                }else {
                    clearSearchButton.setVisibility(View.VISIBLE);
                    searchButton.setText("搜索");
                    searchButton.setTextColor(Color.parseColor("#ffffff"));
                    searchButton.setBackgroundColor(Color.parseColor("#fed953"));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Builds and shows a new confirmation dialog on each call. Confirming clears historyList,
     * removes the history chips, clears FileHistory and shows the no-history text; cancelling only
     * closes the dialog.
     */
    public void  initViews(){
        confirmDialog = new PermissionDialog2(EmojiSearchHalfActivity.this);
        confirmDialog.showFullWidth();
        confirmDialog.setTexts("删除提示", "确认清空搜索历史？", "确定", "取消");
        confirmDialog.setButtonListeners(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                historyList.clear();
                historyLayout.removeAllViews();
                FileHistory.clearHistory();
                noHistoryText.setVisibility(View.VISIBLE);
                confirmDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                confirmDialog.dismiss();
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.holder_btn_search_emoji:
                manager.hideSoftInputFromWindow(searchEditText.getWindowToken() ,0);
                String content = searchEditText.getText().toString();
                // Empty text means the button reads as cancel, so it closes the page instead of
                // searching. Any non-empty text, even spaces only, is saved and searched.
                if ("".equals(content)){
                    finish();
                }else {

                    FileHistory.addEntry(content);
                    // The text is URL-encoded into the keyword parameter and is also
                    // passed as the result page title.
                    String encodedContent = "https://pic.sogou.com/pic/emo/searchList.jsp?statref=home_form&keyword=" + Uri.encode(content);
                    Intent intent = new Intent(MoApplication.getInstance() ,SosoEmojiCheckDetailSearchActivity.class);
                    intent.putExtra("emoji_detail_url" ,encodedContent);
                    intent.putExtra("emoji_detail_title" ,content);
                    intent.putExtra("emoji_tag" ,content);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MoApplication.getInstance().startActivity(intent);

                }
                break;
            case R.id.holder_iv_emoji_delete:
                manager.hideSoftInputFromWindow(searchEditText.getWindowToken() ,0);
                List<String> history = FileHistory.getHistory();
                // With no stored history the dialog is never built; return leaves onClick at once.
                if (history == null || history.size() == 0){
                    return;
                }else {
                    initViews();
                }
                break;
            case R.id.holder_iv_search_moji_hot_change:
                // Rotate the displayed hot tags, preferring tags that were not shown yet
                if (hotShownList.size() == hotAllList.size()){
                    Collections.shuffle(hotAllList);
                    hotDisplayList.clear();
                    // Math.min keeps subList in bounds when fewer than 15 tags exist.
                    hotDisplayList.addAll(hotAllList.subList(0, Math.min(15, hotAllList.size())));
                    hotShownList.clear();
                    hotShownList.addAll(hotDisplayList);
                }else if (hotShownList.size() <= 15){
                    hotDisplayList.clear();
                    Collections.shuffle(hotAllList);
                    for (String s : hotAllList) {
                        if (hotShownList.contains(s)) continue;
                        hotDisplayList.add(s);
                        if (hotDisplayList.size() >= 15) break;
                    }
                    hotShownList.addAll(hotDisplayList);
                }else if (hotShownList.size() <= 30){
                    hotDisplayList.clear();
                    Collections.shuffle(hotAllList);
                    for (String s : hotAllList) {
                        if (hotShownList.contains(s)) continue;
                        hotDisplayList.add(s);
                        if (hotDisplayList.size() == 15) break;
                    }
                    hotShownList.clear();
                }else {
                    Collections.shuffle(hotAllList);
                    hotDisplayList.clear();
                    hotShownList.clear();
                    if (hotAllList.size() > 15){
                        hotDisplayList.addAll(hotAllList.subList(0, 15));
                    }else {
                        hotDisplayList.addAll(hotAllList);
                    }
                    hotShownList.addAll(hotDisplayList);
                }
                showHotTags();
                break;
            case R.id.iv_search_delete:
                // Setting empty text fires onTextChanged, which hides this icon and restores the
                // cancel style.
                searchEditText.setText("");
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshHistory();
        historyLayout.removeAllViews();
        for (int i = 0; i < historyList.size(); i++) {
            View v = View.inflate(MoApplication.getInstance(), R.layout.view_holder_emoji_tip, null);
            ((TextView) v.findViewById(R.id.tv_holder_tip)).setText(historyList.get(i));
            final int finalI = i;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    manager.hideSoftInputFromWindow(searchEditText.getWindowToken() ,0);

                    String content = historyList.get(finalI);
                    String encodedContent = "https://pic.sogou.com/pic/emo/searchList.jsp?statref=home_form&keyword=" + Uri.encode(content);

                    Intent intent = new Intent(MoApplication.getInstance() ,SosoEmojiCheckDetailSearchActivity.class);
                    intent.putExtra("emoji_detail_url" ,encodedContent);
                    intent.putExtra("emoji_detail_title" ,historyList.get(finalI));
                    intent.putExtra("emoji_tag" ,historyList.get(finalI));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MoApplication.getInstance().startActivity(intent);
                }
            });
            historyLayout.addView(v);
        }
    }
}
