package com.veltaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.example.ibc.retrofit.RetrofitBuilder;
import com.gne.www.lib.PinView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veltaria.activity.CreateAccountActivity;
import com.veltaria.activity.ForgetPasswordActivity;
import com.veltaria.activity.MainActivity;
import com.veltaria.activity.UpdateProfileActivity;
import com.veltaria.activity.VerifyActivity;
import com.veltaria.activity.VerifyForgetPasswordActivity;
import com.veltaria.utils.SessionManagement;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    @BeforeClass
    public static void server() throws Exception { StubServers.start(); }

    static String newEmail() { return "user" + System.nanoTime() + "@example.org"; }

    static void type(Activity a, int id, String text) { ((TextView) a.findViewById(id)).setText(text); }

    static void tap(Activity a, int id) { a.findViewById(id).performClick(); }

    static Intent next(Activity a) throws Exception {
        StubServers.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static void toast(String text) throws Exception { StubServers.until(() -> text.equals(ShadowToast.getTextOfLatestToast())); }

    static SessionManagement session() { return new SessionManagement(RuntimeEnvironment.getApplication()); }

    static <T extends Activity> T open(Class<T> c, Intent i) { return Robolectric.buildActivity(c, i).setup().get(); }

    static CreateAccountActivity form(String type) {
        return open(CreateAccountActivity.class, new Intent(RuntimeEnvironment.getApplication(), CreateAccountActivity.class).putExtra("type", type));
    }

    /** Fills and sends the register form; returns the intent it starts. */
    static Intent register(String email) throws Exception {
        CreateAccountActivity a = form("register");
        type(a, R.id.etFirstName, "Ada");
        type(a, R.id.etLastName, "Lovelace");
        type(a, R.id.etEmail, email);
        type(a, R.id.etPassword, "secret1");
        type(a, R.id.etcPassword, "secret1");
        tap(a, R.id.llRegister);
        return next(a);
    }

    static Intent verify(Intent verifyIntent, String email) throws Exception {
        VerifyActivity v = open(VerifyActivity.class, verifyIntent);
        ((PinView) v.findViewById(R.id.pinview_activation_code)).setText(StubServers.lastCode(email));
        return next(v);
    }

    /** Logs in through the login form and returns its toast. */
    static String login(String email, String password) throws Exception {
        CreateAccountActivity a = form("login");
        type(a, R.id.etEmail, email);
        type(a, R.id.etPassword, password);
        tap(a, R.id.llRegister);
        StubServers.until(() -> a.findViewById(R.id.llRegister).getVisibility() == View.VISIBLE);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerStartsVerifyWithTheRepliedUser() throws Exception {
        String email = newEmail();
        Intent v = register(email);
        assertEquals(VerifyActivity.class.getName(), v.getComponent().getClassName());
        assertEquals(email, v.getStringExtra("UserEmail"));
        assertEquals("Dr.", v.getStringExtra("Prifix"));
        assertEquals("Ada", v.getStringExtra("FirstName"));
        assertEquals("Lovelace", v.getStringExtra("LastName"));
        assertFalse(v.getStringExtra("UserId").isEmpty());
        assertEquals(6, StubServers.lastCode(email).length());
    }

    @Test
    public void resentCodeVerifiesAndSavesTheSession() throws Exception {
        String email = newEmail();
        Intent i = register(email);
        String first = StubServers.lastCode(email);
        VerifyActivity v = open(VerifyActivity.class, i);
        tap(v, R.id.ll_resend_verify);
        toast("Resend code successfully sent");
        assertFalse(first.equals(StubServers.lastCode(email)));
        ((PinView) v.findViewById(R.id.pinview_activation_code)).setText(StubServers.lastCode(email));
        assertEquals(MainActivity.class.getName(), next(v).getComponent().getClassName());
        assertTrue(session().isLoggedIn());
        assertEquals(i.getStringExtra("UserId"), session().GetUserDetails().get(SessionManagement.Companion.getKEY_USER_ID()));
        assertEquals("Lovelace", session().GetUserDetails().get(SessionManagement.Companion.getKEY_USER_LAST_NAME()));
    }

    @Test
    public void homeLoginOpensTheFormAndHomeThenGreetsTheUser() throws Exception {
        String email = newEmail();
        register(email);
        MainActivity home = open(MainActivity.class, null);
        tap(home, R.id.btn_login);
        CreateAccountActivity a = open(CreateAccountActivity.class, next(home));
        type(a, R.id.etEmail, email);
        type(a, R.id.etPassword, "secret1");
        tap(a, R.id.llRegister);
        MainActivity greeted = open(MainActivity.class, next(a));
        StubServers.until(() -> "Dr. Lovelace".equals(((TextView) greeted.findViewById(R.id.btn_login)).getText().toString()));
        assertEquals("Welcome To", ((TextView) greeted.findViewById(R.id.btn_register)).getText().toString());
    }

    @Test
    public void forgottenPasswordIsReplacedThroughTheMailedCode() throws Exception {
        String email = newEmail();
        register(email);
        ForgetPasswordActivity f = open(ForgetPasswordActivity.class, null);
        type(f, R.id.et_forget_email, email);
        tap(f, R.id.send_forget_verify);
        VerifyForgetPasswordActivity v = open(VerifyForgetPasswordActivity.class, next(f));
        ((PinView) v.findViewById(R.id.pinview_activation_code)).setText(StubServers.lastCode(email));
        type(v, R.id.et_new_pass, "newpass9");
        type(v, R.id.et_confirm_pass, "newpass9");
        tap(v, R.id.ll_continue_verify);
        assertEquals(MainActivity.class.getName(), next(v).getComponent().getClassName());
        assertEquals("Please check your email or password", login(email, "secret1"));
        assertEquals("Login Successfully", login(email, "newpass9"));
    }

    @Test
    public void profileIsFilledFromTheServerAndSavedWithANewPassword() throws Exception {
        String email = newEmail();
        verify(register(email), email);
        UpdateProfileActivity p = open(UpdateProfileActivity.class, null);
        StubServers.until(() -> "Ada".equals(((TextView) p.findViewById(R.id.etFirstName)).getText().toString()));
        type(p, R.id.etFirstName, "Augusta");
        type(p, R.id.etOldPassword, "secret1");
        type(p, R.id.etNewPassword, "third333");
        type(p, R.id.etConfirmPassword, "third333");
        tap(p, R.id.llRegister);
        toast("Update Profile Successfully..!!");
        UpdateProfileActivity again = open(UpdateProfileActivity.class, null);
        StubServers.until(() -> "Augusta".equals(((TextView) again.findViewById(R.id.etFirstName)).getText().toString()));
        assertEquals("Login Successfully", login(email, "third333"));
    }

    @Test
    public void logoutEndsTheSessionAndEveryGateAsksForLogin() throws Exception {
        String email = newEmail();
        verify(register(email), email);
        MainActivity m = open(MainActivity.class, null);
        StubServers.untilNoDialog();
        ((BottomNavigationView) m.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.iArticle);
        shadowOf(Looper.getMainLooper()).idle();
        tap(m, R.id.imgLogout);
        assertFalse(session().isLoggedIn());
        MainActivity out = open(MainActivity.class, next(m));
        BottomNavigationView nav = out.findViewById(R.id.bottomNavigationView);
        Runnable[] gates = {
            () -> nav.setSelectedItemId(R.id.iPdfBox), () -> nav.setSelectedItemId(R.id.iArticle),
            () -> tap(out, R.id.ll_sci_jokes), () -> tap(out, R.id.ll_nih_books),
            () -> {
                out.getFullView().openDrawer(GravityCompat.START, false);
                shadowOf(Looper.getMainLooper()).idle();
                ((RecyclerView) out.findViewById(R.id.rvMenu)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlCellMenu).performClick();
            }};
        for (Runnable gate : gates) {
            gate.run();
            Intent i = next(out);
            assertEquals(CreateAccountActivity.class.getName(), i.getComponent().getClassName());
            assertEquals("login", i.getStringExtra("type"));
        }
    }
    /** A MockWebServer for RetrofitBuilder's back end; it holds each request until a reply is queued. */
    private static MockWebServer backEnd() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        System.setProperty("http.nonProxyHosts", "localhost|127.*");
        RetrofitBuilder.Companion.getInstance().setBASE_URL(server.url("/").toString());
        session().Save_user_id("u1", "Ada");
        return server;
    }

    private static void restore(MockWebServer server) throws Exception {
        RetrofitBuilder.Companion.getInstance().setBASE_URL("https://pubmed.example/");
        System.setProperty("http.nonProxyHosts", "");
        server.shutdown();
    }

    @Test
    public void homeAsksForTheUsersDetailsOnceMoreAfterAnErrorReplyAndThenStops() throws Exception {
        MockWebServer server = backEnd();
        try {
            for (int i = 0; i < 2; i++) server.enqueue(new MockResponse().setResponseCode(500));
            open(MainActivity.class, null);
            StubServers.untilNoDialog();
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            assertEquals(2, server.getRequestCount());
            assertEquals("your internet connection is too slow....", ShadowToast.getTextOfLatestToast());
        } finally {
            restore(server);
        }
    }

    @Test
    public void usersDetailsArrivingAfterHomeIsLeftOrClosedAreHarmless() throws Exception {
        MockWebServer server = backEnd();
        try {
            MainActivity m = open(MainActivity.class, null);
            ((BottomNavigationView) m.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.iMore);
            m.getSupportFragmentManager().executePendingTransactions();
            server.enqueue(new MockResponse().setBody("{\"Error\":{\"Code\":0},\"UserInfo\":{\"Prefix\":\"Dr.\",\"LastName\":\"Lovelace\"}}"));
            StubServers.untilNoDialog();
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            server.enqueue(new MockResponse().setResponseCode(500));
            toast("your internet connection is too slow....");
            assertEquals(2, server.getRequestCount());
        } finally {
            restore(server);
        }
    }
}
