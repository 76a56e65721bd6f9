/*
 * Shows devices as rows of an icon and a name label. The icon reflects the device family, its
 * online state, and whether it is the device currently in use. The label is a user mark looked up
 * by device id in the map passed to updateDeviceMark; without a mark it falls back to the last
 * four characters of the id. Each row view carries an Object[]{position, device} tag for one
 * shared click listener. setIconView reads the new-device flag at bind time, so setIsNewDevice
 * only affects rows as they are next bound.
 */
package com.obvera.mh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvitra.sdk.domain.Device;
import com.obvera.mh.R;
import com.obvera.mh.util.MGlobal;

import java.util.HashMap;

public class DeviceAdapter extends ListBaseAdapter<Device>
{
    private LayoutInflater mLayoutInflater;

    /**
     * Maps a device id to its user-given mark; stays null until updateDeviceMark is first called.
     */
    private HashMap<String, String> mDeviceMarkMap;

    /**
     * Chooses between the new and old icon families; stays true unless setIsNewDevice changes it.
     */
    private boolean mIsNewDevice = true;

    private View.OnClickListener mItemClickListener;

    public DeviceAdapter(Context context)
    {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public void updateDeviceMark(HashMap<String, String> map)
    {
        mDeviceMarkMap = map;
        // Rebinds every row so the new marks show at once.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ViewHolder(mLayoutInflater
            .inflate(R.layout.item_device_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ViewHolder viewHolder = (ViewHolder)holder;
        Device data = mDataList.get(position);
        // Carries both the position and the Device, so the listener needs no lookup in the list.
        Object[] tag = new Object[]{position, data};
        setIconView(data, viewHolder.mIconView);
        viewHolder.mItemView.setTag(tag);
        viewHolder.mItemView.setOnClickListener(mItemClickListener);
        setMark(viewHolder.mNameView, data.getId());
    }

    /**
     * The TextView's tag records whether it shows a user mark (true) or the id fallback (false).
     * The fallback is the last four characters, so id "A1B2C3D4" shows "C3D4". deviceId must have
     * at least four characters, or substring throws. An empty mark counts as missing.
     */
    private void setMark(TextView markView, String deviceId)
    {
        String mark;
        if (mDeviceMarkMap == null)
        {
            markView.setText(deviceId.substring(deviceId.length() - 4, deviceId.length()));
            markView.setTag(false);
        }
        else
        {
            mark = mDeviceMarkMap.get(deviceId);
            if (mark == null || mark.equals(""))
            {
                markView.setText(deviceId.substring(deviceId.length() - 4, deviceId.length()));
                markView.setTag(false);
            }
            else
            {
                markView.setText(mark);
                markView.setTag(true);
            }
        }
    }

    public void setIsNewDevice(boolean isNewDevice)
    {
        mIsNewDevice = isNewDevice;
    }

    public void setItemClickListener(View.OnClickListener listener)
    {
        mItemClickListener = listener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView mIconView;
        private TextView mNameView;
        private View mItemView;

        public ViewHolder(View itemView)
        {
            super(itemView);
            mIconView = (ImageView)itemView.findViewById(R.id.icon_view);
            mNameView = (TextView)itemView.findViewById(R.id.name_view);
            mItemView = itemView;
            // Sets an initial icon when the row is created; setIconView replaces it on every bind.
            if (mIsNewDevice)
            {
                mIconView.setImageResource(R.drawable.new_device);
            }
            else
            {
                mIconView.setImageResource(R.drawable.old_device);
            }
        }
    }

    /**
     * First picks the normal or disabled icon of the current family, based on isOnline. Then, in
     * new-device mode only, a device whose id equals the one stored in MGlobal gets the in-use
     * icon when online and keeps the disabled icon when offline. Old-device mode never shows an
     * in-use icon.
     */
    private void setIconView(Device data, ImageView iconView)
    {
        if (mIsNewDevice)
        {
            if (data.isOnline())
            {
                iconView.setImageResource(R.drawable.new_device);
            }
            else
            {
                iconView.setImageResource(R.drawable.new_device_disable);
            }
        }
        else
        {
            if (data.isOnline())
            {
                iconView.setImageResource(R.drawable.old_device);
            }
            else
            {
                iconView.setImageResource(R.drawable.old_device_disable);
            }
        }
        if (data.getId().equals(MGlobal.instance().getDeviceId()) && mIsNewDevice)
        {
            if (data.isOnline())
            {
                iconView.setImageResource(R.drawable.new_device_use);
            }
            else
            {
                iconView.setImageResource(R.drawable.new_device_disable);
            }
        }
    }
}
