/*
 * Lets a signed-in user send a subject and a comment as feedback, and gives shortcuts that open a
 * phone dialer or web pages. onCreate loads the stored phone and password, sets up the custom
 * action bar, binds the views and then attaches the listeners, so each handler finds its views and
 * credentials ready. Pressing submit runs validation and, if both fields have text, posts four
 * form fields through the shared Volley queue. A reply closes the screen with a toast; an error
 * shows a toast and leaves the screen open.
 */
package com.dralerel.Old.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dralerel.Old.ETC.VolleySingleton;
import com.dralerel.R;

import java.util.HashMap;
import java.util.Map;

public class EnteghadatActivity extends AppCompatActivity {

    private TextInputLayout tilMozu, tilMatn;
    private TextInputEditText tietMozu, tietMatn;
    private Button btnCall, btnSabt;
    private TextView tvTel, tvSite, tvInsta;

    /**
     * Read from SharedPreferences in getInfo and sent as mobile and password with every
     * submission.
     */
    private String pass, phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enteghadat);

        // getInfo must run before a submit can happen, and findViews must come before setOns, or
        // the listener calls would hit unbound views.
        getInfo();
        actionbar();
        findViews();
        setOns();

    }

    private void setOns() {
        btnSabt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The form fields are built only when both inputs pass; the text is sent as typed,
                // so leading and trailing spaces are kept.
                if (validation()) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("mobile", phone);
                    param.put("password", pass);
                    param.put("subject", tietMozu.getText().toString());
                    param.put("comment", tietMatn.getText().toString());

                    // The base address comes from the webservices string resource, and contact_us
                    // is appended to it directly with no separator added here.
                    String url = getString(R.string.webservices) + "contact_us";
                    volleying(0, url, param);

                }
            }
        });
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + "09120000000"));
                startActivity(intent);
            }
        });
        // Tapping the phone text does the same as btnCall.
        tvTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + "09120000000"));
                startActivity(intent);
            }
        });
        tvSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the site string resource in whichever app handles ACTION_VIEW for that
                // URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.site)));
                startActivity(intent);
            }
        });
        tvInsta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/sample.page"));
                startActivity(intent);
            }
        });
    }

    /**
     * Triggers btnCall again once every requested permission comes back granted. requestCode is
     * not checked, so any permission result delivered to this screen is handled the same way. With
     * an empty grantResults array the loop never runs, isPermitted stays true and the click still
     * fires.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean isPermitted = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                isPermitted = false;
            }
        }
        if (isPermitted) {
            btnCall.performClick();
        }
    }

    /**
     * Both checks always run, so an empty subject and an empty comment are both marked in a single
     * pass. Only the length is tested: a comment of three spaces has length 3 and passes.
     */
    private boolean validation() {
        boolean result = true;

        if (tietMozu.getText().toString().length() == 0) {
            isValidate(tilMozu, tietMozu, "موضوع");
            result = false;
        }
        if (tietMatn.getText().toString().length() == 0) {
            isValidate(tilMatn, tietMatn, "توضیحات");
            result = false;
        }

        return result;
    }

    /**
     * Empty text turns on the error, sets a message built from errorHint and switches to the
     * red-border background; non-empty text clears the error and restores the normal background.
     * The state set here stays until this method is called again for that field.
     */
    private boolean isValidate(TextInputLayout til, TextInputEditText et, String errorHint) {
        if (et.length() > 0) {
            til.setErrorEnabled(false);
            et.setBackgroundResource(R.drawable.bg_tiets);
            return true;
        } else {
            til.setErrorEnabled(true);
            til.setError(errorHint + " نمی تواند خالی باشد");
            et.setBackgroundResource(R.drawable.bg_redborder);
            return false;
        }
    }

    private void findViews() {
        tilMozu = findViewById(R.id.enteghadatActivity_tilMozu);
        tietMozu = findViewById(R.id.enteghadatActivity_tietMozu);
        tilMatn = findViewById(R.id.enteghadatActivity_tilMatn);
        tietMatn = findViewById(R.id.enteghadatActivity_tietMatn);
        btnCall = findViewById(R.id.enteghadatActivity_btnCall);
        btnSabt = findViewById(R.id.enteghadatActivity_btnSabt);
        tvTel = findViewById(R.id.enteghadatActivity_tvTel);
        tvSite = findViewById(R.id.enteghadatActivity_tvSite);
        tvInsta = findViewById(R.id.enteghadatActivity_tvInsta);
    }

    /**
     * Replaces the action bar content with the shared actionbar layout. The title and back views
     * are looked up only after setCustomView has added them, and back simply finishes the
     * activity.
     */
    private void actionbar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        TextView title = findViewById(R.id.actionbar_tvTitle);
        title.setText("انتقادات و پیشنهادات");
        TextView bazgasht = findViewById(R.id.actionbar_tvBack);
        bazgasht.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Reads phone and pass from the private preference file mypref; a missing key falls back to
     * the default given here.
     */
    private void getInfo() {
        SharedPreferences pref = getSharedPreferences("mypref", MODE_PRIVATE);
        phone = pref.getString("phone", "");
        pass = pref.getString("pass", "");
    }

    /**
     * Posts param as form fields to Url through the queue held by VolleySingleton; because
     * getParams returns the map, Volley encodes it as the POST body.
     */
    public void volleying(int help, String Url, final HashMap<String, String> param) {
        RequestQueue requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                finish();
                Toast.makeText(EnteghadatActivity.this, "نظر شما با موفقیت ثبت شد", Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The screen stays open with the user's text, so the user can send it again.
                Toast.makeText(EnteghadatActivity.this, "مشکلی در دریافت اطلاعات وجود دارد . لطفا بعداً سعی کنید", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return param;
            }
        };
        // A 30000 ms timeout with 0 retries means one attempt only; the backoff multiplier has no
        // effect because no retry follows.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
        // When this request ends, the screen closes, but only if the request got its reply.
        VolleySingleton.whenFinished(requestQueue, stringRequest, new Runnable() {
            @Override
            public void run() {
                if (stringRequest.hasHadResponseDelivered()) finish();
            }
        });
    }
}
