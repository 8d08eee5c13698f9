/*
 * Binds a list of dated titles to rows that each have a cancel and a details button, colouring the
 * cancel button gray or red per item. The constructor's list and callback are read on every bind
 * and click. Each holder forwards button taps to the callback with the row's adapter position, so
 * the hosting screen handles the cancel and detail actions.
 */
package com.dralerel.New.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralerel.Dmc_OnRecyclerView;
import com.dralerel.New.Model.DialogManageCredit_item_M;
import com.dralerel.R;

import java.util.ArrayList;

public class Dmc_RecyclerViewAdapter extends RecyclerView.Adapter<Dmc_RecyclerViewAdapter.MyViewHolder> {
    ArrayList<DialogManageCredit_item_M> dialogManageCredit_item_m;
    View.OnClickListener onClickListener;
    Dmc_OnRecyclerView dmc_onRecyclerView;
    Context context;

    /**
     * Keeps the caller's list reference, so changes show once the caller notifies the adapter; the
     * callback must be non-null before any button is tapped.
     */
    public Dmc_RecyclerViewAdapter(ArrayList<DialogManageCredit_item_M> dialogManageCredit_item_m, Dmc_OnRecyclerView dmc_onRecyclerView, Context context) {
        this.dialogManageCredit_item_m = dialogManageCredit_item_m;
        this.dmc_onRecyclerView = dmc_onRecyclerView;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dmc_recyclerview_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.tv_title.setText(dialogManageCredit_item_m.get(position).getTitle());
        holder.tv_date.setText(dialogManageCredit_item_m.get(position).getDate());
        // Both branches set fill, 3px stroke and text colour, so a recycled holder never keeps the
        // previous row's look: isCancel_time false gives gray (#999999), true gives the app red.
        // The cast needs the cancel button's background to be a GradientDrawable.
        if (!dialogManageCredit_item_m.get(position).isCancel_time()) {

            GradientDrawable drawable = (GradientDrawable) holder.cancel.getBackground();
            drawable.setColor(Color.parseColor("#999999"));
            drawable.setStroke(3, Color.parseColor("#999999"));
            holder.cancel.setTextColor(Color.WHITE);
            drawable.mutate();

        } else {

            GradientDrawable drawable = (GradientDrawable) holder.cancel.getBackground();
            drawable.setColor(ContextCompat.getColor(context, R.color.red));
            drawable.setStroke(3, ContextCompat.getColor(context, R.color.red));
            holder.cancel.setTextColor(Color.WHITE);
            drawable.mutate();

        }

    }

    @Override
    public int getItemCount() {
        return dialogManageCredit_item_m.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tv_title, tv_date;
        Button seeDetails;
        Button cancel;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.dmc_rvitem_title);
            tv_date = itemView.findViewById(R.id.dmc_rvitem_date);
            seeDetails = itemView.findViewById(R.id.dmc_rvitem_seeDetails);
            cancel = itemView.findViewById(R.id.dmc_rvitem_cancel);
            cancel.setOnClickListener(this);
            seeDetails.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Routes by view id because one listener serves both buttons; getAdapterPosition gives
            // RecyclerView.NO_POSITION (-1) while a row is pending removal, and the callback
            // receives that unchanged.
            switch (view.getId()) {
                case R.id.dmc_rvitem_cancel:
                    dmc_onRecyclerView.onCancelButtonClick(view, getAdapterPosition());
                    break;

                case R.id.dmc_rvitem_seeDetails:
                    dmc_onRecyclerView.onDetailButtonClick(view, getAdapterPosition());
                    break;
            }
        }
    }
}
