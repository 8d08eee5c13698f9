/*
 * Robolectric tests that drive the employer's request forms from start to finish, using helpers
 * inherited from JobSupport. Each test creates a user through the backend stub and launches
 * MainActivity. It opens the floating menu, fills RequestLaborActivity or RequestWorkerActivity
 * through view ids, and submits. It then checks the Intent that leads back to MainActivity and the
 * Store.Request rows the stub recorded. The private helpers at the end drive the form's pickers:
 * open taps a picker until its list holds a name, pickLocation taps that row, and checkItems and
 * chooseItem lay out the dialog's RecyclerView so its rows exist before they are searched.
 */
package com.dralerel;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dralerel.New.CheckUser.CheckUser;
import com.dralerel.Old.Activities.MainActivity;
import com.dralerel.Old.Activities.Requests.RequestLaborActivity;
import com.dralerel.Old.Activities.Requests.RequestWorkerActivity;
import com.dralerel.Old.Activities.Signup.RegisterActivity;
import com.dralerel.Old.MyClasses.Utilities;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backendstub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12 and J13: an employer asks for a day labourer, a skilled worker and an engineer. */
public class EmployerRequestTest extends JobSupport {

    /** J12: the FAB menu's "labourer" opens the form; the employer fills it, adds a photo and sends it. */
    @Test
    public void employerRequestsADayLabourer() throws Exception {
        // employer() also sets the CheckUser employer flag, so the floating menu opens the form
        // directly instead of the employer gate seen in the third test.
        employer("09121000001");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.FloatyImageButton);
        click(main, R.id.Mainactivity_fab1);
        RequestLaborActivity form = follow(main, RequestLaborActivity.class);

        type(form, R.id.requestLaborActivity_tiet_chekari, "خاکبرداری حیاط");
        // The city saved on the main screen (the profile's) is filled in; the employer picks the district.
        assertEquals("فارس", text(form, R.id.requestLaborActivity_spn_ostan));
        assertEquals("شیراز", text(form, R.id.requestLaborActivity_spn_shahr));
        // open only waits until the dialog lists the district; the row itself is tapped by
        // pickLocation on the next line.
        open(form, R.id.requestLaborActivity_spn_mahalle, "زرهی");
        pickLocation("زرهی");
        type(form, R.id.requestLaborActivity_tiet_mahal, "خیابان زند، کوچه ۱۲");
        type(form, R.id.requestLaborActivity_tiet_dastmozd, "۳۵۰۰۰۰");
        click(form, R.id.requestLaborActivity_rb_karfarma);
        type(form, R.id.requestLaborActivity_tiet_shomare, "07132000000");
        click(form, R.id.requestLaborActivity_cloHerfe);
        checkItems("بنایی", "باربری");
        click(form, R.id.requestLaborActivity_cloAbzar);
        checkItems("بیل");
        // Each ticked skill is written followed by " , ", so two skills give "A , B , ". The tool
        // tick does not appear in this view.
        assertEquals("بنایی , باربری , ", text(form, R.id.requestLaborActivity_tv_Herfe));
        type(form, R.id.requestLaborActivity_tiet_tozihat, "دو نفر برای یک روز کار");
        attachPhoto(form, R.id.requestLaborActivity_cloAxNemunekar_img_1, 0);

