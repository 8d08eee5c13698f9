/*
 * Callback receiving an update dialog's cancelable flag, description, link and force flag.
 */
package com.dralerel.Old.Interfaces;

public interface UpdateCallBack {
    public void updatingDialog(boolean cancelable,String description,String link,boolean FORCE);
}
