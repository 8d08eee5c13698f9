/*
 * Shows a paged, filterable list of suggested work requests fetched from the server, and opens a
 * detail screen when one is tapped. onCreateView sets the three category checkboxes from the
 * string given to setRequestFilters, then wires the listeners in setOns, builds the adapter over
 * myTaskModels and asks for the first 20 items. request posts the credentials, city, the category
 * list from the checkboxes and an offset/limit pair, then appends the parsed items to
 * myTaskModels, which the adapter shares. A first-page request clears the list; scrolling to the
 * end asks for the next page at an offset equal to the current list size, gated by the loading
 * flag.
 */
package com.dralerel.New.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.dralerel.New.Adapters.My_TaskFragment_rvAdapter;
import com.dralerel.New.CheckUser.UserType;
import com.dralerel.New.Model.MyTaskModel;
import com.dralerel.New.OnRecyclerViewItemListener;
import com.dralerel.Old.Activities.Requests.ProjectDetailActivity;
import com.dralerel.Old.ETC.VolleySingleton;
import com.dralerel.Old.MyClasses.SuggestedWorkDateComparator;
import com.dralerel.Old.MyClasses.UTL;
import com.dralerel.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives taps on adapter items through onClick, registered in onCreateView.
 */
public class MyTaskFragment extends Fragment implements OnRecyclerViewItemListener {

    RecyclerView rv;
    UTL utl;
    /**
     * The adapter holds this same list, so every change here needs a notifyDataSetChanged call to
     * show; getMyTaskModels hands out the same instance.
     */
    ArrayList<MyTaskModel> myTaskModels = new ArrayList<>();
    My_TaskFragment_rvAdapter my_taskFragment_rvAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView tvErrorMessage;
    TextView tvWaiting; //shown while a fresh list is being requested
    TextView tvLoading; //shown while more items are being loaded
    CheckBox Cb_Labor;
    CheckBox Cb_SkilledWorker;
    CheckBox Cb_Enginner;
    TextView TvTitleCheckboxes;
    LinearLayout LLCheckBoxContainer;
    /**
     * Checkbox states are saved here under checkBox1 to checkBox3; in this class the keys are
     * written but never read back.
     */
    SharedPreferences shCheckBox;
    SharedPreferences.Editor editor;
    ProgressBar pbLoadMore;
    /**
     * Scratch values filled and read only inside the scroll listener.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;


    /**
     * Holds the caller's array by reference and stays null unless setMyArguments is called.
     */
    boolean[] FirstTime;
    /**
     * Read only in onCreateView, so it must be set before the view is created to affect the
     * checkboxes.
     */
    String requestedFilters = "";
    /**
     * True means no page load is pending; the scroll listener sets it false and both response
     * paths set it back.
     */
    private boolean loading = true;


    public void setRequestFilters(String requestedFilters)
    {
        // Null is stored as "", so the equals calls in onCreateView cannot throw and a missing
        // filter means all boxes checked.
        if (requestedFilters==null)
            this.requestedFilters="";
        else
        this.requestedFilters =requestedFilters;
    }
    public void setMyArguments(boolean b[])
    {
        FirstTime =b;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mytask, container, false);
        findViews(v);
        //check the 3 checkboxes according to the requested filters
        shCheckBox =getContext().getSharedPreferences("checkBoxes", Context.MODE_PRIVATE);
        editor=shCheckBox.edit();
        boolean[] result=new boolean[3];

        if(!requestedFilters.equals(""))
        {
            // Substring tests, so "1,3" checks labor and engineer and leaves skilled worker off. A
            // non-empty string with none of the digits that is not "undefined" leaves all three
            // off, and createFilterString then sends an empty list.
            if (requestedFilters.contains("1"))
                result[0]=true;
            if (requestedFilters.contains("2"))
                result[1] = true;
            if (requestedFilters.contains("3"))
                result[2] = true;
            // Tested after the digits and overrides them, turning every box on.
            if (requestedFilters.equals("undefined"))
            {
                result[0] = true;
                result[1] = true;
                result[2] = true;
            }
        }
        else//there is not requested filters
        {
            result[0] = true;
            result[1] = true;
            result[2] = true;
        }

