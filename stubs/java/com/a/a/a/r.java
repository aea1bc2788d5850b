/* Stand-in (stubs/): a small working replacement of an obfuscated Volley build; hands on to com.mcxiaoke.volley 1.0.19. */
package com.a.a.a;

import android.content.Context;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.ExecutorDelivery;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;

/** Volley: a queue whose stack leaves redirects to BasicNetwork and that delivers off the main looper. */
public class r {
    public static com.a.a.r a(Context context) {
        HurlStack stack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpURLConnection connection = super.createConnection(url);
                connection.setInstanceFollowRedirects(false);
                return connection;
            }
        };
        com.a.a.r queue = new com.a.a.r(new NoCache(), new BasicNetwork(stack), 4,
                new ExecutorDelivery(Executors.newCachedThreadPool()));
        queue.start();
        return queue;
    }
}
