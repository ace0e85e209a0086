package com.solsatra.android.GAND.GloftSPHO;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

final class IGPFreemiumActivity extends Dialog {
    static View contentView;
    LoadingDialog progressDialog;
    WebView webView;
    ViewGroup webViewContainer;
    IGPFreemiumActivity(Activity a0, int a1) {
        super(a0, a1);
    }
    static void access$200(IGPFreemiumActivity a0, Object a1) {  }
    static void access$800(IGPFreemiumActivity a0) {  }
}
