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

/**
 * One level of the category tree in SelectCategoryActivity: each row shows the title, and the item
 * id is the category ID, which the screen uses as the parent of the next level.
 */
public class SelectCatAdapter extends BaseAdapter {

    private Context context;
    private List<Cats> list;

    public SelectCatAdapter(Context context, List<Cats> list) {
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
        return Long.parseLong(list.get(i).getID().trim());
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.adapter_select_cat, viewGroup, false);
        }

        TextView textView = v.findViewById(R.id.selectCatAdapter_tv_name);
        textView.setText(list.get(i).getTitle());

        return v;
    }
}
