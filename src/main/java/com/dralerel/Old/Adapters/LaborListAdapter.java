/*
 * Shows a request's offers from workers as RecyclerView rows, and runs the employer's actions on
 * each offer. Each bind derives a Status from the offer's accept, poll and report fields, and that
 * status picks the visible buttons and the colour of the status badge. A row tap opens a profile
 * screen for user type "1", "2" or "3". Cancel posts a decline to the server and removes the row.
 * The poll button opens a dialog whose views are cached in adapter fields, and it hands the chosen
 * options and comment to PollRequestCallBack. One alertDialog field is shared by the progress
 * dialog and the poll dialog, so whichever was shown last is the one that gets dismissed.
 */
package com.dralerel.Old.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dralerel.Old.Activities.Requests.New_EngineerProfileForEmployer;
import com.dralerel.Old.Activities.Requests.New_LaborProfileToEmployerActivity;
import com.dralerel.Old.Activities.Requests.New_WorkerProfileToEmployerActivity;
import com.dralerel.Old.Interfaces.PollRequestCallBack;
import com.dralerel.Old.Models.PollOptionModel;
import com.dralerel.Old.MyClasses.ManageAftrerCall;
import com.dralerel.Old.MyClasses.UTL;
import com.dralerel.Old.MyClasses.Volleying;
import com.dralerel.Old.POJOs.WorkerLabor;
import com.dralerel.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Rows come from the caller's list, which is used directly, so removing an item in cancelSuggest
 * also changes the caller's list.
 */
