/*
 * Shows a labor profile form where the user picks skills and tools, sets two yes/no options and
 * adds free text, then sends it to a web service. onCreate wires the views, loads the stored phone
 * and password, requests the option lists (STATISTICS), and, when CheckUser reports the profile
 * done, also requests the saved profile (RECIEVE) and switches to edit mode. Each request goes
 * through Volleying. Replies come back through a watcher on tvResult, which reads the request code
 * from tvResultCase and routes the reply to result(). A successful SEND marks the profile done and
 * closes the screen.
 */
package com.dralerel.Old.Activities.Signup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dralerel.New.CheckUser.CheckUser;
import com.dralerel.New.Utilities.HandleReload;
import com.dralerel.Old.Activities.EnteghadatActivity;
import com.dralerel.Old.MyClasses.MultiCheckBox;
import com.dralerel.Old.MyClasses.Volleying;
import com.dralerel.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LaborRegActivity extends AppCompatActivity {
    /**
     * Set in onCreate from CheckUser. True means a profile already exists, so the screen loads it
     * and the button edits instead of registering.
     */
    public static Boolean laberReg = false;
    private TextView tvTamayolBe;
    private TextView tvVasile;
    private TextView tvChekari;
    private TextView tvAbzar;
    private SwitchCompat swtTamayolBe;
    private SwitchCompat swtVasile;
    private Button btnSabt;
    private ConstraintLayout cloChekari;
    private ConstraintLayout cloAbzar;
    private TextInputLayout tilMoreHerfe;
    private TextInputEditText tietMoreHerfe;
    private TextView tvResult;
    private TextView tvResultCase;
    private MultiCheckBox mchbHerfe;
    private MultiCheckBox mchbAbzar;
    private Volleying volleying;
    private String phone;
    private String pass;
    private TextView tvDeleteAccountWarning;

    /**
     * Request codes passed to Volleying and read back as text from tvResultCase. They must stay
     * distinct integers that Integer.parseInt can read, and they also serve as the switch labels
     * in startVolley and result.
     */
    private final int RECIEVE = 0;
    private final int SEND = 1;
    private final int STATISTICS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labor_reg);
        // Order matters: views must be found before pries builds helpers on them, and getInfo must
        // fill phone and pass before the RECIEVE request uses them.
        findViews();
        actionbar();
        setOns();
        pries();
        getInfo();
        // The option lists are requested on every open, before the saved profile. The profile
        // reply may still arrive first.
        startVolley(STATISTICS);
        laberReg = new CheckUser(this).isLaborDone();
        if(laberReg){
            startVolley(RECIEVE);
            btnSabt.setText("ویرایش");

            tvDeleteAccountWarning.setVisibility(View.VISIBLE);
            tvDeleteAccountWarning.setText(setTvDeleteAccountWarning());
            // Without LinkMovementMethod, the clickable span inside the warning would not react to
            // taps.
            tvDeleteAccountWarning.setMovementMethod(LinkMovementMethod.getInstance());
        }else {
            btnSabt.setText("ثبت");
        }
    }





    @Override
    public void onBackPressed() {
        AlertDialog ad = new AlertDialog.Builder(LaborRegActivity.this).create();
        ad.setTitle("  توجه  ");
        ad.setMessage("کاربر محترم ایا می خواهید اخرین تغییرات ثبت شود ؟ ");
        ad.setButton(DialogInterface.BUTTON_POSITIVE, "  بلی  ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                btnSabt.performClick();
            }
        });
        ad.setButton(DialogInterface.BUTTON_NEGATIVE, "  خیر  ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        ad.show();
    }

    private void actionbar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        TextView title = findViewById(R.id.actionbar_tvTitle);
        title.setText("ثبت نام کارگر");
        TextView tvBack = findViewById(R.id.actionbar_tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This back label closes the screen directly, skipping the save prompt shown by
                // onBackPressed.
                finish();
            }
        });
    }


    /**
     * Builds the body for request code i and hands it to Volleying. STATISTICS needs no
     * credentials and sends a null map, and an unknown code sends nothing.
     */
    private void startVolley(int i) {
        HashMap<String,String> map=new HashMap<>();
        switch (i){
            case RECIEVE:
                map.put("mobile",phone);
                map.put("password",pass);
                String url= getString(R.string.webservices)+"labor/second_step_profile";
                volleying.volleying(RECIEVE,url,map);
                break;
            case SEND:
                 url= getString(R.string.webservices)+"labor/complete_second_step_profile";
                volleying.volleying(SEND,url,getmap());
                break;
            case STATISTICS:
                url = getString(R.string.webservices)+"info/labor_register_info";
                volleying.volleying(STATISTICS,url,null);
                break;
        }


    }
    /**
     * Parses the reply as JSON and dispatches it by request code. A reply that is not valid JSON
     * is only printed to the log, and the screen stays as it is.
     */
    private void result(int reqCaseInt, String result) {
        JSONObject job;
        try {
            job = new JSONObject(result);

            switch (reqCaseInt){
                case RECIEVE:
                    jsonToUI(job.getJSONObject("info"));
                    break;
                case SEND:
                    CheckUser checkUser = new CheckUser(getBaseContext());
                    // Marking the labor profile done here means the next open of this screen
                    // starts in edit mode.
                    checkUser.setLabor(true);
                    Toast.makeText(this, "حرفه ها و مهارت های شما با موفقیت ثبت شد", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case STATISTICS:
                    getStatisticResult(job);
                    break;
            }




        } catch (JSONException e) {
            e.printStackTrace();
        }

        
    }

    
    
    
    
    
    
    
    /**
     * Switch states go out as "1" or "0", and more_skills is the raw field text, possibly empty.
     */
    private HashMap<String, String> getmap() {
        HashMap<String,String> map = new HashMap<>();
        map.put("mobile",phone);
        map.put("password",pass);
        map.put("skills",mchbHerfe.getChosen());
        map.put("tools",mchbAbzar.getChosen());
        map.put("fixed_work_interested",String.valueOf(getSwitchCompat(swtTamayolBe)));
        map.put("vehicle",String.valueOf(getSwitchCompat(swtVasile)));
        map.put("more_skills",tietMoreHerfe.getText().toString());
        return map;
    }
    
    /**
     * Fills the form from a saved profile field by field. A missing or mistyped key stops at that
     * point, leaving the earlier fields filled, and shows an error toast.
     */
    private void jsonToUI(JSONObject info) {
        try {
            // editedString turns the literal text "null", which org.json's getString returns for a
            // JSON null, into an empty value.
            mchbHerfe.setChosen(editedString(info.getString("skillsIds")));
            mchbAbzar.setChosen(editedString(info.getString("toolsIds")));
            tietMoreHerfe.setText(editedString(info.getString("more_skills")));
            setSwitchCompat(swtTamayolBe,info.getInt("fixed_work_interested"));
            setSwitchCompat(swtVasile,info.getInt("vehicle"));
        } catch (Exception e) {
            Toast.makeText(this, "مشکلی در دریافت اطلاعات وجود دارد . لطفا بعداً سعی کنید", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Maps the switch to the server's integer flag: checked gives 1, unchecked gives 0.
     */
    private int getSwitchCompat(SwitchCompat swtTamayolBe) {
        if(swtTamayolBe.isChecked()){
            return 1;
        }
        return 0;
    }

    /**
     * Needs findViews first. The two MultiCheckBox helpers get the containers and labels for
     * skills and tools. Volleying is given tvResult and tvResultCase, the same views the watcher
     * in setOns reads.
     */
    private void pries() {
        mchbHerfe = new MultiCheckBox(LaborRegActivity.this, cloChekari, tvChekari, false,null);
        mchbAbzar = new MultiCheckBox(LaborRegActivity.this, cloAbzar, tvAbzar, false,null);
        volleying = new Volleying(LaborRegActivity.this, tvResult, tvResultCase);
        
    }

    private void getInfo() {
        // Missing credentials default to empty strings, which are then sent as they are.
        SharedPreferences sharedPreferences = this.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        phone = sharedPreferences.getString("phone", "");
        pass = sharedPreferences.getString("pass", "");
    }
    private void setOns() {
       
        
        btnSabt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /**
                 * save to server
                 */
                startVolley(SEND);

                /**
                 * reload main activity
                 */
                HandleReload handleReload = new HandleReload(getBaseContext());
                // Called right after the send is queued, so the main screen is flagged for reload
                // whether or not the server accepts the change.
                handleReload.SaveMainReloadSituation(true);
            }
        });
        // Each change of tvResult is treated as a finished request. The text "tryAgain" repeats
        // the request named in tvResultCase, and anything else is passed to result as the reply.
        // tvResultCase must hold a request code as decimal text, or parseInt throws.
        tvResult.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (tvResult.getText().toString().equals("tryAgain")) {
                    startVolley(Integer.parseInt(tvResultCase.getText().toString()));
                } else {
                    result(Integer.parseInt(tvResultCase.getText().toString()), tvResult.getText().toString());
                }
            }
        });

        swtTvs();
        
    
    }
    
    /**
     * Tapping either label toggles its switch, so the whole row acts as the control.
     */
    private void swtTvs() {
        tvTamayolBe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSwtCompat(swtTamayolBe);
            }
        });
        
        tvVasile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSwtCompat(swtVasile);
            }
        });
    }
            
    private void changeSwtCompat(SwitchCompat switchCompat) {
        if(switchCompat.isChecked()){
            switchCompat.setChecked(false);
        }else {
            switchCompat.setChecked(true);
        }
    }

    private void findViews() {
        tvTamayolBe = findViewById(R.id.laborRegActivity_tv_tamayolbe);
        tvVasile = findViewById(R.id.laborRegActivity_tv_vasile);
        tvChekari = findViewById(R.id.laborRegActivity_tvChekari);
        tvAbzar = findViewById(R.id.laborRegActivity_tv_abzar);
        swtTamayolBe = findViewById(R.id.laborRegActivity_swt_tamayolbe);
        swtVasile = findViewById(R.id.laborRegActivity_swt_vasile);
        btnSabt = findViewById(R.id.laborRegActivity_btn_sabt);
        cloChekari = findViewById(R.id.laborRegActivity_cloChekari);
        cloAbzar = findViewById(R.id.laborRegActivity_cloAbzar);
        tilMoreHerfe = findViewById(R.id.laborRegActivity_til_moreHerfe);
        tietMoreHerfe = findViewById(R.id.laborRegActivity_tiet_moreHerfe);
        tvResult = findViewById(R.id.laborRegActivity_tvResult);
        tvResultCase = findViewById(R.id.laborRegActivity_tvResultCase);
        tvDeleteAccountWarning = findViewById(R.id.laborRegActivity_DeleteAccountWarning);
    }

    /**
     * Example: "null" becomes "", while "abc" is returned unchanged.
     */
    private String editedString(String str){
        if(str.equals("null")){
            return "";
        }
        return str;
    }

    /**
     * Loads the tools list, then the skills list. Any exception is swallowed, so if the skills
     * array is missing the tools list is set but neither label is refreshed.
     */
    private void getStatisticResult(JSONObject job){
        try {
            mchbAbzar.setStatisticListWithJSON(job.getJSONArray("tools"));
            mchbHerfe.setStatisticListWithJSON(job.getJSONArray("skills"));
            // A saved profile (RECIEVE) may have arrived first: show its choices by name now.
            mchbAbzar.refreshingMulticheckboxTv();
            mchbHerfe.refreshingMulticheckboxTv();

        } catch (Exception e) {

        }
    }

    /**
     * Any nonzero flag turns the switch on: 0 gives off, while 1 or 2 both give on.
     */
    private void setSwitchCompat(SwitchCompat switchCompat,int info){
        switch (info){
            case 0:
                switchCompat.setChecked(false);
                break;
            default:
                switchCompat.setChecked(true);
        }
    }
    /**
     * Builds the warning with one link over the middle part. The spans run from firstPart.length()
     * to that plus clickablePart.length(), so with a 10-character first part and a 5-character
     * link they cover characters 10 to 15.
     */
    public SpannableString setTvDeleteAccountWarning(){
        String firstPart = "شما در پروفایل  کارگری ثبت نام کرده اید در صورتی که قصد حذف این پروفایل را دارید؛ با  ";
        String clickablePart = "پشتیبانی ";
        String secondPart = "تماس بگیرید.";
        String totalPart = firstPart + clickablePart + secondPart;

        SpannableString string = new SpannableString(totalPart);

        string.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The link opens EnteghadatActivity.
                startActivity(new Intent(getBaseContext(), EnteghadatActivity.class));
            }
        },firstPart.length(),firstPart.length()+clickablePart.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // The same range gets a blue colour and 1.5 times the text size so the link stands out.
        string.setSpan(new ForegroundColorSpan(Color.BLUE),firstPart.length(),firstPart.length()+clickablePart.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        string.setSpan(new RelativeSizeSpan(1.5f),firstPart.length(),firstPart.length()+clickablePart.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return string;

    }
}
