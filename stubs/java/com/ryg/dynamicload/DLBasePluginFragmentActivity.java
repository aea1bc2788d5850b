/* Stand-in (stubs/): the plugin loader's FragmentActivity base. A plugin runs as an ordinary in-app FragmentActivity: that = this,
 * mFrom = 0 (not inside a proxy), and plugin starts resolve to classes of this app. */
package com.ryg.dynamicload;

import android.support.v4.app.FragmentActivity;

import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;

public class DLBasePluginFragmentActivity extends FragmentActivity {
    protected FragmentActivity that = this;
    protected int mFrom = 0;
    protected DLPluginPackage mPluginPackage;
    protected DLPluginManager mPluginManager;

    public DLBasePluginFragmentActivity() {
        mPluginManager = DLPluginManager.getInstance(null);
    }

    public int startPluginActivityForResult(DLIntent dlIntent, int requestCode) {
        return mPluginManager.startPluginActivityForResult(that, dlIntent, requestCode);
    }
}
