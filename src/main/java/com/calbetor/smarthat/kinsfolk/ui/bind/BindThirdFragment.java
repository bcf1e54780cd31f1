/*
 * Runs the last step of binding a hat. Once Bluetooth and location permissions are held, it lists
 * bonded and scanned devices whose name contains "SmartHat" and connects to the one the user
 * confirms. It then writes a BIND line holding the login phone and the value from
 * DeviceInfoUtil.getVId(). When the device answers, it asks for a nickname and registers the pair
 * with the server. BlueToothHelper reports each stage back through the OnBlueToothListener
 * callbacks here, so the flow runs scan, connect, write, reply, then HTTP request. On server
 * success the hat id and name are saved, a DeviceEvent(true) is posted and the activity finishes
 * with RESULT_OK.
 */
package com.calbetor.smarthat.kinsfolk.ui.bind;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.common.base.BaseLogicFragment;
import com.calbetor.smarthat.kinsfolk.common.network.ZHHttpCallBack;
import com.calbetor.smarthat.kinsfolk.model.DeviceInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.UserInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.api.HttpUtil;
import com.calbetor.smarthat.kinsfolk.model.bean.BindDeviceRespBean;
import com.calbetor.smarthat.kinsfolk.model.bean.base.BaseRespBean;
import com.calbetor.smarthat.kinsfolk.model.constant.ConstantUrl;
import com.calbetor.smarthat.kinsfolk.model.event.DeviceEvent;
import com.calbetor.smarthat.kinsfolk.reciever.BluetoothReciever;
import com.calbetor.smarthat.kinsfolk.utils.bluetooth.BlueToothHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class BindThirdFragment extends BaseLogicFragment implements BaseQuickAdapter.OnItemClickListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks, BluetoothReciever.OnBlueToothListener, View.OnClickListener {
    private static final int RC_BLUETOOTH_PERM = 123;
    private RecyclerView rv_bluetooth_device;
    private BlueToothHelper mBlueToothHelper;
    private ProgressBar mProgressBar;
    private DeviceListAdapter mAdapter;
    private List<BluetoothDevice> mBluetoothDeviceList;
    /**
     * Checked as one set in blueTask and onActivityResult; scanning starts only when all four are
     * held.
     */
    private final String[] permissions = {
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Set only in onConnectedMsgRecived from the device's reply; requestBindDevice sends it as
     * "sid" and saves it on success.
     */
    String mHatId;

    public static BindThirdFragment newInstance() {
        return new BindThirdFragment();
    }

    private TextView tv_bind_status;
    private ImageView iv_refresh;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bind_third;
    }

    @Override
    public void initView() {
        tv_bind_status = (TextView) findViewById(R.id.tv_bind_status);
        iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        iv_refresh.setOnClickListener(this);
        rv_bluetooth_device = (RecyclerView) findViewById(R.id.rv_bluetooth_device);
        rv_bluetooth_device.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_bluetooth_device.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        rv_bluetooth_device.setAdapter(getAdapter());
        mProgressBar = (ProgressBar) findViewById(R.id.pb_scan);
        // Bonded devices are listed before scanning so an already paired hat shows at once; they
        // pass through the same name filter as scan results.
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();

        if (pairedDevices != null) {
            for (BluetoothDevice pair : pairedDevices) {
                onNewDeviceFounded(pair);
            }
        }
        blueTask();
    }

    @Override
    public void onDestroyView() {
        // Lets the helper shut down with the view; if no helper was created yet,
        // getBlueToothHelper builds one just to destroy it.
        getBlueToothHelper().onDestroy();
        super.onDestroyView();
    }

    private void showScanningProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
        iv_refresh.setVisibility(View.GONE);
    }

    private void stopScanningProgress() {
        mProgressBar.setVisibility(View.GONE);
        iv_refresh.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a device only if its name is non-empty and contains "SmartHat", and skips one already
     * listed (BluetoothDevice equality is by address), so a bonded hat seen again by the scan
     * appears once.
     */
    private void onNewDeviceFounded(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        String name = device.getName();

        if (!StringUtils.isEmpty(name) && name.contains("SmartHat")) {
            if (getAdapter().getData().contains(device)) {
                return;
            } else {
                getAdapter().addData(device);
            }
        }
    }

    /**
     * Lazily builds the adapter over a fresh list and registers this fragment for row clicks;
     * initView calls it before any device is added.
     */
    private DeviceListAdapter getAdapter() {
        if (mAdapter == null) {
            mBluetoothDeviceList = new ArrayList<>();
            mAdapter = new DeviceListAdapter(R.layout.item_device_list, mBluetoothDeviceList);
            mAdapter.setOnItemClickListener(this);
        }

        return mAdapter;
    }

    private BlueToothHelper getBlueToothHelper() {

        if (mBlueToothHelper == null) {
            // Created on first use with this fragment as listener, so every scan and connect event
            // comes back to the callbacks below.
            mBlueToothHelper = new BlueToothHelper(getActivity(), this);
        }

        return mBlueToothHelper;
    }

    /**
     * Called only from the nickname dialog, after the device reply has set mHatId; sends the login
     * phone, hat id, nickname and the getVId value.
     */
    private void requestBindDevice(String name) {
        showWating("正在绑定设备...");
        String phoneNumber = UserInfoUtil.getCurUserLoginPhone();
        String vid = DeviceInfoUtil.getVId();
        Map<String, Object> map = new HashMap<>();
        map.put("action_name", "register_bind");
        map.put("kid", phoneNumber);
        map.put("sid", mHatId);
        map.put("name", name);
        map.put("iv", vid);


        HttpUtil.get(getActivity(), ConstantUrl.BIND_DEVICE, map, new ZHHttpCallBack<BaseRespBean<BindDeviceRespBean>>() {
            @Override
            public void onSuccess(int statusCode, String msg, BaseRespBean<BindDeviceRespBean> bean) {
                closeDialog();

                // Only a successful response stores the id and name and notifies EventBus
                // subscribers; the dialog's button then closes the activity with RESULT_OK.
                if (bean.isSuccess()) {
                    DeviceInfoUtil.saveHatId(mHatId);
                    DeviceInfoUtil.saveHatName(name);
                    LogUtils.i("binding hat succeed,gonna send bind succeed notification.");
                    EventBus.getDefault().post(new DeviceEvent(true));
                    new AlertDialog.Builder(getContext()).
                            setTitle("绑定成功提示")
                            .setPositiveButton("确定", (di, which) -> {
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            })
                            .show();
                } else {
                    showError(bean.getDesc());
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, String msg, BaseRespBean<BindDeviceRespBean> bean) {
                // Transport and HTTP failures go to the shared handler in the base fragment.
                dealWithError(statusCode, e, msg, bean);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_refresh:
                blueTask();
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        BluetoothDevice bluetoothDevice = mAdapter.getItem(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("温馨提示")
                .setMessage("确定与 " + bluetoothDevice.getName() + " 绑定吗?")
                .setPositiveButton("确定", (di, which) -> {
                    // Discovery is stopped first so it is not running while the connection to the
                    // chosen device is made.
                    getBlueToothHelper().stopScan();
                    getBlueToothHelper().startConnect(mAdapter.getItem(position));
                })
                .setNegativeButton("取消", (di, which) -> {
                    di.dismiss();
                })
        ;

        builder.show();
    }

    @Override
    public void onBlueToothOpened() {
        // Scanning resumes when the helper reports Bluetooth switched on.
        getBlueToothHelper().startScan();
    }

    @Override
    public void onBlueToothScanStarted() {
        showToast("正在查找设备");
        showScanningProgress();
    }

    @Override
    public void onBlueToothScanDeviceFounded(BluetoothDevice device) {

        Log.e(TAG, "onBlueToothScanDeviceFounded: --------------------------------start");
        Log.e(TAG, "onBlueToothScanDeviceFounded: " + device.getName());
        Log.e(TAG, "onBlueToothScanDeviceFounded: " + device.getAddress());
        Log.e(TAG, "onBlueToothScanDeviceFounded: " + device.getBondState());
        Log.e(TAG, "onBlueToothScanDeviceFounded: " + device.getType());
        Log.e(TAG, "onBlueToothScanDeviceFounded: --------------------------------stop");
        // Scan results share the bonded-device filter, so non-hat devices never reach the list.
        onNewDeviceFounded(device);
    }

    @Override
    public void onScanFinished(List<BluetoothDevice> devices) {
        // The list passed in is ignored because rows are added one by one as devices are found;
        // only the spinner is hidden and the refresh button shown.
        stopScanningProgress();
    }

    @Override
    public void onBlueToothClosed() {

    }

    @Override
    public void onConnectStarted() {
        showWating("开始连接");
    }

    @Override
    public void onConnectEnd(boolean isSuccess, Exception e) {
        if (isSuccess) {
            showSucceed("连接成功,开始绑定");
            // Builds the bind command "BIND#<phone>#<vid>" ending in a newline; for phone p and
            // vid v it is "BIND#p#v\n".
            String message = String.format("BIND#%s#%s\n", UserInfoUtil.getCurUserLoginPhone(), DeviceInfoUtil.getVId());
            getBlueToothHelper().writeMessage(message);
        } else {
            showError(e.getLocalizedMessage());
            Log.e(TAG, "onConnectEnd: " + e);
        }
    }

    /**
     * The received message is taken as the hat id and kept in the field for requestBindDevice.
     */
    @Override
    public void onConnectedMsgRecived(String mHatId) {
        EditText editText = new EditText(getContext());
        editText.setFocusable(true);
        this.mHatId = mHatId;
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setTitle("请输入该设备名称")
                .setMessage("该名称可随意输入，好记就行")
                .setView(editText)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", (dialog, which) -> {
                })
                .show();
        // The positive listener is replaced after show() so an empty name only shows a toast and
        // keeps the dialog open; the default handler would dismiss it before the check.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            String name = editText.getText().toString();
            if (StringUtils.isEmpty(name)) {
                showToast("请输入设备昵称");
                return;
            }
            requestBindDevice(name);
            alertDialog.dismiss();
        });
    }


    /**
     * Called from initView, from a refresh tap, and by EasyPermissions after a grant for
     * RC_BLUETOOTH_PERM; it scans only when all four permissions are held, otherwise it asks for
     * them.
     */
    @AfterPermissionGranted(RC_BLUETOOTH_PERM)
    public void blueTask() {
        if (EasyPermissions.hasPermissions(getContext(), permissions)) {
            Log.e(TAG, "有权限");
            getBlueToothHelper().startScan();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "需要使用蓝牙",
                    RC_BLUETOOTH_PERM, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results must be forwarded so EasyPermissions can call the granted and denied callbacks
        // and rerun the annotated blueTask.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        //用户拒绝过，并点击了“不再提示”按钮，这里使用了EasyPermissions提供的一个默认dialog，也可以自己自定义。
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only reports the outcome with a toast; the scan is not restarted here, so the user taps
        // refresh.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (EasyPermissions.hasPermissions(getContext(), permissions)) {
                showToast("已同意权限");
            } else {
                showToast("没有同意权限");
            }
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        Log.d(TAG, "onRationaleAccepted:" + requestCode);
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        Log.d(TAG, "onRationaleDenied:" + requestCode);
    }

}
