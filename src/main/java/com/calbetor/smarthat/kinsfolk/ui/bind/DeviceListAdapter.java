/*
 * Binds each Bluetooth device in the bind screen's list to a row that shows its name after a fixed
 * label.
 */
package com.calbetor.smarthat.kinsfolk.ui.bind;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbetor.smarthat.kinsfolk.R;

import java.util.List;

public class DeviceListAdapter extends BaseQuickAdapter<BluetoothDevice,BaseViewHolder> {

    public DeviceListAdapter(int layoutResId, @Nullable List<BluetoothDevice> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BluetoothDevice item) {
        // A device without a name would show the text "null" here, since string concatenation
        // turns null into that word.
        helper.setText(R.id.tv_name,"蓝牙名称："+ item.getName());
    }

}
