/*
 * Drives the News tab of MainActivity under Robolectric and checks journal listing, feed parsing
 * and article viewing. StubServers is started once for the class, and each test begins in newsTab
 * with the News item selected. tap scrolls a RecyclerView row into view and clicks a child, and
 * open taps a journal row and waits for its feed list. openServed also points the http.proxyPort
 * system property at a MockWebServer, so the chosen journal's http feed fetches receive queued
 * replies. feedScreen builds FeedListingActivity on its own and returns its feed list the same
 * way.
 */
package com.veltaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veltaria.activity.FeedListingActivity;
import com.veltaria.activity.MainActivity;
import com.veltaria.adapter.FeedAdapter;
import com.veltaria.adapter.NewsAdapter;
import com.veltaria.constants.ConstantValue;
import com.veltaria.model.ModelFeed;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * openServed depends on these rows: the MockWebServer sees each of their fetches as a proxy
     * request line that carries the full http feed URL.
     */
    private static final int IMMUNOLOGY = 1, MEDICINE = 2; // rows whose feeds are plain http
    private MainActivity app;

    @BeforeClass
    public static void server() throws Exception { StubServers.start(); }

    @Before
    public void newsTab() {
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) app.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.iRnews);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scrolling first gives the row a bound view holder, since findViewHolderForAdapterPosition
     * returns null for rows that are not laid out. The first idle runs that layout, and the second
     * lets the click's posted work finish before the caller looks at the screen.
     */
    private void tap(int list, int row, int id) {
        RecyclerView rv = app.findViewById(list);
        rv.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the journal row's category view, then waits until rvNotesList exists and has an
     * adapter. The adapter's list is returned as built, so callers also see rows the app inserts,
     * such as the empty-titled one after six items.
     */
    private List<ModelFeed> open(int journal) throws Exception {
        tap(R.id.rvNews, journal, R.id.clCategory);
        StubServers.until(() -> app.findViewById(R.id.rvNotesList) != null
                && ((RecyclerView) app.findViewById(R.id.rvNotesList)).getAdapter() != null);
        return ((FeedAdapter) ((RecyclerView) app.findViewById(R.id.rvNotesList)).getAdapter()).getArrOfFeed();
    }

    /** Opens the journal with its feed answered by a MockWebServer standing as the http proxy; one reply a fetch. */
    private List<ModelFeed> openServed(int journal, String url, String... replies) throws Exception {
        // Saved so the finally block restores it whether or not the assertions pass.
        String port = System.getProperty("http.proxyPort");
        try (MockWebServer feed = new MockWebServer()) {
            for (String r : replies) feed.enqueue(new MockResponse().setBody(r));
            feed.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
            System.setProperty("http.proxyPort", String.valueOf(feed.getPort()));
            List<ModelFeed> items = open(journal);
            // Each queued reply must be used exactly once: with two replies, the count shows the
            // feed was fetched twice. Each request line must be the proxy form, GET followed by
            // the full feed URL.
            assertEquals(replies.length, feed.getRequestCount());
            for (String ignored : replies) assertEquals("GET " + url + " HTTP/1.1", feed.takeRequest().getRequestLine());
            return items;
        } finally {
            System.setProperty("http.proxyPort", port);
            // Back leaves the feed list, so the next openServed call starts again from the journal
            // list.
            app.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<String> titles(List<ModelFeed> items) {
        List<String> t = new ArrayList<>();
        for (ModelFeed f : items) t.add(f.getTitle());
        return t;
    }

    private static String rdf(int n) {
        StringBuilder s = new StringBuilder("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns=\"http://purl.org/rss/1.0/\">"
                + "<channel rdf:about=\"x\"><title>Journal</title></channel>");
        for (int i = 1; i <= n; i++)
            s.append("<item rdf:about=\"http://example.org/").append(i).append("\"><title>Paper ").append(i)
                    .append("</title><link>http://example.org/").append(i).append("</link></item>");
        return s.append("</rdf:RDF>").toString();
    }

    @Test
    public void newsTabListsJournalsAndAJournalsFeedListsItsTitlesUnderItsName() throws Exception {
        NewsAdapter journals = (NewsAdapter) ((RecyclerView) app.findViewById(R.id.rvNews)).getAdapter();
        assertEquals(32, journals.getItemCount());
        assertEquals("Nature Genetics", journals.getArrOfCategory().get(0).getCategory());
        // Row 0 is opened with plain open, so its feed is answered by the StubServers setup rather
        // than by a MockWebServer.
        assertEquals(Arrays.asList("A CRISPR screen finds repair genes in a synthetic genome",
                "Malaria parasite genes that resist a placeholder drug"), titles(open(0)));
        assertEquals("Nature Genetics", ((TextView) app.findViewById(R.id.tvFragmentTitle)).getText().toString());
    }

    @Test
    public void tappingAnItemLoadsItsLinkAndAPdfLinkGoesThroughTheViewerOnce() throws Exception {
        assertEquals("Tumour cell migration slows under a made-up kinase inhibitor", open(3).get(0).getTitle());
        // Tapping an item's title area opens the article WebView. The assertions below show that
        // the item's link is loaded as given and that the header switches to the journal's name.
        tap(R.id.rvNotesList, 0, R.id.rltTitle);
        WebView web = app.findViewById(R.id.webView);
        assertEquals("https://www.ncbi.nlm.nih.gov/pmc/articles/PMC9000001/pdf/", shadowOf(web).getLastLoadedUrl());
        assertEquals("Cell", ((TextView) app.findViewById(R.id.tvFragmentTitle)).getText().toString());
        WebViewClient client = shadowOf(web).getWebViewClient();
        String pdf = "https://www.ncbi.nlm.nih.gov/pmc/articles/PMC9000001/pdf/main.pdf";
        // The expected viewer URL carries the pdf address, encoded with Uri.encode, in its url
        // parameter. A .pdf link must be rewritten to it, and the override must return true to
        // show that it handled the load.
        String viewer = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(pdf);
        assertTrue(client.shouldOverrideUrlLoading(web, pdf));
        assertEquals(viewer, shadowOf(web).getLastLoadedUrl());
        // Feeding the viewer URL back in must leave the last loaded URL unchanged, so a viewer
        // address is never wrapped a second time.
        client.shouldOverrideUrlLoading(web, viewer);
        assertEquals(viewer, shadowOf(web).getLastLoadedUrl());
        // The storage permission is granted before the download listener fires with a PDF. The
        // DownloadManager shadow must then hold exactly one enqueued request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(web).getDownloadListener().onDownloadStart(pdf, "Mozilla", "", "application/pdf", 10);
        assertEquals(1, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void rdfListsOneItemOrManyWithAnAdSlotAfterSixAndAtomTakesAnEntrysFirstLink() throws Exception {
        String ni = "http://feeds.nature.com/ni/rss/current";
        // Eight RDF items come back as nine rows. An entry with an empty title, the ad slot,
        // follows the sixth item, and items 7 and 8 come after it.
        assertEquals(Arrays.asList("Paper 1", "Paper 2", "Paper 3", "Paper 4", "Paper 5", "Paper 6", "", "Paper 7", "Paper 8"),
                titles(openServed(IMMUNOLOGY, ni, rdf(8))));
        // A one-item RDF feed lists that item alone, with no ad slot, and keeps its link as the
        // web URL.
        List<ModelFeed> one = openServed(IMMUNOLOGY, ni, rdf(1));
        assertEquals(Arrays.asList("Paper 1"), titles(one));
        assertEquals("http://example.org/1", one.get(0).getWebUrl());
        // Entry A has two links. The first, plain link becomes the web URL, not the rel="related"
        // one.
        List<ModelFeed> atom = openServed(MEDICINE, "http://www.nature.com/nm/current_issue/rss/",
                "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Journal</title>"
                        + "<entry><title>A</title><link href=\"http://example.org/a\"/><link rel=\"related\" href=\"http://example.org/r\"/></entry>"
                        + "<entry><title>B</title><link href=\"http://example.org/b\"/></entry></feed>");
        assertEquals(Arrays.asList("A", "B"), titles(atom));
        assertEquals("http://example.org/a", atom.get(0).getWebUrl());
    }

    /**
     * The feed to load comes from ConstantValue's VALUE_RSS_FEED_URL, which must be set before
     * this is called. The list is returned once the adapter is attached.
     */
    private static List<ModelFeed> feedScreen() throws Exception {
        FeedListingActivity f = Robolectric.buildActivity(FeedListingActivity.class).setup().get();
        StubServers.until(() -> ((RecyclerView) f.findViewById(R.id.rvNotesList)).getAdapter() != null);
        return f.getArrOfFeeds();
    }

    @Test
    public void feedScreenListsItsFeedAndAnItemWithoutATitle() throws Exception {
        ConstantValue.INSTANCE.setVALUE_RSS_FEED_URL("http://feeds.nature.com/ng/rss/current");
        assertEquals(Arrays.asList("A CRISPR screen finds repair genes in a synthetic genome",
                "Malaria parasite genes that resist a placeholder drug"), titles(feedScreen()));
        // The second run uses a MockWebServer as the proxy and serves an RSS item that has a link
        // but no title. The item must still be listed with its link. Two identical replies are
        // queued, matching the two fetches a single-item feed takes in the tests below.
        String port = System.getProperty("http.proxyPort");
        try (MockWebServer feed = new MockWebServer()) {
            String rss = "<rss version=\"2.0\"><channel><item><link>http://example.org/item</link></item></channel></rss>";
            feed.enqueue(new MockResponse().setBody(rss));
            feed.enqueue(new MockResponse().setBody(rss));
            feed.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
            System.setProperty("http.proxyPort", String.valueOf(feed.getPort()));
            assertEquals("http://example.org/item", feedScreen().get(0).getWebUrl());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void aSingleRssItemOrAtomEntryIsFetchedAgainThroughTheRssParser() throws Exception {
        String rss = "<rss version=\"2.0\"><channel><title>Journal</title>"
                + "<item><title>Only item</title><link>http://example.org/item</link></item></channel></rss>";
        // A feed with exactly one item or entry is requested twice, the second time through the
        // RSS parser. Each call therefore queues the same body twice, and the request count check
        // in openServed fails if only one fetch is made.
        List<ModelFeed> one = openServed(IMMUNOLOGY, "http://feeds.nature.com/ni/rss/current", rss, rss);
        assertEquals(Arrays.asList("Only item"), titles(one));
        assertEquals("http://example.org/item", one.get(0).getWebUrl());
        String atom = "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Journal</title>"
                + "<entry><title>Only entry</title><link href=\"http://example.org/entry\"/></entry></feed>";
        one = openServed(MEDICINE, "http://www.nature.com/nm/current_issue/rss/", atom, atom);
        assertEquals(Arrays.asList("Only entry"), titles(one));
        assertEquals("http://example.org/entry", one.get(0).getWebUrl());
    }

    @Test
    public void aFallbackItemWithoutALinkIsListedWithAnEmptyOne() throws Exception {
        String rss = "<rss version=\"2.0\"><channel><title>Journal</title><item><title>No link</title></item></channel></rss>";
        // The item has a title but no link. It is still listed, and its web URL is the empty
        // string rather than null.
        List<ModelFeed> one = openServed(IMMUNOLOGY, "http://feeds.nature.com/ni/rss/current", rss, rss);
        assertEquals(Arrays.asList("No link"), titles(one));
        assertEquals("", one.get(0).getWebUrl());
    }
}
