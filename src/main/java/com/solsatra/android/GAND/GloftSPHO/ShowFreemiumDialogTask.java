/*
 * Creates and shows an IGPFreemiumActivity for the activity ActivityProvider returns. The id it
 * passes depends on the platform API level: 0x7F0A0006 only on level 28 (0x1C), and 0x7F0A0005
 * otherwise.
 */
package com.solsatra.android.GAND.GloftSPHO;

import android.os.Build;

import com.solsatra.android.wrapper.ActivityProvider;

final class ShowFreemiumDialogTask implements Runnable {
	ShowFreemiumDialogTask() {}
	
	@Override
	public final void run() {
		(((Build.VERSION.SDK_INT == 0x1C)?
				(new IGPFreemiumActivity(ActivityProvider.getActivity(), 0x7F0A0006)):
				(new IGPFreemiumActivity(ActivityProvider.getActivity(), 0x7F0A0005)))
			).show();
	}
}
