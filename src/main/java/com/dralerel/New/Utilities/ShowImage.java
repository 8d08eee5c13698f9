/*
 * Shows one image full size: onCreateView inflates dialog_show_image, loads the "urlImage"
 * argument into its ImageView with Picasso, and a tap on the image dismisses the fragment.
 */
package com.dralerel.New.Utilities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralerel.R;
import com.squareup.picasso.Picasso;

/**
 * Shows one image at full size. The image address comes in the argument "urlImage"; tapping the
 * image closes the dialog.
 */
public class ShowImage extends DialogFragment {

    /**
     * The framework recreates fragments through this empty constructor, so the address travels in
     * the arguments.
     */
    public ShowImage() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_show_image, container, false);
        ImageView imageView = view.findViewById(R.id.showImage_img);

        // A missing arguments bundle or key gives null; null or an empty string shows the noimage
        // drawable.
        String url = getArguments() != null ? getArguments().getString("urlImage") : null;
        if (url != null && url.length() > 0) {
            // noimage shows while loading and stays if the load fails.
            Picasso.with(getContext()).load(url).placeholder(R.drawable.noimage).error(R.drawable.noimage).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.noimage);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
