/*
 * Supplies category titles to an AdapterView, one adapter_location row per Cats entry, reusing the
 * row view passed in whenever there is one.
 */
package com.dralerel.Old.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralerel.Old.POJOs.Cats;
import com.dralerel.R;

import java.util.List;

public class CatsDialogAdapter extends BaseAdapter {

    private Context context;
    private List<Cats> catList;

    public CatsDialogAdapter(Context context, List<Cats> catList) {
        this.context = context;
        this.catList = catList;
    }

    @Override
    public int getCount() {
        return catList.size();
    }

    @Override
    public Object getItem(int i) {
        return catList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the category's ID parsed as a long, so each ID must be a decimal number.
        // "12" gives 12, while a non-numeric ID throws NumberFormatException.
        return Long.parseLong(catList.get(i).getID());
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View v = view;

        // A null view means there is no recycled row to use. Otherwise the old row is reused and
        // only its text is overwritten.
        if (v == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.adapter_location, viewGroup, false);
        }

        TextView textView = v.findViewById(R.id.locationAdapter_tv_name);
        textView.setText(catList.get(i).getTitle());

        return v;
    }

}
