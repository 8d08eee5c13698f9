/*
 * Builds a form that requests skilled workers or engineers and posts it to the web service. The
 * form covers category and skills, city and district, title, gender, head count, address, price,
 * duration, start date, payment method, description and up to three images. Lookups go through
 * Volleying and the two selection dialog series, which are all handed the hidden tvResult and
 * tvResultCase views; a watcher on tvResult then dispatches on their text to startVolley,
 * getSubCategories, singleSelection or result. Submission uses volleying when no image slot is
 * filled and volleyingplus as a multipart request otherwise, and both pass the server reply to
 * result with case 0. Picked image paths are kept by slot in BitmapArray, while the visibility of
 * imgRemove1 to imgRemove3 records which slots currently count.
 */
package com.dralerel.Old.Activities.Requests;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dralerel.New.Utilities.HandleReload;
import com.dralerel.New.Utilities.ImageUploadingAssitant;
import com.dralerel.New.Utilities.SaveData;
import com.dralerel.Old.Activities.MainActivity;
import com.dralerel.Old.ETC.VolleyMultipartRequest;
import com.dralerel.Old.ETC.VolleySingleton;
import com.dralerel.Old.Interfaces.RequestCallBack;
import com.dralerel.Old.MyClasses.CategorySelectionDialogSeries;
import com.dralerel.Old.MyClasses.MultiCheckBox;
import com.dralerel.Old.MyClasses.SelectionDialogSeries;
import com.dralerel.Old.MyClasses.UTL;
import com.dralerel.Old.MyClasses.Utilities;
import com.dralerel.Old.MyClasses.Volleying;
import com.dralerel.R;
import com.victor.loading.newton.NewtonCradleLoading;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Passes itself to MultiCheckBox as the last constructor argument, so afterSelection receives the
 * skill choices made there; the View.OnClickListener side only logs the clicked id.
 */
public class RequestWorkerActivity extends AppCompatActivity implements View.OnClickListener, RequestCallBack {
    /**
     * tvCategory is filled by categorySelectionDialogSeries, while tvHerfe and cloHerfe are handed
     * to MultiCheckBox, which shows the chosen skills.
     */
    private TextView tvCategory, tvHerfe;
    private ConstraintLayout cloHerfe;
    /**
     * These are plain TextViews, not Spinners; they are slots 0 and 1 of selectionDialogSeries,
     * whose final ids become the city and district fields of the request.
     */
    private TextView spnShahr, spnMahalle;
    /**
     * When checked, it shows tilShahrestan and makes UiToMap send is_surrounding_city as 1
     * together with the typed surrounding city name.
     */
    private SwitchCompat switchShahrestan;
    private TextInputLayout tilShahrestan;
    private TextInputEditText tietSurroundingCityName;
    /**
     * When checked, agreed_price is sent as 1 and propose_price is sent empty, whatever was typed
     * into tietGheimat.
     */
    private SwitchCompat swtTavafoghi;
    private TextInputLayout tilOnvan, tilAddress, tilGheimat, tilModdat;
    private TextInputEditText tietOnvan, tietAddress, tietGheimat, tietModdat;
    private TextInputEditText tietDescription;
    private TextView txtDescOverlay;
    private RadioGroup rgJensiyat;
    private RadioButton rbAgha, rbkhanom;
    /**
     * npTedad gives num_of_person in the range 1 to 100; the three date pickers give start_date
     * and are also checked by checkDateValue.
     */
    private NumberPicker npTedad, npDay, npMonth, npYear;
    private Spinner spnPardakht;
    private TextView tvAx;
    /**
     * The visibility of each imgRemove view is the record of whether its slot holds a picked
     * image; both the submit branch and getDraws read it.
     */
    private ImageView img1, img2, img3, imgRemove1, imgRemove2, imgRemove3, imgAddressTick;
    private Button btnSabt;
    private TextView goToday;
    /**
     * Read from the "mypref" preferences in getInfo and sent as mobile and password with every
     * submission; each is an empty string when nothing is stored.
     */
    private String phone, pass;
    /**
     * These case numbers go to Volleying and come back through tvResultCase, where result switches
     * on them; 0 is kept apart for the submit reply.
     */
    private final int CATEGORY_AND_METROPOLIS = 1;
    private final int SubCategories = 2;
    private final int CITIES = 3;
    private final int DIST = 4;
    private Volleying volleying;
    /**
     * tvResult and tvResultCase act as a message channel: whoever reports must set tvResultCase
     * before tvResult, because the watcher on tvResult reads tvResultCase when it fires.
     */
    private TextView tvResult;
    private TextView tvResultCase, Sample_description;
    private SelectionDialogSeries selectionDialogSeries;
    private CategorySelectionDialogSeries categorySelectionDialogSeries;
    private MultiCheckBox mchbHerfe;
    /**
     * The non-cancelable progress dialog built in createDialog; it must exist before
     * pgbAndbtnVolleying first runs, since that method calls show and dismiss on it.
     */
    AlertDialog alertDialog;
    /**
     * Maps a skill id to its sample_description; it is filled in result for the SubCategories case
     * and read in afterSelection to show an example under the skills.
     */
    HashMap<String, String> SampleHolder = new HashMap<>();


