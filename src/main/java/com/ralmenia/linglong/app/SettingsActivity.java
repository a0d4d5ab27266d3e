/*
 * Runs the settings screen: initViews binds every row to onClick, which dispatches on the view id.
 * For most rows it records an EventLogger event, then opens the matching screen or a confirm
 * dialog. The stored account name decides whether the change-password row is shown. Logout asks
 * for confirmation, signs out of the third-party login for such accounts, calls the server and
 * then restarts the main screen logged out. A test row counts taps and shows a build label on
 * every 50th tap, and analytics page start and end calls bracket the visible period.
 */
package com.ralmenia.linglong.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.EM.ImManager;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.EventLogger;
import com.ralmenia.linglong.api.ResultCallback;
import com.ralmenia.linglong.api.UserApi;
import com.ralmenia.linglong.api.event.ActivityEvent;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.PrefsUtils;
import com.ralmenia.linglong.utils.ThirdPartyLoginManager;
import com.ralmenia.linglong.utils.ToastUtils;
import com.ralmenia.linglong.web.FoldWebActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.youzan.sdk.YouzanSDK;

public class SettingsActivity extends BaseActivity implements View.OnClickListener
{

    private View changePwdView;

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_settings;
    }

    @Override
    public void initViews()
    {
        setupTitleBar();
        // Kept as a field only so its visibility can be set from the stored account name below.
        changePwdView = findViewById(R.id.settings_change_pwd);
        changePwdView.setOnClickListener(this);
        findViewById(R.id.rl_account).setOnClickListener(this);
        findViewById(R.id.settings_about).setOnClickListener(this);
        findViewById(R.id.settings_clear_cache).setOnClickListener(this);
        findViewById(R.id.settings_logout).setOnClickListener(this);
        findViewById(R.id.settings_notification).setOnClickListener(this);
        findViewById(R.id.rl_push_setting).setOnClickListener(this);
        findViewById(R.id.v_test).setOnClickListener(this);

        // Defaults to "" when no account is stored, and "" does not start with "weixin", so the
        // row stays visible.
        String account = PrefsUtils.getString(LinglongApplication.getInstance(), "pref_account_user_account", "");

        // Accounts stored with a "weixin" prefix are handled as third-party logins: the row is
        // hidden here, and logout also signs out of SHARE_MEDIA.WEIXIN.
        if (account.startsWith("weixin"))
        {
            changePwdView.setVisibility(View.GONE);
        }
        else
        {
            changePwdView.setVisibility(View.VISIBLE);
        }
    }// End initViews()

    private void setupTitleBar()
    {
        ImageView backBtn = (ImageView)findViewById(R.id.titlebar_left_img_btn);
        backBtn.setImageResource(R.drawable.login_register_title_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NBSEventTrace.onClickEvent(v);
                finish();
            }
        });

        TextView titleView = (TextView)findViewById(R.id.titlebar_title);
        titleView.setText("设置");
        titleView.setVisibility(View.VISIBLE);
    }

    private void openPushSettings()
    {
        launchActivity(PushSettingActivity.class);
    }

    @Override
    public void onClick(View v)
    {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId())
        {
            // Every tap opens FoldWebActivity; the counter only decides when the build label toast
            // appears, on tap 50, after which it starts again from 0.
            case R.id.v_test:
            {
                clickCount++;
                Intent intent = new Intent(this, FoldWebActivity.class);
                startActivity(intent);

                if (clickCount == 50)
                {
                    // Parsed from a fixed literal, so debugMode is false and the second label is
                    // always used.
                    boolean debugMode = Boolean.parseBoolean("false");
                    String addressMode = debugMode ? "测试" : "正式";
                    String msg = LinglongApplication.getInstance().getVersionName() + "  " + addressMode + "包！！！3.24-16.32";
                    ToastUtils.showLong(msg);
                    clickCount = 0;
                }
                break;
            }
            case R.id.rl_account:
            {
                openAccountInfo();
                break;
            }
            case R.id.settings_change_pwd:
            {
                openChangePwd();
                // This row logs its event after opening the screen, while the other rows log
                // before acting. Each call passes the stored "duiuuid" value ("" if missing), the
                // screen and event names, and the clicked view id as text.
                EventLogger.logEvent(PrefsUtils.getString(LinglongApplication.getInstance(), "duiuuid", ""), "LSSettingViewController", "ChangePasswordEvent", String.valueOf(v.getId()), "0");
                break;
            }
            case R.id.settings_about:
            {
                EventLogger.logEvent(PrefsUtils.getString(LinglongApplication.getInstance(), "duiuuid", ""), "LSSettingViewController", "ShowAboutUS", String.valueOf(v.getId()), "0");
                openAbout();
                break;
            }
            case R.id.settings_clear_cache:
            {
                EventLogger.logEvent(PrefsUtils.getString(LinglongApplication.getInstance(), "duiuuid", ""), "LSSettingViewController", "ClearImageCache", String.valueOf(v.getId()), "0");
                showClearCacheDialog();
                break;
            }
            case R.id.settings_logout:
            {
                EventLogger.logEvent(PrefsUtils.getString(LinglongApplication.getInstance(), "duiuuid", ""), "LSSettingViewController", "LogOutEvent", String.valueOf(v.getId()), "0");
                showLogoutDialog();
                break;
            }
            case R.id.settings_notification:
            {
                EventLogger.logEvent(PrefsUtils.getString(LinglongApplication.getInstance(), "duiuuid", ""), "LSSettingViewController", "NotificationSetSetting", String.valueOf(v.getId()), "0");
                openNotificationSettings();
                break;
            }
            case R.id.rl_push_setting:
            {
                openPushSettings();
                break;
            }
        }// End switch
    }// End onClick()

    /**
     * Per-instance counter for the test row, so it starts at 0 again whenever the activity is
     * recreated.
     */
    private int clickCount;

    private void openAccountInfo()
    {
        Intent intent = new Intent();
        intent.setClass(this, AccountInfoActivity.class);
        startActivity(intent);
    }

    private void openNotificationSettings()
    {
        Intent intent = new Intent();
        intent.setClass(this, NotificationSettingsActivity.class);
        startActivity(intent);
    }

    private void showLogoutDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("退出账号？")
               .setNegativeButton("取消", null)
               .setPositiveButton("确定", new DialogInterface.OnClickListener()
               {
                   @Override
                   public void onClick(DialogInterface dialog, int which)
                   {
                       logout();
                   }
               }).show();
    }

    private void logout()
    {
        // The progress dialog is closed again in both callbacks below.
        showProgressDialog("正在退出...");

        String account = PrefsUtils.getString(LinglongApplication.getInstance(),
                "pref_account_user_account", "");
        // The third-party sign-out starts before the server logout request and does not depend on
        // its result.
        if (account.startsWith("weixin"))
        {
            ThirdPartyLoginManager loginManager = ThirdPartyLoginManager.getInstance();
            loginManager.logout(this, SHARE_MEDIA.WEIXIN);
        }// End if

        // Both success and error clear local login state and restart MainLLActivity with NEW_TASK
        // and CLEAR_TOP, so the user is logged out locally even if the server call fails. Only
        // success also runs YouzanSDK.userLogout and the IM logout.
        UserApi.logout(new ResultCallback<String>()
        {
            @Override
            public void onSuccess(String result)
            {
                //to show unlogin state to show main view
                AppUtils.clearLoginState(SettingsActivity.this);
                SettingsActivity.this.finish();
                YouzanSDK.userLogout(SettingsActivity.this);
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MainLLActivity.class);
                // CLEAR_TOP removes any activities above an existing MainLLActivity in the task,
                // so the user lands on the main screen instead of coming back to settings.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SettingsActivity.this.startActivity(intent);

                // The IM logout runs on a separate thread so that this callback does not wait for
                // it.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ImManager.getInstance().logout(false, null);
                    }
                }).start();

                dismissProgressDialog();
            }

            @Override
            public void onError(String msg, int errorCode)
            {
                dismissProgressDialog();

                //偷懒操作
                AppUtils.clearLoginState(SettingsActivity.this);
                SettingsActivity.this.finish();
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MainLLActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SettingsActivity.this.startActivity(intent);
            }// End onError()
        });
    }// End logout()

    private void clearCache()
    {
        // Glide's clearDiskCache must not run on the main thread, so it is started on a worker
        // thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Glide.get(SettingsActivity.this).clearDiskCache();
            }
        }).start();

        // The toast appears right away, before the worker thread has finished; only the disk cache
        // is cleared, not Glide's memory cache.
        Toast.makeText(SettingsActivity.this, "已清除", Toast.LENGTH_SHORT).show();
    }

    private void showClearCacheDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Clearing starts only from the positive button; the negative button has no listener and
        // just closes the dialog.
        builder.setTitle("清除缓存？")
               .setNegativeButton("取消", null)
               .setPositiveButton("确定", new DialogInterface.OnClickListener()
               {
                   @Override
                   public void onClick(DialogInterface dialog, int which)
                   {
                       clearCache();
                   }
               }).show();
    }// End showClearCacheDialog()

    private void openAbout()
    {
        Intent intent = new Intent();
        intent.setClass(this, AboutActivity.class);
        startActivity(intent);
    }

    private void openChangePwd()
    {
        Intent intent = new Intent();
        intent.setClass(this, ChangePwdActivity.class);
        startActivity(intent);
    }

    /**
     * 发送页面接口统计
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // The page name given here must match the one passed to onPageEnd so that the two calls
        // pair up.
        MobclickAgent.onPageStart("设置页");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onEvent(ActivityEvent event)
    {
    }

    /**
     * 发送页面间隔时间统计
     */
    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("设置页");
        MobclickAgent.onPause(this);
    }
}// End Class
