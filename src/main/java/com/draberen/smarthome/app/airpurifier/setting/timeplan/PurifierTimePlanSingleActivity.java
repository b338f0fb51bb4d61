/*
 * Edits a single air-purifier time plan: the weekdays it runs on and its start and end time. The
 * weekday checks and the times come from the saved plan when one exists, or from defaults
 * otherwise. The weekdays are shown in a multi-check list whose rows always keep at least one day
 * selected. Pressing the title bar's left button copies the edited values into the plan bean and
 * asks the repository to modify the existing plan or add a new one. The screen closes on success
 * and on failure.
 */
package com.draberen.smarthome.app.airpurifier.setting.timeplan;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.app.airpurifier.setting.timeplan.bean.PurifierTimePlanLocalBean;
import com.draberen.smarthome.lib.style.bean.ItemCheck;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.MultipleItemCheckList;
import com.draberen.smarthome.lib.style.widget.SettingItemCheckMultiple;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.util.List;

public class PurifierTimePlanSingleActivity extends PurifierTimePlanBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same mWeekDayChecks list is both the adapter's data and the list the row logic
        // inspects, so it must already be filled when this runs. Toggling a row changes those
        // ItemCheck objects in place.
        mList.init(
                mWeekDayChecks,
                new MultipleItemCheckList.CheckListGetViewListener() {
                    final List<ItemCheck> mListItemChecks = mWeekDayChecks;

                    // Returns true only when currentItem is checked and no other item is. Any
                    // other checked item forces false and stops the loop, even if currentItem was
                    // already seen. Items are compared by identity, so currentItem must be the
                    // instance held in the list. Example: with only Monday checked, tapping Monday
                    // gives true.
                    private boolean verifyIfOnlyItemIsChecked(ItemCheck currentItem) {
                        boolean ret = false;
                        for (ItemCheck item : mListItemChecks) {
                            if (item != currentItem && item.isChecked) {
                                ret = false;
                                break;
                            }
                            if (item == currentItem && item.isChecked) {
                                ret = true;
                            }
                        }
                        return ret;
                    }

                    @Override
                    public View getView(final int position, final ItemCheck currentItem, View convertView,
                            ViewGroup parent, final MultipleItemCheckList.CheckListAdapter checkListAdapter) {
                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        Resources res = mContext.getResources();
                        // Inflated without a parent and never reused from convertView, so each
                        // getView call builds a fresh row.
                        final SettingItemCheckMultiple settingItemCheck = (SettingItemCheckMultiple) inflater.inflate(R.layout.check_list_multiple_item, null);
                        settingItemCheck.setTitle(currentItem.itemName);
                        settingItemCheck.setOnCheckedChangeListener(new SettingItemCheckMultiple.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(boolean isChecked) {
                                // Keeps the model in step when the widget's own toggle changes
                                // state.
                                currentItem.isChecked = isChecked;
                            }
                        });
                        settingItemCheck.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 取反
                                boolean isChecked = !settingItemCheck.isChecked();
                                // Blocks unchecking the last selected day: tapping the only
                                // checked row shows a failure toast and leaves it checked. Tapping
                                // an unchecked row always passes, because the check then returns
                                // false.
                                if (verifyIfOnlyItemIsChecked(currentItem)) {
                                    ToastShowUtil.showSmartisanToast(mContext, R.string.timePlan_daySet_failed, Toast.LENGTH_SHORT);
                                } else {
                                    // The widget and the model are set together, and the adapter
                                    // refresh redraws every row from the model.
                                    settingItemCheck.setChecked(isChecked);
                                    currentItem.isChecked = isChecked;
                                    checkListAdapter.notifyDataSetChanged();
                                }
                            }
                        });

                        // 设置view的选中状态
                        for (ItemCheck item : mListItemChecks) {
                            // Matched by item name rather than by identity, so with duplicate
                            // names the last matching item decides the state.
                            if (currentItem.itemName.equals(item.itemName)) {
                                settingItemCheck.setChecked(item.isChecked);
                            }
                        }
                        // 设置view的背景
                        if (position == 0) {
                            // The first row gets the top drawable, the last row the bottom one and
                            // the rest the middle one. In a one-item list, position 0 matches
                            // first, so that row gets the top drawable.
                            settingItemCheck.setBackground(res.getDrawable(R.drawable.setting_item_up_normal));
                        } else if (position == mListItemChecks.size() - 1) {
                            settingItemCheck.setBackground(res.getDrawable(R.drawable.setting_item_down_normal));
                        } else {
                            settingItemCheck.setBackground(res.getDrawable(R.drawable.setting_item_middle_normal));
                        }
                        return settingItemCheck;
                    }
                }
        );
    }

    @Override
    protected void initWeekDaySelect() {
        if (hasTimePlan()) {
            // Uses the bean's own list, so checking and unchecking days already changes the bean
            // before the save button copies it back.
            mWeekDayChecks = mPurifierTimePlanLocalBean.getWeekDay();
        } else {
            // With no saved plan, starts from a fresh weekday list from the repository, built with
            // the flag true.
            mWeekDayChecks = PurifierTimePlanRepository.getInstance().newWeekDayCheck(true);
        }
    }

    @Override
    protected void initStartTime() {
        if (hasTimePlan()) {
            // Takes the bean's array itself, so later changes to mStartTime also change the bean's
            // start time.
            mStartTime = mPurifierTimePlanLocalBean.getStartTime();
        } else {
            // The default is a colon-separated resource string, parsed into the existing
            // mStartTime array, which must already have two slots. For example, "07:30" becomes 7
            // and 30. A non-numeric part makes Integer.valueOf throw.
            String[] temp = getString(R.string.timePlan_startTime_defaultValue).split(":");
            mStartTime[0] = Integer.valueOf(temp[0]);
            mStartTime[1] = Integer.valueOf(temp[1]);
        }
    }

    @Override
    protected void initEndTime() {
        if (hasTimePlan()) {
            mEndTime = mPurifierTimePlanLocalBean.getEndTime();
        } else {
            // Same parsing as the start time, writing hours and minutes into the existing mEndTime
            // array.
            String[] temp = getString(R.string.timePlan_endTime_defaultValue).split(":");
            mEndTime[0] = Integer.valueOf(temp[0]);
            mEndTime[1] = Integer.valueOf(temp[1]);
        }
    }

    @Override
    protected void initTitleBar() {
        mTitleBar.setTitle(getString(R.string.timePlan_single_title));
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the edited values into the bean before either repository call, because
                // both listeners hand this bean back through getTimer.
                mPurifierTimePlanLocalBean.setWeekDay(mWeekDayChecks);
                mPurifierTimePlanLocalBean.setStartTime(mStartTime);
                mPurifierTimePlanLocalBean.setEndTime(mEndTime);
                // An existing plan is modified and a new one is added. Either way the screen
                // finishes on success and on failure, with a toast only on failure.
                if (hasTimePlan()) {
                    PurifierTimePlanRepository.getInstance().modifyTimePlan(new PurifierTimePlanRepository.ModifyTimePlanListener() {
                        @Override
                        public PurifierTimePlanLocalBean getTimer() {
                            return mPurifierTimePlanLocalBean;
                        }

                        @Override
                        public void onModified() {
                            finish();
                        }

                        @Override
                        public void onFailed() {
                            LogUtil.e("modify failed");
                            ToastShowUtil.showSmartisanToast(mContext, R.string.timePlan_set_failed, Toast.LENGTH_SHORT);
                            finish();
                        }
                    });
                } else {
                    PurifierTimePlanRepository.getInstance().addTimePlan(new PurifierTimePlanRepository.AddTimePlanListener() {
                        @Override
                        public PurifierTimePlanLocalBean getTimer() {
                            return mPurifierTimePlanLocalBean;
                        }

                        @Override
                        public void onAdded() {
                            finish();
                        }

                        @Override
                        public void onFailed() {
                            LogUtil.e("add failed");
                            ToastShowUtil.showSmartisanToast(mContext, R.string.timePlan_set_failed, Toast.LENGTH_SHORT);
                            finish();
                        }
                    });
                }
            }
        });
        // Only the left button acts here; the right one is hidden.
        mTitleBar.setRightBtnVisible(false);
    }
}
