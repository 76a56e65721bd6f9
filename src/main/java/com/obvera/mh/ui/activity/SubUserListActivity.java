/*
 * Lets the user pick a sub-user and place them on one side of a device. The side, device id,
 * device user count, already placed user and device type come from the intent. On start the
 * activity requests the sub-user list, shows a loading dialog and shows the users in a
 * three-column grid. A tap on a user may ask for confirmation, depending on how the user's type
 * compares with the device type; it then sends the placement. A successful placement sends the new
 * user count to the device and then either asks for a data source (mattress or pillow) or posts
 * "message_select_sub_user" and finishes. One mDialog field holds whichever dialog is open, and
 * all dialog buttons and grid taps come back through OnClick.
 */
package com.obvera.mh.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvitra.sdk.connect.RalvitraSDK;
import com.obvera.mh.R;
import com.obvera.mh.adapter.SubUserAdapter;
import com.obvera.mh.model.MessageEvent;
import com.obvera.mh.model.SubUserListResult;
import com.obvera.mh.model.SubUserResult;
import com.obvera.mh.presenter.impl.GetSubUserPresenter;
import com.obvera.mh.presenter.impl.SetSidePresenter;
import com.obvera.mh.presenter.impl.SetUserReportTypePresenter;
import com.obvera.mh.presenter.interfaces.IGetSubUserPresenter;
import com.obvera.mh.presenter.interfaces.ISetSidePresenter;
import com.obvera.mh.presenter.interfaces.ISetUserReportTypePresenter;
import com.obvera.mh.ui.base.BaseActivity;
import com.obvera.mh.ui.interfaces.IGetSubUserView;
import com.obvera.mh.ui.interfaces.ISetSideView;
import com.obvera.mh.ui.interfaces.ISetUserReportTypeView;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;
import com.obvera.mh.view.StateButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 *子用户列表
 */

