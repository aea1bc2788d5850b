/* Stand-in (stubs/): the plugin loader's package record; plugins run inside this app. */
package com.ryg.dynamicload.internal;

public class DLPluginPackage {
    public String packageName;

    public DLPluginPackage(String packageName) {
        this.packageName = packageName;
    }
}
