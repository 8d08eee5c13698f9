/*
 * Runs a form screen that creates a new advertisement or edits an existing one: title,
 * description, address, phone, a category, a province/city/district chain and up to three images.
 * onCreate runs findViews, getInfo, pries, actionbar and setOns in that order, because each step
 * uses views or values set by the one before. Every server call goes through startVolley with an
 * integer case code. Volleying hands the reply back through the tvResult/tvResultCase pair, and a
 * text watcher routes it to result, a retry or singleSelection. In edit mode onResume loads the
 * stored advertisement into the form once, and the save button sends either a register request
 * after the rules dialog or an edit request.
 */
package com.dralerel.Old.Activities.Adv;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralerel.Old.Activities.InformationsActivity;
import com.dralerel.Old.Activities.SelectCategoryActivity;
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

public class AdvCreateActivity extends AppCompatActivity {
    /**
     * Each TextInputLayout wraps the TextInputEditText of the same suffix below; isValidate shows
     * errors on the layout and recolours the edit text.
     */
    private TextInputLayout tilOnvan;
    private TextInputLayout tilAddress;
    private TextInputLayout tilTozihat;
    private TextInputLayout tilShomare;

    private TextInputEditText tietOnvan;
    private TextInputEditText tietAddress;
    private TextInputEditText tietTozihat;
    private TextInputEditText tietShomare;

    private ImageView img1;
    private ImageView img2;
    private ImageView img3;

    private ImageView imgRemove1;
    private ImageView imgRemve2;
    private ImageView imgRemove3;

    private TextView tvAx;
    private TextView tvZirdaste;

    private Button btnSabt;
    private Button btnHazf;

    /**
     * Plain TextViews used as the three levels of the location picker, at indexes 0, 1 and 2 in
     * selectionDialogSeries.
     */
    private TextView spnOstan;
    private TextView spnShahr;
    private TextView spnMahalle;

    // Volleying and the selection dialogs report their results by writing into tvResult / tvResultCase
    private TextView tvResult;
    private TextView tvAddress;
    /**
     * Category id and label are public static, so they outlive this instance; pries resets them to
     * "null" and "", and onResume copies CatQuee into tvZirdaste each time the screen returns.
     */
    public static String CatID;
    public static String CatQuee;
    private TextView tvResultCase;
    private TextView tvImg1, tvImg2, tvImg3;
    /**
     * Three slots, one per image position, handed to TrippleImages in pries and read back by
     * getDraws when sending.
     */
    private String[] BitmapArray;
    private TrippleImages ti;

    private Volleying volleying;
    private UTL utl;
    /**
     * Empty means a new advertisement; once onResume or jsonToUI has filled it, btnSabt sends an
     * edit instead of a register.
     */
    private String advID;
    private String phone, pass;
    private int akharinClick;
    /**
     * Read from the launching intent in getInfo; it decides the title, whether details are loaded
     * and whether UiToMap adds edit-only fields.
     */
    private Boolean isEdit;

