/*
 * Robolectric tests that drive the profile hub, the personal-details form (RegisterActivity), the
 * employer gate on the main screen and log out, checking both the screens and the stub backend's
 * store. Each test signs in its own phone number, so its user record in backend.store does not mix
 * with the others'. Store reads hold the store's monitor, and the "mypref" shared preferences
 * carry the city, phone and password the app keeps. Two private helpers handle the dialog-heavy
 * steps: choosePlace fills in province and city through the location dialogs, and profession
 * presses one button of the hub's professions dialog.
 */
package com.dralerel;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralerel.New.CheckUser.CheckUser;
import com.dralerel.Old.Activities.MainActivity;
import com.dralerel.Old.Activities.ProfileActivity;
import com.dralerel.Old.Activities.Adv.MyAdvsActivity;
import com.dralerel.Old.Activities.Requests.RequestLaborActivity;
import com.dralerel.Old.Activities.Signup.EnginnerRegActivity;
import com.dralerel.Old.Activities.Signup.LaborRegActivity;
import com.dralerel.Old.Activities.Signup.LoginActivity;
import com.dralerel.Old.Activities.Signup.RegisterActivity;
import com.dralerel.Old.Activities.Signup.WorkerRegActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backendstub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J5 (RegisterActivity modes -1 and 1), J10 (the profile hub ProfileActivity) and J11 (log out). */
public class PersonalProfileTest extends JobSupport {

