package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.timer.gson.request;

import java.util.List;

/**
 * Body of PUT /v2/timer/task/{task_id}; like the add body plus status ("2" open, "1" closed).
 */
public class PurifierTimerModifyRequestJson {

    private String name;
    private List<ActionsBean> actions;
    private TimerBean timer;

    private String status;

    public void setStatus(String status) { this.status = status; }

    public void setName(String name) { this.name = name; }

    public void setActions(List<ActionsBean> actions) { this.actions = actions; }

    public void setTimer(TimerBean timer) { this.timer = timer; }

    @Override
    public String toString() {
        return "PurifierTimerModifyRequestJson{name=" + name + ", actions=" + actions + ", timer=" + timer + "}";
    }

    public static class ActionsBean {
        private String name;
        private String moment;
        private ConfigBean config;

        public void setName(String name) { this.name = name; }

        public void setMoment(String moment) { this.moment = moment; }

        public void setConfig(ConfigBean config) { this.config = config; }

        public static class ConfigBean {
            private int device_id;
            private List<DatapointBean> datapoint;

            public void setDevice_id(int device_id) { this.device_id = device_id; }

            public List<DatapointBean> getDatapoint() { return datapoint; }

            public void setDatapoint(List<DatapointBean> datapoint) { this.datapoint = datapoint; }

            public static class DatapointBean {
                private String index;
                private String value;

                public void setIndex(String index) { this.index = index; }

                public void setValue(String value) { this.value = value; }
            }
        }
    }

    public static class TimerBean {
        private ScheduleBean schedule;

        public void setSchedule(ScheduleBean schedule) { this.schedule = schedule; }

        public static class ScheduleBean {
            private List<Integer> include_weekday;

            public void setInclude_weekday(List<Integer> include_weekday) { this.include_weekday = include_weekday; }
        }
    }
}
