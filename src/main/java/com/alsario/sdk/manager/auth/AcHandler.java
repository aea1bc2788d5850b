/*
 * Performs access-controller login and logoff through HttpClient2 and turns each outcome into a
 * JSON string with Result, MessageCode and DetailMessage. authenticate and logoff share one flow:
 * build headers naming the operation, send the params, check the transport status, then read the
 * Result-Code response header, where only the text "0" means success. Each MessageCode is OR-ed
 * with a per-operation prefix, 0x870000 for login and 0x900000 for logoff, so the source of a code
 * stays visible. The build*Params methods replace null inputs with empty strings so every key is
 * always present.
 */
package com.alsario.sdk.manager.auth;

import com.alsario.sdk.http.ApiConfig;
import com.alsario.sdk.http.HttpClient2;
import com.alsario.sdk.http.RequestStatus;
import com.alsario.sdk.http.ResponseData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AcHandler
{
	private HttpClient2	client	= null;

	public AcHandler(HttpClient2 client)
	{
		this.client = client;
	}

	/***************************************************************************/
	/***************************************************************************/
	/**************************** AC Wifi User Login ***************************/
	/***************************************************************************/
	/***************************************************************************/
	public String getAcAuthUrl()
	{
		// Login and logoff both post to the fixed ApiConfig.URL.
		return ApiConfig.URL;
	}

	public String authenticate(String url, Map params)
	{
		/*
		 * The request fails on a transport error or when the Result-Code
		 * header of the response is not zero.
		 */
		String detail = null;
		int messageCode = 0;
		// logoff differs from this method only in the "ACOffline" header name, the 0x900000 prefix
		// and the AC_LOGOFF tag.
		Map headers = client.buildHeaders("ACOnline", null, null);
		ResponseData response = client.performRequest(url, params, headers, 1, 2, null);
		RequestStatus status = client.buildStatus(response, false, false);
		if (status.code == 0)
		{
			// Starting from an empty string means a missing header fails the "0" comparison and
			// lands in the error branch.
			String body = "";
			if (response.headers.containsKey("Result-Code"))
				body = (String) response.headers.get("Result-Code");
			if (body.equals("0"))
			{
				messageCode = 0;
				detail = null;
			}
			else
			{
				// Server codes are tagged with 0x4000. Example: Result-Code "3" gives 0x4003,
				// reported below as 0x874003.
				// A missing or non-numeric Result-Code carries no server code: 0x4000 alone.
				try {
					// A negative code such as "-1" stays -1 here and after the prefix OR, because
					// all its bits are already set.
					messageCode = Integer.parseInt(body) | 0x4000;
				} catch (NumberFormatException e) {
					messageCode = 0x4000;
				}
				detail = "HTTP Request OK, but SDK server response error! More:" + body;
			}
		}
		else
		{
			// Transport-level failures keep HttpClient2's own code and message, only gaining the
			// prefix below.
			messageCode = status.code;
			detail = status.message;
		}
		JSONObject jobj = new JSONObject();
		try
		{
			// A non-null detail is the failure marker; on success messageCode is 0, so MessageCode
			// is exactly 0x870000.
			if (detail != null)
			{
				jobj.put("Result", -1);
				jobj.put("MessageCode", messageCode | 0x870000);
				jobj.put("DetailMessage", "AC_AUTH||" + detail);
			}
			else
			{
				jobj.put("Result", 0);
				jobj.put("MessageCode", messageCode | 0x870000);
				jobj.put("DetailMessage", "AC_AUTH||Authentication Successful");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jobj.toString();
	}

	public Map buildAuthParams(String phone, String token, String acName, String terIp)
	{
		Map params = new HashMap();
		// Nulls become empty strings, so all four keys are sent even when an input is missing.
		phone = phone == null ? "" : phone;
		token = token == null ? "" : token;
		terIp = terIp == null ? "" : terIp;
		acName = acName == null ? "" : acName;
		params.put("ac_name", acName);
		params.put("phone", phone);
		params.put("token", token);
		params.put("ter_ip", terIp);
		return params;
	}

	/***************************************************************************/
	/***************************************************************************/
	/**************************** AC Wifi User Logoff **************************/
	/***************************************************************************/
	/***************************************************************************/
	public String getAcLogoffUrl()
	{
		return ApiConfig.URL;
	}

	public String logoff(String url, Map params)
	{
		/*
		 * The request fails on a transport error or when the Result-Code
		 * header of the response is not zero.
		 */
		String detail = null;
		int messageCode = 0;
		Map headers = client.buildHeaders("ACOffline", null, null);
		ResponseData response = client.performRequest(url, params, headers, 1, 2, null);
		RequestStatus status = client.buildStatus(response, false, false);
		if (status.code == 0)
		{
			String body = "";
			if (response.headers.containsKey("Result-Code"))
				body = (String) response.headers.get("Result-Code");
			if (body.equals("0"))
			{
				messageCode = 0;
				detail = null;
			}
			else
			{
				// A missing or non-numeric Result-Code carries no server code: 0x4000 alone.
				try {
					// Example: Result-Code "3" gives 0x4003, reported as 0x904003; a missing
					// header gives 0x904000.
					messageCode = Integer.parseInt(body) | 0x4000;
				} catch (NumberFormatException e) {
					messageCode = 0x4000;
				}
				detail = "HTTP Request OK, but SDK server response error! More:" + body;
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
				// Transport failures arrive here with HttpClient2's status code under the 0x900000
				// prefix.
				jobj.put("MessageCode", messageCode | 0x900000);
				jobj.put("DetailMessage", "AC_LOGOFF||" + detail);
			}
			else
			{
				jobj.put("Result", 0);
				jobj.put("MessageCode", messageCode | 0x900000);
				jobj.put("DetailMessage", "AC_LOGOFF||Logoff Successful");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jobj.toString();
	}

	public String acLogoff(String url, Map params)
	{
		// Alias of logoff.
		return logoff(url, params);
	}

	public Map buildLogoffParams(String phone, String token, String acName, String terIp)
	{
		// Builds the same four keys, with the same null handling, as buildAuthParams.
		Map params = new HashMap();
		phone = phone == null ? "" : phone;
		token = token == null ? "" : token;
		terIp = terIp == null ? "" : terIp;
		acName = acName == null ? "" : acName;
		params.put("ac_name", acName);
		params.put("phone", phone);
		params.put("token", token);
		params.put("ter_ip", terIp);
		return params;
	}
}
