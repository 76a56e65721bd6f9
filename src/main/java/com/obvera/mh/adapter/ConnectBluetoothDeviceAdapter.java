/*
 * Lists Bluetooth devices as rows that show the name and string form of each device, each with a
 * connect button. The button's tag holds the BluetoothDevice itself, so one shared click listener
 * knows which device was chosen. Binding also sets each row's margins, which spaces the list
 * evenly.
 */
package com.obvera.mh.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvera.mh.R;
import com.obvera.mh.util.MUtil;

public class ConnectBluetoothDeviceAdapter extends ListBaseAdapter<BluetoothDevice>
{
    private LayoutInflater mLayoutInflater;

    private View.OnClickListener mItemClickListener;

    public ConnectBluetoothDeviceAdapter(Context context)
    {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ViewHolder(mLayoutInflater
            .inflate(R.layout.item_connect_bluetooth_device, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        BluetoothDevice data = mDataList.get(position);
        ViewHolder viewHolder = (ViewHolder)holder;
        viewHolder.mDeviceNameView.setText(data.getName() + " " + data.toString());
        viewHolder.mConnectBtn.setTag(data);
        viewHolder.mConnectBtn.setOnClickListener(mItemClickListener);
        // The row's layout params are changed in place. Both branches set all four margins because
        // a recycled row may still carry the bottom margin of a previous last row.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)viewHolder.itemView
            .getLayoutParams();
        int margin = MUtil.dp2px(mContext, 10.0F);
        // Only the last row gets a bottom margin, so neighbouring rows are separated by one 10dp
        // gap rather than two. With three rows, rows 0 and 1 get no bottom margin and row 2 gets
        // 10dp.
        if (position == (mDataList.size() - 1))
        {
            params.setMargins(margin, margin, margin, margin);
        }
        else
        {
            params.setMargins(margin, margin, margin, 0);
        }
    }

    public void setItemClickListener(View.OnClickListener listener)
    {
        mItemClickListener = listener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView mDeviceNameView;

        private ImageView mConnectBtn;

        public ViewHolder(View itemView)
        {
            super(itemView);
            mDeviceNameView = (TextView)itemView.findViewById(R.id.tv_device_name);
            mConnectBtn = (ImageView)itemView.findViewById(R.id.btn_connect);
        }
    }
}