    /**
     * Used by volleyingplus on every text field. Persian digits become ASCII digits first, then
     * the UTF-8 bytes are re-read as ISO-8859-1, so each byte becomes one char. For example, "۱۲"
     * becomes "12", which is pure ASCII and passes through unchanged, while a two-byte UTF-8
     * letter turns into two chars. The input must not be null, since replaceAll is called on it
     * directly.
     */
    public static String convertToUTF8(String s) {
        String out = null;
        s = s.replaceAll("۰", "0")
                .replaceAll("۱", "1")
                .replaceAll("۲", "2")
                .replaceAll("۳", "3")
                .replaceAll("۴", "4")
                .replaceAll("۵", "5")
                .replaceAll("۶", "6")
                .replaceAll("۷", "7")
                .replaceAll("۸", "8")
                .replaceAll("۹", "9");
        // Both charsets are ones every Java platform must support, so the null return in the catch
        // is only a formal path.
        try {
            out = new String(s.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return out;
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 into memory and returns the bytes; the bitmap is
     * not recycled or scaled.
     */
    public static byte[] getFileDataFromDrawable(Context context, Bitmap bitmap) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * The order matters. findViews must come first because every later step touches views. setOns
     * registers the tvResult watcher before pries starts the first lookup, so a report arriving
     * through tvResult is caught. pries must build selectionDialogSeries before the saved-city
     * prefill below uses it. createDialog must run before any submission, since submitting shows
     * alertDialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worker_request);


        findViews();
        actionbar();
        setOns();
        numberPickers();
        spinner();
        getInfo();
        pries();
        getIntent();
        createDialog();
        // CategorySp is read in result for the engineer type, so it has to be assigned before a
        // lookup reply is handled there.
        CategorySp = getBaseContext().getSharedPreferences("category", MODE_PRIVATE);

        SharedPreferences sp = getSharedPreferences("mypref", MODE_PRIVATE);
        SaveData saveData = new SaveData(getBaseContext());
        // Prefills the city only when a city id is stored and the stored "Metropolis" text
        // contains the saved city name. This is a substring test on the cached JSON text, not a
        // lookup by id. When it passes, dialog 0 gets the id and the name, and the districts for
        // that city are fetched at once.
        if (!sp.getString("cityID", "").equals("") && saveData.getDataInPrefrences("Metropolis").contains(sp.getString("city", ""))) {
            selectionDialogSeries.setStaticSetValue(false);
            selectionDialogSeries.getSelectionDialog(0).setFinalID(sp.getString("cityID", ""));
            selectionDialogSeries.getSelectionDialog(0).setText(sp.getString("city", ""));
            startVolley(DIST);
        }

        // Created here rather than at the field, before any image can be picked; setImagePath
        // depends on it being non-null.
        BitmapArray = new ArrayList<>();


    }



    /**
     * Wires the lookup helpers. categoryItems and categoryTitlies pair by index, one dialog per
     * view, and the same holds for selectionItems and selectionTitlies. The first lookup for
     * categories and metropolis starts here, before selectionDialogSeries exists; the reply later
     * fills selectionDialogSeries slot 0, so it must be built before that reply is handled.
     */
    private void pries() {

        volleying = new Volleying(this, tvResult, tvResultCase);
        List<TextView> categoryItems = new ArrayList<>();
        categoryItems.add(tvCategory);
        List<String> categoryTitlies = new ArrayList<>();
        categoryTitlies.add("اتنخاب دسته بندی نیروی درخواستی");
        categorySelectionDialogSeries = new CategorySelectionDialogSeries(this, categoryItems, categoryTitlies, tvResult, tvResultCase);
        startVolley(CATEGORY_AND_METROPOLIS);
        mchbHerfe = new MultiCheckBox(this, cloHerfe, tvHerfe, true, this);

        List<TextView> selectionItems = new ArrayList<>();
        selectionItems.add(spnShahr);
        selectionItems.add(spnMahalle);
        List<String> selectionTitlies = new ArrayList<>();
        // This exact title string is the key that singleSelection matches to trigger the district
        // fetch, so the two must be changed together.
        selectionTitlies.add("انتخاب کلان شهر/مرکز استان");
        selectionTitlies.add("انتخاب محله یا شهرستان");
        selectionDialogSeries = new SelectionDialogSeries(this, selectionItems, selectionTitlies, tvResult, tvResultCase);


    }

    /**
     * Each case forms its URL from R.string.webservices plus a fixed path. SubCategories sends the
     * chosen category id, and DIST sends the chosen city id, so both need the matching dialog
     * choice made first. A case number not listed does nothing. The tvResult watcher also calls
     * this method with the case parsed from tvResultCase when a retry is asked for.
     */
    private void startVolley(int CaseNumber) {
        String url = "";
        HashMap<String, String> myParams = new HashMap<>();
        switch (CaseNumber) {
            case CATEGORY_AND_METROPOLIS:
                url = getString(R.string.webservices) + "info/skilledworkerscategories_metropolis";
                volleying.volleying(CATEGORY_AND_METROPOLIS, url, myParams);
                break;
            case SubCategories:
                url = getString(R.string.webservices) + "skilled_workers/get_skills";
                myParams.put("category", categorySelectionDialogSeries.getSelectionDialog(0).getFinalID());
                volleying.volleying(SubCategories, url, myParams);

                break;
            case CITIES:
                url = getString(R.string.webservices) + "info/metropolis_only";
                volleying.volleying(CITIES, url, myParams);
                break;

            case DIST:
                url = getString(R.string.webservices) + "info/districts";
                myParams.put("city", selectionDialogSeries.getSelectionDialog(0).getFinalID());
                volleying.volleying(DIST, url, myParams);
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Replaces the default action bar with the custom actionbar layout, sets its title, and makes
     * the back text finish the activity without saving anything.
     */
    private void actionbar() {
        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        TextView tvTitle = findViewById(R.id.actionbar_tvTitle);
        tvTitle.setText("درخواست نیروی متخصص");

        TextView tvBack = findViewById(R.id.actionbar_tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The order of these labels defines the payment codes: UiToMap sends the selected position
     * plus one. For example, the third label is sent as "3" and the sixth as "6", so reordering
     * the labels changes what the server receives.
     */
    private void spinner() {
        // payment method options
        List<String> lables = new ArrayList<>();
        lables.add("نقدی");
        lables.add("پیش نقدی");
        lables.add("پس نقدی");
        lables.add("چکی");
        lables.add("پیشرفت کار");
        lables.add("توافقی");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lables);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnPardakht.setAdapter(dataAdapter);
        spnPardakht.setSelection(0);

    }

    /**
     * Missing preferences yield empty strings; these values are sent unchanged with the request.
     */
    private void getInfo() {
        SharedPreferences sharedPreferences = getSharedPreferences("mypref", MODE_PRIVATE);
        phone = sharedPreferences.getString("phone", "");
        pass = sharedPreferences.getString("pass", "");
    }



    /**
     * Registers all listeners; it must run after findViews, and sampleImages sets up the image
     * slots first.
     */
    private void setOns() {
        sampleImages();
        // Re-running numberPickers resets the date pickers to today and also resets npTedad back
        // to 1.
        goToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberPickers();
            }
        });

        // The hint overlay shows only while the description has focus and is empty; losing focus
        // always hides it.
        tietDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (tietDescription.getText().toString().length() > 0) {
                        txtDescOverlay.setVisibility(View.GONE);
                    } else {
                        txtDescOverlay.setVisibility(View.VISIBLE);

                    }
                } else
                    txtDescOverlay.setVisibility(View.GONE);
            }
        });

        tietAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drops the inserted characters past the limit (for typed input, the one just
                // entered) and puts the cursor after the kept ones. setText re-enters this watcher
                // with the shortened text.
                if (s.toString().length() > 70) {
                    Toast.makeText(RequestWorkerActivity.this, "مجاز به درج حداکثر 70 کاراکتر می باشید.", Toast.LENGTH_SHORT).show();
                    // Worked example with the limit of 70: the text holds 69 chars and 5 are
                    // pasted at start 10, giving s of length 74 and count 5. kept = 10 + 5 - (74 -
                    // 70) = 11, so the first pasted char survives, followed by the 59 chars after
                    // the paste, for 70 in total.
                    int kept = start + count - (s.length() - 70);
                    tietAddress.setText(s.toString().substring(0, kept) + s.toString().substring(start + count, s.toString().length()));
                    tietAddress.setSelection(kept);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same trimming scheme as the address field, with a limit of 180 chars, plus overlay
        // handling after each change.
        tietDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 180) {
                    Toast.makeText(RequestWorkerActivity.this, "مجاز به درج حداکثر 180 کاراکتر می باشید.", Toast.LENGTH_SHORT).show();
                    // Typing one char at position 100 into 180 chars gives s length 181, start 100
                    // and count 1, so kept = 101 - 1 = 100 and only the new char is dropped.
                    int kept = start + count - (s.length() - 180);
                    tietDescription.setText(s.toString().substring(0, kept) + s.toString().substring(start + count, s.toString().length()));
                    tietDescription.setSelection(kept);
                }
            }

            // After every change, including the shortened text set above, the overlay tracks
            // emptiness no matter where focus is.
            @Override
            public void afterTextChanged(Editable s) {
                if (tietDescription.getText().toString().length() > 0) {
                    txtDescOverlay.setVisibility(View.GONE);
                } else {
                    txtDescOverlay.setVisibility(View.VISIBLE);

                }
            }
        });


        // The start date is validated first; only then is the map built and one of the two send
        // paths chosen.
        btnSabt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkDateValue()) {
                    HashMap<String, String> postValue = UiToMap();

                    String url = getString(R.string.webservices) + "employers/expert_request";

                    // The reload flag is saved before the title check, so it is set even when the
                    // title is empty and nothing is sent.
                    HandleReload handleReload = new HandleReload(getBaseContext());
                    handleReload.SaveMainReloadSituation(true);

                    // No remove icon visible means no image slot counts, so a plain form POST is
                    // enough; otherwise the multipart path carries the files from getDraws.
                    if (imgRemove1.getVisibility() != View.VISIBLE && imgRemove2.getVisibility() != View.VISIBLE && imgRemove3.getVisibility() != View.VISIBLE) {
                        if (postValue.get("title").equals("") || postValue.get("title").equals(null))
                            Toast.makeText(getBaseContext(), "وارد کردن فیلد عنوان اجباریست", Toast.LENGTH_SHORT).show();
                        else
                            volleying(0, url, postValue, false, false);
                    } else {
                        if (postValue.get("title").equals("") || postValue.get("title").equals(null))
                            Toast.makeText(getBaseContext(), "وارد کردن فیلد عنوان اجباریست", Toast.LENGTH_SHORT).show();
                        else
                            volleyingplus(0, url, postValue, getDraws(BitmapArray), true, false);
                    }
                }
                else {
                    Toast.makeText(getBaseContext(), "تاریخ شروع کار از امروز تا دو ماه اینده معتبر است",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Only toggles visibility; whether the surrounding city name is sent is decided in UiToMap
        // from isChecked.
        switchShahrestan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b)
                    tilShahrestan.setVisibility(View.VISIBLE);
                else
                    tilShahrestan.setVisibility(View.GONE);
            }
        });

        // Title field, trimmed to 70 chars the same way as the address field; UiToMap reads it as
        // the required title.
        tietOnvan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 70) {
                    Toast.makeText(RequestWorkerActivity.this, "مجاز به درج حداکثر 70 کاراکتر می باشید.", Toast.LENGTH_SHORT).show();
                    int kept = start + count - (s.length() - 70);
                    tietOnvan.setText(s.toString().substring(0, kept) + s.toString().substring(start + count, s.toString().length()));
                    tietOnvan.setSelection(kept);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Runs on every change of tvResult and dispatches on its whole text.
        tvResult.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // "tryAgain" repeats the request whose case number is in tvResultCase; parseInt
                // throws if that text is not a number.
                if (tvResult.getText().toString().equals("tryAgain")) {
                    startVolley(Integer.parseInt(tvResultCase.getText().toString()));
                } else if (tvResult.getText().toString().equals("subCategory")) {
                    getSubCategories();
                } else if (tvResult.getText().toString().equals("SingleSelection")) {
                    singleSelection(tvResultCase.getText().toString());
                } else {
                    // Any other text is taken as a server reply for the case number in
                    // tvResultCase.
                    result(Integer.parseInt(tvResultCase.getText().toString()), tvResult.getText().toString());
                }
            }
        });


    }

    /**
     * Builds the file map for volleyingplus from the visible remove icons, reading each path from
     * the same slot of imagesPath. For example, with slots 1 and 3 filled and slot 2 removed, it
     * returns keys requestImages0 and requestImages2. A hidden icon skips its slot even if an old
     * path is still stored there.
     */
    private Map<String, String> getDraws(ArrayList<String> imagesPath) {
        Map<String, String> uri = new HashMap<>();
        if (imgRemove1.getVisibility() == View.VISIBLE) {
            uri.put("requestImages0", imagesPath.get(0));
        }
        if (imgRemove2.getVisibility() == View.VISIBLE) {
            uri.put("requestImages1", imagesPath.get(1));
        }
        if (imgRemove3.getVisibility() == View.VISIBLE) {
            uri.put("requestImages2", imagesPath.get(2));

        }
        return uri;

    }


    /**
     * Collects every request field as a string. city and district come from the selection dialogs,
     * and category comes from the MultiCheckBox choice. The launching intent must carry a "type"
     * extra, since getStringExtra is dereferenced here.
     */
    private HashMap<String, String> UiToMap() {

        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("password", pass);
        map.put("category", mchbHerfe.getChosen());
        map.put("title", tietOnvan.getText().toString());
        map.put("gender", getRadio());
        map.put("num_of_person", String.valueOf(npTedad.getValue()));
        map.put("city", selectionDialogSeries.getSelectionDialog(0).getFinalID());
        map.put("district", selectionDialogSeries.getSelectionDialog(1).getFinalID());
        map.put("address", tietAddress.getText().toString());
        // Switches become "1" or "0"; the surrounding city name is sent only with the switch on
        // and is an empty string otherwise.
        map.put("is_surrounding_city", (switchShahrestan.isChecked()) ? "1" : "0");
        map.put("surrounding_city_name", (switchShahrestan.isChecked()) ? tietSurroundingCityName.getText().toString() : "");
        map.put("agreed_price", getSwitch(swtTavafoghi));
        map.put("propose_price", (!swtTavafoghi.isChecked()) ? tietGheimat.getText().toString() : "");
        map.put("propose_time", tietModdat.getText().toString());
        map.put("start_date", getDate());
        // Spinner positions are 0-based, so the first label is sent as "1".
        map.put("payment_method", String.valueOf(spnPardakht.getSelectedItemPosition() + 1));
        // The intent type "enginner" maps to user_type engineer and "worker" to skilledworker; any
        // other type leaves user_type out of the map.
        if (getIntent().getStringExtra("type").equals("enginner"))
            map.put("user_type", "engineer");
        if (getIntent().getStringExtra("type").equals("worker"))
            map.put("user_type", "skilledworker");
        map.put("description", tietDescription.getText().toString());
        return map;


    }

    /**
     * Returns "1" for the first button and "2" for the second; with nothing checked, the default
     * stays "1".
     */
    private String getRadio() {
        String chosen = "1";
        switch (rgJensiyat.getCheckedRadioButtonId()) {
            case R.id.requestWorkerActivity_rb_mard:
                chosen = "1";
                break;
            case R.id.requestWorkerActivity_rb_zan:
                chosen = "2";
                break;
        }
        return chosen;
    }

    private String getSwitch(SwitchCompat sw) {
        return (sw.isChecked()) ? "1" : "0";
    }

    /**
     * Joins the pickers as year/month/day without zero padding, for example "1398/2/5".
     */
    private String getDate() {
        String day = String.valueOf(npDay.getValue());
        String month = String.valueOf(npMonth.getValue());
        String year = String.valueOf(npYear.getValue());
        String selectedDate = year + "/" + month + "/" + day;
        return selectedDate;
    }


    /**
     * Each image view opens the gallery with pick code 1, 2 or 3 when read permission is held, and
     * otherwise asks for permission with code 10, 11 or 12. onRequestPermissionsResult maps those
     * codes back to the same pick codes.
     */
    private void sampleImages() {
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkGalleyPermission()) {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhoto, 1);
                } else {
                    requestPermission(GalleyPermisionRequestCode1);
                }


            }
        });
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkGalleyPermission()) {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhoto, 2);
                } else {
                    requestPermission(GalleyPermisionRequestCode2);
                }


            }
        });
        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkGalleyPermission()) {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhoto, 3);
                } else {
                    requestPermission(GalleyPermisionRequestCode3);
                }


            }
        });
        // Removing only resets the picture and hides the icon; the path stays in BitmapArray, but
        // getDraws ignores it because the icon is hidden.
        imgRemove1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img1.setImageResource(R.drawable.noimage);
                imgRemove1.setVisibility(View.INVISIBLE);
            }
        });
        imgRemove2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img2.setImageResource(R.drawable.noimage);
                imgRemove2.setVisibility(View.INVISIBLE);
            }
        });
        imgRemove3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img3.setImageResource(R.drawable.noimage);
                imgRemove3.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Holds the file paths of picked images by slot index, 0 to 2, padded with nulls for slots not
     * yet picked.
     */
    private ArrayList<String> BitmapArray;
    /**
     * Preferences file "category" whose key "category" holds a JSON array of categories with id,
     * parent and sample_description; it is used only for the engineer type.
     */
    SharedPreferences CategorySp;

    // Keeps each picked image path at its own slot so getDraws reads the matching file
    private void setImagePath(int index, String path) {
        // Pads with nulls up to the index. For example, on an empty list, index 2 adds three nulls
        // and then sets the last one, so later reads at that index never go out of range.
        while (BitmapArray.size() <= index) {
            BitmapArray.add(null);
        }
        BitmapArray.set(index, path);
    }

    /**
     * Each pick code fills its own slot. It stores the absolute path, shows a resized preview,
     * reveals the next image view, and shows the remove icon that marks the slot as in use. A
     * cancelled pick or null data leaves the slot as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ImageUploadingAssitant imageUploadingAssitant = new ImageUploadingAssitant();
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    File file = new File(imageUploadingAssitant.getPath(RequestWorkerActivity.this, uri));
                    setImagePath(0, file.getAbsolutePath());
                    // If decoding or resizing runs out of memory, only the preview is skipped; the
                    // path is already stored, so the image is still uploaded.
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                        img1.setImageBitmap(imageUploadingAssitant.getResizedBitmap(bitmap,75));
                    } catch (OutOfMemoryError e) {
                        Toast.makeText(this, "عکس انتخابی شما اماده ارسال است.به دلیل پر بودن حافظه هم اکنون قابل نمایش نمی باشد.", Toast.LENGTH_LONG).show();
                    }
                    // The second slot appears only after the first is filled, and the hint text
                    // tvAx is hidden once an image exists.
                    img2.setVisibility(View.VISIBLE);
                    tvAx.setVisibility(View.INVISIBLE);
                    imgRemove1.setVisibility(View.VISIBLE);
                }

                break;
            case 2:
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();

                    File file = new File(imageUploadingAssitant.getPath(RequestWorkerActivity.this, uri));
                    setImagePath(1, file.getAbsolutePath());
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        img2.setImageBitmap(imageUploadingAssitant.getResizedBitmap(bitmap,75));

                    } catch (OutOfMemoryError e) {
                        Toast.makeText(this, "عکس انتخابی شما اماده ارسال است.به دلیل پر بودن حافظه هم اکنون قابل نمایش نمی باشد.", Toast.LENGTH_LONG).show();
                    }
                    img3.setVisibility(View.VISIBLE);
                    imgRemove2.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();

                    File file = new File(imageUploadingAssitant.getPath(RequestWorkerActivity.this, uri));
                    setImagePath(2, file.getAbsolutePath());
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        img3.setImageBitmap(imageUploadingAssitant.getResizedBitmap(bitmap,70));

                    } catch (OutOfMemoryError e) {
                        Toast.makeText(this, "عکس انتخابی شما اماده ارسال است." +
                                "به دلیل پر بودن حافظه هم اکنون قابل نمایش نمی باشد.", Toast.LENGTH_LONG).show();
                    }
                    imgRemove3.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    /**
     * Sets every picker to today. The date string from Utilities.getCurrentShamsidate is split on
     * "/" as year, month and day, and it is read again for each part. The day range is fixed at 1
     * to 31 whatever the month.
     */
    private void numberPickers() {
        numberpickering(npTedad, 1, 100, 1);
        numberpickering(npDay, 1, 31, Integer.valueOf(Utilities.getCurrentShamsidate().split("/")[2]));
        // Years run from 1397 through next year, so today and the next 60 days can always be picked.
        numberpickering(npYear, 1397, Integer.valueOf(Utilities.getCurrentShamsidate().split("/")[0]) + 1, Integer.valueOf(Utilities.getCurrentShamsidate().split("/")[0]));
        npMonth.setMinValue(1);
        npMonth.setMaxValue(12);

        // The value is set before the display names are applied; R.array.months must supply at
        // least 12 entries for the range 1 to 12, or NumberPicker rejects the array.
        npMonth.setValue(Integer.valueOf(Utilities.getCurrentShamsidate().split("/")[1]));


        npMonth.setDisplayedValues(getResources().getStringArray(R.array.months));

    }


    /**
     * Sets the minimum before the maximum and only then the value, so NumberPicker keeps the value
     * inside the new range.
     */
    private void numberpickering(NumberPicker numberPicker, int minValue, int maxValue, int def) {
        numberPicker.setMinValue(minValue);
        numberPicker.setMaxValue(maxValue);
        numberPicker.setValue(def);
    }

    /**
     * Binds every view used elsewhere; all other setup methods depend on these fields being set
     * first.
     */
    private void findViews() {
        tvCategory = (TextView) findViewById(R.id.requestWorkerActivity_tv_daste);
        tvHerfe = (TextView) findViewById(R.id.requestWorkerActivity_tv_Herfe);
        cloHerfe = (ConstraintLayout) findViewById(R.id.requestWorkerActivity_cloHerfe);
        spnShahr = (TextView) findViewById(R.id.requestWorkerActivity_spn_shahr);
        spnMahalle = (TextView) findViewById(R.id.requestWorkerActivity_spn_mahale);
        switchShahrestan = (SwitchCompat) findViewById(R.id.requestWorkerActivity_swt_mojaver);
        tilShahrestan = (TextInputLayout) findViewById(R.id.requestWorkerActivity_til_shahrestan);
        tietSurroundingCityName = (TextInputEditText) findViewById(R.id.requestWorkerActivity_tiet_shahrestan);
        swtTavafoghi = (SwitchCompat) findViewById(R.id.requestWorkerActivity_swt_gheimat);
        tilOnvan = (TextInputLayout) findViewById(R.id.requestWorkerActivity_til_onvan);
        tilAddress = (TextInputLayout) findViewById(R.id.requestWorkerActivity_til_address);
        tilGheimat = (TextInputLayout) findViewById(R.id.requestWorkerActivity_til_gheimat);
        tilModdat = (TextInputLayout) findViewById(R.id.requestWorkerActivity_til_moddat);
        tietOnvan = (TextInputEditText) findViewById(R.id.requestWorkerActivity_tiet_onvan);
        tietAddress = (TextInputEditText) findViewById(R.id.requestWorkerActivity_tiet_address);
        tietGheimat = (TextInputEditText) findViewById(R.id.requestWorkerActivity_tiet_gheimat);
        tietModdat = (TextInputEditText) findViewById(R.id.requestWorkerActivity_tiet_moddat);
        rgJensiyat = (RadioGroup) findViewById(R.id.requestWorkerActivity_rg_jensiyat);
        rbAgha = (RadioButton) findViewById(R.id.requestWorkerActivity_rb_mard);
        rbkhanom = (RadioButton) findViewById(R.id.requestWorkerActivity_rb_zan);
        npTedad = (NumberPicker) findViewById(R.id.requestWorkerActivity_np_tedad);
        npDay = (NumberPicker) findViewById(R.id.requestWorkerActivity_np_day);
        npMonth = (NumberPicker) findViewById(R.id.requestWorkerActivity_np_month);
        npYear = (NumberPicker) findViewById(R.id.requestWorkerActivity_np_year);
        tvAx = (TextView) findViewById(R.id.requestWorkerActivity_tv_ax);
        img1 = (ImageView) findViewById(R.id.requestWorkerActivity_img_1);
        img2 = (ImageView) findViewById(R.id.requestWorkerActivity_img_2);
        img3 = (ImageView) findViewById(R.id.requestWorkerActivity_img_3);
        imgRemove1 = (ImageView) findViewById(R.id.requestWorkerActivity_img_removeNemune1);
        imgRemove2 = (ImageView) findViewById(R.id.requestWorkerActivity_img_removeNemune2);
        imgRemove3 = (ImageView) findViewById(R.id.requestWorkerActivity_img_removeNemune3);
        imgAddressTick = (ImageView) findViewById(R.id.requestWorkerActivity_img_addressTick);
        spnPardakht = (Spinner) findViewById(R.id.requestWorkerActivity_spn_pardakht);
        btnSabt = (Button) findViewById(R.id.requestWorkerActivity_btn_sabt);
        goToday = (TextView) findViewById(R.id.requestWorkerActivity_goTodayTxt);
        tvResult = (TextView) findViewById(R.id.requestWorkerActivity_tvResult);
        tvResultCase = (TextView) findViewById(R.id.requestWorkerActivity_tvResultCase);
        Sample_description = findViewById(R.id.sample_description);
        tietDescription = (TextInputEditText) findViewById(R.id.requestLaborActivity_tiet_tozihat);
        txtDescOverlay = (TextView) findViewById(R.id.requestWorkerActivity_txt_desc_overlay);

    }


    /**
     * Plain form POST used when there are no images. The progress dialog is shown before the
     * network check and hidden by the finished listener, or at once when there is no network.
     */
    private void volleying(int resultCase, String url, HashMap<String, String> myParams, Boolean repetitiveRequestButton, Boolean finish) {
        // The dialog is shown and the submit button is disabled before any check, so every path
        // below must hide it again.
        pgbAndbtnVolleying(true, repetitiveRequestButton);
        // Uses the shared request queue from VolleySingleton, so this request runs alongside any
        // others in the app.
        RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
        final StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        result(resultCase, response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(RequestWorkerActivity.this, "مشکلی در دریافت اطلاعات وجود دارد . لطفا بعداً سعی کنید", Toast.LENGTH_SHORT).show();
                        pgbAndbtnVolleying(false, repetitiveRequestButton);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return myParams;
            }
        };
        // Sets a 30-second timeout with zero retries and a backoff multiplier of 1, so a slow
        // server yields one error and no repeated submission.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        // With no active connection the request is never queued, the offline dialog appears, and
        // the progress is hidden at once.
        if (checkNetworkStatus(finish)) {

            queue.add(request);
        } else {
            pgbAndbtnVolleying(false, repetitiveRequestButton);
            return;
        }
        // When this request ends, the dialog is hidden.
        VolleySingleton.whenFinished(queue, request, new Runnable() {
            @Override
            public void run() {
                pgbAndbtnVolleying(false,repetitiveRequestButton);
            }
        });
    }

    /**
     * For status 200, reads the body with the platform default charset and joins its lines without
     * separators. For example, a body written as three lines of JSON becomes one string. Any other
     * status returns the marker "ServerError", which volleyingplus checks for.
     */
    public String httpReponseParse(byte[] data, int code) throws IOException, JSONException {
        StringBuilder sb = new StringBuilder();

        if (code == 200) {

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            BufferedReader rd = new BufferedReader(new InputStreamReader(bais));

            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } else {
            return "ServerError";
        }
    }

    /**
     * Multipart submission used when at least one image slot is filled. The text fields go through
     * convertToUTF8, and each file in draws is compressed and attached. The reply goes to result
     * with resultCase.
     */
    public void volleyingplus(int resultCase, String url, Map<String, String> myParams, Map<String, String> draws, boolean repetitiveRequestButton, Boolean finish) {
        pgbAndbtnVolleying(true, repetitiveRequestButton);
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // The progress is hidden before parsing, so the button is usable again
                        // even when the reply is an error status or cannot be read.
                        pgbAndbtnVolleying(false, false);

                        try {
                            // A non-200 status gives the "ServerError" marker and only a toast;
                            // result is not called.
                            String res = httpReponseParse(response.data, response.statusCode);
                            if (!res.equals("ServerError")) {
                                result(resultCase, res);
                            } else {
                                Toast.makeText(RequestWorkerActivity.this, "مشکلی در دریافت اطلاعات وجود دارد . لطفا بعداً سعی کنید", Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException e) {
                            Toast.makeText(RequestWorkerActivity.this, "خطا در تفسیر نتایج", Toast.LENGTH_SHORT).show();
                            pgbAndbtnVolleying(false, false);
                            e.printStackTrace();
                        } catch (JSONException e) {
                            Toast.makeText(RequestWorkerActivity.this, "خطا در تفسیر نتایج", Toast.LENGTH_SHORT).show();
                            pgbAndbtnVolleying(false, false);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(RequestWorkerActivity.this, "مشکلی در دریافت اطلاعات وجود دارد . لطفا بعداً سعی کنید", Toast.LENGTH_SHORT).show();
                        pgbAndbtnVolleying(false, repetitiveRequestButton);
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {

                // A new map is built so that the caller's map is not changed by the conversion.
                Map<String, String> params = new HashMap<>();
                for (String key : myParams.keySet()) {
                    params.put(key, convertToUTF8(myParams.get(key)));

                }

                return params;
            }

            /*
             *pass files using below method
             * */
            @Override
            protected Map<String, DataPart> getByteData() {
                // Each entry of draws is read from disk, compressed by ImageUploadingAssitant, and
                // attached under its requestImagesN key with the fixed name adImage.jpg and type
                // image/jpeg.
                Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();
                for (String key : draws.keySet()) {
                    File file = new File(draws.get(key));
                    byte[] postmMap = ImageUploadingAssitant.CompressBitmapFileToSpeceficSize(file,RequestWorkerActivity.this);
                    String FileName = "adImage.jpg";
                    params.put(key, new VolleyMultipartRequest.DataPart(FileName, postmMap, "image/jpeg"));
                }
                return params;
            }
        };
        // The request is queued only when a connection is active; otherwise the offline dialog
        // appears and the progress is hidden.
        try {
            if (checkNetworkStatus(finish)) {

                VolleySingleton.getInstance(this).addToRequestQueue(multipartRequest);

            } else pgbAndbtnVolleying(false, repetitiveRequestButton);
        } catch (OutOfMemoryError e) {

        }
    }

    /**
     * True shows the blocking dialog, disables the submit button and clears its label; false
     * reverses all three and restores the submit label.
     */
    private void pgbAndbtnVolleying(boolean visibilty, boolean repetitiveRequestButton) {
        if (visibilty) {
            alertDialog.show();
            btnSabt.setEnabled(false);
             btnSabt.setText("");
        } else {
            alertDialog.dismiss();
            btnSabt.setEnabled(true);
            btnSabt.setText("ثبت");
        }
    }

    /**
     * Clears the skills chosen for the previous category before fetching those of the new one, so
     * stale ids are never submitted with a different category.
     */
    private void getSubCategories() {
        mchbHerfe.setChosen("");
        startVolley(SubCategories);
    }

    private void pgbAndbtnVolleying(boolean b) {
    }

    /**
     * The key is a dialog title. Only the city dialog's title starts a district fetch; other
     * titles are ignored.
     */
    private void singleSelection(String key) {
        Log.e("devlog", "singleSelection ham miyad");
        switch (key) {
            case "انتخاب کلان شهر/مرکز استان":
                Log.e("devlog", "singleSelection case ham miyad");
                startVolley(DIST);
                break;
        }
    }

    /**
     * Every reply is parsed as a JSON object first, so a malformed reply in any case only prints a
     * stack trace and changes nothing.
     */
    private void result(int resultCase, String response) {

        UTL utlEvent = new UTL(this);
        Log.e("devlog", "result ghabl az try ham miyad");
        try {
            JSONObject jsonmainres = new JSONObject(response);

            switch (resultCase) {
                case CATEGORY_AND_METROPOLIS:
                    Log.e("devlog", "result ham miyad");
                    // For engineers, top-level categories come from the cached "category"
                    // preferences, taking only the entries whose parent is "1"; the categories in
                    // the server reply are not used.
                    if (getIntent().getStringExtra("type").equals("enginner")) {
                        JSONArray jsonArray = new JSONArray(CategorySp.getString("category",""));
                        JSONArray tableJsonArr = new JSONArray();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.getJSONObject(i).getString("parent").equals("1")) {
                                tableJsonArr.put(jsonArray.getJSONObject(i));
                            }

                        }
                        categorySelectionDialogSeries.setCategoryList(0, tableJsonArr);
                    }
                    // For workers, the categories come straight from the server reply.
                    if (getIntent().getStringExtra("type").equals("worker"))
                        categorySelectionDialogSeries.setCategoryList(0, jsonmainres.getJSONArray("categories"));
                    // For both types, the metropolis list fills city dialog 0 and is cached for
                    // the prefill check in onCreate.
                    selectionDialogSeries.setList(0, jsonmainres.getJSONArray("metropolis"));
                    // SaveData's "Metropolis" decides whether the saved city is prefilled next time.
                    getSharedPreferences("mypref", MODE_PRIVATE).edit().putString("Metropolis", jsonmainres.getJSONArray("metropolis").toString()).apply();

                    break;

                case SubCategories:

                    // For engineers, the skills are the cached entries whose parent equals the
                    // chosen category id, and their sample descriptions go into SampleHolder.
                    if (getIntent().getStringExtra("type").equals("enginner")) {
                        JSONArray jsonArray = new JSONArray(CategorySp.getString("category", ""));

                        JSONArray tableJsonArr = new JSONArray();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.getJSONObject(i).getString("parent")
                                    .equals(categorySelectionDialogSeries.getSelectionDialog(0).getFinalID())) {
                                tableJsonArr.put(jsonArray.getJSONObject(i));
                                SampleHolder.put(jsonArray.getJSONObject(i).optString("id")
                                        , jsonArray.getJSONObject(i).optString("sample_description"));
                            }

                        }
                        // Both branches hand MultiCheckBox a JSON array of entries with id and
                        // sample_description.
                        mchbHerfe.setStatisticListWithJSON(tableJsonArr);
                    }
                    if (getIntent().getStringExtra("type").equals("worker")) {
                        Log.e("devlog", "result SubCategories ham miyad");
                        JSONArray jsonArray = jsonmainres.optJSONArray("skills");
                        mchbHerfe.setStatisticListWithJSON(jsonArray);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SampleHolder.put(jsonArray.optJSONObject(i).optString("id"),
                                    jsonArray.optJSONObject(i).optString("sample_description"));
                        }
                    }
                    // Simulates a tap on cloHerfe so the skill picker opens as soon as the list is
                    // loaded.
                    cloHerfe.performClick();

                    break;
                // The districts fill dialog 1; this reply follows a city choice or the saved-city
                // prefill.
                case DIST:
                    selectionDialogSeries.setList(1, jsonmainres.getJSONArray("districts"));
                    break;
                // Reply to a submission, from either send path.
                case 0:
                    Log.e("devlog", "result dokme sabt ham miyad");
                    // Only the status "ok" counts as success; any status other than "ok" or
                    // "error" does nothing.
                    if (jsonmainres.getString("status").equals("ok")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("item_name", getIntent().getStringExtra("type"));
                        // Sends a "SubmitRequest" event with the request type as item_name through
                        // UTL.
                        utlEvent.SendEvent("SubmitRequest", bundle);
                        Log.e("devlog", "result dokme sabt too if ham miyad");
                        Toast.makeText(this, " ثبت درخواست با موفقیت انجام شد ", Toast.LENGTH_SHORT).show();
                        // Returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so activities
                        // above an existing MainActivity instance are removed, and passes extras
                        // for the tab and mode to show.
                        Intent i = new Intent(this, MainActivity.class);
                        i.putExtra("afterSkilledWorkerSubmit", true);
                        i.putExtra("TabIndex", 1);
                        i.putExtra("mode", 12);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);

                    } else if (jsonmainres.getString("status").matches("error")) {
                        // On "error", the server's own message is shown to the user.
                        Toast.makeText(this, jsonmainres.getString("message"), Toast.LENGTH_LONG).show();
                        break;
                    }
            }

        } catch (JSONException e) {
            e.printStackTrace();


        }
    }

    /**
     * A null active network or a state other than CONNECTED counts as offline, and the offline
     * dialog is shown before false is returned.
     */
    private boolean checkNetworkStatus(Boolean finish) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {

            return true;
        } else {
            showingDisableDialog(finish);
            return false;
        }
    }


    /**
     * Offers Wi-Fi settings or data roaming settings; when the flag is true, the activity also
     * finishes after opening them.
     */
    private void showingDisableDialog(final Boolean finishWitoutInternet) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("دسترسی به اینترنت وجود ندارد");
        dialog.setCancelable(true);
        dialog.setPositiveButton("اینترنت وای فای",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        if (finishWitoutInternet) {
                            finish();
                        }
                    }
                });
        dialog.setNegativeButton("اینترنت همراه",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));

                        if (finishWitoutInternet) {
                            finish();
                        }
                    }
                });
        AlertDialog alert = dialog.create();
        alert.show();

    }



    /**
     * Wraps the context with Calligraphy so its custom font settings apply to this activity's
     * views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Only logs the id; no view id is handled here.
     */
    @Override
    public void onClick(View v) {
        Log.e("devlog", "id clicked: " + v.getId());
        switch (v.getId()) {
        }
    }

    /**
     * Removes every comma from Case to form the lookup key, for example "12," becomes "12". String
     * concatenation turns a missing entry into "null", which, like an empty value, clears the
     * sample text; a found value is shown after an example prefix.
     */
    @Override
    public void afterSelection(String Case) {
        String key =Case.replaceAll(",","");
        String desc = "" + SampleHolder.get(key);
        if(desc.equals("null") || desc.equals("")){
            Sample_description.setText("");
        }else{
            Sample_description.setText("مثال : " + SampleHolder.get(key));

        }
    }

    /**
     * Kept apart from the pick codes 1 to 3 so that permission results and image results cannot be
     * confused.
     */
    private static final int GalleyPermisionRequestCode1 = 10;
    private static final int GalleyPermisionRequestCode2 = 11;
    private static final int GalleyPermisionRequestCode3 = 12;


    /**
     * Checks only READ_EXTERNAL_STORAGE, which the gallery pick needs to open the chosen file
     * path.
     */
    public boolean checkGalleyPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }


    }

    /**
     * Case is the permission request code, and it comes back to onRequestPermissionsResult to
     * decide which slot's picker to open.
     */
    public void requestPermission(int Case) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, Case);
        } else {

            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, Case);
        }
    }


    /**
     * On grant, opens the gallery for the slot tied to the code; a denial or an empty result does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case GalleyPermisionRequestCode1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhoto, 1);

                }
                break;
            case GalleyPermisionRequestCode2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhoto, 2);

                }

                break;
            case GalleyPermisionRequestCode3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhoto, 3);

                }

                break;


        }
    }

    /**
     * Builds the progress dialog once, with its animation already running, so later show and
     * dismiss calls reuse the same instance.
     */
    public void createDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // Not cancelable, so the user cannot dismiss it and submit again while a request is still
        // running.
        dialogBuilder.setCancelable(false);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_progressbar, null);
        dialogBuilder.setView(dialogView);

        NewtonCradleLoading newtonCradleLoading = (NewtonCradleLoading) dialogView.findViewById(R.id.progressDialog_ncl);
        newtonCradleLoading.setLoadingColor(getResources().getColor(R.color.colorPrimary));
        newtonCradleLoading.start();

        alertDialog = dialogBuilder.create();

    }

    /**
     * Two stages. First, any date before today is rejected by comparing year, then month, then
     * day. Then the distance is estimated with 360-day years and 30-day months and must be at most
     * 60. For example, with today at 1398/11/20, the date 1399/1/15 gives 360 - 300 - 5 = 55 and
     * is allowed, while 1399/1/25 gives 65 and is rejected.
     */
    public boolean checkDateValue() {
        boolean isAllowed = false;
        int Cyear = Integer.parseInt(Utilities.getCurrentShamsidate().split("/")[0]);
        int Cmonth = Integer.parseInt(Utilities.getCurrentShamsidate().split("/")[1]);
        int Cday = Integer.parseInt(Utilities.getCurrentShamsidate().split("/")[2]);

        // A later year passes this stage at once; within the current year, an earlier month fails,
        // and within the current month, an earlier day fails.
        if (npYear.getValue() >= Cyear){
            if (npYear.getValue() == Cyear){
                if (npMonth.getValue() >= Cmonth){
                    if (npMonth.getValue() == Cmonth){
                        if (npDay.getValue() < Cday)
                            return false;
                    }
                }else {
                    return false;
                }
            }
        }else {
            return false;
        }

        int year = npYear.getValue() - Cyear;
        int month = npMonth.getValue() - Cmonth;
        int day = npDay.getValue() - Cday;
        // Today itself gives 0 and is allowed; the same day two months ahead gives exactly 60 and
        // is still allowed.
        if ((year * 360) + (month * 30) + (day) <= 60)
            isAllowed = true;
        return isAllowed;
    }
}
