/*
 * Supplies a RecyclerView with one row per Tarakonesh in the list passed in: the row count is the
 * list size, and each row is inflated from a layout and wrapped in a holder that looks up its four
 * text views once, so later binds can reuse them without new lookups.
 */
package com.dralerel.Old.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralerel.Old.POJOs.Tarakonesh;
import com.dralerel.R;

import java.util.List;

public class TarakoneshAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference, not copied, so changes the owner makes to this list show up in
     * getItemCount; a null list makes getItemCount throw.
     */
    private List<Tarakonesh> list;

    private Context context;

    public TarakoneshAdapter(Context context, List<Tarakonesh> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the layout's params are applied.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_adv,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder)holder;

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class MyViewHolder extends RecyclerView.ViewHolder{

        TextView tvMablagh, tvTarikh, tvType, tvBabat;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvTarikh = itemView.findViewById(R.id.tarakoneshAdapter_tvTarikh);
            tvType = itemView.findViewById(R.id.tarakoneshAdapter_tvType);
            tvBabat = itemView.findViewById(R.id.tarakoneshAdapter_tvBabat);
            tvMablagh = itemView.findViewById(R.id.tarakoneshAdapter_tvMablagh);
        }
    }

}
