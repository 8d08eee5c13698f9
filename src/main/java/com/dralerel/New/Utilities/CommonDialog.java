/*
 * Builds a dialog that the user cannot cancel from the dialog_common layout. The constructor
 * stores the title, body and icon, and addAction collects DialogAction entries. show then inflates
 * the layout, fills it and turns each action into a button of equal width. Actions must be added
 * before show, which reads the list once to build the row, and dimiss closes the dialog that show
 * built last.
 */
package com.dralerel.New.Utilities;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralerel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with a title, a text and a row of action buttons added with addAction before show().
 * icon is a drawable resource shown above the title; 0 shows none.
 */
public class CommonDialog {

    private Context context;
    private String title;
    private String body;
    private int icon;
    /**
     * show reads this list while it builds the buttons, so an action added later appears only if
     * show is called again, which builds a new dialog with every action so far.
     */
    private List<DialogAction> actions = new ArrayList<>();
    /**
     * Stays null until show runs; dimiss checks this so it does nothing before show or once the
     * dialog is closed.
     */
    private AlertDialog alertDialog;

    public CommonDialog(Context context, String title, String body, int icon) {
        this.context = context;
        this.title = title;
        this.body = body;
        this.icon = icon;
    }

    public void addAction(DialogAction dialogAction) {
        actions.add(dialogAction);
    }

    public void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        ImageView imgIcon = view.findViewById(R.id.commonDialog_img_icon);
        TextView tvTitle = view.findViewById(R.id.commonDialog_tv_title);
        TextView tvBody = view.findViewById(R.id.commonDialog_tv_body);
        LinearLayout llActions = view.findViewById(R.id.commonDialog_ll_actions);

        if (icon != 0) {
            imgIcon.setImageResource(icon);
            imgIcon.setVisibility(View.VISIBLE);
        } else {
            imgIcon.setVisibility(View.GONE);
        }
        tvTitle.setText(title);
        tvBody.setText(body);

        float density = context.getResources().getDisplayMetrics().density;
        for (DialogAction action : actions) {
            Button button = new Button(context);
            button.setText(action.getLabel());
            // A null or unparsable colour falls back to light gray for the background and black
            // for the text instead of throwing.
            button.setBackgroundColor(parseColor(action.getBgColor(), Color.LTGRAY));
            button.setTextColor(parseColor(action.getTextColor(), Color.BLACK));
            button.setOnClickListener(action.getOnClickListener());
            // Width 0 with weight 1 splits the row equally, so three actions each take a third.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            // 4 dp turned into pixels, e.g. density 2.0 gives an 8 px margin on every side.
            int margin = (int) (4 * density);
            params.setMargins(margin, margin, margin, margin);
            llActions.addView(button, params);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // Every dialog has its own buttons to leave it.
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    public void dimiss() {
        if (alertDialog != null && alertDialog.isShowing()) {
            try {
                alertDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window is already gone with its activity
            }
        }
    }

    /**
     * Any exception from Color.parseColor, such as a null or malformed string, gives the fallback
     * colour.
     */
    private static int parseColor(String color, int fallback) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return fallback;
        }
    }
}
