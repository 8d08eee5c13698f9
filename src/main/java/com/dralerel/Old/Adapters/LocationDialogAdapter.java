package com.dralerel.Old.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralerel.Old.POJOs.City;
import com.dralerel.R;

import java.util.List;

/**
 * List adapter of the province/city picker dialog (SelectionDialog). The list it gets is already
 * filtered by the typed text; each row shows the name, and the item id is the City ID.
 */
public class LocationDialogAdapter extends BaseAdapter {

    private Context context;
    private List<City> list;

    public LocationDialogAdapter(Context context, List<City> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The ID string must parse as a long, like the ids the server sends.
        return Long.parseLong(list.get(i).getID().trim());
    }

    /**
     * The launched flag of the city at position ("0" when the app has not started there yet),
     * "" when none was sent.
     */
    public String getCityLaunched(int position) {
        String launched = list.get(position).getLaunched();
        return launched == null ? "" : launched;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.adapter_location, viewGroup, false);
        }

        TextView textView = v.findViewById(R.id.locationAdapter_tv_name);
        textView.setText(list.get(i).getName());

        return v;
    }
}
