/*
 * Parses both register_date strings with a new SimpleDateFormat on each call, falls back to the
 * epoch when parsing fails, and compares the two results as Calendars with the arguments swapped.
 */
package com.dralerel.Old.MyClasses;

import com.dralerel.New.Model.MyTaskModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders MyTaskModel by register_date in "yyyy-MM-dd HH:mm:ss" format, newest first; a date that
 * does not parse counts as the oldest.
 */
public class SuggestedWorkDateComparator implements Comparator<MyTaskModel> {

    @Override
    public int compare(MyTaskModel object1, MyTaskModel object2) {

        String ob1Date = object1.register_date;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The epoch is kept when parse throws; the stack trace is printed and the comparison still
        // completes.
        Date date_1 = new Date(0);
        try {
            date_1 = simpleDateFormat.parse(ob1Date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar c1 = Calendar.getInstance();
        c1.setTime(date_1);

        String ob2Date = object2.register_date;
        Date date_2 = new Date(0);
        try {
            date_2 = simpleDateFormat.parse(ob2Date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Comparing c2 to c1 gives a negative result when object1 is later, so object1 sorts
        // first.
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date_2);

        //newest first
        return c2.compareTo(c1);



    }
}
