/*
 * Runs an after-call survey. A pending call is remembered in private SharedPreferences, the survey
 * choices are fetched from the webservice, and a dialog that cannot be cancelled lets the user
 * pick one. The choice is then posted back with the values from utl.getPhone and utl.getPass. In
 * the plain flow, request type, request id and target user are read from the stored preferences
 * when the post is built; in the ExternalParams flow they come from fields set by
 * requestForAfterCallWithExternalParams on the same instance. Both flows blank the stored
 * preferences when the post returns, whether it succeeds or fails, and every request here uses the
 * shared Volley queue with a 30 s timeout and no retries.
 */
package com.dralerel.Old.MyClasses;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dralerel.Old.ETC.VolleySingleton;
import com.dralerel.Old.Models.IdNameModel;
import com.dralerel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageAftrerCall {
    Context context;
    UTL utl;
    /**
     * Name of the preferences file shared by setInfo, getInfo and the plain submit flow.
     */
    private String ShName = "AfterCallSp";
    /**
     * Set only by requestForAfterCallWithExternalParams and read only when
     * submitAftercallwithExternalParams builds its body.
     */
    String request_type, request_id, target_user_id;

    public ManageAftrerCall(Context context) {
        this.context = context;
        utl = new UTL(context);
    }

    /**
     * Each constant carries the request_type string stored and sent to the server.
     */
    public enum ShKeys {
        ENGINEER_KEY("engineer"),
        SKILLWORKER_KEY("skilledworker"),
        LABOR_KEY("labor");

        private String Key;

        ShKeys(String s) {
            Key = s;
        }

        public String getKey() {
            return Key;

        }

    }


    /**
     * When situation is true, EngOrNot must not be null because its key is stored. When it is
     * false, the three strings are blanked and EngOrNot is never touched, which is why the submit
     * callbacks pass null. The flag key "sitiution" must match the one getInfo reads.
     */
    public void setInfo(ShKeys EngOrNot, boolean situation, String requestId, String targetUserId) {

        SharedPreferences preferences = context.getSharedPreferences(ShName, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("sitiution", situation);
        if (situation) {
            editor.putString("request_type", EngOrNot.getKey());
            editor.putString("request_id", requestId);
            editor.putString("target_user_id", targetUserId);
        } else {
            editor.putString("request_type", "");
            editor.putString("request_id", "");
            editor.putString("target_user_id", "");

        }

        editor.apply();
    }

    /**
     * Returns the stored state under the same keys setInfo writes, with false and empty strings as
     * defaults when nothing has been saved.
     */
    public HashMap<String, Object> getInfo() {
        HashMap<String, Object> map = new HashMap<>();
        SharedPreferences preferences = context.getSharedPreferences(ShName, Context.MODE_PRIVATE);
        boolean situation = preferences.getBoolean("sitiution", false);
        String request_type = preferences.getString("request_type", "");
        String request_id = preferences.getString("request_id", "");
        String target_user_id = preferences.getString("target_user_id", "");

        map.put("sitiution", situation);
        map.put("request_type", request_type);
        map.put("request_id", request_id);
        map.put("target_user_id", target_user_id);

        return map;
    }

    public void requestForAfterCall() {

        // The loading dialog is dismissed in both callbacks, so it closes whether the fetch
        // succeeds or fails.
        MainLoading mainLoading = new MainLoading(context);
        mainLoading.show();
        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.GET, context.getString(R.string.webservices) + "employers/aftercall_items"
                , new Response.Listener<String>() {
            JSONArray jsonArray;

            @Override
            public void onResponse(String response) {
                JSONObject object = null;
                mainLoading.dismiss();

                try {
                    // A body that is not JSON ends in the parse-error toast; a JSON body goes to
                    // the dialog builder as is.
                    object = new JSONObject(response);
                    AfterCallShowDialg(object, context);
                } catch (JSONException e) {
                    Toast.makeText(context, "خطا در تفسیر نتایج", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mainLoading.dismiss();
                Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
        };
        // With 0 retries and a backoff multiplier of 1.0, the request is tried once and fails
        // after 30 s without a response.
        int socketTimeout = 30000;// 30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                1.0f);
        request.setRetryPolicy(policy);
        queue.add(request);
    }

    /**
     * Stores the three values on this instance before fetching, so the eventual submit from the
     * dialog sends them instead of the stored preferences.
     */
    public void requestForAfterCallWithExternalParams(String requestType, String requestId, String targetUserId) {
        request_type = requestType;
        request_id = requestId;
        target_user_id = targetUserId;

        MainLoading mainLoading = new MainLoading(context);
        mainLoading.show();
        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.GET, context.getString(R.string.webservices) + "employers/aftercall_items"
                , new Response.Listener<String>() {
            JSONArray jsonArray;

            @Override
            public void onResponse(String response) {
                JSONObject object = null;
                mainLoading.dismiss();

                try {
                    object = new JSONObject(response);
                    AfterCallShowDialgWithExtenalParams(object, context);
                } catch (JSONException e) {
                    Toast.makeText(context, "خطا در تفسیر نتایج", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mainLoading.dismiss();
                Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
        };
        int socketTimeout = 30000;// 30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                1.0f);
        request.setRetryPolicy(policy);
        queue.add(request);
    }


    /**
     * context must be an Activity because of the cast, and no dialog is shown if that Activity is
     * finishing. Expects "items" to be an array of objects with id and title, and uses the root
     * "title" as the dialog heading.
     */
    public void AfterCallShowDialg(JSONObject jsonObject, Context context) {
        List<IdNameModel> idNameModelList = new ArrayList<>();
        ArrayList<String> nameList = new ArrayList<>();

        if (!((Activity) context).isFinishing()) {
            JSONArray jsonArray = jsonObject.optJSONArray("items");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectItem = jsonArray.optJSONObject(i);
                idNameModelList.add(new IdNameModel(jsonObjectItem.optString("id"), jsonObjectItem.optString("title")));
                nameList.add(jsonObjectItem.optString("title"));
            }

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cannot be cancelled, so the dialog closes only through a row click, which also
            // submits.
            dialog.setCancelable(false);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_with_items, null);

            dialog.setContentView(dialogView);
            final ListView listView = dialog.findViewById(R.id.ecrd_list);
            final TextView textView = dialog.findViewById(R.id.ecrd_textView);
            textView.setText(jsonObject.optString("title"));

            listView.setAdapter(new ArrayAdapter(context, R.layout.custom_simple_list_item, nameList));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Maps the clicked title back to an id by taking the first model with an equal
                    // name, so duplicate titles resolve to the earlier id. For example, items {id
                    // 3, title A} and {id 7, title A} both submit 3.
                    for (int j = 0; j < idNameModelList.size(); j++) {
                        if (idNameModelList.get(j).getName().equals(nameList.get(i))) {
                            submitAftercall(idNameModelList.get(j).getId());
                            break;
                        }
                    }

                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /**
     * Same dialog as AfterCallShowDialg, but the pick goes to submitAftercallwithExternalParams so
     * the fields stored earlier on this instance are sent.
     */
    public void AfterCallShowDialgWithExtenalParams(JSONObject jsonObject, Context context) {
        List<IdNameModel> idNameModelList = new ArrayList<>();
        ArrayList<String> nameList = new ArrayList<>();

        if (!((Activity) context).isFinishing()) {
            JSONArray jsonArray = jsonObject.optJSONArray("items");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectItem = jsonArray.optJSONObject(i);
                idNameModelList.add(new IdNameModel(jsonObjectItem.optString("id"), jsonObjectItem.optString("title")));
                nameList.add(jsonObjectItem.optString("title"));
            }

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_with_items, null);

            dialog.setContentView(dialogView);
            final ListView listView = dialog.findViewById(R.id.ecrd_list);
            final TextView textView = dialog.findViewById(R.id.ecrd_textView);
            textView.setText(jsonObject.optString("title"));

            listView.setAdapter(new ArrayAdapter(context, R.layout.custom_simple_list_item, nameList));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    for (int j = 0; j < idNameModelList.size(); j++) {
                        if (idNameModelList.get(j).getName().equals(nameList.get(i))) {
                            submitAftercallwithExternalParams(idNameModelList.get(j).getId());
                            break;
                        }
                    }

                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /**
     * Posts the chosen item_id to register_aftercall together with the pending call read from
     * preferences. The user sees a message only when the server answers with status ok.
     */
    public void submitAftercall(String itemId) {
        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, context.getString(R.string.webservices) + "employers/register_aftercall"
                , new Response.Listener<String>() {
            JSONArray jsonArray;

            @Override
            public void onResponse(String response) {
                // Clears the pending call before looking at the response, so a reply that cannot
                // be parsed still ends the after-call state.
                setInfo(null, false, null, null);
                JSONObject object = null;


                try {
                    object = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On status ok, message_dialog is expected to be present; its title and body are
                // joined on two lines in the toast.
                if (object != null && object.optString("status").equals("ok"))
                    Toast.makeText(context, object.optJSONObject("message_dialog").optString("title") + "\n" + object.optJSONObject("message_dialog").optString("body"), Toast.LENGTH_LONG).show();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                // A failed post also blanks the stored state, whether or not the server recorded
                // the choice.
                setInfo(null, false, null, null);

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();


                // Volley calls getParams when it builds the body, after this method has returned,
                // so the preferences are read at that point. They are still set then, because
                // clearing happens only in the callbacks.
                SharedPreferences preferences = context.getSharedPreferences(ShName, Context.MODE_PRIVATE);
                String request_type = preferences.getString("request_type", "");
                String request_id = preferences.getString("request_id", "");
                String target_user_id = preferences.getString("target_user_id", "");


                map.put("mobile", utl.getPhone());
                map.put("password", utl.getPass());
                map.put("item_id", itemId);
                map.put("request_type", request_type);
                map.put("request_id", request_id);
                // The server receives the target user under the name force_id.
                map.put("force_id", target_user_id);

                return map;
            }
        };
        int socketTimeout = 30000;// 30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                1.0f);
        request.setRetryPolicy(policy);
        queue.add(request);
    }


    /**
     * Same post as submitAftercall, but request_type, request_id and force_id come from this
     * instance's fields. The stored preferences are still blanked when the reply or error arrives.
     */
    public void submitAftercallwithExternalParams(String itemId) {
        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, context.getString(R.string.webservices) + "employers/register_aftercall"
                , new Response.Listener<String>() {
            JSONArray jsonArray;

            @Override
            public void onResponse(String response) {
                setInfo(null, false, null, null);
                JSONObject object = null;

                try {
                    object = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (object != null && object.optString("status").equals("ok"))
                    Toast.makeText(context, object.optJSONObject("message_dialog").optString("title") + "\n" + object.optJSONObject("message_dialog").optString("body"), Toast.LENGTH_LONG).show();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                setInfo(null, false, null, null);

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();

                context.getSharedPreferences(ShName, Context.MODE_PRIVATE);

                map.put("mobile", utl.getPhone());
                map.put("password", utl.getPass());
                map.put("item_id", itemId);
                // These fields are null unless requestForAfterCallWithExternalParams ran on this
                // instance first.
                map.put("request_type", request_type);
                map.put("request_id", request_id);
                map.put("force_id", target_user_id);

                return map;
            }
        };
        int socketTimeout = 30000;// 30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                1.0f);
        request.setRetryPolicy(policy);
        queue.add(request);
    }

}
