/*
 * Holds an observed-weather response as plain objects: a result code, string lists for errors and
 * extras, and a chain Data, then Observe, then Info carrying the current readings. Every getter
 * returns its field as stored. None creates an empty object, so each step of
 * getData().getObserve().getInfo() may be null. The three nested classes are inner (non-static)
 * classes, so each instance belongs to an enclosing WeatherObserveInfo. In code it is made as
 * outer.new Data().
 */
package com.draberen.smarthome.liblocationinfo.weather.bean;

import java.util.List;

public class WeatherObserveInfo {

    /**
     * Holds strings, unlike the untyped extra list in AirInfo.
     */
    private List<String> extra;
    private Data data;
    /**
     * A primitive, so it reads 0 when never set.
     */
    private int code;
    private List<String> errInfo;

    public void setExtra(List<String> extra){
        this.extra=extra;
    }
    public List<String> getExtra(){
        return extra;
    }

    public void setData(Data data){
        this.data=data;
    }
    /**
     * Returns null when unset; the caller must check it before going deeper.
     */
    public Data getData(){
        return data;
    }

    public void setCode(int code){
        this.code=code;
    }
    public int getCode(){
        return code;
    }


    public void setErrInfo(List<String> errInfo){
        this.errInfo=errInfo;
    }

    public List<String> getErrInfo(){
        return errInfo;
    }

    @Override
    public String toString() {
        return "WeatherObserveInfo{" +
                "extra=" + extra +
                ", data=" + data +
                ", code=" + code +
                ", errInfo=" + errInfo +
                '}';
    }

    /**
     * Declared as an inner class, so it cannot be constructed without a WeatherObserveInfo
     * instance.
     */
    public class Data{

        private Observe observe;

        public void setObserve(Observe observe){
            this.observe=observe;
        }
        public Observe getObserve(){
            return observe;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "observe=" + observe +
                    '}';
        }
    }

    /**
     * Observation times as strings, plus the readings themselves.
     */
    public class Observe{

        private String get_time;
        private Info info;
        private String publish_time;

        public void setGet_time(String get_time){
            this.get_time=get_time;
        }
        public String getGet_time(){
            return get_time;
        }

        public void setInfo(Info info){
            this.info=info;
        }
        /**
         * May be null; it is not created on read.
         */
        public Info getInfo(){
            return info;
        }

        public void setPublish_time(String publish_time){
            this.publish_time=publish_time;
        }
        public String getPublish_time(){
            return publish_time;
        }

        @Override
        public String toString() {
            return "Observe{" +
                    "get_time='" + get_time + '\'' +
                    ", info=" + info +
                    ", publish_time='" + publish_time + '\'' +
                    '}';
        }
    }

    /**
     * Current readings. Every int starts at 0, so an absent value cannot be told apart from a real
     * 0, unlike the -1 convention in AirInfo.InfoBeanX. code is the only String and stays null
     * when unset.
     */
    public class Info{

        private int speed;
        private String code;
        private int humidity;
        private int temp;
        private int body_feel;
        /**
         * Stored separately from speed, and both are ints.
         */
        private int wind;
        private int compare;

        public void  setSpeed(int speed){
            this.speed=speed;
        }
        public int getSpeed(){
            return speed;
        }

        public void setCode(String code){
            this.code=code;
        }
        public String getCode(){
            return code;
        }

        public void setHumidity(int humidity){
            this.humidity=humidity;
        }
        public int getHumidity(){
            return humidity;
        }

        public void setTemp(int temp){
            this.temp=temp;
        }
        public int getTemp(){
            return temp;
        }

        public void setBody_feel(int body_feel){
            this.body_feel=body_feel;
        }
        public int getBody_feel(){
            return body_feel;
        }

        public void setWind(int wind){
            this.wind=wind;
        }
        public int getWind(){
            return wind;
        }

        public void setCompare(int compare){
            this.compare=compare;
        }
        public int getCompare(){
            return compare;
        }

        /**
         * Prints code in quotes and the int fields bare, which makes a null code show as 'null' in
         * the log.
         */
        @Override
        public String toString() {
            return "Info{" +
                    "speed=" + speed +
                    ", code='" + code + '\'' +
                    ", humidity=" + humidity +
                    ", temp=" + temp +
                    ", body_feel=" + body_feel +
                    ", wind=" + wind +
                    ", compare=" + compare +
                    '}';
        }
    }

}
