/*
 * Keeps the air purifier's time plans in memory and keeps them in step with a remote timer service
 * reached through TimerManager. The public methods store the caller's listener in a field, convert
 * a local plan into a request body with the inner converter, and fire an asynchronous Retrofit
 * call. The matching callback then reports back through that stored listener. The list query
 * rebuilds the shared mTimePlanList from the response, and callers then read it through
 * getTimePlanBeanLocal or getTimePlanList. The converter maps between local start/end hours and
 * minutes, week-day checkboxes and on/off state and the service's actions, include_weekday numbers
 * and status strings.
 */
package com.draberen.smarthome.app.airpurifier.setting.timeplan;

import com.draberen.smarthome.app.airpurifier.PurifierParamRepository;
import com.draberen.smarthome.app.airpurifier.setting.timeplan.bean.PurifierTimePlanLocalBean;
import com.draberen.smarthome.lib.smartdevicev2.manager.TimerManager;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.timer.gson.request.PurifierTimerAddRequestJson;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.timer.gson.request.PurifierTimerModifyRequestJson;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.timer.gson.request.PurifierTimerQueryAllRequestJson;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.timer.gson.response.PurifierTimerAddResponseJson;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.timer.gson.response.PurifierTimerModifyResponseJson;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.timer.gson.response.PurifierTimerQueryAllResponseJson;
import com.draberen.smarthome.lib.style.bean.ItemCheck;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.NumUtil;
import com.draberen.smarthome.libcommonutil.utils.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lazily created singleton, so every caller shares one plan list and one pending listener per
 * operation type.
 */
public class PurifierTimePlanRepository {

    private static PurifierTimePlanRepository sInstance;
    /**
     * Shared by all four operations; it holds no state of its own, so one instance is enough.
     */
    private final JsonToLocalConverter mConverter;
    /**
     * Each listener field is overwritten on every call of its operation. If a second call starts
     * before the first response arrives, the earlier response is reported to the newer listener.
     */
    private QueryAllTimePlanListener mQueryAllTimePlanListener;
    private AddTimePlanListener mAddTimePlanListener;
    private ModifyTimePlanListener mModifyTimePlanListener;
    private RemoveTimePlanListener mRemoveTimePlanListener;
    /**
     * Mirror of the plans on the server, keyed by TAG. It is cleared and refilled by a successful
     * list query, and addTimePlan also appends to it.
     */
    List<PurifierTimePlanLocalBean> mTimePlanList = new ArrayList<>();

    private PurifierTimePlanRepository() {
        mConverter = new JsonToLocalConverter();
    }

    /**
     * The instance is built on the first call and reused after that, so the converter and the list
     * survive across screens.
     */
    public static PurifierTimePlanRepository getInstance() {
        if (sInstance == null) {
            sInstance = new PurifierTimePlanRepository();
        }
        return sInstance;
    }

    /**
     * Asynchronous. The listener's onQuery fires only after mTimePlanList has been rebuilt, so
     * read the list from that callback rather than right after this call returns.
     */
    public void syncTimePlan(QueryAllTimePlanListener listener) {
        mQueryAllTimePlanListener = listener;
        TimerManager.getInstance().
                listTimer(new PurifierTimerQueryAllRequestJson(), mQueryAllResponseJsonCallback);
    }

    public void addTimePlan(AddTimePlanListener listener) {
        mAddTimePlanListener = listener;
        // The plan enters the local list before the server answers, so getTimePlanBeanLocal can
        // find it at once. The failure path does not take it out again.
        mTimePlanList.add(listener.getTimer());
        TimerManager.getInstance().
                addTimer(mConverter.convertLocalToAddRequestJson(listener.getTimer()),
                        mAddResponseJsonCallback);
    }

    /**
     * getTimer().getTaskId() must carry the server id, which convertQueryAllResponseToLocalBean
     * copies from a queried plan. A plan built locally and never synced has no id from the server.
     */
    public void modifyTimePlan(ModifyTimePlanListener listener) {
        mModifyTimePlanListener = listener;
        TimerManager.getInstance().modifyTimer(listener.getTimer().getTaskId(),
                mConverter.convertLocalToModifyRequestJson(listener.getTimer()),
                mModifyResponseJsonCallback);
    }

