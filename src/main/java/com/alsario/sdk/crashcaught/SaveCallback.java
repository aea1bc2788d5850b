/*
 * Receives SaveCrashTask's code: 0 saved, -1 write failed, -2 storage unmounted.
 */
package com.alsario.sdk.crashcaught;

public interface SaveCallback {
	public void onSaveResult(int result);
}
