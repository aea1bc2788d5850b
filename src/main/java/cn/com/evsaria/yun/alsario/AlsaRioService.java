/*
 * Service that, while it exists, runs two Timers whose tasks only post messages to a Handler. A
 * one-second tick increments the static netTime and broadcasts TIMER_ACTION with the count in the
 * "timer" extra. A five-minute tick asks HttpClientContext to test the network, with empty result
 * callbacks. onCreate and onDestroy both reset netTime to 0.
 */
package cn.com.evsaria.yun.alsario;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.com.evsaria.yun.net.HttpClientContext;

import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class AlsaRioService extends Service {
    private Timer timer;
    private Timer netTimer;
    private final int WHAT_TIMER = 18;
    private final int WHAT_TEST_NET = 19;

    /**
     * Network test period in milliseconds: 5 * 60 * 1000 = 300000, or five minutes.
     */
    private static final  int TIME_FREQUENCY = 5 * 60 * 1000;

    public final static String TIMER_ACTION = "cn.com.evsaria.yun.TIMER_ACTION";

    /**
     * Static, so one count is shared by every instance. It counts one-second ticks since the last
     * onCreate.
     */
    private static long netTime = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind. The service works only when started.
        return null;
    }

    @Override
    public void onCreate() {
        netTime = 0;
        startTimer();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private void startTimer() {
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(WHAT_TIMER);
            }
        };
        // The first tick fires at once, so the first broadcast carries 1, then 2 a second later,
        // and so on.
        timer.schedule(timerTask, 0, 1000);

        // 定时测试网络
        netTimer = new Timer();
        TimerTask netTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(WHAT_TEST_NET);

            }
        };
        // Also fires immediately, so a network test runs right after creation and then every
        // TIME_FREQUENCY ms.
        netTimer.schedule(netTimerTask, 0, TIME_FREQUENCY);


    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
           if(msg.what == WHAT_TEST_NET){
                // test network
                testNet();
            } else if (msg.what == WHAT_TIMER) {
               // send broadcast
                netTime++;
                Intent intent = new Intent(TIMER_ACTION);
                intent.putExtra("timer", netTime);
                sendBroadcast(intent);
            }
        }

    };

    @Override
    public void onDestroy() {
        // Both timers are cancelled so no further ticks or tests are posted once the service is
        // destroyed.
        if(timer != null)timer.cancel();
        if(netTimer != null)netTimer.cancel();
        netTime = 0;
        super.onDestroy();
    }

    private void testNet() {
        // Both callbacks are empty, so the test's outcome is not used here.
        HttpClientContext.getInstance().testNetwork(new TextHttpResponseHandler(){

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                                  Throwable arg3) {

            }

        });
    }
}
