/*
 * Detaches the activity's web view from its container, destroys it and its drawing cache, then
 * passes null to access$200. An exception silently skips any later steps.
 */
package com.solsatra.android.GAND.GloftSPHO;

final class DestroyWebViewTask implements Runnable {
	private IGPFreemiumActivity activity;
	
	DestroyWebViewTask(final IGPFreemiumActivity iGPFreemiumActivity) {
		this.activity = iGPFreemiumActivity;
	}
	
	@Override
	public final void run() {
		try {
			this.activity.webViewContainer.removeView(this.activity.webView);
			this.activity.webView.destroy();
			this.activity.webView.destroyDrawingCache();
			IGPFreemiumActivity.access$200(this.activity, null);
		} catch (Exception ex) {}
	}
}
