/*
 * Shows each poll option's title with its rating, both as a star bar and as text.
 */
package com.dralerel.Old.Adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dralerel.Old.Models.PollOptionModel;
import com.dralerel.R;

import java.util.List;

public class ShowPoolAdapterInProfile extends RecyclerView.Adapter<ShowPoolAdapterInProfile.MyViewHolder> {

    /**
     * Kept by reference, so changes to it appear only after the caller notifies the adapter.
     */
    private List<PollOptionModel> poolList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView poolOption , rating;
        RatingBar ratingBar;
        public MyViewHolder(View view) {
            super(view);
            poolOption = view.findViewById(R.id.poolAdapterTitle);
            ratingBar  = view.findViewById(R.id.poolAdapterRatingBar);
            rating     = view.findViewById(R.id.poolAdpaterRating);
        }
    }

    public ShowPoolAdapterInProfile(List<PollOptionModel> poolList) {
        this.poolList = poolList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params and leaves adding it to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pool_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.poolOption.setText(poolList.get(position).getTitle());

        /*-------ratingBar--------*/
        holder.ratingBar.setRating(poolList.get(position).getRating());
        // The same rating value is written as text next to the bar, followed by a fixed suffix.
        holder.rating  .setText(poolList.get(position).getRating() + " از 5 ");
    }

    @Override
    public int getItemCount() {
        return poolList.size();
    }
}
