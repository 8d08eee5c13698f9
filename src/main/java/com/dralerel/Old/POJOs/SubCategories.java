/*
 * Holds four values fixed at construction (int id, int icon, txt text, int num), readable only
 * through getters.
 */
package com.dralerel.Old.POJOs;

public class SubCategories {

    private int id;
    private int icon;
    private String txt;
    private int num;

    /**
     * Nothing is validated, so zero, negative or null values are stored unchanged.
     */
    public SubCategories(int id, int icon, String txt, int num) {
        this.id = id;
        this.icon = icon;
        this.txt = txt;
        this.num = num;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public String getTxt() {
        return txt;
    }

    public int getNum() {
        return num;
    }

}
