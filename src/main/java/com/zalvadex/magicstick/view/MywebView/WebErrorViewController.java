/*
 * Manages one error view laid over a web view. showErrorView() lazily builds a MyWebErrorView,
 * adds it hidden to the web view's parent, then makes it visible and frontmost; hideErrorView()
 * only hides it.
 */
package com.zalvadex.magicstick.view.MywebView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

public class WebErrorViewController {

    private boolean autoShow = true;
    private boolean autoHide = true;

    private Context context;
    private View errorView;
    private View webView;

    public WebErrorViewController(Context context, View webView){
        this.context = context;
        this.webView = webView;
    }

    public void hideErrorView(){
        if(errorView == null){
            return;
        }
        if(errorView.getVisibility() != View.GONE){
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the current error view, starts it hidden and attaches it as a full-size sibling of
     * the web view; when the web view has no parent, the view is stored but not attached.
     */
    public void setErrorView(View view){
        if(view == null)
            return;

        errorView = view;
        errorView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        ViewParent vp = webView.getParent();
        if(vp != null){
            ViewGroup vg = (ViewGroup) vp;
            vg.addView(errorView, params);
        }
    }

    public void showErrorView( X5WebView view) {
        // Later calls reuse the existing view, even when a different web view is passed.
        if(errorView == null){
            errorView = new MyWebErrorView(context,view);
            setErrorView(errorView);
        }
        // Raises it above the web view sibling before making it visible.
        errorView.bringToFront();
        if(errorView.getVisibility() != View.VISIBLE){
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
