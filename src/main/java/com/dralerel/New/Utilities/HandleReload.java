package com.dralerel.New.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A flag in SharedPreferences that a screen sets after it changed data, so the main screen knows
 * to reload its lists.
 */
public class HandleReload {

    private static final String PREF_NAME = "handleReload";
    private static final String KEY_MAIN_RELOAD = "mainReload";

    private Context context;

    public HandleReload(Context context) {
        this.context = context;
    }

    public void SaveMainReloadSituation(boolean needReload) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_MAIN_RELOAD, needReload);
        editor.apply();
    }
}
