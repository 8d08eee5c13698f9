/*
 * Builds one loading dialog from a layout in the constructor and reuses it, so show() and
 * dismiss() may be called any number of times in any order. Back and outside taps never close it,
 * and show() skips a finishing activity.
 */
package com.dralerel.Old.MyClasses;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.dralerel.R;

/**
 * A small loading dialog the user cannot close; it stays until dismiss() is called.
 */
public class MainLoading {

    private Context context;
    private AlertDialog alertDialog;

    public MainLoading(Context context) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Together with setCanceledOnTouchOutside(false) below, this blocks both the back key and
        // taps outside.
        builder.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_main_loading, null);
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    public void show() {
        if (context instanceof Activity && ((Activity) context).isFinishing())
            return;
        // This check keeps repeated show() calls from stacking a second show on an open dialog.
        if (!alertDialog.isShowing())
            alertDialog.show();
    }

    public void dismiss() {
        if (alertDialog.isShowing()) {
            try {
                alertDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window is already gone with its activity
            }
        }
    }
}
