/*
 * Follows a low top filter from the purifier screen into its two follow-up pages. The change guide
 * must load its top-filter URL by the end of setup. The mall page must load its top-filter buy
 * URL, given time, and leave cookies for the mall host. Both pages are checked by finding the
 * first WebView in the activity's window and reading the URL it last loaded.
 */
package com.draberen.smarthome.app.airpurifier.buy_replace;

import static com.draberen.smarthome.app.airpurifier.PurifierFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.draberen.smarthome.app.airpurifier.PurifierFixture;
import com.draberen.smarthome.app.airpurifier.PurifierMainActivity;
import com.draberen.smarthome.app.airpurifier.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.draberen.smarthome.hosts.AppTestRunner;

@RunWith(AppTestRunner.class)
public class FilterCareTest {

    /**
     * A depth-first search that returns the first WebView in child order; for a view that is not a
     * group the loop never runs, and null means none was found.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /**
     * Gives null when the window holds no WebView.
     */
    private static String loaded(Activity a) {
        WebView w = webView(a.getWindow().getDecorView());
        return w == null ? null : shadowOf(w).getLastLoadedUrl();
    }

    @Test
    public void lowTopFilterOpensTheGuideAndTheMallItemWithTheAccountCookies() throws Exception {
        PurifierMainActivity main = PurifierFixture.launch();
        // 73600 on data point 38 brings the top filter low enough for the filter function row to
        // appear.
        PurifierFixture.cloud().setDataPoint(main.getIntent().getStringExtra("DEVICE_MAC_ADDR"), 38, PurifierFixture.v(73600));
        waitFor(() -> main.findViewById(R.id.main_filterElement_function_root).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.main_filterElement_function_tutorial).performClick();
        Intent guide = shadowOf(main).getNextStartedActivity();
        ChangeFilterActivity change = Robolectric.buildActivity(ChangeFilterActivity.class, guide).setup().get();
        // The guide's URL is checked right after setup, with no wait.
        assertEquals(ChangeFilterActivity.FILTER_TOP_CHANGE_URL, loaded(change));

        main.findViewById(R.id.main_filterElement_function_replace).performClick();
        Intent buy = shadowOf(main).getNextStartedActivity();
        BuyFilterActivity mall = Robolectric.buildActivity(BuyFilterActivity.class, buy).setup().get();
        // Unlike the guide, the mall page is polled until it has loaded its URL.
        waitFor(() -> BuyFilterActivity.FILTER_TOP_BUY_URL.equals(loaded(mall)));
        // The mall host comes from the smarthome.mall.url system property, with a fallback; any
        // cookie for that host passes.
        assertNotNull(CookieManager.getInstance().getCookie(System.getProperty("smarthome.mall.url", "http://www.mall.example")));
    }
}