public class LaborListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<WorkerLabor> list;
    /**
     * Request id, sent with every decline and report call and passed to every profile screen.
     */
    private String id;
    final int GETTINGITEMS=0,SEND=1;
    /**
     * When true, the price column shows the worker's age with an age label instead of prices.
     */
    boolean isLabor=false;
    /**
     * This field and the five after it are filled by findDialogView each time a poll dialog opens,
     * so they always point at the newest dialog's views.
     */
    ListView lv;
    CircleImageView imgProfile;
    TextView tvNaam;
    EditText etComment;
    Button btnBastan,btnSabt;
    /**
     * Holds either the decline progress dialog or the poll dialog, whichever was created last; the
     * dismiss calls in both flows go through this field.
     */
    AlertDialog alertDialog;
    PollRequestCallBack pollRequestCallBack;
    /**
     * Poll options shown in the poll dialog; the same list object is passed back through
     * pollRequestCallBack on submit.
     */
    private ArrayList<PollOptionModel> pollOptionModels;
    UTL utl;
    private Volleying vol;


    /**
     * Creates a UTL from the context; cancelSuggest later reads the phone and password from it.
     */
    public LaborListAdapter(Context context, List<WorkerLabor> list, String id, ArrayList<PollOptionModel> pollOptionModels, PollRequestCallBack pollRequestCallBack,boolean isLabor) {
        this.pollRequestCallBack=pollRequestCallBack;
        this.context = context;
        this.list = list;
        this.id = id;
        this.isLabor=isLabor;
        utl=new UTL(context);
        this.pollOptionModels=pollOptionModels;
    }



    /**
     * Each row inflates adapter_labor_list, and MyViewHolder looks up its views once.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View v = layoutInflater.inflate(R.layout.adapter_labor_list, viewGroup, false);
        return new MyViewHolder(v);
    }

    /**
     * Binds in this order: name, rating, price or age, status buttons and colours, photo, then
     * click listeners. Listeners capture the position and item from bind time.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewholder, final int position) {
        final MyViewHolder holder = (MyViewHolder) viewholder;
        final WorkerLabor workerLabor = list.get(position);
        if (isLabor){
            // Only the label is changed here; a recycled row keeps whatever label it had before
            // unless the layout resets it.
            holder.tvPriceTiltle.setText(" سن : ");
        }
        holder.tvTitle.setText(workerLabor.getFullname());

        //Rating
        if(workerLabor.getRate() !=0 && workerLabor.getRate()!=-1) {
            // A rate of 0 or -1 counts as "no rating": the bar is hidden and tvRate is shown.
            // Otherwise the bar gets twice the rate, so a rate of 2 displays as 4.
            holder.ratingBar.setRating((workerLabor.getRate())*2);
            holder.ratingBar.setVisibility(View.VISIBLE);
            holder.tvRate.setVisibility(View.GONE);
        }else{
            holder.ratingBar.setVisibility(View.GONE);
            holder.tvRate.setVisibility(View.VISIBLE);
        }
        //price
        if(isLabor){
            // Age is shown only when its string form is not "null", meaning the age object is
            // non-null; otherwise the previous text stays.
            if(!(workerLabor.getAge()+"").equals("null"))
                holder.tvPrice.setText(workerLabor.getAge()+"");
        }else{
            // An agreed price of "1" or a missing minimum shows the fixed negotiable label in
            // blue. Only a present minimum takes the min/max branch.
            if (workerLabor.getAgreedPrice().equals("1") ||
                    workerLabor.getMinPrice().equals("") || workerLabor.getMinPrice().equals("null")){
                holder.tvPrice.setText("توافقی");
                holder.tvPrice.setTextColor(Color.parseColor("#0394fc"));
            }else{
                //minimum and maximum price, with the values highlighted
                String minimumPrice = workerLabor.getMinPrice();
                String maximumPrice = workerLabor.getMaxPrice();

                // The first label plus colon and space is 13 characters, so the minimum value
                // spans from 13 to the end of the first part. With min "500" and max "900", the
                // first span is 13–16. The second part starts after two spaces and the
                // 14-character max label, so its span is 32–35.
                final SpannableString spannableString = new SpannableString("حداقل قیمت : " +minimumPrice+"  " +"حداکثر قیمت : "+maximumPrice);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#12c0ff")) , 13, ("حداقل قیمت : " +minimumPrice).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.5f),13, ("حداقل قیمت : " +minimumPrice).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#12c0ff")) , ("حداقل قیمت : " +minimumPrice+"  " +"حداکثر قیمت : ").length(), ("حداقل قیمت : " +minimumPrice+"  " +"حداکثر قیمت : "+maximumPrice).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.5f),("حداقل قیمت : " +minimumPrice+"  " +"حداکثر قیمت : ").length(), ("حداقل قیمت : " +minimumPrice+"  " +"حداکثر قیمت : "+maximumPrice).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tvPrice.setText(spannableString);
                // The default colour is reset here because a recycled row may still carry the blue
                // from the negotiable branch.
                holder.tvPrice.setTextColor(Color.parseColor("#212121"));
            }
        }

        // The status container's background must be a GradientDrawable, or this cast fails. Its
        // fill and stroke are recoloured per status below, on this row's own copy.
        GradientDrawable gd = (GradientDrawable) holder.statusContainer.getBackground().mutate();
        // A recycled row starts again from the layout's hidden buttons and "new offer" label.
        holder.btnCancel.setVisibility(View.GONE);
        holder.btnShow.setVisibility(View.GONE);
        holder.btnCall.setVisibility(View.GONE);
        holder.btnNazarsanji.setVisibility(View.GONE);
        holder.btnReportCall.setVisibility(View.GONE);
        holder.tvStatus.setText("پیشنهاد جدید");
        // The switch has no cases for Rejected, ReservedForOthers or none because setStatus never
        // returns them.
        Status status = setStatus(workerLabor.getAccept(),workerLabor.getPoll_time(),workerLabor.getPoll_status(),workerLabor.getReportTime());
        switch (status) {
            case ReadyToWork:
                holder.btnCancel.setVisibility(View.VISIBLE);
                holder.btnShow.setVisibility(View.VISIBLE);
                gd.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
                gd.setStroke(1, ContextCompat.getColor(context, R.color.colorPrimary));
                break;
            case ReservedForYou:
                holder.btnCall.setVisibility(View.VISIBLE);
                holder.tvStatus.setText(" رزرو شما ");
                gd.setColor(ContextCompat.getColor(context, R.color.blue));
                gd.setStroke(1, ContextCompat.getColor(context, R.color.blue));
                break;
            case PollTime:
                holder.btnNazarsanji.setVisibility(View.VISIBLE);
                holder.tvStatus.setText(" رزرو شما ");
                gd.setColor(ContextCompat.getColor(context, R.color.blue));
                gd.setStroke(1, ContextCompat.getColor(context, R.color.blue));
                break;
            case Polled:
                holder.btnCall.setVisibility(View.VISIBLE);
                holder.tvStatus.setText("رزرو شما");
                gd.setColor(ContextCompat.getColor(context, R.color.blue));
                gd.setStroke(1, ContextCompat.getColor(context, R.color.blue));
                break;
            case ReportTime:
                holder.btnReportCall.setVisibility(View.VISIBLE);
                holder.tvStatus.setText("رزرو شما");
                gd.setColor(ContextCompat.getColor(context, R.color.blue));
                gd.setStroke(1, ContextCompat.getColor(context, R.color.blue));
                break;
        }
        // An accepted offer always shows the call button, so PollTime and ReportTime rows show it
        // alongside their own button.
        if (workerLabor.getAccept().equals("1")){
            holder.btnCall.setVisibility(View.VISIBLE);
        }

        // The image URL is the fullsite string plus images/users/ plus the worker's image name,
        // and tbutleft is the placeholder while it loads.
        Picasso.with(context)
                .load(context.getString(R.string.fullsite)+"images/users/"+list.get(position).getImage())
                .placeholder(R.drawable.tbutleft)
                .into(holder.CImVProfiel);


        // A tap opens a profile only when accept is "0" or "1". All three intents are built, but
        // only the one matching user type "1", "2" or "3" is started, so any other type does
        // nothing.
        holder.constraint_labor_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(list.get(position).getAccept().matches("0") ||
                        list.get(position).getAccept().matches("1")) {

                    Intent employee_profile_is = new Intent(context, New_WorkerProfileToEmployerActivity.class);
                    Intent engineer_profile_is = new Intent(context, New_EngineerProfileForEmployer.class);
                    Intent labor_profile_is= new Intent(context, New_LaborProfileToEmployerActivity.class);

                    // has_paid is added only for accepted offers. Labor and expert screens get the
                    // request id under "request", while the engineer screen gets it under
                    // "request_id".
                    if (list.get(position).getUserType().matches("1")) {
                        labor_profile_is.putExtra("labor_id",list.get(position).getID());
                        if (list.get(position).getAccept().matches("1")){
                            labor_profile_is.putExtra("has_paid",true);
                        }
                        labor_profile_is.putExtra("request", id);
                        context.startActivity(labor_profile_is);
                    } else if (list.get(position).getUserType().matches("2")) {
                        employee_profile_is.putExtra("expert_id", list.get(position).getID());
                        if (list.get(position).getAccept().matches("1")){
                            employee_profile_is.putExtra("has_paid",true);
                        }
                        employee_profile_is.putExtra("request", id);
                        context.startActivity(employee_profile_is);
                    } else if (list.get(position).getUserType().matches("3")) {
                        engineer_profile_is.putExtra("engineer_id",list.get(position).getID());
                        engineer_profile_is.putExtra("request_id",id);
                        if(list.get(position).getAccept().matches("1")){
                            engineer_profile_is.putExtra("has_paid", true);
                        }
                        context.startActivity(engineer_profile_is);
                    }
                }
            }
        });

        holder.btnNazarsanji.setOnClickListener(new View.OnClickListener() {
            final int pos = position;
            @Override
            public void onClick(View v) {
                // When no poll options are loaded, the dialog is not opened and a toast asks the
                // user to try again shortly.
                if(pollOptionModels.size() > 0)
                    showingAlertDialog(pos);
                else Toast.makeText(context, " لطفا کمی صبر کنید و مجددا برای نظرسنجی تلاش نمایید." , Toast.LENGTH_LONG).show();
            }
        });
        // The show button only replays the row tap, so it follows the same accept and user-type
        // rules.
        holder.btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.constraint_labor_item.performClick();
            }
        });
        holder.btnCall.setOnClickListener(new View.OnClickListener() {
            final int pos=position;
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills the dialer with the worker's mobile number, and the user
                // still places the call. ManageAftrerCall is set up only when accept is "1".
                if (workerLabor.getAccept().equals("1")) {
                    Intent callTo = new Intent(Intent.ACTION_DIAL);
                    callTo.setData(Uri.parse("tel:" + workerLabor.getMobile()));
                    context.startActivity(callTo);
                    ManageAftrerCall manageAftrerCall=new ManageAftrerCall(context);
                    manageAftrerCall.setInfo(setShKeys(list.get(position).getUserType()),true,id,list.get(position).getID());
                }
            }
        });

        // Passes the key for the user type with getKey(), so a type other than "1", "2" or "3"
        // makes setShKeys return null before the call is reached.
        holder.btnReportCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ManageAftrerCall manageAftrerCall = new ManageAftrerCall(context);
                manageAftrerCall.requestForAfterCallWithExternalParams(setShKeys(workerLabor.getUserType()).getKey(),id,workerLabor.getID());
            }
        });

        // The confirm dialog cannot be dismissed by tapping outside it. Choosing yes declines only
        // when checkNetworkStatus finds a connected network; otherwise that method shows the
        // settings dialog.
        holder.btnCancel.setOnClickListener(new View.OnClickListener() {
            int pos=position;
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("تایید");
                builder.setMessage(" ایا برای رد این پیشنهاد مطمئن هستید\u200c ؟ ");
                builder.setPositiveButton(" بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (checkNetworkStatus())
                            cancelSuggest(pos);
                    }
                });
                builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        });
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then POSTs the decline. On any server
     * response, the row at pos is removed and the whole list is redrawn; on an error, only the
     * dialog is closed. A new Volley queue is created for each call.
     */
    public void cancelSuggest(final int pos){

        AlertDialog.Builder builder =new AlertDialog.Builder(context);
        builder.setCancelable(false);
        LayoutInflater layoutInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.dialog_progressbar,null);
        builder.setView(v);
        alertDialog=builder.create();
        alertDialog.show();
        RequestQueue queue= Volley.newRequestQueue(context);
        String url=context.getString(R.string.fullsite)+"webservice/employers/decline";
        StringRequest stringRequest =new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            JSONArray jsonArray;
            @Override
            public void onResponse(String response) {
                list.remove(pos);
                notifyDataSetChanged();
                alertDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                alertDialog.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley reads these form fields when it builds the request body, so list.get(pos)
                // is read at send time, not when cancelSuggest is called.
                Map<String, String> data=new HashMap<>();
                data.put("mobile", utl.getPhone());
                data.put("password", utl.getPass());
                data.put("request_id",id);
                data.put("force_id",list.get(pos).getID());
                data.put("project_type",setShKeys(list.get(pos).getUserType()).getKey());
                return data;
            }
        };
        // Waits up to 30 seconds with zero retries, so a decline POST is sent once and a timeout
        // ends in the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }
    /**
     * Maps user type "1" to LABOR_KEY, "2" to SKILLWORKER_KEY and "3" to ENGINEER_KEY; any other
     * value returns null.
     */
    public ManageAftrerCall.ShKeys setShKeys(String usertypes){
        switch (usertypes){
            case "1":
                return ManageAftrerCall.ShKeys.LABOR_KEY;
            case "2":
                return ManageAftrerCall.ShKeys.SKILLWORKER_KEY;
            case "3":
                return ManageAftrerCall.ShKeys.ENGINEER_KEY;
        }
        return null;
    }
    /**
     * findDialogView must run before setOns, because setOns wires buttons stored in fields that
     * findDialogView fills. The list height is fixed after show, once the adapter is attached.
     */
    private void showingAlertDialog(int pos){

        AlertDialog.Builder builder= new AlertDialog.Builder(context);
        builder.setCancelable(false);
        LayoutInflater layoutInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.dialog_nazarsanji,null);
        builder.setView(v);
        findDialogView(v);
        setOns(pos);

        // The options list uses pollOptionAdapter over the shared pollOptionModels; the worker
        // photo here has no placeholder.
        pollOptionAdapter adapter =new pollOptionAdapter(pollOptionModels,context);
        lv.setAdapter(adapter);
        Picasso.with(context)
        .load(context.getString(R.string.fullsite) +"images/users/"+list.get(pos).getImage())
        .into(imgProfile);
        tvNaam.setText(list.get(pos).getFullname());
        alertDialog=builder.create();
        alertDialog.show();
        updateListViewHeight(lv);

    }
    /**
     * Close only dismisses. Submit passes the options, the comment text and the worker id to the
     * callback. The id must be numeric text, or Integer.valueOf throws NumberFormatException.
     */
    public void setOns(final int pos){
        btnBastan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        btnSabt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pollRequestCallBack.callBack(pollOptionModels,etComment.getText().toString(),Integer.valueOf(list.get(pos).getID()));
                alertDialog.dismiss();
            }
        });
    }
    /**
     * Caches the poll dialog's views in adapter fields and replaces any from an earlier dialog.
     */
    public void findDialogView(View v){
        imgProfile=v.findViewById(R.id.nazarsanjiDialog_imgProfile);
        tvNaam=v.findViewById(R.id.nazarsanjiDialog_tvNaam);
        lv=v.findViewById(R.id.nazarsanjiDialog_listview);
        etComment=v.findViewById(R.id.nazarsanjiDialog_etComment);
        btnBastan=v.findViewById(R.id.nazarsanjiDialog_btnBastan);
        btnSabt=v.findViewById(R.id.nazarsanjiDialog_btnSabt);
    }

    /**
     * Follows the live list size, so it drops by one after each successful decline.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up every view of a row once, so binding only sets values and listeners.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle,tvPrice,tvRate, tv_Nazarsanji, tvStatus, tvPriceTiltle;
        LinearLayout llLayer, statusContainer;
        CircleImageView CImVProfiel;
        RatingBar ratingBar;
        Button btnNazarsanji, btnCall, btnCancel, btnReportCall;
        Button btnShow;
        ConstraintLayout constraint_labor_item;
        MyViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.adapter_labor_title);
            tvPrice = v.findViewById(R.id.adapter_labor_price);
            tvPriceTiltle= (TextView) v.findViewById(R.id.tvPriceTitle);
            tvRate=v.findViewById(R.id.tvRating);
            tvStatus=v.findViewById(R.id.adpater_Labor_status);
            CImVProfiel=v.findViewById(R.id.laborListAdapter_img_profile);
            constraint_labor_item=v.findViewById(R.id.constraint_labor_item);
            statusContainer=v.findViewById(R.id.adpater_Labor_statusContainer);
            llLayer=v.findViewById(R.id.adapter_labor_llLayer);
            ratingBar=v.findViewById(R.id.adpater_Labor_Ratingbar);
            tv_Nazarsanji=v.findViewById(R.id.adpater_Labor_tvNazarsanji);
            btnNazarsanji= (Button)v.findViewById(R.id.adapter_labor_poll);
            btnCall= (Button)v.findViewById(R.id.adapter_labor_call);
            btnCancel=v.findViewById(R.id.adapter_labor_cancel_request);
            btnShow = (Button) v.findViewById(R.id.adapter_labor_reserve);
            btnReportCall = (Button) v.findViewById(R.id.adapter_labor_call_report);
        }
    }
    /**
     * Builds every item view once, measures it with a zero MeasureSpec (unspecified size), and
     * adds up the heights. It then adds one divider between each pair of items. For three 100px
     * items with a 2px divider, the height is 300 + 2×2 = 304.
     */
    public static void updateListViewHeight(ListView myListView) {
        ListAdapter myListAdapter = myListView.getAdapter();
        // With no adapter set, the height is left unchanged.
        if (myListAdapter == null) {
            //nothing to measure
            return;
        }
        //sum the measured heights of all items
        int totalHeight = 0;
        for (int size = 0; size < myListAdapter.getCount(); size++) {
            View listItem = myListAdapter.getView(size, null, myListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        //apply the total height including dividers
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
        myListView.setLayoutParams(params);
}

    /**
     * Row states that setStatus can produce, used by onBindViewHolder to choose buttons and badge
     * colours.
     */
    enum Status {
        ReadyToWork,
        Rejected,
        ReservedForYou,
        ReservedForOthers,
        PollTime,
        Polled,
        ReportTime, none
    }
    /**
     * The checks run in order, so an accept of "0" wins over everything else and reportTime comes
     * before the poll fields. For example, accept "1", no report, poll time "1" and poll status
     * "1" gives Polled. Combinations that match no branch fall back to ReadyToWork.
     */
    private Status setStatus(String anAccept, String aPollTime, String aPollStatus, boolean reportTime) {
        if(anAccept.equals("0"))
            return Status.ReadyToWork;
        else if (reportTime)
            return Status.ReportTime;
        else if(aPollTime.equals("0"))
            return Status.ReservedForYou;
        else if(aPollTime.equals("1") && aPollStatus.equals("0"))
            return Status.PollTime;
        else if(aPollStatus.equals("1"))
            return Status.Polled;
        else
            return Status.ReadyToWork;
    }
    /**
     * Returns true only when an active network exists and is CONNECTED. A null network or any
     * other state shows the settings dialog and returns false.
     */
    private boolean checkNetworkStatus() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.getState() == NetworkInfo.State.CONNECTED)
                return true;
        }
        showingDisableDialog();
        return false;
    }
    /**
     * Offers two shortcuts, one to Wi-Fi settings and one to data roaming settings. The dialog can
     * be dismissed by tapping outside it.
     */
    private void showingDisableDialog() {
        AlertDialog.Builder enable_dialog= new AlertDialog.Builder(context);
        enable_dialog.setMessage("دسترسی به اینترنت وجود ندارد");
        enable_dialog.setCancelable(true);
        enable_dialog.setPositiveButton("اینترنت وای فای", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        });enable_dialog.setNegativeButton("اینترنت همراه", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
            }
        });
        enable_dialog.create().show();
    }
    /**
     * The retry button reruns cancelSuggest for the same position, showing a new progress dialog
     * and sending a new POST.
     */
    private void errorDialog(final int pos) {
        AlertDialog.Builder enable_dialog= new AlertDialog.Builder(context);
        enable_dialog.setMessage("مشکلی در تبادل اطلاعات وجود دارد");
        enable_dialog.setCancelable(true);
        enable_dialog.setNeutralButton("تلاش مجدد", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cancelSuggest(pos);
            }
        });
        enable_dialog.create().show();
    }
}
