package com.dralerel.Old.MyClasses;

import com.dralerel.Old.POJOs.Advs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders Advs by register date, newest first. Dates are expected as text in the form "yyyy-MM-dd
 * HH:mm:ss"; a date that does not parse counts as the oldest.
 */
public class AdvDateComparator implements Comparator<Advs> {
    @Override
    public int compare(Advs o1, Advs o2) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt = new Date(0);
        try {
            dt = sdf.parse(o1.getRegisterDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar c1 = Calendar.getInstance();
        c1.setTime(dt);

        Date dt2 = new Date(0);
        try {
            dt2 = sdf.parse(o2.getRegisterDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar c2 = Calendar.getInstance();
        c2.setTime(dt2);


        // Comparing c2 to c1 reverses the natural order, so a later date sorts ahead of an earlier
        // one.
        return c2.compareTo(c1);
    }
}
