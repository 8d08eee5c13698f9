/*
 * Runs the app's main screen once a user is logged in, and sends the user to LoginActivity when no
 * phone number is stored. onCreate wires everything in a fixed order: views, helpers, listeners,
 * the first fragment, then the city lookup. A bottom bar swaps three fragments behind a fade, and
 * a drawer shows credit and profile data. Floating menus open request or ad screens, and dialogs
 * cover role sign-up and a guided tutorial. Network replies come back as text in tvResult and
 * tvResultCase, whose watcher sends them to result() or retries. The shared AtomicBoolean
 * bnvClickable gates most taps, and SharedPreferences files keep the login, city and credit state
 * between screens.
 */
package com.dralerel.Old.Activities;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.dralerel.Old.ETC.VolleySingleton;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dralerel.New.CheckUser.CheckUser;
import com.dralerel.New.Fragments.InboxFragment;
import com.dralerel.Old.Activities.Adv.AdvCreateActivity;
import com.dralerel.Old.Activities.Requests.QueeActivity;
import com.dralerel.Old.Activities.Requests.RequestLaborActivity;
import com.dralerel.Old.Activities.Requests.RequestWorkerActivity;
import com.dralerel.Old.Activities.Signup.LoginActivity;
import com.dralerel.Old.Activities.Signup.RegisterActivity;
import com.dralerel.Old.ETC.MyFirebaseInstanceIdService;
import com.dralerel.Old.Fragments.AdvFragment;
import com.dralerel.Old.Fragments.HomeFragment;
import com.dralerel.Old.Interfaces.TutInterface;
import com.dralerel.Old.Interfaces.UpdateCallBack;
import com.dralerel.Old.MyClasses.FloatingActionMenu;
import com.dralerel.Old.MyClasses.ManageAftrerCall;
import com.dralerel.Old.MyClasses.SelectionDialog;
import com.dralerel.Old.MyClasses.UTL;
import com.dralerel.Old.MyClasses.Volleying;
import com.dralerel.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements showTutorial for TutInterface and the four-argument updatingDialog for
 * UpdateCallBack, so other components can start the tutorial or show the update prompt on this
 * screen.
 */
public class MainActivity extends AppCompatActivity implements TutInterface, UpdateCallBack {
    private TextView Tutorial_tvFast, Tutorial_tvComplete;
    private Button DialogOkButton, Tutorial_btn_cancel;
    private TextView tvResult, tvResultCase;
    private TextView tvfab_advertise, tvsad_labor, tvsad_skillworker, tvsad_employer, tvsad_engineer, tvsad_machine;
    private ImageView moreImg, detailActivitySlider, Inbox;
    public FloatingActionButton fab1, fab2, fab3, fab_advertise;
    private ConstraintLayout cloFloatMenu, cloFloatMenu_advertise;
    private HomeFragment homeFragment;
    private AdvFragment advFragment;
    public InboxFragment inboxFragment;
    private Toolbar toolbar;
    private UTL utl;
    View dialogView;
    private View DialogCustomView;
    private FloatingActionMenu fam;
    private SelectionDialog selectionDialogOstan, selectionDialogShahr;
    public BottomNavigationView bnv;
    private Volleying volleying;
    FragmentManager fragmentManager;
    private Boolean exit;
    ImageButton imageButton;
    TextView textView;
    FrameLayout frameLayout;
    public TextView tvShahr, tvfab1, tvfab2, tvfab3;
    private TextView btnAmozesh;
    private ImageButton ibMessages; // next to message number
    ImageView imgProfile;
    public TextView tvMessagesNum;
    TextView navKifeTitle, navTvName;
    TextView tv_etebar;
    Button nav_submit_Button;
    ConstraintLayout cloProfile, clokifePool;
    NavigationView navigationView;
    DrawerLayout mDrawerLayout;
    /**
     * True while the next text change of tvShahr is expected to be a province pick, which leads to
     * the city request. False means the change is the final city pick to store.
     */
    private boolean gettingProv;

