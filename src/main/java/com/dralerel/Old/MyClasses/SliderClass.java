/*
 * Fills a ViewPager with a SliderAdapter built from image names and the shared path, and hides the
 * pointer views that have no matching image.
 */
package com.dralerel.Old.MyClasses;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.dralerel.Old.Adapters.SliderAdapter;

import java.util.ArrayList;
import java.util.List;

public class SliderClass {

    //send viewpager and pointers to set slider functionality
    //send path to set link of images
    //send image link format String or ListOfSTring



    private ViewPager viewPager;
    private List<View> views;
    private Context context;
    private String path;
    private String images;



    public SliderClass(Context context, ViewPager sliderVp, String path , List<View> viewPagerViews) {
        this.context = context;
        this.viewPager = sliderVp;
        this.path = path;
        this.views = viewPagerViews;
    }

    public void setImages(String images){
        this.images=images;

        //hide the pointers beyond the number of images (up to 3)
        String[] imageArray = images.split(",");

        // Hides pointers from index count up to 2. For example, "a.jpg,b.jpg" splits into 2 names,
        // so only views.get(2) is hidden. Four or more names hide nothing, and an empty string
        // splits into one empty name, which also hides nothing. Hidden pointers are never made
        // visible again here.
        for (int i = imageArray.length; i<3 ; i++){
            views.get(i).setVisibility(View.INVISIBLE);
        }

        List<String> image = new ArrayList<>();
        for (int i =  0; i<imageArray.length ; i++){
            image.add(imageArray[i]);
        }

        Log.d("mister" , "adapter inja sakhte shod");
        SliderAdapter sliderAdapter = new SliderAdapter(context ,path ,  image);
        viewPager.setAdapter(sliderAdapter);
    }

    public void setImages(List<String> images){
        // Applies the same hiding rule using the list size; views needs at least 3 entries
        // whenever fewer than 3 images are given.
        for (int i = images.size(); i<3 ; i++){
            views.get(i).setVisibility(View.INVISIBLE);
        }

        Log.d("mister" , "adapter inja sakhte shod");
        SliderAdapter sliderAdapter = new SliderAdapter(context ,path ,  images);
        viewPager.setAdapter(sliderAdapter);
    }




}
