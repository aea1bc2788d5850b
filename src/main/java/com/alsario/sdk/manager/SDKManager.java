/*
 * Runs one authentication action off the calling thread: excuteAction records the action and
 * starts an ExecuteTask, whose background step calls runAction. runAction dispatches to the
 * PortalAuthManager singleton and returns its string, which the task hands to the listener.
 */
package com.alsario.sdk.manager;

import android.content.Context;

import com.alsario.sdk.manager.auth.PortalAuthManager;

public class SDKManager {

	private Context context=null;
	SDKExcuteResult listener=null;
	SDKManagerAction action=SDKManagerAction.SDK_NONE;
	
	
	
	public SDKManager(Context c,SDKExcuteResult cs){
		this.context=c;
		this.listener=cs;
	}
	
	public static void SDK_setDebugMode(boolean debug)
	{
		SDKConfig.debugMode=debug;
	}	

	
	/**
	 * The action field is set before the task is built because the ExecuteTask constructor copies
	 * it.
	 */
	public void excuteAction(SDKManagerAction action,String... params){
		    
			//remember the action, then run it in the background
			this.action=action;
			//get the ExecuteTask
			ExecuteTask task=new ExecuteTask(this);
			task.execute(params);			
		 
	}
	
	final String runAction(SDKManagerAction action,String... params){
	    
		//get the instance of authentication manager
		PortalAuthManager auth=PortalAuthManager.getInstance(this.context);
		String result=null;	
		
		// Required params: one for GET_IDENTIFY_CODE, two for VERIFY_IDENTIFY_CODE and AUTHEN,
		// eight for LOGOFF; fewer throws ArrayIndexOutOfBoundsException. SDK_NONE returns null.
		switch(action){
				
		
			case SDK_GET_IDENTIFY_CODE:
				result=auth.loginFromPortal(params[0]);					
				break;
				
			case SDK_VERIFY_IDENTIFY_CODE:
				result=auth.login(params[0],params[1]);					
				break;
			
			case SDK_GET_SSIDLIST:
				result=auth.fetchSsidList();
				break;
				
			case SDK_AUTHEN:
				result=auth.authenticate(params[0],params[1]);		
				break;
				
			case SDK_LOGOFF:
				result=auth.logoff(params[0],params[1],params[2],params[3],params[4],params[5],params[6],params[7]);
				break;
		}
		
		return result;
	}
	
}
