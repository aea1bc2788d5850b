/* Stand-in (stubs/): the plugin loader's host FragmentActivity; plugins here run as ordinary activities, so nothing uses it as a host. */
package com.ryg.dynamicload;

import android.support.v4.app.FragmentActivity;

public class DLProxyFragmentActivity extends FragmentActivity {
}
