/*
 * Lets the user record a sign-in or sign-out at their current position on a Baidu map. Location
 * fixes arrive in LocationListener. The first fix centres the map. The first fix that carries an
 * address is stored in currentLocation, and then the client stops. signIn and signOut will not
 * submit until that stored fix has an address and a location description. On create, the screen
 * loads the sign count and the last sign record, whose ids feed signOut. The radio group sets
 * signType, and the confirm button uses it to choose signIn or signOut; both go through
 * submitSign, which closes the screen once the server answers.
 */
package com.fensatra.t1fxzyb.activity;

import android.Manifest;

import capture.DataCallback;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.fensatra.light.R;

import java.util.List;
import java.util.Map;

import utils.ClickUtils;
import utils.CommonUtils;
import utils.DialogUtils;
import utils.PreferenceHelper;

/**
 * Location is started from onResume and stopped in onPause and onDestroy. Only the relocate icon,
 * the counterparty picker and the confirm button have click handling.
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener {

    private BaiduMap baiduMap;
    private TextView locationTv, chooseCustomerTv, customerTv, chooseTv, signInTv, signOutTv;
    private ImageView relocationIv;
    private TextView signNumTv, enterTv;
    private RadioGroup radioGroup;
    /**
     * Registered on the location client once, when startLocation first creates the client.
     */
    public LocationListener locationListener = new LocationListener();

    /**
     * Created lazily by startLocation. While it is still null, signIn and signOut treat the
     * position as not yet located.
     */
    private LocationClient locationClient;

    private MapView mapView = null;
    /**
     * Cleared by the first location callback, so the map zooms to the user once; later fixes only
     * move the marker.
     */
    boolean isFirstLocate = true;
    /**
     * Starts as an empty BDLocation and is replaced only by a fix whose address is non-null.
     * onResume keeps starting location while no such fix is stored.
     */
    private BDLocation currentLocation = new BDLocation();

    /**
     * Id of the counterparty picked through request 1001. A value of 0 means none is chosen, which
     * blocks sign-in; switching to sign-out sets it back to 0.
     */
    private int destinationId = 0;
    /**
     * 0 selects sign-in and 1 selects sign-out. The radio group sets it and the confirm button
     * reads it.
     */
    private int signType = 0;
    /**
     * Filled by loadLastSign from the latest sign record. When lastSignId is 0 there is nothing to
     * sign out from.
     */
    private int lastOutId = 0, lastSignId = 0;

    /**
     * Checks three things in order: a counterparty must be chosen, the click must not be a rapid
     * repeat, and an addressed fix must be stored. Only then does it submit with yN 0. Slots 6 to
     * 8 carry the current time, the street address joined to the location description, and
     * "longitude,latitude" (for example "116.40,39.91"). Slots 9 to 11 stay empty, followed by the
     * device uid.
     */
    @SuppressLint("WrongConstant")
    private void signIn() {

        if (destinationId == 0) {
            DialogUtils.showToast(SignInActivity.this, "请选择往来单位");
            return;
        }

        if (ClickUtils.isFastClick()) {
            DialogUtils.showToast(SignInActivity.this, "请不要点击太快哦");
            return;
        }

        if (locationClient != null && currentLocation.getAddress().address != null
                && currentLocation.getLocationDescribe() != null) {

            // The same app id fills both the user slot and the last login-user slot.
            int id = BaseApplication.getID();
            submitSign("签到成功",
                    0,
                    destinationId,
                    id,
                    0,
                    ClickUtils.getCurrentTime(),
                    currentLocation.getAddress().address + currentLocation.getLocationDescribe(),
                    currentLocation.getLongitude() + "," + currentLocation.getLatitude(),//经纬度
                    "",
                    "",
                    "",
                    CommonUtils.getUid(getApplicationContext()),
                    "",
                    id);
        } else {
            DialogUtils.showToast(SignInActivity.this, "请先定位位置信息");
        }
    }

    /**
     * Turns on the map's own-location layer. The client and listener are created only on the first
     * call, so repeated onResume calls reuse them. Address and location description are requested
     * because LocationListener and the submit checks need both. The 5000 ms scan span keeps fixes
     * arriving until the listener stops the client.
     */
    private void startLocation() {
        // mapView must already be bound by initViews7, which onCreate runs before onResume.
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        if (locationClient == null) {
            locationClient = new LocationClient(getApplicationContext());
            // 2.注册LocationListener监听器
            locationClient.registerLocationListener(locationListener);
        }
        // 3.配置定位SDK各配置参数，比如定位模式、定位时间间隔、坐标系类型等
        LocationClientOption locationClientOption = new LocationClientOption();
        locationClientOption.setOpenGps(true); // 打开GPS
        locationClientOption.setCoorType("bd09ll"); // 设置坐标系
        locationClientOption.setScanSpan(5000); // 设置发起定位请求的间隔时间为5000ms
        locationClientOption.setIsNeedAddress(true);
        locationClientOption.setAddrType("all");
        locationClientOption.setIsNeedLocationDescribe(true);
        locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locationClient.setLocOption(locationClientOption);
        // 4.开始定位
        locationClient.start();
    }

    /**
     * Unlike signIn, it tests the fast-click guard before the data check, and it needs no chosen
     * counterparty because it reuses lastSignId and lastOutId. yN is 1. The time, the address text
     * and "longitude,latitude" go in slots 9 to 11, while slots 6 to 8 stay empty, mirroring
     * signIn's layout.
     */
    private void signOut() {

        if (ClickUtils.isFastClick()) {
            DialogUtils.showToast(SignInActivity.this, "请不要点击太快哦");
            return;
        }

        if (lastSignId == 0) {
            DialogUtils.showToast(SignInActivity.this, "没有签到数据,请先签到");
            return;
        }

        if (locationClient != null && currentLocation.getAddress().address != null
                && currentLocation.getLocationDescribe() != null) {
            submitSign("签退成功",
                    lastSignId,
                    lastOutId,
                    BaseApplication.getID(),
                    1,
                    "",
                    "",
                    "",
                    ClickUtils.getCurrentTime(),
                    currentLocation.getAddress().address + currentLocation.getLocationDescribe(),
                    currentLocation.getLongitude() + "," + currentLocation.getLatitude(),//经纬度
                    CommonUtils.getUid(getApplicationContext()),
                    "",
                    BaseApplication.getID());
        } else {
            DialogUtils.showToast(SignInActivity.this, "请先定位位置信息");
        }
    }

    /**
     * Choosing sign_rb enables the counterparty picker and sets sign-in mode. Any other button
     * greys out and disables the picker, clears the chosen counterparty and its label, and sets
     * sign-out mode, so an earlier choice is not carried into sign-out.
     */
    private void initRadioListener() {
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.sign_rb) {
                chooseTv.setBackgroundColor(getResources().getColor(R.color.action_bar));
                chooseTv.setEnabled(true);
                signType = 0;
            } else {
                chooseTv.setBackgroundColor(
                        getResources().getColor(R.color.bottom_normal));
                chooseTv.setEnabled(false);
                destinationId = 0;
                customerTv.setText("");
                signType = 1;
            }
        });
    }


    /**
     * Returns true only when fine-location permission is granted and either the GPS provider is on
     * or no LocationManager was returned. With GPS off, it shows a dialog: confirm opens the
     * location settings, and cancel closes the activity. Without permission, it calls
     * requestPermissions with a reference to this same method.
     */
    private boolean checkLocationReady() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            DialogUtils.showConfirmDialogFlag(SignInActivity.this, "请打开GPS",
                    (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // When the user comes back from settings, onResume runs this check again
                        // and starts location if GPS is now on.
                        startActivityForResult(intent, 0); //此为设置完成后返回到获取界面
                    }, (DialogInterface.OnClickListener) (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    }, false);
            return false;
        } else {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(true, SignInActivity.this::checkLocationReady);
                return false;
            }
        }
        return true;
    }

    /**
     * Binds the widgets and routes their clicks to this activity's onClick.
     */
    private void initViews7() {
        mapView = findViewById(R.id.map_view);
        locationTv = findViewById(R.id.loaction_tv);
        locationTv.setOnClickListener(this);
        chooseCustomerTv = findViewById(R.id.choosecus_tv);
        chooseCustomerTv.setOnClickListener(this);
        customerTv = findViewById(R.id.customer_tv);
        customerTv.setOnClickListener(this);
        chooseTv = findViewById(R.id.choose_tv);
        chooseTv.setOnClickListener(this);
        mapView.setOnClickListener(this);
        signInTv = findViewById(R.id.signin_tv);
        signInTv.setOnClickListener(this);
        signOutTv = findViewById(R.id.signout_tv);
        signOutTv.setOnClickListener(this);

        relocationIv = findViewById(R.id.relocation_iv);
        relocationIv.setOnClickListener(this);
        signNumTv = findViewById(R.id.signnum_tv);
        enterTv = findViewById(R.id.enter_tv);

        Spinner spTest = findViewById(R.id.span_test);
        signNumTv.setOnClickListener(this);
        enterTv.setOnClickListener(this);

        radioGroup = findViewById(R.id.rg);

        RelativeLayout rl = findViewById(R.id.companny_rl);

    }

    /**
     * Shows a loading dialog and requests the count with 168, the server date, the app id, 0 and
     * the user id. The "签到次数" value of the first row is shown with 次 appended, so 3 becomes "3次".
     */
    private void loadSignCount() {
        showLoadingDialog(false);
        loadingCanceller.requestObjects(new DataCallback() {
            @Override
            public void onDataLoaded(List<Map<String, String>> beans, String[] colNames,
                                     boolean isEmpty) {
                setAddToTop(true);

                // Expects at least one row in the response, since row 0 is read directly.
                signNumTv.setText(String.format("%s次",
                        beans.get(0).get("签到次数")));
            }

            @Override
            public void onError(String msg, Exception e) {
                DialogUtils.showToast(SignInActivity.this, msg);
                setAddToTop(true);
            }
        }, 168, BaseApplication.getServerDate(), BaseApplication.getID(), 0, BaseApplication.getUserID());
    }

    /**
     * Requests the latest record with 169, the app id and the user id.
     */
    private void loadLastSign() {
        showLoadingDialog(false);
        loadingCanceller.requestObjects(new DataCallback() {
            @Override
            public void onDataLoaded(List<Map<String, String>> beans, String[] colNames,
                                     boolean isEmpty) {

                // An empty result resets both ids to 0, which makes signOut stop with its "sign in
                // first" toast. Otherwise both ids come from the first row via CommonUtils.toInt.
                if (beans.size() == 0) {
                    lastOutId = 0;
                    lastSignId = 0;
                } else {
                    lastOutId = CommonUtils.toInt(beans.get(0).get("往来单位id"));
                    lastSignId = CommonUtils.toInt(beans.get(0).get("签到ID"));
                }

                setAddToTop(true);
            }

            @Override
            public void onError(String msg, Exception e) {
                DialogUtils.showToast(SignInActivity.this, msg);
                setAddToTop(true);
            }
        }, 169, BaseApplication.getID(), BaseApplication.getUserID());
    }

    /**
     * Acts only on result code 1 with extras present. For request 1001 it shows the picked name
     * and stores the picked id as destinationId, which unblocks signIn. Other codes leave the
     * state unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case 1:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        switch (requestCode) {
                            case 1001:
                                String id = bundle.getString("往来单位ID");
                                String name = bundle.getString("名称");
                                customerTv.setText(name);
                                destinationId = CommonUtils.toInt(id);
                                break;
                        }
                    }
                }
                break;
            case 0:
                break;
        }

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.relocation_iv:
                // Runs only when GPS and permission are ready. The icon spins four full turns
                // (1440°) over 800 ms, and the client restarts so fresh fixes reach
                // LocationListener.
                if (checkLocationReady()) {
                    relocationIv
                            .animate()
                            .rotation(v.getRotation() + 1440)
                            .setDuration(800)
                            .setStartDelay(20)
                            .start();
                    locationClient.restart();
                }
                break;
            // Opens Customer_Manage in choice mode under request code 1001, whose result
            // onActivityResult reads.
            case R.id.choose_tv://选择 往来单位
                Intent intent = new Intent(SignInActivity.this, Customer_Manage.class);
                intent.putExtra("Custchoice", true);
                intent.putExtra("title", "往来单位列表");
                intent.putExtra("custtype", 3);
                intent.putExtra("includestop", 0);
                intent.putExtra("custtype", 0);
                startActivityForResult(intent, 1001);

                break;
            case R.id.enter_tv:

                // Chooses the action from signType, which is 0 until the radio group changes it.
                if (signType == 0) {
                    signIn();
                } else {
                    signOut();
                }

                break;
        }
    }

    /**
     * Location does not start here; onResume starts it once checkLocationReady passes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText("签到");
        actionVisible = false;

        initViews7();

        loadSignCount();

        initRadioListener();

        loadLastSign();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }


    }

    /**
     * The client is stopped here, so onResume must start it again; startLocation reuses the
     * existing client.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts location only when the checks pass and no addressed fix is stored yet. Once an
        // address is held, returning to the screen keeps it without locating again.
        if (checkLocationReady()) {
            if (currentLocation == null || currentLocation.getAddress().address == null) {
                startLocation();
            }
        }
        // 2.若布局中使用了地图的mapView控件，该函数必须调用。
        mapView.onResume();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_sign_in);
    }

    @Override
    protected void initViews() {
        toolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Receives the fixes from the client registered in startLocation.
     */
    public class LocationListener implements BDLocationListener {

        /**
         * Every fix moves the own-location marker, using its accuracy radius and a fixed direction
         * of 100. The first fix also animates the map to zoom 18 on that point. A fix with an
         * address becomes currentLocation and is shown in locationTv. A toast confirms it, and the
         * client stops, so further fixes need the relocate button's restart.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {

            // map view 销毁后不在处理新接收的位置
            if (bdLocation == null || mapView == null) {
                return;
            }

            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100)
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            if (isFirstLocate) {

                isFirstLocate = false;
                LatLng ll = new LatLng(bdLocation.getLatitude(),
                        bdLocation.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory
                        .newMapStatus(builder.build()));
            }
            if (bdLocation.getAddress().address != null) {
                currentLocation = bdLocation;
                locationTv.setText(currentLocation.getAddress().address + currentLocation.getLocationDescribe());
                DialogUtils.showToast(SignInActivity.this, "已成功获取位置信息");
                locationClient.stop();
            }
        }
    }

    /**
     * 提交签到/签退记录
     */
    private void submitSign(String message,
                            int id,
                            int destinationId,
                            int userId,
                            int yN,
                            String startPosition,
                            String startLongLatitude,
                            String endPosition,
                            String endLongLatitude,
                            String startAddress,
                            String startLonglati,
                            String number,
                            String imei,
                            int loginUserId
    ) {

        // Arguments go to the request in parameter order after 165, with the user id appended
        // last. On error it only toasts, so the screen stays open for another try.
        showLoadingDialog(false);
        loadingCanceller.requestObjects(new DataCallback() {
            @Override
            public void onDataLoaded(List<Map<String, String>> beans, String[] colNames,
                                     boolean isEmpty) {

                setAddToTop(true);
                Toast.makeText(SignInActivity.this, message, Toast.LENGTH_SHORT).show();
                // Only a sign-in saves the returned "签到ID" as the signId user preference. Both
                // sign-in and sign-out then close the activity.
                if (yN == 0) {
                    // Integer.parseInt throws NumberFormatException if the column is missing or
                    // not numeric.
                    int signId = Integer.parseInt(beans.get(0).get("签到ID"));

                    PreferenceHelper.putUserValue(SignInActivity.this.getApplicationContext(), "signId", signId);
                }

                finish();
            }

            @Override
            public void onError(String msg, Exception e) {
                Toast.makeText(SignInActivity.this, msg, Toast.LENGTH_SHORT).show();
                setAddToTop(true);
            }
        }, 165, id, destinationId, userId, yN,
                startPosition, startLongLatitude, endPosition,
                endLongLatitude, startAddress, startLonglati, number, imei, loginUserId,
                BaseApplication.getUserID());
    }

}
