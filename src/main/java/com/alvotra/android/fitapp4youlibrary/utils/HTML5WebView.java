package com.alvotra.android.fitapp4youlibrary.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A WebView that keeps links inside itself and can show HTML5 video full screen. getLayout() gives
 * the container that holds it, to be returned as a fragment's view.
 */
public class HTML5WebView extends WebView {

    private FrameLayout mLayout;
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    public HTML5WebView(Context context) {
        super(context);
        mLayout = new FrameLayout(context);
        mLayout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open here, not in the browser.
                view.loadUrl(url);
                return true;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A video asked for full screen covers the page until it is closed.
                mCustomView = view;
                mCustomViewCallback = callback;
                HTML5WebView.this.setVisibility(View.GONE);
                mLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            @Override
            public void onHideCustomView() {
                mLayout.removeView(mCustomView);
                mCustomView = null;
                mCustomViewCallback.onCustomViewHidden();
                HTML5WebView.this.setVisibility(View.VISIBLE);
            }
        });
    }

    public View getLayout() {
        return mLayout;
    }
}
