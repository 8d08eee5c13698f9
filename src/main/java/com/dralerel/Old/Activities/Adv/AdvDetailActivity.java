/*
 * Shows one advertisement's details. onCreate binds the views, builds the dot slider, reads the
 * stored credentials and the ad id, then requests the ad from the server. Replies reach the
 * activity through tvResult: its text watcher either repeats the request (text "tryAgain") or
 * parses the text as JSON for the request code held in tvResultCase. serviceToUI fills the text
 * views, stores the coordinates in static fields and builds the image pager with a page counter.
 * The screen can also dial the shown number, open the editor when launched for editing, and post
 * an abuse report after the user confirms.
 */
package com.dralerel.Old.Activities.Adv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.dralerel.Old.Adapters.SliderAdapterAdvance;
import com.dralerel.Old.MyClasses.SliderClass;
import com.dralerel.Old.MyClasses.UTL;
import com.dralerel.Old.MyClasses.Volleying;
import com.dralerel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AdvDetailActivity extends AppCompatActivity {

private UTL utl;
/**
 * Static, so the last loaded ad's longitude and latitude stay readable after this instance is
 * gone; the server text "null" is stored as an empty string.
 */
public static String Glat,Glong;
/**
 * Static flag that pries resets to false each time this screen is created.
 */
public static boolean GSitu;
private ImageView imgPhone;
/**
 * Request code for the details call; the watcher parses this number from tvResultCase, so it must
 * match for a reply to reach result.
 */
private final int RECIEVE=0;
private Volleying volleying;
private TextView tvTitle,tvTime,tvAddress,tvDesc,tvMahalle,tvTel,tvResult,tvResultCase,tvReport_Abuse;
private String phone,pass,id;
private ViewPager vp;
private View lview,cview,rview;
/**
 * The three pager dot views in left, centre, right order; onPageSelected indexes this list by page
 * number.
 */
private List<View> views;
private ConstraintLayout cloViewPager;
private SliderClass sliderClass;
private Button btnSabt;
private FloatingActionButton fabEdit;
@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv_detail);
        // findViews must run first because pries puts the dot views in a list and hands tvResult
        // to Volleying; getInfo must run before startVolley because regularHashmap reads phone,
        // pass and id.
        findViews();
        pries();
        actionbar();
        setOns();
        getInfo();
        startVolley(RECIEVE);
        }

private void pries(){
        views=new ArrayList<>();
        views.add(lview);
        views.add(cview);
        views.add(rview);
        volleying=new Volleying(this,tvResult,tvResultCase);
        GSitu=false;
        // The launching intent must carry extras or getExtras() returns null here; a missing
        // "isEdit" reads as false and the edit button keeps its layout visibility.
        if(AdvDetailActivity.this.getIntent().getExtras().getBoolean("isEdit")){
        fabEdit.setVisibility(View.VISIBLE);
        }
        utl=new UTL(this);
        // Slider image folder is the images base URL string plus "sliders/".
        String addr=getString(R.string.images)+"sliders/";

        sliderClass=new SliderClass(this,vp,addr,views);
        }

@Override
protected void onResume() {
        super.onResume();
        }

private void startVolley(int CASE){
        String url;
        HashMap<String,String> hashMap=new HashMap<>();
        switch(CASE){
        case RECIEVE:
        // Endpoint is the webservices base URL plus "advertising/details", posted with the
        // credentials and the ad id.
        url=getString(R.string.webservices)+"advertising/details";
        hashMap=regularHashmap();
        volleying.volleying(RECIEVE,url,hashMap);
        break;
        }
        }

private void result(int CASE,String response){
        try{
        JSONObject result=new JSONObject(response);
        switch(CASE){
        case RECIEVE:
        // The reply must hold an "advertising" object; a missing key or malformed JSON is only
        // logged with the class tag, and the fields stay empty.
        JSONObject advertising=result.getJSONObject("advertising");
        serviceToUI(advertising);
        break;
        }
        }catch(JSONException e){
        e.printStackTrace();
        utl.catchAnalytics(e.toString(),"AdvDetailActivity");
        }
        }

private void actionbar(){
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        TextView title=(TextView)findViewById(R.id.actionbar_tvTitle);
        title.setText("جزئیات تبلیغات");
        TextView tvBack=(TextView)findViewById(R.id.actionbar_tvBack);
        tvBack.setOnClickListener(new View.OnClickListener(){
@Override
public void onClick(View v){
        finish();
        }
        });
        }

