/*
 * Shows a bound hat's last reported position on a Baidu map and lets the user choose a destination
 * to send to the hat. The map view is looked up and set up lazily by getMapView, and cleared again
 * in onDestroyView so a recreated view is set up afresh. Positions arrive through updateLocation,
 * are kept in mLastLocation and are drawn by setPosition2Center only while the fragment is
 * visible. A destination comes from the inline autocomplete helper or from LocationSearchAc
 * (request code 1), is held in mDestination, and is published over MQTT with a walk or bus mode
 * once the user confirms.
 */
package com.calbetor.smarthat.kinsfolk.ui.device;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.blankj.utilcode.util.LogUtils;
import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.common.base.BaseFragment;
import com.calbetor.smarthat.kinsfolk.model.DeviceInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.bean.LocationSearchResultBean;
import com.calbetor.smarthat.kinsfolk.model.constant.Constant;
import com.calbetor.smarthat.kinsfolk.model.event.HatNavAction;
import com.calbetor.smarthat.kinsfolk.ui.bind.BindDeviceActivity;
import com.calbetor.smarthat.kinsfolk.ui.bind.BindDeviceScanActivity;
import com.calbetor.smarthat.kinsfolk.ui.main.MainActivity;
import com.calbetor.smarthat.kinsfolk.utils.MqttMsgPublishUtil;

/**
 * Description :
 * 1、显示当前位置，并实时更新.
 * 2、进行目的地设置.
 */
