package com.veltaria;

import static com.veltaria.AccountsTest.form;
import static com.veltaria.AccountsTest.newEmail;
import static com.veltaria.AccountsTest.open;
import static com.veltaria.AccountsTest.register;
import static com.veltaria.AccountsTest.tap;
import static com.veltaria.AccountsTest.toast;
import static com.veltaria.AccountsTest.type;
import static com.veltaria.AccountsTest.verify;
import static org.junit.Assert.assertEquals;

import android.widget.AdapterView;
import android.widget.TextView;
import com.gne.www.lib.PinView;
import com.veltaria.activity.CreateAccountActivity;
import com.veltaria.activity.UpdateProfileActivity;
import com.veltaria.activity.VerifyActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountChecksTest {
    @BeforeClass
    public static void server() throws Exception { StubServers.start(); }

    private static String send(CreateAccountActivity a, int field, String text) {
        type(a, field, text);
        tap(a, R.id.llRegister);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String firstName(UpdateProfileActivity p) { return ((TextView) p.findViewById(R.id.etFirstName)).getText().toString(); }

    @Test
    public void registerFormChecksItsFieldsInOrderAndShowsTheServersRefusal() throws Exception {
        CreateAccountActivity a = form("register");
        assertEquals("Enter first name", send(a, R.id.etFirstName, ""));
        assertEquals("Enter last name", send(a, R.id.etFirstName, "Ada"));
        assertEquals("Enter email address", send(a, R.id.etLastName, "Lovelace"));
        assertEquals("Enter password", send(a, R.id.etEmail, "ada.example.org"));
        assertEquals("Enter confirm passowrd", send(a, R.id.etPassword, "abcde"));
        assertEquals("Password and Confirm password  not match", send(a, R.id.etcPassword, "abcdf"));
        assertEquals("Minimum six length password required", send(a, R.id.etcPassword, "abcde"));
        type(a, R.id.etPassword, "abcdef");
        assertEquals("Invalid Email Address", send(a, R.id.etcPassword, "abcdef"));
        String email = newEmail();
        register(email);
        send(a, R.id.etEmail, email);
        toast("This email is already registered");
    }

    @Test
    public void loginFormNeedsAnEmailAndAWrongPasswordIsRefused() throws Exception {
        assertEquals("Enter email address", send(form("login"), R.id.etEmail, ""));
        String email = newEmail();
        register(email);
        assertEquals("Please check your email or password", AccountsTest.login(email, "secret2"));
    }

    @Test
    public void wrongVerifyCodeShowsTheServersMessageAndClearsThePin() throws Exception {
        String email = newEmail();
        VerifyActivity v = open(VerifyActivity.class, register(email));
        PinView pin = v.findViewById(R.id.pinview_activation_code);
        pin.setText(StubServers.lastCode(email).equals("000000") ? "111111" : "000000");
        toast("Invalid verification code");
        assertEquals("", pin.getText());
    }

    @Test
    public void aPrefixPickedWithNoItemViewIsTaken() {
        CreateAccountActivity a = form("register");
        UpdateProfileActivity p = open(UpdateProfileActivity.class, null);
        for (AdapterView<?> s : new AdapterView<?>[] {a.findViewById(R.id.spinner), p.findViewById(R.id.spinner)})
            s.getOnItemSelectedListener().onItemSelected(s, null, 1, 1);
        assertEquals("Mr.", a.getUserPrefix());
        assertEquals("Mr.", p.getUserPrefix());
    }

    @Test
    public void wrongOldPasswordStopsTheProfileSave() throws Exception {
        String email = newEmail();
        verify(register(email), email);
        UpdateProfileActivity p = open(UpdateProfileActivity.class, null);
        StubServers.until(() -> firstName(p).equals("Ada"));
        type(p, R.id.etFirstName, "Augusta");
        type(p, R.id.etOldPassword, "secret2");
        type(p, R.id.etNewPassword, "third333");
        type(p, R.id.etConfirmPassword, "third333");
        tap(p, R.id.llRegister);
        toast("old password is wrong");
        UpdateProfileActivity again = open(UpdateProfileActivity.class, null);
        StubServers.until(() -> firstName(again).equals("Ada"));
    }
}
