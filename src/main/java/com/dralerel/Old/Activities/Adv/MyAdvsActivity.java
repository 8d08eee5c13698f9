/*
 * Lists ads in a RecyclerView, either the user's own or those of one category, depending on the
 * "isMyAdvs" extra. onCreate only wires the views, the result watcher and the credentials; the
 * request is sent in onResume, so the list reloads each time the screen returns to the front.
 * Replies arrive as text in tvResult: "tryAgain" repeats the request whose code is in
 * tvResultCase, and anything else is parsed as JSON for that code and turned into Advs items for
 * AdvAdapter.
 */
package com.dralerel.Old.Activities.Adv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.dralerel.Old.Adapters.AdvAdapter;
import com.dralerel.Old.MyClasses.UTL;
import com.dralerel.Old.MyClasses.Volleying;
import com.dralerel.Old.POJOs.Advs;
import com.dralerel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MyAdvsActivity extends AppCompatActivity {

private RecyclerView rv;
private TextView tvResult,tvResultCase;
/**
 * Request codes travel through tvResultCase, so they must stay distinct and match the cases in
 * startVolley and result.
 */
private final int SHOW=0;
private final int CATSHOW=1;
private Volleying volleying;
private String phone,pass;
private UTL utl;
private boolean isMyAdvs;
/**
 * Static and shared across instances; pries gives them defaults only while CatID is still null.
 */
public static String CatID,CatQuee;

@Override
protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_advs);
        findViews();
        pries();
        setOns();
        actionbar();
        getInfo();
        }

@Override
protected void onResume(){
        super.onResume();
        // Runs after onCreate, so phone, pass and isMyAdvs are already set when the request body
        // is built.
        if(isMyAdvs){
        startVolley(SHOW);
        }else{
        startVolley(CATSHOW);
        }
        }

private void findViews(){
        rv=(RecyclerView)findViewById(R.id.myAdvsActivity_rv);
        tvResult=(TextView)findViewById(R.id.myAdvsActivity_tvResult);
        tvResultCase=(TextView)findViewById(R.id.myAdvsActivity_tvResultCase);
        }

private void pries(){
        volleying=new Volleying(this,tvResult,tvResultCase);
        // CatID is static: a category listing keeps the one SelectCategoryActivity chose. Its value is
        // sent unchanged as the "category" parameter, including the text "null".
        if(CatID==null){
        CatID="null";
        CatQuee="";
        }
        // The intent must carry extras; a missing key reads as false and selects the category
        // listing.
        isMyAdvs=getIntent().getExtras().getBoolean("isMyAdvs");
        utl=new UTL(this);
        }

private void setOns(){
        tvResult.addTextChangedListener(new TextWatcher(){
@Override
public void beforeTextChanged(CharSequence charSequence,int i,int i1,int i2){

        }

@Override
public void onTextChanged(CharSequence charSequence,int i,int i1,int i2){

        }

@Override
public void afterTextChanged(Editable editable){
        // Both branches parse tvResultCase as an integer, so it must hold the SHOW or CATSHOW
        // number whenever tvResult changes.
        if(tvResult.getText().toString().equals("tryAgain")){
        startVolley(Integer.parseInt(tvResultCase.getText().toString()));
        }else{
        result(Integer.parseInt(tvResultCase.getText().toString()),tvResult.getText().toString());
        }
        }
        });
        }

private void startVolley(int CASE){
        String url;
        HashMap<String,String> hashMap=new HashMap<>();
        switch(CASE){
        case SHOW:
        hashMap.put("mobile",phone);
        hashMap.put("password",pass);
        // Own ads need only the credentials; the category call below also sends CatID.
        url=getString(R.string.webservices)+"advertising/my_ads";
        volleying.volleying(SHOW,url,hashMap);
        break;
        case CATSHOW:
        hashMap.put("mobile",phone);
        hashMap.put("password",pass);
        hashMap.put("category",CatID);
        url=getString(R.string.webservices)+"advertising/get_advertising";
        volleying.volleying(CATSHOW,url,hashMap);
        break;
        }
        }

private void result(int CASE,String response){
        try{
        JSONObject result=new JSONObject(response);
        switch(CASE){
        case SHOW:
        // Own ads come under "my_ads" and category ads under "advertising"; a missing key is only
        // logged, and the previous list stays.
        JSONArray my_ads=result.getJSONArray("my_ads");
        getAdvs(my_ads);
        break;
        case CATSHOW:
        JSONArray advertising=result.getJSONArray("advertising");
        getAdvs(advertising);
        break;
        }
        }catch(JSONException e){
        e.printStackTrace();
        utl.catchAnalytics(e.toString(),"MyAdvsActivity");
        }
        }

private void getInfo(){
        SharedPreferences sharedPreferences=getSharedPreferences("mypref",MODE_PRIVATE);
        phone=sharedPreferences.getString("phone","");
        pass=sharedPreferences.getString("pass","");
        }

private void actionbar(){
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        TextView title=(TextView)findViewById(R.id.actionbar_tvTitle);
        title.setText("تبلیغات من");
        TextView tvBack=(TextView)findViewById(R.id.actionbar_tvBack);
        tvBack.setOnClickListener(new View.OnClickListener(){
@Override
public void onClick(View v){
        finish();
        }
        });
        }

private void getAdvs(JSONArray adv){
        try{
        List<Advs> Items=new ArrayList<>();
        // Every element needs id, title, district, registerDate and image; one missing key aborts
        // the loop before the adapter is set, so nothing from that reply is shown. An empty array
        // gives an empty list.
        for(int i=0;i<adv.length();i++){
        JSONObject object=adv.getJSONObject(i);
        Items.add(new Advs(
        object.getString("id"),
        object.getString("title"),
        object.getString("district"),
        object.getString("registerDate"),
        object.getString("image")
        ));
        }
        // A new adapter and layout manager replace the previous ones on every reload.
        AdvAdapter adapter=new AdvAdapter(this,Items,isMyAdvs);
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(this));
        }catch(JSONException e){
        e.printStackTrace();
        utl.catchAnalytics(e.toString(),"MyAdvsActivity");
        }
        }

@Override
protected void attachBaseContext(Context newBase){
        // Wraps the base context with Calligraphy so the library's font settings apply here too.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
        }

}
