/*
 * Shows one labor or skilled-worker request and lets the viewer act on it: accept, propose a
 * price, cancel, swap an accepted request, finish it as the employer, rate accepted workers, share
 * it or report abuse. onCreate reads the intent extras, picks one of two layouts by mode and wires
 * the views, and onResume posts the details request each time the screen returns. Calls made
 * through Volleying are answered through tvResult, with the case number read back from
 * tvResultCase; a TextWatcher on tvResult routes the reply to result. The details reply sets
 * status, which decides what btnSabt offers, and may trigger a poll-item fetch so the employer can
 * rate accepted workers.
 */
package com.dralerel.Old.Activities.Requests;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dralerel.Old.ETC.VolleySingleton;
import com.dralerel.New.CheckUser.CheckUser;
import com.dralerel.New.CheckUser.UserType;
import com.dralerel.New.Fragments.DialogManageCredit.DialogManageCredit_V;
import com.dralerel.New.Utilities.CommonDialog;
import com.dralerel.New.Utilities.DialogAction;
import com.dralerel.New.Utilities.HandleReload;
import com.dralerel.Old.Activities.InformationsActivity;
import com.dralerel.Old.Activities.Signup.LoginActivity;
import com.dralerel.Old.Activities.Signup.RegisterActivity;
import com.dralerel.Old.Adapters.LaborListAdapter;
import com.dralerel.Old.Adapters.SliderAdapterAdvance;
import com.dralerel.Old.Interfaces.PollRequestCallBack;
import com.dralerel.Old.Models.IdNameModel;
import com.dralerel.Old.Models.PollOptionModel;
import com.dralerel.Old.MyClasses.ManageAftrerCall;
import com.dralerel.Old.MyClasses.UTL;
import com.dralerel.Old.MyClasses.Volleying;
import com.dralerel.Old.POJOs.WorkerLabor;
import com.dralerel.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements PollRequestCallBack; its callBack method stores the rating comment and rated user,
 * then posts the rating request.
 */
public class ProjectDetailActivity extends AppCompatActivity implements PollRequestCallBack {

    /**
     * Case numbers for server requests. Each is passed to volleying.volleying, read back from
     * tvResultCase by the tvResult watcher, and used to choose the branch in startVolley and in
     * result, so the values must stay distinct. ACCEPTBTN and KARFARMAFINISHREQUEST are only
     * posted directly from setBtnSabtStatus, never built in startVolley.
     */
    private final int SHOW = 0;
    private final int ACCEPTBTN = 1;
    private final int NAZARSANJIITEM = 2;
    private final int SABTNAZARSANJI = 3;
    private final int KARFARMAFINISHREQUEST = 4;
    private final int REPLACE_ACCEPTED_REQUEST = 5;
    private final int EXPERTACCEPTBTN = 6;

    // 0: labor, 2: skilled worker, 10: employer's labor request, 12: employer's expert request
    private int mode;
    private TextView tvOnvan;
    private TextView tvMahale;
    private TextView tvTarikh;
    /**
     * tvResult and tvResultCase are handed to Volleying in pries; they carry each reply's text and
     * its case number back to the watcher installed in setOns.
     */
    private TextView tvResult;
    private TextView tvResultCase;
    private TextView txtDescription;
    private TextView txtSkill;
    private TextView tvServis;
    private TextView tvMaharat;
    private TextView tvDastmozd;
    private TextView tvAbzar;
    private TextView tvJensiyat;
    private TextView tvTxt;
    private TextView tvTxtModdat;
    private TextView tvTxtNahve;
    private TextView tvTxtTarikh;
    private TextView tvModdat;
    private TextView tvNahve;
    private TextView tvGheimat;
    private TextView tvTedad;
    private TextView tvDastmozdeKargar;
    private TextView tvSaatkar;
    private TextView tvKargarha;
    private TextView tvShomare;
    private TextView tvSaat;
    private TextView tvAddress;
    private ConstraintLayout cloAddress;
    private Button btnSabt;
    private TextView btnShowDetails;
    private Volleying volleying;
    private Button btnCall;
    private RecyclerView rvKargarha;
    private ViewPager slider;
    private TextView tvAbuse_Report;
    private View vLine2;
    private View vLine4;
    private LinearLayout LLDetails;
    private TextView txtProjectAddress;
    private TextView tvProjectAddress;
    private LinearLayout linearMap;

    /**
     * Map coordinates from the labor details reply, kept as the raw JSON strings. Being static,
     * one value is shared by all instances and is readable without a reference to this activity;
     * GSitu is true only when Glat holds a usable value.
     */
    public static String Glat;
    public static String Glong;
    /**
     * Read from the detailForReplace extra; when true, the cancel button of an accepted
     * skilled-worker request (status 10) sends REPLACE_ACCEPTED_REQUEST instead of a plain cancel.
     */
    private boolean DetailForReplace;
    private String id;
    private Button callEmployer;
    private LinearLayout shareLL;
    private UTL utl;
    private UserType currentUser;
    /**
     * Price and Descrption come from the price and description of the SHOW reply and are quoted in
     * the terms dialog of showRolesAlertDialog; Comment is the rating text from callBack;
     * PhoneNumber is what callEmployer dials.
     */
    String Price;
    String Comment;
    String PhoneNumber;
    String Descrption;
    private ImageView imgMap;
    public static boolean GSitu;
    private ImageView imgPic;
    /**
     * Last values accepted by the propose-price dialog, stored as the raw strings typed. They are
     * sent with EXPERTACCEPTBTN and exposed by public getters, and stay null until that dialog has
     * been submitted successfully.
     */
    private String expertMinProposePrice;
    private String expertDescription;
    private String expertMaxProposePrice;
    /**
     * Sent as agreed_price with EXPERTACCEPTBTN; while it is 0 the min and max proposals are added
     * to that request as well.
     */
    private int SwtTavafoghi;
    private View ProjectAddresV;
    /**
     * Request type from the details reply's type field. The value engineer selects the engineer
     * row kind in acceptedList and the engineer report type in Report_Abuse, and the value is sent
     * as request_type with a cancel reason.
     */
    String rex_type;
    /**
     * The viewer's relation to the request, set by setStatus for modes 0 and 2: 0 not accepted, 10
     * accepted by the worker but not yet by the employer, 11 accepted by both. It decides what
     * btnSabt offers and whether the employer's address and phone are revealed.
     */
    private int status;
    CheckUser checkUser;
    /**
     * Set true when btnSabt becomes a cancel button at status 10; the ACCEPTBTN branch of result
     * and analysExpertAcceptData then treat a successful reply as a cancellation and call
     * hideSomeElements.
     */
    private boolean cancelRequest = false;
    /**
     * Text for the share button, rebuilt by UiForLaborShare or UiForWOrkerShare on each details
     * reply; until the first reply it holds the literal text null, and that is what a share would
     * send.
     */
    private String share = "null";
    /**
     * Click counter for btnShowDetails. It starts at 1, so the first click makes it 2, and even
     * counts mean the details block is open.
     */
    private int counterBtnShowDialog = 1;
    /**
     * Background drawable of btnShowDetails, captured in HandleUi and recoloured on each toggle.
     */
    GradientDrawable sd;
    /**
     * From the fromMyProject extra; when true, registration is not checked before acting and the
     * abuse report link is hidden.
     */
    private boolean fromMyProject = false;
    /**
     * Dialog built by CheckRegister, kept in a field so its own button handlers can dismiss it.
     */
    AlertDialog alert = null;
    /**
     * Set by callBack to the id of the worker being rated and sent as labor or skilledworker with
     * SABTNAZARSANJI.
     */
    int userIdPolled;
    /**
     * Poll options used to rate accepted workers. This same list object is handed to
     * LaborListAdapter in acceptedList and refilled in place by the NAZARSANJIITEM branch of
     * result; SABTNAZARSANJI sends the rating stored in each entry.
     */
    ArrayList<PollOptionModel> pollOption = new ArrayList<>();
    /**
     * Set by acceptedList when any accepted worker is due for rating; result then fetches poll
     * items after filling the screen. onResume clears it before each reload.
     */
    boolean loadPollOption = false;

    /**
     * The order of calls matters. utl must exist before getInfo, which sends an analytics event
     * through it, and getInfo must run before setContentView because mode picks the layout: the
     * labor layout for modes 0 and 10, the other one for 2 and 12. findViews must come before
     * pries, which gives Volleying the result views, and before setOns, which attaches listeners
     * to them. checkUser is only read by CheckRegister, which runs on a button click, so creating
     * it last is enough.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utl = new UTL(this);
        actionbar();
        getInfo();
        if (mode == 0 || mode == 10) {
            setContentView(R.layout.activity_project_details_labor);
        } else {
            setContentView(R.layout.activity_project_detail);
        }
        findViews();
        pries();
        setOns();
        layout();
        HandleUi();
        checkUser = new CheckUser(getBaseContext());

    }

    public String getId() {
        return id;
    }

    /**
     * Opens DialogManageCredit_V with the request id and the title currently shown; the tvResult
     * watcher calls it when a reply carries a credit key. A fragment already shown under the
     * dialog tag is removed in the same transaction, so repeated replies do not stack dialogs, and
     * the transaction is added to the back stack.
     */
    public void showDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        DialogManageCredit_V newFragment = new DialogManageCredit_V();
        Bundle bundle = new Bundle();
        bundle.putString("request_id", id);
        bundle.putString("title", String.valueOf(tvOnvan.getText()));
        newFragment.setArguments(bundle);
        newFragment.show(ft, "dialog");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The details are requested again on every resume, not only on create, so coming back from
     * registration, the dialer or a rating refreshes status, the buttons and the accepted list.
     * loadPollOption is cleared first so poll items are fetched only if the fresh reply again
     * finds a worker due for rating.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadPollOption = false;
        startVolley(SHOW);

