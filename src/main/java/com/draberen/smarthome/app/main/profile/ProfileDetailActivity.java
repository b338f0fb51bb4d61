/*
 * Hosts the profile detail screen. onCreate sets the layout and wires the title bar's left button
 * to finish. It then places a ProfileDetailFragment built for ChxAccountManager's current account
 * into the container, or finishes at once when no account is present. finish is overridden, so
 * every close of this activity also calls ActivitySwitchUtil.exitSub.
 */
package com.draberen.smarthome.app.main.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.lib.smartdevicev2.account.ChxAccount;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;

public class ProfileDetailActivity extends AppCompatActivity {

    private Context mContext;
    private TitleBarCustom mTitleBar;
    private ProfileDetailFragment mProfileDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.profile_detail_activity);
        findView();
        initView();
        // Runs after findView and initView, and may call finish during onCreate when no account
        // exists.
        setUpDetailFragment();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish for each finish call on this activity, including the call from
        // setUpDetailFragment.
        ActivitySwitchUtil.exitSub(this);
    }

    private void findView() {
        mTitleBar = (TitleBarCustom) findViewById(R.id.main_profile_detail_title_bar);
    }

    private void initView() {
        initTitleBar();
    }

    private void initTitleBar() {
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void setUpDetailFragment() {
        ChxAccount account = ChxAccountManager.getInstance().getAccount();
        if(account != null){
            mProfileDetailFragment = ProfileDetailFragment.newInstance(account);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // replace swaps out any fragment already in the container under the tag
            // "ProfileFragment"; the transaction is not added to the back stack.
            transaction.replace(R.id.main_profile_detail_fragment_container, mProfileDetailFragment, "ProfileFragment");
            transaction.commit();
        }else {
            finish();
        }
    }
}
