package com.dralerel;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralerel.Old.Activities.KifePoolAcitivity;
import com.dralerel.Old.Activities.MainActivity;
import com.dralerel.Old.Activities.ProfileActivity;
import com.dralerel.Old.Activities.SelectCategoryActivity;
import com.dralerel.Old.Activities.Adv.AdvCreateActivity;
import com.dralerel.Old.Activities.Adv.AdvDetailActivity;
import com.dralerel.Old.Activities.Adv.MyAdvsActivity;
import com.dralerel.Old.Fragments.AdvFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backendstub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdvertTest extends JobSupport {

    /** J25: the adverts tab pages by ten on scroll and filters by city, text and category. */
    @Test
    public void advertsTabPagesAndFilters() throws Exception {
        signIn("09130000001");
        home("4", "اصفهان", "121", "کاشان");
        for (int i = 1; i <= 12; i++) advert("09130000009", "آجر فشاری " + i, 11, 22);   // Kashan, bricks
        advert("09130000009", "فروش سفال بام", 11, 22);                                // Kashan, bricks
        advert("09130000009", "گچ کاشان", 11, 21);                                     // Kashan, cement
        advert("09130000009", "سفال تهران", 1, 22);                                    // Tehran

        ActivityController<MainActivity> controller = start(MainActivity.class, new Intent(app(), MainActivity.class));
        MainActivity main = controller.get();
        click(main, R.id.menu_bnv_agahi);
        AdvFragment tab = (AdvFragment) main.getSupportFragmentManager().findFragmentById(R.id.Mainactivity_flo);
        View v = tab.getView();
        RecyclerView rv = v.findViewById(R.id.advfragment_rv);
        Spinner city = v.findViewById(R.id.advfragment_spnShahr);
        // All cities at first, newest first.
        waitFor("the first page", () -> rv.getAdapter().getItemCount() == 10);
        assertEquals("سفال تهران", rows(rv).get(0));
        // The city spinner takes its first choice as shown once it is drawn; only later choices reload.
        waitFor("the city spinner drawn", () -> city.getSelectedView() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // The user's own city, ten at a time: the rest come when the list is scrolled to its end.
        choose(city, 0);
        waitFor("Kashan's adverts", () -> rv.getAdapter().getItemCount() == 10 && rows(rv).get(0).equals("گچ کاشان"));
        rv.scrollBy(0, 100000);
        waitFor("Kashan's second page", () -> rv.getAdapter().getItemCount() == 14);
        assertEquals("آجر فشاری 1", rows(rv).get(13));
        rv.scrollBy(0, 100000);
        View more = v.findViewById(R.id.adv_pb_loadmore);
        assertEquals(View.VISIBLE, more.getVisibility());
        waitFor("the empty third page", () -> more.getVisibility() == View.GONE);
        assertEquals(14, rv.getAdapter().getItemCount());

        // Text filter: the list starts over with what matches, in the city and then in all cities.
        click(v.findViewById(R.id.advfragment_tvfilter));
        ((TextView) v.findViewById(R.id.advfragment_tietJostoju)).setText("سفال");
        // The list empties at once, so a scroll before the answer finds no stale rows.
        v.findViewById(R.id.advfragment_btn_filter).performClick();
        rv.scrollBy(0, -100000);
        idle();
        waitFor("adverts with the text", () -> rows(rv).equals(Arrays.asList("فروش سفال بام")));
        choose(city, 1);
        waitFor("adverts with the text in all cities", () -> rows(rv).equals(Arrays.asList("سفال تهران", "فروش سفال بام")));

        // Category filter in the city, picked level by level: building materials, then cement and plaster.
        choose(city, 0);
        ((TextView) v.findViewById(R.id.advfragment_tietJostoju)).setText("");
        click(v.findViewById(R.id.advfragment_tv_dasteSpns));
        SelectCategoryActivity categories = follow(main, SelectCategoryActivity.class);
        ListView lv = categories.findViewById(R.id.selectCategoryActivity_lv);
        waitFor("the categories", () -> lv.getAdapter() != null);
        // A category with children can itself be selected, also after going back up to the root.
        pick(lv, R.id.selectCatAdapter_tv_name, "مصالح ساختمانی");
        click(categories, R.id.selectCategoryActivity_img_Back);
        pick(lv, R.id.selectCatAdapter_tv_name, "مصالح ساختمانی");
        assertEquals(View.VISIBLE, categories.findViewById(R.id.selectCategoryActivity_tv_entekhab).getVisibility());
        pick(lv, R.id.selectCatAdapter_tv_name, "سیمان و گچ");
        assertTrue(categories.isFinishing());
        controller.pause().resume();
        idle();
        assertEquals("مصالح ساختمانی : سیمان و گچ",
                ((TextView) v.findViewById(R.id.advfragment_tv_dasteSpns)).getText().toString());
        click(v.findViewById(R.id.advfragment_btn_filter));
        waitFor("adverts of the category", () -> rows(rv).equals(Arrays.asList("گچ کاشان")));

        // A row opens its advert, without the edit button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        click(rv.getChildAt(0).findViewById(R.id.AdvAdapter_clo));
        AdvDetailActivity detail = follow(main, AdvDetailActivity.class);
        waitFor("the advert", () -> text(detail, R.id.advDetail_tv_title).equals("گچ کاشان"));
        assertEquals(View.GONE, detail.findViewById(R.id.advDetail_fabEdit).getVisibility());
    }

    /** J25: adverts paged in come back whole when the adverts tab is left and opened again. */
    @Test
    public void pagedAdvertsComeBackAfterATabSwitch() throws Exception {
        signIn("09130000011");
        for (int i = 1; i <= 12; i++) advert("09130000019", "بلوک سیمانی " + i, 1, 21);   // Tehran, cement
        MainActivity main = start(MainActivity.class, new Intent(app(), MainActivity.class)).get();
        click(main, R.id.menu_bnv_agahi);
        RecyclerView rv = main.findViewById(R.id.advfragment_rv);
        waitFor("the first page", () -> rv.getAdapter().getItemCount() == 10);
        rv.scrollBy(0, 100000);
        waitFor("the second page", () -> rv.getAdapter().getItemCount() > 10);
        List<String> shown = rows(rv);
        click(main, R.id.menu_bnv_khane);
        click(main, R.id.menu_bnv_agahi);
        RecyclerView again = main.findViewById(R.id.advfragment_rv);
        waitFor("the adverts again", () -> again.getAdapter().getItemCount() > 0);
        assertEquals(shown, rows(again));
    }

    /** J26: an advert's details show; its number opens the dialer; abuse is reported once confirmed. */
    @Test
    public void advertDetailDialsAndReportsAbuse() throws Exception {
        signIn("09130000002");
        int id = advert("09130000019", "اجاره بیل مکانیکی", 5, 31);

        Intent intent = new Intent(app(), AdvDetailActivity.class).putExtra("ID", "" + id).putExtra("isEdit", false);
        AdvDetailActivity detail = launch(AdvDetailActivity.class, intent);
        waitFor("the advert", () -> text(detail, R.id.advDetail_tv_title).equals("اجاره بیل مکانیکی"));
        assertEquals("معالی آباد", text(detail, R.id.advDetail_tv_mahalle));
        assertEquals("توضیح اجاره بیل مکانیکی", text(detail, R.id.advDetail_tv_desc));
        assertEquals("بدون عکس", text(detail, R.id.activity_adv_detail_tv_counter));
        assertEquals(View.GONE, detail.findViewById(R.id.advDetail_fabEdit).getVisibility());

        click(detail, R.id.advDetail_tv_tamas);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:09130000019", dial.getDataString());

        // "No" sends nothing.
        click(detail, R.id.Adv_Activity_abuse_report);
        button(waitForDialog("the report question", d -> true), DialogInterface.BUTTON_NEGATIVE);
        synchronized (backend.store) {
            assertEquals(0, backend.store.abuseReports.size());
        }
        assertFalse(detail.findViewById(R.id.Adv_Activity_abuse_report).isClickable());   // once a visit
        AdvDetailActivity again = launch(AdvDetailActivity.class, intent);
        click(again, R.id.Adv_Activity_abuse_report);
        button(waitForDialog("the report question", d -> true), DialogInterface.BUTTON_POSITIVE);
        waitForToast("گزارش شما با موفقیت ثبت شد");
        synchronized (backend.store) {
            assertEquals(1, backend.store.abuseReports.size());
            assertEquals("advertise", backend.store.abuseReports.get(0).get("type"));
            assertEquals("" + id, backend.store.abuseReports.get(0).get("id"));
            assertEquals("09130000002", backend.store.abuseReports.get(0).get("mobile"));
        }
    }

    /**
     * J27: an advert from the adverts tab's button. Without the 7000 it costs, the backend refuses and the
     * credit dialog shows; with it, the advert is registered with its one picture and the credit is taken.
     */
    @Test
    public void newAdvertIsRefusedWithoutCreditThenRegistered() throws Exception {
        String mobile = "09130000003";
        signIn(mobile);
        home("4", "اصفهان", "120", "اصفهان");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.menu_bnv_agahi);
        click(main, R.id.Mainactivity_fab_advertise);
        ActivityController<AdvCreateActivity> controller = next(main, AdvCreateActivity.class);
        AdvCreateActivity form = controller.get();
        assertEquals("اصفهان", text(form, R.id.advCreateActivity_spn_ostan));
        assertEquals("اصفهان", text(form, R.id.advCreateActivity_spn_shahr));

        // Nothing typed: the form says what is missing and sends nothing.
        Dialog before = ShadowDialog.getLatestDialog();
        click(form, R.id.advCreateActivity_btn_sabt);
        assertEquals("عنوان نمی تواند خالی باشد", ((android.support.design.widget.TextInputLayout)
                form.findViewById(R.id.advCreateActivity_til_onvan)).getError().toString());
        assertTrue(ShadowDialog.getLatestDialog() == before);

        type(form, R.id.advCreateActivity_tiet_onvan, "فروش کاشی درجه یک");
        type(form, R.id.advCreateActivity_tiet_tozihat, "کاشی و سرامیک با قیمت مناسب");
        type(form, R.id.advCreateActivity_tiet_address, "خیابان چهارباغ");
        click(form, R.id.advCreateActivity_spn_mahalle);
        pickInDialog("the districts", "جلفا");
        assertEquals("جلفا", text(form, R.id.advCreateActivity_spn_mahalle));

        pickBricks(controller);
        assertEquals("مصالح ساختمانی : آجر و بلوک", text(form, R.id.advCreateActivity_tv_zirdaste));

        // One picture, in the first of the three slots, after the gallery permission is granted.
        click(form, R.id.advCreateActivity_img_1);
        ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent gallery = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        idle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.advCreateActivity_img_removeNemune1).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.advCreateActivity_img_2).getVisibility());

        // The terms first; then the backend refuses for credit.
        click(form, R.id.advCreateActivity_btn_sabt);
        button(waitForDialog("the terms", AdvertTest::terms), DialogInterface.BUTTON_POSITIVE);
        Dialog topUp = waitForDialog("the credit dialog", d -> d != null && title(d).equals("اعتبار ناکافی"));
        assertFalse(form.isFinishing());
        synchronized (backend.store) {
            assertTrue(backend.store.adverts.values().stream().noneMatch(a -> a.ownerMobile.equals(mobile)));
        }
        // The dialog leads to the wallet, whose charge link opens the payment page: it pays nothing.
        button(topUp, DialogInterface.BUTTON_POSITIVE);
        KifePoolAcitivity wallet = follow(form, KifePoolAcitivity.class);
        waitFor("the wallet's credit", () -> text(wallet, R.id.kifePulActivity_tvEtebar).equals("0 تومان"));
        click(wallet, R.id.kifePulActivity_tvAfzayesheEtebar);
        Dialog charge = waitForDialog("the charge dialog", d -> d.findViewById(R.id.afzayesheEtebarDialog_etMablagh) != null);
        ((TextView) charge.findViewById(R.id.afzayesheEtebarDialog_etMablagh)).setText("10000");
        click(charge.findViewById(R.id.afzayesheEtebarDialog_btnPardakht));
        Intent browser = shadowOf(wallet).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        try (java.io.InputStream page = new java.net.URL(browser.getDataString()).openStream()) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("هیچ مبلغی پرداخت نشد"));
        }
        synchronized (backend.store) {
            assertEquals(0, backend.store.users.get(mobile).credit);
        }
        wallet.finish();

        addCredit(mobile, 7000);
        click(form, R.id.advCreateActivity_btn_sabt);
        button(waitForDialog("the terms", AdvertTest::terms), DialogInterface.BUTTON_POSITIVE);
        waitFor("the advert to be registered", form::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("7000"));
        synchronized (backend.store) {
            Store.Advert a = backend.store.adverts.values().stream().filter(x -> x.ownerMobile.equals(mobile)).findFirst().get();
            assertEquals("فروش کاشی درجه یک", a.title);
            assertEquals("کاشی و سرامیک با قیمت مناسب", a.description);
            assertEquals("خیابان چهارباغ", a.address);
            assertEquals(mobile, a.phone);
            assertEquals(Integer.valueOf(10), a.districtId);
            assertEquals(Integer.valueOf(22), a.categoryId);
            assertEquals(1, a.images.size());
            assertNotNull(backend.store.images.get("advertising/" + a.images.get(0)));
            assertEquals(0, backend.store.users.get(mobile).credit);
        }
    }

    /** J28: my adverts from the profile; an advert's edit button opens the form, which saves and deletes. */
    @Test
    public void myAdvertIsEditedThenDeleted() throws Exception {
        String mobile = "09130000004";
        signIn(mobile);
        int id = advert(mobile, "فروش میلگرد", 2, 21);
        String photo;
        synchronized (backend.store) {
            photo = "a" + id + "_1.jpg";
            backend.store.adverts.get(id).images.add(photo);
            backend.store.images.put("advertising/" + photo, java.nio.file.Files.readAllBytes(picture().toPath()));
        }
        advert("09130000029", "آگهی دیگری", 2, 21);

        ProfileActivity profile = launch(ProfileActivity.class);
        click(profile, R.id.profileActivity_clo_agahi);
        MyAdvsActivity mine = follow(profile, MyAdvsActivity.class);
        RecyclerView rv = mine.findViewById(R.id.myAdvsActivity_rv);
        waitFor("my adverts", () -> rv.getAdapter() != null && rows(rv).equals(Arrays.asList("فروش میلگرد")));

        click(rv.getChildAt(0).findViewById(R.id.AdvAdapter_clo));
        AdvDetailActivity detail = follow(mine, AdvDetailActivity.class);
        waitFor("the advert", () -> text(detail, R.id.advDetail_tv_title).equals("فروش میلگرد"));
        assertEquals("1 / 1", text(detail, R.id.activity_adv_detail_tv_counter));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.advDetail_fabEdit).getVisibility());
        click(detail, R.id.advDetail_fabEdit);
        ActivityController<AdvCreateActivity> controller = next(detail, AdvCreateActivity.class);
        AdvCreateActivity form = controller.get();
        waitFor("the advert in the form", () -> text(form, R.id.advCreateActivity_tiet_onvan).equals("فروش میلگرد"));
        assertEquals("تجریش", text(form, R.id.advCreateActivity_spn_mahalle));
        assertEquals(View.VISIBLE, form.findViewById(R.id.advCreateActivity_btn_hazf).getVisibility());

        // Title and description change, then the category and the picture are picked on other
        // screens: coming back from each keeps what is on the form.
        assertEquals(View.VISIBLE, form.findViewById(R.id.advCreateActivity_img_removeNemune1).getVisibility());
        type(form, R.id.advCreateActivity_tiet_onvan, "فروش میلگرد آجدار");
        type(form, R.id.advCreateActivity_tiet_tozihat, "میلگرد آجدار با ضمانت");
        pickBricks(controller);
        click(form, R.id.advCreateActivity_img_removeNemune1);
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(form, R.id.advCreateActivity_img_1);
        Intent gallery = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        controller.pause();
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        controller.resume();
        waitFor("no request pending", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("میلگرد آجدار با ضمانت", text(form, R.id.advCreateActivity_tiet_tozihat));
        click(form, R.id.advCreateActivity_btn_sabt);
        waitForToast("ویرایش تبلیغات با موفقیت انجام شد");
        assertTrue(form.isFinishing());
        synchronized (backend.store) {
            Store.Advert a = backend.store.adverts.get(id);
            assertEquals("فروش میلگرد آجدار", a.title);
            assertEquals("میلگرد آجدار با ضمانت", a.description);
            assertEquals(Integer.valueOf(22), a.categoryId);
            assertEquals(Integer.valueOf(2), a.districtId);
            assertEquals(1, a.images.size());
            assertNotNull(backend.store.images.get("advertising/" + a.images.get(0)));
            assertNull(backend.store.images.get("advertising/" + photo));
            assertEquals(0, backend.store.users.get(mobile).credit);
        }

        // Deleting, from the form reached the same way.
        AdvCreateActivity again = launch(AdvCreateActivity.class,
                new Intent(app(), AdvCreateActivity.class).putExtra("ID", "" + id).putExtra("isEdit", true));
        waitFor("the advert in the form", () -> text(again, R.id.advCreateActivity_tiet_onvan).equals("فروش میلگرد آجدار"));
        click(again, R.id.advCreateActivity_btn_hazf);
        waitForToast("حذف تبلیغات با موفقیت انجام شد");
        synchronized (backend.store) {
            assertNull(backend.store.adverts.get(id));
        }
        // A list opened before the deletion still leads to it: the detail says it is gone.
        AdvDetailActivity gone = launch(AdvDetailActivity.class,
                new Intent(app(), AdvDetailActivity.class).putExtra("ID", "" + id).putExtra("isEdit", true));
        waitForToast("آگهی مورد نظر یافت نشد");
        assertEquals("", text(gone, R.id.advDetail_tv_title));
    }

    /** J29: the home tab's category grid leads through the category's children to the adverts of a leaf. */
    @Test
    public void categoryGridListsTheAdvertsOfTheChosenCategory() throws Exception {
        signIn("09130000005");
        advert("09130000039", "آپارتمان ۸۰ متری", 7, 41);
        advert("09130000039", "آپارتمان نوساز", 3, 41);
        advert("09130000039", "سیمان پرتلند", 7, 21);

        MainActivity main = launch(MainActivity.class);
        RecyclerView grid = main.findViewById(R.id.categoryfragment_rv);
        waitFor("the category grid", () -> grid.getChildCount() == 4);
        View cell = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.rightcategoryAdapter_tvtitle);
            if (title != null && title.getText().toString().equals("املاک"))
                cell = grid.getChildAt(i).findViewById(R.id.rightcategoryAdapter_clo);
        }
        click(cell);
        SelectCategoryActivity categories = follow(main, SelectCategoryActivity.class);
        ListView lv = categories.findViewById(R.id.selectCategoryActivity_lv);
        waitFor("the category's children", () -> lv.getAdapter() != null);
        assertEquals(1, lv.getAdapter().getCount());
        pick(lv, R.id.selectCatAdapter_tv_name, "فروش آپارتمان");

        MyAdvsActivity list = follow(categories, MyAdvsActivity.class);
        RecyclerView rv = list.findViewById(R.id.myAdvsActivity_rv);
        waitFor("the category's adverts", () -> rv.getAdapter() != null
                && rows(rv).equals(Arrays.asList("آپارتمان نوساز", "آپارتمان ۸۰ متری")));

        // Somebody else's advert opens without the edit button.
        click(rv.getChildAt(0).findViewById(R.id.AdvAdapter_clo));
        AdvDetailActivity detail = follow(list, AdvDetailActivity.class);
        waitFor("the advert", () -> text(detail, R.id.advDetail_tv_title).equals("آپارتمان نوساز"));
        assertEquals(View.GONE, detail.findViewById(R.id.advDetail_fabEdit).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** Starts an activity as launch() does and keeps its controller, to pause and resume it. */
    private static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        controller.start().postCreate(null).resume().visible();
        idle();
        return controller;
    }

    /** Starts the activity that the given one asked for last, as follow() does, keeping its controller. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    /** Picks "مصالح ساختمانی : آجر و بلوک" on the category screen the form opens, then comes back to the form. */
    private static void pickBricks(ActivityController<AdvCreateActivity> controller) {
        click(controller.get(), R.id.advCreateActivity_tv_zirdaste);
        SelectCategoryActivity categories = follow(controller.get(), SelectCategoryActivity.class);
        ListView lv = categories.findViewById(R.id.selectCategoryActivity_lv);
        waitFor("the categories", () -> lv.getAdapter() != null);
        pick(lv, R.id.selectCatAdapter_tv_name, "مصالح ساختمانی");
        pick(lv, R.id.selectCatAdapter_tv_name, "آجر و بلوک");
        controller.pause().resume();
    }

    /** The province and city that the toolbar's city chooser stores. */
    private static void home(String provId, String prov, String cityId, String city) {
        app().getSharedPreferences("mypref", 0).edit().putString("provID", provId).putString("prov", prov)
                .putString("cityID", cityId).putString("city", city).commit();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String title(Dialog d) {
        TextView t = d.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        return t == null ? "" : t.getText().toString();
    }

    private static boolean terms(Dialog d) {
        return d instanceof AlertDialog && ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) != null
                && ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().equals("قوانین و مقررات را خوانده و قبول دارم");
    }

    private static void button(Dialog d, int which) {
        ((AlertDialog) d).getButton(which).performClick();
        idle();
    }

    /**
     * Picks a spinner's item as a tap does: the spinner tells its choice once, on its next layout.
     * (Robolectric's setSelection(int) would also tell it at once, a second time.)
     */
    private static void choose(Spinner spinner, int position) {
        spinner.setSelection(position, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Titles of the list's rows, each as the list shows it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> rows(RecyclerView rv) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            out.add(((TextView) row.itemView.findViewById(R.id.AdvAdapter_tvTitle)).getText().toString());
        }
        return out;
    }

    /** Taps the row of a list whose text (in the row's view textId) is the given one. */
    private static void pick(ListView lv, int textId, String text) {
        ListAdapter adapter = lv.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, lv);
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
                lv.performItemClick(row, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Picks an entry in the open province/city/district dialog. */
    private static void pickInDialog(String what, String text) {
        Dialog d = waitForDialog(what, x -> x.findViewById(R.id.locationDialog_lv) != null
                && ((ListView) x.findViewById(R.id.locationDialog_lv)).getAdapter().getCount() > 0);
        pick(d.findViewById(R.id.locationDialog_lv), R.id.locationAdapter_tv_name, text);
    }

    /** A small photo in the app's files, as the gallery would hand it over. */
    private static File picture() throws Exception {
        File f = new File(app().getCacheDir(), "photo.jpg");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** An advert another user registered earlier, put straight into the backend's store. */
    private static int advert(String owner, String title, int district, Integer category) {
        synchronized (backend.store) {
            int id = 1000;   // clear of the ids the backend gives the adverts it registers
            for (int k : backend.store.adverts.keySet()) id = Math.max(id, k + 1);
            Store.Advert a = new Store.Advert();
            a.id = id;
            a.ownerMobile = owner;
            a.time = System.currentTimeMillis();
            a.title = title;
            a.description = "توضیح " + title;
            a.address = "خیابان " + id;
            a.phone = owner;
            a.districtId = district;
            a.categoryId = category;
            backend.store.adverts.put(id, a);
            return id;
        }
    }
}
