/*
 * Shows a worker's profile to an employer and lets the employer reserve that worker, then call
 * them. onCreate reads the "has_paid" extra and posts the labor id and request id to the
 * labor_profile service; the JSON reply fills the views and stores the worker's mobile number. The
 * same button does two jobs, and has_been_paid picks which: before payment it posts to
 * accept_labor, and on success it flips the flag and restyles itself, so the next tap opens the
 * dialer. Each network call first passes checkNetworkStatus, which opens the shared progress
 * dialog in alertDialog; response and error paths must dismiss it, and errorDialog retries
 * whichever call failed.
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
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.dralerel.Old.ETC.VolleySingleton;
import com.dralerel.New.Utilities.FinancialControl;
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

public class New_LaborProfileToEmployerActivity extends AppCompatActivity {
ImageView imgProfile,Img_Transport,Img_continuslyWork;
TextView full_name,ProfileForEmpoloyer_tvSex,ProfileForEmpoloyer_tvNationallity,tv_message,tv_Rate,tv_profissons
        ,tv_Tools,tv_age,tv_Education,tv_anotherUserName,tv_RecyclerViewMessage;
Button submit_button;
RatingBar ratingBar;
AlertDialog alertDialog;
UTL utl;
RecyclerView ratingRv;
ManageAftrerCall manageAftrerCall;
/**
 * Context for FinancialControl inside the accept_labor listener, where "this" is the listener
 * rather than the activity.
 */
AppCompatActivity current;
    /**
     * Worker's number from the profile reply's "mobile" key; stays empty until that reply arrives,
     * so dialing earlier opens the dialer with no number.
     */
    String end_mobile = "";
/**
 * Picks the button's job: false reserves the worker, true dials them. Set from the intent in init
 * and set to true after a successful reservation.
 */
