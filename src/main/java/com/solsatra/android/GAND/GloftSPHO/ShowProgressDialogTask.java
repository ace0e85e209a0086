/*
 * Calls access$800 on the activity, then builds, configures and shows a LoadingDialog with the
 * given message and stores it in the activity's progressDialog field. Any exception is swallowed,
 * leaving the later steps undone.
 */
package com.solsatra.android.GAND.GloftSPHO;

final class ShowProgressDialogTask implements Runnable {
	private IGPFreemiumActivity activity;
	private String message;
	
	ShowProgressDialogTask(final IGPFreemiumActivity activity, final String message) {
		this.activity = activity;
		this.message = message;
	}
	
	@Override
	public final void run() {
		try {
			IGPFreemiumActivity.access$800(this.activity);
			this.activity.progressDialog = new LoadingDialog(this.activity, IGPFreemiumActivity.contentView.getContext());
			this.activity.progressDialog.setProgressStyle(0);
			this.activity.progressDialog.setMessage(this.message);
			// Touches outside the dialog do not cancel it.
			this.activity.progressDialog.setCanceledOnTouchOutside(false);
			this.activity.progressDialog.show();
		} catch (Exception ex) {}
	}
}
