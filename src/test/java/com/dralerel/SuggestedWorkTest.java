/*
 * Drives the worker's side of a suggested request end to end: a stub backend is seeded through the
 * JobSupport helpers and the InboxTest factories, ProjectDetailActivity is launched as the
 * suggestions list would launch it, and the test then reads its views, dialogs, toasts and started
 * intents. Each test first creates the employer and the request, then signs the worker in and
 * registers the worker both on the server (a profile post) and on the device (a CheckUser flag);
 * the detail screen branches on both. Credit, offers and blocked amounts are checked directly in
 * backend.store under its lock. The private helpers at the end wrap the proposal dialog, the
 * shared common dialog and the manage-credit fragment, which is found by the tag "dialog".
 */
package com.dralerel;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralerel.New.CheckUser.CheckUser;
import com.dralerel.New.CheckUser.UserType;
import com.dralerel.Old.Activities.InformationsActivity;
import com.dralerel.Old.Activities.Requests.ProjectDetailActivity;
import com.dralerel.Old.Activities.Signup.LoginActivity;
import com.dralerel.Old.Activities.Signup.RegisterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backendstub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16, J17 and J18: a worker answers a suggested request; the manage-credit dialog. */
public class SuggestedWorkTest extends JobSupport {

    /** J16: a registered labourer accepts a suggested labour request, then withdraws. */
    @Test
    public void labourerAcceptsASuggestedRequestAndWithdraws() throws Exception {
        String boss = InboxTest.account("09123000001");
        int id = InboxTest.labourRequest("09123000001", boss, "بارگیری کامیون");
        String code = signIn("09123000002");
        // The server learns the labourer's skills here, while the next line sets the device-side
        // flag; the detail screen needs both before it offers acceptance instead of registration.
        post("labor/complete_second_step_profile", "mobile", "09123000002", "password", code, "skills", "2");
        new CheckUser(app()).setLabor(true);

        ProjectDetailActivity detail = openSuggested(id, UserType.Labor, 0);
        assertEquals("شیراز_زرهی", text(detail, R.id.detail_Activity_tv_mahalle));
        assertEquals("بنایی، باربری", text(detail, R.id.detail_Activity_tv_Maharat));
        // The project address stays hidden until the employer has reserved this labourer; compare
        // the reserved case in the next test.
        assertEquals(View.GONE, detail.findViewById(R.id.detail_Activity_tv_projectAddress).getVisibility());
        assertEquals("پذیرش درخواست", text(detail, R.id.detail_Activity_btn));
        click(detail, R.id.detail_Activity_btn);
        waitFor("the screen to close", detail::isFinishing);
        // Accepting closes the screen and leaves an offer for this worker on the request in the
        // store.
        assertNotNull(offer(id, "09123000002"));

        // The same request opened again now carries the worker's offer, so the one button turns
        // into withdrawal.
        ProjectDetailActivity again = openSuggested(id, UserType.Labor, 0);
        assertEquals("انصراف", text(again, R.id.detail_Activity_btn));
        click(again, R.id.detail_Activity_btn);
        waitFor("the screen to close", again::isFinishing);
        assertNull(offer(id, "09123000002"));
    }

