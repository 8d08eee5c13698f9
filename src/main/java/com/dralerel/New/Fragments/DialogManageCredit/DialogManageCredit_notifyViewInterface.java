/*
 * Callbacks the controller uses to drive the dialog: redrawing, error display, closing, and
 * reaching the host activity and the replace data. It is implemented by the dialog fragment.
 */
package com.dralerel.New.Fragments.DialogManageCredit;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.util.HashMap;

public interface DialogManageCredit_notifyViewInterface {
    public void updateView();
    public void printError(String errorMessage);
    public void printNetworkError();
    public void dismissDialog();
    public HashMap<String,String> prepareDataForReplaceProject();
    public Activity getViewActivity();
    public void close();
    public Fragment returnViewInstance();
}
