/*
 * Read-only mirror of the timer list. Each ListBean carries its schedule in timer and the data
 * points to set in actions, so a caller walks list, then actions, then config.datapoint to show a
 * timer.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.timer.gson.response;

import java.util.List;

/**
 * Reply of POST /v2/timer/tasks: {"list":[{"id","name","status","timer":{"first_execute_time",
 * "last_execute_time","schedule":{"include_weekday":[...]}},"actions":[{"moment","config":
 * {"datapoint":[{"index","value"}]}}]}]}.
 */
public class PurifierTimerQueryAllResponseJson {

    private List<ListBean> list;

    public List<ListBean> getList() { return list; }

    @Override
    public String toString() {
        // Prints only the count instead of every nested bean: list=3 for three timers, or null
        // when the key was absent.
        return "PurifierTimerQueryAllResponseJson{list=" + (list == null ? null : list.size()) + "}";
    }

    public static class ListBean {
        private String id;
        private String name;
        private String status;
        private TimerBean timer;
        private List<ActionsBean> actions;

        public String getId() { return id; }

        public String getName() { return name; }

        public String getStatus() { return status; }

        public TimerBean getTimer() { return timer; }

        public List<ActionsBean> getActions() { return actions; }

        public static class TimerBean {
            /**
             * Execution times stay as the raw strings from the server.
             */
            private String first_execute_time;
            private String last_execute_time;
            private ScheduleBean schedule;

            public String getFirst_execute_time() { return first_execute_time; }

            public String getLast_execute_time() { return last_execute_time; }

            public ScheduleBean getSchedule() { return schedule; }

            public static class ScheduleBean {
                /**
                 * Weekdays arrive as strings here, though the add body sends them as integers;
                 * convert them before comparing the two.
                 */
                private List<String> include_weekday;

                public List<String> getInclude_weekday() { return include_weekday; }
            }
        }

        public static class ActionsBean {
            private String moment;
            private ConfigBean config;

            public String getMoment() { return moment; }

            public ConfigBean getConfig() { return config; }

            public static class ConfigBean {
                /**
                 * Null when config has no datapoint key.
                 */
                private List<DatapointBean> datapoint;

                public List<DatapointBean> getDatapoint() { return datapoint; }

                public static class DatapointBean {
                    /**
                     * Both are strings, matching the add body.
                     */
                    private String index;
                    private String value;

                    public String getIndex() { return index; }

                    public String getValue() { return value; }
                }
            }
        }
    }
}