        // States are set before setOns attaches the listeners, so an initial setChecked(false)
        // neither opens the confirm dialog nor fires a request before the adapter exists.
        Cb_Labor.setChecked(result[0]);
        Cb_SkilledWorker.setChecked(result[1]);
        Cb_Enginner.setChecked(result[2]);
        setOns();

        utl = new UTL( getContext());

        my_taskFragment_rvAdapter = new My_TaskFragment_rvAdapter( getContext(), myTaskModels);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(layoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        my_taskFragment_rvAdapter.setClickListener(this);
        rv.setAdapter(my_taskFragment_rvAdapter);

        // Must come after the adapter is created, since request calls notifyDataSetChanged on it
        // for a first page.
        request(true, 0, 20);


        return v;
    }

    @Override
    public void onResume() {
        // FirstTime is set through setMyArguments; a child the system restored after recreation has
        // none. The write lands in the caller's own array.
        if (FirstTime != null)
            FirstTime[1]=true;
        super.onResume();
    }

    public void findViews(View v) {
        rv = (RecyclerView) v.findViewById(R.id.myTaskFragment_rv);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.myTaskswipeRefresher);
        tvErrorMessage = (TextView) v.findViewById(R.id.myTask_tv_error_message);
        tvWaiting = (TextView) v.findViewById(R.id.myTask_tv_waiting);
        tvLoading = (TextView) v.findViewById(R.id.tvLoading);
        LLCheckBoxContainer = (LinearLayout) v.findViewById(R.id.TaskFragment_linearLayout3);

