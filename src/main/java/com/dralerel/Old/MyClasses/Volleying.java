/*
 * Sends form POST requests through a shared Volley queue and turns the replies into actions on
 * Android screens. Each volleying overload first checks connectivity and stops with a settings
 * dialog if there is none; otherwise it may show a non-cancelable loading dialog, posts the form
 * fields, and hides the dialog when the request ends. Replies go to result(), which either writes
 * the case number and raw body into two caller-owned text views, or handles a failure reply itself
 * with a credit dialog, a cleared login, or a toast. The volleyingplus methods send the same
 * fields as multipart uploads with JPEG parts. Network failures open a retry dialog whose button
 * also writes into the text views, and errors are recorded as analytics events.
 */
package com.dralerel.Old.MyClasses;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dralerel.New.Utilities.FinancialControl;
import com.dralerel.New.Utilities.ImageUploadingAssitant;
import com.dralerel.Old.Activities.Signup.LoginActivity;
import com.dralerel.Old.ETC.VolleyMultipartRequest;
import com.dralerel.Old.ETC.VolleySingleton;
import com.dralerel.Old.POJOs.Quee;
import com.dralerel.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class Volleying {
    /**
     * Used for the queue, dialogs, toasts, preferences and starting activities; dialogs appear
     * only when it is an Activity that is not finishing.
     */
    private Context context;
    /**
     * Output channel paired with tvResult: receives the numeric case of a finished request, or of
     * the request whose retry button was pressed.
     */
    private TextView tvResultCase;
    /**
     * Receives either the raw reply body or the literal "tryAgain" from the retry dialog.
     */
    private TextView tvResult;
    /**
     * The single loading dialog that every request on this instance shows and dismisses;
     * createDialog() replaces it.
     */
    private AlertDialog alertDialog;
    /**
     * True after the three-argument constructor and null after the context-only one; unboxing null
     * in result() or the swipe overload would throw NullPointerException.
     */
    private Boolean hasStatus;
    private FirebaseAnalytics mFirebaseAnalytics;



    /**
     * Only this constructor sets the text views, hasStatus and the loading dialog, and result() and
     * errorDialog() read them.
     */
    public Volleying(Context context, TextView tvResult, TextView tvResultCase) {
        this.context = context;
        this.tvResult = tvResult;
        this.tvResultCase = tvResultCase;
        hasStatus = true;
        // Built here so that the overloads which do not call createDialog() themselves still have
        // a dialog to show.
        createDialog();
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

    }

    public void logInput(HashMap<String, String> input) {
        if (input != null) {
            Object[] keys = input.keySet().toArray();
            for (int i = 0; i < keys.length; i++) {
            }
        }
    }

    /**
     * Leaves the text views, hasStatus and the loading dialog unset, so only members that need the
     * context and the analytics instance alone fit an instance built here.
     */
    public Volleying(Context context) {
        this.context = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }



    /**
     * Posts params and hands a reply to result(volleycase, response, url), so the status check in
     * result() applies; needs the three-argument constructor.
     */
    public void volleying(final int volleycase, final String url, final HashMap<String, String> params) {
        if (checkNetworkStatus()) {


            // With null params no loading dialog is shown at all; with non-null params it is
            // shown.
            if (params != null) {
                if (params.containsKey("offset")) {
                    if (params.get("offset").equals("0")) {
                        pgbAndbtnVolleying(true);
                    }
                } else {
                    pgbAndbtnVolleying(true);
                }

                pgbAndbtnVolleying(true);
            }

            logInput(params);

            // The queue comes from the shared singleton, so requests from every instance run on
            // the same queue.
            RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();


            // getParams returns the caller's map, which Volley form-encodes as the POST body; a
            // null map gives an empty body.
            StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            logOutPut(response, "response");
                            result(volleycase, response, url);
                        }
                    },


                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the loading dialog is hidden before the retry dialog
                            // opens, so the two never stack on screen.
                            analytics("testNoti","error recive");
                            pgbAndbtnVolleying(false);
                            errorDialog(volleycase);
                            if (error!=null){
                                Log.e("im bad error",""+error.getCause());
                                Log.e("im bad error",""+error.toString());
                                Log.e("im bad error",""+error.getMessage());
                                if (error.networkResponse!=null){
                                    Log.e("im bad error",new String(""+error.networkResponse.data));
                                    Log.e("im bad error",""+error.networkResponse.headers);
                                    Log.e("im bad error",""+error.networkResponse.statusCode);
                                }
                                Log.e("im bad error",""+error.getLocalizedMessage());
                                Log.e("im bad error",""+error.fillInStackTrace());
                                Log.e("im bad error",""+error.getStackTrace());
                            }
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    return params;
                }


            };
            // 30 * 1000 ms timeout, 0 retries and backoff multiplier 1 give a single attempt that
            // fails after at most 30 seconds.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
            // Tagging with this instance lets cancelAll(this) on the queue drop every pending
            // request started here.
            jsonObjectRequest.setTag(this);
            requestQueue.add(jsonObjectRequest);

            // When this request ends, this instance's dialog is hidden.
            VolleySingleton.whenFinished(requestQueue, jsonObjectRequest, new Runnable() {
                @Override
                public void run() {
                    pgbAndbtnVolleying(false);
                }
            });

        }


    }

    /**
     * Accepts or updates one queued item: on an "ok" reply it hides the waiting label, relabels
     * and recolours the cancel button, and marks list[listIndex] accepted before refreshing the
     * adapter. It uses no text views, so it works with the context-only constructor.
     */
    public void volleying(final String url,
                          final HashMap<String, String> params,
                          final TextView tvDarEntezar,
                          final Button btnCancel,
                          final RecyclerView.Adapter adapter,
                          final List<Quee> list,
                          final int listIndex) {
        if (checkNetworkStatus()) {

            // Builds a fresh loading dialog, because an instance from the context-only constructor
            // has none yet.
            createDialog();
            pgbAndbtnVolleying(true);
            logInput(params);
            RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
            final StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            logOutPut(response, "response");
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // matches() tests the whole string as a pattern, so only a status
                                // of exactly "ok" passes; "okay" does not.
                                if (jsonObject.has("status") && jsonObject.optString("status").matches("ok")) {
                                    tvDarEntezar.setVisibility(View.GONE);
                                    btnCancel.setText("مخفی کردن");
                                    btnCancel.setBackgroundColor(context.getResources().getColor(R.color.red));
                                    // listIndex must be a valid index into list, or get throws
                                    // IndexOutOfBoundsException inside the listener.
                                    list.get(listIndex).setAccepted("00");
                                    adapter.notifyDataSetChanged();
                                } else if (jsonObject.has("message")) {
                                    String message = jsonObject.getString("message");
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                                }
                            } catch (JSONException e) {
                                analytics(e.toString(),"status error");
                                e.printStackTrace();
                            }
                        }
                    },


                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Unlike the other overloads, a failure here opens no retry dialog; it
                            // only records the event and hides the loader.
                            analytics(error.toString(),"volley error");
                            logOutPut(error.getMessage(), "error");
                            pgbAndbtnVolleying(false);

                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    return params;
                }


            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
            jsonObjectRequest.setTag(this);
            requestQueue.add(jsonObjectRequest);

            VolleySingleton.whenFinished(requestQueue, jsonObjectRequest, new Runnable() {
                @Override
                public void run() {
                    pgbAndbtnVolleying(false);
                }
            });
        }
    }

    /**
     * Like the first overload, but the caller chooses per request whether the reply goes through
     * the status check.
     */
    @SuppressWarnings("unchecked")
    public void volleying(final int volleycase,
                          final String url,
                          final HashMap<String, String> params,
                          final boolean hasStatus) {
        if (checkNetworkStatus()) {
            pgbAndbtnVolleying(true);
            logInput(params);
            RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();

            StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            logOutPut(response, "response");
                            // The parameter hides the field here; true sends the reply through
                            // result(url), which still reads the field hasStatus, and false
                            // forwards the raw body without inspection.
                            if (hasStatus)
                                result(volleycase, response, url);
                            else {
                                result(volleycase, response, false);
                            }
                        }
                    },


                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            analytics(error.toString(),"volley error");
                            logOutPut(error.getMessage(), "error");
                            pgbAndbtnVolleying(false);
                            errorDialog(volleycase);
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    return params;
                }


            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
            jsonObjectRequest.setTag(this);
            requestQueue.add(jsonObjectRequest);

            VolleySingleton.whenFinished(requestQueue, jsonObjectRequest, new Runnable() {
                @Override
                public void run() {
                    pgbAndbtnVolleying(false);
                }
            });
        }


    }
    /**
     * For paged lists refreshed by swipe; params must not be null, because containsKey is called
     * on it directly.
     */
    public void volleying(final int volleycase, final String url, final HashMap<String, String> params,final SwipeRefreshLayout srl) {
        if (checkNetworkStatus()) {


            // The loading dialog appears only for the first page or an unpaged request: offset "0"
            // shows it, offset "20" relies on the swipe indicator alone.
            if (params.containsKey("offset")) {
                if (params.get("offset").equals("0")) {
                    pgbAndbtnVolleying(true);
                }
            } else {
                pgbAndbtnVolleying(true);
            }

            logInput(params);

            RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();


            StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            logOutPut(response, "response");
                            // The swipe indicator is stopped on success, on failure and again when
                            // the request finishes, so no path leaves it spinning.
                            srl.setRefreshing(false);
                            // Reads the field, not a parameter, so with the three-argument
                            // constructor every reply gets the status check.
                            if (hasStatus)
                                result(volleycase, response, url);
                            else {
                                result(volleycase, response, false);
                            }
                        }
                    },


                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            srl.setRefreshing(false);
                            analytics(error.toString(),"volley error");
                            logOutPut(error.getMessage(), "error");
                            pgbAndbtnVolleying(false);
                            errorDialog(volleycase);
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    return params;
                }


            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
            jsonObjectRequest.setTag(this);
            requestQueue.add(jsonObjectRequest);

            VolleySingleton.whenFinished(requestQueue, jsonObjectRequest, new Runnable() {
                @Override
                public void run() {
                    srl.setRefreshing(false);
                    pgbAndbtnVolleying(false);
                }
            });

        }

    }

    /**
     * Turns a raw multipart reply into text; any status other than 200 yields the sentinel
     * "ServerError" instead of the body.
     */
    public String httpReponseParse(byte[] response, int statusCode) throws IOException, JSONException {
        //Crating a blank string for response
        String data = "";

        //handling response only at 200
        if (statusCode == 200) {

            //Initialize a new string which we will get from response
            StringBuilder s = new StringBuilder();

            //Reading the full response
            ByteArrayInputStream in = new ByteArrayInputStream(response);
            // InputStreamReader without a charset decodes with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            // readLine strips line terminators and nothing is appended between lines, so a body
            // "a\nb" becomes "ab".
            while ((line = reader.readLine()) != null) {
                s.append(line);
            }
            //Final response
            data = s.toString();
        } else {
            data = "ServerError";
        }
        return data;
    }

    /**
     * Uploads form fields plus images read from file paths; drawableParams maps part names to file
     * paths.
     */
    public void volleyingplus(final int volleycase, final String url, final Map<String, String> params, final Map<String, String> drawableParams) {
        // The cast requires params to be a HashMap; any other Map type throws ClassCastException,
        // and here that happens even before the network check.
        logInput((HashMap<String, String>) params);
        if (checkNetworkStatus()==true) {
            pgbAndbtnVolleying(true);
            VolleyMultipartRequest jsonObjectRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            // The dialog is hidden as soon as a reply arrives, because this method
                            // registers no finish callback with the singleton.
                            pgbAndbtnVolleying(false);
                            logOutPut(response.data + "", "response");
                            try {
                                String data = httpReponseParse(response.data, response.statusCode);
                                // A successful reply whose body is exactly "ServerError" is also
                                // treated as a failure, since the sentinel cannot be told apart
                                // from it.
                                if (!data.equals("ServerError"))
                                    result(volleycase, data, url);
                                else {
                                    Toast.makeText(context, "مشکلی در دریافت اطلاعات وجود دارد . لطفاً بعداً سعی کنید", Toast.LENGTH_SHORT).show();
                                }

                            } catch (IOException e) {
                                Toast.makeText(context, "خطا در تفسیر نتایج", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            } catch (JSONException e) {
                                Toast.makeText(context, "خطا در تفسیر نتایج", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    analytics(error.toString(),"volley error");
                    pgbAndbtnVolleying(false);
                    logOutPut(error.getMessage(), "error");
                    errorDialog(volleycase);

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Each value passes through convertToUTF8 before sending, so Persian digits
                    // arrive as ASCII digits.
                    Map<String, String> mParams = new HashMap<String, String>();
                    for (String item : params.keySet()) {
                        mParams.put(item, convertToUTF8(params.get(item)));
                    }
                    return mParams;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    // each value is a file path; the file is compressed before upload
                    for (String item : drawableParams.keySet()) {

                        File sourceFile = new File(drawableParams.get(item));
                        // Each file is compressed before upload; the part's file name is always
                        // "adImage.jpg", whatever the key.
                        byte[] testBytes = ImageUploadingAssitant.CompressBitmapFileToSpeceficSize(sourceFile, Volleying.this.context);


                        params.put(item, new DataPart("adImage.jpg",
                                testBytes, "image/jpeg"));
                    }

                    return params;
                }
            };
            //adding the request to volley
            jsonObjectRequest.setTag(this);
            // No retry policy is set, so this request keeps Volley's default policy rather than
            // the 30-second single attempt used above.
            VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
        }

    }

    /**
     * Uploads form fields plus in-memory drawables; each drawable must be a BitmapDrawable because
     * getFileDataFromDrawable casts it.
     */
    public void volleyingplus(final int volleycase, final String url, final Map<String, String> params, final Map<String, Drawable> drawableParams, final boolean hasStatus) {
        if (checkNetworkStatus()) {
            pgbAndbtnVolleying(true);
            logInput((HashMap<String, String>) params);
            VolleyMultipartRequest jsonObjectRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            pgbAndbtnVolleying(false);
                            // The body is decoded with the platform default charset and passed to
                            // result() whatever the HTTP status code was.
                            result(volleycase, new String(response.data), url);
                            logOutPut(response.data + "", "response");

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    analytics(error.toString(),"volley error");
                    pgbAndbtnVolleying(false);
                    logOutPut(error.getMessage(), "error");
                    errorDialog(volleycase);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> mParams = new HashMap<String, String>();
                    for (String item : params.keySet()) {
                        mParams.put(item, convertToUTF8(params.get(item)));
                    }
                    return mParams;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    // each value is a drawable that is encoded as JPEG
                    for (String item : drawableParams.keySet()) {
                        Drawable imgDrawable = drawableParams.get(item);

                        params.put(item, new DataPart("adImage.jpg", getFileDataFromDrawable(Volleying.this.context, imgDrawable), "image/jpeg"));
                    }

                    return params;
                }
            };
            //adding the request to volley
            jsonObjectRequest.setTag(this);
            VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
        }

    }

    /**
     * Logs one SELECT_CONTENT event with item id "0", the error or exception text as the item name
     * and a short label as the content type.
     */
    private void analytics(String itemName,String contentType){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "0");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);



    }
    /**
     * Shows or hides the shared loading dialog; it acts only when the context is an Activity that
     * is not finishing, and otherwise does nothing.
     */
    private void pgbAndbtnVolleying(boolean status) {
        if (context instanceof Activity)
            if (!((Activity) context).isFinishing()) {
                if (status) {

                    // Exceptions thrown while showing are swallowed, so a failed show never breaks
                    // the request; dismiss has no such guard.
                    try {
                        alertDialog.show();

                    } catch (Exception ignored) {

                    }
                } else {
                    alertDialog.dismiss();
                }
            }


    }

    /**
     * Decides whether a reply is a success to forward or a failure to handle locally. A missing
     * "status" key, a body that is not JSON or a missing "message" key all land in the catch and
     * become a "status error" analytics event.
     */
    private void result(int resultCase, String response, String url) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String result;
            if (hasStatus) {
                // getString throws JSONException when "status" is absent, so with hasStatus true
                // every reply must carry it.
                result = jsonObject.getString("status");
            } else
                result = "ok";

            // Replies from this one endpoint are forwarded whatever their status, so the caller
            // sees failures too.
            if (url.equals(context.getString(R.string.webservices) + "skilled_workers/accept_request")) {
                tvResultCase.setText(resultCase + "");
                tvResult.setText(response);
            } else {
                // Success is recognised by length alone: "ok" (2 characters) is forwarded, "error"
                // (5 characters) goes to the local handling below.
                if (result.length() == 2) {
                    tvResultCase.setText(resultCase + "");
                    tvResult.setText(response);

                } else {

                    // Keys are checked in order, so a failure reply with both "credit" and
                    // "logout" only opens the credit dialog.
                    if (jsonObject.has("credit")) {
                        new FinancialControl(context).IncreseCreditDialog();
                    } else if (jsonObject.has("logout")) {
                        // Blanks the stored phone and password in "mypref"; commit writes
                        // synchronously, so the values are cleared before LoginActivity starts.
                        SharedPreferences pref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("phone", "");
                        editor.putString("pass", "");
                        editor.commit();


                        Intent intent = new Intent(context, LoginActivity.class);

                        context.startActivity(intent);


                    } else
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                }
            }
        } catch (JSONException e) {
            analytics(e.toString(),"status error");
            e.printStackTrace();
        }

    }

    /**
     * Forwards every reply unchanged; the boolean is not read, it only makes this signature differ
     * from the url variant.
     */
    private void result(int resultCase, String response, boolean status) {
        tvResultCase.setText(resultCase + "");
        tvResult.setText(response);

    }

    /**
     * Offers a retry: pressing the button writes the case number and "tryAgain" into the text
     * views, and closing the dialog another way writes nothing.
     */
    private void errorDialog(final int resultCase) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage("مشکلی در تبادل اطلاعات وجود دارد");
        dialog.setCancelable(true);
        dialog.setNeutralButton("تلاش مجدد", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tvResultCase.setText(resultCase + "");
                tvResult.setText("tryAgain");
            }
        });

        AlertDialog alertDialog = dialog.create();
        // Shown only on a live Activity: a finished one has no window left to show it on.
        if (context instanceof Activity && !((Activity) context).isFinishing())
            alertDialog.show();
    }

    /**
     * Counts the device as online only when an active network exists and is fully CONNECTED; a
     * network that is still connecting counts as offline and opens the settings dialog.
     */
    private boolean checkNetworkStatus() {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        } else {
            showingDisableDialog();
            return false;
        }
    }

    /**
     * Offers two ways out of the offline state: the positive button opens Wi-Fi settings and the
     * negative one opens data roaming settings.
     */
    private void showingDisableDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage("دسترسی به اینترنت وجود ندارد");
        dialog.setCancelable(true);
        dialog.setPositiveButton("اینترنت وای فای", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));


            }
        });

        dialog.setNegativeButton("اینترنت همراه", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                context.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));


            }
        });
        AlertDialog alertDialog = dialog.create();
        // As with the other dialogs, it is shown only while an Activity context is still live.
        if (context instanceof Activity)
            if (!((Activity) context).isFinishing()) {
                alertDialog.show();
            }
    }

    /**
     * Builds the loading dialog from the dialog_progressbar layout and stores it in alertDialog,
     * replacing any earlier reference.
     */
    private void createDialog() {
        AlertDialog.Builder alertCircleLoadingringBuilder = new AlertDialog.Builder(context);
        // Not cancelable, so the user cannot dismiss the loader by tapping outside or pressing
        // back while a request runs.
        alertCircleLoadingringBuilder.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_progressbar, null);
        alertCircleLoadingringBuilder.setView(view);
        alertDialog = alertCircleLoadingringBuilder.create();
    }

    public void logOutPut(String massage, String tag) {
    }

    // replaces Persian digits with ASCII ones, then re-reads the UTF-8 bytes as ISO-8859-1
    public static String convertToUTF8(String sourceStr) {
        // A null sourceStr throws NullPointerException here. Digits only: "۱۲۳" becomes "123", and
        // other characters are kept.
        String convertedStr = sourceStr.replaceAll("۰", "0");
        convertedStr = convertedStr.replaceAll("۱", "1");
        convertedStr = convertedStr.replaceAll("۲", "2");
        convertedStr = convertedStr.replaceAll("۳", "3");
        convertedStr = convertedStr.replaceAll("۴", "4");
        convertedStr = convertedStr.replaceAll("۵", "5");
        convertedStr = convertedStr.replaceAll("۶", "6");
        convertedStr = convertedStr.replaceAll("۷", "7");
        convertedStr = convertedStr.replaceAll("۸", "8");
        convertedStr = convertedStr.replaceAll("۹", "9");
        String unicode2utf8 = null;
        try {
            // Each UTF-8 byte becomes one ISO-8859-1 character, so "é" (bytes C3 A9) becomes the
            // two characters "Ã©". ASCII text is unchanged, and both charsets are required on
            // every Java platform, so the null return is not reached in practice.
            unicode2utf8 = new String(convertedStr.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return unicode2utf8;
    }

    /*
     * The method is taking a BitmapDrawable as an argument
     * then it will return the byte[] array for its bitmap
     * and we will send this array to the server
     * here we are using JPEG Compression with 70% quality
     * */
    public static byte[] getFileDataFromDrawable(Context context, Drawable drawable) {

        // A drawable that is not a BitmapDrawable throws ClassCastException here.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Loads an image straight into imageView; on failure the view keeps its current image, and the
     * request carries no tag, so cancelAll(this) does not stop it.
     */
    public void imageVolleying(final String url, final ImageView imageView) {

        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // Max width and height of 0 tell Volley not to scale the decoded bitmap down.
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                imageView.setImageBitmap(response);

            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Same single 30-second attempt as the form requests.
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(imageRequest);


    }

    /**
     * Starts an image download and returns whatever the holder contains when this method returns.
     */
    public Bitmap imgVolleying(final String url) {

        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // A one-element array lets the anonymous listener store the bitmap, since captured locals
        // must be effectively final.
        final Bitmap[] bitmap = {null};
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                bitmap[0] = response;

            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(imageRequest);
        return bitmap[0];


    }

}
