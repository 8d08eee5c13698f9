// Stand-in for the NewtonCradleLoading view of com.victor:lib, which no Maven registry serves
// here: a plain view that draws nothing; start() makes it visible and the colour is only kept.
package com.victor.loading.newton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NewtonCradleLoading extends View {

    private int loadingColor;
    private boolean started;

    public NewtonCradleLoading(Context context) {
        super(context);
    }

    public NewtonCradleLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        started = true;
        setVisibility(VISIBLE);
    }

    public void stop() {
        started = false;
    }

    public void setLoadingColor(int color) {
        loadingColor = color;
    }
}
