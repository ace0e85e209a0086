package com.solsatra.android.GAND.GloftSPHO;

import android.app.ProgressDialog;
import android.content.Context;

final class LoadingDialog extends ProgressDialog {
    LoadingDialog(IGPFreemiumActivity a0, Context a1) {
        super(a1);
    }
}
