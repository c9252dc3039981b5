/*
 * On cancel, stops a running track info task with cancel(true), drops the pending item and the
 * task reference, then removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev315366.app303239;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {
	final Radio43814 radio;
    
	CancelTaskDialogListener(final Radio43814 radio) {
    	this.radio = radio;
    }
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.pendingTrackInfoItem = null;
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}
}
