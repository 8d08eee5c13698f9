/*
 * Manages three image slots, each made of an ImageView, a label TextView and a remove button,
 * indexed 0 to 2 in caller-supplied lists. A slot is filled from a local Uri through porkardan, or
 * from a comma-separated list of server names through getImages, which downloads each one with
 * Volley. BitmapArray records each slot's source, and deletedImage collects server sources that
 * were replaced or removed. getDraws and isVolleyPlus then read the labels, remove-button
 * visibility and sources to pick out new local images.
 */
package com.dralerel.Old.MyClasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.dralerel.New.Utilities.ImageUploadingAssitant;
import com.dralerel.Old.ETC.VolleySingleton;
import com.dralerel.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrippleImages {
    /**
     * Every list is read at indexes up to 2, so each one needs at least three entries.
     */
    private List<ImageView> imglist;
    private List<TextView> tvlist;
    private List<ImageView> removeImglist;
    private TextView tv;
    private Context context;
    private String url;
    private String imageNames;
    /**
     * The caller's array is kept by reference, so slot updates made here are visible to the
     * caller.
     */
    private String[] BitmapArray; // shamele src az server ya masire file mahalli
    /**
     * The getter returns this same array; an entry stays null until a server source in that slot
     * is replaced or removed.
     */
    public String[] deletedImage = new String[3]; // tasavire rooye server ke bayad hazf beshan

    public TrippleImages(String[] BitmapArray, List<ImageView> imglist, List<TextView> tvlist, List<ImageView> removeImg, TextView tv, Context context, String url) {
        this.imglist = imglist;
        this.tvlist = tvlist;
        this.removeImglist = removeImg;
        this.tv = tv;
        this.context = context;
        this.url = url;
        this.BitmapArray = BitmapArray;
        this.imageNames = "";
        // Remove buttons are wired here, so removeImglist must already hold three views.
        setOns();
    }

    private void setOns() {
        removeImglist.get(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                khalikardan(0);
            }
        });
        removeImglist.get(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                khalikardan(1);
            }
        });
        removeImglist.get(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                khalikardan(2);
            }
        });
    }

    public String[] getDeletedImage() {
        return deletedImage;
    }

    /**
     * Fills slot Nimg from a local image: records the file path as the source, shows a preview,
     * shows the remove button, sets the label to Name and reveals the next slot's ImageView.
     */
    public void porkardan(final int Nimg, Uri ImgSource, String Name) {
        final ImageUploadingAssitant tool = new ImageUploadingAssitant();

        tv.setVisibility(View.GONE);
        File f = new File(tool.getPath(context, ImgSource));

        /* age tasvire ghabli rooye server bood, baraye hazf negah dashte mishe */
        if (BitmapArray[Nimg] != null && BitmapArray[Nimg].contains(context.getString(R.string.fullsite)))
            deletedImage[Nimg] = BitmapArray[Nimg];
        // The old source must be copied to deletedImage before this overwrite, or a replaced
        // server image would never be queued for deletion.
        BitmapArray[Nimg] = f.getAbsolutePath();

        /* porkardane kadr */
        try {
            // Only the preview is guarded; if decoding runs out of memory, the path, remove button
            // and label are still set, so the slot counts as filled while keeping its previous
            // picture.
            Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath(), new BitmapFactory.Options());
            Bitmap StndB = tool.getResizedBitmap(b, 70);
            imglist.get(Nimg).setImageBitmap(StndB);
        } catch (java.lang.OutOfMemoryError e) {
            Toast.makeText(context, "\u0639\u06a9\u0633 \u0627\u0646\u062a\u062e\u0627\u0628\u06cc \u0634\u0645\u0627 \u0627\u0645\u0627\u062f\u0647 \u0627\u0631\u0633\u0627\u0644 \u0627\u0633\u062a.\u0628\u0647 \u062f\u0644\u06cc\u0644 \u067e\u0631 \u0628\u0648\u062f\u0646 \u062d\u0627\u0641\u0638\u0647 \u0647\u0645 \u0627\u06a9\u0646\u0648\u0646 \u0642\u0627\u0628\u0644 \u0646\u0645\u0627\u06cc\u0634 \u0646\u0645\u06cc \u0628\u0627\u0634\u062f.", Toast.LENGTH_LONG).show();
        }
        removeImglist.get(Nimg).setVisibility(View.VISIBLE);
        tvlist.get(Nimg).setText(Name);

        /* baz kardane dokmeye ezafe kardan */
        int next = Nimg + 1;
        // Example: filling slot 2 gives next 3, which wraps to 0.
        if (next >= 3)
            next = 0;
        imglist.get(next).setVisibility(View.VISIBLE);
    }

    /* khali kardane bar asase index */
    private void khalikardan(int ind) {
        // Queues a server source for deletion, then resets the preview, hides the remove button
        // and empties the label. BitmapArray[ind] is left as it was, so getDraws relies on the
        // hidden remove button to skip this slot.
        if (BitmapArray[ind].contains(context.getString(R.string.fullsite))) {
            deletedImage[ind] = BitmapArray[ind];
        }

        //khali kardane axs
        imglist.get(ind).setImageResource(R.drawable.noimage);
        //penhan kardane dokmeye hazf
        removeImglist.get(ind).setVisibility(View.INVISIBLE);
        /* khali shodane matn */
        tvlist.get(ind).setText("");
    }

    /* porkardane bar ba url+ name */
    public void getImages(String pictures) {
        this.imageNames = pictures;
        String[] list = pictures.split(",");
        // An empty string is skipped here, because split would return one empty name.
        if (pictures.length() != 0) {
            // For "a,b" the loop runs twice; for "a,b,c,d" apcount(4) is true and only the first
            // three names are used.
            for (int i = 0; i < (apcount(list.length) ? 3 : list.length); i++) {
                /* porkardan matn */
                tv.setVisibility(View.GONE);
                String url = this.url + list[i];
                imglist.get(i).setVisibility(View.VISIBLE);
                removeImglist.get(i).setVisibility(View.VISIBLE);

                /* nemayesh dokmy addedd pic */
                int next = i < 2 ? i + 1 : 0;
                imglist.get(next).setVisibility(View.VISIBLE);

                // The slot text gets the name whether or not the download succeeds, so loaded
                // server images are never counted as new.
                imageVolleying(url, imglist.get(i), tvlist.get(i), list[i]);
                // Recorded as soon as the request is queued, not when it completes.
                BitmapArray[i] = url;
            }
        }
    }

    /**
     * Uses the shared request queue; max width and height of 0 make Volley decode the image at
     * full size.
     */
    public void imageVolleying(String url, final ImageView imageView, final TextView textView, final String name) {
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                imageView.setImageBitmap(response);
                textView.setText(name);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                textView.setText(name);
            }
        });
        // 30 second timeout with no retries. On error the slot keeps its current picture.
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(imageRequest);
    }

    /* organize kardane tasvir be andaze request */
    public Drawable getStandardDrawable(ImageView imageView) {
        // The ImageView must hold a BitmapDrawable, or the cast throws.
        Bitmap b = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        return new BitmapDrawable(context.getResources(), getResizedBitmap(b, 600));
    }

    /**
     * Keeps the aspect ratio and makes the longer side maxSize, enlarging small images too. With
     * maxSize 600: 1200x800 has ratio 1.5, giving 600x400; 800x1200 has ratio about 0.667, giving
     * 400x600 after truncation; a square goes to the else branch and becomes 600x600.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    public void setImageNames(String imageNames) {
        this.imageNames = imageNames;

        getImages(imageNames);
    }

    public String getImageNames() {
        return imageNames;
    }

    /**
     * Keys are whichone plus a running counter, not the slot index. If slots 0 and 2 qualify with
     * "img", the keys are img0 and img1. A null entry is an unpicked slot. Values containing
     * fullsite are server images and are skipped.
     */
    public Map<String, String> getDraws(String whichone, String[] Stringfullsize) {
        /* tasavire jadide mahalli ke bayad ersal beshan */
        Map<String, String> map = new HashMap<String, String>();
        boolean check, check2, check3;
        int mapindex = 0;
        for (int i = 0; i < imglist.size(); i++) {
            // A slot counts only if its label is empty, its remove button is visible and its
            // source is non-null without fullsite. Server slots fail the first test because
            // imageVolleying always sets a label, and cleared slots fail the second.
            // Stringfullsize is read by slot index, so it needs as many entries as imglist.
            check = tvlist.get(i).getText().toString().length() == 0;
            check2 = removeImglist.get(i).getVisibility() == View.VISIBLE;
            check3 = Stringfullsize[i] == null || Stringfullsize[i].contains(context.getString(R.string.fullsite));
            if (check == true && check2 == true && check3 == false) {
                map.put(whichone + mapindex, Stringfullsize[i]);
                mapindex++;
            }
        }

        return map;
    }

    public boolean isVolleyPlus() {
        // Applies getDraws' label and remove-button tests without the source test, so it can
        // return true while getDraws returns an empty map.
        boolean c1 = tvlist.get(0).getText().toString().length() == 0 && removeImglist.get(0).getVisibility() == View.VISIBLE;
        boolean c2 = tvlist.get(1).getText().toString().length() == 0 && removeImglist.get(1).getVisibility() == View.VISIBLE;
        boolean c3 = tvlist.get(2).getText().toString().length() == 0 && removeImglist.get(2).getVisibility() == View.VISIBLE;
        if (c1 == true || c2 == true || c3 == true)
            return true;
        else
            return false;
    }

    /* bishtar az 3 tasvir? */
    private boolean apcount(int code) {
        // Caps getImages at three slots: 4 names gives true and 3 iterations, while 3 names gives
        // false and also 3 iterations.
        if (code > 3)
            return true;
        else
            return false;
    }
}
