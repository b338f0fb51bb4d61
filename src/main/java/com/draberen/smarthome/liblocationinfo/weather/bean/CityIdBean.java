/*
 * Pairs a city id with its longitude and latitude, plus a score called poor that measures its
 * distance from a query point. The score is 0 until generatePoor or setPoor is called. Because it
 * changes with every query point, one instance gives a valid score only for the most recent query.
 */
package com.draberen.smarthome.liblocationinfo.weather.bean;

public class CityIdBean {
    private String mCityId;
    private double mLongitude;
    private double mLatitude;
    private double poor;

    public CityIdBean(String cityId, double longitude, double latitude) {
        this.mCityId = cityId;
        this.mLongitude = longitude;
        this.mLatitude = latitude;
    }

    /**
     * Sums the absolute differences in degrees. For example, a city at (116.40, 39.90) and a query
     * at (116.30, 40.00) give 0.10 + 0.10 = 0.20. Longitudes on both sides of ±180 are not
     * wrapped.
     */
    public void generatePoor(double longitude, double latitude) {
        poor = Math.abs(mLongitude - longitude) + Math.abs(mLatitude - latitude);
    }

    public double getPoor() {
        return poor;
    }

    /**
     * Overwrites the score directly, without relating it to any coordinates.
     */
    public void setPoor(double poor) {
        this.poor = poor;
    }

    public String getCityId() {
        return mCityId;
    }

    public void setCityId(String mCityId) {
        this.mCityId = mCityId;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    @Override
    public String toString() {
        return "CityIdBean{" +
                "mCityId='" + mCityId + '\'' +
                ", mLongitude=" + mLongitude +
                ", mLatitude=" + mLatitude +
                ", poor=" + poor +
                '}';
    }
}
