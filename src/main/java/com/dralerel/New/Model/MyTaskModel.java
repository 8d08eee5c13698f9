package com.dralerel.New.Model;

/**
 * One request of the user's task list (MyTaskFragment). Fields are public and read directly by
 * My_TaskFragment_rvAdapter, MyTaskFragment and SuggestedWorkDateComparator. register_date is
 * "yyyy-MM-dd HH:mm:ss"; accepted_Status is "00", "10" or "11".
 */
public class MyTaskModel {
    public int id;
    public String title;
    public String city;
    public String register_date;
    public String district;
    public String accepted;
    public String accepted_Status;
    public String type;
    public boolean isSelected;
    public boolean isExpire;
    public boolean isFinish;

    public MyTaskModel(int id, String title, String city, String register_date, String district,
                       String accepted, String accepted_Status, String type,
                       boolean isSelected, boolean isExpire, boolean isFinish) {
        this.id = id;
        this.title = title;
        this.city = city;
        this.register_date = register_date;
        this.district = district;
        this.accepted = accepted;
        this.accepted_Status = accepted_Status;
        this.type = type;
        this.isSelected = isSelected;
        this.isExpire = isExpire;
        this.isFinish = isFinish;
    }
}
