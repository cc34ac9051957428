/*
 * Robolectric tests for the science jokes and the book screens opened from Home. They cover the
 * jokes grid and pager with their view and like counters, the book grid and its title filter, the
 * book viewer, and listening to a book, which needs a subscription. Most tests log in a fresh
 * reader through StubServers and move between screens with tap() and next(). Those helpers take
 * the intent the last activity started and build the next activity from it. Ad slots sit in the
 * grids after six items and span two columns. Purchases a test injects into billing are cleared
 * after it.
 */
package com.veltaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.DownloadManager;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veltaria.activity.JokesActivity;
import com.veltaria.activity.JokesImgDesActivity;
import com.veltaria.activity.MainActivity;
import com.veltaria.activity.NIHBookActivity;
import com.veltaria.activity.NIHPdfActivity;
import com.veltaria.utils.PreferenceUtil;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JokesBooksTest {
    @BeforeClass
    public static void server() throws Exception { StubServers.start(); }

    @After
    public void unpaid() { BillingClient.testOwnedPurchases.clear(); }

    /** Registers a new reader at the server, logs in through the app's login screen and returns the Home screen it opens. */
    private static MainActivity logIn() throws Exception {
        String email = "reader" + System.nanoTime() + "@example.org";
        StubServers.newUser(email, "Ada", "Lovelace");
        return StubServers.logIn(email);
    }

    /**
     * Takes the last started intent, checks that it targets cls, and builds that activity from it
     * with setup(), so the extras arrive as the app set them.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static <T extends Activity> T tap(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        return next(from, cls);
    }

    private static RecyclerView grid(Activity a, int id) throws Exception {
        RecyclerView grid = a.findViewById(id);
        // Waits until the adapter is set and at least one child is laid out.
        StubServers.until(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        return grid;
    }

    private static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /** The newest pager page showing this joke. */
    private static View page(ViewPager pager, String name) {
        // The pager's children are the pages it keeps alive, not in index order, so the page is
        // found by its name.
        for (int i = 0; i < pager.getChildCount(); i++) if (text(pager.getChildAt(i), R.id.txt_img_name).equals(name)) return pager.getChildAt(i);
        throw new AssertionError("no page " + name);
    }

    private static void settle() throws Exception {
        // The sleep gives background replies time to arrive, and the until() with an always-true
        // condition then lets the caller's checks run after them.
        Thread.sleep(300);
        StubServers.until(() -> true);
    }

    private static NIHPdfActivity openBook(String query) throws Exception {
        NIHBookActivity books = tap(logIn(), R.id.ll_nih_books, NIHBookActivity.class);
        RecyclerView grid = grid(books, R.id.recycler_nih_books);
        ((EditText) books.findViewById(R.id.search_src_text)).setText(query);
        // The typed query must leave exactly one book, which is then opened.
        StubServers.until(() -> grid.getAdapter().getItemCount() == 1);
        grid.getChildAt(0).findViewById(R.id.cardview_nih_books).performClick();
        return next(books, NIHPdfActivity.class);
    }

    @Test
    public void jokesPageCountsAViewOnThePageShownAndTheHeartLikesIt() throws Exception {
        JokesActivity jokes = tap(logIn(), R.id.ll_sci_jokes, JokesActivity.class);
        RecyclerView grid = grid(jokes, R.id.recycler_jokes);
        grid.getChildAt(0).findViewById(R.id.imgJokes).performClick();
        ViewPager pager = next(jokes, JokesImgDesActivity.class).findViewById(R.id.viewpagerImgDesc);
        assertEquals(0, pager.getCurrentItem());
        // Opened at position 0 from the first joke; moving to position 1 shows the page found
        // next.
        pager.setCurrentItem(1, true);
        View mole = page(pager, "A mole walks into a lab");
        // The counts are read before anything else; the view is counted for the page shown, so the
        // eye count rises by one without a tap.
        int views = Integer.parseInt(text(mole, R.id.iv_jokes_eye_count)), likes = Integer.parseInt(text(mole, R.id.iv_jokes_love_count));
        StubServers.until(() -> text(mole, R.id.iv_jokes_eye_count).equals(String.valueOf(views + 1)));
        mole.findViewById(R.id.iv_jokes_love).performClick();
        StubServers.until(() -> text(mole, R.id.iv_jokes_love_count).equals(String.valueOf(likes + 1)));
    }

    @Test
    public void bookFoundByTitleOpensInTheViewerCountsAViewAndTheHeartLikesIt() throws Exception {
        // "PRIMER" finds "Genetics Primer", so the filter ignores case.
        NIHPdfActivity pdf = openBook("PRIMER");
        assertEquals("Genetics Primer", text(pdf.getWindow().getDecorView(), R.id.txt_pdf_name));
        WebView web = pdf.findViewById(R.id.webView);
        // The PDF is shown through a document viewer page with the book's link in its url
        // parameter.
        String url = "https://docs.google.com/gview?embedded=true&url=https://books-server.example/NIHBooks/PDF/NBK-S03.pdf";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The view count follows onPageFinished, which the test calls itself; this book's count
        // then reads 4.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        StubServers.until(() -> text(pdf.getWindow().getDecorView(), R.id.iv_pdf_eye_count).equals("4"));
        pdf.findViewById(R.id.iv_pdf_love).performClick();
        StubServers.until(() -> text(pdf.getWindow().getDecorView(), R.id.iv_like_pdf_count).equals("1"));
    }

    @Test
    public void subscribedReaderHearsTheBookWithPauseAndCancel() throws Exception {
        // An owned one-month subscription is in place before login; choosing it from the More
        // tab's audio box then turns the subscribed flag on.
        BillingClient.testOwnedPurchases.add(new Purchase("{\"productId\":\"subscription_one_month\"}", "unsigned"));
        MainActivity main = logIn();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.iMore);
        settle();
        main.findViewById(R.id.llAudioBox).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlOneMonth).performClick();
        StubServers.until(() -> PreferenceUtil.getIsSubscribedFromPref(main));

        NIHPdfActivity pdf = openBook("immunology");
        // With the subscription, the audio button queues the book's PDF in the download manager
        // and keeps the request id on the activity.
        pdf.findViewById(R.id.ivAudio).performClick();
        DownloadManager dm = (DownloadManager) pdf.getSystemService(Activity.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(pdf.getDownloadID()));
        assertEquals("https://books-server.example/NIHBooks/PDF/NBK-S04.pdf", request.getUri().toString());
        // The shadow download manager transfers nothing, so the test fetches the file into the
        // requested destination itself and broadcasts completion with the same id.
        File file = new File(request.getDestination().getPath());
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream()) { Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING); }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, pdf.getDownloadID()));
        // Once the download completes, the text is read aloud and the play and pause controls
        // appear.
        StubServers.until(() -> pdf.findViewById(R.id.ll_play_pause).isShown());
        assertTrue(shadowOf(pdf.getTextToSpeech()).getLastSpokenText().startsWith("Stand-in article"));

        // Each tap flips the state and shows the new one, first Pause and then Play.
        pdf.findViewById(R.id.ivPlayPause).performClick();
        assertEquals("Pause", ShadowToast.getTextOfLatestToast());
        pdf.findViewById(R.id.ivPlayPause).performClick();
        assertEquals("Play", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(pdf.getTextToSpeech()).getLastSpokenText().startsWith("Stand-in article"));
        // Stop and restart hide the controls; the audio button shows them again, and the speech
        // engine must survive.
        Instrumentation leave = InstrumentationRegistry.getInstrumentation();
        leave.callActivityOnStop(pdf);
        leave.callActivityOnRestart(pdf);
        assertFalse(pdf.findViewById(R.id.ll_play_pause).isShown());
        pdf.findViewById(R.id.ivAudio).performClick();
        assertTrue(pdf.findViewById(R.id.ll_play_pause).isShown());
        assertFalse(shadowOf(pdf.getTextToSpeech()).isShutdown());
        TextToSpeech tts = pdf.getTextToSpeech();
        // tts is held from before, so the shutdown can be checked after Cancel finishes the
        // activity.
        pdf.findViewById(R.id.ivCancel).performClick();
        assertTrue(pdf.isFinishing());
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void listeningStaysLockedWithoutAVerifiedSubscription() throws Exception {
        NIHPdfActivity pdf = openBook("neuroscience");
        settle();
        pdf.findViewById(R.id.ivAudio).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no purchase at all, the one-month choice closes the dialog and the flag stays
        // false.
        dialog.findViewById(R.id.rlOneMonth).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertFalse(PreferenceUtil.getIsSubscribedFromPref(pdf));

        // Owned in the store, but no key verifies its signature: the check stays in force.
        BillingClient.testOwnedPurchases.add(new Purchase("{\"productId\":\"subscription_one_month\"}", "unsigned"));
        pdf.findViewById(R.id.ivAudio).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlOneMonth).performClick();
        settle();
        assertFalse(PreferenceUtil.getIsSubscribedFromPref(pdf));
    }

    @Test
    public void titleFilterSkipsAdSlotsAndAnEmptyQueryRestoresTheGrid() throws Exception {
        NIHBookActivity books = tap(logIn(), R.id.ll_nih_books, NIHBookActivity.class);
        RecyclerView grid = grid(books, R.id.recycler_nih_books);
        EditText search = books.findViewById(R.id.search_src_text);
        search.setText("ic");
        // "ic" matches four titles, and the filtered list has no ad slots, only view type 0.
        StubServers.until(() -> grid.getAdapter().getItemCount() == 4);
        for (int i = 0; i < 4; i++) assertEquals(0, grid.getAdapter().getItemViewType(i));
        search.setText("");
        // Clearing the query restores all eight items, with the ad slot (type 1) back at position
        // 6.
        StubServers.until(() -> grid.getAdapter().getItemCount() == 8);
        assertEquals(1, grid.getAdapter().getItemViewType(6));
    }

    @Test
    public void typingASearchAfterTheBooksFailedToLoadKeepsTheScreen() throws Exception {
        String port = System.getProperty("https.proxyPort");
        // Pointing the HTTPS proxy at port 1 makes the book request fail; the old value is
        // restored in finally.
        System.setProperty("https.proxyPort", "1");
        try {
            NIHBookActivity books = Robolectric.buildActivity(NIHBookActivity.class).setup().get();
            StubServers.untilNoDialog();
            ((EditText) books.findViewById(R.id.search_src_text)).setText("ic");
            // Typing into the search with no list loaded must not crash, and no adapter is set.
            assertNull(((RecyclerView) books.findViewById(R.id.recycler_nih_books)).getAdapter());
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }

    @Test
    public void anAdSlotSpansTheGridAfterSixItemsAndThePagerKeepsItsPlace() throws Exception {
        MainActivity main = logIn();
        JokesActivity jokes = tap(main, R.id.ll_sci_jokes, JokesActivity.class);
        RecyclerView jokeGrid = grid(jokes, R.id.recycler_jokes);
        GridLayoutManager layout = (GridLayoutManager) jokeGrid.getLayoutManager();
        // Eight items: positions 0 to 5, an ad slot at 6 spanning both columns, and one more joke
        // at 7.
        assertEquals(8, jokeGrid.getAdapter().getItemCount());
        assertEquals(2, layout.getSpanSizeLookup().getSpanSize(6));
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(7));
        // Scrolls so that position 7 has a view holder before its image is tapped.
        jokeGrid.scrollToPosition(7);
        settle();
        jokeGrid.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.imgJokes).performClick();
        ViewPager pager = next(jokes, JokesImgDesActivity.class).findViewById(R.id.viewpagerImgDesc);
        // Grid position 7 opens the pager at the same index 7.
        assertEquals(7, pager.getCurrentItem());
        assertEquals("A p-value walks away", pager.getAdapter().getPageTitle(7));

        // The book grid places its ad slot the same way, at position 6 with a span of 2.
        RecyclerView bookGrid = grid(tap(main, R.id.ll_nih_books, NIHBookActivity.class), R.id.recycler_nih_books);
        assertEquals(8, bookGrid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) bookGrid.getLayoutManager()).getSpanSizeLookup().getSpanSize(6));
    }

    @Test
    public void aCounterReplyThatIsNoSuccessKeepsTheCountAndSaysSo() throws Exception {
        // Book id 99 is unknown to the server, so the like reply is not a success and the count
        // stays at the 5 passed in.
        Intent unknown = new Intent().putExtra("Link", "https://books-server.example/NIHBooks/PDF/NBK-X99.pdf").putExtra("Title", "Gone").putExtra("id", 99).putExtra("fav_count", 5);
        NIHPdfActivity pdf = Robolectric.buildActivity(NIHPdfActivity.class, unknown).setup().get();
        pdf.findViewById(R.id.iv_pdf_love).performClick();
        StubServers.until(() -> "response not success".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5", text(pdf.getWindow().getDecorView(), R.id.iv_like_pdf_count));
    }
}