public class SubUserListActivity extends BaseActivity implements IGetSubUserView, ISetSideView, ISetUserReportTypeView {
    private RecyclerView mListView;
    /**
     * Number of columns in the user grid.
     */
    private static final int SPAN_COUNT = 3;
    private GridLayoutManager mLayoutManager;
    private SubUserAdapter mSubUserAdapter;
    private String mSide;
    private String mUserId;
    private String mDeviceId;
    /**
     * Count of users already on the device, from the intent; default 0.
     */
    private int mDeviceUserNum;
    private String mAlreadyPlaceUserId;
    /**
     * Device type from the "device_tupe" extra; it defaults to 1 when the extra is missing.
     */
    private int mType;
    private IGetSubUserPresenter mGetSubUserPresenter;
    private ISetSidePresenter mSetSidePresenter;
    private ISetUserReportTypePresenter mSetUserReportTypePresenter;
    private List<SubUserResult.Data> mUserList;
    private SubUserResult.Data mSubUser;
    /**
     * Holds the placement confirmation dialog or the data-source dialog, whichever was opened
     * last; the dialog button handlers act on it.
     */
    private Dialog mDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sub_user_list_view;
    }

    @Override
    protected void initActivity() {
        getIntentData();
        mUserList = new ArrayList<>();
        mSetSidePresenter = new SetSidePresenter(this);
        mGetSubUserPresenter = new GetSubUserPresenter(this);
        mSetUserReportTypePresenter = new SetUserReportTypePresenter(this);
        // The list is requested only here, so showGetSubUserSucceed appends to the still-empty
        // mUserList once.
        mGetSubUserPresenter.getSubUserToServer();
        MUtil.showLoadingDialog(this, null);
        setupListView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MUtil.resetLoadingDialog();
    }

    @Override
    protected String getTitleName() {
        return getString(R.string.user_list_title);
    }

    @Override
    protected void initView() {
        mListView = (RecyclerView) findViewById(R.id.list_view);
    }

    @Override
    protected void setViewListener() {
    }

    @Override
    protected void OnClick(View view) {
        switch (view.getId()) {
            case R.id.head_view:
                // The adapter item is read from the view's image_tag tag, and its id becomes
                // mUserId. That id is used later by placement, the report-type request and the
                // device user count.
                mSubUser = (SubUserResult.Data) view.getTag(R.id.image_tag);
                mUserId = String.valueOf(mSubUser.id);
                // Confirmation is asked when the user's type equals the device type (1 with 1, 2
                // with 2) or when the user's type is 3. For example, a type 1 user on a type 2
                // device is placed with no dialog.
                if (mSubUser.type == 1 && mType == 1) {
                    //type esp相同，提示用户确认是否放置用户
                    showPlaceUserDialog();
                } else if (mSubUser.type == 2 && mType == 2){
                    showPlaceUserDialog();
                } else if (mSubUser.type == 3) {
                    showPlaceUserDialog();
                } else {
                    placeUser();
                }
                break;
            case R.id.btn_mattress:
                MUtil.showLoadingDialog(this,null);
                // Report type 1 is sent for the mattress choice and 2 for the pillow choice, both
                // for the user just placed.
                mSetUserReportTypePresenter.setUserReportTypeToServer(mUserId, String.valueOf(1));
                break;
            case R.id.btn_pillow:
                MUtil.showLoadingDialog(this,null);
                mSetUserReportTypePresenter.setUserReportTypeToServer(mUserId, String.valueOf(2));
                break;
            case R.id.left_btn:
                // Yes in the confirmation dialog closes it and then places the user.
                mDialog.dismiss();
                placeUser();
                break;
            case R.id.right_btn:
                mDialog.cancel();
                break;
        }
    }

    @Override
    public void showGetSubUserSucceed(SubUserListResult subUserListResult) {
        mUserList.addAll(subUserListResult.data);
        mSubUserAdapter.setDataList(mUserList);
        MUtil.hideLoadingDialog();
    }

    @Override
    public void showGetSubUserFailed() {
        MUtil.hideLoadingDialog();
        MUtil.showToast(this,R.string.text_loading_data_fail);
    }

    @Override
    public void showSetSideSucceed() {
        MUtil.hideLoadingDialog();
        uploadDeviceUserNum();
        MUtil.showToast(this,R.string.user_info_place_success);
        // The data-source dialog follows when the user's type and the device type differ (1 with
        // 2, 2 with 1) or when the user's type is 3. Otherwise the selection is posted and the
        // screen closes. A type 3 user therefore gets both the confirmation dialog and the
        // data-source dialog.
        if (mSubUser.type == 1 && mType == 2) {
            showSelectDataSourceDialog();
        } else if (mSubUser.type == 2 && mType == 1) {
            showSelectDataSourceDialog();
        } else if (mSubUser.type == 3) {
            showSelectDataSourceDialog();
        } else {
            EventBus.getDefault().post(new MessageEvent("message_select_sub_user"));
            this.finish();
        }
    }

    @Override
    public void showSetSideFailed() {
        MUtil.hideLoadingDialog();
        MUtil.showToast(this,R.string.user_info_place_fail);
    }

    @Override
    public void showSetUserReportTypeSucceed() {
        MUtil.hideLoadingDialog();
        // mDialog here is the data-source dialog, because this result follows a mattress or pillow
        // tap.
        mDialog.dismiss();
        EventBus.getDefault().post(new MessageEvent("message_select_sub_user"));
        this.finish();
    }

    @Override
    public void showSetUserReportTypeFailed() {
        MUtil.hideLoadingDialog();
        MUtil.showToast(this, R.string.text_request_fail);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        mSide = intent.getStringExtra("side");
        mAlreadyPlaceUserId = intent.getStringExtra("sub_user_id");
        mDeviceId = intent.getStringExtra("device_id");
        mDeviceUserNum = intent.getIntExtra("device_user_num",0);
        mType = intent.getIntExtra("device_tupe",1);
    }

    private void setupListView() {
        mLayoutManager = new GridLayoutManager(this,SPAN_COUNT);
        mSubUserAdapter = new SubUserAdapter(this);
        mSubUserAdapter.setItemClickListener(this);
        mListView.setLayoutManager(mLayoutManager);
        mListView.setAdapter(mSubUserAdapter);
    }

    private void placeUser() {
        // Placement is blocked only when the device is in the global map, is offline, and is not
        // of type 1. A device missing from the map, or a type 1 device, is placed even when
        // offline.
        if (MGlobal.instance().getUserDeviceMap() != null &&
                MGlobal.instance().getUserDeviceMap().get(mDeviceId) != null &&
                !MGlobal.instance().getUserDeviceMap().get(mDeviceId).isOnline &&
                mType != 1) {
            MUtil.showToast(this,R.string.text_device_not_online);
        } else {
            MUtil.showLoadingDialog(this,null);
            mSetSidePresenter.setSideToServer(mUserId,mDeviceId,mSide,mType);
        }
    }

    private void uploadDeviceUserNum() {
        String num = "1";
        // The count is "2" only when another user is already placed, that user differs from the
        // chosen one, and the device user count is above 0. For example, placed "7", chosen "9"
        // and count 1 give "2"; choosing "7" again gives "1".
        if ((mAlreadyPlaceUserId != null) && !mAlreadyPlaceUserId.equals(mUserId) && mDeviceUserNum > 0) {
            num = "2";
        }
        RalvitraSDK.getInstance().operateDevice(mDeviceId,new String[]{"124"},new String[]{num});
    }

    private void showPlaceUserDialog() {
        // Confirmation dialog: back can dismiss it, but a touch outside cannot. Its yes and no
        // buttons are handled as left_btn and right_btn in OnClick.
        mDialog = new Dialog(this, R.style.NoAnimDialogStyle);
        mDialog.setContentView(R.layout.dialog_standard_view);
        mDialog.setCanceledOnTouchOutside(false);
        //初始化界面数据
        TextView titleView  = (TextView) mDialog.findViewById(R.id.title_view);
        TextView contentView = (TextView) mDialog.findViewById(R.id.content_view);
        StateButton leftBtn = (StateButton) mDialog.findViewById(R.id.left_btn);
        StateButton rightBtn = (StateButton) mDialog.findViewById(R.id.right_btn);
        titleView.setText(R.string.user_list_place_dialog_tile);
        contentView.setText(R.string.user_list_place_dialog_content);
        leftBtn.setText(R.string.text_yes);
        leftBtn.setOnClickListener(this);
        rightBtn.setText(R.string.text_no);
        rightBtn.setOnClickListener(this);
        mDialog.show();
    }

    private void showSelectDataSourceDialog() {
        mDialog = new Dialog(this, R.style.NoAnimDialogStyle);
        mDialog.setContentView(R.layout.dialog_select_data_source);
        mDialog.setCanceledOnTouchOutside(false);
        // The data-source dialog cannot be cancelled by back or by an outside touch, so it closes
        // only after a successful report-type request. A failed request leaves it open for another
        // try.
        mDialog.setCancelable(false);
        //初始化view
       mDialog.findViewById(R.id.btn_pillow).setOnClickListener(this);
        mDialog.findViewById(R.id.btn_mattress).setOnClickListener(this);
        mDialog.show();
    }
}
