/*
 * Performs login and logoff against an access point's local /smartwifi/auth endpoint and reports
 * each outcome as a JSON string with Result, MessageCode and DetailMessage. Login is judged by the
 * redirect the AP answers with: a RedirectCallback passed to HttpClient2.request stores the target
 * in redirectUrl, and success requires that target to contain SDKConfig.portalUrl. Logoff is
 * judged by the "result" field of the AP's JSON body. Codes carry the prefix 0x860000 for login
 * and 0x8f0000 for logoff.
 */
package com.alsario.sdk.manager.auth;

import com.alsario.sdk.http.HttpClient2;
import com.alsario.sdk.http.RequestStatus;
import com.alsario.sdk.http.ResponseData;
import com.alsario.sdk.manager.SDKConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApHandler
{
	private HttpClient2	client		= null;
	/**
	 * Written by RedirectCallback during authenticate and read after the request returns;
	 * package-private so that callback can reach it.
	 */
	String				redirectUrl	= null;

	public ApHandler(HttpClient2 client)
	{
		this.client = client;
	}

	/***************************************************************************/
	/***************************************************************************/
	/***************************** AP Wifi User Login **************************/
	/***************************************************************************/
	/***************************************************************************/
	public String buildAuthUrl(String ip, String port)
	{
		return "http://" + ip + ":" + port + "/smartwifi/auth";
	}

	public String authenticate(String url, Map params)
	{
		/*
		 * A successful AP authentication answers with a redirect; the redirect
		 * target is captured by RedirectCallback and must point to the portal.
		 */
		String detail = null;
		int messageCode = 0;
		// A redirect of an earlier call on this handler must not count for this one.
		redirectUrl = null;
		// redirectUrl is read right after this call, so a redirect counts only if the callback ran
		// before request returned.
		ResponseData response = client.request(url, params, null, 0, new RedirectCallback(this));
		RequestStatus status = client.buildStatus(response, false, false);
		if (status.code == 0)
		{
			if (redirectUrl != null)
			{
				if (redirectUrl.contains(SDKConfig.portalUrl))
				{
					detail = null;
				}
				else
				{
					// Reported as 0x867100 with Result -1.
					messageCode = 0x7100;// redirect target is not the portal
					detail = "Actually AP authentication successed, but fail to verify redirect url:" + redirectUrl;
				}
			}
			else
			{
				// Reported as 0x867200.
				messageCode = 0x7200;// no redirect received
				detail = "AP authentication failed because of no redirect";
			}
		}
		else
		{
			// Transport failures keep HttpClient2's code under the 0x860000 prefix.
			messageCode = status.code;
			detail = status.message;
		}
		JSONObject jobj = new JSONObject();
		try
		{
			if (detail != null)
			{
				jobj.put("Result", -1);
				jobj.put("MessageCode", messageCode | 0x860000);
				jobj.put("DetailMessage", "AP_AUTH||" + detail);
			}
			else
			{
				jobj.put("Result", 0);
				// On success messageCode is still 0, so MessageCode is exactly 0x860000.
				jobj.put("MessageCode", 0x860000 | messageCode);
				jobj.put("DetailMessage", "AP_AUTH||Successful");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jobj.toString();
	}

	public String apAuth(String url, Map params)
	{
		return authenticate(url, params);
	}

	/**
	 * Unlike AcHandler, null inputs are stored as given; dev_type is always "android".
	 */
	public Map buildAuthParams(String phone, String token, String devId, String url)
	{
		Map params = new HashMap();
		params.put("phone", phone);
		params.put("token", token);
		params.put("dev_type", "android");
		params.put("dev_id", devId);
		params.put("url", url);
		return params;
	}

	/***************************************************************************/
	/***************************************************************************/
	/***************************** AP Wifi User Logoff *************************/
	/***************************************************************************/
	/***************************************************************************/
	public String buildLogoffUrl(String ip, String port)
	{
		// Logoff uses the login endpoint; the request differs only in its params, where
		// buildLogoffParams adds logout=1.
		return "http://" + ip + ":" + port + "/smartwifi/auth";
	}

	public String logoff(String url, Map params)
	{
		/*
		 * The AP answers the logoff with a JSON body whose "result" is "OK" on success.
		 */
		String detail = null;
		int messageCode = 0;
		ResponseData response = client.request(url, params, null, 0, null);
		RequestStatus status = client.buildStatus(response, true, false);
		if (status.code == 0)
		{
			String body = (String) response.data;
			try
			{
				JSONObject bjson = new JSONObject(body);
				// A missing "result" becomes "" and fails the test; case is ignored, so "ok" also
				// counts as success.
				String result = bjson.has("result") ? bjson.getString("result") : "";
				if (result.equalsIgnoreCase("OK"))
				{
					detail = null;
				}
				else
				{
					// Without a "message" field the whole body is used as the reason; reported as
					// 0x8f7300.
					String message = bjson.has("message") ? bjson.getString("message") : body;
					messageCode = 0x7300;// logoff refused by the AP
					detail = "AP Logoff Failed, because of " + message + ", More:" + body;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				// Reached when the body is not a JSON object, such as an HTML page; reported as
				// 0x8f5000.
				messageCode = 0x5000;// parsing JSON failed
				detail = "HTTP Request OK, Error accured when Parsing JSON ! More:" + body;
			}
		}
		else
		{
			messageCode = status.code;
			detail = status.message;
		}
		JSONObject jobj = new JSONObject();
		try
		{
			if (detail != null)
			{
				jobj.put("Result", -1);
				jobj.put("MessageCode", messageCode | 0x8f0000);
				jobj.put("DetailMessage", "AP_LOGOFF||" + detail);
			}
			else
			{
				jobj.put("Result", 0);
				jobj.put("MessageCode", 0x8f0000 | messageCode);
				jobj.put("DetailMessage", "AP_LOGOFF||Successful");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jobj.toString();
	}

	public String apLogoff(String url, Map params)
	{
		return logoff(url, params);
	}

	public Map buildLogoffParams(String phone, String token)
	{
		Map params = new HashMap();
		params.put("phone", phone);
		params.put("token", token);
		// The logout flag is the only field beyond login's phone and token.
		params.put("logout", "1");
		return params;
	}
}
