/*
 * Fetches the category tree with one POST request to the categories web service and shows the
 * top-level categories in a two-column grid. The response is parsed in result, which stores the
 * whole array in the "category" preferences before getCategories builds the grid. Requests are
 * tagged with the fragment so onDestroy cancels only its own requests on the shared queue. The
 * first view creation also asks MainActivity to show the saved city.
 */
package com.dralerel.Old.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dralerel.Old.Activities.MainActivity;
import com.dralerel.Old.Adapters.CatAdapter;
import com.dralerel.Old.ETC.VolleySingleton;
import com.dralerel.Old.POJOs.Cats;
import com.dralerel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    /**
     * The only request case; result reads nothing for any other value.
     */
    private final int CAT = 0;
    private RecyclerView rv;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * An instance field, so a view recreated for the same fragment does not set the city again.
     */
    private boolean cityShown;

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_category, container, false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        findViews(v);
        analytics();

        recycler();
        // The toolbar shows the city saved in mypref once the home tab first opens; MainActivity
        // itself sets it only after fetching the profile when no city is saved.
        if (!cityShown && getActivity() instanceof MainActivity) {
            cityShown = true;
            ((MainActivity) getActivity()).setTvShahr();
        }

        return v;
    }

    private void analytics() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
        // Logs one select-content event for this screen on each view creation.
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "VategoryFragment");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "fragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

    }


    private void recycler() {
        // No form fields are sent for the categories request.
        volleying(CAT, getString(R.string.webservices) + "info/categories", null);
    }


    /**
     * params holds the POST form fields, and null sends none. A failure only shows a toast and leaves
     * the grid empty.
     */
    private void volleying(final int volleyCase, String Url, final HashMap<String, String> params) {
        pgbAndbtnVolleying(true);

        final RequestQueue requestQueue = VolleySingleton.getInstance(getContext()).getRequestQueue();

        final StringRequest request = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                result(volleyCase, response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), "مشکلی در دریافت اطلاعات وجود دارد . لطفا بعداً سعی کنید", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                return params;
            }


        };

        // 30-second timeout with zero retries, so one failed attempt goes straight to the error
        // toast.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagged so that onDestroy cancels this fragment's requests only.
        request.setTag(this);
        requestQueue.add(request);

        // When this request ends, pgbAndbtnVolleying hears of it.
        VolleySingleton.whenFinished(requestQueue, request, new Runnable() {
            @Override
            public void run() {
                pgbAndbtnVolleying(false);
            }
        });
    }

    private void result(int volleyCase, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            switch (volleyCase) {
                case CAT: {
                    // A response without "categories" throws here, so neither the preferences nor
                    // the grid change.
                    JSONArray array = jsonObject.getJSONArray("categories");
                    // RequestWorkerActivity takes the engineer categories and skills from this tree.
                    getContext().getSharedPreferences("category", Context.MODE_PRIVATE).edit().putString("category", array.toString()).apply();
                    // The array is stored before the grid is built, so it is saved even if
                    // building the grid fails.
                    getCategories(array);

                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getCategories(JSONArray array) {
        try {
            List<Cats> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String parent = jsonObject.getString("parent");
                // Both an empty parent and the text "null" mark a top-level category; an item with
                // parent "5" is left out of the grid.
                if (parent.length() == 0 || parent.equals("null")) {
                    Cats cat = new Cats(jsonObject.getString("id"), jsonObject.getString("title"), jsonObject.getString("sub_title"), parent);
                    list.add(cat);
                }
            }

            // A new adapter is built on each response, replacing any grid shown before.
            CatAdapter ca = new CatAdapter(getContext(), list);
            rv.setAdapter(ca);
            rv.setLayoutManager(new GridLayoutManager(getContext(), 2));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void findViews(View v) {
        rv = v.findViewById(R.id.categoryfragment_rv);
    }


    private void pgbAndbtnVolleying(boolean b) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels this fragment's own requests on the shared queue; other screens keep theirs.
        VolleySingleton.getInstance(getContext()).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag() == HomeFragment.this;
            }
        });
    }
}
