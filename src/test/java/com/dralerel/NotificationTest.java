/*
 * Drives the app's messaging service with data messages shaped as the push service sends them,
 * then reads the posted notifications from the notification manager's shadow and follows each
 * one's content intent to the screen it starts. Backend data for other phones is created through
 * post() before the push, so the opened screens can load real content. push() always sends the
 * same title and body plus one key that selects the target screen. Several tests then launch that
 * screen and check what it does: calling the employer, a one-time popup, reserving an engineer, an
 * abuse report. The last test checks that a refreshed token is stored locally and sent on
 * registration and verification.
 */
package com.dralerel;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralerel.Old.Activities.MainActivity;
import com.dralerel.Old.Activities.Requests.New_EngineerProfileForEmployer;
import com.dralerel.Old.Activities.Requests.ProjectDetailActivity;
import com.dralerel.Old.Activities.Signup.LoginActivity;
import com.dralerel.Old.Activities.Signup.VerifyActivity;
import com.dralerel.Old.ETC.MyFireBaseMessagingService;
import com.dralerel.Old.ETC.MyFirebaseInstanceIdService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J36 push notifications, J37 the push token, and J24's abuse report from a screen a notification opened. */
public class NotificationTest extends JobSupport {

    /** J36: "the employer chose you" opens the labour request with the address and the employer's number. */
    @Test
    public void employerChoseYouPushOpensTheRequestWithTheEmployersContact() throws Exception {
        // Builds an employer's labour request and reserves this device's labourer for it, so the
        // detail screen can show the employer's contact.
        int id = reservedLabourRequest("09140000101", "09140000102", "آجرچینی دیوار");

        // setupService creates the service and runs its onCreate, so onMessageReceived can be
        // called on it directly.
        MyFireBaseMessagingService service = Robolectric.setupService(MyFireBaseMessagingService.class);
        push(service, "labor_accept_by_employer", "" + id);
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        // Exactly one notification is expected from one push.
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("شما انتخاب شدید", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("کارفرما شما را رزرو کرد", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Each notification gets its own channel named with this prefix and a number.
        assertTrue(n.getChannelId().startsWith("my_chanel_"));
        // The channel must also be registered with the notification manager, not only named on the
        // notification.
        assertNotNull(notifications().getNotificationChannel(n.getChannelId()));

        Intent tap = target(n);
        assertEquals(ProjectDetailActivity.class.getName(), tap.getComponent().getClassName());
        // Mode 0 is the labourer's view of a labour request, the same mode the inbox uses for
        // labour rows.
        assertEquals(0, tap.getIntExtra("mode", -1));
        assertEquals("" + id, tap.getStringExtra("id"));

        ProjectDetailActivity detail = launch(ProjectDetailActivity.class, tap);
        waitFor("the details", () -> "آجرچینی دیوار".equals(text(detail.findViewById(R.id.detail_Activity_tv_title))));
        // The address is hidden until the details load; it is shown here because this labourer was
        // reserved.
        waitFor("the address", () -> detail.findViewById(R.id.detail_Activity_tv_projectAddress).getVisibility() == View.VISIBLE);
        assertTrue(text(detail.findViewById(R.id.detail_Activity_tv_projectAddress)).contains("خیابان اول"));
        Button call = detail.findViewById(R.id.detail_Activity_btnCall);
        assertEquals("تماس با کارفرما", call.getText().toString());
        // In this state the main action button is hidden and only the call button remains.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.detail_Activity_btn).getVisibility());
        click(call);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the employer's mobile, the number that made the request.
        assertEquals("tel:09140000101", dial.getData().toString());
    }

    /** J36: a support message ("00") opens the main screen, which shows it in a popup, once. */
    @Test
    public void supportPushShowsItsPopupInTheMainScreen() throws Exception {
        signIn("09140000201");
        MyFireBaseMessagingService service = Robolectric.setupService(MyFireBaseMessagingService.class);
        // The value "00" marks a support message, whatever the key, so it opens the main screen
        // instead of a request.
        push(service, "labor_new_project", "00");
        Intent tap = target(shadowOf(notifications()).getAllNotifications().get(0));
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("ShowNotificationPopUp", false));
        assertEquals("support", tap.getStringExtra("NotifType"));

        // setup() runs the whole lifecycle through resume and visible, and the controller is kept
        // so it can be paused and resumed later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tap).setup();
        // The popup is found by the push title among its visible texts, so other dialogs shown at
        // startup do not match.
        Dialog popup = waitForDialog("the popup", d -> texts(d.getWindow().getDecorView()).contains("شما انتخاب شدید"));
        assertTrue(texts(popup.getWindow().getDecorView()).contains("کارفرما شما را رزرو کرد"));
        click(popup.findViewById(R.id.dnp_ok));
        assertFalse(popup.isShowing());

        // the next resume of the same screen does not show it again
        int shown = ShadowDialog.getShownDialogs().size();
        // A pause and resume of the same activity must not bring the popup back, since it was
        // shown once already.
        main.pause().resume();
        idle();
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (Dialog d : all.subList(shown, all.size()))
            assertFalse(texts(d.getWindow().getDecorView()).contains("شما انتخاب شدید"));
    }

    /** J36: every other key opens its own screen, each notification keeping its own target. */
    @Test
    public void eachPushKeyOpensItsScreenWithItsOwnExtras() throws Exception {
        signIn("09140000301");
        // The returned id is used below to look up this engineer's offer in the store.
        int eng = OffersTest.engineer("09140000303", "مریم مهندس");
        int plan = OffersTest.expertRequest("09140000301", "نظارت ساختمان", "engineer", "2011");
        // The engineer's offer on the plan is what the detail screen lists as its one offer.
        OffersTest.propose("09140000303", plan);
        MyFireBaseMessagingService service = Robolectric.setupService(MyFireBaseMessagingService.class);
        push(service, "new_request_expert", "7");
        push(service, "expert_accept_by_employer", "8");
        push(service, "expert_accept_project", "" + plan);
        push(service, "labor_accept_project", "10");
        push(service, "labor_new_project", "11");
        // The webview key carries a link as its value rather than a request id.
        push(service, "webview", "https://app.example/news");
        // An unknown key falls through to the support case, checked at the end of this test.
        push(service, "something_new", "1");
        // no "notification" entry, or one without a title: nothing is shown
        Map<String, String> bare = new HashMap<>();
        // With no "notification" entry, the message is dropped.
        bare.put("labor_accept_project", "12");
        service.onMessageReceived(new RemoteMessage(bare));
        // A notification entry with a body but no title is dropped as well; neither message adds a
        // notification.
        bare.put("notification", "{\"body\":\"بدون عنوان\"}");
        service.onMessageReceived(new RemoteMessage(bare));

        List<Notification> posted = new ArrayList<>(shadowOf(notifications()).getAllNotifications());
        // Seven: one for each of the seven push() calls, and none from the two bare messages.
        assertEquals(7, posted.size());
        // The count goes on across the process, so the channels are taken in their order.
        posted.sort(Comparator.comparingInt(n -> Integer.parseInt(n.getChannelId().substring("my_chanel_".length()))));
        Intent[] taps = new Intent[7];
        for (int i = 0; i < 7; i++) taps[i] = target(posted.get(i));
        // new_request_expert and expert_accept_by_employer both open the detail screen in mode 2
        // with their own ids.
        assertDetail(taps[0], 2, "7");
        assertDetail(taps[1], 2, "8");
        // expert_accept_project opens mode 12, the employer's view of an expert request, for the
        // real plan id used below.
        assertDetail(taps[2], 12, "" + plan);
        // labor_accept_project opens mode 10 with its own id.
        assertDetail(taps[3], 10, "10");
        // labor_new_project with a value other than "00" opens the main screen with its own flag
        // instead of the support popup.
        assertEquals(MainActivity.class.getName(), taps[4].getComponent().getClassName());
        assertTrue(taps[4].getBooleanExtra("afterNotification_Labor_new_project", false));
        assertEquals("webview", taps[5].getStringExtra("NotifType"));
        assertEquals("https://app.example/news", taps[5].getStringExtra("NotifMainValue"));
        assertEquals("support", taps[6].getStringExtra("NotifType"));
        // The unknown key's intent carries the push body, so the main screen can show it as a
        // support message.
        assertEquals("کارفرما شما را رزرو کرد", taps[6].getStringExtra("NotificationBody"));

        // the engineer's offer on the employer's request leads to the engineer's profile, where he is reserved
        ProjectDetailActivity detail = launch(ProjectDetailActivity.class, taps[2]);
        // This waits for the plan's single offer row, the engineer's offer posted above.
        RecyclerView offers = OffersTest.oneOffer(detail);
        click(OffersTest.row(offers, 0));
        New_EngineerProfileForEmployer engineer = follow(detail, New_EngineerProfileForEmployer.class);
        waitFor("the profile", () -> "مریم مهندس".equals(text(engineer.findViewById(R.id.newEngineerProfileForEmpoloyer_tvName))));
        // Only test code adds credit; the employer needs it before the reservation can succeed.
        addCredit("09140000301", 10000);
        click(engineer, R.id.newEngineerProfileForEmpoloyer_btnReserve);
        waitForToast("با موفقیت رزرو شد");
        synchronized (backend.store) {
            // The offer of this engineer on this plan is now marked as accepted by the employer,
            // read under the store's lock.
            assertEquals("1", backend.store.requests.get(plan).offer(eng).employerAccept);
        }

        // the web link message opens its link from the main screen
        MainActivity main = launch(MainActivity.class, taps[5]);
        // The main screen may start other activities first, so started intents are taken in turn
        // until the ACTION_VIEW one.
        Intent view = shadowOf(main).getNextStartedActivity();
        while (view != null && !Intent.ACTION_VIEW.equals(view.getAction())) view = shadowOf(main).getNextStartedActivity();
        assertNotNull(view);
        assertEquals("https://app.example/news", view.getDataString());
    }

    /** J24: an engineer reports a request from the screen a push opened (no currentUser there). */
    @Test
    public void abuseReportFromANotificationScreenCarriesTheRequestsType() throws Exception {
        // The employer is registered through posts only, so the device login stays free for the
        // engineer signed in below.
        post("users/register", "mobile", "09140000401", "deviceOS", "android", "deviceToken", "t");
        String code;
        synchronized (backend.store) {
            code = backend.store.users.get("09140000401").activationCode;
        }
        post("users/verification", "mobile", "09140000401", "activation_code", code, "deviceToken", "t");
        // The request is of type engineer in category 2011, the category the engineer's profile
        // below also takes.
        int id = post("employers/expert_request", "mobile", "09140000401", "password", code, "title", "نظارت بر ساخت",
                "city", "679", "user_type", "engineer", "category", "2011", "gender", "1", "num_of_person", "1",
                "agreed_price", "1", "start_date", "1403/05/01", "payment_method", "1", "description", "ساختمان چهار طبقه")
                .getInt("id");
        // signIn makes the engineer the device's user, the one who sends the report.
        String mine = signIn("09140000402");
        post("engineer/complete_second_step_profile", "mobile", "09140000402", "password", mine, "education0", "1,1,8,5",
                "categories", "2011");

        MyFireBaseMessagingService service = Robolectric.setupService(MyFireBaseMessagingService.class);
        push(service, "new_request_expert", "" + id);
        Intent tap = target(shadowOf(notifications()).getAllNotifications().get(0));
        // A notification intent carries no currentUser, unlike the inbox's intents, so the screen
        // must take the type from elsewhere.
        assertFalse(tap.hasExtra("currentUser"));
        ProjectDetailActivity detail = launch(ProjectDetailActivity.class, tap);
        waitFor("the details", () -> "نظارت بر ساخت".equals(text(detail.findViewById(R.id.detail_Activity_tv_title))));

        TextView report = detail.findViewById(R.id.detail_Activity_abuse_report);
        assertEquals(View.VISIBLE, report.getVisibility());
        click(report);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("گزارش شما با موفقیت ثبت شد");
        synchronized (backend.store) {
            // The report is found by the reporter's mobile; its type comes from the request's
            // user_type since the screen had no currentUser.
            Map<String, String> r = backend.store.abuseReports.stream().filter(m -> m.get("mobile").equals("09140000402"))
                    .findFirst().orElse(null);
            assertNotNull(r);
            assertEquals("engineer", r.get("type"));
            assertEquals("" + id, r.get("id"));
        }
    }

    /** J37: a refreshed push token is stored, and signing in hands it to the backend. */
    @Test
    public void refreshedTokenReachesTheBackendAtSignIn() {
        MyFirebaseInstanceIdService service = Robolectric.setupService(MyFirebaseInstanceIdService.class);
        // onTokenRefresh stores the current token in the "mypref" preferences under "token".
        service.onTokenRefresh();
        String token = app().getSharedPreferences("mypref", 0).getString("token", "");
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token);
        // The token must not be empty, so the check at sign-in below cannot pass with two empty
        // values.
        assertFalse(token.isEmpty());

        LoginActivity login = launch(LoginActivity.class);
        ((TextView) login.findViewById(R.id.LoginActivity_tietShomare)).setText("09140000501");
        click(login, R.id.LoginActivity_btnvorud);
        // The login screen finishes once the backend answers, as it moves on to verification.
        waitFor("the verify screen", login::isFinishing);
        String code;
        synchronized (backend.store) {
            // Registration already sent the stored token to the backend.
            assertEquals(token, backend.store.users.get("09140000501").deviceToken);
            // The token is cleared here so the check after verification proves that verification
            // sends it again.
            backend.store.users.get("09140000501").deviceToken = null;
            code = backend.store.users.get("09140000501").activationCode;
        }
        VerifyActivity verify = follow(login, VerifyActivity.class);
        SignInTest.typeCode(verify, code);
        waitFor("the main screen", verify::isFinishing);
        synchronized (backend.store) {
            // After verification the backend holds the same token once more.
            assertEquals(token, backend.store.users.get("09140000501").deviceToken);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** An employer (another phone) reserved this phone's labourer for a request; returns its id. */
    private static int reservedLabourRequest(String employer, String labourer, String title) throws Exception {
        // The employer registers through posts only, so the device's stored login is left for the
        // labourer.
        post("users/register", "mobile", employer, "deviceOS", "android", "deviceToken", "t");
        String code;
        synchronized (backend.store) {
            code = backend.store.users.get(employer).activationCode;
        }
        post("users/verification", "mobile", employer, "activation_code", code, "deviceToken", "t");
        int id = post("employers/labor_request", "mobile", employer, "password", code, "title", title, "city", "679",
                "district", "5", "address", "خیابان اول", "day_labor_tradition", "1", "skills", "1").getInt("id");
        // The labourer becomes the device user, who later receives the push.
        String mine = signIn(labourer);
        post("labor/complete_second_step_profile", "mobile", labourer, "password", mine, "skills", "1");
        post("labor/accept_request", "mobile", labourer, "password", mine, "request", "" + id);
        int worker;
        synchronized (backend.store) {
            // The backend's numeric user id, not the mobile, is what accept_labor takes for the
            // labourer.
            worker = backend.store.users.get(labourer).id;
        }
        String[] reserve = {"mobile", employer, "password", code, "labor", "" + worker, "request", "" + id};
        // The first reservation is refused for lack of credit; the answer then holds a "credit"
        // key instead of an ok status.
        assertTrue(post("employers/accept_labor", reserve).has("credit"));
        addCredit(employer, 5000);
        // With 5000 credit added, the same request succeeds.
        assertEquals("ok", post("employers/accept_labor", reserve).getString("status"));
        return id;
    }

    /** Hands a data message to the service as the push service would. */
    private static void push(MyFireBaseMessagingService service, String key, String value) throws Exception {
        Map<String, String> data = new HashMap<>();
        // The notification entry is a JSON string with a title and body, the same for every push
        // in these tests.
        data.put("notification", new JSONObject().put("title", "شما انتخاب شدید").put("body", "کارفرما شما را رزرو کرد").toString());
        data.put(key, value);
        // The key and value select the screen the notification opens.
        service.onMessageReceived(new RemoteMessage(data));
    }

    private static NotificationManager notifications() {
        return app().getSystemService(NotificationManager.class);
    }

    /** What a tap on the notification starts. */
    private static Intent target(Notification n) {
        // The shadow of the content PendingIntent gives back the intent it was made from, without
        // firing it.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static void assertDetail(Intent tap, int mode, String id) {
        // The screen class, mode and id are each checked, so a push to the wrong mode or id fails
        // here.
        assertEquals(ProjectDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(mode, tap.getIntExtra("mode", -1));
        assertEquals(id, tap.getStringExtra("id"));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // A view that is not visible contributes no text, nor does any of its children.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        // Child texts are gathered depth first, each TextView's text followed by a newline.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
