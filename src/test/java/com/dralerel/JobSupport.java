package com.dralerel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import backendstub.BackendServer;
import com.android.volley.RequestQueue;
import com.dralerel.Old.ETC.VolleySingleton;
import com.dralerel.Old.POJOs.City;
import com.squareup.picasso.Picasso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests of the jobs share: the backend replacement, started for each test class, and the
 * host's part of Android (starting activities, letting the main looper run until an answer came).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobSupport {

    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(8787);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Picasso keeps one instance for the process, with threads made in this test's environment, which
     * Robolectric resets between tests (its stats thread then divides by a count it lost). Each test
     * gets its own.
     */
    @After
    public void releasePicasso() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Picasso used = (Picasso) singleton.get(null);
        singleton.set(null, null);
        if (used != null) used.shutdown();
    }

    /** A test's steps, which may throw. */
    protected interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps with the backend out of reach, as with no network; it then comes back empty (a new store). */
    protected static void offline(Steps steps) throws Exception {
        backend.stop();
        try {
            steps.run();
        } finally {
            backend = BackendServer.start(8787);
        }
    }

    /** Runs the steps with the device reporting no network; the network comes back after them. */
    protected static void noNetwork(Steps steps) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            steps.run();
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
        }
    }

    /** A request's finished-listener leaves the app's shared queue once its own request is done. */
    @After
    public void noFinishedListenerIsLeftOnTheSharedQueue() throws Exception {
        Field listeners = RequestQueue.class.getDeclaredField("mFinishedListeners");
        listeners.setAccessible(true);
        List<?> left = (List<?>) listeners.get(VolleySingleton.getInstance(app()).getRequestQueue());
        waitFor("the finished-listeners to leave the shared queue", left::isEmpty);
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts an activity as Android does: one that finishes in onCreate is neither started nor resumed. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        if (intent == null) intent = new Intent(app(), type);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
        idle();
        return controller.get();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, null);
    }

    /** Starts the activity that the given one asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName()))
            fail("expected " + expected.getSimpleName() + " to be started, got " + next);
        return launch(expected, next);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds (Volley answers on real threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static void waitForToast(String part) {
        waitFor("a toast with " + part, () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains(part));
    }

    protected static Dialog waitForDialog(String what, java.util.function.Predicate<Dialog> test) {
        Dialog[] found = new Dialog[1];
        waitFor(what, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && test.test(d)) found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** The text that the activity's last started share chooser sends as plain text. */
    protected static String sharedText(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Stores the login that VerifyActivity stores, for a user made through the backend's own endpoints. */
    protected static String signIn(String mobile) throws Exception {
        post("users/register", "mobile", mobile, "deviceOS", "android", "deviceToken", "t");
        String code = backend.store.users.get(mobile).activationCode;
        post("users/verification", "mobile", mobile, "activation_code", code, "deviceToken", "t");
        app().getSharedPreferences("mypref", 0).edit().putString("phone", mobile).putString("pass", code)
                .putString("unique_code", "1").apply();
        return code;
    }

    /** Posts a form straight to the backend replacement, as another user's app would. */
    protected static JSONObject post(String path, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(keysAndValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8787/webservice/" + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new JSONObject(bytes.toString("UTF-8"));
        }
    }

    /** Test code alone adds credit: the backend's payment page never pays. */
    protected static void addCredit(String mobile, int amount) {
        synchronized (backend.store) {
            backend.store.users.get(mobile).credit += amount;
        }
    }

    /** Taps the row of the province/city dialog that shows name. */
    protected static void pick(Dialog d, String name) {
        ListView list = d.findViewById(R.id.locationDialog_lv);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((City) adapter.getItem(i)).getName().equals(name)) {
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                if (row == null) row = adapter.getView(i, null, list);
                list.performItemClick(row, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        fail(name + " is not in the dialog");
    }
}