        click(form, R.id.requestLaborActivity_btn_sabt);
        // The send completes after the tap, so the test polls until an activity start is queued
        // before it takes and checks the intent.
        waitFor("the main screen", () -> shadowOf(form).peekNextStartedActivity() != null);
        Intent back = shadowOf(form).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("TabIndex", 0));
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Relaunching with the returned intent opens tab 1, and waitForRows waits until the new
        // request appears there as the first row.
        MainActivity inbox = launch(MainActivity.class, back);
        RecyclerView mine = InboxTest.waitForRows(inbox, R.id.myProjectFragment_rv, 1);
        assertEquals("خاکبرداری حیاط", InboxTest.rowText(mine, 0, R.id.myProjectFragment_title));
        // The store is read under its monitor, as requestsOf's comment requires. cityId 679 is the
        // city that employer() posted to the profile. proposePrice 350000 is the amount typed in
        // Persian digits. The start hour was never changed on the form.
        synchronized (backend.store) {
            Store.Request r = requestsOf("09121000001").get(0);
            assertEquals("labor", r.type);
            assertEquals("09121000001", r.employerMobile);
            assertEquals("خاکبرداری حیاط", r.title);
            assertEquals(Integer.valueOf(679), r.cityId);
            assertEquals(Integer.valueOf(7), r.districtId);
            assertEquals(Integer.valueOf(350000), r.proposePrice);
            assertEquals("08:00:00", r.startWorkingHour);
            assertEquals("2", r.transportation);
            assertEquals("1,2", r.skills);
            assertEquals("1", r.tools);
            assertEquals(1, r.images.size());
        }
    }

    /**
     * J13: from the home screen the employer asks for a skilled worker, then for an engineer. The engineer's
     * categories and skills are the home screen's category tree; the city picked the first time is filled in
     * the second time; a start date past the next 60 days, or before today, is refused.
     */
    @Test
    public void employerRequestsASkilledWorkerAndAnEngineer() throws Exception {
        employer("09121000002");
        MainActivity main = launch(MainActivity.class);
        // The engineer picker later reads the category tree from this preference, so the test
        // waits until the home screen has saved it.
        waitFor("the home categories", () -> !app().getSharedPreferences("category", 0).getString("category", "").isEmpty());

        click(main, R.id.FloatyImageButton);
        click(main, R.id.Mainactivity_fab2);
        RequestWorkerActivity worker = follow(main, RequestWorkerActivity.class);
        // The worker form starts with no city even though the profile has one. The city picked
        // here reappears in the engineer form further down.
        assertEquals("", text(worker, R.id.requestWorkerActivity_spn_shahr));
        open(worker, R.id.requestWorkerActivity_tv_daste, "ساختمان");
        pickLocation("ساختمان");
        chooseItem("کاشی کار");
        assertEquals("مثال : کاشی کاری آشپزخانه و سرویس بهداشتی", text(worker, R.id.sample_description));
        type(worker, R.id.requestWorkerActivity_tiet_onvan, "کاشی کاری آشپزخانه");
        open(worker, R.id.requestWorkerActivity_spn_shahr, "شیراز");
        // A single open leads through two dialogs: the city first, then its district.
        pickLocation("شیراز");
        pickLocation("معالی آباد");
        type(worker, R.id.requestWorkerActivity_tiet_address, "بلوار چمران");
        type(worker, R.id.requestWorkerActivity_tiet_gheimat, "2000000");
        type(worker, R.id.requestWorkerActivity_tiet_moddat, "یک هفته");
        ((NumberPicker) worker.findViewById(R.id.requestWorkerActivity_np_tedad)).setValue(2);
        // Three months ahead is refused, and so is last year; today is accepted.
        NumberPicker month = worker.findViewById(R.id.requestWorkerActivity_np_month);
        NumberPicker year = worker.findViewById(R.id.requestWorkerActivity_np_year);
        int toasts = ShadowToast.shownToastCount();
        // Adding 3 to a month of 10 or more would pass 12, so in that case the year moves forward
        // instead. Either way the date lies more than two months ahead.
        if (month.getValue() <= 9) month.setValue(month.getValue() + 3);
        else year.setValue(year.getValue() + 1);
        click(worker, R.id.requestWorkerActivity_btn_sabt);
        click(worker, R.id.requestWorkerActivity_goTodayTxt);
        // After resetting to today, moving back one year gives a past date, which is the second
        // refusal.
        year.setValue(year.getValue() - 1);
        click(worker, R.id.requestWorkerActivity_btn_sabt);
        // Both refusals must each have added one toast, counted from the total taken before the
        // first send.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("تاریخ شروع کار از امروز تا دو ماه اینده معتبر است", ShadowToast.getTextOfLatestToast());
        click(worker, R.id.requestWorkerActivity_goTodayTxt);
        ((NumberPicker) worker.findViewById(R.id.requestWorkerActivity_np_tedad)).setValue(2);
        click(worker, R.id.requestWorkerActivity_btn_sabt);
        waitFor("the main screen", () -> shadowOf(worker).peekNextStartedActivity() != null);
        assertEquals(1, shadowOf(worker).getNextStartedActivity().getIntExtra("TabIndex", 0));

        click(main, R.id.FloatyImageButton);
        click(main, R.id.Mainactivity_fab3);
        RequestWorkerActivity engineer = follow(main, RequestWorkerActivity.class);
        // The extra's value is checked exactly as the activity receives it; the stored request's
        // type is still "engineer".
        assertEquals("enginner", engineer.getIntent().getStringExtra("type"));
        assertEquals("شیراز", text(engineer, R.id.requestWorkerActivity_spn_shahr));
        open(engineer, R.id.requestWorkerActivity_tv_daste, "مهندسی عمران");
        pickLocation("مهندسی عمران");
        chooseItem("ناظر ساختمان");
        assertEquals("مثال : نظارت بر ساخت یک ساختمان چهار طبقه", text(engineer, R.id.sample_description));
        type(engineer, R.id.requestWorkerActivity_tiet_onvan, "نظارت بر ساخت");
        open(engineer, R.id.requestWorkerActivity_spn_mahale, "زرهی");
        pickLocation("زرهی");
        // The price switch is what makes agreedPrice "1", and this radio button is what makes
        // gender "2", as asserted below.
        click(engineer, R.id.requestWorkerActivity_swt_gheimat);
        click(engineer, R.id.requestWorkerActivity_rb_zan);
        // Each call uses its own request code, which also names the cache file, so the three
        // photos written by this class do not overwrite one another.
        attachPhoto(engineer, R.id.requestWorkerActivity_img_1, 1);
        click(engineer, R.id.requestWorkerActivity_btn_sabt);
        waitFor("the main screen", () -> shadowOf(engineer).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(engineer).getNextStartedActivity().getComponent().getClassName());

        synchronized (backend.store) {
            // Index 0 is expected to be the worker request and index 1 the engineer request,
            // relying on requestsOf keeping the order in which they were stored.
            Store.Request w = requestsOf("09121000002").get(0), e = requestsOf("09121000002").get(1);
            assertEquals("skilledworker", w.type);
            assertEquals(Integer.valueOf(12), w.category);
            assertEquals(Integer.valueOf(5), w.districtId);
            assertEquals(Integer.valueOf(2000000), w.proposePrice);
            assertEquals("2", w.numOfPerson);
            // Every zero that follows a slash is removed, so a month or day written with a leading
            // zero is compared without it.
            assertEquals(Utilities.getCurrentShamsidate().replaceAll("/0", "/"), w.startDate);
            assertEquals("engineer", e.type);
            assertEquals(Integer.valueOf(2011), e.category);
            assertEquals(Integer.valueOf(679), e.cityId);
            assertEquals(Integer.valueOf(7), e.districtId);
            assertEquals("1", e.agreedPrice);
            assertEquals("2", e.gender);
            assertEquals("نظارت بر ساخت", e.title);
            assertEquals(1, e.images.size());
        }
    }

    /** J12/J13 rules: only an employer may ask; a request needs a title, and an expert request a skill. */
    @Test
    public void requestsNeedAnEmployerATitleAndASkill() throws Exception {
        // This user is only signed in, not made an employer, so the menu item must show the gate
        // dialog instead of the form.
        signIn("09121000003");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.FloatyImageButton);
        click(main, R.id.Mainactivity_fab1);
        android.support.v7.app.AlertDialog gate = (android.support.v7.app.AlertDialog) waitForDialog("the employer gate",
                d -> d instanceof android.support.v7.app.AlertDialog);
        // The positive button leads to RegisterActivity in mode 1, the same mode HomeShellTest
        // expects for the employer entry.
        click(gate.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent register = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals(1, register.getIntExtra("mode", -1));

        // With the flag set locally, the form is launched directly and never passes through
        // MainActivity.
        new CheckUser(app()).setEmployer(true);
        RequestLaborActivity labour = launch(RequestLaborActivity.class);
        click(labour, R.id.requestLaborActivity_btn_sabt);
        assertEquals("وارد کردن فیلد عنوان اجباریست", ShadowToast.getTextOfLatestToast());
        // A paste past a field's limit keeps the text around it and drops the paste's overflow.
        type(labour, R.id.requestLaborActivity_tiet_chekari, "title:" + "x".repeat(59));
        // "title:" plus 59 x's is 65 characters. Only 5 of the 10 pasted digits survive, giving 70
        // characters, which is the title's limit.
        paste(labour, R.id.requestLaborActivity_tiet_chekari, 6, "0123456789");
        assertEquals("title:01234" + "x".repeat(59), text(labour, R.id.requestLaborActivity_tiet_chekari));
        type(labour, R.id.requestLaborActivity_tiet_tozihat, "desc:" + "y".repeat(170));
        // "desc:" plus 170 y's is 175 characters. Again only 5 digits survive, so the
        // description's limit is 180.
        paste(labour, R.id.requestLaborActivity_tiet_tozihat, 5, "0123456789");
        assertEquals("desc:01234" + "y".repeat(170), text(labour, R.id.requestLaborActivity_tiet_tozihat));

        RequestWorkerActivity worker = launch(RequestWorkerActivity.class,
                new Intent(app(), RequestWorkerActivity.class).putExtra("type", "worker"));
        type(worker, R.id.requestWorkerActivity_tiet_onvan, "لوله کشی");
        open(worker, R.id.requestWorkerActivity_spn_shahr, "تهران");
        pickLocation("تهران");
        // Offline, with or without a photo, the form stays usable once told there is no internet.
        noNetwork(() -> {
            click(worker, R.id.requestWorkerActivity_btn_sabt);
            assertTrue(worker.findViewById(R.id.requestWorkerActivity_btn_sabt).isEnabled());
            attachPhoto(worker, R.id.requestWorkerActivity_img_1, 2);
            click(worker, R.id.requestWorkerActivity_btn_sabt);
            assertTrue(worker.findViewById(R.id.requestWorkerActivity_btn_sabt).isEnabled());
        });
        // Back online, the send is refused only for the missing skill. The store check that
        // follows shows that none of the attempts created a request.
        click(worker, R.id.requestWorkerActivity_btn_sabt);
        waitForToast("لطفا حرفه مورد نیاز را انتخاب کنید.");
        synchronized (backend.store) {
            assertTrue(requestsOf("09121000003").isEmpty());
        }
    }

    // ------------------------------------------------------------------ helpers

    /** A user who signed in and registered as an employer, as RegisterActivity leaves them. */
    private static void employer(String mobile) throws Exception {
        // The code returned by signIn serves as the password for the backend posts below.
        String code = signIn(mobile);
        post("users/edit_profile", "mobile", mobile, "password", code, "fullname", "کارفرما آزمایشی", "city", "679");
        post("employers/register", "mobile", mobile, "password", code);
        new CheckUser(app()).setEmployer(true);
    }

    /** The requests the employer stored, oldest first (hold the store's lock). */
    private static List<Store.Request> requestsOf(String mobile) {
        List<Store.Request> l = new ArrayList<>();
        // The filter walks every stored request, so the order of the result is the iteration order
        // of the requests map.
        for (Store.Request r : backend.store.requests.values()) if (r.employerMobile.equals(mobile)) l.add(r);
        return l;
    }

    /** Pastes text into the field at the given position, as the clipboard does. */
    private static void paste(Activity a, int id, int at, String text) {
        ((EditText) a.findViewById(id)).getText().insert(at, text);
        // The insert goes through the Editable, so the field's input filters apply and can trim
        // the pasted text. idle then lets the UI settle.
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a picker until its dialog lists the name (the list arrives from the backend). */
    private static void open(Activity a, int id, String name) {
        // Each attempt taps the picker and checks the newest dialog. If the name is missing, it
        // dismisses that dialog so the next tap opens a new one once the backend list has arrived.
        waitFor("a picker listing " + name, () -> {
            click(a, id);
            Dialog d = ShadowDialog.getLatestDialog();
            ListView list = d == null ? null : d.findViewById(R.id.locationDialog_lv);
            if (list != null && position(list, name) >= 0) return true;
            if (d != null) d.dismiss();
            return false;
        });
    }

    /** Picks the row with the given name in the open province/city/district dialog. */
    private static void pickLocation(String name) {
        Dialog d = waitForDialog("a list with " + name, x -> x.findViewById(R.id.locationDialog_lv) != null
                && position((ListView) x.findViewById(R.id.locationDialog_lv), name) >= 0);
        ListView list = d.findViewById(R.id.locationDialog_lv);
        int p = position(list, name);
        ListAdapter adapter = list.getAdapter();
        // Clicks the row with a freshly built view, its position and its id, as a real tap would.
        // idle then runs the listener's follow-up work.
        list.performItemClick(adapter.getView(p, null, list), p, adapter.getItemId(p));
        idle();
    }

    /**
     * Builds every row through the adapter and compares its name text. Returns -1 when the list
     * has no adapter yet or no row matches.
     */
    private static int position(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        if (adapter == null) return -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.locationAdapter_tv_name)).getText().toString())) return i;
        }
        return -1;
    }

    /** Ticks the named rows of the open check-box dialog and presses its "ثبت". */
    private static void checkItems(String... names) {
        Dialog d = waitForDialog("the check list", x -> x.findViewById(R.id.statisticsDialog_rv) != null);
        RecyclerView rv = d.findViewById(R.id.statisticsDialog_rv);
        // The dialog's RecyclerView has no child rows until it is measured and laid out. Only rows
        // that fit within the 4000-pixel height become children and can be found.
        layout(rv);
        for (String name : names) {
            View found = null;
            for (int i = 0; i < rv.getChildCount(); i++) {
                View row = rv.getChildAt(i);
                if (name.equals(((TextView) row.findViewById(R.id.adapterStatisticsDialog_tv_name)).getText().toString()))
                    found = row;
            }
            assertNotNull("no row " + name, found);
            // A name without a matching row fails here before anything is confirmed. Otherwise
            // each tap ticks that row.
            click(found.findViewById(R.id.adapterStatisticsDialog_clo));
        }
        // Pressing the dialog's confirm view hands the ticked rows back to the form, which then
        // writes the skill text.
        click(d.findViewById(R.id.statisticsDialog_tvSabt));
    }

    /** Taps the named row of the open single-choice list (the skill picker). */
    private static void chooseItem(String name) {
        Dialog d = waitForDialog("the list with " + name, x -> x.findViewById(R.id.statisticsDialog_rv) != null);
        RecyclerView rv = d.findViewById(R.id.statisticsDialog_rv);
        layout(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.adapterStatisticsDialog_tv_name)).getText().toString())) {
                // Only the first row whose name matches is tapped; the method returns right after
                // it.
                click(row.findViewById(R.id.adapterStatisticsDialog_clo));
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void layout(View v) {
        // The width is exactly 1080 pixels and the height at most 4000, and the view is then
        // placed at its measured height.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    /** Taps an image slot and returns a small photo from the gallery. */
    private static void attachPhoto(Activity form, int slot, int requestCode) throws Exception {
        // With the permission already granted, tapping the slot starts the gallery pick directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(form, slot);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        // Removes the same pick intent from the plain queue of started activities, so a later
        // peekNextStartedActivity wait sees the return to MainActivity rather than the gallery.
        shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File f = new File(app().getCacheDir(), "photo" + requestCode + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Writes a small 40 by 30 bitmap as a JPEG at quality 90 into the app's cache
            // directory.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers RESULT_OK with the file's Uri as the gallery's answer to the pick intent.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        idle();
    }
}
