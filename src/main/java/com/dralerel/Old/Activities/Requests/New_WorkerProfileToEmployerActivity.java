/*
 * Shows a skilled worker's profile to an employer for one request, and lets the employer reserve
 * that worker or, once paid, dial them. onCreate binds the views and reads the intent extras, then
 * posts to the skillworker_profile endpoint; the response listener fills each view from the
 * returned "info" object and the top-level "polls" array. The submit button runs submit_action,
 * which either dials the stored mobile number or posts to accept_skillworker; a successful reply
 * flips has_been_paid and restyles the button, so the next tap dials. Both requests first call
 * checkNetworkStatus, which opens the shared progress dialog in alertDialog, and the response and
 * error handlers close it again. Failures open errorDialog, whose retry button reruns whichever
 * call failed, and onResume sends a follow-up after a call recorded through ManageAftrerCall.
 */
package com.dralerel.Old.Activities.Requests;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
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
import com.dralerel.New.Utilities.FinancialControl;
import com.dralerel.New.Utilities.ShowImage;
import com.dralerel.Old.Adapters.ShowPoolAdapterInProfile;
import com.dralerel.Old.Models.PollOptionModel;
import com.dralerel.Old.MyClasses.ManageAftrerCall;
import com.dralerel.Old.MyClasses.UTL;
import com.dralerel.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class New_WorkerProfileToEmployerActivity extends AppCompatActivity {
    /**
     * Supplies the phone and password posted with both requests, and sends the analytics events
     * through SendEvent.
     */
    UTL utl;

    /**
     * Progress dialog built by createDialog each time checkNetworkStatus finds a connection; the
     * response handlers and errorDialog dismiss it, so it must exist before any request is queued.
     */
    AlertDialog alertDialog;

    ImageView imgProfile, img1, img2, img3;
    Button submit_button;
    TextView full_name, tv_Rate, tv_Education, tv_profissons, ProfileForEmpoloyer_tvSex, tv_age,
            tv_message, tv_MinProposePrice, tv_MaxProposePrice, tv_Description,
            tv_anotherUserName, tv_Cities, ProfileForEmpoloyer_tvNationallity, tv_TitleMinProposePrice,
            tv_TitleMaxProposePrice, tv_RecyclerViewMessage, tv_agreedPrice;
    RatingBar ratingBar;
    ImageView Img_Group, Img_material, Img_Repair, Img_meter;
    RecyclerView ratingRv;
    /**
     * Worker's number taken from the profile response; it stays empty until that response arrives,
     * so dialing before then builds "tel:" with no number.
     */
    String end_mobile = "";
    /**
     * Portfolio file names split from the comma-separated "portfolioImages" value; null until a
     * response carries that key, which is why the thumbnail click handlers check it before
     * indexing.
     */
    String[] imageName;

    /**
     * Activity reference for use inside the anonymous response listener, where "this" would be the
     * listener; FinancialControl receives it to show its dialog.
     */
    AppCompatActivity current;
    ManageAftrerCall manageAftrerCall;

    /**
     * Starts from the "has_paid" extra and becomes true after a successful reservation;
     * submit_action uses it to choose between dialing and reserving.
     */
    Boolean has_been_paid = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new__worker_profile_to_employer);

        // Views are bound first because setOnClick and the response handlers use them; init must
        // run before request because getParams reads utl.
        findView();
        init();
        request();
        setOnClick();
        actionbar();
        current = this;

        // Already paid on entry, so the button gets the same call style that the reservation
        // success branch applies. The button background must be a StateListDrawable whose current
        // state is a GradientDrawable, or these casts throw ClassCastException.
        if (has_been_paid) {
            StateListDrawable stateListDrawable = (StateListDrawable) submit_button.getBackground();
            GradientDrawable gradientDrawable = (GradientDrawable) stateListDrawable.getCurrent();

            gradientDrawable.setColor(ContextCompat.getColor(getBaseContext(), R.color.blue1));
            submit_button.setText("تماس با استادکار");
            gradientDrawable.setStroke(3, ContextCompat.getColor(getBaseContext(), R.color.blue1));
            gradientDrawable.mutate();

            // The message text is hidden in the paid state, as in the reservation success branch.
            tv_message.setVisibility(View.GONE);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // A new helper is built on every resume. submit_action stores the "sitiution" flag through
        // setInfo before it opens the dialer, so returning from the dialer sends the after-call
        // request. The cast assumes getInfo maps that key to a Boolean.
        manageAftrerCall = new ManageAftrerCall(this);
        if ((boolean) manageAftrerCall.getInfo().get("sitiution")) {
            manageAftrerCall.requestForAfterCall();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every view used later is bound here; a missing id leaves a field null and the first use of
     * it throws.
     */
    private void findView() {

        imgProfile = (ImageView) findViewById(R.id.newWorkerProfileToEmployerActivity_img_pic);
        full_name = (TextView) findViewById(R.id.newWorkerProfileToEmployerActivity_tvName);
        ProfileForEmpoloyer_tvSex = (TextView) findViewById(R.id.newWorkerProfileToEmployerActivity_tvSex);
        ProfileForEmpoloyer_tvNationallity = (TextView) findViewById(R.id.newWorkerProfileToEmployerActivity_tvNationallity);
        tv_age = (TextView) findViewById(R.id.newWorkerProfileToEmployerActivity_tvAge);
        tv_message = (TextView) findViewById(R.id.newWorkerProfileToEmployerActivity_tvMessage);
        submit_button = (Button) findViewById(R.id.newWorkerProfileToEmployerActivity_btnReserve);
        tv_Rate = (TextView) findViewById(R.id.newWorkerProfileToEmployerActivity_tvRate);
        ratingBar = (RatingBar) findViewById(R.id.newWorkerProfileToEmployerActivity_ratingBar);
        tv_MinProposePrice = (TextView) findViewById(R.id.newWorkerProfileToEmployerActivity_tvMinPrice);
        tv_MaxProposePrice = (TextView) findViewById(R.id.newWorkerProfileToEmployerActivity_tvMaxPrice);
        tv_Description = (TextView) findViewById(R.id.newWorkerProfileToEmployerActivity_tvDescription);
        tv_anotherUserName = (TextView) findViewById(R.id.newWorkerProfileForEmpoloyer_anotherUserName);
        ratingRv = (RecyclerView) findViewById(R.id.newWorkerProfileToEmployerActivity_RatingRecyclerView);
        tv_Education = (TextView) findViewById(R.id.newWorkerProfileToEmployerActivity_tvEducation);
        tv_profissons = (TextView) findViewById(R.id.newWorkerProfileToEmployerActivity_tvProfessions);
        Img_Group = (ImageView) findViewById(R.id.newWorkerProfileToEmployerActivity_imgTransport);
        Img_material = (ImageView) findViewById(R.id.newWorkerProfileToEmployerActivity_imgWithMaterials);
        Img_Repair = (ImageView) findViewById(R.id.newWorkerProfileToEmployerActivity_imgRepair);
        Img_meter = (ImageView) findViewById(R.id.newWorkerProfileToEmployerActivity_imgMetricWork);
        tv_Cities = (TextView) findViewById(R.id.newWorkerProfileToEmployerActivity_tvCities);
        tv_TitleMaxProposePrice = (TextView) findViewById(R.id.newWorkerProfileForEmpoloyer_TitleMaxPrice);
        tv_TitleMinProposePrice = (TextView) findViewById(R.id.newWorkerProfileForEmpoloyer_TitleMinPrice);
        tv_RecyclerViewMessage = (TextView) findViewById(R.id.newWorkerRecyclerViewMessage);
        tv_agreedPrice = (TextView) findViewById(R.id.newWorkerProfileForEmpoloyer_AgreedPrice);
        img1 = (ImageView) findViewById(R.id.newWorkerPofileForEmployerImg1);
        img2 = (ImageView) findViewById(R.id.newWorkerProfileForEmployerImg2);
        img3 = (ImageView) findViewById(R.id.newWorkerProfileForEmployerImg3);

    }


    /**
     * Replaces the action bar with a custom layout and then finds its title and back views. Those
     * views only exist after setCustomView, so the order of these calls matters.
     */
    private void actionbar() {

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        TextView tvTitle = (TextView) findViewById(R.id.actionbar_tvTitle);
        tvTitle.setText("نمایش جزئیات پروژه");

        TextView back = (TextView) findViewById(R.id.actionbar_tvBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Requires the starting intent to carry extras; getExtras() returning null would throw here. A
     * missing "has_paid" reads as false, and "expert_id" and "request" are read later by the
     * params and by setInfo.
     */
    public void init() {

        utl = new UTL(getBaseContext());

        has_been_paid = getIntent().getExtras().getBoolean("has_paid");

    }


    /**
     * Loads the profile once; it returns without a request when offline, leaving the offline
     * dialog shown by checkNetworkStatus.
     */
    private void request() {

        if (!checkNetworkStatus()) return;
        RequestQueue requestQueue = VolleySingleton.getInstance(getBaseContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                getString(R.string.fullsite) + "webservice/employers/skillworker_profile",
                new Response.Listener<String>() {

                    JSONObject json;
                    JSONObject jsonObject = null;

                    @Override
                    public void onResponse(String response) {

                        // Dismissed before parsing so the spinner closes on every outcome,
                        // including a body that is not JSON.
                        alertDialog.dismiss();
                        Log.e("*/Worker_profile", "" + response);
                        try {
                            jsonObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not JSON opens the retry dialog with onStart true, so
                            // retry reruns request().
                            errorDialog(true);
                            return;
                        }

                        try {

                            // get returns an Object; the comparison matches only when "status"
                            // holds the string "ok".
                            if (jsonObject.get("status").equals("ok")) {

                                json = jsonObject.getJSONObject("info");

                                if (testJsonValue(json, "mobile")) {
                                    end_mobile = json.getString("mobile");
                                }


                                if (testJsonValue(json, "image")) {
                                    Picasso.with(getBaseContext())
                                            .load(getString(R.string.fullsite) + "images/users/" + json.get("image"))
                                            .into(imgProfile);
                                }

                                // Thumbnails are loaded by index modulo three, so more than three
                                // names reuse slots. For example, with five names, index 3 loads
                                // into img1 and index 4 into img2, and each later load replaces
                                // the earlier one.
                                if (testJsonValue(json, "portfolioImages")) {

                                    String portfolioImages = json.optString("portfolioImages");

                                    imageName = portfolioImages.split(",");

                                    ImageView[] images = new ImageView[]{img1, img2, img3};

                                    for (int i = 0; i < imageName.length; i++) {

                                        Picasso.with(getBaseContext()).load(getString(R.string.fullsite) + "/images/skilledworkers_portfolio/" + imageName[i])
                                                .into(images[i % 3]);
                                    }

                                }


                                // The name is set on one view and appended to another, so that
                                // view keeps its layout text as a prefix, and a second successful
                                // request would append the name again.
                                if (testJsonValue(json, "fullname")) {

                                    full_name.setText(json.getString("fullname"));
                                    tv_anotherUserName.append(json.getString("fullname"));
                                }

                                if (testJsonValue(json, "agreed_price")) {
                                    // The min/max prices are shown only when agreed_price is not
                                    // "1" and at least one propose price exists; a missing one
                                    // gets a placeholder text. Otherwise the agreed-price label
                                    // replaces both prices and their titles. When agreed_price
                                    // itself is absent, none of these views change.
                                    if (!json.getString("agreed_price").equals("1") && (testJsonValue(json, "expert_max_propose_price") || testJsonValue(json, "expert_min_propose_price"))) {
                                        if (testJsonValue(json, "expert_max_propose_price")) {
                                            tv_MaxProposePrice.setText(json.getString("expert_max_propose_price"));

                                        } else
                                            tv_MaxProposePrice.setText("ندارد");

                                        if (testJsonValue(json, "expert_min_propose_price")) {
                                            tv_MinProposePrice.setText(json.getString("expert_min_propose_price"));
                                        } else {
                                            tv_MinProposePrice.setText("ندارد+");
                                        }
                                    } else {
                                        tv_agreedPrice.setVisibility(View.VISIBLE);
                                        tv_MaxProposePrice.setVisibility(View.GONE);
                                        tv_MinProposePrice.setVisibility(View.GONE);
                                        tv_TitleMinProposePrice.setVisibility(View.GONE);
                                        tv_TitleMaxProposePrice.setVisibility(View.GONE);
                                    }
                                }

                                if (testJsonValue(json, "expert_description"))
                                    tv_Description.setText(json.getString("expert_description"));

                                else
                                    tv_Description.setText("ندارد");
                                // Only the codes "1" and "2" set a label; any other value leaves
                                // the layout text unchanged.
                                if (testJsonValue(json, "gender")) {
                                    if (json.getString("gender").equals("1"))
                                        ProfileForEmpoloyer_tvSex.setText("مرد");
                                    else if (json.getString("gender").equals("2"))
                                        ProfileForEmpoloyer_tvSex.setText("زنٰٰ");
                                }
                                if (testJsonValue(json, "nationality"))
                                    ProfileForEmpoloyer_tvNationallity.setText(json.getString("nationality"));
                                if (testJsonValue(json, "education"))
                                    tv_Education.setText(json.getString("education"));
                                if (testJsonValue(json, "age"))
                                    tv_age.setText(json.getString("age"));
                                // "description" is read from the top-level object, not from
                                // "info", unlike the other profile fields.
                                if (testJsonValue(jsonObject, "description")) {
                                    tv_message.setText(jsonObject.getString("description"));
                                }
                                if (testJsonValue(json, "cities_work_interested"))
                                    tv_Cities.setText(json.getString("cities_work_interested"));
                                // For example, "3-Painter,7-Tiler,x" becomes "Painter , Tiler , ":
                                // the item without a dash is dropped, and the trailing separator
                                // is kept.
                                if (testJsonValue(json, "skills")) {
                                    if (!json.getString("skills").equals("")) {
                                        String[] skills = json.getString("skills").split(",");
                                        String str = "";
                                        // each skill is "id-title"; only the title is shown
                                        for (int i = 0; i < skills.length; i++) {
                                            if (skills[i].split("-").length > 1) {
                                                str += skills[i].split("-")[1] + " , ";
                                            }
                                        }
                                        tv_profissons.setText(str);
                                    } else {
                                        tv_profissons.setText("");
                                    }

                                }
                                // Each interest flag shows the tick drawable only when its value
                                // parses to 1; any other value keeps the image from the layout.
                                // getInt throws JSONException on text that is not numeric.
                                if (testJsonValue(json, "repairswork_interested"))
                                    if (json.getInt("repairswork_interested") == 1)
                                        Img_Repair.setImageDrawable(getResources().getDrawable(R.drawable.thick));
                                if (testJsonValue(json, "materialworks_interested"))
                                    if (json.getInt("materialworks_interested") == 1)
                                        Img_material.setImageDrawable(getResources().getDrawable(R.drawable.thick));

                                if (testJsonValue(json, "meter_word_interested"))
                                    if (json.getInt("meter_word_interested") == 1)
                                        Img_meter.setImageDrawable(getResources().getDrawable(R.drawable.thick));

                                // The rating needs both total_rate and fullname; without either,
                                // the bar is hidden and a placeholder is shown. total_rate must be
                                // numeric text for parseFloat.
                                if (testJsonValue(json, "total_rate") && testJsonValue(json, "fullname")) {
                                    tv_Rate.setText("امتیاز " + json.getString("fullname") + " " + json.getString("total_rate") + " از 5");
                                    ratingBar.setRating(Float.parseFloat(json.getString("total_rate")));
                                } else {

                                    tv_Rate.setText("نظرسنجی نشده");
                                    ratingBar.setVisibility(View.GONE);
                                }

                                if (testJsonValue(json, "has_group"))
                                    if (json.getInt("has_group") == 1)
                                        Img_Group.setImageDrawable(getResources().getDrawable(R.drawable.thick));
                                // Each poll object must have rate_id, rate_title and rate_value,
                                // or getString/getLong throws and the rest of the list is skipped.
                                // A non-empty list goes into a horizontal RecyclerView scrolled to
                                // its last item; an empty array shows the message view instead.
                                if (testJsonValue(jsonObject, "polls")) {

                                    JSONArray polls = jsonObject.getJSONArray("polls");
                                    ArrayList<PollOptionModel> _list = new ArrayList<>();


                                    if (polls.length() > 0) {

                                        for (int i = 0; i < polls.length(); i++) {
                                            _list.add(new PollOptionModel(polls.getJSONObject(i).getString("rate_id"),
                                                    polls.getJSONObject(i).getString("rate_title"),
                                                    polls.getJSONObject(i).getLong("rate_value")));

                                        }
                                        ratingRv.setLayoutManager(new LinearLayoutManager(getBaseContext(), LinearLayoutManager.HORIZONTAL, false));
                                        ShowPoolAdapterInProfile adapter = new ShowPoolAdapterInProfile(_list);
                                        ratingRv.setAdapter(adapter);
                                        ratingRv.scrollToPosition(_list.size() - 1);
                                    } else {
                                        tv_RecyclerViewMessage.setVisibility(View.VISIBLE);
                                        ratingRv.setVisibility(View.GONE);
                                    }

                                }
                            } else if (jsonObject.get("status").equals("error"))
                                Toast.makeText(getBaseContext(), jsonObject.get("message") + "", Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            // A JSONException while filling leaves the views filled up to the
                            // failing field, and no retry dialog is shown in this case.
                            e.printStackTrace();
                            Log.d("ggggg","gerkhjetphj");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or timeout opens the retry dialog that reruns request().
                VolleyLog.d("volley", "Error: " + error.getMessage());
                error.printStackTrace();

                errorDialog(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("mobile", utl.getPhone());
                params.put("password", utl.getPass());
                params.put("skillworker", getIntent().getExtras().getString("expert_id"));
                params.put("request_id", getIntent().getExtras().getString("request"));

                return params;

            }
        };
        // Timeout of 30000 ms with zero retries, so each tap makes one attempt; further attempts
        // go only through errorDialog.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }


    /**
     * Attaches the button and the three thumbnail handlers; it must run after findView.
     */
    public void setOnClick() {
        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                submit_action();

            }
        });

        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each thumbnail opens a ShowImage dialog with the full URL for its own index. The
                // length check makes a tap do nothing before the profile loads, or when fewer
                // images exist than the slot's position.
                if (imageName != null && imageName.length > 0) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    ShowImage showImage = new ShowImage();
                    Bundle bundle = new Bundle();
                    bundle.putString("urlImage", getString(R.string.fullsite) + "images/skilledworkers_portfolio/" + imageName[0]);
                    showImage.setArguments(bundle);
                    showImage.show(fragmentManager, "ShowImage");
                }

            }
        });
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (imageName != null && imageName.length > 1) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    ShowImage showImage = new ShowImage();
                    Bundle bundle = new Bundle();
                    bundle.putString("urlImage", getString(R.string.fullsite) + "images/skilledworkers_portfolio/" + imageName[1]);
                    showImage.setArguments(bundle);
                    showImage.show(fragmentManager, "ShowImage");
                }


            }
        });
        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (imageName != null && imageName.length > 2) {

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    ShowImage showImage = new ShowImage();
                    Bundle bundle = new Bundle();
                    bundle.putString("urlImage", getString(R.string.fullsite) + "images/skilledworkers_portfolio/" + imageName[2]);
                    showImage.setArguments(bundle);
                    showImage.show(fragmentManager, "ShowImage");
                }
            }
        });

    }


    /**
     * Has two modes: paid dials the worker, and unpaid posts a reservation. A successful
     * reservation switches to paid without restarting the activity.
     */
    private void submit_action() {

        if (has_been_paid) {

            Bundle myBundle = new Bundle();
            myBundle.putString("mobileNumber", end_mobile);
            // Logs the call event with the number, then builds an ACTION_DIAL intent, which opens
            // the dialer with the number filled in but does not place the call.
            utl.SendEvent("SkillWorkerCall", myBundle);

            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + end_mobile));
            // The after-call flag and the request and expert ids are stored before the dialer
            // starts, so onResume finds them when the user comes back.
            new ManageAftrerCall(this).setInfo(ManageAftrerCall.ShKeys.SKILLWORKER_KEY,
                    true,
                    getIntent().getExtras().getString("request"),
                    getIntent().getExtras().getString("expert_id"));

            startActivity(intent);

        } else {

            // The button is disabled while the reservation is pending so repeated taps cannot
            // queue duplicates; both the response handler and the error handler enable it again.
            if (!checkNetworkStatus()) return;
            submit_button.setEnabled(false);
            RequestQueue requestQueue = VolleySingleton.getInstance(getBaseContext()).getRequestQueue();
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    getString(R.string.fullsite) + "webservice/employers/accept_skillworker",
                    new Response.Listener<String>() {

                        JSONObject json;
                        JSONObject jsonObject = null;

                        @Override
                        public void onResponse(String response) {

                            alertDialog.dismiss();
                            submit_button.setEnabled(true);
                            Log.e("*/engineer_profile", "" + response);
                            try {
                                jsonObject = new JSONObject(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // onStart false makes the retry button rerun submit_action, not
                                // the profile load.
                                errorDialog(false);
                                return;
                            }

                            try {

                                if (jsonObject.get("status").equals("ok")) {

                                    Bundle myBundle2 = new Bundle();
                                    myBundle2.putString("Situation", "ReservedSucced");
                                    utl.SendEvent("SkillWorkerReserved", myBundle2);


                                    Toast.makeText(getBaseContext(), "نیروی مورد نظر شما با موفقیت رزرو شد", Toast.LENGTH_LONG).show();


                                    // Marking paid and restyling here means the next tap takes the
                                    // dial branch.
                                    has_been_paid = true;
                                    StateListDrawable stateListDrawable = (StateListDrawable) submit_button.getBackground();
                                    GradientDrawable gradientDrawable = (GradientDrawable) stateListDrawable.getCurrent();

                                    gradientDrawable.setColor(ContextCompat.getColor(getBaseContext(), R.color.blue1));
                                    submit_button.setText("تماس با استادکار");
                                    gradientDrawable.setStroke(3, ContextCompat.getColor(getBaseContext(), R.color.blue1));
                                    gradientDrawable.mutate();

                                    tv_message.setVisibility(View.GONE);


                                } else if (jsonObject.get("status").equals("error")) {

                                    // A "credit" key marks the insufficient-credit case, which
                                    // logs that event and opens FinancialControl's credit dialog;
                                    // any other error is logged as "Problem". The server message
                                    // is shown as a toast in both cases.
                                    if (jsonObject.has("credit")) {

                                        Bundle myBundle = new Bundle();
                                        myBundle.putString("Situation", "NotEnoughCredit");
                                        utl.SendEvent("SkillWorkerReserved", myBundle);
                                        new FinancialControl(current).IncreseCreditDialog();

                                    } else {
                                        Bundle myBundle = new Bundle();
                                        myBundle.putString("Situation", "Problem");
                                        utl.SendEvent("SkillWorkerReserved", myBundle);
                                    }

                                    Toast.makeText(getBaseContext(), jsonObject.get("message") + "", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A malformed reply with valid JSON shows nothing to the user; the
                                // button was already enabled above.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    submit_button.setEnabled(true);
                    VolleyLog.d("volley", "Error: " + error.getMessage());
                    error.printStackTrace();
                    errorDialog(false);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    // Same credentials as the profile request, but the request id goes under the
                    // key "request".
                    Map<String, String> params = new HashMap<>();
                    params.put("mobile", utl.getPhone());
                    params.put("password", utl.getPass());
                    params.put("skillworker", getIntent().getExtras().getString("expert_id"));
                    params.put("request", getIntent().getExtras().getString("request"));

                    return params;

                }
            };


            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);

        }

    }


    /**
     * onStart picks what the retry button reruns: true reruns request() and false reruns
     * submit_action(). Either call checks the network again and so opens a new progress dialog.
     */
    private void errorDialog(final Boolean onStart) {

        // Dismissed again in case the caller has not done so; this relies on alertDialog having
        // been created by an earlier checkNetworkStatus.
        alertDialog.dismiss();

        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setMessage("مشکلی در تبادل اطلاعات وجود دارد");
        d.setCancelable(true);
        d.setNeutralButton("تلاش مجدد", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (onStart)
                    request();
                else
                    submit_action();


            }
        });

        d.create().show();
    }


    /**
     * Has a side effect: when connected it opens the progress dialog, so callers call it exactly
     * once, right before queueing their request. When offline it opens the settings dialog and
     * returns false.
     */
    private boolean checkNetworkStatus() {

        ConnectivityManager manager = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        if (network != null && network.getState() == NetworkInfo.State.CONNECTED) {
            createDialog();
            return true;
        } else {
            showingDisableDialog();
            return false;
        }
    }


    /**
     * Offers two buttons, one for the Wi‑Fi settings screen and one for the data roaming settings
     * screen; cancelling the dialog leaves the activity as it is with no request sent.
     */
    private void showingDisableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("دسترسی به اینترنت وجود ندارد");
        builder.setCancelable(true);
        builder.setPositiveButton("اینترنت وای فای",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        New_WorkerProfileToEmployerActivity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                });
        builder.setNegativeButton("اینترنت همراه",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        New_WorkerProfileToEmployerActivity.this.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
                    }
                });

        builder.create().show();
    }


    /**
     * Built as not cancelable, so only the dismiss calls in the handlers can close it; each call
     * replaces the alertDialog reference with a new dialog.
     */
    private void createDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        dialog.setView(((LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_progressbar, null));
        alertDialog = dialog.create();
        alertDialog.show();


    }

    /**
     * Returns true only when the key exists and its string form is not "null". A JSON null reads
     * as "null" through getString, so {"age":null} gives false, as does the literal string "null",
     * while {"age":""} gives true.
     */
    public boolean testJsonValue(JSONObject json, String key) throws JSONException {

        if (json.has(key)) {
            if (json.getString(key).equals("null")) {
                Log.d("JSON EROOR", key + " Is Null");
                return false;
            }
        } else {
            Log.d("JSON EROOR", key + " dose not exist in JSONOBJECT");
            return false;
        }

        return true;

    }


}