    /** J5 and J10: "personal details" of the profile hub saves through users/edit_profile, and reopened shows what was saved. */
    @Test
    public void personalDetailsAreSavedAndShownAgain() throws Exception {
        // A fresh number means the user record starts with no personal details, which the default
        // hub name on the next lines shows.
        signIn("09141110001");
        ProfileActivity hub = launch(ProfileActivity.class);
        assertEquals("کاربر جدید", text(hub, R.id.profileActivity_tv_name));
        click(hub, R.id.profileActivity_clo_moshakhasat);
        RegisterActivity form = follow(hub, RegisterActivity.class);
        // The save button's label tells the modes apart: this path from the hub shows one label,
        // while mode 1 in the employer test shows another.
        assertEquals("ویرایش", text(form, R.id.RegisterActivity_btn_sabt));
        // Typing only starts once the province spinner shows its placeholder, which the test takes
        // as the sign that the empty profile has loaded.
        waitFor("the empty profile", () -> text(form, R.id.RegisterActivity_spn_ostan).equals("انتخاب استان"));

        type(form, R.id.RegisterActivity_tiet_nam, "مریم احمدی");
        ((Spinner) form.findViewById(R.id.RegisterActivity_spn_melli)).setSelection(0);
        click(form, R.id.RegisterActivity_rb_woman);
        // The national code is typed in Persian digits, but the store is expected to hold the
        // ASCII "2280123456", so the form converts the digits before sending.
        type(form, R.id.RegisterActivity_tiet_kod, "۲۲۸۰۱۲۳۴۵۶");
        choosePlace(form, "فارس", "شیراز");
        type(form, R.id.RegisterActivity_tiet_address, "خیابان زند");
        ((Spinner) form.findViewById(R.id.RegisterActivity_spn_tahsil)).setSelection(3);
        ((NumberPicker) form.findViewById(R.id.RegisterActivity_np_sen)).setValue(40);
        type(form, R.id.RegisterActivity_tiet_tamas, "07132223344");
        type(form, R.id.RegisterActivity_tiet_shoghl, "حسابدار");
        click(form, R.id.RegisterActivity_btn_sabt);
        waitFor("the form to close", form::isFinishing);
        waitForToast("مشخصات شخصی شما با موفقیت ثبت شد");

        // The store is read under its own monitor, the same lock every store read in this class
        // takes.
        synchronized (backend.store) {
            Store.User u = backend.store.users.get("09141110001");
            assertEquals("مریم احمدی", u.fullname);
            assertEquals("ایرانی", u.nationality);
            // Choosing the woman radio button is stored as gender "2".
            assertEquals("2", u.gender);
            assertEquals("2280123456", u.nationalPassportNum);
            // 679 is the city id the store is expected to hold for the chosen city, and the same
            // id lands in the preferences below.
            assertEquals(Integer.valueOf(679), u.cityId);
            assertEquals("خیابان زند", u.address);
            assertEquals("کارشناسی", u.education);
            assertEquals("40", u.age);
            assertEquals("07132223344", u.phone);
            assertEquals("حسابدار", u.job);
        }
        // Saving the personal details also sets the employer flag that CheckUser reports.
        assertTrue(new CheckUser(app()).isEmployerDone());
        // The chosen city's name and id are cached in "mypref" under "city" and "cityID".
        assertEquals("شیراز", app().getSharedPreferences("mypref", 0).getString("city", ""));
        assertEquals("679", app().getSharedPreferences("mypref", 0).getString("cityID", ""));

        // Back on the hub (shown again), the name is the saved one; the form opens filled in from users/profile.
        hub = launch(ProfileActivity.class);
        assertEquals("مریم احمدی", text(hub, R.id.profileActivity_tv_name));
        click(hub, R.id.profileActivity_clo_moshakhasat);
        RegisterActivity again = follow(hub, RegisterActivity.class);
        // The filled-in values arrive after the form opens, so the test waits for the name before
        // reading the other fields.
        waitFor("the saved profile", () -> text(again, R.id.RegisterActivity_tiet_nam).equals("مریم احمدی"));
        assertEquals("فارس", text(again, R.id.RegisterActivity_spn_ostan));
        assertEquals("شیراز", text(again, R.id.RegisterActivity_spn_shahr));
        assertEquals("2280123456", text(again, R.id.RegisterActivity_tiet_kod));
        assertEquals("خیابان زند", text(again, R.id.RegisterActivity_tiet_address));
        assertEquals("07132223344", text(again, R.id.RegisterActivity_tiet_tamas));
        assertTrue(((RadioButton) again.findViewById(R.id.RegisterActivity_rb_woman)).isChecked());
        assertEquals(40, ((NumberPicker) again.findViewById(R.id.RegisterActivity_np_sen)).getValue());
        assertEquals("ایرانی", ((Spinner) again.findViewById(R.id.RegisterActivity_spn_melli)).getSelectedItem().toString());
        assertEquals("کارشناسی", ((Spinner) again.findViewById(R.id.RegisterActivity_spn_tahsil)).getSelectedItem().toString());

        // Changing one field and adding a photo from the gallery keeps the rest, the city included.
        type(again, R.id.RegisterActivity_tiet_shoghl, "مدیر مالی");
        // A small 60×40 JPEG in the cache dir serves as the picture the gallery returns.
        File photo = new File(app().getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The read-storage permission is granted first, so the logo click starts the picker intent
        // checked on the next lines.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(again, R.id.RegisterActivity_ivLogo);
        ShadowActivity.IntentForResult gallery = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Sending the activity a RESULT_OK whose data is the file's Uri simulates choosing that
        // photo in the gallery.
        shadowOf(again).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        click(again, R.id.RegisterActivity_btn_sabt);
        waitFor("the form to close", again::isFinishing);
        synchronized (backend.store) {
            Store.User u = backend.store.users.get("09141110001");
            assertEquals("مدیر مالی", u.job);
            assertEquals("مریم احمدی", u.fullname);
            assertEquals(Integer.valueOf(679), u.cityId);
            // The user keeps only the image name, and the bytes sit in the store's images map
            // under "users/" plus that name.
            assertTrue(u.image != null && backend.store.images.containsKey("users/" + u.image));
        }
    }

    /** J5: without a name, a province and a city, saving only says what is missing and sends nothing; the city waits for a province. */
    @Test
    public void missingNameAndPlaceAreRefused() throws Exception {
        signIn("09141110002");
        // The form is opened directly in mode -1, without going through the hub.
        Intent intent = new Intent(app(), RegisterActivity.class).putExtra("mode", -1);
        RegisterActivity form = launch(RegisterActivity.class, intent);
        waitFor("the empty profile", () -> text(form, R.id.RegisterActivity_spn_ostan).equals("انتخاب استان"));

        // Tapping the city before a province only raises a toast asking for the province.
        click(form, R.id.RegisterActivity_spn_shahr);
        assertEquals("استان را وارد کنید ", ShadowToast.getTextOfLatestToast());

        // One save with nothing filled in gives three separate toasts, one for each missing field.
        click(form, R.id.RegisterActivity_btn_sabt);
        assertTrue(toastShown("لطفا نام خود را وارد کنید"));
        assertTrue(toastShown("لطفا یک استان را انتخاب کنید"));
        assertTrue(toastShown("لطفا یک شهر را انتخاب کنید"));
        // The pause and idle give any request that might have been sent time to reach the store,
        // so the null name below shows that nothing was sent.
        Thread.sleep(300);
        idle();
        assertFalse(form.isFinishing());
        synchronized (backend.store) {
            assertNull(backend.store.users.get("09141110002").fullname);
        }
        // A refused save leaves the employer flag unset.
        assertFalse(new CheckUser(app()).isEmployerDone());

        // Back asks whether to save first; "no" leaves without sending.
        form.onBackPressed();
        // The dialog is matched by its negative button's text, spaces included, so no other dialog
        // that happens to be showing is taken for it.
        AlertDialog ask = (AlertDialog) waitForDialog("the save-first question", d -> d instanceof AlertDialog
                && "  خیر  ".contentEquals(((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).getText()));
        click(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(form.isFinishing());
        synchronized (backend.store) {
            assertNull(backend.store.users.get("09141110002").fullname);
        }
    }

    /** J5 mode 1: the employer gate of a request button leads to RegisterActivity mode 1, whose save also registers the employer. */
    @Test
    public void employerGateRegistersTheEmployer() throws Exception {
        signIn("09141110003");
        MainActivity main = launch(MainActivity.class);
        // Any dialog with a cancel button that is showing when MainActivity starts is closed, so
        // the clicks after it reach the activity.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.cancel_btn) != null) click(d.findViewById(R.id.cancel_btn));
        // The floating button opens its menu, and fab1 is the request button guarded by the
        // employer check.
        click(main, R.id.FloatyImageButton);
        click(main, R.id.Mainactivity_fab1);
        AlertDialog gate = (AlertDialog) waitForDialog("the not-an-employer dialog", d -> d instanceof AlertDialog
                && ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) != null
                && "ثبت نام".contentEquals(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getText()));
        click(gate.getButton(DialogInterface.BUTTON_POSITIVE));
        // Peeking leaves the intent in the queue, so follow can still consume it.
        Intent next = shadowOf(main).peekNextStartedActivity();
        // The default -9 makes a missing "mode" extra fail the check instead of passing by chance.
        assertEquals(1, next.getIntExtra("mode", -9));
        RegisterActivity form = follow(main, RegisterActivity.class);
        assertEquals("ثبت", text(form, R.id.RegisterActivity_btn_sabt));
        waitFor("the empty profile", () -> text(form, R.id.RegisterActivity_spn_ostan).equals("انتخاب استان"));

        type(form, R.id.RegisterActivity_tiet_nam, "رضا کریمی");
        choosePlace(form, "تهران", "تهران");
        click(form, R.id.RegisterActivity_btn_sabt);
        waitFor("the form to close", form::isFinishing);
        // The employer flag in the store can be set after the form has closed, so the test polls
        // for it instead of reading it once.
        waitFor("the employer registration", () -> {
            synchronized (backend.store) {
                return backend.store.users.get("09141110003").employer;
            }
        });
        waitForToast("شما با موفقیت به عنوان کارفرما ثبت نام شدید");
        synchronized (backend.store) {
            // 301 is the city id the store is expected to hold for the place chosen above.
            assertEquals(Integer.valueOf(301), backend.store.users.get("09141110003").cityId);
        }

        // Now the same button leads to the labour request form.
        assertTrue(new CheckUser(app()).isEmployerDone());
        click(main, R.id.FloatyImageButton);
        click(main, R.id.Mainactivity_fab1);
        // The second tap skips the gate and starts RequestLaborActivity directly.
        assertEquals(RequestLaborActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** J10: the hub's entries open the right screens; the professions go through RegisterActivity until the personal details are saved. */
    @Test
    public void profileHubEntriesOpenTheirScreens() throws Exception {
        signIn("09141110004");
        MainActivity main = launch(MainActivity.class);
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.cancel_btn) != null) click(d.findViewById(R.id.cancel_btn));
        // The more icon opens the navigation drawer, and the profile entry is clicked inside
        // nav_view.
        click(main, R.id.moreImg);
        click(main.findViewById(R.id.nav_view).findViewById(R.id.nav_cloProfile));
        ProfileActivity hub = follow(main, ProfileActivity.class);

        click(hub, R.id.profileActivity_clo_agahi);
        Intent adverts = shadowOf(hub).getNextStartedActivity();
        assertEquals(MyAdvsActivity.class.getName(), adverts.getComponent().getClassName());
        // The adverts screen is asked for the user's own adverts through the "isMyAdvs" extra.
        assertTrue(adverts.getBooleanExtra("isMyAdvs", false));

        // buttons[i] is paired with modes[i]: positive gives mode 0, negative 2 and neutral 3,
        // each leading to RegisterActivity while the details are unsaved.
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        int[] modes = {0, 2, 3};
        for (int i = 0; i < 3; i++) {
            Intent next = profession(hub, buttons[i]);
            assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(modes[i], next.getIntExtra("mode", -9));
        }

        // Once the personal details are saved (the employer flag), the professions open their own forms.
        new CheckUser(app()).setEmployer(true);
        hub = launch(ProfileActivity.class);
        Class<?>[] forms = {LaborRegActivity.class, WorkerRegActivity.class, EnginnerRegActivity.class};
        // With the flag set, the same three buttons open the labour, worker and engineer
        // registration forms in that order.
        for (int i = 0; i < 3; i++)
            assertEquals(forms[i].getName(), profession(hub, buttons[i]).getComponent().getClassName());
    }

    /** J11: "log out" clears the stored login and opens LoginActivity; the app started again asks for the phone. */
    @Test
    public void logOutFromTheHub() throws Exception {
        signIn("09141110005");
        ProfileActivity hub = launch(ProfileActivity.class);
        click(hub, R.id.profileActivity_llo_khoruj);
        // The stored phone and password become empty strings; because the default passed is null,
        // these checks also show the keys remain in place.
        assertEquals("", app().getSharedPreferences("mypref", 0).getString("phone", null));
        assertEquals("", app().getSharedPreferences("mypref", 0).getString("pass", null));
        LoginActivity login = follow(hub, LoginActivity.class);
        assertEquals("", text(login, R.id.LoginActivity_tietShomare));

        MainActivity main = launch(MainActivity.class);
        // Started without a stored login, MainActivity finishes at once and starts LoginActivity.
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    private static String text(android.app.Activity a, int id) {
        // Every id passed here must be a TextView, including the ones named as spinners such as
        // the province and city fields.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean toastShown(String text) {
        // This checks every toast shown in the test, unlike the latest-toast check used for the
        // city tap.
        return ShadowToast.showedToast(text);
    }

    /** Opens the professions dialog of the hub, presses one of its buttons and returns the screen it asked for. */
    private static Intent profession(ProfileActivity hub, int button) {
        // The professions dialog is opened afresh for each button pressed.
        click(hub, R.id.profileActivity_clo_herfeha);
        AlertDialog d = (AlertDialog) waitForDialog("the professions dialog", x -> x instanceof AlertDialog
                && "پروفایل کارگری".contentEquals(((AlertDialog) x).getButton(DialogInterface.BUTTON_POSITIVE).getText()));
        click(d.getButton(button));
        Intent next = shadowOf(hub).getNextStartedActivity();
        // A missing intent fails with a clear message instead of a later NullPointerException.
        if (next == null) fail("no screen opened");
        return next;
    }

    /** Picks the province, then the city that the city dialog (opened by itself) offers. */
    private static void choosePlace(RegisterActivity form, String province, String city) {
        // A one-element array lets the polling lambda hand the found list back to the helper.
        ListView[] list = new ListView[1];
        // The province dialog is opened again and again until its list has entries; an empty
        // dialog is dismissed so the next try opens a new one.
        waitFor("the provinces", () -> {
            click(form, R.id.RegisterActivity_spn_ostan);
            Dialog d = ShadowDialog.getLatestDialog();
            list[0] = d.findViewById(R.id.locationDialog_lv);
            if (list[0] != null && list[0].getAdapter().getCount() > 0) return true;
            d.dismiss();
            return false;
        });
        // The province dialog found by the polling loop is still the latest one, so the pick goes
        // to it.
        pick(ShadowDialog.getLatestDialog(), province);
        // After a province is picked, the city dialog opens by itself and is found by its title
        // text.
        Dialog cities = waitForDialog("the city dialog", d -> {
            TextView t = d.findViewById(R.id.locationDialog_tvTitle);
            return t != null && t.getText().toString().equals("شهر");
        });
        pick(cities, city);
        // The two fields on the form confirm that both picks took effect.
        assertEquals(province, text(form, R.id.RegisterActivity_spn_ostan));
        assertEquals(city, text(form, R.id.RegisterActivity_spn_shahr));
    }
}