public class LocationFragment extends BaseFragment
{
    /**
     * Only which of these two is checked matters; startNavigate turns it into the mode code sent
     * to the hat.
     */
    private RadioButton rb_type_walk, rb_type_bus;
    private RadioGroup rg_type;
    private CardView cd_locate;
    private TextView tv_start_navigate;
    private TextView tv_hat_addr;//帽子位置
    private TextView tv_search;//搜索
    private AppCompatAutoCompleteTextView et_search;//搜索
    private BaiduMap baiduMap;
    private TextureMapView mMapView;
    private BDLocation mLastLocation;
    private AlertDialog mBindDeviceDialog;
    public static int mNavigateStatus;
    /**
     * Null means no destination is chosen. It is set by an autocomplete pick or a search result
     * and cleared by the clear button, and startNavigate refuses to publish while it is null.
     */
    private LocationSearchResultBean mDestination;
    private BaiduSearchHelper2 mBaiduSearchHelper;
    @Override
    public void initView()
    {
        // This must come first: getMapView finds the map view and runs InitMap, so the map exists
        // before baiduMap is read on the next line.
        mMapView = getMapView();

        baiduMap = mMapView.getMap();
        tv_start_navigate = (TextView) findViewById(R.id.tv_start_navigate);
        cd_locate = (CardView) findViewById(R.id.cd_locate);
        tv_hat_addr = (TextView) findViewById(R.id.tv_hat_addr);
        et_search = (AppCompatAutoCompleteTextView) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        rg_type = (RadioGroup) findViewById(R.id.rg_type);
        rb_type_walk = (RadioButton) findViewById(R.id.rb_type_walk);
        rb_type_bus = (RadioButton) findViewById(R.id.rb_type_bus);
        mBaiduSearchHelper = new BaiduSearchHelper2(et_search);
        // Runs when a suggestion is picked and copies the POI's fields into a new bean; if the POI
        // has no location, the bean's coordinates are left unset.
        mBaiduSearchHelper.setOnLocationSelectedListener(poiInfo ->
        {
            LocationSearchResultBean location = new LocationSearchResultBean();
            location.setName(poiInfo.getName());
            location.setCity(poiInfo.getCity());
            location.setProvince(poiInfo.getProvince());
            location.setAddress(poiInfo.getAddress());
            location.setDistrict(poiInfo.getArea());
            LatLng latLng = poiInfo.getLocation();
            if (latLng != null)
            {
                location.setLongitude(latLng.longitude);
                location.setLatitude(latLng.latitude);
            }
            mDestination = location;
            tv_search.setText(location.getName());
        });

        // The null check runs before the dialog is built because the dialog text reads the
        // destination's name; startNavigate checks again after confirmation.
        tv_start_navigate.setOnClickListener(view->
        {
            if (mDestination == null)
            {
                showToast("请设置目的地");
                return;
            }

            new AlertDialog.Builder(getContext()).setTitle("温馨提示").setMessage("确定推送目的地"+mDestination.getName()
                    +"到帽子端吗?").setPositiveButton("确定",(dialog1, which)->{
                startNavigate();
            }).setNegativeButton("取消",null).show();

        });

        // Clears the chosen destination and its label, so a later tap on start navigation shows
        // the 'set a destination' toast.
        findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDestination = null;
                tv_search.setText("");
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The hat's last city is passed to the search screen, presumably to narrow the
                // search.
                String city = DeviceInfoUtil.getHatLastCity();

                Intent intent = new Intent(getActivity(), LocationSearchAc.class);
                intent.putExtra("city",city);
                // Request code 1 is the one onActivityResult matches to read the chosen place.
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Checks that a destination and a mode are set, then publishes. Bus maps to 1 and anything
     * else to 0, so with walk checked the action carries 0.
     */
    private void startNavigate()
    {

        if (mDestination == null)
        {
            showToast("请先选择目的地");
            return;
        }
        if (!rb_type_walk.isChecked() && !rb_type_bus.isChecked())
        {
            showToast("请选择导航方式");
            return;
        }
        int navigateType = rb_type_bus.isChecked() ? 1 : 0;
        MqttMsgPublishUtil.sendNavigateActor(new HatNavAction("BaiduNavActor",mDestination,navigateType));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 1 is handled, and data is read without a null
        // check. A null bean still clears mDestination but leaves the old label text in place.
        if (resultCode == Activity.RESULT_OK && requestCode == 1)
        {
            LocationSearchResultBean bean = (LocationSearchResultBean) data.getParcelableExtra("data");
            mDestination = bean;
            if (bean != null)
            {
                tv_search.setText(bean.getName());
            }
        }
    }

    /**
     * Does nothing once a device is bound. The dialog is built once and reused, and it cannot be
     * cancelled, so the user must press one of its two buttons.
     */
    private void showBindDeviceHintDialog()
    {
        showLog("调用");
        if (DeviceInfoUtil.hasBindDevice())
        {
            return;
        }
        if (mBindDeviceDialog == null)
        {
            mBindDeviceDialog = new AlertDialog.Builder(getContext()).setTitle("温馨提示")
                    .setMessage("您尚未绑定任何设备，请先绑定设备").setCancelable(false)
                    .setPositiveButton("确定", (dialog, which) ->
                    {
                        // Constant.type_bind decides whether binding goes to the Bluetooth bind
                        // screen or the scan screen.
                        if (Constant.type_bind == Constant.TYPE_BIND.TYPE_BIND_BLUETOOTH)
                        {
                            startActivity(new Intent(getActivity(), BindDeviceActivity.class));
                        } else
                        {
                            startActivity(new Intent(getActivity(), BindDeviceScanActivity.class));
                        }

                    }).setNegativeButton("取消", (dialog, which) ->
                    {
                        // Cancelling switches MainActivity's bottom bar back to tab 0; the
                        // activity may be null if the fragment is detached.
                        MainActivity activity = (MainActivity) getActivity();
                        if (activity != null)
                        {
                            activity.getBottomNavigationBar().selectTab(0);
                        }
                    }).create();
        }
        mBindDeviceDialog.show();
    }

    /**
     * Dismisses only a dialog that was built and is showing, so calling this when hidden or never
     * shown does nothing.
     */
    private void hideBindDeviceHintDialog()
    {
        if (mBindDeviceDialog != null)
        {
            if (mBindDeviceDialog.isShowing())
            {
                mBindDeviceDialog.dismiss();
            }
        }

    }
    /**
     * Turns on the my-location layer, hides the built-in controls and sets a default camera at
     * zoom 12. If a location is already known, the final call moves the camera onto it.
     */
    private void InitMap()
    {
        //获取BaiduMap对象
        baiduMap = mMapView.getMap();
        //让地图能够实时获取定位信息
        baiduMap.setMyLocationEnabled(true);
        //设置为普通地图模式
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        // The map view's child at index 1 is hidden only when it is an ImageView or ZoomControls,
        // so a different layout of children is left untouched.
        View child = mMapView.getChildAt(1);
        if (child != null &&
                (child instanceof ImageView || child instanceof ZoomControls))
        {
            child.setVisibility(View.INVISIBLE);
        }

        //隐藏比例尺
        mMapView.showScaleControl(false);
        //隐藏缩放按钮
        mMapView.showZoomControls(false);

        //隐藏指南针
        baiduMap.getUiSettings().setCompassEnabled(false);


        //设置地图镜头的中心到指定的经纬度上
        LatLng cenpt = new LatLng(31.244422, 121.507089);
        // A fixed starting centre is used, so the map shows something before any hat position
        // arrives.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                .target(cenpt).zoom(12).build());
        baiduMap.setMapStatus(mapStatusUpdate);


        //把当前地理位置定位到屏幕的中心
        setPosition2Center(mLastLocation);
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // The map view may already be null here after onDestroyView, hence the guard before
        // forwarding the lifecycle call.
        if (mMapView!=null)
        mMapView.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mMapView!=null)
        mMapView.onPause();
    }
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The search helper is released along with the view it was built on.
        if (mBaiduSearchHelper!=null)
        mBaiduSearchHelper.onDestory();
        if (mMapView!=null)
        mMapView.onDestroy();
        // A recreated view gets a new map view, found and set up again by getMapView.
        mMapView = null;
    }
    /**
     * supportFragment 显示时触发
     */
    @Override
    public void onSupportVisible()
    {
        super.onSupportVisible();
        // When bound, the last known position is drawn again, since updates that arrived while
        // hidden were only stored.
        if (DeviceInfoUtil.hasBindDevice())
        {
            setPosition2Center(mLastLocation);
        }else
        {
            showBindDeviceHintDialog();
        }
    }

    /**
     * supportFragment 不显示时触发
     */
    @Override
    public void onSupportInvisible()
    {
        // Hiding the fragment also dismisses the bind prompt, so it does not stay over another
        // tab.
        super.onSupportInvisible();
        hideBindDeviceHintDialog();

    }
    public TextureMapView getMapView()
    {

        // Lazy set-up: the first call finds the view and runs InitMap, and later calls return the
        // cached view until onDestroyView resets it.
        if (mMapView==null)
        {
            mMapView = (TextureMapView) findViewById(R.id.mapview);
            InitMap();
        }
        return mMapView;
    }

    public BaiduMap getBaiduMap()
    {
        // Goes through getMapView, so calling this first also sets up the map.
        return getMapView().getMap();
    }
    private void setPosition2Center(BDLocation location)
    {
        // Any guard below stops the update from being drawn, but updateLocation has already stored
        // it, so onSupportVisible can draw it later.
        if (location == null)
        {
            return;
        }

        //不展示地图和位置控件直接返回
        if (baiduMap==null)
        {
            return;
        }
        // Positions are not drawn while the fragment is hidden, which avoids moving the camera off
        // screen.
        if (!isSupportVisible())
        {
            return;
        }
        // InitMap can reach here from the top of initView before tv_hat_addr is looked up, so the
        // label is found on demand.
        if (tv_hat_addr==null)
        tv_hat_addr = (TextView) findViewById(R.id.tv_hat_addr);
        tv_hat_addr.setText("位置："+location.getLocationDescribe());
        LogUtils.i("位置更新");
        //显示我的位置，只需要把我的位置信息经纬度加载到MyLocationData.Builder()
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())    //设置定位数据的精度信息，单位:米
                .direction(mLastLocation.getDirection())    //设置地图模式下方向定位箭头弧形的朝向   不设置是一个圆圈
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .build();
        //第三步,设置定位数据
        baiduMap.setMyLocationData(locData);

        //第四步,设置定位图标
        //构造MyLocationConfiguration对象,包括定位图标和模式
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.COMPASS, true, null);
        baiduMap.setMyLocationConfiguration(config);

        //第五步，设置地图到经纬度所在中心位置(屏幕的中心处)
        LatLng cenpt = new LatLng(location.getLatitude(),location.getLongitude());
        //BD09 = 百度自己研究的一套坐标系; GCJ02 = 国测局坐标系 v02;
        MapStatus.Builder builder = new MapStatus.Builder();
        //定义地图显示状态，然后通过MapStatusUpdate对象更新状态
        //对地图作出改变，比如平移缩放等
        builder.target(cenpt).zoom(18.0f);
        // Animates to zoom 18, closer than InitMap's starting zoom of 12, so each update zooms in
        // on the hat.
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));



    }

    /**
     * 更新位置信息
     * @param location
     */
    public void updateLocation(BDLocation location)
    {
        // A null update is ignored, so the last good position stays on the map.
        if (location == null)
        {
            return;
        }
        mLastLocation = location;
        setPosition2Center(mLastLocation);
    }
    @Override
    public int getLayoutId()
    {
        // The map view, search box, buttons and address label are all looked up from this layout.
        return R.layout.fragment_location;
    }
}