private void setOns(){
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
@Override
public void onPageScrolled(int i,float v,int i1){

        }

@Override
public void onPageSelected(int i){
        // Resets all three dots to the inactive drawable, then marks only the selected page's dot;
        // selecting page 2 leaves the left and centre dots inactive and rview active.
        for(int j=0;j<3;j++){
        views.get(j).setBackgroundResource(R.drawable.dots);
        }
        views.get(i).setBackgroundResource(R.drawable.dot);
        }

@Override
public void onPageScrollStateChanged(int i){

        }
        });
        imgPhone.setOnClickListener(new View.OnClickListener(){
@Override
public void onClick(View view){
        String phoneNum=tvTel.getText().toString();
        // ACTION_DIAL only opens the dialer with the number from tvTel filled in; the user still
        // places the call, so no call permission is needed.
        Intent phoneIntent=new Intent(Intent.ACTION_DIAL);
        phoneIntent.setData(Uri.parse("tel:"+phoneNum));
        startActivity(phoneIntent);
        }
        });
        tvTel.setOnClickListener(new View.OnClickListener(){
@Override
public void onClick(View view){
        // Tapping the number itself behaves like tapping the phone icon.
        imgPhone.performClick();
        }
        });
        tvResult.addTextChangedListener(new TextWatcher(){
@Override
public void beforeTextChanged(CharSequence charSequence,int i,int i1,int i2){

        }

@Override
public void onTextChanged(CharSequence charSequence,int i,int i1,int i2){

        }

@Override
public void afterTextChanged(Editable editable){
        // "tryAgain" means the last request is repeated with the same code; any other text is
        // treated as the JSON reply. Both branches need tvResultCase to hold an integer, or
        // parseInt throws.
        if(tvResult.getText().toString().equals("tryAgain")){
        startVolley(Integer.parseInt(tvResultCase.getText().toString()));
        }else{
        result(Integer.parseInt(tvResultCase.getText().toString()),tvResult.getText().toString());
        }
        }
        });
        fabEdit.setOnClickListener(new View.OnClickListener(){
@Override
public void onClick(View v){
        // Opens the editor for this ad with its id and edit mode, and closes this screen so going
        // back does not show the old details.
        Intent intent=new Intent(AdvDetailActivity.this,AdvCreateActivity.class);
        intent.putExtra("ID",id);
        intent.putExtra("isEdit",true);
        startActivity(intent);
        finish();
        }
        });
        tvReport_Abuse.setOnClickListener(new View.OnClickListener(){
@Override
public void onClick(View v){
        // The link is disabled and greyed before the dialog appears and is not re-enabled;
        // answering No also leaves it disabled, so the dialog can be opened only once per screen
        // instance.
        tvReport_Abuse.setClickable(false);
        tvReport_Abuse.setTextColor(Color.parseColor("#737373"));
        AlertDialog.Builder builder=new AlertDialog.Builder(AdvDetailActivity.this);
        builder.setTitle("تایید");
        builder.setMessage(" ایا برای ارسال این گزارش مطمئن هستید\u200c ؟ ");
        builder.setPositiveButton(" بله",new DialogInterface.OnClickListener(){
@Override
public void onClick(DialogInterface dialogInterface,int i){
        Report_Abuse();
        dialogInterface.dismiss();
        }
        });
        builder.setNegativeButton("خیر",new DialogInterface.OnClickListener(){
@Override
public void onClick(DialogInterface dialogInterface,int i){
        dialogInterface.dismiss();
        }
        });
        // Not cancelable, so the dialog closes only through Yes or No.
        builder.setCancelable(false);
        AlertDialog alertDialog=builder.create();
        alertDialog.show();
        }
        });
        }

/**
 * Body for the details call; credentials are empty strings when none are stored in preferences.
 */
private HashMap<String, String> regularHashmap() {
    HashMap<String, String> hashMap = new HashMap<>();
    hashMap.put("mobile", phone);
    hashMap.put("password", pass);
    hashMap.put("advertising", id);
    return hashMap;
}

private void getInfo(){
        SharedPreferences sharedPreferences=getSharedPreferences("mypref",MODE_PRIVATE);
        phone=sharedPreferences.getString("phone","");
        pass=sharedPreferences.getString("pass","");
        Bundle bundle=getIntent().getExtras();
        // Ad id from the "ID" extra; it is sent with the details request, the edit intent and the
        // abuse report.
        id=bundle.getString("ID");

        }

private void findViews(){
        vp=(ViewPager)findViewById(R.id.advDetail_vp);
        imgPhone=(ImageView)findViewById(R.id.advDetail_img_phone);
        lview=findViewById(R.id.advDetail_vp_ldot);
        cview=findViewById(R.id.advDetail_vp_cdot);
        rview=findViewById(R.id.advDetail_vp_rdot);
        cloViewPager=(ConstraintLayout)findViewById(R.id.advDetail_clo_viewpager);
        tvTitle=(TextView)findViewById(R.id.advDetail_tv_title);
        tvTime=(TextView)findViewById(R.id.advDetail_tv_time);
        tvAddress=(TextView)findViewById(R.id.advDetail_tv_address);
        tvMahalle=(TextView)findViewById(R.id.advDetail_tv_mahalle);
        tvDesc=(TextView)findViewById(R.id.advDetail_tv_desc);
        tvTel=(TextView)findViewById(R.id.advDetail_tv_tamas);
        btnSabt=(Button)findViewById(R.id.advDetail_btn_sabt);
        tvResult=(TextView)findViewById(R.id.advDetail_tvResult);
        tvResultCase=(TextView)findViewById(R.id.advDetail_tvResultCase);
        fabEdit=(FloatingActionButton)findViewById(R.id.advDetail_fabEdit);
        tvReport_Abuse=findViewById(R.id.Adv_Activity_abuse_report);
        }

