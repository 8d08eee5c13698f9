/*
 * Shows each sub-category as a row with its text, a number and an icon.
 */
package com.dralerel.Old.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerel.Old.POJOs.SubCategories;
import com.dralerel.R;

import java.util.List;

public class SubmainRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Read directly for binding and counting, and kept by reference.
     */
    private List<SubCategories> list;

    public SubmainRecyclerAdapter(Context context , List<SubCategories> list) {
        this.context = context;
        this.list    = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int ViewType) {
        // The view is inflated with no parent, so the layout_ attributes on the XML root are
        // dropped and the RecyclerView's layout manager supplies default layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_rv_submain, null);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;

        myViewHolder.tvtxt.setText(list.get(position).getTxt());
        // The number is turned into a String first, because setText with an int looks up a string
        // resource of that id.
        myViewHolder.tvnum.setText(String.valueOf(list.get(position).getNum()));
        // getIcon() is used as a drawable resource id.
        myViewHolder.img  .setImageResource(list.get(position).getIcon());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class MyViewHolder extends RecyclerView.ViewHolder{

        TextView tvtxt;
        TextView tvnum;
        ImageView img;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvtxt = itemView.findViewById(R.id.adapter_submain_tvtext);
            tvnum = itemView.findViewById(R.id.adapter_submain_tvnum);
            img   = itemView.findViewById(R.id.adapter_submain_ivimg);
        }
    }
}
