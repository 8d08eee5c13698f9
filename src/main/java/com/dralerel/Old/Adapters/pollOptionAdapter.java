/*
 * Shows each poll option as a row with its title and a rating bar, and writes ratings the user
 * picks back into the same model objects the caller passed in, so the caller reads the answers
 * from its own list; the list size sets the row count.
 */
package com.dralerel.Old.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dralerel.Old.Models.PollOptionModel;
import com.dralerel.R;

import java.util.ArrayList;

public class pollOptionAdapter extends BaseAdapter {

    ArrayList<PollOptionModel> pollOptionModels;
    Context context;
    LayoutInflater inflter;


    public pollOptionAdapter(ArrayList<PollOptionModel> pollOptionModels, Context context) {
        this.pollOptionModels = pollOptionModels;
        this.context = context;

        // Made once here so each getView call can inflate without looking up the service again.
        inflter = (LayoutInflater.from(context));
    }

    @Override
    public int getCount() {
        return pollOptionModels.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, so its rating is set again from the model.
        view = inflter.inflate(R.layout.poll_option_selection_view, null);
        RatingBar ratingBar = view.findViewById(R.id.poll_option_Ratingbar);
        TextView textView = view.findViewById(R.id.poll_option_Title);
        textView.setText(pollOptionModels.get(position).getTitle());
        ratingBar.setRating(pollOptionModels.get(position).getRating());
        // Set after setRating, so the initial value is not written back; the fromUser check also
        // keeps any other programmatic change out of the model.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if(fromUser){
                        // position is final, so each listener keeps the row it was made for: a 3.5
                        // picked on row 2 is stored in model 2.
                        pollOptionModels.get(position).setRating(rating);
                    }
            }
        });
        return view;
    }
}
