/*
 * Shows the signed-in user's device log list in a RecyclerView with pinned section headers, or an
 * empty view in its place. onCreate inflates the layout and wires the title bar and list, and
 * initRecyclerView builds the adapter and header decoration from LogRepository. onStart registers
 * on the EventBus and refreshes, and each UpdateLogEvent refreshes again through updateLog.
 * updateLog checks ChxAccountManager: when signed in it loads the user's logs into the adapter and
 * marks them read, otherwise it clears the repository, and the item count then decides list versus
 * empty view. mLogAdapter is created in onCreate, so it exists before onStart first calls
 * updateLog.
 */
package com.draberen.smarthome.app.main.profile.log;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewConfiguration;

import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.lib.smartdevicev2.devicelogger.LogRepository;
import com.draberen.smarthome.lib.smartdevicev2.devicelogger.UpdateLogEvent;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.style.animator.SlideInRightAnimator;
import com.draberen.smarthome.lib.style.inerpolator.CubicInterpolator;
import com.draberen.smarthome.lib.style.view.SRecyclerView;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 *  描述：    日志列表
 */
public class LogActivity extends AppCompatActivity {


    private TitleBarCustom mTitleBar;
    private Context mContext;
    private SRecyclerView mRecyclerView;
    private View mEmptyView;
    private int mSlop;
    private LogAdapter mLogAdapter;
    private LogHeaderDecoration mLogHeaderDecoration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        setContentView(R.layout.log_activity);
        // findView must run before initView, which dereferences the title bar and list fields it
        // fills.
        findView();
        initView();
    }

    @Override
    public void finish() {
        super.finish();
        ActivitySwitchUtil.exitSub(this);
    }

    private void findView() {
        mTitleBar = (TitleBarCustom) findViewById(R.id.main_profile_log_title);
        mRecyclerView = (SRecyclerView) findViewById(R.id.main_profile_log_list);
        mEmptyView = findViewById(R.id.main_profile_log_empty_view);
    }

    private void initView() {
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setRightBtnVisible(false);
        mTitleBar.setRightBtnClickListener(new View.OnClickListener() {
            boolean editMode = false;

            @Override
            public void onClick(View v) {
            }
        });
        initRecyclerView();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop; EventBus throws if the same subscriber
        // registers twice, so the two calls must stay balanced.
        EventBus.getDefault().register(this);
        // Refreshing on every start picks up logs written while the activity was stopped.
        updateLog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        updateLog();
    }

    private void updateLog() {
        if (ChxAccountManager.getInstance().hasSingIn()) {
            String uId = ChxAccountManager.getInstance().getAccount().getUId();
            // The repository is initialized for this user id before its item list is read, so the
            // adapter receives that user's entries.
            LogRepository.getInstance().init(this, uId);
            //用户登陆后更新列表
            mLogAdapter.setLogItemList(LogRepository.getInstance().getLogItemList());
            //将用户日志全部标为已读
            LogRepository.getInstance().setAllRead();
        } else {
            //如果注销了，应该把用户的日志清除
            LogRepository.getInstance().clean();
        }
        // The count is read after the branch, so when signed out it reflects the cleaned
        // repository.
        int logListSize = LogRepository.getInstance().getLogItemList().size();
        LogUtil.d("logListSize : " +logListSize);
        //列表为空或者只有一项时显示空视图
        if (logListSize == 0 || logListSize == 1) {
            setEmptyView(true);
        } else {
            setEmptyView(false);
        }
    }

    /**
     * 设置空视图的可见性
     *
     * @param isVisible true 表示需要为空的可见
     */
    private void setEmptyView(boolean isVisible) {
        // The list and the empty view always take opposite visibilities, so exactly one of them
        // shows.
        if (isVisible) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * MAIN mode delivers the event on the UI thread whatever thread posted it, which updateLog
     * needs because it changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnDataPointUpdateEvent(UpdateLogEvent logEvent) {
        //在主线程更新日志列表
        updateLog();
    }

    public void initRecyclerView() {
        // The adapter must be created here, before onStart, because updateLog calls setLogItemList
        // on it.
        mLogAdapter = new LogAdapter();
        mLogAdapter.setHost(mRecyclerView);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The decoration keeps the map returned by getHeaderList at this moment; its keys are
        // adapter positions where a section starts.
        mLogHeaderDecoration = new LogHeaderDecoration(this, LogRepository.getInstance().getHeaderList());
        //设置item动画
        SlideInRightAnimator slideInRightAnimator =
                new SlideInRightAnimator(CubicInterpolator.OUT);
        // The same animator instance is handed to the adapter and set as the list's item animator
        // below.
        mLogAdapter.setSlideInRightAnimator(slideInRightAnimator);
        mLogAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
            }
        });
        // The decoration and animator are attached before the adapter, and the list is first
        // filled with whatever the repository holds before onStart initializes it for the user.
        mRecyclerView.addItemDecoration(mLogHeaderDecoration);
        mRecyclerView.setItemAnimator(slideInRightAnimator);
        mRecyclerView.setAdapter(mLogAdapter);
        mLogAdapter.setLogItemList(LogRepository.getInstance().getLogItemList());
    }
}