Boolean has_been_paid = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new__labor_profile_to_employer);
        // Views must be bound first, because request's network check opens dialogs and the button
        // is styled below.
        findView();
        // init must run before the has_been_paid check below, since it loads the flag from the
        // intent.
        init();
        request();
        setOnClick();
        actionbar();
        current = this;
        //the field has_been_paid is initial with the value from intents
        if(has_been_paid){
            
            // The button background is a StateListDrawable; getCurrent gives the GradientDrawable
            // for its present state, which is recolored, given a 3-pixel stroke and relabeled as a
            // call button. The reservation prompt in tv_message is hidden because the worker is
            // already paid for.
            GradientDrawable gradientDrawable = (GradientDrawable) ((StateListDrawable) submit_button.getBackground()).getCurrent();
            gradientDrawable.setColor(ContextCompat.getColor(getBaseContext(),R.color.blue1));
            submit_button.setText("تماس با کارگر");
            gradientDrawable.setStroke(3,ContextCompat.getColor(getBaseContext(),R.color.blue1));
            gradientDrawable.mutate();
            tv_message.setVisibility(View.GONE);

        }

    }

    @Override
    protected void onResume() {
        // Runs after onCreate and again on every return, for example from the dialer opened by
        // submit_action.
        super.onResume();
        //get info for check if user call to labor or not from past time..
        manageAftrerCall = new ManageAftrerCall(this);
        HashMap hashMap = manageAftrerCall.getInfo();
        Boolean sitiution = (Boolean) hashMap.get("sitiution");
        // When the stored flag is set, a follow-up request is sent through ManageAftrerCall.
        if(sitiution){
            manageAftrerCall.requestForAfterCall();
        }

    }




    private void findView(){

        imgProfile  = (ImageView) findViewById(R.id.newLaborProfileToEmployerActivity_imgProfile);
        full_name = (TextView) findViewById(R.id.newLaborProfileToEmployerActivity_tvName);
        ProfileForEmpoloyer_tvSex = (TextView) findViewById(R.id.newLaborProfileToEmployerActivity_tvSex);
        ProfileForEmpoloyer_tvNationallity =(TextView) findViewById(R.id.newLaborProfileToEmployerActivity_tvNationallity);
        tv_age =(TextView) findViewById(R.id.newLaborProfileToEmployerActivity_tvAge);
        tv_message =(TextView) findViewById(R.id.newLaborProfileToEmployerActivity_tvMessage);
        submit_button = (Button) findViewById(R.id.newLaborProfileToEmployerActivity_btnReserve);
        tv_Rate =(TextView) findViewById(R.id.newLaborProfileToEmployerActivity_tvRate);
        ratingBar =(RatingBar) findViewById(R.id.newLaborProfileToEmployerActivity_ratingBar);
        ratingRv = (RecyclerView) findViewById(R.id.newLaborProfileToEmployerActivity_RatingRecyclerView);
        tv_profissons = (TextView) findViewById(R.id.newLaborProfileToEmployerActivity_tvProfission);
        tv_Tools = (TextView) findViewById(R.id.newLaborProfileToEmployerActivity_tvTools);
        Img_Transport = (ImageView) findViewById(R.id.newLaborProfileToEmployerActivity_imgTransport);
        tv_Education = (TextView) findViewById(R.id.newLaborProfileToEmployerActivity_tvEducation);
        Img_continuslyWork = (ImageView) findViewById(R.id.newLaborProfileToEmployerActivity_imgContinouslyWork);
        tv_Tools=(TextView) findViewById(R.id.newLaborProfileToEmployerActivity_tvTools);
        tv_anotherUserName = (TextView) findViewById(R.id.newLaborProfileForEmpoloyer_anotherUserName);
        tv_RecyclerViewMessage=(TextView) findViewById(R.id.newLaborRecyclerViewMessage);
    }
    /**
     * Replaces the default action bar with a custom layout; its title and back views are then
     * found through the activity's findViewById because the custom view is part of the window.
     */
    private void actionbar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        TextView actionbar_tvTitle=(TextView)findViewById(R.id.actionbar_tvTitle);
        actionbar_tvTitle.setText(" جزئیات پروژه");
        TextView tvBack =(TextView)findViewById(R.id.actionbar_tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back view closes the screen without returning a result.
                finish();
            }
        });

    }

    public void init(){
        utl = new UTL(getBaseContext());
        // getExtras() must not be null here; a missing "has_paid" key yields false, so the screen
        // opens in reserve mode.
        has_been_paid = getIntent().getExtras().getBoolean("has_paid");
    }
    private void request(){
        // When offline, the no-network dialog is shown and nothing is sent. When online, the check
        // also opens the progress dialog that onResponse dismisses.
        if (!checkNetworkStatus()){
            return;
        }
        // The app's one request queue is shared by every call.
        RequestQueue requestQueue = VolleySingleton.getInstance(getBaseContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.fullsite)+"webservice/employers/labor_profile",
                new Response.Listener<String>() {
                    JSONObject jsonObject,info;
                    @Override
                    public void onResponse(String response) {

                        // The progress dialog is closed before parsing, so every path below starts
                        // with it gone.
                        alertDialog.dismiss();
                        try {
                            jsonObject  = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparseable reply offers a retry; true makes the retry call
                            // request again rather than submit_action.
                            errorDialog(true);
                            return;
                        }
                        try {
                            // Only "ok" fills the profile and "error" shows the server message;
                            // any other status leaves the screen unchanged.
                            if(jsonObject.get("status").equals("ok")){
                                    info = jsonObject.getJSONObject("info");
                                //organize data response

                                if (testJsonValue(info,"mobile"))
                                    end_mobile = info.getString("mobile");

                                // The "image" value is a file name joined to the site's
                                // images/users/ path before Picasso loads it into the profile
                                // view.
                                if (testJsonValue(info,"image")){
                                    Picasso.with(getBaseContext())
                                            .load(getString(R.string.fullsite)+"images/users/"+info.get("image"))
                                            .into(imgProfile);
                                }
                                if (testJsonValue(info,"fullname")){
                                    full_name.setText(info.getString("fullname"));
                                    // append, not setText, so the name is added after any text the
                                    // layout already holds.
                                    tv_anotherUserName.append(info.getString("fullname"));}
                                if (testJsonValue(info,"gender")){
                                    // Gender "1" and "2" map to the two labels; any other value
                                    // leaves the view as the layout set it.
                                    if(info.getString("gender").equals("1"))
                                        ProfileForEmpoloyer_tvSex.setText("مرد");
                                    else if(info.getString("gender").equals("2")){
                                        ProfileForEmpoloyer_tvSex.setText("زنٰٰ");
                                    }
                                }
                                if (testJsonValue(info,"nationality"))
                                    ProfileForEmpoloyer_tvNationallity.setText(info.getString("nationality"));

                                if (testJsonValue(info,"education"))
                                    tv_Education.setText(info.getString("education"));

                                if (testJsonValue(info,"age"))
                                    tv_age.setText(info.getString("age"));

                                // description is read from the top-level reply, not from "info".
                                if (testJsonValue(jsonObject,"description"))
                                    tv_message.setText(jsonObject.getString("description"));

                                    if(testJsonValue(info,"skills")){
                                     //organize skills
                                        if(!info.getString("skills").equals("")){
                                            // Each skill is followed by " , ", so "a,b" becomes "a
                                            // , b , " with a trailing separator; an empty string
                                            // clears the view.
                                            String[] skillList = info.getString("skills").split(",");
                                            String Skills = "";
                                            for (int i =0 ;i < skillList.length ;i++){
                                                Skills +=(skillList[i]+" , ");
                                            }
                                            tv_profissons.setText(Skills);
                                        }else{
                                            tv_profissons.setText("");
                                      }
                                    }
                                 // Each poll entry needs rate_id, rate_title and a numeric
                                 // rate_value. A non-empty array fills a horizontal list scrolled
                                 // to its last item; an empty one hides the list and shows the
                                 // no-ratings message. With no "polls" key, neither view is
                                 // touched.
                                 if(testJsonValue(jsonObject,"polls")){
                                     JSONArray jsonArray = jsonObject.getJSONArray("polls");
                                     ArrayList<PollOptionModel> pollOptionModels = new ArrayList<>();
                                     if(jsonArray.length() >0){
                                     for(int i = 0 ; i<jsonArray.length();i++){
                                       pollOptionModels.add(new PollOptionModel(
                                         jsonArray.getJSONObject(i).getString("rate_id"),
                                               jsonArray.getJSONObject(i).getString("rate_title"),
                                               jsonArray.getJSONObject(i).getLong("rate_value")));
                                     }
                                     ratingRv.setLayoutManager(new LinearLayoutManager(getBaseContext(),LinearLayoutManager.HORIZONTAL,false));
                                     ShowPoolAdapterInProfile showPoolAdapterInProfile = new ShowPoolAdapterInProfile(pollOptionModels);
                                     ratingRv.setAdapter(showPoolAdapterInProfile);
                                     ratingRv.scrollToPosition(pollOptionModels.size()-1);
                                     }else{
                                         tv_RecyclerViewMessage.setVisibility(View.VISIBLE);
                                         ratingRv.setVisibility(View.GONE);

                                     }

                                 }

                                    // Only the value 1 swaps in the tick drawable; other values
                                    // keep the layout's image.
                                    if(testJsonValue(info,"fixed_work_interested")){
                                        if(info.getInt("fixed_work_interested")==1){
                                            Img_continuslyWork.setImageDrawable(getResources().getDrawable(R.drawable.thick));

                                        }
                                    }
                                    if(testJsonValue(info,"vehicle")){
                                        if(info.getInt("vehicle")==1){
                                            Img_Transport.setImageDrawable(getResources().getDrawable(R.drawable.thick));

                                        }
                                    }
                                    // Both keys are needed because the name goes into the label;
                                    // name and rate are joined with no space, so name X and rate 4
                                    // give the prefix, "X4", then " از 5". Missing either hides
                                    // the rating bar and shows the not-rated text.
                                    if (testJsonValue(info,"total_rate") && testJsonValue(info,"fullname")){
                                        tv_Rate.setText("امتیاز "+info.getString("fullname")+info.getString("total_rate")+" از 5");
                                        // total_rate is parsed as a float, so "3.5" fills three
                                        // and a half stars.
                                        ratingBar.setRating(Float.parseFloat(info.getString("total_rate")));
                                    }else{
                                        tv_Rate.setText("نظرسنجی نشده");
                                        ratingBar.setVisibility(View.GONE);
                                    }
                                    if(testJsonValue(info,"tools")){
                                        tv_Tools.setText(info.getString("tools"));
                                    }

                            }
                            else if(jsonObject.get("status").equals("error")){
                                Toast.makeText(getBaseContext(),jsonObject.get("message")+"",Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            // A missing key or wrong type stops filling here; views set before the
                            // failure keep their values and no retry is offered.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("volley", "Error: " + error.getMessage());
                error.printStackTrace();
                // Network failures and timeouts also offer a retry of the profile load.
                errorDialog(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String,String>();
                params.put("mobile",utl.getPhone());
                params.put("password",utl.getPass());
                params.put("labor",getIntent().getExtras().getString("labor_id"));
                params.put("request_id",getIntent().getExtras().getString("request"));
                return params;
            }
        } ;
        int socketTimeOut = 30000;
        // A 30000 ms timeout with 0 retries means one attempt; a timeout goes straight to the
        // error listener.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeOut, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(stringRequest);
    }


    public void setOnClick(){
        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                submit_action();
            }
        });

    }

    private void submit_action(){
        if(has_been_paid){
            // ACTION_DIAL only opens the dialer with the number filled in; the user still has to
            // start the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:"+end_mobile));
            Bundle bundle = new Bundle();
            bundle.putString("mobileNumber",end_mobile);
            utl.SendEvent("LaborCall",bundle);
            // The request and labor ids are stored under LABOR_KEY before the dialer opens;
            // onResume reads this store through getInfo when the activity comes back.
            ManageAftrerCall manageAftrerCall = new ManageAftrerCall(this);
            manageAftrerCall.setInfo(ManageAftrerCall.ShKeys.LABOR_KEY,true,getIntent().getExtras().getString("request"),
                    getIntent().getExtras().getString("labor_id"));
            startActivity(intent);
            // return ends the paid path here, so no reservation request is sent.
            return;
        }else{
            if (!checkNetworkStatus()){
                return;
            }
            // Disabling the button blocks duplicate reservations while the request is in flight.
            // Both listeners enable it again before doing anything else.
            submit_button.setEnabled(false);
            RequestQueue requestQueue = VolleySingleton.getInstance(getBaseContext()).getRequestQueue();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.fullsite) + "webservice/employers/accept_labor",
                    new Response.Listener<String>() {
                        JSONObject jsonObject;

                        @Override
                        public void onResponse(String response) {
                            alertDialog.dismiss();
                            submit_button.setEnabled(true);

                            try {
                                jsonObject = new JSONObject(response);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // false makes the retry call submit_action instead of reloading
                                // the profile.
                                errorDialog(false);
                                return;
                            }

                            try {
                                if (jsonObject.get("status").equals("ok")) {
                                    /**
                                     * labor reserved: the button now dials the labor's mobile
                                     */


                                    Bundle bundle = new Bundle();
                                    bundle.putString("Situation","ReservedSucced");
                                    utl.SendEvent("LaborReserved",bundle);
                                    Toast.makeText(getBaseContext(), "نیروی مورد نظر شما با موفقیت رزرو شد", Toast.LENGTH_LONG).show();
                                    // Setting the flag here switches the next tap to dialing
                                    // without reloading the screen; the button is then restyled
                                    // exactly as in onCreate.
                                    has_been_paid =true;

                        GradientDrawable gradientDrawable = (GradientDrawable) ((StateListDrawable) submit_button.getBackground()).getCurrent();
                        gradientDrawable.setColor(ContextCompat.getColor(getBaseContext(),R.color.blue1));
                        submit_button.setText("تماس با کارگر");
                        gradientDrawable.setStroke(3,ContextCompat.getColor(getBaseContext(),R.color.blue1));
                        gradientDrawable.mutate();
                        tv_message.setVisibility(View.GONE);




                                } else if (jsonObject.get("status").equals("error")) {
                                    // A "credit" key in an error reply marks a balance problem and
                                    // opens the credit top-up dialog; any other error is logged as
                                    // "Problem". The server message is shown as a toast in both
                                    // cases.
                                    if(jsonObject.has("credit")){
                                        Bundle bundle = new Bundle();
                                        bundle.putString("Situation","NotEnoughCredit");
                                        utl.SendEvent("LaborReserved",bundle);
                                        new FinancialControl(current).IncreseCreditDialog();
                                    }else{
                                        Bundle bundle = new Bundle();
                                        bundle.putString("Situation","Problem");
                                        utl.SendEvent("LaborReserved",bundle);
                                    }

                                    Toast.makeText(getBaseContext(), jsonObject.get("message") + "", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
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
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("mobile", utl.getPhone());
                    params.put("password", utl.getPass());
                    params.put("labor", getIntent().getExtras().getString("labor_id"));
                    // This call sends the request id under "request", while the profile call uses
                    // "request_id".
                    params.put("request", getIntent().getExtras().getString("request"));
                    return params;
                }
            };
            // One 30-second attempt with no retries, as for the profile request.
            int socketTimeOut = 30000;
            RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeOut, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(retryPolicy);
            requestQueue.add(stringRequest);
        }

    }

    // this dialog is show to user when an error status happen
    private void errorDialog(final Boolean onStart){
        // The progress dialog is closed first, because the error listener ends the request without
        // closing it.
        alertDialog.dismiss();
        AlertDialog.Builder errorDialog= new AlertDialog.Builder(this);
        errorDialog.setMessage("مشکلی در تبادل اطلاعات وجود دارد");
        errorDialog.setCancelable(true);
        // The neutral button reruns the failed call, chosen by onStart. Because the dialog is
        // cancelable, dismissing it leaves the screen as it is with no retry.
        errorDialog.setNeutralButton("تلاش مجدد", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(onStart){
                    request();
                }else{

                    submit_action();
                }
            }
        });
        AlertDialog dialog = errorDialog.create();
        dialog.show();
    }
    private boolean checkNetworkStatus(){
        ConnectivityManager connectivityManager= (ConnectivityManager)getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo =connectivityManager.getActiveNetworkInfo();
        // Online means an active network that reports CONNECTED. Only then is the progress dialog
        // created, so a failed check never leaves one open.
        if(networkInfo !=null && networkInfo.getState()== NetworkInfo.State.CONNECTED){
            createDialog();
            return true;
        }else{
            showingDisableDialog();
            return false;
        }

    }
    //this dialog is show when phone does not connect to network
    private  void showingDisableDialog(){
        // This dialog is held in a local variable, so it does not replace the progress dialog
        // stored in the alertDialog field.
        AlertDialog.Builder building =new AlertDialog.Builder(this);
        building.setMessage("دسترسی به اینترنت وجود ندارد");
        building.setCancelable(true);
        // The positive button opens Wi-Fi settings; the negative one opens data roaming settings
        // for mobile data.
        building.setPositiveButton("اینترنت وای فای", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });
        building.setNegativeButton("اینترنت همراه", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));

            }
        });
        AlertDialog alertDialog=building.create();
        alertDialog.show();
    }
    private void createDialog(){
        AlertDialog.Builder builder =new AlertDialog.Builder(this);
        // Not cancelable, so only the response, error and parse-failure paths close it. Each call
        // replaces the alertDialog field with a new dialog.
        builder.setCancelable(false);
        View view=((LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_progressbar,null);
        builder.setView(view);
        alertDialog=builder.create();
        alertDialog.show();

    }

    /**
     * True when the key exists and its string form is not "null". Android's org.json returns
     * "null" for a JSON null, so null values count as absent, while an empty string still counts
     * as present.
     */
    public boolean testJsonValue(JSONObject jsonObject,String key) throws JSONException {
        return jsonObject.has(key) && !jsonObject.getString(key).equals("null");
    }

}
