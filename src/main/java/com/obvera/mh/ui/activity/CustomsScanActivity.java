/*
 * Shows a customised barcode scanning screen. A CaptureManager is tied to the DecoratedBarcodeView
 * and receives this activity's resume, pause and destroy calls. Back from the title bar or the
 * back key finishes the page, and when the launching intent's "extra_data" boolean is true it also
 * posts a sticky "message_back" event.
 */
package com.obvera.mh.ui.activity;

import android.view.KeyEvent;
import android.view.View;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.obvera.mh.R;
import com.obvera.mh.model.MessageEvent;
import com.obvera.mh.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 二维码扫描自定义页面
 *
 */

public class CustomsScanActivity extends BaseActivity {

    private DecoratedBarcodeView mDecoratedBarcodeView;

    private CaptureManager mCaptureManager;

    private boolean mIsNeedBack;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customs_scan;
    }

    @Override
    protected String getTitleName() {
        return null;
    }

    @Override
    protected void initView() {
        mDecoratedBarcodeView = (DecoratedBarcodeView) findViewById(R.id.dbv_view);
    }

    @Override
    protected void setViewListener() {
    }

    @Override
    protected void initActivity() {
        // The manager reads its scan options from the launching intent and from any saved state,
        // and decode then begins scanning.
        mCaptureManager = new CaptureManager(this, mDecoratedBarcodeView);
        mCaptureManager.initializeFromIntent(getIntent(), savedInstanceState);
        mCaptureManager.decode();
        setControlBackView(true);
        getIntentData();
    }

    @Override
    protected void OnClick(View view) {
        switch (view.getId()) {
            // 导航条返回
            case R.id.iv_act_back:
                finish();
                if (mIsNeedBack) {
                    // The event is sticky, so a subscriber that registers after this post still
                    // receives it.
                    EventBus.getDefault().postSticky(new MessageEvent("message_back"));
                }
                 break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts on key-down only. The event is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            if (mIsNeedBack) {
                EventBus.getDefault().postSticky(new MessageEvent("message_back"));
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCaptureManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCaptureManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCaptureManager.onDestroy();
    }

    private void getIntentData() {
        // Defaults to false, so no back event is posted unless the launcher asks for one.
        mIsNeedBack = getIntent().getBooleanExtra("extra_data", false);
    }

}
