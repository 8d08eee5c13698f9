/*
 * Binds a list of Advs records into rows of adapter_adv, one row per list entry, and blanks out
 * the literal text "null" in each field before display. Each row's picture is loaded with Picasso
 * from the images base string plus "/advertising/" and the record's image name. When that name is
 * empty, the row shows the logo drawable instead. Tapping a row opens AdvDetailActivity with the
 * record's ID and the adapter's isEdit flag, so one adapter can serve both a browsing list and an
 * editing list.
 */
package com.dralerel.Old.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerel.Old.Activities.Adv.AdvDetailActivity;
import com.dralerel.Old.MyClasses.Volleying;
import com.dralerel.Old.POJOs.Advs;
import com.dralerel.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Advs> list;
    private Volleying volleying;
    /**
     * Passed unchanged to AdvDetailActivity as the "isEdit" extra; nothing else in the adapter
     * reads it.
     */
    private boolean isEdit;

    public AdvAdapter(Context context, List<Advs> list, boolean isEdit) {
        this.context = context;
        this.list = list;
        this.isEdit = isEdit;
        volleying = new Volleying(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_adv, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int pos) {

        MyViewHolder myHolder = (MyViewHolder) holder;

        Advs advs = list.get(pos);

        myHolder.tvTitle.setText(editedString(advs.getTitle()));
        myHolder.tvAddress.setText(editedString(advs.getAddrress()));
        myHolder.tvTime.setText(editedString(advs.getRegisterDate()));
        myHolder.tvID.setText(editedString(advs.getID()));

        String image = editedString(advs.getImage());
        // An empty name, including one that arrived as the string "null", takes the logo branch.
        // The else branch also matters on recycled rows, because it replaces the picture left over
        // from the row's previous record.
        if (image.length() != 0) {
            Picasso.with(context).load(context.getString(R.string.images) + "/advertising/" + image).into(myHolder.imgPic);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.logo);
            myHolder.imgPic.setImageDrawable(drawable);
        }

        myHolder.clo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AdvDetailActivity.class);
                // Looks the record up through the captured pos when the tap happens, rather than
                // keeping the record that was bound.
                intent.putExtra("ID", list.get(pos).getID());
                intent.putExtra("isEdit", isEdit );
                context.startActivity(intent);
            }
        });
    }

    /**
     * Turns the literal text "null" into an empty string and returns any other value unchanged. s
     * itself must not be a Java null, since equals is called on it.
     */
    private String editedString(String s) {
        return s.equals("null") ? "" : s;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {

        //clo is "ConstraintLayout" from top-down
        //baghieye TextView haa: Adapter + "object name"
        ConstraintLayout clo;
        TextView tvTitle;
        TextView tvAddress;
        TextView tvTime;
        TextView tvID;
        ImageView imgFori;
        ImageView imgPic;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.AdvAdapter_tvTitle);
            tvAddress = itemView.findViewById(R.id.AdvAdapter_tvAddress);
            tvTime = itemView.findViewById(R.id.AdvAdapter_tvtime);
            tvID = itemView.findViewById(R.id.AdvAdapter_tvID);
            imgPic = itemView.findViewById(R.id.AdvAdapter_ivPic);
            imgFori = itemView.findViewById(R.id.AdvAdapter_ivfori);
            clo = itemView.findViewById(R.id.AdvAdapter_clo);


        }
    }
}
