package com.alsario.sdk.manager;

public class SDKConfig {
	    public static String url="https://sdk.hotspot.example/request";
	    
	    /*portal server base url, expected in the AP redirect*/
	    public static String portalUrl="http://portal.hotspot.example";
		    
	    /*debug mode switch, set by SDKManager.SDK_setDebugMode*/
	    public static boolean debugMode=true;
}
