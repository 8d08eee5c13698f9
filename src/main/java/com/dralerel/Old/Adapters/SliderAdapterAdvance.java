/*
 * Pages through images loaded by URL with Picasso. Each page is a plain ImageView that the image
 * fills, cropped at the centre. The constructor used decides which context creates the views and
 * loads the images. Only pages built with an AppCompatActivity respond to a tap, by showing the
 * ShowImage dialog fragment with that page's URL under "urlImage".
 */
package com.dralerel.Old.Adapters;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralerel.New.Utilities.ShowImage;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SliderAdapterAdvance extends PagerAdapter{

    /**
     * Exactly one of these two is set, by whichever constructor ran; the other stays null.
     */
    private AppCompatActivity appCompatActivity;
    private Activity activity;
    private List<String> imageUrls;

    public SliderAdapterAdvance(AppCompatActivity appCompatActivity, List<String> imageUrls) {
        this.appCompatActivity = appCompatActivity;
        this.imageUrls         = imageUrls;
    }

    public SliderAdapterAdvance(Activity activity, List<String> imageUrls) {
        this.activity      = activity;
        this.imageUrls     = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        ImageView imageView = null ;
        if (appCompatActivity != null){
            imageView = new ImageView(appCompatActivity);
            // fit() waits until the view is measured and sizes the image to it, and centerCrop
            // fills the view, cutting off what overflows.
            Picasso.with(appCompatActivity)
                    .load(imageUrls.get(position))
                    .fit().centerCrop()
                    .into(imageView);
            container.addView(imageView);
        }
        else if (activity != null){
            imageView = new ImageView(activity);
            Picasso.with(activity)
                    .load(imageUrls.get(position))
                    .fit().centerCrop()
                    .into(imageView);
            container.addView(imageView);
        }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                // A plain Activity offers no support fragment manager, so with the Activity
                // constructor the tap does nothing.
                if (appCompatActivity != null){
                    FragmentManager fragmentManager = appCompatActivity.getSupportFragmentManager();
                    ShowImage showImage             = new ShowImage();
                    Bundle bundle = new Bundle();
                    bundle        .putString("urlImage" , imageUrls.get(position));
                    showImage     .setArguments(bundle);
                    showImage     .show(fragmentManager , "ShowImage");
                }
                }
            });

        // The ImageView itself is the page object. isViewFromObject matches it by identity and
        // destroyItem removes it.
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }
}
