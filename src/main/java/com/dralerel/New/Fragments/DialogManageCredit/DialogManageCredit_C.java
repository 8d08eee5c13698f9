/*
 * Controller for the credit management dialog: it posts the stored phone and password to the
 * server, fills the shared model from the JSON reply and tells the view to redraw through the
 * notify interface. The view's adapter reads the same item list the controller fills, so
 * updateView only needs to refresh it. Row buttons come back here through Dmc_OnRecyclerView. A
 * cancel click on an item whose cancel_time flag is set posts a replace request that swaps that
 * accepted project for the one open in the host activity, while a detail click opens that
 * project's screen. Both network calls are sent once with a 30 second timeout, and failures are
 * reported to the view.
 */
package com.dralerel.New.Fragments.DialogManageCredit;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dralerel.Dmc_OnRecyclerView;
import com.dralerel.New.CheckUser.UserType;
import com.dralerel.New.Model.DialogManageCredit_item_M;
import com.dralerel.Old.Activities.InformationsActivity;
import com.dralerel.Old.Activities.Requests.ProjectDetailActivity;
import com.dralerel.Old.ETC.VolleySingleton;
import com.dralerel.Old.MyClasses.MainLoading;
import com.dralerel.Old.MyClasses.UTL;
import com.dralerel.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogManageCredit_C implements View.OnClickListener , Dmc_OnRecyclerView {

    /*controller*/

    Context context;
    /**
     * Supplies the phone and password sent with every request.
     */
    UTL utl;
    /*model*/
    DialogManageCredit_M dialogManageCredit_m;
    DialogManageCredit_notifyViewInterface dialogManageCredit_notifyViewInterface;

    /**
     * The view passes itself as the notify interface and the same model instance it renders, so
     * state written here is what the view reads.
     */
    public DialogManageCredit_C(Context context, DialogManageCredit_M dialogManageCredit_m, DialogManageCredit_notifyViewInterface dialogManageCredit_notifyViewInterface) {
        this.context = context;
        utl = new UTL(this.context);
        this.dialogManageCredit_m = dialogManageCredit_m;
        this.dialogManageCredit_notifyViewInterface = dialogManageCredit_notifyViewInterface;
    }

    /*web service */

    public void showRequest(final String request_id)
    {
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // The POST body comes from getParams below, not from the URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,context.getString(R.string.fullsite) + "webservice/skilled_workers/user_accepted_projects", new Response.Listener<String>() {
            JSONArray jsonArray;
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // A status other than "ok" goes to printError, which also turns the retry
                    // button into a close button. A JSON parse failure is only logged, so the view
                    // keeps showing its progress bar.
                    if(jsonObject.optString("status").equals("ok"))
                    {
                        initialModel(jsonObject);
                    }else {
                        dialogManageCredit_notifyViewInterface.printError(jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialogManageCredit_notifyViewInterface.printNetworkError();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<>();
                map.put("mobile",utl.getPhone());
                map.put("password",utl.getPass());
                // request_id is the value the view read from its fragment arguments.
                map.put("request_id",request_id);

                return  map;
            }
        };

        // A 30000 ms timeout with zero retries means each call reaches the error listener after
        // one attempt at most. The backoff multiplier has no effect when there are no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * The reply must contain an accepted_projects array. Scalar fields read with opt fall back to
     * 0 or an empty string when absent. Items are appended in server order, and updateView is
     * called only after all of them are added.
     */
    public void initialModel(JSONObject jsonObject)
    {
        JSONArray jsonArray=jsonObject.optJSONArray("accepted_projects");
        dialogManageCredit_m.setUserCredit(jsonObject.optInt("user_credit"));
        dialogManageCredit_m.setDescription(jsonObject.optString("description"));
        dialogManageCredit_m.setCancelDescription(jsonObject.optString("cancel_description"));
        dialogManageCredit_m.setBlock_Credit(jsonObject.optInt("block_credit"));
        for (int i=0;i<jsonArray.length();i++)
        {
            JSONObject obj=jsonArray.optJSONObject(i);
            // The date is trimmed by stringToDate before it is stored in the item.
            DialogManageCredit_item_M tmp=new DialogManageCredit_item_M(
                    obj.optInt("id"),
                    obj.optString("title"),
                    obj.optBoolean("cancel_time"),
                    stringToDate(obj.optString("date"))
            );
            dialogManageCredit_m.AddDialogManageCredit_items(tmp);
        }
        dialogManageCredit_notifyViewInterface.updateView();
    }

    public void Cancelrequest(final String cancel_id)
    {
        // The loading dialog uses the fragment's view context and is dismissed in both listeners,
        // so it never stays up after a reply.
        final MainLoading mainLoading= new MainLoading(dialogManageCredit_notifyViewInterface.returnViewInstance().getContext());
        mainLoading.show();
        // The replace data is read once, here, before the request is queued, so getParams sends
        // the host activity's values as they were at click time.
        final HashMap<String, String> ApiData = dialogManageCredit_notifyViewInterface.prepareDataForReplaceProject();
        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();
        StringRequest sr = new StringRequest(Request.Method.POST, context.getString(R.string.webservices) + "skilled_workers/replace_accepted_request", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mainLoading.dismiss();
                try {
                    JSONObject j = new JSONObject(response);
                    if (j.optString("status").equals("ok")) {
                        // On success the toast joins the title and body of message_dialog with a
                        // newline, and that object must be present. The dialog is then closed and
                        // the host activity finished.
                        Toast.makeText(context,j.optJSONObject("message_dialog").optString("title")+"\n"+j.optJSONObject("message_dialog").optString("body"), Toast.LENGTH_SHORT).show();
                        dialogManageCredit_notifyViewInterface.close();
                        dialogManageCredit_notifyViewInterface.getViewActivity().finish();
                    } else {
                        Toast.makeText(context, "" + j.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mainLoading.dismiss();
                dialogManageCredit_notifyViewInterface.printNetworkError();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("mobile", utl.getPhone());
                map.put("password", utl.getPass());
                map.put("cancel_request_id", cancel_id);
                map.put("accept_request_id", ApiData.get("currentProjectId"));
                map.put("agreed_price",ApiData .get("isAgreed"));
                // The min and max price keys exist only when the view put them in, which it does
                // only when isAgreed is "0".
                if(ApiData .keySet().contains("minPrice")) {
                    map.put("min_propose_price",ApiData.get("minPrice"));
                }
                if(ApiData .keySet().contains("maxPrice")) {
                    map.put("max_propose_price",ApiData.get("maxPrice"));
                }
                map.put("description",ApiData.get("description"));
                return map;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }
    /*other method*/

    public String stringToDate(String tmp)
    {
        // Drops the last nine characters of the input. For example, a 19-character string returns
        // its first 10 characters. Input shorter than nine characters throws
        // StringIndexOutOfBoundsException.
        String returnValue=tmp;
        returnValue=returnValue.substring(0,(returnValue.length()-9));
        return returnValue;

    }

    /*onClick*/
    @Override
    public void onClick(View view) {
        // Only the add-credit button is handled. It opens InformationsActivity in "kifepool" mode
        // and dismisses the dialog.
        switch (view.getId())
        {
            case R.id.dmc_btnAddCredit :
                Intent intent=new Intent(context, InformationsActivity.class);
                intent.putExtra("mode","kifepool");
                context.startActivity(intent);
                dialogManageCredit_notifyViewInterface.dismissDialog();
                break;
        }
    }

    /*onRecyclerView*/
    @Override
    public void onCancelButtonClick(View view, int position) {
        // position indexes the model's list, which is the same list the adapter displays, so row
        // and item stay aligned.
        DialogManageCredit_item_M tmp=dialogManageCredit_m.getDialogManageCredit_items().get(position);
        if(tmp.isCancel_time())
        {
           Cancelrequest(String.valueOf(tmp.getId()));
        }else {
            // The toast says the request was just accepted and that cancelling requires 24 hours
            // to have passed since acceptance.
            Toast.makeText(context,"این درخواست را تازه پذیرفته اید.\n برای انصراف باید 24 ساعت از زمان پذیرش درخواست گذشته باشد.",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDetailButtonClick(View view, int position) {
        DialogManageCredit_item_M tmp=dialogManageCredit_m.getDialogManageCredit_items().get(position);
        // Opens the project's detail screen as a skilled worker and carries the same replace data
        // that Cancelrequest would send.
        Intent intent=new Intent(dialogManageCredit_notifyViewInterface.getViewActivity(), ProjectDetailActivity.class);
        intent.putExtra("currentUser", UserType.SkilledWorker);
        intent.putExtra("mode",2);
        intent.putExtra("id",String.valueOf(tmp.getId()));
        intent.putExtra("status",10);
        intent.putExtra("detailForReplace",true);
        intent.putExtra("DataForReplace",dialogManageCredit_notifyViewInterface.prepareDataForReplaceProject());
        context.startActivity(intent);
    }
}
