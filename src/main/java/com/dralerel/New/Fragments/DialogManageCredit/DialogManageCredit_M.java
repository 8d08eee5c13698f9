/*
 * Holds the data from one fetch: the user's credit, the blocked credit, two description texts and
 * the list of accepted projects. The controller writes these fields and the view reads them. The
 * item list object is created once and never replaced, so the adapter can keep a reference to it.
 */
package com.dralerel.New.Fragments.DialogManageCredit;

import com.dralerel.New.Model.DialogManageCredit_item_M;

import java.util.ArrayList;

public class DialogManageCredit_M {


    String Description;
    int UserCredit;
    int block_Credit;
    String CancelDescription;

    DialogManageCredit_notifyViewInterface dialogManageCredit_notifyViewInterface;
    /**
     * Items are only appended, never removed or cleared.
     */
    ArrayList<DialogManageCredit_item_M> dialogManageCredit_items=new ArrayList<DialogManageCredit_item_M>();

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public ArrayList<DialogManageCredit_item_M> getDialogManageCredit_items() {
        return dialogManageCredit_items;
    }

    public void AddDialogManageCredit_items(DialogManageCredit_item_M dialogManageCredit_item_m) {
        this.dialogManageCredit_items.add(dialogManageCredit_item_m);
    }

    public String getCancelDescription() {
        return CancelDescription;
    }

    public void setCancelDescription(String cancelDescription) {
        CancelDescription = cancelDescription;
    }

    public int getBlock_Credit() {
        return block_Credit;
    }

    public void setBlock_Credit(int block_Credit) {
        this.block_Credit = block_Credit;
    }

    public int getUserCredit() {
        return UserCredit;
    }

    public void setUserCredit(int userCredit) {
        UserCredit = userCredit;
    }

}
