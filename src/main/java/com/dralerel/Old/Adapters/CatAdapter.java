/*
 * Shows category records as a zig-zag list: even positions use the left-hand layout and odd
 * positions the right-hand one. getItemViewType makes that choice, and onBindViewHolder repeats
 * the same parity test. Each row shows a title, subtitle and ID, and takes its icon from four
 * built-in drawables by position. Tapping a row opens SelectCategoryActivity with the category ID
 * as "parent", its title as "daste" and prevActivity 1. imageVolleying is a separate helper that
 * fetches a bitmap through the shared Volley queue into a given ImageView.
 */
package com.dralerel.Old.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.dralerel.Old.Activities.SelectCategoryActivity;
import com.dralerel.Old.ETC.VolleySingleton;
import com.dralerel.Old.POJOs.Cats;
import com.dralerel.R;

import java.util.ArrayList;
import java.util.List;

public class CatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Cats> list;
    /**
     * Four drawable ids in a fixed order. onBindViewHolder indexes this list by adapter position,
     * so row 0 gets mohandescategory and row 3 gets kargarcategory.
     */
    private List<Integer> images;

    public CatAdapter(Context context, List<Cats> list) {
        this.context = context;
        this.list = list;
        images = new ArrayList<>();
        images.add(R.drawable.mohandescategory);
        images.add(R.drawable.ostadkarcategory);
        images.add(R.drawable.asnafsherkathacategory);
        images.add(R.drawable.kargarcategory);
    }

    @Override
    public int getItemViewType(int position) {

        // Returns 0 for even positions and 1 for odd ones; for example, position 5 gives 1.
        // onCreateViewHolder maps these values to the left and right layouts.
        return position % 2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 inflates the left layout and type 1 the right one; any other value falls back to
        // the left layout.
        switch (viewType) {
            case 0:
                return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_categories_left, null));
            case 1:
                return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_categories_right, null));
            default:
                return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_categories_left, null));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // Both layouts share one holder class, and only the L or R fields that match the inflated
        // layout are used here.
        MyViewHolder myHolder = (MyViewHolder) holder;

        // This parity test must agree with getItemViewType: an even position was inflated from the
        // left layout, so only the L views exist in it.
        if (position % 2 == 0) {
            myHolder.tvtitleL.setText(list.get(position).getTitle());
            myHolder.tvsubtitleL.setText(list.get(position).getSubtitle());
            myHolder.tvIDL.setText(list.get(position).getID());
            myHolder.cloL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SelectCategoryActivity.class);
                    intent.putExtra("parent", list.get(position).getID());
                    // Both branches put the same three extras, just in a different order, so the
                    // receiving activity gets identical data from either side.
                    intent.putExtra("prevActivity", 1);
                    intent.putExtra("daste", list.get(position).getTitle());
                    context.startActivity(intent);
                }
            });
            myHolder.imgL.setImageResource(images.get(position));
        } else {
            myHolder.tvtitleR.setText(list.get(position).getTitle());
            myHolder.tvsubtitleR.setText(list.get(position).getSubtitle());
            myHolder.tvIDR.setText(list.get(position).getID());
            myHolder.cloR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SelectCategoryActivity.class);
                    intent.putExtra("parent", list.get(position).getID());
                    intent.putExtra("daste", list.get(position).getTitle());
                    intent.putExtra("prevActivity", 1);
                    context.startActivity(intent);
                }
            });
            myHolder.imgR.setImageResource(images.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Queues an ImageRequest on the VolleySingleton request queue. Passing 0 and 0 for the maximum
     * width and height means the bitmap is decoded at full size. On success the bitmap goes
     * straight into iv. On failure only a short toast appears and iv keeps its current image.
     */
    public void imageVolleying(String url, final ImageView iv) {

        VolleySingleton.getInstance(context).getRequestQueue().add(
                new ImageRequest(
                        url,
                        new Response.Listener<Bitmap>() {

                            @Override
                            public void onResponse(Bitmap bitmap) {

                                iv.setImageBitmap(bitmap);
                            }
                        },
                        0, 0,
                        ImageView.ScaleType.CENTER_CROP,
                        null,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {

                                Toast.makeText(context, "error occures", Toast.LENGTH_SHORT).show();
                            }
                        }));
    }

    /**
     * Holds view references for both the left and right layouts. findViewById returns null for ids
     * that are absent from the inflated layout, so only one of the two sets is filled for each
     * row.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgL;
        private TextView tvtitleL;
        private TextView tvsubtitleL;
        private TextView tvIDL;
        private ConstraintLayout cloL;

        private ImageView imgR;
        private TextView tvtitleR;
        private TextView tvsubtitleR;
        private TextView tvIDR;
        private ConstraintLayout cloR;

        public MyViewHolder(View itemView) {
            super(itemView);

            imgL = itemView.findViewById(R.id.leftcategoryAdapter_img);
            tvtitleL = itemView.findViewById(R.id.leftcategoryAdapter_tvtitle);
            tvsubtitleL = itemView.findViewById(R.id.leftcategoryAdapter_tvSubtitle);
            tvIDL = itemView.findViewById(R.id.leftcategoryAdapter_tvID);
            cloL = itemView.findViewById(R.id.leftcategoryAdapter_clo);

            imgR = itemView.findViewById(R.id.rightcategoryAdapter_img);
            tvtitleR = itemView.findViewById(R.id.rightcategoryAdapter_tvtitle);
            tvsubtitleR = itemView.findViewById(R.id.rightcategoryAdapter_tvSubtitle);
            tvIDR = itemView.findViewById(R.id.rightcategoryAdapter_tvID);
            cloR = itemView.findViewById(R.id.rightcategoryAdapter_clo);
        }
    }

}
