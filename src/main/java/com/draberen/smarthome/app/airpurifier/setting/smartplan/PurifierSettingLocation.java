/*
 * Lets the user pick a home position on an AMap map for the geofence of the purifier named by the
 * intent's MAC address, then saves it or hands it on to the distance screen. Setup starts a
 * one-shot location fix, and its callback places the single centre marker, either at the stored
 * device coordinate or at the fix. Camera moves drag that marker along, and each finished move
 * starts a reverse-geocode task that renames it. The search bar runs POI searches whose results
 * move the camera. mCenterMarker stays null until a fix or stored coordinate arrives, and both
 * confirm paths refuse to proceed while it is null.
 */
package com.draberen.smarthome.app.airpurifier.setting.smartplan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.TextOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.app.airpurifier.service.DefaultGeofenceListenerImpl;
import com.draberen.smarthome.app.airpurifier.service.GeofenDeviceManager;
import com.draberen.smarthome.app.airpurifier.service.GeofenceDevice;
import com.draberen.smarthome.app.airpurifier.service.GeofenceService;
import com.draberen.smarthome.app.airpurifier.widget.SearchBar;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierExtraProperty;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.util.ArrayList;

/**
 * Acts as its own location listener, search-bar listener and POI-search listener, so all of those
 * callbacks arrive on this activity.
 */
