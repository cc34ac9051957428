/*
 * Runs the PDF Box, Audio Box and More screens of MainActivity against the StubServers backend,
 * which is started once for the class. Most tests call login for a fresh user, put files on the
 * server through the Retrofit API with upload, then tap the bottom navigation and wait with
 * StubServers.until for a fragment, list or file. onServer reads the server back, and dropOnServer
 * removes files without the app knowing. The subscription dialog is answered by filling or leaving
 * empty BillingClient.testOwnedPurchases, which unpaid clears after each test so no purchase
 * carries over.
 */
package com.veltaria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.example.ibc.retrofit.ApiEndpointInterface;
import com.example.ibc.retrofit.RetrofitBuilder;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.veltaria.activity.*;
import com.veltaria.constants.ConstantValue;
import com.veltaria.fragments.*;
import com.veltaria.model.getPdfBox.*;
import com.veltaria.model.sent.SendDeleteResponse;
import com.veltaria.model.sent.SendGetPdfResponse;
import com.veltaria.utils.FileUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;
import okhttp3.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PdfBoxTest {
    @BeforeClass
    public static void server() throws Exception { StubServers.start(); }

    @After
    public void unpaid() { BillingClient.testOwnedPurchases.clear(); }

    /**
     * Id that StubServers.newUser returns for the user made in login. Every API helper sends it,
     * so login must run before them.
     */
    private String user;
    private MainActivity main;

    private static ApiEndpointInterface api() { return RetrofitBuilder.Companion.getInstance().getRetrofit(); }

    /** Registers a new user at the server, logs in through CreateAccountActivity and opens the MainActivity it starts. */
    private void login() throws Exception {
        // System.nanoTime makes each address differ, so each test registers a new user whose boxes
        // start empty.
        String email = "box" + System.nanoTime() + "@example.org";
        user = StubServers.newUser(email, "Pat", "Reader");
        main = StubServers.logIn(email);
    }

    /**
     * Writes a PDF in memory with the com.lowagie classes: one paragraph, then a page break, for
     * each argument. For example, pdf("a", "b") gives two pages, which the viewer test counts as
     * 1/2 and 2/2.
     */
    private static byte[] pdf(String... pages) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document d = new Document();
        PdfWriter.getInstance(d, out);
        d.open();
        for (String p : pages) { d.add(new Paragraph(p)); d.newPage(); }
        d.close();
        return out.toByteArray();
    }

    private void upload(String box, String name, byte[] pdf) throws Exception {
        RequestBody body = RequestBody.create(MediaType.parse("application/pdf"), pdf);
        // The server must answer with code 0. The form part uses the name both as field name and
        // as file name, and the box argument ("PDFBox" or "AudioBox") chooses which box receives
        // the file.
        assertEquals(0, (int) api().uploadPdf(user, "pubmed", box, MultipartBody.Part.createFormData(name, name, body)).execute().body().getCode());
    }

    /**
     * Flattens every favorites entry of the box into file names. This is how the tests confirm
     * that an upload, an Audio Box copy or a delete reached the server.
     */
    private List<String> onServer(String box) throws Exception {
        List<String> names = new ArrayList<>();
        for (PdxboxFavoritesItem f : api().getPdfBoxPdf(user, new SendGetPdfResponse(box, "PubMed")).execute().body().getFavorites())
            for (PdxboxFavoriteValuesItem v : f.getFavoriteValues()) names.add(v.getFileName());
        return names;
    }

    /** Drops the box's files from the server, as another phone of the user does. */
    private void dropOnServer(String box) throws Exception {
        // Collects each value's favorite id and removes them all in one delete call for the box.
        List<String> ids = new ArrayList<>();
        for (PdxboxFavoritesItem f : api().getPdfBoxPdf(user, new SendGetPdfResponse(box, "PubMed")).execute().body().getFavorites())
            for (PdxboxFavoriteValuesItem v : f.getFavoriteValues()) ids.add(v.getFavoriteValue());
        api().deletedFavourite(user, new SendDeleteResponse(box, ids, "PubMed")).execute();
    }

    /**
     * Counts the log lines under a tag: all of them when msg is null, otherwise only lines whose
     * message equals msg exactly.
     */
    private static long logs(String tag, String msg) { return ShadowLog.getLogsForTag(tag).stream().filter(l -> msg == null || msg.equals(l.msg)).count(); }

    /**
     * Waits by wall clock rather than by an app condition, so anything the app would do late, such
     * as a repeated check, has time to log.
     */
    private static void idleFor(long millis) throws Exception { long end = System.currentTimeMillis() + millis; StubServers.until(() -> System.currentTimeMillis() > end); }

    /**
     * Selecting the item runs the same switch as a user tap. Callers then wait with until or
     * listed, because the fragment's content arrives later.
     */
    private void tap(int item) { ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(item); }

    private void more() throws Exception {
        tap(R.id.iMore);
        StubServers.until(() -> shown() instanceof ConnectUsFragment);
    }

    /** Opens the Audio Box from More, once to take the subscription it offers and once more to list it. */
    private void openAudioBox() throws Exception {
        more();
        main.findViewById(R.id.llAudioBox).performClick();
        // Waiting for AudioFileFragment first makes sure the plan dialog is the latest dialog
        // before subscribeOffer clicks in it.
        StubServers.until(() -> shown() instanceof AudioFileFragment);
        subscribeOffer(true);
        more();
        main.findViewById(R.id.llAudioBox).performClick();
    }

    private Fragment shown() { return main.getSupportFragmentManager().findFragmentById(R.id.flFragment); }

    /**
     * Only the first row is reached, and it must already have a view holder, so tests call listed
     * before using it.
     */
    private View cell(int id) { return ((RecyclerView) main.findViewById(R.id.rvPdfList)).findViewHolderForAdapterPosition(0).itemView.findViewById(id); }

    private String text(int id) { return ((TextView) main.findViewById(id)).getText().toString(); }

    /**
     * Clicks a button of the newest dialog, which must be an AlertDialog. BUTTON_POSITIVE confirms
     * the delete and Audio Box prompts.
     */
    private static void answer(int button) { ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick(); }

    /** Waits until the shown fragment lists exactly these files. */
    private void listed(String... names) throws Exception {
        StubServers.until(() -> {
            RecyclerView rv = main.findViewById(R.id.rvPdfList);
            // The adapter count must equal the number of names, so an extra or a missing file
            // keeps the wait going.
            if (rv == null || rv.getAdapter() == null || rv.getAdapter().getItemCount() != names.length) return false;
            List<String> got = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
                // Rows not yet laid out have no holder and are skipped. containsAll therefore
                // succeeds only once every expected title has been read from a bound row.
                if (h != null) got.add(((TextView) h.itemView.findViewById(R.id.tvTitle)).getText().toString());
            }
            return got.containsAll(List.of(names));
        });
    }

    private void subscribeOffer(boolean owned) throws Exception {
        // When owned is true, a one-month purchase is added to the test billing list before the
        // plan row is clicked. When it is false the list stays empty, as unpaid leaves it, and the
        // plan dialog stays up.
        if (owned) BillingClient.testOwnedPurchases.add(new Purchase("{\"productId\":\"subscription_one_month\"}", "signature"));
        ShadowDialog.getLatestDialog().findViewById(R.id.rlOneMonth).performClick();
        StubServers.until(() -> true);
    }

    @Test
    public void pdfBoxDownloadsListsOpensAndDeletesWhileTheAudioBoxStaysBehindTheUnpaidStore() throws Exception {
        login();
        upload("PDFBox", "PMC1.pdf", pdf("Cells divide."));
        tap(R.id.iPdfBox);
        listed("PMC1.pdf");
        // Without a purchase, the Add to Audio tap opens the plan dialog. Clicking a plan without
        // buying leaves that same dialog showing, and no copy appears in Audio Box.
        cell(R.id.ivAddToAudio).performClick();
        Dialog plans = ShadowDialog.getLatestDialog();
        assertNotNull(plans.findViewById(R.id.rlOneMonth));
        subscribeOffer(false);
        assertSame(plans, ShadowDialog.getLatestDialog());
        assertFalse(new File(main.getFilesDir(), "Audio Box/PMC1.pdf").exists());

        // The row opens PdfViewFragment, whose title shows the name without .pdf. Back returns to
        // the list, which is waited for again before the delete button is used.
        cell(R.id.llCellPdfBox).performClick();
        StubServers.until(() -> shown() instanceof PdfViewFragment);
        assertEquals("PMC1", text(R.id.tvFragmentTitle));
        main.onBackPressed();
        listed("PMC1.pdf");
        cell(R.id.ivDelete).performClick();
        // Confirming must remove the file both from the server's PDFBox and from the app-named
        // external folder that holds PDF Box downloads.
        answer(DialogInterface.BUTTON_POSITIVE);
        StubServers.until(() -> "Successfully deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(onServer("PDFBox").isEmpty());
        assertFalse(new File(main.getExternalFilesDir(main.getString(R.string.app_name)), "PMC1.pdf").exists());
    }

    @Test
    public void subscribedUserAddsToAudioBoxAndTheViewerTurnsPagesAndReadsThePageAloud() throws Exception {
        login();
        upload("PDFBox", "PMC2.pdf", pdf("Cells divide.", "Genes copy."));
        tap(R.id.iPdfBox);
        listed("PMC2.pdf");
        cell(R.id.ivAddToAudio).performClick();
        // With the purchase owned, a confirm dialog follows the plan click. Accepting copies the
        // file into Audio Box under the files dir and adds it to the server's AudioBox.
        subscribeOffer(true);
        answer(DialogInterface.BUTTON_POSITIVE);
        StubServers.until(() -> new File(main.getFilesDir(), "Audio Box/PMC2.pdf").length() > 0);
        StubServers.until(() -> { try { return onServer("AudioBox").contains("PMC2.pdf"); } catch (Exception e) { return false; } });

        cell(R.id.llCellPdfBox).performClick();
        StubServers.until(() -> shown() instanceof PdfViewFragment);
        assertEquals("1/2", text(R.id.ivPageCount));
        // The view starts at 1/2. Two next taps still end at 2/2, so next never goes past the last
        // page, and back returns to 1/2.
        main.findViewById(R.id.ivPlayNext).performClick();
        main.findViewById(R.id.ivPlayNext).performClick();
        assertEquals("2/2", text(R.id.ivPageCount));
        main.findViewById(R.id.ivplayBack).performClick();
        assertEquals("1/2", text(R.id.ivPageCount));
        // Play speaks the current page, so the spoken text must contain page one's words.
        main.findViewById(R.id.ivPlay).performClick();
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText().contains("Cells divide."));
    }

    @Test
    public void moreOpensConnectUsWhoseAudioBoxSubscribesThenListsOpensAndDeletes() throws Exception {
        login();
        // The file goes straight to AudioBox, so only the subscription step stands between opening
        // the box and seeing it listed.
        upload("AudioBox", "PMC3.pdf", pdf("Genes copy."));
        openAudioBox();
        listed("PMC3.pdf");
        cell(R.id.llCellAudioBox).performClick();
        StubServers.until(() -> shown() instanceof PdfViewFragment);
        assertEquals("PMC3", text(R.id.tvFragmentTitle));
        main.onBackPressed();
        listed("PMC3.pdf");
        cell(R.id.ivDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        StubServers.until(() -> "Successfully deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(onServer("AudioBox").isEmpty());
    }

    @Test
    public void connectUsRowsOpenTheirScreens() throws Exception {
        login();
        // rows and screens are paired by index. Each pass reopens More because the previous row
        // left it. Each pass also waits until no progress dialog is still showing, so the next
        // click is not made underneath one.
        int[] rows = {R.id.llPdfBox, R.id.llAudioBox, R.id.llSendComments, R.id.llOtherApp, R.id.llHistory};
        Class<?>[] screens = {PdfFragment.class, AudioFileFragment.class, EmailFragment.class, OtherAppFragment.class, HistoryFragment.class};
        for (int i = 0; i < rows.length; i++) {
            more();
            main.findViewById(rows[i]).performClick();
            Class<?> screen = screens[i];
            StubServers.until(() -> shown().getClass() == screen && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        }
        more();
        // Tutorial starts HelpActivity instead of swapping a fragment, so the check reads the next
        // started activity.
        main.findViewById(R.id.llTutorial).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pdfBoxSyncKeepsListedFilesDownloadsMissingOnesAndDeletesUnlistedOnes() throws Exception {
        login();
        // keep.pdf exists both locally, with phone bytes, and on the server, with other bytes.
        // new.pdf is only on the server and stale.pdf only on the phone. The sync must leave
        // keep.pdf's local bytes alone, download new.pdf and remove stale.pdf.
        byte[] phone = pdf("phone copy"), fresh = pdf("new on the server");
        upload("PDFBox", "keep.pdf", pdf("server copy"));
        upload("PDFBox", "new.pdf", fresh);
        File dir = main.getExternalFilesDir(main.getString(R.string.app_name));
        dir.mkdirs();
        Files.write(new File(dir, "keep.pdf").toPath(), phone);
        Files.write(new File(dir, "stale.pdf").toPath(), phone);
        tap(R.id.iPdfBox);
        listed("keep.pdf", "new.pdf");
        assertArrayEquals(phone, Files.readAllBytes(new File(dir, "keep.pdf").toPath()));
        assertArrayEquals(fresh, Files.readAllBytes(new File(dir, "new.pdf").toPath()));
        assertFalse(new File(dir, "stale.pdf").exists());
    }

    @Test
    public void copyFileFillsANewFolderOverwritesAWholeTargetAndRefusesAMissingSource() throws Exception {
        // dst lies in a folder that does not exist yet, so the first copy must create it. The
        // second copy, over a five-byte file, must leave exactly the three source bytes. A missing
        // source must return false.
        File tmp = Files.createTempDirectory("copy").toFile(), src = new File(tmp, "a.pdf"), dst = new File(tmp, "Audio Box/a.pdf");
        Files.write(src.toPath(), new byte[] {1, 2, 3});
        assertTrue(FileUtils.copyFile(src, dst));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(dst.toPath()));
        Files.write(dst.toPath(), new byte[] {9, 9, 9, 9, 9});
        assertTrue(FileUtils.copyFile(src, dst));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(dst.toPath()));
        assertFalse(FileUtils.copyFile(new File(tmp, "none.pdf"), new File(tmp, "b.pdf")));
    }

    @Test
    public void deletingAFileTheServerNoLongerListsTakesItOffEitherBox() throws Exception {
        login();
        upload("PDFBox", "gone.pdf", pdf("Cells divide."));
        tap(R.id.iPdfBox);
        listed("gone.pdf");
        // The server copy is removed before the app's delete, so the app deletes a file the server
        // no longer lists. One "already deleted" line under the response tag is expected, then a
        // second after the same steps in the Audio Box.
        dropOnServer("PDFBox");
        cell(R.id.ivDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        StubServers.until(() -> logs("response", "already deleted") == 1);

        upload("AudioBox", "gone.pdf", pdf("Genes copy."));
        openAudioBox();
        listed("gone.pdf");
        dropOnServer("AudioBox");
        cell(R.id.ivDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        StubServers.until(() -> logs("response", "already deleted") == 2);
    }

    @Test
    public void anAudioBoxInStepWithTheServerIsCheckedOnce() throws Exception {
        login();
        upload("AudioBox", "sync.pdf", pdf("Genes copy."));
        // A local copy with the same name is in place before the box opens. After 1.5 seconds
        // exactly one pdf_file log line must exist, showing the check ran once and did not repeat.
        File box = new File(main.getFilesDir(), "Audio Box");
        box.mkdirs();
        Files.write(new File(box, "sync.pdf").toPath(), pdf("Genes copy."));
        openAudioBox();
        listed("sync.pdf");
        idleFor(1500);
        assertEquals(1, logs("pdf_file", null));
    }

    @Test
    public void leavingThePdfBoxBeforeItsReplyOrItsDownloadEndsCrashesNothing() throws Exception {
        login();
        upload("PDFBox", "late.pdf", pdf("Cells divide."));
        tap(R.id.iPdfBox);
        main.getSupportFragmentManager().popBackStackImmediate();   // left at once, as Home does back to a search
        // Waiting for the progress dialog to close means the server's reply has arrived after the
        // fragment left, and that late reply must not fail.
        StubServers.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        tap(R.id.iPdfBox);
        StubServers.until(() -> ((RecyclerView) main.findViewById(R.id.rvPdfList)).getAdapter() != null);
        // Three seconds on the main looper lets the download begin before the fragment is popped
        // again. The test then waits for the file to be written and idles half a second more, so
        // any late callback runs after the fragment has gone.
        shadowOf(main.getMainLooper()).idleFor(3, TimeUnit.SECONDS);   // the download starts
        main.getSupportFragmentManager().popBackStackImmediate();
        StubServers.until(() -> new File(main.getExternalFilesDir(main.getString(R.string.app_name)), "late.pdf").length() > 0);
        idleFor(500);
    }

    @Test
    public void leavingOtherAppsBeforeTheirListComesCrashesNothing() throws Exception {
        login();
        more();
        main.findViewById(R.id.llOtherApp).performClick();
        // Back is pressed right after the click, before the Other Apps list arrives. The dialog
        // wait covers that reply landing on a fragment that has already left.
        main.onBackPressed();
        StubServers.until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void audioBoxMakesAnAudioFileOfEachLineOfTheChosenPdf() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File chosen = new File(main.getFilesDir(), "Chosen.pdf");
        // The one paragraph holds two lines. Each line becomes its own numbered file in Audio
        // File, named after the PDF without .pdf: Chosen_1.mp3 and Chosen_2.mp3. Waiting for the
        // second covers both, and each file's trimmed content must equal its line.
        Files.write(chosen.toPath(), pdf("Cells divide.\nGenes copy."));
        ConstantValue.INSTANCE.setPDFPATH("file://" + chosen.getAbsolutePath());
        main.getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, new AudioBoxFragment()).commit();
        File dir = new File(main.getFilesDir(), "Audio File");
        StubServers.until(() -> new File(dir, "Chosen_2.mp3").exists());
        assertEquals("Cells divide.", Files.readString(new File(dir, "Chosen_1.mp3").toPath()).trim());
        assertEquals("Genes copy.", Files.readString(new File(dir, "Chosen_2.mp3").toPath()).trim());
    }
}
