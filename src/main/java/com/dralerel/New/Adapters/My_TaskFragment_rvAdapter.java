/*
 * Renders task rows: a title, a coloured type badge, city and district with the city emphasised, a
 * formatted registration date, an acceptance status label, and expire and finish panels. Clicks on
 * the row and on its expire and finish buttons all go to one OnRecyclerViewItemListener set
 * through setClickListener, which tells them apart by the view it receives.
 */
package com.dralerel.New.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralerel.New.Model.MyTaskModel;
import com.dralerel.New.OnRecyclerViewItemListener;
import com.dralerel.Old.MyClasses.CustomTypefaceSpan;
import com.dralerel.Old.MyClasses.Utilities;
import com.dralerel.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class My_TaskFragment_rvAdapter extends RecyclerView.Adapter<My_TaskFragment_rvAdapter.MyViewHolder> {
    List<MyTaskModel> FilteredmyTaskModels;
    Context context;
    private OnRecyclerViewItemListener onRecyclerViewItemListener;

    /**
     * The list is held by reference, so the caller owns it and must notify the adapter after
     * changing it.
     */
    public My_TaskFragment_rvAdapter(Context context, List<MyTaskModel> myTaskModels) {
        this.FilteredmyTaskModels = myTaskModels;
        this.context = context;
    }

    public void setClickListener(OnRecyclerViewItemListener onRecyclerViewItemListener) {
        this.onRecyclerViewItemListener = onRecyclerViewItemListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mytask_fragment, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        MyTaskModel currentModel = FilteredmyTaskModels.get(position);
        // The expire and finish panels below are shown or hidden in both branches, so a recycled
        // holder drops the previous row's state.
        holder.title.setText(currentModel.title);
        //expire linear layout
        if (currentModel.isExpire)
            holder.ExpireLL.setVisibility(View.VISIBLE);
        else
            holder.ExpireLL.setVisibility(View.GONE);

        //Finish linear Layout
        if (currentModel.isFinish) {
            holder.FinishLL.setVisibility(View.VISIBLE);
        } else
            holder.FinishLL.setVisibility(View.GONE);

        // Each known type sets fill, stroke and text colour; a type matching none of the three
        // leaves the badge's text and colours as the holder last had them. type must be non-null,
        // and the background must be a GradientDrawable for the cast.
        GradientDrawable drawable = (GradientDrawable) holder.type.getBackground();
        if (currentModel.type.equals("کارگر روزمزد")) {
            drawable.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.type.setText(currentModel.type);
            holder.type.setTextColor(Color.WHITE);
            drawable.setStroke(3, ContextCompat.getColor(context, R.color.colorPrimary));
        }
        if (currentModel.type.equals("متخصص/استادکار")) {
            drawable.setColor(ContextCompat.getColor(context, R.color.nafti));
            holder.type.setText(currentModel.type);
            holder.type.setTextColor(Color.WHITE);
            drawable.setStroke(3, ContextCompat.getColor(context, R.color.nafti));
        }
        // The white-filled type is the only one with black stroke and text instead of white text.
        if (currentModel.type.equals("مهندس،ناظر،اداری")) {
            drawable.setColor(ContextCompat.getColor(context, R.color.white));
            drawable.setStroke(3, Color.BLACK);
            holder.type.setText(currentModel.type);
            holder.type.setTextColor(Color.BLACK);
        }

        String city = currentModel.city;
        String str = " , " + currentModel.district;
        Typeface yekanFont;
        // Only the city part, indices 0 to city.length(), gets black colour, 1.15x size and the
        // asset typeface; e.g. city "Tehran" and district "5" give "Tehran , 5" with its first 6
        // characters styled. city must be non-null.
        SpannableString span = new SpannableString(city + str);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, city.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(new RelativeSizeSpan(1.15f), 0, city.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The typeface is loaded from the asset on every bind.
        yekanFont = Typeface.createFromAsset(context.getAssets(), "YB.ttf");
        span.setSpan(new CustomTypefaceSpan("", yekanFont), 0, city.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        holder.district.setText(span);

        Date date = null;
        // SimpleDateFormat uses the default locale and time zone; if register_date does not fit
        // the pattern, the stack trace is printed and null reaches Utilities.getCurrentDate.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = sdf.parse(currentModel.register_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.date.setText(Utilities.getCurrentDate(date));

        // Code 00 hides the label, 10 shows a blue awaiting-approval label and 11 a green approved
        // one; any other code leaves the label as last bound. accepted_Status must be non-null.
        if (currentModel.accepted_Status.equals("00")) {
            holder.status.setVisibility(View.GONE);
        } else if (currentModel.accepted_Status.equals("10")) {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText("در انتظار تایید");
            holder.status.setBackgroundColor(Color.parseColor("#007aff"));
        } else if (currentModel.accepted_Status.equals("11")) {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText("تایید شده");
            holder.status.setBackgroundColor(Color.parseColor("#8bc34a"));
        }
        // Moves the status label to the top of its parent's drawing order.
        holder.status.bringToFront();
    }

    @Override
    public int getItemCount() {
        return FilteredmyTaskModels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title, type, district, date, status;
        LinearLayout ExpireLL, FinishLL;
        Button ExpireBtn, FinishBtn;

        public MyViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.myTaskFragment_title);
            type = itemView.findViewById(R.id.myTaskFragment_type);
            district = itemView.findViewById(R.id.myTaskFragment_district);
            date = itemView.findViewById(R.id.myTaskFragment_date);
            status = itemView.findViewById(R.id.myTaskFragment_status);
            ExpireLL = itemView.findViewById(R.id.myTaskFragment_ExpireLL);
            ExpireBtn = itemView.findViewById(R.id.myTaskFragment_ExpireBtn);
            FinishLL = itemView.findViewById(R.id.myTaskFragment_isFinish);
            FinishBtn = itemView.findViewById(R.id.myTaskFragment_FinishBtn);
            // All three views share this holder as listener, so a tap on either button reaches the
            // listener with the button itself, not the row.
            FinishBtn.setOnClickListener(this);
            ExpireBtn.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Needs setClickListener called first; the position can be RecyclerView.NO_POSITION
            // (-1) during removal.
            onRecyclerViewItemListener.onClick(view, getAdapterPosition());
        }
    }

}
