/*
 * Shows a cancelable AlertDialog saying the wallet credit is too low, with one button that opens
 * KifePoolAcitivity and one that only closes the dialog. The stored context both builds the dialog
 * and starts that activity.
 */
package com.dralerel.New.Utilities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.dralerel.Old.Activities.KifePoolAcitivity;

/**
 * Tells the user the wallet credit is not enough for what was asked, and offers the wallet.
 */
public class FinancialControl {

    private Context context;

    public FinancialControl(Context context) {
        this.context = context;
    }

    public void IncreseCreditDialog() {
        // An activity that is finishing can no longer show a window, so the dialog is skipped.
        if (context instanceof Activity && ((Activity) context).isFinishing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Unlike CommonDialog, back or a tap outside closes it, the same as the cancel button.
        builder.setCancelable(true);
        builder.setTitle("اعتبار ناکافی");
        builder.setMessage("اعتبار کیف پول شما برای انجام این کار کافی نیست. لطفا کیف پول خود را شارژ کنید.");
        builder.setPositiveButton("افزایش اعتبار", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closed first, so the dialog is gone before the wallet screen opens.
                dialog.dismiss();
                Intent intent = new Intent(context, KifePoolAcitivity.class);
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
