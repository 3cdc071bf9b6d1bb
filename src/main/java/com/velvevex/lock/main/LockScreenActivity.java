package com.velvevex.lock.main;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.velvevex.lock.model.Advertisement;
import com.velvevex.lock.service.LockScreenService;
import com.velvevex.lock.service.StatusViewManager;
import com.velvevex.lock.view.LockWindowView;
import com.umeng.analytics.MobclickAgent;

import dotop.lockscreen_library.R;
import dotop.yyz_library.utils.LogUtils;

import java.util.List;

public class LockScreenActivity extends AppCompatActivity {

    private LockWindowView lockWindow;
    private StatusViewManager mStatusViewManager;
    private List<Advertisement> listdata;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        KeyguardManager kgManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kgLock = kgManager.newKeyguardLock("KeyguardLock");
        kgLock.disableKeyguard();
        LockScreenApplication.getInstance().addActivity(this);
        listdata = getIntent().getParcelableArrayListExtra("LockScreen");
        long startTime = System.currentTimeMillis();
        if (listdata != null && listdata.size() != 0) {
            setContentView(R.layout.layout_lock_page);
            lockWindow = (LockWindowView) findViewById(R.id.lock_window);
            mStatusViewManager = new StatusViewManager(getWindow().getDecorView(), getApplicationContext());
            try {

                lockWindow.setPageData(listdata);
            } catch (Exception e) {
                LogUtils.e("-------------------------->异常：" + e.getMessage(), e);
                finish();
            }
        } else {
            finish();
        }
        LogUtils.e("-------------------------->加载耗时：" + (System.currentTimeMillis() - startTime));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            Intent intent = new Intent(this, LockScreenService.class);
            intent.setAction(LockScreenService.LOCK_ACTION);
            intent.setPackage(getPackageName());
            startService(intent);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            LogUtils.d("KEYCODE_MENU");
            return true;
        } else {
            return disableKeycode(keyCode, event);
        }
    }

    protected boolean disableKeycode(int keyCode, KeyEvent event) {
        int realKeyCode = event.getKeyCode();
        boolean handle;
        switch (realKeyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_BACK:
                handle = true;
                break;
            default:
                handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (lockWindow != null) {
            lockWindow.postDelayed(new Runnable() {

                @Override
                public void run() {
                    lockWindow.notifyPagesChanged();
                }
            }, 800);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Not created when the activity finished without data
        if (mStatusViewManager != null) {
            mStatusViewManager.unregisterComponent();
        }
    }
}
