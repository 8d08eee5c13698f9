package com.dralerel.New.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads values the app keeps in its SharedPreferences file "mypref".
 */
public class SaveData {

    private Context context;

    public SaveData(Context context) {
        this.context = context;
    }

    /**
     * The stored text for key, or "" when nothing is stored, so callers may call contains() on it.
     */
    public String getDataInPrefrences(String key) {
        SharedPreferences pref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        return pref.getString(key, "");
    }
}
