package com.dralerel.New.Model;

/**
 * One accepted project in the manage-credit dialog. cancel_time true means the acceptance may be
 * cancelled now; date is the display text (yyyy-MM-dd).
 */
public class DialogManageCredit_item_M {
    private int id;
    private String title;
    private boolean cancel_time;
    private String date;

    public DialogManageCredit_item_M(int id, String title, boolean cancel_time, String date) {
        this.id = id;
        this.title = title;
        this.cancel_time = cancel_time;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCancel_time() {
        return cancel_time;
    }

    public String getDate() {
        return date;
    }
}