private void serviceToUI(JSONObject adv){
        try{
        // editedString turns the literal text "null" into an empty string so absent values show
        // blank; a missing key throws and stops filling at that point, leaving the earlier fields
        // already set.
        tvTitle.setText(editedString(adv.getString("title")));
        tvAddress.setText(editedString(adv.getString("address")));
        tvMahalle.setText(editedString(adv.getString("district")));
        tvTime.setText(editedString(adv.getString("registerDate")));
        tvTel.setText(editedString(adv.getString("phone")));
        tvDesc.setText(editedString(adv.getString("description")));
        Glong=editedString(adv.getString("glng"));
        Glat=editedString(adv.getString("glat"));
        // Images arrive as one comma-separated string of file names, each joined to the
        // advertising images base URL.
        setSlider(adv.getString("images"),getString(R.string.images_advertising));
        }catch(JSONException e){
        e.printStackTrace();
        utl.catchAnalytics(e.toString(),"AdvDetailActivity");
        }
        }

        private void setSlider(String s, String images_advertising) {

            List<String> sliders=new ArrayList<>();

            // matches("null") accepts only the exact text "null"; then the pager gets the app logo
            // as its single image and the counter gets a fixed no-photo label instead of a
            // position.
            if(s==null||s.matches("null")){
                sliders.add(getString(R.string.images)+"logo.png");
                TextView counter = findViewById(R.id.activity_adv_detail_tv_counter);
                counter.setText("بدون عکس");
            }else{
                // For "a.jpg,b.jpg,c.jpg" this gives three URLs (base plus "a.jpg", and so on),
                // and the counter starts at "1 / 3".
                int Count=s.split(",").length;
                for(int i=0;i<Count;i++){
                    String slider=s.split(",")[i];
                    sliders.add(images_advertising+slider);
                }

                ViewPager vp = findViewById(R.id.advDetail_vp);
                vp.setAdapter(new SliderAdapterAdvance(this,sliders));

                final TextView counter = findViewById(R.id.activity_adv_detail_tv_counter);
                String val = 1+" / "+sliders.size();
                counter.setText(val);
                final List<String> finalSliders = sliders;
                vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        // The page index is zero-based, so selecting index 2 of three images shows
                        // "3 / 3".
                        String val = i+1+" / "+ finalSliders.size();
                        counter.setText(val);

                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
            }
            // Runs in both branches, so the placeholder list also reaches the pager.
            ViewPager vp = findViewById(R.id.advDetail_vp);
            vp.setAdapter(new SliderAdapterAdvance(this,sliders));


        }

private String editedString(String input){
        String ret="";
        // input must not be null; any other text, including an empty one, is returned unchanged.
        if(input.equals("null")){
        ret="";
        }else{
        ret=input;
        }
        return ret;
        }

@Override
protected void attachBaseContext(Context newBase){
        // Wraps the base context with Calligraphy so the library's font settings apply to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
        }

public void Report_Abuse(){
        // The app's one RequestQueue.
        RequestQueue requestQueue=VolleySingleton.getInstance(this.getBaseContext()).getRequestQueue();

                // Posts to the full-site base URL plus "webservice/users/abuse_report"; success
                // and failure are reported only with a toast, and nothing else on screen changes.
                StringRequest stringRequest=new StringRequest(Request.Method.POST,getString(R.string.fullsite)+"webservice/users/abuse_report",new Response.Listener<String>(){
                JSONArray obj;

@Override
public void onResponse(String response){
        Toast.makeText(AdvDetailActivity.this,"گزارش شما با موفقیت ثبت شد.",Toast.LENGTH_SHORT).show();
        }
        },new Response.ErrorListener(){
@Override
public void onErrorResponse(VolleyError error){
        Toast.makeText(AdvDetailActivity.this,"مشکلی در دریافت اطلاعات وجود دارد . لطفا بعداً سعی کنید",Toast.LENGTH_SHORT).show();
        }
        }){
@Override
protected Map<String, String> getParams()throws AuthFailureError{
        Map<String, String> params=new HashMap<>();
        // Credentials here come from UTL, not from the preference values read in getInfo; type
        // "advertise" and the ad id mark what is reported.
        params.put("mobile",utl.getPhone());
        params.put("password",utl.getPass());
        params.put("type","advertise");
        params.put("id",id);
        return params;
        }
        };
        // A 30-second timeout with zero retries gives a slow server one attempt before the error
        // toast.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
        30000,
        0,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
        }

        }