        TvTitleCheckboxes = (TextView) v.findViewById(R.id.TaskFragment_titleTextView);
        Cb_Labor = (CheckBox) v.findViewById(R.id.TaskFragment_cb_Labor);
        Cb_SkilledWorker = (CheckBox) v.findViewById(R.id.TaskFragment_cb_skilledWorker);
        Cb_Enginner = (CheckBox) v.findViewById(R.id.TaskFragment_cb_Enginner);
        pbLoadMore = (ProgressBar) v.findViewById(R.id.pb_loadmore);
    }

    public void request(boolean firstTime, final int myOffset, final int myLimit) {
        // Only a fresh load empties the list and shows the waiting indicators; page loads keep the
        // items already shown.
        if (firstTime) {
            myTaskModels.clear();
            my_taskFragment_rvAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(true);
            tvWaiting.setVisibility(View.VISIBLE);
        }
        RequestQueue queue = VolleySingleton.getInstance(getContext()).getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST,
                getString(R.string.fullsite) + "webservice/message_box/suggested_work",
                new Response.Listener<String>() {
                    JSONArray jsonArray;

                    @Override
                    public void onResponse(String response) {
                        // Re-armed before parsing, so a bad or error body still leaves paging able
                        // to fire again.
                        loading = true;
                        swipeRefreshLayout.setRefreshing(false);
                        tvWaiting.setVisibility(View.GONE);
                        pbLoadMore.setVisibility(View.GONE);
                        tvLoading.setVisibility(View.GONE);
                        JSONObject myJSONObject = null;
                        try {
                            myJSONObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An unparseable body leaves the list as it was, with the indicators
                        // already hidden.
                        if (myJSONObject == null)
                            return;
                        try {
                            if (myJSONObject.get("status").equals("ok")) {
                                jsonArray = myJSONObject.getJSONArray("requests");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject temp = jsonArray.getJSONObject(i);
                                    // ReadJsonKeyValue yields the string "null" for a missing key.
                                    // The constant false is always passed, and the last two flags
                                    // fall back to false when expire_date or the_end is absent or
                                    // not a boolean.
                                    myTaskModels.add(new MyTaskModel(Integer.valueOf(ReadJsonKeyValue(temp, "id"))
                                            , ReadJsonKeyValue(temp, "title"), ReadJsonKeyValue(temp, "city")
                                            , ReadJsonKeyValue(temp, "register_date"), ReadJsonKeyValue(temp, "district")
                                            , ReadJsonKeyValue(temp, "accepted")
                                            , ReadJsonKeyValue(temp, "accepted_status")
                                            , ReadJsonKeyValue(temp, "type")
                                            ,false
                                            ,temp.optBoolean("expire_date",false)
                                            ,temp.optBoolean("the_end",false)));
                                    // The whole list is re-sorted after each appended item, so
                                    // on-screen order follows SuggestedWorkDateComparator across
                                    // all loaded pages rather than the server's page order.
                                    Collections.sort(  myTaskModels  ,new SuggestedWorkDateComparator());

                                }
                                my_taskFragment_rvAdapter.notifyDataSetChanged();
                                TvTitleCheckboxes.setVisibility(View.VISIBLE);
                                LLCheckBoxContainer.setVisibility(View.VISIBLE);
                                rv.setVisibility(View.VISIBLE);
                                tvErrorMessage.setVisibility(View.GONE);
                            } else if (myJSONObject.get("status").equals("error")) {
                                rv.setVisibility(View.GONE);
                                LLCheckBoxContainer.setVisibility(View.GONE);
                                TvTitleCheckboxes.setVisibility(View.GONE);
                                tvErrorMessage.setVisibility(View.VISIBLE);
                                // optString gives "" when the message key is absent, leaving the
                                // error view empty.
                                tvErrorMessage.setText(myJSONObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Paging is re-armed and the load-more indicators hidden, so a later scroll asks again.
                loading = true;
                swipeRefreshLayout.setRefreshing(false);
                tvWaiting.setVisibility(View.GONE);
                pbLoadMore.setVisibility(View.GONE);
                tvLoading.setVisibility(View.GONE);
                VolleyLog.d("volley", "Error: " + error.getMessage());
                error.printStackTrace();
            }
        }) {


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                PackageInfo pInfo;
                SharedPreferences sp = getContext().getSharedPreferences("mypref", Context.MODE_PRIVATE);
                map.put("mobile", utl.getPhone());
                map.put("password", utl.getPass());
                // Sends the string "null" when no city has been saved.
                map.put("user_city", sp.getString("cityID", "null"));
                map.put("requests_type", createFilterString());

                map.put("offset", (myOffset) + "");
                map.put("limit", (myLimit) + "");
                // If the package lookup fails, platform and version_code are left out of the body
                // entirely.
                try {
                    pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                    map.put("platform", "android");
                    map.put("version_code", pInfo.versionCode + "");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return map;
            }

        };
        // A 30-second timeout with zero retries, so one failed attempt goes straight to
        // onErrorResponse.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000, /*Max time to wait*/
                0, /*Not retry*/
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        queue.add(request);

    }

    @Override
    public void onClick(View view, int i) {//goto details
        // Finished items only get a notice dialog; every other item may open the detail screen.
        if (myTaskModels.get(i).isFinish==false) {
            Intent myIntent = new Intent(getActivity(), ProjectDetailActivity.class);
            myIntent.putExtra("fromMyProject", false);
            // The type is compared with three fixed labels: the labor label opens mode 0, and the
            // other two open mode 2 with their own UserType. A type matching none of them starts
            // nothing.
            if (myTaskModels.get(i).type.equals("کارگر روزمزد"))
            {
                myIntent.putExtra("currentUser", UserType.Labor);
                myIntent.putExtra("mode", 0);
                myIntent.putExtra("id", myTaskModels.get(i).id+ "");
                myIntent.putExtra("status", myTaskModels.get(i).accepted_Status);
                getActivity().startActivity(myIntent);
            }
            if (myTaskModels.get(i).type.equals("متخصص/استادکار"))
            {
                myIntent.putExtra("currentUser", UserType.SkilledWorker);
                myIntent.putExtra("mode", 2);
                myIntent.putExtra("id", myTaskModels.get(i).id+ "");
                myIntent.putExtra("status", myTaskModels.get(i).accepted_Status);
                getActivity().startActivity(myIntent);
            }
            if (myTaskModels.get(i).type.equals("مهندس،ناظر،اداری"))
            {
                myIntent.putExtra("currentUser", UserType.Engineer);
                myIntent.putExtra("mode", 2);
                myIntent.putExtra("id", myTaskModels.get(i).id+ "");
                myIntent.putExtra("status", myTaskModels.get(i).accepted_Status);
                getActivity().startActivity(myIntent);
            }
        }
        else
        {
            // The dialog's single neutral button only dismisses it.
            AlertDialog myDialog=new AlertDialog.Builder(getContext()).create();
            myDialog.setTitle("هشدار");
            myDialog.setMessage("این درخواست کار به اتمام رسیذه است.");
            myDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "بستن", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            myDialog.show();
        }
    }

    public void setOns() {

        // Pull-to-refresh always reloads from offset 0 with the current checkbox filters.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                request(true, 0, 20);

            }
        });
        Cb_Labor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // commit writes synchronously, before the reload or the dialog starts.
                editor.putBoolean("checkBox1", b);
                editor.commit();

                if (b) {
                    request(true, 0, 20);
                } else {
                    // Unchecking does not reload yet; the buttons in showDialog decide what
                    // happens.
                    showDialog(0, compoundButton);
                }
            }
        });
        Cb_SkilledWorker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                editor.putBoolean("checkBox2", b);
                editor.commit();

                if (b) {
                    request(true, 0, 20);
                } else {
                    showDialog(1, compoundButton);
                }
            }
        });
        Cb_Enginner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                editor.putBoolean("checkBox3", b);
                editor.commit();

                if (b) {
                    request(true, 0, 20);
                } else {
                    showDialog(2, compoundButton);
                }
            }
        });


        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast relies on the LinearLayoutManager installed in onCreateView.
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = lm.getChildCount();
                    totalItemCount = lm.getItemCount();
                    pastVisiblesItems = lm.findFirstVisibleItemPosition();
                    // The loading flag blocks further page requests until a response or an error
                    // arrives and sets it back to true. Example: first visible 15, 5 children, 20
                    // items gives 15 + 5 >= 20, so the next page is asked for at offset 20.
                    if (loading) {
                        if ((pastVisiblesItems + visibleItemCount) >= totalItemCount) {
                            loading = false;
                            pbLoadMore.setVisibility(View.VISIBLE);
                            tvLoading.setVisibility(View.VISIBLE);
                            // The offset is the number of items already loaded, so each page
                            // starts right after everything fetched so far.
                            request(false, myTaskModels.size(), 20);

                        }
                    }
                }
            }
        });


    }

    /**
     * Asks before hiding a category. Yes reloads the first page without it; No checks the box
     * again, which fires its listener with true, saving true and reloading. An i outside 0 to 2
     * leaves the message unset.
     */
    private void showDialog(final int i, final CompoundButton compoundButton)//i=0 for کارگر-i=1 for استادکار-i=2 for مهندس
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( getContext());
        builder.setTitle("تایید");
        if (i==0)
             builder.setMessage("نمایش کارهای مربوط به کارگری مخفی خواهند شد آیا موافقید؟");
        if (i==1)
            builder.setMessage("نمایش کارهای مربوط به استادکاری مخفی خواهند شد آیا موافقید؟");
        if (i==2)
            builder.setMessage("نمایش کارهای مربوط به مهندسی مخفی خواهند شد آیا موافقید؟");
        // By now the box is already unchecked and saved, so this reload uses the reduced filter.
        builder.setPositiveButton(" بله", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                request(true, 0, 20);
            }
        });
        builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                compoundButton.setChecked(true);
            }
        });
        // Not cancelable, so the user must pick a button and the checkbox never stays unchecked
        // without a reload.
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * On a JSONException the string "null" is returned instead of throwing, so callers always get
     * a non-null value.
     */
    public String ReadJsonKeyValue(JSONObject myObject, String key) {
        try {
            return myObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "null";
    }

    /**
     * Builds a comma-separated list in the fixed order labor, engineer, skillworker, whatever the
     * box layout. For example, labor and skilled worker checked gives "labor,skillworker"; no
     * boxes checked gives "".
     */
    public String createFilterString() {
        String Requested_Work_Type = "";
        if (Cb_Labor.isChecked())
            Requested_Work_Type = Requested_Work_Type + "labor";
        if (Cb_Enginner.isChecked())
            Requested_Work_Type = Requested_Work_Type + (Requested_Work_Type.isEmpty() ? "" : ",") + "engineer";
        if (Cb_SkilledWorker.isChecked())
            Requested_Work_Type = Requested_Work_Type + (Requested_Work_Type.isEmpty() ? "" : ",") + "skillworker";
        return Requested_Work_Type;

    }

    /**
     * Returns the live list shared with the adapter; changes made through it show only after the
     * adapter is notified.
     */
    public ArrayList<MyTaskModel> getMyTaskModels() {
        return myTaskModels;
    }


}
