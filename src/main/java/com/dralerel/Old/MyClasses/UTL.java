/*
 * Bundles small form helpers around one Context: click-to-open time pickers, conversion between
 * "h:m" text and decimal hours, number picker setup, today's date, Firebase Analytics logging and
 * mappings from stored codes to display strings. The constructor gets the FirebaseAnalytics
 * instance and reads the saved phone and pass once, so the getters return the values as they were
 * at construction.
 */
package com.dralerel.Old.MyClasses;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UTL {
    private Context context;
    private FirebaseAnalytics mFirebaseAnalytics;
    private String phone, pass;

    public UTL(Context context) {
        this.context = context;
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        getInfo();
    }

    public String getPhone() {
        return phone;
    }

    public String getPass() {
        return pass;
    }


    /* for times & dates pickers */
    public void timePicker(final TextView tv, final int hour, final int minute) {
        // Each click opens a new 24-hour dialog that starts at the given hour and minute, not at
        // the text already shown. The result is written unpadded, so 9:05 becomes "9:5", which
        // textToTime still parses.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerDialog tpd = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int i, int i1) {
                        tv.setText(i + ":" + i1);
                    }
                }, hour, minute, true);
                tpd.show();
            }
        });
    }

    /**
     * The text needs a colon with a number on each side, or parsing throws. Minutes become
     * hundredths of an hour: "7:30" gives 7.5, and "7:20" gives 33.33, rounded to 33, so 7.33.
     */
    public double textToTime(TextView tv) {
        String str = tv.getText().toString();
        String[] parts = str.split(":");
        double hour = Double.parseDouble(parts[0]);
        double min = Math.round(Double.parseDouble(parts[1]) * 100 / 60) / 100.0;
        return hour + min;
    }

    /**
     * Reverses textToTime without zero padding: 7.33 gives 0.33*60 = 19.8, rounded to 20, so
     * "7:20"; 7.05 gives "7:3".
     */
    public String timeToText(double d) {
        String str;
        double hours = Math.floor(d);
        double mod = d - hours;
        String minutes = String.valueOf(Math.round(mod * 60));
        str = String.valueOf((int) hours) + ":" + minutes;
        return str;
    }

    public void numberPicker(NumberPicker np, int min, int max, int value) {
        np.setMinValue(min);
        np.setMaxValue(max);
        np.setValue(value);
    }

    /**
     * Uses the device's default time zone and locale.
     */
    public String getDate() {
        String DATE_FORMAT = "yyyy-MM-dd";
        DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        return dateFormat.format(date);
    }

    @SuppressLint("RestrictedApi")
    private void getInfo() {
        // Missing keys give empty strings; later changes to the preferences are not seen by this
        // instance.
        SharedPreferences sharePrefrenc = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        phone = sharePrefrenc.getString("phone", "");
        pass = sharePrefrenc.getString("pass", "");
    }

    public void analytics(String itemId, String itemName, String contentType, String event) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * Example: zone "Login" gives the content type "Catch in Login".
     */
    public void catchAnalytics(String itemName, String zone) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Catch in " + zone);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void fragmentAnalytics(String Page) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, Page);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Fragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /* Returns 1:male and 2:Female */
    public int genderToInt(String gender) {
        // Text that matches neither pair falls back to 1.
        int sex = 1;
        if (gender.equals("man") || gender.equals("مرد"))
            sex = 1;
        else if (gender.equals("woman") || gender.equals("زن"))
            sex = 2;
        return sex;
    }

    public String intToGender(String num) {
        // Anything other than "2" returns the same string as "1".
        String Person = "مرد";
        if (num.equals("1"))
            Person = "مرد";
        else if (num.equals("2"))
            Person = "زن";
        return Person;
    }

    public String intToYesNo(String num) {
        // Only "1" gives the second string; empty text, the literal "null", "0" and any other
        // value give the default.
        String res = "خیر";
        if (num.length() > 0 && !num.equals("null")) {
            if (num.equals("0"))
                res = "خیر";
            else if (num.equals("1"))
                res = "بله";
        }
        return res;
    }

    public String intToHasNot(String num) {
        // Follows the same rule as intToYesNo, with a different pair of strings.
        String res = "ندارد";
        if (num.length() > 0 && !num.equals("null")) {
            if (num.equals("0"))
                res = "ندارد";
            else if (num.equals("1"))
                res = "دارد";
        }
        return res;
    }

    /* "null" ro be reshteye khali tabdil mikone */
    public String editedString(String str) {
        // Only the exact text "null" matches; a null reference throws on equals.
        if (str.equals("null")) {
            return "";
        } else
            return str;
    }

    // for selecting pos in spinner
    private void setSpinnerbyID(Spinner sp, String str) {
        // Compares each position's adapter item id, as text, with str and selects the first match;
        // with no match the selection stays unchanged.
        int count = sp.getCount();
        for (int i = 0; i < count; i++) {
            if (String.valueOf(sp.getItemIdAtPosition(i)).equals(str)) {
                sp.setSelection(i);
                break;
            }
        }
    }

    public void SendEvent(String Eventname, Bundle bundle) {
        mFirebaseAnalytics.logEvent(Eventname, bundle);
    }
}
