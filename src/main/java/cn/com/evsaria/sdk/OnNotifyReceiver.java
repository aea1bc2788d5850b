/*
 * Callback base for plugin notifications: subclasses implement onNotify and can use the helpers,
 * which fetch the DLPluginManager for the given context and ask it to start a plugin activity or
 * service.
 */
package cn.com.evsaria.sdk;

import android.content.Context;
import android.os.Bundle;

import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;

public abstract class OnNotifyReceiver {

    private String packageName;

    protected void startNotifyActivity(Context context, DLIntent intent) {
        DLPluginManager manager = DLPluginManager.getInstance(context);
        manager.startPluginActivity(context, intent);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    protected void startNotifyService(Context context, DLIntent intent) {
        DLPluginManager manager = DLPluginManager.getInstance(context);
        manager.startPluginService(context, intent);
    }

    /**
     * The context passed here is what subclasses should hand to the start helpers, since both need
     * it to look up the manager.
     */
    public abstract void onNotify(Context context, Bundle info, int requestCode);

}
