/*
 * Collects and edits a user's personal profile, then sends the user on to a next step chosen by
 * the launch mode. On creation it wires the form and reads the stored mobile and password and the
 * launch mode. It then requests the province list and the saved profile, and serviceToUI fills the
 * form from that profile. Network results come back as text written into tvResult, with a numeric
 * case code in tvResultCase. A watcher on tvResult hands them to result, retries them, or reacts
 * to a province choice by requesting cities. Submitting validates the form, posts it with an
 * optional picked image, stores some values in the "mypref" preferences, and then updateResult
 * routes by mode.
 */
package com.dralerel.Old.Activities.Signup;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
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
import com.dralerel.New.CheckUser.CheckUser;
import com.dralerel.New.Utilities.HandleReload;
import com.dralerel.New.Utilities.ImageUploadingAssitant;
import com.dralerel.Old.Activities.ProfileActivity;
import com.dralerel.Old.Adapters.SpinnerAdapter;
import com.dralerel.Old.MyClasses.SelectionDialogSeries;
import com.dralerel.Old.MyClasses.UTL;
import com.dralerel.Old.MyClasses.Volleying;
import com.dralerel.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RegisterActivity extends AppCompatActivity {
    public static Boolean Reg;
    /**
     * Request case codes. They are passed to Volleying and read back from tvResultCase, so
     * startVolley and result must keep the same numbering.
     */
    private final int SHOWING = 0;
    private final int UPDATE = 1;
    private final int PROVINCES = 2;
    private final int CITIES = 3;
    public UTL utl;
    private String phone;
    private String pass;
    private TextInputLayout tilnam;
    private TextInputEditText tietnam;
    private TextInputLayout tiladdress;
    private TextInputEditText tietaddress;
    private TextInputLayout tilkod;
    private TextInputEditText tietkod;
    private TextInputLayout tilshoghl;
    private TextInputEditText tietshoghl;

    private TextInputLayout tiltamas;
    private TextInputEditText tiettamas;

    private RadioGroup rgGender;
    private RadioButton rbGenderMan;
    private RadioButton rbGenderWoman;
    private Spinner spnMelli;
    private Spinner spnTahsil;
    private TextView spnOstan;
    private TextView spnShahr;
    private Button btn_sabt;
    private int mode;//-1:change 0:labor 1:employer 2: worker 3:engineer
    private NumberPicker numberPicker;
    private TextView tvResult, tvResultCase;
    private Volleying volleying;
    private SelectionDialogSeries selectionDialogSeries;
    /**
     * Holds file paths of images picked from the gallery, not decoded bitmaps; when the list is
     * non-empty, UPDATE uploads the entry at index 0.
     */
    private ArrayList<String> BitmapArray;
    private ImageView imgLogo;
    /**
     * Request code for the storage permission prompt, kept apart from request code 1, which the
     * gallery pick returns to onActivityResult.
     */
    private final int GalleyPermisionRequestCode1 = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // findViews must run first, since every later step reads the view fields it assigns.
        findViews();

        actionbar();
        setOns();
        // getInfo runs before pries because pries reads mode to relabel the submit button.
        getInfo();
        // pries creates volleying and selectionDialogSeries, so it must run before any startVolley
        // call, since those calls use both.
        pries();
        spinners();
        // The province list is requested before the saved profile. Both answers arrive through the
        // tvResult watcher, which is why setOns runs before any request.
        startVolley(PROVINCES);
        startVolley(SHOWING);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onBackPressed() {
        // The yes button runs the submit button's handler, so leaving this way still needs
        // validation and a successful update, after which updateResult closes the screen. The no
        // button discards edits and closes at once.
        final android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(this).create();
        alertDialog.setTitle("  توجه  ");
        alertDialog.setMessage("کاربر محترم ایا می خواهید اخرین تغییرات ثبت شود ؟ ");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "  بلی  ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                btn_sabt.performClick();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "  خیر  ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void actionbar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        TextView textView = (TextView) findViewById(R.id.actionbar_tvTitle);
        textView.setText("مشخصات شخصی");
        TextView backArrow = (TextView) findViewById(R.id.actionbar_tvBack);
        // The custom back arrow finishes directly, skipping the save prompt that onBackPressed
        // shows.
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /*
        end of actionbar

     */

    private void getInfo() {
        // Credentials default to empty strings when nothing was stored, and are sent as they are
        // with the profile requests.
        SharedPreferences sharedPreferences = getSharedPreferences("mypref", MODE_PRIVATE);
        phone = sharedPreferences.getString("phone", "");
        pass = sharedPreferences.getString("pass", "");
        // getExtras() must be non-null, so the activity has to be started with extras. If the
        // "mode" key is absent, getInt yields 0, which updateResult routes to LaborRegActivity.
        mode = getIntent().getExtras().getInt("mode");
    }

    private void spinners() {

        SpinnerAdapter spinnerAdapterYears = new SpinnerAdapter(RegisterActivity.this, getResources().getStringArray(R.array.melliyat), null);
        SpinnerAdapter spinnerAdapterTahsil = new SpinnerAdapter(RegisterActivity.this, getResources().getStringArray(R.array.tahsilat), null);

        spnMelli.setAdapter(spinnerAdapterYears);
        spnTahsil.setAdapter(spinnerAdapterTahsil);
        // Each spinner starts at the position equal to its adapter's count. UiToMap leaves
        // education out while the selected item equals the last entry of the tahsilat array.
        spnMelli.setSelection(spinnerAdapterYears.getCount());
        spnTahsil.setSelection(spinnerAdapterTahsil.getCount());

    }

    private void pries() {
        // Age range is 15 to 85 with 30 preselected; a loaded profile later overwrites the value
        // through editedNumber.
        numberPicker.setMaxValue(85);
        numberPicker.setMinValue(15);
        numberPicker.setValue(30);
        rbGenderMan.setChecked(true);
        BitmapArray = new ArrayList<>();

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);//keyboard nemizane


        if (mode == -1) {
            btn_sabt.setText("ویرایش");
        }

        // tvResult and tvResultCase are handed to both helpers, so the helpers and the watcher in
        // setOns share one result channel.
        volleying = new Volleying(RegisterActivity.this, tvResult, tvResultCase);
        utl = new UTL(RegisterActivity.this);
        // Index 0 of the series is the province selector and index 1 the city selector. The tag
        // list lines up with the view list, and singleSelection matches on the first tag's text.
        List<TextView> views = new ArrayList<>();
        views.add(spnOstan);
        views.add(spnShahr);
        List<String> tag = new ArrayList<>();
        tag.add("استان");
        tag.add("شهر");
        selectionDialogSeries = new SelectionDialogSeries(this, views, tag, tvResult, tvResultCase);

    }

    private void setOns() {

        btn_sabt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update is sent only when validation passes, but the reload flag below is
                // saved on every click, whether or not a request went out.
                if (isValidate()) {
                    startVolley(UPDATE);
                }
                HandleReload handleReload = new HandleReload(getBaseContext());
                handleReload.SaveMainReloadSituation(true);
            }
        });

        imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without storage read permission the picker stays closed and the prompt is shown
                // instead; onRequestPermissionsResult opens the picker once access is granted.
                if (checkGalleyPermission()) {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 1);
                } else {
                    requestPermission(GalleyPermisionRequestCode1);
                }
            }
        });


        tvResult.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whatever writes these views must set tvResultCase before tvResult, because the
                // watcher reads the case at the moment tvResult changes. On the result branch the
                // case text must parse as an integer, or parseInt throws. A "tryAgain" text
                // reissues the request with the same case code.
                if (tvResult.getText().toString().equals("tryAgain")) {
                    startVolley(Integer.parseInt(tvResultCase.getText().toString()));
                } else if (tvResult.getText().toString().equals("SingleSelection")) {
                    singleSelection(tvResultCase.getText().toString());
                } else
                    result(Integer.parseInt(tvResultCase.getText().toString()), tvResult.getText().toString());

            }
        });


    }

    private void singleSelection(String s) {
        // Only the province tag leads to a request: choosing a province fetches its cities, and
        // result puts that list into selector 1. Other tags are ignored.
        switch (s) {
            case "استان":
                startVolley(CITIES);
                break;
        }
    }

    private boolean isValidate() {
        // Every check runs even after one fails, so one click can show several warning toasts. The
        // result is true only when the name, the province id and the city id are all non-empty.
        boolean b = true;
        if (tietnam.getText().toString().length() == 0) {
            b = false;
            String s = "لطفا نام خود را وارد کنید";
            Toast.makeText(RegisterActivity.this, s, Toast.LENGTH_SHORT).show();

        }
        if (selectionDialogSeries.getSelectionDialog(0).getFinalID().length() == 0) {
            b = false;
            String s = "لطفا یک استان را انتخاب کنید";
            Toast.makeText(RegisterActivity.this, s, Toast.LENGTH_SHORT).show();
        }
        if (selectionDialogSeries.getSelectionDialog(1).getFinalID().length() == 0) {
            b = false;
            String s = "لطفا یک شهر را انتخاب کنید";
            Toast.makeText(RegisterActivity.this, s, Toast.LENGTH_SHORT).show();
        }
        return b;
    }


    private void setInShare(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] bytes = stream.toByteArray();
        String base64 = Base64.encodeToString(bytes, Base64.DEFAULT);

        SharedPreferences.Editor editor = getSharedPreferences("mypref", MODE_PRIVATE).edit();
        editor.putString("profilename", tietnam.getText().toString());
        editor.commit();

    }

    /**
     * commit writes synchronously. startVolley calls this before the update request is queued, so
     * the stored name changes even if the request later fails.
     */
    private void setInShare() {

        SharedPreferences.Editor editor = getSharedPreferences("mypref", MODE_PRIVATE).edit();
        editor.putString("profilename", tietnam.getText().toString());
        editor.commit();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ImageUploadingAssitant imageUploadingAssitant = new ImageUploadingAssitant();

        // Both picker launches use request code 1. A cancelled pick or missing data leaves the
        // path list and the preview unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            File file = new File(imageUploadingAssitant.getPath(this, selectedImage));

            // The path is recorded before decoding, so the image stays queued for upload even when
            // decoding runs out of memory and only the toast appears.
            BitmapArray.add(file.getAbsolutePath());

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
                Bitmap resized = imageUploadingAssitant.getResizedBitmap(bitmap, 70);
                imgLogo.setImageBitmap(resized);

            } catch (OutOfMemoryError e) {
                String s = "عکس انتخابی شما اماده ارسال است.به دلیل پر بودن حافظه هم اکنون قابل نمایش نمی باشد.";
                Toast.makeText(RegisterActivity.this, s, Toast.LENGTH_LONG).show();
            }
        }
    }


    private void findViews() {
        numberPicker = (NumberPicker) findViewById(R.id.RegisterActivity_np_sen);
        rgGender = (RadioGroup) findViewById(R.id.RegisterActivity_rg_gender);
        rbGenderMan = (RadioButton) findViewById(R.id.RegisterActivity_rb_man);
        rbGenderWoman = (RadioButton) findViewById(R.id.RegisterActivity_rb_woman);
        tilnam = (TextInputLayout) findViewById(R.id.RegisterActivity_til_nam);
        tietnam = (TextInputEditText) findViewById(R.id.RegisterActivity_tiet_nam);
        tiladdress = (TextInputLayout) findViewById(R.id.RegisterActivity_til_address);
        tietaddress = (TextInputEditText) findViewById(R.id.RegisterActivity_tiet_address);
        tilkod = (TextInputLayout) findViewById(R.id.RegisterActivity_til_kod);
        tietkod = (TextInputEditText) findViewById(R.id.RegisterActivity_tiet_kod);
        tilshoghl = (TextInputLayout) findViewById(R.id.RegisterActivity_til_shoghl);
        tietshoghl = (TextInputEditText) findViewById(R.id.RegisterActivity_tiet_shoghl);
        tiltamas = (TextInputLayout) findViewById(R.id.RegisterActivity_til_tamas);
        tiettamas = (TextInputEditText) findViewById(R.id.RegisterActivity_tiet_tamas);
        spnMelli = (Spinner) findViewById(R.id.RegisterActivity_spn_melli);
        spnTahsil = (Spinner) findViewById(R.id.RegisterActivity_spn_tahsil);
        spnOstan = (TextView) findViewById(R.id.RegisterActivity_spn_ostan);
        spnShahr = (TextView) findViewById(R.id.RegisterActivity_spn_shahr);
        btn_sabt = (Button) findViewById(R.id.RegisterActivity_btn_sabt);
        tvResult = (TextView) findViewById(R.id.RegisterActivity_tvResult);
        tvResultCase = (TextView) findViewById(R.id.RegisterActivity_tvResultCase);
        imgLogo = (ImageView) findViewById(R.id.RegisterActivity_ivLogo);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font settings to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void startVolley(int case_) {
        // Only SHOWING and CITIES fill params; PROVINCES sends null, and UPDATE builds its own map
        // from the form.
        HashMap<String, String> params = new HashMap<>();

        switch (case_) {
            case SHOWING://show selfInfo
                params.put("mobile", phone);
                params.put("password", pass);
                String URL_0 = getString(R.string.webservices) + "users/profile";
                volleying.volleying(SHOWING, URL_0, params);
                break;
            case UPDATE:
                HashMap<String, String> map = UiToMap();
                String URL_1 = getString(R.string.webservices) + "users/edit_profile";
                // With a picked image, volleyingplus gets the form fields plus a second map that
                // names the file path under "image"; otherwise the plain form map goes through
                // volleying.
                if (BitmapArray.size() > 0) {
                    // faghat aval

                    Map<String, String> map_ = new HashMap<>();
                    map_.put("image", BitmapArray.get(0));
                    setInShare();
                    volleying.volleyingplus(UPDATE, URL_1, map, map_);


                } else {
                    setInShare();
                    volleying.volleying(UPDATE, URL_1, map);

                }
                break;
            case PROVINCES:
                String URL_2 = getString(R.string.webservices) + "info/labor_register_info";
                volleying.volleying(PROVINCES, URL_2, null);
                break;
            case CITIES:
                // The province id comes from selector 0, so a city request depends on a province
                // id being set first, either by the user's choice or by serviceToUI.
                params.put("province", selectionDialogSeries.getSelectionDialog(0).getFinalID());
                String URL_3 = getString(R.string.webservices) + "info/cities";
                volleying.volleying(CITIES, URL_3, params);

                break;
        }

    }

    private void result(int case_, String string) {
        try {
            // A malformed response or a missing key raises JSONException. It is printed and
            // swallowed, which leaves the form and the selectors as they were.
            JSONObject object = new JSONObject(string);
            switch (case_) {
                case SHOWING:
                    JSONObject info = object.getJSONObject("info");
                    serviceToUI(info);
                    break;
                case UPDATE:
                    SharedPreferences sharedPreferences = getSharedPreferences("mypref", MODE_PRIVATE);
                    // "null" is the fallback for a missing key, so province and city are written
                    // to preferences only when no "city" was saved before. Later edits leave the
                    // stored location unchanged.
                    String city = sharedPreferences.getString("city", "null");
                    if (city.equals("null")) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("provID", selectionDialogSeries.getSelectionDialog(0).getFinalID());
                        editor.putString("prov", selectionDialogSeries.getSelectionDialog(0).getTvValue());
                        editor.putString("cityID", selectionDialogSeries.getSelectionDialog(1).getFinalID());
                        editor.putString("city", selectionDialogSeries.getSelectionDialog(1).getTvValue());
                        editor.commit();
                    }
                    updateResult();
                    break;
                case PROVINCES:
                    JSONArray provinces = object.getJSONArray("provinces");
                    // The province array feeds selector 0; a later province choice then triggers
                    // the CITIES request that fills selector 1.
                    selectionDialogSeries.setList(0, provinces);
                    break;
                case CITIES:
                    JSONArray cities = object.getJSONArray("cities");
                    selectionDialogSeries.setList(1, cities);
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Scales so the longer side equals maxSize while keeping the aspect ratio. With maxSize 70, a
     * 400x200 image has ratio 2 and becomes 70x35, and a 200x400 image has ratio 0.5 and becomes
     * 35x70. A square image has ratio 1, falls to the else branch and becomes 70x70. The int casts
     * truncate fractional sides.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    private void updateResult() {
        // Both flags are set before routing, whatever the mode is.
        ProfileActivity.haveInfo = true;
        CheckUser checkUser = new CheckUser(getBaseContext());
        checkUser.setEmployer(true);
        // Mode -1 just closes. Modes 0, 2 and 3 open their follow-up screen and close. Mode 1
        // queues the employer registration and closes without waiting for its answer. Any other
        // value leaves the screen open and shows only the success toast.
        switch (mode) {
            case -1:
                finish();
                break;
            case 0:
                startActivity(new Intent(RegisterActivity.this, LaborRegActivity.class));
                finish();
                break;
            case 1:
                submitEmployerRequest();
                finish();
                break;
            case 2:
                startActivity(new Intent(RegisterActivity.this, WorkerRegActivity.class));
                finish();
                break;
            case 3:
                startActivity(new Intent(RegisterActivity.this, EnginnerRegActivity.class));
                finish();
                break;
        }
        String s = "مشخصات شخصی شما با موفقیت ثبت شد";
        Toast.makeText(RegisterActivity.this, s, Toast.LENGTH_SHORT).show();
    }

    private void setSpinner(Spinner spinner, String string) {
        // Linear search by each item's text: the first match is selected, and with no match the
        // current selection stays.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(string)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    private void setgender(String s) {
        // Uses the server codes "1" and "2"; any other value, including an empty string, falls
        // back to the male button, matching getgender's default.
        switch (s) {
            case "1":
                rbGenderMan.setChecked(true);
                break;
            case "2":
                rbGenderWoman.setChecked(true);
                break;
            default:
                rbGenderMan.setChecked(true);
                break;
        }
    }

    private HashMap<String, String> UiToMap() {
        HashMap<String, String> map = new HashMap<>();
        // The phone and pass fields go out as "mobile" and "password". The local phone declared
        // below shadows the field and holds the contact number sent as "phone".
        map.put("mobile", phone);
        map.put("password", pass);
        String name = tietnam.getText().toString();
        map.put("fullname", name);
        String nationality = spnMelli.getSelectedItem().toString();
        map.put("nationality", nationality);
        String gernder = getgender();
        map.put("gender", gernder);

        // englishing turns non-ASCII digits into ASCII digits, so the server receives plain digits
        // whichever keyboard was used.
        String nationalCode = englishing(tietkod.getText().toString());

        map.put("national_passport_num", nationalCode);
        // Only the city id from selector 1 is sent; no province key is added.
        map.put("city", selectionDialogSeries.getSelectionDialog(1).getFinalID());
        map.put("address", tietaddress.getText().toString());
        // When the selection equals the last entry of the tahsilat array, education is left out of
        // the request rather than sent as that text.
        if (!spnTahsil.getSelectedItem().toString().equals(getResources().getStringArray(R.array.tahsilat)[getResources().getStringArray(R.array.tahsilat).length - 1]))
            map.put("education", spnTahsil.getSelectedItem().toString());
        map.put("age", String.valueOf(numberPicker.getValue()));
        String phone = englishing(tiettamas.getText().toString());
        map.put("phone", phone);
        map.put("job", tietshoghl.getText().toString());


        return map;

    }

    private void serviceToUI(JSONObject info) {
        // getString throws when a key is missing, and the catch then skips all remaining fields.
        // Fields filled before the missing key keep their new values, and later ones keep their
        // defaults.
        try {
            String fullname = info.getString("fullname");
            tietnam.setText(utl.editedString(fullname));
            setSpinner(spnMelli, utl.editedString(info.getString("natioanlity")));
            setgender(utl.editedString(info.getString("gender")));
            tietkod.setText(utl.editedString(info.getString("national_passport_num")));
            String provinceId = utl.editedString(info.getString("provinceId"));
            // Ids are set on the selectors as well as their labels, so isValidate and the CITIES
            // request see the saved province and city without the user reopening the dialogs.
            selectionDialogSeries.getSelectionDialog(0).setFinalID(provinceId);

            String province = info.getString("province");
            // The literal text "null" from the server gets the placeholder label instead of a
            // province name.
            if (province.equals("null"))
                selectionDialogSeries.getSelectionDialog(0).setText("انتخاب استان");
            else
                selectionDialogSeries.getSelectionDialog(0).setText(utl.editedString(info.getString("province")));


            String cityId = utl.editedString(info.getString("cityId"));
            selectionDialogSeries.getSelectionDialog(1).setFinalID(cityId);
            String city = info.getString("city");
            if (city.equals("null"))
                selectionDialogSeries.getSelectionDialog(1).setText("اتخاب شهر");
            else
                selectionDialogSeries.getSelectionDialog(1).setText(utl.editedString(info.getString("city")));


            tietaddress.setText(utl.editedString(info.getString("address")));
            setSpinner(spnTahsil, utl.editedString(info.getString("education")));


            String image = utl.editedString(info.getString("image"));
            // An empty image name skips loading and keeps the current logo; otherwise the file is
            // loaded from the images base URL under "users/".
            if (image.length() != 0) {
                String s2 = getString(R.string.images) + "users/" + image;
                volleying.imageVolleying(s2, imgLogo);

            }


            // editedNumber turns an empty or "null" age into 25. NumberPicker keeps the value
            // within the 15 to 85 range set in pries.
            numberPicker.setValue(editedNumber(info.getString("age")));
            tiettamas.setText(utl.editedString(info.getString("phone")));
            tietshoghl.setText(utl.editedString(info.getString("job")));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any other text goes to parseInt, which throws NumberFormatException for non-numeric input.
     */
    private int editedNumber(String age) {
        if (age.length() == 0 || age.equals("null"))
            return 25;
        else
            return Integer.parseInt(age);
    }

    // converts any Unicode digit (e.g. Persian) to its ASCII form, keeps other characters
    private String englishing(String l) {
        String lenn = l;
        String shit = "";
        String number;
        // ASCII digits are copied as they are. Any other character goes to Integer.parseInt, which
        // accepts a single Unicode decimal digit, so an Arabic-Indic five becomes "5". When
        // parsing throws, as for a letter, a space or a lone "-", the character is kept unchanged.
        for (int i = 0; i < lenn.length(); i++) {
            switch (lenn.charAt(i) + "") {
                case "0":
                case "1":
                case "2":
                case "3":
                case "4":
                case "5":
                case "6":
                case "7":
                case "8":
                case "9":
                    shit += lenn.charAt(i);
                    break;
                default:
                    String kaf = lenn.charAt(i) + "";
                    try {
                        int i1 = Integer.parseInt(kaf);
                        number = String.valueOf(i1);
                        shit += number;
                    } catch (Exception e) {
                        shit += lenn.charAt(i);

                    }
            }
        }
        return shit;
    }

    private String getgender() {
        // Maps the checked button to the server code; with no button checked the result is also
        // "1".
        switch (rgGender.getCheckedRadioButtonId()) {
            case R.id.RegisterActivity_rb_man:
                return "1";
            case R.id.RegisterActivity_rb_woman:
                return "2";
            default:
                return "1";
        }
    }

    public void submitEmployerRequest() {

        // Uses the shared queue from VolleySingleton, so the request keeps going after
        // updateResult finishes this activity right after the call.
        RequestQueue requestQueue = VolleySingleton.getInstance(getBaseContext()).getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.fullsite) +
                "webservice/employers/register", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                JSONArray jsonArray = null;
                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(response);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Only a "status" equal to the string "ok" shows the success toast. A non-JSON
                    // body leaves jsonObject null and shows nothing; a missing status key throws
                    // JSONException, which is printed.
                    if (jsonObject != null && jsonObject.get("status").equals("ok"))
                        Toast.makeText(getBaseContext(), "شما با موفقیت به عنوان کارفرما ثبت نام شدید", Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; the user sees no message.
                VolleyLog.d("volley", "Error: " + error.getMessage());
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Credentials here come from utl, not from the phone and pass fields read in
                // getInfo.
                Map<String, String> p = new HashMap<>();
                p.put("mobile", utl.getPhone());
                p.put("password", utl.getPass());
                return p;


            }
        };
        // A 30-second timeout with 0 retries, so the POST is sent only once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }


    public boolean checkGalleyPermission() {
        // Checks READ_EXTERNAL_STORAGE, the permission tested before the gallery picker opens.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public void requestPermission(int permissionRequestCode) {
        // The user's answer arrives in onRequestPermissionsResult under the code passed here.
        if (ActivityCompat.shouldShowRequestPermissionRationale(RegisterActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(RegisterActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
        } else {
            ActivityCompat.requestPermissions(RegisterActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case GalleyPermisionRequestCode1:
                // An empty grantResults array or a denial does nothing. On a grant the picker
                // opens with request code 1, the same as a click on imgLogo, so onActivityResult
                // handles both paths alike.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 1);
                }
                break;

        }
    }
}
