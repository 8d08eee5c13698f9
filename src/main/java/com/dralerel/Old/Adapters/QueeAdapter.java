/*
 * Lists queued requests and lets the user open or cancel each one. Binding fills the id, title and
 * address texts, sets a status label and the cancel button from getAccepted(), and wires both the
 * row and its show button to open ProjectDetailActivity with status, mode and id extras.
 * Cancelling either sends the stored phone, password and request id to a server path through
 * Volleying, or drops the row at once through removeItem. removeItem appends the id to the static
 * QueeActivity.hiddens string, the same string that binding checks.
 */
package com.dralerel.Old.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralerel.Old.Activities.Requests.ProjectDetailActivity;
import com.dralerel.Old.Activities.Requests.QueeActivity;
import com.dralerel.Old.MyClasses.UTL;
import com.dralerel.Old.MyClasses.Volleying;
import com.dralerel.Old.POJOs.Quee;
import com.dralerel.R;

import java.util.HashMap;
import java.util.List;

/**
 * Shows one row per queued request. mode picks the address field shown and the server path used to
 * cancel. Rows whose id is recorded in QueeActivity.hiddens are removed right after they are bound.
 */
public class QueeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Quee> list;
    /**
     * 0 and 2 pick server paths for cancelling, and 2 also shows getDistrict() instead of
     * getAddress(). Any other value only cancels locally.
     */
    private int mode;
    /**
     * One Volleying, built from the context, serves every cancel request this adapter sends.
     */
    private Volleying volleying;
    int FormWhere;



    public QueeAdapter(Context context, List<Quee> list , int mode) {
        this.context = context;
        this.list    = list ;
        this.mode = mode;
        volleying   = new Volleying(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int ViewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_quee, parent, false);
        return new MyViewHolder(view);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int FormPosition) {

        // The bound index is captured for the click listeners below. It stays correct after a
        // removal only because removeItem rebinds the rows that follow.
        final int position = FormPosition;
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.tvID.setText(list.get(position).getId());
        myViewHolder.tvTitle.setText(list.get(position).getTitle());

        if (mode == 2){
            String district = list.get(position).getDistrict();
            // The literal text "null", not a Java null, is shown as an empty address.
            if (!district.equals("null")){
                myViewHolder.tvAddress.setText(district);
            }else{
                myViewHolder.tvAddress.setText("");
            }
        }else {
            String address = list.get(position).getAddress();
            if (!address.equals("null")){
                myViewHolder.tvAddress.setText(address);
            }else{
                myViewHolder.tvAddress.setText("");
            }
        }

        final String accepted = list.get(position).getAccepted();
        // Status "10" relabels the cancel button and turns it orange; no other status sets the
        // button's text or colour here.
        if (accepted.equals("10")){
            myViewHolder.btnCancel.setText("انصراف");
            myViewHolder.btnCancel.setBackgroundColor(context.getResources().getColor(R.color.orange));
        }

        // The show button and the row's layout both start the same detail screen with identical
        // extras.
        myViewHolder.btnNamayesh.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Intent intent = new Intent(context , ProjectDetailActivity.class);
               intent.putExtra("status", accepted);
               intent.putExtra("mode", mode);
               intent.putExtra("id" , list.get(position).getId());
               context.startActivity(intent);
           }
        });

        myViewHolder.constraintLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context , ProjectDetailActivity.class);
                intent.putExtra("status", accepted);
                intent.putExtra("mode", mode);
                intent.putExtra("id" , list.get(position).getId());
                context.startActivity(intent);
            }
        });

        myViewHolder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status "10" or "11" sends a cancel request; matches on a plain number is an
                // exact match. Mode 0 uses labor/cancel_request and mode 2 uses
                // skilled_workers/cancel_request. Any other status, or any other mode, removes the
                // row locally without contacting the server.
                if (mode == 0){
                    if (accepted.matches("10") || accepted.matches("11")){
                        String url  = context.getResources().getString(R.string.webservices) + "labor/cancel_request";
                        HashMap<String,String> hashMap = regularHashmap(list.get(position).getId());
                        // This branch neither removes the row nor records its id in hiddens. It
                        // hands the row's label and button, this adapter, the list and the
                        // position to Volleying along with the request.
                        volleying.volleying(url , hashMap , myViewHolder.tvDarEntezar , myViewHolder.btnCancel , QueeAdapter.this , list , position );
                    }else{
                        removeItem(position);
                    }
                }else if (mode == 2){
                    if (accepted.matches("10") || accepted.matches("11")){
                        String url  = context.getResources().getString(R.string.webservices) + "skilled_workers/cancel_request";
                        HashMap<String,String> hashMap = regularHashmap(list.get(position).getId());
                        volleying.volleying(url , hashMap , myViewHolder.tvDarEntezar , myViewHolder.btnCancel , QueeAdapter.this , list , position );
                    }else{
                        removeItem(position);
                    }
                }else{
                    removeItem(position);
                }
            }
        });

        // Status "10" only reveals the label. Status "11" also recolours it and replaces its text.
        // Any other status hides it; a recycled row starts again from the layout's label.
        myViewHolder.tvDarEntezar.setVisibility(View.GONE);
        myViewHolder.tvDarEntezar.setTextColor(Color.parseColor("#ef6c00"));
        myViewHolder.tvDarEntezar.setText("در انتظار تایید");
        if (list.get(position).getAccepted().matches("10")){
            myViewHolder.tvDarEntezar.setVisibility(View.VISIBLE);
        }

        if (list.get(position).getAccepted().matches("11")){
            myViewHolder.tvDarEntezar.setVisibility(View.VISIBLE);
            myViewHolder.tvDarEntezar.setTextColor(context.getResources().getColor(R.color.green));
            myViewHolder.tvDarEntezar.setText("تایید شده");
        }

        // The lookup is the id between commas inside the string that removeItem builds (",5,7"
        // plus a closing comma). The row is removed once the list has finished laying out, since
        // a removal during layout throws.
        if ((QueeActivity.hiddens + ",").contains("," + list.get(position).getId() + ",")){
            // The Quee object is captured rather than the position, because earlier queued
            // removals can shift indexes before the post runs. The contains check covers a row
            // that is already gone.
            final Quee hidden = list.get(position);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (list.contains(hidden))
                        removeItem(list.indexOf(hidden));
                }
            });
        }
    }

    /**
     * Builds the cancel parameters from the phone and password kept by UTL plus the request id.
     * Each call makes a new map.
     */
    private HashMap<String , String> regularHashmap(String request){
        UTL info = new UTL(context);
        HashMap<String , String> params = new HashMap<String, String>();
        params.put("mobile", info.getPhone());
        params.put("password", info.getPass());
        params.put("request", request);
        return params;
    }

    /**
     * Needs a valid index. The id is read and appended before the removal shifts the list, so
     * hiddens grows as ",5" and then ",5,7". The binding check adds the trailing comma this string
     * lacks.
     */
    private void removeItem(int position){
        QueeActivity.hiddens = QueeActivity.hiddens + "," + list.get(position).getId();
        list.remove(position);
        notifyItemRemoved(position);
        // Rebinding the rows from position onward refreshes the indexes their click listeners
        // captured, which drop by one after the removal.
        notifyItemRangeChanged(position , list.size());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class MyViewHolder extends RecyclerView.ViewHolder{

        TextView tvID ;
        TextView tvTitle;
        TextView tvAddress;
        Button btnNamayesh;
        Button btnCancel;
        TextView tvDarEntezar;
        ConstraintLayout constraintLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvID         = itemView.findViewById(R.id.queeAdapter_tv_ID);
            tvTitle      = itemView.findViewById(R.id.queeAdapter_tv_title);
            tvAddress    = itemView.findViewById(R.id.queeAdapter_tv_address);
            btnNamayesh  = itemView.findViewById(R.id.queeAdapter_btn_namayesh);
            btnCancel    = itemView.findViewById(R.id.queeAdapter_btn_bastan);
            tvDarEntezar = itemView.findViewById(R.id.queeAdapter_tvDarEntezar);
            constraintLayout    = itemView.findViewById(R.id.adapter_adv_contraint_main);
        }
    }
}
