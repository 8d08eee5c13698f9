/*
 * Robolectric tests of registering as a labourer, a skilled worker or an engineer, plus the
 * machine-owner notice. A flow goes from MainActivity's submit dialog or a RegisterActivity
 * launched with a mode extra, through the personal details form, to the profession form. Each test
 * then reads the backend stub's store under a lock on the store and reopens the form through
 * ProfileActivity's professions dialog to check that the saved values reload. The helpers drive
 * the app's dialogs: multi-choice pickers, province/city lists and spinners. A gallery pick is
 * answered with a JPEG generated on the spot. Each test uses its own mobile number, so the store
 * lookups read only that test's user.
 */
package com.dralerel;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralerel.New.CheckUser.CheckUser;
import com.dralerel.Old.Activities.MainActivity;
import com.dralerel.Old.Activities.ProfileActivity;
import com.dralerel.Old.Activities.Signup.EnginnerRegActivity;
import com.dralerel.Old.Activities.Signup.LaborRegActivity;
import com.dralerel.Old.Activities.Signup.RegisterActivity;
import com.dralerel.Old.Activities.Signup.WorkerRegActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J6-J9: registering as a labourer, a skilled worker, an engineer or a machine owner, and reopening a saved profile. */
public class WorkerRegistrationTest extends JobSupport {

    /** J9: the machine owner option of the first-run submit dialog only says it is coming soon. */
    @Test
    public void machineOwnerIsComingSoon() throws Exception {
        signIn("09350000901");
        MainActivity main = launch(MainActivity.class);
        // Nothing is clicked to open this dialog; the test waits for MainActivity to show it after
        // launch.
        Dialog submit = shownDialogWith(R.id.tvsad_machine);
        click(submit.findViewById(R.id.tvsad_machine));

        // Choosing the option closes the submit dialog before the notice dialog appears.
        assertFalse(submit.isShowing());
        Dialog soon = shownDialogWith(R.id.DialogOkButton);
        // The notice is searched in every TextView of the dialog's window, wherever the layout
        // places it.
        assertTrue(texts(soon.getWindow().getDecorView()).contains("این بخش به زودی فعال می شود."));
        // No activity is started for this option; the notice is the only outcome.
        assertNull(shadowOf(main).getNextStartedActivity());
        click(soon.findViewById(R.id.DialogOkButton));
        assertFalse(soon.isShowing());
    }

