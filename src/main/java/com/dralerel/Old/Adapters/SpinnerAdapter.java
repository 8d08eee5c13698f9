/*
 * Feeds a spinner from parallel arrays of labels and ids, where the last label is a prompt rather
 * than a choice.
 */
package com.dralerel.Old.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class SpinnerAdapter extends BaseAdapter {

    private Context context;
    private String[] list;
    private String[] ids;

    public SpinnerAdapter(Context context, String[] list , String[] ids) {
        this.context = context;
        this.list = list;
        this.ids  = ids;
    }

    @Override
    public int getCount() {
        // The last entry is left out of the count, so the dropdown lists only the real choices:
        // for 4 labels it reports 3.
        return list.length -1;
    }

    @Override
    public Object getItem(int position) {
        return list[position];
    }

    @Override
    public long getItemId(int position) {
        // Each id is parsed as a number. A missing or non-numeric id falls back to the position,
        // so ids {"3","x"} give 3 and 1.
        long longID = 0;
        try {
            longID = Integer.parseInt(ids[position]);
        }catch (Exception e){
            longID = position;
        }
       return longID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = layoutInflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);}
        TextView txt = (TextView) convertView.findViewById(android.R.id.text1);
        txt.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        // Position getCount() is the prompt entry, reached when the spinner's selection is set to
        // it. It is shown as hint text, with the real text left empty.
        if (position == getCount())
        {
            txt.setText("");
            txt.setHint(list[position]);
        }
        else
        {
            txt.setText(list[position]);
        }

        return convertView;

    }

}
