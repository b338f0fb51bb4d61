/*
 * Hosts a BaseMallWebViewFragment and passes it the URL from the EXTRA_BUY_URL extra, for example
 * one of the filter links declared here. onCreate reuses the fragment found under the "buyfilter"
 * tag, or creates a new one, and calls init with the URL and the connection-failure message.
 * onStart then adds the fragment if needed and shows it. Leaving through finish also calls
 * ActivitySwitchUtil.exitSub.
 */
package com.draberen.smarthome.app.airpurifier.buy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

public class BuyFilterActivity extends AppCompatActivity {

    public static final String BUY_URL = "EXTRA_BUY_URL";
    public static final String FILTER_BOTTOM_BUY_URL = "http://www.mall.example/shop/#/item/1000365?id=100036501";
    public static final String FILTER_TOP_BUY_URL = "http://www.mall.example/shop/#/item/1000364?id=100036401";
    public static final String FILTER_ALL_BUY_URL = "http://www.mall.example/shop/#/category?id=77";
    private BaseMallWebViewFragment mBuyFilterFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_filter_activity);
        String url = getIntent().getStringExtra(BUY_URL);
        LogUtil.d("buy url : " + url);
        // Looking the fragment up by tag reuses one the system restored, instead of creating a
        // second copy.
        mBuyFilterFragment = (BaseMallWebViewFragment) getSupportFragmentManager()
                .findFragmentByTag("buyfilter");
        if (mBuyFilterFragment == null) {
            mBuyFilterFragment = new BaseMallWebViewFragment();
        }
        mBuyFilterFragment.init(url, getString(R.string.connect_mall_failed));
    }

    @Override
    protected void onStart() {
        super.onStart();
        doShowFragment();
    }

    @Override
    public void finish() {
        super.finish();
        ActivitySwitchUtil.exitSub(this);
    }

    private void doShowFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Adding only when the fragment is not yet attached lets onStart run on every return to
        // the foreground without duplicating it.
        if (!mBuyFilterFragment.isAdded()) {
            ft.add(R.id.buy_filter_fragment_container, mBuyFilterFragment, "buyfilter");
        }
        ft.show(mBuyFilterFragment).commit();
    }
}
