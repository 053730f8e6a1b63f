package com.zalvadex.magicstick.dto.findappbean;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * T9 dial pad for the app search: the typed digits on top, then keys 1–9, and a bottom row with
 * 收起 (hide the pad), 0 and 删除 (delete the last digit). Every change of the typed digits is
 * passed on as PriorityListener.refreshPriorityUI with the TextWatcher.onTextChanged arguments;
 * 收起 slides the pad out and calls PriorityListener.hideEvent.
 */
public class VirtualKeyboardView extends LinearLayout {

    private static final String[] NAMES = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "收起", "0", "删除"};
    private static final String[] LETTERS = {"", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "", "", ""};
    private static final int KEY_HIDE = 9;
    private static final int KEY_DELETE = 11;

    private Context context;
    private TextView inputView;
    /** One map per key, in key order: "name" is the digit or label, "letter" its letters. */
    private ArrayList<Map<String, String>> valueList;
    private PriorityListener priorityListener;

    public interface PriorityListener {
        void refreshPriorityUI(CharSequence s, int start, int before, int count);

        void hideEvent();
    }

    public VirtualKeyboardView(Context context) {
        this(context, null);
    }

    public VirtualKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initValueList();
        initView();
    }

    private void initValueList() {
        valueList = new ArrayList<Map<String, String>>();
        for (int i = 0; i < NAMES.length; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", NAMES[i]);
            map.put("letter", LETTERS[i]);
            valueList.add(map);
        }
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void initView() {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#e5e5e5"));

        inputView = new TextView(context);
        inputView.setGravity(Gravity.CENTER);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        inputView.setTextColor(Color.parseColor("#333333"));
        inputView.setBackgroundColor(Color.WHITE);
        inputView.setSingleLine(true);
        inputView.setEllipsize(TextUtils.TruncateAt.START);
        LayoutParams inputParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(48));
        inputParams.bottomMargin = 1;
        addView(inputView, inputParams);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (priorityListener != null) {
                    priorityListener.refreshPriorityUI(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Four rows of three keys, with 1px gaps showing the background as dividers.
        for (int row = 0; row < 4; row++) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(HORIZONTAL);
            for (int column = 0; column < 3; column++) {
                final int position = row * 3 + column;
                TextView key = new TextView(context);
                key.setGravity(Gravity.CENTER);
                key.setBackgroundColor(Color.WHITE);
                key.setTextColor(Color.parseColor("#333333"));
                key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                String name = valueList.get(position).get("name");
                String letter = valueList.get(position).get("letter");
                if (position == KEY_HIDE || position == KEY_DELETE) {
                    key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    key.setText(name);
                } else if (TextUtils.isEmpty(letter)) {
                    key.setText(name);
                } else {
                    SpannableString text = new SpannableString(name + "\n" + letter);
                    text.setSpan(new RelativeSizeSpan(0.5f), name.length() + 1, text.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    key.setText(text);
                }
                key.setOnClickListener(new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        onKeyClick(position);
                    }
                });
                LayoutParams keyParams = new LayoutParams(0, dp(56), 1);
                if (column < 2) {
                    keyParams.rightMargin = 1;
                }
                rowLayout.addView(key, keyParams);
            }
            LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            if (row < 3) {
                rowParams.bottomMargin = 1;
            }
            addView(rowLayout, rowParams);
        }
    }

    private void onKeyClick(int position) {
        CharSequence text = inputView.getText();
        if (position == KEY_HIDE) {
            hide();
        } else if (position == KEY_DELETE) {
            if (text.length() > 0) {
                inputView.setText(text.subSequence(0, text.length() - 1));
            }
        } else {
            inputView.setText(text.toString() + valueList.get(position).get("name"));
        }
    }

    /**
     * Slides the pad out and tells the listener, which shows the bar that brings it back.
     */
    public void hide() {
        if (getVisibility() == VISIBLE) {
            startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_out));
            setVisibility(GONE);
        }
        if (priorityListener != null) {
            priorityListener.hideEvent();
        }
    }

    public ArrayList<Map<String, String>> getValueList() {
        return valueList;
    }

    public void setPriorityListener(PriorityListener priorityListener) {
        this.priorityListener = priorityListener;
    }
}
