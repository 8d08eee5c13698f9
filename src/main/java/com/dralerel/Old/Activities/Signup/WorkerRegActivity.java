/*
 * Runs the screen where a skilled worker picks a job category, skills, tools, cities, switches and
 * up to three portfolio images, then saves them to the web service. On creation it fetches tools
 * and categories (STATISTICS) and cities (CITIES). If the worker profile is already done, it also
 * fetches the saved profile (RECIEVE) to refill the form. Each request goes through Volleying,
 * which writes its reply text into tvResult and its case number into tvResultCase. A text watcher
 * on tvResult then sends the reply to result(), which fills the form or chains the next request.
 * Saving a new profile sends START and then SEND; editing sends SEND directly.
 */
package com.dralerel.Old.Activities.Signup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dralerel.New.CheckUser.CheckUser;
import com.dralerel.New.Utilities.HandleReload;
import com.dralerel.Old.Activities.EnteghadatActivity;
import com.dralerel.Old.Adapters.SpinnerAdapter;
import com.dralerel.Old.Interfaces.RequestCallBack;
import com.dralerel.Old.MyClasses.MultiCheckBox;
import com.dralerel.Old.MyClasses.TrippleImages;
import com.dralerel.Old.MyClasses.Volleying;
import com.dralerel.Old.POJOs.Statistics;
import com.dralerel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WorkerRegActivity extends AppCompatActivity implements RequestCallBack {
    // Define Data:
    private final int GalleyPermisionRequestCode1 = 10;
    private final int GalleyPermisionRequestCode2 = 11;
    private final int GalleyPermisionRequestCode3 = 12;
    /**
     * These values double as request case numbers. Each is passed as the first argument to
     * Volleying and read back from tvResultCase.
     */
    private final int RECIEVE = 0, SEND = 1, STATISTICS = 2, CAT = 3, CITIES = 4, START = 5;
    /**
     * catID holds "999" until a real category is chosen in the spinner; "999" is also the id given
     * to the spinner's placeholder item. phone and pass come from shared preferences and are sent
     * with every request that identifies the user.
     */
    private String catID, phone, pass;
    /**
     * True when CheckUser reports the skilled-worker profile as done; it decides between edit mode
     * (RECIEVE, then SEND on save) and first registration (START, then SEND).
     */
    private boolean workerReg;
    private Volleying volleying;
    /**
     * One MultiCheckBox per pick list: skills, tools, cities of past work and cities of interest.
     * Each keeps its chosen ids as a comma-joined string read by getChosen().
     */
    private MultiCheckBox mchbHerfe, mchbAbzar, mchbKodamShahr, mchbTamayolShahr;
    private TrippleImages ti;
    /**
     * Three slots, one per portfolio image, shared with TrippleImages and passed back to its
     * getDraws when images are uploaded.
     */
    private String[] BitmapArray;
    private RadioButton rbKarfarma, rbKhodam, rbTavafoghi;
    public static String Glat, Glong;
    public static boolean GSitu;

    // Define Views:
    private SwitchCompat swtNemunekar, swtEkip, swtKhord, swtMasaleh, swtMetrazh;
    private ConstraintLayout cloNemunekar, cloChekari, cloAbzar, clogetShahr, closetShahr;

    private Button btnSabt;
    private TextView txtNemuneKar, txtAx, txtEkip, txtKhord, txtMasaleh, txtMetrazh, tvKodamshahr, tvTamayolShahrha, tvHerfe, tvAbzar, tvImg1, tvImg2, tvImg3;
    private ImageView img1, img2, img3, imgremove1, imgremove2, imgremove3;
    private Spinner spnDastebandi;
    private TextView tvResult, tvResultCase, tvDeleteAccountWarning;
    private RadioGroup rgMasaleh;
    private TextInputEditText tietNemunekar, tietDesc;
    private TextInputLayout tilNemunekar, tilDesc;



    // Override Methods:
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must be found before listeners are set, the stored login must
        // be read before any request, and pries() must create volleying before the first
        // startVolley call.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worker_reg);
        findViews();
        actionbar();
        setOns();
        getInfo();
        pries();
        startVolley(STATISTICS);
        startVolley(CITIES);

        // The saved profile is only requested in edit mode; its reply may arrive before or after
        // the category, skill and city lists, which is why the fill-in code retries or refreshes
        // later.
        if (workerReg) {
            startVolley(RECIEVE);
            btnSabt.setText("ویرایش");
            tvDeleteAccountWarning.setVisibility(View.VISIBLE);
            // The span has a clickable part, so the LinkMovementMethod below is needed for taps on
            // it to reach the ClickableSpan.
            tvDeleteAccountWarning.setText(setTvDeleteAccountWarning());
            tvDeleteAccountWarning.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            btnSabt.setText("ثبت");

        }

    }
    @Override
    public void onBackPressed() {
        // Going back asks whether to save: yes triggers the same path as the save button, and no
        // closes without saving.
        final android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(this).create();
        alertDialog.setTitle("  توجه  ");
        alertDialog.setMessage("کاربر محترم ایا می خواهید اخرین تغییرات ثبت شود ؟ ");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "  بلی  ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                // performClick runs the save button's validation, so with no skill chosen only a
                // toast appears and the screen stays open.
                btnSabt.performClick();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "  خیر  ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        alertDialog.show();
    }
    private void actionbar() {
        // Replaces the default action bar with a custom layout; its back text view closes the
        // screen without the save prompt that the system back button shows.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        TextView toolbar_title = findViewById(R.id.actionbar_tvTitle);
        toolbar_title.setText("ثبت حرفه ها و مهارت ها");
        TextView tvBack = findViewById(R.id.actionbar_tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Sets the defaults and creates the helper objects that the listeners and requests use:
     * Volleying bound to the two result text views, TrippleImages with three parallel lists of
     * image, caption and remove views, and four MultiCheckBox lists.
     */
    private void pries() {
        rbTavafoghi.setChecked(true);
        volleying = new Volleying(this, tvResult, tvResultCase);
        List<ImageView> imgs = new ArrayList<>();
        imgs.add(img1);
        imgs.add(img2);
        imgs.add(img3);
        // Sized to match the three image views; the index of each slot is also the request code
        // used when picking a gallery image for it.
        BitmapArray = new String[3];

        List<ImageView> removes = new ArrayList<>();
        removes.add(imgremove1);
        removes.add(imgremove2);
        removes.add(imgremove3);

        List<TextView> txts = new ArrayList<>();
        txts.add(tvImg1);
        txts.add(tvImg2);
        txts.add(tvImg3);

        // Base address under which TrippleImages finds already saved portfolio images by name.
        String url = getString(R.string.images) + "skilledworkers_portfolio/";
        ti = new TrippleImages(BitmapArray, imgs, txts, removes, txtAx, this, url);

        mchbHerfe = new MultiCheckBox(this, cloChekari, tvHerfe, false, null);
        mchbAbzar = new MultiCheckBox(this, cloAbzar, tvAbzar, false, null);
        mchbKodamShahr = new MultiCheckBox(this, closetShahr, tvKodamshahr, false, null);
        mchbTamayolShahr = new MultiCheckBox(this, clogetShahr, tvTamayolShahrha, false, null);
        // Starts with no category, so tapping the skills box shows a toast until the spinner
        // selects a real category.
        catID = "999";


    }
    /**
     * Builds the parameters and address for one request case and hands them to Volleying with the
     * same case number, so the reply can be routed back through tvResultCase.
     */
    private void startVolley(int val) {
        HashMap<String, String> map = new HashMap<>();
        String url = "";
        switch (val) {
            case RECIEVE:
                map.put("mobile", phone);
                map.put("password", pass);
                url = getString(R.string.webservices) + "skilled_workers/second_step_profile";
                volleying.volleying(RECIEVE, url, map);
                break;
            case SEND:
                url = getString(R.string.webservices) + "skilled_workers/complete_second_step_profile";
                // When TrippleImages reports isVolleyPlus, the request uses volleyingplus and also
                // carries the images from getDraws under the "portfolioImages" name; otherwise
                // only the form fields are posted.
                if (ti.isVolleyPlus()) {
                    volleying.volleyingplus(SEND, url, getmap(), ti.getDraws("portfolioImages", BitmapArray));
                } else {
                    volleying.volleying(SEND, url, getmap());

                }
                break;
            case STATISTICS:
                url = getString(R.string.webservices) + "skilled_workers/get_info";
                // The lookup lists for tools, categories and cities need no login, so they are
                // posted with a null parameter map.
                volleying.volleying(STATISTICS, url, null, false);
                break;
            case CAT:
                // The skills list depends on the category, so this request is repeated each time
                // the spinner selects a real category.
                map.put("category", catID);
                url = getString(R.string.webservices) + "skilled_workers/get_skills";
                volleying.volleying(CAT, url, map, false);
                break;
            case CITIES:
                url = getString(R.string.webservices) + "info/metropolis";
                volleying.volleying(CITIES, url, null, false);
                break;
            case START:
                // First registration posts only the login to the same endpoint as SEND. The full
                // form follows in SEND once this request's reply arrives.
                map.put("mobile", phone);
                map.put("password", pass);
                url = getString(R.string.webservices) + "skilled_workers/complete_second_step_profile";
                volleying.volleying(START, url, map);
                break;

        }

    }

    /**
     * Parses every reply as a JSON object and dispatches by case number. If parsing or a lookup
     * fails, the stack trace is printed and nothing else happens, so a failed SEND leaves the
     * screen open.
     */
    private void result(int val, String result) {
        try {
            JSONObject data = new JSONObject(result);
            switch (val) {
                case RECIEVE:
                    jsonToUI(data.getJSONObject("info"));
                    break;
                case SEND:
                    // Only a reply to SEND marks the profile as done in CheckUser; that is what
                    // makes the next opening of this screen run in edit mode.
                    new CheckUser(getBaseContext()).setSkilledWorker(true);
                    Toast.makeText(this, "حرفه ها و مهارت های شما با موفقیت ثبت شد", Toast.LENGTH_SHORT).show();

                    finish();
                    break;
                case STATISTICS:
                    getStatisticResult(data);
                    break;
                case CAT:
                    getCatResult(data);
                    break;
                case CITIES:
                    getCityResult(data);
                    break;
                case START:
                    // Chains the second step: once the START reply is in, the full form is sent.
                    startVolley(SEND);
                    break;

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Turns the "metropolis" array into id and name pairs and gives the same list to both city
     * pickers. Any exception is swallowed, leaving the pickers empty.
     */
    private void getCityResult(JSONObject result) {
        try {
            JSONArray allCities = result.getJSONArray("metropolis");
            List<Statistics> cityList = new ArrayList<>();
            for (int counter = 0; counter < allCities.length(); counter++) {
                JSONObject cat = allCities.getJSONObject(counter);
                cityList.add(new Statistics(cat.getString("id"), cat.getString("name")));
            }
            mchbKodamShahr.setStatisticList(cityList);
            mchbTamayolShahr.setStatisticList(cityList);
            // A saved profile (RECIEVE) may have arrived first: show its cities by name now.
            mchbKodamShahr.refreshingMulticheckboxTv();
            mchbTamayolShahr.refreshingMulticheckboxTv();
        } catch (Exception e) {

        }

    }
    /**
     * Fills the form from the saved profile. Each field is read in turn inside one try, so a
     * missing key stops every field after it from being filled.
     */
    private void jsonToUI(JSONObject result) {
        try {


            String dsID = editedString(result.getString("categoryId"));
            // The categories may not be loaded yet, so selection is left to setSpinnerbyID, which
            // retries until the spinner has items.
            setSpinnerbyID(spnDastebandi, dsID);

            // Keeps only the part of each comma-separated entry before its first dash. For example
            // "5-a,7-b" becomes "5,7", which is stored as ",5,7".
            String[] herfe = editedString(result.getString("skills")).split(",");
            int counter = 0;
            String herfeID = "";
            while (counter < herfe.length) {
                if (counter < herfe.length - 1) {
                    herfeID = herfeID + herfe[counter].split("-")[0] + ",";
                } else {
                    herfeID = herfeID + herfe[counter].split("-")[0];
                }
                counter++;
            }
            // The skills list arrives later through CAT, after the category selection triggers it,
            // so the choice is stored without a refresh; getCatResult refreshes the text once the
            // list exists.
            mchbHerfe.setChosenWithoutRefresh("," + herfeID);

            tietNemunekar.setText(editedString(result.getString("work_experience")));

            // Values are "1" for on and anything else for off; the explicit VISIBLE below keeps
            // the portfolio box shown when the switch starts on.
            setSwitchCompat(swtNemunekar, editedString(result.getString("valid_portfolio")));
            if (swtNemunekar.isChecked()) {
                cloNemunekar.setVisibility(View.VISIBLE);
            }

            mchbKodamShahr.setChosen(editedString(result.getString("cities_portfolio")));
            mchbTamayolShahr.setChosen(editedString(result.getString("cities_work_interested")));

            tietDesc.setText(editedString(result.getString("description")));

            setSwitchCompat(swtEkip, editedString(result.getString("has_group")));

            setSwitchCompat(swtKhord, editedString(result.getString("repairswork_interested")));

            setSwitchCompat(swtMasaleh, editedString(result.getString("materialworks_interested")));

            setSwitchCompat(swtMetrazh, editedString(result.getString("meter_word_interested")));

            mchbAbzar.setChosen(editedString(result.getString("tools")));

            setRadio(rgMasaleh, editedString(result.getString("has_group_for_carrier")));

            // Hands the saved image names to TrippleImages, which shows them from the portfolio
            // address set up in pries().
            ti.setImageNames(editedString(result.getString("portfolioImages")));

        } catch (Exception e) {

        }

    }
    /**
     * org.json's getString turns a JSON null into the text "null"; this maps that text to an empty
     * string so it never shows up in fields or is compared as an id.
     */
    private String editedString(String string) {
        if (string.equals("null")) {
            string = "";
        }
        return string;
    }
    // Retries until the spinner adapter is filled, then selects the item with the given id.
    private void setSpinnerbyID(final Spinner spn, final String ID) {
        // The retry state lives in a one-element array so the anonymous Runnable can change it.
        // Each failed check takes 1500 from 30000 and reposts after 500 ms while the budget stays
        // above zero, so there are at most 20 checks over about 9.5 seconds.
        final Handler handler = new Handler();
        final long[] retryBudget = {30000};
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // More than one item means the list now holds more than a single entry. The loop
                // then matches each position's item id, as text, against the saved category id; if
                // none matches, the selection is left as it is.
                if (spn.getCount() > 1) {
                    for (int c = 0; c < spn.getCount(); c++) {
                        if (String.valueOf(spn.getItemIdAtPosition(c)).equals(ID)) {
                            spn.setSelection(c);
                            break;
                        }
                    }
                } else {
                    retryBudget[0] = retryBudget[0] - 1500;
                    if (retryBudget[0] > 0) {
                        handler.postDelayed(this, 500);
                    }
                }
            }
        }, 0);
    }
    /**
     * Maps the saved code to a radio button: "1" selects khodam, "2" karfarma and "3" tavafoghi.
     * Any other value falls back to khodam.
     */
    private void setRadio(RadioGroup radioGroup, String ID) {
        switch (ID) {
            case "1":
                rbKhodam.setChecked(true);
                break;
            case "2":
                rbKarfarma.setChecked(true);
                break;
            case "3":
                rbTavafoghi.setChecked(true);
                break;
            default:
                rbKhodam.setChecked(true);
                break;

        }
    }
    /**
     * Reverse of setRadio: the checked button becomes the code "2", "1" or "3", and no selection
     * sends "1".
     */
    private String getRadio() {
        String string;
        switch (rgMasaleh.getCheckedRadioButtonId()) {
            case R.id.workerRequestActivity_rb_karfarma:
                string = "2";
                break;
            case R.id.workerRequestActivity_rb_khodam:
                string = "1";
                break;
            case R.id.workerRequestActivity_rb_tavafoghi:
                string = "3";
                break;
            default:
                string = "1";

        }
        return string;
    }
    /**
     * Builds the skill list for the chosen category from the "skills" array and refreshes the
     * text, so a choice stored earlier by jsonToUI can now be shown by name.
     */
    private void getCatResult(JSONObject result) {
        try {
            List<Statistics> herfeList = new ArrayList<>();
            JSONArray allSkills = result.getJSONArray("skills");
            for (int counter = 0; counter < allSkills.length(); counter++) {
                JSONObject cat = allSkills.getJSONObject(counter);
                herfeList.add(new Statistics(cat.getString("id"), cat.getString("title")));
            }
            mchbHerfe.setStatisticList(herfeList);
            mchbHerfe.refreshingMulticheckboxTv();
        } catch (Exception e) {

        }

    }
    /**
     * Reads the stored login from the "mypref" preferences; missing values become empty strings,
     * which are then sent as they are.
     */
    private void getInfo() {
        SharedPreferences sharedPref = getSharedPreferences("mypref", MODE_PRIVATE);
        phone = sharedPref.getString("phone", "");
        pass = sharedPref.getString("pass", "");
        SharedPreferences sharedPref2 = getSharedPreferences("userInfoStatus", MODE_PRIVATE);
        workerReg = new CheckUser(this).isSkilledWorkerDone();

    }
    private void setOns() {
        swtContainer(swtNemunekar, cloNemunekar);
        btnSabt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one skill is required. When it is missing nothing is sent, but the
                // reload flag below is still saved because it sits outside the check.
                if (mchbHerfe.getChosen().length() == 0) {
                    Toast.makeText(WorkerRegActivity.this, "لطفا حداقل یکی از حرفه ها را انتخاب کنید", Toast.LENGTH_SHORT).show();
                } else {
                    if (workerReg) {
                        startVolley(SEND);
                    } else {
                        startVolley(START);
                    }
                }
                HandleReload handleReload = new HandleReload(getBaseContext());
                handleReload.SaveMainReloadSituation(true);
            }
        });






        // To Tvs:
        swtTvs();


        // The item id comes from the adapter. The placeholder id 999 is ignored, so selecting a
        // real category stores its id and loads its skills.
        spnDastebandi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int i, long lid/* communicated from adapter */) {
                if (lid != 999) {
                    catID = String.valueOf(lid);
                    startVolley(CAT);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        // Request results arrive as text in tvResult, with the request case in tvResultCase.
        tvResult.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text watcher reads tvResultCase when tvResult changes, so the case number
                // must already be set there and must parse as an int. The text "tryAgain" repeats
                // the same request case; any other text is treated as the reply body.
                if (tvResult.getText().toString().equals("tryAgain")) {
                    startVolley(Integer.parseInt(tvResultCase.getText().toString()));
                } else {
                    result(Integer.parseInt(tvResultCase.getText().toString()), tvResult.getText().toString());
                }
            }
        });
        cloChekari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only gives feedback; the MultiCheckBox on this layout handles the actual
                // choosing.
                if (catID.equals("999")) {
                    Toast.makeText(WorkerRegActivity.this, "لطفا ابتدا یک دسته را انتخاب کنید", Toast.LENGTH_SHORT).show();
                }
            }
        });
        sampleImages();


    }

    /**
     * Shows the given layout when the switch is on and hides it when it is off; setChecked calls
     * from jsonToUI also go through this listener.
     */
    private void swtContainer(SwitchCompat swt, final ConstraintLayout clo) {
        swt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    clo.setVisibility(View.VISIBLE);
                } else {
                    clo.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * Each of the three image views opens the gallery for its own slot (0, 1 or 2) if storage
     * reading is allowed. Otherwise it asks for the permission with that slot's own code, and the
     * pick resumes in onRequestPermissionsResult.
     */
    private void sampleImages() {
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkGalleyPermission()) {
                    intenting(0);
                } else {
                    requestPermission(GalleyPermisionRequestCode1);
                }
            }
        });
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkGalleyPermission()) {
                    intenting(1);
                } else {
                    requestPermission(GalleyPermisionRequestCode2);
                }
            }
        });
        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkGalleyPermission()) {
                    intenting(2);
                } else {
                    requestPermission(GalleyPermisionRequestCode3);
                }
            }
        });

    }
    /**
     * The request code is the slot index, and onActivityResult passes it on to TrippleImages to
     * decide which image is replaced.
     */
    private void intenting(int requestCode) {
        Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intentGallery, requestCode);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Turns permission codes 10, 11 and 12 back into pick codes 0, 1 and 2. A denial or an
        // empty result does nothing, so the user must tap the image again.
        switch (requestCode) {
            case GalleyPermisionRequestCode1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, 0);
                }
                return;
            }
            case GalleyPermisionRequestCode2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, 1);
                }
                return;
            }
            case GalleyPermisionRequestCode3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, 2);
                }
                return;
            }
        }
    }
    public boolean checkGalleyPermission() {
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
    public void requestPermission(int RequestCode) {
        String[] permissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE};
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, permissions, RequestCode);
        } else {
            ActivityCompat.requestPermissions(this, permissions, RequestCode);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing intent leaves the slot unchanged. Otherwise the chosen
        // image's Uri is handed to TrippleImages for the slot given by the request code.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                Uri selectedImage = data.getData();
                ti.porkardan(requestCode, selectedImage, "");
            }
        }
    }
    /**
     * Builds the SEND form. Lists become indexed keys, for example chosen skills ",12,15" give
     * skillIds[12] and skillIds[15] set to "0".
     */
    private HashMap<String, String> getmap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("password", pass);
        map.put("categoryId", String.valueOf(spnDastebandi.getSelectedItemId()));
        if (mchbHerfe.getChosen().length() != 0) {
            String[] herfe = mchbHerfe.getChosen().split(",");
            int counter = 0;
            while (counter < herfe.length) {
                // Empty pieces come from the leading comma that jsonToUI puts on the skill string,
                // so they are skipped.
                if (!herfe[counter].equals("")) {
                    map.put("skillIds[" + herfe[counter] + "]", "0");
                }
                counter++;
            }
        }

        map.put("work_experience", tietNemunekar.getText().toString());
        // Switches are sent as 1 for on and 0 for off, the reverse of setSwitchCompat's "1" check.
        map.put("valid_portfolio", String.valueOf(getSwitchCompat(swtNemunekar)));
        map.put("cities_portfolio", mchbKodamShahr.getChosen());
        map.put("cities_work_interested", mchbTamayolShahr.getChosen());
        map.put("description", tietDesc.getText().toString());
        map.put("has_group", String.valueOf(getSwitchCompat(swtEkip)));
        map.put("repairswork_interested", String.valueOf(getSwitchCompat(swtKhord)));
        map.put("materialworks_interested", String.valueOf(getSwitchCompat(swtMasaleh)));
        map.put("meter_word_interested", String.valueOf(getSwitchCompat(swtMetrazh)));
        String tools = mchbAbzar.getChosen();
        if (tools.length() != 0) {
            String[] sTools = tools.split(",");
            int count = 0;
            while (count < sTools.length) {
                // Unlike skills, each tool key carries its own id as the value, for example
                // toolsIds[4]=4.
                map.put("toolsIds[" + sTools[count] + "]", sTools[count]);
                count++;
            }
        }
        map.put("has_group_for_carrier", getRadio());
        // Slots without a deleted image are null and are skipped. Only the last path segment is
        // kept, and indexes are compacted; for example [null, "a/b/p2.jpg", "x/p3.jpg"] gives
        // deletePortfolio[0]=p2.jpg and deletePortfolio[1]=p3.jpg.
        String[] sImages = ti.getDeletedImage();
        int count = 0;
        int forDeletePicsCounter = 0;
        while (count < sImages.length) {
            if (sImages[count] != null) {
                String[] imgParts = sImages[count].split("/");
                String imgName = imgParts[imgParts.length - 1];
                map.put("deletePortfolio[" + forDeletePicsCounter + "]", imgName);
                forDeletePicsCounter++;
            }
            count++;
        }

        return map;
    }
    private int getSwitchCompat(SwitchCompat swt) {
        if (swt.isChecked()) {
            return 1;
        } else {
            return 0;
        }
    }
    /**
     * Makes each switch's label toggle that switch, so tapping the text acts like tapping the
     * switch.
     */
    private void swtTvs() {
        txtNemuneKar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSwt(swtNemunekar);
            }
        });
        txtEkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSwt(swtEkip);
            }
        });
        txtKhord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSwt(swtKhord);
            }
        });
        txtMetrazh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSwt(swtMetrazh);
            }
        });
        txtMasaleh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSwt(swtMasaleh);
            }
        });
    }
    /**
     * Toggles by setting the opposite state, which also fires the switch's change listener where
     * one is set.
     */
    private void changeSwt(SwitchCompat swt) {
        if (swt.isChecked()) {
            swt.setChecked(false);
        } else {
            swt.setChecked(true);
        }
    }
    /**
     * Binds every view field from the layout; this must run before any method that uses the views.
     */
    private void findViews() {
        txtNemuneKar = findViewById(R.id.workerRequestActivity_tv_nemuneKar);
        txtAx = findViewById(R.id.workerRequestActivity_tv_ax);
        txtEkip = findViewById(R.id.workerRequestActivity_tv_txtEkip);
        txtKhord = findViewById(R.id.workerRequestActivity_tv_txtKhord);
        txtMetrazh = findViewById(R.id.workerRequestActivity_tv_txtMetrazh);
        txtMasaleh = findViewById(R.id.workerRequestActivity_tv_txtMasaleh);

        tvKodamshahr = findViewById(R.id.workerRequestActivity_tvKodamShahr);
        tvTamayolShahrha = findViewById(R.id.workerRequestActivity_tv_TamayolShahrha);
        tvHerfe = findViewById(R.id.workerRequestActivity_tvHerfe);
        tvAbzar = findViewById(R.id.workerRequestActivity_tvAbzar);

        txtMetrazh = findViewById(R.id.workerRequestActivity_tv_txtMetrazh);
        txtMasaleh = findViewById(R.id.workerRequestActivity_tv_txtMasaleh);


        img1 = findViewById(R.id.workerRequestActivity_img_nemune1);
        img2 = findViewById(R.id.workerRequestActivity_img_nemune2);
        img3 = findViewById(R.id.workerRequestActivity_img_nemune3);
        imgremove1 = findViewById(R.id.workerRequestActivity_img_removeNemune1);
        imgremove2 = findViewById(R.id.workerRequestActivity_img_removeNemune2);
        imgremove3 = findViewById(R.id.workerRequestActivity_img_removeNemune3);

        rgMasaleh = findViewById(R.id.workerRequestActivity_rg_masaleh);
        rbKarfarma = findViewById(R.id.workerRequestActivity_rb_karfarma);
        rbKhodam = findViewById(R.id.workerRequestActivity_rb_khodam);
        rbTavafoghi = findViewById(R.id.workerRequestActivity_rb_tavafoghi);


        swtNemunekar = findViewById(R.id.workerRequestActivity_swt_nemuneKar);
        swtEkip = findViewById(R.id.workerRequestActivity_swt_ekip);
        swtKhord = findViewById(R.id.workerRequestActivity_swt_khord);
        swtMetrazh = findViewById(R.id.workerRequestActivity_swt_metrazh);
        swtMasaleh = findViewById(R.id.workerRequestActivity_swt_masaleh);
        cloNemunekar = findViewById(R.id.workerRequestActivity_clo_nemuneKar);

        btnSabt = findViewById(R.id.workerRequestActivity_btn_sabt);

        spnDastebandi = findViewById(R.id.workerRequestActivity_spn_dastebandi);
        cloChekari = findViewById(R.id.workerRequestActivity_clo_herfe);
        cloAbzar = findViewById(R.id.workerRequestActivity_cloAbzar);
        clogetShahr = findViewById(R.id.workerRequestActivity_clo_tamayolShahrha);
        closetShahr = findViewById(R.id.workerRequestActivity_clo_kodamShahr);

        tvResult = findViewById(R.id.workerRequestActivity_tvResult);
        tvResultCase = findViewById(R.id.workerRequestActivity_tvResultCase);
        tietNemunekar = findViewById(R.id.workerRequestActivity_tiet_nemunekar);
        tilNemunekar = findViewById(R.id.workerRequestActivity_til_nemunekar);

        tilDesc = findViewById(R.id.workerRequestActivity_til_nemunekar);
        tietDesc = findViewById(R.id.workerRequestActivity_tiet_desc);

        tvImg1 = findViewById(R.id.workerRequestActivity_tv_img1);
        tvImg2 = findViewById(R.id.workerRequestActivity_tv_img2);
        tvImg3 = findViewById(R.id.workerRequestActivity_tv_img3);

        tvDeleteAccountWarning = findViewById(R.id.workerRequestActivity_DeleteAccountWarning);


    }
    /**
     * Only the exact text "1" turns a switch on; the empty string from editedString, "0", or any
     * other value turns it off.
     */
    private void setSwitchCompat(final SwitchCompat swt, String res) {
        if (res.equals("1")) {
            swt.setChecked(true);
        } else {
            swt.setChecked(false);
        }

    }
    /**
     * Required by RequestCallBack; this screen does nothing with it.
     */
    @Override
    public void afterSelection(String msg) {

    }
    /**
     * Handles the STATISTICS reply: the "tools" array fills the tools picker, and the "categories"
     * array fills the spinner. If reading "tools" fails, the spinner is never filled.
     */
    private void getStatisticResult(JSONObject result) {
        try {
            JSONArray allAbzar = result.getJSONArray("tools");
            List<Statistics> abzarList = new ArrayList<>();
            for (int counter = 0; counter < allAbzar.length(); counter++) {
                JSONObject cat = allAbzar.getJSONObject(counter);
                abzarList.add(new Statistics(cat.getString("id"), cat.getString("title")));
            }
            mchbAbzar.setStatisticList(abzarList);
            mchbAbzar.refreshingMulticheckboxTv();

            JSONArray allHerfe = result.getJSONArray("categories");
            // Each array has one extra slot for a placeholder at the end with id "999". For
            // example, 3 categories give arrays of length 4, with the placeholder at index 3.
            String[] title = new String[allHerfe.length() + 1];
            String[] statisticID = new String[allHerfe.length() + 1];
            for (int counter = 0; counter < allHerfe.length(); counter++) {
                JSONObject cat = allHerfe.getJSONObject(counter);
                title[counter] = cat.getString("title");
                statisticID[counter] = cat.getString("id");
            }
            title[allHerfe.length()] = "دسته بندی حرفه ها(اجباری)";
            statisticID[allHerfe.length()] = "999";
            SpinnerAdapter nozeAdapter = new SpinnerAdapter(this, title, statisticID);
            spnDastebandi.setAdapter(nozeAdapter);
            spnDastebandi.setSelection(nozeAdapter.getCount());

        } catch (Exception e) {

        }

    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the library's font handling applies to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    /**
     * Builds the account-deletion warning, in which the support word is a link. It is drawn blue
     * at 1.5 times size and opens EnteghadatActivity when tapped.
     */
    public SpannableString setTvDeleteAccountWarning() {
        String text = "شما در پروفایل استادکاری ثبت نام کرده اید در صورتی که قصد حذف این پروفایل را دارید؛ با  "
                + "پشتیبانی "
                + "تماس بگیرید.";
        // The span covers the word plus its trailing space, so endIndex equals startIndex plus the
        // word's length plus one.
        int startIndex = text.indexOf("پشتیبانی");
        int endIndex = startIndex + "پشتیبانی ".length();
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(getBaseContext(), EnteghadatActivity.class));
            }
        }, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.BLUE), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(1.5f), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return ss;
    }

}
