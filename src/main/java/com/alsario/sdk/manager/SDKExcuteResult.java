/*
 * Callback through which SDKManager delivers each action's result string.
 */
package com.alsario.sdk.manager;

public interface SDKExcuteResult {
	public void SDKExcuteResult(SDKManagerAction action,String result);
}
