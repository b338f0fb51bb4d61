/*
 * Holds an air-quality response as plain objects: a result code, untyped error and extra lists,
 * and a data block with three parts. Those parts are an hourly forecast list, one current air
 * reading, and a list of daily air forecasts. The getters for the current air block, its reading,
 * and the daily forecast block create an empty object when none is set. As a result,
 * getData().getAir().getInfo() does not throw once data is present. The pollutant values of the
 * current reading start at -1, so an unset reading can be told apart from a real zero. The hourly
 * and daily entries start at 0 and null instead.
 */
package com.draberen.smarthome.liblocationinfo.weather.bean;

import java.util.List;

public class AirInfo {

    /**
     * Can stay null, and getData does not create it, so it is the one link in the chain that
     * callers must check.
     */
    private DataBean data;
    private int code;
    /**
     * Element type is left open, so any item read from it has to be cast by the caller.
     */
    private List<?> errInfo;
    private List<?> extra;

    @Override
    public String toString() {
        // Output is labelled WeatherInfo rather than with this class's name, so it reads like
        // WeatherObserveInfo in logs only by label, not by content.
        return "WeatherInfo{" +
                "data=" + data +
                ", code=" + code +
                ", errInfo=" + errInfo +
                ", extra=" + extra +
                '}';
    }

    /**
     * Returns null when no data was set; unlike the nested getters below, it never makes an empty
     * DataBean.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<?> getErrInfo() {
        return errInfo;
    }

    public void setErrInfo(List<?> errInfo) {
        this.errInfo = errInfo;
    }

    public List<?> getExtra() {
        return extra;
    }

    public void setExtra(List<?> extra) {
        this.extra = extra;
    }

    /**
     * Groups the three response parts; only air and airforecast are created on read.
     */
    public static class DataBean {

        private ForecastHourBean forecast_hour;
        private AirBean air;
        private AirforecastBean airforecast;

        @Override
        public String toString() {
            return "DataBean{" +
                    "forecast_hour=" + forecast_hour +
                    ", air=" + air +
                    ", airforecast=" + airforecast +
                    '}';
        }

        /**
         * May return null: no empty ForecastHourBean is created here.
         */
        public ForecastHourBean getForecast_hour() {
            return forecast_hour;
        }

        public void setForecast_hour(ForecastHourBean forecast_hour) {
            this.forecast_hour = forecast_hour;
        }

        /**
         * Reading creates and stores an empty AirBean, so a read changes state. After one call,
         * toString shows an AirBean instead of null, and later calls return that same object until
         * setAir replaces it.
         */
        public AirBean getAir() {
            if (air == null) {
                air = new AirBean();
            }
            return air;
        }

        public void setAir(AirBean air) {
            this.air = air;
        }

        /**
         * Same create-on-read rule as getAir. The stored AirforecastBean still has a null info
         * list, so callers must check getInfo before iterating.
         */
        public AirforecastBean getAirforecast() {
            if (airforecast == null) {
                airforecast = new AirforecastBean();
            }
            return airforecast;
        }

        public void setAirforecast(AirforecastBean airforecast) {
            this.airforecast = airforecast;
        }

        /**
         * Hourly forecast block: two time strings and a list of per-hour entries.
         */
        public static class ForecastHourBean {

            private String get_time;
            private String publish_time;
            private List<InfoBean> info;

            @Override
            public String toString() {
                return "ForecastHourBean{" +
                        "get_time='" + get_time + '\'' +
                        ", publish_time='" + publish_time + '\'' +
                        ", info=" + info +
                        '}';
            }

            public String getGet_time() {
                return get_time;
            }

            public void setGet_time(String get_time) {
                this.get_time = get_time;
            }

            public String getPublish_time() {
                return publish_time;
            }

            public void setPublish_time(String publish_time) {
                this.publish_time = publish_time;
            }

            /**
             * Returns null, not an empty list, when no entries were set.
             */
            public List<InfoBean> getInfo() {
                return info;
            }

            public void setInfo(List<InfoBean> info) {
                this.info = info;
            }

            /**
             * One hour of forecast. temp and aqi default to 0, so a missing value cannot be told
             * apart from 0, and code stays null.
             */
            public static class InfoBean {

                private String start_time;
                private int temp;
                private int aqi;
                private String code;

                @Override
                public String toString() {
                    return "InfoBean{" +
                            "start_time='" + start_time + '\'' +
                            ", temp=" + temp +
                            ", aqi=" + aqi +
                            ", code='" + code + '\'' +
                            '}';
                }

                public String getStart_time() {
                    return start_time;
                }

                public void setStart_time(String start_time) {
                    this.start_time = start_time;
                }

                public int getTemp() {
                    return temp;
                }

                public void setTemp(int temp) {
                    this.temp = temp;
                }

                public int getAqi() {
                    return aqi;
                }

                public void setAqi(int aqi) {
                    this.aqi = aqi;
                }

                public String getCode() {
                    return code;
                }

                public void setCode(String code) {
                    this.code = code;
                }
            }
        }

        /**
         * One current air reading with its get and publish times.
         */
        public static class AirBean {

            private String get_time;
            private InfoBeanX info;
            private String publish_time;

            @Override
            public String toString() {
                return "AirBean{" +
                        "get_time='" + get_time + '\'' +
                        ", info=" + info +
                        ", publish_time='" + publish_time + '\'' +
                        '}';
            }

            public String getGet_time() {
                return get_time;
            }

            public void setGet_time(String get_time) {
                this.get_time = get_time;
            }

