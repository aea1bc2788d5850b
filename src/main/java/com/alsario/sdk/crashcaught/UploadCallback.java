/*
 * Receives UploadCrashTask's code: the server's Result-Code, or -1.
 */
package com.alsario.sdk.crashcaught;

public interface UploadCallback {
	public void onUploadResult(int result);
}