    /**
     * Permission request codes 10 to 12 differ from the picker request codes 0 to 2, so
     * onRequestPermissionsResult can tell which image slot asked.
     */
    private final int GalleyPermisionRequestCode1 = 10, GalleyPermisionRequestCode2 = 11, GalleyPermisionRequestCode3 = 12;
    private SelectionDialogSeries selectionDialogSeries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv_create);
        findViews();
        getInfo();
        pries();
        actionbar();
        setOns();
        // Reads the same preference file as getInfo; the price shown on the button defaults to 0
        // when "Ads-Price" is absent.
        SharedPreferences mP = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        btnSabt.setText(" ثبت" + "("+mP.getInt("Ads-Price",0)+"تومان از کیف اعتبار نوآوران)" + " ");
        // A saved province is preset into dialog 0 before its city list is requested, because the
        // CITIES case reads that dialog's final id.
        if (!mP.getString("provID", "").equals("")) {
            selectionDialogSeries.setStaticSetValue(false);
            selectionDialogSeries.getSelectionDialog(0).setFinalID(mP.getString("provID", ""));
            selectionDialogSeries.getSelectionDialog(0).setText(mP.getString("prov", ""));
            startVolley(CITIES);
        }
        // Same for a saved city: dialog 1 gets its id first, then DISTINCT asks for districts of
        // that city.
        if (!mP.getString("cityID", "").equals("")) {
            selectionDialogSeries.getSelectionDialog(1).setFinalID(mP.getString("cityID", ""));
            selectionDialogSeries.getSelectionDialog(1).setText(mP.getString("city", ""));
            startVolley(DISTINCT);
        }
        // The province list is requested on every start, whether or not a saved province was
        // applied above.
        startVolley(PROVINCES);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tvZirdaste.setText(CatQuee);

        // In edit mode the details fill the form on the first resume only (advID is still empty
        // then), so coming back from the gallery or the category list keeps the user's changes.
        if (isEdit && advID.length() == 0) {
            // The launching intent must carry an "ID" extra in edit mode; the delete button is
            // shown only here.
            advID = getIntent().getExtras().getString("ID");
            btnHazf.setVisibility(View.VISIBLE);
            startVolley(RECIEVE);
        }
    }

    /**
     * Case codes double as Volleying request codes and come back as text in tvResultCase, which is
     * parsed with Integer.parseInt, so they must stay distinct integers.
     */
    private final int SEND = 0, RECIEVE = 1;
    private final int PROVINCES = 2, CITIES = 3, DISTINCT = 4;
    private final int EDIT = 5;
    private final int REMOVE = 6;

    @SuppressWarnings("deprecation")
    private void startVolley(int i) {
        HashMap<String, String> map = new HashMap<>();
        switch (i) {
            case SEND:
                map = UiToMap();
                // When TrippleImages reports images to upload, the multipart call carries them
                // under "advertisingImages"; otherwise only the text fields are posted.
                if (ti.isVolleyPlus()) {
                    volleying.volleyingplus(SEND, getString(R.string.webservices) + "advertising/register", map, ti.getDraws("advertisingImages", BitmapArray));
                } else {
                    volleying.volleying(SEND, getString(R.string.webservices) + "advertising/register", map);
                }
                break;

            case RECIEVE:
                map.put("mobile", phone);
                map.put("password", pass);
                map.put("advertising", advID);
                volleying.volleying(RECIEVE, getString(R.string.webservices) + "advertising/details", map);
                break;

            case PROVINCES:
                // Provinces need no parameters, so a null map is passed along with false.
                volleying.volleying(PROVINCES, getString(R.string.webservices) + "info/provinces", null, false);
                break;

            case CITIES:
                // Requires a province to be chosen already; the id comes from dialog 0, either
                // preset in onCreate or picked by the user.
                map.put("province", selectionDialogSeries.getSelectionDialog(0).getFinalID());
                volleying.volleying(CITIES, getString(R.string.webservices) + "info/cities", map);
                break;

            case DISTINCT:
                map.put("city", selectionDialogSeries.getSelectionDialog(1).getFinalID());
                volleying.volleying(DISTINCT, getString(R.string.webservices) + "info/districts", map);
                break;


            case EDIT:
                map = UiToMap();
                if (ti.isVolleyPlus()) {
                    volleying.volleyingplus(EDIT, getString(R.string.webservices) + "advertising/edit_advertising", map, ti.getDraws("advertisingImages", BitmapArray));
                } else {
                    volleying.volleying(EDIT, getString(R.string.webservices) + "advertising/edit_advertising", map);
                }
                break;

            case REMOVE:
                map.put("mobile", phone);
                map.put("password", pass);
                map.put("advertising", advID);
                volleying.volleying(REMOVE, getString(R.string.webservices) + "advertising/delete_ads", map);
                // The screen closes right after the delete request is queued, without waiting for
                // its reply.
                finish();
                break;


        }
    }

    /**
     * Parses the reply for the given case; a body that is not JSON, or lacks the expected key,
     * raises JSONException, which is only logged and reported through UTL, so the screen stays
     * open with no message.
     */
    private void result(int i, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            switch (i) {
                case SEND:
                    Toast.makeText(this, "تبلیغات شما با موفقیت ثبت شد  و مبلغ 7000 تومان بابات یکماه از حساب شما کسر شد ،  پس از تایید ناظر در نوآوران نمایش داده میشود.", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case RECIEVE:
                    jsonToUI(jsonObject.getJSONObject("advertising"));
                    break;
                case PROVINCES:
                    // List index 0, 1 and 2 match the province, city and district order of the
                    // views passed to SelectionDialogSeries in pries.
                    selectionDialogSeries.setList(0, jsonObject.getJSONArray("provinces"));
                    break;
                case CITIES:
                    selectionDialogSeries.setList(1, jsonObject.getJSONArray("cities"));
                    break;
                case DISTINCT:
                    selectionDialogSeries.setList(2, jsonObject.getJSONArray("districts"));
                    break;
                case EDIT:
                    Toast.makeText(this, "ویرایش تبلیغات با موفقیت انجام شد و پس از تایید ناظر در نوآوران نمایش داده میشود.", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case REMOVE:
                    Toast.makeText(this, "حذف تبلیغات با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        } catch (final JSONException e) {
            e.printStackTrace();
            utl.catchAnalytics(e.toString(), "AdvCreateActivity");
        }
    }


    /**
     * Creates the helpers and resets shared state; it must run after findViews, since every helper
     * is given views that findViews looked up.
     */
    private void pries() {
        // CatID starts as the text "null", and UiToMap sends that text as the category if the user
        // never picks one.
        CatID = "null";
        CatQuee = "";
        advID = "";

        volleying = new Volleying(this, tvResult, tvResultCase);
        BitmapArray = new String[3];

        List<ImageView> imgs = new ArrayList<>();
        imgs.add(img1);
        imgs.add(img2);
        imgs.add(img3);
        List<ImageView> imgsRemove = new ArrayList<>();
        imgsRemove.add(imgRemove1);
        imgsRemove.add(imgRemve2);
        imgsRemove.add(imgRemove3);
        List<TextView> tvsImgs = new ArrayList<>();
        tvsImgs.add(tvImg1);
        tvsImgs.add(tvImg2);
        tvsImgs.add(tvImg3);
        String serviceAddress = getString(R.string.images) + "advertising/";
        // Images, labels and remove buttons are passed in the same order, so index 0 to 2 here is
        // the slot number used by intenting and onActivityResult.
        ti = new TrippleImages(BitmapArray, imgs, tvsImgs, imgsRemove, tvAx, AdvCreateActivity.this, serviceAddress);

        akharinClick = 0;

        utl = new UTL(this);

        List<TextView> txvs = new ArrayList<>();
        txvs.add(spnOstan);
        txvs.add(spnShahr);
        txvs.add(spnMahalle);
        List<String> hints = new ArrayList<>();
        hints.add("استان");
        hints.add("شهر");
        hints.add("محله");
        // The first two hints also serve as the tags that singleSelection switches on, so changing
        // one text means changing both.
        selectionDialogSeries = new SelectionDialogSeries(this, txvs, hints, tvResult, tvResultCase);

    }

    /**
     * Replaces the action bar with a custom layout; the title depends on isEdit, so getInfo must
     * have run first.
     */
    private void actionbar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        TextView tvTitle = findViewById(R.id.actionbar_tvTitle);
        if (isEdit) {
            tvTitle.setText("ویرایش تبلیغات");
        } else {
            tvTitle.setText("ثبت تبلیغات جدید");
        }

        TextView tvBack = findViewById(R.id.actionbar_tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Loads stored credentials and prefills the phone field; the launching intent must carry
     * extras, since getExtras() is dereferenced directly.
     */
    private void getInfo() {
        SharedPreferences mP = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        phone = mP.getString("phone", "");
        pass = mP.getString("pass", "");
        tietShomare.setText(phone);

        isEdit = getIntent().getExtras().getBoolean("isEdit", false);
    }

    /**
     * Passes any non-empty text, including only spaces; on failure it enables the layout's error
     * with the given field name and sets a red-bordered background.
     */
    private boolean isValidate(TextInputLayout til, TextInputEditText tiet, String name) {
        if (tiet.length() > 0) {
            til.setErrorEnabled(false);
            tiet.setBackgroundResource(R.drawable.bg_tiets);
            return true;
        } else {
            til.setErrorEnabled(true);
            til.setError(name + " نمی تواند خالی باشد");
            tiet.setBackgroundResource(R.drawable.bg_redborder);
        }
        return false;
    }

    /**
     * The positive button starts the register request; the neutral button opens the rules screen
     * with mode "ghavanin" and sends nothing.
     */
    private void showRolesAlertDialog(int incrementNumber) {

        AlertDialog.Builder builder = new AlertDialog.Builder(AdvCreateActivity.this);
        builder.setCancelable(true);
        builder.setNeutralButton("مشاهده قوانین و مقررات", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), InformationsActivity.class);
                intent.putExtra("mode", "ghavanin");
                startActivity(intent);
            }
        });
        builder.setPositiveButton("قوانین و مقررات را خوانده و قبول دارم", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startVolley(SEND);
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // Buttons are fetched only after show(), because the dialog builds its button views when
        // it is shown.
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);

        LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
        LinearLayout.LayoutParams negativeButtonLL = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
        LinearLayout.LayoutParams neutralButtonLL = (LinearLayout.LayoutParams) neutralButton.getLayoutParams();

        positiveButtonLL.gravity = android.view.Gravity.CENTER;
        negativeButtonLL.gravity = android.view.Gravity.CENTER;
        neutralButtonLL.gravity = android.view.Gravity.CENTER;

        positiveButton.setLayoutParams(positiveButtonLL);
        negativeButton.setLayoutParams(negativeButtonLL);
        neutralButton.setLayoutParams(neutralButtonLL);
    }

    private void setOns() {
        // A new advertisement goes through the rules dialog before sending, while an edit is sent
        // straight after validation.
        btnSabt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (advID.length() == 0) {
                    if (checkValidation()) {
                        showRolesAlertDialog(0);
                    }
                } else {
                    if (checkValidation()) {
                        startVolley(EDIT);
                    }
                }
            }
        });

        tvZirdaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current category id and label so the category screen can start from
                // them; prevActivity 0 is sent with them.
                Intent i = new Intent(AdvCreateActivity.this, SelectCategoryActivity.class);
                i.putExtra("parent", CatID);
                i.putExtra("daste", CatQuee);
                i.putExtra("prevActivity", 0);
                startActivity(i);
            }
        });

        // Result channel shared by Volleying and SelectionDialogSeries: the writer must set
        // tvResultCase before tvResult, because this watcher reads the case only when tvResult
        // changes.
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
                    // "tryAgain" re-runs the same case code, so a failed request is repeated with
                    // freshly built parameters.
                    startVolley(Integer.parseInt(tvResultCase.getText().toString()));
                } else {
                    if (tvResult.getText().toString().equals("SingleSelection")) {
                        singleSelection(tvResultCase.getText().toString());
                    } else {
                        // Any other text is treated as a JSON reply for the case code in
                        // tvResultCase.
                        result(Integer.parseInt(tvResultCase.getText().toString()), tvResult.getText().toString());
                    }
                }
            }
        });

        btnHazf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startVolley(REMOVE);
            }
        });

        sampleImages();
    }

    /**
     * Picking a province loads its cities and picking a city loads its districts; a district pick
     * matches neither tag and triggers nothing.
     */
    private void singleSelection(String tag) {
        switch (tag) {
            case "استان":
                startVolley(CITIES);
                break;
            case "شهر":
                startVolley(DISTINCT);
                break;
        }
    }

    /**
     * Runs every check without stopping early, so each empty field gets its error and toast at
     * once; address, phone and category are not checked.
     */
    private Boolean checkValidation() {
        Boolean isValidate = true;
        if (!isValidate(tilOnvan, tietOnvan, "عنوان")) {
            Toast.makeText(this, "عنوان نمی تواند خالی باشد", Toast.LENGTH_SHORT).show();
            isValidate = false;
        }
        if (!isValidate(tilTozihat, tietTozihat, "توضیحات")) {
            Toast.makeText(this, "توضیحات نمی تواند خالی باشد", Toast.LENGTH_SHORT).show();
            isValidate = false;
        }
        // The district is checked through the visible text of its view, not through its selected
        // id.
        if (spnMahalle.length() == 0) {
            Toast.makeText(this, "استان ، شهر و محله نمی توانند خالی باشند", Toast.LENGTH_SHORT).show();
            isValidate = false;
        }
        return isValidate;
    }

    /**
     * Each image view opens the picker for its own slot, or asks for storage permission first with
     * that slot's permission code.
     */
    private void sampleImages() {
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkGalleyPermission()) {
                    intenting(0);
                } else {
                    requestPermission(GalleyPermisionRequestCode1);
                }
            }
        });
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkGalleyPermission()) {
                    intenting(1);
                } else {
                    requestPermission(GalleyPermisionRequestCode2);
                }
            }
        });
        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkGalleyPermission()) {
                    intenting(2);
                } else {
                    requestPermission(GalleyPermisionRequestCode3);
                }
            }
        });
    }

    private void intenting(int i) {
        // The request code is the slot index 0 to 2, which onActivityResult passes on to
        // TrippleImages.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data are ignored; every accepted result goes to
        // TrippleImages, since this screen starts no other activity for a result.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                ti.porkardan(requestCode, data.getData(), "");
            }
        }
    }

    /**
     * Must run before everything else in onCreate, since every later step uses these fields.
     */
    private void findViews() {
        tilOnvan = findViewById(R.id.advCreateActivity_til_onvan);
        tilAddress = findViewById(R.id.advCreateActivity_til_address);
        tilTozihat = findViewById(R.id.advCreateActivity_til_tozihat);
        tilShomare = findViewById(R.id.advCreateActivity_til_shomare);

        tietOnvan = findViewById(R.id.advCreateActivity_tiet_onvan);
        tietAddress = findViewById(R.id.advCreateActivity_tiet_address);
        tietTozihat = findViewById(R.id.advCreateActivity_tiet_tozihat);
        tietShomare = findViewById(R.id.advCreateActivity_tiet_shomare);

        img1 = findViewById(R.id.advCreateActivity_img_1);
        img2 = findViewById(R.id.advCreateActivity_img_2);
        img3 = findViewById(R.id.advCreateActivity_img_3);

        imgRemove1 = findViewById(R.id.advCreateActivity_img_removeNemune1);
        imgRemve2 = findViewById(R.id.advCreateActivity_img_removeNemune2);
        imgRemove3 = findViewById(R.id.advCreateActivity_img_removeNemune3);

        tvAx = findViewById(R.id.advCreateActivity_tv_ax);
        tvZirdaste = findViewById(R.id.advCreateActivity_tv_zirdaste);

        btnSabt = findViewById(R.id.advCreateActivity_btn_sabt);
        btnHazf = findViewById(R.id.advCreateActivity_btn_hazf);

        spnOstan = findViewById(R.id.advCreateActivity_spn_ostan);
        spnShahr = findViewById(R.id.advCreateActivity_spn_shahr);
        spnMahalle = findViewById(R.id.advCreateActivity_spn_mahalle);

        tvResult = findViewById(R.id.advCreateActivity_tvResult);
        tvResultCase = findViewById(R.id.advCreateActivity_tvResultCase);

        tvImg1 = findViewById(R.id.advCreateActivity_tv_img1);
        tvImg2 = findViewById(R.id.advCreateActivity_tv_img2);
        tvImg3 = findViewById(R.id.advCreateActivity_tv_img3);
    }

    /**
     * Fills the form from the details reply and sets CatID and CatQuee, so a later edit resends
     * the stored category unless the user picks another.
     */
    private void jsonToUI(JSONObject jsonObject) {
        try {
            // Title, location names and the image list pass through editedString, so a JSON null
            // shows as empty; description, phone and address are set as returned.
            tietOnvan.setText(editedString(jsonObject.getString("title")));

            spnOstan.setText(editedString(jsonObject.getString("province")));
            spnShahr.setText(editedString(jsonObject.getString("city")));
            spnMahalle.setText(editedString(jsonObject.getString("district")));
            // Names and ids are also pushed into the selection dialogs, so UiToMap later reads the
            // stored district id from dialog 2.
            selectionDialogSeries.setSelectionDialogText(0, jsonObject.getString("province"));
            selectionDialogSeries.setSelectionDialogID(0, jsonObject.getString("provinceId"));
            selectionDialogSeries.setSelectionDialogText(1, jsonObject.getString("city"));
            selectionDialogSeries.setSelectionDialogID(1, jsonObject.getString("cityId"));
            selectionDialogSeries.setSelectionDialogText(2, jsonObject.getString("district"));
            selectionDialogSeries.setSelectionDialogID(2, jsonObject.getString("districtId"));
            CatID = jsonObject.getString("categoryId");
            CatQuee = jsonObject.getString("category");
            tvZirdaste.setText(CatQuee);
            tietTozihat.setText(jsonObject.getString("description"));
            tietShomare.setText(jsonObject.getString("phone"));
            tietAddress.setText(jsonObject.getString("address"));

            // A missing key throws at the first failing getString, and every field after it keeps
            // its earlier value.
            ti.setImageNames(editedString(jsonObject.getString("images")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the parameters shared by register and edit; edit adds the advertisement id and the
     * names of images removed from the form.
     */
    private HashMap<String, String> UiToMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("password", pass);
        map.put("category", CatID);

        if (isEdit) {
            map.put("advertising", advID);

            // Deleted entries may have null gaps and are renumbered from 0: for {null,
            // "a/b/x.jpg", "y.jpg"} the loop sends deleteimage[0]=x.jpg and deleteimage[1]=y.jpg,
            // keeping only the text after the last "/".
            String[] deleteItems = ti.getDeletedImage();
            int j = 0;
            for (int k = 0; k < deleteItems.length; k++) {
                if (deleteItems[k] != null) {
                    String[] splitString = deleteItems[k].split("/");
                    map.put("deleteimage[" + j + "]", splitString[splitString.length - 1]);
                    j++;
                }
            }
        }

        // Uses the final id of dialog 2, so checkValidation's text check on spnMahalle is the only
        // guard that a district was picked.
        map.put("district", selectionDialogSeries.getSelectionDialog(2).getFinalID());
        map.put("title", tietOnvan.getText().toString());
        map.put("description", tietTozihat.getText().toString());
        map.put("address", tietAddress.getText().toString());
        map.put("phone", tietShomare.getText().toString());

        return map;
    }

    /**
     * Only the exact text "null" is blanked; org.json's getString returns that text for a JSON
     * null value.
     */
    private String editedString(String s) {
        if (s.equals("null")) {
            return "";
        } else {
            return s;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to this screen's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    //***********************Image************************//
    public boolean checkGalleyPermission() {
        // Storage read permission is required before the gallery picker is opened.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for storage read permission under the given code; the outcome arrives in
     * onRequestPermissionsResult.
     */
    public void requestPermission(int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        }
    }

    /**
     * Maps permission codes 10, 11 and 12 back to picker slots 0, 1 and 2 when granted; a denial,
     * or an empty result from a cancelled request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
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
