/*
 * Robolectric tests that drive MainActivity's search screen end to end and check the helpers
 * behind it. Most tests register and sign in a fresh user, type a keyword, tap search and then
 * wait on the main looper until the results list has an adapter before reading rows. They cover
 * result rows that expand, collapse and share, search history kept in DBHelper, paging,
 * text-to-speech gated by the subscription preference, and the history table and date formatting
 * directly. The tests share static state: ConstantValue.INSTANCE (base URL and the loaded journal
 * list), proxy system properties and the billing stub's owned purchases. Tests that change the
 * proxy exemption, the Retrofit base URL or the owned purchases put them back in finally blocks.
 */
package com.veltaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.example.ibc.retrofit.RetrofitBuilder;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veltaria.activity.MainActivity;
import com.veltaria.adapter.ExpandCollapseJournalAdapter;
import com.veltaria.constants.ConstantValue;
import com.veltaria.databases.DBHelper;
import com.veltaria.fragments.SearchFragment;
import com.veltaria.model.ModelArrayOfJournal;
import com.veltaria.model.ModelJournal;
import com.veltaria.rest.ApiInterface;
import com.veltaria.utils.PreferenceUtil;
import com.veltaria.utils.SessionManagement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * Network replies reach the views only when the simulated main looper runs, so helpers idle it or
 * poll through StubServers.until before reading any view.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * StubServers.start returns at once if the stub.data property is already set, so this starts
     * one server per JVM that all test classes share.
     */
    @BeforeClass
    public static void server() throws Exception { StubServers.start(); }

    private static Application app() { return RuntimeEnvironment.getApplication(); }

    /** A new account on the stand-in server, signed in through the app's session. */
    private static void signIn() throws Exception {
        // The nanoTime in the email makes each registration unique on the shared server;
        // Save_user_id stores the returned id and first name so MainActivity opens signed in.
        new SessionManagement(app()).Save_user_id(StubServers.newUser("s" + System.nanoTime() + "@example.org", "Ada", "Lovelace"), "Ada");
    }

    /** The list with that id once it has an adapter. */
    private static RecyclerView list(MainActivity a, int id) throws Exception {
        // The view can exist before the network reply gives it an adapter, so both are checked;
        // until idles the looper in 50 ms steps and fails after 20 s.
        StubServers.until(() -> a.findViewById(id) != null && ((RecyclerView) a.findViewById(id)).getAdapter() != null);
        return a.findViewById(id);
    }

    /** Home's modal "Loading" dialog (the user's details) keeps a user from tapping until it is gone. */
    private static void homeReady() throws Exception {
        StubServers.untilNoDialog();
    }

    /**
     * homeReady comes first because the modal loading dialog would otherwise sit over the search
     * box; the result is rvJournals once it has an adapter.
     */
    private static RecyclerView search(MainActivity a, String keyword) throws Exception {
        homeReady();
        ((TextView) a.findViewById(R.id.etSearch)).setText(keyword);
        a.findViewById(R.id.llSearch).performClick();
        return list(a, R.id.rvJournals);
    }

    /**
     * The title is the trimmed keyword, the result count in parentheses and a trailing space, e.g.
     * a search for " cell " shows "cell (3) ".
     */
    private static String title(MainActivity a) { return ((TextView) a.findViewById(R.id.tvFragmentTitle)).getText().toString(); }

    private static View row(RecyclerView rv, int position, int id) {
        // Idling lets pending layout bind view holders; findViewHolderForAdapterPosition only
        // finds rows that have been laid out, so only visible positions can be read.
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(RecyclerView rv, int position, int id) { return ((TextView) row(rv, position, id)).getText().toString(); }

    @Test
    public void searchListsResultsThatExpandCollapseAndShare() throws Exception {
        signIn();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The padding on both sides checks that the keyword is trimmed before it is searched and
        // shown in the title.
        RecyclerView rv = search(a, " cell ");
        assertEquals("cell (3) ", title(a));
        assertEquals(4, rv.getAdapter().getItemCount());   // 3 results and an ad slot after the second
        assertEquals("Tumour cell migration slows under a made-up kinase inhibitor in mouse models", text(rv, 0, R.id.tvTitle));
        assertEquals("Alder M, Brook K, Cedar L", text(rv, 0, R.id.tvAuthors));
        assertEquals("J Imag Oncol 3(): 112-119", text(rv, 0, R.id.tvJournals));
        assertEquals("7.412", text(rv, 0, R.id.tvJournalIfValue));
        assertEquals("128", text(rv, 0, R.id.tvCitationValue));
        // Tapping the row container expands that row, showing llExpand with the abstract.
        row(rv, 0, R.id.llCellJournal).performClick();
        assertTrue(row(rv, 0, R.id.llExpand).isShown());
        assertTrue(text(rv, 0, R.id.tvAbstract).startsWith("Cell migration in three tumour lines"));
        // Share starts a chooser that wraps a send intent whose text is the article's link built
        // from its id.
        row(rv, 0, R.id.ivExShare).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://www.ncbi.nlm.nih.gov/pubmed/90000001",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        row(rv, 0, R.id.ivCollapse).performClick();
        assertFalse(row(rv, 0, R.id.llExpand).isShown());
    }

    @Test
    public void searchesAreKeptInHistoryThatReRunsAndDeletes() throws Exception {
        signIn();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each search is followed by back to Home and an idle, so the fragment change finishes
        // before the next keyword is typed.
        for (String k : new String[] {"cell", "memory"}) {
            search(a, k);
            a.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // getHistory returns newest first, so the later search "memory" comes before "cell".
        assertEquals(Arrays.asList("memory", "cell"), new DBHelper(app()).getHistory());
        homeReady();
        a.findViewById(R.id.ivhistory).performClick();
        RecyclerView history = list(a, R.id.rvSearchHistory);
        // The history screen lists entries in the reverse of getHistory's order: "cell" is row 0
        // and "memory" row 1.
        assertEquals("memory", text(history, 1, R.id.tvSearchName));
        // Tapping a history entry runs that search again, shown by the title carrying its keyword
        // and count.
        row(history, 1, R.id.llCellHistory).performClick();
        list(a, R.id.rvJournals);
        assertEquals("memory (3) ", title(a));
        // Back returns to the history screen, which builds its list again.
        a.onBackPressed();
        RecyclerView again = list(a, R.id.rvSearchHistory);
        assertEquals(2, again.getAdapter().getItemCount());
        row(again, 0, R.id.ivDelete).performClick();
        // Deleting finishes asynchronously, so the test waits for the count to drop before
        // checking the toast and the remaining row.
        StubServers.until(() -> again.getAdapter().getItemCount() == 1);
        assertEquals("Successfully deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("memory", text(again, 0, R.id.tvSearchName));
        row(again, 0, R.id.ivDelete).performClick();
        StubServers.until(() -> again.getAdapter().getItemCount() == 0);
        // After the last delete, idling lets the list drop its last child view, so a count of 0
        // shows no stale row is left on screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, again.getChildCount());
    }

    @Test
    public void leavingHistoryBeforeItsListComesAndReturningShowsIt() throws Exception {
        signIn();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        search(a, "cell");
        a.onBackPressed();
        homeReady();
        a.findViewById(R.id.ivhistory).performClick();
        // Running the pending transactions right away attaches and then removes the history screen
        // before the looper delivers its list reply.
        a.getSupportFragmentManager().executePendingTransactions();
        a.onBackPressed();
        a.getSupportFragmentManager().executePendingTransactions();
        homeReady();
        a.findViewById(R.id.ivhistory).performClick();
        // The second visit still lists the keyword from the first search, so a reply that reached
        // a screen already left does not lose the history.
        assertEquals("cell", text(list(a, R.id.rvSearchHistory), 0, R.id.tvSearchName));
    }

    @Test
    public void leavingHistoryBeforeItsListFailsCrashesNothing() throws Exception {
        signIn();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        homeReady();
        // Nothing listens on port 1 of localhost, so the history request fails with a refused
        // connection.
        RetrofitBuilder.Companion.getInstance().setBASE_URL("http://localhost:1/");   // nothing listens: the request fails
        // Exempting localhost from the proxy that StubServers.start installed sends the request
        // straight to port 1 instead of the stub server.
        System.setProperty("http.nonProxyHosts", "localhost|127.*");
        try {
            a.findViewById(R.id.ivhistory).performClick();
            a.getSupportFragmentManager().executePendingTransactions();
            a.onBackPressed();
            a.getSupportFragmentManager().executePendingTransactions();
            // The test passes once the failure has been logged under the tag "error" after the
            // screen was left, and nothing was thrown along the way.
            StubServers.until(() -> ShadowLog.getLogsForTag("error").size() > 0);
        } finally {
            // Restores the base URL and the empty proxy exemption that StubServers.start set, so
            // later tests reach the stub server again.
            RetrofitBuilder.Companion.getInstance().setBASE_URL("https://pubmed.example/");
            System.setProperty("http.nonProxyHosts", "");
        }
    }

    /**
     * Expands row 0, taps play and idles so the dialog or speech can start, then returns the
     * shadow of the TextToSpeech owned by the SearchFragment in flFragment.
     */
    private static ShadowTextToSpeech expandFirstAndPlay(MainActivity a, RecyclerView rv) {
        row(rv, 0, R.id.llCellJournal).performClick();
        row(rv, 0, R.id.ivPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(((SearchFragment) a.getSupportFragmentManager().findFragmentById(R.id.flFragment)).getTextToSpeech());
    }

    @Test
    public void readingAloudAsksForASubscriptionThatTheUnpaidStoreNeverGrants() throws Exception {
        signIn();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = search(a, "cell");
        ShadowTextToSpeech tts = expandFirstAndPlay(a, rv);
        // Without a subscription, play opens the subscription dialog instead of speaking.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Choosing the one-month plan closes the dialog, yet nothing is spoken and the subscribed
        // preference stays false.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlOneMonth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(tts.getSpokenTextList().isEmpty());
        assertFalse(PreferenceUtil.getIsSubscribedFromPref(app()));
        // A subscription the store holds but whose signature does not verify grants nothing either.
        BillingClient.testOwnedPurchases.add(new Purchase("{\"productId\":\"subscription_one_month\"}", "c2ln"));
        try {
            row(rv, 0, R.id.ivPlay).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.rlOneMonth).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // With an owned purchase that fails verification, choosing the plan ends in this toast
            // and still records no subscription.
            assertEquals("Something went wrong!...", ShadowToast.getTextOfLatestToast());
            assertTrue(tts.getSpokenTextList().isEmpty());
            assertFalse(PreferenceUtil.getIsSubscribedFromPref(app()));
        } finally {
            // Clearing the owned purchases keeps later tests starting with a store that holds
            // nothing.
            BillingClient.testOwnedPurchases.clear();
        }
    }

    @Test
    public void subscribedReadsTheAbstractAloudAndASecondTapStops() throws Exception {
        signIn();
        PreferenceUtil.setIsSubscribedToPref(app(), true);   // what a verified purchase records
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = search(a, "memory decline");
        ShadowTextToSpeech tts = expandFirstAndPlay(a, rv);
        // The speech is the same abstract text the expanded row shows.
        assertEquals(text(rv, 0, R.id.tvAbstract), tts.getLastSpokenText());
        // isPlaying on the shared ConstantValue list marks the item being read; the second tap
        // stops the speech and clears the flag.
        assertTrue(ConstantValue.INSTANCE.getArrOfModelJournal().get(0).isPlaying());
        row(rv, 0, R.id.ivPlay).performClick();
        assertTrue(tts.isStopped());
        assertFalse(ConstantValue.INSTANCE.getArrOfModelJournal().get(0).isPlaying());
    }

    /**
     * Builds a search reply with TotalRecords and n results numbered from `from`, with a comma
     * only between items; page(60, 51, 10) gives ids 51 to 60 titled "Paper 51" to "Paper 60", and
     * n = 0 gives an empty results array.
     */
    private static String page(int total, int from, int n) {
        StringBuilder sb = new StringBuilder("{\"TotalRecords\":" + total + ",\"results\":[");
        for (int i = from; i < from + n; i++)
            sb.append(i > from ? "," : "").append("{\"Id\":\"").append(i).append("\",\"Title\":\"Paper ").append(i).append("\",\"Authors\":[],\"Journal\":{}}");
        return sb.append("]}").toString();
    }

    /**
     * Going back to the top first means the smooth scroll always travels to the last item, even if
     * the list was already at its end.
     */
    private static void scrollToEnd(RecyclerView rv) {
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
    }

    @Test
    public void pagingLoadsTheNextPageAtTheEndRetriesAnEmptyOneAndStopsAfterTheLast() throws Exception {
        // Three replies are queued in order: the first 50 of 60 records, an empty second page,
        // then the last 10.
        MockWebServer server = served(page(60, 1, 50), page(60, 51, 0), page(60, 51, 10));
        try {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            ConstantValue.INSTANCE.setBASE_URL(server.url("/pubmed/").toString());
            RecyclerView rv = search(a, "paper");
            SearchFragment f = (SearchFragment) a.getSupportFragmentManager().findFragmentById(R.id.flFragment);
            // 60 records at 50 rows a page round up to 2 pages.
            assertEquals(2, f.getTotalPage());
            assertEquals(66, rv.getAdapter().getItemCount());   // 50 results and an ad slot after every second
            scrollToEnd(rv);
            // The empty reply leaves pageNo at 1 and the list unchanged, so page 2 can be asked
            // for again.
            StubServers.until(() -> server.getRequestCount() == 2 && f.getPageNo() == 1);
            assertEquals(66, rv.getAdapter().getItemCount());
            scrollToEnd(rv);
            // The retry returns the last 10 results, taking the list from 66 to 79 items.
            StubServers.until(() -> rv.getAdapter().getItemCount() == 79);
            // The title shows the count of the last page loaded, 10, not the 60 in total.
            assertEquals("paper (10) ", title(a));
            // Index 78 is the last entry, so the new results were appended at the end of the
            // shared list.
            assertEquals("Paper 60", ConstantValue.INSTANCE.getArrOfModelJournal().get(78).getJournalArticleTitle());
            scrollToEnd(rv);
            // Scrolling after the last page moves pageNo to 3, beyond the 2 pages, and no fourth
            // request is sent.
            StubServers.until(() -> f.getPageNo() == 3);
            assertEquals(3, server.getRequestCount());
            // takeRequest returns requests in the order sent: page 1, the empty page 2, then page
            // 2 again, each with the query and 50 rows.
            for (String p : new String[] {"Page=1", "Page=2", "Page=2"}) {
                String body = server.takeRequest().getBody().readUtf8();
                assertTrue(body, body.contains(p) && body.contains("Query=paper") && body.contains("Rows=50"));
            }
        } finally {
            // Clears the localhost exemption that served set.
            System.setProperty("http.nonProxyHosts", "");
            server.shutdown();
        }
    }

    /** A MockWebServer answering the search service with these replies, one a request. */
    private static MockWebServer served(String... bodies) throws Exception {
        // Replies are given one per request in the order given; the exemption lets the app reach
        // this localhost server without the stub proxy, and the caller must reset it and shut the
        // server down.
        MockWebServer server = new MockWebServer();
        for (String body : bodies) server.enqueue(new MockResponse().setBody(body));
        server.start();
        System.setProperty("http.nonProxyHosts", "localhost|127.*");
        return server;
    }

    private static SearchFragment shown(MainActivity a) { return (SearchFragment) a.getSupportFragmentManager().findFragmentById(R.id.flFragment); }

    @Test
    public void aFlingAtTheEndAsksForTheNextPageOnceInsertsItsRowsAndOfflineAsksNothing() throws Exception {
        // 150 records make three full pages of 50.
        MockWebServer server = served(page(150, 1, 50), page(150, 51, 50), page(150, 101, 50));
        try {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            ConstantValue.INSTANCE.setBASE_URL(server.url("/pubmed/").toString());
            RecyclerView rv = search(a, "paper");
            List<Integer> inserted = new ArrayList<>();
            rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override public void onItemRangeInserted(int start, int count) { inserted.addAll(Arrays.asList(start, count)); }
            });
            // Jumping near the end of the first page (66 items) and idling before the fling means
            // the fling hits the end of the list.
            rv.scrollToPosition(65);
            shadowOf(Looper.getMainLooper()).idle();
            rv.fling(0, 8000);
            // 132 items is the 66 of page 1 plus 66 for the 50 results of page 2.
            StubServers.until(() -> rv.getAdapter().getItemCount() == 132 && shown(a).getPageNo() == 2);
            // A further second of idling gives any repeated request from the same fling time to
            // show up in the count.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            assertEquals(2, server.getRequestCount());
            // Page 2 arrived as a single insert of 66 items starting at 66, not a full refresh.
            assertEquals(Arrays.asList(66, 66), inserted);
            // A null active network makes the app treat the device as offline.
            shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            rv.scrollToPosition(131);
            shadowOf(Looper.getMainLooper()).idle();
            rv.fling(0, 8000);
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            // Offline, a fling at the end only shows a toast: pageNo stays 2 and the progress bar
            // is hidden.
            assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
            assertEquals(2, shown(a).getPageNo());
            assertFalse(a.findViewById(R.id.progressBar).isShown());
        } finally {
            System.setProperty("http.nonProxyHosts", "");
            server.shutdown();
        }
    }

    @Test
    public void backToTheResultsAfterTheActivityIsRecreatedStillPages() throws Exception {
        MockWebServer server = served(page(60, 1, 50), page(60, 51, 10));
        try {
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
            ConstantValue.INSTANCE.setBASE_URL(server.url("/pubmed/").toString());
            search(c.get(), "paper");
            // recreate destroys the activity and builds a new one; selecting the Home tab brings
            // the results back.
            MainActivity a = c.recreate().get();
            ((BottomNavigationView) a.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.iHome);
            RecyclerView rv = list(a, R.id.rvJournals);
            // The rebuilt list still holds page 1, and scrolling to the end still loads page 2,
            // taking it to 79 items.
            assertEquals(66, rv.getAdapter().getItemCount());
            scrollToEnd(rv);
            StubServers.until(() -> rv.getAdapter().getItemCount() == 79);
        } finally {
            System.setProperty("http.nonProxyHosts", "");
            server.shutdown();
        }
    }

    /**
     * Unlike search, this does not wait for results; running the transaction puts the
     * SearchFragment in flFragment at once so the test can call it directly.
     */
    private static SearchFragment open(MainActivity a, String keyword) throws Exception {
        homeReady();
        ((TextView) a.findViewById(R.id.etSearch)).setText(keyword);
        a.findViewById(R.id.llSearch).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        return shown(a);
    }

    @Test
    public void journalsLoadedOneByOneAreListed() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Going offline before opening keeps the search from fetching, so the list only gets what
        // the test feeds in.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SearchFragment f = open(a, "cell");
        for (String id : new String[] {"1", "2"}) {
            ModelJournal j = new ModelJournal();
            j.setJournalId(id);
            j.setJournalArticleTitle("Paper " + id);
            // Each journal is handed to the fragment with setModelJournal, followed by a citation
            // count, one after the other.
            f.setModelJournal(j);
            f.setCitation("5");
        }
        RecyclerView rv = list(a, R.id.rvJournals);
        // Two journals fed this way give exactly two rows, the last titled "Paper 2".
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Paper 2", text(rv, 1, R.id.tvTitle));
    }

    @Test
    public void leavingTheResultsShutsTheirSpeechDownAndALateFirstPageIsHarmless() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        SearchFragment f = open(a, "memory");
        // Back leaves the results before the "memory" reply arrives.
        a.onBackPressed();
        a.getSupportFragmentManager().executePendingTransactions();
        // The late reply still fills the shared list (4 entries, the count the adapter showed for
        // three results) without a crash, and the speech engine was shut down on leaving.
        StubServers.until(() -> ConstantValue.INSTANCE.getArrOfModelJournal().size() == 4);
        assertTrue(shadowOf(f.getTextToSpeech()).isShutdown());
    }

    @Test
    public void historyTableKeepsNamesNewestFirstMatchesPartsAndDeletesExactNames() {
        DBHelper db = new DBHelper(app());
        // The empty name is not stored, so only two names remain, newest first.
        for (String n : new String[] {"Cancer", "", "heart"}) db.insertHistory(n);
        assertEquals(Arrays.asList("heart", "Cancer"), db.getHistory());
        // isHistory matches part of a stored name in a different case: "canc" finds "Cancer".
        assertTrue(db.isHistory("canc"));
        assertFalse(db.isHistory("lung"));
        // deleteHistory only removes an exact, case-matching name, so "cancer" removes nothing and
        // "Cancer" removes the entry.
        db.deleteHistory("cancer");
        assertEquals(2, db.getHistory().size());
        db.deleteHistory("Cancer");
        assertEquals(Arrays.asList("heart"), db.getHistory());
    }

    @Test
    public void anUpgradedDatabaseStillKeepsHistory() {
        DBHelper db = new DBHelper(app());
        // Calls onUpgrade directly from version 1 to 2 on the live database; inserting and reading
        // history afterwards shows the table still works.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        db.insertHistory("heart");
        assertEquals(Arrays.asList("heart"), db.getHistory());
    }

    @Test
    public void searchReadsAResultWithoutAuthorsOrJournalAndReportsABodyThatIsNotJson() throws Exception {
        // The first reply has a result without Authors or Journal; the second is plain text, not
        // JSON.
        MockWebServer server = served("{\"TotalRecords\":1,\"results\":[{\"Id\":\"1\",\"Title\":\"Bare\"}]}", "Service Unavailable");
        try {
            ConstantValue.INSTANCE.setBASE_URL(server.url("/pubmed/").toString());
            List<ModelArrayOfJournal> pages = new ArrayList<>();
            // The search call is made directly, with a callback that collects each page.
            ApiInterface.INSTANCE.getJournalByPage(app(), "bare", "1", pages::add);
            StubServers.until(() -> pages.size() == 1);
            assertEquals("Bare", pages.get(0).getArrOfJournal().get(0).getJournalArticleTitle());
            ApiInterface.INSTANCE.getJournalByPage(app(), "bare", "2", pages::add);
            // The callback still runs for the body that is not JSON, so pages reaches 2, and the
            // failure is shown as a toast.
            StubServers.until(() -> pages.size() == 2);
            assertEquals("Something wrong, Please try again", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("http.nonProxyHosts", "");
            server.shutdown();
        }
    }

    /**
     * The publication date is set on the nested Journal and the article date on the journal
     * itself.
     */
    private static ModelJournal journal(String pubDate, String articleDate) {
        ModelJournal j = new ModelJournal();
        j.getJournal().setJournalPubDate(pubDate);
        j.setJournalArticleDate(articleDate);
        return j;
    }

    @Test
    public void datesShowFromPubDateOrArticleDateWithTheDayName() {
        // The adapter gets null, an empty list and a new fragment, since only its date methods and
        // one bind are used.
        ExpandCollapseJournalAdapter ad = new ExpandCollapseJournalAdapter(app(), null, new ArrayList<>(), new SearchFragment(), new DBHelper(app()));
        // A full timestamp publication date gives the year, the three-letter month and the
        // two-digit day run together; getValidDate gives day-month-year with two digits each.
        assertEquals("2023Nov02", ad.getDate(journal("2023-11-02T00:00:00", "")));
        assertEquals("02-11-23", ad.getValidDate(journal("2023-11-02T00:00:00", "")));
        assertEquals("HeHe2023", ad.getDate(journal("2023", "")));
        // A publication date of the text "null" falls back to the article date; an article date
        // without a time part gives a single space, and a year with a month name gives an empty
        // string.
        assertEquals("2022May22", ad.getDate(journal("null", "2022-05-22T10:00:00")));
        assertEquals(" ", ad.getDate(journal("null", "2022-05-22")));
        assertEquals("", ad.getDate(journal("2023 Nov", "")));
        ModelJournal j = journal("2023-11-02T00:00:00", "");
        j.setJournalArticleTitle("T");
        ad.getArrOfJournals().add(j);
        ExpandCollapseJournalAdapter.CustomViewHolder h = ad.onCreateViewHolder(new FrameLayout(app()), 0);
        ad.onBindViewHolder(h, 0);
        // Binding a row shows the three-letter weekday of its publication date.
        assertEquals("Thu", h.getTvDayName().getText().toString());
    }
}
