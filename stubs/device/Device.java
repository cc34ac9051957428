// Stand-in for the phone: runs the app's launcher activity under Robolectric and reads commands from standard
// input, one a line (screen, tap ID [N], type ID TEXT, swipe ID, back, wait, shot FILE, pick FILE, quit), printing the front
// window after each. It also does the phone's part: other apps' intents, DownloadManager, TextToSpeech, WebView.
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35)
public class Device {
  /** An activity on the stack, with who started it for a result. */
  static final class Entry {
    final ActivityController<? extends Activity> controller; final Entry caller; final int requestCode;
    Entry(ActivityController<? extends Activity> c, Entry caller, int requestCode) { controller = c; this.caller = caller; this.requestCode = requestCode; }
    Activity activity() { return controller.get(); }
  }

  private final List<Entry> stack = new ArrayList<>();
  private Entry pickCaller; private int pickRequest = -1;
  private int toasts, downloads;
  private final Map<Object, String> seen = new HashMap<>(), loaded = new HashMap<>();

  public static void main(String[] args) {
    Result r = new JUnitCore().run(Device.class);
    r.getFailures().forEach(f -> System.out.println("device failed: " + f.getTrace()));
    System.exit(r.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void run() throws Exception {
    // The application is TestMyApplication (on this class path): it does a phone's part at start, such as Retrofit's main-thread callbacks.
    Application app = RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    push(launch, null, -1);
    settle(3000, false);
    show();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null; ) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) continue;
      System.out.println("> " + line);
      String[] w = line.split("\\s+", 3);
      try {
        switch (w[0]) {
          case "quit": return;
          case "screen": break;
          case "tap": tap(w[1], w.length > 2 ? Integer.parseInt(w[2].trim()) : 1); break;
          case "type": type(w[1], w.length > 2 ? w[2] : ""); break;
          case "back": back(); break;
          case "wait": settle(15000, true); break;
          case "shot": shot(java.nio.file.Paths.get(System.getProperty("device.dir", "")).resolve(line.substring(5).trim()).toFile()); break;
          case "pick": pick(java.nio.file.Paths.get(System.getProperty("device.dir", "")).resolve(line.substring(5).trim()).toFile()); break;
          case "swipe": swipe(w[1]); break;
          default: System.out.println("unknown command: " + w[0]);
        }
      } catch (Exception e) {
        System.out.println("error: " + e);
      }
      if (!w[0].equals("wait") && !w[0].equals("screen")) settle(2500, false);
      show();
    }
  }

  private Activity front() { return stack.get(stack.size() - 1).activity(); }

  /**
   * Every intent builds a fresh instance of its activity. Intent flags and launch modes such as
   * singleTop or clear-top, which a phone honours, are not looked at.
   */
  private void push(Intent intent, Entry caller, int requestCode) throws Exception {
    Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    // The covered activity is only paused; a phone would also stop it once an opaque activity
    // covers it.
    if (!stack.isEmpty()) stack.get(stack.size() - 1).controller.pause();
    stack.add(new Entry(Robolectric.buildActivity(cls, intent).setup(), caller, requestCode));
  }

  /**
   * Runs the main looper and lets background work finish, until quiet or the time is up. With ahead, once quiet, the
   * clock moves on to the main looper's next scheduled task while one falls within maxMillis of the start.
   */
  private void settle(long maxMillis, boolean ahead) throws Exception {
    long end = System.currentTimeMillis() + maxMillis, clockEnd = SystemClock.uptimeMillis() + maxMillis; int quiet = 0;
    while (System.currentTimeMillis() < end && quiet < 6) {
      ShadowLooper looper = shadowOf(Looper.getMainLooper());
      boolean busy = !looper.isIdle();
      looper.idleFor(100, TimeUnit.MILLISECONDS);
      for (View v : find(front().getWindow().getDecorView(), View.class)) v.computeScroll(); // a frame's step of drawer/pager animations
      busy |= routeIntents() | finishActivities() | runDownloads() | finishPages();
      quiet = busy ? 0 : quiet + 1;
      long next = looper.getNextScheduledTaskTime().toMillis();
      if (ahead && quiet == 6 && next > 0 && next <= clockEnd) {
        looper.idleFor(next - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        quiet = 0;
      }
      Thread.sleep(100);
    }
  }

  /** The web views' part: each page asked for finishes loading, and the page's client hears so. */
  private boolean finishPages() {
    boolean any = false;
    for (WebView wv : find(front().getWindow().getDecorView(), WebView.class)) {
      String url = shadowOf(wv).getLastLoadedUrl();
      // Each new URL goes straight to onPageFinished, with no network load and no onPageStarted or
      // progress calls as a real WebView would make.
      if (url == null || url.equals(loaded.put(wv, url)) || shadowOf(wv).getWebViewClient() == null) continue;
      shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
      any = true;
    }
    return any;
  }

  private boolean routeIntents() throws Exception {
    boolean any = false;
    for (ShadowActivity.IntentForResult next; (next = shadowOf(front()).getNextStartedActivityForResult()) != null; ) {
      any = true;
      Intent i = next.intent;
      ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0);
      String pkg = RuntimeEnvironment.getApplication().getPackageName();
      if (i.getComponent() == null && ri != null && ri.activityInfo != null && pkg.equals(ri.activityInfo.packageName))
        i.setClassName(pkg, ri.activityInfo.name);
      if (i.getComponent() != null && i.getComponent().getPackageName().equals(pkg)) {
        push(i, stack.get(stack.size() - 1), next.requestCode);
      } else {
        System.out.println("intent to another app: " + i.getAction() + " " + (i.getData() != null ? i.getData() : "")
            + (i.getExtras() != null ? " " + i.getExtras() : ""));
        if (Intent.ACTION_GET_CONTENT.equals(i.getAction()) || Intent.ACTION_PICK.equals(i.getAction())) {
          pickCaller = stack.get(stack.size() - 1); pickRequest = next.requestCode;
        }
      }
    }
    return any;
  }

  private boolean finishActivities() {
    boolean any = false;
    // Only the front activity is popped when it is finishing. One finishing under it stays listed
    // until it comes to the front, whereas a phone removes it at once.
    while (stack.size() > 1 && front().isFinishing()) {
      any = true;
      Entry done = stack.remove(stack.size() - 1);
      ShadowActivity sa = shadowOf(done.activity());
      done.controller.pause().stop().destroy();
      Entry caller = stack.get(stack.size() - 1);
      if (done.requestCode >= 0 && stack.contains(done.caller))
        deliver(done.caller.activity(), done.requestCode, sa.getResultCode(), sa.getResultIntent());
      caller.controller.resume();
    }
    return any;
  }

  private static void deliver(Activity to, int requestCode, int resultCode, Intent data) {
    ReflectionHelpers.callInstanceMethod(Activity.class, to, "dispatchActivityResult",
        ClassParameter.from(String.class, null), ClassParameter.from(int.class, requestCode),
        ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data),
        ClassParameter.from(String.class, "device"));
  }

  /** The DownloadManager's part: fetches each new request into its destination and announces it. */
  private boolean runDownloads() throws Exception {
    DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Activity.DOWNLOAD_SERVICE);
    ShadowDownloadManager sdm = shadowOf(dm);
    if (sdm.getRequestCount() <= downloads) return false;
    // Downloads run here on the main thread, one after another, and jump straight to success or
    // failure; a phone's DownloadManager works in the background and reports pending and running
    // states first.
    for (long id = downloads; id < sdm.getRequestCount(); id++) { // ids count from 0
      DownloadManager.Request rq = sdm.getRequest(id);
      org.robolectric.shadows.ShadowDownloadManager.ShadowRequest sr = shadowOf(rq);
      Uri dest = sr.getDestination();
      File f = dest != null && dest.getPath() != null ? new File(dest.getPath())
          : new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "download-" + id);
      f.getParentFile().mkdirs();
      try (InputStream is = new URL(sr.getUri().toString()).openStream(); OutputStream os = new FileOutputStream(f)) {
        long n = is.transferTo(os);
        sr.setTotalSize(n); sr.setBytesSoFar(n); sr.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        System.out.println("downloaded " + sr.getUri() + " -> " + f + " (" + n + " bytes)");
      } catch (Exception e) {
        sr.setStatus(DownloadManager.STATUS_FAILED);
        System.out.println("download failed " + sr.getUri() + ": " + e);
      }
      RuntimeEnvironment.getApplication().sendBroadcast(
          new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }
    downloads = sdm.getRequestCount();
    return true;
  }

  /** The front window: a showing dialog, else a showing pop-up window, else the front activity. */
  private View window() {
    Dialog d = ShadowDialog.getLatestDialog();
    if (d != null && d.isShowing()) return d.getWindow().getDecorView();
    PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    if (p != null && p.isShowing()) return p.getContentView().getRootView();
    return front().getWindow().getDecorView();
  }

  private void show() {
    report();
    View root = window();
    String name = root == front().getWindow().getDecorView() ? front().getClass().getSimpleName() : "window over " + front().getClass().getSimpleName();
    System.out.println("== " + name);
    dump(root, "");
    System.out.println("==");
  }

  /** What the phone did outside the screen since the last look: toasts, speech, web pages. */
  private void report() {
    if (ShadowToast.shownToastCount() > toasts) {
      toasts = ShadowToast.shownToastCount();
      System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
    TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
    if (tts != null) {
      List<String> spoken = shadowOf(tts).getSpokenTextList();
      String said = String.valueOf(spoken.size());
      if (!said.equals(seen.put(tts, said)) && !spoken.isEmpty()) System.out.println("spoken: " + spoken.get(spoken.size() - 1));
    }
    for (WebView wv : find(window(), WebView.class)) {
      String url = shadowOf(wv).getLastLoadedUrl();
      if (url != null && !url.equals(seen.put(wv, url))) System.out.println("web view loads: " + url);
    }
  }

  private static <T> List<T> find(View v, Class<T> type) {
    List<T> out = new ArrayList<>();
    if (type.isInstance(v)) out.add(type.cast(v));
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(find(((ViewGroup) v).getChildAt(i), type));
    return out;
  }

  private static String idName(View v) {
    if (v.getId() == View.NO_ID) return null;
    try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return null; }
  }

  private static String text(View v) {
    if (v instanceof EditText) { CharSequence h = ((EditText) v).getHint(); return "\"" + ((EditText) v).getText() + "\"" + (h != null ? " hint \"" + h + "\"" : ""); }
    if (v instanceof TextView) return "\"" + ((TextView) v).getText() + "\"";
    return "";
  }

  private static String rowText(View v) {
    StringBuilder sb = new StringBuilder();
    for (TextView t : find(v, TextView.class))
      if (t.isShown() && t.getText().length() > 0) sb.append(sb.length() > 0 ? " | " : "").append(t.getText());
    return sb.toString();
  }

  private static void dump(View v, String indent) {
    if (!v.isShown()) return;
    String id = idName(v);
    if (v instanceof RecyclerView) {
      RecyclerView rv = (RecyclerView) v;
      int n = rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
      System.out.println(indent + id + " list (" + n + " rows)");
      for (int i = 0; i < rv.getChildCount(); i++) System.out.println(indent + "  [" + (i + 1) + "] " + rowText(rv.getChildAt(i)));
      return;
    }
    if (v instanceof BottomNavigationView) {
      StringBuilder sb = new StringBuilder();
      android.view.Menu m = ((BottomNavigationView) v).getMenu();
      for (int i = 0; i < m.size(); i++)
        sb.append(" ").append(v.getResources().getResourceEntryName(m.getItem(i).getItemId())).append("=\"").append(m.getItem(i).getTitle()).append("\"");
      System.out.println(indent + id + " " + v.getClass().getSimpleName() + sb);
      return;
    }
    String t = text(v);
    if (id != null || !t.isEmpty()) System.out.println(indent + (id != null ? id : "-") + " " + v.getClass().getSimpleName() + (t.isEmpty() ? "" : " " + t));
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + (id != null || !t.isEmpty() ? "  " : ""));
  }

  private List<View> withId(View v, String id, List<View> out) {
    if (!v.isShown()) return out;
    if (id.equals(idName(v))) out.add(v);
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) withId(((ViewGroup) v).getChildAt(i), id, out);
    return out;
  }

  private View view(String id, int n) {
    List<View> views = withId(window(), id, new ArrayList<>());
    if (views.size() >= n) return views.get(n - 1);
    throw new IllegalArgumentException("no visible view " + id + (n > 1 ? " number " + n : ""));
  }

  private void tap(String id, int n) {
    for (BottomNavigationView b : find(window(), BottomNavigationView.class)) {
      int item = b.getResources().getIdentifier(id, "id", RuntimeEnvironment.getApplication().getPackageName());
      if (item != 0 && b.getMenu().findItem(item) != null && withId(window(), id, new ArrayList<>()).isEmpty()) { b.setSelectedItemId(item); return; }
    }
    View v = view(id, n);
    while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();   // a touch reaches the first clickable view under it
    // performClick calls the click listener directly, so touch listeners, pressed states and
    // gesture detectors that a real touch would reach get nothing.
    if (!v.performClick()) System.out.println("(nothing handles a tap on " + id + ")");
  }

  private void type(String id, String text) {
    View v = view(id, 1);
    // The text is replaced in one go, with no key events or input method; text watchers see a
    // single change rather than one per character.
    if (v instanceof TextView) ((TextView) v).setText(text);
    else ReflectionHelpers.callInstanceMethod(v, "setText", ClassParameter.from(String.class, text));
  }

  /** A swipe to the next page of a ViewPager. */
  private void swipe(String id) {
    androidx.viewpager.widget.ViewPager p = (androidx.viewpager.widget.ViewPager) view(id, 1);
    // The pager changes page by a smooth scroll rather than a drag, so its listeners never see a
    // dragging state; on the last page it stays put.
    p.setCurrentItem(p.getCurrentItem() + 1, true);
  }

  private void back() {
    Dialog d = ShadowDialog.getLatestDialog();
    PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    if (d != null && d.isShowing()) d.onBackPressed();
    else if (p != null && p.isShowing()) p.dismiss();
    else front().onBackPressed();
  }

  private void pick(File file) {
    if (pickCaller == null) throw new IllegalStateException("no pick is pending");
    // The answer is a file Uri, where a phone's picker gives a content Uri. The caller was never
    // paused while the picker was up, unlike on a phone.
    deliver(pickCaller.activity(), pickRequest, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file.getAbsoluteFile())));
    pickCaller = null;
  }

  private void shot(File file) throws Exception {
    View root = window();
    Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bm));
    try (OutputStream os = new FileOutputStream(file)) { bm.compress(Bitmap.CompressFormat.PNG, 100, os); }
    System.out.println("shot: " + file.getAbsolutePath() + " " + bm.getWidth() + "x" + bm.getHeight());
  }
}