    /** J6: a new user picks "labourer", gives the personal details, then skills and tools, and saves. */
    @Test
    public void registerAsLabourer() throws Exception {
        signIn("09350000601");
        MainActivity main = launch(MainActivity.class);
        click(shownDialogWith(R.id.tvsad_labor).findViewById(R.id.tvsad_labor));
        RegisterActivity personal = follow(main, RegisterActivity.class);
        // The personal form finishes once it has saved and started the next form, so the labour
        // form is followed from it rather than from MainActivity.
        fillPersonalDetails(personal, "کریم کارگر");
        click(personal, R.id.RegisterActivity_btn_sabt);
        waitFor("the labour form", personal::isFinishing);

        LaborRegActivity labour = follow(personal, LaborRegActivity.class);
        // The label of a new profile; the reopened form at the end of the test must show a
        // different label.
        assertEquals("ثبت", text(labour, R.id.laborRegActivity_btn_sabt));
        choose(labour, R.id.laborRegActivity_cloChekari, "بنایی", "نظافت");
        choose(labour, R.id.laborRegActivity_cloAbzar, "فرغون");
        // The picker writes each chosen name followed by " , ", including after the last one.
        assertEquals("بنایی , نظافت , ", text(labour, R.id.laborRegActivity_tvChekari));
        // A tap on the label turns on the vehicle switch; it is stored as vehicle 1 and shows as
        // checked after reopening.
        click(labour, R.id.laborRegActivity_tv_vasile);
        type(labour, R.id.laborRegActivity_tiet_moreHerfe, "کاشی کاری");
        click(labour, R.id.laborRegActivity_btn_sabt);
        waitFor("the labour form to close", labour::isFinishing);
        waitForToast("حرفه ها و مهارت های شما با موفقیت ثبت شد");

        // The store is read under its own lock; only the record keyed by this test's number is
        // used.
        synchronized (backend.store) {
            backendstub.Store.User u = backend.store.users.get("09350000601");
            assertEquals("کریم کارگر", u.fullname);
            // 679 is the id the store keeps for the city picked in fillPersonalDetails; the other
            // tests expect the same id for that city.
            assertEquals(Integer.valueOf(679), u.cityId);
            assertTrue(u.labor);
            // The two ticked skills arrive as a comma-joined list of ids, and the one tool as a
            // single id.
            assertEquals("1,3", u.laborSkills);
            assertEquals("2", u.laborTools);
            assertEquals(1, u.vehicle);
            // The interest switch was never touched, so it is stored as 0 and is expected
            // unchecked when the form reopens.
            assertEquals(0, u.fixedWorkInterested);
            assertEquals("کاشی کاری", u.moreSkills);
        }

        // reopened from the profile's professions, the form shows what was saved
        LaborRegActivity again = follow(openProfession("پروفایل کارگری", DialogInterface.BUTTON_POSITIVE), LaborRegActivity.class);
        // The reopened form fills in after launch, so the skills are waited for before the other
        // fields are read.
        waitFor("the saved skills", () -> text(again, R.id.laborRegActivity_tvChekari).equals("بنایی , نظافت , "));
        assertEquals("فرغون , ", text(again, R.id.laborRegActivity_tv_abzar));
        assertEquals("کاشی کاری", text(again, R.id.laborRegActivity_tiet_moreHerfe));
        assertTrue(((SwitchCompat) again.findViewById(R.id.laborRegActivity_swt_vasile)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.laborRegActivity_swt_tamayolbe)).isChecked());
        assertEquals("ویرایش", text(again, R.id.laborRegActivity_btn_sabt));
        assertEquals(View.VISIBLE, again.findViewById(R.id.laborRegActivity_DeleteAccountWarning).getVisibility());
    }

    /**
     * J7: a skilled worker chooses a category and its skills, shows one portfolio picture of the three slots
     * and saves; the backend keeps the picture. Reopened, the form shows it, and a second picture is added.
     */
    @Test
    public void registerAsSkilledWorkerWithPortfolioPictures() throws Exception {
        signIn("09350000701");
        // Mode 2 sends the personal form on to the skilled worker form instead of the labour form;
        // mode 3 in the engineer test leads to the engineer form.
        RegisterActivity personal = launch(RegisterActivity.class, new Intent(app(), RegisterActivity.class).putExtra("mode", 2));
        fillPersonalDetails(personal, "رضا استادکار");
        click(personal, R.id.RegisterActivity_btn_sabt);
        waitFor("the skilled worker form", personal::isFinishing);

        WorkerRegActivity worker = follow(personal, WorkerRegActivity.class);
        Spinner categories = worker.findViewById(R.id.workerRequestActivity_spn_dastebandi);
        // The category list arrives after launch; the wait requires more than one entry before an
        // entry is picked.
        waitFor("the categories", () -> categories.getCount() > 1);
        // The skill picker offers the skills of the selected category, so the category is selected
        // first.
        select(categories, "ساختمان");
        choose(worker, R.id.workerRequestActivity_clo_herfe, "کاشی کار", "گچ کار");
        type(worker, R.id.workerRequestActivity_tiet_nemunekar, "ده سال");
        // The tap shows the portfolio section, and the next assertion checks that it is visible.
        click(worker, R.id.workerRequestActivity_tv_nemuneKar);
        assertEquals(View.VISIBLE, worker.findViewById(R.id.workerRequestActivity_clo_nemuneKar).getVisibility());
        choose(worker, R.id.workerRequestActivity_clo_kodamShahr, "شیراز");

        // the first slot asks for the gallery permission, then opens the gallery
        click(worker, R.id.workerRequestActivity_img_nemune1);
        // The first slot tap only requests the storage permission. The test grants it in the
        // shadow application and delivers the result by hand with the same request code, so that
        // the activity then opens the gallery.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(worker).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        worker.onRequestPermissionsResult(shadowOf(worker).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        pickPicture(worker, "kitchen.jpg");
        // After one picture, slot one shows its remove button and slot two appears.
        assertEquals(View.VISIBLE, worker.findViewById(R.id.workerRequestActivity_img_removeNemune1).getVisibility());
        assertEquals(View.VISIBLE, worker.findViewById(R.id.workerRequestActivity_img_nemune2).getVisibility());

        choose(worker, R.id.workerRequestActivity_clo_tamayolShahrha, "تهران", "شیراز");
        choose(worker, R.id.workerRequestActivity_cloAbzar, "دریل");
        // The team label tap is stored as hasGroup "1" and reloads as a checked switch.
        click(worker, R.id.workerRequestActivity_tv_txtEkip);
        click(worker, R.id.workerRequestActivity_btn_sabt);
        waitFor("the skilled worker form to close", worker::isFinishing);
        waitForToast("حرفه ها و مهارت های شما با موفقیت ثبت شد");

        // Holds the stored name of the first picture, to compare after the reopened form adds a
        // second one.
        String first;
        synchronized (backend.store) {
            backendstub.Store.User u = backend.store.users.get("09350000701");
            assertTrue(u.skilled);
            assertEquals(Integer.valueOf(1), u.skilledCategory);
            assertEquals(Arrays.asList(12, 13), u.skillIds);
            assertEquals(Arrays.asList(2), u.toolIds);
            // Portfolio cities hold only the city picked for the portfolio; the cities of interest
            // hold both picks, joined by a comma.
            assertEquals("679", u.citiesPortfolio);
            assertEquals("301,679", u.citiesWorkInterested);
            // Stored as "1" because the portfolio section was turned on with its label.
            assertEquals("1", u.validPortfolio);
            assertEquals("1", u.hasGroup);
            assertEquals("ده سال", u.workExperience);
            assertEquals(1, u.portfolioImages.size());
            first = u.portfolioImages.get(0);
            // Pictures are kept in the store keyed by a folder prefix plus the stored name;
            // assertJpeg checks the JPEG start bytes.
            assertJpeg(backend.store.images.get("skilledworkers_portfolio/" + first));
        }

        // reopened, the form shows the saved profile and its picture; a second picture is added
        WorkerRegActivity again = follow(openProfession("پروفایل استادکاری", DialogInterface.BUTTON_NEGATIVE), WorkerRegActivity.class);
        waitFor("the saved skills", () -> text(again, R.id.workerRequestActivity_tvHerfe).equals("کاشی کار , گچ کار , "));
        // The first slot's text view shows the stored name of the saved picture.
        waitFor("the saved picture", () -> text(again, R.id.workerRequestActivity_tv_img1).equals(first));
        Spinner savedCategory = again.findViewById(R.id.workerRequestActivity_spn_dastebandi);
        // The spinner's selected item id equals the stored category id 1.
        assertEquals(1, savedCategory.getSelectedItemId());
        assertEquals("دریل , ", text(again, R.id.workerRequestActivity_tvAbzar));
        assertEquals("تهران , شیراز , ", text(again, R.id.workerRequestActivity_tv_TamayolShahrha));
        assertEquals("شیراز , ", text(again, R.id.workerRequestActivity_tvKodamShahr));
        assertEquals("ده سال", text(again, R.id.workerRequestActivity_tiet_nemunekar));
        assertTrue(((SwitchCompat) again.findViewById(R.id.workerRequestActivity_swt_ekip)).isChecked());
        assertEquals("ویرایش", text(again, R.id.workerRequestActivity_btn_sabt));

        // The permission was granted earlier in this test, so this tap goes straight to the
        // gallery; pickPicture fails if it did not.
        click(again, R.id.workerRequestActivity_img_nemune2);
        pickPicture(again, "bathroom.jpg");
        click(again, R.id.workerRequestActivity_btn_sabt);
        waitFor("the skilled worker form to close", again::isFinishing);
        synchronized (backend.store) {
            // The saved picture keeps index 0 and the new one is appended after it.
            List<String> pictures = backend.store.users.get("09350000701").portfolioImages;
            assertEquals(2, pictures.size());
            assertEquals(first, pictures.get(0));
            assertJpeg(backend.store.images.get("skilledworkers_portfolio/" + pictures.get(1)));
        }
    }

    /**
     * J8: an engineer gives education and licence, categories, a supervision quota and two photos and saves;
     * reopened from the profile, the form shows all of it.
     */
    @Test
    public void registerAsEngineerWithTwoPhotos() throws Exception {
        signIn("09350000801");
        RegisterActivity personal = launch(RegisterActivity.class, new Intent(app(), RegisterActivity.class).putExtra("mode", 3));
        fillPersonalDetails(personal, "مریم مهندس");
        click(personal, R.id.RegisterActivity_btn_sabt);
        waitFor("the engineer form", personal::isFinishing);

        EnginnerRegActivity engineer = follow(personal, EnginnerRegActivity.class);
        Spinner education = engineer.findViewById(R.id.EngRegActivity_spn_Education);
        // The education list loads after launch; the spinner only has an adapter once it arrives.
        waitFor("the education list", () -> education.getAdapter() != null);
        assertEquals("ثبت", text(engineer, R.id.btn_sabt));
        select(education, "کارشناسی مهندسی عمران");
        select(engineer.findViewById(R.id.EngRegActivity_spn_Licence), "پایه دو");
        ((NumberPicker) engineer.findViewById(R.id.EngRegActivity_NmExprince)).setValue(8);
        ((NumberPicker) engineer.findViewById(R.id.EngRegActivity_NmInsurance)).setValue(5);
        choose(engineer, R.id.EngineerActivity_clo_herfe, "مهندسی عمران", "امور اداری");
        // Turning the licence switch on reveals the rate choices; picking the second one is stored
        // as engineeringRate "2".
        click(engineer, R.id.EngRegActivity_hasEngineerLicence);
        assertEquals(View.VISIBLE, engineer.findViewById(R.id.EngRegActivity_LLEnginnerRate).getVisibility());
        click(engineer, R.id.EngRegActivity_EnginnerRate_2);
        // Clicks the city field each time the condition is evaluated, until a list dialog with the
        // city is showing, since the cities arrive after launch.
        waitFor("the cities", () -> {
            click(engineer, R.id.EngRegActivity_citySpinner);
            return listDialogWith("شیراز") != null;
        });
        pickFromList("شیراز");
        // The quota is stored together with the chosen city's id as one supervision row: 1200 and
        // 679.
        type(engineer, R.id.EngRegActivity_meterQuatos, "1200");
        type(engineer, R.id.EngRegActivity_LicenceNumber, "12-3456");
        type(engineer, R.id.EngRegActivity_activity, "طراحی و نظارت");
        type(engineer, R.id.EngRegActivity_workEٍٍٍٍٍٍxperience, "ده سال نظارت");
        // The permission is granted in advance, so each photo slot opens the gallery directly and
        // no permission request has to be answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(engineer, R.id.EngRegActivity_cloAxNemunekar_img_1);
        pickPicture(engineer, "site.jpg");
        click(engineer, R.id.EngRegActivity_cloAxNemunekar_img_2);
        pickPicture(engineer, "plan.jpg");
        click(engineer, R.id.btn_sabt);
        waitFor("the engineer form to close", engineer::isFinishing);
        waitForToast("ثبت نام شما با موفقیت به پایان رسید.");

        String firstPhoto;
        synchronized (backend.store) {
            backendstub.Store.User u = backend.store.users.get("09350000801");
            assertTrue(u.engineer);
            assertEquals(1, u.engEducations.size());
            // The education row holds the education id, the licence id, then the two picker
            // values, 8 years and 5.
            assertEquals(Arrays.asList("1", "2", "8", "5"), Arrays.asList(u.engEducations.get(0)));
            assertEquals("2", u.engineeringRate);
            assertEquals(Arrays.asList("1200", "679"), Arrays.asList(u.engSupervise.get(0)));
            assertEquals("201,203", u.engCategories);
            assertEquals("12-3456", u.engCertificate);
            assertEquals("طراحی و نظارت", u.engPerformanceType);
            assertEquals("ده سال نظارت", u.engBio);
            assertEquals(2, u.engPhotos.size());
            // Every engineer photo must be a JPEG stored under the engineer folder prefix.
            for (String photo : u.engPhotos) assertJpeg(backend.store.images.get("engineer/" + photo));
            firstPhoto = u.engPhotos.get(0);
        }

        synchronized (backend.store) {
            // A second education row is put straight into the store, so the reopened form must
            // build an extra row from stored data; its first value selects the education entry
            // checked below.
            backend.store.users.get("09350000801").engEducations.add(new String[]{"2", "1", "3", "0"});
        }
        // The neutral button of the professions dialog is the engineer profile.
        EnginnerRegActivity again = follow(openProfession("پروفایل مهندسی", DialogInterface.BUTTON_NEUTRAL), EnginnerRegActivity.class);
        // The licence number shows once the saved profile has loaded; the rest is read after that.
        waitFor("the saved profile", () -> text(again, R.id.EngRegActivity_LicenceNumber).equals("12-3456"));
        // A second education row comes after the first row's pickers, as one added by hand does;
        // a row added then goes after it, before the add button.
        ViewGroup rows = again.findViewById(R.id.EngRegActivity_main0);
        // The loaded second row sits at child index 4 of the container. After the plus button is
        // clicked, the new row takes index 5 and the plus button moves to index 6.
        Spinner loaded = rows.getChildAt(4).findViewById(R.id.addView_Licence_spn_Education);
        assertEquals("کارشناسی ارشد مهندسی عمران", loaded.getSelectedItem());
        click(again, R.id.EngRegActivity_ButtonPlusLicence);
        assertNotNull(rows.getChildAt(5).findViewById(R.id.addView_Licence_spn_Education));
        assertNotNull(rows.getChildAt(6).findViewById(R.id.EngRegActivity_ButtonPlusLicence));
        // Removes the row just added through its own remove control, leaving the form as it was
        // loaded.
        click(rows.getChildAt(5).findViewById(R.id.addView_Licence_removeView));
        assertEquals("ویرایش", text(again, R.id.btn_sabt));
        assertEquals("کارشناسی مهندسی عمران", ((Spinner) again.findViewById(R.id.EngRegActivity_spn_Education)).getSelectedItem());
        assertEquals("پایه دو", ((Spinner) again.findViewById(R.id.EngRegActivity_spn_Licence)).getSelectedItem());
        assertEquals(8, ((NumberPicker) again.findViewById(R.id.EngRegActivity_NmExprince)).getValue());
        assertEquals(5, ((NumberPicker) again.findViewById(R.id.EngRegActivity_NmInsurance)).getValue());
        assertTrue(((SwitchCompat) again.findViewById(R.id.EngRegActivity_hasEngineerLicence)).isChecked());
        assertEquals("شیراز", text(again, R.id.EngRegActivity_citySpinner));
        assertEquals("1200", text(again, R.id.EngRegActivity_meterQuatos));
        assertEquals("طراحی و نظارت", text(again, R.id.EngRegActivity_activity));
        assertEquals("ده سال نظارت", text(again, R.id.EngRegActivity_workEٍٍٍٍٍٍxperience));
        assertEquals("مهندسی عمران , امور اداری , ", text(again, R.id.EngineerActivityActivity_tvHerfe));
        assertEquals(View.VISIBLE, again.findViewById(R.id.EngRegActivity_img_removeNemune1).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.EngRegActivity_img_removeNemune2).getVisibility());
        // The photo names load after the form, so they are waited for on their own.
        waitFor("the saved photos", () -> text(again, R.id.EngRegActivity_tv_img1).length() > 0);

        // saved again unchanged, the profile keeps its photos and sends none anew
        click(again, R.id.btn_sabt);
        // The store is read only after the form has closed, so the second save has been handled.
        waitFor("the engineer form to close", again::isFinishing);
        synchronized (backend.store) {
            backendstub.Store.User u = backend.store.users.get("09350000801");
            assertEquals(2, u.engPhotos.size());
            assertEquals(firstPhoto, u.engPhotos.get(0));
            assertEquals("2", u.engineeringRate);
        }
    }

    /** J6: the backend refuses a labour form without any skill; its message shows and nothing is marked saved. */
    @Test
    public void labourFormWithoutSkillIsRefused() throws Exception {
        signIn("09350000602");
        // The labour form is launched on its own, without the personal form, and only a tool is
        // ticked.
        LaborRegActivity labour = launch(LaborRegActivity.class);
        choose(labour, R.id.laborRegActivity_cloAbzar, "بیل");
        click(labour, R.id.laborRegActivity_btn_sabt);
        waitForToast("لطفا حداقل یک مهارت انتخاب کنید.");
        assertFalse(labour.isFinishing());
        // Checks the app's own CheckUser record as well as the backend store.
        assertFalse(new CheckUser(app()).isLaborDone());
        synchronized (backend.store) {
            assertFalse(backend.store.users.get("09350000602").labor);
        }
    }

    /** J7: without a category there are no skills to tick, and the form is not sent without a skill. */
    @Test
    public void skilledWorkerNeedsCategoryAndSkill() throws Exception {
        signIn("09350000702");
        WorkerRegActivity worker = launch(WorkerRegActivity.class);
        Spinner categories = worker.findViewById(R.id.workerRequestActivity_spn_dastebandi);
        waitFor("the categories", () -> categories.getCount() > 1);
        click(worker, R.id.workerRequestActivity_clo_herfe);
        // The toast is read right after the click, without waiting, so this message comes from the
        // form itself when no category is selected.
        assertEquals("حرفه ای برای این دسته پیدا نشد!", ShadowToast.getTextOfLatestToast());
        select(categories, "تاسیسات");
        click(worker, R.id.workerRequestActivity_btn_sabt);
        // Read right after the click, so the missing-skill check happens in the form before
        // anything is sent.
        assertEquals("لطفا حداقل یکی از حرفه ها را انتخاب کنید", ShadowToast.getTextOfLatestToast());
        assertFalse(worker.isFinishing());
        // the category's own skills are offered
        choose(worker, R.id.workerRequestActivity_clo_herfe, "برق کار");
        assertEquals("برق کار , ", text(worker, R.id.workerRequestActivity_tvHerfe));
        synchronized (backend.store) {
            assertFalse(backend.store.users.get("09350000702").skilled);
        }
    }

    /** J8: the engineer form is not sent until education, licence and a category are chosen. */
    @Test
    public void engineerNeedsEducationLicenceAndCategory() throws Exception {
        signIn("09350000802");
        EnginnerRegActivity engineer = launch(EnginnerRegActivity.class);
        Spinner education = engineer.findViewById(R.id.EngRegActivity_spn_Education);
        waitFor("the education list", () -> education.getAdapter() != null);
        click(engineer, R.id.btn_sabt);
        // showedToast looks at every toast shown so far, not just the latest. The three checks
        // come in order: education, then licence, then a category.
        assertTrue(ShadowToast.showedToast("تحصیلات خود را وارد کنید."));
        select(education, "کارشناسی مهندسی معماری");
        click(engineer, R.id.btn_sabt);
        assertTrue(ShadowToast.showedToast("مدرک تحصیلی خود را وارد کنید"));
        select(engineer.findViewById(R.id.EngRegActivity_spn_Licence), "پایه یک");
        click(engineer, R.id.btn_sabt);
        assertEquals("لطفا حداقل یکی از حرفه ها را انتخاب کنید", ShadowToast.getTextOfLatestToast());
        assertFalse(engineer.isFinishing());
        synchronized (backend.store) {
            assertFalse(backend.store.users.get("09350000802").engineer);
        }

        // Without the education list (the backend is out of reach), submit asks for the education
        // and the add-row button adds nothing.
        offline(() -> {
            // Launched while offline, so the education list request fails; the sleep and idle let
            // that failure be delivered before the submit button is clicked.
            EnginnerRegActivity offline = launch(EnginnerRegActivity.class);
            Thread.sleep(500);
            idle();
            // Earlier toasts are cleared, so showedToast can only match a toast caused by this
            // submit.
            ShadowToast.reset();
            click(offline, R.id.btn_sabt);
            assertTrue(ShadowToast.showedToast("تحصیلات خود را وارد کنید."));
            click(offline, R.id.EngRegActivity_ButtonPlusLicence);
            // Only checks that the screen stays open after the plus button is tapped without an
            // education list.
            assertFalse(offline.isFinishing());
        });
    }

    // ------------------------------------------------------------------ helpers

    /** ProfileActivity's "professions", then one of its three profiles. */
    private static ProfileActivity openProfession(String label, int button) {
        // A fresh profile screen is launched each time; it is returned so that the caller can
        // follow the activity it starts.
        ProfileActivity profile = launch(ProfileActivity.class);
        click(profile, R.id.profileActivity_clo_herfeha);
        AlertDialog professions = (AlertDialog) ShadowDialog.getLatestDialog();
        // The button's label is checked first, so a button mapped to the wrong profile fails here
        // and not later.
        assertEquals(label, professions.getButton(button).getText().toString());
        click(professions.getButton(button));
        return profile;
    }

    /** The gallery the screen opened hands back a small JPEG that the test wrote, as a file Uri. */
    private static void pickPicture(Activity activity, String name) throws Exception {
        // Takes the pending started-for-result intent, which must be the gallery pick opened by
        // the last tap.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the gallery was not opened", pick);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File file = new File(app().getCacheDir(), name);
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        // A 64 by 48 gradient: red is x*4, green is y*5 and blue is 90. For example, pixel (10, 2)
        // is 40<<16 | 10<<8 | 90. Multiplication binds before the shifts and the shifts before the
        // OR.
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, x * 4 << 16 | y * 5 << 8 | 90);
        ImageIO.write(image, "jpg", file);
        // Delivers the picked file back to the activity as a file Uri with RESULT_OK; the idle
        // that follows runs any work the result sets off.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private static void assertJpeg(byte[] data) {
        assertNotNull("no image stored", data);
        // A JPEG starts with 0xFF 0xD8; the bytes are masked with 0xff because Java bytes are
        // signed.
        assertTrue("not a JPEG", data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8);
    }

    /** Chooses the spinner entry with that text, as a tap in its drop-down does. */
    private static void select(Spinner spinner, String label) {
        // Matches items by their toString, and the first match wins; if none matches, the test
        // fails.
        for (int i = 0; i < spinner.getCount(); i++)
            if (label.equals(spinner.getItemAtPosition(i).toString())) {
                // The selection is set in code, then idle runs the spinner's selection listener.
                spinner.setSelection(i);
                idle();
                return;
            }
        fail("no " + label + " in the spinner");
    }

    /** Name and Fars / Shiraz in RegisterActivity, as a new user fills them. */
    private static void fillPersonalDetails(RegisterActivity personal, String name) {
        // The province field showing its initial prompt is the sign that the form is ready for
        // input.
        waitFor("the empty profile", () -> "انتخاب استان".equals(text(personal, R.id.RegisterActivity_spn_ostan)));
        type(personal, R.id.RegisterActivity_tiet_nam, name);
        click(personal, R.id.RegisterActivity_spn_ostan);
        // Choosing a province starts the request for its cities.
        pickFromList("فارس");
        // choosing the province asks for its cities, and the city list opens by itself
        waitFor("the city list", () -> listDialogWith("شیراز") != null);
        pickFromList("شیراز");
        // The city field now shows the picked city.
        assertEquals("شیراز", text(personal, R.id.RegisterActivity_spn_shahr));
    }

    /** Opens a multi-choice picker (MultiCheckBox) once its list has arrived, ticks the names and confirms. */
    private static void choose(Activity activity, int pickerId, String... names) {
        // A one-element array, because the lambda can only capture effectively final locals.
        Dialog[] found = new Dialog[1];
        waitFor("the choices of the picker", () -> {
            click(activity, pickerId);
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a showing dialog that contains the picker's list counts. Any other dialog the
            // click opened is dismissed, so it does not get in the way of the next try.
            if (d != null && d.isShowing() && d.findViewById(R.id.statisticsDialog_rv) != null) {
                found[0] = d;
                return true;
            }
            if (d != null) d.dismiss();
            return false;
        });
        RecyclerView rv = found[0].findViewById(R.id.statisticsDialog_rv);
        // The RecyclerView only creates child rows once laid out; rows are measured at 1080 wide
        // and up to 1920 tall, and only the rows that become children can be matched.
        layOut(rv);
        for (String name : names) {
            View row = null;
            for (int i = 0; i < rv.getChildCount(); i++) {
                TextView tv = rv.getChildAt(i).findViewById(R.id.adapterStatisticsDialog_tv_name);
                // When several rows carry the same name, the last one wins.
                if (name.equals(tv.getText().toString())) row = rv.getChildAt(i);
            }
            if (row == null) fail("no choice " + name + " in the picker");
            click(row);
        }
        // The picker's confirm button writes the ticked names into the form.
        click(found[0].findViewById(R.id.statisticsDialog_tvSabt));
    }

    /** Picks the row with that name in the open province/city list dialog. */
    private static void pickFromList(String name) {
        // listDialogWith only returns a dialog whose list holds the name, so the loop below finds
        // a row to click.
        Dialog d = listDialogWith(name);
        if (d == null) fail("no list with " + name);
        ListView lv = d.findViewById(R.id.locationDialog_lv);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Builds each row fresh with a null convertView, just to read its name.
            View row = lv.getAdapter().getView(i, null, lv);
            if (name.equals(((TextView) row.findViewById(R.id.locationAdapter_tv_name)).getText().toString())) {
                lv.performItemClick(row, i, lv.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
    }

    private static Dialog listDialogWith(String name) {
        // The shown-dialogs list also keeps dismissed dialogs, so those are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            ListView lv = d.findViewById(R.id.locationDialog_lv);
            // Skips dialogs without the location list, or whose list has no adapter yet.
            if (lv == null || lv.getAdapter() == null) continue;
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                View row = lv.getAdapter().getView(i, null, lv);
                if (name.equals(((TextView) row.findViewById(R.id.locationAdapter_tv_name)).getText().toString()))
                    return d;
            }
        }
        return null;
    }

    /** The showing dialog that holds the view, waiting for it (other dialogs may have opened after it). */
    private static Dialog shownDialogWith(int viewId) {
        Dialog[] found = new Dialog[1];
        waitFor("a dialog with " + viewId, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && d.findViewById(viewId) != null) found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    private static void layOut(View v) {
        // Width is exactly 1080, and the height may be at most 1920; layout then uses the measured
        // height.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Same depth-first walk as in the tutorial test: each TextView's text followed by a newline,
     * in child order.
     */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
