/* Stand-in (stubs/): the plugin loader's Activity base. A plugin runs as an ordinary in-app Activity: that = this,
 * mFrom = 0 (not inside a proxy), and plugin starts resolve to classes of this app. */
package com.ryg.dynamicload;

import android.app.Activity;

import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;

public class DLBasePluginActivity extends Activity {
    protected Activity that = this;
    protected int mFrom = 0;
    protected DLPluginPackage mPluginPackage;
    protected DLPluginManager mPluginManager;

    public DLBasePluginActivity() {
        mPluginManager = DLPluginManager.getInstance(null);
    }

    public int startPluginActivityForResult(DLIntent dlIntent, int requestCode) {
        return mPluginManager.startPluginActivityForResult(that, dlIntent, requestCode);
    }
}