    /**
     * Request codes given to Volleying and read back from tvResultCase. startVolley has no case
     * for VERSIONCHECK, so that code sends nothing, and result() ignores it.
     */
    private final int PROVINCES = 0, CITIES = 1, VERSIONCHECK = 2, ETEBAR = 3, PROFILE = 4;
    Dialog SubmitDialog;
    Dialog TutorialAlertDialog;
    boolean checkEmployer = false;
    /**
     * InboxFragmentStatus is passed to inboxFragment as its "TabIndex" argument and reset to
     * "undefined" after each use. SuggestedWorkFilter goes along as "Filters" and keeps its value.
     */
    String InboxFragmentStatus = "undefined", SuggestedWorkFilter = "undefined";
    String currentLanguage = "en", currentLang;
    int i = 1;
    /**
     * While true, the tvShahr text watcher ignores changes, so setting the city from stored prefs
     * starts no requests. The tvShahr click handler sets it to false, and nothing in this class
     * sets it back.
     */
    boolean selectCityBySystem = true;
    ManageAftrerCall manageAftrerCall;
    AppCompatActivity aCa;
    /**
     * Cleared while a floating menu is open. Bottom tabs, drawer items and most buttons check it
     * before acting, and onBackPressed sets it back to true when it hides the menu.
     */
    AtomicBoolean bnvClickable;
    public boolean onCreateMain = false;
    AlertDialog dialog, employerSubmit;
    Locale myLocale;
    Fragment.SavedState savedState;
    String tempOstanId, tempOstanName;
    /**
     * Saved fragment states keyed by fragment class name plus "State", so each fragment class
     * keeps at most one entry.
     */
    HashMap<String, Fragment.SavedState> fragmentSavedStates = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_with_nav);
        // Sets the analytics user properties from stored prefs before any view work. This does not
        // depend on the login check further down.
        SetUserProperty();
        onCreateMain=true;
        aCa =this;
        // The sign-up dialog and its views must exist before setOns, which attaches listeners to
        // the tvsad_* fields and cancel_btn that findDialogViewSubmit fills.
        SubmitDialog=new Dialog(MainActivity.this);
        SubmitDialog.setContentView(R.layout.submit_alert_dialog);
        findDialogViewSubmit(SubmitDialog);

        // checkUser must be set before any floating button is tapped, because every request button
        // asks it whether the employer sign-up is done.
        checkUser = new CheckUser(aCa);

        // Built for the same reason as SubmitDialog: setOns needs the Tutorial_* views that
        // findDialogViewTutorial finds.
        TutorialAlertDialog=new Dialog(MainActivity.this);
        TutorialAlertDialog.setContentView(R.layout.tutorial_alert_dialog);
        findDialogViewTutorial(TutorialAlertDialog);


        currentLanguage = getIntent().getStringExtra(currentLang);
        getSharedPreferences("mypref", MODE_PRIVATE);
        bnvClickable = new AtomicBoolean(true);
        FirebaseApp.initializeApp(this);
        MyFirebaseInstanceIdService m=new MyFirebaseInstanceIdService();
        m.customTokenRefresh(MainActivity.this);
        // A launch intent carrying the "arash" key opens the ad-creation screen on top of this
        // one, while this activity still sets itself up underneath.
        Bundle data = getIntent().getExtras();
        if (data != null && data.containsKey("arash")) {
            startActivity(new Intent(MainActivity.this, AdvCreateActivity.class));
        }
        // When no phone is stored, checkregister has already started the login screen and called
        // finish(), so nothing else is wired.
        if (checkregister()) {
            // The int extra becomes a string for the inbox arguments, for example 2 gives "2". It
            // defaults to "0" when the extra is missing.
            setInboxFragmentStatus(getIntent().getIntExtra("TabIndex", 0)+"");
            // The order matters. pries needs the views from findViews (tvShahr, the fabs, the two
            // result TextViews). setOns uses the helpers from pries. setFragments needs
            // fragmentManager, and setCityFromServer needs volleying.
            findViews();
            pries();
            setOns();
            versioncheck();
            setFragments();
            setSupportActionBar(toolbar);
            setCityFromServer();
            QueeActivity.hiddens = "";
            // Selecting the Inbox item runs the bottom-bar listener set in setOns, which swaps in
            // inboxFragment with the status set above.
            if(getIntent().getBooleanExtra("afterSkilledWorkerSubmit",false))
            {
                bnv.setSelectedItemId(R.id.menu_bnv_Inbox);
            }if(getIntent().getBooleanExtra("afterNotification_Labor_new_project",false))
            {
                bnv.setSelectedItemId(R.id.menu_bnv_Inbox);
            }
            // The "navSubmitShowing" file is empty until setNavBtnSubmitShowing first writes
            // "Showing", so the sign-up dialog pops up automatically only the first time this code
            // path runs.
            if(getSharedPreferences("navSubmitShowing",MODE_PRIVATE).getAll().size() <= 0){
                setNavBtnSubmitShowing(true);
                showSubmitDialog();

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Only tab index 4 is mapped, to the Inbox item. Any other value leaves the bar unchanged.
     */
    public void selectBnv(int tabIndex){

        if(tabIndex == 4)
            bnv.setSelectedItemId(R.id.menu_bnv_Inbox);
    }

    private void tutorial(){
        SharedPreferences vp = getSharedPreferences("mypref", MODE_PRIVATE);
        vp.getBoolean("isFirstTime", true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repeats the login check on every resume, which starts LoginActivity and finishes when
        // the stored phone has been removed. Its return value is not used here.
        checkregister();

        textView.setVisibility(View.VISIBLE);
        // Rebuilt on each resume so its stored information is read fresh. When the "sitiution"
        // entry is true, the follow-up request is sent.
        manageAftrerCall = new ManageAftrerCall(this);
        if ((Boolean) manageAftrerCall.getInfo().get("sitiution"))
            manageAftrerCall.requestForAfterCall();
        // Refreshes the credit shown in the drawer header on each resume. The reply comes back
        // through tvResult as the ETEBAR case of result().
        startVolley(ETEBAR);

        // A notification launch marks the intent with ShowNotificationPopUp. NotifType "support"
        // shows the title and body in a popup, using empty strings for missing extras. "webview"
        // opens NotifMainValue with ACTION_VIEW, and a toast is shown when no app can handle it.
        if(getIntent().getBooleanExtra("ShowNotificationPopUp",false)){
            if(getIntent().getStringExtra("NotifType").equals("support"))
                showNotificationPopUp(getIntent().getStringExtra("NotificationTitle") != null ? getIntent().getStringExtra("NotificationTitle") : "",  getIntent().getStringExtra("NotificationBody") != null ? getIntent().getStringExtra("NotificationBody") : "");
            else if (getIntent().getStringExtra("NotifType").equals("webview")){
                if(getIntent().hasExtra("NotifMainValue")){

                    String link = getIntent().getStringExtra("NotifMainValue");
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(link));
                    try {
                        startActivity(i);
                    }catch (ActivityNotFoundException e){
                        Toast.makeText(aCa,"لینک نوتیفیکیشن معتبر نمی باشد.",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        // Removes the flag so a later resume with the same intent does not show the popup or open
        // the address again.
        getIntent().removeExtra("ShowNotificationPopUp");
    }

    private void versioncheck() {

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String currentVersion = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Reports the failure through utl.catchAnalytics with a tag naming this screen.
            utl.catchAnalytics(e.toString(),"MainActivityVersion");
        }
    }

    private void pries() {
        // Starts the two-press exit logic of onBackPressed in the "not yet pressed" state.
        exit = false;
        utl = new UTL(this);
        // Both dialogs receive tvShahr, and the text watcher set in setOns reacts to its changes.
        // The last two flags differ between the two dialogs, which are used for provinces and
        // cities.
        selectionDialogOstan = new SelectionDialog(this, tvShahr, "استان", false, false);
        selectionDialogShahr = new SelectionDialog(this, tvShahr, "شهر", false, true);
        gettingProv = true;
        fragmentManager = getSupportFragmentManager();

        // The lists hold the three request buttons and their labels in matching order. The home
        // and inbox tabs build the same pair again when selected.
        List<FloatingActionButton> FABs = new ArrayList<>();
        FABs.clear();
        FABs.add(fab1);
        FABs.add(fab2);
        FABs.add(fab3);

        List<TextView> Tvs = new ArrayList<>();
        Tvs.clear();
        Tvs.add(tvfab1);
        Tvs.add(tvfab2);
        Tvs.add(tvfab3);

        // FloatingActionMenu gets the shared bnvClickable flag, which is how the open menu blocks
        // the other controls.
        fam = new FloatingActionMenu(this, imageButton, textView, FABs, Tvs, cloFloatMenu, bnvClickable);
        // Volleying is given the two TextViews that the tvResult watcher in setOns reads to
        // receive replies.
        volleying = new Volleying(this, tvResult, tvResultCase);
    }

    public void setTvShahr() {
        SharedPreferences vp = getSharedPreferences("mypref", MODE_PRIVATE);
        // The "" + prefix turns a stored null into the text "null". So a missing key, a stored
        // null and a stored literal "null" all show the placeholder text instead of a city name.
        if (("" + vp.getString("city", "انتخاب شهر")).equals("null")) {
            tvShahr.setText("انتخاب شهر");
        } else {
            tvShahr.setText(vp.getString("city", "انتخاب شهر"));
        }
    }

    /**
     * Posts to the R.string.webservices base address plus a path. The order code is given to
     * Volleying so the reply can be routed back to result() or retried. Order codes with no case
     * send nothing.
     */
    private void startVolley(int order) {

        HashMap<String, String> params = new HashMap<>();

        switch (order) {
            case PROVINCES: {
                String url = getString(R.string.webservices) + "main/index";

                // The province list request carries only the login fields built by regularHashmap.
                params = regularHashmap();

                volleying.volleying(PROVINCES, url, params);
            }
            break;
            case CITIES: {
                // Cities are requested for the province last picked in selectionDialogOstan, so
                // this needs a province choice first.
                params.put("province", selectionDialogOstan.getFinalID());

                String url = getString(R.string.webservices) + "info/cities";

                volleying.volleying(CITIES, url, params);
            }
            break;
            case ETEBAR: {
                // The credit and profile requests send the stored phone and password as "mobile"
                // and "password".
                params.put("mobile", utl.getPhone());
                params.put("password", utl.getPass());

                String url = getString(R.string.webservices) + "main/credit";

                volleying.volleying(ETEBAR, url, params);
            }
            break;
            case PROFILE: {
                String url = getString(R.string.webservices) + "users/profile";
                params.put("mobile", utl.getPhone());
                params.put("password", utl.getPass());

                volleying.volleying(PROFILE, url, params);
            }
        }
    }

    /**
     * Parses the reply body x as JSON and handles it by the request code. A body that is not JSON,
     * or a missing required array, is reported through utl.catchAnalytics instead of being shown.
     */
    private void result(int order, String x) {
        try {
            JSONObject a = new JSONObject(x);
            switch (order) {
                case PROVINCES:
                    // Fills the province dialog from the "provinces" array, reading each entry's
                    // "province" field, then shows it. The user's pick then drives the tvShahr
                    // watcher.
                    selectionDialogOstan.setList(a.getJSONArray("provinces"), "province");
                    selectionDialogOstan.showDialog();
                    break;
                case CITIES: {
                    selectionDialogShahr.setList(a.getJSONArray("cities"));
                    selectionDialogShahr.showDialog();
                    break;
                }
                case VERSIONCHECK:
                    break;
                case ETEBAR:
                    // add creditjson
                    addCreditInformation(new JSONObject(x));
                    // Groups the credit in threes with the default locale's separator, followed by
                    // a currency word. Under an English locale 1234567 shows as "1,234,567". A
                    // missing or non-numeric value shows 0.
                    DecimalFormat dc = new DecimalFormat("###,###,###");
                    String temp = "" + dc.format(a.optInt("credit")) + " تومان";
                    tv_etebar.setText(temp);
                    break;
                case PROFILE:
                    // Only an "ok" status copies the server's province and city ids and names into
                    // "mypref". setTvShahr then shows the city. selectCityBySystem is still true
                    // at startup, so this text change starts no further request.
                    if (a.optString("status").equals("ok")) {
                        JSONObject info = a.optJSONObject("info");

                        SharedPreferences.Editor cp = getSharedPreferences("mypref", MODE_PRIVATE).edit();
                        cp.putString("provID", info.optString("provinceId"));
                        cp.putString("prov", info.optString("province"));
                        cp.putString("cityID", info.optString("cityId"));
                        cp.putString("city", info.optString("city"));
                        // commit() writes synchronously, so setTvShahr reads the new city right
                        // away.
                        cp.commit();
                        setTvShahr();
                    }
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            utl.catchAnalytics(e.toString(),"MainActivityResult");
        }
    }

    private HashMap<String, String> regularHashmap() {

        HashMap<String, String> params = new HashMap<>();

        params.put("mobile", utl.getPhone());
        params.put("password", utl.getPass());

        return params;
    }

    /**
     * Being registered is judged only by a non-empty "phone" in "mypref". An empty value opens the
     * login screen and closes this one.
     */
    private boolean checkregister() {
        SharedPreferences vp = getSharedPreferences("mypref", MODE_PRIVATE);
        String phn = vp.getString("phone", "");
        if (phn.length() == 0) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return false;
        }
        return true;
    }

    private void versionResult(JSONObject o) {

        try {
            boolean update_available = o.getBoolean("update_available");
            String download_link = o.getString("download_link");
            boolean block_version = o.getBoolean("block_version"); // ورژون بلاک

            updatingDialog(update_available, download_link, block_version);
        } catch (JSONException e) {
            e.printStackTrace();
            utl.catchAnalytics(e.toString(),"MainActivityVersion");
        }
    }

    private void updatingDialog(boolean showDialog, final String link, final boolean block_version) {
        String btnTitle;

        if (showDialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage("نسخه جدید کارگرین ، با امکانات بیشتر موجود است . آیا مایل به دریافت نسخه جدید هستید؟");
            builder.setCancelable(false);
            if (block_version) // ورژن بلاک است
            {
                btnTitle = "خروج از برنامه";
            } else {
                btnTitle = "بعداً";
            }

            builder.setPositiveButton("دانلود", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    Uri uri = Uri.parse(link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    PackageManager pm = getPackageManager();
                    pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                }
            });

            builder.setNeutralButton(btnTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (block_version)
                        finish();
                    else
                        dialog.cancel();
                }
            });

            AlertDialog alert11 = builder.create();

            alert11.show();
        }
    }

    /**
     * The three fragment instances are made once and reused. setFragment relies on this when it
     * compares against inboxFragment by identity, and when it keys saved states by class.
     */
    private void setFragments() {
        homeFragment = new HomeFragment();
        advFragment = new AdvFragment();
        inboxFragment = new InboxFragment();
        setFragment(homeFragment);
    }

    private void setOns() {
        bnv.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                /**
                 * switch tabs only while the bottom navigation is clickable
                 */
                List<TextView> Tvs = new ArrayList<>(5);
                List<FloatingActionButton> FABs = new ArrayList<>(5);
                // While a floating menu holds the flag, every tap returns false, so the bar keeps
                // its current selection.
                if (bnvClickable.get()) {
                    switch (item.getItemId()) {
                        case R.id.menu_bnv_khane:
                            // getSelectedItemId still reports the previous tab inside this
                            // listener. Tapping the tab that is already selected does nothing and
                            // still returns true.
                            if (bnv.getSelectedItemId() != R.id.menu_bnv_khane) {

                                FABs.clear();
                                FABs.add(fab1);
                                FABs.add(fab2);
                                FABs.add(fab3);

                                Tvs.clear();
                                Tvs.add(tvfab1);
                                Tvs.add(tvfab2);
                                Tvs.add(tvfab3);

                                // Home and Inbox rebuild the three-button menu on cloFloatMenu.
                                // The ad tab uses the single ad button on cloFloatMenu_advertise.
                                fam = new FloatingActionMenu(MainActivity.this, imageButton, textView, FABs, Tvs, cloFloatMenu, bnvClickable);
                                // Fades the fragment container out and back in. The tab number
                                // picks the look of the floating button, where only 1 gives the ad
                                // style.
                                animation(frameLayout, 500, 0, 1, 0);
                                setFragment(homeFragment);
                            }
                            return true;
                        case R.id.menu_bnv_agahi:
                            if (bnv.getSelectedItemId() != R.id.menu_bnv_agahi) {

                                FABs.clear();
                                FABs.add(fab_advertise);

                                Tvs.clear();
                                Tvs.add(tvfab_advertise);

                                fam = new FloatingActionMenu(MainActivity.this, imageButton, textView, FABs, Tvs, cloFloatMenu_advertise, bnvClickable);
                                animation(frameLayout, 500, 1, 1, 0);
                                setFragment(advFragment);

                                // View.setElevation exists only from API 21, so older devices keep
                                // the toolbar shadow.
                                if (Build.VERSION.SDK_INT >= 21) {
                                    toolbar.setElevation(0);
                                }
                            }
                            return true;
                        case R.id.menu_bnv_Inbox:
                            if (bnv.getSelectedItemId() != R.id.menu_bnv_Inbox) {

                                FABs.clear();
                                FABs.add(fab1);
                                FABs.add(fab2);
                                FABs.add(fab3);

                                Tvs.clear();
                                Tvs.add(tvfab1);
                                Tvs.add(tvfab2);
                                Tvs.add(tvfab3);

                                fam = new FloatingActionMenu(MainActivity.this, imageButton, textView, FABs, Tvs, cloFloatMenu, bnvClickable);
                                animation(frameLayout, 500, 2, 1, 0);
                                setFragment(inboxFragment);
                            }
                            return true;
                    }
                    // Any other item id is refused, so its selection is not shown.
                    return false;
                } else {
                    return false;
                }
            }
        });

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // When the flag is clear, no item acts, and execution falls through to
                        // closing the drawer and returning true.
                        if (bnvClickable.get()) {

                            Intent intent;
                            switch (menuItem.getItemId()) {
                                case R.id.menu_bnv_introduce:
                                    SharedPreferences p = getBaseContext().getSharedPreferences("mypref", MODE_PRIVATE);
                                    // Shares plain text built from R.string.moarrefti and a store
                                    // address through the system chooser.
                                    Intent share = new Intent(Intent.ACTION_SEND);
                                    share.setType("text/plain");

                                    String shareBody = getString(R.string.moarrefti) + "\n\nhttps://cafebazaar.ir/app/com.dralerel";

                                    share.putExtra(Intent.EXTRA_SUBJECT, "اپلیکیشن کارگرین");
                                    share.putExtra(Intent.EXTRA_TEXT, shareBody);
                                    startActivity(Intent.createChooser(share, "Share using"));

                                    return true;
                                case R.id.menu_bnv_roles:
                                    // InformationsActivity picks its content from the "mode"
                                    // extra. Each drawer item passes its own value.
                                    intent = new Intent(getBaseContext(), InformationsActivity.class);
                                    intent.putExtra("mode", "ghavanin");
                                    startActivity(intent);
                                    return true;
                                case R.id.menu_bnv_train:
                                    intent = new Intent(getBaseContext(), InformationsActivity.class);
                                    intent.putExtra("mode", "rahnama");
                                    startActivity(intent);
                                    return true;
                                case R.id.menu_bnv_about:
                                    intent = new Intent(getBaseContext(), InformationsActivity.class);
                                    intent.putExtra("mode", "darbare");
                                    startActivity(intent);
                                    return true;
                                case R.id.menu_bnv_contact:
                                    startActivity(new Intent(getBaseContext(), EnteghadatActivity.class));
                                    return true;
                                case R.id.menu_bnv_visitweblog:
                                    intent = new Intent(getBaseContext(), InformationsActivity.class);
                                    intent.putExtra("mode", "site");
                                    startActivity(intent);
                                    return true;

                            }

                        }
                        // close drawer when item is tapped

                        mDrawerLayout.closeDrawers();
                        return true;

                    }
                });

        mDrawerLayout.addDrawerListener(
                new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                        // Respond when the drawer's position changes
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        // Respond when the drawer is opened
                        CreditRequest();
                        getProfile();

                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        // Respond when the drawer is closed
                    }

                    @Override
                    public void onDrawerStateChanged(int newState) {
                        // Respond when the drawer motion state changes
                    }
                }
        );

        ibMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message icon and the message count both open the same screen, and both are
                // blocked while a menu is open.
                if (bnvClickable.get())
                    startActivity(new Intent(MainActivity.this, MessagesActivity.class));
            }
        });
        tvMessagesNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bnvClickable.get())
                    startActivity(new Intent(MainActivity.this, MessagesActivity.class));
            }
        });
        btnAmozesh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bnvClickable.get())
                    TutorialAlertDialog.show();

            }
        });
        tvShahr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bnvClickable.get()) {
                    // From this point on, the tvShahr watcher handles text changes. gettingProv is
                    // set back to true so the next change counts as the province pick.
                    selectCityBySystem = false;
                    startVolley(PROVINCES);
                    gettingProv = true;
                }
            }
        });
        tvShahr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trace of a user change: tapping the city fetches provinces. Picking one changes
                // the text, and with gettingProv true the flag drops to false and cities are
                // requested. Picking a city changes the text again, and the ids and names are
                // stored.
                if (!selectCityBySystem) {
                    if (gettingProv) {
                        SharedPreferences.Editor cp = getSharedPreferences("mypref", MODE_PRIVATE).edit();
                        gettingProv = false;
                        startVolley(CITIES);
                    } else {
                        SharedPreferences.Editor cp = getSharedPreferences("mypref", MODE_PRIVATE).edit();
                        // A city value of "null" stores nothing. commit() below then writes an
                        // empty edit.
                        if (!(selectionDialogShahr.getTvValue().equals("null"))) {
                            cp.putString("provID", selectionDialogOstan.getFinalID());
                            cp.putString("prov", selectionDialogOstan.getTvValue());
                            cp.putString("cityID", selectionDialogShahr.getFinalID());
                            cp.putString("city", selectionDialogShahr.getTvValue());

                        }
                        cp.commit();
                    }
                }
            }
        });

        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each request button logs a "ReqForRequest" event with the type and "true" or
                // "false" for the employer check. The request screen opens only for users whose
                // employer sign-up is done. Others get the sign-up prompt.
                Bundle bndl = new Bundle();
                bndl.putString(FirebaseAnalytics.Param.ITEM_NAME, "Worker");
                bndl.putString("isEmployer", checkUser.isEmployerDone() + "");
                utl.SendEvent("ReqForRequest", bndl);

                if (checkUser.isEmployerDone()) {

                    Intent intent = new Intent(MainActivity.this, RequestWorkerActivity.class);
                    // fab2 and fab3 open the same screen and differ only in the "type" extra
                    // value.
                    intent.putExtra("type", "worker");
                    MainActivity.this.startActivity(intent);
                    // Lets the floating menu close itself after a choice.
                    fam.oneSelected();
                } else {
                    ShowCheckSubmitDialog();
                }
            }
        });
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bndl = new Bundle();
                bndl.putString(FirebaseAnalytics.Param.ITEM_NAME, "Labor");
                bndl.putString("isEmployer", checkUser.isEmployerDone() + "");
                utl.SendEvent("ReqForRequest", bndl);

                if (checkUser.isEmployerDone()) {

                    Intent intent = new Intent(MainActivity.this, RequestLaborActivity.class);
                    MainActivity.this.startActivity(intent);
                    fam.oneSelected();
                } else {

                    ShowCheckSubmitDialog();
                }
            }
        });
        fab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bndl = new Bundle();
                bndl.putString(FirebaseAnalytics.Param.ITEM_NAME, "Engineer");
                bndl.putString("isEmployer", checkUser.isEmployerDone() + "");
                utl.SendEvent("ReqForRequest", bndl);

                if (checkUser.isEmployerDone()) {

                    Intent intent = new Intent(MainActivity.this, RequestWorkerActivity.class);
                    intent.putExtra("type", "enginner");
                    MainActivity.this.startActivity(intent);
                    fam.oneSelected();
                } else {

                    ShowCheckSubmitDialog();
                }
            }
        });
        // The ad button has no employer check and opens the ad form in create mode.
        fab_advertise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AdvCreateActivity.class);
                intent.putExtra("isEdit", false);
                startActivity(intent);
                fam.oneSelected();
            }
        });

        DialogOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        /* extra volley */
        tvResult.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Volleying reports through tvResult. The literal "tryAgain" resends the request named
            // in tvResultCase, and any other text is passed to result() as the reply body. This
            // relies on tvResultCase holding a numeric code, because parseInt throws otherwise.
            @Override
            public void afterTextChanged(Editable s) {
                if (tvResult.getText().toString().equals("tryAgain"))
                    startVolley(Integer.parseInt(tvResultCase.getText().toString()));
                else
                    result(Integer.parseInt(tvResultCase.getText().toString()), tvResult.getText().toString());
            }
        });
        cloProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bnvClickable.get())
                    startActivity(new Intent(getBaseContext(), ProfileActivity.class));
            }
        });
        clokifePool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bnvClickable.get())
                    if (getSharedPreferences("CreditInfo", 0).getBoolean("show_charge_accounte", false)) {

                        Intent intent = new Intent(getBaseContext(), InformationsActivity.class);
                        intent.putExtra("mode", "kifepool");
                        startActivity(intent);
                    }
            }
        });
        moreImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bnvClickable.get())
                    mDrawerLayout.openDrawer(navigationView);
            }
        });

        tvsad_machine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bnvClickable.get()) {
                    // Shows a separate instance of the custom dialog layout with its own OK
                    // handler, then closes the sign-up dialog.
                    final Dialog d = new Dialog(aCa);
                    d.setContentView(R.layout.dialg_custom_layout);
                    // The OK listener of setOns sits on a copy of this layout that is never shown.
                    d.findViewById(R.id.DialogOkButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d.dismiss();
                        }
                    });

                    d.show();
                    SubmitDialog.dismiss();
                }
            }
        });

        tvsad_engineer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bnvClickable.get()) {
                    Intent intent = new Intent(aCa, RegisterActivity.class);
                    // The "mode" extra picks the role in RegisterActivity: labor 0, employer 1,
                    // skilled worker 2, engineer 3. The employer prompt in ShowCheckSubmitDialog
                    // also uses 1.
                    intent.putExtra("mode", 3);
                    startActivity(intent);
                    SubmitDialog.dismiss();
                }
            }
        });


        tvsad_labor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bnvClickable.get()) {
                    Intent intent = new Intent(aCa, RegisterActivity.class);
                    intent.putExtra("mode", 0);
                    startActivity(intent);
                    SubmitDialog.dismiss();
                }


            }
        });
        tvsad_skillworker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bnvClickable.get()) {
                    Intent intent = new Intent(aCa, RegisterActivity.class);
                    intent.putExtra("mode", 2);
                    startActivity(intent);
                    SubmitDialog.dismiss();
                }

            }
        });

        tvsad_employer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bnvClickable.get()) {
                    Intent intent = new Intent(aCa, RegisterActivity.class);
                    intent.putExtra("mode", 1);
                    startActivity(intent);
                    SubmitDialog.dismiss();
                }
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubmitDialog.dismiss();
            }
        });

        nav_submit_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bnvClickable.get()) {
                    // Shows the sign-up dialog and closes the drawer it was opened from.
                    SubmitDialog.show();
                    mDrawerLayout.closeDrawers();
                }
            }
        });

        Tutorial_tvFast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bnvClickable.get()) {
                    // Starts the guided tour at step 1 with the inbox flag false and the show flag
                    // true. Those are the conditions showTutorial needs to display anything.
                    showTutorial(1, false, true,true);
                    TutorialAlertDialog.dismiss();
                }
            }
        });
        Tutorial_tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bnvClickable.get()) {
                    Intent intent = new Intent(aCa, InformationsActivity.class);
                    intent.putExtra("mode", "completeTut");
                    startActivity(intent);
                    TutorialAlertDialog.dismiss();
                }

            }
        });

        Tutorial_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TutorialAlertDialog.dismiss();
            }
        });

    }

    private void findViews() {
        bnv = findViewById(R.id.Mainactivity_bnv);
        toolbar = findViewById(R.id.Mainactivity_toolbar);
        imageButton = findViewById(R.id.FloatyImageButton);
        textView = findViewById(R.id.FloatyTextView);
        // Each call loads the font from assets again. The same file is applied to every labelled
        // control below.
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "YB.ttf"));


        fab1 = (FloatingActionButton) findViewById(R.id.Mainactivity_fab1);
        fab2 = (FloatingActionButton) findViewById(R.id.Mainactivity_fab2);
        fab3 = (FloatingActionButton) findViewById(R.id.Mainactivity_fab3);
        fab_advertise = findViewById(R.id.Mainactivity_fab_advertise);
        cloFloatMenu = (ConstraintLayout) findViewById(R.id.Mainactivity_cloFloatMenu);
        cloFloatMenu_advertise = (ConstraintLayout) findViewById(R.id.Mainactivity_cloFloatMenu_advertise);
        tvfab1 = (TextView) findViewById(R.id.Mainactivity_tvFab1);
        tvfab2 = (TextView) findViewById(R.id.Mainactivity_tvFab2);
        tvfab3 = (TextView) findViewById(R.id.Mainactivity_tvFab3);
        tvfab1.setTypeface(Typeface.createFromAsset(getAssets(), "YB.ttf"));
        tvfab2.setTypeface(Typeface.createFromAsset(getAssets(), "YB.ttf"));
        tvfab3.setTypeface(Typeface.createFromAsset(getAssets(), "YB.ttf"));
        tvfab_advertise = findViewById(R.id.Mainactivity_tvFab_advertise);
        frameLayout = findViewById(R.id.FFrameLayout);
        ibMessages = findViewById(R.id.Mainactivity_toolbar_ibMessages);
        tvMessagesNum = findViewById(R.id.Mainactivity_toolbar_tvMessagesNum);
        btnAmozesh = findViewById(R.id.Mainactivity_toolbar_btnAmozesh);
        btnAmozesh.setTypeface(Typeface.createFromAsset(getAssets(), "YB.ttf"));
        moreImg = findViewById(R.id.moreImg);
        tvShahr = (TextView) findViewById(R.id.Mainactivity_tvShahr);
        tvResult = (TextView) findViewById(R.id.Mainactivity_tvResult);
        tvResultCase = findViewById(R.id.Mainactivity_tvResultCase);
        Inbox = findViewById(R.id.InboxIv);
        dialogView = getLayoutInflater().inflate(R.layout.dialg_custom_layout, null);
        this.DialogOkButton = (Button) dialogView.findViewById(R.id.DialogOkButton);

        navigationView = findViewById(R.id.nav_view);

        // Header views come from the drawer's first header, index 0, not from the activity layout.
        clokifePool = navigationView.getHeaderView(0).findViewById(R.id.nav_clo_kif);
        cloProfile = navigationView.getHeaderView(0).findViewById(R.id.nav_cloProfile);
        nav_submit_Button = navigationView.getHeaderView(0).findViewById(R.id.nav_home_submit);
        nav_submit_Button.setTypeface(Typeface.createFromAsset(getAssets(), "YB.ttf"));

        navKifeTitle = navigationView.getHeaderView(0).findViewById(R.id.moreFragment_tv_kif);
        navKifeTitle.setTypeface(Typeface.createFromAsset(getAssets(), "YB.ttf"));

        tv_etebar = navigationView.getHeaderView(0).findViewById(R.id.nav_tvEtebar);
        tv_etebar.setTypeface(Typeface.createFromAsset(getAssets(), "YB.ttf"));

        mDrawerLayout = (DrawerLayout) findViewById(R.id.nav_drawer);

        imgProfile = navigationView.getHeaderView(0).findViewById(R.id.nav_img_profile);
        navTvName = navigationView.getHeaderView(0).findViewById(R.id.nav_tv_name);
    }

    /**
     * Stored until the next setFragment(inboxFragment), which passes it on and resets it.
     */
    public void setInboxFragmentStatus(String inboxFragmentStatus) {
        this.InboxFragmentStatus = inboxFragmentStatus;
    }
    public void setSuggestedWorkFilter(String suggestedWorkFilter) {
        this.SuggestedWorkFilter = suggestedWorkFilter;
    }
    /**
     * show the given fragment, restoring its saved state if there is one
     */
    public void setFragment(Fragment fragment) {

        // The inbox gets fresh arguments every time it is shown. The status resets at once, so a
        // later plain tab switch passes "undefined".
        if( fragment == inboxFragment){
            Bundle bundle = new Bundle();
            bundle.putString("TabIndex", InboxFragmentStatus);
            bundle.putString("Filters", SuggestedWorkFilter);
            fragment.setArguments(bundle);
            InboxFragmentStatus = "undefined"; // must after setting Inbox fragment
        }

        // Saves the state of whatever is currently in the container before it is replaced.
        // SaveFragmentState skips the inbox.
        if (fragmentManager.getFragments().size() > 0) {
            SaveFragmentState(fragmentManager.findFragmentById(R.id.Mainactivity_flo));
        }

        // Example: going from home to the ad tab saves HomeFragment under its class name plus
        // "State". Going back gives that saved state to homeFragment before it is added again, so
        // its view state comes back. The inbox never has an entry.
        if (fragmentSavedStates.get(fragment.getClass().getName() + "State") != null)
            setFragmentState(fragment, fragmentSavedStates.get(fragment.getClass().getName() + "State"));
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.Mainactivity_flo, fragment, fragment.getClass().getName());

        // Allows the commit even after onSaveInstanceState, for example when a tab is selected
        // from a callback. The transaction may then be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    /**
     * saves the state of the fragment that is about to be replaced
     */
    public void SaveFragmentState(Fragment fragment) {

        // Do not need to save Inbox fragment state
        if( fragment != null && !(fragment instanceof InboxFragment)){
            // A later save for the same class overwrites the earlier entry.
            fragmentSavedStates.put(fragment.getClass().getName() + "State", fragmentManager.saveFragmentInstanceState(fragment));
        }
    }

    /**
     * called from setFragment() before the fragment is shown
     */
    public void setFragmentState(Fragment fragment, Fragment.SavedState savedState) {
        // setInitialSavedState takes effect only for a fragment that is not yet added. setFragment
        // calls this just before its replace transaction.
        fragment.setInitialSavedState(savedState);
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then the open floating menu of either tab, which frees the
        // bottom bar again as the menu's own button does. Only after that does the two-press exit
        // apply.
        if(mDrawerLayout.isDrawerVisible(navigationView))
            mDrawerLayout.closeDrawers();
        else if (cloFloatMenu.getVisibility() == View.VISIBLE || cloFloatMenu_advertise.getVisibility() == View.VISIBLE) {
            fam.hidingMenu();
            bnvClickable.set(true);
        }
        else if (exit) {
            finish();
        } else {
            exit = true;
            Toast.makeText(this, "برای خروج یکبار دیگر بازگشت را بزنید", Toast.LENGTH_SHORT).show();

            // A second press within 2000 ms finishes the activity. After that the flag clears, and
            // the next press only shows the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void attachBaseContext(Context base) { // for font
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    private void getProfile() {
        SharedPreferences vp = getBaseContext().getSharedPreferences("mypref", MODE_PRIVATE);


        String name = vp.getString("profilename", "");
        // An empty stored name shows a fixed default label instead.
        if (name.length() == 0){
            name = "کاربر جدید";
        }
        navTvName.setText( name);
        String base64Bitmap = vp.getString("profilepic", "");
        if (base64Bitmap.length() != 0) {

            // Bitmap Profile Photo .
            byte[] imageAsBytes = Base64.decode(base64Bitmap, Base64.DEFAULT);
            Bitmap bitmapProfile = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
            imgProfile.setImageBitmap(bitmapProfile);

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the drawer so it is not left open when the user comes back.
        mDrawerLayout.closeDrawers();
    }

    @Override
    public void showTutorial(int step, boolean mInboxReadyTutorial, boolean showTutorial, final boolean fromTutorialButton) {
        // Shows the first guide only when the step is positive, the inbox tutorial flag is false
        // and showing is requested. Dismissing it by tapping anywhere starts the next step,
        // passing fromTutorialButton along unchanged.
        if (step > 0 && !mInboxReadyTutorial && showTutorial) {
            GuideView mGuideView = new GuideView.Builder(this)
                    .setGuideListener(new GuideListener() {
                        @Override
                        public void onDismiss(View view) {
                            seconStepTut(fromTutorialButton);

                        }
                    })
                    .setTitle("")
                    .setContentSpan((Spannable) Html.fromHtml("<div style=\"background:#fff; border-radius:8px; width:400px; line-height:30px; padding:5px;\"><b><p style=\"text-align:right; direction:rtl; display:inline-block; padding:7px;\">\n"+"حساب و پروفایل و کیف پولت  رو از اینجا مدیریت کن"+"\n</p><br>\n<center><font size=\"+1\" color=\"red\">متوجه شدم</font></center></b>\n</div>"))
                    .setGravity(smartdevelop.ir.eram.showcaseviewlib.config.Gravity.auto)
                    .setDismissType(DismissType.anywhere)
                    .setTargetView(moreImg)
                    .setContentTextSize(14)
                    .setTitleTextSize(18)
                    .build();
            mGuideView.show();
        }
    }

    public void seconStepTut(final boolean fromTutorialButton) {
        // The second guide points at the floating request button, and its dismissal starts the
        // third step.
        GuideView mGuideView = new GuideView.Builder(this)
                .setGuideListener(new GuideListener() {
                    @Override
                    public void onDismiss(View view) {

                        thirdStepTut(fromTutorialButton);

                    }
                })
                .setTitle("")
                .setContentSpan((Spannable) Html.fromHtml("<div style=\"background:#fff; border-radius:8px; width:400px; line-height:30px; padding:5px;\"><b><p style=\"text-align:right; direction:rtl; display:inline-block; padding:7px;\">\n" +
                        "درخواستت را برای کارگر، استادکار، نیروهای مهندسی از اینجا ثبت کن\n" +
                        "</p><center><font size=\"+1\" color=\"red\">متوجه شدم</font></center></b>\n" +
                        "</div>"))
                .setGravity(smartdevelop.ir.eram.showcaseviewlib.config.Gravity.auto)
                .setDismissType(DismissType.anywhere)
                .setTargetView(imageButton)
                .setContentTextSize(14)
                .setTitleTextSize(18)
                .build();
        mGuideView.show();
    }

    public void thirdStepTut(final boolean fromTutorialButton) {
        GuideView mGuideView = new GuideView.Builder(this)
                .setTitle("")
                .setGuideListener(new GuideListener() {
                    @Override
                    public void onDismiss(View view) {

                        // Closing the last guide writes "isFirstTime" = true into the
                        // "isFirstTime" prefs file, not into "mypref".
                        SharedPreferences vp = getBaseContext().getSharedPreferences("isFirstTime", MODE_PRIVATE);
                        SharedPreferences.Editor editor = vp.edit();
                        editor.putBoolean("isFirstTime", true);
                        editor.commit();
                        // Selecting the tab that is already selected would not run setFragment
                        // again, so an open inbox is asked for its tutorial directly. Otherwise
                        // switching tabs brings up inboxFragment.
                        if (bnv.getSelectedItemId() == R.id.menu_bnv_Inbox) {
                            inboxFragment.ShowInboxTutorial();
                        } else {
                            bnv.setSelectedItemId(R.id.menu_bnv_Inbox);
                        }
                    }
                })
                .setContentSpan((Spannable) Html.fromHtml("<div style=\"background:#fff; border-radius:8px; width:400px; line-height:30px; padding:5px;\"><b><p style=\"text-align:right; direction:rtl; display:inline-block; padding:7px;\">\n" +
                        "نیرو های آماده به کار برای درخواست خودت و پیشنهاد های مربوط به حرفه خودت را از اینجا ببین\n" +
                        "</p><center><font size=\"+1\" color=\"red\">متوجه شدم</font></center></b>\n" +
                        "</div>"))
                .setGravity(smartdevelop.ir.eram.showcaseviewlib.config.Gravity.auto)
                .setDismissType(DismissType.anywhere)
                .setTargetView(findViewById(R.id.menu_bnv_Inbox))
                .setContentTextSize(14)
                .setTitleTextSize(18)
                .build();


        mGuideView.show();


        // Written as soon as the third guide is shown, before the user dismisses it.
        SharedPreferences vp2 = getBaseContext().getSharedPreferences("submitButton", MODE_PRIVATE);
        SharedPreferences.Editor editor2 = vp2.edit();
        editor2.putBoolean("moreTutorial", true);
        editor2.commit();
    }

    /**
     * Must run after the dialog's setContentView, since findViewById on the dialog searches that
     * content. The fields are read in setOns.
     */
    public void findDialogViewSubmit(Dialog dialog) {
        tvsad_labor = (TextView) dialog.findViewById(R.id.tvsad_labor);
        tvsad_skillworker = (TextView) dialog.findViewById(R.id.tvsad_skillworker);
        tvsad_employer = (TextView) dialog.findViewById(R.id.tvsad_employer);
        tvsad_engineer = (TextView) dialog.findViewById(R.id.tvsad_Engineer);
        tvsad_machine = (TextView) dialog.findViewById(R.id.tvsad_machine);
        cancel_btn = (Button) dialog.findViewById(R.id.cancel_btn);
    }
    public void findDialogViewTutorial(Dialog dialog) {
        Tutorial_tvFast=(TextView) dialog.findViewById(R.id.Tutorial_tvFast);
        Tutorial_tvComplete=(TextView) dialog.findViewById(R.id.Tutorial_tvComplete);
        Tutorial_btn_cancel = (Button) dialog.findViewById(R.id.Tutorial_cancel_btn);
    }

    CheckUser checkUser;
    private Button cancel_btn;

    public void showSubmitDialog() {
        SubmitDialog.show();
    }

    /**
     * Copies "credit" as a string and the "show_charge_accounte" flag into "CreditInfo". A missing
     * key throws before commit, so a partial reply changes nothing.
     */
    public void addCreditInformation(JSONObject creditJson) throws JSONException {


        SharedPreferences vp = getSharedPreferences("CreditInfo", 0);
        SharedPreferences.Editor cp = vp.edit();

        cp.putString("credit", creditJson.getString("credit"));
        cp.putBoolean("show_charge_accounte", creditJson.getBoolean("show_charge_accounte"));


        cp.commit();


    }

    public void animation(final FrameLayout frameLayout, final int duration, final int TabNumber, final float... values) {
        // Only the first two values are used, as the start and end alpha of a linear animation
        // over duration milliseconds.
        ValueAnimator animator = ValueAnimator.ofFloat(values[0], values[1]);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (Float) animation.getAnimatedValue();
                frameLayout.setAlpha(animatedValue);
                // The swap happens on the frame where alpha is exactly 0, which is the last frame
                // of a fade-out. Tab 1 gets the blue ad style, and any other tab gets the green
                // request style.
                if (animatedValue == 0.0f) {
                    if (TabNumber == 1) { // Agahi Clicked
                        imageButton.setImageResource(R.drawable.plus_blue);
                        textView.setBackgroundColor(Color.parseColor("#007aff"));
                        textView.setText("ثبت تبلیغ");
                        textView.setPadding(0, 25, 0, 0);
                    } else {
                        imageButton.setImageResource(R.drawable.plus_green);
                        textView.setBackgroundColor(Color.parseColor("#8bc34a"));
                        textView.setText("درخواست نیرو");
                        textView.setPadding(0, 10, 0, 0);
                    }
                    // fade back in after the fade out has finished
                    if (values[0] > values[1])
                        animation(frameLayout, duration, TabNumber, values[1], values[0]);
                }
            }
        });
        animator.start();
    }

    public void ShowCheckSubmitDialog() {
        // Shown only to users without the employer sign-up. The positive button opens
        // RegisterActivity in the employer mode 1.
        if (!checkUser.isEmployerDone()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setCancelable(true);

            builder.setTitle("هشدار");
            builder.setMessage("شما به عنوان " + "کارفرما" + "ثبت نام نکرده\u200cاید.");

            builder.setPositiveButton("ثبت نام", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
                    intent.putExtra("mode", 1);

                    // Both buttons use the alert field, which is assigned just below before the
                    // dialog can be shown and clicked.
                    alert.dismiss();
                    startActivity(intent);
                }
            });
            builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alert.dismiss();
                }
            });
            alert = builder.create();
            alert.show();
        }
    }

    AlertDialog.Builder builder;
    AlertDialog alert;

    public void setNavBtnSubmitShowing(boolean b) {
        // Any write fills the "navSubmitShowing" file, which is what stops onCreate from showing
        // the sign-up dialog automatically again.
        SharedPreferences.Editor editor = getSharedPreferences("navSubmitShowing",MODE_PRIVATE).edit();
        editor.putBoolean("Showing",b);
        editor.commit();
    }

    public boolean getNavBtnSubmitShowing() {
        // Reads true when nothing has been stored.
        return getSharedPreferences("navSubmitShowing",MODE_PRIVATE).getBoolean("Showing",true);
    }
    public void CreditRequest() {
        // Fetches the credit directly through the app-wide Volley queue instead of the tvResult
        // route. The reply updates "CreditInfo" and the drawer label the same way the ETEBAR case
        // does.
        RequestQueue requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                getString(R.string.fullsite) + "webservice/main/credit",
                new Response.Listener<String>() {
                    JSONObject o;

                    @Override
                    public void onResponse(String response) {
                        try {
                            this.o = new JSONObject(response);
                            addCreditInformation(o);
                            DecimalFormat dc = new DecimalFormat("###,###,###");
                            String temp = "" + dc.format(o.optInt("credit")) + " تومان";

                            tv_etebar.setText(temp);


                        } catch (JSONException e) {
                            // A reply that is not JSON or lacks a key leaves the label as it was.
                            // Network errors are only logged.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("volley", "Error: " + error.getMessage());
                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // the POST parameters:
                params.put("mobile", utl.getPhone());
                params.put("password", utl.getPass());
                return params;
            }
        };

        // A 30000 ms timeout with zero retries and a 1.0 backoff: one attempt only. The request goes
        // through the app's one queue.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                1.0f));
        requestQueue.add(stringRequest);
    }

    public void setCityFromServer() {
        SharedPreferences p = getSharedPreferences("mypref", MODE_PRIVATE);
        // Asks the server for the profile when the stored city is missing, the text "null", or
        // shorter than two characters. For example "" has length 0 and triggers the request. The
        // PROFILE case of result() stores the reply.
        if (p.getString("city", "null").equals("null") || p.getString("city", "").length() < 2) {
            startVolley(PROFILE);
        }
    }
    public void SetUserProperty() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String currentVersion = pInfo.versionName;
            // App Version
            firebaseAnalytics.setUserProperty("Device_Version", currentVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SharedPreferences p = getSharedPreferences("mypref", MODE_PRIVATE);

        // Users City Name
        firebaseAnalytics.setUserProperty("User_City",p.getString("city",""));

        // Users Registered
        CheckUser user = new CheckUser(this);
        String userRegistered="";
        // Builds a comma list of the finished sign-ups, then drops the trailing comma. Employer
        // and labor give "EMP,LBR,", which becomes "EMP,LBR". No sign-ups give an empty string.
        if (user.isEmployerDone())
            userRegistered+= "EMP,";
        if (user.isEngineerDone())
            userRegistered+="ENG,";
        if (user.isLaborDone())
            userRegistered+="LBR,";
        if (user.isSkilledWorkerDone())
            userRegistered+="SKW,";
        if(userRegistered.length()>0)
            userRegistered=userRegistered.substring(0,userRegistered.length()-1);
        firebaseAnalytics.setUserProperty("User_Registered",userRegistered);

        // Users Phone Language.

        String lang= Resources.getSystem().getConfiguration().locale.getLanguage();
        firebaseAnalytics.setUserProperty("User_Language",lang);
    }

    @Override
    public void updatingDialog(boolean showDialog, final String link, final String linkSite, final boolean block_version) {

        String btnTitle;

        // Nothing is shown when no update is flagged. The dialog cannot be dismissed by back or
        // outside taps, so one of its two buttons must be used.
        if (showDialog) {

            View view = getLayoutInflater().inflate(R.layout.dialog_update_version, null);
            Button duv_download = view.findViewById(R.id.duv_download);
            Button duv_cancel = view.findViewById(R.id.duv_cancel);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            builder.setCancelable(false);
            final AlertDialog dialogdialog = builder.create();

            if (block_version) // ورژن بلاک است
            {
                btnTitle = "خروج از برنامه";
            } else {
                btnTitle = "بعداً";
            }

            duv_download.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse(link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    PackageManager pm = getPackageManager();
                    List<ResolveInfo> activities;
                    // Opens the first address only if some app can handle it. Otherwise it tries
                    // linkSite the same way, and shows a toast when neither can be opened.
                    activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (activities.size() > 0) {
                        startActivity(intent);
                    } else {
                        Uri uri2 = Uri.parse(linkSite);
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, uri2);
                        PackageManager pm2 = getPackageManager();
                        List<ResolveInfo> activities2;
                        activities2 = pm2.queryIntentActivities(intent2, PackageManager.MATCH_DEFAULT_ONLY);
                        if (activities2.size() > 0) {
                            startActivity(intent2);
                        }else
                            Toast.makeText(getBaseContext(),"هیچ مرورگری بروی گوشی شما وجود ندارد",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            duv_cancel.setText(btnTitle);
            duv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For a blocked version the second button closes the activity. Otherwise it
                    // only dismisses the dialog, which the download button leaves open.
                    if (block_version)
                        finish();
                    else
                        dialogdialog.cancel();
                }
            });

            dialogdialog.show();


        }
    }

    /**
     * Shows a notification's title and body in a custom dialog that back, an outside tap or its OK
     * button can dismiss.
     */
    public void showNotificationPopUp(String title, String body){
        View view = getLayoutInflater().inflate(R.layout.dialog_notification_popup, null);
        Button dnp_ok = view.findViewById(R.id.dnp_ok);
        TextView dnp_title = view.findViewById(R.id.dnp_title);
        TextView dnp_content = view.findViewById(R.id.dnp_content);

        dnp_title.setText(title);
        dnp_content.setText(body);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog dialogDnp = builder.create();

        dnp_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDnp.dismiss();
            }
        });

        dialogDnp.show();
    }
}