public class PurifierSettingLocation extends AppCompatActivity implements AMapLocationListener, SearchBar.Listener,
        PoiSearch.OnPoiSearchListener {

    private TextureMapView mMapView = null;
    private AMap mAMap;
    /**
     * The one marker that follows the map centre; it is created lazily by updateMarker and reused
     * afterwards, and its title holds the current address text.
     */
    private Marker mCenterMarker;
    /**
     * Duration in milliseconds shared by the title-bar hide and show animations.
     */
    private static final int ANIM_TIME = 300;
    private View mLineView;
    private TitleBarCustom mTitleBar;
    private TextView mNext;
    private SearchBar mSearchBar;
    private PurifierSettingPoiSearchAdapter mSearchBarAdapter;
    private ListView mSearchListView;
    /**
     * Most recent POI query; onPoiSearched compares against it so that results from superseded
     * keystrokes are dropped.
     */
    private PoiSearch.Query mQuery;
    private AMapLocationClient mLocationClient;
    /**
     * Last location result, possibly null or failed; used only to get the city code that scopes
     * POI searches.
     */
    private AMapLocation mAMapLocation;
    private View mMapRoot;

    private String mMacAddress;//用于设置清除围栏
    /**
     * Geofence radius in metres, taken from the device manager at start; it is saved with the
     * fence and drawn by the circle and text helpers.
     */
    private float mDistance;

    private static final int DEFAULT_ZOOM_LEVEL = 16;

    private static final int SETTING_DISTANCE_ACTIVITY_REQUEST_CODE = 100;

    /**
     * Camera position of the latest finished move; a geocode task only applies its result if its
     * own position still equals this.
     */
    private CameraPosition mCurrentPosition;// 当前地图视角位置

    /**
     * Switch state passed in by the caller and stored as geo_switch when the fence is saved.
     */
    private int mSwitchStatus;

    public static final String EXTRA_FROM_LEADER = "extra_from_leader";
    //是否是从引导界面跳转过来的
    private boolean mFromLeader;
    private View mSearchBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the extras before setContentView so that the mode flag and radius are known when
        // the views are wired below.
        mMacAddress = getIntent().getStringExtra("intent_param_mac_address");
        mSwitchStatus = getIntent().getIntExtra("intent_param_location_switch", 0);
        mFromLeader = getIntent().getBooleanExtra(EXTRA_FROM_LEADER, false);
        //设置默认的自动切换距离
        mDistance = GeofenDeviceManager.getInstance().getDistance(mMacAddress);

        setContentView(R.layout.activity_purifier_setting_set_location);
        mTitleBar = (TitleBarCustom) findViewById(R.id.setting_smartPlan_setLocation_title);
        mNext = (TextView) findViewById(R.id.setting_smartPlan_setLocation_next);
        mMapView = (TextureMapView) findViewById(R.id.map);
        mLineView = findViewById(R.id.setting_smartPlan_setLocation_line);
        mSearchBg = findViewById(R.id.search_background);
        // The map view must receive onCreate before initMap calls getMap, which is why this comes
        // before the listeners and initMap.
        mMapView.onCreate(savedInstanceState);

        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Guided mode shows a separate Next button that continues to the distance screen; the
        // normal mode hides nothing and saves the fence directly from the title bar's right
        // button.
        if (mFromLeader) {
            mNext.setVisibility(View.VISIBLE);
            mTitleBar.setTitle(getString(R.string.setting_smartplan_lead_set));
            mTitleBar.setRightBtnVisible(false);
            mNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toSetDistance();
                }
            });
        } else {
            mTitleBar.setRightBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCenterMarker == null) {
                        ToastShowUtil.showSmartisanToast(PurifierSettingLocation.this, R.string.setting_smartplan_location, Toast.LENGTH_LONG);
                        return;
                    }
                    // Saves whatever position and address the marker shows at the moment of the
                    // tap, which may still be the fix address if the geocode task has not
                    // returned.
                    addGeoFence(mCenterMarker.getPosition(), mCenterMarker.getTitle());
                }
            });
        }

        mSearchBar = (SearchBar) findViewById(R.id.search_bar);
        mSearchBar.setListener(this);
        mMapRoot = findViewById(R.id.map_framelayout);

        initListView();

        // Runs last because it starts location, whose callback needs the map, marker helpers and
        // views set up above.
        initMap();

    }

    /**
     * Wires the POI result list; tapping an entry centres the map on that POI and leaves search
     * mode, and the camera-finish listener then repositions and renames the marker.
     */
    private void initListView() {
        mSearchListView = (ListView) findViewById(R.id.search_list);
        mSearchBarAdapter = new PurifierSettingPoiSearchAdapter(this);
        mSearchListView.setAdapter(mSearchBarAdapter);
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = mSearchBarAdapter.getItem(position);
                // The adapter can return null for a position, so the tap is ignored rather than
                // cast.
                if (item == null) {
                    return;
                }
                PoiItem poiItem = (PoiItem) item;
                LatLonPoint latLonPoint = poiItem.getLatLonPoint();

                LatLng latLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, getZoomLevel(mDistance)));

                // Passes false so the search text stays in the bar after a result is chosen;
                // cancel and back pass true to clear it.
                backSearch(false);
                mSearchBar.hideSoftInput();
            }
        });
    }

    /**
     * Guided-mode continuation: passes the marker's coordinate, address and the MAC to the
     * distance screen and waits for its result in onActivityResult.
     */
    private void toSetDistance() {
        //这里需要做一次null检测，如果当前是正在定位，那么用户点击的时候就进不去设置距离的流程
        if (mCenterMarker == null) {
            ToastShowUtil.showSmartisanToast(this, R.string.setting_smartplan_location, Toast.LENGTH_LONG);
            LogUtil.d("is locationing ,so can't to set distance ");
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, PurifierSettingDistance.class);
        intent.putExtra("intent_param_location_lat", mCenterMarker.getPosition().latitude);
        intent.putExtra("intent_param_location_lang", mCenterMarker.getPosition().longitude);
        intent.putExtra("intent_param_location_address", mCenterMarker.getTitle());
        intent.putExtra("intent_param_mac_address", mMacAddress);
        startActivityForResult(intent, SETTING_DISTANCE_ACTIVITY_REQUEST_CODE);
        ActivitySwitchUtil.enterSub(this);
    }

    /**
     * Registers the camera listener and turns off zoom buttons before starting the one-shot fix.
     */
    private void initMap() {
        if (mAMap == null) {
            mAMap = mMapView.getMap();
        }
        mAMap.setOnCameraChangeListener(cameraChangeListener);
        mAMap.getUiSettings().setZoomControlsEnabled(false);
        startLocation();
    }

    /**
     * Centres on a stored coordinate, removes every overlay with clear, then places or updates the
     * marker with the stored address.
     */
    private void movePosition(LatLng latLng, String geoAddress) {
        if (latLng == null) {
            return;
        }
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, getZoomLevel(mDistance)));
        mAMap.clear();
        updateMarker(latLng, geoAddress);

    }

    /**
     * Requests a single high-accuracy fix; the result arrives once in onLocationChanged, and
     * onStop and onDestroy stop and release the client.
     */
    private void startLocation() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //设置为单次定位
        mLocationOption.setOnceLocation(true);
        //设置高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();


    }

    /**
     * First call builds the marker with a draggable home icon and an info window; later calls only
     * change its title and position. Calling showInfoWindow each time keeps the address bubble
     * visible after every update.
     */
    private void updateMarker(LatLng latLng, String address) {
        if (latLng == null) {
            return;
        }
        if (mCenterMarker == null) {
            MarkerOptions options = new MarkerOptions();
            options.visible(false);
            //设置可拖动
            options.draggable(true);
            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                    getResources(), R.drawable.location_home)));
            options.infoWindowEnable(true);
            options.autoOverturnInfoWindow(true);
            mCenterMarker = mAMap.addMarker(options);
        }
        mCenterMarker.setTitle(address);
        mCenterMarker.setPosition(latLng);
        mCenterMarker.showInfoWindow();
    }

    /**
     * Draws the fence radius in metres around the point; in guided mode nothing is drawn because
     * the radius is chosen on the next screen.
     */
    private void addCircle(LatLng latLng) {
        if (latLng == null) {
            return;
        }

        //引导界面不显示圈和距离文字
        if (mFromLeader) {
            return;
        }

        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(latLng);
        circleOptions.radius(mDistance);
        circleOptions.strokeColor(Color.argb(180, 63, 145, 252));
        circleOptions.fillColor(Color.argb(163, 118, 212, 243));
        circleOptions.strokeWidth(5);
        mAMap.addCircle(circleOptions);
    }

    private void addDistanceText(LatLng latLng) {
        if (latLng == null) {
            return;
        }

        //引导界面不显示圈和距离文字
        if (mFromLeader) {
            return;
        }

        // The label text is the float radius plus "m", so a radius of 500 shows as "500.0m".
        TextOptions textOptions = new TextOptions();
        textOptions.position(latLng);
        textOptions.text(mDistance + "m");
        mAMap.addText(textOptions);
    }


    /**
     * While the map pans, the marker is pinned to the camera target, so the user positions it by
     * moving the map rather than the marker.
     */
    AMap.OnCameraChangeListener cameraChangeListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            if (mCenterMarker != null) {
                mCenterMarker.setPosition(cameraPosition.target);
            }
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            // Only geocodes once a marker exists. Recording the position first lets older tasks
            // detect that they are stale. For example, pan to A then to B: if A's lookup returns
            // after B's move finished, mCurrentPosition is B and A's result is ignored.
            if (mCenterMarker != null) {
                mCurrentPosition = cameraPosition;
                new UpdatePositionTask().execute(mCurrentPosition);
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        //停止定位
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();

        //销毁定位客户端
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState(outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState);
    }


    //定位回调
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Stored even when null or failed; onQueryTextChange checks for null and falls back to an
        // empty city code.
        mAMapLocation = aMapLocation;
        //如果是从引导页面过来的，那么始终使用当前的位置做位置信息
        final GeofenceDevice device = GeofenDeviceManager.getInstance().getByMacAddress(mMacAddress);
        // Outside guided mode a valid stored coordinate takes priority, and the fix itself is then
        // not checked for errors. Guided mode always uses the current fix.
        if (!mFromLeader && device != null && device.coordinateIsCorrect()) {
            //移动视角到用户设置的经纬度，同时更新地址信息
            LatLng latLng = new LatLng(device.getLat(), device.getLang());
            movePosition(latLng, device.getAddress());
            LogUtil.d("move user set position ,lat =" + device.getLat() + ",lang =" + device.getLang());
        } else {
            // A missing or failed fix leaves the marker null, so both confirm buttons show the
            // locate prompt until a later fix or search places it.
            if (aMapLocation == null
                    || aMapLocation.getErrorCode() != 0) {
                //定位失败
                LogUtil.d("定位失败");
                return;
            }

            LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());

            updateMarker(latLng, aMapLocation.getAddress());
            // Uses moveCamera rather than movePosition, so existing overlays are kept and the
            // marker is just repositioned.
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, getZoomLevel(mDistance)));
        }

    }

    /**
     * Creates the fence record if the manager has none for this MAC; otherwise it updates the
     * device's property and uploads it. The activity finishes straight away without waiting for
     * the upload, whose listener only reports failure.
     */
    private void addGeoFence(LatLng latLng, String geo_address) {
        if (latLng == null) {
            return;
        }
        GeofenceDevice device = GeofenDeviceManager.getInstance().getByMacAddress(mMacAddress);
        DefaultGeofenceListenerImpl listener = new DefaultGeofenceListenerImpl() {
            @Override
            public void onUpLoadDeviceFinished(int errorCode) {
                // Any code other than 1 is shown as a save failure.
                if (errorCode != 1) {
                    ToastShowUtil.showSmartisanToast(PurifierSettingLocation.this, R.string.setting_smartplan_save_failed, Toast.LENGTH_LONG);
                }
            }
        };
        if (device == null) {
            //如果设备为空，则直接创建
            GeofenDeviceManager.getInstance().addAirPurifierDevice(mMacAddress, latLng.latitude,
                    latLng.longitude, mDistance, geo_address, mSwitchStatus, listener);
        } else {
            //如果设备已存在，则更新属性后上传到服务器
            AirPurifierExtraProperty airProperty = device.getProperty();
            // A device can exist without a property object, so one is attached before its fields
            // are written.
            if (airProperty == null) {
                airProperty = new AirPurifierExtraProperty();
                device.setProperty(airProperty);
            }
            //设置属性
            airProperty.geo_radius = String.valueOf((int) mDistance);
            airProperty.geo_switch = String.valueOf(mSwitchStatus);
            airProperty.setCoordinate(latLng.latitude, latLng.longitude);
            airProperty.geo_address = geo_address;
            GeofenDeviceManager.getInstance().uploadAirPurifierDevice(device, listener);
            // Restarts geofence monitoring for this MAC with the updated property; the new-device
            // branch does not make this call.
            GeofenceService.startGeofence(this, mMacAddress);
        }
        finish();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        // Only code 1000 with a result for the current mQuery is shown; anything else hides the
        // list. A stale result from an earlier keystroke fails the equals check and is dropped.
        if (i != 1000 || poiResult == null || poiResult.getQuery() == null || !poiResult.getQuery().equals(mQuery)) {
            mSearchListView.setVisibility(View.GONE);
            return;
        }

        ArrayList<PoiItem> pois = poiResult.getPois();
        // An empty but current result leaves the list and its previous data as they were.
        if (pois != null && pois.size() >= 1) {
            mSearchBarAdapter.setSearchStr(poiResult.getQuery().getQueryString());
            mSearchBarAdapter.setDatas(pois);
            mSearchListView.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onCancel() {
        backSearch(true);
    }

    @Override
    public void onQueryTextChange(String query) {
        // Without a fix the city code is empty, so the search is not limited to a known city.
        String city = mAMapLocation == null ? "" : mAMapLocation.getCityCode();
        searchPOI(query, city);
    }

    /**
     * Tapping the bar always shows the list, but only starts the hide animation when the title bar
     * is still visible, i.e. when not already in search mode. Any text already typed is searched
     * again so the list is filled.
     */
    @Override
    public void onEditClick() {
        mSearchListView.setVisibility(View.VISIBLE);
        if (mTitleBar.getVisibility() == View.VISIBLE) {
            mSearchBg.setVisibility(View.VISIBLE);
            hiddenTitleBarAnim();

            if (!TextUtils.isEmpty(mSearchBar.getText())) {
                onQueryTextChange(mSearchBar.getText());
            }

        }
    }

    private void searchPOI(String key, String city) {

        // Replaces mQuery on every call so that only the newest search's callback passes the
        // equality check; results are limited to the first page of 10.
        mQuery = new PoiSearch.Query(key, "", city);
        mQuery.setPageSize(10);
        mQuery.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, mQuery);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onBackPressed() {
        // An invisible title bar marks search mode, so back leaves search and clears the text
        // instead of closing the activity.
        if (mTitleBar.getVisibility() == View.INVISIBLE) {
            backSearch(true);
        } else {
            super.onBackPressed();
        }
    }

    private void backSearch(boolean clearTitle) {
        showTitleBarAnim();
        mSearchListView.setVisibility(View.GONE);
        mSearchBarAdapter.setDatas(null);
        if (clearTitle) {
            mSearchBar.clearText();
        }
    }


    /**
     * Enters search mode by sliding the title bar, search bar, divider and map up by the title-bar
     * height over ANIM_TIME. At the end the map's translation is replaced by a top margin equal to
     * the search-bar height, so the layout matches the animated position.
     */
    public void hiddenTitleBarAnim() {
        ObjectAnimator a = ObjectAnimator.ofFloat(mTitleBar, View.TRANSLATION_Y,
                0.0f, -mTitleBar.getHeight());
        ObjectAnimator b = ObjectAnimator.ofFloat(mSearchBar,
                View.TRANSLATION_Y, 0.0f, -mTitleBar.getHeight());
        ObjectAnimator c = ObjectAnimator.ofFloat(mMapRoot, View.TRANSLATION_Y,
                0.0f, -mTitleBar.getHeight());
        ObjectAnimator line = ObjectAnimator.ofFloat(mLineView,
                View.TRANSLATION_Y, 0.0f, -mTitleBar.getHeight());

        AnimatorSet set = new AnimatorSet();
        set.setDuration(ANIM_TIME);

        mSearchBar.setCancelVisibility(View.VISIBLE);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMapRoot
                        .getLayoutParams();
                lp.topMargin = mSearchBar.getHeight();
                mMapRoot.setTranslationY(0);
                mMapRoot.setLayoutParams(lp);

                //隐藏标题栏
                mTitleBar.setVisibility(View.INVISIBLE);
                // Re-applying the marker re-shows its info window after the map view has moved and
                // been laid out again.
                if (mCenterMarker != null) {
                    updateMarker(mCenterMarker.getPosition(), mCenterMarker.getTitle());
                }
                //引导界面隐藏下一步的点击按钮
                if (mFromLeader) {
                    mNext.setVisibility(View.GONE);
                }
            }
        });
        set.play(a).with(c).with(b).with(line);
        set.start();
    }

    /**
     * Leaves search mode. The title bar is made visible first so it can slide down from above. The
     * map starts from its search-mode margin and is translated down by the title height. For
     * example, with title 48 and search bar 56, the map's margin of 56 plus a 48 translation
     * becomes a margin of 104 with no translation at the end, so the map does not jump.
     */
    public void showTitleBarAnim() {
        mTitleBar.setVisibility(View.VISIBLE);
        mSearchBar.setCancelVisibility(View.GONE);

        ObjectAnimator a = ObjectAnimator.ofFloat(mTitleBar, View.TRANSLATION_Y,
                -mTitleBar.getHeight(), 0.0f);
        ObjectAnimator b = ObjectAnimator.ofFloat(mSearchBar,
                View.TRANSLATION_Y, -mTitleBar.getHeight(), 0.0f);
        ObjectAnimator line = ObjectAnimator.ofFloat(mLineView,
                View.TRANSLATION_Y, -mTitleBar.getHeight(), 0.0f);


        ObjectAnimator c = ObjectAnimator.ofFloat(mMapRoot, View.TRANSLATION_Y,
                0.0f, mTitleBar.getHeight());

        AnimatorSet set = new AnimatorSet();
        set.setDuration(ANIM_TIME);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMapRoot
                        .getLayoutParams();
                lp.topMargin = mSearchBar.getHeight() + mTitleBar.getHeight();
                mMapRoot.setTranslationY(0);
                mMapRoot.setLayoutParams(lp);

                if (mCenterMarker != null) {
                    updateMarker(mCenterMarker.getPosition(), mCenterMarker.getTitle());
                }
                mSearchBg.setVisibility(View.GONE);
                if (mFromLeader) {
                    mNext.setVisibility(View.VISIBLE);
                }
            }
        });
        set.play(a).with(c).with(b).with(line);
        set.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the distance screen passes RESULT_OK back and closes this screen;
        // cancelling there returns the user here.
        if (requestCode == SETTING_DISTANCE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                //距离设置成功后关闭当前页面
                setResult(RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Applies the sub-page exit transition on every close path, including the immediate finish
     * after saving.
     */
    @Override
    public void finish() {
        super.finish();
        ActivitySwitchUtil.exitSub(this);
    }

    /**
     * Reverse-geocodes a camera position off the main thread and, on the main thread, renames the
     * marker if the camera has not moved since.
     */
    private class UpdatePositionTask extends AsyncTask<CameraPosition, Void, String> {

        private CameraPosition cameraPosition;

        @Override
        protected String doInBackground(CameraPosition... params) {
            if (params == null || params.length < 1) {
                return null;
            }

            // Kept in a field so that onPostExecute can compare it with mCurrentPosition.
            cameraPosition = params[0];

            LatLng target = cameraPosition.target;
            GeocodeSearch geocodeSearch = new GeocodeSearch(PurifierSettingLocation.this);
            LatLonPoint llp = new LatLonPoint(target.latitude, target.longitude);
            // Looks for results within 1000 metres of the target, treating the point as an AMap
            // coordinate.
            RegeocodeQuery rq = new RegeocodeQuery(llp, 1000f, "autonavi");
            try {
                String result = null;
                RegeocodeAddress regeocodeAddress = geocodeSearch.getFromLocation(rq);
                if (regeocodeAddress != null) {
                    // Takes the first nearby POI's string form as the address. An empty POI list
                    // throws inside the try and, like any other failure, yields null.
                    PoiItem poiItem = regeocodeAddress.getPois().get(0);
                    result = poiItem.toString();
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // A null result still updates the marker when the position is current, which leaves it
            // with a null title.
            if (mCurrentPosition != null && mCurrentPosition.equals(cameraPosition)) {
                updateMarker(cameraPosition.target, s);
            }

        }
    }

    /**
     * Ignores the distance and always returns zoom level 16, so every camera move in this screen
     * uses the same zoom.
     */
    private int getZoomLevel(float distance) {
        //目前不根据distance计算，返回固定的缩放级别
        return DEFAULT_ZOOM_LEVEL;
    }
}
