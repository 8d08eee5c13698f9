/*
 * Robolectric tests that drive the employer's request screen, the worker and engineer profile
 * screens opened from it, and a worker's view of a suggested request against an in-process backend
 * stub, checking both what the screens show and what the stub's Store records. Each test first
 * builds its world by posting straight to backend paths as other users through as(), account() and
 * the role helpers. Only then does it open the screen under test with the extras from myRequest()
 * or a hand-built intent, so the offers already exist when the screen loads. Every read of
 * backend.store happens inside synchronized (backend.store), the lock the store is shared under.
 * retryAfterErrorPages() swaps entries in the stub's route map through reflection and always puts
 * the real handler back before pressing retry.
 */
package com.dralerel;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dralerel.Old.Activities.KifePoolAcitivity;
import com.dralerel.Old.Activities.Requests.New_EngineerProfileForEmployer;
import com.dralerel.Old.Activities.Requests.New_LaborProfileToEmployerActivity;
import com.dralerel.Old.Activities.Requests.New_WorkerProfileToEmployerActivity;
import com.dralerel.Old.Activities.Requests.ProjectDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backendstub.BackendServer;
import backendstub.Store;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19-J24: the employer's own request, the workers' offers, reserving, declining, rating, after-call survey, share and abuse report. */
public class OffersTest extends JobSupport {

    // ------------------------------------------------------------------ J19

