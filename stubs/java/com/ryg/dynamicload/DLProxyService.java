/* Stand-in (stubs/): the plugin loader's host service; plugins here run as ordinary services, so nothing uses it as a host. */
package com.ryg.dynamicload;

import android.app.Service;

public abstract class DLProxyService extends Service {
}
