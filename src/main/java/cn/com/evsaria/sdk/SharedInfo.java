/*
 * Process-wide singleton that answers token lookups by forwarding them to one delegate set through
 * init.
 */
package cn.com.evsaria.sdk;

import android.os.Bundle;

public class SharedInfo {

    public interface SharedInfoDelegate {
        Bundle getInfo(String token);
    }

    private static SharedInfo instance;
    private SharedInfoDelegate delegate;

    private SharedInfo() {

    }

    /**
     * Double-checked creation; the lock is only taken while no instance exists yet.
     */
    public static SharedInfo getInstance() {
        if (instance == null) {
            synchronized (SharedInfo.class) {
                if (instance == null) {
                    instance = new SharedInfo();
                }
            }
        }
        return instance;
    }

    public void init(SharedInfoDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Requires init first: with no delegate set this throws NullPointerException, and a later init
     * replaces the earlier delegate.
     */
    public Bundle getInfo(String token) {
        return delegate.getInfo(token);
    }
}
