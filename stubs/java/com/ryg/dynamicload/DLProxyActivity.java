/* Stand-in (stubs/): the plugin loader's host Activity; plugins here run as ordinary activities, so nothing uses it as a host. */
package com.ryg.dynamicload;

import android.app.Activity;

public class DLProxyActivity extends Activity {
}
