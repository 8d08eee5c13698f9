/*
 * Loads a paged list of adverts from the advertising web service and shows them in a RecyclerView,
 * with filters for city, search text and category. Requests go out through Volleying, which is
 * given tvResult and tvResultCase; a text watcher on tvResult reads that text back and either
 * retries the request or passes it to result, which parses it into Advs and keeps MainResponse up
 * to date. Pages of 10 are fetched at the offset list.size() on first load, on scrolling to the
 * end, on swipe refresh, on a spinner change and on the filter button. On recreation the saved
 * response text is replayed through the same watcher instead of a new request.
 */
package com.dralerel.Old.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dralerel.New.Utilities.HandleReload;
import com.dralerel.Old.Activities.SelectCategoryActivity;
import com.dralerel.Old.Adapters.AdvAdapter;
import com.dralerel.Old.Adapters.SpinnerAdapter;
import com.dralerel.Old.ETC.VolleySingleton;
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

public class AdvFragment extends Fragment
{
    /**
     * Request cases; RECIEVE sends the spinner's selected city and RECIEVEALL sends none. The
     * watcher reads the case back from tvResultCase, so these numbers must match what that view
     * holds.
     */
    private final int RECIEVE = 0;
    private final int RECIEVEALL = 1;
    private ConstraintLayout cloTop;
    private RecyclerView rv;
    /**
     * Static, so they are reachable without the instance; pries resets them on every view creation
     * and onResume copies CatQuee into tvDaste. The string "null" means no category, which keeps
     * the category field out of the request.
     */
    public static String CatID;
    public static String CatQuee;
    private Volleying vll;
    private ConstraintLayout cloFilter;
    private TextView tvResult,tvDaste,tvTxtFilter,tvHazfeFilter;
    private TextView tvResultCase;
    private ImageView imgFilter,imgDown,imgLoc;
    private TextInputEditText tietFilter;
    private Button btnFilter;
    private Spinner spnShahr;
    private SwipeRefreshLayout srl;
    private UTL utl;
    AdvAdapter adapter;
    ProgressBar progressBar;
    List<Advs> list;
    private TextView tv_loading;
    private boolean HaveSavedState = false;
    /**
     * Response text of every page loaded since the list was last emptied, kept so it can be
     * replayed after recreation without a new request.
     */
    private String MainResponse;
    private final String Main_Response_Key = "MainResponseKey";
    /**
     * True from view creation until the first response, so getAdvs replaces the list once and
     * appends every later page.
     */
    boolean clear;
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * True while a new page may be requested; the scroll listener sets it false when it starts a
     * page and result sets it true again, so only one page is requested at a time.
     */
    private boolean loading = true;

    public AdvFragment() {
    }

    /**
     * Lets the spinner listener ignore its first call with a view, since onCreateView already
     * requests the first page.
     */
    boolean firstTime = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        firstTime = false;
        View v = inflater.inflate(R.layout.fragment_adv, container, false);

        // findViews must run before the other three, which use its views; setOns installs the
        // spinner listener before spinner() fills and selects it.
        findViews(v);
        setOns();
        pries();
        spinner();

        list = new ArrayList<>();

        // A saved response means the list is rebuilt from text and no request is sent.
        if (savedInstanceState != null && savedInstanceState.getSerializable(Main_Response_Key) != null) {
            MainResponse = (String) savedInstanceState.getSerializable(Main_Response_Key);
            HaveSavedState = true;
        }

