/*
 * Shows a list of requests for one of several user roles, picked by the integer mode extra, and
 * reloads it from a web service on every resume. onCreate wires the views, the listeners, the
 * Volleying and UTL helpers and the action bar. onResume then calls starts, which maps the mode to
 * a request case and hands a URL plus the stored phone and password to Volleying. Replies reach
 * this class only through the watcher on tvResult, one of the two TextViews given to Volleying.
 * The watcher reads the case number, then either retries or passes the text to result, and an
 * extract method rebuilds the RecyclerView adapter.
 */
package com.dralerel.Old.Activities.Requests;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dralerel.Old.Adapters.QueeAdapter;
import com.dralerel.Old.MyClasses.UTL;
import com.dralerel.Old.MyClasses.Volleying;
import com.dralerel.Old.POJOs.Quee;
import com.dralerel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class QueeActivity extends AppCompatActivity {
    /**
     * Mode values arrive as the intent's mode extra and are also passed to Volleying as case
     * numbers, which are read back from tvResultCase. The LABOR checks in pries and onResume, the
     * titles in actionbar and the switches in starts, startVolley and result all depend on these
     * exact numbers.
     */
    private final int LABOR = 0;
    private final int EMPLOYER = 1;
    private final int LEMPLOYER = 10;//labor request for employer
    private final int WEMPLOYER = 12;//worker request for employer
    private final int WORKER = 2;

    /**
     * Response case handled by result, which only shows the server's error message for it; no mode
     * value shares the number 100.
     */
    private final int LABOR_CANCEL_REQUEST = 100;


    private int mode;
    private RecyclerView rv;
    private TextView tvResult,
            tvResultCase;
    private Volleying volleying;
    private UTL utl;
    private TextView tvHameDarkhastha;
    private Button btnBeRuzresani;
    /**
     * Static, so its value outlives any single instance of this activity; tapping tvHameDarkhastha
     * clears it before reloading, while btnBeRuzresani reloads without clearing it.
     */
    public static String hiddens = "";
    SharedPreferences sharedPreferences;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run before setOns and pries, because both use tvResult and tvResultCase.
        // pries must run before actionbar, which switches on mode.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quee);
        sharedPreferences = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        findViews();
        setOns();
        pries();
        actionbar();

    }

    private void setOns() {
        // Fires on every change to tvResult, including the ones Volleying makes. tvResultCase must
        // already hold an integer case, or parseInt throws. The text tryAgain reissues the same
        // case, and any other text is treated as the JSON body for that case.
        tvResult.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override public void afterTextChanged(Editable editable) {
                if (tvResult.getText().toString().equals("tryAgain")) {
                    startVolley(Integer.parseInt(tvResultCase.getText().toString()));
                } else {
                    result(Integer.parseInt(tvResultCase.getText().toString()), tvResult.getText().toString());
                }
            }
        });
        tvHameDarkhastha.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                hiddens = "";
                starts();
            }
        });
        btnBeRuzresani.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                starts();
            }
        });
    }

    private void pries() {
        // getExtras() must be non-null, and a missing mode reads as 0, which is LABOR. A labor
        // user not marked laborOnline in the prefs sees a toast and the activity is finished, but
        // the statements below still run.
        mode = getIntent().getExtras().getInt("mode");
        if (mode == LABOR) {
            if (!sharedPreferences.getBoolean("laborOnline", false)) {
                Toast.makeText(QueeActivity.this, "برای مشاهده درخواست ها ابتدا باید در صف قرار بگیرید.", Toast.LENGTH_LONG).show();
                finish();
            }
        }

        volleying = new Volleying(QueeActivity.this, tvResult, tvResultCase);
        utl = new UTL(QueeActivity.this);
    }

    private void findViews() {
        rv = (RecyclerView) findViewById(R.id.queeActivity_rv);
        tvResult = (TextView) findViewById(R.id.queeActivity_tvResult);
        tvResultCase = (TextView) findViewById(R.id.queeActivity_tvResultCase);
        tvHameDarkhastha = (TextView) findViewById(R.id.queeActivity_tvHameDarkhastha);
        btnBeRuzresani = (Button) findViewById(R.id.queeActivity_btnBeRuzResani);
    }

    @Override
    protected void onResume() {
        // A labor user with a reserved project is sent straight to ProjectDetailActivity for the
        // stored project id, or "0" if none is stored. CLEAR_TOP removes any activities above an
        // existing instance of it. starts still runs afterwards, so the queue is reloaded anyway.
        if (mode == LABOR) {
            if (sharedPreferences.getBoolean("laborReserved", false)) {
                Intent i = new Intent(QueeActivity.this, ProjectDetailActivity.class);
                i.putExtra("status", "11");
                i.putExtra("mode", 0);
                i.putExtra("id", sharedPreferences.getString("laborProjectReservedId", "0"));
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }
        super.onResume();
        starts();
    }

    private void starts() {
        // EMPLOYER issues no request at all. LEMPLOYER is sent as case EMPLOYER. For example, mode
        // 10 gives startVolley(1), then result(1, …), then extractLaborRequests reading
        // reqestlabor, and the adapter there still receives mode 10.
        switch (mode) {
            case LABOR:
                startVolley(LABOR);
                break;
            case EMPLOYER:
                break;
            case LEMPLOYER:
                startVolley(EMPLOYER);
                break;
            case WEMPLOYER:
                startVolley(WEMPLOYER);
                break;
            case WORKER:
                Log.e("arash", "startVolley seda zade mishe");

                startVolley(WORKER);
                break;
        }
    }


    private void actionbar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);

        TextView actionbarTvTitle = (TextView) findViewById(R.id.actionbar_tvTitle);
        // For LEMPLOYER and WEMPLOYER the title ends up empty, because the second setText replaces
        // the first.
        switch (mode) {
            case LABOR:
                actionbarTvTitle.setText("صف");
                break;
            case EMPLOYER:
                actionbarTvTitle.setText("لیست درخواست ها");
                break;
            case LEMPLOYER:
                actionbarTvTitle.setText("درخواست کارگر روزمزد");
                actionbarTvTitle.setText("");
                break;
            case WEMPLOYER:
                actionbarTvTitle.setText("درخواست متخصص");
                actionbarTvTitle.setText("");
                break;
            case WORKER:
                actionbarTvTitle.setText("صف");
                break;
        }


        ((TextView) findViewById(R.id.actionbar_tvBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        actionbarTvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only LEMPLOYER and WEMPLOYER open a new-request screen when the title is tapped;
                // the other modes ignore the tap.
                switch (mode) {
                    case LEMPLOYER:
                        startActivity(new Intent(getApplicationContext(), RequestLaborActivity.class));
                        break;
                    case WEMPLOYER:
                        startActivity(new Intent(getApplicationContext(), RequestWorkerActivity.class));
                        break;
                }

            }
        });
    }


    private void startVolley(int c) {
        Log.e("arash", "startVolley miyad az janebe ostad kar");

        String url;
        HashMap<String, String> h = new HashMap<>();
        // Every case posts the same mobile and password map, and only the endpoint differs; all
        // three employer cases use employers/get_requests. The case number goes along so that the
        // reply can be told apart in result.
        switch (c) {
            case LABOR:
                url = getString(R.string.webservices) + "labor/get_labor_request";
                volleying.volleying(LABOR, url, regularHashmap());
                break;
            case WORKER:
                Log.e("arash", "khode volley ham seda zade mishe az janebe ostad kar");
                url = getString(R.string.webservices) + "skilled_workers/get_expert_request";
                Log.e("arash", url);

                volleying.volleying(WORKER, url, regularHashmap());
                break;

            case EMPLOYER:
                url = getString(R.string.webservices) + "employers/get_requests";
                volleying.volleying(EMPLOYER, url, regularHashmap());
                break;
            case LEMPLOYER:
                url = getString(R.string.webservices) + "employers/get_requests";
                volleying.volleying(LEMPLOYER, url, regularHashmap());
                break;
            case WEMPLOYER:
                url = getString(R.string.webservices) + "employers/get_requests";
                volleying.volleying(WEMPLOYER, url, regularHashmap());
                break;
        }
    }

    private void result(int caseVolley, String jsonString) {
        Log.e("arash", "result ham miyad az janebe ostad kar");

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // The array key depends on the case: requests for LABOR and WORKER, reqestlabor for
            // EMPLOYER and LEMPLOYER, and requestExpert for WEMPLOYER. Invalid JSON or a missing
            // key throws JSONException, which is only printed, so the list keeps its earlier
            // contents.
            switch (caseVolley) {
                case LABOR:
                    extractData(jsonObject.getJSONArray("requests"));
                    break;
                case WORKER:
                    Log.e("arash", "result too case WORKER ham miyad az janebe ostad kar");

                    extractData(jsonObject.getJSONArray("requests"));
                    break;
                case EMPLOYER:
                    extractLaborRequests(jsonObject.getJSONArray("reqestlabor"));
                    break;
                case LEMPLOYER:
                    extractLaborRequests(jsonObject.getJSONArray("reqestlabor"));
                    break;
                case WEMPLOYER:
                    extractLaborRequests(jsonObject.getJSONArray("requestExpert"));
                    break;
                case LABOR_CANCEL_REQUEST:
                    extractLaborCancelRequest(jsonObject);
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built fresh for each request from the phone and password that UTL returns.
     */
    private HashMap<String, String> regularHashmap() {
        HashMap<String, String> h = new HashMap<>();
        h.put("mobile", utl.getPhone());
        h.put("password", utl.getPass());
        return h;
    }

    private void extractLaborRequests(JSONArray array) {
        try {
            List<Quee> mi = new ArrayList<>();

            // The fourth and fifth Quee arguments, which extractData fills from accepted_status
            // and district, are fixed here as nothing and an empty string. One element missing id,
            // title or address aborts the loop, and the adapter is then not replaced.
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                mi.add(new Quee(jsonObject.getString("id"),
                        jsonObject.getString("title"),
                        jsonObject.getString("address"),
                        "nothing", ""));
            }
            // A new adapter and layout manager are set on each reply, so the list is rebuilt
            // rather than updated. The adapter receives mode, not the case number.
            QueeAdapter queeAdapter = new QueeAdapter(QueeActivity.this, mi, mode);
            rv.setAdapter(queeAdapter);
            rv.setLayoutManager(new LinearLayoutManager(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void extractData(JSONArray array) {
        try {
            List<Quee> mi = new ArrayList<>();

            // Works like extractLaborRequests but also reads accepted_status and district. Here a
            // JSONException is dropped without any logging, and the old adapter stays in place.
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Quee quee = new Quee(jsonObject.getString("id"),
                        jsonObject.getString("title"),
                        jsonObject.getString("address"),
                        jsonObject.getString("accepted_status"),
                        jsonObject.getString("district"));
                Log.e("arash", "accepted_status: " + jsonObject.getString("accepted_status"));
                Log.e("arash", "accepted_status2: " + quee.getAccepted());
                Log.e("arash", "accepted_status2: " + quee.getTitle());

                mi.add(quee);
            }
            QueeAdapter queeAdapter = new QueeAdapter(QueeActivity.this, mi, mode);
            rv.setAdapter(queeAdapter);
            rv.setLayoutManager(new LinearLayoutManager(this));
        } catch (JSONException e) {
        }
    }

    private void extractLaborCancelRequest(JSONObject jsonObject) {
        if (jsonObject.has("status")) {
            // String.matches compares against the whole string, so the toast appears only when
            // status is exactly error; ok or any other value shows nothing. A missing message
            // gives an empty toast, since optString returns an empty string for it.
            if (!jsonObject.optString("status").matches("ok")
                    && jsonObject.optString("status").matches("error")) {
                Toast.makeText(QueeActivity.this, jsonObject.optString("message"), Toast.LENGTH_LONG).show();
            }
        }
    }
}
