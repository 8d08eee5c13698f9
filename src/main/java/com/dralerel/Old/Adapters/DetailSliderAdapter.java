/*
 * Feeds a pager with one page per image name in list, each page inflated from
 * adapter_detail_slider. Volleying.imageVolleying fills each page from the images base string plus
 * "advertising/" and the name. instantiateItem adds each page to the container and destroyItem
 * removes it. The page view itself is the key object, and isViewFromObject compares it by
 * identity.
 */
package com.dralerel.Old.Adapters;

import android.content.Context;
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

public class DetailSliderAdapter extends PagerAdapter {

    private Context context;
    private List<String> list = new ArrayList<>();
    private Volleying volleying;

    public DetailSliderAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
        volleying = new Volleying(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // This works because instantiateItem returns the inflated view as its key. The cast
        // requires the layout's root view to be a RelativeLayout.
        return (view == (RelativeLayout) o);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        // inflating view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_detail_slider, container, false);
        //referencing components
        ImageView imageView = view.findViewById(R.id.DetailsliderAdapter_iv);
        String string = context.getString(R.string.images) + "advertising/" + list.get(position);
        volleying.imageVolleying(string, imageView);
        //handling views
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object o) {
        // Removes the same view that instantiateItem added. The cast relies on the same
        // RelativeLayout root as isViewFromObject.
        container.removeView((RelativeLayout) o);
    }

}
