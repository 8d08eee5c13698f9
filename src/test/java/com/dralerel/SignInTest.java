package com.dralerel;

import com.dralerel.Old.Activities.MainActivity;
import com.dralerel.Old.Activities.Signup.LoginActivity;
import com.dralerel.Old.Activities.Signup.VerifyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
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
        type(verify, R.id.VerifyActivity_et1, code.substring(0, 1));
        type(verify, R.id.VerifyActivity_et2, code.substring(1, 2));
        type(verify, R.id.VerifyActivity_et3, code.substring(2, 3));
        type(verify, R.id.VerifyActivity_et4, code.substring(3, 4));
        waitFor("the main screen", verify::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        assertEquals("09121112233", app().getSharedPreferences("mypref", 0).getString("phone", ""));
        assertEquals(code, app().getSharedPreferences("mypref", 0).getString("pass", ""));
    }
}
