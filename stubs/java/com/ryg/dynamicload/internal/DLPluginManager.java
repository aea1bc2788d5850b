/* Stand-in (stubs/): the plugin loader. No APK is loaded: a plugin class is resolved to a class of this
 * app and started as an ordinary activity or service. Returns 0 on success, 1 when the class is unknown. */
package com.ryg.dynamicload.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class DLPluginManager {
    private static DLPluginManager instance;

    public static synchronized DLPluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new DLPluginManager();
        }
        return instance;
    }

    private boolean resolve(Context context, DLIntent intent) {
        try {
            Class.forName(intent.getPluginClass());
        } catch (ClassNotFoundException e) {
            return false;
        }
        intent.setClassName(context, intent.getPluginClass());
        return true;
    }

    public int startPluginActivity(Context context, DLIntent intent) {
        if (!resolve(context, intent)) {
            return 1;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return 0;
    }

    public int startPluginActivityForResult(Context context, DLIntent intent, int requestCode) {
        if (!resolve(context, intent)) {
            return 1;
        }
        ((Activity) context).startActivityForResult(intent, requestCode);
        return 0;
    }

    public int startPluginService(Context context, DLIntent intent) {
        if (!resolve(context, intent)) {
            return 1;
        }
        context.startService(intent);
        return 0;
    }

    public int stopPluginService(Context context, DLIntent intent) {
        if (!resolve(context, intent)) {
            return 1;
        }
        context.stopService(intent);
        return 0;
    }
}