        // The after-call helper is rebuilt on each resume; when the sitiution entry of its stored
        // info is true, requestForAfterCall runs its follow-up request.
        manageAftrerCall = new ManageAftrerCall(this);
        if ((Boolean) manageAftrerCall.getInfo().get("sitiution"))
            manageAftrerCall.requestForAfterCall();
    }

    /**
     * Replaces the action bar with the custom actionbar layout, sets its title text and makes its
     * back text close the activity.
     */
    private void actionbar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        ((TextView) findViewById(R.id.actionbar_tvTitle)).setText(" جزئیات پروژه");
        TextView btnBack = (TextView) findViewById(R.id.actionbar_tvBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Resets the static GSitu flag, which may still hold a value from an earlier screen, and
     * creates the Volleying helper with the two result views, so findViews must already have run.
     */
    private void pries() {
        GSitu = false;
        volleying = new Volleying(
                this,
                tvResult,
                tvResultCase
        );
    }

    /**
     * Returns true when the viewer may act: always when the screen came from the user's own
     * projects, otherwise only when currentUser is not among the roles checkUser lists as not yet
     * registered. In the remaining case it shows a warning that names the role and returns false;
     * its register button opens RegisterActivity with mode 0 for labor, 2 for skilled worker and 3
     * for engineer.
     */
    public boolean CheckRegister() {
        boolean check=false;

        if (!fromMyProject && checkUser.notYetRegister().contains(currentUser)) {
            check=false;
            // The role word is only inserted into the warning message; any other user type leaves
            // it empty.
            String role = "";
            switch (currentUser) {
                case SkilledWorker:
                    role = " متخصص/استادکار ";
                    break;
                case Engineer:
                    role = " مهندس ";
                    break;
                case Labor:
                    role = " کارگر ";
                    break;
                default:
                    role = "";
                    break;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(ProjectDetailActivity.this);
            builder.setCancelable(true);
            builder.setTitle("هشدار");
            builder.setMessage("شما به عنوان " + role + "ثبت نام نکرده\u200cاید.");
            builder.setPositiveButton("ثبت نام", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(ProjectDetailActivity.this, RegisterActivity.class);
                    // Any user type other than these three opens RegisterActivity with no mode
                    // extra.
                    switch (currentUser) {
                        case Labor:
                            intent.putExtra("mode",0);
                            break;
                        case SkilledWorker:
                            intent.putExtra("mode",2);
                            break;
                        case Engineer:
                            intent.putExtra("mode",3);
                            break;
                    }
                    alert.dismiss();
                    startActivity(intent);
                }
            });
            builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    alert.dismiss();

                }
            });
        alert = builder.create();
        alert.show();
        }else {
            check =true;

        }
        return check;
    }

    ManageAftrerCall manageAftrerCall;

    private void setOns() {

        // Volleying writes each response (or "tryAgain") into tvResult
        tvResult.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Routes each reply by its content: tryAgain re-runs startVolley for the case number
            // in tvResultCase; a JSON reply with status ok goes to result with that case number; a
            // credit key opens the credit dialog; a logout key blanks the saved phone and password
            // in mypref and opens LoginActivity; anything else shows the reply's message as a
            // toast. Text that is not JSON leaves jsonObject null, so nothing happens.
            @Override
            public void afterTextChanged(Editable editable) {
                if (tvResult.getText().toString().equals("tryAgain"))
                    startVolley(Integer.parseInt(tvResultCase.getText().toString()));
                else {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(tvResult.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (jsonObject != null)
                        if (jsonObject.optString("status").equals("ok"))
                            result(Integer.parseInt(tvResultCase.getText().toString()), tvResult.getText().toString());

                        else if (jsonObject.has("credit"))
                            showDialog();
                        else if (jsonObject.has("logout")) {
                            // commit writes the blanked login synchronously, so the stored
                            // credentials are cleared before LoginActivity starts.
                            SharedPreferences.Editor editor =
                                    getBaseContext().getSharedPreferences("mypref", MODE_PRIVATE).edit();
                            editor.putString("phone", "");
                            editor.putString("pass", "");
                            editor.commit();
                            startActivity(new Intent(getBaseContext(), LoginActivity.class));
                        } else Toast.makeText(getBaseContext(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();

                }
            }
        });

        // Click Share
        shareLL.setOnClickListener(new View.OnClickListener() {
            // Logs a ShareRequest event with the title, date and skill currently shown, then
            // offers the prepared share text through a chooser to any app that accepts plain text.
            @Override
            public void onClick(View view) {

                // EVENT
                Bundle b = new Bundle();
                b.putString("Title", "" + tvOnvan.getText().toString());
                b.putString("Date", "" + tvTarikh.getText().toString());
                b.putString("Skill", "" + txtSkill.getText().toString());
                utl.SendEvent("ShareRequest", b);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                intent.putExtra(Intent.EXTRA_TEXT, share);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, "اشتراک گذاری"));
            }
        });

        btnShowDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: the counter goes from 1 to 2 on the first click, which is even, so the
                // details open and the button takes the filled colours; the next click makes it 3
                // and collapses them again. The colours set in HandleUi match the odd starting
                // value.
                counterBtnShowDialog++;

                if (counterBtnShowDialog % 2 == 0) {
                    LLDetails.setVisibility(View.VISIBLE);
                    sd.setColor(ContextCompat.getColor(getBaseContext(), R.color.nafti));
                    btnShowDetails.setTextColor(Color.parseColor("#fcfcfc"));
                } else {
                    LLDetails.setVisibility(View.GONE);
                    sd.setColor(Color.parseColor("#fcfcfc"));
                    btnShowDetails.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.nafti));
                }
            }
        });

        callEmployer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + PhoneNumber));
                startActivity(intent);
            }
        });

        tvAbuse_Report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The link is disabled and greyed as soon as it is tapped, before the confirmation
                // appears, so it stays unusable on this screen whichever answer is chosen;
                // Report_Abuse is only sent on yes.
                tvAbuse_Report.setClickable(false);
                tvAbuse_Report.setTextColor(Color.parseColor("#737373"));

                AlertDialog.Builder builder = new AlertDialog.Builder(ProjectDetailActivity.this);
                builder.setTitle("تایید");

                builder.setMessage(" ایا برای ارسال این گزارش مطمئن هستید\u200c ؟ ");

                builder.setPositiveButton(" بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Report_Abuse();
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setCancelable(false);
                builder.create().show();

            }
        });

    }

    /**
     * Employer modes 10 and 12 start with the details block collapsed behind the toggle button.
     * The toggle's background is cast to GradientDrawable, so the layout must give that button a
     * shape background, and it gets the collapsed colours matching the odd starting counter. The
     * abuse link shows only when the request was not opened from the user's own projects.
     */
    private void HandleUi() {
        if (mode == 10 || mode == 12) {
            btnShowDetails.setVisibility(View.VISIBLE);
            LLDetails.setVisibility(View.GONE);
        }
        sd = (GradientDrawable) btnShowDetails.getBackground();
        sd.setColor(Color.parseColor("#fcfcfc"));
        btnShowDetails.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.nafti));
        if (!fromMyProject)
            tvAbuse_Report.setVisibility(View.VISIBLE);
        else
            tvAbuse_Report.setVisibility(View.GONE);
    }

    /**
     * Collects a skilled worker's price range and description before accepting, and does nothing
     * unless status is 0. The rules sentence gets a span that is clickable, blue and enlarged,
     * opening InformationsActivity with mode ghavanin. Valid input leads to showRolesAlertDialog
     * with EXPERTACCEPTBTN, whose confirm button builds the request, so the proposal values are
     * stored in the expert fields before that request reads them.
     */
    private void showExpertProposePriceDialog() {
        if (status == 0) {
            SpannableString text = null;
            String text1 = "با زدن دکمه ثبت، " +
                    "قوانین و مقررات " +
                    "کارگرین را خوانده ام و قبول دارم. ";
            text = new SpannableString(text1);
            // All three spans share one range, from index 17 to the length of the first two
            // literal parts; the end is recomputed from those literals, so they must stay
            // identical to the start of text1.
            text.setSpan(
                    new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getBaseContext(), InformationsActivity.class);
                            intent.putExtra("mode","ghavanin");
                            startActivity(intent);
                        }
                    },
                    17,
                    ("با زدن دکمه ثبت، " +
                            "قوانین و مقررات ").length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
            );
            text.setSpan(new ForegroundColorSpan(Color.BLUE),
                    17,
                    ("با زدن دکمه ثبت، " +
                            "قوانین و مقررات ").length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
            );
            text.setSpan(new RelativeSizeSpan(1.2f),
                    17,
                    ("با زدن دکمه ثبت، " +
                            "قوانین و مقررات ").length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
            );

            AlertDialog.Builder alertDialog;
            alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(true);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View alertView = inflater.inflate(R.layout.new_dialog_propose_price, null);
            alertDialog.setView(alertView);

            try {
                final AlertDialog ad = alertDialog.create();

                final EditText edtMaxPrice = (EditText) alertView.findViewById(R.id.DiloagPropose_maxPrice);
                final EditText edtMinPrice = (EditText) alertView.findViewById(R.id.DialogPropose_minPrice);
                final EditText edtDescription = (EditText) alertView.findViewById(R.id.DialogPropose_description);
                TextView tvRule = (TextView) alertView.findViewById(R.id.tvRule);
                LinearLayout llPrice = (LinearLayout) alertView.findViewById(R.id.DialogPropose_LLPrice);
                Button cancelBtn = (Button) alertView.findViewById(R.id.DialogPropose_cancelBtn);
                Button submitBtn = (Button) alertView.findViewById(R.id.DialogPropose_submitBtn);

                tvRule.setText(text);
                // LinkMovementMethod is what makes the ClickableSpan react to taps; without it the
                // span would only be coloured.
                tvRule.setMovementMethod(LinkMovementMethod.getInstance());
                tvRule.setFocusable(false);

                edtDescription.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    // Caps the description at 180 characters by cutting the excess from the end of
                    // the run just typed or pasted, keeping any text after it. Example: 170
                    // characters with 20 pasted at index 50 give length 190, so kept is 50 + 20 -
                    // 10 = 60; the result is characters 0 to 59 plus 70 to 189, 180 in all, with
                    // the cursor at 60. The setText call fires this listener again, but at exactly
                    // 180 the check fails, so it does not loop.
                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        if (charSequence.toString().length() > 180) {
                            Toast.makeText(ProjectDetailActivity.this, "مجاز به درج حداکثر 180 کاراکتر می باشید.", Toast.LENGTH_SHORT).show();
                            int kept = start + count - (charSequence.length() - 180);
                            edtDescription.setText(charSequence.toString().substring(0, kept) + charSequence.toString().substring(start + count, charSequence.toString().length()));
                            edtDescription.setSelection(kept);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                submitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The rules: the maximum may be empty or a whole number, the minimum must
                        // be a whole number, the trimmed description needs at least 20 characters,
                        // and the maximum must be at least the minimum. Example: minimum 500000
                        // with an empty maximum passes because the maximum becomes
                        // Integer.MAX_VALUE; minimum 800000 with maximum 600000 fails only the
                        // range check. Each failed rule shows its own toast, so up to three can
                        // appear together.
                        boolean situation1, situation2, maxPriceGreaterThanMinPrice;
                        expertMaxProposePrice = edtMaxPrice.getText().toString();

                        int minPrice = 0;
                        int maxPrice;

                        // an empty maximum means no upper limit
                        try {
                            maxPrice = Integer.parseInt(expertMaxProposePrice);
                            situation1 = true;

                        } catch (NumberFormatException e) {
                            // Only an empty field gets MAX_VALUE; any other unparsable text, such
                            // as letters or a number beyond the int range, fails situation1.
                            if (expertMaxProposePrice.equals("")) {
                                maxPrice = Integer.MAX_VALUE;
                                situation1 = true;
                            } else {
                                maxPrice = 0;
                                situation1 = false;
                            }
                        }

                        // The raw strings, not the parsed ints, are kept in the fields and later
                        // sent, so an empty maximum goes out as an empty max_propose_price.
                        expertMinProposePrice = edtMinPrice.getText().toString();

                        expertDescription = edtDescription.getText().toString();
                        // checking minPrice is a number or not.
                        try {
                            minPrice = Integer.parseInt(expertMinProposePrice);

                        } catch (NumberFormatException e) {

                            // A bad minimum reuses situation1, so it produces the same toast as a
                            // bad maximum, and minPrice stays 0 for the range check.
                            situation1 = false;
                        }
                        //checking description
                        if (expertDescription.trim().length() < 20)
                            situation2 = false;
                        else {
                            situation2 = true;
                        }
                        maxPriceGreaterThanMinPrice = (maxPrice >= minPrice);
                        // if all validation is ok, it show alert dialog
                        if (situation1 && situation2 && maxPriceGreaterThanMinPrice) {
                            // The proposal dialog closes only once every check passes; on failure
                            // it stays open with the entered text intact.
                            showRolesAlertDialog(EXPERTACCEPTBTN);
                            ad.dismiss();
                        } else {

                            if (!situation1)
                                Toast.makeText(getBaseContext(), "لطفا مقدار حداکثر و حداقل قیمت صرفا عدد باشد و حداقل قیمت حتما وارد شود .", Toast.LENGTH_LONG).show();
                            if (!situation2)
                                Toast.makeText(getBaseContext(), "لطفا حداقل یک سطر توضیحات برای پیشنهاد خود وارد کنید ", Toast.LENGTH_LONG).show();
                            if (!maxPriceGreaterThanMinPrice)
                                Toast.makeText(getBaseContext(), "حداقل قیمت نمی تواند بیشتر از حداکثر قیمت باشد ", Toast.LENGTH_LONG).show();

                        }


                    }
                });


                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad.dismiss();
                    }
                });
                ad.show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "حرفه ای برای این دسته پیدا نشد!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the terms of answering a request, with Price and Descrption from the last details
     * reply inserted, and runs startVolley with the given case only when the user accepts; the
     * other button just closes the dialog. The proposal dialog reaches it with EXPERTACCEPTBTN
     * after storing its values, so the request built here already has them.
     */
    private void showRolesAlertDialog(final int startVolleyNum) {

        final CommonDialog commonDialog = new CommonDialog(this, "هشدار", "1-جواب به درخواست ها رایگان می باشد و صرفا مبلغ " + Price + " (" + Descrption + ")" +
                " از حساب شما مسدود می گردد که در صورت گزینش نشدن پیشنهاد شما\u0670،توسط کارفرما تا 72 ساعت این مبلغ به کیف پول شما باز می گردد.\n\n" +
                "2-در صورت تایید پیشنهاد شما مبلغ دریافتی صرفا بابت معرفی می باشد و ضمانتی بابت عقد قرداد شما ایجاد نمی کند\n\n" +
                "3-کارجوی عزیز دقت فرمایید هر چقدر اطلاعات دقیق تری وارد نمایید امکان گزینش شما بیشتر است.\n\n"
                , 0);
        DialogAction dialogAction = new DialogAction("قبول دارم", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dimiss();
                startVolley(startVolleyNum);
            }
        }, "#04d921", "#FFFFFF");
        DialogAction dialogAction1 = new DialogAction("انصراف", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dimiss();
            }
        }, "#828282", "#FFFFFF");
        commonDialog.addAction(dialogAction);
        commonDialog.addAction(dialogAction1);
        commonDialog.show();
    }

    /**
     * Reads the extras that drive the whole screen: currentUser, mode, request id, fromMyProject
     * and detailForReplace. The intent must carry extras, since a null getExtras would throw here.
     * The screen-open analytics event is sent under a different name depending on fromMyProject.
     */
    private void getInfo() {
        currentUser = (UserType) getIntent().getExtras().get("currentUser");
        mode = getIntent().getExtras().getInt("mode");
        id = getIntent().getExtras().getString("id");
        fromMyProject = getIntent().getExtras().getBoolean("fromMyProject");
        // Event
        if (fromMyProject) utl.SendEvent("ProjectDetailFromMyRequest", null);
        else utl.SendEvent("ProjectDetailFromSuggestedWork", null);
        DetailForReplace = getIntent().getExtras().getBoolean("detailForReplace");
    }

    public String getExpertMaxProposePrice() {
        return expertMaxProposePrice;
    }

    public String getExpertDescription() {
        return expertDescription;
    }

    public String getExpertMinProposePrice() {
        return expertMinProposePrice;
    }

    public int getSwtTavafoghi() {
        return SwtTavafoghi;
    }

    /**
     * Builds and posts the request for one case; each one carries the stored mobile and password,
     * and its reply returns through tvResult with the same case number.
     */
    private void startVolley(int num) {
        switch (num) {
            case SHOW:
                String url0 = getString(R.string.webservices);
                HashMap<String, String> map0 = new HashMap<>();
                map0.put("mobile", utl.getPhone());
                map0.put("password", utl.getPass());
                map0.put("request", id);

                // The details endpoint depends on mode: labor or employer side, labor or expert
                // request. A mode outside 0, 2, 10 and 12 leaves url0 as the bare webservices
                // address.
                switch (mode) {
                    case 0:
                        url0 += "labor/labor_request_details";
                        break;
                    case 10:
                        url0 += "employers/labor_request_details";
                        break;

                    case 2:
                        url0 += "skilled_workers/expert_request_details";
                        break;
                    case 12:
                        url0 += "employers/expert_request_details";
                        break;
                }

                volleying.volleying(SHOW, url0, map0);
                break;
            case NAZARSANJIITEM:
                String url2 = "";
                HashMap<String, String> map2 = new HashMap<>();
                map2.put("mobile", utl.getPhone());
                map2.put("password", utl.getPass());
                // Labor requests, modes 0 and 10, use the labor poll items and all other modes the
                // skilled-worker items; both live under the employers path.
                url2 = mode == 0 || mode == 10? getString(R.string.webservices) + "employers/get_labor_polls_items":
                        getString(R.string.webservices) + "employers/get_skilledworker_polls_items";
                volleying.volleying(NAZARSANJIITEM, url2, map2);
                break;
            case SABTNAZARSANJI:
                String url3 = "";
                HashMap<String, String> map3 = new HashMap<>();
                map3.put("mobile", utl.getPhone());
                map3.put("password", utl.getPass());
                map3.put("project", id);
                // One field per option, named rate_option followed by the option id. Example:
                // options with ids 3 and 7 rated 5 and 2 add rate_option3=5 and rate_option7=2. An
                // option whose rating was never set keeps the -1 it was created with in result.
                for (int i = 0; i < pollOption.size(); i++) {
                    map3.put("rate_option" + pollOption.get(i).getId(), "" + pollOption.get(i).getRating());
                }
                map3.put("comment", Comment);

             // POST DATA
                if (mode == 0 || mode == 10){
                    url3 = getString(R.string.webservices) + "employers/labor_polls";
                    map3.put("labor",""+userIdPolled);
                }

                else {
                    url3 = getString(R.string.webservices) + "employers/skilledworker_polls";
                    map3.put("skilledworker",""+userIdPolled);
                }

                volleying.volleying(SABTNAZARSANJI, url3, map3);
                break;
            case EXPERTACCEPTBTN:
                String urlExpert = getString(R.string.webservices) + "skilled_workers/accept_request";
                HashMap<String, String> mp = new HashMap<>();
                mp.put("mobile", utl.getPhone());
                mp.put("password", utl.getPass());
                mp.put("request", id);
                // agreed_price carries SwtTavafoghi as a number; only when it is 0 are the min and
                // max proposals added. The description from the proposal dialog is sent in every
                // case.
                mp.put("agreed_price", String.valueOf(SwtTavafoghi));
                if (SwtTavafoghi == 0) {
                    mp.put("min_propose_price", expertMinProposePrice);
                    mp.put("max_propose_price", expertMaxProposePrice);
                }
                mp.put("description", expertDescription);
                volleying.volleying(EXPERTACCEPTBTN, urlExpert, mp);
                break;

            case REPLACE_ACCEPTED_REQUEST:
                // Cancels this screen's request and accepts another in one call: cancel_request_id
                // is this request, accept_request_id is currentProjectId from the DataForReplace
                // extra. That extra must be a HashMap holding currentProjectId, isAgreed and
                // description; minPrice and maxPrice are copied only when present.
                String urlReplace = getString(R.string.webservices) + "skilled_workers/replace_accepted_request";
                HashMap<String, String> mpp = (HashMap<String, String>) getIntent().getExtras().get("DataForReplace");
                HashMap<String, String> m = new HashMap<>();
                m.put("mobile", utl.getPhone());
                m.put("password", utl.getPass());
                m.put("cancel_request_id", id);
                m.put("accept_request_id", mpp.get("currentProjectId"));
                m.put("agreed_price", mpp.get("isAgreed"));
                if (mpp.keySet().contains("minPrice"))
                    m.put("min_propose_price", mpp.get("minPrice"));
                if (mpp.keySet().contains("maxPrice"))
                    m.put("max_propose_price", mpp.get("maxPrice"));
                m.put("description", mpp.get("description"));
                volleying.volleying(REPLACE_ACCEPTED_REQUEST, urlReplace, m);
                break;

        }

    }

    /**
     * Handles a reply that the tvResult watcher has already found to have status ok, switching on
     * its case number. A JSONException from a missing or mistyped field stops handling at that
     * point and is logged through utl.catchAnalytics.
     */
    private void result(int CaseNumber, String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            String status;
            switch (CaseNumber) {
                case SHOW:
                    // The price and description are kept for the terms dialog. setStatus must run
                    // before the fill methods below, because they read status to decide whether
                    // the address and call buttons appear.
                    Price = jsonObject.optString("price");
                    Descrption = jsonObject.optString("description");
                    setStatus(jsonObject.getJSONObject("details"));
                        // Labor modes fill the labor views and the share text; in mode 10, the
                        // employer's view, the accepted workers are listed too, and the heading
                        // text changes only when at least one exists.
                        if (mode == 0||mode == 10)
                    {
                        LaborjsonToUI(jsonObject.getJSONObject("details"));
                        UiForLaborShare(jsonObject.getJSONObject("details"));

                        if (mode == 10) {
                            acceptedList(0, jsonObject.getJSONArray("accepted_labor"));
                            if (jsonObject.getJSONArray("accepted_labor").length() != 0)
                                tvKargarha.setText("کارگرهایی که این درخواست شما را پذیرفته اند.");
                        }
                    }
                        if (mode == 2||mode == 12)
                    {
                        // WorkerjsonToUI sets rex_type before acceptedList reads it to tell
                        // engineers from other skilled workers, so this order must be kept.
                        WorkerjsonToUI(jsonObject.getJSONObject("details"));
                        UiForWOrkerShare(jsonObject.getJSONObject("details"));
                        if (mode == 12) {
                            acceptedList(2, jsonObject.getJSONArray("accepted_skillworker"));
                            if (jsonObject.getJSONArray("accepted_skillworker").length() != 0)
                                tvKargarha.setText("نیروهایی که این درخواست شما را پذیرفته اند.");
                        }
                    }
                    // acceptedList has just run for this reply, so loadPollOption now says whether
                    // any worker is due for rating; poll items are fetched only then.
                    if (loadPollOption)
                        startVolley(NAZARSANJIITEM);
                    break;
                // Used for both the labor accept and the labor cancel. A reload flag is saved for
                // the main screen; a plain accept closes this screen, while a cancel, marked by
                // cancelRequest at status 10, goes through hideSomeElements, which also finishes.
                case ACCEPTBTN:
                    new HandleReload(getBaseContext()).SaveMainReloadSituation(true);
                    if (!cancelRequest)
                        finish();
                    else
                        hideSomeElements();
                    break;

                case EXPERTACCEPTBTN:
                    // The dialog's button closes the screen; analysExpertAcceptData then shows a
                    // toast and, for a cancellation, finishes through hideSomeElements.
                    JSONObject finalExpertAcceptResult = new JSONObject(result);
                    // A reply without message_dialog shows its message in the dialog instead.
                    if (!finalExpertAcceptResult.has("message_dialog"))
                        finalExpertAcceptResult.put("message_dialog", new JSONObject().put("body", finalExpertAcceptResult.optString("message")));
                    CommonDialog dialog = new CommonDialog(ProjectDetailActivity.this,
                            finalExpertAcceptResult.optJSONObject("message_dialog").optString("title"),
                            finalExpertAcceptResult.optJSONObject("message_dialog").optString("body"), 0);
                    dialog.addAction(new DialogAction("متوجه شدم!", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, "#ffffff", "#FF0000"));
                    dialog.show();
                    analysExpertAcceptData(result);
                    // no break: the response is also read for poll items

                case NAZARSANJIITEM:

                    // Each poll item becomes an option with rating -1. The list is cleared and
                    // refilled in place, so the object already handed to LaborListAdapter is the
                    // one holding the new items. A reply with no items array throws here, and the
                    // outer catch logs it.
                    JSONArray jsonArray = jsonObject.getJSONArray("items");
                    pollOption.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        pollOption.add(new PollOptionModel(
                                obj.getString("id"),
                                obj.getString("title"),
                                -1
                        ));

                    }
                    break;

                case SABTNAZARSANJI:
                    // Only ok replies reach result, so a saved rating always shows the toast and
                    // reloads the details, refreshing the accepted list and its poll state.
                    status = jsonObject.getString("status");
                    if (status.equals("ok")) {
                        Toast.makeText(getBaseContext(), "نظر شما با موفقیت ثبت شد", Toast.LENGTH_LONG).show();
                        startVolley(SHOW);
                    }

                    break;

                    case REPLACE_ACCEPTED_REQUEST: // shows the server's message and finishes
                        // When show_message_dialog is the text true, the title of message_dialog
                        // is shown, otherwise the message field; the screen finishes in either
                        // case.
                        if(jsonObject.optString("status").equals("ok")){
                            if(jsonObject.optString("show_message_dialog").equals("true")) {
                                Toast.makeText(this, "" + jsonObject.optJSONObject("message_dialog").getString("title"), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                                else
                                Toast.makeText(this, ""+jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                        finish();

                        break;

                case KARFARMAFINISHREQUEST:

                    // Finishing a request also flags the main screen for reload; on ok the
                    // employer then picks a cancel reason from the reply's items.
                    new HandleReload(getBaseContext()).SaveMainReloadSituation(true);
                    String status2 = jsonObject.optString("status");
                    if (status2.equals("ok")){
                        EmployerCanceReasonShowDialg(jsonObject,this);
                    } else {
                        Toast.makeText(getBaseContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                        finish();
                    }

                    break;
            }


        } catch (JSONException e) {
            e.printStackTrace();
            utl.catchAnalytics(e.toString(), "MapActivityResult");

        }

    }

    /**
     * Shows the reply's items as a list titled with the reply's title; the dialog cannot be
     * cancelled, so the employer must pick one. The tapped title is matched back to the first item
     * with that title, and its id goes to request_cancelReason, which also finishes the screen.
     * Example: items with ids 4 and 9 titled late and price, tapping price sends 9. Ids must be
     * numeric strings, since Integer.valueOf parses them.
     */
    public void EmployerCanceReasonShowDialg(JSONObject jsonObject, final Context context) {
        JSONArray JA = jsonObject.optJSONArray("items");
        final ArrayList<IdNameModel> list = new ArrayList<>();
        final ArrayList<String> listShow = new ArrayList<>();

        for (int i = 0; i < JA.length(); i++) {
            JSONObject JO = JA.optJSONObject(i);
            list.add(new IdNameModel(JO.optString("id"), JO.optString("title")));
            listShow.add(JO.optString("title"));
        }
        final Dialog dialog = new Dialog(ProjectDetailActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") final View v1 = inflater.inflate(R.layout.dialog_with_items, null);
        dialog.setContentView(v1);
        ListView lv = (ListView) dialog.findViewById(R.id.ecrd_list);
        TextView tv = (TextView) dialog.findViewById(R.id.ecrd_textView);
        tv.setText(jsonObject.optString("title"));
        lv.setAdapter(new ArrayAdapter<>(context, R.layout.custom_simple_list_item, listShow));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                for (int count = 0; count < list.size(); count++)
                    if (list.get(count).getName().equals(listShow.get(i))) {
                        request_cancelReason(Integer.valueOf(list.get(count).getId()));
                        break;
                    }
                dialog.dismiss();
            }

        });
        dialog.show();

    }

    /**
     * Reacts to the EXPERTACCEPTBTN reply after its dialog has been shown. On status ok it only
     * acts for a cancellation: hideSomeElements finishes the screen and a toast reports it, with
     * one text for modes 0 and 2 and another for the rest. On status error it shows the message
     * when present. matches is a regular-expression test, which for these plain words behaves as
     * an exact comparison.
     */
    private void analysExpertAcceptData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("status")) {
                if (jsonObject.getString("status").matches("ok")) {
                    if (cancelRequest) {
                        hideSomeElements();
                        if (mode == 2 || mode == 0)
                            Toast.makeText(getApplicationContext(), "شما از این پروژه حذف شدید.", Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(getApplicationContext(), "پروژه مورد نظر با موفقیت حذف شد.", Toast.LENGTH_LONG).show();
                    }
                } else if (jsonObject.getString("status").matches("error")) {
                    if (jsonObject.has("message")) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Credentials plus the request id: the shared body for the accept, cancel and finish requests
     * that are posted straight to volleying.volleying.
     */
    private HashMap<String, String> regularHashmap() {
        HashMap<String, String> map0 = new HashMap<>();
        map0.put("mobile", utl.getPhone());
        map0.put("password", utl.getPass());
        map0.put("request", id);
        return map0;
    }

    /**
     * Turns the accepted-workers array into WorkerLabor rows and installs a new LaborListAdapter
     * on rvKargarha. The mode parameter, 0 for labor and 2 for skilled workers, hides the
     * activity's mode field inside this method. The value passed after poll_time is 1 for labor, 3
     * for engineers (isEngineer extra true or rex_type engineer) and 2 for other skilled workers.
     * Any entry with poll_time 1 and poll_status 0 sets loadPollOption. A JSONException drops the
     * whole list, since the catch also skips setAdapter.
     */
    private void acceptedList(int mode, JSONArray jsonArray) {
        try {
            List<WorkerLabor> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                WorkerLabor obj = null;

                if (jsonObject.getString("poll_time").equals("1") && jsonObject.getString("poll_status").equals("0"))
                    loadPollOption = true;
                if (mode == 0) {
                    obj = new WorkerLabor(
                            jsonObject.getString("laborId"),
                            jsonObject.getString("fullname"),
                            jsonObject.getString("employer_accept"),
                            jsonObject.getString("address"),
                            jsonObject.getString("image"),
                            jsonObject.getString("poll_status"),
                            jsonObject.getString("poll_time"),
                            "1",
                            jsonObject.getString("laborMobile"),
                            jsonObject.getString("age"),
                            jsonObject.getString("total_rate"),
                            "",
                            "",
                            jsonObject.optBoolean("report_time"),
                            ""
                    );
                } else if (mode == 2) {
                    if (getIntent().getExtras().getString("isEngineer").equals("true") || "engineer".equals(rex_type)) {
                        obj = new WorkerLabor(
                                jsonObject.getString("skillworkerId"),
                                jsonObject.getString("fullname"),
                                jsonObject.getString("employer_accept"),
                                jsonObject.getString("address"),
                                jsonObject.getString("image"),
                                jsonObject.getString("poll_status"),
                                jsonObject.getString("poll_time"),
                                "3",
                                jsonObject.getString("expertMobile"),
                                "",
                                jsonObject.getString("total_rate"),
                                jsonObject.optString("max_price"),
                                jsonObject.optString("min_price"),
                                jsonObject.optBoolean("report_time"),
                                jsonObject.optString("agreed_price")
                        );

                    } else {
                        obj = new WorkerLabor(
                                jsonObject.getString("skillworkerId"),
                                jsonObject.getString("fullname"),
                                jsonObject.getString("employer_accept"),
                                jsonObject.getString("address"),
                                jsonObject.getString("image"),
                                jsonObject.getString("poll_status"),
                                jsonObject.getString("poll_time"),
                                "2",
                                jsonObject.getString("expertMobile"),
                                "",
                                jsonObject.getString("total_rate"),
                                jsonObject.optString("max_price"),
                                jsonObject.optString("min_price"),
                                jsonObject.optBoolean("report_time"),
                                jsonObject.optString("agreed_price")
                        );
                    }

                }


                list.add(obj);
            }

            // The activity is passed again as the fifth argument, where it serves as the
            // PollRequestCallBack; the last argument tells the adapter whether the rows are labor.
            LaborListAdapter adapter = new LaborListAdapter(ProjectDetailActivity.this, list, id, pollOption, ProjectDetailActivity.this,mode==0);
            rvKargarha.setAdapter(adapter);
            // Nested scrolling is turned off so the list moves with the surrounding page rather
            // than scrolling on its own.
            rvKargarha.setNestedScrollingEnabled(false);
            rvKargarha.setLayoutManager(new LinearLayoutManager(ProjectDetailActivity.this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the skilled-worker views and records rex_type first, so acceptedList can read it.
     * Gender 1 shows one label and any other value the other. The price shows the negotiable label
     * when agreed_price is 1 or propose_price is null or 0; otherwise it is grouped, so 1500000
     * becomes 1,500,000 followed by the currency word. A missing key throws and leaves the
     * remaining views unfilled.
     */
    private void WorkerjsonToUI(JSONObject jsonObject) {
        rex_type = jsonObject.optString("type");


        try {
            tvOnvan.setText(jsonObject.getString("title"));
            tvJensiyat.setText(jsonObject.getString("gender").matches("1") ? "آقا" : "خانم");
            tvTedad.setText(jsonObject.getString("num_of_person") + " نفر");
            if (jsonObject.getString("agreed_price").matches("1") || (jsonObject.getString("propose_price").matches("null") || (jsonObject.getString("propose_price").matches("0")))) {
                tvGheimat.setText("توافقی");
            } else {
                if (!jsonObject.getString("propose_price").matches("null")) {
                    int price = Integer.parseInt(jsonObject.getString("propose_price"));
                    DecimalFormat format = new DecimalFormat("#,###,###");
                    String result = format.format(price);
                    tvGheimat.setText(result + " تومان");
                }
            }
            tvModdat.setText(jsonObject.getString("propose_time").matches("null") ? "" : jsonObject.getString("propose_time"));
            tvTarikh.setText(jsonObject.getString("start_date").matches("null") ? "" : jsonObject.getString("start_date"));
            tvNahve.setText(convertPaymentMethod(jsonObject.getString("payment_method")));
            if (mode == 10 || mode == 12) {
                // The conditional covers the whole concatenation: a null cityName blanks the line,
                // while a null district or address blanks only its part and keeps both
                // underscores. Example: city X, district null, address Y gives X__Y. Employers
                // always see the full address; a worker sees it only at status 11, which also
                // shows the call button, and otherwise sees city and district.
                tvMahale.setText(jsonObject.getString("cityName").matches("null") ? "" : jsonObject.getString("cityName") + "_" + (jsonObject.getString("district").matches("null") ? "" : jsonObject.getString("district")) + "_" + (jsonObject.getString("address").matches("null") ? "" : jsonObject.getString("address")));
            } else {
                if (status == 11) {
                    callEmployer.setVisibility(View.VISIBLE);
                    tvMahale.setText(jsonObject.getString("cityName").matches("null") ? "" : jsonObject.getString("cityName") + "_" + (jsonObject.getString("district").matches("null") ? "" : jsonObject.getString("district")) + "_" + (jsonObject.getString("address").matches("null") ? "" : jsonObject.getString("address")));
                } else {
                    tvMahale.setText(jsonObject.getString("cityName").matches("null") ? "" : jsonObject.getString("cityName") + "_" + (jsonObject.getString("district").matches("null") ? "" : jsonObject.getString("district")));
                }
            }
            // PhoneNumber feeds the callEmployer button, which this method makes visible only for
            // a worker at status 11.
            PhoneNumber = jsonObject.getString("mobile");
            setSlider(jsonObject.optString("images"), getString(R.string.images_expert));
            txtDescription.setText(jsonObject.has("description") ? jsonObject.getString("description") : ".....");
            // expertSkill falls back to dots when the key is absent or holds the null string; the
            // description falls back to dots only when its key is absent.
            txtSkill.setText(jsonObject.has("expertSkill") ? (jsonObject.getString("expertSkill").matches("null") ? "....." : jsonObject.getString("expertSkill")) : ".....");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds share from the labor details: app name, title, description, working hours, the
     * price or the day-labour tradition text, transport when coded 1 to 3, skills, tools and the
     * download link. checkValueForShare throws on a missing key, which stops building and leaves
     * share with only what was appended before that field.
     */
    private void UiForLaborShare(JSONObject jsonObject) {
        share = "";
        try {

            share += "کارگرین ";
            share += "\n\n";
            share += checkValueForShare(jsonObject, "title");
            share += "\n\n";
            share += checkValueForShare(jsonObject, "description");
            share += "\n\n";

            share += "ساعت  کاری :    ";
            share += checkValueForShare(jsonObject, "start_working_hour") + " تا " + checkValueForShare(jsonObject, "end_working_hour");
            share += "\n";

            if (checkValueForShare(jsonObject, "day_labor_tradition").equals("1")) {
                share += "قیمت پیشنهادی : ";
                share += "عرف کارگر روز مزد";
                share += "\n";
            } else {
                share += "قیمت پیشنهادی : ";
                share += checkValueForShare(jsonObject, "propose_price");
                share += "\n";
            }

            if (checkValueForShare(jsonObject, "transportation").equals("1")) {
                share += "سرویس ایاب و ذهاب : ";
                share += "کارفرما ";
                share += "\n";
            }

            if (checkValueForShare(jsonObject, "transportation").equals("2")) {
                share += "سرویس ایاب و ذهاب : ";
                share += "با کارگر ";
                share += "\n";
            }
            if (checkValueForShare(jsonObject, "transportation").equals("3")) {
                share += "سرویس ایاب و ذهاب : ";
                share += "توافقی ";
                share += "\n";
            }

            share += " حرفه های : ";
            share += checkValueForShare(jsonObject, "skills");
            share += "\n";

            share += "ابزارها : ";
            share += checkValueForShare(jsonObject, "tools");
            share += "\n";

            share += "لینک دانلود کارگرین";
            share += "\n";
            share += getString(R.string.fullsite);
            share += "#getApp \n";
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the field as text, turning an empty value or the JSON null string into empty text;
     * unlike optString it throws when the key is missing, and the callers rely on their catch for
     * that.
     */
    private String checkValueForShare(JSONObject jsonObject, String item) throws JSONException {
        String ss = jsonObject.getString(item);
        if (ss.equals("") || ss.equals("null"))
            ss = "";

        return ss;
    }

    /**
     * Builds the same kind of text for a skilled-worker request, with skill, gender, head count,
     * price, duration, start date and payment method. Gender 2 gives one label and any other value
     * the other; an unknown payment code shows dots, where convertPaymentMethod returns empty
     * text.
     */
    private void UiForWOrkerShare(JSONObject jsonObject) {
        share = "";
        try {

            share += "کارگرین ";
            share += "\n\n";
            share += checkValueForShare(jsonObject, "title");
            share += "\n\n";
            share += checkValueForShare(jsonObject, "description");
            share += "\n\n";

            share += "حرفه درخواستی :     ";
            share += checkValueForShare(jsonObject, "expertSkill");
            share += "\n";

            if (checkValueForShare(jsonObject, "gender").equals("2")) {
                share += "جنسیت :    ";
                share += "خانم";
                share += "\n";
            } else {
                share += "جنسیت :    ";
                share += "اقا";
                share += "\n";
            }

            share += "تعداد نیروی درخواستی:    ";
            share += checkValueForShare(jsonObject, "num_of_person");
            share += "\n";

            share += "قیمت پیشنهادی :    ";
            share += checkValueForShare(jsonObject, "propose_price");
            share += "\n";

            share += "مدت زمان پیشنهادی :     ";
            share += checkValueForShare(jsonObject, "propose_time");
            share += "\n";

            share += "تاریخ شروع کار :    ";
            share += checkValueForShare(jsonObject, "start_date");
            share += "\n";

            share += "نحوه پرداخت :    ";

            switch (checkValueForShare(jsonObject, "payment_method")) {
                case "1":
                    share += "نقدی";
                    break;
                case "2":
                    share += "پیش نقدی";
                    break;
                case "3":
                    share += "پس نقدی";
                    break;
                case "4":
                    share += "چکی";
                    break;
                case "5":
                    share += "پیشرفت کار";
                    break;
                case "6":
                    share += "توافقی";
                    break;
                default:
                    share += "....";
                    break;
            }
            share += "\n";

            share += "لینک دانلود کارگرین";
            share += "\n";
            share += getString(R.string.fullsite);
            share += "#getApp \n";

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the labor views. Only a labor viewer in mode 0 whose acceptance the employer has
     * confirmed, status 11, gets the project address, a call button for employerMobile, the map
     * row when both coordinates are present, and PhoneNumber. The detail fields are filled
     * separately for modes 0 and 10, and at the end the coordinates go into the static Glat and
     * Glong, with GSitu saying whether Glat is usable.
     */
    private void LaborjsonToUI(JSONObject jsonObject) {
        rex_type = jsonObject.optString("type");


        try {

            // if this user accept labor project
            if (mode == 0) {
                if (status == 11) {
                    txtProjectAddress.setVisibility(View.VISIBLE);
                    tvProjectAddress.setVisibility(View.VISIBLE);
                    ProjectAddresV.setVisibility(View.VISIBLE);

                    tvProjectAddress.setText(jsonObject.getString("cityName") + " , " + jsonObject.getString("district") + " , " + jsonObject.getString("address"));
                    btnCall.setVisibility(View.VISIBLE);
                    btnCall.setText("تماس با کارفرما");
                    // Final so the click listener below can capture it.
                    final String employerMobile = jsonObject.getString("employerMobile");

                    btnCall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + employerMobile));
                            startActivity(intent);
                        }
                    });


               // The map row appears only when neither coordinate is the JSON null string.
               if (!(jsonObject.getString("glat").matches("null") || jsonObject.getString("glng").matches("null"))) {
                    linearMap.setVisibility(View.VISIBLE);
                    final Double glat = jsonObject.getDouble("glat");
                    final Double glong = jsonObject.getDouble("glng");
                }

                    PhoneNumber = jsonObject.getString("mobile");
                }
            }


                tvOnvan.setText(jsonObject.getString("title"));

                if (mode == 10 || mode == 12) {
                    // Here each underscore is added together with its part, so a null district or
                    // address drops both value and separator. Example: city X, district null,
                    // address Y gives X_Y; a null city still blanks the whole line. Employers see
                    // the full address, a worker only at status 11.
                    tvMahale.setText(jsonObject.getString("cityName").matches("null") ? "" : jsonObject.getString("cityName") + (jsonObject.getString("district").matches("null") ? "" : "_" + jsonObject.getString("district")) + (jsonObject.getString("address").matches("null") ? "" : "_" + jsonObject.getString("address")));
                } else {
                    if (status == 11) {
                        callEmployer.setVisibility(View.VISIBLE);
                        tvMahale.setText(jsonObject.getString("cityName").matches("null") ? "" : jsonObject.getString("cityName") + (jsonObject.getString("district").matches("null") ? "" : "_" + jsonObject.getString("district")) + (jsonObject.getString("address").matches("null") ? "" : "_" + jsonObject.getString("address")));
                    } else {
                        tvMahale.setText(jsonObject.getString("cityName").matches("null") ? "" : jsonObject.getString("cityName") + (jsonObject.getString("district").matches("null") ? "" : "_" + jsonObject.getString("district")));
                    }
                }

                setSlider(jsonObject.optString("images"), getString(R.string.images_labor));

                // A labor viewer never sees the accepted-workers section, so its divider, heading
                // and list are hidden.
                if (mode == 0) {
                    vLine4.setVisibility(View.GONE);
                    tvKargarha.setVisibility(View.GONE);
                    rvKargarha.setVisibility(View.GONE);
                    if (jsonObject.getString("day_labor_tradition").matches("1")) {
                        tvSaatkar.setText("عرف کارگر روزمزد");
                        tvDastmozdeKargar.setText("عرف کارگر روزمزد");
                    } else {
                        // Working hours lose their last three characters and show as a from-to
                        // pair, so 08:00:00 becomes 08:00; if either value has three characters or
                        // fewer, the line is left empty.
                        String saat = jsonObject.getString("start_working_hour").length() > 3 && jsonObject.getString("end_working_hour").length() > 3 ? "از " + jsonObject.getString("start_working_hour").substring(0, jsonObject.getString("start_working_hour").length() - 3) + " تا " + jsonObject.getString("end_working_hour").substring(0, jsonObject.getString("end_working_hour").length() - 3) : "";
                        tvSaatkar.setText(saat);

                        String Paymen = "";
                        // For mode 0 a null price shows nothing, 0 shows the negotiable label, and
                        // other values are grouped, so 250000 shows as 250,000 with the currency
                        // word.
                        if (!jsonObject.getString("propose_price").matches("null")) {
                            if (jsonObject.getString("propose_price").matches("0"))
                                Paymen = "توافقی";
                            else {
                                int price = Integer.parseInt(jsonObject.getString("propose_price"));
                                DecimalFormat format = new DecimalFormat("#,###,###");
                                String result = format.format(price);
                                Paymen = result + " تومان";
                            }
                        } else {
                            Paymen = "";
                        }
                        tvDastmozdeKargar.setText(Paymen);
                    }

                    if (jsonObject.getString("transportation").matches("null"))
                        tvServis.setText("");
                    else {
                        // Transport codes 1, 2 and 3 each map to a fixed label; any other code
                        // leaves the view's previous text.
                        switch (jsonObject.getString("transportation")) {
                            case "1":
                                tvServis.setText("خودم");
                                break;
                            case "2":
                                tvServis.setText("کارفرما");
                                break;
                            case "3":
                                tvServis.setText("توافقی");
                                break;
                        }
                    }
                    tvMaharat.setText(jsonObject.getString("skills").matches("null") ? "" : jsonObject.getString("skills"));
                    tvAbzar.setText(jsonObject.getString("tools").matches("null") ? "" : jsonObject.getString("tools"));

                }
                // The employer's copy repeats mode 0's hours and transport handling, but groups
                // any non-null price, so a price of 0 shows as 0 with the currency word.
                if (mode == 10) {

                    if (jsonObject.getString("day_labor_tradition").matches("1")) {
                        tvSaatkar.setText("عرف کارگر روزمزد");
                        tvDastmozdeKargar.setText("عرف کارگر روزمزد");
                    } else {
                        String saat = jsonObject.getString("start_working_hour").length() > 3 && jsonObject.getString("end_working_hour").length() > 3 ? "از " + jsonObject.getString("start_working_hour").substring(0, jsonObject.getString("start_working_hour").length() - 3) + " تا " + jsonObject.getString("end_working_hour").substring(0, jsonObject.getString("end_working_hour").length() - 3) : "";
                        tvSaatkar.setText(saat);
                        String dastmozd = "";
                        if (!jsonObject.getString("propose_price").matches("null")) {
                            int price = Integer.parseInt(jsonObject.getString("propose_price"));
                            DecimalFormat format = new DecimalFormat("#,###,###");
                            String result = format.format(price);
                            dastmozd = result + " تومان";
                        }
                        tvDastmozdeKargar.setText(dastmozd);
                    }

                    if (jsonObject.getString("transportation").matches("null"))
                        tvServis.setText("");
                    else {
                        switch (jsonObject.getString("transportation")) {
                            case "1":
                                tvServis.setText("خودم");
                                break;
                            case "2":
                                tvServis.setText("کارفرما");
                                break;
                            case "3":
                                tvServis.setText("توافقی");
                                break;
                        }
                    }

                    tvMaharat.setText(jsonObject.getString("skills").matches("null") ? "" : jsonObject.getString("skills"));

                    tvAbzar.setText(jsonObject.getString("tools").matches("null") ? "" : jsonObject.getString("tools"));

                }

                txtDescription.setText(jsonObject.has("description") ? jsonObject.getString("description") : ".....");
                // A missing glat or glng key throws into the catch below, leaving GSitu as it was;
                // otherwise GSitu is true only when Glat is neither empty nor the null string.
                Glat = jsonObject.getString("glat");
                Glong = jsonObject.getString("glng");
            if (Glat.equals("null") || Glat.length() == 0)
                GSitu = false;
            else
                GSitu = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps payment codes 1 to 6 to their labels; any other code, including the null string, gives
     * an empty label.
     */
    private String convertPaymentMethod(String s) {
        switch (s) {
            case "1":
                return "نقدی";
            case "2":
                return "پیش نقدی";
            case "3":
                return "پس نقدی";
            case "4":
                return "چکی";
            case "5":
                return "پیشرفت کار";
            case "6":
                return "توافقی";
            default:
                return "";
        }
    }

    /**
     * Ends the screen after a cancellation. For labor it first hides the address, call button and
     * map and clears cancelRequest; every branch then calls finish.
     */
    private void hideSomeElements() {
        if (mode == 0) {
            txtProjectAddress.setVisibility(View.GONE);
            tvProjectAddress.setVisibility(View.GONE);
            ProjectAddresV.setVisibility(View.GONE);
            btnCall.setVisibility(View.GONE);
            linearMap.setVisibility(View.GONE);
            cancelRequest = false;
            finish();
        } else if (mode == 2) {
            finish();
        } else {
            finish();
        }
    }

    /**
     * Builds full image URLs by prefixing each comma-separated name with the given base path.
     * Example: a.jpg,b.jpg gives two URLs and the counter starts at 1 / 2; each page change shows
     * the page index plus one over the count. When images is null or the null string, the slider
     * and counter keep the visibility the layout gave them.
     */
    private void setSlider(String images, final String imagesUrl) {
        final ViewPager viewPImageSlider =(ViewPager) findViewById(R.id.detail_Activity_slider);
        final TextView tvSlideNumber =(TextView) findViewById(R.id.detail_Activity_tv_counter);
        List<String> imageUrls = new ArrayList<>();

        if (images != null && !images.matches("null")) {
            final int imagesNumber = images.split(",").length;
            for (int i = 0; i < imagesNumber; i++) {
                imageUrls.add(imagesUrl + images.split(",")[i]);
                Log.d("ImageSlider","Image Url: "+imagesUrl);
            }
            Log.w("ImageSlider","RESPONSE: "+images);

            tvSlideNumber.setText("1 / " + imageUrls.size());

            final List<String> finalImageUrls = imageUrls;
            viewPImageSlider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    tvSlideNumber.setText(String.valueOf(i + 1) + " / " + finalImageUrls.size());
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            viewPImageSlider.setVisibility(View.VISIBLE);
            tvSlideNumber.setVisibility(View.VISIBLE);
            viewPImageSlider.setAdapter(new SliderAdapterAdvance(this, imageUrls));
        }
    }

    private void setServis(String s, TextView tvServis) {
        switch (s) {
            case "1":
                tvServis.setText("خودم");
                break;
            case "2":
                tvServis.setText("کارفرما");
                break;
            case "3":
                tvServis.setText("توافقی");
                break;
        }
    }


    /**
     * Looks up views in whichever layout onCreate chose; an id absent from that layout gives null.
     * The working-hours, wage and address-divider views are looked up only for labor modes 0 and
     * 10, and mode 2 hides the second divider and the accepted-workers heading. btnSabt gets the
     * YB.ttf typeface from the assets.
     */
    private void findViews() {
        if (mode == 0 || mode == 10) {

            tvSaatkar = (TextView) findViewById(R.id.detail_Activity_tv_Saatkar);
            tvDastmozdeKargar = (TextView) findViewById(R.id.detail_Activity_tv_dastmozd);
            ProjectAddresV = findViewById(R.id.detail_Activity_projectAdddresV);
        }
        tvOnvan = (TextView) findViewById(R.id.detail_Activity_tv_title);
        tvMahale = (TextView) findViewById(R.id.detail_Activity_tv_mahalle);
        tvServis = (TextView) findViewById(R.id.detail_Activity_tv_servis);
        tvMaharat = (TextView) findViewById(R.id.detail_Activity_tv_Maharat);
        tvAbzar = (TextView) findViewById(R.id.detail_Activity_tv_abzar);
        btnSabt = (Button) findViewById(R.id.detail_Activity_btn);
        btnSabt.setTypeface(Typeface.createFromAsset(getAssets(), "YB.ttf"));
        btnShowDetails = (TextView) findViewById(R.id.detail_Activity_btnShowDetails);
        LLDetails = (LinearLayout) findViewById(R.id.detail_Activity_clo_details);
        vLine4 = (View) findViewById(R.id.detail_Activity_line4);
        txtProjectAddress = (TextView) findViewById(R.id.detail_Activity_tv_txtProjectAddress);
        tvProjectAddress = (TextView) findViewById(R.id.detail_Activity_tv_projectAddress);
        linearMap = (LinearLayout) findViewById(R.id.detail_Activity_linearMap);
        btnCall = (Button) findViewById(R.id.detail_Activity_btnCall);
        callEmployer = (Button) findViewById(R.id.callEmployer);
        tvKargarha = (TextView) findViewById(R.id.detail_Activity_tv_kargarha);
        if (mode == 2) {
            vLine2 = (View) findViewById(R.id.detail_Activity_line2);
            vLine2.setVisibility(View.GONE);
            tvKargarha.setVisibility(View.GONE);
        }
        txtDescription = (TextView) findViewById(R.id.detail_Activity_tv_description);
        txtSkill = (TextView) findViewById(R.id.detail_Activity_tv_Skill);
        tvJensiyat = (TextView) findViewById(R.id.detail_Activity_tv_Jensiyat);
        tvTedad = (TextView) findViewById(R.id.detail_Activity_tv_tedad);
        tvGheimat = (TextView) findViewById(R.id.detail_Activity_tv_gheimat);
        tvModdat = (TextView) findViewById(R.id.detail_Activity_tv_Moddat);
        tvTarikh = (TextView) findViewById(R.id.detail_Activity_tv_tarikh);
        tvNahve = (TextView) findViewById(R.id.detail_Activity_tv_pardakht);

        tvTxtModdat = (TextView) findViewById(R.id.detail_Activity_tv_txtModdat);
        tvTxtTarikh = (TextView) findViewById(R.id.detail_Activity_tv_txtTarikh);
        tvTxtNahve = (TextView) findViewById(R.id.detail_Activity_tv_txtPardakht);
        rvKargarha = (RecyclerView) findViewById(R.id.detail_Activity_rv_kargarha);
        tvResult = (TextView) findViewById(R.id.detail_Activity_tvResult);
        tvResultCase = (TextView) findViewById(R.id.detail_Activity_tvResultCase);
        shareLL = (LinearLayout) findViewById(R.id.sharLL);
        slider = (ViewPager) findViewById(R.id.detail_Activity_slider);
        tvAbuse_Report = (TextView) findViewById(R.id.detail_Activity_abuse_report);

    }

    /**
     * Called through PollRequestCallBack when a rating is submitted. It stores the comment and the
     * rated user's id and posts SABTNAZARSANJI, which takes the ratings from the pollOption field
     * rather than from the list passed in.
     */
    @Override
    public void callBack(ArrayList<PollOptionModel> pollOptionModels, String comment,int userIdPolled) {
        for (int i = 0; i < pollOptionModels.size(); i++) {
        }

        Comment = comment;
        this.userIdPolled = userIdPolled;
        startVolley(SABTNAZARSANJI);
    }


    /**
     * True when the key exists and its value is not the JSON null string, false when the key is
     * missing; both branches also write a debug log.
     */
    public boolean testJsonValue(JSONObject jsonObject, String name) throws JSONException {
        if (jsonObject.has(name)) {
            Log.d("JSON EROOR", "this" + name + "Is Null");
            return !jsonObject.getString(name).equals("null");
        } else {
            Log.d("JSON EROOR", "this item dose not exist in JSONOBJECT");
            return false;
        }
    }


    /**
     * Derives status for worker modes 0 and 2: not accepted gives 0, accepted with employer_accept
     * 1 gives 11, accepted otherwise 10. Employer modes 10 and 12 leave status unchanged. It then
     * configures btnSabt with expire_date, which optBoolean treats as false when absent.
     */
    private void setStatus(JSONObject jsonObject) throws JSONException {
        switch (mode) {
            case 0:
                if (jsonObject.getBoolean("accepted")) {
                    if (jsonObject.getString("employer_accept").equals("1"))
                        status = 11;
                    else
                        status = 10;
                } else {
                    status = 0;
                }
                break;
            case 2:
                if (jsonObject.getBoolean("accepted")) {
                    if (jsonObject.getString("employer_accept").equals("1"))
                        status = 11;
                    else
                        status = 10;
                } else {
                    status = 0;
                }
                break;
        }

        setBtnSabtStatus(jsonObject.optBoolean("expire_date"));
    }

    /**
     * Decides what the main button does; it runs on every details reply and replaces the listener
     * set last time. An expired request gets a grey button that only shows an expiry notice.
     * Otherwise employers get a finish button, and workers get accept at status 0, cancel at
     * status 10, and an invisible button at status 11.
     */
    private void setBtnSabtStatus(boolean expire_date) {
        btnSabt.setVisibility(View.VISIBLE);
        if (expire_date) {
            btnSabt.setBackgroundColor(Color.GRAY);
            btnSabt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog alertDialog = new AlertDialog.Builder(ProjectDetailActivity.this).create();
                    alertDialog.setTitle("هشدار");
                    alertDialog.setMessage("این درخواست منقضی شده است.");
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "بستن",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }
            });
        } else {
            switch (mode) {
                case 10:
                case 12:
                    btnSabt.setText("اتمام درخواست");
                    btnSabt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            //show dialog confirm
                            AlertDialog.Builder builder = new AlertDialog.Builder(ProjectDetailActivity.this);
                            builder.setTitle("تایید");

                            builder.setMessage(" ایا برای اتمام این درخواست مطمئن هستید\u200c ؟ ");

                            builder.setPositiveButton(" بله", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Labor and expert requests are finished through different
                                    // endpoints, both under KARFARMAFINISHREQUEST, so the ok reply
                                    // leads to the cancel-reason list.
                                    if (mode == 10) {
                                        String url = getString(R.string.webservices) + "employers/cancel_request_labor";
                                        volleying.volleying(KARFARMAFINISHREQUEST, url, regularHashmap());
                                    } else if (mode == 12) {
                                        String url = getString(R.string.webservices) + "employers/cancel_request_expert";
                                        volleying.volleying(KARFARMAFINISHREQUEST, url, regularHashmap());
                                    }
                                }
                            });

                            builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.setCancelable(false);

                            builder.create().show();
                        }
                    });
                    break;
                case 0:
                    if (status == 0) {
                        btnSabt.setText("پذیرش درخواست");
                        btnSabt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The labor accept is posted directly once the registration check
                                // passes; its reply is handled as ACCEPTBTN, which closes the
                                // screen.
                                if(CheckRegister()){
                                    String url = getString(R.string.webservices) + "labor/accept_request";
                                    volleying.volleying(ACCEPTBTN, url, regularHashmap());
                                }
                            }
                        });
                    } else if (status == 10) {
                        // Setting cancelRequest here is what sends the ACCEPTBTN reply through
                        // hideSomeElements instead of a plain finish.
                        cancelRequest = true;
                        btnSabt.setText("انصراف");
                        btnSabt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String url = getString(R.string.webservices) + "labor/cancel_request";
                                volleying.volleying(ACCEPTBTN, url, regularHashmap());
                            }
                        });
                    } else if (status == 11) {
                        btnSabt.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 2:
                    if (status == 0) {
                        btnSabt.setText("پذیرش درخواست");
                        btnSabt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A skilled worker must propose a price first; the accept request
                                // itself is posted only from the terms dialog.
                                if(CheckRegister()){
                                    showExpertProposePriceDialog();
                                }
                            }
                        });
                    } else if (status == 10) {
                        cancelRequest = true;
                        btnSabt.setText("انصراف");
                        btnSabt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // When opened for a replacement, cancelling swaps this accepted
                                // request for the one described by DataForReplace. Otherwise the
                                // cancel reply is handled as EXPERTACCEPTBTN, which shows its
                                // dialog and, since cancelRequest is set, finishes through
                                // hideSomeElements.
                                if(DetailForReplace)
                                    startVolley(REPLACE_ACCEPTED_REQUEST);
                                else{
                                    String url = getString(R.string.webservices) + "skilled_workers/cancel_request";
                                    volleying.volleying(EXPERTACCEPTBTN, url, regularHashmap());
                                }
                            }
                        });
                    } else if (status == 11) {
                        btnSabt.setVisibility(View.INVISIBLE);
                    }
                    break;

            }

        }

    }

    /**
     * Posts the chosen cancel reason through the shared Volley queue rather than Volleying, so its
     * reply never reaches tvResult. The body carries the credentials, request id, item id and
     * rex_type as request_type. The activity finishes right after queueing, without waiting for
     * the reply; only an ok reply produces a toast.
     */
    public void request_cancelReason(final int item) {
        RequestQueue requestQueue = VolleySingleton.getInstance(getBaseContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.fullsite) + "webservice/employers/cancel_request_reason", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (jsonObject.get("status").equals("ok")) {
                        Toast.makeText(ProjectDetailActivity.this, "نظر شما با موفقیت ثبت شد.", Toast.LENGTH_SHORT).show();
                    } else if (jsonObject.get("status").equals("error")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", utl.getPhone());
                params.put("password", utl.getPass());
                params.put("request_id", id);
                params.put("item_id", String.valueOf(item));
                params.put("request_type", rex_type);
                return params;
            }
        };

        // A 30-second timeout with zero retries, so Volley sends the reason once and does not
        // repeat it after a timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(stringRequest);
        finish();
    }

    /**
     * Posts an abuse report for this request with the reporter's role as type. Any response,
     * whatever its content, shows the success toast, and errors produce nothing.
     */
    public void Report_Abuse(){
        RequestQueue requestQueue = VolleySingleton.getInstance(getBaseContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.fullsite) + "webservice/users/abuse_report", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Toast.makeText(ProjectDetailActivity.this, "گزارش شما با موفقیت ثبت شد.", Toast.LENGTH_SHORT).show();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", utl.getPhone());
                params.put("password", utl.getPass());
                // A screen opened from a notification has no currentUser; the request's type tells it.
                switch (currentUser != null ? currentUser : mode == 0 || mode == 10 ? UserType.Labor
                        : "engineer".equals(rex_type) ? UserType.Engineer : UserType.SkilledWorker) {
                    case Labor:
                        params.put("type", "labor");
                        break;
                    case Engineer:
                        params.put("type", "engineer");
                        break;
                    case SkilledWorker:
                        params.put("type", "skillworker");
                        break;
                }
                params.put("id", id);
                return params;
            }
        };
        // The same single-attempt, 30-second policy as the cancel-reason request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(stringRequest);
    }

    private void layout() {
    }
}
