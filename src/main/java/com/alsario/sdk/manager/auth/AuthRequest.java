/*
 * Adapts map-based calls to WisperClient. buildAuthParams prepares username, password and
 * lat_service entries; authenticate reads them back and passes them, with the shared HttpClient2,
 * to a fresh WisperClient. logoff goes through requestCode to WisperClient.logoff, passing only
 * the client and URL.
 */
package com.alsario.sdk.manager.auth;

import com.alsario.sdk.http.HttpClient2;
import com.alsario.sdk.manager.auth.wisper.WisperClient;
import com.alsario.sdk.util.DataUtils;

import java.util.HashMap;
import java.util.Map;

public class AuthRequest
{
	private HttpClient2	client	= null;

	public AuthRequest(HttpClient2 client)
	{
		this.client = client;
	}


	
	public String authenticate(String url, Map params)
	{
		// Expects the keys written by buildAuthParams; a missing key is passed on as null.
		String username=(String)params.get("username");
		String password=(String)params.get("password");
		String latService=(String)params.get("lat_service");
		WisperClient c=new WisperClient();
		return c.authenticate(client, url, username, password, latService);
	}

	public Map buildAuthParams(String username, String assertion)
	{
		String domain="hotspot-users.example";
		Map params = new HashMap();
		// The fixed domain is appended, so "user1" becomes "user1@hotspot-users.example".
		params.put("username", username+"@"+domain);
		params.put("password", assertion);
		
		// Hashed with DataUtils.md5 over the suffixed username, the assertion and a fixed trailing
		// string, in that order.
		String latService=DataUtils.md5(username+"@"+domain+assertion+"@www.hotspot-users.example@");
		
		params.put("lat_service", latService);
		return params;
	}
	
	public String requestCode(String url, Map params)
	{	
		WisperClient c=new WisperClient();
		
		
		return c.logoff(client, url);
	}

	public String logoff(String url, Map params)
	{
		return requestCode(url, params);
	}


}
