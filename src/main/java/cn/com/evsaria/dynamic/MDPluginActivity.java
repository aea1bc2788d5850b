/*
 * Base activity for plugins that routes starting activities, registering receivers and sending
 * broadcasts either through the hosting DLProxyActivity held in `that` or through the superclass.
 * startActivity funnels into startActivityForResult, which sends a DLIntent through the plugin
 * route only if it lacks the start_activity extra; once tagged, the same intent takes the ordinary
 * path on any later pass.
 */
package cn.com.evsaria.dynamic;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.ryg.dynamicload.DLBasePluginActivity;
import com.ryg.dynamicload.DLProxyActivity;
import com.ryg.dynamicload.internal.DLIntent;

public class MDPluginActivity extends DLBasePluginActivity {

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

        // Plugin intents are marked once, then routed through the plugin manager
        if (intent instanceof DLIntent && !intent.hasExtra("start_activity")) {
            intent.putExtra("start_activity", 11);
            super.startPluginActivityForResult((DLIntent) intent, requestCode);
        } else {
            // In the proxy, the proxy's own startActivityForResult does the launch; otherwise the
            // superclass runs it, and any exception becomes a short toast with its message plus a
            // printed stack trace instead of propagating.
            if (isProxyContext()) {
                that.startActivityForResult(intent, requestCode);
            } else {
                try {
                    super.startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    Toast.makeText(that, e.getMessage(), Toast.LENGTH_SHORT)
                            .show();
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void startActivity(Intent intent) {
        // A request code of -1 asks for no result, so this behaves as a plain start while sharing
        // the routing above.
        startActivityForResult(intent, -1);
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

    /**
     * Modifies the caller's DLIntent in place; with any mFrom other than 1, a null package is
     * passed on unchanged, and the manager's return value is handed straight back.
     */
    public int stopPluginService(DLIntent dlIntent) {
        // Default to this plugin's own package when none was given
        if (mFrom == 1 && dlIntent.getPluginPackage() == null) {
            dlIntent.setPluginPackage(mPluginPackage.packageName);
        }
        return mPluginManager.stopPluginService(that, dlIntent);
    }

    /**
     * True only when hosted by a proxy, and each override uses it to choose between the proxy and
     * the superclass.
     */
    private boolean isProxyContext() {
        return that instanceof DLProxyActivity;
    }

}