            /**
             * Creates an empty InfoBeanX on first read. Together with getAir,
             * getData().getAir().getInfo().getAqi() gives -1 instead of throwing when the air part
             * is absent, as long as data is set.
             */
            public InfoBeanX getInfo() {
                if (info == null) {
                    info = new InfoBeanX();
                }
                return info;
            }

            public void setInfo(InfoBeanX info) {
                this.info = info;
            }

            public String getPublish_time() {
                return publish_time;
            }

            public void setPublish_time(String publish_time) {
                this.publish_time = publish_time;
            }

            /**
             * Current pollutant readings; every field is an int.
             */
            public static class InfoBeanX {

                /**
                 * The -1 start value marks a field that was never set. Any check for "no data"
                 * here has to test for -1, not 0.
                 */
                private int o3 = -1;
                private int pm10 = -1;
                private int aqi = -1;
                private int no2 = -1;
                private int co = -1;
                private int so2 = -1;
                /**
                 * Stored as an int like the other readings, with the same -1 start value.
                 */
                private int primary = -1;
                private int pm2_5 = -1;

                @Override
                public String toString() {
                    return "InfoBeanX{" +
                            "o3=" + o3 +
                            ", pm10=" + pm10 +
                            ", aqi=" + aqi +
                            ", no2=" + no2 +
                            ", co=" + co +
                            ", so2=" + so2 +
                            ", primary=" + primary +
                            ", pm2_5=" + pm2_5 +
                            '}';
                }

                public int getO3() {
                    return o3;
                }

                public void setO3(int o3) {
                    this.o3 = o3;
                }

                public int getPm10() {
                    return pm10;
                }

                public void setPm10(int pm10) {
                    this.pm10 = pm10;
                }

                public int getAqi() {
                    return aqi;
                }

                public void setAqi(int aqi) {
                    this.aqi = aqi;
                }

                public int getNo2() {
                    return no2;
                }

                public void setNo2(int no2) {
                    this.no2 = no2;
                }

                public int getCo() {
                    return co;
                }

                public void setCo(int co) {
                    this.co = co;
                }

                public int getSo2() {
                    return so2;
                }

                public void setSo2(int so2) {
                    this.so2 = so2;
                }

                public int getPrimary() {
                    return primary;
                }

                public void setPrimary(int primary) {
                    this.primary = primary;
                }

                public int getPm2_5() {
                    return pm2_5;
                }

                public void setPm2_5(int pm2_5) {
                    this.pm2_5 = pm2_5;
                }
            }
        }

        /**
         * Daily air forecast block: two time strings and a list of per-day entries.
         */
        public static class AirforecastBean {

            private String get_time;
            private String publish_time;
            private List<InfoBeanXX> info;

            @Override
            public String toString() {
                return "AirforecastBean{" +
                        "get_time='" + get_time + '\'' +
                        ", publish_time='" + publish_time + '\'' +
                        ", info=" + info +
                        '}';
            }

            public String getGet_time() {
                return get_time;
            }

            public void setGet_time(String get_time) {
                this.get_time = get_time;
            }

            public String getPublish_time() {
                return publish_time;
            }

            public void setPublish_time(String publish_time) {
                this.publish_time = publish_time;
            }

            /**
             * Returns null when unset, even on the object that getAirforecast creates.
             */
            public List<InfoBeanXX> getInfo() {
                return info;
            }

            public void setInfo(List<InfoBeanXX> info) {
                this.info = info;
            }

            /**
             * One day of air forecast with mixed types. aqi and pm2_5 are ints, while pm10, o3,
             * no2, so2 and co are strings. Its ints start at 0, not -1 as in InfoBeanX, so a
             * missing aqi reads as 0 here.
             */
            public static class InfoBeanXX {

                private String date;
                private int aqi;
                private String pm10;
                private int pm2_5;
                private String o3;
                private String no2;
                private String so2;
                private String co;

                @Override
                public String toString() {
                    // Fields are printed in a different order from their declaration, with date
                    // near the end.
                    return "InfoBeanXX{" +
                            "o3='" + o3 + '\'' +
                            ", co='" + co + '\'' +
                            ", aqi=" + aqi +
                            ", pm10='" + pm10 + '\'' +
                            ", so2='" + so2 + '\'' +
                            ", no2='" + no2 + '\'' +
                            ", date='" + date + '\'' +
                            ", pm2_5=" + pm2_5 +
                            '}';
                }

                /**
                 * Returned as text; callers that compute with it must parse it themselves.
                 */
                public String getO3() {
                    return o3;
                }

                public void setO3(String o3) {
                    this.o3 = o3;
                }

                /**
                 * An int, unlike pm10 in the same entry, which is a String.
                 */
                public int getPm2_5() {
                    return pm2_5;
                }

                public void setPm2_5(int pm2_5) {
                    this.pm2_5 = pm2_5;
                }

                public int getAqi() {
                    return aqi;
                }

                public void setAqi(int aqi) {
                    this.aqi = aqi;
                }

                public String getPm10() {
                    return pm10;
                }

                public void setPm10(String pm10) {
                    this.pm10 = pm10;
                }

                public String getDate() {
                    return date;
                }

                public void setDate(String date) {
                    this.date = date;
                }

                public String getNo2() {
                    return no2;
                }

                public void setNo2(String no2) {
                    this.no2 = no2;
                }

                public String getSo2() {
                    return so2;
                }

                public void setSo2(String so2) {
                    this.so2 = so2;
                }

                public String getCo() {
                    return co;
                }

                public void setCo(String co) {
                    this.co = co;
                }
            }
        }
    }
}
