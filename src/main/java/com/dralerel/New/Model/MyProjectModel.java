package com.dralerel.New.Model;

/**
 * One project of the employer's list (MyProjectFragment). type is "labor", "skilledworker" or
 * "engineer"; badge is the number of new answers, read from text ("null" or non-numeric is 0).
 */
public class MyProjectModel {
    public int id;
    public String title;
    public String address;
    public String type;
    public int badge;
    public String district;
    public String city;

    public MyProjectModel(int id, String title, String address, String type, String badge,
                          String district, String city) {
        this.id = id;
        this.title = title;
        this.address = address;
        this.type = type;
        int count = 0;
        try {
            count = Integer.parseInt(badge.trim());
        } catch (Exception e) {
            count = 0;
        }
        this.badge = count;
        this.district = district;
        this.city = city;
    }
}
