/*
 * Binds a hat to the logged-in user by scanning its code. A tap on the scan button asks for camera
 * and storage permission, then opens the scanner with a request code. onActivityResult checks the
 * scanned text and asks the user to confirm, and only then does requestBindDevice call the bind
 * endpoint. A successful reply stores the hat id and name, posts a DeviceEvent on EventBus and
 * finishes this screen with RESULT_OK.
 */
package com.calbetor.smarthat.kinsfolk.ui.bind;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;
import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.common.base.BaseTitleBarActivity;
import com.calbetor.smarthat.kinsfolk.common.network.ZHHttpCallBack;
import com.calbetor.smarthat.kinsfolk.model.DeviceInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.UserInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.api.HttpUtil;
import com.calbetor.smarthat.kinsfolk.model.bean.BindDeviceRespBean;
import com.calbetor.smarthat.kinsfolk.model.bean.base.BaseRespBean;
import com.calbetor.smarthat.kinsfolk.model.constant.ConstantUrl;
import com.calbetor.smarthat.kinsfolk.model.event.DeviceEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备绑定（扫一扫）
 */
public class BindDeviceScanActivity extends BaseTitleBarActivity implements View.OnClickListener {

    private ImageView iv_steps;
    private TextView tv_scan;

    /**
     * Tags the scanner launch so onActivityResult can tell its reply apart from other results;
     * both places must use this same value.
     */
    public static final int REQUEST_CODE_SCAN = 1000;


    @Override
    protected void setTitleBar() {
        super.setTitleBar();

        setTitle("绑定设备");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        iv_steps = (ImageView) findViewById(R.id.iv_steps);
        tv_scan = (TextView) findViewById(R.id.tv_scan);
        tv_scan.setOnClickListener(this);
    }

    private void changeImageStep(int position) {
        int imageResId = 0;
        switch (position) {
            case 0:
                imageResId = R.mipmap.bind_first;
                break;
            case 1:
                imageResId = R.mipmap.bind_second;
                break;
            case 2:
                imageResId = R.mipmap.bind_third;
                break;
            default:
                break;
        }

        if(imageResId != 0) {
            iv_steps.setImageResource(imageResId);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_scan){
            doScanQRCode();
        }
    }

    /**
     * Runs the permission check through AndPermission; the scanner opens only when both
     * permissions are granted, and a denial sends the user to this app's system settings page
     * instead of retrying.
     */
    private void doScanQRCode() {
        AndPermission.with(this)
                .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        //有权限跳转扫码界面
                        //1.创建Intent
                        Intent intent = new Intent(BindDeviceScanActivity.this, CaptureActivity.class);

                        //2.使用ZxingConfig配置扫码规则
                        ZxingConfig config = new ZxingConfig();
                        // Also decodes barcodes, and scans only inside the frame rather than the
                        // full screen.
                        config.setDecodeBarCode(true);
                        config.setFullScreenScan(false);
                        intent.putExtra("zxingConfig", config);

                        //3.获取扫码结果
                        startActivityForResult(intent, REQUEST_CODE_SCAN);

                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        //无权限，显示自动跳转提示
                        // 打开权限设置页。
                        Uri packageURI = Uri.parse("package:" + getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                        Toast.makeText(BindDeviceScanActivity.this,"没有权限无法扫描呦",Toast.LENGTH_LONG).show();
                    }
                })
                .start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //扫描结果回调
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String codedContent = data.getStringExtra("codedContent");
                Log.d("hatbind", "Scan code result:" + codedContent);
                // The hat name is later taken from the last four characters, so empty or shorter
                // results are rejected here before substring could fail; for example 'AB12345678'
                // passes and later gives the name '5678'.
                if(StringUtils.isEmpty(codedContent) || codedContent.length() < 4){
                    ToastUtils.showShort("获取盲帽信息错误");
                    return;
                }
                // Not cancelable and with only a confirm button, so the dialog stays until the
                // user confirms and binding starts.
                new AlertDialog.Builder(getContext())
                        .setTitle("开始绑定")
                        .setMessage("已获取盲帽信息，开始绑定？")
                        .setCancelable(false)
                        .setPositiveButton("确定", (dialog, which) -> requestBindDevice(codedContent))
                        .create()
                        .show();
            }
        }
    }

    /**
     * Sends the bind request for a scanned hat id, which must be at least four characters long; a
     * waiting dialog covers the screen until the reply comes back.
     */
    private void requestBindDevice(String hatId) {
        Log.d("hatbind","requestBindDevice :"+hatId);
        showWating("正在绑定设备...");
        String phone = UserInfoUtil.getCurUserLoginPhone();
        String vId = DeviceInfoUtil.getVId();
        // The last four characters become the display name, for example hat id 'HAT0019' gives
        // '0019'.
        String hatName = hatId.substring(hatId.length()-4);

        // Request parameters: the login phone as kid, the scanned id as sid, the derived name, and
        // the value from DeviceInfoUtil.getVId as iv.
        Map<String,Object> map = new HashMap<>();
        map.put("action_name","register_bind");
        map.put("kid",phone);
        map.put("sid",hatId);
        map.put("name",hatName);
        map.put("iv",vId);

        HttpUtil.get(BindDeviceScanActivity.this, ConstantUrl.BIND_DEVICE, map, new ZHHttpCallBack<BaseRespBean<BindDeviceRespBean>>() {
            @Override
            public void onSuccess(int code, String res, BaseRespBean<BindDeviceRespBean> result) {
                // Closes the waiting dialog first, since both branches below go on to show another
                // dialog or an error.
                closeDialog();
                Log.d("hatbind","onSuccess :"+res);
                // An HTTP success can still carry a refused bind; only a reply that reports
                // success is stored and announced.
                if(result.isSuccess()){
                    //保存hatId ，发送通知
                    DeviceInfoUtil.saveHatId(hatId);
                    DeviceInfoUtil.saveHatName(hatName);

                    LogUtils.i("binding hat succeed,gonna send bind succeed notification.");
                    EventBus.getDefault().post(new DeviceEvent(true));

                    new android.support.v7.app.AlertDialog.Builder(getContext())
                            .setTitle("绑定成功提示")
                            .setPositiveButton("确定", (dialog, which) -> {
                                // RESULT_OK tells the screen that opened this one that a hat is
                                // now bound.
                                setResult(RESULT_OK);
                                finish();
                            })
                            .show();
                }else{
                    // Shows the server's own description, and the screen stays open for another
                    // scan.
                    showError(result.getDesc());
                }
            }

            @Override
            public void onFailure(int code, Throwable e, String res, BaseRespBean<BindDeviceRespBean> result) {
                Log.d("hatbind","onFailure :"+res);
                // Failed requests go to the shared base-class handler, passing on the code,
                // exception, raw body and parsed result as received.
                dealWithError(code, e, res,result);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_scan_device;
    }
}
