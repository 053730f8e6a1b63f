/*
 * Bottom-anchored, full-width dialog for entering an .mp3 file name. onCreate() inflates the
 * layout, binds the input and buttons and widens the window. setDefaultName() fills the input and
 * wires the buttons, so it must follow creation. getFileName() returns the entered text with an
 * .mp3 suffix.
 */
package com.zalvadex.magicstick.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;

public class RenameDialog extends Dialog {
    Context context;
    private EditText nameInput;
    private WindowManager windowManager;
    private Button okButton;
    private Button cancelButton;


    public RenameDialog(Context context) {
        super(context, R.style.myDialog);
        this.context=context;
    }
    private void adjustWindow() {
        if (windowManager==null){
            windowManager= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        Display display = windowManager.getDefaultDisplay();
        Window window = this.getWindow();
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值

        p.width=display.getWidth();
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(p);
    }
    /**
     * Appends .mp3 unless the text already ends with it, case-sensitively: "memo" gives
     * "memo.mp3", "memo.mp3" stays as is, "memo.MP3" gives "memo.MP3.mp3" and empty input gives
     * ".mp3".
     */
    public String getFileName(){
        String fileNmae = null;
        if (nameInput.getText()!=null){
            if (nameInput.getText().toString().endsWith(".mp3")) {
                fileNmae=nameInput.getText().toString();
            }else{
                fileNmae=nameInput.getText().toString()+".mp3";
            }
        }
        return  fileNmae;
    }
    /**
     * Places the cursor after the default text; a null name throws on length(). The OK listener is
     * the caller's and does not dismiss the dialog, while cancel does.
     */
    public void setDefaultName(String defaultName,View.OnClickListener onClickListener){
        nameInput.setText(defaultName);
        nameInput.setSelection(defaultName.length());
        okButton.setOnClickListener(onClickListener);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                RenameDialog.this.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置布局
        this.setContentView(R.layout.dialog_rename);

        nameInput = (EditText) findViewById(R.id.et_content_2);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        okButton = (Button) findViewById(R.id.btn_ok);
        //调整dialog背景大小
        adjustWindow();

    }
}
