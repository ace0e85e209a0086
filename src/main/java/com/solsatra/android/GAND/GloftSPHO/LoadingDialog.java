package com.solsatra.android.GAND.GloftSPHO;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinner shown over the promotion while its page loads. Back while it shows closes the
 * whole promotion, not only the spinner.
 */
final class LoadingDialog extends ProgressDialog {
    private final IGPFreemiumActivity promotion;

    LoadingDialog(IGPFreemiumActivity promotion, Context context) {
        super(context);
        this.promotion = promotion;
    }

    @Override
    public void onBackPressed() {
        promotion.onBackPressed();
    }
}
