package com.veltaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TextView;
import com.veltaria.activity.MainActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PopUpTest {
    @BeforeClass
    public static void server() throws Exception { StubServers.start(); }

    private static PopupWindow popUp() { return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(); }

    @Test
    public void firstStartOfTheDayShowsTheLastPublishedEntryOnce() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        StubServers.until(() -> popUp() != null && popUp().isShowing());
        assertEquals("New this week", ((TextView) popUp().getContentView().findViewById(R.id.txtTitle)).getText().toString());
        popUp().dismiss();
        Robolectric.buildActivity(MainActivity.class).setup();
        Thread.sleep(1500);
        StubServers.until(() -> true);
        assertTrue(!popUp().isShowing());
    }
}
