/*
 * Renders project rows with a title, a district and a badge that shows either a waiting label or a
 * count with a caption. Taps on a whole row go to the OnRecyclerViewItemListener set through
 * setClickListener, together with the row's adapter position.
 */
package com.dralerel.New.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralerel.New.Model.MyProjectModel;
import com.dralerel.New.OnRecyclerViewItemListener;
import com.dralerel.R;

import java.util.List;

public class My_ProjectFragment_rvAdapter extends RecyclerView.Adapter<My_ProjectFragment_rvAdapter.MyViewHolder> {
    List<MyProjectModel> myProjectModels;
    Context context;
    private OnRecyclerViewItemListener onRecyclerViewItemListener;

    /**
     * Must be called before a row is tapped, since onClick calls the listener without a null
     * check.
     */
    public void setClickListener(OnRecyclerViewItemListener onRecyclerViewItemListener) {
        this.onRecyclerViewItemListener = onRecyclerViewItemListener;
    }

    public My_ProjectFragment_rvAdapter(Context context, List<MyProjectModel> myProjectModels) {
        this.myProjectModels = myProjectModels;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_myproject_fragment, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        MyProjectModel currentModel = myProjectModels.get(position);
        holder.title.setText(currentModel.title);

        // The badge background must be a GradientDrawable for this cast; each badge recolours its
        // own copy.
        GradientDrawable drawable = (GradientDrawable) holder.badge.getBackground().mutate();

        // A badge of 0 means nothing to count: the badge gets the primary colour with a 1px stroke
        // and the waiting label, and the caption is cleared so a recycled row does not keep the
        // other branch's text.
        if (currentModel.badge == 0) {
            drawable.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
            drawable.setStroke(1, ContextCompat.getColor(context, R.color.colorPrimary));
            holder.badge.setText(" در انتظار پیشنهاد ");
            holder.discrption.setText("");
        } else {
            // The stroke goes back to the layout's 1dp gray, whatever an earlier bind gave it.
            drawable.setColor(ContextCompat.getColor(context, R.color.red));
            // The width is the display density rounded to whole pixels, e.g. density 2.625 rounds
            // to 3 pixels.
            drawable.setStroke(Math.round(context.getResources().getDisplayMetrics().density), Color.parseColor("#9E9E9E"));
            // Concatenation turns the count into text; an int passed straight to setText would be
            // read as a string resource id.
            holder.badge.setText("" + currentModel.badge);
            holder.discrption.setText("نیروی آماده به کار");
        }

        holder.district.setText(currentModel.address);
    }

    @Override
    public int getItemCount() {
        return myProjectModels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, badge, district, discrption;

        public MyViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.myProjectFragment_title);
            badge = itemView.findViewById(R.id.myProjectFragment_badge);
            district = itemView.findViewById(R.id.myProjectFragment_district);
            discrption = itemView.findViewById(R.id.myProjectFragment_discription);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed, and the listener receives it as is.
            onRecyclerViewItemListener.onClick(view, getAdapterPosition());
        }
    }

}
