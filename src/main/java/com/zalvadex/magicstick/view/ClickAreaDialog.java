/*
 * Shows the dialog_click_area layout, and its tv_know view closes the dialog when tapped.
 */
package com.zalvadex.magicstick.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;

public class ClickAreaDialog extends Dialog {
	private final Context context;

	public ClickAreaDialog(Context context) {
		super(context, R.style.myDialog2);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_click_area);
		// The lookup runs after setContentView, because the view exists only once the layout is
		// inflated.
		TextView textView = findViewById(R.id.tv_know);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				// Tapping this view is a way to close the dialog from inside its layout.
				dismiss();
			}
		});
	}
}
