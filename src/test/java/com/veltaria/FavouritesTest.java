/*
 * Robolectric tests for a logged-in reader's Favorites and My Articles lists, downloading an
 * article's PDF into the PDF box, and the DOI page, all reached from Home search results. Most
 * tests log in a fresh user, search, and tap a row's star or article icon, then wait for the
 * icon's tint: orange for on, white for off. onServer() reads the stored lists back through the
 * app's own Retrofit endpoints to confirm what the taps changed. Some tests point the article
 * search at a local MockWebServer to replay failing or delayed replies; the proxy exemption that
 * sets is reset after each test.
 */
package com.veltaria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.example.ibc.retrofit.ApiEndpointInterface;
import com.example.ibc.retrofit.RetrofitBuilder;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity;
import com.veltaria.activity.CreateAccountActivity;
import com.veltaria.activity.MainActivity;
import com.veltaria.constants.ConstantValue;
import com.veltaria.fragments.ArticleFragment;
import com.veltaria.fragments.DOIFragment;
import com.veltaria.fragments.FavoriteFragment;
import com.veltaria.fragments.SearchFragment;
import com.veltaria.model.getPdfBox.PdxboxFavoritesItem;
import com.veltaria.model.sent.SendGetPdfResponse;
import com.veltaria.model.sent.SendHistoryResponse;
import com.veltaria.utils.SessionManagement;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Favourites, My Articles, an article's PDF and the DOI page, from search results, logged in. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    @BeforeClass
    public static void server() throws Exception { StubServers.start(); }

    private String user;
    private MainActivity main;

    /**
     * The same Retrofit endpoints the app calls, used to set and read server state directly around
     * the UI actions.
     */
    private static ApiEndpointInterface api() { return RetrofitBuilder.Companion.getInstance().getRetrofit(); }

    /** Registers a new user at the server, logs in through CreateAccountActivity and opens the MainActivity it starts. */
    private void login() throws Exception {
        // nanoTime keeps each address, and so each user's lists, separate from every other test's.
        String email = "fav" + System.nanoTime() + "@example.org";
        user = StubServers.newUser(email, "Ada", "Lovelace");
        main = StubServers.logIn(email);
    }

    /** Searches from Home and waits until the result rows are bound and their stars coloured. */
    private void search(String word) throws Exception {
        ((EditText) main.findViewById(R.id.etSearch)).setText(word);
        main.findViewById(R.id.llSearch).performClick();
        // Waiting for both the search screen and a tinted first row means the rows are bound with
        // their state before any icon is tapped.
        StubServers.until(() -> shown() instanceof SearchFragment && coloured(R.id.rvJournals, 0));
    }

    private Fragment shown() { return main.getSupportFragmentManager().findFragmentById(R.id.flFragment); }

    /**
     * Returns null while the row has no view holder yet, so the until() conditions keep polling
     * instead of throwing.
     */
    private View cell(int list, int row, int id) {
        RecyclerView.ViewHolder h = ((RecyclerView) main.findViewById(list)).findViewHolderForAdapterPosition(row);
        return h == null ? null : h.itemView.findViewById(id);
    }

    /**
     * True only once both the article icon and the favourite icon of that row carry a tint.
     */
    private boolean coloured(int list, int row) {
        View v = cell(list, row, R.id.ivArticle);
        return v != null && ((ImageView) v).getColorFilter() != null && ((ImageView) cell(list, row, R.id.ivFavorite)).getColorFilter() != null;
    }

    /**
     * Builds the filter the icon would have in that colour (resolved from the activity, SRC_ATOP)
     * and compares it with the icon's current filter; that equality is the on or off test.
     */
    private boolean is(int list, int row, int icon, int color) {
        PorterDuffColorFilter f = new PorterDuffColorFilter(main.getColor(color), PorterDuff.Mode.SRC_ATOP);
        return f.equals(((ImageView) cell(list, row, icon)).getColorFilter());
    }

    /**
     * Clicks the icon, then waits until it shows the given colour, which is the tap's visible
     * result.
     */
    private void toggle(int list, int row, int icon, int color) throws Exception {
        cell(list, row, icon).performClick();
        StubServers.until(() -> is(list, row, icon, color));
    }

    private void tab(int item) { ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(item); }

    private String text(int id) { return ((TextView) main.findViewById(id)).getText().toString(); }

    private String title(int list, int row) { return ((TextView) cell(list, row, R.id.tvTitle)).getText().toString(); }

    /** Opens My Articles and waits for its list (or its "no articles" text). */
    private void myArticles() throws Exception {
        tab(R.id.iArticle);
        // Either outcome counts as loaded: an empty list shows the no-articles text, and a
        // non-empty one tints its first row.
        StubServers.until(() -> shown() instanceof ArticleFragment && shown().getView() != null
                && (main.findViewById(R.id.txt_no_articles).getVisibility() == View.VISIBLE || coloured(R.id.rvJounals, 0)));
    }

    /** Opens Favorites from the drawer's first row. */
    private void favourites() {
        // Opens the drawer first so the menu rows are laid out before row 0, Favorites, is
        // clicked.
        main.getFullView().openDrawer(android.view.Gravity.START);
        ((RecyclerView) main.findViewById(R.id.rvMenu)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlCellMenu).performClick();
    }

    /** Stores these ids in the user's list of that type on the server. */
    private void listed(String type, String... ids) throws Exception {
        // Writes the list on the server directly, under the same source name that onServer()
        // reads, bypassing the UI.
        api().uploadHistory(user, new SendHistoryResponse("PubMed", type, List.of(ids))).execute();
    }

    /** Answers the app's article search (ConstantValue.BASE_URL) with these replies, one a request. */
    private static MockWebServer searchAnswers(MockResponse... replies) throws Exception {
        // Replies are served in the order they were queued, one per request.
        MockWebServer server = new MockWebServer();
        for (MockResponse r : replies) server.enqueue(r);
        server.start();
        // Lets requests to the local server bypass any JVM proxy; proxyAll() clears this after the
        // test.
        System.setProperty("http.nonProxyHosts", "localhost|127.*");
        // Changes the app's search base URL to the mock server for the rest of the test.
        ConstantValue.INSTANCE.setBASE_URL(server.url("/pubmed/").toString());
        return server;
    }

    @After
    public void proxyAll() { System.setProperty("http.nonProxyHosts", ""); }

    /**
     * Flattens every favourite group into one list of either the stored values or the file names,
     * for example ["90000005"] for Favorites after the first test's taps.
     */
    private List<String> onServer(String type, boolean fileNames) throws Exception {
        List<String> out = new ArrayList<>();
        for (PdxboxFavoritesItem f : api().getPdfBoxPdf(user, new SendGetPdfResponse(type, "PubMed")).execute().body().getFavorites())
            f.getFavoriteValues().forEach(v -> out.add(fileNames ? v.getFileName() : v.getFavoriteValue()));
        return out;
    }

    @Test
    public void starTogglesFavouritesAndDrawerRowListsThem() throws Exception {
        login();
        search("memory");
        toggle(R.id.rvJournals, 0, R.id.ivFavorite, R.color.colorOrange);      // empty list: added
        toggle(R.id.rvJournals, 1, R.id.ivFavorite, R.color.colorOrange);      // not in the list: added
        // The row's second favourite icon follows the first, and either icon toggles the same
        // entry, as row 0 shows next.
        assertTrue(is(R.id.rvJournals, 1, R.id.ivExFavorite, R.color.colorOrange));
        toggle(R.id.rvJournals, 0, R.id.ivExFavorite, R.color.colorWhite);     // in the list: removed
        // Only row 1's id is left on the server.
        assertEquals(List.of("90000005"), onServer("Favorites", false));

        main.getFullView().openDrawer(android.view.Gravity.START);
        ((RecyclerView) main.findViewById(R.id.rvMenu)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlCellMenu).performClick();
        // Favorites looks up the stored ids itself; waiting for its first row to be tinted means
        // the list is bound.
        StubServers.until(() -> shown() instanceof FavoriteFragment && coloured(R.id.rvJounals, 0));
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rvJounals)).getAdapter().getItemCount());
        assertEquals("Memory decline and amyloid load in an Alzheimer model", title(R.id.rvJounals, 0));
        assertTrue(is(R.id.rvJounals, 0, R.id.ivFavorite, R.color.colorOrange));
        cell(R.id.rvJounals, 0, R.id.ivShare).performClick();
        // Share starts a chooser; the share intent is inside it as EXTRA_INTENT, and its text is
        // the article link built from the id.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.ncbi.nlm.nih.gov/pubmed/90000005", share.getStringExtra(Intent.EXTRA_TEXT));
        toggle(R.id.rvJounals, 0, R.id.ivFavorite, R.color.colorWhite);
        assertEquals(List.of(), onServer("Favorites", false));
    }

    @Test
    public void myArticlesListsToggledArticlesWithSumsAndTakesAProfilePicture() throws Exception {
        login();
        search("memory");
        toggle(R.id.rvJournals, 0, R.id.ivArticle, R.color.colorOrange);
        toggle(R.id.rvJournals, 1, R.id.ivExArticle, R.color.colorOrange);
        myArticles();
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.rvJounals)).getAdapter().getItemCount());
        assertEquals("10.53", text(R.id.tvIFFactorCountValue));      // 4.86 + 5.67
        assertEquals("152", text(R.id.tvCitationFactorCountValue));  // 64 + 88

        // A 4 by 4 PNG written to the cache is the image the picker returns.
        File png = new File(main.getCacheDir(), "me.png");
        try (FileOutputStream os = new FileOutputStream(png)) { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os); }
        main.findViewById(R.id.ll_image_upload).performClick();
        // The upload tap starts the picker for a result, and the picker in turn asks the system
        // for content; the two results are then passed back by hand, innermost first.
        ShadowActivity.IntentForResult toPicker = shadowOf(main).getNextStartedActivityForResult();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, toPicker.intent).setup().get();
        ShadowActivity.IntentForResult toSystem = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, toSystem.intent.getAction());
        shadowOf(picker).receiveResult(toSystem.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        shadowOf(main).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The upload finishes asynchronously, after which the Image list holds exactly one file
        // name.
        StubServers.until(() -> "Upload Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, onServer("Image", true).size());

        // Leaving and reopening My Articles makes it load the picture from the server again.
        tab(R.id.iHome);
        myArticles();
        StubServers.until(() -> ((ImageView) main.findViewById(R.id.image_pic)).getDrawable() != null);
    }

    @Test
    public void myArticlesSumsSkipAMissingCitationAndItsStarRemoves() throws Exception {
        login();
        search("walking");   // impact factor 2.48, no Citation
        toggle(R.id.rvJournals, 0, R.id.ivArticle, R.color.colorOrange);
        myArticles();
        assertEquals("2.48", text(R.id.tvIFFactorCountValue));
        // The single article has no citation, so the citation sum stays 0 rather than failing.
        assertEquals("0", text(R.id.tvCitationFactorCountValue));
        toggle(R.id.rvJounals, 0, R.id.ivArticle, R.color.colorWhite);
        tab(R.id.iHome);
        myArticles();
        // Removing the only article leaves the list empty on the next visit.
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_no_articles).getVisibility());
    }

    @Test
    public void pdfDownloadsIntoFilesFolderAndIsUploadedToPdfBoxOnce() throws Exception {
        login();
        search("memory");
        // Tapping the row expands it to show its PDF and go-to-article actions.
        cell(R.id.rvJournals, 0, R.id.llCellJournal).performClick();
        StubServers.until(() -> cell(R.id.rvJournals, 0, R.id.rlPDFDownload).isShown());
        // The expected file in the app's files folder; it is deleted first, so only this download
        // can make its length non-zero.
        File pdf = new File(main.getExternalFilesDir("Veltaria"), "Dune P,2023.pdf");
        pdf.delete();
        cell(R.id.rvJournals, 0, R.id.rlPDFDownload).performClick();
        StubServers.until(() -> "Download Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pdf.length() > 0);
        // The PDF box upload follows the download; a failed read counts as not yet.
        StubServers.until(() -> { try { return onServer("PDFBox", true).equals(List.of("Dune P,2023.pdf")); } catch (Exception e) { return false; } });

        cell(R.id.rvJournals, 0, R.id.rlPDFDownload).performClick();   // already listed: not uploaded again
        // The second tap logs "Already in server" under the tag response, and the PDF box still
        // holds one entry.
        StubServers.until(() -> ShadowLog.getLogsForTag("response").stream().anyMatch(l -> l.msg.equals("Already in server")));
        assertEquals(List.of("Dune P,2023.pdf"), onServer("PDFBox", true));
    }

    @Test
    public void aPdfDownloadStillReachesThePdfBoxWhenTheResultsAreLeftAtOnce() throws Exception {
        login();
        search("memory");
        cell(R.id.rvJournals, 0, R.id.llCellJournal).performClick();
        StubServers.until(() -> cell(R.id.rvJournals, 0, R.id.rlPDFDownload).isShown());
        cell(R.id.rvJournals, 0, R.id.rlPDFDownload).performClick();
        main.onBackPressed();   // back to Home before the file comes
        // The upload must still happen even though the results screen is gone.
        StubServers.until(() -> { try { return onServer("PDFBox", true).equals(List.of("Dune P,2023.pdf")); } catch (Exception e) { return false; } });
    }

    @Test
    public void goToArticleOpensTheDoiAndHandsAPdfLinkToDownloadManager() throws Exception {
        login();
        search("memory");
        cell(R.id.rvJournals, 0, R.id.llCellJournal).performClick();
        StubServers.until(() -> cell(R.id.rvJournals, 0, R.id.llGoToArticle).isShown());
        cell(R.id.rvJournals, 0, R.id.llGoToArticle).performClick();
        StubServers.until(() -> shown() instanceof DOIFragment && shown().getView() != null);
        WebView web = main.findViewById(R.id.webView);
        // The DOI page loads the article's DOI link into the web view.
        assertEquals("http://dx.doi.org/10.5555/stub.0002", shadowOf(web).getLastLoadedUrl());

        // Storage permission is granted so the download listener goes ahead without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String url = "https://www.ncbi.nlm.nih.gov/pmc/articles/PMC9000002/pdf/article.pdf";
        // Simulates the web view reporting a PDF link for download.
        shadowOf(web).getDownloadListener().onDownloadStart(url, "Mozilla", "", "application/pdf", 10);
        ShadowDownloadManager dm = shadowOf((DownloadManager) main.getSystemService(Activity.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());   // the fragment's own, once
        DownloadManager.Request mine = dm.getRequest(0);   // ids count from 0
        assertEquals(url, shadowOf(mine).getUri().toString());
        // The destination is the files folder under the article's name, with no extension.
        assertEquals(new File(main.getExternalFilesDir("Veltaria"), "Dune P,2023").getPath(), shadowOf(mine).getDestination().getPath());
    }

    @Test
    public void favouritesOutliveAFailingSearchAndListAnArticleWithoutAuthorsOrJournal() throws Exception {
        login();
        // The stored favourite "1" is looked up through the mock search on each visit.
        listed("Favorites", "1");
        try (MockWebServer search = searchAnswers(new MockResponse().setResponseCode(502).setBody("Bad Gateway"),
                new MockResponse().setBody("{\"results\":[{\"Id\":\"1\",\"Title\":\"Paper 1\"}]}"))) {
            // The first visit gets the 502 reply; the test waits for that request and for the
            // dialog to close, then leaves, to show the failure ends nothing.
            favourites();
            StubServers.until(() -> search.getRequestCount() == 1);
            StubServers.untilNoDialog();
            main.onBackPressed();
            StubServers.untilNoDialog();
            // The second visit gets a result with only Id and Title, with no authors or journal,
            // which must still bind.
            favourites();
            StubServers.until(() -> shown() instanceof FavoriteFragment && coloured(R.id.rvJounals, 0));
            assertEquals("Paper 1", title(R.id.rvJounals, 0));
        }
    }

    @Test
    public void myArticlesOutliveAFailingSearchAndSumsSkipNullFactorsAndCitations() throws Exception {
        login();
        listed("MyArticles", "1", "2");
        // Paper 1 has a null impact factor and a null citation count; Paper 2 has 2.5 and 3.
        try (MockWebServer search = searchAnswers(new MockResponse().setResponseCode(502).setBody("Bad Gateway"),
                new MockResponse().setBody("{\"results\":[{\"Id\":\"1\",\"Title\":\"Paper 1\",\"Authors\":[],\"Journal\":{\"ImpactFactor\":null},"
                        + "\"Citation\":{\"TimesCited\":null}},{\"Id\":\"2\",\"Title\":\"Paper 2\",\"Authors\":[],\"Journal\":{\"ImpactFactor\":2.5},\"Citation\":{\"TimesCited\":3}}]}"))) {
            tab(R.id.iArticle);
            StubServers.until(() -> search.getRequestCount() == 1);
            StubServers.untilNoDialog();
            tab(R.id.iHome);
            StubServers.untilNoDialog();
            myArticles();
            // The nulls are skipped, so the sums come from Paper 2 alone: 2.5 shown as 2.50, and 3
            // citations.
            assertEquals("2.50", text(R.id.tvIFFactorCountValue));
            assertEquals("3", text(R.id.tvCitationFactorCountValue));
        }
    }

    @Test
    public void leavingMyArticlesOrFavouritesBeforeTheirRepliesCrashesNothing() throws Exception {
        login();
        listed("MyArticles", "90000005");
        listed("Favorites", "90000005");
        search("memory");
        tab(R.id.iArticle);
        // Runs the tab's transaction now, so My Articles has started before the tab changes back.
        main.getSupportFragmentManager().executePendingTransactions();
        tab(R.id.iHome);   // left before its list came
        // Waits until something is logged under the tag postdata, taken here as the sign that the
        // list request went out.
        StubServers.until(() -> !ShadowLog.getLogsForTag("postdata").isEmpty());
        // Any uncaught exception on any thread is stored in crash[0] instead of ending the run;
        // the previous handler is put back in finally.
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        // Each search reply is held back for one second, so both answers arrive after their
        // screens have been left.
        MockResponse late = new MockResponse().setBody("{\"results\":[]}").setHeadersDelay(1, TimeUnit.SECONDS);
        try (MockWebServer search = searchAnswers(late, late)) {
            tab(R.id.iArticle);
            StubServers.until(() -> search.getRequestCount() == 1);
            tab(R.id.iHome);   // back to the search, which drops My Articles
            favourites();
            StubServers.until(() -> search.getRequestCount() == 2);
            main.onBackPressed();
            StubServers.until(() -> shown() instanceof SearchFragment);
            // Leaves time for both delayed replies to arrive and be handled after the screens are
            // gone.
            Thread.sleep(2000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
        assertNull(crash[0]);
    }

    @Test
    public void favouritesStillHaveTheirSpeechEngineAfterThePhoneReturnsToThem() throws Exception {
        // Logs in by writing the user into the session directly, without going through the login
        // screen.
        user = StubServers.newUser("fav" + System.nanoTime() + "@example.org", "Ada", "Lovelace");
        new SessionManagement(RuntimeEnvironment.getApplication()).Save_user_id(user, "Ada");
        ActivityController<MainActivity> phone = Robolectric.buildActivity(MainActivity.class).setup();
        main = phone.get();
        StubServers.untilNoDialog();
        favourites();
        StubServers.until(() -> shown() instanceof FavoriteFragment && shown().getView() != null);
        // Sends the activity to the background and back; the Favorites fragment's TextToSpeech
        // must not be shut down by this.
        phone.pause().stop().restart().start().resume();
        assertFalse(shadowOf(((FavoriteFragment) shown()).getTextToSpeech()).isShutdown());
    }
}
