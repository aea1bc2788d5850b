/*
 * Stores each reported redirect target into its ApHandler's redirectUrl; a later one overwrites an
 * earlier one.
 */
package com.alsario.sdk.manager.auth;

import com.alsario.sdk.http.RedirectListener;

class RedirectCallback implements RedirectListener
{
	final ApHandler	handler;

	RedirectCallback(ApHandler apHandler)
	{
		this.handler = apHandler;
	}

	@Override
	public void onRedirect(String url)
	{
		this.handler.redirectUrl = url;
	}
}
