/*
 * Each subclass instance is registered with YunApplication in onCreate and handed to its
 * finishActivity in onDestroy.
 */
package cn.com.evsaria.yun;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        YunApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        YunApplication.getInstance().finishActivity(this);
    }
}

/* End of file BaseActivity.java */
