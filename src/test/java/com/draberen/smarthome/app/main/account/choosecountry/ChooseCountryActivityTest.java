/*
 * Tests the country picker on its own under the plain Robolectric runner: it is opened with the
 * current country, as the register screen opens it, and filtered through its search field. It
 * checks the picked country and code it hands back, the empty result of back and of a search with
 * no match, and the static helper that matches typed letters against a country's pinyin syllables.
 */
package com.draberen.smarthome.app.main.account.choosecountry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.draberen.smarthome.app.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooseCountryActivityTest {

    /** Opened as AccountRegisterActivity opens it: the current country under "selected_country". */
    private ChooseCountryActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseCountryActivity.class);
        // The extra holds the current country as a SectionListItem built from a comma-separated
        // string.
        intent.putExtra("selected_country", new SectionListItem("China,+86"));
        ActivityController<ChooseCountryActivity> controller =
                Robolectric.buildActivity(ChooseCountryActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Sets the search text, then polls up to 100 times, 20 ms apart and idling the main looper
     * each time, until the list has an adapter; it returns the list whether or not one arrived.
     */
    private static ListView searchResults(Activity activity, String text) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.search_key)).setText(text);
        ListView results = (ListView) activity.findViewById(R.id.listview);
        for (int i = 0; i < 100 && results.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return results;
    }

    @Test
    public void searchAndPickHandsBackCountryAndCode() throws Exception {
        ChooseCountryActivity activity = start();
        ListView results = searchResults(activity, "jap");
        // "jap" leaves exactly one row, which is then picked.
        assertEquals(1, results.getAdapter().getCount());

        // Position 0 is the only row; the null view and zero id are enough for the click listener.
        results.performItemClick(null, 0, 0);

        assertTrue(activity.isFinishing());
        // The same result code 1 comes back on a pick and on back, so the caller tells them apart
        // by the "country" extra.
        assertEquals(1, shadowOf(activity).getResultCode());
        SectionListItem picked = (SectionListItem) shadowOf(activity).getResultIntent()
                .getExtras().getSerializable("country");
        assertEquals("Japan", picked.mCountryName);
        assertEquals("+81", picked.mStateCode);
    }

    @Test
    public void backHandsBackNoCountry() {
        ChooseCountryActivity activity = start();
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity).getResultCode());
        // Back still sets a result intent, but its "country" entry is null.
        assertEquals(null, shadowOf(activity).getResultIntent().getExtras().getSerializable("country"));
    }

    @Test
    public void searchWithoutMatchShowsEmptyView() throws Exception {
        ChooseCountryActivity activity = start();
        ListView results = searchResults(activity, "qqq");
        assertEquals(0, results.getAdapter().getCount());
        // With no rows the search shows its empty view.
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.search_empty_view).getVisibility());
    }

    @Test
    public void pinyinLettersMatchSyllables() {
        SectionListItem item = new SectionListItem("China,+86,ZHONG GUO");
        // Initials and run-together syllables both match the pinyin "ZHONG GUO", but "ZU" does
        // not.
        assertTrue(ChooseCountryActivity.isContainLettersByHanzi(item, "ZG"));
        assertTrue(ChooseCountryActivity.isContainLettersByHanzi(item, "ZHONGUO"));
        assertFalse(ChooseCountryActivity.isContainLettersByHanzi(item, "ZU"));
    }
}
