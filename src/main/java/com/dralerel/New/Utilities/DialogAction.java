/*
 * Holds the label, click listener and two colour strings of one CommonDialog button;
 * CommonDialog.show reads them through the getters, and a colour it cannot parse falls back to
 * light gray or black.
 */
package com.dralerel.New.Utilities;

import android.view.View;

/**
 * One button of a CommonDialog: its label, what it does, and its colours ("#RRGGBB").
 */
public class DialogAction {

    private String label;
    private View.OnClickListener onClickListener;
    private String bgColor;
    private String textColor;

    public DialogAction(String label, View.OnClickListener onClickListener, String bgColor, String textColor) {
        this.label = label;
        this.onClickListener = onClickListener;
        this.bgColor = bgColor;
        this.textColor = textColor;
    }

    public String getLabel() {
        return label;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getTextColor() {
        return textColor;
    }
}