    /** J19: the employer opens his labour request, sees the offers, and finishes it giving a reason. */
    @Test
    public void employerSeesOffersAndFinishesRequestWithReason() throws Exception {
        // Only the employer signs in on this device; the labourers are created through account(),
        // which registers them without signing this phone in as them.
        signIn("09130000101");
        laborer("09130000102", "علی کارگر");
        laborer("09130000103", "رضا کارگر");
        // laborRequest returns the new request's id from the backend reply, and every later path
        // and store lookup in this test is keyed on it.
        int id = laborRequest("09130000101", "دیوارچینی حیاط");
        // Both labourers accept through the backend directly, before the screen exists, so the
        // first load of the details already carries two offers.
        as("09130000102", "labor/accept_request", "request", "" + id);
        as("09130000103", "labor/accept_request", "request", "" + id);

        // myRequest(id, "labor") builds the employer's own view: fromMyProject true and mode 10.
        ProjectDetailActivity detail = launch(ProjectDetailActivity.class, myRequest(id, "labor"));
        RecyclerView offers = detail.findViewById(R.id.detail_Activity_rv_kargarha);
        // The adapter is checked for null first because it may be attached only after the details
        // arrive; calling getItemCount on it earlier would throw.
        waitFor("the two offers", () -> offers.getAdapter() != null && offers.getAdapter().getItemCount() == 2);
        assertEquals("دیوارچینی حیاط", text(detail, R.id.detail_Activity_tv_title));
        assertEquals("کارگرهایی که این درخواست شما را پذیرفته اند.", text(detail, R.id.detail_Activity_tv_kargarha));
        // The test expects rows in the order the offers were made, so row 0 is the first labourer
        // to accept and row 1 the second.
        assertTrue(texts(row(offers, 0)).contains("علی کارگر"));
        assertTrue(texts(row(offers, 1)).contains("رضا کارگر"));
        // A fresh, unreserved offer shows both the reserve and the decline buttons.
        assertEquals(View.VISIBLE, row(offers, 0).findViewById(R.id.adapter_labor_reserve).getVisibility());
        assertEquals(View.VISIBLE, row(offers, 0).findViewById(R.id.adapter_labor_cancel_request).getVisibility());
        // the details stay folded until asked for
        assertEquals(View.GONE, detail.findViewById(R.id.detail_Activity_clo_details).getVisibility());
        click(detail, R.id.detail_Activity_btnShowDetails);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_Activity_clo_details).getVisibility());
        // The abuse-report link stays hidden on the employer's own request, even with the details
        // unfolded; the J24 test checks that a worker viewing a suggested request does see it.
        assertEquals(View.GONE, detail.findViewById(R.id.detail_Activity_abuse_report).getVisibility());

        Button finish = detail.findViewById(R.id.detail_Activity_btn);
        assertEquals("اتمام درخواست", finish.getText().toString());
        // Finishing goes through two dialogs: a confirmation, whose positive button is pressed
        // next, and then the list of reasons.
        click(finish);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Dialog reasons = waitForDialog("the reasons", d -> texts(d).contains("دلیل اتمام درخواست"));
        ListView list = reasons.findViewById(R.id.ecrd_list);
        assertEquals(3, list.getAdapter().getCount());
        // Picking list position 1 is stored as cancelReason 2, so the stored reason is the
        // position plus one.
        pick(list, 1);
        // Choosing a reason closes the screen at once, possibly before the backend has recorded
        // it, which is why the stored reason is waited for on the next line rather than read
        // directly.
        assertTrue(detail.isFinishing());
        waitFor("the reason stored", () -> cancelReason(id) != null);
        assertEquals("labor", cancelReason(id).get("request_type"));
        synchronized (backend.store) {
            Store.Request r = backend.store.requests.get(id);
            assertTrue(r.finished);
            assertEquals(Integer.valueOf(2), r.cancelReason);
        }
        // A finished request drops out of the employer's my_projects list, which leaves the list
        // empty here.
        assertEquals(0, as("09130000101", "message_box/my_projects").getJSONArray("requests").length());
    }

    // ------------------------------------------------------------------ J20

    /** J20: the employer opens an offered labourer, is refused for credit, tops up, reserves and calls. */
    @Test
    public void employerReservesLabourerAfterCreditRefusal() throws Exception {
        signIn("09130000201");
        // laborer() returns the worker's user id, which is the key for looking up his offer in the
        // stored request.
        int worker = laborer("09130000202", "حسن کارگر");
        int id = laborRequest("09130000201", "بارگیری کامیون");
        as("09130000202", "labor/accept_request", "request", "" + id);

        ProjectDetailActivity detail = launch(ProjectDetailActivity.class, myRequest(id, "labor"));
        RecyclerView offers = oneOffer(detail);
        // The row's reserve button opens the worker's profile screen; the reservation itself is
        // made from there.
        click(row(offers, 0).findViewById(R.id.adapter_labor_reserve));
        New_LaborProfileToEmployerActivity profile = follow(detail, New_LaborProfileToEmployerActivity.class);
        waitFor("the profile", () -> "حسن کارگر".equals(text(profile, R.id.newLaborProfileToEmployerActivity_tvName)));
        // The profile's message carries the 5000 reservation fee, the same sum the employer adds
        // later and then sees fully spent.
        assertTrue(text(profile, R.id.newLaborProfileToEmployerActivity_tvMessage).contains("5000"));
        assertTrue(text(profile, R.id.newLaborProfileToEmployerActivity_tvProfission).contains("بنایی"));

        // no credit: the top-up dialog, which leads to the wallet
        click(profile, R.id.newLaborProfileToEmployerActivity_btnReserve);
        Dialog topUp = waitForDialog("the top-up dialog", d -> texts(d).contains("اعتبار ناکافی"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("اعتبار شما کافی نیست"));
        press(topUp, DialogInterface.BUTTON_POSITIVE);
        // The dialog's positive button starts the wallet activity instead of reserving.
        assertEquals(KifePoolAcitivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        synchronized (backend.store) {
            // A refusal for credit leaves the offer's employerAccept at "0", meaning the offer is
            // still unreserved.
            assertEquals("0", backend.store.requests.get(id).offer(worker).employerAccept);
        }

        // Exactly 5000 is added and the credit reads 0 afterwards, so reserving a labourer costs
        // 5000. For example: 0 + 5000 − 5000 = 0.
        addCredit("09130000201", 5000);
        Button reserve = profile.findViewById(R.id.newLaborProfileToEmployerActivity_btnReserve);
        // The same button, clicked again now that there is credit, completes the reservation.
        click(reserve);
        waitForToast("با موفقیت رزرو شد");
        // Once reserved, the button is relabelled as a call button and the fee message is hidden;
        // its next press dials instead of reserving.
        assertEquals("تماس با کارگر", reserve.getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.newLaborProfileToEmployerActivity_tvMessage).getVisibility());
        synchronized (backend.store) {
            assertEquals("1", backend.store.requests.get(id).offer(worker).employerAccept);
            assertEquals(0, backend.store.users.get("09130000201").credit);
        }

        click(reserve);
        Intent dial = shadowOf(profile).getNextStartedActivity();
        // The button starts ACTION_DIAL, which only opens the dialer, with the worker's own mobile
        // as the tel: URI.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:09130000202", dial.getData().toString());
    }

    /** J20: a row the list reuses for another worker shows that worker's buttons and label, not the earlier ones. */
    @Test
    public void reusedOfferRowShowsItsOwnWorker() throws Exception {
        signIn("09130000251");
        int reserved = laborer("09130000252", "رضا کارگر");
        laborer("09130000253", "علی کارگر");
        int id = laborRequest("09130000251", "خاکبرداری");
        as("09130000252", "labor/accept_request", "request", "" + id);
        as("09130000253", "labor/accept_request", "request", "" + id);
        // One of the two offers is reserved through the backend before the screen opens, so one
        // row loads in the reserved state and the other as a new offer.
        reserve("09130000251", id, reserved, true);

        ProjectDetailActivity detail = launch(ProjectDetailActivity.class, myRequest(id, "labor"));
        RecyclerView offers = detail.findViewById(R.id.detail_Activity_rv_kargarha);
        waitFor("the offers", () -> offers.getAdapter() != null && offers.getAdapter().getItemCount() == 2);
        // The row holding the reserved worker is found by its text, not assumed, because the test
        // does not fix the order of the two offers here.
        int mine = texts(row(offers, 0)).contains("رضا کارگر") ? 0 : 1;
        View reused = row(offers, mine);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.adapter_labor_call).getVisibility());
        // Binding the reserved row's view holder to the other position mimics RecyclerView reusing
        // a row. The asserts below require the bind to reset the call and reserve buttons and the
        // status label, none of which may carry over from the reserved worker.
        offers.getAdapter().bindViewHolder(offers.getChildViewHolder(reused), 1 - mine);
        // texts() appends a newline after each visible TextView, so a title holding one text reads
        // as the name followed by a single newline.
        assertEquals("علی کارگر\n", texts(reused.findViewById(R.id.adapter_labor_title)));
        assertEquals(View.GONE, reused.findViewById(R.id.adapter_labor_call).getVisibility());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.adapter_labor_reserve).getVisibility());
        assertEquals("پیشنهاد جدید", ((TextView) reused.findViewById(R.id.adpater_Labor_status)).getText().toString());
    }

    /** J20: a skilled worker's and an engineer's offers open their own profile screens, each reserved after a credit refusal. */
    @Test
    public void employerReservesSkilledWorkerAndEngineer() throws Exception {
        signIn("09130000301");
        int usta = skilledWorker("09130000302", "محمد کاشی کار");
        int eng = engineer("09130000303", "مریم مهندس");
        int tiles = expertRequest("09130000301", "کاشی کاری آشپزخانه", "skilledworker", "12");
        int plan = expertRequest("09130000301", "نظارت ساختمان", "engineer", "2011");
        // propose() blocks 5000 of each expert's credit before the offer is accepted by the
        // backend.
        propose("09130000302", tiles);
        propose("09130000303", plan);

        ProjectDetailActivity detail = launch(ProjectDetailActivity.class, myRequest(tiles, "skilledworker"));
        RecyclerView offers = oneOffer(detail);
        // The row shows the proposal's minimum price of 200000 from propose().
        assertTrue(texts(row(offers, 0)).contains("200000"));
        click(row(offers, 0).findViewById(R.id.adapter_labor_reserve));
        New_WorkerProfileToEmployerActivity worker = follow(detail, New_WorkerProfileToEmployerActivity.class);
        waitFor("the profile", () -> "محمد کاشی کار".equals(text(worker, R.id.newWorkerProfileToEmployerActivity_tvName)));
        click(worker, R.id.newWorkerProfileToEmployerActivity_btnReserve);
        waitForDialog("the top-up dialog", d -> texts(d).contains("اعتبار ناکافی"));
        // Expert reservations take 10000 each. Two top-ups of 10000 and two reservations leave the
        // employer at 0, as asserted at the end.
        addCredit("09130000301", 10000);
        click(worker, R.id.newWorkerProfileToEmployerActivity_btnReserve);
        waitForToast("با موفقیت رزرو شد");
        assertEquals("تماس با استادکار", text(worker, R.id.newWorkerProfileToEmployerActivity_btnReserve));

        ProjectDetailActivity detail2 = launch(ProjectDetailActivity.class, myRequest(plan, "engineer"));
        RecyclerView offers2 = oneOffer(detail2);
        // For an engineer's offer, tapping the row itself opens the profile.
        click(row(offers2, 0));
        // Offline, the profile offers the network settings.
        Intent toEngineer = shadowOf(detail2).peekNextStartedActivity();
        noNetwork(() -> {
            New_EngineerProfileForEmployer offline = follow(detail2, New_EngineerProfileForEmployer.class);
            // Offline, the profile shows a dialog whose positive button opens the Wi-Fi settings.
            press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(offline).getNextStartedActivity().getAction());
        });
        // An engineer with more photos than the profile's three places.
        synchronized (backend.store) {
            // The engineer is given four photos against the profile's three places; the test then
            // only requires that the profile still loads and reserves.
            backend.store.users.get("09130000303").engPhotos.addAll(List.of("a.jpg", "b.jpg", "c.jpg", "d.jpg"));
        }
        // The profile is started again from the captured intent, now with the network back.
        New_EngineerProfileForEmployer engineer = launch(New_EngineerProfileForEmployer.class, toEngineer);
        waitFor("the profile", () -> "مریم مهندس".equals(text(engineer, R.id.newEngineerProfileForEmpoloyer_tvName)));
        click(engineer, R.id.newEngineerProfileForEmpoloyer_btnReserve);
        waitForDialog("the top-up dialog", d -> texts(d).contains("اعتبار ناکافی"));
        addCredit("09130000301", 10000);
        click(engineer, R.id.newEngineerProfileForEmpoloyer_btnReserve);
        waitForToast("با موفقیت رزرو شد");
        assertEquals("تماس با مهندس", text(engineer, R.id.newEngineerProfileForEmpoloyer_btnReserve));
        synchronized (backend.store) {
            assertEquals("1", backend.store.requests.get(tiles).offer(usta).employerAccept);
            assertEquals("1", backend.store.requests.get(plan).offer(eng).employerAccept);
            assertEquals(0, backend.store.users.get("09130000301").credit);
        }
    }

    /** J20: a server error page in place of a profile or a reservation reply offers a retry, which then goes through. */
    @Test
    public void errorPageInPlaceOfAReplyOffersARetry() throws Exception {
        signIn("09130000351");
        laborer("09130000352", "کاظم کارگر");
        skilledWorker("09130000353", "جواد کاشی کار");
        engineer("09130000354", "سارا مهندس");
        int dig = laborRequest("09130000351", "خاکبرداری باغ");
        int tiles = expertRequest("09130000351", "کاشی کاری حمام", "skilledworker", "12");
        int plan = expertRequest("09130000351", "نظارت بر ساخت", "engineer", "2011");
        as("09130000352", "labor/accept_request", "request", "" + dig);
        propose("09130000353", tiles);
        propose("09130000354", plan);
        // 25000 covers exactly one labour reservation (5000) and two expert reservations (10000
        // each). The balance of 0 checked at the end shows that no retry charged twice.
        addCredit("09130000351", 25000);

        // The type string forms the paths inside retryAfterErrorPages: "labor" gives
        // employers/labor_profile and employers/accept_labor.
        retryAfterErrorPages(myRequest(dig, "labor"), New_LaborProfileToEmployerActivity.class, "labor",
                R.id.newLaborProfileToEmployerActivity_tvName, "کاظم کارگر", R.id.newLaborProfileToEmployerActivity_btnReserve, "تماس با کارگر");
        // The skilled worker's type is "skillworker", matching the backend path names rather than
        // the "skilledworker" request type.
        retryAfterErrorPages(myRequest(tiles, "skilledworker"), New_WorkerProfileToEmployerActivity.class, "skillworker",
                R.id.newWorkerProfileToEmployerActivity_tvName, "جواد کاشی کار", R.id.newWorkerProfileToEmployerActivity_btnReserve, "تماس با استادکار");
        // The engineer also reserves through employers/accept_skillworker, because
        // retryAfterErrorPages uses employers/accept_labor only for "labor".
        retryAfterErrorPages(myRequest(plan, "engineer"), New_EngineerProfileForEmployer.class, "engineer",
                R.id.newEngineerProfileForEmpoloyer_tvName, "سارا مهندس", R.id.newEngineerProfileForEmpoloyer_btnReserve, "تماس با مهندس");
        synchronized (backend.store) {
            assertEquals(0, backend.store.users.get("09130000351").credit);
        }
    }

    // ------------------------------------------------------------------ J21

    /** J21: the employer declines one of two offers; the row goes and the labourer cannot offer again. */
    @Test
    public void employerDeclinesAnOffer() throws Exception {
        signIn("09130000401");
        int ali = laborer("09130000402", "علی کارگر");
        int reza = laborer("09130000403", "رضا کارگر");
        int id = laborRequest("09130000401", "نظافت انبار");
        as("09130000402", "labor/accept_request", "request", "" + id);
        as("09130000403", "labor/accept_request", "request", "" + id);

        ProjectDetailActivity detail = launch(ProjectDetailActivity.class, myRequest(id, "labor"));
        RecyclerView offers = detail.findViewById(R.id.detail_Activity_rv_kargarha);
        waitFor("the two offers", () -> offers.getAdapter() != null && offers.getAdapter().getItemCount() == 2);
        // The decline button on row 0 is pressed, and the confirmation dialog it opens is taken as
        // the latest shown.
        click(row(offers, 0).findViewById(R.id.adapter_labor_cancel_request));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm).contains("رد این پیشنهاد"));
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        // The declined row leaves the list once the backend confirms, leaving only the other
        // labourer.
        waitFor("the row removed", () -> offers.getAdapter().getItemCount() == 1);
        assertTrue(texts(row(offers, 0)).contains("رضا کارگر"));
        synchronized (backend.store) {
            Store.Request r = backend.store.requests.get(id);
            assertNull(r.offer(ali));
            assertNotNull(r.offer(reza));
            // The backend both removes the offer and adds the labourer to the request's declined
            // list. That is why his second accept, below, comes back with status "error".
            assertTrue(r.declined.contains(ali));
        }
        JSONObject again = as("09130000402", "labor/accept_request", "request", "" + id);
        assertEquals("error", again.getString("status"));
    }

    // ------------------------------------------------------------------ J22

    /** J22: after the call was reported, the employer rates the worker; an empty rating is refused first. */
    @Test
    public void employerRatesReservedWorker() throws Exception {
        signIn("09130000501");
        int worker = laborer("09130000502", "کریم کارگر");
        int id = laborRequest("09130000501", "باغبانی");
        as("09130000502", "labor/accept_request", "request", "" + id);
        reserve("09130000501", id, worker, true);
        // An after-call report with item 1 is registered before the screen opens. With it in
        // place, the row offers the rating button alongside the call button.
        as("09130000501", "employers/register_aftercall", "item_id", "1", "request_type", "labor",
                "request_id", "" + id, "force_id", "" + worker);

        ProjectDetailActivity detail = launch(ProjectDetailActivity.class, myRequest(id, "labor"));
        RecyclerView offers = oneOffer(detail);
        Button rate = row(offers, 0).findViewById(R.id.adapter_labor_poll);
        assertEquals(View.VISIBLE, rate.getVisibility());
        assertEquals(View.VISIBLE, row(offers, 0).findViewById(R.id.adapter_labor_call).getVisibility());

        // no star given: the backend refuses and nothing is stored
        Dialog poll = openPoll(rate);
        assertTrue(texts(poll).contains("کریم کارگر"));
        // Submitting with no stars at all is refused by the backend, and poll(id) staying null
        // shows that nothing was stored.
        click(poll.findViewById(R.id.nazarsanjiDialog_btnSabt));
        waitForToast("حداقل به یکی از موارد امتیاز دهید");
        assertNull(poll(id));

        // The rating dialog is opened again, so the stars below go into a fresh dialog.
        poll = openPoll(rate);
        ListView items = poll.findViewById(R.id.nazarsanjiDialog_listview);
        // A labour request's rating dialog holds three items.
        assertEquals(3, items.getAdapter().getCount());
        stars(items, 0, 4);
        stars(items, 1, 5);
        stars(items, 2, 3);
        // A row drawn again (scrolled back into view) shows the stars given.
        RatingBar redrawn = items.getAdapter().getView(0, null, items).findViewById(R.id.poll_option_Ratingbar);
        assertEquals(4f, redrawn.getRating(), 0.01);
        type(poll, R.id.nazarsanjiDialog_etComment, "خوش قول و دقیق");
        click(poll.findViewById(R.id.nazarsanjiDialog_btnSabt));
        waitForToast("نظر شما با موفقیت ثبت شد");
        Store.Poll p = poll(id);
        synchronized (backend.store) {
            assertEquals(worker, p.workerId);
            assertEquals("خوش قول و دقیق", p.comment);
            // Rates are stored under the backend's item ids, not list positions: the item at
            // position 1, given 5 stars, is stored under id 2.
            assertEquals(Double.valueOf(5.0), p.rates.get(2));
            assertTrue(backend.store.requests.get(id).offer(worker).polled);
        }
        // the details reload: the row is rated now, and the worker's total rate is 4 out of 5
        waitFor("the rated row", () -> row(offers, 0).findViewById(R.id.adapter_labor_poll).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, row(offers, 0).findViewById(R.id.adpater_Labor_Ratingbar).getVisibility());
        JSONObject rows = as("09130000501", "employers/labor_request_details", "request", "" + id);
        // total_rate is the mean of the stars given: (4 + 5 + 3) / 3 = 4.0.
        assertEquals("4.0", rows.getJSONArray("accepted_labor").getJSONObject(0).getString("total_rate"));
    }

    /** J22: an engineer rated on one item only; his profile then shows the new total rate and the item's average. */
    @Test
    public void engineersRatingShowsOnHisProfile() throws Exception {
        signIn("09130001201");
        int eng = engineer("09130001202", "سارا مهندس");
        int id = expertRequest("09130001201", "نقشه ویلا", "engineer", "2021");
        propose("09130001202", id);
        // false selects the expert path, so the employer pays 10000 for this reservation.
        reserve("09130001201", id, eng, false);
        as("09130001201", "employers/register_aftercall", "item_id", "1", "request_type", "engineer",
                "request_id", "" + id, "force_id", "" + eng);

        ProjectDetailActivity detail = launch(ProjectDetailActivity.class, myRequest(id, "engineer"));
        RecyclerView offers = oneOffer(detail);
        Dialog poll = openPoll(row(offers, 0).findViewById(R.id.adapter_labor_poll));
        ListView items = poll.findViewById(R.id.nazarsanjiDialog_listview);
        // An engineer's rating dialog lists its own items, which differ from a labourer's.
        assertTrue(texts(poll).contains("پایبندی به قیمت"));
        stars(items, 1, 4);
        click(poll.findViewById(R.id.nazarsanjiDialog_btnSabt));
        waitForToast("نظر شما با موفقیت ثبت شد");
        synchronized (backend.store) {
            Store.Poll p = poll(id);
            assertEquals(eng, p.workerId);
            // Only the item that was given stars is stored; the items left at zero stars are not
            // sent.
            assertEquals(1, p.rates.size());
            // The engineer item at position 1 has backend id 12, unlike the labour item at the
            // same position, whose id is 2.
            assertEquals(Double.valueOf(4.0), p.rates.get(12));
        }

        waitFor("the rated row", () -> row(offers, 0).findViewById(R.id.adapter_labor_poll).getVisibility() == View.GONE);
        click(row(offers, 0));
        New_EngineerProfileForEmployer profile = follow(detail, New_EngineerProfileForEmployer.class);
        waitFor("the profile", () -> "سارا مهندس".equals(text(profile, R.id.newEngineerProfileForEmpoloyer_tvName)));
        // With a single rated item at 4 stars, the engineer's total rate is 4.0 out of 5.
        assertTrue(text(profile, R.id.newEngineerProfileForEmpoloyer_tvRate).contains("4.0 از 5"));
        assertEquals(4.0f, ((RatingBar) profile.findViewById(R.id.newEngineerProfileForEmpoloyer_ratingBar)).getRating(), 0.01);
        RecyclerView averages = profile.findViewById(R.id.newEngineerProfileForEmpoloyer_RatingRecyclerView);
        // The per-item averages list holds one row, for the one item that was rated.
        assertEquals(1, averages.getAdapter().getItemCount());
        assertEquals("تماس با مهندس", text(profile, R.id.newEngineerProfileForEmpoloyer_btnReserve));
    }

    // ------------------------------------------------------------------ J23

    /** J23: the employer calls a reserved worker from the list; back on the screen he is asked how the call went. */
    @Test
    public void afterCallSurveyOnReturnFromTheDialer() throws Exception {
        signIn("09130000601");
        int worker = laborer("09130000602", "جواد کارگر");
        int id = laborRequest("09130000601", "جابجایی اثاث");
        as("09130000602", "labor/accept_request", "request", "" + id);
        reserve("09130000601", id, worker, true);

        // A controller is built instead of using launch(), so the test can step the screen through
        // its lifecycle as if the user left for the dialer and came back.
        ActivityController<ProjectDetailActivity> screen = Robolectric.buildActivity(ProjectDetailActivity.class, myRequest(id, "labor")).setup();
        ProjectDetailActivity detail = screen.get();
        RecyclerView offers = oneOffer(detail);
        // A reserved row with no after-call report yet shows the call-report button.
        assertEquals(View.VISIBLE, row(offers, 0).findViewById(R.id.adapter_labor_call_report).getVisibility());
        click(row(offers, 0).findViewById(R.id.adapter_labor_call));
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:09130000602", dial.getData().toString());

        // back from the dialer
        screen.pause().stop().start().resume();
        Dialog survey = waitForDialog("the after-call survey", d -> texts(d).contains("نتیجه تماس شما چه بود؟"));
        // Survey position 0 is stored as itemId 1; in general the stored item is the position plus
        // one.
        pick(survey.findViewById(R.id.ecrd_list), 0);
        waitForToast("نتیجه تماس شما ثبت شد");
        Store.AfterCall a = afterCall(id);
        synchronized (backend.store) {
            assertEquals("labor", a.requestType);
            assertEquals(Integer.valueOf(worker), a.workerId);
            assertEquals(Integer.valueOf(1), a.itemId);
        }
        // getBoolean's default of true means this assert passes only if the app actually wrote
        // "sitiution" as false after the survey was answered.
        assertFalse(app().getSharedPreferences("AfterCallSp", 0).getBoolean("sitiution", true));

        // the next return asks nothing, and the row now offers the rating instead of the call report
        int shown = ShadowDialog.getShownDialogs().size();
        screen.pause().stop().start().resume();
        // After the reload, the row offers rating instead of the call report, because an
        // after-call record now exists.
        waitFor("the reload", () -> row(offers, 0).findViewById(R.id.adapter_labor_poll).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(offers, 0).findViewById(R.id.adapter_labor_call_report).getVisibility());
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (Dialog d : all.subList(shown, all.size())) assertFalse(texts(d).contains("نتیجه تماس"));
        synchronized (backend.store) {
            // Exactly one after-call record exists for the request, so the second return sent no
            // further survey answer.
            assertEquals(1, backend.store.afterCalls.stream().filter(c -> Integer.valueOf(id).equals(c.requestId)).count());
        }
    }

    /** J23: the row's "report call" button asks the survey at once, for an engineer's offer. */
    @Test
    public void reportCallButtonAsksTheSurveyAtOnce() throws Exception {
        signIn("09130001301");
        int eng = engineer("09130001302", "نادر مهندس");
        int id = expertRequest("09130001301", "پروانه ساخت", "engineer", "2031");
        propose("09130001302", id);
        reserve("09130001301", id, eng, false);

        ProjectDetailActivity detail = launch(ProjectDetailActivity.class, myRequest(id, "engineer"));
        RecyclerView offers = oneOffer(detail);
        // The call-report button opens the survey directly, without any dialer round trip.
        click(row(offers, 0).findViewById(R.id.adapter_labor_call_report));
        Dialog survey = waitForDialog("the after-call survey", d -> texts(d).contains("نتیجه تماس شما چه بود؟"));
        // Position 1 is stored as itemId 2.
        pick(survey.findViewById(R.id.ecrd_list), 1);
        waitForToast("نتیجه تماس شما ثبت شد");
        Store.AfterCall a = afterCall(id);
        synchronized (backend.store) {
            assertEquals("engineer", a.requestType);
            assertEquals(Integer.valueOf(eng), a.workerId);
            assertEquals(Integer.valueOf(2), a.itemId);
            // Registering the after-call also sets the offer's afterCall flag in the store.
            assertTrue(backend.store.requests.get(id).offer(eng).afterCall);
        }
    }

    /** J23: a call made from a skilled worker's profile is reported as a call about a skilled-worker request. */
    @Test
    public void afterCallSurveyFromSkilledWorkerProfileKeepsTheRequestType() throws Exception {
        signIn("09130000701");
        int usta = skilledWorker("09130000702", "صادق کاشی کار");
        int id = expertRequest("09130000701", "کاشی حمام", "skilledworker", "12");
        propose("09130000702", id);
        reserve("09130000701", id, usta, false);

        ProjectDetailActivity detail = launch(ProjectDetailActivity.class, myRequest(id, "skilledworker"));
        RecyclerView offers = oneOffer(detail);
        click(row(offers, 0));
        // getNextStartedActivity takes the profile intent off the queue; its has_paid extra is
        // true because the offer was reserved before the screen opened.
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertTrue(open.getBooleanExtra("has_paid", false));
        // The profile is driven through a controller so that its own stop and resume can bring up
        // the survey after the call.
        ActivityController<New_WorkerProfileToEmployerActivity> screen = Robolectric.buildActivity(New_WorkerProfileToEmployerActivity.class, open).setup();
        New_WorkerProfileToEmployerActivity profile = screen.get();
        waitFor("the profile", () -> "صادق کاشی کار".equals(text(profile, R.id.newWorkerProfileToEmployerActivity_tvName)));
        assertEquals("تماس با استادکار", text(profile, R.id.newWorkerProfileToEmployerActivity_btnReserve));
        click(profile, R.id.newWorkerProfileToEmployerActivity_btnReserve);
        assertEquals("tel:09130000702", shadowOf(profile).getNextStartedActivity().getData().toString());

        screen.pause().stop().start().resume();
        Dialog survey = waitForDialog("the after-call survey", d -> texts(d).contains("نتیجه تماس شما چه بود؟"));
        // Position 2 is stored as itemId 3. The survey keeps "skilledworker" as the request type
        // even though the profile's backend paths say "skillworker".
        pick(survey.findViewById(R.id.ecrd_list), 2);
        waitForToast("نتیجه تماس شما ثبت شد");
        Store.AfterCall a = afterCall(id);
        synchronized (backend.store) {
            assertEquals("skilledworker", a.requestType);
            assertEquals(Integer.valueOf(usta), a.workerId);
            assertEquals(Integer.valueOf(3), a.itemId);
        }
    }

    // ------------------------------------------------------------------ J24

    /** J24: a labourer shares a suggested request and reports it; a skilled worker shares one for women as such. */
    @Test
    public void workerSharesAndReportsASuggestedRequest() throws Exception {
        // The employer exists only as another phone's account; this phone signs in as the labourer
        // on the next lines.
        account("09130000801", "کارفرما");
        int id = laborRequest("09130000801", "کندن چاه");
        signIn("09130000802");
        // The labourer registers skill 1, the same skill code the request asks for in
        // laborRequest.
        as("09130000802", "labor/complete_second_step_profile", "skills", "1");

        // The intent mirrors a worker opening a suggested request: fromMyProject false, mode 0 for
        // a labourer, with the id passed as a string.
        Intent intent = new Intent(app(), ProjectDetailActivity.class);
        intent.putExtra("fromMyProject", false);
        intent.putExtra("currentUser", com.dralerel.New.CheckUser.UserType.Labor);
        intent.putExtra("mode", 0);
        intent.putExtra("id", id + "");
        intent.putExtra("status", "00");
        ProjectDetailActivity detail = launch(ProjectDetailActivity.class, intent);
        waitFor("the details", () -> "کندن چاه".equals(text(detail, R.id.detail_Activity_tv_title)));

        click(detail, R.id.sharLL);
        // The shared text must carry the title, the request's description from laborRequest and a
        // skill name; shared is passed as the assert message so a failure shows the text.
        String shared = sharedText(detail);
        assertTrue(shared, shared.contains("کندن چاه") && shared.contains("دو روز کار") && shared.contains("بنایی"));

        TextView report = detail.findViewById(R.id.detail_Activity_abuse_report);
        assertEquals(View.VISIBLE, report.getVisibility());
        click(report);
        // The abuse report needs a confirmation before it is sent.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("گزارش شما با موفقیت ثبت شد");
        synchronized (backend.store) {
            // The report is found by the reporter's mobile and must record the request type and
            // the request id as strings.
            Map<String, String> r = backend.store.abuseReports.stream().filter(m -> m.get("mobile").equals("09130000802"))
                    .findFirst().orElse(null);
            assertEquals("labor", r.get("type"));
            assertEquals("" + id, r.get("id"));
        }

        // A skilled worker shares a suggested request for women (the form sends gender "2").
        int forWomen = expertRequest("09130000801", "کاشی کاری حمام بانوان", "skilledworker", "12", "2");
        signIn("09130000803");
        as("09130000803", "skilled_workers/complete_second_step_profile", "categoryId", "1", "skillIds[12]", "0");
        // A copy of the labourer's intent is reused, with only the user type, mode 2 and the
        // request id replaced.
        ProjectDetailActivity expert = launch(ProjectDetailActivity.class, new Intent(intent)
                .putExtra("currentUser", com.dralerel.New.CheckUser.UserType.SkilledWorker).putExtra("mode", 2)
                .putExtra("id", forWomen + ""));
        waitFor("the details", () -> "کاشی کاری حمام بانوان".equals(text(expert, R.id.detail_Activity_tv_title)));
        click(expert, R.id.sharLL);
        shared = sharedText(expert);
        // For a request marked for women, the shared text includes the gender line for women.
        assertTrue(shared, shared.contains("کاشی کاری حمام بانوان") && shared.contains("جنسیت :    خانم"));
    }

    // ------------------------------------------------------------------ rules and error paths

    /** Declining an expert's offer, or finishing the request, gives the experts their blocked credit back; a reserved one keeps his place. */
    @Test
    public void declineAndFinishReleaseTheExpertsBlockedCredit() throws Exception {
        signIn("09130001001");
        skilledWorker("09130001002", "ناصر نقاش");
        skilledWorker("09130001003", "کاظم نقاش");
        int third = skilledWorker("09130001004", "یوسف نقاش");
        int id = expertRequest("09130001001", "نقاشی خانه", "skilledworker", "31");
        propose("09130001002", id);
        propose("09130001003", id);
        propose("09130001004", id);
        // The third proposer is reserved before the screen opens, which costs the employer 10000.
        reserve("09130001001", id, third, false);

        ProjectDetailActivity detail = launch(ProjectDetailActivity.class, myRequest(id, "skilledworker"));
        RecyclerView offers = detail.findViewById(R.id.detail_Activity_rv_kargarha);
        waitFor("the offers", () -> offers.getAdapter() != null && offers.getAdapter().getItemCount() == 3);
        // the reserved one cannot be declined
        assertEquals(View.GONE, row(offers, 2).findViewById(R.id.adapter_labor_cancel_request).getVisibility());
        click(row(offers, 0).findViewById(R.id.adapter_labor_cancel_request));
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("the row removed", () -> offers.getAdapter().getItemCount() == 2);
        synchronized (backend.store) {
            // Declining gives the first proposer back the 5000 that propose() blocked, while the
            // second, still pending, stays at 0.
            assertEquals(5000, backend.store.users.get("09130001002").credit);
            assertEquals(0, backend.store.users.get("09130001003").credit);
        }

        click(detail, R.id.detail_Activity_btn);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Dialog reasons = waitForDialog("the reasons", d -> texts(d).contains("دلیل اتمام درخواست"));
        pick(reasons.findViewById(R.id.ecrd_list), 0);
        waitFor("the reason stored", () -> cancelReason(id) != null);
        assertEquals("skilledworker", cancelReason(id).get("request_type"));
        synchronized (backend.store) {
            assertTrue(backend.store.requests.get(id).finished);
            // Finishing the request returns the second proposer's blocked 5000. The reserved third
            // stays at 0 and keeps employerAccept "1".
            assertEquals(5000, backend.store.users.get("09130001003").credit);
            assertEquals(0, backend.store.users.get("09130001004").credit);
            assertEquals("1", backend.store.requests.get(id).offer(third).employerAccept);
        }
    }

    /** A labourer who withdrew before the employer paid: the reservation is refused and nothing is charged. */
    @Test
    public void reservingAWithdrawnLabourerChargesNothing() throws Exception {
        signIn("09130001101");
        int worker = laborer("09130001102", "امیر کارگر");
        int id = laborRequest("09130001101", "تخریب دیوار");
        as("09130001102", "labor/accept_request", "request", "" + id);
        // The employer holds exactly the 5000 fee beforehand, so the only reason left for a
        // refusal is the labourer's withdrawal.
        addCredit("09130001101", 5000);

        ProjectDetailActivity detail = launch(ProjectDetailActivity.class, myRequest(id, "labor"));
        RecyclerView offers = oneOffer(detail);
        click(row(offers, 0).findViewById(R.id.adapter_labor_reserve));
        New_LaborProfileToEmployerActivity profile = follow(detail, New_LaborProfileToEmployerActivity.class);
        waitFor("the profile", () -> "امیر کارگر".equals(text(profile, R.id.newLaborProfileToEmployerActivity_tvName)));
        // The labourer withdraws his acceptance while the employer's profile screen is already
        // open.
        as("09130001102", "labor/cancel_request", "request", "" + id);

        click(profile, R.id.newLaborProfileToEmployerActivity_btnReserve);
        // The reservation is refused with a message that the worker did not accept. The button
        // keeps its reserve label, the credit stays 5000 and the offer is gone from the store.
        waitForToast("درخواست شما را نپذیرفته است");
        assertFalse(text(profile, R.id.newLaborProfileToEmployerActivity_btnReserve).startsWith("تماس"));
        synchronized (backend.store) {
            assertEquals(5000, backend.store.users.get("09130001101").credit);
            assertNull(backend.store.requests.get(id).offer(worker));
        }
    }

    // ------------------------------------------------------------------ helpers

    private static Map<String, String> cancelReason(int request) {
        // Returns the first stored cancel reason for the request, or null while none exists yet.
        // The id is compared as a string because the stored map's values are strings.
        synchronized (backend.store) {
            return backend.store.cancelReasons.stream().filter(m -> m.get("request_id").equals("" + request)).findFirst().orElse(null);
        }
    }

    private static Store.Poll poll(int request) {
        synchronized (backend.store) {
            // Returns the first poll stored for the request, or null if none has been stored.
            return backend.store.polls.stream().filter(p -> p.requestId == request).findFirst().orElse(null);
        }
    }

    private static Store.AfterCall afterCall(int request) {
        synchronized (backend.store) {
            // The comparison is made from the known int, so a record whose requestId is null
            // simply does not match rather than failing.
            return backend.store.afterCalls.stream().filter(c -> Integer.valueOf(request).equals(c.requestId)).findFirst().orElse(null);
        }
    }

    /** Opens the request's one offer, its profile and reservation each answered first by an error page, then retried. */
    private static void retryAfterErrorPages(Intent request, Class<? extends Activity> screen, String type, int name, String fullname,
                                             int reserve, String call) throws Exception {
        // Opens the request's screen, which must hold exactly one offer, and starts that offer's
        // profile through its reserve button.
        ProjectDetailActivity detail = launch(ProjectDetailActivity.class, request);
        click(row(oneOffer(detail), 0).findViewById(R.id.adapter_labor_reserve));
        // Labour uses its own accept path; every other type, engineer included, reserves through
        // employers/accept_skillworker.
        String profile = "employers/" + type + "_profile", accept = type.equals("labor") ? "employers/accept_labor" : "employers/accept_skillworker";
        // Map.put returns the handler it replaces; it is kept in real so the same handler can be
        // put back before the retry.
        Object real = routes().put(profile, errorPage());
        Activity shown = follow(detail, screen);
        // The profile's first load meets the error page, so the app is expected to show its
        // data-exchange error dialog.
        Dialog retry = waitForDialog("the retry", d -> texts(d).contains("مشکلی در تبادل اطلاعات وجود دارد"));
        // The real handler is restored before retry is pressed; otherwise the retried request
        // would get the error page again.
        routes().put(profile, real);
        // In that error dialog, the neutral button is the one expected to retry.
        press(retry, DialogInterface.BUTTON_NEUTRAL);
        waitFor("the profile", () -> fullname.equals(text(shown, name)));
        // The same swap is then made on the reservation path, once the profile has shown the
        // worker's full name.
        real = routes().put(accept, errorPage());
        click(shown, reserve);
        // The second dialog must differ from the first, which may still be among the shown dialogs
        // with the same text.
        Dialog again = waitForDialog("the retry", d -> d != retry && texts(d).contains("مشکلی در تبادل اطلاعات وجود دارد"));
        routes().put(accept, real);
        press(again, DialogInterface.BUTTON_NEUTRAL);
        // The reservation has gone through once the button shows the call label.
        waitFor("the reservation", () -> call.equals(text(shown, reserve)));
    }

    /** The backend's handlers by path, to put a failing server in one's place. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> routes() throws Exception {
        // The stub's private routes field is read through reflection; the live map is returned, so
        // a put on it takes effect in the running stub at once.
        Field f = BackendServer.class.getDeclaredField("routes");
        f.setAccessible(true);
        return (Map<String, Object>) f.get(backend);
    }

    /** A handler for routes() that answers a server's error page (not JSON), as a failing server does. */
    static Object errorPage() throws Exception {
        // A dynamic proxy of the stub's Api interface answers every method with a JSONObject whose
        // toString gives an HTML page, so a reply written out through toString reaches the app as
        // HTML rather than JSON.
        Class<?> api = Class.forName("backendstub.BackendServer$Api");
        return Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (p, m, a) -> new JSONObject() {
            @Override
            public String toString() {
                return "<html><body><h1>500 Internal Server Error</h1></body></html>";
            }
        });
    }

    /** A handler for routes() that answers as real does, less the key. */
    static Object without(Object real, String key) throws Exception {
        // The proxy forwards each call to real's call method with the same arguments and deletes
        // key from the JSON it returns.
        Class<?> api = Class.forName("backendstub.BackendServer$Api");
        Method call = api.getDeclaredMethod("call", Class.forName("backendstub.BackendServer$Req"));
        call.setAccessible(true);
        return Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (p, m, a) -> {
            // The arguments array a is passed as the varargs array, so real receives the original
            // Req argument unchanged.
            JSONObject answer = (JSONObject) call.invoke(real, a);
            answer.remove(key);
            return answer;
        });
    }

    /** The employer's own app reserves a worker: refused for credit first, then paid. */
    private static void reserve(String employer, int request, int worker, boolean labor) throws Exception {
        // Labourers and experts reserve through different paths, and each path names the worker
        // under its own key.
        String path = labor ? "employers/accept_labor" : "employers/accept_skillworker";
        String[] kv = {labor ? "labor" : "skillworker", "" + worker, "request", "" + request};
        // The first attempt must be refused with a credit field. The top-up then matches the fee,
        // 5000 for a labourer and 10000 for an expert, so the second attempt succeeds and leaves
        // the employer's credit where it was.
        assertTrue(as(employer, path, kv).has("credit"));
        addCredit(employer, labor ? 5000 : 10000);
        assertEquals("ok", as(employer, path, kv).getString("status"));
    }

    private static Dialog openPoll(Button rate) {
        // The dialog shown before the click is kept, so the wait can tell a newly opened rating
        // dialog from it.
        Dialog before = ShadowDialog.getLatestDialog();
        click(rate);
        return waitForDialog("the rating dialog", d -> d != before && d.findViewById(R.id.nazarsanjiDialog_listview) != null);
    }

    /** Gives a poll item n stars, as a finger moving along the bar would. */
    private static void stars(ListView items, int pos, int n) {
        // The rows are laid out first so that getChildAt(pos) finds the row; this expects the list
        // to start at position 0 with every row present.
        layOut(items);
        RatingBar bar = items.getChildAt(pos).findViewById(R.id.poll_option_Ratingbar);
        // Each DPAD_RIGHT key press moves the bar one step. The assert afterwards requires a step
        // of one whole star, so 4 presses give a rating of 4.
        for (int i = 0; i < n; i++) {
            bar.onKeyDown(android.view.KeyEvent.KEYCODE_DPAD_RIGHT,
                    new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        assertEquals((float) n, bar.getRating(), 0.01);
    }

    private static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }


    /** The extras MyProjectFragment puts when the employer taps one of his requests. */
    private static Intent myRequest(int id, String type) {
        // Builds the intent the employer's own request list is described as sending: fromMyProject
        // true, mode 10 for labour and 12 for any other type.
        Intent intent = new Intent(app(), ProjectDetailActivity.class);
        intent.putExtra("fromMyProject", true);
        intent.putExtra("mode", type.equals("labor") ? 10 : 12);
        intent.putExtra("id", id + "");
        intent.putExtra("status", "nothing");
        // isEngineer is passed as the string "true" or "false", not as a boolean.
        intent.putExtra("isEngineer", type.equals("engineer") ? "true" : "false");
        return intent;
    }

    private static String password(String mobile) {
        synchronized (backend.store) {
            // Reads the stored password of an already registered user; the mobile must already be
            // in the store.
            return backend.store.users.get(mobile).password;
        }
    }

    private static int userId(String mobile) {
        synchronized (backend.store) {
            return backend.store.users.get(mobile).id;
        }
    }

    /** Posts as the signed-in user of that mobile, as his own app would. */
    private static JSONObject as(String mobile, String path, String... keysAndValues) throws Exception {
        // Four slots are added at the front for the credentials. For example, two key/value pairs
        // give an array of 8 with mobile and password first.
        String[] all = new String[keysAndValues.length + 4];
        all[0] = "mobile";
        all[1] = mobile;
        all[2] = "password";
        all[3] = password(mobile);
        System.arraycopy(keysAndValues, 0, all, 4, keysAndValues.length);
        return post(path, all);
    }

    /** Another person's account, signed in on his own phone (not this one). */
    private static int account(String mobile, String name) throws Exception {
        // Registration stores an activation code, which is read straight from the store and sent
        // back to verify the number.
        post("users/register", "mobile", mobile, "deviceOS", "android", "deviceToken", "t");
        String code;
        synchronized (backend.store) {
            code = backend.store.users.get(mobile).activationCode;
        }
        post("users/verification", "mobile", mobile, "activation_code", code, "deviceToken", "t");
        // The profile details are set with the credentials that as() reads from the store, so
        // verification must come first.
        as(mobile, "users/edit_profile", "fullname", name, "age", "30", "gender", "1", "education", "دیپلم");
        return userId(mobile);
    }

    private static int laborer(String mobile, String name) throws Exception {
        int id = account(mobile, name);
        // The labourer registers skills 1 and 2, tools 1 and vehicle 1.
        as(mobile, "labor/complete_second_step_profile", "skills", "1,2", "tools", "1", "vehicle", "1");
        return id;
    }

    private static int skilledWorker(String mobile, String name) throws Exception {
        int id = account(mobile, name);
        // The skilled worker registers category 1 and skill 12, matching the category the tests
        // use in their skilled-worker requests.
        as(mobile, "skilled_workers/complete_second_step_profile", "categoryId", "1", "skillIds[12]", "0",
                "work_experience", "10", "cities_work_interested", "679", "description", "کاشی کاری تمیز");
        return id;
    }

    static int engineer(String mobile, String name) throws Exception {
        int id = account(mobile, name);
        // The engineer registers category 2011, matching the category used for engineer requests
        // in the tests that reserve one.
        as(mobile, "engineer/complete_second_step_profile", "education0", "1,1,8,5", "engineering_rate", "1",
                "categories", "2011", "performance_type", "1", "bio_description", "نظارت بر ساختمان های مسکونی");
        return id;
    }

    private static int laborRequest(String employer, String title) throws Exception {
        // Every labour request gets the same city, skill, tools and description; J24 checks that
        // this description appears in the shared text.
        return as(employer, "employers/labor_request", "title", title, "city", "679", "district", "5",
                "address", "خیابان اول", "day_labor_tradition", "1", "skills", "1", "tools", "1",
                "transportation", "2", "description", "دو روز کار").getInt("id");
    }

    static int expertRequest(String employer, String title, String type, String category) throws Exception {
        // Defaults the gender field to "1"; only J24 uses the overload to send "2".
        return expertRequest(employer, title, type, category, "1");
    }

    private static int expertRequest(String employer, String title, String type, String category, String gender)
            throws Exception {
        // The request's propose_price and other terms are fixed, and the new request's id is read
        // from the reply.
        return as(employer, "employers/expert_request", "title", title, "city", "679", "district", "6",
                "address", "خیابان دوم", "user_type", type, "category", category, "gender", gender, "num_of_person", "1",
                "agreed_price", "0", "propose_price", "500000", "propose_time", "ده روز", "start_date", "1403/05/01",
                "payment_method", "1", "description", "کار تمیز می خواهم").getInt("id");
    }

    /** A worker's proposal (his own app): refused until he has the credit it blocks. */
    static void propose(String worker, int request) throws Exception {
        // The proposal's minimum price of 200000 is what the employer's row shows.
        String[] offer = {"request", "" + request, "agreed_price", "0", "min_propose_price", "200000",
                "max_propose_price", "300000", "description", "با ده سال سابقه کار، کار تمیز و سریع انجام می دهم"};
        // The first attempt must be refused for credit. 5000 is then added and blocked by the
        // accepted proposal, so the worker's credit reads 0 until a decline or a finish returns
        // it.
        assertTrue(as(worker, "skilled_workers/accept_request", offer).has("credit"));
        addCredit(worker, 5000);
        assertEquals("ok", as(worker, "skilled_workers/accept_request", offer).getString("status"));
    }

    private static String text(Activity a, int id) {
        // Returns the text of a TextView on the activity; the id must belong to a TextView or a
        // subclass, such as a Button.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Every text shown in a view tree. */
    private static String texts(View v) {
        // Walks the tree depth-first and returns the visible texts, each followed by a newline, in
        // layout order.
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static String texts(Dialog d) {
        // Goes through the dialog's decor view, so the title, the body and the buttons are all
        // included.
        return texts(d.getWindow().getDecorView());
    }

    private static void collect(View v, StringBuilder sb) {
        // A view that is gone or invisible is skipped together with all of its children, so hidden
        // text never counts as shown.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The offer list of the request's screen, once its one offer has arrived. */
    static RecyclerView oneOffer(ProjectDetailActivity detail) {
        RecyclerView offers = detail.findViewById(R.id.detail_Activity_rv_kargarha);
        // Waits for exactly one row; with two or more offers, this wait never succeeds.
        waitFor("the offer", () -> offers.getAdapter() != null && offers.getAdapter().getItemCount() == 1);
        return offers;
    }

    /** The row at pos, laid out as the screen would show it. */
    static View row(RecyclerView rv, int pos) {
        // A holder exists only for a row that has been laid out; until then, this lookup returns
        // null.
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        if (h == null) {
            // The list is measured 1080 wide with an unspecified height, so every row is laid out
            // rather than just those that fit a screen.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            rv.layout(0, 0, 1080, rv.getMeasuredHeight());
            h = rv.findViewHolderForAdapterPosition(pos);
        }
        // The row must exist after layout; a wrong position fails here with the position in the
        // message.
        assertNotNull("row " + pos, h);
        return h.itemView;
    }

    /** Taps a row of a dialog's list. */
    private static void pick(ListView list, int pos) {
        // The rows are laid out first, because performItemClick needs the row's view.
        layOut(list);
        list.performItemClick(list.getChildAt(pos), pos, list.getAdapter().getItemId(pos));
        // idle() runs after the tap so the work it starts has been processed before the test goes
        // on.
        idle();
    }

    private static void layOut(ListView list) {
        // Lays the list out only when some rows have no view yet; 4000 pixels at most is enough
        // room for the short lists used here.
        if (list.getChildCount() < list.getAdapter().getCount()) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1000, list.getMeasuredHeight());
        }
    }

    private static void press(Dialog d, int which) {
        ((AlertDialog) d).getButton(which).performClick();
        idle();
    }
}
