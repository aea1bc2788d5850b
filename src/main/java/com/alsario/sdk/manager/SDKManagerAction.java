/*
 * Actions runAction dispatches; SDK_NONE marks an idle manager and yields null.
 */
package com.alsario.sdk.manager;

public enum SDKManagerAction {
	   SDK_NONE,//nothing to do
	   SDK_GET_IDENTIFY_CODE,
	   SDK_VERIFY_IDENTIFY_CODE,
	   SDK_GET_SSIDLIST,
	   SDK_AUTHEN,
	   SDK_LOGOFF
}
