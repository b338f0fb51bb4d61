// Stand-in of AMap's location and search servers, for every run (AppTestRunner installs it). The location client
// (AMapLocationClient) reports the phone's position, from the settings phone.latitude and phone.longitude (AMap's
// coordinates; by default in Beijing), with the nearest place's address, as AMap's network location does: with Wi-Fi
// on, the SDK's one-off high-accuracy location is the network one, which an Android GPS fix does not replace; a client
// that asked for repeated fixes gets one at its option's interval, where the phone is then, until it is stopped. The
// keyword search of places (PoiSearch) and reverse geocoding (GeocodeSearch) answer from the places that the run or a
// test adds here (name, address, point): a keyword finds the places whose name holds it; a point gets the nearest
// place's address and the places within the asked radius, nearest first. Answers reach listeners on the main thread.
// The 3D map (AMap) is a renderer that doesn't run here; it gets a plain stand-in of its camera: a move to a position
// sets it and tells the map's camera-change listener, as the map does once it has drawn the move.
package com.draberen.smarthome.hosts;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class AMapHost {
    private static final int FOUND = 1000;
    private static final Map<String, PoiItem> PLACES = new LinkedHashMap<>();

    /** A place the search servers know; a second one of the same name takes its place. */
    public static synchronized void addPlace(String name, String address, double latitude, double longitude) {
        PLACES.put(name, new PoiItem("P" + Integer.toHexString(name.hashCode()), new LatLonPoint(latitude, longitude), name, address));
    }

    private static synchronized ArrayList<PoiItem> named(String keyword) {
        ArrayList<PoiItem> found = new ArrayList<>();
        for (PoiItem p : PLACES.values()) {
            if (!keyword.isEmpty() && p.getTitle().toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                found.add(p);
            }
        }
        return found;
    }

    private static int metres(LatLonPoint a, LatLonPoint b) {
        float[] d = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), d);
        return Math.round(d[0]);
    }

    private static synchronized ArrayList<PoiItem> nearest(LatLonPoint point) {
        ArrayList<PoiItem> near = new ArrayList<>(PLACES.values());
        near.sort(Comparator.comparingInt(p -> metres(p.getLatLonPoint(), point)));
        return near;
    }

    private static RegeocodeAddress address(RegeocodeQuery query) {
        ArrayList<PoiItem> near = nearest(query.getPoint());
        RegeocodeAddress address = new RegeocodeAddress();
        address.setFormatAddress(near.isEmpty() ? "" : near.get(0).getSnippet());
        ArrayList<PoiItem> within = new ArrayList<>();
        for (PoiItem p : near) {
            int metres = metres(p.getLatLonPoint(), query.getPoint());
            if (metres <= query.getRadius()) {
                PoiItem item = new PoiItem(p.getPoiId(), p.getLatLonPoint(), p.getTitle(), p.getSnippet());
                item.setDistance(metres);
                within.add(item);
            }
        }
        address.setPois(within);
        return address;
    }

    /** A location: reported once the client is started and has its listener, and again at the interval unless it is a one-off. */
    @Implements(AMapLocationClient.class)
    public static class Locating {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final Runnable again = this::report;
        private AMapLocationListener listener;
        private boolean started, once = true;
        private long interval;

        @Implementation
        protected void __constructor__(Context context) {
        }

        @Implementation
        protected void setLocationOption(AMapLocationClientOption option) {
            once = option.isOnceLocation();
            interval = option.getInterval();
        }

        @Implementation
        protected void setLocationListener(AMapLocationListener listener) {
            this.listener = listener;
            report();
        }

        @Implementation
        protected void startLocation() {
            started = true;
            report();
        }

        @Implementation
        protected void stopLocation() {
            started = false;
            main.removeCallbacks(again);
        }

        @Implementation
        protected void onDestroy() {
            stopLocation();
        }

        private void report() {
            if (!started || listener == null) {
                return;
            }
            started = !once;
            AMapLocation fix = new AMapLocation("lbs");
            fix.setLatitude(Double.parseDouble(System.getProperty("phone.latitude", "39.92")));
            fix.setLongitude(Double.parseDouble(System.getProperty("phone.longitude", "116.46")));
            ArrayList<PoiItem> near = nearest(new LatLonPoint(fix.getLatitude(), fix.getLongitude()));
            fix.setAddress(near.isEmpty() ? "" : near.get(0).getSnippet());
            AMapLocationListener to = listener;
            main.post(() -> to.onLocationChanged(fix));
            if (started) {
                main.removeCallbacks(again);
                main.postDelayed(again, interval);
            }
        }
    }

    /** The map's camera, at the map's first position until a move to another. */
    @Implements(AMap.class)
    public static class Camera {
        private CameraPosition position = new CameraPosition(new LatLng(39.924, 116.398), 10, 0, 0);
        private AMap.OnCameraChangeListener listener;

        @Implementation
        protected void setOnCameraChangeListener(AMap.OnCameraChangeListener listener) {
            this.listener = listener;
        }

        @Implementation
        protected CameraPosition getCameraPosition() {
            return position;
        }

        @Implementation
        protected void moveCamera(CameraUpdate update) {
            CameraPosition to = update.getCameraUpdateFactoryDelegate().cameraPosition;
            if (to == null) {
                return;
            }
            position = to;
            AMap.OnCameraChangeListener l = listener;
            if (l != null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    l.onCameraChange(to);
                    l.onCameraChangeFinish(to);
                });
            }
        }
    }

    @Implements(PoiSearch.class)
    public static class Pois {
        private PoiSearch.Query query;
        private PoiSearch.OnPoiSearchListener listener;

        @Implementation
        protected void __constructor__(Context context, PoiSearch.Query query) {
            this.query = query;
        }

        @Implementation
        protected void setOnPoiSearchListener(PoiSearch.OnPoiSearchListener listener) {
            this.listener = listener;
        }

        /** The query's page (the first page is 0 or 1) of the places whose name holds its keyword. */
        @Implementation
        protected void searchPOIAsyn() {
            ArrayList<PoiItem> found = named(query.getQueryString());
            int size = Math.max(query.getPageSize(), 1), from = (Math.max(query.getPageNum(), 1) - 1) * size;
            ArrayList<PoiItem> page = new ArrayList<>(found.subList(Math.min(from, found.size()), Math.min(from + size, found.size())));
            PoiResult result = PoiResult.createPagedResult(query, null, Collections.emptyList(), Collections.emptyList(), size,
                    (found.size() + size - 1) / size, page);
            new Handler(Looper.getMainLooper()).post(() -> listener.onPoiSearched(result, FOUND));
        }
    }

    @Implements(GeocodeSearch.class)
    public static class Geocoder {
        @Implementation
        protected RegeocodeAddress getFromLocation(RegeocodeQuery query) {
            return address(query);
        }
    }
}
