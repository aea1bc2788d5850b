/*
 * Plugin service base that sends receiver registration and broadcasts to the hosting
 * DLProxyService in `that` when one is present, and to the superclass otherwise, using the same
 * proxy check for both.
 */
package cn.com.evsaria.dynamic;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.ryg.dynamicload.DLBasePluginService;
import com.ryg.dynamicload.DLProxyService;

public class MDPluginService extends DLBasePluginService {

    private boolean isProxyContext() {
        return that instanceof DLProxyService;
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver,
                                   IntentFilter filter) {
        return isProxyContext() ? that.registerReceiver(receiver, filter)
                : super.registerReceiver(receiver, filter);
    }

    @Override
    public void sendBroadcast(Intent intent) {
        if (isProxyContext()) {
            that.sendBroadcast(intent);
        } else {
            super.sendBroadcast(intent);
        }
    }

}
