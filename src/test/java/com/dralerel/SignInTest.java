package com.dralerel;

import com.dralerel.Old.Activities.MainActivity;
import com.dralerel.Old.Activities.Signup.LoginActivity;
import com.dralerel.Old.Activities.Signup.VerifyActivity;

import android.support.design.widget.TextInputLayout;
import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends JobSupport {

    /** J1 and J2: the phone number gets an SMS code, and the code signs the user in. */
    @Test
    public void phoneNumberAndSmsCodeSignIn() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.LoginActivity_tietShomare, "۰۹۱۲۱۱۱۲۲۳۳");
        click(login, R.id.LoginActivity_btnvorud);
        waitFor("the verify screen", login::isFinishing);
        String code = backend.store.users.get("09121112233").activationCode;
        assertNotNull(code);

        VerifyActivity verify = follow(login, VerifyActivity.class);
        typeCode(verify, code);
        waitFor("the main screen", verify::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        assertEquals("09121112233", app().getSharedPreferences("mypref", 0).getString("phone", ""));
        assertEquals(code, app().getSharedPreferences("mypref", 0).getString("pass", ""));
    }

    /** J1: an empty phone number is refused on the screen, with the field's own message, and nothing is sent. */
    @Test
    public void emptyPhoneIsRefusedWithoutSending() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        int users = backend.store.users.size();
        click(login, R.id.LoginActivity_btnvorud);
        Thread.sleep(300);
        idle();
        TextInputLayout til = login.findViewById(R.id.LoginActivity_tilShomare);
        assertEquals("شماره تماس نمی تواند خالی باشد", String.valueOf(til.getError()));
        assertTrue(login.findViewById(R.id.LoginActivity_btnvorud).isEnabled());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.loginActivity_pgb).getVisibility());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(users, backend.store.users.size());
    }

    /** J1: a number the backend refuses shows the backend's message, and the login screen stays. */
    @Test
    public void refusedNumberShowsTheMessage() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.LoginActivity_tietShomare, "۱۲۳۴۵");
        click(login, R.id.LoginActivity_btnvorud);
        waitForToast("شماره موبایل وارد شده معتبر نیست");
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(backend.store.users.get("12345"));
    }

    /** J2: a wrong SMS code is refused with the server's message; the user stays on the verify screen, not signed in. */
    @Test
    public void wrongSmsCodeIsRefused() {
        VerifyActivity verify = verifyScreen("09121112244");
        String code = backend.store.users.get("09121112244").activationCode;
        String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
        typeCode(verify, wrong);
        waitForToast("کد فعال سازی اشتباه است");
        assertFalse(verify.isFinishing());
        assertNull(shadowOf(verify).getNextStartedActivity());
        assertEquals("", app().getSharedPreferences("mypref", 0).getString("phone", ""));
        assertNull(backend.store.users.get("09121112244").password);
    }

    /** J2: "send the code again" shows its toast, and the code the SMS carries still signs in. */
    @Test
    public void resendShowsItsToast() {
        VerifyActivity verify = verifyScreen("09121112255");
        click(verify, R.id.verifyActivity_tvErsal);
        waitForToast("پیامک حاوی کد فعال سازی مجدداً برای شما ارسال شد");
        typeCode(verify, backend.store.users.get("09121112255").activationCode);
        waitFor("the main screen", verify::isFinishing);
        assertEquals("09121112255", app().getSharedPreferences("mypref", 0).getString("phone", ""));
    }

    /** The login screen with the number typed, then the verify screen that it opens. */
    private static VerifyActivity verifyScreen(String mobile) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.LoginActivity_tietShomare, mobile);
        click(login, R.id.LoginActivity_btnvorud);
        waitFor("the verify screen", login::isFinishing);
        return follow(login, VerifyActivity.class);
    }

    static void typeCode(VerifyActivity verify, String code) {
        type(verify, R.id.VerifyActivity_et1, code.substring(0, 1));
        type(verify, R.id.VerifyActivity_et2, code.substring(1, 2));
        type(verify, R.id.VerifyActivity_et3, code.substring(2, 3));
        type(verify, R.id.VerifyActivity_et4, code.substring(3, 4));
    }
}
