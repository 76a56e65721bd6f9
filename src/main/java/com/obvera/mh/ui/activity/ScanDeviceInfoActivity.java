/*
 * Shows the product described by a scanned QR string and routes the user on to a device connection
 * screen. The string comes from the "extra_data" intent extra and is split on "-" into a company
 * code and a product code; the company code picks the logo and the product code picks the product
 * image, name and next screen. The product code is stored in mProduct so the next button can
 * choose its target later. The activity listens on EventBus while it exists and closes itself on
 * back, add-device or go-to-device-list messages.
 */
package com.obvera.mh.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvera.mh.R;
import com.obvera.mh.model.MessageEvent;
import com.obvera.mh.ui.base.BaseActivity;
import com.obvera.mh.util.KLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *产品信息展示
 */
public class ScanDeviceInfoActivity extends BaseActivity {

    private ImageView mCompanyView;
    private ImageView mProductView;
    private TextView mProductNameView;
    private View mNextBtn;

    private String mQrInfo;
    private String mProduct;

    private static final String COMPANY_MIRAHOME = "C001";
    private static final String COMPANY_OBVERA = "C002";

    private static final String PRODUCT_MOORING = "P001";
    private static final String PRODUCT_SMART_MATTRESS = "P002";
    private static final String PRODUCT_ANTI_SNORE_PILLOW = "P003";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_device_info;
    }

    @Override
    protected void initActivity() {
        // The extra must be read before setViewData splits it, and the product code must be stored
        // before the next button can be handled.
        getIntentData();
        setViewData();
        EventBus.getDefault().register(this);
    }

    @Override
    protected String getTitleName() {
        return null;
    }

    @Override
    protected void initView() {
        mCompanyView = (ImageView) findViewById(R.id.iv_company_log);
        mProductView = (ImageView) findViewById(R.id.iv_product);
        mProductNameView = (TextView) findViewById(R.id.tv_product_name);
        mNextBtn = findViewById(R.id.next_btn);
    }

    @Override
    protected void setViewListener() {
        mNextBtn.setOnClickListener(this);
    }

    @Override
    protected void OnClick(View v) {
        switch(v.getId()) {
            case R.id.next_btn:
                Intent intent = new Intent();
                // mProduct holds the second field of the scanned string. P001 and unknown codes
                // match neither branch, so the intent is left with no target class.
                if (mProduct.equals(PRODUCT_SMART_MATTRESS)) {
                    intent.setClass(this,ConnectExplainActivity.class);
                } else if (mProduct.equals(PRODUCT_ANTI_SNORE_PILLOW)) {
                    intent.setClass(this,ConnectBluetoothActivity.class);
                }
                // Without a target class the intent has no component, so a tap on a product with
                // no connect screen does nothing.
                if (intent.getComponent() != null) {
                    startActivity(intent);
                }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * event消息回调
     * @param messageEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        String message = messageEvent.getMessage();
        // Any of the three messages closes this screen; other messages are ignored.
        switch (message) {
            case "message_back":
            case "message_add_device":
            case "message_go_to_device_list":
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//解绑event
    }

    private void getIntentData() {
        mQrInfo = getIntent().getStringExtra("extra_data");
        KLog.e("mQrInfo- " + mQrInfo);
    }

    private void setViewData() {
        // The string needs at least two "-" separated fields. For "C002-P003" the company is
        // "C002" and the product is "P003"; extra fields after the second are ignored.
        String[] qrDataArr = mQrInfo.split("-");
        String company = qrDataArr[0];
        String product = qrDataArr[1];
        mProduct = product;

        // finish() does not return from this method, so the code below still runs and the views
        // are filled even for another company's code.
        if (!company.equals(COMPANY_OBVERA)) {
            finish();
        }

        switch(company) {
            case COMPANY_MIRAHOME:
                break;
            case COMPANY_OBVERA:
                mCompanyView.setImageResource(R.drawable.ic_company_obvera_logo);
                break;
            default:
                break;
        }

        // Maps the product code to a display case: 0 for P002, 1 for P003, and -1 for P001 and any
        // unknown code.
        int i = -1;
        switch(product) {
            case PRODUCT_MOORING:
                i = -1;
                break;
            case PRODUCT_SMART_MATTRESS:
                i = 0;
                break;
            case PRODUCT_ANTI_SNORE_PILLOW:
                i = 1;
                break;
            default:
                break;
        }

        // For -1 no image or name is set, so the layout's defaults stay in place. For "C002-P003"
        // the case is 1, which shows the pillow image and name, and the next button then opens
        // ConnectBluetoothActivity.
        switch(i) {
            case 0:
                mProductView.setImageResource(R.drawable.ic_product_obvera);
                mProductNameView.setText(R.string.text_select_data_mattress);
                break;
            case 1:
                mProductView.setImageResource(R.drawable.ic_product_anti_snore_pillow);
                mProductNameView.setText(R.string.text_select_data_pillow);
                break;
            default:
                break;
        }
    }


}
