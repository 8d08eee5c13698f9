/*
 * Checks that the package's launch intent resolves to MainActivity and that, with no stored login,
 * MainActivity finishes during onCreate and asks for LoginActivity. It runs on Robolectric
 * directly, with no backend server, since no network request is expected.
 */
package com.dralerel;

import android.content.Intent;

import com.dralerel.Old.Activities.MainActivity;
import com.dralerel.Old.Activities.Signup.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherIsMainActivityWhichSendsANewUserToLogin() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dralerel");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Only onCreate runs; a screen that finishes there goes no further through its lifecycle.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).create().get();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
