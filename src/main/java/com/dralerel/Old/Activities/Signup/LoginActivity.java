/*
 * Runs the phone-number login screen. The user types a number and taps the button or presses the
 * keyboard's Done key. The number's digits are turned into ASCII and posted to the
 * "users/register" web service, with the device token saved in the "mypref" preferences. While the
 * request runs, a progress bar replaces the button text. A reply whose status string is two
 * characters long opens VerifyActivity with the number and closes this screen; any other reply
 * shows the server's message or an error toast.
 */
package com.dralerel.Old.Activities.Signup;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dralerel.Old.ETC.VolleySingleton;
import com.dralerel.R;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity {
    /**
     * Layout and input field for the phone number. Their error state and background are switched
     * by isValidate.
     */
    private TextInputLayout til_shomare;
    private TextInputEditText tiet_shomare;
    /**
     * The support text and the image next to it both start a dial of a fixed number; the image
     * does so by clicking the text.
     */
    private TextView tv_poshtibani;
    private Button btn_vorud;
    private ImageView img_poshtibani;
    private ProgressBar pgb;
    /**
     * The shared "mypref" preferences, opened in onCreate before any request is built.
     * regularHashmap reads the push "token" from them.
     */
    SharedPreferences sp;
    /**
     * Identifies which request a reply belongs to, so that result can pick its case. Only this one
     * case exists here.
     */
    private final int VERIFY = 0;
    private static FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sp = getSharedPreferences("mypref", MODE_PRIVATE);
        findViews();
        actionbar();
        setOns();
    }

    /**
     * Swaps the support action bar for a custom layout with a fixed title. The back label is
     * hidden, so this screen offers no back control of its own.
     */
    private void actionbar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        ((TextView) findViewById(R.id.actionbar_tvTitle)).setText("ورود به کارگرین");
        ((TextView) findViewById(R.id.actionbar_tvBack)).setVisibility(View.GONE);
    }

    private void setOns() {
        btn_vorud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doning();
            }
        });

        tv_poshtibani.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + "09000000000"));
                startActivity(intent);
            }
        });

        img_poshtibani.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_poshtibani.performClick();
            }
        });
        // Pressing Done on the keyboard submits just like the button. Returning false leaves the
        // event to the default handling as well.
        tiet_shomare.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doning();
                }
                return false;
            }
        });

    }

    /**
     * Compresses the drawable's bitmap to JPEG at quality 70 and returns the bytes. The cast
     * throws ClassCastException if the drawable is not a BitmapDrawable.
     */
    public static byte[] getFileDataFromDrawable(Context context, Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Replaces each Persian digit with its ASCII digit through ten chained replaceAll calls. It
     * then reinterprets the UTF-8 bytes as ISO-8859-1, so each non-ASCII character becomes several
     * one-byte characters. It returns null only if an encoding is unsupported, and a null arg
     * throws NullPointerException.
     */
    public static String convertToUTF8(String arg) {
        String out = null;

        out = arg.replaceAll("۰", "0");
        out = out.replaceAll("۱", "1");
        out = out.replaceAll("۲", "2");
        out = out.replaceAll("۳", "3");
        out = out.replaceAll("۴", "4");
        out = out.replaceAll("۵", "5");
        out = out.replaceAll("۶", "6");
        out = out.replaceAll("۷", "7");
        out = out.replaceAll("۸", "8");
        out = out.replaceAll("۹", "9");
        try {
            out = new String(out.getBytes("UTF-8"), "ISO-8859-1");
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
        return out;
    }

    /**
     * If CALL_PHONE is already granted it triggers the support dial at once. Otherwise it asks for
     * the permission with request code 1234, and the dial happens in onRequestPermissionsResult.
     */
    private void getPermissions() {
        String[] permissions = {Manifest.permission.CALL_PHONE};
        int permissionStatus = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CALL_PHONE);

        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {

            tv_poshtibani.performClick();

        } else {
            ActivityCompat.requestPermissions(LoginActivity.this, permissions, 1234);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean granted = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                granted = false;
        }

        if (granted) {
            tv_poshtibani.performClick();
        }
    }

    /**
     * Validates first and only then rewrites the field with ASCII digits. The same field text then
     * becomes the "mobile" parameter and later the "phone" extra, so both carry the converted
     * number.
     */
    private void doning() {
        if (isValidate(tiet_shomare, "شماره تماس")) {
            tiet_shomare.setText(englishing());
            String url3 = getString(R.string.webservices) + "users/register";
            volleying(VERIFY, url3, regularHashmap());
        }
    }

    /**
     * Only emptiness is checked: one character, even a space, passes. The error text joins
     * filedName with a fixed suffix. Styling always goes to the phone layout and field, not to
     * tiet_patern.
     */
    private boolean isValidate(TextInputEditText tiet_patern, String filedName) {
        if (tiet_patern.length() > 0) {
            til_shomare.setErrorEnabled(false);
            tiet_shomare.setBackgroundResource(R.drawable.bg_tiets);
            return true;
        } else {
            til_shomare.setErrorEnabled(true);
            til_shomare.setError(filedName + " نمی تواند خالی باشد");
            tiet_shomare.setBackgroundResource(R.drawable.bg_redborder);
            return false;
        }
    }

    /**
     * Digits 0–9 are kept as they are. Any other character goes through Integer.parseInt, which
     * accepts any Unicode decimal digit, so "۰۹۱۲" becomes "0912". Characters that fail to parse,
     * such as '+' or '-', are kept unchanged.
     */
    private String englishing() {
        String farsiNumber = tiet_shomare.getText().toString();
        String englishNumber = "";
        for (int i = 0; i < farsiNumber.length(); i++) {
            char c = farsiNumber.charAt(i);
            if (c >= '0' && c <= '9') {
                englishNumber = englishNumber + c;
            } else {
                try {
                    englishNumber = englishNumber + String.valueOf(Integer.parseInt(String.valueOf(c)));
                } catch (Exception ignored) {
                    englishNumber = englishNumber + c;
                }
            }
        }
        return englishNumber;
    }

    /**
     * Builds the POST body for the register request. "deviceToken" is always present: it holds the
     * stored token, or an empty string when none is saved.
     */
    private HashMap<String, String> regularHashmap() {
        HashMap<String, String> hm = new HashMap<>();
        hm.put("mobile", tiet_shomare.getText().toString());
        hm.put("deviceOS", "android");
        String token = sp.getString("token", "");
        if (!token.equals("")) {
            hm.put("deviceToken", token);
        } else {
            hm.put("deviceToken", "");
        }
        return hm;
    }

    private void findViews() {
        til_shomare = findViewById(R.id.LoginActivity_tilShomare);
        tiet_shomare = findViewById(R.id.LoginActivity_tietShomare);
        tv_poshtibani = findViewById(R.id.loginActivity_tvposhtibani);
        btn_vorud = findViewById(R.id.LoginActivity_btnvorud);
        img_poshtibani = findViewById(R.id.loginActivity_imgPoshtibani);
        pgb = findViewById(R.id.loginActivity_pgb);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that its font setup applies to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * With no active connection it shows the settings dialog and sends nothing. Passing false
     * means the dialog's buttons never finish this screen.
     */
    private void volleying(final int volleycase, String url, final HashMap<String, String> hashmap) {
        if (checkNetworkStatus(false)) {
            pgbAndbtnVolleying(true);
            RequestQueue rq = VolleySingleton.getInstance(LoginActivity.this).getRequestQueue();
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    result(volleycase, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Toast.makeText(LoginActivity.this, "مشکلی در دریافت اطلاعات وجود دارد . لطفا بعداً سعی کنید", Toast.LENGTH_SHORT).show();

                    // Logs an "OnErrorLogin" analytics event with whether the error and its
                    // network response exist, and the HTTP status code.
                    Bundle bundle = new Bundle();
                    firebaseAnalytics = FirebaseAnalytics.getInstance(LoginActivity.this);
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "OnErrorLogin");
                    if (error == null) {
                        bundle.putString("ERROR", "null");
                    } else {

                        bundle.putString("ERROR", "notNull");

                        if (error.networkResponse != null) {
                            bundle.putString("STATUScode", "" + error.networkResponse.statusCode);
                            // Logs only whole 80-character slices of the body, at most 15. A
                            // 250-character body gives 250/80 = 3 slices (characters 0–239), and
                            // the last 10 are dropped. A 2000-character body is capped at 15
                            // slices, or its first 1200 characters.
                            String response = new String(error.networkResponse.data);
                            int index = response.length() / 80;
                            if (index > 15) index = 15;
                            for (int i = 0; i < index; i++) {
                                bundle.putString("NETWORKresponse" + i, response.substring(i * 80, (i + 1) * 80));
                            }
                        } else {
                            bundle.putString("STATUScode", "null");
                        }

                    }
                    firebaseAnalytics.logEvent("LOG_ERROR", bundle);
                    // Restores the button on this failure path too, before the whenFinished
                    // callback.
                    pgbAndbtnVolleying(false);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    for (String key : hashmap.keySet()) {
                    }
                    return hashmap;
                }
            };
            // Waits 30 seconds with zero retries, so a timeout reaches the error listener after a
            // single attempt.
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
    }

    /**
     * true shows the progress bar and disables and blanks the button, so it cannot be pressed
     * again mid-request. false hides the bar and restores the button's label.
     */
    private void pgbAndbtnVolleying(boolean operation) {
        if (operation) {
            pgb.setVisibility(View.VISIBLE);
            btn_vorud.setEnabled(false);
            btn_vorud.setText("");
        } else {
            pgb.setVisibility(View.INVISIBLE);
            btn_vorud.setEnabled(true);
            btn_vorud.setText("ورود/ثبت نام");
        }
    }

    /**
     * Called from the success listener with the raw body. A body that is not a JSON object, or has
     * no "status", falls to the catch and shows the generic error toast.
     */
    private void result(final int volleycase, String response) {
        try {

            JSONObject jo = new JSONObject(response);
            String status = jo.getString("status");
            switch (volleycase) {
                case VERIFY:
                    // Success is recognised only by a status string exactly two characters long.
                    // Any other length shows the server's "message". A missing "status" or
                    // "message" throws JSONException, which shows the error toast.
                    if (status.length() == 2) {
                        Intent verifyIntent = new Intent(LoginActivity.this, VerifyActivity.class);
                        verifyIntent.putExtra("phone", tiet_shomare.getText().toString());
                        startActivity(verifyIntent);
                        // Finishing removes the login screen, so going back from VerifyActivity
                        // does not return here.
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, jo.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(LoginActivity.this, "مشکلی در دریافت اطلاعات وجود دارد . لطفا بعداً سعی کنید", Toast.LENGTH_SHORT).show();
        }
    }

    //for getting status of network
    private boolean checkNetworkStatus(Boolean finishWitoutInternet) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        } else {
            showingDisableDialog(finishWitoutInternet);
            return false;
        }
    }

    //for Disable network Dialog
    private void showingDisableDialog(final Boolean finishWitoutInternet) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("دسترسی به اینترنت وجود ندارد");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("اینترنت وای فای", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                if (finishWitoutInternet) {
                    LoginActivity.this.finish();
                }
            }
        });
        alertDialogBuilder.setNegativeButton("اینترنت همراه", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
                if (finishWitoutInternet) {
                    LoginActivity.this.finish();
                }
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
