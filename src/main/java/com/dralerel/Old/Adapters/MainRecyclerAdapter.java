/*
 * Builds a two-level list: each outer row shows a Categories heading and holds its own horizontal
 * RecyclerView of that category's subcategories. onBindViewHolder creates a new
 * SubmainRecyclerAdapter and LinearLayoutManager every time a row is bound. A recycled row
 * therefore never keeps the previous category's items.
 */
package com.dralerel.Old.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralerel.Old.POJOs.Categories;
import com.dralerel.R;

import java.util.List;

public class MainRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Categories> list;

    public MainRecyclerAdapter(Context context, List<Categories> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_rv_main, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {

        MyViewHolder myHolder = (MyViewHolder) holder;
        myHolder.tvCat.setText(list.get(pos).getCat());
        // The outer adapter keeps no reference to this inner adapter, so a changed subcategory
        // list appears only after its row is bound again.
        SubmainRecyclerAdapter submainRecyclerAdapter = new SubmainRecyclerAdapter(context, list.get(pos).getSubCategories());
        myHolder.rv.setAdapter(submainRecyclerAdapter);
        // The last argument, true, reverses the layout and places items from the end edge. In a
        // left-to-right layout, subcategory 0 therefore appears at the right.
        myHolder.rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    private class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvCat;
        RecyclerView rv;


        public MyViewHolder(View itemView) {
            super(itemView);

            tvCat = itemView.findViewById(R.id.adapter_main_tvdaste);
            rv = itemView.findViewById(R.id.adapter_rv_submain);

        }
    }
}
