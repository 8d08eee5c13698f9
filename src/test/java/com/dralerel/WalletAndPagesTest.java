package com.dralerel;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.TextView;

import com.dralerel.Old.Activities.EnteghadatActivity;
import com.dralerel.Old.Activities.InformationsActivity;
import com.dralerel.Old.Activities.KifePoolAcitivity;
import com.dralerel.Old.Activities.MainActivity;
import com.dralerel.Old.Activities.MessagesActivity;

import com.android.volley.NetworkDispatcher;

import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletAndPagesTest extends JobSupport {

    /**
     * J30: the drawer shows the credit main/credit gives, refreshed when it opens; the wallet opens the
     * payment page, which pays nothing.
     */
    @Test
    public void drawerShowsCreditAndWalletOpensThePaymentPage() throws Exception {
        String mobile = "09140000001";
        signIn(mobile);
        MainActivity main = launch(MainActivity.class);
        TextView credit = main.findViewById(R.id.nav_view).findViewById(R.id.nav_tvEtebar);
        waitFor("the credit", () -> credit.getText().toString().equals("0 تومان"));
        long volleyThreads = volleyThreads();

        // Something that costs credit is refused; then the user's credit is raised (test code only).
        JSONObject refused = post("advertising/register", "mobile", mobile, "password", backend.store.users.get(mobile).password,
                "title", "آگهی", "district", "5", "description", "توضیح");
        assertTrue(refused.has("credit"));
        addCredit(mobile, 1250000);

        click(main, R.id.moreImg);
        slide(main.findViewById(R.id.nav_drawer));
        assertTrue(((DrawerLayout) main.findViewById(R.id.nav_drawer)).isDrawerOpen(Gravity.START));
        waitFor("the new credit", () -> credit.getText().toString().equals("1,250,000 تومان"));
        // The drawer's credit request goes through the app's one queue: no new network threads.
        assertEquals(volleyThreads, volleyThreads());

        click(main.findViewById(R.id.nav_view).findViewById(R.id.nav_clo_kif));
        InformationsActivity wallet = follow(main, InformationsActivity.class);
        String url = shadowOf((WebView) wallet.findViewById(R.id.informationsActivity_webview)).getLastLoadedUrl();
        assertEquals(app().getString(R.string.fullsite) + "payment/info/" + mobile + "/site", url);
        assertTrue(get(url).contains("هیچ مبلغی پرداخت نشد"));
        synchronized (backend.store) {
            assertEquals(1250000, backend.store.users.get(mobile).credit);
        }

        // The wallet screen lists the transactions as well as the credit.
        post("advertising/register", "mobile", mobile, "password", backend.store.users.get(mobile).password,
                "title", "آگهی", "district", "5", "description", "توضیح");
        KifePoolAcitivity kife = launch(KifePoolAcitivity.class);
        RecyclerView rv = kife.findViewById(R.id.kifePulActivity_rv);
        waitFor("the transactions", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
    }

    /** J31: contact us needs both a subject and a text; then the message is stored. */
    @Test
    public void contactUsNeedsBothFieldsThenIsStored() throws Exception {
        signIn("09140000002");
        MainActivity main = launch(MainActivity.class);
        drawerItem(main, R.id.menu_bnv_contact);
        EnteghadatActivity contact = follow(main, EnteghadatActivity.class);

        click(contact, R.id.enteghadatActivity_btnSabt);
        assertEquals("موضوع نمی تواند خالی باشد", error(contact, R.id.enteghadatActivity_tilMozu));
        assertEquals("توضیحات نمی تواند خالی باشد", error(contact, R.id.enteghadatActivity_tilMatn));
        type(contact, R.id.enteghadatActivity_tietMozu, "پیشنهاد");
        click(contact, R.id.enteghadatActivity_btnSabt);
        assertEquals("توضیحات نمی تواند خالی باشد", error(contact, R.id.enteghadatActivity_tilMatn));
        Thread.sleep(300);
        idle();
        synchronized (backend.store) {
            assertEquals(0, backend.store.contactMessages.size());
        }
        assertFalse(contact.isFinishing());

        type(contact, R.id.enteghadatActivity_tietMatn, "لطفا جستجوی آگهی ها را بر اساس محله هم اضافه کنید.");
        click(contact, R.id.enteghadatActivity_btnSabt);
        waitForToast("نظر شما با موفقیت ثبت شد");
        assertTrue(contact.isFinishing());
        synchronized (backend.store) {
            assertEquals(1, backend.store.contactMessages.size());
            assertEquals("09140000002", backend.store.contactMessages.get(0).get("mobile"));
            assertEquals("پیشنهاد", backend.store.contactMessages.get(0).get("subject"));
            assertEquals("لطفا جستجوی آگهی ها را بر اساس محله هم اضافه کنید.", backend.store.contactMessages.get(0).get("comment"));
        }

        // With the backend out of reach, the screen says so and keeps the text for another try.
        EnteghadatActivity offline = launch(EnteghadatActivity.class);
        type(offline, R.id.enteghadatActivity_tietMozu, "پیشنهاد");
        type(offline, R.id.enteghadatActivity_tietMatn, "نقشه محله ها");
        offline(() -> {
            click(offline, R.id.enteghadatActivity_btnSabt);
            waitForToast("مشکلی در دریافت اطلاعات وجود دارد");
        });
        assertFalse(offline.isFinishing());
        assertEquals("نقشه محله ها", ((TextView) offline.findViewById(R.id.enteghadatActivity_tietMatn)).getText().toString());
    }

    /** J32 and J33: the drawer's pages open their addresses in the web view; "introduce" shares the app's text. */
    @Test
    public void drawerPagesLoadTheirAddressesAndIntroduceShares() throws Exception {
        signIn("09140000003");
        MainActivity main = launch(MainActivity.class);
        String site = app().getString(R.string.fullsite);
        assertEquals(site + "links/qavanin", page(main, R.id.menu_bnv_roles, "قوانین و مقررات"));
        assertEquals("http://app.example/links/amozesh", page(main, R.id.menu_bnv_train, "راهنما و آموزش"));
        assertEquals("http://app.example/links/about_us", page(main, R.id.menu_bnv_about, "درباره ما"));
        assertEquals("http://app.example/blog", page(main, R.id.menu_bnv_visitweblog, "وبلاگ ما"));
        assertTrue(get(site + "links/qavanin").contains("کارگرین"));

        drawerItem(main, R.id.menu_bnv_introduce);
        assertTrue(sharedText(main).startsWith(app().getString(R.string.moarrefti)));
    }

    /** J35: the toolbar's messages button shows the five fixed messages. */
    @Test
    public void messagesShowFiveMessages() throws Exception {
        signIn("09140000004");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.Mainactivity_toolbar_ibMessages);
        MessagesActivity messages = follow(main, MessagesActivity.class);
        RecyclerView rv = messages.findViewById(R.id.MessagesActivity_rv);
        assertEquals(5, rv.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(row, 4);
        assertEquals("اضافه شدن قابلیت جدید در اپ نمونه", ((TextView) row.itemView.findViewById(R.id.messagesAdapter_tv_title)).getText().toString());
        click(messages, R.id.MessagesActivity_tb_tvbazgasht);
        assertTrue(messages.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** Volley's network threads now alive; each request queue has its own. */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** Frames of the drawer's slide: Robolectric draws nothing, so the drawer's scroller is moved here. */
    private static void slide(DrawerLayout drawer) {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        idle();
    }

    /** Opens the drawer with the toolbar's menu button and taps one of its items. */
    private static void drawerItem(MainActivity main, int id) {
        click(main, R.id.moreImg);
        slide(main.findViewById(R.id.nav_drawer));
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Opens a drawer item's page; checks its title and gives the address its web view loads. */
    private static String page(MainActivity main, int item, String title) {
        drawerItem(main, item);
        InformationsActivity info = follow(main, InformationsActivity.class);
        assertEquals(title, ((TextView) info.findViewById(R.id.actionbar_tvTitle)).getText().toString());
        return shadowOf((WebView) info.findViewById(R.id.informationsActivity_webview)).getLastLoadedUrl();
    }

    private static String error(android.app.Activity activity, int id) {
        CharSequence e = ((TextInputLayout) activity.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** A page as a browser would get it. */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }
}
