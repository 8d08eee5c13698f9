package com.dralerel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralerel.New.Fragments.InboxFragment;
import com.dralerel.Old.Activities.MainActivity;
import com.dralerel.Old.Activities.Signup.LoginActivity;
import com.dralerel.Old.Activities.Signup.RegisterActivity;
import com.dralerel.Old.Fragments.AdvFragment;
import com.dralerel.Old.Fragments.HomeFragment;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3 and J4, and the backend's "logout" answer through Volleying (J11): the home shell MainActivity. */
public class HomeShellTest extends JobSupport {

    /** J3: a signed-in user opens the app: the home tab lists the top categories, the bottom tabs switch to adverts and inbox. */
    @Test
    public void homeTabShowsTopCategoriesAndTabsSwitch() throws Exception {
        signIn("09131110001");
        MainActivity main = launch(MainActivity.class);
        closeRegisterAsDialog(main);

        assertTrue(shown(main) instanceof HomeFragment);
        RecyclerView grid = main.findViewById(R.id.categoryfragment_rv);
        waitFor("the top categories", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);
        List<String> texts = texts(grid);
        assertTrue(texts.toString(), texts.contains("خدمات فنی و مهندسی"));
        assertTrue(texts.toString(), texts.contains("املاک"));
        assertFalse(texts.toString(), texts.contains("نقاشی ساختمان"));
        assertFalse(texts.toString(), texts.contains("مهندسی عمران"));
        // The tree is kept for the engineer pickers of the request form.
        assertTrue(app().getSharedPreferences("category", 0).getString("category", "").contains("ناظر ساختمان"));
        TextView credit = main.findViewById(R.id.nav_view).findViewById(R.id.nav_tvEtebar);
        waitFor("the credit in the drawer", () -> "0 تومان".equals(credit.getText().toString()));

        BottomNavigationView tabs = main.findViewById(R.id.Mainactivity_bnv);
        click(tabs.findViewById(R.id.menu_bnv_agahi));
        assertTrue(shown(main) instanceof AdvFragment);
        assertEquals(R.id.menu_bnv_agahi, tabs.getSelectedItemId());
        click(tabs.findViewById(R.id.menu_bnv_Inbox));
        assertTrue(shown(main) instanceof InboxFragment);
        click(tabs.findViewById(R.id.menu_bnv_khane));
        assertTrue(shown(main) instanceof HomeFragment);

        // Back closes the open floating menu, and then the tabs answer again.
        click(main, R.id.FloatyImageButton);
        main.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.Mainactivity_cloFloatMenu).getVisibility());
        click(tabs.findViewById(R.id.menu_bnv_agahi));
        assertTrue(shown(main) instanceof AdvFragment);
        click(tabs.findViewById(R.id.menu_bnv_khane));

        // Back once only warns; twice leaves the app.
        main.onBackPressed();
        assertEquals("برای خروج یکبار دیگر بازگشت را بزنید", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** J3: the first run asks "register as..."; its employer entry opens RegisterActivity in mode 1; later runs do not ask. */
    @Test
    public void firstRunAsksWhatToRegisterAs() throws Exception {
        signIn("09131110002");
        MainActivity main = launch(MainActivity.class);
        Dialog ask = registerAsDialog();
        assertTrue(ask.isShowing());
        click(ask.findViewById(R.id.tvsad_employer));
        assertFalse(ask.isShowing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("mode", -9));

        ShadowDialog.reset();
        launch(MainActivity.class);
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d.isShowing() && d.findViewById(R.id.tvsad_employer) != null);
    }

    /** J4: the toolbar's city opens the provinces of main/index, then the cities of info/cities; the pick is saved and shown. */
    @Test
    public void chooseProvinceThenCity() throws Exception {
        signIn("09131110003");
        MainActivity main = launch(MainActivity.class);
        closeRegisterAsDialog(main);
        TextView city = main.findViewById(R.id.Mainactivity_tvShahr);
        assertEquals("انتخاب شهر", city.getText().toString());

        click(city);
        pick(waitForDialog("the province dialog", d -> title(d).equals("استان")), "تهران");
        pick(waitForDialog("the city dialog", d -> title(d).equals("شهر")), "ری");
        assertEquals("ری", city.getText().toString());
        assertEquals("8", pref("provID"));
        assertEquals("تهران", pref("prov"));
        assertEquals("302", pref("cityID"));
        assertEquals("ری", pref("city"));

        // Reopened, the app shows the chosen city and does not ask the profile for one.
        MainActivity again = launch(MainActivity.class);
        assertEquals("ری", ((TextView) again.findViewById(R.id.Mainactivity_tvShahr)).getText().toString());
        assertEquals("302", pref("cityID"));
    }

    /** J4: a city where the app has not started yet (launched "0") is taken after a warning that names it. */
    @Test
    public void cityNotYetLaunchedIsTakenAfterAWarning() throws Exception {
        signIn("09131110006");
        MainActivity main = launch(MainActivity.class);
        closeRegisterAsDialog(main);
        click(main, R.id.Mainactivity_tvShahr);
        pick(waitForDialog("the province dialog", d -> title(d).equals("استان")), "فارس");
        pick(waitForDialog("the city dialog", d -> title(d).equals("شهر")), "کازرون");
        Dialog warning = waitForDialog("the not-launched warning", d -> d.findViewById(android.R.id.message) != null
                && ((TextView) d.findViewById(android.R.id.message)).getText().toString().contains("هنوز در شهر کازرون"));
        click(((AlertDialog) warning).getButton(DialogInterface.BUTTON_NEUTRAL));
        assertFalse(warning.isShowing());
        assertEquals("کازرون", ((TextView) main.findViewById(R.id.Mainactivity_tvShahr)).getText().toString());
        assertEquals("681", pref("cityID"));
        assertEquals("17", pref("provID"));
    }

    /** J3/J4: with no city stored, the one of the user's profile (users/profile) is saved and shown in the toolbar. */
    @Test
    public void profileCityIsTakenWhenNoneIsStored() throws Exception {
        String code = signIn("09131110004");
        post("users/edit_profile", "mobile", "09131110004", "password", code, "city", "120");
        MainActivity main = launch(MainActivity.class);
        TextView city = main.findViewById(R.id.Mainactivity_tvShahr);
        waitFor("the profile's city", () -> "اصفهان".equals(city.getText().toString()));
        assertEquals("120", pref("cityID"));
        assertEquals("4", pref("provID"));
    }

    /** J11: a login the backend no longer knows (its answer "logout") clears the stored login and opens LoginActivity. */
    @Test
    public void staleLoginIsSentBackToLogin() throws Exception {
        String code = signIn("09131110005");
        String stale = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
        app().getSharedPreferences("mypref", 0).edit().putString("pass", stale).commit();
        MainActivity main = launch(MainActivity.class);
        waitFor("the login screen", () -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals("", pref("phone"));
        assertEquals("", pref("pass"));
        // The app started again goes to the login screen.
        MainActivity reopened = launch(MainActivity.class);
        assertTrue(reopened.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private static String pref(String key) {
        return app().getSharedPreferences("mypref", 0).getString(key, null);
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.Mainactivity_flo);
    }

    private static Dialog registerAsDialog() {
        Dialog[] found = new Dialog[1];
        waitFor("the register-as dialog", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && d.findViewById(R.id.tvsad_employer) != null) found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    private static void closeRegisterAsDialog(MainActivity main) {
        click(registerAsDialog().findViewById(R.id.cancel_btn));
    }

    private static String title(Dialog d) {
        TextView t = d.findViewById(R.id.locationDialog_tvTitle);
        return t == null ? "" : t.getText().toString();
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
