/*
 * Pages through images whose addresses are path followed by each list entry. The constructor
 * fetches every bitmap through Volleying up front, in list order, so bitmapList index i matches
 * list entry i. instantiateItem then only inflates a page and sets the stored bitmap.
 */
package com.dralerel.Old.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dralerel.Old.MyClasses.Volleying;
import com.dralerel.R;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapter extends PagerAdapter{

    private Context context;
    private String path;
    private List<String> list;
    private Volleying volleying;
    private List<Bitmap> bitmapList;

    public SliderAdapter(Context context , String path ,List<String> list) {
        this.context    = context;
        this.path       = path;
        this.list       = list;
        volleying       = new Volleying(context);
        bitmapList      = new ArrayList<>();
        getImages();
    }

    private void getImages(){
        // The entry is joined to path with no separator added, so path must supply any separator
        // itself.
        for (int i =0; i<list.size(); i++){
            String stringPath = path + list.get(i);
            bitmapList.add(volleying.imgVolleying(stringPath));
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // The page object is the inflated root view, so a page matches its view by identity. The
        // cast expects that root to be a RelativeLayout.
        return view == (RelativeLayout) o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.adapter_slider , container , false);
        ImageView imageView     = view.findViewById(R.id.sliderAdapter_iv);
        imageView           .setImageBitmap(bitmapList.get(position));
        // The page is added to the container here and also returned, so that destroyItem receives
        // and removes the same view.
        container           .addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((RelativeLayout)object);
    }
}
