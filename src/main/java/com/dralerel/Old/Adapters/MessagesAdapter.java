/*
 * Shows Messages entries in adapter_messages rows with name, title, description and ID, striping
 * the rows by position parity. Each bind sets both the background and the image in either branch.
 * A holder recycled from a row of the other parity is therefore fully restyled instead of keeping
 * the old stripe.
 */
package com.dralerel.Old.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerel.Old.POJOs.Messages;
import com.dralerel.R;

import java.util.List;

public class MessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Messages> list;

    public MessagesAdapter(Context context, List<Messages> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_messages, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {

        MyViewHolder myHolder = (MyViewHolder) holder;

        // Even positions get the gray background and image; odd rows get the layout's white and no
        // image back.
        if (pos % 2 == 0) {
            myHolder.clo.setBackgroundColor(context.getResources().getColor(R.color.gray));
            myHolder.img.setImageResource(R.drawable.tbutleft);
        } else {
            myHolder.clo.setBackgroundColor(context.getResources().getColor(R.color.white));
            myHolder.img.setImageDrawable(null);
        }

        myHolder.tvname.setText(list.get(pos).getName());
        myHolder.tvtitle.setText(list.get(pos).getTitle());
        myHolder.tvdesc.setText(list.get(pos).getDesc());
        // String.valueOf turns the ID into text. For an int ID, passing it straight to setText
        // would pick the overload that looks up a string resource, so an ID of 7 would not show as
        // "7".
        myHolder.tvID.setText(String.valueOf(list.get(pos).getID()));

    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Caches the row's views once per inflated layout, so binding only has to set their values.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout clo;
        TextView tvname, tvtitle, tvdesc, tvID;
        ImageView img;

        public MyViewHolder(View itemView) {
            super(itemView);

            clo = itemView.findViewById(R.id.messagesAdapter_clo);
            img = itemView.findViewById(R.id.messagesAdapter_img);
            tvname = itemView.findViewById(R.id.messagesAdapter_tv_name);
            tvtitle = itemView.findViewById(R.id.messagesAdapter_tv_title);
            tvID = itemView.findViewById(R.id.messagesAdapter_tv_ID);
            tvdesc = itemView.findViewById(R.id.messagesAdapter_tv_desc);

        }
    }
}
