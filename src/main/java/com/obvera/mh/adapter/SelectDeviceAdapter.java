/*
 * Binds the user's devices into a RecyclerView as selectable tiles, each showing a device icon, a
 * name and the last four characters of the device id. The adapter keeps one selected position,
 * starting at 0, which only changes the icon on online mattress and pillow rows. Offline rows get
 * an offline icon whatever the selection. When the remark is empty, the name falls back to a fixed
 * label for the device type. Clicks on each tile's clickable area go to one shared listener with
 * the row position as the view's tag, and the caller moves the selection through setSelectItem.
 */
package com.obvera.mh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvera.mh.R;
import com.obvera.mh.model.UserDevice;

public class SelectDeviceAdapter extends ListBaseAdapter<UserDevice> {
    private static final int DEVICE_TYPE_MATTRESS = 1;
    private static final int DEVICE_TYPE_PILLOW = 2;
    private LayoutInflater mLayoutInflater;
    private View.OnClickListener mItemClickListener;
    private int mSelectItemPosition = 0;

    public SelectDeviceAdapter(Context context) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_select_device_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserDevice item = mDataList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.mClickableView.setTag(position);
        viewHolder.mClickableView.setOnClickListener(mItemClickListener);
        // 设备编号取后4位
        String deviceId = item.deviceId;
        // For deviceId "ABCD123456" the start index is 10 - 4 = 6, giving "3456". An id shorter
        // than four characters makes substring throw StringIndexOutOfBoundsException.
        viewHolder.mDeviceNumberView.setText(deviceId.substring(deviceId.length() -4 ));

        if (item.isOnline) { // 在线
            boolean isSelect = mSelectItemPosition == position;
            // An online device whose type is neither 1 nor 2 matches no branch, so this bind sets
            // no icon or name for it.
            if (item.type == DEVICE_TYPE_MATTRESS) { // 床垫
                if (isSelect) {
                    viewHolder.mDeviceCoverView.setImageResource(R.drawable.ic_device_mattress_select_small);
                } else {
                    viewHolder.mDeviceCoverView.setImageResource(R.drawable.ic_device_mattress_normal_small);
                }
                viewHolder.mDeviceNameView.setText(item.remark.isEmpty() ? "obvera" : item.remark);
            } else if (item.type == DEVICE_TYPE_PILLOW) { // 枕头
                if (isSelect) {
                    viewHolder.mDeviceCoverView.setImageResource(R.drawable.ic_device_pillow_select_small);
                } else {
                    viewHolder.mDeviceCoverView.setImageResource(R.drawable.ic_device_pillow_normal_small);
                }
                viewHolder.mDeviceNameView.setText(item.remark.isEmpty() ? "pillow" : item.remark);
            }
        } else {
            // Offline rows treat every type other than mattress as a pillow, for both the icon and
            // the default name.
            boolean isMattress = item.type == DEVICE_TYPE_MATTRESS;
            viewHolder.mDeviceCoverView.setImageResource(isMattress ? R.drawable.ic_device_mattress_offline_small : R.drawable.ic_device_pillow_offline_small);
            viewHolder.mDeviceNameView.setText(item.remark.isEmpty() ? (isMattress ? "obvera" : "pillow") : item.remark);
        }
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public void setSelectItem(int position) {
        // The adapter redraws only when the position actually changes. notifyDataSetChanged
        // rebinds every row, so the old tile and the new tile both switch icons.
        if (position != mSelectItemPosition) {
            mSelectItemPosition = position;
            notifyDataSetChanged();
        }
    }

    public int getSelectItemPosition() {
        return mSelectItemPosition;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mDeviceCoverView;
        private TextView mDeviceNameView;
        private TextView mDeviceNumberView;
        private View mClickableView;

        public ViewHolder(View itemView) {
            super(itemView);
            mDeviceNameView = (TextView) itemView.findViewById(R.id.tv_device_name);
            mDeviceNumberView = (TextView) itemView.findViewById(R.id.tv_device_number);
            mDeviceCoverView = (ImageView) itemView.findViewById(R.id.device_cover_view);
            mClickableView = itemView.findViewById(R.id.clickable_view);
        }
    }
}
