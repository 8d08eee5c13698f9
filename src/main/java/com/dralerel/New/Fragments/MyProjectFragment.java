/*
 * Shows the user's submitted requests in a pull-to-refresh list. request clears the list and posts
 * the stored mobile and password to the my_projects web service through the shared Volley queue.
 * On a JSON reply with status "ok" it rebuilds the list from the "requests" array; on status
 * "error" it shows the server message. A tap opens ProjectDetailActivity with extras chosen by the
 * item's type. The list loads from onCreateView, on each swipe, and when InboxFragment asks after
 * reading the FirstTime slot set in onResume.
 */
package com.dralerel.New.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.dralerel.New.Adapters.My_ProjectFragment_rvAdapter;
import com.dralerel.New.Model.MyProjectModel;
import com.dralerel.New.OnRecyclerViewItemListener;
import com.dralerel.Old.Activities.Requests.ProjectDetailActivity;
import com.dralerel.Old.ETC.VolleySingleton;
import com.dralerel.Old.MyClasses.UTL;
import com.dralerel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProjectFragment extends Fragment implements OnRecyclerViewItemListener {

    /**
     * Never reassigned, only cleared and refilled, so the object given to the adapter is the same
     * one getMyProjectModels returns.
     */
    ArrayList<MyProjectModel> myProjectModels = new ArrayList<>();
    RecyclerView rv;
    TextView tvErrorMessage;
    TextView tvMessage;
    My_ProjectFragment_rvAdapter my_ProjectFragment_rvAdapter;
    UTL utl;
    /**
     * Array shared with the parent; slot 0 marks that this fragment has resumed.
     */
    boolean[] FirstTime;
    SwipeRefreshLayout swipeRefreshLayout;

    public MyProjectFragment() {
    }


    /**
     * Called before the fragment resumes; a child the system restored after recreation has no
     * array, and onResume then leaves FirstTime alone.
     */
    public void setMyArguments(boolean[] FirstTime) {
        this.FirstTime = FirstTime;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_myproject, container, false);
        findViews(view);
        // utl must exist before the first request, because getParams reads the phone and password
        // from it when Volley builds the body.
        utl = new UTL(getContext());

        my_ProjectFragment_rvAdapter = new My_ProjectFragment_rvAdapter(getContext(), myProjectModels);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        setOns();
        rv.setLayoutManager(linearLayoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        my_ProjectFragment_rvAdapter.setClickListener(this);
        rv.setAdapter(my_ProjectFragment_rvAdapter);
        // Runs last because it needs the adapter and the views set up above.
        request();
        return view;
    }

    @Override
    public void onResume() {
        // Null when setMyArguments was never called. Otherwise slot 0 tells InboxFragment that
        // this child has been shown and may be reloaded when its tab is selected.
        if (FirstTime != null)
            FirstTime[0]=true;
        super.onResume();
    }

    public void findViews(View v) {
        rv = (RecyclerView) v.findViewById(R.id.myProjectFragment_rv);
        tvErrorMessage = (TextView) v.findViewById(R.id.myProject_tv_error_message);
        tvMessage = (TextView) v.findViewById(R.id.myProjectFragment_tv);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.MyProjectkswipeRefresher);
    }

    /**
     * Must run after onCreateView, since it touches the adapter, the spinner and, in the
     * callbacks, the text and list views created there.
     */
    public void request() {
        // Clearing before sending means a failed or non-ok reply leaves the list empty rather than
        // stale.
        myProjectModels.clear();
        my_ProjectFragment_rvAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(true);
        RequestQueue queue = VolleySingleton.getInstance(getContext()).getRequestQueue();

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, getString(R.string.fullsite) + "webservice/message_box/my_projects",

                new Response.Listener<String>() {
                    JSONArray jsonArray;

                    @Override
                    public void onResponse(String response) {

                        swipeRefreshLayout.setRefreshing(false);

                        JSONObject jsonObj = null;
                        try {
                            jsonObj = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A body that is not JSON ends here with the spinner stopped and the list
                        // empty.
                        if (jsonObj == null)
                            return;
                        try {
                            // A missing "status" key throws JSONException and lands in the outer
                            // catch, leaving the views unchanged. A status other than "ok" or
                            // "error" also changes nothing.
                            if (jsonObj.get("status").equals("ok")) {

                                jsonArray = jsonObj.getJSONArray("requests");
                                // An empty array shows the no-requests message, and the loop then
                                // adds nothing.
                                if(jsonArray.length()== 0)
                                {
                                    tvMessage.setVisibility(View.VISIBLE);
                                    tvMessage.setText("شما هنوز درخواستی ثبت نکرده اید.");
                                }
                                else
                                {
                                    tvMessage.setVisibility(View.GONE);
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Per-item try: an entry that is not a JSON object is skipped
                                    // while the rest still load.
                                    try {
                                        JSONObject js = jsonArray.getJSONObject(i);
                                        // ReadJsonKeyValue returns the text "null" for a missing
                                        // key, so an absent text field shows as that word instead
                                        // of dropping the item.
                                        myProjectModels.add(new MyProjectModel(Integer.parseInt(ReadJsonKeyValue(js, "id")),
                                                ReadJsonKeyValue(js, "title"),
                                                ReadJsonKeyValue(js, "address"),
                                                ReadJsonKeyValue(js, "type"),
                                                ReadJsonKeyValue(js, "badge"),
                                                ReadJsonKeyValue(js, "district"),
                                                ReadJsonKeyValue(js, "city")));

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                my_ProjectFragment_rvAdapter.notifyDataSetChanged();
                                rv.setVisibility(View.VISIBLE);
                                tvErrorMessage.setVisibility(View.GONE);
                            } else if (jsonObj.get("status").equals("error")) {
                                rv.setVisibility(View.GONE);
                                tvErrorMessage.setVisibility(View.VISIBLE);
                                tvErrorMessage.setText(jsonObj.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors and timeouts only stop the spinner; the list stays empty
                        // from the clear at the start of request.
                        swipeRefreshLayout.setRefreshing(false);

                        VolleyLog.d("volley", "Error: " + error.getMessage());
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", utl.getPhone());
                params.put("password", utl.getPass());

                return params;
            }

        };
        // One attempt with a 30 second timeout and no retries, so a slow server yields one error
        // callback rather than repeated posts.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }


    @Override
    public void onClick(View view, int position) {
        Intent intent = new Intent(getActivity(), ProjectDetailActivity.class);
        intent.putExtra("fromMyProject", true);
        // Each type is matched separately. "labor" gives mode 10, while "skilledworker" and
        // "engineer" both give mode 12 and differ only in isEngineer; any other type starts
        // nothing. For example, an engineer item with id 57 sends mode 12, id "57", status
        // "nothing" and isEngineer "true".
        if (myProjectModels.get(position).type.equals("labor")) {
            intent.putExtra("mode", 10);
            intent.putExtra("id", myProjectModels.get(position).id + "");
            intent.putExtra("status", "nothing");
            intent.putExtra("isEngineer", "false");
            getActivity().startActivity(intent);
        }
        if (myProjectModels.get(position).type.equals("skilledworker")) {
            intent.putExtra("mode", 12);
            intent.putExtra("id", myProjectModels.get(position).id + "");
            intent.putExtra("status", "nothing");
            intent.putExtra("isEngineer", "false");
            getActivity().startActivity(intent);
        }
        if (myProjectModels.get(position).type.equals("engineer")) {
            intent.putExtra("mode", 12);
            intent.putExtra("id", myProjectModels.get(position).id + "");
            intent.putExtra("status", "nothing");
            intent.putExtra("isEngineer", "true");
            getActivity().startActivity(intent);
        }
    }

    public void setOns(){
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                request();
            }
        });
    }

    /**
     * Returns the value as a string, or the literal "null" when the key is missing or unreadable.
     */
    public String ReadJsonKeyValue(JSONObject jsonObject, String key) {
        String value = "null";
        try {
            value = jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns the field itself, so a caller's clear empties this fragment's list before request
     * refills it.
     */
    public ArrayList<MyProjectModel> getMyProjectModels() {
        return myProjectModels;
    }
}
