/*
 * Exercises the inbox's two tabs end to end against the local backend replacement: job suggestions
 * for a worker, and the employer's own requests. Each test first creates users and requests with
 * post(), acting as other phones, then signs this device in, launches MainActivity and waits for
 * the lists to fill from the network. Rows are read through row() and rowText(), which measure and
 * lay out the RecyclerView themselves before looking up a view holder. The backend store is
 * reached directly only to read activation codes, under its lock.
 */
package com.dralerel;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dralerel.New.CheckUser.CheckUser;
import com.dralerel.New.CheckUser.UserType;
import com.dralerel.Old.Activities.MainActivity;
import com.dralerel.Old.Activities.Requests.ProjectDetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14 and J15: the inbox tabs "job suggestions" (MyTaskFragment) and "my requests" (MyProjectFragment). */
public class InboxTest extends JobSupport {

    /**
     * J14: a worker registered as labourer and skilled worker opens the inbox; the employers' requests are
     * suggested, a tap opens the detail screen in the mode of the request's type, and hiding a type asks first.
     */
    @Test
    public void workerSeesSuggestedWorkAndOpensIt() throws Exception {
        // The employer is made with account(), so this device's stored login is left free for the
        // worker signed in below.
        String boss = account("09122000001");
        // Requests are posted oldest first (labour, tiling, engineering), so the newest-first list
        // puts tiling at row 0 and labour at row 1.
        int labour = labourRequest("09122000001", boss, "جابجایی اثاثیه");
        int tiling = expertRequest("09122000001", boss, "skilledworker", "12", "کاشی کاری حمام");
        expertRequest("09122000001", boss, "engineer", "2011", "نظارت ساختمان");
        // signIn stores this device's login, so MainActivity opens as the worker; the returned
        // code is then sent as the password.
        String code = signIn("09122000002");
        // City 679 is the city labourRequest and expertRequest use by default, so the requests
        // above fall in this worker's city.
        post("users/edit_profile", "mobile", "09122000002", "password", code, "city", "679");
        post("labor/complete_second_step_profile", "mobile", "09122000002", "password", code, "skills", "1,2");
        // The skill id 12 in this key matches the category "12" of the tiling request, which is
        // why that request is suggested while the engineering one (2011) is not.
        post("skilled_workers/complete_second_step_profile", "mobile", "09122000002", "password", code,
                "categoryId", "1", "skillIds[12]", "1");
        // The app's own role flags are set here on top of the backend profiles posted above.
        new CheckUser(app()).setLabor(true);
        new CheckUser(app()).setSkilledWorker(true);
        // With the labour request accepted by this worker, its row shows a status text, while the
        // tiling row keeps its status view gone (checked below).
        post("labor/accept_request", "mobile", "09122000002", "password", code, "request", String.valueOf(labour));

        MainActivity main = launch(MainActivity.class);
        click(main, R.id.menu_bnv_Inbox);
        // At least two rows must arrive; the assertions that follow pin the exact order and
        // content.
        RecyclerView rv = waitForRows(main, R.id.myTaskFragment_rv, 2);
        // Newest first; the engineer's request is not for this worker.
        assertEquals("کاشی کاری حمام", rowText(rv, 0, R.id.myTaskFragment_title));
        assertEquals("متخصص/استادکار", rowText(rv, 0, R.id.myTaskFragment_type));
        // The district text is the Shiraz / Zerehi pair that the default city 679 and district 7
        // of the helpers produce.
        assertEquals("شیراز , زرهی", rowText(rv, 0, R.id.myTaskFragment_district));
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.myTaskFragment_status).getVisibility());
        assertEquals("جابجایی اثاثیه", rowText(rv, 1, R.id.myTaskFragment_title));
        assertEquals("کارگر روزمزد", rowText(rv, 1, R.id.myTaskFragment_type));
        assertEquals("در انتظار تایید", rowText(rv, 1, R.id.myTaskFragment_status));

        click(row(rv, 0));
        // Row 0 is only checked by its intent, not launched; the mode and currentUser extras
        // follow the request's type (skilled worker here).
        Intent expert = shadowOf(main).getNextStartedActivity();
        assertEquals(ProjectDetailActivity.class.getName(), expert.getComponent().getClassName());
        assertEquals(2, expert.getIntExtra("mode", -1));
        assertEquals(UserType.SkilledWorker, expert.getSerializableExtra("currentUser"));
        assertEquals(String.valueOf(tiling), expert.getStringExtra("id"));
        // The default of true makes this assertion fail if the extra is missing, so it proves the
        // extra is sent as false.
        assertFalse(expert.getBooleanExtra("fromMyProject", true));
        click(row(rv, 1));
        // follow() both asserts that ProjectDetailActivity was asked for and starts it with that
        // intent.
        ProjectDetailActivity detail = follow(main, ProjectDetailActivity.class);
        // The labour row opens the same screen in mode 0 with the Labor user type, unlike mode 2
        // for the skilled request.
        assertEquals(0, detail.getIntent().getIntExtra("mode", -1));
        assertEquals(UserType.Labor, detail.getIntent().getSerializableExtra("currentUser"));
        waitFor("the request's title", () -> "جابجایی اثاثیه".equals(text(detail, R.id.detail_Activity_tv_title)));
        // This worker has already accepted this request, and the screen's main button then shows
        // this text.
        assertEquals("انصراف", text(detail, R.id.detail_Activity_btn));

        // Hiding the labour requests asks first; "yes" reloads the list without them.
        click(main.findViewById(R.id.TaskFragment_cb_Labor));
        // The dialog is waited for rather than read at once, since it is only checked for being an
        // AlertDialog that is showing.
        AlertDialog ask = (AlertDialog) waitForDialog("the confirmation", d -> d instanceof AlertDialog);
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        // Only the tiling row may remain after the positive button: the list is reloaded without
        // the labour type.
        waitFor("the list without labour", () -> rv.getAdapter().getItemCount() == 1);
        assertEquals("کاشی کاری حمام", rowText(rv, 0, R.id.myTaskFragment_title));
    }

    /**
     * J14 rules: a user with no worker role is told to register; the list holds the user's city, pages by 20,
     * and an ended request only shows an alert.
     */
    @Test
    public void suggestedWorkNeedsAWorkerRoleAndPages() throws Exception {
        String boss = account("09122000011");
        // The first request is kept by id; it is accepted and then cancelled below to turn it into
        // an ended request.
        int first = labourRequest("09122000011", boss, "کار شماره 1", "120", "9");
        // Together with the first one, 23 requests in city 120: one full page of 20 and a second
        // page of 3.
        for (int i = 2; i <= 23; i++) labourRequest("09122000011", boss, "کار شماره " + i, "120", "9");
        // This request is in city 301, not the user's city 120, so it never appears; the final
        // count of 23 depends on that.
        labourRequest("09122000011", boss, "کاری در تهران", "301", "1");
        String code = signIn("09122000012");
        // No worker role is set yet, so the inbox must show the error message instead of the list.
        post("users/edit_profile", "mobile", "09122000012", "password", code, "city", "120");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.menu_bnv_Inbox);
        waitFor("the error message", () -> main.findViewById(R.id.myTask_tv_error_message).getVisibility() == View.VISIBLE);
        assertEquals("برای دیدن کارهای پیشنهادی ابتدا به عنوان کارگر، استادکار یا مهندس ثبت نام کنید.",
                text(main, R.id.myTask_tv_error_message));
        assertEquals(View.GONE, main.findViewById(R.id.myTaskFragment_rv).getVisibility());

        // Registered as a labourer, the user comes back to the inbox.
        post("labor/complete_second_step_profile", "mobile", "09122000012", "password", code, "skills", "1");
        // The user accepts request 1 and its employer then cancels it, which leaves request 1
        // ended for this worker.
        post("labor/accept_request", "mobile", "09122000012", "password", code, "request", String.valueOf(first));
        post("employers/cancel_request_labor", "mobile", "09122000011", "password", boss, "request", String.valueOf(first));
        // Switching to another tab and back brings the inbox up again, which loads it with the new
        // labourer role.
        click(main, R.id.menu_bnv_khane);
        click(main, R.id.menu_bnv_Inbox);
        // Newest first, the first page holds requests 23 down to 4.
        RecyclerView rv = waitForRows(main, R.id.myTaskFragment_rv, 20);
        // Exactly 20: waitForRows only proves at least 20, and this checks that the page stops
        // there.
        assertEquals(20, rv.getAdapter().getItemCount());
        assertEquals("کار شماره 23", rowText(rv, 0, R.id.myTaskFragment_title));
        // A scroll far past the end reaches the last row, which asks for the next page.
        rv.scrollBy(0, 100000);
        // The second page adds requests 3, 2 and 1, making 23 rows with request 1 at position 22.
        waitFor("the second page", () -> rv.getAdapter().getItemCount() == 23);
        // The request this worker had accepted has since ended: it only shows an alert.
        View ended = row(rv, 22);
        assertEquals("کار شماره 1", ((TextView) ended.findViewById(R.id.myTaskFragment_title)).getText().toString());
        assertEquals(View.VISIBLE, ended.findViewById(R.id.myTaskFragment_isFinish).getVisibility());
        click(ended);
        AlertDialog alert = (AlertDialog) waitForDialog("the alert", d -> d instanceof AlertDialog);
        assertEquals("این درخواست کار به اتمام رسیذه است.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // No screen is started for an ended request; only the alert appears.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Without the network the next page fails; the list gives up showing "loading" and asks again on the next scroll.
        View more = main.findViewById(R.id.pb_loadmore);
        // offline() stops the backend, so every load in these steps fails; afterwards a new
        // backend with an empty store is started.
        offline(() -> {
            // Scrolling back up and down again is needed to make the list reach its end once more
            // and retry the load.
            rv.scrollBy(0, -500);
            rv.scrollBy(0, 100000);
            // The load-more indicator shows as soon as the next page is asked for, before the
            // request fails.
            assertEquals(View.VISIBLE, more.getVisibility());
            waitFor("the load-more to give up", () -> more.getVisibility() == View.GONE);
            assertEquals(View.GONE, main.findViewById(R.id.tvLoading).getVisibility());
            rv.scrollBy(0, -500);
            rv.scrollBy(0, 100000);
            // After the failure a new scroll to the end shows the indicator again, so the list did
            // not stop asking.
            assertEquals(View.VISIBLE, more.getVisibility());
        });
    }

    /**
     * J15: after sending a request the employer lands on "my requests": each request with its offers badge;
     * a tap opens the employer's detail screen in the mode of its type.
     */
    @Test
    public void employerSeesOwnRequestsWithOffers() throws Exception {
        String code = signIn("09122000021");
        // The employer is the signed-in device user here; both requests use city 301 and district
        // 2.
        int labour = labourRequest("09122000021", code, "تخلیه بار", "301", "2");
        int engineer = expertRequest("09122000021", code, "engineer", "2012", "محاسبه سازه", "301", "2");
        // Two labourers accept the labour request, which is what puts "2" on its offers badge.
        for (String m : new String[]{"09122000022", "09122000023"}) {
            String c = account(m);
            // Each labourer needs skills "2", one of the request's skills "1,2", before accepting.
            post("labor/complete_second_step_profile", "mobile", m, "password", c, "skills", "2");
            post("labor/accept_request", "mobile", m, "password", c, "request", String.valueOf(labour));
        }

        // These extras open MainActivity straight on the my-requests tab, as after submitting a
        // request, with no tab click needed.
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class)
                .putExtra("afterSkilledWorkerSubmit", true).putExtra("TabIndex", 1).putExtra("mode", 12));
        RecyclerView rv = waitForRows(main, R.id.myProjectFragment_rv, 2);
        assertEquals("محاسبه سازه", rowText(rv, 0, R.id.myProjectFragment_title));
        // The engineering request has no offers yet, so its badge holds a waiting text instead of
        // a count.
        assertEquals(" در انتظار پیشنهاد ", rowText(rv, 0, R.id.myProjectFragment_badge));
        assertEquals("تخلیه بار", rowText(rv, 1, R.id.myProjectFragment_title));
        assertEquals("2", rowText(rv, 1, R.id.myProjectFragment_badge));
        assertEquals("نیروی آماده به کار", rowText(rv, 1, R.id.myProjectFragment_discription));
        // The district view of this tab shows the address the helpers send, not the district
        // number.
        assertEquals("خیابان اصلی", rowText(rv, 1, R.id.myProjectFragment_district));

        click(row(rv, 0));
        Intent e = shadowOf(main).getNextStartedActivity();
        // The engineering row opens in mode 12 with isEngineer passed as the string "true", not as
        // a boolean.
        assertEquals(12, e.getIntExtra("mode", -1));
        assertEquals("true", e.getStringExtra("isEngineer"));
        assertTrue(e.getBooleanExtra("fromMyProject", false));
        assertEquals(String.valueOf(engineer), e.getStringExtra("id"));
        click(row(rv, 1));
        ProjectDetailActivity detail = follow(main, ProjectDetailActivity.class);
        // The labour row opens in mode 10, the employer's view of a labour request.
        assertEquals(10, detail.getIntent().getIntExtra("mode", -1));
        // The adapter is null until the offers load, so it is checked before its count; 2 matches
        // the two labourers.
        waitFor("the offers", () -> ((RecyclerView) detail.findViewById(R.id.detail_Activity_rv_kargarha)).getAdapter() != null
                && ((RecyclerView) detail.findViewById(R.id.detail_Activity_rv_kargarha)).getAdapter().getItemCount() == 2);
        assertEquals("اتمام درخواست", text(detail, R.id.detail_Activity_btn));
    }

    /** J15: an employer without requests is told so. */
    @Test
    public void employerWithoutRequestsIsToldSo() throws Exception {
        signIn("09122000031");
        // TabIndex 1 is not enough to show the tab in this case; the inbox click below is still
        // made.
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("TabIndex", 1));
        click(main, R.id.menu_bnv_Inbox);
        // The message view may not exist until the fragment is created, hence the null check
        // before reading its visibility.
        waitFor("the message", () -> main.findViewById(R.id.myProjectFragment_tv) != null
                && main.findViewById(R.id.myProjectFragment_tv).getVisibility() == View.VISIBLE);
        assertEquals("شما هنوز درخواستی ثبت نکرده اید.", text(main, R.id.myProjectFragment_tv));
    }

    // ------------------------------------------------------------------ helpers

    /** Another user's verified account (the app on this device stays signed in as it is). */
    static String account(String mobile) throws Exception {
        // The backend creates the user with an activation code, which is read from the store
        // instead of arriving by SMS.
        post("users/register", "mobile", mobile, "deviceOS", "android", "deviceToken", "t");
        String code;
        // The store is shared with the backend's server threads, so it is read under its lock.
        synchronized (backend.store) {
            code = backend.store.users.get(mobile).activationCode;
        }
        post("users/verification", "mobile", mobile, "activation_code", code, "deviceToken", "t");
        // The activation code also serves as the password in every later post for this user.
        return code;
    }

    /** An employer's labour request in Shiraz (district Zerehi), as RequestLaborActivity sends it. */
    static int labourRequest(String mobile, String code, String title) throws Exception {
        // City 679 and district 7 are the defaults, the Shiraz / Zerehi location the inbox rows
        // show.
        return labourRequest(mobile, code, title, "679", "7");
    }

    static int labourRequest(String mobile, String code, String title, String city, String district) throws Exception {
        // The backend answers with the new request as JSON; its "id" is what later posts and
        // intent extras refer to.
        return post("employers/labor_request", "mobile", mobile, "password", code, "title", title, "city", city,
                "district", district, "address", "خیابان اصلی", "day_labor_tradition", "1", "skills", "1,2").getInt("id");
    }

    static int expertRequest(String mobile, String code, String type, String skill, String title) throws Exception {
        // Same default location as labourRequest; the category is the skill or specialty that
        // workers are matched on.
        return expertRequest(mobile, code, type, skill, title, "679", "7");
    }

    static int expertRequest(String mobile, String code, String type, String skill, String title, String city,
                             String district) throws Exception {
        // Only the type, category, title and location vary; price, start date and payment method
        // are fixed values.
        return post("employers/expert_request", "mobile", mobile, "password", code, "user_type", type, "category", skill,
                "title", title, "city", city, "district", district, "address", "خیابان اصلی", "agreed_price", "1",
                "start_date", "1405/10/1", "payment_method", "1").getInt("id");
    }

    static String text(android.app.Activity a, int id) {
        // The view must be a TextView; any other type throws ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the list holds at least n rows and lays it out as the screen would. */
    static RecyclerView waitForRows(android.app.Activity a, int id, int n) {
        // A one-element array lets the lambda hand the found list back to this method.
        RecyclerView[] rv = new RecyclerView[1];
        waitFor(n + " rows", () -> {
            rv[0] = a.findViewById(id);
            // The list, its adapter and its rows may each be missing until the fragment is
            // attached and the answer has come, so all three are checked.
            return rv[0] != null && rv[0].getAdapter() != null && rv[0].getAdapter().getItemCount() >= n;
        });
        return rv[0];
    }

    static View row(RecyclerView rv, int position) {
        // Holders exist only for rows that a layout pass has bound, so the list is measured and
        // laid out first.
        layout(rv);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        // A row outside the 1800-pixel height has no holder; scrolling to it and laying out again
        // binds it.
        if (h == null) {
            rv.scrollToPosition(position);
            layout(rv);
            h = rv.findViewHolderForAdapterPosition(position);
        }
        // If the position is still not bound after scrolling, h is null and this line throws.
        return h.itemView;
    }

    private static void layout(RecyclerView rv) {
        // Fixed exact sizes stand in for a phone-sized screen, so which rows are bound depends on
        // these numbers.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1800);
    }

    static String rowText(RecyclerView rv, int position, int id) {
        // Lays out the list and binds the row through row() on each call, then reads one TextView
        // of it.
        return ((TextView) row(rv, position).findViewById(id)).getText().toString();
    }
}
