/*
 * Shows a form for requesting a laborer: location, hours, wage, transport, skills, tools,
 * description and up to three sample images, which it submits to a web service. onCreate must run
 * findViews first, then pries, because the listeners and the request code read the views and the
 * helper objects those two steps fill in. Server replies come back through tvResult and
 * tvResultCase, which Volleying and SelectionDialogSeries receive in their constructors; a text
 * watcher on tvResult sends each reply to startVolley, singleSelection or result. A province or
 * city saved in the "mypref" preferences is restored at start, and its child list is fetched right
 * away.
 */
package com.dralerel.Old.Activities.Requests;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dralerel.New.Utilities.HandleReload;
import com.dralerel.Old.Activities.MainActivity;
import com.dralerel.Old.MyClasses.MultiCheckBox;
import com.dralerel.Old.MyClasses.SelectionDialogSeries;
import com.dralerel.Old.MyClasses.TrippleImages;
import com.dralerel.Old.MyClasses.UTL;
import com.dralerel.Old.MyClasses.Volleying;
import com.dralerel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

public class RequestLaborActivity extends AppCompatActivity {

    /**
     * Input views found in findViews; tvResult and tvResultCase hold each incoming result and its
     * kind, not text for the user.
     */
    private TextView spnMahalle,spnShahr,spnOstan,tvResultCase,tvResult,tvHerfe,tvAbzar,tvTime1,tvTime2;
    private ImageView img1,img2,img3,imgRemove1,imgRemove2,imgRemove3;
    /**
     * Three slots, one per sample image; the same array goes to TrippleImages in pries and later
     * to ti.getDraws when the request is sent.
     */
    private String [] BitmapArray;
    private TrippleImages ti;
    private MultiCheckBox mchbHerfe,mchbAbzar;
    private Volleying volleying;
    private UTL utl;
    private TextInputLayout dastmozdET;
    private SelectionDialogSeries selectionDialogSeries;
    private Button btn_sabt;
    private TextInputEditText tietChekari,tietMahal,tietDastmozd,tietTozihat,tietShomare;
    private TextView tvToman,tvSaatAz,tvSaatTa,tvAx,txtDescOverlay;
    private ConstraintLayout cloHerfe,cloAbzar;
    /**
     * Permission request codes for the three image slots, kept apart from the picker request codes
     * 0, 1 and 2 that onRequestPermissionsResult maps them back to.
     */
    private final int GalleyPermisionRequestCode1=10,GalleyPermisionRequestCode2=11,GalleyPermisionRequestCode3=12;
    private SwitchCompat swtOrf;
    private RadioGroup rgServis;
    private TextView tvImg1,tvImg2,tvImg3;
    /**
     * Static, so they outlive one instance of this screen; pries sets GSitu to false on every
     * create, and UiToMap adds Glat and Glong only while GSitu is true.
     */
    public static boolean GSitu = false;
    public static String Glat, Glong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setOns runs before pries, but its listeners only read volleying, utl and
        // selectionDialogSeries when they fire, and by then pries has set them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labor_request);
        findViews();
        actionbar();
        setOns();
        pries();
        // An empty stored value means nothing was saved, so the matching dialog keeps its default.
        SharedPreferences sharedPreferences=getSharedPreferences("mypref",MODE_PRIVATE);
        if (!sharedPreferences.getString("provID","").equals("")){

            // The saved province fills dialog 0 by hand, and its city list is requested at once so
            // the city dialog has items.
            selectionDialogSeries.setStaticSetValue(false);
            selectionDialogSeries.getSelectionDialog(0).setFinalID(sharedPreferences.getString("provID",""));
            selectionDialogSeries.getSelectionDialog(0).setText(sharedPreferences.getString("prov",""));
            startVolley(CITIES);
        }
        // A saved city fills dialog 1 and triggers the district request; this check does not
        // depend on a province having been saved.
        if (!sharedPreferences.getString("cityID","").equals("")){

            selectionDialogSeries.getSelectionDialog(1).setFinalID(sharedPreferences.getString("cityID",""));
            selectionDialogSeries.getSelectionDialog(1).setText(sharedPreferences.getString("city",""));
            startVolley(DIST);
        }
        // Always requested, since it supplies the skill and tool lists and the province list.
        startVolley(STATISTICS);
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * Replaces the action bar with a custom layout; its back text closes the screen with finish().
     */
    private void actionbar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        TextView tv = findViewById(R.id.actionbar_tvTitle);
        tv.setText("درخواست کارگر");
        TextView tvBack= findViewById(R.id.actionbar_tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds the helpers that handle images, multi-choice lists and the chained location dialogs,
     * so it must run after findViews.
     */
    private void pries() {
        GSitu = false;
        volleying=new Volleying(this,tvResult,tvResultCase);
        utl=new UTL(this);
        // List order sets the slot index: img1 is slot 0, and that index is the request code
        // passed to intenting and then to ti.porkardan.
        List<ImageView> imageViewList=new ArrayList<>();
        BitmapArray=new String[3];
        imageViewList.add(img1);
        imageViewList.add(img2);
        imageViewList.add(img3);
        List<ImageView> imageViewRemoveList=new ArrayList<>();
        imageViewRemoveList.add(imgRemove1);
        imageViewRemoveList.add(imgRemove2);
        imageViewRemoveList.add(imgRemove3);
        List<TextView> textViewList=new ArrayList<>();
        textViewList.add(tvImg1);
        textViewList.add(tvImg2);
        textViewList.add(tvImg3);
        ti=new TrippleImages(BitmapArray,imageViewList,textViewList,imageViewRemoveList,tvAx,RequestLaborActivity.this,null);
        mchbHerfe=new MultiCheckBox(this,cloHerfe,tvHerfe,false,null);
        mchbAbzar=new MultiCheckBox(this,cloAbzar,tvAbzar,false,null);
        List<TextView> textViewList1=new ArrayList<>();
        textViewList1.add(spnOstan);
        textViewList1.add(spnShahr);
        textViewList1.add(spnMahalle);
        // Position 0, 1 and 2 here are the province, city and district dialogs read by
        // getSelectionDialog and setList. The same title strings are matched in singleSelection.
        List<String> title=new ArrayList<>();
        title.add("استان");
        title.add("شهر");
        title.add("محله");
        selectionDialogSeries=new SelectionDialogSeries(this,textViewList1,title,tvResult,tvResultCase);
    }


    // Responses arrive through the text watcher on tvResult
    private void startVolley(int mode) {
        // mode is one of STATISTICS, CITIES, DIST or CREATE; any other value sends nothing. The
        // reply's kind is the same mode, so result can parse it.
        HashMap<String,String> parameters=new HashMap<>();
        String url="";
        switch (mode){
            case STATISTICS:
                url=getString(R.string.webservices)+ "info/labor_register_info";
                volleying.volleying(STATISTICS,url,null);
                break;
            case CITIES:
                url=getString(R.string.webservices) + "info/cities";
                // The cities request carries the ID chosen in dialog 0, and the districts request
                // the ID chosen in dialog 1.
                parameters.put("province",selectionDialogSeries.getSelectionDialog(0).getFinalID());
                volleying.volleying(CITIES,url,parameters);
                break;
            case DIST:
                url=getString(R.string.webservices)+"info/districts";
                parameters.put("city",selectionDialogSeries.getSelectionDialog(1).getFinalID());
                volleying.volleying(DIST,url,parameters);
                break;
            case CREATE:
                // The body is built from the form by UiToMap. The first else belongs to the inner
                // title check and the second to ti.isVolleyPlus(), so the title is checked on both
                // paths.
                HashMap<String,String> parameters1=UiToMap();
                url=getString(R.string.webservices)+"employers/labor_request";
                // When TrippleImages reports images to send, the multipart call volleyingplus adds
                // them from BitmapArray under the name "requestImages"; otherwise a plain
                // volleying call is made.
                if (ti.isVolleyPlus())
                if (parameters1.get("title").equals("")||parameters1.get("title").equals(null)){
                    // An empty title stops the submission with a toast, and no request goes out.
                    Toast.makeText(this,"وارد کردن فیلد عنوان اجباریست",Toast.LENGTH_SHORT).show();
                }else {
                    volleying.volleyingplus(CREATE,url,parameters1,ti.getDraws("requestImages",BitmapArray));
                }
                else
                if (parameters1.get("title").equals("")||parameters1.get("title").equals(null)){
                    Toast.makeText(this,"وارد کردن فیلد عنوان اجباریست",Toast.LENGTH_SHORT).show();
                }else {
                    volleying.volleying(CREATE,url,parameters1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Parses a reply according to its mode. A JSONException, for a malformed body or a missing
     * key, is only printed, so the form stays as it was.
     */
    private void result(int mode, String result) {
        try {
            JSONObject jsonObject=new JSONObject(result);
            switch (mode){
                case STATISTICS:
                    // A statistics reply fills the skill and tool checkboxes and gives the
                    // province dialog its items.
                    mchbHerfe.setStatisticListWithJSON(jsonObject.getJSONArray("skills"));
                    mchbAbzar.setStatisticListWithJSON(jsonObject.getJSONArray("tools"));
                    selectionDialogSeries.setList(0,jsonObject.getJSONArray("provinces"));
                    break;
                case CITIES:
                    // City and district replies fill dialogs 1 and 2. The next step in the chain
                    // starts when the user picks an item.
                    selectionDialogSeries.setList(1,jsonObject.getJSONArray("cities"));
                    break;
                case DIST:
                    selectionDialogSeries.setList(2,jsonObject.getJSONArray("districts"));
                    break;
                case CREATE:
                    // On "ok" the code logs a "SubmitRequest" event, shows a toast and returns to
                    // MainActivity. FLAG_ACTIVITY_CLEAR_TOP clears the screens above it, and the
                    // extras pick tab 1 and mode 12.
                    if (jsonObject.getString("status").equals("ok")){
                        Bundle bundle = new Bundle();
                        bundle.putString("item_name", "labor");
                        utl.SendEvent("SubmitRequest", bundle);
                        Toast.makeText(this," ثبت درخواست با موفقیت انجام شد ",Toast.LENGTH_SHORT).show();
                        Intent intnet =new Intent(this, MainActivity.class);
                        intnet.putExtra("afterSkilledWorkerSubmit",true);
                        intnet.putExtra("TabIndex",1);
                        intnet.putExtra("mode",12);
                        intnet.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intnet);
                    }else if (jsonObject.getString("status").matches("error")){
                        Toast.makeText(this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setOns() {
        // The overlay text shows only while the description field has focus and is empty, and it
        // hides whenever focus leaves.
        tietTozihat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (tietTozihat.getText().toString().length() > 0) {
                        txtDescOverlay.setVisibility(View.GONE);
                    } else {
                        txtDescOverlay.setVisibility(View.VISIBLE);
                    }
                } else {
                    txtDescOverlay.setVisibility(View.GONE);
                }
            }
        });
        tietTozihat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int after) {
                // When the text passes 180 characters, the inserted characters past the limit are
                // cut out and the cursor goes to the end of what was kept. For example, typing a
                // 181st character at index 50 removes it again, and pasting 10 characters into 175
                // keeps the first 5 of them. setText fires this watcher again, which does nothing
                // once the length is back within the limit.
                if (s.toString().length() > 180) {//Find String length and determine limitation
                    Toast.makeText(RequestLaborActivity.this, "مجاز به درج حداکثر 180 کاراکتر می باشید.", Toast.LENGTH_SHORT).show();
                    // kept is the end index of the inserted characters that still fit; the text
                    // after the insertion, from start + after onward, is added back unchanged.
                    int kept = start + after - (s.length() - 180);
                    tietTozihat.setText(s.toString()
                            .substring(0, kept) +
                            s.toString()
                                    .substring(start + after, s.toString()
                                            .length())
                    );//Used to remove the characters typed past the limit
                    tietTozihat.setSelection(kept);//Used to put the cursor after the kept characters
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the overlay in line with typing: visible once the text is empty, hidden
                // once it has any text.
                if (tietTozihat.getText().toString().length() <= 0) {
                    txtDescOverlay.setVisibility(View.VISIBLE);
                } else {
                    txtDescOverlay.setVisibility(View.GONE);
                }
            }

        });
        // Caps the title at 70 characters, the same way the description is capped. Pasting 5
        // characters at index 10 into 68 gives length 73, so kept = 10 + 5 - 3 = 12, and the
        // result is s[0..12] + s[15..73], which is 70 long.
        tietChekari.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int after) {
                if (s.toString().length() > 70) {//Find String length and determine limitation
                    Toast.makeText(RequestLaborActivity.this, "مجاز به درج حداکثر 70 کاراکتر می باشید.", Toast.LENGTH_SHORT).show();
                    int kept = start + after - (s.length() - 70);
                    tietChekari.setText(s.toString()
                            .substring(0, kept) +
                            s.toString()
                                    .substring(start + after, s.toString()
                                            .length())
                    );//Used to remove the characters typed past the limit
                    tietChekari.setSelection(kept);//Used to put the cursor after the kept characters
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        // Sets the click handlers for the three sample image slots.
        sampleImages();
        tvTime1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current text must read as "hour:minute" with whole numbers, or parseInt or
                // the split index throws. The dialog opens at that time in 24-hour mode.
                int h=Integer.parseInt(tvTime1.getText().toString().split(":")[0]);
                int m=Integer.parseInt(tvTime1.getText().toString().split(":")[1]);;
                TimePickerDialog timePickerDialog=new TimePickerDialog(RequestLaborActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        // The chosen time is written with no zero padding, for example 8:5 for
                        // 08:05. It still splits and parses the same way on the next click.
                        tvTime1.setText((hourOfDay+":"+minute));
                    }
                },h,m,true);
                timePickerDialog.show();
            }
        });
        tvTime2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int h=Integer.parseInt(tvTime2.getText().toString().split(":")[0]);
                int m=Integer.parseInt(tvTime2.getText().toString().split(":")[1]);;
                TimePickerDialog timePickerDialog=new TimePickerDialog(RequestLaborActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        tvTime2.setText((hourOfDay+":"+minute));
                    }
                },h,m,true);
                timePickerDialog.show();
            }
        });
        btn_sabt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startVolley returns before any reply arrives, and the reload flag is saved right
                // after it, including when the empty-title check stopped the request.
                startVolley(CREATE);
                HandleReload handleReload = new HandleReload(getBaseContext());
                handleReload.SaveMainReloadSituation(true);
            }
        });
        tvResult.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // "tryAgain" means the request whose mode is in tvResultCase is sent again.
                // "SingleSelection" means tvResultCase holds the title of the dialog that was just
                // used. Anything else is a reply body, with its numeric mode in tvResultCase.
                if (tvResult.getText().toString().equals("tryAgain"))
                    startVolley(Integer.parseInt(tvResultCase.getText().toString()));
                else if (tvResult.getText().toString().equals("SingleSelection"))
                    singleSelection(tvResultCase.getText().toString());
                else
                    result(Integer.parseInt(tvResultCase.getText().toString()),tvResult.getText().toString());
            }
        });
        swtOrf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked hides both working hours and the wage input. UiToMap still sends their
                // current values along with day_labor_tradition "1".
                if (isChecked){
                    tvTime1.setVisibility(View.GONE);
                    tvTime2.setVisibility(View.GONE);
                    tvSaatAz.setVisibility(View.GONE);
                    tvSaatTa.setVisibility(View.GONE);
                    tvToman.setVisibility(View.GONE);
                    dastmozdET.setVisibility(View.GONE);
                }else {
                    tvTime1.setVisibility(View.VISIBLE);
                    tvTime2.setVisibility(View.VISIBLE);
                    tvSaatAz.setVisibility(View.VISIBLE);
                    tvSaatTa.setVisibility(View.VISIBLE);
                    tvToman.setVisibility(View.VISIBLE);
                    dastmozdET.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The strings match the titles passed in pries. A province pick loads cities and a city pick
     * loads districts; a district pick or any other title does nothing, being the last link.
     */
    private void singleSelection(String s) {
        switch (s){
            case "استان":
                startVolley(CITIES);
                break;
            case "شهر":
                startVolley(DIST);
                break;
                default:
                    break;
        }
    }

    /**
     * Builds the submission body. City and district are the final IDs of dialogs 1 and 2, and
     * mobile and password come from UTL.
     */
    private HashMap<String, String> UiToMap() {
        HashMap<String, String> parameters=new HashMap<>();
        parameters.put("mobile",utl.getPhone());
        parameters.put("password",utl.getPass());
        parameters.put("title",tietChekari.getText().toString());
        parameters.put("city",selectionDialogSeries.getSelectionDialog(1).getFinalID());
        parameters.put("district",selectionDialogSeries.getSelectionDialog(2).getFinalID());
        parameters.put("address",tietMahal.getText().toString());
        // Coordinates are sent only when GSitu is true; otherwise the glat and glng keys are left
        // out of the map altogether.
        if (GSitu) {
            parameters.put("glat", Glat);
            parameters.put("glng", Glong);
        }
        parameters.put("day_labor_tradition",getSwitch(swtOrf));
        parameters.put("start_working_hour",tvTime1.getText().toString());
        parameters.put("end_working_hour",tvTime2.getText().toString());
        parameters.put("propose_price",tietDastmozd.getText().toString());
        // Transport and the custom-hours switch go as the codes that getRadio and getSwitch
        // produce.
        parameters.put("transportation",getRadio());
        parameters.put("phone",tietShomare.getText().toString());
        // Skills and tools are taken as getChosen returns them from the two MultiCheckBox helpers.
        parameters.put("skills",mchbHerfe.getChosen());
        parameters.put("tools",mchbAbzar.getChosen());
        parameters.put("description",tietTozihat.getText().toString());
        return parameters;
    }


    /**
     * Maps the checked transport button to a code: employer is 2, by agreement is 3, self is 1.
     * With no button checked the id is -1, which falls through to the default 1.
     */
    private String getRadio() {
        switch (rgServis.getCheckedRadioButtonId()) {
            case R.id.requestLaborActivity_rb_karfarma:
                return "2";
            case R.id.requestLaborActivity_rb_tavafoghi:
                return "3";
            case R.id.requestLaborActivity_rb_khodam:
                return "1";
        }
        return "1";
    }

    /**
     * Returns "1" when the switch is checked and "0" when it is not, for the day_labor_tradition
     * field.
     */
    private String getSwitch(SwitchCompat swtOrf) {
        if (swtOrf.isChecked()){
            return "1";
        }else {
            return "0";
        }

    }

    ////////editimageCode
    private final int
            STATISTICS=0,
            CITIES=1,
            DIST=2,
            CREATE=3;
    /**
     * Each slot opens the gallery at once if read permission is held; otherwise it asks for
     * permission with its own code (10, 11 or 12), and the picker opens after the grant.
     */
    private void sampleImages() {
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkGalleyPermission()) {
                    intenting(0);
                } else
                    requestPermission(GalleyPermisionRequestCode1);
            }
        });
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkGalleyPermission()) {
                    intenting(1);
                } else
                    requestPermission(GalleyPermisionRequestCode2);
            }
        });
        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkGalleyPermission()) {
                    intenting(2);
                } else
                    requestPermission(GalleyPermisionRequestCode3);
            }
        });
    }

    /**
     * inTarget is the slot index 0 to 2, sent as the request code so onActivityResult knows which
     * slot the picked image fills.
     */
    private void intenting(int inTarget) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, inTarget);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or one with no data changes nothing. An OK result passes the request
        // code as the slot index and the picked URI to TrippleImages.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                ti.porkardan(requestCode,data.getData(),"");
            }
        }
    }

    /**
     * Must run before every other setup step, since all later code reads these fields; a wrong id
     * here leaves a field null.
     */
    private void findViews() {
        btn_sabt=findViewById(R.id.requestLaborActivity_btn_sabt);
        img1=findViewById(R.id.requestLaborActivity_cloAxNemunekar_img_1);
        img2=findViewById(R.id.requestLaborActivity_cloAxNemunekar_img_2);
        img3=findViewById(R.id.requestLaborActivity_cloAxNemunekar_img_3);
        imgRemove1=findViewById(R.id.requestLaborActivity_img_removeNemune1);
        imgRemove2=findViewById(R.id.requestLaborActivity_img_removeNemune2);
        imgRemove3=findViewById(R.id.requestLaborActivity_img_removeNemune3);
        tvTime1=findViewById(R.id.requestLaborActivity_tv_time1);
        tvTime2=findViewById(R.id.requestLaborActivity_tv_time2);
        tvSaatAz=findViewById(R.id.requestLaborActivity_tv_saatAz);
        tvSaatTa=findViewById(R.id.requestLaborActivity_tv_saatTa);
        tvToman=findViewById(R.id.requestLaborActivity_tv_toman);
        dastmozdET=findViewById(R.id.requestLaborActivity_til_dastmozd);
        tvAx=findViewById(R.id.requestLaborActivity_cloAxNemunekar_tv);
        tvHerfe=findViewById(R.id.requestLaborActivity_tv_Herfe);
        tvAbzar=findViewById(R.id.requestLaborActivity_tv_abzar);
        tietChekari=findViewById(R.id.requestLaborActivity_tiet_chekari);
        tietMahal=findViewById(R.id.requestLaborActivity_tiet_mahal);
        tietDastmozd=findViewById(R.id.requestLaborActivity_tiet_dastmozd);
        tietTozihat=findViewById(R.id.requestLaborActivity_tiet_tozihat);
        tietShomare=findViewById(R.id.requestLaborActivity_tiet_shomare);
        cloHerfe=findViewById(R.id.requestLaborActivity_cloHerfe);
        cloAbzar=findViewById(R.id.requestLaborActivity_cloAbzar);
        swtOrf=findViewById(R.id.requestLaborActivity_swt_orf);
        rgServis=findViewById(R.id.requestLaborActivity_rgb_servis);
        tvResult=findViewById(R.id.requestLaborActivity_tvResult);
        tvResultCase=findViewById(R.id.requestLaborActivity_tvResultCase);
        spnOstan=findViewById(R.id.requestLaborActivity_spn_ostan);
        spnShahr=findViewById(R.id.requestLaborActivity_spn_shahr);
        spnMahalle=findViewById(R.id.requestLaborActivity_spn_mahalle);
        tvImg1=findViewById(R.id.requestLaborActivity_tv_img1);
        tvImg2=findViewById(R.id.requestLaborActivity_tv_img2);
        tvImg3=findViewById(R.id.requestLaborActivity_tv_img3);
        txtDescOverlay = findViewById(R.id.requestLaborActivity_txt_desc_overlay);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the Calligraphy library so its font handling applies to this
        // screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /////////////GalleryPermission
    public boolean checkGalleyPermission() {
        // True only when READ_EXTERNAL_STORAGE is granted; this is checked on every image click,
        // because the user can revoke it at any time.
        int result = ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED)

            return true;

        else
            return false;
    }

    public void requestPermission(int permisionId) {

        // permisionId is one of the slot codes 10 to 12, and it returns in
        // onRequestPermissionsResult to pick the slot.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE)) {

            ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE}, permisionId);


        } else {

            ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE}, permisionId);


        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Maps each permission code back to its slot and opens the picker with request code 0, 1
        // or 2. On a denial or an empty result nothing happens until the user taps the image
        // again, and unknown codes are ignored.
        switch (requestCode) {
            case GalleyPermisionRequestCode1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 0);
                }
                break;
            case GalleyPermisionRequestCode2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 1);
                }
                break;
            case GalleyPermisionRequestCode3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 2);
                }
                break;
        }

    }
}