        adapter = new AdvAdapter(getContext(), list, false);
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));


        clear = true;
        if (!HaveSavedState) {
            // Position 0 is the saved city, any other position means all cities.
            if (spnShahr.getSelectedItemPosition() == 0) {
                startVolley(RECIEVE,list.size(),10);
            } else
                startVolley(RECIEVEALL,list.size(),10);
        } else {
            // The case must be set before the text, because setting tvResult fires the watcher,
            // which parses tvResultCase and replays MainResponse through result.
            tvResultCase.setText("0");
            tvResult.setText(MainResponse);
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the saved response text survives recreation; the list is rebuilt from it.
        outState.putSerializable(Main_Response_Key, MainResponse);
    }

    @Override
    public void onResume() {
        super.onResume();
        tvDaste.setText(CatQuee);
    }


    private void spinner() {
        // The spinner gets the saved city at position 0 (with defaults when none is saved), all
        // cities at position 1 and an empty third entry. The allAdvs default of true opens on
        // position 1.
        SharedPreferences preferences = getContext().getSharedPreferences("mypref",Context.MODE_PRIVATE);
        String city = preferences.getString("city","شیراز");
        String cityid = preferences.getString("cityID","679");
        String[] cityName = {city, "تمام شهرها",""};
        String[] cityIDs = {cityid, "990","999"};

        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getContext(),cityName,cityIDs);
        spnShahr.setAdapter(spinnerAdapter);

        boolean b = preferences.getBoolean("allAdvs",true);
        int pos = (b)?1:0;
        spnShahr.setSelection(pos);
    }

    /**
     * Creates the request helper bound to the two result views and clears any category left in the
     * static fields by an earlier instance.
     */
    private void pries() {
        vll = new Volleying(getContext(), tvResult, tvResultCase);
        CatID = "null";
        CatQuee = "";
        utl = new UTL(getContext());

        utl.fragmentAnalytics("advFragment");
    }

    /**
     * offset and limit page the results; for example, with 10 items loaded, the next call asks for
     * offset 10, limit 10. Search text and category are added only when set, so empty filters are
     * not sent.
     */
    private void startVolley(int volleyCase,int offset,int limit) {
        HashMap<String, String> params = new HashMap<>();

        switch (volleyCase) {
            case RECIEVE: {
                String webService = getString(R.string.webservices) + "advertising/get_advertising";

                params.put("mobile", utl.getPhone());
                params.put("password", utl.getPass());

                params.put("offset",""+offset);
                params.put("limit",""+limit);
                // The value is whatever id the spinner adapter reports for the selected entry.
                params.put("city", "" + spnShahr.getSelectedItemId());

                if (tietFilter.getText().toString().length() != 0)
                    params.put("text", tietFilter.getText().toString());
                if (!CatID.equals("null"))
                    params.put("category", CatID);

                vll.volleying(RECIEVE, webService,params);

                break;
            }
            case RECIEVEALL: {
                String webService = getString(R.string.webservices) + "advertising/get_advertising";

                params.put("mobile", utl.getPhone());
                params.put("password", utl.getPass());

                params.put("offset",""+offset);
                params.put("limit",""+limit);
                if (tietFilter.getText().toString().length() != 0)
                    params.put("text", tietFilter.getText().toString());
                if (!CatID.equals("null"))
                    params.put("category", CatID);

                // Only this case hands the refresh layout to the helper.
                vll.volleying(RECIEVEALL, webService, params,srl);

                break;
            }
        }
    }

    /**
     * Hides the load-more indicators and ends the refresh spinner before parsing, so they clear
     * even if the text is not valid JSON. A status other than "ok" shows the server message
     * instead of touching the list.
     */
    private void result(int volleyCase, String result) {
        progressBar.setVisibility(View.GONE);
        tv_loading.setVisibility(View.GONE);
        clear = false;
        srl.setRefreshing(false);
        // An empty list means the list was just emptied by a refresh, filter or spinner change, so
        // this response starts the saved text afresh.
        if (list.isEmpty() || MainResponse == null) {
            MainResponse = result;
        } else {
            // A later page joins the pages saved before it, so a restore shows all of them and
            // paging goes on from the right offset. A page that failed leaves them as they were.
            try {
                JSONObject saved = new JSONObject(MainResponse);
                JSONArray more = new JSONObject(result).getJSONArray("advertising");
                for (int i = 0; i < more.length(); i++)
                    saved.getJSONArray("advertising").put(more.get(i));
                MainResponse = saved.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Set before parsing, so a failed page still lets scrolling ask again.
        loading = true;
        try {
            JSONObject jsonObject = new JSONObject(result);
            switch (volleyCase) {
                case RECIEVE: {

                    if (jsonObject.optString("status").equals("ok")) {
                        JSONArray array = jsonObject.getJSONArray("advertising");
                        getAdvs(array);
                    } else {
                        Toast.makeText(getContext(), "" + jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }

                    break;
                }

                case RECIEVEALL: {

                    if (jsonObject.optString("status").equals("ok")) {
                        JSONArray array = jsonObject.getJSONArray("advertising");
                        getAdvs(array);
                    } else {
                        Toast.makeText(getContext(), "" + jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }

                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setOns() {
        tvResult.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // On "tryAgain", the same case is requested again from the current list size, so a
                // failed later page is retried at its own offset.
                if (tvResult.getText().toString().equals("tryAgain")) {
                    startVolley(Integer.parseInt(tvResultCase.getText().toString()),list.size(),10);
                } else {
                    result(Integer.parseInt(tvResultCase.getText().toString()), tvResult.getText().toString());
                }
            }
        });

        imgFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon and the label open the filter panel the same way.
                tvTxtFilter.performClick();
            }
        });

        tvTxtFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cloFilter.setVisibility(View.VISIBLE);
            }
        });

        tvDaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens category selection with no parent; this screen shows the chosen label from
                // CatQuee when it resumes.
                Intent intent = new Intent(getContext(), SelectCategoryActivity.class);
                intent.putExtra("parent", "null");
                intent.putExtra("daste", "");
                intent.putExtra("prevActivity", 2);
                startActivity(intent);
            }
        });

        // Clears the search text and category without a new request; they take effect on the next
        // load.
        tvHazfeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tietFilter.setText("");
                tvDaste.setText("انتخاب دسته");
                CatID = "null";
                CatQuee = "";
            }
        });

        // Hides the filter panel and drops every filter, also without reloading.
        imgDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cloFilter.setVisibility(View.GONE);
                tietFilter.setText("");
                CatID = "null";
                CatQuee = "";
                tvDaste.setText("");
            }
        });

        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always uses RECIEVE from offset 0, so the filtered search is sent with the
                // spinner's city even when all cities is selected.
                list.clear();
                adapter.notifyDataSetChanged();
                startVolley(RECIEVE,0,10);
            }
        });

        spnShahr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Recorded on every selection, including the first one that loads nothing.
                new HandleReload(getActivity()).SaveMainReloadSituation(true);

                if (firstTime) {
                    list.clear();
                    adapter.notifyDataSetChanged();

                    // allAdvs is saved so the next spinner() call opens on the same position.
                    SharedPreferences sp = getContext().getSharedPreferences("mypref",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();

                    if (spnShahr.getSelectedItemPosition() == 0) {
                        editor.putBoolean("allAdvs",false);
                        // The list was just cleared, so this is offset 0.
                        startVolley(RECIEVE,list.size(),10);
                    }
                    else {
                        editor.putBoolean("allAdvs",true);
                        startVolley(RECIEVEALL,list.size(),10);
                    }

                    editor.commit();
                }else if(view != null)
                    firstTime = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Emptied, and the adapter told, before the request so the page starts at offset 0
                // and is not appended to the old items.
                list.clear();
                adapter.notifyDataSetChanged();
                if (spnShahr.getSelectedItemPosition() == 0)
                    startVolley(RECIEVE,0,10);
                else
                    startVolley(RECIEVEALL,0,10);
            }
        });

        imgLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spnShahr.performClick();
            }
        });

        rv.addOnScrollListener(new RecyclerView.OnScrollListener(){

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Paging is only checked while scrolling down.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // For example, with 10 items, 6 children on screen and the first visible
                        // at position 4, 4 + 6 >= 10 starts the page at offset 10.
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount){

                            loading = false;
                            progressBar.setVisibility(View.VISIBLE);
                            tv_loading.setVisibility(View.VISIBLE);
                            if (spnShahr.getSelectedItemPosition() == 0) {
                                startVolley(RECIEVE,list.size(),10);
                            } else
                                startVolley(RECIEVEALL,list.size(),10);
                        }
                    }
                }
            }
        });
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline; at 480 dpi, 10 dp gives 30 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    private void findViews(View v) {
        rv = v.findViewById(R.id.advfragment_rv);
        cloTop = v.findViewById(R.id.advfragment_tb);
        cloFilter = v.findViewById(R.id.advfragment_clo_filter);
        tvResult = v.findViewById(R.id.advfragment_tvResult);
        tvResultCase = v.findViewById(R.id.advfragment_tvResultCase);
        tvTxtFilter = v.findViewById(R.id.advfragment_tvfilter);
        imgFilter = v.findViewById(R.id.advfragment_ivfilter);
        tvDaste = v.findViewById(R.id.advfragment_tv_dasteSpns);
        tvHazfeFilter = v.findViewById(R.id.advfragment_tv_hazfeFilter);
        imgDown = v.findViewById(R.id.advfragment_img_down);
        tietFilter = v.findViewById(R.id.advfragment_tietJostoju);
        btnFilter = v.findViewById(R.id.advfragment_btn_filter);
        spnShahr = v.findViewById(R.id.advfragment_spnShahr);
        srl = v.findViewById(R.id.advfragment_srl);
        imgLoc = v.findViewById(R.id.advfragment_icLocation);
        tv_loading = v.findViewById(R.id.adv_tvLoading);
        progressBar = v.findViewById(R.id.adv_pb_loadmore);
    }



    private void getAdvs(JSONArray array) {
        try {
            // Empties the list only on the first response after creation.
            if (clear) {
                list.clear();
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                // A missing field ends the loop at that item; adverts added before it stay in the
                // list.
                Advs advs = new Advs(jsonObject.getString("id")
                        , jsonObject.getString("title")
                        , jsonObject.getString("address")
                        , jsonObject.getString("registerDate")
                        , jsonObject.getString("image"));

                list.add(advs);
            }

            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the requests this fragment's Volleying queued are cancelled; other screens keep
        // theirs.
        VolleySingleton.getInstance(getContext()).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag() == vll;
            }
        });
    }

}
