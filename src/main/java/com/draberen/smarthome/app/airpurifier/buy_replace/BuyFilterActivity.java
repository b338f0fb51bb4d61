/*
 * Hosts the mall web view fragment on a page for buying filters, with the item address passed as
 * an intent extra. startByType picks the address from which filters are needed, onCreate passes it
 * to the fragment, and onStart attaches and shows the fragment.
 */
package com.draberen.smarthome.app.airpurifier.buy_replace;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

public class BuyFilterActivity extends AppCompatActivity {
    public static final String BUY_URL = "EXTRA_BUY_URL";
    /**
     * Each of the three comes from a system property when it is set, otherwise from the built-in
     * host, followed by a category or item path.
     */
    public static final String FILTER_ALL_BUY_URL = System.getProperty("smarthome.mall.item.url", "https://www.mall.example") + "/category/77";
    public static final String FILTER_TOP_BUY_URL = System.getProperty("smarthome.mall.item.url", "https://www.mall.example") + "/item/1000364";
    public static final String FILTER_BOTTOM_BUY_URL = System.getProperty("smarthome.mall.item.url", "https://www.mall.example") + "/item/1000365";

    private BaseMallWebViewFragment mBuyFilterFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_filter_activity);
        Intent intent = getIntent();
        final String url = intent.getStringExtra(BUY_URL);
        LogUtil.d("buy url : " + url);
        mBuyFilterFragment = (BaseMallWebViewFragment) getSupportFragmentManager()
                .findFragmentByTag("buyfilter");
        if (mBuyFilterFragment == null) {
            mBuyFilterFragment = new BaseMallWebViewFragment();
        }
        // A restored fragment is looked up by its "buyfilter" tag; a new one is created only if none exists.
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
        ActivitySwitchUtil.exitSub(BuyFilterActivity.this);
    }

    private void doShowFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // onStart runs each time the activity returns to the foreground, so the add is guarded. A
        // fragment restored under the "buyfilter" tag is already added and is only shown.
        if (!mBuyFilterFragment.isAdded()) {
            transaction.add(R.id.buy_filter_fragment_container, mBuyFilterFragment, "buyfilter");
        }
        transaction.show(mBuyFilterFragment)
                .commit();
    }

    public static void startByType(Context context, boolean needUpFilter,
            boolean needBelowFilter) {
        Intent intent = new Intent();
        intent.setClass(context, BuyFilterActivity.class);
        String buyFilterURL = null;
        // Example: (true, true) gives the whole category and (true, false) the top item. Both
        // (false, true) and (false, false) fall through to the bottom item.
        if (needUpFilter && needBelowFilter) {
            buyFilterURL = FILTER_ALL_BUY_URL;
        } else if (needUpFilter) {
            buyFilterURL = FILTER_TOP_BUY_URL;
        } else {
            buyFilterURL = FILTER_BOTTOM_BUY_URL;
        }
        intent.putExtra(BUY_URL, buyFilterURL);
        context.startActivity(intent);
    }

}
