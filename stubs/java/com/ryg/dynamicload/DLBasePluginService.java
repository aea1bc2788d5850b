/* Stand-in (stubs/): the plugin loader's service base; a plugin service runs as an ordinary service (that = this). */
package com.ryg.dynamicload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DLBasePluginService extends Service {
    protected Service that = this;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
