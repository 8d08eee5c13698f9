/*
 * Shows a worker's profile to an employer in two tabs and lets the employer buy access to the
 * worker's phone number and then dial it. The public static fields carry the worker ids, request
 * id, acceptance flag and mobile between this activity and PersonalProfileFragment; laborId,
 * expertId, id and accepted are read here but must be set before onCreate, and accepted must be
 * non-null because setOns calls matches on it. Pressing the button either dials mobile or, after a
 * confirmation dialog, posts an accept request. A successful response sets accepted to "1", stores
 * the number and rebuilds the tabs so the contact fields appear.
 */
package com.dralerel.Old.Activities.Requests;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralerel.Old.Adapters.TabAdapter;
import com.dralerel.Old.MyClasses.UTL;
import com.dralerel.Old.MyClasses.Volleying;
import com.dralerel.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProfileToEmployerActivity extends AppCompatActivity implements View.OnClickListener {
    public static String laborId, expertId, mobile, id, accepted;
    public static Button btnReserveCall;
    /**
     * LaborAccepter and ExpertAccepter choose the tab order in fragments, while buyLaborMobile and
     * buyExpertMobile are request cases; ExpertAccepter and buyLaborMobile both equal 1, but they
     * are only used in separate switches.
     */
    final int LaborAccepter = 0, ExpertAccepter = 1, buyLaborMobile = 1, buyExpertMobile = 2;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView tvResult, tvResultCase;
    private Volleying volleying;
    private UTL utl;
    private boolean isReserve = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_to_employer);
        findViews();
        actionbar();
        // If both ids are set, fragments runs twice and the expert tab order replaces the labor
        // one.
        if (laborId != null) {
            fragments(LaborAccepter);
        }
        if (expertId != null) {
            fragments(ExpertAccepter);
        }
        setOns();
        pries();
    }

    private void fragments(int iLaborAccepter) {
        // Each call makes a new TabAdapter with fresh fragments and replaces the pager's adapter,
        // so the tabs are rebuilt rather than added to. Experts see skills first, and laborers see
        // personal details first.
        if (iLaborAccepter == ExpertAccepter) {
            TabAdapter adapter = new TabAdapter(getSupportFragmentManager());
            adapter.addFragment(new SkillsProfileFragment(), "حرفه ها و مهارت ها");
            adapter.addFragment(new PersonalProfileFragment(), "مشخصات شخصی");
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            TabAdapter adapter = new TabAdapter(getSupportFragmentManager());
            adapter.addFragment(new PersonalProfileFragment(), "مشخصات شخصی");
            adapter.addFragment(new SkillsProfileFragment(), "حرفه ها و مهارت ها");
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    private void findViews() {
        tabLayout = (TabLayout) findViewById(R.id.profileToEmployer_tabs);
        viewPager = (ViewPager) findViewById(R.id.profileToEmployer_vp);
        tvResult = (TextView) findViewById(R.id.tvResult);
        tvResultCase = (TextView) findViewById(R.id.tvResultCase);
        btnReserveCall = (Button) findViewById(R.id.btn_reserve_call);
    }

    private void setOns() {
        // Without acceptance the button keeps its label from the layout; laborId takes precedence
        // when both ids are set.
        if (accepted.matches("1")) {
            if (laborId != null) {
                btnReserveCall.setText("تماس با کارگر");
            } else if (expertId != null) {
                btnReserveCall.setText("تماس با متخصص");
            }
        }
        btnReserveCall.setOnClickListener(this);
        tvResult.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same routing as the fragment: "tryAgain" resends the case read from
                // tvResultCase, and any other text is parsed as that case's response.
                if (tvResult.getText().toString().equals("tryAgain")) {
                    startVolley(Integer.parseInt(tvResultCase.getText().toString()));
                } else {
                    result(Integer.parseInt(tvResultCase.getText().toString()), tvResult.getText().toString());
                }
            }
        });
    }

    private void pries() {
        volleying = new Volleying(this, tvResult, tvResultCase);
        utl = new UTL(this);
    }

    private void actionbar() {
        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        ((TextView) findViewById(R.id.actionbar_tvTitle)).setText("نمایش پروفایل");
        ((TextView) findViewById(R.id.actionbar_tvBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void startVolley(int whichCase) {

        // The endpoint is appended to the webservices base; a case other than the two buy cases
        // sends nothing.
        String webservice = getString(R.string.webservices);
        switch (whichCase) {
            case buyLaborMobile: {
                webservice += "employers/accept_labor";
                volleying.volleying(buyLaborMobile, webservice, regularHashmap());
                break;
            }
            case buyExpertMobile: {
                webservice += "employers/accept_skillworker";
                volleying.volleying(buyExpertMobile, webservice, regularHashmap());
                break;
            }
        }
    }

    private void result(int whichCase, String result) {
        JSONObject jobj;
        try {
            jobj = new JSONObject(result);
            switch (whichCase) {
                case buyLaborMobile: {
                    // A body without "status", or with a status other than "ok" or "error", is
                    // ignored; matches compares the whole string, so "OK" or "ok " do not count.
                    if (jobj.has("status")) {
                        if (jobj.optString("status").matches("ok")) {
                            btnReserveCall.setText("تماس با کارگر");
                            // These must be set before fragments runs, so the new personal tab shows
                            // the contact and onClick dials this number. optString gives "" if
                            // "labor_mobile" is missing.
                            accepted = "1";
                            mobile = jobj.optString("labor_mobile");
                            fragments(LaborAccepter);


                        } else if (jobj.optString("status").matches("error")) {
                            Toast.makeText(this, jobj.optString("message"), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
                case buyExpertMobile: {
                    if (jobj.has("status")) {
                        if (jobj.optString("status").matches("ok")) {
                            btnReserveCall.setText("تماس با متخصص");
                            accepted = "1";
                            mobile = jobj.optString("expert_mobile");
                            fragments(ExpertAccepter);
                        } else if (jobj.optString("status").matches("error")) {
                            Toast.makeText(this, jobj.optString("message"), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // JSON errors are printed and also reported through utl.catchAnalytics.
            e.printStackTrace();
            utl.catchAnalytics(e.toString(), "MapActivityResult");
        }
    }


    private HashMap<String, String> regularHashmap() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("mobile", utl.getPhone());
        hashMap.put("password", utl.getPass());
        // Sends the stored credentials, the request id and one worker id, with labor checked
        // before skillworker; if id is null, the "request" key maps to null.
        hashMap.put("request", id);

        if (laborId != null) {
            hashMap.put("labor", laborId);
        } else if (expertId != null) {
            hashMap.put("skillworker", expertId);
        }
        return hashMap;

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reserve_call) {
            if (accepted.matches("1")) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call; if mobile is null, the URI becomes "tel:null".
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + mobile));
                startActivity(callIntent);
            } else {
                if (laborId != null) {
                    showRolesAlertDialog(buyLaborMobile);
                } else if (expertId != null) {
                    showRolesAlertDialog(buyExpertMobile);
                }
            }
        }
    }

    /**
     * Shows a cancelable warning dialog; only the positive button starts the buy request for the
     * given case, and the neutral one just closes the dialog.
     */
    private void showRolesAlertDialog(final int laborOrWorker) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setCancelable(true);
        builder1.setTitle("هشدار");
        builder1.setMessage("کارگرین هیچ گونه مسئولیتی در قبال بیمه ، حسن انجام کار ، امنیت ، دستمزد و ... نیروی معرفی شده ندارد و صرفا معرفی کننده میباشد.");
        builder1.setNeutralButton(
                "انصراف",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder1.setPositiveButton(
                "قبول دارم",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startVolley(laborOrWorker);
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();

        // The buttons are fetched after show() because they exist only then; the cast assumes the
        // dialog's button bar lays them out in a LinearLayout, and the negative button is centered
        // too although no negative action is set.
        Button positiveButton = alert11.getButton(AlertDialog.BUTTON_POSITIVE);
        Button NeutralButton = alert11.getButton(AlertDialog.BUTTON_NEUTRAL);
        Button NegativeButton = alert11.getButton(AlertDialog.BUTTON_NEGATIVE);
        LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
        LinearLayout.LayoutParams NeutralButtonLL = (LinearLayout.LayoutParams) NeutralButton.getLayoutParams();
        LinearLayout.LayoutParams NegativeButtonLL = (LinearLayout.LayoutParams) NegativeButton.getLayoutParams();

        positiveButtonLL.gravity = Gravity.CENTER;
        NeutralButtonLL.gravity = Gravity.CENTER;
        NegativeButtonLL.gravity = Gravity.CENTER;

        positiveButton.setLayoutParams(positiveButtonLL);
        NeutralButton.setLayoutParams(NeutralButtonLL);
        NegativeButton.setLayoutParams(NegativeButtonLL);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its configured fonts to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
