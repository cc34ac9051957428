/*
 * Robolectric tests that drive MainActivity's navigation drawer and its once-a-day pop-up against
 * StubServers, which is started once for the class. Each test builds a fresh MainActivity through
 * start() and reads drawer rows by adapter position. The row numbers therefore follow the menu
 * order: with ads there are eight rows, row 4 is Remove Ads and the social rows are 5 to 7. When
 * the purchase flag is set there are seven rows and the social rows move up to 4 to 6. Started
 * activities are read back through the activity's shadow and compared by data string, and messages
 * are read through ShadowToast.
 */
package com.veltaria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.veltaria.activity.HelpActivity;
import com.veltaria.activity.MainActivity;
import com.veltaria.constants.ConstantKey;
import com.veltaria.fragments.RemoveAdsFragment;
import com.veltaria.utils.PreferenceUtil;
import com.veltaria.utils.SessionManagement;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The drawer's jobs (other apps, comments, help, social links, remove ads) and the daily pop-up. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    @BeforeClass
    public static void server() throws Exception { StubServers.start(); }

    /**
     * Owned purchases are kept in a static list on the billing client, so without this clear one
     * test's purchase would carry into the next.
     */
    @After
    public void unpaid() { BillingClient.testOwnedPurchases.clear(); }

    private MainActivity main;
    /**
     * Application context whose preferences (the session and the purchase flag) are what the next
     * start() reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start and resume, so the drawer and any start-up requests are already
     * under way when this returns.
     */
    private void start() { main = Robolectric.buildActivity(MainActivity.class).setup().get(); }

    /**
     * The most recent pop-up window created in the app, or null before any is shown; after a later
     * start it can still be an earlier, closed window, which is why the tests check isShowing().
     */
    private static PopupWindow popUp() { return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(); }

    /**
     * Idling the main looper first lets pending adapter updates and layout run, so view holders
     * exist before a row is looked up.
     */
    private RecyclerView menu() { shadowOf(Looper.getMainLooper()).idle(); return main.findViewById(R.id.rvMenu); }

    /**
     * Scrolling first makes sure the row is laid out; findViewHolderForAdapterPosition returns
     * null for a row with no view, and itemView would then throw.
     */
    private View cell(int n) { menu().scrollToPosition(n); return menu().findViewHolderForAdapterPosition(n).itemView; }

    private String row(int n) { return text(cell(n), R.id.tvMenuItem); }

    /**
     * The idle after the click lets the fragment change or activity start that the click posted
     * happen before the caller checks it.
     */
    private void tapRow(int n) { cell(n).performClick(); shadowOf(Looper.getMainLooper()).idle(); }

    private Fragment shown() { return main.getSupportFragmentManager().findFragmentById(R.id.flFragment); }

    /**
     * Each call takes the next started intent off the shadow's queue, so one click is matched with
     * one call; with nothing started it returns null and getDataString throws.
     */
    private String opened() { return shadowOf(main).getNextStartedActivity().getDataString(); }

    private void type(int id, String text) { ((EditText) main.findViewById(id)).setText(text); }

    private String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    @Test
    public void popUpShowsTheLastPublishedAllOrAndroidEntryOnceADay() throws Exception {
        start();
        StubServers.until(() -> popUp() != null && popUp().isShowing());
        View v = popUp().getContentView();
        assertEquals("New this week", text(v, R.id.txtTitle));
        assertEquals("Science jokes and NIH books are on the home screen.", text(v, R.id.txtescription));
        // The action button opens the entry's link by starting an activity, which is checked by
        // its data string.
        v.findViewById(R.id.btnPopUp).performClick();
        assertEquals("https://www.ncbi.nlm.nih.gov/pmc/", opened());
        v.findViewById(R.id.ivClose).performClick();
        assertFalse(popUp().isShowing());
        // A second start on the same day must not show the pop-up again; the sleep gives the
        // pop-up request time to answer, so the check is not passing only because no reply has
        // come yet.
        start();
        Thread.sleep(1500);
        StubServers.until(() -> true);
        assertFalse(popUp().isShowing());
        // An activity taken through pause, stop and destroy; displayPopUp called on it afterwards
        // must not show a window.
        MainActivity closed = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy().get();
        closed.displayPopUp();
        Thread.sleep(1500);
        StubServers.until(() -> true);
        assertFalse(popUp().isShowing());
    }

    @Test
    public void popUpShowsAgainOnANewDayOrWhenNoneWasShownToday() throws Exception {
        SessionManagement session = new SessionManagement(app);
        // A stored date long past, with the flag set, counts as a new day: the pop-up shows and
        // the stored date is replaced, as the next assertion checks.
        session.Save_DATE_TIME("Jan 01 2000");
        session.set_Flag(true);
        start();
        StubServers.until(() -> popUp() != null && popUp().isShowing());
        assertNotEquals("Jan 01 2000", session.Get_DATE_TIME());
        popUp().dismiss();
        // With the flag cleared, the next start shows the pop-up again even though the stored date
        // is now today's.
        session.set_Flag(false);
        start();
        StubServers.until(() -> popUp().isShowing());
    }

    @Test
    public void otherAppsListCountsAViewOpensTheStorePageAndLikes() throws Exception {
        start();
        assertEquals("Other Apps", row(3));
        tapRow(3);
        RecyclerView list = main.findViewById(R.id.rvMyApp);
        StubServers.until(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Lab Notes", text(first, R.id.tvApplicationName));
        // The counts are read before the taps, and each tap should raise its own count by exactly
        // one; for example, 12 views should read 13 once the store page has opened.
        long views = Long.parseLong(text(first, R.id.txt_eye_op)), likes = Long.parseLong(text(first, R.id.txt_favourite_op));
        first.findViewById(R.id.llMobileApp).performClick();
        // Waits until the click has queued an activity start, because opened() would throw on an
        // empty queue.
        StubServers.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("market://details?id=com.example.labnotes", opened());
        assertEquals(String.valueOf(views + 1), text(first, R.id.txt_eye_op));
        first.findViewById(R.id.ll_favourite).performClick();
        StubServers.until(() -> text(first, R.id.txt_favourite_op).equals(String.valueOf(likes + 1)));
    }

    @Test
    public void sendCommentsPostsTheFormFilledFromTheLoggedInUser() throws Exception {
        // A unique address per run keeps this user, and the comment log line checked at the end,
        // apart from other tests.
        String email = "comments" + System.nanoTime() + "@example.org";
        String user = StubServers.newUser(email, "Ann", "Lee");
        // The session holds the logged-in user id, and the comment form fills its email and name
        // from that user.
        new SessionManagement(app).Save_user_id(user, "Ann Lee");
        start();
        tapRow(2);
        StubServers.until(() -> text(main.getWindow().getDecorView(), R.id.etEmail).equals(email));
        assertEquals("Ann Lee", text(main.getWindow().getDecorView(), R.id.etName));
        type(R.id.etMessage, "Please add a dark mode to the reader so it is easier at night " + email);
        main.findViewById(R.id.btnSend).performClick();
        StubServers.until(() -> "Mail Sent Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The stub server writes posted comments to comments.log under the stub.data directory;
        // matching the message together with the unique email shows that this send reached it.
        assertTrue(Files.readString(Paths.get(System.getProperty("stub.data"), "comments.log")).contains("easier at night " + email));
    }

    @Test
    public void emailChecksStopTheSendWithTheirMessage() {
        start();
        tapRow(2);
        // Each case is name, email, message and the expected message: one field breaks a rule
        // while the others are valid. The last message has extra spaces but only nine words, so
        // the spaces must not be counted as words.
        String[][] cases = {
            {"", "a@example.org", "one two three four five six seven eight nine ten", "Please Enter Name"},
            {"Ann", "", "one two three four five six seven eight nine ten", "Please Enter Email"},
            {"Ann", "a@example", "one two three four five six seven eight nine ten", "Please Enter Valid Email"},
            {"Ann", "a@example.org", " one two three four five six seven eight  nine ", "Minimum 10 Words Is Required"}};
        for (String[] c : cases) {
            type(R.id.etName, c[0]);
            type(R.id.etEmail, c[1]);
            type(R.id.etMessage, c[2]);
            main.findViewById(R.id.btnSend).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            // The form stays on screen after every refused send.
            assertTrue(main.findViewById(R.id.btnSend).isShown());
        }
    }

    @Test
    public void helpRowPlaysTheHelpVideo() {
        start();
        assertEquals("Help", row(1));
        tapRow(1);
        // The Help row starts HelpActivity, and that same intent is used to build it so the
        // activity gets the extras the app set.
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), i.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The player view's first child shows the video id as text, which is how the test reads
        // what would play.
        assertEquals("Video: ngPOOJdN1cw", ((TextView) ((ViewGroup) help.findViewById(R.id.youtube_player_view)).getChildAt(0)).getText().toString());
    }

    @Test
    public void socialRowsAndIconsOpenTheirPages() {
        start();
        tapRow(5);
        assertEquals("https://facebook.com/n/?samplepublisher", opened());
        tapRow(6);
        assertEquals("https://twitter.com/samplepublisher", opened());
        tapRow(7);
        assertEquals("https://www.linkedin.com/company/sample-publisher", opened());
        // callSocialFragment shows a second set of links as icons, with targets that differ from
        // the drawer rows.
        main.callSocialFragment();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ivFacebook).performClick();
        assertEquals("https://facebook.com/n/?examplecompany", opened());
        main.findViewById(R.id.ivTwitter).performClick();
        assertEquals("https://twitter.com/examplecompany", opened());
        main.findViewById(R.id.ivLinkedin).performClick();
        assertEquals("https://www.linkedin.com/company/examplecompany", opened());
    }

    @Test
    public void withoutRemoveAdsEachRowBelowStillOpensWhatItSays() {
        // Writing the purchase flag straight into the preference file makes the app treat ads as
        // removed. The Remove Ads row drops out, leaving seven rows, and the social rows become 4
        // to 6.
        app.getSharedPreferences("PreferenceUtil", Context.MODE_PRIVATE).edit().putBoolean(ConstantKey.KEY_IS_IN_APP_PURCHASED, true).commit();
        start();
        assertEquals(7, menu().getAdapter().getItemCount());
        String[] pages = {"https://facebook.com/n/?samplepublisher", "https://twitter.com/samplepublisher", "https://www.linkedin.com/company/sample-publisher"};
        for (int n = 4; n < 7; n++) {
            tapRow(n);
            // row(n) is the failure message, so a wrong page names the row that opened it.
            assertEquals(row(n), pages[n - 4], opened());
        }
    }

    /**
     * Shared by the two purchase tests: opens Remove Ads, waits for product details from billing,
     * then taps subscribe and idles so the purchase flow runs.
     */
    private void subscribe() throws Exception {
        start();
        assertEquals("Remove Ads", row(4));
        tapRow(4);
        assertTrue(shown() instanceof RemoveAdsFragment);
        StubServers.until(() -> !main.getArrOfSkuDetails().isEmpty());
        main.findViewById(R.id.btn_subscribe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void removeAdsPurchaseEndsUnpaidAndTheAdsStay() throws Exception {
        subscribe();
        // The flow ends without a subscription, so the flag stays false and the menu keeps all
        // eight rows, including Remove Ads.
        assertFalse(PreferenceUtil.getIsSubscribedFromPref(main));
        assertEquals(8, menu().getAdapter().getItemCount());
    }

    @Test
    public void anOwnedPurchaseIsRefusedWithoutTheAppsKey() throws Exception {
        // The purchase is owned in the test billing client, but its signature is one the app does
        // not accept, so the app shows its error message and grants nothing.
        BillingClient.testOwnedPurchases.add(new Purchase("{\"productId\":\"remove_ads\"}", "c2lnbmF0dXJl"));
        subscribe();
        assertEquals("Something went wrong!...", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceUtil.getIsSubscribedFromPref(main));
        assertEquals(8, menu().getAdapter().getItemCount());
    }
}
