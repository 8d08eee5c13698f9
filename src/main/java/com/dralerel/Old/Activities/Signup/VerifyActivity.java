/*
 * Runs the screen that checks a four-digit activation code for the phone number passed in the
 * "phone" extra. Four single-character boxes move focus forward as the user types and back on
 * delete, and filling the last box submits automatically. The code is posted to
 * "users/verification", and a 75-second countdown is shown beside a resend option that posts to
 * "users/resend_activation_code". Both requests share one Volley path and tell their replies apart
 * by the VERIFY and RESEND constants. On a two-character status, the phone, code and returned
 * "unique_code" are saved to "mypref" and MainActivity opens.
 */
package com.dralerel.Old.Activities.Signup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dralerel.Old.Activities.MainActivity;
import com.dralerel.Old.ETC.VolleySingleton;
import com.dralerel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class VerifyActivity extends AppCompatActivity {
    private LinearLayout llo;
    private Button btnSabt;
    private EditText et1;
    private EditText et2;
    private EditText et3;
    private EditText et4;
    /**
     * Tell result which request a reply belongs to: a code check or a resend.
     */
    private final int VERIFY = 0;
    private final int RESEND = 1;
    /**
     * Holds the four code boxes in order et1..et4. The focus moves and getCode depend on this
     * order.
     */
    private List<EditText> etlist;
    private TextView tvTimer;
    private TextView tvErsal;
    /**
     * The number received from LoginActivity. It is sent with both requests and saved on success.
     */
    private String phone;
    private ProgressBar pgb;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run before edittexts, and edittexts before setOns, because the list is
        // built from the found views and the listeners index into that list.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        findViews();
        edittexts();
        setOns();
        actionbar();
        infos();
        // Counts down 75 seconds, ticking each second. It shows the remaining whole seconds, e.g.
        // 74999 ms left shows "74". When it ends it shows "0" and only recolours the resend and
        // timer texts.
        new CountDownTimer(75 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvTimer.setText(String.valueOf((int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                tvTimer.setText("0");
                tvErsal.setTextColor(getResources().getColor(R.color.darkred));
                tvTimer.setTextColor(getResources().getColor(R.color.darkgray));

            }
        }.start();

        etlist.get(0).requestFocus();

    }

    private void actionbar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        ((TextView) findViewById(R.id.actionbar_tvTitle)).setText("تایید شماره");
        ((TextView) findViewById(R.id.actionbar_tvBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Throws NullPointerException if the Intent carries no extras, so this screen must be started
     * the way LoginActivity does it, with "phone".
     */
    private void infos() {
        phone = getIntent().getExtras().getString("phone");
    }

    private void edittexts() {
        etlist = new ArrayList<>(3);
        etlist.add(et1);
        etlist.add(et2);
        etlist.add(et3);
        etlist.add(et4);

    }


    private void setOns() {
        for (int i = 0; i < 4; i++) {
            final int finalI = i;
            // On DEL key-down in an empty box other than the first, clears the previous box and
            // moves focus to it. Returning false lets the key event continue to the box itself.
            etlist.get(i).setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if ((event.getKeyCode() == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        if (((EditText) v).getText().length() == 0 && finalI > 0) {
                            etlist.get(finalI - 1).setText("");
                            etlist.get(finalI - 1).requestFocus();
                        }
                    }
                    return false;

                }

            });
            etlist.get(i).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 1 && finalI < 3) {
                        etlist.get(finalI + 1).requestFocus();
                    } else if (s.length() == 1 && finalI == 3) {
                        sabting();
                    }
                }
            });
        }
        // Resend posts only the phone number, and the reply is handled under the RESEND case.
        tvErsal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.webservices) + "users/resend_activation_code";
                HashMap<String, String> hm = new HashMap<>();
                hm.put("mobile", phone);
                volleying(RESEND, url, hm);
            }
        });
        btnSabt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sabting();
            }
        });
    }

    /**
     * Builds the verification POST from the phone, the code in the boxes and the stored device
     * token. "deviceToken" is always included, as an empty string when none is saved.
     */
    private void sabting() {
        SharedPreferences sp = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        String deviceToken = sp.getString("token", "");
        String url = getString(R.string.webservices) + "users/verification";
        HashMap<String, String> hm = new HashMap<>();
        hm.put("mobile", phone);
        hm.put("activation_code", getCode());
        if (!deviceToken.equals("")) {
            hm.put("deviceToken", deviceToken);
        } else {
            hm.put("deviceToken", "");
        }
        volleying(VERIFY, url, hm);
    }

    /**
     * Joins the boxes in order, and an empty box adds nothing. For example, "1", "", "3", "4"
     * gives "134", which is sent as is.
     */
    private String getCode() {
        String code = "";
        for (int i = 0; i < 4; i++) {
            code += etlist.get(i).getText().toString();
        }
        code = englishing(code);
        return code;
    }

    /**
     * Same digit conversion as on the login screen. ASCII digits are kept, other Unicode decimal
     * digits are converted through Integer.parseInt, and anything else is kept unchanged.
     */
    private String englishing(String farsiNumber) {
        String englishNumber = "";
        for (int i = 0; i < farsiNumber.length(); i++) {
            char c = farsiNumber.charAt(i);
            if (c >= '0' && c <= '9') {
                englishNumber += c;
            } else {
                try {
                    englishNumber += String.valueOf(Integer.parseInt(String.valueOf(c)));
                } catch (Exception e) {
                    englishNumber += c;
                }
            }
        }
        return englishNumber;

    }

    private void findViews() {
        llo = findViewById(R.id.VerifyActivity_lloEts);
        btnSabt = findViewById(R.id.VerifyActivity_btnSabt);
        tvErsal = findViewById(R.id.verifyActivity_tvErsal);
        tvTimer = findViewById(R.id.verifyActivity_tvTimer);
        et1 = findViewById(R.id.VerifyActivity_et1);
        et2 = findViewById(R.id.VerifyActivity_et2);
        et3 = findViewById(R.id.VerifyActivity_et3);
        et4 = findViewById(R.id.VerifyActivity_et4);
        pgb = findViewById(R.id.verifyActivity_pgb);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that its font setup applies to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * No connectivity check is made here, so an offline request goes to the error listener, which
     * only shows a toast. The button is reset by the whenFinished callback.
     */
    private void volleying(final int volleycase, String url, final HashMap<String, String> hashmap) {
        pgbAndbtnVolleying(true);
        RequestQueue rq = VolleySingleton.getInstance(VerifyActivity.this).getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                result(volleycase, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(VerifyActivity.this, "مشکلی در دریافت اطلاعات وجود دارد . لطفا بعداً سعی کنید", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return hashmap;
            }
        };
        // 30-second timeout, zero retries.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rq.add(request);
        // When this request ends, the button is restored.
        VolleySingleton.whenFinished(rq, request, new Runnable() {
            @Override
            public void run() {
                pgbAndbtnVolleying(false);
            }
        });
    }

    /**
     * true shows the progress bar and disables and blanks the submit button. false hides the bar
     * and restores the button's label.
     */
    private void pgbAndbtnVolleying(boolean operation) {
        if (operation) {
            pgb.setVisibility(View.VISIBLE);
            btnSabt.setEnabled(false);
            btnSabt.setText("");
        } else {
            pgb.setVisibility(View.INVISIBLE);
            btnSabt.setEnabled(true);
            btnSabt.setText("ثبت");
        }
    }

    private void result(final int volleycase, String response) {
        try {

            // A body that is not a JSON object, or has no "status", goes to the catch and shows
            // the generic error toast.
            JSONObject jo = new JSONObject(response);
            String status = jo.getString("status");
            switch (volleycase) {
                case VERIFY:
                    if (status.length() == 2) {
                        SharedPreferences.Editor editor = getSharedPreferences("mypref", MODE_PRIVATE).edit();
                        editor.putString("phone", phone);
                        // The saved "pass" is the code read again from the boxes, which still hold
                        // what was submitted.
                        editor.putString("pass", getCode());
                        // A missing "unique_code" throws JSONException before commit, so nothing
                        // is saved, the error toast shows and the screen stays open.
                        editor.putString("unique_code", jo.getString("unique_code"));
                        editor.putBoolean("first_launch_in_main", true);
                        // commit writes the values before MainActivity starts, so they are already
                        // stored when it opens.
                        editor.commit();
                        startActivity(new Intent(VerifyActivity.this, MainActivity.class));
                        finish();
                    } else {
                        Toast.makeText(VerifyActivity.this, jo.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // A two-character status shows a fixed confirmation toast. Any other status shows
                // the server's "message". The countdown is not restarted.
                case RESEND:
                    if (status.length() == 2) {
                        Toast.makeText(VerifyActivity.this, "پیامک حاوی کد فعال سازی مجدداً برای شما ارسال شد", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(VerifyActivity.this, jo.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(VerifyActivity.this, "مشکلی در دریافت اطلاعات وجود دارد . لطفا بعداً سعی کنید", Toast.LENGTH_SHORT).show();
        }
    }
}
