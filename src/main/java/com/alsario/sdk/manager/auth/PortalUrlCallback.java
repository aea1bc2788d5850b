/*
 * Stores the URL a request was redirected to in its manager's portalUrl, which buildResponse
 * prefers over parsing the page.
 */
package com.alsario.sdk.manager.auth;

import com.alsario.sdk.http.RedirectListener;

class PortalUrlCallback implements RedirectListener {

    final BaseAuthManager owner;

    PortalUrlCallback(BaseAuthManager owner) {
        this.owner = owner;
    }

    @Override
    public void onRedirect(String redirectedUrl) {
        owner.portalUrl = redirectedUrl;
    }
}
