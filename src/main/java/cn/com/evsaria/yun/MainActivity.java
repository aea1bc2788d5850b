/*
 * Runs the main tabbed screen. onCreate sets the layout, then initView binds the status button and
 * hint, builds the tab bar from the configured modules, may open the first-run guide and starts an
 * update check limited to one per 24 hours; after that a timer fades the hint out after five
 * seconds, a saved login is retried, and on a matching Wi-Fi network the AlsaRio service is
 * started. A fragment tagged "status" acts as an overlay panel that Back and the account and auth
 * results remove. The tab bar sits in a public static field reachable without this instance.
 */
package cn.com.evsaria.yun;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.common.MCubeInterface;
import cn.com.evsaria.common.MLog;
import cn.com.evsaria.common.view.FragmentTabBar;
import cn.com.evsaria.yun.alsario.AlsaRioService;
import cn.com.evsaria.yun.alsario.AlsaRioUtil;
import cn.com.evsaria.yun.kit.ButtonStatusOnClickHandler;
import cn.com.evsaria.yun.module.Module;
import cn.com.evsaria.yun.module.ModuleConfig;
import cn.com.evsaria.yun.personal.LoginFragment;
import cn.com.evsaria.yun.personal.LoginSingleton;
import cn.com.evsaria.yun.personal.PersonCenterFragment;
import cn.com.evsaria.yun.util.CheckUpdateVersion;
import cn.com.evsaria.yun.util.MetaDataConstant;
import cn.com.evsaria.yun.util.SharedKit;
import cn.obvomex.expand.sys.YYNetworkType;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity
{
    /**
     * Static, so each addTab call replaces it and it keeps the last created bar even after this
     * activity is destroyed.
     */
    public static FragmentTabBar tabBar;
    // 更新提示倒计时显示
    private static final int SECOND_SPAN = 5000;
    /**
     * Message code the timer thread posts to mHandler; handleMessage acts only on this value.
     */
    private static final int WHAT_HIDE = 0xb;
    private ImageButton btnStatus;
    private TextView tvHint;
    /**
     * Holds fragments for type-1 modules only, in module order, and is passed to FragmentTabBar as
     * an array; it can be shorter than the module list.
     */
    List<Fragment> fts;
    // 退出标记
    private long lastBackClickTime;
    // 更新版本检测
    private CheckUpdateVersion updateVersion;

    /**
     * Only the status button uses this listener; each click creates a fresh
     * ButtonStatusOnClickHandler tagged "MainActivity" and runs it.
     */
    View.OnClickListener listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.btn_status:
                ButtonStatusOnClickHandler handler = new ButtonStatusOnClickHandler(MainActivity.this, "MainActivity");
                handler.onHandle();
                break;
            }
        }
    };

    /**
     * Built during construction on the main thread, so the message from the timer thread is
     * handled on the main thread, where tvHint may be changed.
     */
    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // 设置渐变动画参数
            if (msg.what == WHAT_HIDE)
            {
                AnimationSet animSet = new AnimationSet(true);
                AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);

                alphaAnim.setDuration(1000);
                // Fill-after keeps the hint at zero alpha once the one-second fade ends, until the
                // listener below sets it to GONE.
                alphaAnim.setFillAfter(true);

                alphaAnim.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // GONE also frees the hint's space in the layout, not just its pixels.
                        tvHint.setVisibility(View.GONE);
                    }
                });
                animSet.addAnimation(alphaAnim);
                tvHint.startAnimation(alphaAnim);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        MLog.d("onCreate");
        super.onCreate(savedInstanceState);

        // The layout must be in place before initView looks up btn_status, tv_hint and the tab
        // views.
        this.setContentView(R.layout.activity_main);

        this.initView();
        // Runs after initView, so tvHint is bound well before the five-second message arrives.
        this.startTimeThread();

        // Any exception from autoLogin is caught and dropped, so a failed login does not stop the
        // screen from opening.
        try
        {
            this.autoLogin();
        } catch (Exception e)
        {

        }


        // 如果是安网登陆，后台开启安畅传免流服务
        YYNetworkType net = new YYNetworkType(this);
        // AlsaRioService is started only here in onCreate, so a later network change does not start
        // it.
        if (net.getNetworkType() == 1
                && AlsaRioUtil.isAlsaRio(net.getWifiName()))
            startService(new Intent(this, AlsaRioService.class));

    }

    /**
     * 自动登录 如果上次登录状态未注销 则登录
     */
    private void autoLogin() throws Exception
    {
        // The saved flag is reset before the login call, so if that call throws, the next launch
        // skips the retry unless something sets the flag again.
        if (SharedKit.isLogin(this))
        {
            SharedKit.setLogin(this, false);
            LoginSingleton.getInstance(this).login(
                    SharedKit.getAccount(this), SharedKit.getPassword(this));
        }
    }

    /**
     * Every module gets a radio button in the tab row, in list order, with its module id as the
     * view id, the same id later passed to addTabIntent. Named modules share the row by weight 1;
     * nameless ones become disabled icon-only buttons with 15-pixel side margins. Fragments are
     * made only for type-1 modules, and the tab bar receives the full module count plus those
     * fragments and starts on item 0.
     */
    private void addTab()
    {
        // 设置底层导航的事件
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.tabbar);
        ViewGroup container = (ViewGroup) findViewById(R.id.container);

        List<Module> modules = ModuleConfig.getInstance().getTabbarModules();
        fts = new ArrayList<Fragment>();

        int i = 0;
        for (; i < modules.size(); i++)
        {
            Module m = modules.get(i);
            RadioButton radioButton = (RadioButton) LayoutInflater
                    .from(MainActivity.this).inflate(R.layout.tabitem,
                            radioGroup, false);
            if (m.getName().length() > 0)
            {
                radioButton.setText(m.getName());

                radioButton.setCompoundDrawablesWithIntrinsicBounds(0,
                        m.getIcon(), 0, 0);
                radioButton.setId(m.getId());
                radioGroup.addView(radioButton, new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT,
                        1.0f));
            }
            else
            {
                radioButton.setBackgroundResource(m.getIcon());
                radioButton.setId(m.getId());
                radioButton.setEnabled(false);
                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(15, 0, 15, 2);
                radioGroup.addView(radioButton, lp);
            }

            // 判断模块类型,只有tabbar模块才会加入到fts的集合里面
            if (m.getType() == 1)
            {
                try
                {
                    // Instantiation uses the class's no-argument constructor; if it fails the
                    // error is only printed, leaving fts one fragment shorter.
                    Fragment ft = (Fragment) m.getFragment().newInstance();
                    fts.add(ft);
                }
                catch (InstantiationException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
            }
        }
        Fragment[] fragments = new Fragment[fts.size()];
        fts.toArray(fragments);
        // modules.size() counts every module, including nameless and non-type-1 ones that have no
        // fragment.
        tabBar = new FragmentTabBar(this, modules.size(), radioGroup,
                container, fragments);
        for (i = 0; i < modules.size(); i++)
        {
            Module m = modules.get(i);
            tabBar.addTabIntent(m.getId(), m.getName(), null);
        }
        tabBar.setTabAnimation(R.anim.tab_item_in, R.anim.tab_item_out);
        tabBar.setSelectedItem(0);
    }

    /**
     * 是否第一次启动程序 显示导航界面
     */
    private void isGuide()
    {
        // The flag is cleared right after the guide starts, so later launches skip the guide while
        // it stays false.
        if (SharedKit.isFirst(this))
        {
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
            SharedKit.setFirst(this, false);
        }
    }

    /**
     * 每24小时检测一次版本更新
     */
    private void updateVersion()
    {
        // Checks when more than 86,400,000 ms (24 × 3600 × 1000, one day) have passed since the
        // stored time, or when no time was stored (0); a time stored 30 hours ago passes, 20 hours
        // ago does not. The time is saved only in onSuccess, so after a failure the next launch
        // checks again.
        if (System.currentTimeMillis() - SharedKit.getUpdateTime(this) > 24 * 3600 * 1000
                || SharedKit.getUpdateTime(this) == 0)
        {
            updateVersion
                    .checkUpdate(new CheckUpdateVersion.OnUpdateVersionListener()
                    {
                        @Override
                        public void onSuccess(boolean isUpdate, Bundle data)
                        {
                            SharedKit.setUpdateTime(MainActivity.this, System.currentTimeMillis());
                            if (isUpdate)
                            {
                                // The key is "ver" plus the server's version string, e.g. "2.1"
                                // gives "ver2.1", so a do-not-remind choice applies to that one
                                // version.
                                String version = "ver"
                                        + data.getString("APP_VERSION");
                                openDownload(data.getString("APP_URL"), version);
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable, String msg)
                        {
                            Toast.makeText(MainActivity.this, msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    @Override
    protected void onResume()
    {
        MLog.d("onResume");
        super.onResume();

    }

    private void initView()
    {
        btnStatus = (ImageButton) this.findViewById(R.id.btn_status);
        tvHint = (TextView) this.findViewById(R.id.tv_hint);

        updateVersion = new CheckUpdateVersion(this);

        btnStatus.setOnClickListener(listener);

        // Tabs are built first, then the guide may start on top of them, then the update check
        // begins.
        addTab();
        isGuide();
        updateVersion();

    }

    /**
     * 短暂显示更新提示;
     */
    protected void startTimeThread()
    {
        // The worker thread only sleeps and posts WHAT_HIDE; the fade itself runs in mHandler on
        // the main thread.
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(SECOND_SPAN);
                    mHandler.sendEmptyMessage(WHAT_HIDE);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Stays true, consuming the key, except on the second quick Back press or when the
        // superclass decides for other keys.
        boolean b = true;
        // Back first removes an open "status" panel. With none open, a press more than 2000 ms
        // after the recorded time shows the toast and records the time; a press within 2000 ms
        // moves the task to the background instead of finishing it. For presses at T and T+1,500
        // ms the first shows the toast and the second leaves. Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // 按返回键时，如果当前Fragment不为Null，隐藏当前Fragment
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                    "status");
            if (fragment != null)
            {
                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                transaction.hide(fragment);
                transaction.remove(fragment);
                transaction.commit();
            } else
            {
                // 按一次退出，连击两次退出程序
                if (System.currentTimeMillis() - lastBackClickTime > 2000)
                {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    lastBackClickTime = System.currentTimeMillis();
                } else
                {
                    b = false;
                    moveTaskToBack(true);
                }

            }
        } else
        {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * Removes the "status" fragment only when it is a PersonCenterFragment, so another panel under
     * that tag stays; commitAllowingStateLoss lets this run from onActivityResult even if state
     * was already saved, where a plain commit would throw.
     */
    private void closePersonFragment()
    {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag("status");
        if (fragment != null && fragment instanceof PersonCenterFragment)
        {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.hide(fragment);
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
        // ACCOUNT_LOGOUT closes the person panel, and MODITY_PWD_OK closes it and runs the
        // status button handler again.
        case MetaDataConstant.ACCOUNT_CODE:
            if (resultCode == MetaDataConstant.ACCOUNT_LOGOUT)
            {
                closePersonFragment();
            } else if (resultCode == MetaDataConstant.MODITY_PWD_OK)
            {
                closePersonFragment();
                ButtonStatusOnClickHandler handler = new ButtonStatusOnClickHandler(this,
                        "MainActivity");
                handler.onHandle();
            }
            break;
        case MetaDataConstant.AUTH_CODE:
            if (resultCode == MetaDataConstant.RESULT_OK)
            {
                // Real-name auth logged the user out: the person panel gives way to the login
                // panel, with the handler's delegate.
                closePersonFragment();
                new ButtonStatusOnClickHandler(this, "MainActivity").onHandle();
            }
            break;
        }
        // The superclass call runs for every request code so FragmentActivity can pass results on
        // to its fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 弹出对话框提示升级
     */
    private void openDownload(final String url, final String version)
    {
        // The dialog appears only while this version is not marked do-not-remind; being
        // non-cancelable it closes only through its two buttons, and the negative one sets that
        // mark for this version.
        if (SharedKit.isUpdateRemind(this,version))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("版本更新");
            builder.setMessage("检查到有新的版本，是否更新？");
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setCancelable(false);
            builder.setNegativeButton("当前版本不再提示", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    SharedKit.setUpdateRemind(MainActivity.this, version, false);
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface arg0, int arg1)
                {
                    Intent intent = new Intent(MainActivity.this,
                            WebActivity.class);
                    // The download page opens in WebActivity with the server URL in the "url"
                    // extra.
                    intent.putExtra("url", url);
                    startActivity(intent);

                }
            });
            builder.create().show();
        }
    }

    @Override
    protected void onDestroy()
    {
        MLog.d("onDestroy");
        // Releases the MCubeInterface singleton, then clears the list getFragments returns when it
        // is not null, before the superclass tears the activity down.
        MCubeInterface.getInstance().destory();
        List<Fragment> fms = getSupportFragmentManager().getFragments();
        if (fms != null)
            fms.clear();
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        MLog.d("onStop");
        super.onStop();
    }
}

/* End of file MainActivity.java */
