/*
 * Lists Herfe entries in adapter_herfe rows, one row per list item. The holder also looks up a
 * unit text, a price field and a delete image, but onBindViewHolder writes only the name text. The
 * other views therefore show whatever the inflated or recycled row already holds.
 */
package com.dralerel.Old.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerel.Old.POJOs.Herfe;
import com.dralerel.R;

import java.util.List;

public class HerfeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Herfe> list;
    private String chosen;

    public HerfeAdapter(Context context, List<Herfe> list, String chosen) {
        this.context = context;
        this.list = list;
        this.chosen = chosen;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates against parent with attachToRoot false. The row then gets its layout params
        // from the RecyclerView, and the RecyclerView attaches the view itself.
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_herfe, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {

        MyViewHolder myHolder = (MyViewHolder) holder;

        myHolder.tvname.setText(list.get(pos).getName());

    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    private class MyViewHolder extends RecyclerView.ViewHolder {


        TextView tvname, tvunit;
        EditText etPrice;
        ImageView iv;

        public MyViewHolder(View itemView) {
            super(itemView);

            iv = itemView.findViewById(R.id.herfeAdapter_img_del);
            tvname = itemView.findViewById(R.id.herfeAdapter_tv_name);
            tvunit = itemView.findViewById(R.id.herfeAdapter_tv_unit);
            etPrice = itemView.findViewById(R.id.herfeAdapter_et_price);

        }
    }
}
