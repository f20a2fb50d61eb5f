/*
 * Lets the user photograph items for each photo type loaded from the server, attach a Baidu
 * location, a chosen counterparty and a remark, and upload everything. onCreate binds the views
 * and requests the type list (query 167). Its callback adds one row of picture slots per type and
 * then restores any draft that saveDraft stored in preferences. onResume checks GPS and permission
 * and starts locating until a fix with an address arrives. A camera result is matched to its row
 * by request code, which is the type id, and fills the slot held in pendingPosition. Submit
 * creates one document per type with query 166, then uploads that type's files against the
 * returned document id.
 */
package com.fensatra.t1fxzyb.activity;

import melratra.MelraTra;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fensatra.light.R;

import api.FileRequestBody;
import api.ParamsRequestBody;

import entry.BaseResponse;

import app.calc.TextPair;

import capture.DataCallback;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.ClickUtils;
import utils.CommonUtils;
import utils.DialogUtils;
import utils.PreferenceHelper;

public class TakePicActivity extends BaseActivity implements View.OnClickListener {

    private TextView enterTv;
    private LinearLayout parentLayout;
    private TextView chooseTv;
    private ImageView relocationIv;
    private EditText remarkEt;
    private TextView adressTv;
    private TextView loaction_tv;
    private TextView customerTv;
    /**
     * Pairs of type id and type name, kept in the same order as the rows added to parentLayout, so
     * index i here is child i there. Every lookup by index in this class depends on that.
     */
    private List<TextPair> typeItems;
    /**
     * File that the current camera capture writes to. Only one capture is tracked at a time.
     */
    private File photoFile;
    /**
     * Slot in the row's picture grid that the pending capture fills. It is set just before the
     * camera chooser starts.
     */
    private int pendingPosition;
    /**
     * Latest fix from the listener. submit needs it to have both an address and a location
     * description.
     */
    private BDLocation location;
    private LocationClient locationClient;
    /**
     * Counterparty id, where 0 means none is chosen. A value of 0 blocks submit and keeps
     * saveDraft from storing the customer.
     */
    private int companyId = 0;
    private ImageView backIv;
    private TextView saveTv;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_take_pic);
    }

    @Override
    protected void initViews() {

    }


    private void initData() {
        loadPhotoTypes();
    }

    /**
     * Returns true only when GPS is on (or no LocationManager is available) and fine location is
     * granted. If GPS is off, the dialog either opens location settings or, on cancel, closes the
     * activity. A missing permission is requested with a callback that runs this check again.
     */
    private boolean checkLocationReady() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean ok = locationManager == null || locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        if (!ok) {
            DialogUtils.showConfirmDialogFlag(TakePicActivity.this, "请打开GPS", (dialog, which) -> {
                        Intent enableGpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(enableGpsIntent, 0);
                    },
                    (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    }, false);
            return false;
        }

        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(true, () -> checkLocationReady());
            return false;
        }
        return true;
    }


    /**
     * Scans every 3000 ms until the listener sees an address and stops the client. The first call
     * builds and registers the LocationClient, and later calls reuse it.
     */
    private void startLocation() {
        // The 3000 ms scan span keeps fixes coming until the listener stops the client. Address
        // and location description are requested because both the label and submit use them.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(3000);
        option.setIsNeedAddress(true); //打开返回地址,获取详情地址
        option.setIsNeedLocationDescribe(true);
        option.setNeedDeviceDirect(false);
        option.setLocationNotify(false);
        option.setIgnoreKillProcess(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.SetIgnoreCacheException(false);
        option.setOpenGps(true); //打开GPS
        option.setIsNeedAltitude(false);
        // The client is built and registered only once, so repeated onResume calls do not add a
        // second listener.
        if (locationClient == null) {
            locationClient = new LocationClient(getApplicationContext());
            locationClient.registerLocationListener(locationListener);
        }
        locationClient.setLocOption(option);
        Log.e("baidu version", locationClient.getVersion());
        locationClient.start();
    }

    /**
     * Rejects the submission when no photo file exists or no full location is known. Otherwise it
     * builds one upload chain for each type that has at least one item whose path is not "/",
     * going from the last type to the first.
     */
    private void submit() {
        if (countTakenPhotos() == 0) {
            DialogUtils.showToast(TakePicActivity.this, "请拍摄照片");
            return;
        }

        if (location == null || location.getAddress().address == null || location.getLocationDescribe() == null) {
            DialogUtils.showToast(TakePicActivity.this, "请先定位位置信息");
            return;
        }

        List<Observable<BaseResponse>> list = new ArrayList<>();
        //先上传第一次照片信息，生成单据doc
        for (int i = typeItems.size() - 1; i >= 0; i--) {
            if (countSelectedPhotos(i) != 0) {
                list.add(buildUploadItem(i));
            }
        }

        // merge runs the per-type chains together. Each response goes through requireSuccess and
        // the results are combined with &&. The success handler therefore runs once, after all
        // chains complete. It clears the saved customer and remark and closes the screen. Any
        // error goes to the error toast instead.
        wrapDisposable(Observable.merge(list).map(BaseResponse::requireSuccess).reduce((aBoolean, aBoolean2) -> aBoolean && aBoolean2)
                .subscribe(aBoolean -> {
                    PreferenceHelper.putUserValue(getApplicationContext(), "CustomerName", "");
                    PreferenceHelper.putUserValue(getApplicationContext(), "CustomerCompannyId", 0);
                    PreferenceHelper.putUserValue(getApplicationContext(), "takePhotoRemark", "");
                    DialogUtils.showToast(TakePicActivity.this, "提交并上传图片成功");
                    setAddToTop(true);
                    finish();
                }, e -> DialogUtils.showErrorToast(TakePicActivity.this, e)));
    }

    /**
     * Does nothing unless external storage is mounted. It creates a timestamp-named .png in the
     * external files dir, falling back to the internal files dir. It passes that file's URI as
     * EXTRA_OUTPUT so the camera writes into it. reqValue is the type id, which onActivityResult
     * uses to find the row.
     */
    private void takePhoto(int reqValue, int position) {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            if (getExternalFilesDir("") != null) {
                photoFile = new File(getExternalFilesDir(""), System.currentTimeMillis() + ".png");
            } else {
                photoFile = new File(getFilesDir(), System.currentTimeMillis() + ".png");
            }

            // An existing file with the same name is deleted first. If the delete fails,
            // createNewFile is skipped and the existing file stays.
            if (!photoFile.exists() || photoFile.delete()) {
                try {
                    photoFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(photoFile));

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent targetedShare = Intent.createChooser(intent, "请选择");
            if (targetedShare != null) {
                // pendingPosition is set only when the chooser actually starts, so it always
                // belongs to this capture.
                pendingPosition = position;
                startActivityForResult(targetedShare, reqValue);
            }
        }
    }

    /**
     * Every bound view, including the text fields, is routed to onClick, but only the ids handled
     * there do anything.
     */
    private void bindViews() {
        enterTv = findViewById(R.id.enter_tv);
        enterTv.setOnClickListener(this);
        parentLayout = findViewById(R.id.parent_ll);
        chooseTv = findViewById(R.id.choose_tv);
        chooseTv.setOnClickListener(this);
        relocationIv = findViewById(R.id.relocation_iv);
        relocationIv.setOnClickListener(this);
        remarkEt = findViewById(R.id.remark_et);
        remarkEt.setOnClickListener(this);
        adressTv = findViewById(R.id.adress_tv);
        adressTv.setOnClickListener(this);
        loaction_tv = findViewById(R.id.loaction_tv);
        loaction_tv.setOnClickListener(this);
        customerTv = findViewById(R.id.customer_tv);
        customerTv.setOnClickListener(this);
        backIv = findViewById(R.id.back_iv);
        backIv.setOnClickListener(this);
        saveTv = findViewById(R.id.save_tv);
        saveTv.setOnClickListener(this);
    }

    /**
     * Reads the document id from the first row of the create response. Each existing file then
     * goes up as its own request, with the requests merged. Positions are numbered 1, 2 and so on,
     * counting only files that exist. Example: if items A and C exist and B's file does not, A is
     * sent as 1 and C as 2.
     */
    private Observable<BaseResponse> buildUploadTask(List<Map<String, String>> dataSet, List<MelraTra.PicItem> picItemList, int typeId) {
        List<Observable<BaseResponse>> tasks = new ArrayList<>();
        int id = CommonUtils.toInt(dataSet.get(0).get("单据ID"));
        int position = 1;
        for (MelraTra.PicItem picItem : picItemList) {
            if (picItem.getFile().exists()) {
                ParamsRequestBody body = new ParamsRequestBody(0, id, typeId, position++);
                tasks.add(loadingCanceller.uploadFile(BaseApplication.getUID() + "/" + BaseApplication.getBookName(), body.formatParams(false),
                        new FileRequestBody(picItem.getFile())));
            }
        }
        return Observable.merge(tasks);
    }

    private Observable<BaseResponse> buildUploadItem(int index) {
        // The draft key is the type id concatenated with the type name, the same key saveDraft and
        // restoreDraft use. It is cleared once this type's upload completes.
        String id = typeItems.get(index).getFirst() + typeItems.get(index).getSecond();

        List<MelraTra.PicItem> picItemList = ((MelraTra) parentLayout.getChildAt(index).findViewById(R.id.add_pic)).getListData();

        int typeId = CommonUtils.toInt(typeItems.get(index).getFirst());
        // Counts the items whose file exists, the same ones buildUploadTask sends.
        int position = 0;
        for (MelraTra.PicItem picItem : picItemList) {
            if (picItem.getFile().exists()) {
                ++position;
            }
        }

        String remark = remarkEt.getText().toString().trim();
        showLoadingDialog(true);
        // The document request carries the photo count from above, the address joined with the
        // description, coordinates as "longitude,latitude", the remark and the type id.
        ParamsRequestBody body = new ParamsRequestBody(0, companyId, BaseApplication.getID(),
                ClickUtils.getCurrentTime(), location.getAddress().address + location.getLocationDescribe(),
                location.getLongitude() + "," + location.getLatitude(), position, CommonUtils.getUid(getApplicationContext()),
                remark, BaseApplication.getUserID(),typeItems.get(index).getFirst());

        // Query 166 creates the document. If the first row's Re is "1", the chain goes on to the
        // file uploads. Any other value fails the chain with that row's 结果 text as the message,
        // which submit shows as an error toast.
        return loadingCanceller.querySqlDataWithParams(BaseApplication.getUID() + "/" + BaseApplication.getBookName(), 166, body).flatMap(baseResponse -> {
            if ("1".equals(baseResponse.toMapList().get(0).get("Re"))) {
                return buildUploadTask(baseResponse.toMapList(), picItemList, typeId);
            }
            throw new IllegalStateException(baseResponse.toMapList().get(0).get("结果"));
        }).doOnComplete(() -> PreferenceHelper.putUserValue(getApplicationContext(), id, ""));
    }

    /**
     * Counts items in all rows whose file exists on disk. submit refuses to continue when the
     * count is 0.
     */
    private int countTakenPhotos() {
        int count = 0;
        for (int i = 0; i < typeItems.size(); i++) {
            MelraTra melraTra = parentLayout.getChildAt(i).findViewById(R.id.add_pic);
            for (int j = 0; j < melraTra.getListData().size(); j++) {
                if (((MelraTra.PicItem) melraTra.getListData().get(j)).getFile().exists()) {
                    ++count;
                }
            }
        }
        return count;
    }

    /**
     * Unlike countTakenPhotos, this counts items whose path is not "/", without checking whether
     * the file exists. saveDraft applies the same test.
     */
    private int countSelectedPhotos(int index) {
        MelraTra melraTra = parentLayout.getChildAt(index).findViewById(R.id.add_pic);
        int position = 0;
        for (int j = 0; j < melraTra.getListData().size(); j++) {
            if (!((MelraTra.PicItem) melraTra.getListData().get(j)).getFile().getAbsolutePath().equals("/")) {
                ++position;
            }
        }
        return position;
    }

    /**
     * For each returned row it adds a TextPair and inflates a row with weight 1 and height 0, so
     * the rows share parentLayout's height. Each grid is capped at 10 pictures. restoreDraft runs
     * only after all rows exist, because it finds them by index.
     */
    private void loadPhotoTypes() {
        typeItems = new ArrayList<>();
        loadingCanceller.requestObjects(new DataCallback() {
            @Override
            public void onDataLoaded(List<Map<String, String>> data, String[] columns, boolean isEmpty) {
                setAddToTop(true);
                int count = data.size();
                for (int i = 0; i < count; i++) {
                    String id = data.get(i).get("照片类型ID");
                    String value = data.get(i).get("照片类型");
                    TextPair item = new TextPair(id, value);
                    typeItems.add(item);
                    View view = View.inflate(TakePicActivity.this, R.layout.take_pic_item, null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            0, 1);
                    view.setLayoutParams(layoutParams);

                    TextView typeTv = view.findViewById(R.id.type_tv);
                    MelraTra melraTra = view.findViewById(R.id.add_pic);
                    // A copy of i, so that each click lambda captures its own row's index.
                    int position = i;
                    melraTra.setMaxCounts(10);
                    // The type id is parsed as the camera request code. A non-numeric id would
                    // throw NumberFormatException here.
                    melraTra.setCustomClickCallBack(position1 -> takePhoto(Integer.parseInt(typeItems.get(position).getFirst()), position1));
                    typeTv.setText(typeItems.get(i).getSecond());
                    parentLayout.addView(view);
                }
                restoreDraft();
            }

            @Override
            public void onError(String msg, Exception e) {
                setAddToTop(true);
            }
        }, 167, 1000, 1, BaseApplication.getUserID());
    }

    /**
     * Restores the customer name, company id and remark. Then, for each type, it reads the
     * comma-separated path list stored under id + name. split drops the empty entry after the
     * trailing comma, so "/a.png,/b.png," yields two items. Each item uses the same File for both
     * PicItem arguments.
     */
    private void restoreDraft() {
        String value = PreferenceHelper.getUserValue(getApplicationContext(), "CustomerName", "");
        customerTv.setText(value);

        companyId = PreferenceHelper.getUserValue(getApplicationContext(), "CustomerCompannyId", 0);
        String remarkValue = PreferenceHelper.getUserValue(getApplicationContext(), "takePhotoRemark", "");
        remarkEt.setText(remarkValue);

        for (int i = 0; i < typeItems.size(); i++) {
            MelraTra melraTra = parentLayout.getChildAt(i).findViewById(R.id.add_pic);
            String id = typeItems.get(i).getFirst() + typeItems.get(i).getSecond();
            String paths = PreferenceHelper.getUserValue(getApplicationContext(), id, "");
            if (!paths.isEmpty()) {
                String[] fileArray = paths.split(",");
                for (String path : fileArray) {
                    File picFile = new File(path);
                    melraTra.addItem(new MelraTra.PicItem(picFile, picFile));
                }
            }
        }


    }

    /**
     * The customer is saved only when companyId > 0, so an earlier saved customer is kept
     * otherwise. Each path is written with a trailing comma. A type with no items writes "", which
     * restoreDraft skips.
     */
    private void saveDraft() {
        if (companyId > 0) {
            PreferenceHelper.putUserValue(getApplicationContext(), "CustomerName", customerTv.getText().toString());
            PreferenceHelper.putUserValue(getApplicationContext(), "CustomerCompannyId", companyId);
        }
        String remarkValue = remarkEt.getText().toString().trim();
        PreferenceHelper.putUserValue(getApplicationContext(), "takePhotoRemark", remarkValue);

        for (int i = 0; i < typeItems.size(); i++) {
            MelraTra melraTra = parentLayout.getChildAt(i).findViewById(R.id.add_pic);
            StringBuilder path = new StringBuilder();
            for (int j = 0; j < melraTra.getListData().size(); j++) {
                String val = ((MelraTra.PicItem) melraTra.getListData().get(j)).getFile().getAbsolutePath();
                if (!val.equals("/")) {
                    path.append(val).append(",");
                }
            }
            String id = typeItems.get(i).getFirst() + typeItems.get(i).getSecond();
            PreferenceHelper.putUserValue(getApplicationContext(), id, path.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews must run before initData, because the type callback adds rows to parentLayout
        // and restoreDraft writes to customerTv and remarkEt.
        bindViews();
        initData();
    }

    /**
     * Registered with the client in startLocation and unregistered in onDestroy.
     */
    public LocationReceiver locationListener = new LocationReceiver();

    public class LocationReceiver extends BDAbstractLocationListener {
        @Override
        public void onLocDiagnosticMessage(int i, int i1, String s) {
            super.onLocDiagnosticMessage(i, i1, s);
            Log.e("message ", "i is " + i + " i1 is " + i1 + " s is " + s);
        }

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation == null) {
                return;
            }
            location = bdLocation;
            if (location.getAddress().address != null) {
                loaction_tv.setText(String.format("%s%s", location.getAddress().address, location.getLocationDescribe()));
                DialogUtils.showToast(TakePicActivity.this, "已成功获取位置信息");
                locationClient.stop();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the readiness check on every resume. It locates again only while no address is
        // known, so returning from the camera or the customer picker keeps an existing fix.
        if (checkLocationReady() && (location == null || location.getAddress().address == null)) {
            startLocation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client exists only if startLocation has run.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            for (int i = 0; i < typeItems.size(); i++) {
                if (requestCode == Integer.parseInt(typeItems.get(i).getFirst())) {
                    MelraTra picView = parentLayout.getChildAt(i).findViewById(R.id.add_pic);

                    //压缩图片大小
                    int width = getResources().getDisplayMetrics().widthPixels;
                    int height = getResources().getDisplayMetrics().heightPixels;
                    int maxWidth = 1080;
                    int maxHeight = 1920;
                    float ratio = Math.min((float) maxWidth / (float) width, (float) maxHeight / (float) height);
                    ratio = Math.min(ratio, 1);
                    // photoFile is passed as both source and destination. The resulting bitmap
                    // goes into slot pendingPosition of the matched row.
                    wrapDisposable(CommonUtils.scaleImage(photoFile, photoFile,
                            new Point((int) (width * ratio), (int) (height * ratio))).subscribe(bitmap -> picView.putItem(pendingPosition,
                            new MelraTra.PicItem(bitmap, photoFile)), Throwable::printStackTrace));
                    break;
                }
            }
        }
        // Result code 1 on request 1001 comes from the customer picker started in onClick. Its
        // extras supply the counterparty id and name.
        if (resultCode == 1) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    if (requestCode == 1001) {
                        int id = CommonUtils.toInt(bundle.getString("往来单位ID"));
                        String name = bundle.getString("名称");
                        customerTv.setText(name);
                        companyId = id;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter_tv:
                if (ClickUtils.isFastClick()) {
                    DialogUtils.showToast(TakePicActivity.this, "请不要点击太快哦");
                    return;
                }
                // A counterparty must be chosen before submit runs.
                if (companyId == 0) {
                    DialogUtils.showToast(TakePicActivity.this, "请选择往来单位");
                } else {
                    submit();
                }
                break;
            case R.id.relocation_iv:
                if (checkLocationReady()) {
                    // Spins the icon and restarts the client. If startLocation never ran,
                    // locationClient is null and only the animation plays.
                    relocationIv.animate().rotation(v.getRotation() + 1440f).setDuration(800).setStartDelay(20).start();
                    if (locationClient != null) {
                        locationClient.restart();
                    }
                }
                break;
            case R.id.choose_tv:
                Intent intent = new Intent(TakePicActivity.this, Customer_Manage.class);
                intent.putExtra("Custchoice", true);
                intent.putExtra("title", "往来单位列表");
                intent.putExtra("custtype", 3);
                intent.putExtra("includestop", 0);
                intent.putExtra("custtype", 0);
                startActivityForResult(intent, 1001);
                break;
            case R.id.back_iv:
                finish();
                break;
            case R.id.save_tv:
                // Stores the draft and closes. restoreDraft loads it the next time this screen is
                // built.
                saveDraft();
                DialogUtils.showToast(TakePicActivity.this, "保存成功");
                finish();
                break;
            default:
                break;
        }
    }
}
