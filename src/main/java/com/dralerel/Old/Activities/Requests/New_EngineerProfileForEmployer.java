/*
 * Shows an engineer's profile to an employer for one request and lets the employer reserve that
 * engineer and then call them. onCreate wires the views and reads the has_paid, engineer_id and
 * request_id extras. It then posts to the engineer_profile web service, and the reply fills the
 * text, photos, price range and ratings. The main button posts to accept_skillworker until
 * has_been_paid turns true; after that it dials end_mobile and records the call through
 * ManageAftrerCall, which onResume reads. Both requests first pass checkNetworkStatus, which opens
 * the progress dialog kept in alertDialog; every response handler and errorDialog dismiss that
 * dialog, and errorDialog's retry button reruns whichever request failed.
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

public class New_EngineerProfileForEmployer extends AppCompatActivity {




    TextView full_name,ProfileForEmpoloyer_tvSex,ProfileForEmpoloyer_tvNationallity,tv_age,tv_Education,tv_Rate,tv_engRate,tv_engQuatos;
    TextView tv_message,tv_MinProposePrice,tv_MaxProposePrice,tv_Description,tv_license,tv_engCertificateNum,tv_engActivity,tv_titlePriceMessage,tv_anotherUserName,tv_agreedPrice;
    TextView titleEngQuatos,titleEngRate;
    TextView tv_RecyclerViewMessage,tv_TitleMinProposePrice,tv_TitleMaxProposePrice;
    RatingBar ratingBar;
    Button submit_button;
    ImageView  Img_engCertificate,imgProfile,img1,img2,img3;
    RecyclerView ratingRv;
    /**
     * Holds this activity so anonymous listeners, where this means the listener, can hand the
     * activity to FinancialControl. It is set at the end of onCreate, and Volley only delivers
     * replies after onCreate has returned.
     */
    AppCompatActivity current;

    /**
     * Progress dialog made by createDialog. The response handlers and errorDialog dismiss it, so
     * it must be set before any request is queued, and checkNetworkStatus does that. The dialog
     * built inside errorDialog is a local variable and does not replace this field.
     */
    AlertDialog alertDialog;
    UTL utl;
    /**
     * Engineer's phone number taken from the profile reply and dialed by submit_action. It stays
     * empty until a reply supplies mobile.
     */
    String end_mobile="";
    /**
     * Photo file names from the profile reply. It is null until a photo value arrives, so the
     * three image click handlers check it and its length before indexing.
     */
    String[] imageName;
    ManageAftrerCall manageAftrerCall;

    /**
     * True once the employer has reserved this engineer, either from the has_paid extra or after a
     * successful accept_skillworker reply. It switches the main button from reserving to dialing.
     */
    Boolean has_been_paid=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new__engineer_profile_for_employer);
        findView();
        // init must run before the has_been_paid check below, because it sets the flag from the
        // launching Intent.
        init();
        request();
        setOnClick();
        actionbar();
        current=this;
        // The employer has already paid on entry, so the button gets the same restyle that a
        // successful reservation applies in submit_action. The casts require the button background
        // to be a StateListDrawable whose current state is a GradientDrawable; otherwise they
        // throw ClassCastException.
        if(has_been_paid) {
            StateListDrawable shape = (StateListDrawable) submit_button.getBackground();
            GradientDrawable checkedDrawable = (GradientDrawable) shape.getCurrent();
            checkedDrawable.setColor(ContextCompat.getColor(getBaseContext(), R.color.blue1));
            submit_button.setText("تماس با مهندس");
            checkedDrawable.setStroke(3, ContextCompat.getColor(getBaseContext(), R.color.blue1));
            checkedDrawable.mutate();
            tv_message.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up every view once. All later methods use these fields, so this must run right after
     * setContentView.
     */
    private void findView() {
        imgProfile = (ImageView) findViewById(R.id.newEngineerProfileForEmpoloyer_img_profile);
        full_name = (TextView) findViewById(R.id.newEngineerProfileForEmpoloyer_tvName);
        ProfileForEmpoloyer_tvSex = (TextView) findViewById(R.id.newEngineerProfileForEmpoloyer_tvSex);
        ProfileForEmpoloyer_tvNationallity = (TextView) findViewById(R.id.newEngineerProfileForEmpoloyer_tvNationallity);
        tv_age = (TextView) findViewById(R.id.newEngineerProfileForEmpoloyer_tvAge);
        tv_message = (TextView) findViewById(R.id.newEngineerProfileForEmpoloyer_tvMessage);
        submit_button = (Button) findViewById(R.id.newEngineerProfileForEmpoloyer_btnReserve);
        tv_Rate=(TextView)findViewById(R.id.newEngineerProfileForEmpoloyer_tvRate);
        ratingBar=(RatingBar)findViewById(R.id.newEngineerProfileForEmpoloyer_ratingBar);
        tv_MinProposePrice=(TextView)findViewById(R.id.newEngineerProfileForEmpoloyer_tvMinPrice);
        tv_MaxProposePrice=(TextView)findViewById(R.id.newEngineerProfileForEmpoloyer_tvMaxPrice);
        tv_Description = (TextView) findViewById(R.id.newEngineerProfileForEmpoloyer_tvDescription);
        tv_anotherUserName=(TextView)findViewById(R.id.newEngineerProfileForEmpoloyer_anotherUserName);
        ratingRv = (RecyclerView) findViewById(R.id.newEngineerProfileForEmpoloyer_RatingRecyclerView);
        tv_Education = (TextView) findViewById(R.id.newEngineerProfileForEmpoloyer_tvEducation);
        tv_license = (TextView) findViewById(R.id.newEngineerProfileForEmpoloyer_tvLicence);
        Img_engCertificate = (ImageView) findViewById(R.id.newEngineerProfileForEmployerActivity_engCertifcate);
        tv_engRate = (TextView) findViewById(R.id.newEngineerProfileForEmpoloyer_engRate);
        tv_engQuatos = (TextView) findViewById(R.id.newEngineerProfileForEmpoloyer_engQutos);
        tv_engCertificateNum = (TextView) findViewById(R.id.newEngineerProfileForEmpoloyer_engCertificateNum);
        tv_engActivity = (TextView) findViewById(R.id.newEngineerProfileForEmpoloyer_engActivity);
        titleEngQuatos = (TextView) findViewById(R.id.newEngineerProfileForEmpoloyer_titleEngQuatos);
        titleEngRate = (TextView) findViewById(R.id.newEngineerProfileForEmpoloyer_titleEngRate);
        tv_titlePriceMessage = (TextView) findViewById(R.id.newEngineerProfileForEmpoloyer_PriceMessage);
        tv_agreedPrice = (TextView) findViewById(R.id.newEngineerProfileForEmpoloyer_AgreedPrice);
        tv_TitleMaxProposePrice = (TextView) findViewById(R.id.newEngineerProfileForEmpoloyer_TitleMaxPrice);
        tv_TitleMinProposePrice = (TextView) findViewById(R.id.newEngineerProfileForEmpoloyer_TitleMinPrice);
        tv_RecyclerViewMessage = (TextView) findViewById(R.id.newEngineerRecyclerViewMessage);


        img1 = (ImageView) findViewById(R.id.newEngineerProfileForEmployerImg1);
        img2 = (ImageView) findViewById(R.id.newEngineerProfileForEmployerImg2);
        img3 = (ImageView) findViewById(R.id.newEngineerProfileForEmployerImg3);
    }
    @Override
    protected void onResume() {
        super.onResume();
        manageAftrerCall=new ManageAftrerCall(this);
        if((Boolean)manageAftrerCall.getInfo().get("sitiution")){
            manageAftrerCall.requestForAfterCall();
        }
    }
    private void actionbar() {
        // Swaps the action bar for a custom layout. The title and back views are found through the
        // activity only after setCustomView, and tapping the back view closes the activity.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        ((TextView)findViewById(R.id.actionbar_tvTitle)).setText("جزئیات پروژه");
        ((TextView)findViewById(R.id.actionbar_tvBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    public void init(){
        utl=new UTL(getBaseContext());
        // The launching Intent must carry extras: has_paid here, and engineer_id and request_id,
        // which both requests and submit_action read later. getExtras would be null without them.
        // A missing has_paid reads as false.
        has_been_paid=getIntent().getExtras().getBoolean("has_paid");

    }
    /**
     * Loads the profile. When offline it returns at once, after checkNetworkStatus has shown the
     * settings dialog. Otherwise that check has already opened the progress dialog that the
     * listeners below dismiss.
     */
    private void request() {
        if (!checkNetworkStatus()) {
            return;
        }
        RequestQueue queue = VolleySingleton.getInstance(getBaseContext()).getRequestQueue();
        final String url = getString(R.string.fullsite) + "webservice/employers/engineer_profile";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                    // The progress dialog is dismissed first, so every outcome, a parse failure
                    // included, leaves the screen usable.
                    alertDialog.dismiss();
                    JSONObject result = null;
                    try {
                        result = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not valid JSON is handled like a network failure:
                        // errorDialog(true) offers to rerun this profile request.
                        errorDialog(true);
                        return;
                    }
                    try {

                        // Only status ok fills the views. Status error shows the server's message
                        // as a toast, and any other status leaves the views as they are.
                        if (result.get("status").equals("ok")) {
                            JSONObject json = result.getJSONObject("info");

                            // Stored for the dial action; if the reply has no mobile, end_mobile
                            // keeps its empty value.
                            if(testJsonValue(json,"mobile"))
                                end_mobile=json.getString("mobile");

                            if(testJsonValue(json, "image")){
                                // The profile image URL is the site root plus images/users/ plus
                                // the file name from the reply.
                                Picasso.with(getBaseContext())
                                        .load(getString(R.string.fullsite)+"images/users/"+json.get("image"))
                                        .into(imgProfile);
                            }

                            if(testJsonValue(json, "photo")) {
                                // The photo value is a comma-separated list filled into img1, img2
                                // and img3 in order. For example, "a.jpg,b.jpg" loads into img1
                                // and img2 and leaves img3 empty; names past the third are not shown.
                                imageName = json.optString("photo").split(",");
                                ImageView[] imageView = {img1, img2, img3};
                                for (int i = 0; i < imageName.length && i < imageView.length; i++) {
                                    Picasso.with(getBaseContext())
                                            .load(getString(R.string.fullsite) + "/images/engineer/" + imageName[i])
                                            .into(imageView[i]);
                                }
                            }

                            // The name also builds the price title, and it is appended to the
                            // current text of tv_anotherUserName rather than replacing it.
                            if(testJsonValue(json, "fullname")){
                                full_name.setText(json.getString("fullname"));
                                tv_titlePriceMessage.setText(" قیمت پیشنهادی " + json.getString("fullname") + " به پروژه شما : ");
                                tv_anotherUserName.append(json.getString("fullname"));
                            }

                            if(testJsonValue(json, "agreed_price")) {
                                // The range views are hidden in favor of the agreed-price label
                                // when agreed_price is "1", or when neither propose price is
                                // present. For example, agreed_price "0" with max "500" and no min
                                // shows 500 for max and the fallback text for min. When
                                // agreed_price itself is absent, none of these views change.
                                if (json.getString("agreed_price").equals("1")
                                        || (!testJsonValue(json, "expert_max_propose_price")
                                                && !testJsonValue(json,"expert_min_propose_price")))
                                    {
                                    tv_agreedPrice.setVisibility(View.VISIBLE);
                                    tv_MaxProposePrice.setVisibility(View.GONE);
                                    tv_MinProposePrice.setVisibility(View.GONE);
                                    tv_TitleMinProposePrice.setVisibility(View.GONE);
                                    tv_TitleMaxProposePrice.setVisibility(View.GONE);
                                } else {
                                    if(testJsonValue(json, "expert_max_propose_price")) {
                                        tv_MaxProposePrice.setText(json.getString("expert_max_propose_price"));
                                    }
                                    else
                                        tv_MaxProposePrice.setText("ندارد");

                                    if(testJsonValue(json, "expert_min_propose_price"))
                                        tv_MinProposePrice.setText(json.getString("expert_min_propose_price"));
                                    else
                                        tv_MinProposePrice.setText("ندارد+");
                                }
                            }
                            if(testJsonValue(json, "expert_description"))
                                tv_Description.setText(json.getString("expert_description"));
                            else
                                tv_Description.setText("ندارد");
                            // Gender codes "1" and "2" map to two fixed labels. Any other value
                            // leaves the view's layout text.
                            if(testJsonValue(json, "gender")) {
                                if (json.getString("gender").equals("1"))
                                    ProfileForEmpoloyer_tvSex.setText("مرد");
                                else if (json.getString("gender").equals("2"))
                                    ProfileForEmpoloyer_tvSex.setText("\u0632\u0646\u0670\u0670");
                            }
                            if(testJsonValue(json, "nationality"))
                                ProfileForEmpoloyer_tvNationallity.setText(json.getString("nationality"));
                            if(testJsonValue(json, "education"))
                                tv_Education.setText(json.getString("education"));
                            if(testJsonValue(json, "age"))
                                tv_age.setText(json.getString("age"));


                            // educations is a comma-separated list. Each entry is split on & and
                            // its first four parts build one line: parts 0 and 1 joined by a
                            // space, then the numbers in parts 2 and 3, each followed by a fixed
                            // label. For example, "a&b&3&2,c&d&5&1" gives two lines. Each entry
                            // needs at least four parts, or the indexing throws
                            // ArrayIndexOutOfBoundsException.
                            if(testJsonValue(json,"educations")){
                                String[] educations = json.getString("educations").split(",");
                                String education="";
                                for(int i = 0;i < educations.length;i++){
                                    String[] edu = educations[i].split("&");
                                    education += (edu[0]+" "+ edu[1]+" - "+edu[2]+" سال سابقه کار - "+edu[3]+" سال بیمه\n");
                                }
                                tv_license.setText(education);
                            }


                            // has_case is compared as the string "true". True selects the tick
                            // image and fills rate, supervise and polls; anything else selects the
                            // cross image and hides the rate and quota views. The certificate
                            // number and activity type are filled in both cases.
                            if(testJsonValue(json,"has_case")) {

                                if (json.getString("has_case").equals("true")) {
                                    Img_engCertificate.setImageDrawable(getResources().getDrawable(R.drawable.thick));
                                    if (testJsonValue(json, "engineering_rate"))
                                        tv_engRate.setText(json.getString("engineering_rate"));
                                    if (testJsonValue(json, "supervise")) {
                                        // An empty supervise value shows a dotted placeholder.
                                        // Otherwise each comma entry "x&y" becomes "y - x"
                                        // followed by an area label, all on one line, so
                                        // "10&A,20&B" gives "A - 10" then "B - 20". Each entry
                                        // needs at least two parts.
                                        if (json.getString("supervise").equals(""))
                                            tv_engQuatos.setText("...........");
                                        else {
                                            String[] supervises = json.getString("supervise").split(",");
                                            String supervise = "";
                                            for (int i = 0; i < supervises.length; i++) {
                                                String[] mter = supervises[i].split("&");
                                                supervise += mter[1] + " - " + mter[0] + "   متر مربع   ";
                                            }
                                            tv_engQuatos.setText(supervise);
                                        }
                                    }


                                    // polls is read from the top-level result, not from info, and
                                    // only when has_case is true. Each item needs rate_id,
                                    // rate_title and a numeric rate_value. If one is missing, the
                                    // JSONException skips all the views that are still unfilled.
                                    if (testJsonValue(result, "polls")) {
                                        JSONArray info = result.getJSONArray("polls");
                                        ArrayList<PollOptionModel> pollOptionArray = new ArrayList<>();
                                        if (info.length() > 0) {
                                            for (int i = 0; i < info.length(); i++) {

                                                PollOptionModel pollOptionModel = new PollOptionModel(
                                                        info.getJSONObject(i).getString("rate_id"),
                                                        info.getJSONObject(i).getString("rate_title"),
                                                        info.getJSONObject(i).getLong("rate_value"));
                                                pollOptionArray.add(pollOptionModel);
                                            }
                                            // Shows the options in a horizontal list that starts
                                            // scrolled to the last option.
                                            ratingRv.setLayoutManager(new LinearLayoutManager(getBaseContext(), LinearLayoutManager.HORIZONTAL, false));
                                            ShowPoolAdapterInProfile showPoolAdapterInProfile = new ShowPoolAdapterInProfile(pollOptionArray);
                                            ratingRv.setAdapter(showPoolAdapterInProfile);
                                            ratingRv.scrollToPosition(pollOptionArray.size() - 1);
                                        }
                                        else {
                                            // An empty polls array swaps the list for the
                                            // empty-list message.
                                            tv_RecyclerViewMessage.setVisibility(View.VISIBLE);
                                            ratingRv.setVisibility(View.GONE);
                                        }
                                    }

                                }
                                else {
                                    Img_engCertificate.setImageDrawable(getResources().getDrawable(R.drawable.cross));
                                    titleEngRate.setVisibility(View.GONE);
                                    tv_engRate.setVisibility(View.GONE);
                                    titleEngQuatos.setVisibility(View.GONE);
                                    tv_engQuatos.setVisibility(View.GONE);
                                }
                                if(testJsonValue(json,"eng_certificate"))
                                    tv_engCertificateNum.setText(json.getString("eng_certificate"));
                                if(testJsonValue(json,"eng_performance_type"))
                                    tv_engActivity.setText(json.getString("eng_performance_type"));
                            }
                            // description also comes from the top level. It fills the message
                            // view, which is hidden once the engineer has been paid for.
                            if(testJsonValue(result,"description"))
                                tv_message.setText(result.getString("description"));
                            // The score line needs both total_rate and fullname, and it joins the
                            // name and the score with no space between them. total_rate must parse
                            // as a float for the rating bar.
                            if(testJsonValue(json,"total_rate") && testJsonValue(json,"fullname")){
                                tv_Rate.setText("امتیاز  " + json.getString("fullname") + json.getString("total_rate") + " از 5");
                                ratingBar.setRating(Float.parseFloat(json.getString("total_rate")));
                            }else{
                                tv_Rate.setText("نظرسنجی نشده");
                                ratingBar.setVisibility(View.GONE);
                            }
                        }

                        else if (result.get("status").equals("error"))
                            Toast.makeText(getBaseContext(), result.get("message")+"", Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        // A JSONException stops filling at that point. Views already set keep
                        // their values, and no error dialog is shown.
                        e.printStackTrace();
                        Log.d("ggggg","gerkhjetphj");

                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors, timeouts included, offer to rerun this profile
                // request.
                VolleyLog.d("volley", "Error: " + error.getMessage());error.printStackTrace();
                errorDialog(true);

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", utl.getPhone());
                params.put("password", utl.getPass());

                params.put("engineer_id", getIntent().getExtras().getString("engineer_id"));
                params.put("request_id", getIntent().getExtras().getString("request_id"));
                // Logs every parameter except the login (mobile and password).
                for (String key : params.keySet()) {
                    // keep the password and the phone number out of the log
                    if (!key.equals("password") && !key.equals("mobile"))
                        Log.e("params EnginnerProfile", params.get(key));
                }
                return params;
            }
        };
        // A 30-second timeout with no retries, so one slow reply goes straight to the error
        // listener.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);
    }
    /**
     * Each photo view opens ShowImage with the full image URL of its imageName entry. A tap does
     * nothing until the profile has supplied that many names; for example, with two names a tap on
     * img3 does nothing.
     */
    public void setOnClick(){
        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit_action();
            }
        });
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageName != null && imageName.length>0) {
                    FragmentManager fm= getSupportFragmentManager();
                    ShowImage dialog = new ShowImage();
                    Bundle bundle = new Bundle();
                    bundle.putString("urlImage", getString(R.string.fullsite)+"images/engineer/"+imageName[0]);
                    dialog.setArguments(bundle);
                    dialog.show(fm,"ShowImage");
                }
            }
        });
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageName != null && imageName.length>1) {
                    FragmentManager fm= getSupportFragmentManager();
                    ShowImage dialog = new ShowImage();
                    Bundle bundle = new Bundle();
                    bundle.putString("urlImage", getString(R.string.fullsite)+"images/engineer/"+imageName[1]);
                    dialog.setArguments(bundle);
                    dialog.show(fm,"ShowImage");
                }
            }
        });
        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageName != null && imageName.length>2) {
                    FragmentManager fm= getSupportFragmentManager();
                    ShowImage dialog = new ShowImage();
                    Bundle bundle = new Bundle();
                    bundle.putString("urlImage", getString(R.string.fullsite)+"images/engineer/"+imageName[2]);
                    dialog.setArguments(bundle);
                    dialog.show(fm,"ShowImage");
                }
            }
        });
    }

    /**
     * Once paid, a tap dials instead of reserving. ACTION_DIAL only opens the dialer with
     * end_mobile filled in and does not place the call; an empty end_mobile opens it with no
     * number. The request and engineer ids are then stored under ENGINEER_KEY through
     * ManageAftrerCall, the same class that onResume reads.
     */
    private void submit_action() {
        if(has_been_paid){
            Bundle bundle=new Bundle();
            bundle.putString("mobileNumber",end_mobile);
            utl.SendEvent("EnginnerCall",bundle);
            Intent intent  = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + end_mobile));
            startActivity(intent);
            new ManageAftrerCall(this).setInfo(ManageAftrerCall.ShKeys.ENGINEER_KEY,true ,
                    getIntent().getExtras().getString("request_id"),getIntent().getExtras().getString("engineer_id"));
            return;
        }
        if (!checkNetworkStatus()) {
            return;
        }
        // The button stays disabled until a reply or an error arrives, so a second tap cannot
        // queue another reservation. Both listeners enable it again.
        submit_button.setEnabled(false);
        RequestQueue queue = VolleySingleton.getInstance(getBaseContext()).getRequestQueue();
        final String url = getString(R.string.fullsite) + "webservice/employers/accept_skillworker";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                    alertDialog.dismiss();
                    submit_button.setEnabled(true);
                    // The raw reply body is logged.
                    Log.e("*/engineer_profile",""+response);
                JSONObject result = null;
                try {  result = new JSONObject(response); } catch (JSONException e) {e.printStackTrace(); errorDialog(false); return;}
                try {
                    // On success the flag flips, so the next tap dials, and the button gets the
                    // same restyle as a paid entry in onCreate.
                    if (result.get("status").equals("ok")) {
                        Bundle bundle=new Bundle();
                        bundle.putString("Situation","ReservedSucced");
                        utl.SendEvent("EnginnerReserved",bundle);
                        Toast.makeText(getBaseContext(), "نیروی مورد نظر شما با موفقیت رزرو شد", Toast.LENGTH_LONG).show();
                        has_been_paid=true;
                        StateListDrawable shape=(StateListDrawable)submit_button.getBackground();
                        GradientDrawable checkedDrawable = (GradientDrawable)shape.getCurrent();
                        checkedDrawable.setColor(ContextCompat.getColor(getBaseContext(), R.color.blue1));
                        submit_button.setText("تماس با مهندس");
                        checkedDrawable.setStroke(3, ContextCompat.getColor(getBaseContext(), R.color.blue1));
                        checkedDrawable.mutate();
                        tv_message.setVisibility(View.GONE);
                    }else if (result.get("status").equals("error")) {
                        // A credit key in an error reply opens the dialog for raising credit,
                        // built with current because this here is the listener. Both error
                        // branches send an analytics event with a different Situation value and
                        // show the server message.
                        if (result.has("credit")){
                            new FinancialControl(current).IncreseCreditDialog();
                            Bundle bundle=new Bundle();
                            bundle.putString("Situation","NotEnoughCredit");
                            utl.SendEvent("EnginnerReserved",bundle);
                        }
                        else {
                            Bundle bundle=new Bundle();
                            bundle.putString("Situation","Problem");
                            utl.SendEvent("EnginnerReserved",bundle);
                        }
                        Toast.makeText(getBaseContext(), result.get("message")+"", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {e.printStackTrace();}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                submit_button.setEnabled(true);
                VolleyLog.d("volley", "Error: " + error.getMessage());error.printStackTrace();
                // errorDialog(false) makes the retry button rerun submit_action, not the profile
                // load.
                errorDialog(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", utl.getPhone());
                params.put("password", utl.getPass());
                // Sends the same two extras as the profile request, under the names skillworker
                // and request.
                params.put("skillworker", getIntent().getExtras().getString("engineer_id"));
                params.put("request", getIntent().getExtras().getString("request_id"));
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);
    }
    /**
     * Dismisses the progress dialog and shows a cancelable message. Its retry button reruns
     * request when onStart is true and submit_action when it is false, and each retry goes through
     * checkNetworkStatus again.
     */
    private void errorDialog(final Boolean onStart){
        alertDialog.dismiss();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("مشکلی در تبادل اطلاعات وجود دارد");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setNeutralButton("تلاش مجدد",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                      if(onStart)
                          request();
                        else
                          submit_action();
                    }
                });
        AlertDialog alertDialog=alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Acts in both outcomes. When connected it opens a new progress dialog before returning true,
     * so the caller must queue a request whose listeners dismiss it. Otherwise it shows the
     * settings dialog and returns false. A null active network counts as offline.
     */
    private boolean checkNetworkStatus() {
        ConnectivityManager con=(ConnectivityManager)getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo=con.getActiveNetworkInfo();
        if(netInfo!=null&&netInfo.getState()== NetworkInfo.State.CONNECTED){
            createDialog();
            return true;
        }else{
            showingDisableDialog();
        }
        return false;
    }

    /**
     * One button opens the Wi-Fi settings and the other opens the data roaming settings screen.
     * Cancelling only closes the dialog; nothing is retried.
     */
    private void showingDisableDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("دسترسی به اینترنت وجود ندارد");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("اینترنت وای فای",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                });
        alertDialogBuilder.setNegativeButton("اینترنت همراه",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
                    }
                });
        AlertDialog alertDialog=alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * The dialog cannot be cancelled, so the user cannot close the spinner while a request runs.
     * Each call replaces the alertDialog field with a new dialog.
     */
    private void createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_progressbar,null);
        builder.setView(v);
        alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Returns true only when the key exists and its string form is not "null". getString turns
     * JSONObject.NULL into "null", so a JSON null and the literal text "null" both count as
     * absent. Missing keys and null keys are logged with different messages.
     */
    public boolean testJsonValue(JSONObject object,String key) throws JSONException {
        if(object.has(key)&&!object.getString(key).equals("null")) {
            return true;
        }
        else if(!object.has(key)){
            Log.d("JSON EROOR", "this item dose not exist in JSONOBJECT");
            return false;
        }
        else
            Log.d("JSON EROOR", "this"+key+"Is Null");
        return false;
    }
}