    /**
     * J16: once the employer reserved the labourer, the address and "call the employer" show; a labourer who
     * has not registered as one is offered registration; an ended request only shows an alert.
     */
    @Test
    public void reservedUnregisteredAndEndedLabourRequests() throws Exception {
        String boss = InboxTest.account("09123000011");
        int reserved = InboxTest.labourRequest("09123000011", boss, "حفاری");
        int open = InboxTest.labourRequest("09123000011", boss, "نظافت ساختمان");
        int ended = InboxTest.labourRequest("09123000011", boss, "باغبانی");
        String code = signIn("09123000012");
        post("labor/complete_second_step_profile", "mobile", "09123000012", "password", code, "skills", "1");
        // Three requests play three roles: the worker accepts the first, which the employer then
        // reserves, the second stays open, and the third is cancelled below so that it counts as
        // ended.
        post("labor/accept_request", "mobile", "09123000012", "password", code, "request", String.valueOf(reserved));
        // Credit goes into the employer's account before the employer's accept_labor call that
        // follows.
        addCredit("09123000011", 5000);
        int labourId;
        // The labourer's numeric id is read under the store's lock, the same object every store
        // access in this class locks, because accept_labor takes the id, not the phone.
        synchronized (backend.store) {
            labourId = backend.store.users.get("09123000012").id;
        }
        post("employers/accept_labor", "mobile", "09123000011", "password", boss, "request", String.valueOf(reserved),
                "labor", String.valueOf(labourId));
        post("employers/cancel_request_labor", "mobile", "09123000011", "password", boss, "request", String.valueOf(ended));

        ProjectDetailActivity chosen = openSuggested(reserved, UserType.Labor, 0);
        waitFor("the project address", () -> chosen.findViewById(R.id.detail_Activity_tv_projectAddress).getVisibility() == View.VISIBLE);
        assertEquals("شیراز , زرهی , خیابان اصلی", text(chosen, R.id.detail_Activity_tv_projectAddress));
        // Once reserved, the accept button is hidden (INVISIBLE, not GONE) and the call button is
        // used instead.
        assertEquals(View.INVISIBLE, chosen.findViewById(R.id.detail_Activity_btn).getVisibility());
        click(chosen, R.id.detail_Activity_btnCall);
        Intent dial = shadowOf(chosen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the employer's mobile, the phone that created the request.
        assertEquals("tel:09123000011", dial.getDataString());

        // Not registered as a labourer on this device: accepting offers the registration.
        ProjectDetailActivity other = openSuggested(open, UserType.Labor, 0);
        // setLabor has not been called in this test, so the device does not count as a labourer
        // and the tap leads to the registration offer, not to the server.
        click(other, R.id.detail_Activity_btn);
        AlertDialog gate = (AlertDialog) waitForDialog("the registration offer", d -> d instanceof AlertDialog);
        assertEquals("شما به عنوان  کارگر ثبت نام نکرده\u200cاید.",
                ((TextView) gate.findViewById(android.R.id.message)).getText().toString());
        click(gate.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent register = shadowOf(other).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // The registration screen is asked for mode 0; the default of -1 makes a missing extra
        // fail the check.
        assertEquals(0, register.getIntExtra("mode", -1));
        assertNull(offer(open, "09123000012"));

        // The device is registered now, so the ended request gets past the registration gate and
        // reaches the expiry alert.
        new CheckUser(app()).setLabor(true);
        ProjectDetailActivity late = openSuggested(ended, UserType.Labor, 0);
        click(late, R.id.detail_Activity_btn);
        AlertDialog expired = (AlertDialog) waitForDialog("the expiry alert", d -> d instanceof AlertDialog);
        assertEquals("این درخواست منقضی شده است.", ((TextView) expired.findViewById(android.R.id.message)).getText().toString());
        assertNull(offer(ended, "09123000012"));
    }

    /**
     * J17: the skilled worker's proposal dialog checks its fields; with too little credit the reply opens
     * the manage-credit dialog; once credit was added the proposal goes through and blocks its price, which
     * withdrawing gives back.
     */
    @Test
    public void skilledWorkerProposesAPrice() throws Exception {
        String boss = InboxTest.account("09123000021");
        int id = InboxTest.expertRequest("09123000021", boss, "skilledworker", "12", "کاشی کاری آشپزخانه");
        String code = skilledWorker("09123000022");

        ProjectDetailActivity detail = openSuggested(id, UserType.SkilledWorker, 2);
        assertEquals("کاشی کار", text(detail, R.id.detail_Activity_tv_Skill));
        assertEquals("توافقی", text(detail, R.id.detail_Activity_tv_gheimat));
        Dialog propose = openProposal(detail);
        // Three bad submissions, each checked by its toast: an empty minimum price, a minimum
        // above the maximum, and a description that is too short. The dialog stays open through
        // all of them.
        submitProposal(propose, "", "", "کاشی کاری با کاشی خودتان و مصالح شما");
        assertEquals("لطفا مقدار حداکثر و حداقل قیمت صرفا عدد باشد و حداقل قیمت حتما وارد شود .", ShadowToast.getTextOfLatestToast());
        submitProposal(propose, "3000000", "2000000", "کاشی کاری با کاشی خودتان و مصالح شما");
        assertEquals("حداقل قیمت نمی تواند بیشتر از حداکثر قیمت باشد ", ShadowToast.getTextOfLatestToast());
        submitProposal(propose, "2000000", "3000000", "کار تمیز");
        assertEquals("لطفا حداقل یک سطر توضیحات برای پیشنهاد خود وارد کنید ", ShadowToast.getTextOfLatestToast());
        StringBuilder tooLong = new StringBuilder();
        // 21 repeats of a 9-character phrase make 189 characters; the field keeps only 180, so the
        // description has a length cap of 180.
        for (int i = 0; i < 21; i++) tooLong.append("کاشی کار ");
        ((TextView) propose.findViewById(R.id.DialogPropose_description)).setText(tooLong.toString());
        assertEquals(180, ((TextView) propose.findViewById(R.id.DialogPropose_description)).getText().length());
        assertTrue(propose.isShowing());

        // A valid proposal first shows a warning naming the 5000 that the proposal blocks;
        // agreeing with zero credit leads to the manage-credit dialog instead of an offer.
        submitProposal(propose, "2000000", "3000000", "کاشی کاری با کاشی خودتان و مصالح شما");
        Dialog warning = waitForCommonDialog("هشدار");
        assertTrue(((TextView) warning.findViewById(R.id.commonDialog_tv_body)).getText().toString().contains("مبلغ 5000 (مبلغ مسدودی برای ثبت پیشنهاد)"));
        click(action(warning, "قبول دارم"));
        View credit = waitForManageCredit(detail);
        assertEquals("0", ((TextView) credit.findViewById(R.id.dmc_credit)).getText().toString());
        assertEquals("کاشی کاری آشپزخانه", ((TextView) credit.findViewById(R.id.dmc_title)).getText().toString());
        assertNull(offer(id, "09123000022"));

        // The worker pays into the wallet (test code), closes the dialog and proposes again.
        addCredit("09123000022", 5000);
        ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().onBackPressed();
        // Lets the back press dismiss the fragment before the proposal dialog is opened again.
        idle();
        propose = openProposal(detail);
        submitProposal(propose, "2000000", "3000000", "کاشی کاری با کاشی خودتان و مصالح شما");
        click(action(waitForCommonDialog("هشدار"), "قبول دارم"));
        Dialog done = waitForCommonDialog("پیشنهاد شما ثبت شد");
        click(action(done, "متوجه شدم!"));
        // Pressing the success dialog's button finishes the detail screen.
        assertTrue(detail.isFinishing());
        Store.Offer o = offer(id, "09123000022");
        assertEquals("2000000", o.minPrice);
        assertEquals("3000000", o.maxPrice);
        assertEquals("کاشی کاری با کاشی خودتان و مصالح شما", o.description);
        assertEquals(5000, o.blocked);
        // The 5000 paid in is now blocked on the offer, so the wallet is back at 5000 - 5000 = 0.
        synchronized (backend.store) {
            assertEquals(0, backend.store.users.get("09123000022").credit);
        }

        // Withdrawing the proposal gives the blocked amount back.
        ProjectDetailActivity again = openSuggested(id, UserType.SkilledWorker, 2);
        assertEquals("انصراف", text(again, R.id.detail_Activity_btn));
        click(again, R.id.detail_Activity_btn);
        waitFor("the screen to close", again::isFinishing);
        assertEquals("پیشنهاد شما لغو شد", ((TextView) waitForCommonDialog("پیشنهاد شما لغو شد")
                .findViewById(R.id.commonDialog_tv_title)).getText().toString());
        assertNull(offer(id, "09123000022"));
        synchronized (backend.store) {
            // Withdrawing returns the blocked 5000 to the wallet.
            assertEquals(5000, backend.store.users.get("09123000022").credit);
        }

        // A reply without its message dialog shows the reply's message in the dialog.
        post("skilled_workers/accept_request", "mobile", "09123000022", "password", code, "request", String.valueOf(id),
                "agreed_price", "0", "min_propose_price", "2000000", "description", "کاشی کاری با کاشی خودتان و مصالح شما");
        ProjectDetailActivity third = openSuggested(id, UserType.SkilledWorker, 2);
        // The real cancel route is swapped for one whose reply lacks message_dialog, then put back
        // once the screen has closed, so later calls get the real reply.
        Object real = OffersTest.routes().get("skilled_workers/cancel_request");
        OffersTest.routes().put("skilled_workers/cancel_request", OffersTest.without(real, "message_dialog"));
        click(third, R.id.detail_Activity_btn);
        waitFor("the screen to close", third::isFinishing);
        OffersTest.routes().put("skilled_workers/cancel_request", real);
        // Without message_dialog the common dialog has an empty title, which is why it is matched
        // by "" here, and the reply's message goes into its body.
        assertEquals("پیشنهاد شما لغو شد.", ((TextView) waitForCommonDialog("")
                .findViewById(R.id.commonDialog_tv_body)).getText().toString());
        assertNull(offer(id, "09123000022"));
    }

    /**
     * J18: the manage-credit dialog lists the worker's proposals; "add credit" opens the wallet page;
     * replacing a proposal younger than 24 h is refused, an older one is replaced by the new proposal.
     */
    @Test
    public void manageCreditReplacesAnOlderProposalAfterADay() throws Exception {
        String boss = InboxTest.account("09123000031");
        int older = InboxTest.expertRequest("09123000031", boss, "skilledworker", "12", "کاشی کاری حیاط");
        int newer = InboxTest.expertRequest("09123000031", boss, "skilledworker", "12", "کاشی کاری حمام");
        String code = skilledWorker("09123000032");
        // The 5000 added here is what the older proposal blocks, as the dialog's reserved-credit
        // line shows, so proposing on the newer request finds no free credit and opens the
        // manage-credit dialog.
        addCredit("09123000032", 5000);
        post("skilled_workers/accept_request", "mobile", "09123000032", "password", code, "request", String.valueOf(older),
                "agreed_price", "0", "min_propose_price", "1000000", "description", "پیشنهاد قبلی برای کاشی کاری حیاط");

        ProjectDetailActivity detail = openSuggested(newer, UserType.SkilledWorker, 2);
        View credit = proposeUntilCreditDialog(detail);
        RecyclerView rows = credit.findViewById(R.id.dmc_recyclerView);
        View row = InboxTest.row(rows, 0);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("کاشی کاری حیاط", ((TextView) row.findViewById(R.id.dmc_rvitem_title)).getText().toString());
        // The row shows only the date part, the first 10 characters of the store's date for the
        // current time.
        assertEquals(Store.date(System.currentTimeMillis()).substring(0, 10),
                ((TextView) row.findViewById(R.id.dmc_rvitem_date)).getText().toString());
        assertEquals("مجموع اعتبار ذخیره شما  : 5000 تومان",
                ((TextView) credit.findViewById(R.id.dmc_PrecancelDescription)).getText().toString());
        click(row.findViewById(R.id.dmc_rvitem_cancel));
        // The older offer is under 24 hours old, so replacing it is refused with a toast and the
        // offer stays.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("این درخواست را تازه پذیرفته اید."));
        assertNotNull(offer(older, "09123000032"));

        click(credit.findViewById(R.id.dmc_btnAddCredit));
        Intent wallet = shadowOf(detail).getNextStartedActivity();
        assertEquals(InformationsActivity.class.getName(), wallet.getComponent().getClassName());
        // The wallet page is InformationsActivity opened with mode "kifepool"; the manage-credit
        // fragment is gone after the looper runs.
        assertEquals("kifepool", wallet.getStringExtra("mode"));
        idle();
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("dialog"));

        // A day later the older proposal may give way to the new one.
        synchronized (backend.store) {
            // 25 h is 25 × 3600 × 1000 = 90,000,000 ms, moving the older offer's time past the
            // 24-hour limit.
            backend.store.requests.get(older).offer(backend.store.users.get("09123000032").id).time -= 25L * 3600 * 1000;
        }
        // The wallet is still 0, so a second proposal on the newer request again ends in the
        // manage-credit dialog.
        credit = proposeUntilCreditDialog(detail);
        click(InboxTest.row(credit.findViewById(R.id.dmc_recyclerView), 0).findViewById(R.id.dmc_rvitem_cancel));
        waitFor("the screen to close", detail::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("پیشنهاد جدید شما ثبت شد"));
        assertNull(offer(older, "09123000032"));
        Store.Offer o = offer(newer, "09123000032");
        assertEquals("2500000", o.minPrice);
        // Replacing releases the older offer's 5000 and blocks 5000 on the new one, so the wallet
        // stays at 0.
        assertEquals(5000, o.blocked);
        synchronized (backend.store) {
            assertEquals(0, backend.store.users.get("09123000032").credit);
        }
    }

    /** J18: after a network error the manage-credit dialog asks again; after a server error its button closes it. */
    @Test
    public void manageCreditRetriesAfterANetworkErrorAndClosesAfterAServerError() throws Exception {
        String boss = InboxTest.account("09123000051");
        int id = InboxTest.expertRequest("09123000051", boss, "skilledworker", "12", "کاشی کاری آشپزخانه");
        skilledWorker("09123000052");
        ProjectDetailActivity detail = openSuggested(id, UserType.SkilledWorker, 2);
        // The dialog is opened while the backend is offline, so its first load ends in the network
        // error whose button retries.
        offline(() -> {
            detail.showDialog();
            waitFor("the network error", () -> "تلاش مجدد".equals(retryButton(detail)));
        });
        // The backend came back without this user, so the new request is refused.
        DialogFragment credit = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog");
        click(credit.getView().findViewById(R.id.dmc_retry));
        // After the server's error the same button is labelled to close, and a click removes the
        // fragment.
        waitFor("the server's error", () -> "بستن".equals(retryButton(detail)));
        click(credit.getView().findViewById(R.id.dmc_retry));
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    /** The retry button's label once the manage-credit dialog shows an error, else null. */
    private static String retryButton(ProjectDetailActivity detail) {
        // Null when there is no fragment, its view is not yet created, or no error is showing, so
        // waitFor keeps polling.
        DialogFragment f = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog");
        View v = f == null ? null : f.getView();
        if (v == null || v.findViewById(R.id.dmc_errorMessage).getVisibility() != View.VISIBLE) return null;
        return ((Button) v.findViewById(R.id.dmc_retry)).getText().toString();
    }

    /**
     * J16/J17: when the login is no longer valid (signed in on another phone), the detail screen signs out:
     * on opening it, and on sending a proposal.
     */
    @Test
    public void aStaleLoginOnTheDetailScreenSignsOut() throws Exception {
        String boss = InboxTest.account("09123000041");
        int labour = InboxTest.labourRequest("09123000041", boss, "رنگ آمیزی نرده");
        int tiling = InboxTest.expertRequest("09123000041", boss, "skilledworker", "12", "کاشی کاری پله");
        skilledWorker("09123000042");
        new CheckUser(app()).setLabor(true);

        ProjectDetailActivity expert = openSuggested(tiling, UserType.SkilledWorker, 2);
        Dialog propose = openProposal(expert);
        InboxTest.account("09123000042");   // a new SMS code verified elsewhere replaces this phone's login
        submitProposal(propose, "2000000", "", "کاشی کاری پله ها با سنگ و کاشی");
        click(action(waitForCommonDialog("هشدار"), "قبول دارم"));
        // The default "x" makes a missing key fail the check; only a cleared, empty phone ends the
        // wait.
        waitFor("the sign-out", () -> app().getSharedPreferences("mypref", 0).getString("phone", "x").isEmpty());
        assertEquals("", app().getSharedPreferences("mypref", 0).getString("pass", "x"));
        assertEquals(LoginActivity.class.getName(), nextStarted(expert).getComponent().getClassName());

        // Puts back a phone and a password the server no longer accepts, so opening a screen meets
        // a stale login.
        app().getSharedPreferences("mypref", 0).edit().putString("phone", "09123000042").putString("pass", "0000").commit();
        // Launched directly rather than through openSuggested, whose wait for a non-empty title is
        // not what this case expects; the wait here is for the sign-out.
        ProjectDetailActivity labourer = launch(ProjectDetailActivity.class, new Intent(app(), ProjectDetailActivity.class)
                .putExtra("fromMyProject", false).putExtra("currentUser", UserType.Labor).putExtra("mode", 0)
                .putExtra("id", String.valueOf(labour)).putExtra("status", "00"));
        waitFor("the sign-out", () -> app().getSharedPreferences("mypref", 0).getString("phone", "x").isEmpty());
        assertEquals(LoginActivity.class.getName(), nextStarted(labourer).getComponent().getClassName());
    }

    /** The activity the screen started, whether through itself or its base context. */
    private static Intent nextStarted(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Falls back to the application's shadow when the activity's own shadow recorded no start.
        if (i == null) i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    // ------------------------------------------------------------------ helpers

    /** A signed-in user registered as a tiler, on the server and on this device. */
    private static String skilledWorker(String mobile) throws Exception {
        String code = signIn(mobile);
        post("skilled_workers/complete_second_step_profile", "mobile", mobile, "password", code,
                "categoryId", "1", "skillIds[12]", "1");
        new CheckUser(app()).setSkilledWorker(true);
        return code;
    }

    /** Opens a request as a tap in the "job suggestions" list does, and waits for its details. */
    private static ProjectDetailActivity openSuggested(int id, UserType user, int mode) {
        ProjectDetailActivity d = launch(ProjectDetailActivity.class, new Intent(app(), ProjectDetailActivity.class)
                .putExtra("fromMyProject", false).putExtra("currentUser", user).putExtra("mode", mode)
                .putExtra("id", String.valueOf(id)).putExtra("status", "00"));
        // The title is filled only when the request details have loaded, so a non-empty title
        // marks the screen as ready.
        waitFor("the details", () -> text(d, R.id.detail_Activity_tv_title).length() > 0);
        return d;
    }

    private static Store.Offer offer(int request, String mobile) {
        synchronized (backend.store) {
            // Null when the worker has no offer on the request, which is how the tests check for
            // withdrawal and refusal.
            return backend.store.requests.get(request).offer(backend.store.users.get(mobile).id);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Dialog openProposal(ProjectDetailActivity detail) {
        click(detail, R.id.detail_Activity_btn);
        // The proposal dialog is told apart from other dialogs by the presence of its
        // minimum-price field.
        return waitForDialog("the proposal dialog", d -> d.findViewById(R.id.DialogPropose_minPrice) != null);
    }

    /**
     * All three fields are set on each call, so values from an earlier attempt in the same dialog
     * are overwritten; an empty string leaves a field blank.
     */
    private static void submitProposal(Dialog propose, String min, String max, String description) {
        ((TextView) propose.findViewById(R.id.DialogPropose_minPrice)).setText(min);
        ((TextView) propose.findViewById(R.id.DiloagPropose_maxPrice)).setText(max);
        ((TextView) propose.findViewById(R.id.DialogPropose_description)).setText(description);
        click(propose.findViewById(R.id.DialogPropose_submitBtn));
    }

    private static Dialog waitForCommonDialog(String title) {
        // Matches on the exact title text; an empty title matches only a dialog whose title is
        // blank.
        return waitForDialog("the dialog " + title, d -> d.findViewById(R.id.commonDialog_tv_title) != null
                && title.equals(((TextView) d.findViewById(R.id.commonDialog_tv_title)).getText().toString()));
    }

    private static Button action(Dialog d, String label) {
        ViewGroup actions = d.findViewById(R.id.commonDialog_ll_actions);
        // Every child of the actions row is cast to Button; the first whose label matches is
        // returned, and none raises an AssertionError.
        for (int i = 0; i < actions.getChildCount(); i++)
            if (label.equals(((Button) actions.getChildAt(i)).getText().toString())) return (Button) actions.getChildAt(i);
        throw new AssertionError("no button " + label);
    }

    /** Waits for the manage-credit dialog to show its data and returns its view. */
    private static View waitForManageCredit(ProjectDetailActivity detail) {
        // A one-element array lets the lambda hand back the last view it found, since it cannot
        // assign a local variable.
        View[] v = new View[1];
        waitFor("the manage-credit dialog", () -> {
            DialogFragment f = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog");
            v[0] = f == null ? null : f.getView();
            // The view is returned only once its data section is visible, not merely once the
            // fragment exists.
            return v[0] != null && v[0].findViewById(R.id.dmc_ShowDataLL).getVisibility() == View.VISIBLE;
        });
        return v[0];
    }

    private static View proposeUntilCreditDialog(ProjectDetailActivity detail) {
        Dialog propose = openProposal(detail);
        // Proposes 2,500,000 with no maximum and agrees to the warning; callers rely on too little
        // credit to get the manage-credit dialog back.
        submitProposal(propose, "2500000", "", "کاشی کاری حمام با بهترین کیفیت");
        click(action(waitForCommonDialog("هشدار"), "قبول دارم"));
        return waitForManageCredit(detail);
    }
}