    /**
     * Deletes by the timer's task id. mTimePlanList is not changed here or in the callback, so a
     * later syncTimePlan is what drops the entry locally.
     */
    public void removeTimePlan(RemoveTimePlanListener listener) {
        mRemoveTimePlanListener = listener;
        TimerManager.getInstance().deleteTimer(listener.getTimer().getTaskId(),
                mRemoveResponseCallback);

    }

    /**
     * Unlike the other callbacks, this one null-checks its listener before every notification.
     */
    private Callback<ResponseBody> mRemoveResponseCallback = new Callback<ResponseBody>() {
        int tryTimeDefault = 3;
        int tryTime = 1;

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            ResponseBody body = response.body();
            // Any status other than 200 counts as a failure, unless the case below applies.
            if (response.code() != 200) {
                // A reason phrase of "Not Found" means the timer is already gone on the server, so
                // the removal is reported as a success.
                if (response.message().equals("Not Found")) {
                    if (mRemoveTimePlanListener != null) {
                        mRemoveTimePlanListener.onRemoved();
                    }
                } else {
                    // Reading errorBody can throw IOException. When it does, the stack trace is
                    // printed and the listener gets no callback at all.
                    try {
                        doFailed(response.code(), response.errorBody().string(),
                                response.message());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                LogUtil.d("remove TimePlan response: " + response.body().toString());
                if (mRemoveTimePlanListener != null) {
                    mRemoveTimePlanListener.onRemoved();
                }
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // A transport failure has no HTTP status, so it is logged with code 0 and the
            // throwable's message in both text slots.
            doFailed(0, t.getMessage(), t.getMessage());
        }

        private void doFailed(int code, String errorBody, String message) {
            LogUtil.e("remove error messge :" + message + " errorBody : " + errorBody +
                    " code : " + code);
            if (mRemoveTimePlanListener != null) {
                mRemoveTimePlanListener.onFailed();
            }
        }
    };
    /**
     * Calls mModifyTimePlanListener without a null check, so modifyTimePlan must have set it
     * before this callback can run.
     */
    private Callback<PurifierTimerModifyResponseJson> mModifyResponseJsonCallback =
            new Callback<PurifierTimerModifyResponseJson>() {
                int tryTimeDefault = 3;
                int tryTime = 1;

                @Override
                public void onResponse(Call<PurifierTimerModifyResponseJson> call,
                                       Response<PurifierTimerModifyResponseJson> response) {

                    PurifierTimerModifyResponseJson body = response.body();
                    // A non-200 status goes to doFailed with the raw error body. On 200 the body
                    // is logged and onModified is called.
                    if (response.code() != 200) {
                        try {
                            doFailed(response.code(), response.errorBody().string()
                                    , response.message());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        LogUtil.d("modify TimePlan response: " + body.toString());
                        mModifyTimePlanListener.onModified();
                    }
                }

                @Override
                public void onFailure(Call<PurifierTimerModifyResponseJson> call, Throwable t) {
                    doFailed(0, t.getMessage(), t.getMessage());
                }

                private void doFailed(int code, String errorBody, String message) {
                    LogUtil.e("modify error messge :" + message + " errorBody : " + errorBody +
                            " code : " + code);
                    mModifyTimePlanListener.onFailed();
                }
            };
    /**
     * Same flow as the modify callback. A successful add only logs the body; the plan was already
     * added to the local list in addTimePlan.
     */
    private Callback<PurifierTimerAddResponseJson> mAddResponseJsonCallback =
            new Callback<PurifierTimerAddResponseJson>() {
                int tryTimeDefault = 3;
                int tryTime = 1;

                @Override
                public void onResponse(Call<PurifierTimerAddResponseJson> call,
                                       Response<PurifierTimerAddResponseJson> response) {

                    PurifierTimerAddResponseJson body = response.body();
                    if (response.code() != 200) {
                        try {
                            doFailed(response.code(), response.errorBody().string()
                                    , response.message());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        LogUtil.d("add TimePlan response: " + body.toString());
                        mAddTimePlanListener.onAdded();
                    }
                }

                @Override
                public void onFailure(Call<PurifierTimerAddResponseJson> call, Throwable t) {
                    doFailed(0, t.getMessage(), t.getMessage());
                }

                private void doFailed(int code, String errorBody, String message) {
                    LogUtil.e("add error messge :" + message + " errorBody : " + errorBody +
                            " code : " + code);
                    mAddTimePlanListener.onFailed();
                }
            };
    /**
     * Rebuilds mTimePlanList from the server's full timer list and then calls onQuery. onFailed is
     * called on a non-200 status or a transport failure.
     */
    private Callback<PurifierTimerQueryAllResponseJson> mQueryAllResponseJsonCallback =
            new Callback<PurifierTimerQueryAllResponseJson>() {
                int tryTimeDefault = 3;
                int tryTime = 1;

                @Override
                public void onResponse(Call<PurifierTimerQueryAllResponseJson> call,
                                       Response<PurifierTimerQueryAllResponseJson> response) {

                    PurifierTimerQueryAllResponseJson body = response.body();
                    if (response.code() != 200) {
                        try {
                            doFailed(response.code(), response.errorBody().string()
                                    , response.message());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        LogUtil.d("listTimer response body : " + response.body().toString());
                        // Cleared only on a 200 response, so a failed query leaves the previous
                        // plans in place.
                        mTimePlanList.clear();
                        List<PurifierTimerQueryAllResponseJson.ListBean> list = body.getList();
                        int size = list.size();
                        // Only a list of exactly one timer is converted. With 0 timers, or with 2
                        // or more, the list stays empty and onQuery is still called. For example,
                        // three timers on the server give an empty local list plus an error log.
                        if (size == 1) {
                            for (PurifierTimerQueryAllResponseJson.ListBean bean : list) {
                                // Integer.valueOf throws NumberFormatException on a non-numeric
                                // status. The exception escapes onResponse before onQuery is
                                // called.
                                int statusCode = Integer.valueOf(bean.getStatus());
                                LogUtil.d("statusCode : " + statusCode);
                                PurifierTimePlanLocalBean timePlanBean =
                                        mConverter.convertQueryAllResponseToLocalBean(bean);
                                mTimePlanList.add(timePlanBean);
                                mQueryAllTimePlanListener.onQuery();
                            }
                        } else if (size == 0) {
                            mQueryAllTimePlanListener.onQuery();
                        } else {
                            LogUtil.e("listOverSize !!!");
                            mQueryAllTimePlanListener.onQuery();
                        }
                    }
                }

                @Override
                public void onFailure(Call<PurifierTimerQueryAllResponseJson> call, Throwable t) {
                    doFailed(0, t.getMessage(), t.getMessage());
                }

                private void doFailed(int code, String errorBody, String message) {
                    LogUtil.e("list all error messge :" + message + " errorBody : " + errorBody +
                            " code : " + code);
                    mQueryAllTimePlanListener.onFailed();
                }
            };

    /**
     * Linear search on TAG that returns the first match, or null when none matches. A null tag
     * throws NullPointerException.
     */
    public PurifierTimePlanLocalBean getTimePlanBeanLocal(String tag) {
        for (int i = 0; i < mTimePlanList.size(); i++) {
            if (tag.equals(mTimePlanList.get(i).getTAG())) {
                return mTimePlanList.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes affect the repository's state. The
     * next successful query replaces its contents.
     */
    public List<PurifierTimePlanLocalBean> getTimePlanList() {
        return mTimePlanList;
    }

    /**
     * Builds one ItemCheck per WEEK_DAY entry, all checked or all unchecked according to the flag.
     * jsonWeekDay2Local relies on this order, in which index 6 is the one mapped to service day 1.
     */
    public List<ItemCheck> newWeekDayCheck(boolean needAllSelect) {
        String[] weekDays = PurifierTimePlanLocalBean.WEEK_DAY;
        List<ItemCheck> itemChecks = new ArrayList<>();
        for (int i = 0; i < weekDays.length; i++) {
            ItemCheck weekItem = new ItemCheck(weekDays[i], needAllSelect);
            itemChecks.add(weekItem);
        }
        return itemChecks;
    }

    /**
     * json转换为本地bean方法
     */
    private final class JsonToLocalConverter {

        private PurifierTimerModifyRequestJson
        convertLocalToModifyRequestJson(PurifierTimePlanLocalBean bean) {
            return local2ModifyRequestJson(bean);
        }

        /**
         * Logs the finished request body before it is sent.
         */
        private PurifierTimerAddRequestJson
        convertLocalToAddRequestJson(PurifierTimePlanLocalBean bean) {
            TimeUtil.getDateFormat(System.currentTimeMillis());
            PurifierTimerAddRequestJson jsonRequest = local2AddRequestJson(bean);
            LogUtil.e(jsonRequest.toString());
            return jsonRequest;
        }

        /**
         * Reverses local2AddRequestJson. It turns the server's name, status, week days and
         * start/end actions back into a local bean, plus the server id needed for modify and
         * delete.
         */
        private PurifierTimePlanLocalBean
        convertQueryAllResponseToLocalBean(PurifierTimerQueryAllResponseJson.ListBean bean) {
            String timerName = bean.getName();
            PurifierTimePlanLocalBean purifierTimePlanLocalBean =
                    new PurifierTimePlanLocalBean(timerName);

            // The timer name serves as the TAG, which getTimePlanBeanLocal matches on and which
            // requests send back as the name. This keeps the identity stable across a round trip.
            purifierTimePlanLocalBean.setTAG(bean.getName());
            String firstExecuteTime = bean.getTimer().getFirst_execute_time();
            String lastExecuteTime = bean.getTimer().getLast_execute_time();

            // The service's status code is reduced to on/off. See jsonTimePlanStatus2Local for
            // which codes count as on.
            boolean status = jsonTimePlanStatus2Local(bean.getStatus());
            purifierTimePlanLocalBean.setOpen(status);
            List<ItemCheck> weekDay = jsonWeekDay2Local(bean.getTimer().getSchedule()
                    .getInclude_weekday());
            purifierTimePlanLocalBean.setWeekDay(weekDay);
            // Returns {startHour, startMinute, endHour, endMinute}. For example, actions at
            // 08:30:00 (start) and 22:15:00 (end) give {8, 30, 22, 15}.
            int[] timeInt = jsonTime2Local(bean.getActions());
            int[] startTime = {timeInt[0], timeInt[1]};
            int[] endTime = {timeInt[2], timeInt[3]};
            purifierTimePlanLocalBean.setStartTime(startTime);
            purifierTimePlanLocalBean.setEndTime(endTime);
            // The server id stored here is what modifyTimePlan and removeTimePlan address the
            // timer by.
            purifierTimePlanLocalBean.setTaskId(bean.getId());
            LogUtil.d(purifierTimePlanLocalBean.toString());
            return purifierTimePlanLocalBean;
        }

        /**
         * Maps checkbox positions to the service's day numbers: index 0 becomes 2, index 5 becomes
         * 7, and index 6 becomes 1. For example, checks at indices 0, 2 and 6 give [2, 4, 1], in
         * list order.
         */
        private List<Integer> convertLocalWeekDay2Json(List<ItemCheck> list) {
            List<Integer> include_weekdayList = new ArrayList<>();
            for (ItemCheck itemCheck : list) {
                if (itemCheck.isChecked) {
                    // indexOf looks up the item's position, which drives the mapping below.
                    int i = list.indexOf(itemCheck);
                    if (i == 6) { // week item index[6] is sunday
                        include_weekdayList.add(1);
                    } else {
                        include_weekdayList.add(i + 2);
                    }
                }
            }
            return include_weekdayList;
        }

        /**
         * Only include_weekday is filled in the schedule. The modify and add variants differ only
         * in their JSON classes.
         */
        private PurifierTimerModifyRequestJson.TimerBean
        localTimePlanTimer2ModifyJson(List<ItemCheck> list) {
            //timer
            PurifierTimerModifyRequestJson.TimerBean timerBean =
                    new PurifierTimerModifyRequestJson.TimerBean();
            //timer-schedule
            PurifierTimerModifyRequestJson.TimerBean.ScheduleBean scheduleBean =
                    new PurifierTimerModifyRequestJson.TimerBean.ScheduleBean();
            //timer-schedule-include_weekday
            scheduleBean.setInclude_weekday(convertLocalWeekDay2Json(list));
            timerBean.setSchedule(scheduleBean);
            return timerBean;
        }

        private PurifierTimerAddRequestJson.TimerBean
        localTimePlanTimer2AddJson(List<ItemCheck> list) {
            //timer
            PurifierTimerAddRequestJson.TimerBean timerBean =
                    new PurifierTimerAddRequestJson.TimerBean();
            //timer-schedule
            PurifierTimerAddRequestJson.TimerBean.ScheduleBean scheduleBean =
                    new PurifierTimerAddRequestJson.TimerBean.ScheduleBean();
            //timer-schedule-include_weekday
            scheduleBean.setInclude_weekday(convertLocalWeekDay2Json(list));
            timerBean.setSchedule(scheduleBean);
            return timerBean;
        }

        /**
         * The request holds the TAG as name, a start action followed by an end action, the
         * week-day schedule and the on/off status.
         */
        private PurifierTimerModifyRequestJson
        local2ModifyRequestJson(PurifierTimePlanLocalBean timePlanBean) {

            PurifierTimerModifyRequestJson modifyRequestJson =
                    new PurifierTimerModifyRequestJson();
            // The name comes from the TAG, so the timer stays matched to the same local plan after
            // the next query.
            modifyRequestJson.setName(timePlanBean.getTAG());

            List<PurifierTimerModifyRequestJson.ActionsBean> actionList = new ArrayList<>();
            //actions start
            PurifierTimerModifyRequestJson.ActionsBean start2Json =
                    localTimePlanActionStart2ModifyJson(timePlanBean.getStartTime());
            actionList.add(start2Json);
            //actions end
            PurifierTimerModifyRequestJson.ActionsBean end2Json =
                    localTimePlanActionEnd2ModifyJson(timePlanBean.getEndTime());
            actionList.add(end2Json);

            modifyRequestJson.setActions(actionList);
            PurifierTimerModifyRequestJson.TimerBean timer2Json =
                    localTimePlanTimer2ModifyJson(timePlanBean.getWeekDay());
            //status
            if (timePlanBean.isOpen()) {
                // On maps to "2", which jsonTimePlanStatus2Local reads back as on; off maps to
                // "1", which it reads back as off.
                modifyRequestJson.setStatus("2");
            } else {
                modifyRequestJson.setStatus("1");
            }
            modifyRequestJson.setTimer(timer2Json);
            return modifyRequestJson;
        }

        /**
         * Builds the same shape as the modify request, but sets no status.
         */
        private PurifierTimerAddRequestJson
        local2AddRequestJson(PurifierTimePlanLocalBean timePlanBean) {

            PurifierTimerAddRequestJson addRequestJson =
                    new PurifierTimerAddRequestJson();
            addRequestJson.setName(timePlanBean.getTAG());

            List<PurifierTimerAddRequestJson.ActionsBean> actionList = new ArrayList<>();
            //actions start
            PurifierTimerAddRequestJson.ActionsBean start2Json =
                    localTimePlanActionStart2AddJson(timePlanBean.getStartTime());
            actionList.add(start2Json);
            //actions end
            PurifierTimerAddRequestJson.ActionsBean end2Json =
                    localTimePlanActionEnd2AddJson(timePlanBean.getEndTime());
            actionList.add(end2Json);
            addRequestJson.setActions(actionList);
            // Week days are the last part added; the add request is then complete.
            addRequestJson.setTimer(localTimePlanTimer2AddJson(timePlanBean.getWeekDay()));
            return addRequestJson;
        }

        /**
         * The start action sets datapoint 31 to the value built from 1 at the chosen moment.
         * jsonTimeIsStartTime uses that value to tell start from end when reading timers back.
         */
        private PurifierTimerModifyRequestJson.ActionsBean
        localTimePlanActionStart2ModifyJson(int[] start_time) {
            //actions start
            PurifierTimerModifyRequestJson.ActionsBean actionsBeanStart =
                    new PurifierTimerModifyRequestJson.ActionsBean();
            actionsBeanStart.setName("start");
            String strHour = TimeUtil.convertTimeTO2Digit(start_time[0]);
            String strMinute = TimeUtil.convertTimeTO2Digit(start_time[1]);
            // The moment is sent as hour:minute:00, with seconds always zero. jsonMoment2Local
            // reads only the first two fields back.
            actionsBeanStart.setMoment(strHour + ":" + strMinute + ":00");
            //start config
            PurifierTimerModifyRequestJson.ActionsBean.ConfigBean configBeanStart =
                    new PurifierTimerModifyRequestJson.ActionsBean.ConfigBean();
            // The device id comes from PurifierParamRepository's current device, so that device
            // must be set before any plan is added or modified.
            configBeanStart.setDevice_id(PurifierParamRepository.getInstance().getDevice()
                    .getDeviceId());
            PurifierTimerModifyRequestJson.ActionsBean.ConfigBean.DatapointBean
                    datapointBeanStart =
                    new PurifierTimerModifyRequestJson.ActionsBean.ConfigBean.DatapointBean();
            // Start and end both target datapoint index 31; they differ only in the value written.
            datapointBeanStart.setIndex(String.valueOf(31));
            datapointBeanStart.setValue(NumUtil.AddZeroToEightDigit(1));
            // Creates the datapoint list if the config has none, so the add on the next line has a
            // list to append to.
            if (configBeanStart.getDatapoint() == null) {
                configBeanStart.setDatapoint(new ArrayList<>());
            }
            configBeanStart.getDatapoint().add(datapointBeanStart);
            actionsBeanStart.setConfig(configBeanStart);
            return actionsBeanStart;
        }

        /**
         * Same as the start action, except the name is "end" and datapoint 31 gets the value built
         * from 0.
         */
        private PurifierTimerModifyRequestJson.ActionsBean
        localTimePlanActionEnd2ModifyJson(int[] end_time) {
            //actions end
            PurifierTimerModifyRequestJson.ActionsBean actionsBeanEnd =
                    new PurifierTimerModifyRequestJson.ActionsBean();
            actionsBeanEnd.setName("end");
            String strHour = TimeUtil.convertTimeTO2Digit(end_time[0]);
            String strMinute = TimeUtil.convertTimeTO2Digit(end_time[1]);
            actionsBeanEnd.setMoment(strHour + ":" + strMinute + ":00");
            //end config
            PurifierTimerModifyRequestJson.ActionsBean.ConfigBean configBeanEnd =
                    new PurifierTimerModifyRequestJson.ActionsBean.ConfigBean();
            configBeanEnd.setDevice_id(PurifierParamRepository.getInstance().getDevice()
                    .getDeviceId());
            PurifierTimerModifyRequestJson.ActionsBean.ConfigBean.DatapointBean datapointBeanEnd =
                    new PurifierTimerModifyRequestJson.ActionsBean.ConfigBean.DatapointBean();
            datapointBeanEnd.setIndex(String.valueOf(31));
            datapointBeanEnd.setValue(NumUtil.AddZeroToEightDigit(0));
            if (configBeanEnd.getDatapoint() == null) {
                configBeanEnd.setDatapoint(new ArrayList<>());
            }
            configBeanEnd.getDatapoint().add(datapointBeanEnd);
            actionsBeanEnd.setConfig(configBeanEnd);
            return actionsBeanEnd;
        }

        /**
         * Add-request twin of localTimePlanActionStart2ModifyJson, with the same moment format,
         * device id and datapoint 31 value built from 1.
         */
        private PurifierTimerAddRequestJson.ActionsBean
        localTimePlanActionStart2AddJson(int[] start_time) {
            //actions start
            PurifierTimerAddRequestJson.ActionsBean actionsBeanStart =
                    new PurifierTimerAddRequestJson.ActionsBean();
            actionsBeanStart.setName("start");
            String strHour = TimeUtil.convertTimeTO2Digit(start_time[0]);
            String strMinute = TimeUtil.convertTimeTO2Digit(start_time[1]);
            actionsBeanStart.setMoment(strHour + ":" + strMinute + ":00");
            //start config
            PurifierTimerAddRequestJson.ActionsBean.ConfigBean configBeanStart =
                    new PurifierTimerAddRequestJson.ActionsBean.ConfigBean();
            configBeanStart.setDevice_id(PurifierParamRepository.getInstance().getDevice()
                    .getDeviceId());
            PurifierTimerAddRequestJson.ActionsBean.ConfigBean.DatapointBean datapointBeanStart =
                    new PurifierTimerAddRequestJson.ActionsBean.ConfigBean.DatapointBean();
            datapointBeanStart.setIndex(String.valueOf(31));
            datapointBeanStart.setValue(NumUtil.AddZeroToEightDigit(1));
            if (configBeanStart.getDatapoint() == null) {
                configBeanStart.setDatapoint(new ArrayList<>());
            }
            configBeanStart.getDatapoint().add(datapointBeanStart);
            actionsBeanStart.setConfig(configBeanStart);
            return actionsBeanStart;
        }

        /**
         * Add-request twin of localTimePlanActionEnd2ModifyJson, writing the value built from 0 to
         * datapoint 31.
         */
        private PurifierTimerAddRequestJson.ActionsBean
        localTimePlanActionEnd2AddJson(int[] end_time) {
            //actions end
            PurifierTimerAddRequestJson.ActionsBean actionsBeanEnd =
                    new PurifierTimerAddRequestJson.ActionsBean();
            actionsBeanEnd.setName("end");
            String strHour = TimeUtil.convertTimeTO2Digit(end_time[0]);
            String strMinute = TimeUtil.convertTimeTO2Digit(end_time[1]);
            actionsBeanEnd.setMoment(strHour + ":" + strMinute + ":00");
            //end config
            PurifierTimerAddRequestJson.ActionsBean.ConfigBean configBeanEnd =
                    new PurifierTimerAddRequestJson.ActionsBean.ConfigBean();
            configBeanEnd.setDevice_id(PurifierParamRepository.getInstance().getDevice()
                    .getDeviceId());
            PurifierTimerAddRequestJson.ActionsBean.ConfigBean.DatapointBean datapointBeanEnd =
                    new PurifierTimerAddRequestJson.ActionsBean.ConfigBean.DatapointBean();
            datapointBeanEnd.setIndex(String.valueOf(31));
            datapointBeanEnd.setValue(NumUtil.AddZeroToEightDigit(0));
            if (configBeanEnd.getDatapoint() == null) {
                configBeanEnd.setDatapoint(new ArrayList<>());
            }
            configBeanEnd.getDatapoint().add(datapointBeanEnd);
            actionsBeanEnd.setConfig(configBeanEnd);
            return actionsBeanEnd;
        }

        /**
         * Sorts each action into the start slots or the end slots by its datapoint. A later action
         * of the same kind overwrites an earlier one, and a missing kind leaves its two slots at
         * 0.
         */
        private int[] jsonTime2Local(List<PurifierTimerQueryAllResponseJson.ListBean.ActionsBean>
                                             actionsBeanList) {
            int[] timeInt = new int[4];
            for (PurifierTimerQueryAllResponseJson.ListBean.ActionsBean bean : actionsBeanList) {
                List<PurifierTimerQueryAllResponseJson.ListBean.ActionsBean.ConfigBean.DatapointBean>
                        datapoint = bean.getConfig().getDatapoint();
                // Every action that is not recognized as a start, including one whose datapoint
                // value is 0, fills the end slots.
                if (jsonTimeIsStartTime(datapoint)) {
                    int[] timeHtM = jsonMoment2Local(bean.getMoment());
                    timeInt[0] = timeHtM[0];
                    timeInt[1] = timeHtM[1];
                } else {
                    int[] timeHtM = jsonMoment2Local(bean.getMoment());
                    timeInt[2] = timeHtM[0];
                    timeInt[3] = timeHtM[1];
                }
            }
            return timeInt;
        }

        /**
         * Scans the datapoints for index 31. Value 1 means start and value 0 means end. Other
         * values, or other indices, are skipped.
         */
        private boolean
        jsonTimeIsStartTime(List<PurifierTimerQueryAllResponseJson.ListBean.ActionsBean.ConfigBean.
                DatapointBean> datapointStart) {
            for (PurifierTimerQueryAllResponseJson.ListBean.ActionsBean.ConfigBean.DatapointBean
                    datapointBeanStart : datapointStart) {
                int indexStart = Integer.valueOf(datapointBeanStart.getIndex());
                int VauleStart = Integer.valueOf(datapointBeanStart.getValue());
                if (indexStart == 31) { // index 31 is power,get power from index 31
                    if (VauleStart == 1) {
                        return true;
                    } else if (VauleStart == 0) {
                        return false;
                    }
                }
            }
            // Reached when no index-31 datapoint holds 0 or 1. The exception escapes the query
            // callback, so onQuery is not called.
            throw new RuntimeException("no power status");
        }

        /**
         * Expects "HH:MM" with optional further fields. For example, "07:05:00" gives {7, 5}. A
         * moment without a colon throws ArrayIndexOutOfBoundsException.
         */
        private int[] jsonMoment2Local(String moment) {
            String[] time = moment.split(":");
            int timeHour = Integer.valueOf(time[0]);
            int timeMinute = Integer.valueOf(time[1]);
            return new int[]{timeHour, timeMinute};
        }

        /**
         * Starts from all-unchecked boxes and checks one box per service day number, the reverse
         * of convertLocalWeekDay2Json.
         */
        private List<ItemCheck> jsonWeekDay2Local(List<String> list) {
            List<ItemCheck> weekList = newWeekDayCheck(false);
            for (String str : list) {
                Integer week = Integer.valueOf(str);
                if (week == 1) {
                    // Service day 1 maps to box index 6.
                    weekList.get(6).isChecked = true;
                } else {
                    // Days 2 to 7 map to boxes 0 to 5. For example, 4 checks index 2. A day of 0,
                    // or a value past the list's end, throws IndexOutOfBoundsException.
                    int indexNeedSelect = week - 2;
                    weekList.get(indexNeedSelect).isChecked = true;
                }
            }
            return weekList;
        }

        /**
         * Codes 2 and 3 count as on. Code 0, 1 and any other number count as off.
         */
        private boolean jsonTimePlanStatus2Local(String status) {
            boolean statusForShow;
            int stats = Integer.valueOf(status);
            if (stats == 0) {
                statusForShow = false;
            } else if (stats == 2 || stats == 3) {
                statusForShow = true;
            } else {
                statusForShow = false;
            }
            LogUtil.e("timer status is : " + status);
            return statusForShow;
        }
    }

    /**
     * Result of syncTimePlan. onQuery is called after mTimePlanList has been rebuilt, even when
     * the list is empty.
     */
    public interface QueryAllTimePlanListener {

        void onQuery();

        void onFailed();
    }

    /**
     * getTimer is read twice in addTimePlan, once for the local list and once for the request, so
     * it should return the same plan both times.
     */
    public interface AddTimePlanListener {

        void onAdded();

        PurifierTimePlanLocalBean getTimer();

        void onFailed();
    }

    /**
     * getTimer must return a plan whose task id was set from a queried timer.
     */
    public interface ModifyTimePlanListener {

        void onModified();

        PurifierTimePlanLocalBean getTimer();

        void onFailed();
    }

    /**
     * onRemoved is also called when the server answers "Not Found".
     */
    public interface RemoveTimePlanListener {

        void onRemoved();

        PurifierTimePlanLocalBean getTimer();

        void onFailed();
    }
}
