/*
 * Shows connection instructions whose next button opens ConnectWifiActivity. It stays registered
 * on EventBus from initActivity to onDestroy, so a message_add_device or message_go_to_device_list
 * event closes it once the device flow ends, such as when ConnectBluetoothActivity's success
 * handler posts message_add_device.
 */
package com.obvera.mh.ui.activity;

import android.content.Intent;
import android.view.View;

import com.obvera.mh.R;
import com.obvera.mh.model.MessageEvent;
import com.obvera.mh.ui.base.BaseActivity;
import com.obvera.mh.view.StateButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 连接说明页面
 */
public class ConnectExplainActivity extends BaseActivity {

    private StateButton mNextBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_connect_explain;
    }

    @Override
    protected void initActivity() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown so no event reaches a destroyed page.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected String getTitleName() {
        return getString(R.string.text_connect_explain);
    }

    @Override
    protected void initView() {
        mNextBtn = (StateButton) findViewById(R.id.next_btn);
    }

    @Override
    protected void setViewListener() {
        mNextBtn.setOnClickListener(this);
    }

    @Override
    protected void OnClick(View v) {
        switch (v.getId()) {
            //下一步
            case R.id.next_btn:
                Intent intent = new Intent();
                intent.setClass(this, ConnectWifiActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Delivered on the main thread, so finish() runs on the UI thread; any other message is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        String message = event.getMessage();
        switch (message) {
            case "message_add_device":
            case "message_go_to_device_list":
                finish();
        }
    }

}
