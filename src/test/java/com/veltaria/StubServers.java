package com.veltaria;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.example.ibc.retrofit.RetrofitBuilder;
import com.veltaria.activity.CreateAccountActivity;
import com.veltaria.activity.MainActivity;
import com.veltaria.model.register.RegisterSent;
import com.veltaria.utils.Constants;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts stubs/server once per test JVM on a free port with its own data, and points the JVM's proxy and trust at it. */
public final class StubServers {
    private StubServers() {}

    public static synchronized void start() throws Exception {
        if (System.getProperty("stub.data") != null) return;
        Path tmp = Files.createTempDirectory("stub-server");
        int port;
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        ProcessBuilder pb = new ProcessBuilder("bash", "stubs/server/run.sh", String.valueOf(port)).redirectErrorStream(true).directory(new java.io.File(System.getProperty("basedir")));
        pb.environment().put("STUB_DATA", tmp.resolve("data").toString());
        pb.environment().put("STUB_BUILD", tmp.resolve("build").toString());
        Process p = pb.start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("ready")) { }
        if (line == null) throw new IllegalStateException("stub server did not start");
        String trust = line.split(" ")[2];
        Thread drain = new Thread(() -> { try { while (out.readLine() != null) { } } catch (Exception ignored) { } });
        drain.setDaemon(true);
        drain.start();
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("javax.net.ssl.trustStore", trust);
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("stub.data", tmp.resolve("data").toString());
    }

    /** The password of every account that newUser makes. */
    public static final String PASSWORD = "secret1";

    /** A new account on the stand-in server, made through the app's own register call; returns its user id. */
    public static String newUser(String email, String firstName, String lastName) throws Exception {
        return RetrofitBuilder.Companion.getInstance().getRetrofit().register(Constants.api_key,
                new RegisterSent(email, firstName, "Dr", lastName, "", PASSWORD, PASSWORD)).execute().body().getUserInfo().getUserId().toString();
    }

    /** Logs in through CreateAccountActivity's form and opens the MainActivity it starts, once Home's "Loading" is gone. */
    public static MainActivity logIn(String email) throws Exception {
        CreateAccountActivity form = Robolectric.buildActivity(CreateAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateAccountActivity.class).putExtra("type", "login")).setup().get();
        ((EditText) form.findViewById(R.id.etEmail)).setText(email);
        ((EditText) form.findViewById(R.id.etPassword)).setText(PASSWORD);
        form.findViewById(R.id.llRegister).performClick();
        until(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        untilNoDialog();
        return main;
    }

    /** The last code the server "mailed" to this address. */
    public static String lastCode(String email) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("stub.data"), "mail.log"));
        for (int i = lines.size() - 1; i >= 0; i--)
            if (lines.get(i).contains(" to " + email + ":")) return lines.get(i).substring(lines.get(i).lastIndexOf(' ') + 1);
        throw new AssertionError("no mail to " + email);
    }

    /** Waits until no modal dialog (such as Home's "Loading" while the user's details come) keeps a user from tapping. */
    public static void untilNoDialog() throws InterruptedException {
        until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Runs the main looper until the condition holds, letting the network answer; fails after 20 s. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
