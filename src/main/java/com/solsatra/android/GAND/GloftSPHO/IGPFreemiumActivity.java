package com.solsatra.android.GAND.GloftSPHO;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * The promotion dialog: a full-screen WebView showing the page named by the promo_url string.
 * A LoadingDialog shows until the page has loaded; Back destroys the WebView and closes the dialog.
 */
final class IGPFreemiumActivity extends Dialog {
    /** The dialog's content; ShowProgressDialogTask builds its LoadingDialog on this view's context. */
    static View contentView;
    LoadingDialog progressDialog;
    WebView webView;
    ViewGroup webViewContainer;

    IGPFreemiumActivity(Activity activity, int themeResId) {
        super(activity, themeResId);
        webViewContainer = new FrameLayout(getContext());
        webView = new WebView(getContext());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgressDialog();
            }
        });
        webViewContainer.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView = webViewContainer;
        setContentView(webViewContainer);
    }

    /** First show: the spinner goes up (posted, so it stacks over this dialog) and the page starts loading. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler(Looper.getMainLooper()).post(
                new ShowProgressDialogTask(this, getContext().getString(R.string.promo_loading)));
        webView.loadUrl(getContext().getString(R.string.promo_url));
    }

    @Override
    public void onBackPressed() {
        dismissProgressDialog();
        new DestroyWebViewTask(this).run();
        dismiss();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void setWebView(WebView view) {
        webView = view;
    }

    static void access$200(IGPFreemiumActivity promotion, WebView view) {
        promotion.setWebView(view);
    }

    static void access$800(IGPFreemiumActivity promotion) {
        promotion.dismissProgressDialog();
    }
}
